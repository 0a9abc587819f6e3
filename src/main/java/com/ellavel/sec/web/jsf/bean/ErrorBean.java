/*
 * Builds the text shown on the error page from a throwable stored in the session under a fixed
 * attribute. Each getter fetches that attribute itself, so what it returns follows the current
 * session state. getErrorMsg gives a localized message. getExceptionMsg gives the raw message.
 * isHideButton is true only for a UserNotAuthorizedToSystemException.
 */
package com.ellavel.sec.web.jsf.bean;

import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.resources.ResourceManager;
import com.ellavel.common.resources.ResourceManagerImpl;
import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.jsfbase.csc.util.SharedUtilBean;
import com.ellavel.sec.engine.exceptions.UserNotAuthorizedToSystemException;

public class ErrorBean extends SecBean {

	private static final long serialVersionUID = 1L;

	private static final ResourceManagerImpl resourceManager = (ResourceManagerImpl) Factory
			.getImplInstance(ResourceManager.class);

	private static final String EXCEPTION_ATTRIBUTE =        "com.ellavel.sec.web.jsf.handler.exception";

	private static final String GLOBAL_EXCEPTION = "JSFSecurityHandlerExceptions.General";

	private boolean hideButton = Boolean.FALSE;

	public String getErrorMsg() {
		BaseException exception = null;
		try {
			exception = (BaseException) JSFHelper.getSessionAttribute(EXCEPTION_ATTRIBUTE);
		} catch (ClassCastException cce) {
			// the stored exception is not a BaseException; fall back to the general message
		}

		// Null covers both a missing attribute and a stored value that failed the cast, and both
		// show the general message key.
		if (exception == null) {
			return resourceManager.getString(GLOBAL_EXCEPTION);

		}
		return resourceManager.getString(exception);

	}

	public String getExceptionMsg() {
		Throwable exception = (Throwable) JSFHelper
				.getSessionAttribute(EXCEPTION_ATTRIBUTE);

		// With no stored throwable, pages get an empty string rather than null.
		if (exception == null) {
			return "";
		}

		// Throwable.getMessage may itself be null, for example for an exception built without a
		// message.
		return exception.getMessage();

	}

	public String getIndexPage() {
		return SharedUtilBean.getInstance().getMenuModuleUrl();
	}

	public void setHideButton(boolean hideButton) {
		this.hideButton = hideButton;
	}

	public boolean isHideButton() {
			Throwable exception = (Throwable)
	        JSFHelper.getSessionAttribute( EXCEPTION_ATTRIBUTE);
	    // instanceof is false for null, so without a stored exception this always returns false,
	    // whatever the setter stored.
	    if(getExceptionMsg()!=null&&exception instanceof
	    UserNotAuthorizedToSystemException){
	        return Boolean.TRUE;
		    }


		    return Boolean.FALSE;

	}

}
