/*
 * Deletes and looks up FirmwareTasks rows through HQL on the session inherited from BaseDaoImpl,
 * each method binding one id or a list of ids to a named parameter. The delete methods run bulk
 * statements straight against the database. The task-id finders return null instead of an empty
 * list when nothing matches.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.FirmwareTasks;
import com.alvibex.massFWUpgrade.persist.FirmwareTasksDao;

import java.util.List;

import org.hibernate.Query;

public class FirmwareTasksDaoImpl extends BaseDaoImpl<FirmwareTasks> implements
		FirmwareTasksDao {

	public FirmwareTasksDaoImpl() {
		super();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void deleteFirTaskByTaskId(List<Integer> taskIds) {
		// An HQL bulk delete runs in the database directly, so FirmwareTasks instances already
		// loaded in the session are not updated by it.
		Query query = getSession().createQuery(
				"delete FirmwareTasks ft where ft.taskId in (:ids)");
		query.setParameterList("ids", taskIds);
		query.executeUpdate();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void delteFirTasksByDeviceIds(List<Integer> deviceIds) {
		Query query = getSession().createQuery(
				"delete FirmwareTasks ft where ft.deviceId in (:ids)");
		query.setParameterList("ids", deviceIds);
		query.executeUpdate();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<FirmwareTasks> findFirmwareTaskByFirIds(List<Integer> firIds) {
		Query query = getSession().createQuery(
				"select ft from FirmwareTasks ft where ft.firmwareId in (:ids)");
		query.setParameterList("ids", firIds);
		return query.list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<FirmwareTasks> findFirmwareTaskByTaskIds(List<Integer> taskIds) {
		Query query = getSession().createQuery(
				"select ft from FirmwareTasks ft where ft.taskId in (:ids)");
		query.setParameterList("ids", taskIds);
		// query.list() runs the query once for this size check and again for the returned list; an
		// empty result yields null rather than an empty list.
		if (query.list().size() < 1) {
			return null;
		} else {
			return query.list();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<FirmwareTasks> findFirmwareTaskByTaskId(int taskId) {
		Query query = getSession()
				.createQuery(
						"select ft from FirmwareTasks ft where ft.taskId = (:id)");
		query.setParameter("id", taskId);
		// Same null-on-empty rule as above: a task id with no rows gives null, so callers must
		// check for null before iterating.
		if (query.list().size() < 1) {
			return null;
		} else {
			return query.list();
		}
	}

}
