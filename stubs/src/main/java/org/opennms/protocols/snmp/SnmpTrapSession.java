/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpTrapSession (no registry serves
 * joesnmp): a UDP session on the trap port that hands received traps to an SnmpTrapHandler and
 * sends SNMPv1 traps. The SNMP work is handed on to snmp4j.
 */
package org.opennms.protocols.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Iterator;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpTrapSession
{
    /**
     * The trap port: the system property org.opennms.protocols.snmp.trap.port, else the standard
     * SNMP trap port 162 (0 takes a free port)
     */
    public static final int DEFAULT_PORT = Integer.getInteger("org.opennms.protocols.snmp.trap.port", 162);
    /** Error code: an exception was raised while a received PDU was handled; ref is the exception */
    public static final int ERROR_EXCEPTION = -1;
    /** Error code: a PDU was received that is not a trap; ref is the snmp4j PDU */
    public static final int ERROR_INVALID_PDU = -2;

    private final SnmpTrapHandler m_handler;
    private final Snmp m_snmp;
    private volatile boolean m_closed = false;

    /**
     * Opens the session on the trap port (DEFAULT_PORT) of every local address.
     *
     * @throws SocketException if the port cannot be bound
     */
    public SnmpTrapSession(SnmpTrapHandler handler) throws SocketException
    {
        this(handler, DEFAULT_PORT);
    }

    public SnmpTrapSession(SnmpTrapHandler handler, int port) throws SocketException
    {
        m_handler = handler;
        try
        {
            DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(port));
            m_snmp = new Snmp(transport);
            m_snmp.addCommandResponder(new CommandResponder()
            {
                public void processPdu(CommandResponderEvent event)
                {
                    received(event);
                }
            });
            transport.listen();
        }
        catch (SocketException se)
        {
            throw se;
        }
        catch (IOException ioe)
        {
            SocketException se = new SocketException(ioe.getMessage());
            se.initCause(ioe);
            throw se;
        }
    }

    /**
     * Sends an SNMPv1 trap to the peer, with the peer's community.
     *
     * @throws IOException if the session is closed or the datagram cannot be sent
     */
    public void send(SnmpPeer peer, SnmpPduTrap trap) throws IOException
    {
        if (m_closed)
        {
            throw new IOException("SNMP trap session is closed");
        }
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(trap.getEnterprise().toOID());
        pdu.setAgentAddress(new IpAddress(trap.getAgentAddress().getString()));
        pdu.setGenericTrap(trap.getGeneric());
        pdu.setSpecificTrap(trap.getSpecific());
        pdu.setTimestamp(trap.getTimeStamp());
        SnmpVarBind[] vbs = trap.toVarBindArray();
        for (int i = 0; i < vbs.length; i++)
        {
            pdu.add(new VariableBinding(vbs[i].getName().toOID(), toVariable(vbs[i].getValue())));
        }
        CommunityTarget target = new CommunityTarget(new UdpAddress(peer.getPeer(), peer.getPort()),
            new OctetString(peer.getCommunity()));
        target.setVersion(SnmpConstants.version1);
        m_snmp.send(pdu, target);
    }

    public boolean isClosed()
    {
        return m_closed;
    }

    public void close()
    {
        if (m_closed)
        {
            return;
        }
        m_closed = true;
        try
        {
            m_snmp.close();
        }
        catch (IOException ioe)
        {
            // the socket is gone either way; joesnmp's close reports nothing either
        }
    }

    private void received(CommandResponderEvent event)
    {
        PDU pdu = event.getPDU();
        InetAddress agent = null;
        int port = 0;
        Address address = event.getPeerAddress();
        if (address instanceof UdpAddress)
        {
            agent = ((UdpAddress) address).getInetAddress();
            port = ((UdpAddress) address).getPort();
        }
        SnmpOctetString community = new SnmpOctetString(event.getSecurityName());
        try
        {
            if (pdu instanceof PDUv1 && pdu.getType() == PDU.V1TRAP)
            {
                PDUv1 v1 = (PDUv1) pdu;
                SnmpPduTrap trap = new SnmpPduTrap();
                trap.setEnterprise(new SnmpObjectId(v1.getEnterprise()));
                trap.setAgentAddress(new SnmpIPAddress(v1.getAgentAddress().getInetAddress().getAddress()));
                trap.setGeneric(v1.getGenericTrap());
                trap.setSpecific(v1.getSpecificTrap());
                trap.setTimeStamp(v1.getTimestamp());
                for (Iterator it = pdu.getVariableBindings().iterator(); it.hasNext();)
                {
                    trap.addVarBind(toVarBind((VariableBinding) it.next()));
                }
                m_handler.snmpReceivedTrap(this, agent, port, community, trap);
            }
            else if (pdu.getType() == PDU.TRAP || pdu.getType() == PDU.INFORM)
            {
                SnmpPduPacket packet = new SnmpPduPacket(pdu.getType(), pdu.getRequestID().getValue());
                for (Iterator it = pdu.getVariableBindings().iterator(); it.hasNext();)
                {
                    packet.addVarBind(toVarBind((VariableBinding) it.next()));
                }
                m_handler.snmpReceivedTrap(this, agent, port, community, packet);
            }
            else
            {
                m_handler.snmpTrapSessionError(this, ERROR_INVALID_PDU, pdu);
            }
        }
        catch (RuntimeException re)
        {
            m_handler.snmpTrapSessionError(this, ERROR_EXCEPTION, re);
        }
    }

    private static SnmpVarBind toVarBind(VariableBinding vb)
    {
        return new SnmpVarBind(new SnmpObjectId(vb.getOid()), fromVariable(vb.getVariable()));
    }

    private static SnmpSyntax fromVariable(Variable v)
    {
        if (v instanceof Integer32)
        {
            return new SnmpInt32(((Integer32) v).getValue());
        }
        if (v instanceof IpAddress)
        {
            return new SnmpIPAddress(((IpAddress) v).getInetAddress().getAddress());
        }
        if (v instanceof OctetString)
        {
            return new SnmpOctetString(((OctetString) v).getValue());
        }
        if (v instanceof OID)
        {
            return new SnmpObjectId((OID) v);
        }
        return new OtherValue(v);
    }

    private static Variable toVariable(SnmpSyntax s)
    {
        if (s instanceof SnmpInt32)
        {
            return new Integer32(((SnmpInt32) s).getValue());
        }
        if (s instanceof SnmpIPAddress)
        {
            return new IpAddress(((SnmpIPAddress) s).getString());
        }
        if (s instanceof SnmpOctetString)
        {
            return new OctetString(((SnmpOctetString) s).getString());
        }
        if (s instanceof SnmpObjectId)
        {
            return ((SnmpObjectId) s).toOID();
        }
        if (s instanceof OtherValue)
        {
            return ((OtherValue) s).m_variable;
        }
        throw new IllegalArgumentException("Unsupported SNMP value type " + s.typeId());
    }

    /** A received value of a type the callers do not name (counters, time ticks, ...). */
    private static final class OtherValue implements SnmpSyntax
    {
        private final Variable m_variable;

        OtherValue(Variable variable)
        {
            m_variable = variable;
        }

        public byte typeId()
        {
            return (byte) m_variable.getSyntax();
        }

        public String toString()
        {
            return m_variable.toString();
        }
    }
}
