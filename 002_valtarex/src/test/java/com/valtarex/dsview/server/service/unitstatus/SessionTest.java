/*
 * Builds two sessions that both hold KVM connector "1": A goes through a RIP connector first, and
 * B has a second KVM connector. Session.match must still return MATCH_NONE, and the ten-second
 * timeout turns a hang in match into a failure.
 */
package com.valtarex.dsview.server.service.unitstatus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Sessions without an index or certificate serial number are matched by their connectors.
 */
public class SessionTest
{
    @Test(timeout = 10000)
    public void pathsThatDifferAfterARipDoNotMatch()
    {
        Session sessionA = new Session();
        sessionA.addConnector(new Connector(Connector.RIP_TYPE, "rip1"));
        sessionA.addConnector(new Connector(Connector.KVM_TYPE, "1"));
        Session sessionB = new Session();
        sessionB.addConnector(new Connector(Connector.KVM_TYPE, "1"));
        sessionB.addConnector(new Connector(Connector.KVM_TYPE, "2"));
        assertEquals(Session.MATCH_NONE, sessionA.match(sessionB));
    }
}
