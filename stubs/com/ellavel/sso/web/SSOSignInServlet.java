/*
 * Stand-in for the SSO server's sign-in page, which no registry serves: a plain form that signs
 * the given user name in (no password: the stand-in trusts the name).
 */
package com.ellavel.sso.web;

import com.ellavel.common.factory.Factory;
import com.ellavel.sso.ISSOClient;
import com.ellavel.sso.impl.InMemorySSOClient;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Mapped at SSOWebController.SIGN_IN_PATH. With a userName parameter (GET or POST): opens an SSO
 * session for it on the factory's InMemorySSOClient, keeps its access information in the HTTP
 * session and redirects to the back parameter (the context root when absent). Without one: shows
 * the sign-in form.
 */
public class SSOSignInServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String userName = request.getParameter("userName");
        String back = request.getParameter("back");
        if (back == null || back.isEmpty())
            back = request.getContextPath() + "/";
        if (userName == null || userName.trim().isEmpty()) {
            response.setContentType("text/html;charset=UTF-8");
            response.getWriter().printf("<html><body><h3>Sign in</h3><form method=\"post\">"
                    + "<input type=\"hidden\" name=\"back\" value=\"%s\"/>User name: <input name=\"userName\"/> "
                    + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>", escape(back));
            return;
        }
        InMemorySSOClient client = (InMemorySSOClient) Factory.getImplInstance(ISSOClient.class);
        HttpSession session = request.getSession(true);
        session.setAttribute(SSOWebController.ACCESS_INFO_ATTR, client.openSession(userName.trim()));
        session.removeAttribute(SSOWebController.HANDED_ATTR);
        response.sendRedirect(back);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
