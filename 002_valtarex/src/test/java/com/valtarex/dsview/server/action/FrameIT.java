/*
 * Drives the web frame over HTTP, either as the administrator or as a browser nobody is signed in
 * on, after setUp has prepared the server once for the class. Most tests go through TestServer's
 * Browser, which keeps one session across its calls and returns Page objects with a status, a
 * redirect location and a body. signedIn() gives each test its own freshly signed-in Browser, so
 * no test reuses another's session. The session test uses raw HttpURLConnection through open()
 * instead, so it can carry a cookie by hand and compare the session opened before sign-in with the
 * one used after it.
 */
package com.valtarex.dsview.server.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.dsview.server.model.LicenseKey;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Struts frame through HTTP: sign-in and sign-out, home and its navigation, and the setup
 * wizard up to its licence page, on the server as the setup leaves it.
 */
public class FrameIT
{
    /**
     * Runs once, before any test of the class. Every test then talks to the server it prepared, so
     * whatever one test leaves there is seen by the tests that run after it.
     */
    @BeforeClass
    public static void setUp() throws Exception
    {
        TestServer.setUpPrimary();
    }

    /**
     * Signs a new Browser in as the administrator and requires a 302 to home. A broken sign-in
     * therefore fails here, not in a later step of the test. The returned browser carries the
     * signed-in session for the caller's further requests.
     */
    private static Browser signedIn() throws Exception
    {
        Browser browser = new Browser();
        Page page = browser.signIn(TestServer.ADMIN, TestServer.ADMIN_PASSWORD);
        assertEquals(302, page.status);
        assertTrue(page.location, page.location.endsWith("/dsview/protected/home.do"));
        return browser;
    }

    @Test
    public void theAdministratorSignsInAndHomeShowsTheNavigation() throws Exception
    {
        // signedIn() only checked the redirect to home; this request actually follows it.
        Page home = signedIn().get("/protected/home.do");

        assertEquals(200, home.status);
        // The navigation class marks the signed-in frame, and the wrong-password test checks that
        // the same marker is absent.
        assertTrue(home.body, home.body.contains("class=\"navigation\""));
        assertTrue(home.body, home.body.contains("href=\"/dsview/protected/profile/preferences/options.do\""));
    }

    @Test
    public void aWrongPasswordShowsTheSignInPageAgainWithItsMessage() throws Exception
    {
        Browser browser = new Browser();
        // Putting "not-" in front of the real password gives a value that surely differs from it,
        // whatever TestServer.ADMIN_PASSWORD holds.
        Page page = browser.signIn(TestServer.ADMIN, "not-" + TestServer.ADMIN_PASSWORD);

        // A refused sign-in answers 200 with the form again, not the 302 that signedIn() expects.
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("name=\"loginPassword\""));
        // (?s) lets .* cross line breaks so the whole body can match, and [^<]+ requires a
        // non-empty message in a single list item of the error block.
        assertTrue(page.body, page.body.matches("(?s).*<div class=\"error\"><ul><li>[^<]+</li></ul></div>.*"));
        // nobody is signed in: home has no navigation
        assertFalse(browser.get("/protected/home.do").body.contains("class=\"navigation\""));
    }

    @Test
    public void signOutEndsTheSession() throws Exception
    {
        Browser browser = signedIn();

        Page page = browser.get("/common/logout.do");

        assertEquals(302, page.status);
        assertTrue(page.location, page.location.endsWith("/dsview/common/login.do"));
        // a protected page sends a browser nobody is signed in on to the sign-in page, which goes
        // back to that page
        assertTrue(browser.get("/protected/home.do").location.endsWith("/dsview/common/login.do"));
        // Of the two refused requests, the change-licence one comes last, and it is the page the
        // sign-in below sends the browser back to.
        Page refused = browser.get("/protected/util/change-license.do");
        assertTrue(refused.location, refused.location.endsWith("/dsview/common/login.do"));
        // Signs in on this same Browser, not a new one, so the session that recorded the refused
        // page is the one the sign-in answers.
        page = browser.signIn(TestServer.ADMIN, TestServer.ADMIN_PASSWORD);
        assertTrue(page.location, page.location.endsWith("/dsview/protected/util/change-license.do"));
        // the session type coreMain's page opens home
        assertTrue(browser.get("/protected/").location.endsWith("/dsview/protected/home.do"));
    }

    @Test
    public void aSessionOpenedBeforeSignInIsNotTheOneSignedIn() throws Exception
    {
        // a protected page opens a session for a browser nobody is signed in on
        String szBefore = open("/protected/home.do", null).getHeaderField("Set-Cookie").split(";")[0];
        // The cookie from the request made while signed out goes with the sign-in, so the server
        // receives the sign-in on that existing session.
        HttpURLConnection signIn = open("/common/login.do", szBefore);
        // With output enabled, writing the body turns this connection into a POST.
        signIn.setDoOutput(true);
        // The form body is built by hand and only the password is URL-encoded, so the
        // administrator's name must hold no character that needs encoding. The empty action and
        // the UTC timezone are sent along with the credentials.
        signIn.getOutputStream().write(("action=&timezone=UTC&loginUsername=" + TestServer.ADMIN + "&loginPassword="
            + URLEncoder.encode(TestServer.ADMIN_PASSWORD, "UTF-8")).getBytes("UTF-8"));
        // getResponseCode sends the request, and because open() turns redirects off it reports the
        // sign-in's own 302.
        assertEquals(302, signIn.getResponseCode());
        // the browser is signed in under a new session; the one opened before is nobody's
        assertNotNull("no new session at sign-in", signIn.getHeaderField("Set-Cookie"));
        // split(";")[0] keeps only the cookie's name=value and drops attributes such as Path,
        // which is the form a Cookie request header takes.
        String szAfter = signIn.getHeaderField("Set-Cookie").split(";")[0];
        // Home answers 200 on the new session, so that session is the signed-in one.
        assertEquals(200, open("/protected/home.do", szAfter).getResponseCode());
        // The earlier session id, sent again, gets the redirect to the sign-in page, as any
        // signed-out browser does.
        HttpURLConnection before = open("/protected/home.do", szBefore);
        assertEquals(302, before.getResponseCode());
        assertTrue(before.getHeaderField("Location").endsWith("/dsview/common/login.do"));
    }

    /**
     * Opens a connection to a path under the server's context on the port that TestServer.start()
     * returns; the request is not sent yet. Redirects are not followed, so the caller sees the 302
     * and its Location header itself. A null cookie sends no Cookie header, which lets the server
     * open a fresh session.
     */
    private static HttpURLConnection open(String szPath, String szCookie) throws Exception
    {
        URL url = new URL("http://127.0.0.1:" + TestServer.start() + TestServer.CONTEXT + szPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(false);
        if (szCookie != null)
        {
            conn.setRequestProperty("Cookie", szCookie);
        }
        return conn;
    }

    @Test
    public void theFramesActionsAnswerAtTheirPathsWithTheirPages() throws Exception
    {
        // Each row pairs an action path with the exact text its page's title element must hold; a
        // page passes on status 200 and that title.
        Browser browser = signedIn();
        String[][] aaszPages = {
            { "/common/disclaimer.do", "Legal disclaimer" },
            { "/common/password-expired.do", "Your password has expired" },
            { "/common/demo-license-expire-soon.do", "Demo licences expire soon" },
            { "/common/splash.do", "Starting" },
            // no SecurID dialogue waits in this session: back to the sign-in page
            { "/common/rsa/new-pin.do", "Sign in" },
            { "/protected/util/change-license.do", "Change licence" },
            { "/protected/util/set-view.do", "Table views" },
            { "/protected/save-color-scheme.do", "Colour scheme" },
            { "/protected/profile/preferences/options.do", "Options" },
            { "/protected/profile/preferences/applications.do", "Applications" },
            { "/protected/profile/preferences/change-password.do", "Change password" },
            { "/protected/units/units/common/properties/show-gen-page.do", "Properties" },
            { "/protected/generic/presentation-page-dynamic-nav-node-generic.do", "Properties" },
            { "/protected/flex/flex-page-plugin.do?movie=m", "Page" },
            { "/protected/flex/flex-page-unit-bulk-edit.do", "Edit units" },
        };
        for (String[] aszPage : aaszPages)
        {
            Page page = browser.get(aszPage[0]);
            // The path is the assertion message, so a failure names the page that broke.
            assertEquals(aszPage[0], 200, page.status);
            // The body is added to the message so that a wrong title shows the page that was
            // actually served.
            assertTrue(aszPage[0] + page.body, page.body.contains("<title>" + aszPage[1] + "</title>"));
        }
    }

    @Test
    public void anErrorPageShowsItsOwnFailureAndNoEarlierOne() throws Exception
    {
        Browser browser = signedIn();
        String szView = "/protected/units/units/view-units.do";
        // The all-units view of the units list holds the form whose Delete operation the test
        // uses.
        Page page = browser.get(szView + "?view=units.0.all");
        // The operation id is read from the Delete button's script call, not written into the
        // test, and (\d+) captures it as group 1.
        Matcher delete = Pattern.compile("doOperation\\('(\\d+)', 'Delete the selected units\\?', '', 1, 2147483647\\)\">Delete<").matcher(page.body);
        assertTrue(page.body, delete.find());
        // The form fields as name, value pairs: view and location are copied from the page's own
        // fields. oids holds a word instead of a number, so parsing the id fails and the error
        // page later reports 'For input string' for it.
        String[] aszDelete = { "action", "", "op", delete.group(1), "view", TestServer.value(page, "view"),
            "location", TestServer.value(page, "location"), "oids", "first" };

        // a failure once the page had begun: the page's script opens the error page, which shows it
        assertTrue(browser.post(szView, aszDelete).body.contains("window.location.replace('/dsview/common/error.jsp')"));
        // Fetched right after the post, as the page's script would do, so the error page shows
        // this session's failed delete.
        page = browser.get("/common/error.jsp");
        assertTrue(page.body, page.body.contains("For input string: &#034;first&#034;"));
        // a second such failure, whose script did not run, is not shown by another page's error page
        aszDelete[aszDelete.length - 1] = "second";
        browser.post(szView, aszDelete);
        // Another page that answers with the error title; it must not carry the 'For input string'
        // text of the second failure.
        page = browser.get("/protected/users/user/user.do?oid=0");
        assertTrue(page.body, page.body.contains("<title>Error</title>") && !page.body.contains("For input string"));
    }

    @Test
    public void theSetupWizardRefusesAMadeUpLicenceKey() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/setup/setup-wizard.do";

        // The wizard opens on its role step, read from its hidden wizardPage field.
        Page page = browser.get(szWizard);
        assertTrue(page.body, page.body.contains("name='wizardPage' value='role'"));
        // Choosing the primary role and Next moves the wizard on to its licence step.
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "role", "role", "primary");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='license'"));

        // Four groups of four letters in the four key fields, a key that the wizard must refuse.
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "license",
            "key1", "ABCD", "key2", "EFGH", "key3", "IJKL", "key4", "MNOP");

        // the wizard stays on its licence page with the refusal, and no key is stored
        assertTrue(page.body, page.body.contains("name='wizardPage' value='license'"));
        assertTrue(page.body, page.body.matches("(?s).*<div class=\"error\"><ul><li>[^<]+</li></ul></div>.*"));
        // A lookup of stored keys with m_nType 0 must find none, so the refused key was not saved.
        assertNull(LicenseKey.find("m_nType = ?", new Integer(0)));
    }
}
