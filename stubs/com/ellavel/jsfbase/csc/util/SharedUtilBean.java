/*
 * Stand-in for the maker's JSF base library (com.ellavel.jsfbase), which no registry serves:
 * written here from what the JSF integration calls, not from the library's code.
 */
package com.ellavel.jsfbase.csc.util;

import java.io.IOException;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * The menu page (the list of systems a user may enter). Its URL is the web application's context
 * parameter MENU_MODULE_URL_PARAM; a URL starting with "/" is taken inside the application.
 */
public class SharedUtilBean {

    public static final String MENU_MODULE_URL_PARAM = "com.ellavel.jsfbase.MenuModuleUrl";

    private static final SharedUtilBean instance = new SharedUtilBean();

    public static SharedUtilBean getInstance() {
        return instance;
    }

    /**
     * The menu page URL; null when the setting is missing.
     */
    public String getMenuModuleUrl() {
        ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
        String url = ec.getInitParameter(MENU_MODULE_URL_PARAM);
        if (url != null && url.startsWith("/"))
            url = ec.getRequestContextPath() + url;
        return url;
    }

    public void goToMenuPage() throws IOException {
        FacesContext.getCurrentInstance().getExternalContext().redirect(getMenuModuleUrl());
    }
}
