/*
 * Reads, saves, updates and deletes Task rows and finds task ids through ConfigurationTasks and
 * FirmwareTasks links, starting from mapping, firmware, config or device ids. Many finders filter
 * on the Running status code, which is concatenated into the query text. Several use native SQL,
 * whose table and column names must match the database rather than the entity properties. saveTask
 * and updateTask flush and clear the session after writing, so cached Task instances are dropped
 * and later reads come from the database.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.persist.TaskDao;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.util.List;

import org.hibernate.Query;

public class TaskDaoImpl extends BaseDaoImpl<Task> implements TaskDao {

	public TaskDaoImpl() {
		super();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Task> findAllTasks() {
		// The right join keeps tasks that have no Result. distinct collapses the one row per
		// Result that a task would otherwise give, and the order is newest createtime first.
		return getSession().createQuery("select distinct t from Result r right join r.task t order by t.createtime desc").list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deleteTask(List<Integer> ids) {
		Query query = getSession().createQuery(
				"delete Task t where t.id in (:ids)");
		query.setParameterList("ids", ids);
		query.executeUpdate();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<String> findAllTasksName() {
		// There is no distinct, so a name repeats once per Result of its task, and a task without
		// results still gives one row.
		return getSession().createQuery("select t.name from Result r right join r.task t").list();
	}
	
	@Override
	public void deleteTaskByTaskName(String taskName) {
		Query query = getSession().createQuery(
				"delete Task t where t.name in (:taskName)");
		// in (:taskName) with one bound value deletes every task whose name equals it exactly.
		query.setParameter("taskName", taskName);
		query.executeUpdate();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> findRunningTaskIdByMappingIds(List<Integer> mappingIds) {
		// In this native SQL a task linked to several of the given mappings appears once per link,
		// because there is no distinct.
		String sql = "select t.id from Task t inner join ConfigurationTasks ct on ct.taskId=t.id where " +
				" t.status = " + MassFMUpgradeEnums.TaskStatus.Running.type + " and ct.mappingId in (:ids)";
		Query query = getSession().createSQLQuery(sql);
		query.setParameterList("ids", mappingIds);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> findTaskIdByMappingIds(List<Integer> mappingIds) {
		// This is the same join as the Running finder above, with no status filter, so tasks in
		// any status are returned.
		Query query = getSession().createSQLQuery("select t.id from Task t " +
				"inner join ConfigurationTasks ct on ct.taskId=t.id where ct.mappingId in (:ids)");
		query.setParameterList("ids", mappingIds);
		return query.list();
	}
	
	@Override
	public Task findTaskByTaskId(int taskId) {
		Query query = getSession().createQuery(
				"select t from Task t where t.id in (:id)");
		query.setParameter("id", taskId);
		// uniqueResult returns null when no task has that id.
		return (Task) query.uniqueResult();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> findRunningTaskIdByFirIds(List<Integer> firmwareIds) {
		String sql = "select t.id from Task t inner join FirmwareTasks ft on ft.taskId=t.id where " +
				"t.status = " + MassFMUpgradeEnums.TaskStatus.Running.type + " and ft.firmwareId in (:ids)";
		Query query = getSession().createSQLQuery(sql);
		query.setParameterList("ids", firmwareIds);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> findTaskIdByFirIds(List<Integer> firmwareIds) {
		Query query = getSession().createSQLQuery("select t.id from Task t " +
				"inner join FirmwareTasks ft on ft.taskId=t.id where " +
				"ft.firmwareId in (:ids)");
		query.setParameterList("ids", firmwareIds);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> findRunningTaskIdByTaskIds(List<Integer> taskId) {
		// This is HQL on the entity: of the given ids, it keeps only those whose task is Running,
		// and ids with no task drop out.
		String hql = "select t.id from Task t where t.status = "
				+ MassFMUpgradeEnums.TaskStatus.Running.type + " and t.id in (:id)";
		Query query = getSession().createQuery(hql);
		query.setParameterList("id", taskId);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
    public List<Integer> findRunningTaskIdByConfigIds(List<Integer> configIds) {
	    // Nested subqueries lead from config ids to mapping ids, then to task ids through
	    // configurationTasks. The IN form returns each task id at most once, and the status test
	    // keeps Running tasks.
	    String sql = "select t.id from task t where t.id in (select ct.taskId from configurationTasks ct where ct.mappingId in " +
	                "(select m.id from mapping m where m.configId in (:ids))) and t.status=" + MassFMUpgradeEnums.TaskStatus.Running.type;
        Query query = getSession().createSQLQuery(sql);
        query.setParameterList("ids", configIds);
        return query.list();
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> findFirmwareTaskIdByDeviceIds(List<Integer> deviceIds) {
		// Returns each task linked through FirmwareTasks to any of the given devices, whatever its
		// status.
		Query query = getSession().createSQLQuery("select t.id from task t where t.id in (select ft.taskId from FirmwareTasks ft where ft.deviceId in (:ids)) ");
		query.setParameterList("ids", deviceIds);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> findRunningFirmwareTaskIdByRpcIds(List<Integer> deviceIds) {
		// The ids passed are matched to FirmwareTasks.deviceId, so they are device ids; only
		// Running tasks are returned.
		String sql = "select t.id" 
				+ " from task t"
				+ " where t.id in (select ft.taskId"
				+ " from FirmwareTasks ft"
				+ " where ft.deviceId in (:ids))"
				+ " and t.status="
				+ MassFMUpgradeEnums.TaskStatus.Running.type;
		Query query = getSession().createSQLQuery(sql);
		query.setParameterList("ids", deviceIds);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> findRunningConfigTaskIdByRpcIdsBaseOnSource(List<Integer> deviceIds) {
		// Here the devices are the source side: the config's deviceId links config, mapping,
		// configurationTasks and task.
		String sql = "select t.id" 
				+ " from task t"
				+ " where t.id in (select ct.taskId" + " from configurationTasks ct where ct.mappingId in (select m.id from mapping m inner join config c on m.configId=c.id where c.deviceId in (:ids)))"
				+ " and t.status=" + MassFMUpgradeEnums.TaskStatus.Running.type;
		 Query query = getSession().createSQLQuery(sql);
		 query.setParameterList("ids", deviceIds);
	     return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> findRunningConfigTaskIdByRpcIdsBaseOnTarget(List<Integer> deviceIds) {
		// Here the devices are targets: MappingTargetDevices leads to mapping ids, then to
		// configurationTasks and the Running tasks.
		String sql = "select t.id from task t where t.id in (select ct.taskId from configurationTasks ct where ct.mappingId in (select m.id from mapping m where m.id in (select mtd.mappingId from MappingTargetDevices mtd where mtd.deviceId in (:ids))))" +
				"and t.status=" + MassFMUpgradeEnums.TaskStatus.Running.type;
		 Query query = getSession().createSQLQuery(sql);
		 query.setParameterList("ids", deviceIds);
	     return query.list();
	}
	
	@Override
	public Integer findTaskIdByTaskName(String name) {
	  Query query = getSession().createSQLQuery("select t.id from task t where t.name in (:name)");
      query.setParameter("name", name);
      // uniqueResult gives null when no task has that name and throws when several tasks share it.
      return (Integer) query.uniqueResult();
	}
	
	@Override
	public void updateTask(Task task) {
		Query query = getSession()
				.createQuery(
						"update Task t set t.status=:taskStatus, t.progress=:progress where t.id=:taskId");
		query.setParameter("taskStatus", task.getStatus());
		query.setParameter("progress", task.getProgress());
		query.setParameter("taskId", task.getId());
		query.executeUpdate();
		getSession().flush();
		getSession().clear();
	}
	
	@Override
	public void saveTask(Task task) {
		// The flush forces the insert to run now. The clear then detaches this task and every
		// other entity in the session.
		save(task);
		getSession().flush();
		getSession().clear();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Task> findAllRunningTasks() {
		// distinct guards against duplicate Task instances in the result; the status code is
		// inlined as a literal.
		String hql = "select distinct t from Task t where t.status = " + MassFMUpgradeEnums.TaskStatus.Running.type;
		return  (List<Task>) getSession().createQuery(hql).list();
	}

}
