/*
 * Task persistence contract covering listing, names, deletion and lookups by id or name. It also
 * has a family of queries that turn firmware, mapping, config, device or RPC ids into the ids of
 * tasks using them, several limited to running tasks. Guice injects TaskDaoImpl when no other
 * binding is given.
 */
package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.persist.impl.TaskDaoImpl;

import java.util.List;

@ImplementedBy(TaskDaoImpl.class)
public interface TaskDao extends BaseDao<Task> {

	public List<Task> findAllTasks();


	public void deleteTask(List<Integer> taskIds);

	public List<String> findAllTasksName();

	public void deleteTaskByTaskName(String taskName);

	public List<Integer> findRunningTaskIdByMappingIds(List<Integer> maIds);

	public Task findTaskByTaskId(int taskId);

	public List<Integer> findRunningTaskIdByFirIds(List<Integer> firmwareIds);

	public List<Integer> findRunningTaskIdByTaskIds(List<Integer> taskId);

	public List<Integer> findRunningTaskIdByConfigIds(List<Integer> configIds);

    public List<Integer> findRunningFirmwareTaskIdByRpcIds(List<Integer> rpcIds);

    public List<Integer> findRunningConfigTaskIdByRpcIdsBaseOnSource(List<Integer> rpcIds);

    public List<Integer> findRunningConfigTaskIdByRpcIdsBaseOnTarget(List<Integer> rpcIds);

	public Integer findTaskIdByTaskName(String taskName);

	/**
	 * Declared without the public modifier, yet public like every interface method.
	 */
	void updateTask(Task task);

	void saveTask(Task task);

	/**
	 * Find all running tasks.
	 * 
	 * @return
	 */
	public List<Task> findAllRunningTasks();

	public List<Integer> findTaskIdByFirIds(List<Integer> fwIds);

	public List<Integer> findTaskIdByMappingIds(List<Integer> mappingIds);

	public List<Integer> findFirmwareTaskIdByDeviceIds(List<Integer> deviceIds);

}
