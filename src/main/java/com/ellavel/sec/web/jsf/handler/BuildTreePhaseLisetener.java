/*
 * Phase listener that, after each render-response phase, asks the security handler to build its
 * tree when a handler is available; nothing happens before the phase.
 */
package com.ellavel.sec.web.jsf.handler;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class BuildTreePhaseLisetener implements PhaseListener {
	
	private static final long serialVersionUID = 1L;
	
	public void afterPhase(PhaseEvent e) {

        JSFSecurityHandler jsfSecurityHandler = JSFSecurityHandler.getInstance();
        
        if(jsfSecurityHandler != null) {
    		jsfSecurityHandler.buildTree();
        }
	}

    public void beforePhase(PhaseEvent phaseEvent) {
    }

	public PhaseId getPhaseId() {
		return PhaseId.RENDER_RESPONSE;
	}
}
