/*
 * Starts the web application once for the class in an embedded Jetty server. It then checks the
 * service start, id generation, an XML-RPC task delegate request and the unit group conversion
 * against the live server. startServer binds to a free port on the loopback address and records
 * that port, which the HTTP and XML-RPC tests use. It then polls InitializationHelper for up to
 * three minutes. The static server and port are shared by the class hooks and every test.
 */
package com.valtarex.dsview.server.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.common.xmlrpc.XmlRpcClient;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.initialization.InitializeDB;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.delegate.TaskDelegateService;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.dsview.server.util.VersionHelper;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The server starts as its web application at /dsview in Jetty 6, on the PostgreSQL database of
 * src/main/run (which the build copies into the working directory), and every service of its list
 * finishes its start.
 */
public class ServerStartIT {

    private static Server m_server;

    private static int m_nPort;

    @BeforeClass
    public static void startServer() throws Exception {
        m_server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; getLocalPort after start returns the one
        // actually bound.
        connector.setPort(0);
        m_server.addConnector(connector);
        TestServer.serve(m_server, new WebAppContext(System.getProperty("webapp.dir"), "/dsview"));
        m_server.start();
        m_nPort = connector.getLocalPort();
        // Polls every 500 ms for at most 180000 ms; running out of time does not fail here, and
        // the first test then reports the unfinished start.
        long lEnd = System.currentTimeMillis() + 180000;
        while (!InitializationHelper.isAllInitialised() && System.currentTimeMillis() < lEnd) {
            Thread.sleep(500);
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        m_server.stop();
    }

    @Test
    public void everyServiceStartsAndTheActionServletAnswers() throws Exception {
        assertTrue("every service finished its start", InitializationHelper.isAllInitialised());
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + m_nPort + "/dsview/x.do").openConnection();
        // no such action: the Struts servlet itself refuses the path
        assertEquals(404, conn.getResponseCode());
        assertEquals("Invalid path was requested", conn.getResponseMessage());
    }

    @Test
    public void twoNewIdsInARowDiffer() throws Exception {
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        // Both calls ask for the next id of the same table; equal values would mean one id was
        // handed out twice.
        long lFirst = DbUtil.getNextId(tzm, "avocentdatabase.Audit_Log");
        assertNotEquals(lFirst, DbUtil.getNextId(tzm, "avocentdatabase.Audit_Log"));
    }

    @Test
    public void aPostedTaskDelegateRequestIsAnsweredByThisServer() throws Exception {
        // this server's record, as its setup saves it
        if (DSViewServer.getThisServer() == null) {
            // The record is saved only when none exists, so repeated runs on the same database add
            // no second record.
            DSViewServer dsvs = GlobalInjectService.getService(DSViewServer.class);
            dsvs.setGuid(DSViewServerProperties.getGUID());
            dsvs.setName("ServerStartIT");
            dsvs.save();
        }
        XmlRpcClient client = XmlRpcClient.createClient(new URL("http", "127.0.0.1", m_nPort, TaskDelegateService.XML_RPC_PATH));
        // another server, signed in with temporary credentials
        String szCredential = DSViewServerAuthentication.getTempCredentials()[0];
        client.addRequestProperty("Guid2", "00000000-0000-0000-0000-000000000002");
        client.addRequestProperty("Username", szCredential);
        client.addRequestProperty("Password", szCredential);
        // The request carries this build's own version hash.
        client.addRequestProperty("VersionHash", VersionHelper.getVersionHash());
        Document docRequest = XmlHelper.createDocument("task-delegate");
        Element elRequest = XmlHelper.createChildElement(docRequest.getDocumentElement(), "request");
        elRequest.setAttribute("server-cmd", "ping");
        elRequest.setAttribute("task-oid", "7");
        elRequest.setAttribute("user-oid", "1");
        elRequest.setAttribute("delegate-name", "ServerStartIT");

        // rpcRequest posts the document and returns the reply; its response child holds the
        // answering server's GUID and a response code.
        Element elResponse = XmlHelper.getChildElement(client.rpcRequest(docRequest).getDocumentElement(), "response");

        assertEquals(DSViewServerProperties.getGUID(), elResponse.getAttribute("from-guid"));
        // this server runs no delegate of task 7
        assertEquals("404", XmlHelper.getChildValue(elResponse, "response-code"));
    }

    @Test
    public void aDomainConvertedToTheGroupTreeTakesNoGroupOfAnotherDomain() throws Exception {
        // after the start's own pass over the tree
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any running thread named InitializeDB is joined for up to three minutes, so the
            // start's own pass cannot run alongside the call below; a thread that has already
            // finished returns at once.
            if ("InitializeDB".equals(thread.getName())) {
                thread.join(180000);
            }
        }
        // two domains from before the tree (no roots yet), a group of the first
        Domain domainA = GlobalInjectService.getService(Domain.class);
        domainA.setName("convert-a");
        domainA.save();
        Domain domainB = GlobalInjectService.getService(Domain.class);
        domainB.setName("convert-b");
        domainB.save();
        UnitGroup group = GlobalInjectService.getService(UnitGroup.class);
        group.setDomain(domainA);
        group.setName("convert-a-group");
        group.save();
        try {
            // updateUnitGroupHiearchy is private, so it is called by reflection with access
            // enabled, on the InitializeDB instance from the service registry.
            Method update = InitializeDB.class.getDeclaredMethod("updateUnitGroupHiearchy");
            update.setAccessible(true);
            update.invoke(GlobalInjectService.getService(InitializeDB.class));

            // the group's one parent: its own domain's global root
            List<?> parents = UnitGroupMapping.findAllByUnitId(group.getOid());
            // Exactly one mapping: a second would mean the group was also put under domain B's
            // root.
            assertEquals(1, parents.size());
            assertEquals(UnitGroup.getGlobalRoot(domainA).getOid(), ((UnitGroupMapping) parents.get(0)).getUnitGroupId());
        } finally {
            // Deleting both domains in finally removes them even when an assertion fails.
            domainA.delete();
            domainB.delete();
        }
    }
}
