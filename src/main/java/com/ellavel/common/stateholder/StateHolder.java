/*
 * Contract for a named-object store that is created and managed as a FactoryInstance.
 */
package com.ellavel.common.stateholder;

import com.ellavel.common.factory.FactoryInstance;

public interface StateHolder extends FactoryInstance {
	public Object get(String name);

	public void set(String name, Object state);

	public void remove(String name);
}
