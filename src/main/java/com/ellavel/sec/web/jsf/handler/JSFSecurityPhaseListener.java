/*
 * Asks the security handler, when one is available, to validate the request at two points: just
 * after the view is restored and just before the response is rendered.
 */
package com.ellavel.sec.web.jsf.handler;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class JSFSecurityPhaseListener implements PhaseListener
{

    private static final long serialVersionUID = 1L;

    public void afterPhase(PhaseEvent event)
    {

        if (event.getPhaseId() == PhaseId.RESTORE_VIEW)
        {

            JSFSecurityHandler jsfSecurityHandler = JSFSecurityHandler.getInstance();
            if (jsfSecurityHandler != null)
            {
                jsfSecurityHandler.validateRequest();
            }

        }

    }

    public void beforePhase(PhaseEvent event)
    {

        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE)
        {

            JSFSecurityHandler jsfSecurityHandler = JSFSecurityHandler.getInstance();
            if (jsfSecurityHandler != null)
            {
                jsfSecurityHandler.validateRequest();
            }

        }

    }

    public PhaseId getPhaseId()
    {
        // Registered for every phase so both hooks fire; each method checks the event's phase id,
        // so all other phases do nothing.
        return PhaseId.ANY_PHASE;
    }
}
