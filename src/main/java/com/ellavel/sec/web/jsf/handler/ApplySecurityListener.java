/*
 * Bridges JSF's system event to the security engine. processEvent checks that the response is
 * still open, walk recurses over the tree, and handle packs each visit into a fresh parameter map
 * for SecurityUtils.getEngine().handleRequest. A BaseException from the engine stops the whole
 * walk and is rethrown as an AbortProcessingException.
 */
package com.ellavel.sec.web.jsf.handler;

import com.ellavel.common.exceptions.BaseException;
import com.ellavel.sec.engine.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;

/**
 * Applies page security before the view renders (registered for PreRenderViewEvent): walks the
 * complete view, facets before children, and asks the security engine to handle each component on
 * entering it (FromEncodeBegin true) and on leaving it (false), as JSFSecurityHandler.handleRequest
 * expects.
 */
public class ApplySecurityListener implements SystemEventListener {

	private static final String JSF_PARAM = "JSF";

	private static final String FROM_ENCODE_BEGIN_PARAM = "FromEncodeBegin";

	private static final String UI_COMPONENT_PARAM = "UIComponent";

	private static final String FACES_CONTEXT_PARAM = "FacesContext";

	@Override
	public boolean isListenerForSource(Object source) {
		// Only the view root qualifies, so processEvent can cast the event source and start at the
		// top of the view.
		return source instanceof UIViewRoot;
	}

	@Override
	public void processEvent(SystemEvent event) throws AbortProcessingException {
		FacesContext context = FacesContext.getCurrentInstance();
		// Once an earlier step has completed the response, nothing will render, so the walk is
		// skipped.
		if (context.getResponseComplete()) {
			return;
		}
		try {
			walk((UIComponent) event.getSource(), context);
		} catch (BaseException e) {
			throw new AbortProcessingException(e);
		}
	}

	private void walk(UIComponent component, FacesContext context) throws BaseException {
		// The begin call comes before any facet or child, and the end call comes after all of
		// them, so every nested begin/end pair falls inside its parent's pair.
		handle(component, context, true);
		for (UIComponent facet : component.getFacets().values()) {
			walk(facet, context);
		}
		for (UIComponent child : component.getChildren()) {
			walk(child, context);
		}
		handle(component, context, false);
	}

	private void handle(UIComponent component, FacesContext context, boolean begin) throws BaseException {
		// A new map on each call, so no visit sees another visit's component or flag.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(JSF_PARAM, Boolean.TRUE);
		params.put(FROM_ENCODE_BEGIN_PARAM, begin);
		params.put(UI_COMPONENT_PARAM, component);
		params.put(FACES_CONTEXT_PARAM, context);
		SecurityUtils.getEngine().handleRequest(params);
	}
}
