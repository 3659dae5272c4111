package com.valtarex.dsview.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.VersionHelper;

import com.valtarex.dsview.server.util.HttpsConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's web surface as web.xml and server-config.wsdd join it: the SOAP services (over the
 * HTTPS the server deploys), the XmlHttp handlers and the servlets answer at their URLs below /dsview.
 */
public class WebSurfaceIT {

    private static int m_nPort;

    private static int m_nHttpsPort;

    @BeforeClass
    public static void startServer() throws Exception {
        // plain HTTP not allowed (the other tests allow it): SOAP answers on the HTTPS the server
        // deploys at its start, on the port its settings give (here a free one)
        System.clearProperty("DSViewFilter.ALLOW_HTTP");
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            m_nHttpsPort = socket.getLocalPort();
        }
        HttpsConfiguration.instance().setConfiguredPort(m_nHttpsPort);
        m_nPort = TestServer.start();
        for (int n = 0; n < 120 && !HttpsConfiguration.instance().isDeployed(); n++) {
            Thread.sleep(500);
        }
    }

    @AfterClass
    public static void forgetThePort() throws Exception {
        Files.deleteIfExists(Paths.get(System.getProperty("jetty.home"), "etc", "https.cfg"));
    }

    @Test
    public void eachWebServiceGivesItsWsdlAndRefusesACallWithoutLicence() throws Exception {
        String[][] services = {
            {"SessionMgmtServiceApi", "sessionMgmt"}, {"UnitServiceApi", "units"}, {"UserServiceApi", "users"},
            {"LDAPUserGroupServiceApi", "usergroups"}, {"LdapUserServiceApi", "ldapusers"}, {"EventServiceApi", "events"},
            {"MacrosServiceApi", "macros"}, {"RemoteSessionServiceApi", "remoteSession"}};
        assertEquals(401, open("/services/UnitServiceApi?wsdl", null).getResponseCode());
        for (String[] service : services) {
            HttpURLConnection conn = https("/services/" + service[0] + "?wsdl");
            assertTrue(service[0], read(conn).contains("<wsdl:port binding=\"impl:" + service[0] + "SoapBinding\" name=\"" + service[0] + "\">"));

            // the session header handler's licence gate answers before the operation runs
            conn = https("/services/" + service[0]);
            conn.setRequestProperty("SOAPAction", "\"urn:" + service[1] + ":webservices:server:dsview:valtarex:com#getVersion\"");
            String szAnswer = post(conn, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<getVersion xmlns=\"urn:common:webservices:server:dsview:valtarex:com\"/></s:Body></s:Envelope>");
            assertEquals(500, conn.getResponseCode());
            assertTrue(szAnswer, szAnswer.contains("WebServicesDisabled</faultcode>"));
        }
    }

    @Test
    public void xmlHttpHandlersAnswerASignedInUserAndRefuseOthers() throws Exception {
        String[] handlers = {"users.user.UserRights", "rights.Rights", "units.units.UnitStatusSettings", "reports.asset.PortTypes"};
        for (String szHandler : handlers) {
            assertTrue(szHandler, read(open("/xmlhttp/" + szHandler, null)).contains("<error><code>1</code>"));
        }
        // the administrator that setup adds, signed in the way an outside page signs in
        TestServer.setUpPrimary();
        HttpURLConnection conn = open("/avct/core/createSession.page?_authUsername=" + TestServer.ADMIN
            + "&_authPassword=" + TestServer.ADMIN_PASSWORD, null);
        assertEquals("0", conn.getHeaderField("dsview-error"));
        String szCookie = "JSESSIONID=" + conn.getHeaderField("dsview-session");
        // the rights handlers are asked for the administrator's own rights
        User admin = User.find("m_lDomainId = ? AND m_szName = ?", new Object[] {Domain.findTopLevelDomain(), TestServer.ADMIN});
        String szRights = "<root><requestType>getRights</requestType><sourceOids>" + admin.getOid() + "</sourceOids></root>";
        for (String szHandler : handlers) {
            String szAnswer = post(open("/xmlhttp/" + szHandler, szCookie), szHandler.endsWith("Rights") ? szRights : "");
            assertTrue(szHandler + ": " + szAnswer, szAnswer.startsWith("<?xml version='1.0' encoding='utf-8'?><root>"));
            assertFalse(szHandler + ": " + szAnswer, szAnswer.contains("<error>"));
        }
        assertTrue(read(open("/xmlhttp/units.units.UnitStatusSettings", szCookie)).contains("<filter>1</filter><interval>3</interval>"));
        // no add-on is loaded: its files are empty
        HttpURLConnection file = open("/protected/nmm/x/images/a.gif", szCookie);
        file.setInstanceFollowRedirects(false);
        assertEquals(200, file.getResponseCode());
        // the outside page ends its session
        assertTrue(read(open("/avct/core/destroySession.page", szCookie)).contains("<h2>The session was ended.</h2>"));
    }

    @Test
    public void eachServletAnswersAtItsUrl() throws Exception {
        assertTrue(read(open("/test-servlet?name=none", null)).contains("no such test as: none"));
        // the outside pages' session servlets: not signed in (100), no such session type (103)
        String[][] pages = {{"createSession", "100"}, {"destroySession", "100"}, {"launchSession", "103"}, {"launchViewer", "100"}};
        for (String[] page : pages) {
            assertEquals(page[0], page[1], open("/avct/core/" + page[0] + ".page", null).getHeaderField("dsview-error"));
        }
        // a page of an action, asked gzipped as browsers ask: the JSP it is forwarded to comes whole
        HttpURLConnection page = open("/protected/setup/setup-wizard.do", null);
        page.setRequestProperty("Accept-Encoding", "gzip");
        assertEquals("gzip", page.getHeaderField("Content-Encoding"));
        assertTrue(read(new GZIPInputStream(page.getInputStream())).trim().endsWith("</html>"));
        // no add-on is loaded: its help is empty, its requests not found
        assertEquals(200, open("/nmm/x/help/en/index.html", null).getResponseCode());
        assertEquals(404, open("/plugins/webrequest/x", null).getResponseCode());
        // a peer server's messaging link, asked by a server signed in with temporary credentials
        // and not affiliated with this one
        HttpURLConnection conn = open("/server/messaging", null);
        String szCredential = DSViewServerAuthentication.getTempCredentials()[0];
        conn.setRequestProperty("Guid2", "00000000-0000-0000-0000-000000000002");
        conn.setRequestProperty("Username", szCredential);
        conn.setRequestProperty("Password", szCredential);
        conn.setRequestProperty("VersionHash", VersionHelper.getVersionHash());
        assertEquals(401, conn.getResponseCode());
    }

    private static HttpURLConnection open(String szPath, String szCookie) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + m_nPort + TestServer.CONTEXT + szPath).openConnection();
        if (szCookie != null) {
            conn.setRequestProperty("Cookie", szCookie);
        }
        return conn;
    }

    /** a connection to the server's HTTPS, which presents the server's own certificate */
    private static HttpURLConnection https(String szPath) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://127.0.0.1:" + m_nHttpsPort + TestServer.CONTEXT + szPath).openConnection();
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String szAuthType) { }
            public void checkServerTrusted(X509Certificate[] chain, String szAuthType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        conn.setSSLSocketFactory(context.getSocketFactory());
        conn.setHostnameVerifier((szHost, session) -> true);
        return conn;
    }

    private static String post(HttpURLConnection conn, String szXml) throws Exception {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        OutputStream os = conn.getOutputStream();
        os.write(szXml.getBytes("UTF-8"));
        os.close();
        return read(conn);
    }

    private static String read(HttpURLConnection conn) throws Exception {
        return read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] ab = new byte[4096];
        for (int n; is != null && (n = is.read(ab)) != -1;) {
            bos.write(ab, 0, n);
        }
        return bos.toString("UTF-8");
    }
}
