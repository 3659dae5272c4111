/*
 * Stand-in for a rack PDU (the device the rack PDU plug-in and the mass firmware upgrade tool
 * manage): a small SNMP agent on snmp4j, bound to the loopback address, that serves the objects of
 * the plug-in's MIBs from an in-memory table. It answers get, get-next and set (set stores the
 * value) for SNMPv1 and v2c with its community, and with the read-write community the system property
 * com.valtarex.standin.writeCommunity names (a unit's "private"; the community without it); other
 * requests and communities get no answer.
 *
 * The table maps dotted OIDs to typed values, read from a properties text with lines
 * "OID = type:value"; type is s (octet string as UTF-8 text), x (octet string in hex, e.g.
 * 00:e0:d8:00:00:01), i (Integer32), u (Gauge32), t (TimeTicks), o (object identifier) or a
 * (IpAddress). The default table, rackpdu.properties beside this class, describes one PDU with
 * one power source, two branches of two receptacles and one sensor. sysUpTime.0 counts from the
 * start when the table has no value for it. An outlet's power state follows a set of its control
 * (on, off, or off and CYCLE_OFF_TIME later on again), and each change is sent as a trap
 * (lgpEventRcpPowerStateChangeOn/Off) to the destinations of the table's lgpAgentSNMPTrapEntry,
 * with the objects the rack PDU plug-in reads of it (sendOutletTrap).
 *
 * Start: java com.valtarex.standin.RackPduAgent [port [community [table file]]] (port 0, the
 * default, takes a free port; the community defaults to "public"); it prints the port it listens
 * on. From code: RackPduAgent.start(0, "public"), then getPort(), and close() when done.
 * The system property com.valtarex.standin.address names another 127.0.0.x address to bind, so
 * that several stand-ins answer one discovery range on one port; main also starts the unit's web
 * interface (RackPduWeb) there, with the user and password of the system properties
 * com.valtarex.standin.webUser and com.valtarex.standin.webPassword (admin and admin). Started
 * from the command line it also answers ASMP and ADSAP2 (AsmpDevice, Adsap2Device) on the ports
 * the properties com.valtarex.protocols.asmp.port and .adsap2.port name (3211 and 3871 by default),
 * presenting the global appliance certificate of the PKCS#12 key store that the property
 * com.valtarex.standin.certificate names (its password com.valtarex.standin.certificatePassword;
 * a certificate of its own without it) until a server enrols it.
 */
package com.valtarex.standin;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class RackPduAgent implements CommandResponder, Closeable
{
    /** The table this class loads when the caller gives none. */
    public static final String DEFAULT_TABLE = "rackpdu.properties";

    private static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");
    private static final OID RCP_PWR_STATE = new OID("1.3.6.1.4.1.476.1.42.101.4.1.5");
    private static final OID RCP_CONTROL = new OID("1.3.6.1.4.1.476.1.42.101.4.1.6");
    private static final String TRAP_TABLE = "1.3.6.1.4.1.476.1.42.100.7.1";
    private static final OID TRAP_ADDRESS = new OID(TRAP_TABLE + ".1");
    /** lgpEventRcpPowerStateChangeOn and ...Off */
    public static final OID OUTLET_ON = new OID("1.3.6.1.4.1.476.1.42.3.3.0.21");
    public static final OID OUTLET_OFF = new OID("1.3.6.1.4.1.476.1.42.3.3.0.22");
    /**
     * The objects of an outlet's trap that the plug-in reads (alvibex2KRackPduTrapSupport): the up
     * time, and the column and row of a cell that holds the OID of the object the event names, here
     * the outlet's label; each trap takes a new row of EVENT_PARM.
     */
    private static final OID EVENT_UP_TIME = new OID("1.3.6.1.4.1.476.1.1.3");
    private static final OID EVENT_TABLE_REF = new OID("1.3.6.1.4.1.476.1.42.3.3.10.5.0");
    private static final OID EVENT_ROW_REF = new OID("1.3.6.1.4.1.476.1.42.3.3.10.6.0");
    private static final OID EVENT_PARM = new OID("1.3.6.1.4.1.476.1.42.3.3.10.7");
    private static final OID RCP_LABEL = new OID("1.3.6.1.4.1.476.1.42.101.4.1.2");
    /** How long (ms) a cycled outlet stays off. */
    public static final long CYCLE_OFF_TIME = 3000;

    private final SortedMap<OID, Variable> m_mapValues = new TreeMap<OID, Variable>();
    private final OctetString m_community;
    private final OctetString m_writeCommunity;
    private volatile long m_lStartTime = System.currentTimeMillis();
    private final Snmp m_snmp;
    private final int m_nPort;
    private final InetAddress m_address;
    private volatile java.util.function.Consumer<java.util.List<? extends VariableBinding>> m_setListener = null;
    private volatile java.util.function.Predicate<OID> m_creatable = oid -> false;
    private volatile java.util.function.Predicate<VariableBinding> m_refused = vb -> false;

    /**
     * Starts the agent on 127.0.0.1.
     *
     * @param nPort the UDP port, 0 for any free one
     * @param mapValues the table: OIDs mapped to their values (copied)
     */
    public RackPduAgent(int nPort, String szCommunity, Map<OID, Variable> mapValues) throws IOException
    {
        this(InetAddress.getLoopbackAddress(), nPort, szCommunity, mapValues);
    }

    /**
     * Starts the agent on the given (loopback) address.
     */
    public RackPduAgent(InetAddress address, int nPort, String szCommunity, Map<OID, Variable> mapValues) throws IOException
    {
        m_address = address;
        m_community = new OctetString(szCommunity);
        m_writeCommunity = new OctetString(System.getProperty("com.valtarex.standin.writeCommunity", szCommunity));
        m_mapValues.putAll(mapValues);
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(address, nPort));
        m_snmp = new Snmp(transport);
        m_snmp.addCommandResponder(this);
        transport.listen();
        m_nPort = transport.getListenAddress().getPort();
    }

    /**
     * Starts the agent on 127.0.0.1 with the default table.
     */
    public static RackPduAgent start(int nPort, String szCommunity) throws IOException
    {
        InputStream is = RackPduAgent.class.getResourceAsStream(DEFAULT_TABLE);
        if (is == null) throw new IOException("No resource " + DEFAULT_TABLE);
        try
        {
            return new RackPduAgent(nPort, szCommunity, load(is));
        }
        finally
        {
            is.close();
        }
    }

    /**
     * Reads a table in the format above.
     */
    public static SortedMap<OID, Variable> load(InputStream is) throws IOException
    {
        Properties props = new Properties();
        props.load(is);
        SortedMap<OID, Variable> map = new TreeMap<OID, Variable>();
        for (String szOid : props.stringPropertyNames())
        {
            map.put(new OID(szOid.trim()), parse(props.getProperty(szOid).trim(), szOid));
        }
        return map;
    }

    static Variable parse(String szValue, String szOid) throws IOException
    {
        int nIdx = szValue.indexOf(':');
        String szType = nIdx < 0 ? "" : szValue.substring(0, nIdx);
        String sz = szValue.substring(nIdx + 1);
        try
        {
            if (szType.equals("s")) return new OctetString(sz);
            if (szType.equals("x")) return sz.length() == 0 ? new OctetString() : OctetString.fromHexString(sz);
            if (szType.equals("i")) return new Integer32(Integer.parseInt(sz.trim()));
            if (szType.equals("u")) return new Gauge32(Long.parseLong(sz.trim()));
            if (szType.equals("t")) return new TimeTicks(Long.parseLong(sz.trim()));
            if (szType.equals("o")) return new OID(sz.trim());
            if (szType.equals("a")) return new IpAddress(sz.trim());
        }
        catch (RuntimeException re)
        {
            throw new IOException("Bad value " + szValue + " of " + szOid, re);
        }
        throw new IOException("Unknown type of " + szOid + ": " + szValue);
    }

    /**
     * @return the UDP port the agent listens on
     */
    public int getPort()
    {
        return m_nPort;
    }

    /**
     * @return the address the agent listens on
     */
    public InetAddress getAddress()
    {
        return m_address;
    }

    /**
     * @return the value the agent holds for the OID, or null
     */
    public synchronized Variable getValue(String szOid)
    {
        return m_mapValues.get(new OID(szOid));
    }

    /**
     * @return a copy of the values whose OIDs lie below the prefix
     */
    public synchronized SortedMap<OID, Variable> getValues(String szPrefix)
    {
        OID prefix = new OID(szPrefix);
        return new TreeMap<OID, Variable>(m_mapValues.subMap(prefix, prefix.nextPeer()));
    }

    /**
     * Sets (or adds) a value, as a set request would.
     */
    public synchronized void setValue(String szOid, Variable value)
    {
        m_mapValues.put(new OID(szOid), value);
    }

    /**
     * @param creatable tells which objects a set may add that the table has not got (the columns
     *        of a row it creates)
     */
    public void setCreatable(java.util.function.Predicate<OID> creatable)
    {
        m_creatable = creatable;
    }

    /**
     * @param refused tells which var binds of a set the appliance refuses (inconsistentValue)
     */
    public void setRefused(java.util.function.Predicate<VariableBinding> refused)
    {
        m_refused = refused;
    }

    /**
     * Takes a value away, as the destruction of its table row does.
     */
    public synchronized void removeValue(OID oid)
    {
        m_mapValues.remove(oid);
    }

    /**
     * @param listener told, with the table locked, of the var binds of each set the table took
     */
    public void setSetListener(java.util.function.Consumer<java.util.List<? extends VariableBinding>> listener)
    {
        m_setListener = listener;
    }

    /**
     * Restarts the agent as a device's reboot does: it answers nothing for the time given, after
     * which its sysUpTime counts from 0 again; its values stay.
     */
    public void restart(long lMillis)
    {
        m_lStartTime = System.currentTimeMillis() + lMillis;
    }

    public void close() throws IOException
    {
        m_snmp.close();
    }

    public void processPdu(CommandResponderEvent event)
    {
        PDU request = event.getPDU();
        OctetString community = new OctetString(event.getSecurityName());
        if (request == null || !m_community.equals(community) && !m_writeCommunity.equals(community)) return;
        if (System.currentTimeMillis() < m_lStartTime) return;
        int nType = request.getType();
        if (nType != PDU.GET && nType != PDU.GETNEXT && nType != PDU.SET) return;
        boolean bV1 = event.getMessageProcessingModel() == org.snmp4j.mp.MessageProcessingModel.MPv1;

        PDU response = (PDU)request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(SnmpConstants.SNMP_ERROR_SUCCESS);
        response.setErrorIndex(0);
        synchronized (this)
        {
            for (int nIdx = 0; nIdx < response.size(); nIdx++)
            {
                VariableBinding vb = response.get(nIdx);
                int nError = nType == PDU.SET ? checkSet(vb, bV1) : answer(vb, nType == PDU.GETNEXT, bV1);
                if (nError != SnmpConstants.SNMP_ERROR_SUCCESS)
                {
                    // an error answers with the request's var binds
                    response = (PDU)request.clone();
                    response.setType(PDU.RESPONSE);
                    response.setErrorStatus(nError);
                    response.setErrorIndex(nIdx + 1);
                    break;
                }
            }
            if (nType == PDU.SET && response.getErrorStatus() == SnmpConstants.SNMP_ERROR_SUCCESS)
            {
                for (int nIdx = 0; nIdx < response.size(); nIdx++)
                {
                    m_mapValues.put(response.get(nIdx).getOid(), response.get(nIdx).getVariable());
                    switchOutlet(response.get(nIdx));
                }
                if (m_setListener != null) m_setListener.accept(response.getVariableBindings());
            }
        }
        event.getStateReference().setTransportMapping(event.getTransportMapping());
        try
        {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
        }
        catch (MessageException me)
        {
            System.err.println("RackPduAgent: no response sent: " + me.getMessage());
        }
        event.setProcessed(true);
    }

    /**
     * Fills in the value of a get or get-next var bind.
     *
     * @return the SNMP error status
     */
    private int answer(VariableBinding vb, boolean bNext, boolean bV1)
    {
        OID oid = vb.getOid();
        if (bNext)
        {
            SortedMap<OID, Variable> mapTail = m_mapValues.tailMap(oid.successor());
            if (SYS_UP_TIME.compareTo(oid) > 0 && !m_mapValues.containsKey(SYS_UP_TIME)
                    && (mapTail.isEmpty() || SYS_UP_TIME.compareTo(mapTail.firstKey()) < 0))
            {
                vb.setOid(SYS_UP_TIME);
                vb.setVariable(upTime());
                return SnmpConstants.SNMP_ERROR_SUCCESS;
            }
            if (mapTail.isEmpty())
            {
                if (bV1) return SnmpConstants.SNMP_ERROR_NO_SUCH_NAME;
                vb.setVariable(Null.endOfMibView);
                return SnmpConstants.SNMP_ERROR_SUCCESS;
            }
            vb.setOid(mapTail.firstKey());
            vb.setVariable(mapTail.get(mapTail.firstKey()));
            return SnmpConstants.SNMP_ERROR_SUCCESS;
        }
        Variable value = m_mapValues.get(oid);
        if (value == null && SYS_UP_TIME.equals(oid)) value = upTime();
        if (value == null)
        {
            if (bV1) return SnmpConstants.SNMP_ERROR_NO_SUCH_NAME;
            vb.setVariable(Null.noSuchObject);
            return SnmpConstants.SNMP_ERROR_SUCCESS;
        }
        vb.setVariable(value);
        return SnmpConstants.SNMP_ERROR_SUCCESS;
    }

    /**
     * A set may change the objects the table holds, keeping their syntax.
     *
     * @return the SNMP error status
     */
    private int checkSet(VariableBinding vb, boolean bV1)
    {
        Variable value = m_mapValues.get(vb.getOid());
        if (value == null && m_creatable.test(vb.getOid()))
            return SnmpConstants.SNMP_ERROR_SUCCESS;
        if (value == null)
            return bV1 ? SnmpConstants.SNMP_ERROR_NO_SUCH_NAME : SnmpConstants.SNMP_ERROR_NOT_WRITEABLE;
        if (value.getSyntax() != vb.getVariable().getSyntax())
            return bV1 ? SnmpConstants.SNMP_ERROR_BAD_VALUE : SnmpConstants.SNMP_ERROR_WRONG_TYPE;
        if (m_refused.test(vb))
            return bV1 ? SnmpConstants.SNMP_ERROR_BAD_VALUE : SnmpConstants.SNMP_ERROR_INCONSISTENT_VALUE;
        return SnmpConstants.SNMP_ERROR_SUCCESS;
    }

    /**
     * An outlet follows a set of its control (lgpPduRcpEntryControl: 1 on, 2 off, 3 cycle): its
     * power state (lgpPduRcpEntryPwrState: 1 on, 2 off, 3 off-pending-on) becomes on or off, and
     * a cycle turns it off and, CYCLE_OFF_TIME later, on again. Tables without the outlet's power
     * state are left alone.
     */
    private void switchOutlet(VariableBinding vb)
    {
        if (!vb.getOid().startsWith(RCP_CONTROL) || vb.getOid().size() == RCP_CONTROL.size()) return;
        final OID state = new OID(RCP_PWR_STATE).append(new OID(vb.getOid().getValue(), RCP_CONTROL.size(), vb.getOid().size() - RCP_CONTROL.size()));
        int nControl = vb.getVariable().toInt();
        if (!m_mapValues.containsKey(state) || nControl < 1 || nControl > 3) return;
        m_mapValues.put(state, new Integer32(nControl));
        sendOutletTrap(nControl == 1 ? OUTLET_ON : OUTLET_OFF, state);
        if (nControl != 3) return;
        Thread thread = new Thread(() ->
        {
            try
            {
                Thread.sleep(CYCLE_OFF_TIME);
            }
            catch (InterruptedException ie)
            {
                return;
            }
            synchronized (RackPduAgent.this)
            {
                // on again, unless another set switched the outlet meanwhile
                if (m_mapValues.get(state).toInt() != 3) return;
                m_mapValues.put(state, new Integer32(1));
                sendOutletTrap(OUTLET_ON, state);
            }
        }, "RackPduAgent-cycle");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sends an outlet's power change (OUTLET_ON or OUTLET_OFF) for its power state object
     * (lgpPduRcpEntryPwrState of its row): its state, the up time and the reference to its label.
     */
    public synchronized void sendOutletTrap(OID trap, OID state)
    {
        OID row = new OID(state.getValue(), RCP_PWR_STATE.size(), state.size() - RCP_PWR_STATE.size());
        int nRow = m_mapValues.subMap(EVENT_PARM, EVENT_PARM.nextPeer()).size() + 1;
        m_mapValues.put(new OID(EVENT_PARM).append(nRow), new OID(RCP_LABEL).append(row));
        sendTrap(trap, new VariableBinding(state, m_mapValues.get(state)), new VariableBinding(EVENT_UP_TIME, upTime()),
            new VariableBinding(EVENT_TABLE_REF, EVENT_PARM), new VariableBinding(EVENT_ROW_REF, new Integer32(nRow)));
    }

    /**
     * Sends an SNMPv1 trap to each destination of the trap table (lgpAgentSNMPTrapEntry: address,
     * port and community; rows without an address are unused): enterprise-specific, its
     * enterprise the notification's OID without the last arc, which is the specific trap number.
     */
    public synchronized void sendTrap(OID trap, VariableBinding... avb)
    {
        for (Map.Entry<OID, Variable> me : m_mapValues.subMap(TRAP_ADDRESS, TRAP_ADDRESS.nextPeer()).entrySet())
        {
            String szRow = me.getKey().toDottedString().substring(TRAP_ADDRESS.toDottedString().length());
            Variable port = m_mapValues.get(new OID(TRAP_TABLE + ".2" + szRow));
            Variable community = m_mapValues.get(new OID(TRAP_TABLE + ".3" + szRow));
            if (me.getValue().toString().length() == 0 || port == null || community == null) continue;
            PDUv1 pdu = new PDUv1();
            pdu.setType(PDU.V1TRAP);
            pdu.setEnterprise(new OID(trap.getValue(), 0, trap.size() - 1));
            pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
            pdu.setSpecificTrap(trap.last());
            pdu.setAgentAddress(new IpAddress(m_address));
            pdu.setTimestamp(upTime().getValue());
            for (VariableBinding vb : avb) pdu.add(vb);
            CommunityTarget target = new CommunityTarget(new UdpAddress(me.getValue().toString() + "/" + port), new OctetString(community.toString()));
            target.setVersion(SnmpConstants.version1);
            try
            {
                m_snmp.send(pdu, target);
            }
            catch (IOException | RuntimeException e)
            {
                System.err.println("RackPduAgent: no trap sent to " + target.getAddress() + ": " + e);
            }
        }
    }

    private TimeTicks upTime()
    {
        return new TimeTicks((System.currentTimeMillis() - m_lStartTime) / 10);
    }

    /**
     * @return the settings of the PDU's Adsap2Device: its security mode object (lgpAgentSecurityMode)
     *         and the value that means trust-all
     */
    public static Map<String, String> securitySettings()
    {
        Map<String, String> settings = new java.util.HashMap<String, String>();
        settings.put("securityMode.oid", "1.3.6.1.4.1.476.1.42.100.3.1.0");
        settings.put("securityMode.trustAll", "trustall");
        return settings;
    }

    /**
     * Runs the agent until the process ends.
     *
     * @param args [port [community [table file]]]
     */
    public static void main(String[] args) throws IOException, InterruptedException
    {
        int nPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String szCommunity = args.length > 1 ? args[1] : "public";
        InetAddress address = InetAddress.getByName(System.getProperty("com.valtarex.standin.address", "127.0.0.1"));
        InputStream is = args.length > 2 ? new FileInputStream(args[2]) : RackPduAgent.class.getResourceAsStream(DEFAULT_TABLE);
        RackPduAgent agent;
        try
        {
            agent = new RackPduAgent(address, nPort, szCommunity, load(is));
        }
        finally
        {
            is.close();
        }
        System.out.println("Rack PDU stand-in listening on " + address.getHostAddress() + ":" + agent.getPort());
        try
        {
            RackPduWeb web = new RackPduWeb(agent, System.getProperty("com.valtarex.standin.webUser", "admin"),
                    System.getProperty("com.valtarex.standin.webPassword", "admin"));
            System.out.println("Its web interface listens on " + address.getHostAddress() + ":" + web.getPort());
        }
        catch (IOException ioe)
        {
            System.err.println("RackPduAgent: no web interface: " + ioe);
        }
        // ASMP login and file transfer, and ADSAP2 enrolment, answered as the appliance stand-in does;
        // out of the box a PDU presents the global appliance certificate
        String szCertificate = System.getProperty("com.valtarex.standin.certificate");
        DeviceSecurity security = szCertificate == null ? new DeviceSecurity("rackpdu")
            : DeviceSecurity.fromKeyStore(szCertificate, System.getProperty("com.valtarex.standin.certificatePassword", ""));
        AsmpDevice asmp = new AsmpDevice(address, Integer.getInteger("com.valtarex.protocols.asmp.port", 3211).intValue(),
                security, szCommunity, (szUser, szPassword) -> false);
        Adsap2Device adsap2 = new Adsap2Device(address, Integer.getInteger("com.valtarex.protocols.adsap2.port", 3871)
                .intValue(), security, agent, securitySettings());
        System.out.println("ASMP on port " + asmp.getPort() + ", ADSAP2 on port " + adsap2.getPort());
        // snmp4j's listening thread is a daemon: keep the process up
        Thread.currentThread().join();
    }
}
