/*
 * Hibernate-backed DAO for ConfigurationTasks rows, which carry a task id and a mapping id.
 * Deletes run as bulk HQL without flushing or clearing the session, so ConfigurationTasks objects
 * loaded earlier keep their state after removal. Lookups return ids or entities by task or mapping
 * id.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.ConfigurationTasks;
import com.alvibex.massFWUpgrade.persist.ConfigurationTasksDao;

import java.util.List;

import org.hibernate.Query;

public class ConfigurationTasksDaoImpl extends BaseDaoImpl<ConfigurationTasks> implements ConfigurationTasksDao {

	public void deleteConTaskByTaskId(List<Integer> taskId) {
		Query query = getSession().createQuery("delete ConfigurationTasks ct where ct.taskId in (:ids)");
		query.setParameterList("ids", taskId);
		query.executeUpdate();
	}

	@Override
	public List<Integer> findConTaskIdByMappingId(Integer mappingId) {
		Query query = this.getSession().createQuery("select ct.id from ConfigurationTasks ct where ct.mappingId in (:id)");
		query.setParameter("id", mappingId);
		return query.list();
	}

	@Override
	public void deleteConTaskByIds(List<Integer> conTaskIds) {
		Query query = this.getSession().createQuery("delete ConfigurationTasks ct where ct.id in (:ids)");
		query.setParameterList("ids", conTaskIds);
		query.executeUpdate();
	}

	@Override
	public void deleteConTaskByTaskName(String taskName) {
		Query query = this.getSession().createQuery(
				"delete ConfigurationTasks ct where ct.taskId = (select t.id from Task t where t.name in (:taskName))");
		query.setParameter("taskName", taskName);
		query.executeUpdate();
	}

	@Override
	public List<ConfigurationTasks> findConfigTaskByTaskIds(List<Integer> taskId) {
		Query query = this.getSession().createQuery("select ct from ConfigurationTasks ct where ct.taskId in (:ids)");
		query.setParameterList("ids", taskId);
		// No match gives null rather than an empty list, unlike findConfigTaskByTaskId, so callers
		// must check for null.
		if (query.list().size() < 1) {
			return null;
		} else
			return query.list();
	}

	@Override
	public List<ConfigurationTasks> findConfigTaskByTaskId(int taskId) {
		Query query = this.getSession().createQuery("select ct from ConfigurationTasks ct where ct.taskId = (:id)");
		query.setParameter("id", taskId);
		return query.list();
	}

}
