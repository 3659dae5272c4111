/*
 * Carries out a confirmed mapping deletion. OK removes the mappings whose ids the dialog holds and
 * deletes the tasks tied to them. It then refreshes the mapping window's three tables and the task
 * window's table. Cancel only closes the dialog.
 */
package com.alvibex.massFWUpgrade.ui.events.mapping;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.mapping.ConfirmDeleteMappingWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfirmDeleteMappingEventHandler {
	private ConfirmDeleteMappingWindow cdmw;

	public ConfirmDeleteMappingEventHandler(ConfirmDeleteMappingWindow cdmw) {
		this.cdmw = cdmw;
		this.cdmw.getOkBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				MappingService mappingService = BeanFactory.getBean(MappingService.class);
				TaskService taskService = BeanFactory.getBean(TaskService.class);
				List<Integer> ids = cdmw.getIds();
				List<Integer> taskIds = null;
				if (ids != null && ids.size() > 0) {
					// Task ids are looked up by mapping id before deleteMapping runs on those same
					// ids.
					taskIds = taskService.findTaskIdByMappingIds(ids);
				}
				if (ids != null && ids.size() != 0) {
					mappingService.deleteMapping(ids);
				}
				// The tables are refreshed even when ids was null or empty.
				MappingEventHandler h = cdmw.getMappingMainWindow().getMappingEventHandler();
				h.updateMappingTable();
				h.updateSourceConfigTable(-1);
				h.updateTargetDeviceTable(null);
				if (taskIds != null && taskIds.size() != 0) {
					// remove duplicate task ids before deleting
					Set<Integer> s = new HashSet<Integer>();
					// For example, [3, 3, 5] becomes {3, 5}. HashSet keeps no order, so the
					// refilled list may come back reordered.
					s.addAll(taskIds);
					taskIds.clear();
					taskIds.addAll(s);
					taskService.deleteTask(taskIds);
				}
				cdmw.dispose();
				// The task table is reloaded after the tasks are deleted, so removed tasks no
				// longer show.
				cdmw.getMappingMainWindow().getMainScreen().getTaskMainWindow().initializeTable();
			}
		});

		this.cdmw.getCancelBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cdmw.dispose();
			}
		});

	}
}
