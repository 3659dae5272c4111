package com.valtarex.genericPduPlugin.network;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Observer;

/**
 * This class represents a secure (Asmp) session with the Appliance.
 */
public class AsmpConnection 
{
	// trace contexts
	public static final String TRACE_CONTEXT = "AsmpConnection";

	// help with trace context names
	public static final String CNAME = "AsmpConnection";

	/**
	 * Sends an SNMP request over the ASMP session.
	 * 
	 * @return the result of the session's SNMP request
	 */	
	public int 
	asmpRequest(SnmpRequest rqst) throws ExceptionRequestFailed
	{
		// Fails fast when no session was opened or it was already closed; callers get an exception
		// rather than a null dereference.
		if (m_asmpsession != null)
			return (m_asmpsession.snmpRequest(rqst));
		throw new ExceptionRequestFailed("No ASMP Session");
		
	}
	
	/**
	 * Used for reporting success of a multi-step operation
	 */
	public static final int SUCCESS = 1;
	
	/**
	 * Used for reporting error during a multi-step operation
	 */
	public static final int ERROR = 2;
	
	/**
	 * Used when a multi-step operation that was in progress was canceled
	 */
	public static final int CANCELED = 3;

	/**
	 * Default ASMP login timeout in seconds.
	 */
	public static final int DFLT_LOGIN_TIMEOUT = 30;
	
	/**
	 * InetAddress of the Appliance
	 */
	protected InetAddress m_iaApplianceIp;
	
	/**
	 * Secure session with Appliance
	 */
	protected ThreadAsmpSession m_asmpsession;
	
	/**
	 * Thread instance used to create open session
	 */
	protected ThreadCreateConnection m_tccOpenSession;
	
	/**
	 * Flag used to cancel thread instance of create connection
	 */
	protected boolean m_bStartupCanceled;
	
	/**
	 * indicator of whether or not the ASMP session has been initialized
	 */
	protected boolean m_bSslSessionStarted = false;
	
	
	/**
	 * Thread used to open a secure session with the Appliance.
	 * The operation can be flagged as canceled while in progress.
	 */
	class ThreadCreateConnection extends Thread 
	{
		
		/**
		 * Set from another thread by cancelConnectionCreation; it is not volatile, so run may not
		 * see the change promptly.
		 */
		protected boolean m_bConnectCancelled = false;
		
	/**
	 * Runs the blocking session start off the caller's thread, then wakes anyone waiting on the
	 * enclosing AsmpConnection whether the start succeeded or failed.
	 */
	public void
		run ()
	{
	
		try {
			
			// Cleared first so waiters woken after a failure see false rather than a value left
			// over from an earlier attempt.
			m_bSslSessionStarted = false;

			/*
			 * Notes:  1.  instantiate handler with wait == true to cause StartSession to block until
			 * 				the connection is established and login performed.
			 * 
			 *  2.  the keep alive is set 5 seconds longer than the login timeout.
			 */
			m_asmpsession = new ThreadAsmpSession(m_iaApplianceIp, true, 30000);
			// Both properties must be set before startSession, since the session logs in during
			// that call.
			m_asmpsession.setProperty("LOGIN_TIMEOUT", Integer.toString((m_loginTimeout)));
			// Keep-alive is always five seconds past the login timeout; with the default of 30
			// this gives 35.
			m_asmpsession.setProperty("KEEP_ALIVE", Integer.toString((m_loginTimeout + 5)));

			// Cancellation is only checked once, between setup and start; a cancel that arrives
			// after this point does not interrupt startSession.
			if (m_bConnectCancelled && m_asmpsession != null)
					m_asmpsession.stopThread();

			// start session
			m_asmpsession.startSession();
			
			// Reached only when startSession returns without throwing, so true means login
			// completed.
			m_bSslSessionStarted = true;

		}
		catch (IOException ioe)
		{
			// Failures are logged, not rethrown; a thread's exception has no caller, so waiters
			// must check the session state themselves.
			Trace.logError(CNAME, "Error while creating ASMP session: " + ioe.getMessage(), ioe);
		}
		catch (Throwable t)
		{
			//failed to get the ASMP session - log exception
			Trace.logError(CNAME, "Error while creating ASMP session: " + t.getMessage(), t);
		}
		finally
		{
			//clear out the connection thread reference
			m_tccOpenSession = null;
		
		}

		// notify waiting threads that openConnection is complete
		synchronized (AsmpConnection.this) 
		{
			// notifyAll must hold the monitor of the object being notified, hence the synchronized
			// block on the outer instance.
			AsmpConnection.this.notifyAll();
		}

		
	} //end run()
	
		
		/**
		 * Method to cancel connection creation in process
		 */
		public void
		cancelConnectionCreation ()
		{
			// This only sets a flag; the running thread reads it once before starting the session.
			m_bConnectCancelled = true;
		}
	}
	



	/**
	 * Default login timeout for ASMP session.
	 */
	protected int m_loginTimeout = DFLT_LOGIN_TIMEOUT;

	
	/**
	 * Constructor using the default ASMP login timeout.
	 */
	public AsmpConnection() 
	{
		// The login timeout stays at DFLT_LOGIN_TIMEOUT (30 seconds).
		super();
	}

	/**
	 * Constructor used to create a <code>AsmpConnection</code> with 
	 * the specified ASMP login timeout.
	 * 
	 * @param loginTimeoutInSeconds 
	 * 		the login timeout in seconds to use for ASMP set login.
	 */
	public AsmpConnection(int loginTimeoutInSeconds) 
	{
		super();
		// The value is passed through unchecked; zero or a negative number reaches the session as
		// is.
		m_loginTimeout = loginTimeoutInSeconds;
	}

	/**
	 * Method to open a "secure" session with the Appliance.
	 * This method should <b>NOT</b> be used to create connections 
	 * shared by multiple threads.
	 */
	public void 
	openAnonymousConnection(InetAddress iaApplianceIp) throws ExceptionRequestFailed, IOException
	{
		// Any earlier session in m_asmpsession is replaced without being stopped or logged out.
		m_iaApplianceIp = iaApplianceIp;
	
		// instantiate handler with wait == false
		m_asmpsession = new ThreadAsmpSession(m_iaApplianceIp, false, 30000);
		// Set before startSession so the login uses this connection's timeout; no keep-alive is
		// set on this path.
		m_asmpsession.setProperty("LOGIN_TIMEOUT", Integer.toString((m_loginTimeout)));
		
		m_asmpsession.startSession();
	}



	/**
	 * Method to open a "secure" session with the Appliance.
	 * This method should <b>NOT</b> be used to create connections 
	 * shared by multiple threads.
	 */
	public void 
	openAnonymousConnection(InetAddress iaApplianceIp, int nRetries, int nRetryDelay) throws ExceptionRequestFailed, IOException
	{
		// As in the single-argument overload, any earlier session is overwritten without being
		// closed.
		m_iaApplianceIp = iaApplianceIp;
	
		// The retry count and delay are passed unchanged to the session for its own connect
		// attempts.
		m_asmpsession = new ThreadAsmpSession(m_iaApplianceIp, false, 30000, nRetries, nRetryDelay);
		m_asmpsession.setProperty("LOGIN_TIMEOUT", Integer.toString((m_loginTimeout)));
		
		m_asmpsession.startSession();

	}

	/**
	 * True means a session object exists, not that the login succeeded or that the link is still
	 * up.
	 */
	public boolean isConnected() {
			
			if(m_asmpsession != null)
				return true;
			else
				return false;
	}
	/**
	 * Method used to add an observer to the ASMP session.
	 * 
	 * <br><b>Design notes:</b>
	 *  <br> calls m_asmpsession.addObserver(Observer observer)
	 *   
	 * @param observer the <code>java.util.Observer</code> to add
	 */
	public void addSessionObserver(Observer observer)
	{
		// Throws NullPointerException if called before a session is opened or after it is closed.
		m_asmpsession.addObserver(observer);
	}

	/**
	 * Method used to remove an observer from the ASMP session.
	 * 
	 * <br><b>Design notes:</b>
	 *  <br> calls m_asmpsession.removeObserver(Observer observer)
	 * 
	 * @param observer the <code>java.util.Observer</code> to remove
	 */
	public void removeSessionObserver(Observer observer)
	{
		// Same precondition as addSessionObserver: a session must currently be open.
		m_asmpsession.removeObserver(observer);
	}


	
	/**
	 * Method to close the ASMP session
	 */
	public void
	closeAsmpSession() throws ExceptionRequestFailed
	{
		// if channel not created then return
		if (m_asmpsession != null)
		{
			//logout ASMP
			m_asmpsession.logout();
			//close the ASMP session
			m_asmpsession.stopThread();
			
			// clear reference to session so it can be GC'ed 
			m_asmpsession = null;
		}
	}
	
	
	/**
	 * Method to return the IP address of the associated appliance
	 * 
	 * @return <code>InetAddress</code> representing the IP address of the appliance
	 */
	public InetAddress
	getIpAddress ()
	{
		// Null until one of the open methods has run.
		return m_iaApplianceIp;		
	}


	/**
	 * Method to return the ThreadAsmpSession
	 * 
	 * @return <code>ThreadAsmpSession</code> representing the connection 
	 */
	public ThreadAsmpSession
	getAsmpSession ()
	{
		// May be null; closeAsmpSession clears it.
		return m_asmpsession;		
	}


}
