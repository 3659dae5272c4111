/*
 * Deletes the selected devices together with the records that depend on them. It finds the
 * mappings for the selected configurations and the tasks for those mappings, then adds the
 * firmware tasks for the devices. It removes duplicate task IDs and deletes the tasks, then the
 * mappings, then the devices with their configurations, so dependent rows go before the rows they
 * point to. It then closes the dialog and reloads the device, mapping and task tables.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmDeleteDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.DeviceMainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfirmDeleteDeviceEventHandler {

	private DeviceMainWindow dmw;
	private ConfirmDeleteDeviceWindow confirmDelete;

	public ConfirmDeleteDeviceEventHandler(final ConfirmDeleteDeviceWindow confirmDelete) {
		this.confirmDelete = confirmDelete;
		dmw = this.confirmDelete.getDeviceMainWindow();
		this.confirmDelete.getOkBtn().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Integer> deviceIds = ConfirmDeleteDeviceEventHandler.this.confirmDelete.getDeviceIds();
				List<Integer> configIds = ConfirmDeleteDeviceEventHandler.this.confirmDelete.getConfigIds();
				DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
				MappingService mappingService = BeanFactory.getBean(MappingService.class);
				TaskService taskService = BeanFactory.getBean(TaskService.class);	
				List<Integer> mappingIds = null;
				List<Integer> taskIds = null;
				List<Integer> firmwareTaskIds = null;
				// Null or empty config IDs skip the mapping lookup and leave mappingIds null,
				// which is still passed to deleteMapping below.
				if(configIds!=null && configIds.size()!=0){
					mappingIds = mappingService.findMappingIdByConfigIds(configIds);
				}
				if(mappingIds!=null && mappingIds.size()!=0){
					taskIds = taskService.findTaskIdByMappingIds(mappingIds);
				}//find firmware upgrade task
				// The firmware task IDs are appended in place, so the list returned by
				// findTaskIdByMappingIds must be mutable.
				if(null!=taskIds){
					firmwareTaskIds = taskService.findFirmwareTaskIdByDeviceIds(deviceIds);
					taskIds.addAll(firmwareTaskIds);	
				}else{
					taskIds = taskService.findFirmwareTaskIdByDeviceIds(deviceIds);
				}
				if(taskIds!=null && taskIds.size()!=0){
					// A task can be found both through a mapping and as a firmware task of the
					// device. Passing the IDs through a HashSet drops the repeats, so [3, 5, 3]
					// becomes [3, 5], and the original order is not kept.
					Set setTaskIds = new HashSet();
					setTaskIds.addAll(taskIds);
					taskIds.clear();
					taskIds.addAll(setTaskIds);
					taskService.deleteTask(taskIds);
				}
				// Mappings are deleted after their tasks and before the devices and configurations
				// they refer to.
				mappingService.deleteMapping(mappingIds);
                deviceService.deleteDevice(deviceIds,configIds);
                ConfirmDeleteDeviceEventHandler.this.confirmDelete.dispose();
                dmw.initializeTable();
				dmw.getMainScreen().getMappingMainWindow().initializeTable();
				dmw.getMainScreen().getTaskMainWindow().initializeTable();

			}
			
		});
		
		this.confirmDelete.getCancelBtn().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfirmDeleteDeviceEventHandler.this.confirmDelete.dispose();
			}
		});

	}
}
