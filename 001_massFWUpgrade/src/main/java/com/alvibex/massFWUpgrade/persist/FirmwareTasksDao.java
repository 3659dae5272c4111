/*
 * FirmwareTasks persistence contract with bulk deletes keyed by task ids or device ids, and
 * lookups by firmware ids, task ids or a single task id; Guice defaults to FirmwareTasksDaoImpl.
 */
package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.FirmwareTasks;
import com.alvibex.massFWUpgrade.persist.impl.FirmwareTasksDaoImpl;

import java.util.List;

@ImplementedBy(FirmwareTasksDaoImpl.class)
public interface FirmwareTasksDao extends BaseDao<FirmwareTasks> {

	public void deleteFirTaskByTaskId(List<Integer> taskIds);

	public void delteFirTasksByDeviceIds(List<Integer> deviceIds);

	public List<FirmwareTasks> findFirmwareTaskByFirIds(List<Integer> firmwareIds);

	public List<FirmwareTasks> findFirmwareTaskByTaskIds(List<Integer> taskIds);

	public List<FirmwareTasks> findFirmwareTaskByTaskId(int taskId);


}
