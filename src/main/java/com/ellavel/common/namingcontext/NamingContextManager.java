/*
 * Looks up naming contexts by name; DEFAULT_CONTEXT is reserved for the default context, and
 * containsContext tells whether a name is known.
 */
package com.ellavel.common.namingcontext;

import com.ellavel.common.exceptions.InitializationException;
import com.ellavel.common.factory.FactoryInstance;

import javax.naming.Context;

public interface NamingContextManager extends FactoryInstance {
	static final String DEFAULT_CONTEXT = "default";

	Context getDefaultContext();

	boolean containsContext(String contextName);

	Context getContext(String contextName) throws InitializationException;

}
