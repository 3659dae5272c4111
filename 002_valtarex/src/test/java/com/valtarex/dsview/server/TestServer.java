package com.valtarex.dsview.server;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.setup.SetupPrimaryWizardPage;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.lifecycle.InitializationHelper;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.standin.ApplianceAgent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.deployer.ContextDeployer;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * The server as the web tests meet it. {@link #start} starts it once a JVM as the README does: its
 * web application (system property webapp.dir) at /dsview in Jetty 6 on 127.0.0.1, in the working
 * directory of its run folder, and waits for its services and for the data its start makes
 * (InitializeDB). {@link #setUpPrimary} brings the database to the state the setup wizard leaves
 * behind its licence page, through the server's own model classes: this server the primary, and
 * the first administrator {@link #ADMIN}.
 * {@link Browser} is an HTTP client with its own session (cookies), which does not follow
 * redirects.
 */
public final class TestServer
{
    public static final String CONTEXT = "/dsview";

    public static final String ADMIN = "admin";

    public static final String ADMIN_PASSWORD = "admin-pw";

    private static Server m_server;

    private static int m_nPort;

    private TestServer()
    {
    }

    public static synchronized int start() throws Exception
    {
        if (m_server == null)
        {
            Server server = new Server();
            SelectChannelConnector connector = new SelectChannelConnector();
            connector.setHost("127.0.0.1");
            connector.setPort(0);
            server.addConnector(connector);
            WebAppContext context = new WebAppContext(System.getProperty("webapp.dir"), CONTEXT);
            // the compiled pages of this JVM alone, in the run folder (Jetty's own folder in /tmp
            // has the same name for every server on port 0)
            context.setTempDirectory(Files.createTempDirectory(Paths.get("."), "jetty-").toFile());
            serve(server, context);
            server.start();
            long lEnd = System.currentTimeMillis() + 180000;
            while (!InitializationHelper.isAllInitialised() && System.currentTimeMillis() < lEnd)
            {
                Thread.sleep(500);
            }
            if (!InitializationHelper.isAllInitialised())
            {
                throw new IllegalStateException("the services did not start");
            }
            // and for the server's own data (defined types, profiles, unit group hierarchy), which
            // InitializeDB brings up to date in a thread of its own once the database is ready
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                if ("InitializeDB".equals(thread.getName()))
                {
                    thread.join(Math.max(1, lEnd - System.currentTimeMillis()));
                }
            }
            m_nPort = connector.getLocalPort();
            m_server = server;
        }
        return m_nPort;
    }

    /**
     * The contexts of etc/jetty.xml: the web application, and the sync application once the server
     * has put it into the run folder's contexts/ (the server waits for its engine where it stands).
     */
    public static void serve(Server server, WebAppContext webapp) throws Exception
    {
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        contexts.addHandler(webapp);
        server.setHandler(contexts);
        ContextDeployer deployer = new ContextDeployer();
        deployer.setContexts(contexts);
        deployer.setConfigurationDir(System.getProperty("jetty.home") + "/contexts");
        deployer.setScanInterval(1);
        server.addLifeCycle(deployer);
    }

    /**
     * What the setup wizard's primary page leaves in the database besides the licence key, once a
     * database: this server's record as the primary and the top-level domain (the two
     * transactions of DSViewDatabase.promoteToPrimary; not its registration with the replication
     * engine, which only promoteToPrimary itself does), and the first
     * administrator, added by SetupPrimaryWizardPage's own step.
     */
    public static synchronized void setUpPrimary() throws Exception
    {
        start();
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        tzm.begin();
        try
        {
            DSViewServer dsvs = DSViewServer.getThisServer(tzm);
            if (dsvs == null)
            {
                dsvs = GlobalInjectService.getService(DSViewServer.class);
                dsvs.setGuid(DSViewServerProperties.getGUID());
                dsvs.setName("localhost");
            }
            dsvs.setBackupAddress("127.0.0.1");
            dsvs.setPrimaryAddress("127.0.0.1");
            dsvs.setRole(DSViewDatabase.TYPE_PRIMARY);
            dsvs.save(tzm);
            if (Domain.findTopLevelDomain(tzm) == null)
            {
                Domain.createDomain(tzm, "TopLevel", null, null);
            }
        }
        finally
        {
            tzm.end();
        }
        Domain domainTop = Domain.findTopLevelDomain(tzm);
        if (User.find("m_lDomainId = ? AND m_szName = ?", new Object[] { domainTop, ADMIN }) != null)
        {
            return;
        }
        // the page's own step, which it keeps to itself
        Method addAdmin = SetupPrimaryWizardPage.class.getDeclaredMethod("addInitalAdminAccount",
            TransactionManager.class, String.class, String.class);
        addAdmin.setAccessible(true);
        addAdmin.invoke(new SetupPrimaryWizardPage(), tzm, ADMIN, ADMIN_PASSWORD);
    }

    /** An answer: its status, its Location header (or null) and its body. */
    public static final class Page
    {
        public final int status;

        public final String location;

        public final String body;

        Page(HttpResponse response) throws IOException
        {
            status = response.getStatusLine().getStatusCode();
            Header header = response.getFirstHeader("Location");
            location = (header == null) ? null : header.getValue();
            body = (response.getEntity() == null) ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        }
    }

    /** A browser on the server: paths are below /dsview. */
    public static final class Browser
    {
        private final CloseableHttpClient m_client =
            HttpClients.custom().setDefaultCookieStore(new BasicCookieStore()).disableRedirectHandling().build();

        public Page get(String szPath) throws Exception
        {
            return send(new HttpGet(url(szPath)));
        }

        /** posts the form fields given as name, value, name, value... */
        public Page post(String szPath, String... aszNameValue) throws Exception
        {
            HttpPost post = new HttpPost(url(szPath));
            List<NameValuePair> fields = new ArrayList<NameValuePair>();
            for (int i = 0; i < aszNameValue.length; i += 2)
            {
                fields.add(new BasicNameValuePair(aszNameValue[i], aszNameValue[i + 1]));
            }
            post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
            return send(post);
        }

        /** posts a page with a file field: the file szFile of szField with the text given, and the
         * form fields given as name, value... */
        public Page upload(String szPath, String szField, String szFile, String szText, String... aszNameValue)
            throws Exception
        {
            return upload(szPath, szField, szFile, szText.getBytes("UTF-8"), aszNameValue);
        }

        /** posts a page with a file field: the file szFile of szField with the bytes given, and the
         * form fields given as name, value... */
        public Page upload(String szPath, String szField, String szFile, byte[] abData, String... aszNameValue)
            throws Exception
        {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            for (int i = 0; i < aszNameValue.length; i += 2)
            {
                builder.addTextBody(aszNameValue[i], aszNameValue[i + 1]);
            }
            builder.addBinaryBody(szField, abData, ContentType.TEXT_XML, szFile);
            HttpPost post = new HttpPost(url(szPath));
            post.setEntity(builder.build());
            return send(post);
        }

        /** the sign-in page's post */
        public Page signIn(String szUser, String szPassword) throws Exception
        {
            return post("/common/login.do", "action", "", "timezone", "UTC", "loginUsername", szUser,
                "loginPassword", szPassword);
        }

        /** GETs where a redirect points */
        public Page follow(Page page) throws Exception
        {
            return send(new HttpGet(page.location));
        }

        private Page send(HttpUriRequest request) throws IOException
        {
            return new Page(m_client.execute(request));
        }

        private static String url(String szPath)
        {
            return "http://127.0.0.1:" + m_nPort + CONTEXT + szPath;
        }
    }

    /** the primary set up, with the server's own types, which the primary's setup loads, where none are */
    public static TransactionManager setUpPrimaryWithTypes() throws Exception
    {
        setUpPrimary();
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        if (Views.count() == 0)
        {
            tzm.begin();
            TypeMapping.loadDSViewTypes(tzm);
            tzm.end();
        }
        return tzm;
    }

    /**
     * the oid of the appliance at the address, once the add-unit wizard has added it as an appliance
     * of the type; a KVM switch's cascade switches page comes on the way and is passed with the name
     * and type of each switch that it shows
     */
    public static long addedWithTheWizard(TransactionManager tzm, String szAddress, String szType, boolean bSwitch)
        throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/units/units/add/add-wizard.do";
        browser.get(szWizard + "?view=units.0.all");
        browser.post(szWizard, step("selectProc", "next", "selectedProc", "1", "newDeviceTypeId", szType));
        browser.post(szWizard, step("newAppIpInfo", "next", "IPaddressType", "IPv4", "newDeviceIpAddr", szAddress));
        browser.post(szWizard, step("newAppSearch", ""));
        Page page = browser.post(szWizard, step("newAppFound", "next", "secureMode", "true", "discoverAllowSameName", "true"));
        if (bSwitch)
        {
            // each cascade switch's name and type, as the page gives them (a choice: the one chosen, else the first)
            List<String> fields = new ArrayList<String>(Arrays.asList(step("newAppSwitchConfig", "next")));
            Matcher m = Pattern.compile("name=\"(sortedConnections\\(\\w+\\)\\.name)\" value=\"([^\"]*)\"|<select name=\"([^\"]+)\">(.*?)</select>").matcher(page.body);
            while (m.find())
            {
                Matcher option = Pattern.compile("<option value=\"(\\d+)\" selected").matcher(m.group(4) == null ? "" : m.group(4));
                fields.addAll(m.group(1) != null ? Arrays.asList(m.group(1), m.group(2)) : Arrays.asList(m.group(3),
                    option.find() ? option.group(1) : m.group(4).replaceFirst("(?s)^.*?<option value=\"(\\d+)\".*$", "$1")));
            }
            if (fields.size() < 8)
            {
                throw new AssertionError(page.body);
            }
            browser.post(szWizard, fields.toArray(new String[0]));
        }
        browser.post(szWizard, step("newAppUnitGroup", "next", "noGrpSelected", "true"));
        browser.post(szWizard, step("newAppAddDevice", ""));
        return Unit.find(tzm, "m_szIpAddress = ?", new Object[] { szAddress }).getOid();
    }

    /**
     * an appliance stand-in on the address with the table: its ASMP on the port discovery asks for
     * (3211), its other services on free ports, at which the server's SNMP and ADSAP2 are pointed
     */
    public static ApplianceAgent appliance(String szAddress, String szTable) throws IOException
    {
        ApplianceAgent agent = new ApplianceAgent(InetAddress.getByName(szAddress), szTable, 0, 3211, 0, 0);
        System.setProperty("com.valtarex.protocols.snmp.port", Integer.toString(agent.getAgent().getPort()));
        System.setProperty("com.valtarex.protocols.adsap2.port", Integer.toString(agent.getAdsap2().getPort()));
        return agent;
    }

    /** stops an appliance stand-in that {@link #appliance} started, and the server's pointing at it */
    public static void stop(ApplianceAgent agent) throws IOException
    {
        System.clearProperty("com.valtarex.protocols.snmp.port");
        System.clearProperty("com.valtarex.protocols.adsap2.port");
        if (agent != null) agent.close();
    }

    /** a browser signed in as the first administrator, on the home page the sign-in goes to */
    public static Browser signedIn() throws Exception
    {
        Browser browser = new Browser();
        browser.follow(browser.signIn(ADMIN, ADMIN_PASSWORD));
        return browser;
    }

    /** a wizard's post of its page in a direction, with the page's fields (name, value ...) */
    public static String[] step(String szPage, String szDirection, String... aszFields)
    {
        String[] aszPost = new String[aszFields.length + 4];
        aszPost[0] = "wizardNavigation";
        aszPost[1] = szDirection;
        aszPost[2] = "wizardPage";
        aszPost[3] = szPage;
        System.arraycopy(aszFields, 0, aszPost, 4, aszFields.length);
        return aszPost;
    }

    /**
     * the restore configuration wizard of the unit's tools, through the file saved under the
     * description, to the restart's answer (its label) and the page of the restore's outcome
     */
    public static Page restored(Browser browser, long lUnit, String szDescription, String szAnswer) throws Exception
    {
        String szRestore = "/protected/units/units/device/tools/restore-app-config.do";
        browser.get(szRestore + "?unitOid=" + lUnit + "&fileType=1");
        Page page = browser.post(szRestore, step("welcome", "next"));
        Matcher m = Pattern.compile("name=\"selectedFileOid\" value=\"([0-9]+)\"").matcher(page.body);
        if (!page.body.contains(szDescription) || !m.find())
        {
            throw new AssertionError(page.body);
        }
        browser.post(szRestore, step("selectFile", "next", "selectedFileOid", m.group(1)));
        page = browser.post(szRestore, step("uploadProgress", ""));
        m = Pattern.compile("name=\"rebootAnswer\" value=\"([0-9]+)\"[^>]*>\\s*" + szAnswer + "</label>").matcher(page.body);
        if (!m.find())
        {
            throw new AssertionError(page.body);
        }
        browser.post(szRestore, step("reboot", "next", "rebootAnswer", m.group(1)));
        return browser.post(szRestore, step("rebootProgress", ""));
    }

    /** the value an input of the page shows */
    public static String value(Page page, String szName)
    {
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(szName) + "\" value=\"([^\"]*)\"").matcher(page.body);
        if (!m.find())
        {
            throw new AssertionError(page.body);
        }
        return m.group(1);
    }
}
