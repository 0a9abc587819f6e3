package com.ellavel.common.web;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.dao.DAOManager;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.common.web.stateholder.SessionStateHolder;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

/**
 * Starts the Factory with the web application (its file is the context parameter
 * FACTORY_CONFIG_PARAM; plain configuration paths are paths of the web application) and
 * terminates it when the application stops. Around each request, binds the request for
 * SessionStateHolder and at its end releases the DAO state (connections, transactions) the
 * request left.
 */
public class WebAppListener implements ServletContextListener, ServletRequestListener {

	public static final String FACTORY_CONFIG_PARAM = "com.ellavel.common.factory.ConfigFile";

	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		SharedUtils.setClassLoader(Thread.currentThread().getContextClassLoader());
		ConfigUtils.setConfigContext(servletContext::getRealPath);
		Factory.initialize(servletContext.getInitParameter(FACTORY_CONFIG_PARAM));
		releaseDAOState();
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		Factory.terminate();
	}

	@Override
	public void requestInitialized(ServletRequestEvent event) {
		SessionStateHolder.bind((HttpServletRequest) event.getServletRequest());
	}

	@Override
	public void requestDestroyed(ServletRequestEvent event) {
		try {
			releaseDAOState();
		} finally {
			SessionStateHolder.unbind();
		}
	}

	private static void releaseDAOState() {
		if (Factory.containsInstance(DAOManager.class))
			SharedUtils.getDAOManager().removeState();
	}
}
