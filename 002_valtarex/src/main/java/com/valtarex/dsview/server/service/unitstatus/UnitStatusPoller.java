package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.action.system.server.unitsync.UnitSyncGlobalSettingsHelper;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.DialupFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionFeatureInterface;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncController;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Daemon thread that starts one polling cycle at a time. Each cycle queues one StatusPolling task
 * per eligible controller unit onto a pool whose size comes from UnitStatusHelper.
 */
public class UnitStatusPoller implements Runnable {

	private static final String TRACE_CONTEXT = "UnitStatusPoller";

	private Thread m_thread = null;

	/**
	 * Interval in milliseconds for re-checking whether the previous cycle has finished. Default is
	 * 5000.
	 */
	private static final long STATUS_POLLER_CHECKS_SLEEP = Long.parseLong(System
			.getProperty("STATUS_POLLER_CHECKS_SLEEP", Long.toString(5000L)));

	private ThreadPool m_threadpoolStatusPollers = null;

	/**
	 * Monitor and value for the quiet time between cycles. updatePollingSettings replaces the
	 * object, so a waiter and a notifier may hold different monitors.
	 */
	private Long m_lQuietTime = new Long(0);

	/*
	 * Hardcoded time out threshold of 8 hours for RDP and VNC sessions. This
	 * is not configurable.
	 */
	private final long m_RDP_VNC = 28800000L; // 8 hours

	/**
	 * The thread starts inside the constructor, so run() may begin before the constructor returns.
	 */
	public UnitStatusPoller() {

		m_thread = new Thread(this, "Unit Status Poller");
		m_thread.setPriority(Thread.MIN_PRIORITY);
		m_thread.setDaemon(true);
		m_thread.start();
	}

	/*
	 * This is the thread that controls when the next polling loop happens. The
	 * service may control how many pollers exist in the pollers thread pool and
	 * the amount of time between polling cycles.
	 */
	public void run() {
		Trace.logInfo(TRACE_CONTEXT, "Unit Status Polling Started running.");

		m_thread = Thread.currentThread();
		// The loop ends once stop() clears m_thread. An interrupt during a wait leads there
		// through stop().
		while (m_thread == Thread.currentThread()) {
			// A new cycle begins only when the pool has no queued or active tasks, so cycles never
			// overlap.
			if ((m_threadpoolStatusPollers != null)
					&& ((m_threadpoolStatusPollers.getQueueSize() > 0) || (m_threadpoolStatusPollers
							.getActiveTasks() > 0))) {
				// Previous cycle still running
				// Nap a bit waiting for free spots
				try {
					Thread.sleep(STATUS_POLLER_CHECKS_SLEEP);
				} catch (InterruptedException interruptedException) {
					// Stop this process by killing the threads
					Trace.logInfo(TRACE_CONTEXT,
							"Interrupted from nap, time to stop process");
					stop();
				}
			}
			else {
				// The quiet wait is skipped on the first pass, when the pool does not exist yet,
				// so the first poll happens right away.
				if (m_threadpoolStatusPollers != null) {
					// Wait out the quiet time between polling cycles
					try {
						synchronized (m_lQuietTime) {
							// With a value of 0, wait() would block until notified.
							// pollingSettingsChanged() ends the wait early.
							m_lQuietTime.wait(m_lQuietTime.longValue());
						}
					} catch (InterruptedException interruptedException) {
						// Stop this process by killing the threads
						Trace.logInfo(TRACE_CONTEXT,
								"Interrupted from nap, time to stop process");
						stop();
						continue;
					}
				}
				updatePollingSettings();
				pollAllAppliances();
			}
		}
	}

	/*
	 * In case the polling settings change, we need to notify the poller thread
	 * so that it can adapt to the new conditions.
	 */
	public void pollingSettingsChanged() {
		synchronized (m_lQuietTime) {
			m_lQuietTime.notifyAll();
		}
	}

	/*
	 * Get the latest polling settings so that the thread pool logic knows how
	 * many pollers to use and the time between polling cycles. These can change
	 * at any time.
	 */
	private void updatePollingSettings() {
		int nPollerCount = UnitStatusHelper.getPollerCount();
		synchronized (m_lQuietTime) {
			m_lQuietTime = new Long(UnitStatusHelper
					.getTimeBetweenPollingCycles());
		}

		// The pool is rebuilt only when its active thread count differs from the configured poller
		// count.
		if (m_threadpoolStatusPollers == null) {
			// First time, just create the pool
			m_threadpoolStatusPollers = new ThreadPool("StatusPollers",
					nPollerCount);
		}
		else if (m_threadpoolStatusPollers.activeCount() != nPollerCount) {
			// We should only get here if the number of pollers changes, so
			// create
			// a new one.
			m_threadpoolStatusPollers.close();
			m_threadpoolStatusPollers = new ThreadPool("StatusPollers",
					nPollerCount);
		}
	}

	/*
	 * Time to poll all of the appliances. Count how many were queued so that
	 * the number can be logged.
	 */
	private void pollAllAppliances() {
		if (Trace.isTraceEnabled())
			Trace.logInfo(TRACE_CONTEXT,
					"Starting another poll of the appliances...");
		
		DSViewServer dsviewServer = DSViewServer.getThisServer();
		// A role of 0 means no poll happens. The loop keeps running and logs this on every cycle.
		if ((dsviewServer == null)
				|| (dsviewServer.getRole() == 0)) {
			Trace
					.logError(TRACE_CONTEXT,
							"Unexpected State.  Unit Status Service should stop us.");
		}
		else {
			try {
				int nAppliances = 0;
				Iterator iterator = Unit.findAllManagedByDSViewServer(
						dsviewServer).iterator();
				nextUnit:
				while (iterator.hasNext()) {
					Unit unit = (Unit) iterator.next();

					// Only units that are controllers, have a migration status other than 1 and
					// are managed get polled.
					if (unit.isController()
							&& (unit.getMigrationStatus() != 1)
							&& !unit.isUnManaged()) {

						// Timeout RDP and VNC targets that have been
						// running
						// for
						// 8 hours. A unit with a younger RDP or VNC session
						// is not polled in this cycle.
						List activeSessionList = SessionMgmt
								.getActiveSessions();
						long lStartTime;
						long lEndTime = System.currentTimeMillis();

						// This allows us to look at all RDP and VNC targets
						// and then check here to see if any targets should be
						// cleared.
						Iterator iter = activeSessionList.iterator();
						Unit target;
						Unit appliance;
						UnitConnection uc;
						UnitConnection unitConn;

						while (iter.hasNext()) {
							Session session = (Session) iter.next();
							lStartTime = session.getStartTime();

							if (session.getSessionTypeDisplay()
									.equalsIgnoreCase("rdp")
									|| session.getSessionTypeDisplay()
											.equalsIgnoreCase("vnc")) {
								target = Unit.find(session.getControlUnitOid());
								appliance = null;

								long lRDP_VNC = lEndTime - lStartTime;

								List unitConnections = UnitConnection
										.findAllByTargetSideUnit(target);
								if (unitConnections.isEmpty()) {
									// This is a tier 1 device
									appliance = target;

									// Example: a session started 9 hours ago gives 32400000 ms,
									// which is more than 28800000, so the session is removed and
									// the unit is still polled.
									if (appliance.equals(unit)) {
										if (lRDP_VNC > m_RDP_VNC) {
											SessionMgmt
													.removeSession(session);
										}
										else {
											continue nextUnit;
										}
									}
								}
								else {
									Iterator it = unitConnections.iterator();
									while (it.hasNext()) {
										uc = (UnitConnection) it.next();
										// Find the User Side Appliance.
										appliance = uc.getUserSideUnit();
										// Find this apppliance in the Target
										// side
										// of
										// a connection.
										unitConn = UnitConnection
												.findByTargetSideUnit(appliance);
										if (unitConn != null) {
											// User Side Appliance will be User
											// Side of this connection.
											appliance = unitConn
													.getUserSideUnit();
											if (appliance.equals(unit)) {
												if (lRDP_VNC > m_RDP_VNC) {
													SessionMgmt
															.removeSession(session);
												}
												else {
													continue nextUnit;
												}
											}

										}
										else {
											// Final Case.
											if (appliance.equals(unit)) {
												if (lRDP_VNC > m_RDP_VNC) {
													SessionMgmt
															.removeSession(session);
												}
												else {
													continue nextUnit;
												}
											}

										}
									}
								}
							}
						}
						// Done with Vnc and Rdp connections.
						m_threadpoolStatusPollers
								.queueRunnableTask(new StatusPolling(unit));
						nAppliances++;
					}
				}
				if (Trace.isTraceEnabled())Trace.logInfo(TRACE_CONTEXT,
						"Status Polling Started " + nAppliances + " appliances");
			} catch (SQLException sqle) {
				Trace.logError(TRACE_CONTEXT,
						"Error Finding Units for Status Polling", sqle);
			}
		}
	}

	/**
	 * Clearing m_thread before the interrupt makes run() leave its loop, even when stop() is
	 * called from inside run() itself.
	 */
	public synchronized void stop() {
		Trace.logInfo(TRACE_CONTEXT, "Stop Requested");

		if (m_thread != null) {
			Thread thread = m_thread;
			m_thread = null;

			if ((thread != null) && !thread.isInterrupted()) {
				thread.interrupt();
			}
		}

		if (m_threadpoolStatusPollers != null) {
			// TP closing works nice in getting the threads shutdown.
			m_threadpoolStatusPollers.close();
		}
	}

	private class StatusPolling implements Runnable {
		private Unit m_unit;

		public StatusPolling(Unit unit) {
			m_unit = unit;
		}

		/**
		 * The status is always passed to updateStatus, and it may be null when the feature is
		 * missing or the poll fails with any code other than 138.
		 */
		public void run() {
			if (!m_unit.getCommunicationProperties().isBackgroundEnabled()) {
				if (Trace.isTraceEnabled())
					Trace.logInfo(TRACE_CONTEXT,
						"Background processing disabled for "
								+ m_unit.getIpAddress());
				return;
			}
			else {
				if (Trace.isTraceEnabled())
					Trace.logInfo(TRACE_CONTEXT, "Polling Started for ["
						+ m_unit.getName() + "(" + m_unit.getIpAddress()
						+ ")]");
			}

			Nmm nmm = m_unit.getControllingNmm();
			if (nmm == null) {
				Trace.logError(TRACE_CONTEXT,
						"Unable to find NMM for unit");
				return;
			}

			// The status poll gets done first. If the primary network is
			// down, or the appliance is a Universal Management Gateway, the
			// session and sync polls are skipped.
			UnitStatus unitStatus = null;
			boolean bSkipAdditionalPolls = false;
			try {
				unitStatus = performStatusPoll(nmm);
				String uniqueId = nmm.getId("uniqueId");
				// For this gateway uniqueId, only the status poll is done.
				if ("valtarex.com|UniversalManagementGateway".equals(uniqueId)) {
					bSkipAdditionalPolls = true;
				}
			} catch (NmmOperationException noe) {
				Trace.logError(TRACE_CONTEXT,
						"Unable to get status info from unit", noe);
				// Primary network down
				if (noe.getErrorCode() == NmmErrorCode.UNIT_PRIMARY_NETWORK_DOWN) {
					bSkipAdditionalPolls = true;
					// Since we didn't poll status successfully, we must
					// set the status manually
					unitStatus = new UnitStatus(m_unit.getOid());
					unitStatus.setStatus(1);
				}
			}
			UnitStatusController.updateStatus(unitStatus);

			if (bSkipAdditionalPolls == false) {
				UnitSessionStatus sessionStatus = null;
				
				// Only poll sessions when the status is unknown or shows
				// active sessions.
				if ((unitStatus == null) || unitStatus.anyActiveSessions()) {
					sessionStatus = performSessionPoll(nmm);
					UnitSessionController.updateSessions(sessionStatus);
				}

				UnitSyncInfo usi = performUnitSyncHintsPoll(nmm);
				UnitSyncController.handleUnitSyncInfo(usi);
			}
		}

		private UnitStatus performStatusPoll(Nmm nmm)
				throws NmmOperationException {
			UnitStatus unitStatus = null;
			if (nmm.isFeatureSupported("Status") == false) {
				return null;
			}

			// Check whether this is a dialup device whose primary network
			// is down
			DialupFeatureInterface dfi = (DialupFeatureInterface) nmm
					.getFeatureInterface("Dialup");
			// This check only applies to units whose NMM offers the Dialup feature. A network that
			// is down stops the poll before it reaches the device.
			if (dfi != null) {
				Trace.logInfo(TRACE_CONTEXT,
						"DialupFeatureInterface is supported so perform check for primary network up");
				if (dfi.isNetworkUp(m_unit) == false) {

					Trace.logInfo(TRACE_CONTEXT,
							"The primary network is down so skipping status poll");
					throw new NmmOperationException(NmmErrorCode.UNIT_PRIMARY_NETWORK_DOWN);
				}
				else {
					Trace.logInfo(TRACE_CONTEXT,
							"The primary network is up so performing status poll");
				}
			}
			StatusFeatureInterface statusFeature = (StatusFeatureInterface) nmm
					.getFeatureInterface("Status");
			if (statusFeature == null) {
				Trace
						.logError(TRACE_CONTEXT,
								"Unable to find Status Feature in NMM for unit");
				return null;
			}
			unitStatus = statusFeature.getStatusInformation(m_unit);
			return unitStatus;
		}

		private UnitSessionStatus performSessionPoll(Nmm nmm) {
			UnitSessionStatus sessionStatus = null;
			if (nmm.isFeatureSupported("Session") == false) {
				return null;
			}
			SessionFeatureInterface sessionFeature = (SessionFeatureInterface) nmm
					.getFeatureInterface("Session");
			if (sessionFeature == null) {
				Trace
						.logError(TRACE_CONTEXT,
								"Unable to find Session Feature in NMM for unit");
				return null;
			}
			try {
				sessionStatus = sessionFeature.getSessionInformation(m_unit,
						m_unit);
			} catch (NmmOperationException noException) {
				Trace.logError(TRACE_CONTEXT,
						"Unable to get Session info from unit", noException);
			}
			return sessionStatus;
		}

		private UnitSyncInfo performUnitSyncHintsPoll(Nmm nmm) {
			UnitSyncInfo usi = null;

			// Sync hints are only requested when automatic name pull or automatic topology update
			// is enabled. Otherwise the result is null.
			if (UnitSyncGlobalSettingsHelper.isAutoNamePullEnabled()
					|| UnitSyncGlobalSettingsHelper.isAutoTopologyUpdateEnabled()) {
				UnitSyncFeatureInterface usfi = (UnitSyncFeatureInterface) nmm
						.getFeatureInterface("UnitSync");

				if (usfi == null) {
					return null;
				}

				try {
					if (usfi
							.isOperationSupported("SyncHints") == false) {
						return null;
					}
					HashMap hm = new HashMap();
					hm.put("applianceOid", Long.toString(m_unit
							.getOid()));
					usi = (UnitSyncInfo) usfi
							.performOperation(
									"SyncHints",
									hm);
				} catch (NmmOperationException noException) {
					/*
					 * This is a case where pulled information is not available. Return
					 * null to indicate no information was returned.
					 */
					return null;
				}
			}

			return usi;
		}

	}
}
