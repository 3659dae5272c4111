/*
 * Wires the save and cancel buttons of the configuration-update task dialog. Save checks the typed
 * task name against every stored task name and requires at least one selected mapping row. It then
 * builds a task through the inherited createTask and marks it NotStart. Next it persists the task
 * with the chosen mapping ids, refreshes the main task window's table and closes the dialog.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.events.util.ExtractValueUtil;
import com.alvibex.massFWUpgrade.ui.screens.task.AddConfigUpdateTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTextPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddConfigUpdateTaskEventHandler extends BaseConfigUpdateTaskEventHandler {
	private static final Logger logger = LoggerFactory.getLogger(TaskEventHandler.class);
	private AddConfigUpdateTaskWindow addConWin;
	private TaskMainWindow tmw;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	TaskService taskService = BeanFactory.getBean(TaskService.class);

	public AddConfigUpdateTaskEventHandler(AddConfigUpdateTaskWindow addConWin) {

		this.addConWin = addConWin;
		tmw = addConWin.getTaskMainwin();

		this.addConWin.getSaveBtn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				String taskName = addConWin.getTaskNameText().getText();
				List taskNames = taskService.findAllTasksName();
				JTextPane pane = addConWin.getTaskNameMessage();
				// Both checks run before either result is tested, so one click updates the name
				// pane and the mapping pane even when the name check already failed.
				boolean taskNameRight = confirmTaskName(taskName, taskNames, pane);

				List mappingIds = allSelectMappingIds();
				JTextPane mappingMessage = addConWin.getSelectMappingMessage();
				boolean mappingRight = confirmSelectMapping(mappingIds, mappingMessage);

				// Nothing is saved and the dialog stays open while either check fails, so the user
				// can correct the input and press save again.
				if (!taskNameRight || !mappingRight) {
					return;
				} else {

					Task task = createTask(taskName);
					task.setStatus(MassFMUpgradeEnums.TaskStatus.NotStart.type);

					taskService.saveConfigUpgradeTask(task, mappingIds);
					tmw.initializeTable();
					addConWin.dispose();
				}
			}
		});

		this.addConWin.getCancelBtn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addConWin.dispose();
			}
		});
	}

	/**
	 * get all mappings
	 */
	public Vector getAllMappings() {

		return taskService.findAllMapping(null);
	}

	private List<Integer> allSelectMappingIds() {

		int[] rows = addConWin.getSelectMappingTable().getSelectedRows();
		// The selected row indices and the window's mapping detail rows go to
		// ExtractValueUtil.extractId. The third argument is parsed from the bundle entry
		// numberConstantOne, so a non-numeric entry makes every save throw NumberFormatException.
		List<Integer> ids = ExtractValueUtil.extractId(addConWin.getMappingsDetail(), rows,
				Integer.parseInt(bundle.getString("numberConstantOne")));

		return ids;
	}
}
