/*
 * Holds the state of one delegate run: which delegate and task, the server that runs it, who asked
 * for it, its status, its timing and its results. buildContext chooses the local or remote
 * subclass by comparing the target guid with this server's guid. Status, results, the start time
 * and the delegate object are changed under a single lock. Status can leave only 0 or 1, so the
 * first other value is final and fixes the end time. Results are merged as they are reported, and
 * each report notifies the registered result listeners.
 */
package com.valtarex.dsview.server.service.delegate;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.lib.debug.Trace;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

abstract class AbsDelegateContext
	implements InterfaceDelegateContext
{
	/** the states of a context: pending, active, then one of the final ones the delegate reports */
	static final int STATE_START = InterfaceTaskDelegate.STATE_START;
	static final int STATE_RUN = InterfaceTaskDelegate.STATE_RUN;
	static final int STATE_COMPLETE = InterfaceTaskDelegate.STATE_DONE;
	static final int STATE_STOP = InterfaceTaskDelegate.STATE_STOP;
	/** the delegate's thread died or its target could not be reached */
	static final int STATE_ABORTED = 5;
	static final int STATE_ERROR = InterfaceTaskDelegate.STATE_ERROR;

	private long m_lStartTime;		// time when context switches from pending to active
	private long m_lEndTime;		// time when context switches from active to completed
	private long m_lCreateTime;		// time when context was created
	private String m_szTargetGuid;	// guid of the machine containing the task to perform the request
	private String m_szRequestorGuid;	// guid of the machine original that requested the target server to run a task
	/**
	 * Holds every server that asked for this context; it starts with the original requestor, and
	 * adding the same guid again has no effect.
	 */
	private Set m_hsRequestors;
	private String m_szMediator;
	private String m_szDelegate;		// name of delegate
	private long m_lTaskOid;
	private long m_lUserOid;
	private Properties m_propConfig;	// config properties
	/**
	 * Built once from target guid, delegate name and task oid, so two contexts with the same three
	 * values share an id.
	 */
	private String m_szCtxId;
	/**
	 * Starts at 0; setStatus, checkThreadStatus and isExpired treat 0 as pending and 1 as active.
	 */
	private int m_nStatus = 0;
	/**
	 * Guards status, results, start and end time and the task delegate, which are updated from
	 * different threads.
	 */
	private Object m_oStateLock = new Object();
	private InterfaceTaskDelegate m_td;
	private Properties m_results;
	/**
	 * When null, checkThreadStatus has no thread of its own to watch.
	 */
	protected Thread m_tDelegate;
	/**
	 * Number of whole MAX_ACTIVE_TIME periods the context has been active, refreshed by
	 * checkThreadStatus.
	 */
	private int m_nActiveCount;
	private ListenerList m_listeners = new ListenerList();

	public AbsDelegateContext( 	
								String szMediator,
								String szRequestorGuid,
								String szTargetGuid,
								String szDelegate,
								long lTaskOid,
								long lUserOid,
								Properties props)
	{
		m_hsRequestors = new HashSet();
		m_lTaskOid = lTaskOid;
		m_lUserOid = lUserOid;
		m_szMediator = szMediator;
		m_szTargetGuid = szTargetGuid;
		m_szRequestorGuid = szRequestorGuid;
		m_hsRequestors.add(m_szRequestorGuid);
		m_szDelegate = szDelegate;
		m_szCtxId = TaskDelegateService.buildObjectId(m_szTargetGuid, m_szDelegate, m_lTaskOid);
		m_propConfig = props;
		m_lCreateTime = System.currentTimeMillis();
		Trace.logInfo("AbsDelegateContext: CTOR", 
				"oid: " + lTaskOid 
				+ " target guid: " + m_szTargetGuid 
				+ " requestor guid: " + m_szRequestorGuid
				+ " delegate: " + m_szDelegate);
	}
	
	public String getContextId()
	{
		return m_szCtxId;
	}

	public long getTaskOid()
	{
		return m_lTaskOid;
	}
	
	public long getUserOid() {
		return m_lUserOid;
	}

	public String getDelegateName() {
		return m_szDelegate;
	}

	/**
	 * The first delegate set is kept; later calls, including with null once one is set, are
	 * ignored.
	 */
	public void setTaskDelegate(InterfaceTaskDelegate td)
	{
		synchronized (m_oStateLock) {
			if (m_td == null) {
				m_td = td;
			}
		}
	}
	
	public InterfaceTaskDelegate getTaskDelegate()
	{
		return m_td;
	}

	public Properties getConfig() {
		return m_propConfig;
	}

	/**
	 * Example: 0 to 1 changes the status without an end time. 1 to STATE_ABORTED records the end
	 * time. After that every call is ignored, so a final status cannot be overwritten.
	 */
	public void setStatus(int nStatus)
	{
		Trace.logInfo("AbsDelegateContext:setStatus", 
				"status: " + nStatus 
				+ " oid: " + getTaskOid() 
				+ " target guid: " + m_szTargetGuid
				+ " delegate: " + getDelegateName());
		
		synchronized (m_oStateLock)
		{
			// only pending (0) or active (1) contexts may change status
			if (m_nStatus == 0 
					|| m_nStatus == 1)
			{
				m_nStatus = nStatus;
				if (m_nStatus != 0 
						&& m_nStatus != 1)
				{
					m_lEndTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Null results are ignored and fire no event. The first object is kept as given, and later
	 * ones are merged into it, later values winning on equal keys. Listeners are notified while
	 * the lock is held.
	 */
	public void setResults(Properties results)
	{
		synchronized (m_oStateLock) {
			
			if (results != null) {
				if (m_results == null) {
					m_results = results;
				} else {
					m_results.putAll(results);
				}
				fireResultUpdateEvent(new ResultEvent(this));
			}
			
		}		
	}

	public Properties getResults()
	{
		synchronized (m_oStateLock) {
			return m_results;
		}
	}
	
	public int getStatus()
	{
		synchronized (m_oStateLock) {
			return m_nStatus;
		}
	}
	
	public String getTargetGuid() { 
		return m_szTargetGuid; 
	}
	
	public String getRequestorGuid() {
		return m_szRequestorGuid;
	}
	
	public Iterator getRequestors()
	{
		return m_hsRequestors.iterator();
	}
	
	public void addRequestor(String szRequestor)
	{
		m_hsRequestors.add(szRequestor);
	}
	
	public String getMediator()
	{
		return m_szMediator;
	}
	
	public void setMediator(String szMediator)
	{
		m_szMediator = szMediator;
	}
	
	/**
	 * Only the first nonzero start time sticks. The end time is set to match, so end minus start
	 * reads 0 until setStatus records completion.
	 */
	public void setStartTime(long lStartTime)
	{
		synchronized (m_oStateLock) {
			if (m_lStartTime == 0) {
				m_lStartTime = lStartTime;
				m_lEndTime = m_lStartTime;
			}
		}
	}
	
	public long getStartTime()
	{
		return m_lStartTime;
	}

	public long getEndTime()
	{
		return m_lEndTime;
	}
	
	public int getActiveCount() {
		return m_nActiveCount;
	}
	
	/**
	 * Only active contexts are checked. It returns -1 when the watched thread has died, or when
	 * there is no thread and requestor and target are the same server. It returns the active count
	 * when there is no thread and the requestor is another server, or when the live thread has run
	 * at least one MAX_ACTIVE_TIME. It returns 0 otherwise. Example: active for 2.5 times
	 * MAX_ACTIVE_TIME gives a count of 2.
	 */
	public int checkThreadStatus() 
	{
		if (m_nStatus == 1) {
			long lActiveTime = System.currentTimeMillis() - m_lStartTime;
			m_nActiveCount = new Long(lActiveTime / MAX_ACTIVE_TIME).intValue();
			Trace.logInfo("AbsDelegateContext:checkThreadStatus", 
					"active time: " + lActiveTime
					 +" count: " + m_nActiveCount);
				
			if (m_tDelegate == null) {
				// local thread or underlying thread is handled/monitored by the delegate that
				// is being run on the remote machine
				if(m_szRequestorGuid.equalsIgnoreCase(m_szTargetGuid)) {
					return -1;
				} else {
					return m_nActiveCount;
				}
			} else if (!m_tDelegate.isAlive()) {
				Trace.logInfo("AbsDelegateContext:checkThreadStatus", "Thread  " 
						+ m_tDelegate.getName() + " has died!");
				return -1;
			} else if (m_nActiveCount >= 1) { 
				Trace.logInfo("AbsDelegateContext:checkThreadStatus", "Thread  " 
						+ m_tDelegate.getName() 
						+ " has been in RUN state for too long!"); 
				return m_nActiveCount; 
			}
		}
		return 0;
	}
	
	/**
	 * Only a context still pending can expire, measured from creation, not from start.
	 */
	public boolean isExpired() {
		if (m_nStatus == 0 
				&& (System.currentTimeMillis() - m_lCreateTime) > MAX_EXPIRATION) {
			return true;
		}
		return false;
	}
	
	public static InterfaceDelegateContext buildContext(String szMediator, 
														String szRequestorGuid,
														String szTargetGuid,
														String szDelegate,
														long lTaskOid,
														long lUserOid,
														Properties props)
	{
		// The guid comparison ignores case, so a target guid differing from this server's only in
		// case still gets a local context.
		if (DSViewServer.getThisServer().getGuid().equalsIgnoreCase(szTargetGuid)) {
			return new LocalDelegateContext(szMediator, szRequestorGuid, szTargetGuid, 
					szDelegate, lTaskOid, lUserOid, props);
		} else {
			return new RemoteDelegateContext(szMediator, szRequestorGuid, szTargetGuid, 
					szDelegate, lTaskOid, lUserOid, props);
		}
	}
	
	public void addResultListener(InterfaceDelegateResultL l) {
		m_listeners.add(l);
	}

	public void removeResultListener(InterfaceDelegateResultL l) {
		m_listeners.remove(l);
	}

	/**
	 * Entries that are not InterfaceDelegateResultL are skipped rather than failing the dispatch.
	 */
	private void fireResultUpdateEvent(ResultEvent re) {
		Object each;
		for (Iterator it = m_listeners.snapshot(); it.hasNext(); ) {
			each = it.next();
			if (each instanceof InterfaceDelegateResultL) {
				((InterfaceDelegateResultL)each).resultReportedEvent(re);
			}
		}
	}		
}
