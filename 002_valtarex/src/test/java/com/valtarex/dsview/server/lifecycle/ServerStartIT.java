package com.valtarex.dsview.server.lifecycle;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * The server starts as its web application: the services listener and the Struts servlet come up
 * in Jetty 6 over the in-process database of src/main/run, which the build copies into the
 * working directory.
 */
public class ServerStartIT {

    @Test
    public void theWebApplicationStartsAndItsActionServletAnswers() throws Exception {
        Server server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        server.addHandler(new WebAppContext(System.getProperty("webapp.dir"), "/"));
        server.start();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + connector.getLocalPort() + "/x.do").openConnection();
            // no action is configured: the Struts servlet itself refuses the path
            assertEquals(404, conn.getResponseCode());
            assertEquals("Invalid path was requested", conn.getResponseMessage());
        } finally {
            server.stop();
        }
    }
}
