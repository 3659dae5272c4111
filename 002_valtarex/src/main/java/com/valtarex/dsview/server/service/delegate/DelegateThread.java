/*
 * Runs one task delegate on its own daemon thread. The constructor copies the task details from
 * the context and loads the delegate class by name. It then records the delegate, the start time
 * and the running state in the context, gives the context this thread and starts itself. If the
 * class cannot be loaded, it reports an error status to TaskDelegateService and the thread never
 * starts. run executes the delegate and reports its final status the same way.
 */
package com.valtarex.dsview.server.service.delegate;

import com.valtarex.lib.debug.Trace;

import java.util.Properties;

class DelegateThread extends Thread
{
	private String m_szDelegateClass = null;

	private InterfaceTaskDelegate m_td = null;

	private Properties m_propsConfig = null;

	private String m_szTargetGuid = null;

	private long m_lTaskOID;

	private long m_lUserOID;

	public DelegateThread (InterfaceDelegateContext dc)
	{
		super();

		// save our delegate id and target guid for possible error
		// reporting
		m_szTargetGuid = dc.getTargetGuid();
		m_szDelegateClass = dc.getDelegateName();
		m_propsConfig = dc.getConfig();
		m_lTaskOID = dc.getTaskOid();
		m_lUserOID = dc.getUserOid();

		Trace.logInfo("DelegateThread:CTOR", "guid:" + m_szTargetGuid + " task OID: " + m_lTaskOID + " delegate: " + m_szDelegateClass);

		// setDaemon must come before start(), or it throws; as a daemon, a delegate that is still
		// running does not keep the JVM alive.
		try
		{
			// become a daemon thread
			setDaemon(true);

			// The delegate name must be a loadable class name with an accessible no-argument
			// constructor. An unknown name, an abstract class or an inaccessible constructor ends
			// in one of the three catch blocks below, with m_td still null.
			m_td = (InterfaceTaskDelegate) Class.forName(m_szDelegateClass).newInstance();

			// initialize the context with our start state
			((AbsDelegateContext) dc).setTaskDelegate(m_td);
			((AbsDelegateContext) dc).setStartTime(System.currentTimeMillis());
			((AbsDelegateContext) dc).setStatus(InterfaceTaskDelegate.STATE_RUN);

			// set the thread's name, for identification purposes
			setName("delegate[" + dc.getContextId() + "]");

			// give the context our thread reference
			((LocalDelegateContext) dc).setDelegateThread(this);

			Trace.logInfo("DelegateThread:CTOR", "Thread name: " + getName());

			// thread instantiation looks cool - now run it
			start();
		}
		catch (InstantiationException ie)
		{
			Trace.logError("DelegateThread:CTOR", "Could not instantiate class!", ie);
			// The status is sent as a decimal string, so STATE_ERROR becomes "500"; the thread was
			// never started, so run never executes.
			TaskDelegateService.getInstance().updateStatus(m_lTaskOID, m_szTargetGuid, m_szDelegateClass, Integer.toString(InterfaceTaskDelegate.STATE_ERROR), null);
		}
		catch (IllegalAccessException iae)
		{
			Trace.logError("DelegateThread:CTOR", "Could not instantiate class!", iae);
			TaskDelegateService.getInstance().updateStatus(m_lTaskOID, m_szTargetGuid, m_szDelegateClass, Integer.toString(InterfaceTaskDelegate.STATE_ERROR), null);
		}
		catch (ClassNotFoundException cnfe)
		{
			Trace.logError("DelegateThread:CTOR", "Could not instantiate class!", cnfe);
			TaskDelegateService.getInstance().updateStatus(m_lTaskOID, m_szTargetGuid, m_szDelegateClass, Integer.toString(InterfaceTaskDelegate.STATE_ERROR), null);
		}
	}

	public void run ()
	{
		// runDelegate blocks this thread until the delegate finishes or is stopped.
		int nStatus = m_td.runDelegate(m_lTaskOID, m_lUserOID, m_propsConfig);

		Trace.logInfo("DelegateThread:run", "Thread: " + getName() + " reporting status: " + nStatus);
		// Only DONE, STOP and ERROR count as final states; any other return value, such as
		// STATE_RUN (1) or 7, is reported as STATE_ERROR.
		if (nStatus != InterfaceTaskDelegate.STATE_DONE && nStatus != InterfaceTaskDelegate.STATE_STOP && nStatus != InterfaceTaskDelegate.STATE_ERROR)
			nStatus = InterfaceTaskDelegate.STATE_ERROR;

		TaskDelegateService.getInstance().updateStatus(m_lTaskOID, m_szTargetGuid, m_szDelegateClass, Integer.toString(nStatus), null);

	}
}
