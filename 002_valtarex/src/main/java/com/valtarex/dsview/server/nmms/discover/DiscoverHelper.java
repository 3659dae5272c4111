/*
 * Probes a host to work out what kind of appliance it is, trying ASXR, AIDP, SNMP, ASMP and an
 * HTTPS model page. Each answer, including null, is cached in a caller-supplied results map, so
 * repeat calls on the same map do no network work. Before a protocol is tried, its port state is
 * looked up through prescan. Prescan either tests all prescan ports at once with per-thread
 * PortTester workers from allocateResources, or, when the calling thread has none, tests only the
 * requested port inline. Port states are stored as TRUE (open), FALSE (closed) or null (unknown),
 * and the map must accept null values.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.nmms.cyclades.CycladesHttpsHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoverHelper
{
    /**
     * Port strings use the form PROTOCOL/number; the checks rely on the first four characters
     * being "TCP/" or "UDP/" and the rest parsing as an int.
     */
    public static final String HTTPS_PORT = "TCP/443";

	public static final String ASMP_PORT = "TCP/3211";

	public static final String SNMP_PORT = "UDP/161";

	public static final String AIDP_PORT = "UDP/3502";

	public static final String ASXR_PORT = "TCP/3502";

    public static final String HTTP_PORT = "TCP/80";

    public static final String AVSP_PORT = "TCP/2068";
    
    /** Ports to be scanned on all supported appliances during pre-scan */
    private final static String[] PRESCAN_PORTS =
        new String[]{AVSP_PORT, HTTPS_PORT, ASMP_PORT, ASXR_PORT, HTTP_PORT};

    /**
     * Milliseconds, used as both the TCP connect timeout and the socket read timeout. Read from
     * the system property DiscoverHelper.PRESCAN_TIMEOUT, defaulting to 2000 when it is unset or
     * not an integer.
     */
    private final static int PRESCAN_TIMEOUT =
        Integer.getInteger("DiscoverHelper.PRESCAN_TIMEOUT", 2000).intValue();
    
    private final static String CYCLADES_KICK_APPLIANCE_INTO_UNSECURE_TOPMENU_MODE =
        "/goform/Dmf?urlOk=/normal/topMenu.asp&request=1233";

    private final static String CYCLADES_MODEL_URL =
        "/normal/topMenu.asp";

    /**
     * Captures the text between "Model:" and the next "<", without the surrounding whitespace; for
     * ">Model:  X1  <" group 1 is "X1".
     */
    private final static Pattern CYCLADES_MODEL_PATTERN =
        Pattern.compile(">Model:\\s*(.*?)\\s*<");

    private DiscoverHelper()
    {
    }
    
    /* Prescan Handling */

    private static ThreadLocal m_resourceCache = new ThreadLocal();

    /**
     * Stores one PortTester per prescan port in the calling thread's ThreadLocal, so only prescans
     * on this thread use them. Every tester but the last gets its own worker thread: with five
     * ports, four run in the background and TCP/80 runs on the caller. On Windows nothing is
     * stored, so prescan tests one port at a time.
     */
    public static void allocateResources()
    {
        if(!OS.isWindows())
        {
            List portTesters = new ArrayList();
    
            for(int nIdx = 0; nIdx < PRESCAN_PORTS.length; nIdx++)
            {
                portTesters.add(
                    new PortTester(PRESCAN_PORTS[nIdx], (nIdx + 1 < PRESCAN_PORTS.length)));
            }
    
            m_resourceCache.set(portTesters);
        }
    }
    
    /**
     * Clears this thread's list before stopping the testers, so later prescans on this thread fall
     * back to single-port tests; with nothing allocated it does nothing.
     */
    public static void freeResources()
    {
        List portTesters = (List)m_resourceCache.get();
        
        if(portTesters != null)
        {
            m_resourceCache.set(null);
    
            for(Iterator iter = portTesters.iterator(); iter.hasNext();)
            {
                ((PortTester) iter.next()).shutdown();
            }
        }
    }

    /* Helpers */
    

    public static List getNmmSupportsDiscover(Nmm[] nmms)
    {
    	List discoverNmms = new ArrayList();
    	
    	// A null or empty array yields an empty list; the returned list cannot be modified.
    	if (nmms != null && nmms.length > 0) {
    		for (int size=0; size<nmms.length; size++) {
    			if (nmms[size].isFeatureSupported("Discover")) {
    				discoverNmms.add(nmms[size]);
    			}
    		}
    	}
    	
    	return Collections.unmodifiableList(discoverNmms);
    }

	/**
	 * Return the ASXR Id for the device, or null if it is not an ASXR device
	 * or the Id could not be established.
	 * 
	 * @param szHost to be connected to via ASXR.
	 * @param results that are cached.
	 * @return ASXR Id
	 */
	public static AsxrId getAsxrId(String szHost, Map results)
	{
	    // Use cache
		if (results.containsKey("AvctAsxrId"))
			return (AsxrId) results.get("AvctAsxrId");

		AsxrId model = null;

		// Goes ahead unless the port was found closed; an unknown state counts as available.
		if (isPortAvailable(szHost, ASXR_PORT, results))
		{
		    try
		    {
                // Only an IOException is caught; the id then stays null and that null is cached.
                model = AsxrHelper.getId(szHost);
		    }
		    catch(IOException ioe)
		    {
		        // Could not connect
		    }
		}
		
		// Update cache
		results.put("AvctAsxrId", model);
			
		return model;
	}

	/**
	 * Return the AIDP model for the device, or null if no AIDP information is available.
	 * 
	 * @param szHost to be connected to via AIDP.
	 * @param results that are cached.
	 * @return model String
	 */
	public static String getAidpModel(String szHost, Map results)
	{
		// Use cache
		if (results.containsKey("AvctAidpModel"))
			return (String) results.get("AvctAidpModel");

		String szModel = null;

		// isPortUnavailable returns the stored state itself, so this branch runs when the port is
		// stored as FALSE or has no entry. UDP checks in this class never mark a port open, so
		// their own results never block this attempt.
		if (!isPortUnavailable(szHost, AIDP_PORT, results))
		{
            try
            {
    			AidpSession session = new AidpSession(InetAddress.getByName(szHost));
    			AidpDiscoverInfo[] aadi = session.discover();

    			// A model is taken only when exactly one device answered; zero or several replies
    			// leave it null. Concatenating the empty string turns the model into a String.
    			if (aadi.length == 1)
    			{
                    Trace.logInfo("DiscoverHelper:getAidpModel", "AIDP Model=" + aadi[0].getModel());
    				szModel = aadi[0].getModel() + "";
    			}
            }
            catch (IOException ioe)
            {
                Trace.logError("DiscoverHelper:getAidpModel", "Failed to establish AIDP session", ioe);
            }
		}

		// Update cache
		results.put("AvctAidpModel", szModel);
			
		return szModel;
	}

	/**
	 * Retrieve model using standard SNMP request
	 */
	public static String getSysObjectIdViaSnmp(String szHost, String szCommunity, Map results)
	{
	    // Use cache
		if (results.containsKey("AvctSysObjectIdViaSnmp"))
			return (String) results.get("AvctSysObjectIdViaSnmp");

		String szModel = null;

		// Same stored-state test as in getAidpModel, so the attempt is skipped only when UDP/161
		// is stored as TRUE.
		if (!isPortUnavailable(szHost, SNMP_PORT, results))
		{
			ApplianceSnmpSession session = null;
			
			try
			{
				session = new ApplianceSnmpSession(szHost, szCommunity, false, true);
				szModel = getSysObjectId(session);
			}
			catch (NmmOperationException noe)
			{
                Trace.logError("DiscoverHelper:getSysObjectIdViaSnmp", "Failed to establish SNMP session", noe);
			}
			finally
			{
				// Cleanup errors are swallowed so they cannot replace the result or the logged
				// failure.
				try { session.cleanup(); } catch (Exception e) { /* ignored */ }
			}
		}
		
		// Update cache
		results.put("AvctSysObjectIdViaSnmp", szModel);
		
		return szModel;
	}

	/**
	 * Retrieve model using the ASMP protocol 
	 */
	public static String getSysObjectIdViaAsmp(String szHost, String szCommunity, Map results)
	{
	    // Use cache
        if (results.containsKey("AvctSysObjectIdViaAsmp"))
            return (String) results.get("AvctSysObjectIdViaAsmp");

        String szModel = null;
		
        if (isPortAvailable(szHost, ASMP_PORT, results))
		{
			ApplianceSnmpSession session = null;
			
			try
			{
				// Same session type as the SNMP lookup, with the two boolean flags reversed.
				session = new ApplianceSnmpSession(szHost, szCommunity, true, false);
				szModel = getSysObjectId(session);			
			}
			catch (NmmOperationException noe)
			{
                Trace.logError("DiscoverHelper:getSysObjectIdViaAsmp", "Failed to establish ASMP session", noe);
			}
			finally
			{
				try { session.cleanup(); } catch (Exception e) { /* ignored */ }
			}
		}

		// Update cache
		results.put("AvctSysObjectIdViaAsmp", szModel);

		return szModel;
	}

    /**
     * Attempt Cyclades model discovery
     * 
     * @param szHost to be scanned
     * @param results map
     * @return model
     */
    public static String getCycladesModelViaHttps(String szHost, Map results)
    {
        // Use cache
        if(results.containsKey("AvctCycladesModelViaHttps"))
        {
            return (String) results.get("AvctCycladesModelViaHttps");
        }

        String szModel = null;

        if(isPortAvailable(szHost, HTTPS_PORT, results))
        {
            try
            {
                // The response to this first request is not used; the model page is fetched right
                // after it.
                CycladesHttpsHelper.getContent(
                    szHost,
                    null /* default protocol */, 
                    CYCLADES_KICK_APPLIANCE_INTO_UNSECURE_TOPMENU_MODE);
                    String szModelPage = CycladesHttpsHelper.getContent(
                    szHost,
                    null /*default protocol*/,
                    CYCLADES_MODEL_URL);

                // Only a reply that begins with exactly this status line is parsed, so any other
                // status or protocol version leaves the model null.
                if(szModelPage.startsWith("HTTP/1.0 200 OK\r\n"))
                {
                    Matcher matcher = CYCLADES_MODEL_PATTERN.matcher(szModelPage);

                    if(matcher.find())
                    {
                        szModel = matcher.group(1);
                    }
                }
            }
            catch(NmmOperationException neo)
            {
                // EMPTY
            }
        }

        // Update cache
        results.put("AvctCycladesModelViaHttps", szModel);

        return szModel;
    }

	/**
	 * Return true if specified port is available.
	 * 
	 * @param szHost to be scanned
	 * @param szPort using notation UDP/xxxxx or TCP/xxxxx
	 * @param results map
	 * @return true if port is available, false otherwise
	 */
	public static boolean isPortAvailable(String szHost, String szPort, Map results)
	{
	    // Ensure prescan has been performed
		prescan(szHost, results, szPort);

        // Lookup results
		Boolean ret = (Boolean)results.get("Avct" +
            Character.toUpperCase(szPort.charAt(0)) +
            szPort.substring(1).toLowerCase());
        
		    // A missing or null entry counts as available, so a port that could not be judged is
		    // still tried; "TCP/443" is looked up as "AvctTcp/443".
		    return (ret == null)
                ? true
                : ret.booleanValue();
	}
	
	
	/**
	 * Return the stored scan result for the specified port, or false if
	 * no result is known.
	 * 
	 * @param szHost to be scanned
	 * @param szPort using notation UDP/xxxxx or TCP/xxxxx
	 * @param results map
	 * @return stored scan result, false if none.
	 */
	public static boolean isPortUnavailable(String szHost, String szPort, Map results)
	{
	    // Ensure prescan has been performed
		prescan(szHost, results, szPort);

        // Lookup results
        Boolean ret = (Boolean)results.get("Avct" +
            Character.toUpperCase(szPort.charAt(0)) +
            szPort.substring(1).toLowerCase());

            // Unlike isPortAvailable, a missing entry gives false; otherwise the stored value is
            // returned as is, so an open port (TRUE) yields true.
            return (ret == null)
                ? false
                : ret.booleanValue();
	}
	
    /**
     * Perform a prescan of all ports on specified host.
     * 
     * @param szHost to be scanned
     * @param results map into which results will be stored
     * @param szPort to scanned
     */
    private static void prescan(String szHost, Map results, String szPort)
    {
        List portTesters = (List) m_resourceCache.get();
        
        // Without testers for this thread, only the requested port is tested, synchronously, and
        // only if its key is not yet in the map.
        if(portTesters == null)
        {
            if(!results.containsKey("Avct" +
                Character.toUpperCase(szPort.charAt(0)) +
                szPort.substring(1).toLowerCase()))
            {
                PortTester pt = new PortTester(szPort, false /*async*/);
                pt.checkHost(szHost);
                updateResults(pt, results);
            }
            
            return;
        }
        
        // With testers, the whole set is scanned once per results map. The marker key is checked
        // only by presence, so its null value is enough. A port outside PRESCAN_PORTS, such as any
        // UDP port, then has no entry.
        if(results.containsKey("AvctPrescanComplete"))
        {
            // No need for subsequent scans
            return;
        }

        // The marker is stored before scanning, so a later call on the same map skips the scan.
        results.put("AvctPrescanComplete", null);

        // Every check starts before any result is read: async testers return at once and the last
        // one runs inline, so the checks run side by side instead of one after another.
        for(Iterator iter = portTesters.iterator(); iter.hasNext();)
        {
            PortTester pt = (PortTester)iter.next();

            pt.checkHost(szHost);
        }

        for(Iterator iter = portTesters.iterator(); iter.hasNext();)
        {
            PortTester pt = (PortTester)iter.next();

            // updateResults blocks until each tester's check has finished.
            updateResults(pt, results);
        }
    }

    /** Store open (true), closed (false) or unknown (null) state of the tested port */
    private static void updateResults(PortTester pt, Map results)
    {
        // A tester that is neither open nor closed, as after a successful UDP send, stores null,
        // meaning unknown.
        Boolean val = null;

        // isOpen is called first because it waits for a pending async check; isClosed then returns
        // without waiting.
        if(pt.isOpen())
        {
            val = Boolean.TRUE;
        }
        else if(pt.isClosed())
        {
            val = Boolean.FALSE;
        }

        String szPort = pt.getPort();
        // The key is "Avct" plus the port string with its first letter upper case and the rest
        // lower case, so "UDP/161" becomes "AvctUdp/161"; isPortAvailable, isPortUnavailable and
        // prescan build it the same way.
        results.put("Avct" +
            Character.toUpperCase(szPort.charAt(0)) +
            szPort.substring(1).toLowerCase(), val);
    }
    
    /** Keeps a thread alive to monitor a particular port*/
    private static class PortTester implements Runnable
    {
        /** Port to be tested */
        private final String m_szPort;

        /** Thread used to check port */
        private final Thread m_thread;

        /** True if port is open */
        private boolean m_open;

        /** True if port is closed */
        private boolean m_closed;

        /** Used to notify thread that work can be performed */
        private boolean m_waiting;

        /** Used to notify thread that it should die */        
        private boolean m_kill;
        
        /** Host to be checked */
        private String m_szHost;

        /**
         * With async, a daemon worker at minimum priority starts at once and waits in run for
         * work; being a daemon, it does not keep the JVM alive. Otherwise checks run on the thread
         * that calls checkHost.
         */
        public PortTester(String szPort, boolean async)
        {
            m_szPort = szPort;

            if(async)
            {
                m_thread = new Thread(this);
                m_thread.setDaemon(true);
                m_thread.setName("PortTester[" + m_szPort + "]");
                m_thread.setPriority(Thread.MIN_PRIORITY);
                m_thread.start();
            }
            else
            {
                m_thread = null;
            }
        }

        public String getPort()
        {
            return m_szPort;
        }

        /**
         * Opens two non-blocking loopback connections to a local server socket
         * to check that local TCP connections can be made.
         */
        private void verifyTcpOutgoingConnectionsUnblocked() throws IOException
        {
            // Holding the class lock lets only one tester at a time, on any thread, run this
            // loopback check.
            synchronized(DiscoverHelper.class)
            {
                ServerSocket ss = null;
                SocketChannel s1 = null;
                SocketChannel s2 = null;
    
                try
                {
                    InetAddress lh = InetAddress.getByName("127.0.0.1");
    
                    // Binds an ephemeral loopback port with a backlog of 10, and accept waits at
                    // most 10 seconds.
                    ss = new ServerSocket(0 /* anon port */, 10 /* backlog */, lh);
                    ss.setSoTimeout(10 * 1000);
    
                    s1 = SocketChannel.open();
                    s1.configureBlocking(false);
                    // A non-blocking connect may complete at once. Otherwise the pending
                    // connection is accepted and closed on the server side, then finished on the
                    // client.
                    if(!s1.connect(new InetSocketAddress(lh, ss.getLocalPort())))
                    {
                        ss.accept().close();
                        s1.finishConnect();
                    }
    
                    s2 = SocketChannel.open();
                    s2.configureBlocking(false);
                    if(!s2.connect(new InetSocketAddress(lh, ss.getLocalPort())))
                    {
                        ss.accept().close();
                        s2.finishConnect();
                    }                
                }
                catch(SocketTimeoutException ste)
                {
                    // Timeout is ignored
                }
                finally
                {
                    // Each close is guarded on its own, so one failing, or a socket never created,
                    // does not skip the others.
                    try { ss.close(); } catch(Exception e) { /* Ignored */ }
                    try { s1.close(); } catch(Exception e) { /* Ignored */ }
                    try { s2.close(); } catch(Exception e) { /* Ignored */ }
                }
            }
        }                

        
        /** Perform port check based on requested port type */ 
        private void internalCheckHost(String szHost)
        {
            // The prefix test ignores case; a port string with neither prefix sets no flag, so its
            // state is stored as null.
            if(m_szPort.toUpperCase().startsWith("TCP/"))
            {
                Socket socket = new Socket();

                try
                {
                    if(OS.isWindows())
                    {
                        // Any IOException from the loopback check other than a timeout reaches the
                        // catch below and marks the port closed without a remote connect.
                        verifyTcpOutgoingConnectionsUnblocked();
                    }
                    
                    socket.setSoTimeout(PRESCAN_TIMEOUT);
                    socket.setReuseAddress(true);
                    socket.setTcpNoDelay(true);
                    // Linger on with zero seconds makes close reset the connection at once instead
                    // of waiting.
                    socket.setSoLinger(true, 0);
                    // The number after the four-character prefix is the port, so "TCP/443" gives
                    // 443. A refused, unresolved or timed-out connect throws an IOException and
                    // marks the port closed.
                    socket.connect(
                        new InetSocketAddress(szHost, Integer.parseInt(m_szPort.substring(4))),
                        PRESCAN_TIMEOUT);
                    m_open = true;
                }
                catch(IOException e)
                {
                    m_closed = true;
                }
                finally
                {
                    try { socket.close(); } catch(Exception e){ }
                }
            }
            else if(m_szPort.toUpperCase().startsWith("UDP/"))
            {
                DatagramSocket ds = null;

                try
                {
                    ds = new DatagramSocket();
                    ds.connect(
                        new InetSocketAddress(szHost, Integer.parseInt(m_szPort.substring(4))));
                    // Success leaves both flags false because no reply is awaited, so a UDP port
                    // is only ever marked closed or left unknown.
                    ds.send(new DatagramPacket(new byte[]{ 1 }, 1));
                }
                catch(IOException ioe)
                {
                    m_closed = true;
                }
                finally
                {
                    try { ds.close(); } catch(Exception e){ }
                }
            }            
        }

        public void checkHost(String szHost)
        {
            // Flags are cleared first so an earlier host's result does not carry over.
            m_open = false;
            m_closed = false;

            if(m_thread == null)
            {
                internalCheckHost(szHost);
            }
            else
             {
                synchronized(this)
                {
                    // Setting m_waiting is what makes isOpen and isClosed block until the worker
                    // has finished this host.
                    m_waiting = true;
                    m_szHost = szHost;

                    notifyAll();
                }
            }
        }

        public boolean isOpen()
        {
            synchronized(this)
            {
                // Waits in 100 ms steps. The worker holds this monitor for the whole check, so a
                // caller may also block on entering here.
                while(m_waiting)
                {
                    try { wait(100); } catch(InterruptedException ie){ }
                }
                
                return m_open;
            }
        }

        public boolean isClosed()
        {
            synchronized(this)
            {
                while(m_waiting)
                {
                    try { wait(100); } catch(InterruptedException ie){ }
                }
                
                return m_closed;
            }
        }

        public void run()
        {
            while(true)
            {
                synchronized(this)
                {
                    // Waits in 100 ms steps until work or a kill request arrives. Kill is checked
                    // first, so a pending check is dropped when both are set.
                    while(!m_kill && !m_waiting)
                    {
                        try { wait(100); } catch(InterruptedException ie){ }
                    }
                    
                    if(m_kill)
                    {
                        break;
                    }

                    try
                    {
                        // The check runs while holding the monitor. The finally clears m_waiting
                        // and wakes readers even if the check throws, so they are not left
                        // waiting.
                        internalCheckHost(m_szHost);
                    }
                    finally
                    {
                        m_waiting = false;
                        notifyAll();
                    }
                }
            }
        }

        public void shutdown()
        {
            // Only async testers have a worker to stop. It sees m_kill after its current check, if
            // any, and leaves run.
            if(m_thread != null)
            {
                synchronized(this)
                {
                    m_kill = true;
                    notifyAll();
                }
            }
        }
    }
    
    /**
	 * Return the sysObjectId for the device.
	 */
	private static String getSysObjectId(ApplianceSnmpSession session)
	{
		try
		{
			VarBindList vbListSend = new VarBindList();
			// Requests the single scalar sysObjectID.0 and returns the first binding of the reply
			// as a string.
			vbListSend.addVarBind(new VarBind("mib-2.system.sysObjectID.0"));
	
            Trace.logInfo("DiscoverHelper:getSysObjectId", "Sending SNMP request");
			SnmpResponse response = session.get(vbListSend);
			// An SNMP error status is logged and yields null.
			if (response.hasError())
			{
                Trace.logError("DiscoverHelper:getSysObjectId", "SNMP Request failed with error code=" + response.getErrorStatus());
				return null;
			}
			
            Trace.logInfo("DiscoverHelper:getSysObjectId", "Retrieving data from returned VarBindList");
			VarBindList vbListReturned = response.getVarBindList();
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
		
		// Reached only after one of the four library exceptions above was logged; any other
		// exception is not caught here.
		return null;
	}
}
