/*
 * Keeps up to two IPv6ProxyServer listeners, one relaying to the SSH service port and one to the
 * proxy service port, in line with the "SystemServer" settings record. Startup creates the single
 * instance, which registers as a settings listener. Each relevant model event calls
 * updateService(), which starts a short-lived daemon thread to run run() unless an update is
 * already pending. run() reads the settings, stops any listener whose port changed or whose mode
 * is disabled, and starts listeners that are enabled but absent. Shutdown unregisters the instance
 * and stops both listeners.
 */
package com.valtarex.dsview.server.service.ipv6proxy;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.proxy.ProxyService;
import com.valtarex.dsview.server.service.ssh.SshService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

/**
 * Description - IPv6ProxyService.java
 *  This class creates IPv6ProxyServer and IPv6ProxyClients on the proxy ports
 *  to forward network traffic from IPv6 to IPv4 network
 */
public class IPv6ProxyService implements Runnable, ModelListener
{
	public static final int DEFAULT_PORT    = 0; //for Automatic assignment of free ports;
	
	public static final String PROXY_DISABLED    = "disabled";    
    public static final int PROXY_ALL         = 1;
    public static final int PROXY_NON_NETWORK = 2;
    public static final int PROXY_RANGE       = 3;
    
    private static IPv6ProxyService m_instance                   = null;
    /**
     * Oid of the settings record last read; -1 means none was found, so any insert may be the
     * record still to come.
     */
    private long m_lSettingsOid                                  = -1;
    private IPv6ProxyServer m_sshProxyServer                     = null;
    /**
     * Static, unlike the SSH listener, so that the static getProxyProxyPort() can read it.
     */
    private static IPv6ProxyServer m_proxyProxyServer            = null;
    private int m_nSshProxyPort                                  = DEFAULT_PORT;
    private static int m_nProxyProxyPort                         = DEFAULT_PORT;
    /**
     * Set when an update is requested and cleared when run() begins, so requests made while one is
     * pending are merged into one.
     */
    private boolean m_bNeedsUpdate                               = false;
    private Thread m_updateThread                                = null;
    private static String m_szAddrAndRanges                      = null;
       
    private IPv6ProxyService()
    {
        Settings.addModelListener( this );
        // An initial update is scheduled so that listeners start from the stored settings without
        // waiting for an event.
        updateService();
    }

    private synchronized void updateService()
    {
        if( !m_bNeedsUpdate )
        {
            m_bNeedsUpdate = true;
            // A thread already in progress will handle the request, so no second one is started.
            if( m_updateThread == null )
            {
                m_updateThread = new Thread( this, "IPv6ProxyService - Update" );
                // Daemon status means a pending update does not keep the JVM alive.
                m_updateThread.setDaemon( true );
                m_updateThread.setPriority( Thread.MIN_PRIORITY );
                m_updateThread.start();
            }
        }
    }

    public synchronized void modelEvent(Class clazz, long lOid, String szEvent)
    {
        // Called through the Settings listener registration for any model change, and only acts on
        // the remembered record or on an insert while none is known.
        if( lOid == m_lSettingsOid )
        {
            updateService();
        }
        else if( m_lSettingsOid == -1L && szEvent.equals( ModelListener.EVENT_INSERT ) )
        {
            updateService();
        }
    }

    public void run()
    {
        try
        {
            synchronized( this )
            {
                // Cleared before the settings are read, so a change that arrives during the read
                // schedules another update.
                m_bNeedsUpdate = false;
            }
            
            try
            {
                // The record is looked up with this server as both owner and target, under the
                // name "SystemServer".
                Settings set = Settings.findByOwnerAndTargetAndName( DSViewServer.getThisServer(),
                    DSViewServer.getThisServer(), "SystemServer" );
                int nNewSshProxyPort = DEFAULT_PORT;
                int nNewProxyProxyPort = DEFAULT_PORT;
                String szNewSshProxyMode = PROXY_DISABLED;
                String szNewProxyProxyMode = PROXY_DISABLED;
                IPv6ProxyServer server;
                
                synchronized( this )
                {
                    if( set == null )
                    {
                        m_lSettingsOid = -1L;
                    }                 
                    else 
                    {
                        m_lSettingsOid = set.getOid();
                        try
                        {
                            // A mode is enabled by any value other than "disabled"; the ports
                            // default to 0, which means the listener binds to a free port.
                            nNewSshProxyPort = Integer.parseInt( set.getProperty( "ipv6ProxyPort", "0" ) );
                            szNewSshProxyMode = set.getProperty( "ipv6ProxyStatus", PROXY_DISABLED );
                            nNewProxyProxyPort = Integer.parseInt( set.getProperty( "ipv6ProxyProxyPort", "0" ) );
                            szNewProxyProxyMode = set.getProperty( "ipv6ProxyProxyStatus", PROXY_DISABLED );
                        }
                        catch( NumberFormatException nx )
                        {
                        }
                    }
                    
                   
                    // A listener is recreated only when its port changes or it is turned off. For
                    // example, if the SSH port stays at 8022 and the mode is enabled, the running
                    // listener is kept.
                    if( nNewSshProxyPort != m_nSshProxyPort || szNewSshProxyMode.compareTo( PROXY_DISABLED ) == 0 )
                    {
                        server = m_sshProxyServer;
                        m_sshProxyServer = null;
                        if( server != null )
                            server.stop();
                    }
                    if( nNewProxyProxyPort != m_nProxyProxyPort || szNewProxyProxyMode.compareTo( PROXY_DISABLED ) == 0 )
                    {
                        server = m_proxyProxyServer;
                        m_proxyProxyServer = null;
                        if( server != null )
                            server.stop();
                    }
                    // This runs after the stop step, so a changed port gives a new listener on the
                    // new port and an unchanged one is left alone.
                    if( m_sshProxyServer == null && szNewSshProxyMode.compareTo( PROXY_DISABLED ) != 0 )
                    {
                        // The target ports are read from the SSH and proxy services at the time
                        // the listener is built.
                        m_sshProxyServer =  new IPv6ProxyServer( nNewSshProxyPort, SshService.getPort() );
                    }
                    if( m_proxyProxyServer == null && szNewProxyProxyMode.compareTo( PROXY_DISABLED ) != 0 )
                    {
                        m_proxyProxyServer = new IPv6ProxyServer( nNewProxyProxyPort, ProxyService.getPort() );
                    }
                    // The new ports are stored even when a mode is disabled, so turning it on
                    // later without a port change still starts a listener.
                    m_nSshProxyPort = nNewSshProxyPort;
                    m_nProxyProxyPort = nNewProxyProxyPort;
                    
                }
            }
            catch( SQLException sqle )
            {
                sqle.printStackTrace();
                Trace.logError("IPv6ProxyService:run", "Could Not Update Proxy Configuration", sqle);
            }
            catch( Exception e )
            {
                e.printStackTrace();
                Trace.logError("IPv6ProxyService:run", "Could Not Start Proxy Server", e);
            }
        }
        finally
        {
            synchronized( this )
            {
                // Cleared only by the thread that is still registered, so that a later
                // updateService() call can start a new thread.
                if( m_updateThread == Thread.currentThread() )
                {
                    m_updateThread = null;
                }
            }
        }    
    }
    
    public static final class Startup implements Runnable
    {
        public void run()
        {
            // Locking on the class keeps Startup and Shutdown from creating and tearing down the
            // instance at the same time.
            synchronized(IPv6ProxyService.class)
            {
                // only enable if we are running on Windows operating system
                if( m_instance == null && System.getProperty( "os.name" ).toLowerCase().indexOf( "win" ) != -1 ) 
                    m_instance = new IPv6ProxyService();
            }
            
        }
    }

    public static final class Shutdown implements Runnable
    {
        public void run()
        {
            synchronized( IPv6ProxyService.class )
            {
                // The instance is cleared first so a later Startup can create a new one.
                IPv6ProxyService ps = m_instance;
                m_instance = null;
                if( ps != null )
                {
                    // The listener is removed before the servers are stopped, so a model event
                    // cannot schedule an update that restarts them. The stopped server fields are
                    // not reset here.
                    Settings.removeModelListener( ps );
                    IPv6ProxyServer server = ps.m_sshProxyServer;
                    if( server != null )
                        server.stop();

                    server = m_proxyProxyServer;
                    if( server != null )
                        server.stop();
                }
            }
        }
    }
    
    /**
     * Returns the configured port, which is 0 for automatic binding, and not the port actually
     * bound. It returns 0 when no proxy listener exists.
     */
    public static int getProxyProxyPort()
    {
        if( m_proxyProxyServer != null )
            return m_nProxyProxyPort;
        else    
            return DEFAULT_PORT;
    }
    
}
