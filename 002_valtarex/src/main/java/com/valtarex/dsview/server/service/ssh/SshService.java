package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.logger.InterfaceSysLogEventL;
import com.valtarex.dsview.server.service.logger.SysLogException;
import com.valtarex.dsview.server.service.logger.SystemLogService;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * This class will read from the Settings table in the database for the ssh information.
 * It starts, stops or restarts the SSH server when those settings change.
 *
 */
public class SshService implements Runnable, ModelListener, InterfaceSysLogEventL
{
   /**
    * The path is relative, so it resolves against the process working directory. If the file is
    * missing or unreadable, the built-in defaults apply.
    */
   private static String PORTS_CFG_FILE = "../bin/ports.properties";
   
	public final static int DEFAULT_PORT;
   public final static int DEFAULT_SYSLOG_PORT;
   
	public final static int SSH_DISABLED = 0;
	public final static int SSH_ENABLED = 1;

	private static SshService m_instance;

	private long m_lSettingsOid = -1;
	private SshServer m_server;
	private int m_nPort = DEFAULT_PORT;		
	private int m_nStatus = SSH_DISABLED;
	private int m_nLocalForwardingPort = DEFAULT_SYSLOG_PORT;	
	private boolean m_bNeedsUpdate = false;
	
	/**
	 * Loads the default SSH and syslog ports once. A non-numeric value in the file makes parseInt
	 * throw here and fails class initialization.
	 */
	static
	{
	   Properties properties = new Properties();
	   
	   FileInputStream fis = null;
	   try
	   {
           fis = new FileInputStream(PORTS_CFG_FILE);
           properties.load(fis);
	   }
	   catch (IOException ioe)
	   {
	   }
	   finally
	   {
	       try
         {
            // fis is null when opening failed; the resulting exception is swallowed by the catch
            // below.
            fis.close();
         }
         catch (Exception e)
         {
         }
	   }

		DEFAULT_PORT = Integer.parseInt(properties.getProperty("ssh", "4122"));
		DEFAULT_SYSLOG_PORT = Integer.parseInt(properties.getProperty("syslog", "4514"));
	}
	
	/**
	 * Registers both listeners before the first update so that no settings change is missed during
	 * startup.
	 */
	private SshService()
	{
		Settings.addModelListener(this);
		// addSystemLoggerListener
		SystemLogService.getInstance().addEventListener(this);
		updateService();
	}
	
	/**
	 * Coalesces bursts of events: at most one update thread is pending at a time, and run clears
	 * the flag before reading settings, so any later change schedules a fresh run.
	 */
	private synchronized void updateService()
	{
		if (!m_bNeedsUpdate)
		{
			m_bNeedsUpdate = true;
			new Thread(this, "SshService - Update").start();
		}
	}

	synchronized public void modelEvent(Class modelClass, long lOid, String szEvent)
	{
		// Reacts to events on our own settings row, or to any insert while no row is known yet, so
		// a first-time "SystemServer" row gets picked up.
		if (lOid == m_lSettingsOid)
			updateService();
		else if (m_lSettingsOid == -1 && szEvent.equals(ModelListener.EVENT_INSERT))
			updateService();	
	}
	
	public void run()
	{
		synchronized (this)
		{
			m_bNeedsUpdate = false;
		}

		// Update SSH configuration
		try
		{
			Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
			int nNewPort = DEFAULT_PORT;
			int nNewStatus = SSH_DISABLED;
			
			synchronized (this)
			{
				if (set == null)
					m_lSettingsOid = -1;
				else
				{
					m_lSettingsOid = set.getOid();
					
					try
					{
						// A non-numeric "sshPort" leaves the default port in place.
						nNewPort = Integer.parseInt(set.getProperty("sshPort", ""+DEFAULT_PORT));
					} catch (NumberFormatException nx) { }
					
					String szSshStatus = set.getProperty("sshStatus", "disabled");
					
					if (szSshStatus.equals("enabled"))
						nNewStatus = SSH_ENABLED;
					else
						nNewStatus = SSH_DISABLED;
				}
					
				if (m_server == null)
				{
					m_server = new SshServer();
					
					m_server.allowLocalForwardingTo(Utils.getLocalHostAddress());
				}
					
				// Forwarding rules are reset only when the server was, or is now, stopped and then
				// comes back enabled with syslog running.
				boolean bServerStopped = (m_nStatus == SSH_DISABLED);
                
				// Stop it if running and either the ports changed or the status 
				// changed to disabled
				if ((nNewPort != m_nPort || nNewStatus == SSH_DISABLED) && 
					m_server != null && m_server.isRunning())
				{
					m_server.stop();
					bServerStopped = true;
				}
				
				// Start it if not running and we are enabled
				if (nNewStatus != SSH_DISABLED && m_server != null && !m_server.isRunning())
					m_server.start(nNewPort);
				
				// Update local-forwarding ports to match current syslog port
				// if server has just been restarted			
				if (bServerStopped && nNewStatus == SSH_ENABLED && SystemLogService.getInstance().isRunning())
				{ 
					int nNewLocalForwardingPort = SystemLogService.getInstance().getPort();
				      m_server.denyAllLocalForwardingPorts();
				      m_server.allowLocalForwardingPort(nNewLocalForwardingPort);
				    m_nLocalForwardingPort = nNewLocalForwardingPort;
				}
	
				m_nPort = nNewPort;
				m_nStatus = nNewStatus;
			}
		} catch (SQLException sqle)
		{
			Trace.logError("SshService:run", "Could Not Update SSH Configuration", sqle);
		} catch (Exception e)
		{
			Trace.logError("SshService:run", "Could Not Start SSH Server", e);
		}
	}

	/**
	 * If the service is running this will return the port that it is on.
	 * It will return the last value used.
	 * @return Port Number
	 */
	public static int getPort()
	{
		// With no instance yet, this reports the configured default port.
		if (m_instance == null)
			return DEFAULT_PORT;
		
		synchronized (m_instance)
		{
			return m_instance.m_nPort;
		}
	}

	/**
	 * This will determin if the Ssh server is running or not
	 * @return true if the server is still listening. 
	 */
	public static boolean isRunning()
	{
		// m_server is read outside the lock here, so this check is a snapshot only.
		if (m_instance == null  ||  m_instance.m_server == null)
			return false;
		
		synchronized (m_instance)
		{
			return m_instance.m_server.isRunning();
		}
	}

	public synchronized void updateEvent(Map mapCtx)
	{
		// Ignores missing, non-positive or unchanged ports. The stored port is updated even when
		// the server is absent, so a later restart uses it.
		Integer nNewLocalForwardingPort = (Integer)mapCtx.get("syslogPort");
		if (nNewLocalForwardingPort != null && 
				nNewLocalForwardingPort.intValue() > 0 &&
				nNewLocalForwardingPort.intValue() != m_nLocalForwardingPort)
		{
			m_nLocalForwardingPort = nNewLocalForwardingPort.intValue();
		
			// Update local-forwarding ports to match current syslog port if server
			// is running
			if (SystemLogService.getInstance().isRunning() && m_server != null)
			{
			      m_server.denyAllLocalForwardingPorts();
			      m_server.allowLocalForwardingPort(nNewLocalForwardingPort.intValue());
			}
		}	
	}

	public synchronized void errorEvent(SysLogException sle)
	{
	}

	/**
	 * Status 0 and 2 block all forwarding. Status 1 reopens only the last known syslog port. Other
	 * values leave the rules as they are.
	 */
	public synchronized void statusEvent(final int nStatus, Map mInfo)
	{
		// syslog status 0 or 2: no forwarding to the syslog port
		if ((nStatus == 0 || nStatus == 2) && m_server != null)
		{
			m_server.denyAllLocalForwardingPorts();
		}
	
		// syslog status 1: forward only to the current syslog port
		if (nStatus == 1 && m_server != null)
		{
			m_server.denyAllLocalForwardingPorts();
			m_server.allowLocalForwardingPort(m_nLocalForwardingPort);
		}
	}
	
	/**
	 * Implements service start-up mechanism.
	 */
	public static final class Startup implements Runnable
	{
		public void run()
		{
			// Locking on the class keeps startup and shutdown from interleaving, so at most one
			// instance exists.
			synchronized (SshService.class)
			{
				if (m_instance == null)
					m_instance = new SshService();
					
			}
		}
	}
	
	/**
	 * Implements service shutdown mechanism.
	 */
	public static final class Shutdown implements Runnable
	{
		public void run()
		{
			synchronized (SshService.class)
			{
				SshService ss = m_instance;
				m_instance = null;
				
				if (ss != null)
				{
					// The system-log listener is not removed here.
					Settings.removeModelListener(ss);
					
					SshServer server = ss.m_server;
					if (server != null  &&  server.isRunning())
						server.stop();
				}
			}
		}
	}
}
