package com.valtarex.dsview.server.model;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The settings of an authentication server, kept in its params as a properties text.
 */
public class AuthServerTest
{
    @Test
    public void aCopyCarriesTheStoredSettings()
    {
        AuthServer server = new AuthServer();
        server.setParams("host=127.0.0.1\nport=389\n".getBytes(StandardCharsets.ISO_8859_1));

        AuthServer copy = server.copy();

        assertEquals("127.0.0.1", copy.getProperty("host"));
        assertEquals("389", copy.getProperty("port"));
    }
}
