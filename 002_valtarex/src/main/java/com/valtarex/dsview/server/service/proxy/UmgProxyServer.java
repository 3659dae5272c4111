/*
 * Starts and stops a group of static proxy subsystems as a small state machine shared by the whole
 * process. start moves STOPPED to STARTED through ACTING, loading properties, then tables for the
 * given ports, the network layer and timers; stop undoes these in reverse order from STARTED.
 */
package com.valtarex.dsview.server.service.proxy;

import com.valtarex.dsview.server.spaccess.dao.BlancePolicyFactory;
import com.valtarex.dsview.server.spaccess.dao.TableService;
import com.valtarex.dsview.server.spaccess.relay.NetWorkManager;
import com.valtarex.dsview.server.spaccess.task.TimerManager;
import com.valtarex.dsview.server.spaccess.utils.ProxyInfo;

import java.util.List;

public class UmgProxyServer {
	private static int status;
	public final static int STOPPED = 0x00;
	public final static int STARTED = 0x01;
	public final static int ACTING = 0x02;
	
	public static synchronized boolean start(List<Integer> ports) {
		// Any call made while STARTED or ACTING returns false without reinitializing.
		if(status != STOPPED) {
			return false;
		}
		status = ACTING;
		ProxyInfo.loadSystemPropery();
		TableService.init(ports, new BlancePolicyFactory());
		NetWorkManager.init();
		TimerManager.start(ports.size());
		status = STARTED;
		return true;
	}

	public static synchronized boolean stop() {
		if(status != STARTED) {
			return false;
		}
		status = ACTING;
		TimerManager.stop();
		NetWorkManager.destroy();
		TableService.destroy();
		status = STOPPED;
		return true;
	}

	public static int getStatus() {
		return status;
	}

	public static boolean isStarted() {
		return status == STARTED;
	}
}
