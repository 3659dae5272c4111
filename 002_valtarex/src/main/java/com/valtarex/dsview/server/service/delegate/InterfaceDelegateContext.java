/*
 * Read-only view of one delegate run: who asked for it and what it targets, which delegate runs
 * with what config, and its results, status and timing.
 */
package com.valtarex.dsview.server.service.delegate;

import java.util.Iterator;
import java.util.Properties;

public interface InterfaceDelegateContext
{
	final int THREAD_DIED = -1;
	final int THREAD_OK = 0;
	/**
	 * Both limits are read from system properties once, when the class loads, and are in
	 * milliseconds; Long.getLong falls back to the default if a property is absent or not a
	 * number.
	 */
	final long MAX_EXPIRATION = Long.getLong("tds.max.expiration", 300000L).longValue();  // 5Min
	final long MAX_ACTIVE_TIME = Long.getLong("tds.max.activetime", 900000L).longValue(); // 15Min
	
	/**
	 * get the total number of active threads
	 */
	public int getActiveCount();
	
	public String getContextId();
	
	public long getTaskOid(); 
	
	public long getUserOid(); 
	
	public String getDelegateName();
	
	public Properties getConfig();
	
	public String getRequestorGuid();

	public Iterator getRequestors();
	
	public String getMediator();
	
	public Properties getResults();
	
	public int getStatus();
	
	public String getTargetGuid();
	
	public InterfaceTaskDelegate getTaskDelegate();
	
	public boolean isExpired();
	
	public long getStartTime();
	
	public long getEndTime();
}
