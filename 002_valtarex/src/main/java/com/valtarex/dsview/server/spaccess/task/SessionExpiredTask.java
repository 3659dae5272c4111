/*
 * Periodic job that asks the user-session DAO for the expired sessions and hands each one to
 * NetWorkManager.closeSession, which closes it; TimerManager schedules it.
 */
package com.valtarex.dsview.server.spaccess.task;

import com.valtarex.dsview.server.spaccess.dao.TableService;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.relay.NetWorkManager;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

class SessionExpiredTask extends TimerTask {
	static Logger logger = Logger.getLogger(SessionExpiredTask.class);
	@Override
	public void run() {
		 // An exception escaping run cancels the owning Timer, so no later sweeps would run.
		 List<UserSession> list = TableService.getUserSessionDAO().getListOfExpiredSessions();
		 Iterator<UserSession> it = list.iterator();
		 while(it.hasNext()){
			 UserSession userSession = it.next();
			 NetWorkManager.closeSession(userSession);
		 } 
	}
}
