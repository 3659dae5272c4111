/*
 * Replacement for the maker's com.valtarex.protocols.snmp.ThreadSnmpService (not served by any
 * registry): the one snmp4j session (UDP transport, with its listening thread, and the SNMPv3 user
 * security model) that every SnmpPeer sends through.
 */
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.net.SocketException;

import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public final class ThreadSnmpService
{
    private static Snmp m_snmp = null;

    private ThreadSnmpService()
    {
    }

    /**
     * Opens the shared session; does nothing when it is open already.
     */
    public static synchronized void startup() throws SocketException
    {
        if (m_snmp != null) return;
        SecurityProtocols.getInstance().addDefaultProtocols();
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        SecurityModels.getInstance().addSecurityModel(usm);
        try
        {
            Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            m_snmp = snmp;
        }
        catch (SocketException se)
        {
            throw se;
        }
        catch (IOException ioe)
        {
            SocketException se = new SocketException("Cannot open the SNMP transport: " + ioe.getMessage());
            se.initCause(ioe);
            throw se;
        }
    }

    /**
     * Closes the shared session and its thread; the next request opens it again.
     */
    public static synchronized void shutdown()
    {
        if (m_snmp == null) return;
        try
        {
            m_snmp.close();
        }
        catch (IOException ioe)
        {
            // closing only
        }
        m_snmp = null;
    }

    /**
     * @return the shared session, opened on first use
     */
    static synchronized Snmp getSnmp() throws IOException
    {
        startup();
        return m_snmp;
    }
}
