package com.valtarex.dsview.server.service.delegate;

import java.util.Properties;

/**
 * InterfaceTaskDelegate defines the interface for all classes that want
 * to support being delegated to.
 * <p>
 * Classes that implement this interface must take care to report an
 * appropriate return value to the caller, and report any errors that are
 * encountered while running (which will change the return value).
 * <p>
 * Classes that implement this class must inject its own task-specific information
 * into the contexts argument property collection in order for any of the istening
 * task initiators to process if. 
 *
 */
public interface InterfaceTaskDelegate
{
	// for reporting back to delegate service initiator
	public final static int STATE_START = 0;
	/**
	 * DelegateThread marks the context with STATE_RUN just before starting a delegate.
	 */
	public final static int STATE_RUN = 1;
	public final static int STATE_DONE = 2;
	public final static int STATE_STOP = 3;
	public final static int STATE_EXPIRED = 4;
	/**
	 * STATE_ERROR is far from the small sequential states, so new states can be added below it
	 * without colliding.
	 */
	public final static int STATE_ERROR = 500;
	
	/**
	 * runDelegate is the main entry-point to run the delegate.
	 * <p>
	 * It is responsible for managing the task's state in any way necessary
	 * and for setting the status for the task-monitoring service.
	 * 
	 * <br><br><b>POSTCONDITIONS:</b>
	 * <ul>
	 * <li>status updated</li>
	 * <li>suppled config props populated with task info</li>
	 * </ul>
	 * 
	 * @param lTaskOID OID for task, used by task-monitoring service
	 * @param lUserOID OID of user
	 * @param props Properties consisting of name-value pairs necessary for task execution
	 * @return integer indicating task-specific result (used by task-monitoring service)
	 */
	public int runDelegate(long lTaskOID, long lUserOID, Properties props);
	
	/**
	 * stop will interrupt a running delegate.
	 * 
	 * A task delegate must support being stopped. Some classes will have to divide
	 * their tasks up into multiple units in order to provide breathing room to check
	 * for being interrupted.
	 * 
	 */
	public void stop();
}
