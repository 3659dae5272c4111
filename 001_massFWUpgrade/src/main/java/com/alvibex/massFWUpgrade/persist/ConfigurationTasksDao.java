package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.ConfigurationTasks;
import com.alvibex.massFWUpgrade.persist.impl.ConfigurationTasksDaoImpl;

import java.util.List;

/**
 * Guice binds this interface to ConfigurationTasksDaoImpl by default.
 */
@ImplementedBy(ConfigurationTasksDaoImpl.class)
public interface ConfigurationTasksDao extends BaseDao<ConfigurationTasks> {

	/**
	 * Delete all running, complete and waiting conTasks data by given taskId
	 * values.
	 * 
	 * @param taskId
	 */
	public void deleteConTaskByTaskId(List<Integer> taskId);

	/**
	 * Find all conTaskIds by given mappingId.
	 * 
	 * @param mappingId
	 * @return
	 */
	public List<Integer> findConTaskIdByMappingId(Integer mappingId);

	public void deleteConTaskByIds(List<Integer> conTaskIds);

	/**
	 * Resolves the task by name; if the name matches several tasks the delete fails.
	 */
	public void deleteConTaskByTaskName(String taskName);

	/**
	 * Returns null, not an empty list, when nothing matches.
	 */
	public List<ConfigurationTasks> findConfigTaskByTaskIds(List<Integer> taskId);

	public List<ConfigurationTasks> findConfigTaskByTaskId(int taskId);

}
