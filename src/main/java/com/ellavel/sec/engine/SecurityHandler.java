/*
 * Callbacks the engine invokes on configured handlers at login, on each request and at logout.
 */
package com.ellavel.sec.engine;

import com.ellavel.common.factory.FactoryInstance;
import com.ellavel.sec.engine.exceptions.SecurityEngineException;

public interface SecurityHandler extends FactoryInstance
{
	void onSessionStart(SecurityContext securityContext) throws SecurityEngineException;
	void handleRequest(SecurityRequest request) throws SecurityEngineException;
	void onSessionEnd(SecurityContext securityContext);
}
