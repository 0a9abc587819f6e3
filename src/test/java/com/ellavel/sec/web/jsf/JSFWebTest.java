/*
 * Runs the web application in an embedded Tomcat on a free port and drives it over HTTP as a
 * signed-in user would. Browser is a minimal client that keeps its own cookie session, follows 302
 * redirects itself and submits JSF forms by copying the page's view state. Each test signs in as a
 * seed user, then checks the final path and the HTML returned. Two tests look beyond HTTP: one
 * reads access-log rows through AccessLogBO, the other reads a tree file written under
 * WebHost.WEBAPP.
 */
package com.ellavel.sec.web.jsf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.AccessLogBO;
import com.ellavel.sec.business.entity.BsnObject;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JSF integration in its host (WebHost: Tomcat 9, MyFaces 2.3, the web factory) on the seed
 * data, through HTTP: users webuser (group 12), webmulti (groups 12, 13), webnogroup sign in at the
 * SSO stand-in. The private MariaDB must be up (scripts/db.sh start).
 */
public class JSFWebTest {

    private static Tomcat tomcat;

    /**
     * Has no trailing slash; request paths starting with "/" are appended to it, and it is removed
     * again from the URLs that open returns.
     */
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Port 0 makes the OS choose a free port; the socket is closed again before Tomcat binds
        // to that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        base = "http://localhost:" + port;
        tomcat = WebHost.start(port);
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    /** One browser: its own cookies (HTTP session), redirects followed by hand. */
    private static class Browser {
        /**
         * A separate CookieManager per Browser gives each one its own HTTP session, so tests do
         * not share sign-ins.
         */
        final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String url;
        String page;

        /**
         * Records the URL and body of the last response, and open and submit work from these two
         * fields.
         */
        HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
            HttpResponse<String> r = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
            url = r.uri().toString();
            page = r.body();
            return r;
        }

        /** GETs the path (or URL) and follows redirects; returns the URL it ended on. */
        String open(String path) throws Exception {
            // Full URLs, such as redirect targets, are used as given; anything else is prefixed
            // with base.
            HttpResponse<String> r = send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path)));
            // The Location header is resolved against the current URL, so relative redirects work;
            // the loop stops at the first response that is not a 302.
            while (r.statusCode() == 302)
                r = send(HttpRequest.newBuilder(URI.create(url).resolve(r.headers().firstValue("Location").get())));
            assertEquals(200, r.statusCode(), url);
            return url.replace(base, "");
        }

        /** Posts the form of the current page through its button (plus fields name=value). */
        String submit(String form, String button, String... fields) throws Exception {
            // The hidden ViewState input of the current page must be present, because JSF rejects
            // a post without it.
            Matcher m = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"").matcher(page);
            assertTrue(m.find(), page);
            // For example, submit("sg", "login", "group=13") posts
            // "sg_SUBMIT=1&sg:login=x&javax.faces.ViewState=…&sg:group=13".
            String body = form + "_SUBMIT=1&" + form + ":" + button + "=x&javax.faces.ViewState=" + m.group(1);
            for (String f : fields)
                body += "&" + form + ":" + f;
            // The form posts back to the page it came from.
            HttpResponse<String> r = send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(body)));
            // A successful submit must answer with a redirect, which open then follows to the
            // resulting page.
            assertEquals(302, r.statusCode(), page);
            return open(r.headers().firstValue("Location").get());
        }

        /** Signs in at the SSO stand-in and opens the index page. */
        String signIn(String user) throws Exception {
            // back carries the full index URL, so after sign-in the redirects end on the index
            // page.
            return open("/sso/signin?userName=" + user + "&back=" + base + "/index.jsf");
        }
    }

    @Test
    void notSignedInSecuredPageSendsToSignIn() throws Exception {
        Browser b = new Browser();
        // Without a session, the secured page redirects to the sign-in URL, which carries a back
        // parameter.
        assertTrue(b.open("/pages/app/employees.jsf").startsWith("/sso/signin?back="));
    }

    @Test
    void oneGroupLogsInByItselfAndIndexShowsUserGroupAndTime() throws Exception {
        Browser b = new Browser();
        // A user with a single group is logged straight in and ends on the index page.
        assertEquals("/index.jsf", b.signIn("webuser"));
        assertTrue(b.page.contains("<span id=\"hdr:user\">webuser</span>"), b.page);
        assertTrue(b.page.contains("<span id=\"hdr:group\">Web staff</span>"));
        // (?s) lets .* match across lines; the time must start with a date in the form dd-dd-dddd.
        assertTrue(b.page.matches("(?s).*<span id=\"hdr:time\">\\d\\d-\\d\\d-\\d{4} .*"));
    }

    @Test
    void severalGroupsSelectOneToLogIn() throws Exception {
        Browser b = new Browser();
        // A user with two groups is stopped at the group choice page, which lists both groups.
        assertEquals("/pages/sec/selectGroup.jsf", b.signIn("webmulti"));
        assertTrue(b.page.contains("<option value=\"12\">Web staff</option>") && b.page.contains("<option value=\"13\">Web auditors</option>"));
        assertEquals("/index.jsf", b.submit("sg", "login", "group=13"));
        assertTrue(b.page.contains("<span id=\"hdr:group\">Web auditors</span>"));
    }

    @Test
    void componentsRevokedFromTheGroupAreHiddenOrDisabled() throws Exception {
        Browser b = new Browser();
        b.signIn("webuser");
        assertEquals("/pages/app/employees.jsf", b.open("/pages/app/employees.jsf"));
        // Save stays visible, delete is not rendered at all, and salary is rendered but disabled.
        assertTrue(b.page.contains("id=\"f:save\""));
        assertFalse(b.page.contains("f:delete"));
        assertTrue(b.page.contains("id=\"f:salary\" name=\"f:salary\" type=\"text\" value=\"\" disabled=\"disabled\""), b.page);
    }

    @Test
    void pageNotGrantedGoesToAccessDenied() throws Exception {
        Browser b = new Browser();
        b.signIn("webuser");
        assertEquals("/pages/sec/accessDenied.jsf", b.open("/pages/app/salaries.jsf"));
    }

    @Test
    void logoutLeadsToLogoutPageAndBackToSignIn() throws Exception {
        Browser b = new Browser();
        b.signIn("webuser");
        // The index HTML is kept so that its old view state can be posted again after logout.
        String index = b.page;
        assertEquals("/pages/sec/logout.jsf", b.submit("hdr", "logout"));
        // The "again" button on the logout page leads back to sign-in.
        assertTrue(b.submit("lo", "again").startsWith("/sso/signin?back="));
        // Logout pressed again on the index page, once signed out: the sign-in, as for any request
        b.url = base + "/index.jsf";
        // Points the browser back at the index page and its saved HTML, so submit reuses the
        // pre-logout form and view state.
        b.page = index;
        assertTrue(b.submit("hdr", "logout").startsWith("/sso/signin?back="));
    }

    @Test
    void engineErrorShowsOnErrorPage() throws Exception {
        Browser b = new Browser();
        // A user with no group ends on the error page, which shows the engine's message.
        assertEquals("/pages/sec/error.jsf", b.signIn("webnogroup"));
        assertTrue(b.page.contains("<span id=\"msg\">You are not linked to any group.</span>"), b.page);
    }

    @Test
    void tracedPagesWriteAccessLogRows() throws Exception {
        Browser b = new Browser();
        b.signIn("webuser");
        b.open("/pages/app/employees.jsf");
        try {
            // Passes only if the object with code 10 is among those AccessLogBO returns after the
            // employees page was opened.
            assertTrue(AccessLogBO.getInstance().getLatestAccessed(3L, 12L, 5).stream().map(BsnObject::getCode).anyMatch(c -> c == 10L));
        } finally {
            // In finally, so the DAO manager state is released whether the assertion passes or
            // not.
            SharedUtils.getDAOManager().removeState();
        }
    }

    @Test
    void menuTreeShowsOnlyGrantedItems() throws Exception {
        Browser b = new Browser();
        b.signIn("webuser");
        // Menu links are absolute and include base.
        assertTrue(b.page.contains("<a href=\"" + base + "/pages/app/employees.jsf\">Employees</a>"), b.page);
        assertFalse(b.page.contains("Salaries"));
    }

    @Test
    void buildTreePageWritesItsComponentTree() throws Exception {
        Path tree = WebHost.WEBAPP.resolve("WEB-INF/trees/pages/app/tree.xhtml.xml");
        // Deleted first, so the file read below can only have been written by this request.
        Files.deleteIfExists(tree);
        Browser b = new Browser();
        b.signIn("webuser");
        b.open("/pages/app/tree.jsf");
        String xml = Files.readString(tree);
        // The facet is written with typeCode 3 and the command button with typeCode 2, each with
        // its full client id.
        assertTrue(xml.contains("cid=\"t:grid:header\" id=\"header\" typeName=\"Facet\" typeCode=\"3\""), xml);
        assertTrue(xml.contains("cid=\"t:find\" id=\"find\" typeName=\"javax.faces.component.html.HtmlCommandButton\" typeCode=\"2\""));
    }
}
