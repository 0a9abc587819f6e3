package com.ellavel.common.web.stateholder;

import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.common.stateholder.StateHolder;
import com.ellavel.common.stateholder.ThreadStateHolder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps each user's states in his HTTP session: the states of the request the current thread
 * serves (bound by WebAppListener for the length of the request) are attributes of its session.
 * Work outside a request (the start of the web application) keeps its states per thread.
 */
public class SessionStateHolder implements StateHolder {

	private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	private final ThreadStateHolder outsideRequest = new ThreadStateHolder();

	public static void bind(HttpServletRequest request) {
		currentRequest.set(request);
	}

	public static void unbind() {
		currentRequest.remove();
	}

	@Override
	public void initialize(FactoryInstanceConfig config) {
		System.out.println("==========Initializing SessionStateHolder==========");
		System.out.println("==========SessionStateHolder Initialized==========");
	}

	@Override
	public Object get(String name) {
		HttpServletRequest request = currentRequest.get();
		if (request == null)
			return outsideRequest.get(name);
		HttpSession session = request.getSession(false);
		return session == null ? null : session.getAttribute(name);
	}

	@Override
	public void set(String name, Object state) {
		HttpServletRequest request = currentRequest.get();
		if (request == null)
			outsideRequest.set(name, state);
		else
			request.getSession(true).setAttribute(name, state);
	}

	@Override
	public void remove(String name) {
		HttpServletRequest request = currentRequest.get();
		if (request == null) {
			outsideRequest.remove(name);
			return;
		}
		HttpSession session = request.getSession(false);
		if (session != null)
			session.removeAttribute(name);
	}

	@Override
	public void terminate() {
	}
}
