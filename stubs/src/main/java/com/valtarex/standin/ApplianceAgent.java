/*
 * Stand-in for one of the maker's appliances that the server's built-in unit types manage
 * (WEB-INF/etc/units/nmms): on one loopback address it answers SNMP get/get-next/set over its
 * table (RackPduAgent), ASMP login and file transfer (AsmpDevice), ADSAP2 enrolment and session
 * pre-authorization (Adsap2Device) and, when its table names an ASXR id, the IPMI proxy's ASXR
 * web services (IpmiProxyDevice). The TLS services share the appliance's certificates
 * (DeviceSecurity). What a set stores, a get returns; nothing is answered from a fixed reply.
 *
 * The table is a properties text. Keys that start with a digit are the SNMP objects, in the
 * format of RackPduAgent ("OID = type:value"); the others are settings:
 *   device.name                 the common name of the appliance's own certificate
 *   agent.community             the SNMP community, handed out by ASMP logins ("public")
 *   asmp.account.USER           the password of an account that may log in over ASMP
 *   asmp.users.nameColumn, asmp.users.passwordColumn   the OIDs of the user table columns whose
 *                               rows are accounts as well (so that what is set there counts)
 *   adsap2.*                    the settings of Adsap2Device, without the prefix
 *   asxr.id, asxr.name          what /asxr/id reports; ipmi.* the state of the IPMI proxy
 * appliance.properties (beside this class) is a console server of the CPS family (type 1);
 * ipmi-appliance.properties an IPMI proxy appliance (type 54) with two servers on its ports.
 *
 * Start: java com.valtarex.standin.ApplianceAgent [address [table]] (127.0.0.1 and
 * appliance.properties by default; the table is a file, or the name of one beside this class).
 * The services listen on the ports of the system properties com.valtarex.protocols.snmp.port,
 * .asmp.port, .adsap2.port and .asxr.port (161, 3211, 3871, 3502 by default, 0 for free ones);
 * the server finds the appliance on those ports when it runs with the same properties. From code:
 * new ApplianceAgent(address, table, ports...), the getters for the ports, and close().
 */
package com.valtarex.standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class ApplianceAgent implements Closeable
{
    /** The table this class loads when the caller gives none. */
    public static final String DEFAULT_TABLE = "appliance.properties";

    private final RackPduAgent m_agent;
    private final AsmpDevice m_asmp;
    private final Adsap2Device m_adsap2;
    private final IpmiProxyDevice m_ipmi;

    /**
     * Starts the appliance's services on the address (0 for a free port).
     *
     * @param szTable a table file, or the name of a table beside this class
     */
    public ApplianceAgent(InetAddress address, String szTable, int nSnmpPort, int nAsmpPort, int nAdsap2Port,
            int nAsxrPort) throws IOException
    {
        Properties props = new Properties();
        File file = new File(szTable);
        InputStream is = file.isFile() ? new FileInputStream(file) : ApplianceAgent.class.getResourceAsStream(szTable);
        if (is == null) throw new IOException("No table " + szTable);
        try
        {
            props.load(is);
        }
        finally
        {
            is.close();
        }
        SortedMap<OID, Variable> mapValues = new TreeMap<OID, Variable>();
        Map<String, String> mapAccounts = new HashMap<String, String>();
        Map<String, String> mapAdsap2 = new HashMap<String, String>();
        Map<String, String> mapIpmi = new HashMap<String, String>();
        for (String szKey : props.stringPropertyNames())
        {
            String szValue = props.getProperty(szKey).trim();
            if (Character.isDigit(szKey.charAt(0))) mapValues.put(new OID(szKey.trim()), RackPduAgent.parse(szValue, szKey));
            else if (szKey.startsWith("asmp.account.")) mapAccounts.put(szKey.substring(13), szValue);
            else if (szKey.startsWith("adsap2.")) mapAdsap2.put(szKey.substring(7), szValue);
            else if (szKey.startsWith("ipmi.")) mapIpmi.put(szKey, szValue);
        }
        String szCommunity = props.getProperty("agent.community", "public");
        DeviceSecurity security = new DeviceSecurity(props.getProperty("device.name", "appliance"));
        m_agent = new RackPduAgent(address, nSnmpPort, szCommunity, mapValues);
        String szNames = props.getProperty("asmp.users.nameColumn");
        String szPasswords = props.getProperty("asmp.users.passwordColumn");
        m_asmp = new AsmpDevice(address, nAsmpPort, security, szCommunity, (szUser, szPassword) ->
            szPassword.equals(mapAccounts.get(szUser)) || (szNames != null && szPasswords != null
                && isTableAccount(szNames, szPasswords, szUser, szPassword)));
        m_adsap2 = new Adsap2Device(address, nAdsap2Port, security, m_agent, mapAdsap2);
        m_ipmi = props.getProperty("asxr.id") == null ? null : new IpmiProxyDevice(address, nAsxrPort, security,
                props.getProperty("asxr.id"), props.getProperty("asxr.name", ""), mapIpmi);
    }

    /**
     * @return true when a row of the agent's user table holds the name and the password
     */
    private boolean isTableAccount(String szNames, String szPasswords, String szUser, String szPassword)
    {
        OID names = new OID(szNames);
        for (Map.Entry<OID, Variable> me : m_agent.getValues(szNames).entrySet())
        {
            if (!me.getValue().toString().equals(szUser)) continue;
            OID password = new OID(szPasswords);
            password.append(new OID(me.getKey().getValue(), names.size(), me.getKey().size() - names.size()));
            Variable v = m_agent.getValue(password.toDottedString());
            if (v != null && v.toString().equals(szPassword)) return true;
        }
        return false;
    }

    public RackPduAgent getAgent()
    {
        return m_agent;
    }

    public AsmpDevice getAsmp()
    {
        return m_asmp;
    }

    public Adsap2Device getAdsap2()
    {
        return m_adsap2;
    }

    /**
     * @return the IPMI proxy, or null when the table names no ASXR id
     */
    public IpmiProxyDevice getIpmi()
    {
        return m_ipmi;
    }

    public void close() throws IOException
    {
        m_agent.close();
        m_asmp.close();
        m_adsap2.close();
        if (m_ipmi != null) m_ipmi.close();
    }

    /**
     * Runs the appliance until the process ends.
     *
     * @param args [address [table]]
     */
    public static void main(String[] args) throws IOException, InterruptedException
    {
        InetAddress address = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1");
        ApplianceAgent appliance = new ApplianceAgent(address, args.length > 1 ? args[1] : DEFAULT_TABLE,
                Integer.getInteger("com.valtarex.protocols.snmp.port", 161).intValue(),
                Integer.getInteger("com.valtarex.protocols.asmp.port", 3211).intValue(),
                Integer.getInteger("com.valtarex.protocols.adsap2.port", 3871).intValue(),
                Integer.getInteger("com.valtarex.protocols.asxr.port", 3502).intValue());
        System.out.println("Appliance stand-in on " + address.getHostAddress() + ": SNMP " + appliance.getAgent().getPort()
                + ", ASMP " + appliance.getAsmp().getPort() + ", ADSAP2 " + appliance.getAdsap2().getPort()
                + (appliance.getIpmi() == null ? "" : ", ASXR " + appliance.getIpmi().getPort()));
        Thread.currentThread().join();
    }
}
