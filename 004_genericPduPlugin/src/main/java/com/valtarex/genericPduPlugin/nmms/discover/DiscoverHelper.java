package com.valtarex.genericPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.OS;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.asxr.AsxrHelper;
import com.valtarex.protocols.asxr.AsxrId;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helper for NmmService discovery methods
 */
public class DiscoverHelper
{
    private DiscoverHelper()
    {
        
    }

    /** The Web port. */
    public final static String HTTPS_PORT = "TCP/443";

    /** The ASMP port. */
    public final static String ASMP_PORT = "TCP/3211";

    /** The SNMP port. */
    public final static String SNMP_PORT = "UDP/161";

    /** The AIDP port. */
    public final static String AIDP_PORT = "UDP/3502";

    /** The ASXR port. */
    public final static String ASXR_PORT = "TCP/3502";

    /** The HTTP port. */
    public final static String HTTP_PORT = "TCP/80";

    /** The AVSP port. */
    public final static String AVSP_PORT = "TCP/2068";
    
    /** The ports to be prescanned if the list created by {@link #allocateResources()} is to be used */
    private final static String PRESCAN_PORTS[] = { AVSP_PORT, HTTPS_PORT, ASMP_PORT, ASXR_PORT, HTTP_PORT };
    
    /** Timeout used for each TCP port connect during the prescan */
    private final static int PRESCAN_TIMEOUT = Integer.getInteger("DiscoverHelper.PRESCAN_TIMEOUT", 2000).intValue();

    private final static String CYCLADES_KICK_APPLIANCE_INTO_UNSECURE_TOPMENU_MODE = "/goform/Dmf?urlOk=/normal/topMenu.asp&request=1233";
    private final static String CYCLADES_MODEL_URL = "/normal/topMenu.asp";
    private final static Pattern CYCLADES_MODEL_PATTERN = Pattern.compile(">Model:\\s*(.*?)\\s*<");
    
    private static ThreadLocal m_resourceCache = new ThreadLocal();
    
    /** Allocate resources (prescan port testers) for use by this class on the current thread.
     *  
     * <p class="note">
     * Be sure to call<br>
     * <code>DiscoverHelper.freeResources()</code><br>
     * when the resources are no longer needed.
     * </p>
     * 
     * @see #freeResources()
     */  
    public static void allocateResources()
    {
        // On windows platforms no persistent port testers are kept for the prescan
        if (!OS.isWindows())
        {
            // The testers are stored per thread, so each discovering thread needs its own
            // allocateResources() and freeResources() pair; without allocation, prescan() falls
            // back to testing one port at a time on demand.
            List portTesters = new ArrayList();
            for (int nIdx = 0; nIdx < PRESCAN_PORTS.length; ++nIdx)
                portTesters.add(new PortTester(
                    PRESCAN_PORTS[nIdx], (nIdx + 1) < PRESCAN_PORTS.length));
            m_resourceCache.set(portTesters);
        }
    }
    
    /**
     * Free any persistent retained resources (such as threads used for prescanning
     * the explicitly supplied ports)
     * @see #allocateResources()
     */
    public static void freeResources()
    {
        List portTesters = (List) m_resourceCache.get();
        if (portTesters != null)
        {
            // The cache entry is cleared before shutdown so later prescans on this thread fall
            // back to per-port testing instead of using stopped testers.
            m_resourceCache.set(null);
            for (Iterator iter = portTesters.iterator(); iter.hasNext();)
                ((PortTester) iter.next()).shutdown();
        }
    }

    /**
     * Gets the <code>NMM</code>s that supports <code>discover</code>.
     *
     * @param nmms all <code>NMM</code>s.
     *
     * @return list of <code>NMM</code>s the supports <code>discover</code> (default is an empty list (i.e. never null).
     */
    public static List getNmmSupportsDiscover(Nmm[] nmms)
    {
        List discoverNmms = new ArrayList();
        if (nmms != null && nmms.length > 0)
        {
            // check if PDU plugin implements discovery NMM
            for (int i = 0; i < nmms.length; i++)
            {
                if (nmms[i].isFeatureSupported("Discover"))
                {
                    discoverNmms.add(nmms[i]);
                }
            }
        }
        return Collections.unmodifiableList(discoverNmms);
    }

    /**
     * Gets the ASXR ID
     *
     * @param szHost host or IP address string.
     * @param results discover context map.
     */
    public static AsxrId getAsxrId(String szHost, Map results)
    {
        if (results.containsKey("AvctAsxrId"))
        {
            return (AsxrId)results.get("AvctAsxrId");
        }

        AsxrId model = null;

        if (isPortAvailable(szHost, ASXR_PORT, results))
        {
            try
            {
                model = AsxrHelper.getId(szHost);
            }
            catch (IOException ioe)
            {
                // ignore
            }
        }

        results.put("AvctAsxrId", model);

        return model;
    }

    public static String getAidpModel(String szHost, Map results)
    {
        if (results.containsKey("AvctAidpModel"))
        {
            return (String)results.get("AvctAidpModel");
        }

        String szModel = null;

        // AIDP is tried unless the port is known to be closed; a UDP probe only marks the port
        // closed when sending fails, so an unanswered port still counts as usable here.
        if (!isPortUnavailable(szHost, AIDP_PORT, results))
        {
            try
            {
                AidpSession session = new AidpSession(InetAddress.getByName(szHost));
                AidpDiscoverInfo[] aadi = session.discover();
                // Only a single answering device is accepted; zero or several replies leave the
                // model null.
                if (aadi.length == 1)
                {
                    Trace.logInfo("DiscoverHelper:getAidpModel", "AIDP Model=" + aadi[0].getModel());
                    // Appending "" turns a null model into the string "null" rather than a null
                    // reference.
                    szModel = aadi[0].getModel() + "";
                }
            }
            catch (IOException ioe)
            {
                Trace.logError("DiscoverHelper:getAidpModel", "Failed to establish AIDP session", ioe);
            }
        }

        // The result, including null, is cached so a failed lookup is not retried for the same
        // host.
        results.put("AvctAidpModel", szModel);

        return szModel;
    }

    /**
     * Gets the sysObjectId model via a SNMP.
     *
     * @param szHost host or IP address string.
     * @param szCommunity SNMP community.
     * @param results discover context map.
     *
     * @return model.
     */
    public static String getSysObjectIdViaSnmp(String szHost, String szCommunity, Map results)
    {
        if (results.containsKey("AvctSysObjectIdViaSnmp"))
        {
            return (String)results.get("AvctSysObjectIdViaSnmp");
        }

        String szModel = null;

        if (!isPortUnavailable(szHost, SNMP_PORT, results))
        {
            ApplianceSnmpSession session = null;

            try
            {
                session = new ApplianceSnmpSession(szHost, szCommunity, false, true, null);

                szModel = getSysObjectId(session);
            }
            catch (NmmOperationException noe)
            {
                Trace.logError("DiscoverHelper:getSysObjectIdViaSnmp", "Failed to establish SNMP session", noe);
            }
            finally
            {
                try
                {
                    // The session stays null if its constructor threw; the resulting exception is
                    // swallowed here.
                    session.cleanup();
                }
                catch (Exception ex)
                {
                    // ignore
                }
            }
        }

        results.put("AvctSysObjectIdViaSnmp", szModel);

        return szModel;
    }

    /**
     * Gets the sysObjectId model via a SNMP.
     *
     * @param szHost host or IP address string.
     * @param szCommunity SNMP community.
     * @param results discover context map.
     * @param entityMap table of IANA Private Enterprise Numbers
     *
     * @return model.
     */
    public static String getSysObjectIdViaSnmp(String szHost, String szCommunity, Map results, Map entityMap)
    {
        // Unlike the overload without an entity map, a cached null is not returned but triggers a
        // fresh SNMP query.
        if (results.containsKey("AvctSysObjectIdViaSnmp"))
        {
            String ret = (String)results.get("AvctSysObjectIdViaSnmp");

            if (ret != null)
            {
                return ret;
            }
        }

        String szModel = null;

        if (!isPortUnavailable(szHost, SNMP_PORT, results))
        {
            ApplianceSnmpSession session = null;

            try
            {
                session = new ApplianceSnmpSession(szHost, szCommunity, false, true, entityMap);

                szModel = getSysObjectId(session);
            }
            catch (NmmOperationException noe)
            {
                Trace.logError("DiscoverHelper:getSysObjectIdViaSnmp", "Failed to establish SNMP session", noe);
            }
            finally
            {
                try
                {
                    session.cleanup();
                }
                catch (Exception ex)
                {
                    // ignore
                }
            }
        }

        results.put("AvctSysObjectIdViaSnmp", szModel);

        return szModel;
    }
    
    /**
     * Gets the sysObjectId model via ASMP.
     *
     * @param szHost host or IP address string.
     * @param szCommunity SNMP community.
     * @param results discover context map.
     *
     * @return model.
     */
    public static String getSysObjectIdViaAsmp(String szHost, String szCommunity, Map results)
    {
        if (results.containsKey("AvctSysObjectIdViaAsmp"))
        {
            return (String)results.get("AvctSysObjectIdViaAsmp");
        }

        String szModel = null;

        // ASMP is queried without any port pre-check, unlike the SNMP variants.
        ApplianceSnmpSession session = null;

        try
        {
            session = new ApplianceSnmpSession(szHost, szCommunity, true, false, null);

            szModel = getSysObjectId(session);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("DiscoverHelper:getSysObjectIdViaAsmp", "Failed to establish ASMP session", noe);
        }
        finally
        {
            try
            {
                session.cleanup();
            }
            catch (Exception ex)
            {
                // ignore
            }
        }

        results.put("AvctSysObjectIdViaAsmp", szModel);

        return szModel;
    }

    /**
     * Tests whether a port is available (also, if not already done, prescans
     * all of the ports).
     * @param szHost The IP address or host name
     * @param szPort The port (v.u. tcp/80 or udp/5000)
     * @param results The discover context map
     * @return <code>true</code> if the port is <b><u>not</u></b>
     * explicitly closed (including when it was not tested) and <code>false</code>
     * if the port is explicitly closed.  Differs from isPortUnavailable() when port
     * not tested or can't determine.
     * @see #isPortUnavailable(String, String, Map)
     */
    public static boolean isPortAvailable(String szHost, String szPort, Map results)
    {
        prescan(szHost, results, szPort);
        // A missing or null entry means the port was not tested or could not be judged, and this
        // method then reports it as available.
        Boolean ret = (Boolean) results.get("Avct" + Character.toUpperCase(szPort.charAt(0)) + szPort.substring(1).toLowerCase());
        return ((ret == null) ? true : ret.booleanValue());
    }

    /**
     * Tests whether a port is unavailable (also, if not already done, prescans
     * all of the ports).
     * @param szHost The IP address or host name
     * @param szPort The port (v.u. tcp/80 or udp/5000)
     * @param results The discover context map
     * @return <code>true</code> if the port <b><u>is</u></b> explicitly closed and
     * <code>false</code> if the port is open or was not tested.  Differs from
     * isPortAvailable() when port not tested or can't determine.
     * @see #isPortAvailable(String, String, Map)
     */
    public static boolean isPortUnavailable(String szHost, String szPort, Map results)
    {
        prescan(szHost, results, szPort);
        Boolean ret = (Boolean) results.get("Avct" + Character.toUpperCase(szPort.charAt(0)) + szPort.substring(1).toLowerCase());
        // A missing or null entry is reported as not unavailable, the opposite default from
        // isPortAvailable().
        return ((ret == null) ? false : !ret.booleanValue());
    }

    /**
     * Prescans the host supplied port.
     *
     * @param szHost host or IP address string.
     * @param results discover context map.
     * @param szPort The explicit port to be tested when no port testers are allocated.
     *
     */
    private static void prescan(String szHost, Map results, String szPort)
    {
        List portTesters = (List) m_resourceCache.get(); 
        if (portTesters == null)
        {
            // A port already present in the map, even with a null (untested or undetermined)
            // value, is not probed again; the key is "Avct" plus the port with only its first
            // letter upper-cased, e.g. "TCP/443" becomes "AvctTcp/443".
            if (!results.containsKey("Avct" + Character.toUpperCase(szPort.charAt(0)) 
                + szPort.substring(1).toLowerCase()))
            {
                PortTester pt = new PortTester(szPort, false);
                pt.checkHost(szHost);
                updateResults(pt, results);
            }
        }
        else
        {
            // check if prescan already performed
            if (results.containsKey("AvctPrescanComplete"))
                return;
    
            // The marker is stored before the testers run, so an exception part-way through still
            // prevents a second prescan for this results map.
            results.put("AvctPrescanComplete", null);
    
            // All testers are started first and only then read, so the asynchronous ones probe in
            // parallel; isOpen() and isClosed() block until each tester's check finishes.
            for (Iterator iter = portTesters.iterator(); iter.hasNext();)
                ((PortTester) iter.next()).checkHost(szHost);
            
            // upon exit of the above loop, the port checks are spawned, now need
            // to wait for the asynch checks from the earlier iteration to complete
            // and then iterate again to place results in result map
            for (Iterator iter = portTesters.iterator(); iter.hasNext();)
                updateResults((PortTester) iter.next(), results);
        }
    }

    /**
     * Update result information from the port tester
     * @param pt The PortTester object
     * @param results The discover context map
     */
    private static void updateResults(PortTester pt, Map results)
    {
            // The value stays null when the check neither connected nor failed, as for a UDP send
            // that did not fail; that null means "undetermined".
            Boolean val = null;
            if (pt.isOpen())
            {
                val = Boolean.TRUE;
            }
            else if (pt.isClosed())
            {
                val = Boolean.FALSE;
            }
            final String szPort = pt.getPort();
            results.put("Avct" + Character.toUpperCase(szPort.charAt(0)) + szPort.substring(1).toLowerCase(), val);
    }
    
    /**
     * Gets the sysObjectId from the <code>ApplianceSnmpSession</code>.
     *
     * @param session appliance SNMP session.
     *
     * @return sysObjectId.
     */
    private static String getSysObjectId(ApplianceSnmpSession session)
    {
        try
        {
            VarBindList vbListSend = new VarBindList();

            vbListSend.addVarBind(new VarBind("mib-2.system.sysObjectID.0"));

            Trace.logInfo("DiscoverHelper:getSysObjectId", "Sending SNMP request");

            SnmpResponse response = session.get(vbListSend);

            if (response.hasError())
            {
                Trace.logError("DiscoverHelper:getSysObjectId", "SNMP Request failed with error code=" + response.getErrorStatus());

                return null;
            }

            Trace.logInfo("DiscoverHelper:getSysObjectId", "Retrieving data from returned VarBindList");

            VarBindList vbListReturned = response.getVarBindList();

            // Only the first varbind is read, since exactly one was requested.
            return vbListReturned.varbindAt(0).getStringValue();
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError("DiscoverHelper:getSysObjectId", "Invalid argument", eia);
        }
        catch (ExceptionUnknownMibName eumn)
        {
            Trace.logError("DiscoverHelper:getSysObjectId", "Unknown MIB name", eumn);
        }
        catch (ExceptionVarBindIncompatibleSyntax evbis)
        {
            Trace.logError("DiscoverHelper:getSysObjectId", "Incompatible syntax", evbis);
        }
        catch (ExceptionInvalidIndex eii)
        {
            Trace.logError("DiscoverHelper:getSysObjectId", "Invalid index", eii);
        }

        return null;
    }

    /**
     * This is a helper class to facilitate asynchronous testing of port connections
     */
    private static class PortTester implements Runnable
    {
        private final String m_szPort;
        /**
         * Null for a synchronous tester; checks then run on the caller's thread.
         */
        private final Thread m_thread;
        private boolean m_open;
        private boolean m_closed;
        /**
         * Set by checkHost() and cleared by run() once the check ends; readers wait on it, so it
         * must be cleared even when the check throws.
         */
        private boolean m_waiting;
        private boolean m_kill;
        private String m_szHost;
        
        /**
         * Create the port tester
         * @param szPort The port
         * @param async <code>true</code> to make an asynchronous port tester
         * @see #checkHost(String)
         * @see #isOpen()
         * @see #isClosed()
         */
        public PortTester(String szPort, boolean async)
        {
            m_szPort = szPort; 
            if (async)
            {
                m_thread = new Thread(this);
                m_thread.setDaemon(true);
                m_thread.setName("PortTester[" + m_szPort + "]");
                // The daemon flag keeps a tester that was never shut down from holding the JVM
                // open.
                m_thread.setPriority(Thread.MIN_PRIORITY);
                m_thread.start();
            }
            else
                m_thread = null;
        }
        /**
         * Get the port
         * @return The port v.u "TCP/[num]" or "UDP/[num]"
         */
        public String getPort()
        {
            return m_szPort;
        }
        
        /** Makes two non-blocking connects to a server socket on the local loopback
         *  address, under a class-wide lock.  A timeout while accepting is ignored.
         * @throws IOException
         */
        private void verifyTcpOutgoingConnectionsUnblocked() throws IOException
        {
            // Serialised on the class lock so concurrent testers do not run these loopback checks
            // at the same time.
            synchronized (DiscoverHelper.class)
            {
                // open serversocket on random port and bind to 127.0.0.1
                ServerSocket ss = null;
                SocketChannel s1 = null;
                SocketChannel s2 = null;
                try
                {
                    final InetAddress lh = InetAddress.getByName("127.0.0.1");
                    // Port 0 asks the system for any free local port; the accept timeout is 10
                    // seconds, and a timeout is ignored below.
                    ss = new ServerSocket(0, 10, lh);
                    ss.setSoTimeout(10000);
                    s1 = SocketChannel.open();
                    s1.configureBlocking(false);
                    if (s1.connect(new InetSocketAddress(lh, ss.getLocalPort())))
                        ;
                    else
                    {
                        ss.accept().close();
                        s1.finishConnect();
                    }
                    s2 = SocketChannel.open();
                    s2.configureBlocking(false);
                    if (s2.connect(new InetSocketAddress(lh, ss.getLocalPort())))
                        ;
                    else
                    {
                        ss.accept().close();
                        s2.finishConnect();
                    }
                }
                catch (SocketTimeoutException ste)
                {
                    // ignore
                }
                finally
                {
                    try
                    {
                        ss.close();
                    }
                    catch (Exception ex)
                    {
                    }
                    try
                    {
                        s1.close();
                    }
                    catch (Exception ex)
                    {
                    }
                    try
                    {
                        s2.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        }
        private void internalCheckHost(String szHost)
        {
            // The port string is expected as "TCP/<n>" or "UDP/<n>", case-insensitive;
            // substring(4) skips that four-character prefix, e.g. "TCP/443" gives 443.
            if (m_szPort.toUpperCase().startsWith("TCP/"))
            {
                Socket socket = new Socket();
                try
                {
                    if (OS.isWindows())
                    {
                        verifyTcpOutgoingConnectionsUnblocked();
                    }
                    socket.setSoTimeout(PRESCAN_TIMEOUT);
                    socket.setReuseAddress(true);
                    socket.setTcpNoDelay(true);
                    // A zero linger time makes close() reset the connection at once instead of a
                    // graceful shutdown.
                    socket.setSoLinger(true, 0);
                    // A connect that fails or times out within PRESCAN_TIMEOUT milliseconds (2000
                    // by default, settable through the DiscoverHelper.PRESCAN_TIMEOUT system
                    // property) marks the port closed.
                    socket.connect(new InetSocketAddress(
                        szHost, Integer.parseInt(m_szPort.substring(4))),
                        PRESCAN_TIMEOUT);
                    m_open = true;
                }
                catch (IOException ioe)
                {
                    m_closed = true;
                }
                finally
                {
                    try
                    {
                        socket.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            else if (m_szPort.toUpperCase().startsWith("UDP/"))
            {
                DatagramSocket ds = null;
                try
                {
                    ds = new DatagramSocket();
                    ds.connect(new InetSocketAddress(
                        szHost, Integer.parseInt(m_szPort.substring(4))));
                    // send a one-byte probe packet
                    ds.send(new DatagramPacket(new byte[] { 1 }, 1));
                }
                catch (IOException ioe)
                {
                    m_closed = true;
                }
                finally
                {
                    try
                    {
                        ds.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        /**
         * Start a port check
         * @param szHost The host
         */
        public void checkHost(String szHost)
        {
            // Both flags are reset before a new check so results from a previous host cannot leak
            // into this one.
            m_open = false;
            m_closed = false;
            
            if (m_thread == null)
                internalCheckHost(szHost);
            else
            {
                synchronized (this)
                {
                    m_waiting = true;
                    m_szHost = szHost;
                    this.notifyAll();
                }
            }
        }
        /**
         * Test if port open (block until test completed)
         * @return <code>true</code> if port open, <code>false</code> if not
         */
        public boolean isOpen()
        {
            synchronized (this)
            {
                while (m_waiting)
                {
                    try
                    {
                        // The timed wait re-checks the flag every 100 ms so a missed notification
                        // cannot block forever.
                        wait(100);
                    }
                    catch (InterruptedException ie)
                    {
                        // keep waiting
                    }
                }
                return m_open;
            }
        }
        /**
         * Test if port closed (block until test completed)
         * @return <code>true</code> if port closed, <code>false</code> if not
         */
        public boolean isClosed()
        {
            synchronized (this)
            {
                while (m_waiting)
                {
                    try
                    {
                        wait(100);
                    }
                    catch (InterruptedException ie)
                    {
                        // keep waiting
                    }
                }
                return m_closed;
            }
        }
        public void run()
        {
            while (true)
            {
                synchronized(this)
                {
                    // The worker polls every 100 ms for either a kill request or a pending check;
                    // m_kill is tested first so shutdown wins over queued work.
                    while (true)
                    {
                        if (m_kill)
                            return;
                        if (m_waiting)
                            break;
                        try
                        {
                            wait(100);
                        }
                        catch (InterruptedException ie)
                        {
                            // keep waiting
                        }
                    }
                    try
                    {
                        // The check runs while holding this tester's lock, so isOpen() and
                        // isClosed() cannot read half-updated flags.
                        internalCheckHost(m_szHost);
                    }
                    finally
                    {
                        m_waiting = false;
                        this.notifyAll();
                    }
                }
            }
        }
        
        /**
         * Shut down the thread and release resources
         *
         */
        public void shutdown()
        {
            // Synchronous testers have no thread and nothing to stop.
            if (m_thread == null)
                return;
            synchronized (this)
            {
                m_kill = true;
                this.notifyAll();
            }
        }
    }
}
