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
 *   users.table                 the OID of the user table's entry (columns 2 name, 3 password,
 *                               4 access level, 5 preemption level), whose rows are accounts too
 *   users.commands              the OID of the user command group (1 action: 2 add, 3 modify,
 *                               4 delete; 2 old name, 3 name, 4 password, 5 access level,
 *                               6 preemption level): a set of its action changes the user table
 *   config.group                the OID of the configuration group (1 file name, 2 control: 2 save,
 *                               3 load, 4 save users, 5 load users; 3 status: 3 succeeded,
 *                               4 failed; 4 fail reason): a save writes the table's objects (the
 *                               user table's for users) as its text ("OID = type:value" lines) to
 *                               an ASMP file and names it; a load sets the objects of the named file;
 *                               6 upgrade: the named file is a firmware image (FlashFileHeader),
 *                               flashed (status 2 in progress) for UPGRADE_SECONDS, after which its
 *                               version is the object upgrade.version names (a table without that
 *                               setting takes no upgrade); an image it cannot read fails with the
 *                               reason invalidfile
 *   spc.portType, spc.portTypeValue, spc.tables  the OID of the serial port table's type column,
 *                               its value for a power device (SPC) port, and the OIDs of the SPC
 *                               tables' entries, whose rows the port's number indexes first: the
 *                               SPC cabled to a port is in those tables only while the port's type
 *                               is that value; a set of the type takes it in (online) or out
 *   rows.status, rows.tables, rows.next  the OID of a row status column, the OIDs of the table
 *                               entries whose rows its index names, and of the next free index:
 *                               a set of a row's status to createAndGo (4) makes the row active
 *                               (1), with its index in column 1 of each table, and moves the next
 *                               free index past it; destroy (6) takes the row out of each table
 *   rows.new                    what a created row holds besides: column OID=type:value, or
 *                               column OID=the OID of a column whose value the same set gives it
 *                               (a CCM's SoL port: its entity's name is its settings' name)
 *   locks.control, locks.lock   the OIDs of the power device socket table's control column (1 on,
 *                               2 off, 3 reboot, 4 locked on, 5 locked off) and lock column (1
 *                               lock, 2 unlock): a lock makes an on or off socket locked on or
 *                               off, an unlock takes the lock away, and a set of a locked socket's
 *                               control is refused
 *   reboot.object               the OID of the reboot object (1 idle, 2 reboot): a set of reboot
 *                               restarts the appliance, which answers no SNMP for REBOOT_SECONDS,
 *                               then counts its sysUpTime from 0 again; its table, files and
 *                               certificates (its enrolment) stay, as an appliance keeps them
 *   adsap2.*                    the settings of Adsap2Device, without the prefix
 *   asxr.id, asxr.name          what /asxr/id reports; ipmi.* the state of the IPMI proxy
 *   console.ports, console.names  the OIDs of the serial port table's columns of telnet ports
 *                               and names: openConsolePorts() listens on each (ConsolePort), and
 *                               for SSH to them on port 22 (SshConsole)
 *   ssh.hostKeyBB               the OID of the SSH host key's bubble babble fingerprint
 *   web.port                    the port of the appliance's web server (80 for an embedded KVM or
 *                               service processor, which the server finds there): it asks every
 *                               request to sign in (401), as the appliance's sign-in does
 *   kvm.port                    the port of the appliance's KVM sessions (2068 for an embedded
 *                               KVM, where discovery looks for it): it takes their connections
 *   aidp.*                      the appliance's AIDP side (AidpDevice: model, mac, mask, gateway
 *                               ..., without the prefix), on the UDP port of the system property
 *                               com.valtarex.protocols.aidp.port (3211 by default)
 * appliance.properties (beside this class) is a console server of the CPS family (type 1);
 * ipmi-appliance.properties an IPMI proxy appliance (type 54) with two servers on its ports;
 * embedded.properties the embedded KVM of a server (types 102-106): its web server, and the MIB's
 * system group.
 * dsr.properties a DSR KVM switch (type 6) with servers on IQ adaptors, a cascade switch and sessions.
 * ccm.properties a CCM console manager (type 55) with serial and SoL ports and port groups.
 * ds1800.properties a DS1800 KVM switch (type 11); evr1500.properties an EVR1500 (type 13): its web
 * server and system group.
 *
 * Start: java com.valtarex.standin.ApplianceAgent [address [table]] (127.0.0.1 and
 * appliance.properties by default; the table is a file, or the name of one beside this class).
 * The services listen on the ports of the system properties com.valtarex.protocols.snmp.port,
 * .asmp.port, .adsap2.port and .asxr.port (161, 3211, 3871, 3502 by default, 0 for free ones);
 * the server finds the appliance on those ports when it runs with the same properties; the start
 * also opens the console ports. The TLS services present the global appliance certificate of the
 * key store com.valtarex.standin.certificate names (as RackPduAgent), else one of its own. From
 * code: new ApplianceAgent(address, table, ports...), the getters for the ports,
 * openConsolePorts() and close().
 */
package com.valtarex.standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpServer;
import com.valtarex.lib.util.FlashFileHeader;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class ApplianceAgent implements Closeable
{
    /** The table this class loads when the caller gives none. */
    public static final String DEFAULT_TABLE = "appliance.properties";

    // the columns of the user table and the members of the user command group
    private static final int USER_NAME = 2;
    private static final int USER_PASSWORD = 3;
    private static final int USER_ACCESS = 4;
    private static final int USER_PREEMPTION = 5;
    private static final int CMD_ACTION = 1;
    private static final int CMD_OLD_NAME = 2;
    private static final int CMD_NAME = 3;
    private static final int CMD_PASSWORD = 4;
    private static final int CMD_ACCESS = 5;
    private static final int CMD_PREEMPTION = 6;
    private static final int ACTION_ADD = 2;
    private static final int ACTION_MODIFY = 3;
    private static final int ACTION_DELETE = 4;
    // the members of the configuration group, its commands and their outcomes
    private static final int CONFIG_FILE = 1;
    private static final int CONFIG_CONTROL = 2;
    private static final int CONFIG_STATUS = 3;
    private static final int CONFIG_REASON = 4;
    private static final int CONFIG_SAVE = 2;
    private static final int CONFIG_LOAD = 3;
    private static final int CONFIG_SAVE_USERS = 4;
    private static final int CONFIG_LOAD_USERS = 5;
    private static final int CONFIG_UPGRADE = 6;
    private static final int CONFIG_IN_PROGRESS = 2;
    private static final int CONFIG_SUCCEEDED = 3;
    private static final int CONFIG_FAILED = 4;
    /** How long an upgrade flashes the image. */
    private static final int UPGRADE_SECONDS = 5;
    // the reboot object's values, and how long a reboot takes
    private static final int REBOOT_IDLE = 1;
    private static final int REBOOT = 2;
    private static final int REBOOT_SECONDS = 25;
    // the row statuses of a table whose rows a set creates and destroys
    private static final int ROW_ACTIVE = 1;
    private static final int ROW_CREATE_AND_GO = 4;
    private static final int ROW_DESTROY = 6;
    // a socket's lock command and its locked states
    private static final int LOCK = 1;
    private static final int UNLOCK = 2;
    private static final int SOCKET_ON = 1;
    private static final int SOCKET_OFF = 2;
    private static final int SOCKET_LOCKED_ON = 4;
    private static final int SOCKET_LOCKED_OFF = 5;

    private final RackPduAgent m_agent;
    private final String m_szUsers;
    private final String m_szCommands;
    private final String m_szConfig;
    private final String m_szRowStatus;
    private final String m_szRowTables;
    private final String m_szNextRow;
    private final String m_szPortType;
    private final SortedMap<OID, Variable> m_mapCabled = new TreeMap<OID, Variable>();
    private final String m_szLockControl;
    private final String m_szLock;
    private final String m_szReboot;
    private final AsmpDevice m_asmp;
    private final Adsap2Device m_adsap2;
    private final IpmiProxyDevice m_ipmi;
    private final HttpServer m_web;
    private final ServerSocket m_kvm;
    private final AidpDevice m_aidp;
    private final InetAddress m_address;
    private final Properties m_settings;
    private final List<ConsolePort> m_listConsoles = new ArrayList<ConsolePort>();
    private final DeviceSecurity m_security;
    private SshConsole m_ssh;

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
        Map<String, String> mapAidp = new HashMap<String, String>();
        for (String szKey : props.stringPropertyNames())
        {
            String szValue = props.getProperty(szKey).trim();
            if (Character.isDigit(szKey.charAt(0))) mapValues.put(new OID(szKey.trim()), RackPduAgent.parse(szValue, szKey));
            else if (szKey.startsWith("asmp.account.")) mapAccounts.put(szKey.substring(13), szValue);
            else if (szKey.startsWith("adsap2.")) mapAdsap2.put(szKey.substring(7), szValue);
            else if (szKey.startsWith("ipmi.")) mapIpmi.put(szKey, szValue);
            else if (szKey.startsWith("aidp.")) mapAidp.put(szKey.substring(5), szValue);
        }
        m_address = address;
        m_settings = props;
        String szCommunity = props.getProperty("agent.community", "public");
        // out of the box, the global appliance certificate of RackPduAgent's key store property
        String szCertificate = System.getProperty("com.valtarex.standin.certificate");
        DeviceSecurity security = szCertificate == null ? new DeviceSecurity(props.getProperty("device.name", "appliance"))
            : DeviceSecurity.fromKeyStore(szCertificate, System.getProperty("com.valtarex.standin.certificatePassword", ""));
        m_security = security;
        m_agent = new RackPduAgent(address, nSnmpPort, szCommunity, mapValues);
        m_szUsers = props.getProperty("users.table");
        m_szCommands = props.getProperty("users.commands");
        m_szConfig = props.getProperty("config.group");
        m_szRowStatus = props.getProperty("rows.status");
        m_szRowTables = props.getProperty("rows.tables", "");
        m_szNextRow = props.getProperty("rows.next");
        m_szPortType = props.getProperty("spc.portType");
        if (m_szPortType != null)
        {
            for (Map.Entry<OID, Variable> me : m_agent.getValues(m_szPortType).entrySet()) portTyped(me.getKey().last(), me.getValue());
        }
        m_szLockControl = props.getProperty("locks.control");
        m_szLock = props.getProperty("locks.lock");
        m_szReboot = props.getProperty("reboot.object");
        m_agent.setSetListener(listSet -> {
            if (m_szPortType != null) portTypeCommand(listSet);
            if (m_szUsers != null && m_szCommands != null) userCommand(listSet);
            if (m_szConfig != null) configCommand(listSet);
            if (m_szRowStatus != null) rowCommand(listSet);
            if (m_szLock != null) lockCommand(listSet);
            if (m_szReboot != null) rebootCommand(listSet);
        });
        m_agent.setRefused(vb -> m_szLockControl != null && vb.getOid().startsWith(new OID(m_szLockControl))
            && isLocked(m_agent.getValue(vb.getOid().toDottedString())));
        m_agent.setCreatable(oid -> {
            for (String szEntry : m_szRowTables.split(","))
            {
                if (szEntry.trim().length() > 0 && oid.startsWith(new OID(szEntry.trim()))) return true;
            }
            return false;
        });
        m_asmp = new AsmpDevice(address, nAsmpPort, security, szCommunity, (szUser, szPassword) ->
            szPassword.equals(mapAccounts.get(szUser)) || (m_szUsers != null && szPassword.equals(text(
                USER_PASSWORD, findUser(szUser)))));
        m_adsap2 = new Adsap2Device(address, nAdsap2Port, security, m_agent, mapAdsap2);
        m_ipmi = props.getProperty("asxr.id") == null ? null : new IpmiProxyDevice(address, nAsxrPort, security,
                props.getProperty("asxr.id"), props.getProperty("asxr.name", ""), mapIpmi);
        m_web = props.getProperty("web.port") == null ? null
            : HttpServer.create(new InetSocketAddress(address, Integer.parseInt(props.getProperty("web.port").trim())), 0);
        if (m_web != null)
        {
            m_web.createContext("/", exchange -> {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + props.getProperty("device.name", "appliance") + "\"");
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
            });
            m_web.start();
        }
        m_kvm = props.getProperty("kvm.port") == null ? null
            : new ServerSocket(Integer.parseInt(props.getProperty("kvm.port").trim()), 5, address);
        if (m_kvm != null)
        {
            Thread thread = new Thread(() -> {
                while (!m_kvm.isClosed())
                {
                    try
                    {
                        m_kvm.accept().close();
                    }
                    catch (IOException ioe)
                    {
                        // closed
                    }
                }
            }, "ApplianceAgent-kvm");
            thread.setDaemon(true);
            thread.start();
        }
        m_aidp = mapAidp.isEmpty() ? null
            : new AidpDevice(address, Integer.getInteger("com.valtarex.protocols.aidp.port", 3211).intValue(), mapAidp);
    }

    /**
     * @return the index (dotted) of the user table row that holds the name, or null
     */
    private String findUser(String szName)
    {
        String szColumn = m_szUsers + "." + USER_NAME;
        for (Map.Entry<OID, Variable> me : m_agent.getValues(szColumn).entrySet())
        {
            if (szName.length() > 0 && me.getValue().toString().equals(szName))
                return me.getKey().toDottedString().substring(szColumn.length() + 1);
        }
        return null;
    }

    /**
     * @return the text of a user table cell ("" for none)
     */
    private String text(int nColumn, String szIndex)
    {
        Variable v = szIndex == null ? null : m_agent.getValue(m_szUsers + "." + nColumn + "." + szIndex);
        return v == null ? "" : v.toString();
    }

    /**
     * Carries out the command a set of the user command group's action object gives: adds the
     * user in the first free row, changes the row of the old name, or empties it.
     */
    private void userCommand(java.util.List<? extends VariableBinding> listSet)
    {
        OID action = new OID(m_szCommands + "." + CMD_ACTION + ".0");
        Variable vAction = null;
        for (VariableBinding vb : listSet)
        {
            if (vb.getOid().equals(action)) vAction = vb.getVariable();
        }
        if (vAction == null) return;
        int nAction = vAction.toInt();
        String szRow = nAction == ACTION_ADD ? freeRow() : findUser(command(CMD_OLD_NAME).toString());
        if (szRow == null || (nAction != ACTION_ADD && nAction != ACTION_MODIFY && nAction != ACTION_DELETE)) return;
        if (nAction == ACTION_DELETE)
        {
            m_agent.setValue(m_szUsers + "." + USER_NAME + "." + szRow, new OctetString());
            m_agent.setValue(m_szUsers + "." + USER_PASSWORD + "." + szRow, new OctetString());
            return;
        }
        int[] anColumns = {USER_NAME, USER_PASSWORD, USER_ACCESS, USER_PREEMPTION};
        int[] anCommands = {CMD_NAME, CMD_PASSWORD, CMD_ACCESS, CMD_PREEMPTION};
        for (int nIdx = 0; nIdx < anColumns.length; nIdx++)
        {
            OID oid = new OID(m_szCommands + "." + anCommands[nIdx] + ".0");
            for (VariableBinding vb : listSet)
            {
                // what the command's set carries goes into the row
                if (vb.getOid().equals(oid)) m_agent.setValue(m_szUsers + "." + anColumns[nIdx] + "." + szRow, vb.getVariable());
            }
        }
    }

    /**
     * Takes the SPC cabled to the ports whose type a set changes into the SPC tables, or out of
     * them.
     */
    private void portTypeCommand(java.util.List<? extends VariableBinding> listSet)
    {
        OID type = new OID(m_szPortType);
        for (VariableBinding vb : listSet)
        {
            if (vb.getOid().startsWith(type) && vb.getOid().size() == type.size() + 1) portTyped(vb.getOid().last(), vb.getVariable());
        }
    }

    /**
     * Lists the rows of the SPC on the port in the SPC tables while the port's type is that of a
     * power device, and keeps them aside (the SPC stays cabled) while it is another.
     */
    private void portTyped(int nPort, Variable vType)
    {
        boolean bSpc = vType.toString().equals(m_settings.getProperty("spc.portTypeValue", "").trim());
        for (String szEntry : m_settings.getProperty("spc.tables", "").split(","))
        {
            OID entry = new OID(szEntry.trim());
            SortedMap<OID, Variable> mapFrom = bSpc ? m_mapCabled : m_agent.getValues(szEntry.trim());
            for (Map.Entry<OID, Variable> me : new TreeMap<OID, Variable>(mapFrom).entrySet())
            {
                // the port is the first index after the entry's column
                if (!me.getKey().startsWith(entry) || me.getKey().size() <= entry.size() + 1 || me.getKey().get(entry.size() + 1) != nPort) continue;
                if (bSpc)
                {
                    m_agent.setValue(me.getKey().toDottedString(), me.getValue());
                    m_mapCabled.remove(me.getKey());
                }
                else
                {
                    m_mapCabled.put(me.getKey(), me.getValue());
                    m_agent.removeValue(me.getKey());
                }
            }
        }
    }

    /**
     * Creates or destroys the table rows whose status a set changes: a created row gets its index
     * in each table and becomes active, and the next free index moves past it; a destroyed one
     * leaves every table.
     */
    private void rowCommand(java.util.List<? extends VariableBinding> listSet)
    {
        OID status = new OID(m_szRowStatus);
        for (VariableBinding vb : listSet)
        {
            if (!vb.getOid().startsWith(status) || vb.getOid().size() != status.size() + 1) continue;
            int nRow = vb.getOid().last();
            int nStatus = vb.getVariable().toInt();
            for (String szEntry : m_szRowTables.split(","))
            {
                if (nStatus == ROW_DESTROY)
                {
                    for (OID oid : m_agent.getValues(szEntry.trim()).keySet())
                    {
                        if (oid.last() == nRow) m_agent.removeValue(oid);
                    }
                }
                else if (nStatus == ROW_CREATE_AND_GO)
                {
                    m_agent.setValue(szEntry.trim() + ".1." + nRow, new Integer32(nRow));
                }
            }
            if (nStatus == ROW_CREATE_AND_GO)
            {
                m_agent.setValue(m_szRowStatus + "." + nRow, new Integer32(ROW_ACTIVE));
                for (String szNew : m_settings.getProperty("rows.new", "").split(","))
                {
                    String[] aszNew = szNew.trim().split("\\s*=\\s*");
                    Variable value = null;
                    for (VariableBinding vbFrom : listSet)
                    {
                        if (aszNew.length == 2 && vbFrom.getOid().toDottedString().equals(aszNew[1] + "." + nRow)) value = vbFrom.getVariable();
                    }
                    try
                    {
                        value = (aszNew.length == 2 && aszNew[1].indexOf(':') > 0) ? RackPduAgent.parse(aszNew[1], aszNew[0]) : value;
                    }
                    catch (IOException e)
                    {
                        throw new IllegalArgumentException(e.getMessage());
                    }
                    if (value != null) m_agent.setValue(aszNew[0] + "." + nRow, value);
                }
                if (m_agent.getValue(m_szNextRow).toInt() <= nRow) m_agent.setValue(m_szNextRow, new Integer32(nRow + 1));
            }
        }
    }

    /**
     * Locks or unlocks the sockets whose lock a set changes: a socket on or off becomes locked on
     * or off, and a locked one on or off again.
     */
    private void lockCommand(java.util.List<? extends VariableBinding> listSet)
    {
        OID lock = new OID(m_szLock);
        for (VariableBinding vb : listSet)
        {
            if (!vb.getOid().startsWith(lock) || vb.getOid().size() == lock.size()) continue;
            String szControl = m_szLockControl + vb.getOid().toDottedString().substring(m_szLock.length());
            Variable vControl = m_agent.getValue(szControl);
            if (vControl == null) continue;
            int nControl = vControl.toInt();
            int nLock = vb.getVariable().toInt();
            if (nLock == LOCK && (nControl == SOCKET_ON || nControl == SOCKET_OFF))
                m_agent.setValue(szControl, new Integer32(nControl == SOCKET_ON ? SOCKET_LOCKED_ON : SOCKET_LOCKED_OFF));
            else if (nLock == UNLOCK && isLocked(vControl))
                m_agent.setValue(szControl, new Integer32(nControl == SOCKET_LOCKED_ON ? SOCKET_ON : SOCKET_OFF));
        }
    }

    /**
     * Reboots the appliance when a set of the reboot object asks for it: it is silent for
     * REBOOT_SECONDS and then answers again, with its uptime from 0 and the reboot object idle.
     */
    private void rebootCommand(java.util.List<? extends VariableBinding> listSet)
    {
        for (VariableBinding vb : listSet)
        {
            if (!vb.getOid().equals(new OID(m_szReboot.trim())) || vb.getVariable().toInt() != REBOOT) continue;
            m_agent.setValue(m_szReboot.trim(), new Integer32(REBOOT_IDLE));
            m_agent.restart(REBOOT_SECONDS * 1000L);
        }
    }

    private static boolean isLocked(Variable vControl)
    {
        return vControl != null && (vControl.toInt() == SOCKET_LOCKED_ON || vControl.toInt() == SOCKET_LOCKED_OFF);
    }

    /**
     * Carries out a save or load a set of the configuration group's control asks for, and reports
     * its outcome in the group's status (a load of a file it has not got, or of a text that is no
     * table, fails with the reason).
     */
    private void configCommand(java.util.List<? extends VariableBinding> listSet)
    {
        OID control = new OID(m_szConfig + "." + CONFIG_CONTROL + ".0");
        int nControl = 0;
        for (VariableBinding vb : listSet)
        {
            if (vb.getOid().equals(control)) nControl = vb.getVariable().toInt();
        }
        String szPrefix = nControl == CONFIG_SAVE_USERS || nControl == CONFIG_LOAD_USERS ? m_szUsers : "1";
        String szReason = "";
        if (nControl == CONFIG_SAVE || nControl == CONFIG_SAVE_USERS)
        {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<OID, Variable> me : m_agent.getValues(szPrefix).entrySet())
                sb.append(me.getKey().toDottedString()).append(" = ").append(format(me.getValue())).append('\n');
            String szName = nControl == CONFIG_SAVE ? "config.txt" : "users.txt";
            m_asmp.putFile(szName, sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            m_agent.setValue(m_szConfig + "." + CONFIG_FILE + ".0", new OctetString(szName));
        }
        else if (nControl == CONFIG_LOAD || nControl == CONFIG_LOAD_USERS)
        {
            String szName = command(m_szConfig, CONFIG_FILE).toString();
            byte[] abyFile = m_asmp.getFile(szName);
            Properties props = new Properties();
            try
            {
                if (abyFile == null) throw new IOException("No file " + szName);
                props.load(new java.io.StringReader(new String(abyFile, java.nio.charset.StandardCharsets.UTF_8)));
                SortedMap<OID, Variable> mapLoad = new TreeMap<OID, Variable>();
                for (String szKey : props.stringPropertyNames())
                {
                    if (!szKey.startsWith(szPrefix)) throw new IOException("Not in the file's part: " + szKey);
                    mapLoad.put(new OID(szKey.trim()), RackPduAgent.parse(props.getProperty(szKey).trim(), szKey));
                }
                for (Map.Entry<OID, Variable> me : mapLoad.entrySet()) m_agent.setValue(me.getKey().toDottedString(), me.getValue());
            }
            catch (IOException | RuntimeException e)
            {
                szReason = e.getMessage() == null ? e.toString() : e.getMessage();
            }
        }
        else if (nControl == CONFIG_UPGRADE && m_settings.getProperty("upgrade.version") != null)
        {
            szReason = upgrade(command(m_szConfig, CONFIG_FILE).toString());
            if (szReason == null) return;
        }
        else return;
        m_agent.setValue(m_szConfig + "." + CONFIG_REASON + ".0", new OctetString(szReason));
        m_agent.setValue(m_szConfig + "." + CONFIG_STATUS + ".0", new Integer32(szReason.isEmpty() ? CONFIG_SUCCEEDED : CONFIG_FAILED));
    }

    /**
     * Starts flashing the image of the ASMP file: the configuration group reports it in progress,
     * and after UPGRADE_SECONDS succeeded, with the image's version in the object upgrade.version
     * names.
     *
     * @return null once started, or the reason (the end of a message key of the server's,
     *         errors.firmwarefile.*) when the file is no image it can flash
     */
    private String upgrade(String szName)
    {
        byte[] abyImage = m_asmp.getFile(szName);
        final FlashFileHeader header;
        try
        {
            if (abyImage == null) return "invalidfile";
            header = new FlashFileHeader(new java.io.ByteArrayInputStream(abyImage));
            if (!header.isDigitalSignatureOK()) return "invalidfile";
        }
        catch (IOException ioe)
        {
            return "invalidfile";
        }
        m_agent.setValue(m_szConfig + "." + CONFIG_REASON + ".0", new OctetString());
        m_agent.setValue(m_szConfig + "." + CONFIG_STATUS + ".0", new Integer32(CONFIG_IN_PROGRESS));
        Thread thread = new Thread(() -> {
            try
            {
                Thread.sleep(UPGRADE_SECONDS * 1000L);
            }
            catch (InterruptedException ie)
            {
                return;
            }
            m_agent.setValue(m_settings.getProperty("upgrade.version").trim(), new OctetString(header.getVersion()));
            m_agent.setValue(m_szConfig + "." + CONFIG_STATUS + ".0", new Integer32(CONFIG_SUCCEEDED));
        }, "ApplianceAgent-upgrade");
        thread.setDaemon(true);
        thread.start();
        return null;
    }

    /**
     * @return the value in the table's format (RackPduAgent)
     */
    private static String format(Variable v)
    {
        if (v instanceof Integer32) return "i:" + v.toInt();
        if (v instanceof TimeTicks) return "t:" + v.toLong();
        if (v instanceof UnsignedInteger32) return "u:" + v.toLong();
        if (v instanceof OID) return "o:" + v;
        if (v instanceof IpAddress) return "a:" + v;
        OctetString os = (OctetString)v;
        return os.isPrintable() && os.toString().indexOf('\\') < 0 ? "s:" + os : "x:" + os.toHexString();
    }

    private Variable command(int nMember)
    {
        return command(m_szCommands, nMember);
    }

    private Variable command(String szGroup, int nMember)
    {
        Variable v = m_agent.getValue(szGroup + "." + nMember + ".0");
        return v == null ? new OctetString() : v;
    }

    /**
     * @return the index of the first row without a name, or null when the table is full
     */
    private String freeRow()
    {
        String szColumn = m_szUsers + "." + USER_NAME;
        for (Map.Entry<OID, Variable> me : m_agent.getValues(szColumn).entrySet())
        {
            if (me.getValue().toString().length() == 0) return me.getKey().toDottedString().substring(szColumn.length() + 1);
        }
        return null;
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

    /**
     * Listens on the telnet port of each serial port of the table (none when the table names no
     * console columns): a session there is the port's console.
     */
    public void openConsolePorts() throws IOException
    {
        String szPorts = m_settings.getProperty("console.ports");
        if (szPorts == null) return;
        Map<String, String> mapNames = new TreeMap<String, String>();
        for (Map.Entry<OID, Variable> me : m_agent.getValues(szPorts).entrySet())
        {
            String szIndex = me.getKey().toDottedString().substring(szPorts.length() + 1);
            Variable vName = m_agent.getValue(m_settings.getProperty("console.names") + "." + szIndex);
            m_listConsoles.add(new ConsolePort(m_address, me.getValue().toInt(), vName == null ? szIndex : vName.toString()));
            mapNames.put(szIndex, vName == null ? szIndex : vName.toString());
        }
        // the SSH service of its serial and SSH sessions, whose host key's fingerprint it reports
        m_ssh = new SshConsole(m_address, 22, m_adsap2, m_security, mapNames);
        if (m_settings.getProperty("ssh.hostKeyBB") != null)
            m_agent.setValue(m_settings.getProperty("ssh.hostKeyBB").trim(), new OctetString(m_ssh.getFingerprint()));
    }

    public void close() throws IOException
    {
        for (ConsolePort console : m_listConsoles) console.close();
        if (m_ssh != null) m_ssh.close();
        m_agent.close();
        m_asmp.close();
        m_adsap2.close();
        if (m_ipmi != null) m_ipmi.close();
        if (m_web != null) m_web.stop(0);
        if (m_kvm != null) m_kvm.close();
        if (m_aidp != null) m_aidp.close();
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
        appliance.openConsolePorts();
        System.out.println("Appliance stand-in on " + address.getHostAddress() + ": SNMP " + appliance.getAgent().getPort()
                + ", ASMP " + appliance.getAsmp().getPort() + ", ADSAP2 " + appliance.getAdsap2().getPort()
                + (appliance.getIpmi() == null ? "" : ", ASXR " + appliance.getIpmi().getPort())
                + (appliance.m_listConsoles.isEmpty() ? "" : ", consoles from " + appliance.m_listConsoles.get(0).getPort()));
        Thread.currentThread().join();
    }
}
