/*
 * Runs one SessionEmbedLaunchAction against a loopback HTTP server that records each request's
 * Cookie header and replies with a new sid numbered by how many requests it has seen. The test
 * makes a first login, then a second login on another thread, then a page request, and checks that
 * the page request still carries the first login's cookie.
 */
package com.valtarex.dsview.server.action.units.units;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The embedded launch's browsing of an appliance's pages (the one action serves every user),
 * against a local HTTP server that gives each login a cookie of its own.
 */
public class SessionEmbedLaunchActionTest
{
    @Test(timeout = 20000)
    public void aLaunchSendsTheCookieOfItsOwnLoginWhileAnotherUserLogsIn() throws Exception
    {
        final List<String> cookies = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.173", 0), 0);
        server.createContext("/", exchange -> {
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            // The list size after adding gives the sid, so the first request gets sid=1 and the
            // second gets sid=2.
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + cookies.size() + "; path=/");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try
        {
            final SessionEmbedLaunchAction action = new SessionEmbedLaunchAction();
            final String szUrl = "http://127.0.0.173:" + server.getAddress().getPort() + "/cgi/";
            action.HttpBrowse(szUrl + "login", "user=a", false, false, true).close();
            Thread other = new Thread(() -> {
                try
                {
                    action.HttpBrowse(szUrl + "login", "user=b", false, false, true).close();
                }
                catch (Exception ex)
                {
                    throw new RuntimeException(ex);
                }
            });
            other.start();
            other.join();
            action.HttpBrowse(szUrl + "vkvm", "currentState=sState3", false, false, false).close();
            // Index 2 is the third request, and sid=2 here would mean the other thread's login had
            // replaced this login's cookie.
            assertEquals("sid=1", cookies.get(2));
        }
        finally
        {
            server.stop(0);
        }
    }
}
