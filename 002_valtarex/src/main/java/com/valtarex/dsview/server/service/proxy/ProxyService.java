package com.valtarex.dsview.server.service.proxy;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.app.ProxyServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This is the main class for the Proxy Feature.
 * <p>
 * Start the service with ProxyService.Startup and stop it with ProxyService.Shutdown.
 * <p>
 * When shouldProxy() is called, it will give the administrator set preferences of the server, it
 * will determine if the source-target address should be proxied using the Strategy pattern.
 * If it determines a proxied session is required, it will return "true".
 * <p>
 * When creating a tunneling connection, make sure to call ProxyService.shouldProxy(...) first.
 * If a connection is required, call ProxyService.createSession(...).
 *
 * @see ProxyStrategy
 */
public class ProxyService implements Runnable, ModelListener
{
    private static String PORTS_CFG_FILE    = "../bin/ports.properties";

    public static final int     DEFAULT_PORT;

    public static final int     PROXY_DISABLED     = 0x00;
    public static final int     PROXY_ALL          = 0x01;
    public static final int     PROXY_NON_NETWORK  = 0x02;
    public static final int     PROXY_RANGE        = 0x03;

    private static ProxyService     m_instance; 

    private long m_lSettingsOid = -1L;
    private ProxyServer m_server;
    private int         m_nPort         = DEFAULT_PORT;
    private int         m_nMode         = 0x00; // start with none!
    /**
     * Holds the parsed "oldProxyEnabled" setting; shouldProxy proxies only when it equals
     * PROXY_ALL.
     */
    public  static int proxy_status = Integer.parseInt("0");

    // Several update events may arrive for a single settings change;
    // this flag folds them into one pass of the update thread.
    private boolean m_bNeedsUpdate = false;
    private Thread  m_updateThread = null;
    private boolean m_bShutdown    = false;
    /**
     * Static and only assigned in range mode, so it keeps the last list loaded even after the mode
     * changes.
     */
    private static String m_szAddrAndRanges;


    static
    {
        Properties properties = new Properties();
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(PORTS_CFG_FILE);
            properties.load(fis);
        }
        catch(IOException ioe){}
        finally
        {
            try
            {
                // Closing is attempted even when the open failed and fis is still null; that
                // exception is swallowed.
                fis.close();
            }
            catch(Exception ex){}
        }
        // The port comes from the "proxy" key in ports.properties, or 1078 when the file or key is
        // absent.
        DEFAULT_PORT = Integer.parseInt(properties.getProperty("proxy", "1078")); 
    }

    private ProxyService()
    {
        Settings.addModelListener(this);

        // Manually do this for the first time
        updateService();
    }

    /**
     * Setting the flag while a thread runs makes that thread loop once more instead of starting a
     * second thread.
     */
    private synchronized void updateService()
    {
        // Start an update thread only if none is running
        if(m_bNeedsUpdate == false)
        {
            m_bNeedsUpdate = true;

            if(m_updateThread == null)
            {
                m_updateThread = new Thread(this, "ProxyService - Update");
                m_updateThread.setDaemon(true);
                m_updateThread.setPriority(Thread.MIN_PRIORITY);
                m_updateThread.start();
            }
        }
    }

    /**
     * Events for the loaded settings record, or any insert while none is loaded, trigger a reload.
     */
    public synchronized void modelEvent(Class clazz, long lOid, String szEvent)
    {
        if(lOid == m_lSettingsOid)
        {
            updateService();
        }
        else if((m_lSettingsOid == -1) && szEvent.equals(ModelListener.EVENT_INSERT))
        {
            // The server settings record may just have been created,
            // so load it now.
            updateService();
        }
    }

    public void run()
    {
        try
        {
            while(true)
            {
                // The flag is cleared before the settings are read, so an event arriving during
                // the read causes another pass.
                synchronized(this) { m_bNeedsUpdate = false; }

                try
                {
                    // Now load the server settings to see whats up!
                    Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(),
                            DSViewServer.getThisServer(), "SystemServer");

                    // Assume the worst, settings aren't in model yet.
                    int nNewPort = DEFAULT_PORT;
                    int nNewMode = PROXY_DISABLED;

                    synchronized(this)
                    {
                        if(null == set)
                        {
                            // If we found settings we could be lucky and get
                            // updated appropriately from a callback. But if
                            // we got nothing then we need to keep listening
                            // so we can fire this again when then settings
                            // appear in the model.
                            m_lSettingsOid = -1L;
                        }
                        else
                        {
                            // Looks good, keep listening to the settings object
                            // for changes until it is deleted. At which point we
                            // stop updating automatically due to an event. Which
                            // is ok because if it gets recreated a new object
                            // is made at which point "insert" will be called,
                            // which according to our logic will also call
                            // "updateService" which will update this along.
                            m_lSettingsOid = set.getOid();

                            // Now lets grab the needed info
                            try
                            {
                                nNewPort = Integer.parseInt(set.getProperty("proxyPort", ""+DEFAULT_PORT));
                            }
                            catch(NumberFormatException nx)
                            {
                                // Leave the port at default
                            }

                            // A missing or non-numeric "oldProxyEnabled" throws here and is caught
                            // by the outer catch, leaving port and mode unchanged for this pass.
                            proxy_status = Integer.parseInt(set.getProperty("oldProxyEnabled"));
                            
                            // The proxy mode from "proxyInv" is read only when the proxy is
                            // enabled; otherwise it stays disabled.
                            if(proxy_status == PROXY_ALL)
                            {
                                String szProxyInv = set.getProperty("proxyInv", "none");
                                if (szProxyInv.equals("all"))
                                    nNewMode = PROXY_ALL;
                                else if (szProxyInv.equals("nonNet"))
                                    nNewMode = PROXY_NON_NETWORK;
                                else if (szProxyInv.equals("inRange"))
                                {
                                    nNewMode = PROXY_RANGE;
                                    m_szAddrAndRanges = set.getProperty("proxyAddrList","");
                                }
                                else
                                    nNewMode = PROXY_DISABLED;
                            }
                        }

                        // The old server is stopped on a port change or when proxying is turned
                        // off, and a new one is made on the new port below.
                        if((nNewPort != m_nPort) || (nNewMode == PROXY_DISABLED))
                        {
                            // The field is cleared before stop so other callers cannot reach a
                            // server being shut down.
                            ProxyServer server = m_server;
                            m_server = null;
                            if(null != server)
                                server.stop();
                        }

                        if((null == m_server) && (nNewMode != PROXY_DISABLED) && !m_bShutdown)
                        {
                            m_server = new ProxyServer(nNewPort);     
                        }

                        m_nPort = nNewPort;
                        m_nMode = nNewMode;
                    } // end synch(this)
               }
               catch (SQLException sqle)
               {
                    Trace.logError("ProxyService:run", "Could Not Update Proxy Configuration", sqle);
               }
               catch (Exception e)
               {
                    Trace.logError("ProxyService:run", "Could Not Start Proxy Server", e);
               }

               // If someone called updateService after we finished, then loop again and setup new server
               // Otherwise, just exit the thread for now.
               synchronized(this)
               {
                   // Under the lock, exiting and clearing the thread reference happen together, so
                   // a later updateService always starts a new thread.
                   if (m_bNeedsUpdate == false)
                   {
                       m_updateThread = null;
                       return;
                   }
               }

               // Try to wait a bit before running again incase another update event happens
               try
               {
                   // A short pause lets a burst of events collapse into the next single pass.
                   Thread.sleep(100 /*milli*/);
               }
               catch (Exception e) {}
            }
        }
        finally
        {
            synchronized(this)
            {
                // Clears the reference only if it still points at this thread, in case the loop
                // ended through an exception.
                if(m_updateThread == Thread.currentThread())
                    m_updateThread = null;
            }
        }
    }

    /**
     * Checks whether the connection needs to be proxied
     */
    public static boolean shouldProxy(InetAddress sourceAddr, InetAddress targetAddr)
    {
        if(m_instance == null)
            return false;

        synchronized(m_instance)
        {
            // Create an instance based on the strategy
            ProxyStrategy strategy = ProxyStrategy.getInstance(sourceAddr, m_szAddrAndRanges);
            
            // When the service is not enabled nothing is proxied, whatever the mode.
            if(proxy_status != PROXY_ALL)
                return false;  //Proxy Service isn't enabled
            
            switch(m_instance.m_nMode)
            {
                case PROXY_DISABLED:
                    return strategy.ignoreProxy();
                case PROXY_ALL:
                    return strategy.useProxy();
                case PROXY_NON_NETWORK:
                    return strategy.onNetwork(targetAddr);
                case PROXY_RANGE:
                    return strategy.inRange();
                default:
                    // Unknown modes default to proxying.
                    return true;
            }
        }
    }

    public static long createSession(InetSocketAddress targetAddr)
    {
        if(m_instance == null)
            throw new UnsupportedOperationException("The Proxy Service Was Not Started.");

        synchronized(m_instance)
        {
            ProxyServer ps = m_instance.m_server;
            if(ps == null)
                throw new UnsupportedOperationException("The Proxy Service Is Disable.");

            // The session is created for the target's numeric host address and port.
            long oid = ps.createSession(targetAddr.getAddress().getHostAddress(), targetAddr.getPort());

            return oid;
        }
    }

    public static int getPort()
    {
        if(m_instance == null)
            return DEFAULT_PORT;

        synchronized(m_instance)
        {
            return m_instance.m_nPort;
        }
    }

    public static boolean isRunning()
    {
        // m_server is read here outside the lock, so it can be cleared before the synchronized
        // read below.
        if((m_instance == null) || (m_instance.m_server == null))
            return false;

        synchronized(m_instance)
        {
            return m_instance.m_server.isRunning();
        }
    }

    public static final class Startup implements Runnable
    {
        public void run()
        {
            // Locking on the class lets startup and shutdown run one at a time, and only one
            // instance is ever created.
            synchronized(ProxyService.class)
            {
                if(ProxyService.m_instance == null)
                    ProxyService.m_instance = new ProxyService();
            }
        }
    } 

    public static final class Shutdown implements Runnable
    {
        public void run()
        {
            synchronized(ProxyService.class)
            {
                ProxyService ps = ProxyService.m_instance;
                ProxyService.m_instance = null;

                if(ps != null)
                {
                    // The listener is removed before the server is stopped, so settings events no
                    // longer reach this instance.
                    Settings.removeModelListener(ps);
                    synchronized(ps)
                    {
                        ps.m_bShutdown = true;
                        ProxyServer server = ps.m_server;
                        ps.m_server = null;
                        if(null != server)
                            server.stop();
                    }
                }
            }
        }
    }
}
