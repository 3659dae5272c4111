/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpPeer (no registry serves
 * joesnmp): the remote agent or manager a PDU goes to, with its port and community.
 */
package org.opennms.protocols.snmp;

import java.net.InetAddress;

public class SnmpPeer
{
    private final InetAddress m_peer;
    private final int m_port;
    /** joesnmp's default community */
    private final String m_community = "public";

    public SnmpPeer(InetAddress peer, int port)
    {
        m_peer = peer;
        m_port = port;
    }

    public InetAddress getPeer()
    {
        return m_peer;
    }

    public int getPort()
    {
        return m_port;
    }

    public String getCommunity()
    {
        return m_community;
    }
}
