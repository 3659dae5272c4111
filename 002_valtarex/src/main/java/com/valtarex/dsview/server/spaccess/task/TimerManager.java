/*
 * Starts and stops one java.util.Timer that runs SessionExpiredTask repeatedly; start must be
 * called before stop, which cancels that timer.
 */
package com.valtarex.dsview.server.spaccess.task;

import com.valtarex.dsview.server.spaccess.utils.ProxyInfo;

import java.util.Timer;

public class TimerManager {
	 private static Timer sessionCleaner;
	
	 public static void start(int portNum) {
	    	sessionCleaner = new Timer();
	    	SessionExpiredTask sessionExpiredTask = new SessionExpiredTask();
	    	long period = ProxyInfo.getSessionTimeout(portNum);
	    	// The first sweep waits one full period, and a period of zero or less makes schedule
	    	// throw IllegalArgumentException.
	    	sessionCleaner.schedule(sessionExpiredTask, period, period);
	    }
	    
	    
	    public static void stop() {
	    	sessionCleaner.cancel();
	    }
}
