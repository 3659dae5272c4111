/*
 * Sends one NMM message to a configured server and waits for its result callback. The constructor
 * reads remoteguid and unitoid from the servlet's properties and starts CallerThread, which queues
 * a message carrying the unit oid with the NmmService dispatcher. It then polls m_hasResult, which
 * notifyOfResult sets.
 */
package com.valtarex.dsview.server.servlet.tests;

import com.valtarex.dsview.server.service.nmm.NmmMessage;
import com.valtarex.dsview.server.service.nmm.NmmMessageStatusListener;
import com.valtarex.dsview.server.service.nmm.NmmService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageTest implements NmmMessageStatusListener {
	TestServlet ts;
	/**
	 * Set by notifyOfResult and read by the constructor's loop to stop waiting.
	 */
	boolean m_hasResult = false;
	String m_remoteGUID = null;
	String m_unitOid = null;

	/**
	 * The wait lasts at most TRIES times WAIT_TIME, 50 × 500 ms = 25 seconds.
	 */
	final static int TRIES = 50;
	final static int WAIT_TIME = 500;		// Milliseconds

	// Send a message from this server to the specified server.
	MessageTest(TestServlet testServlet) {
		ts = testServlet;
		
		println("Entered MesageTest");
		m_remoteGUID = getProperty("remoteguid");
		m_unitOid = getProperty("unitoid");

		// A missing property ends the test after getProperty has printed its warning. The value
		// local is turned into a null id, which sends the message to this server.
		if ((m_remoteGUID == null) || (m_unitOid == null))
			return;
		if (m_remoteGUID.equals("local"))
			m_remoteGUID = null;
		
		new CallerThread("MessageTest").start();
		
		println("Returned from thread. Now waiting for callback.");
		ts.out().flush();
		
		for(int i = 0;  i < TRIES;  i++) {
			if (m_hasResult) {
				println("Got result. Done waiting.");
				return;
			}
			try {
	    		Thread.sleep(WAIT_TIME);
	    	}
			catch(Exception ex) { }
		}
		println("Never got result.");
	}
	
	private class CallerThread extends Thread {
		CallerThread(String name) {
			super(name);
		}
		public void run() {
			String serverId = m_remoteGUID;
			Object requestObj = new Object();
			Map controllerMap = getControllerMap();
			Map entityMap = Collections.EMPTY_MAP;
			Map infoMap = new HashMap();
			String displayServer = (serverId==null)? "local" : serverId;
			println("Requesting data from: '" + (displayServer) + "' within thread.");
			getExtendedData(serverId, requestObj, controllerMap, entityMap, infoMap);
		}
	}
	
	/**
	 * Long.valueOf throws NumberFormatException for a non-numeric unitoid. Inside CallerThread
	 * this ends the thread before queuing, so the poll runs out and reports no result.
	 */
	private Map getControllerMap() {
		Map cMap = new HashMap();
		// the unit's oid, as the message consumers read it
		cMap.put("AvctOid", Long.valueOf(m_unitOid));
		return(cMap);
	}
	
	// Specify null for dsviewServerID if the data request is to go to the local server.
    public void getExtendedData(String dsviewServerID, Object requestObj, Map controllerMap, Map entityMap, Map infoMap) {
        // Passes this as the listener argument, so the result is expected through notifyOfResult.
        NmmMessage nmmMessage = new NmmMessage(dsviewServerID, requestObj, controllerMap, entityMap, infoMap, this);
        NmmService.getInstance().getNmmMessageDispatcher().addNmmMessage(nmmMessage);        
    }

    // This is where we get our response.
	public void notifyOfResult(NmmMessage message, String resultStatus,	Map result) 
	{
		this.m_hasResult = true;
		println("Notification result status: " + resultStatus);
		if (result == null)
			println("result was null");
		else if (result.isEmpty())
			println("result map is empty");
		else
			println("Result map: " + result.toString());
	}

	private void println(String msg) {
		ts.println(msg);
	}
	
	
	// Return the specified property or null.
	private String getProperty(String propName) {
		String propValue = ts.properties().getProperty(propName);
		if (propValue == null) {
			println("<font color=\"red\">No property '" + propName + "' in properties file." + "</font>");
		}
		return(propValue);
	}
}
