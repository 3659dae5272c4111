/*
 * Connects the mapping main window's buttons and three table selection models to dialogs and to
 * MappingService. Button clicks open add, edit or confirm-delete dialogs. Mapping-table selection
 * changes set which buttons are enabled, and for a single selected mapping they reload the source
 * config and target device tables. Each update method rebuilds a table's model from service data
 * and stores the row vector on the window, which the selection helpers read back. Any selection
 * that includes a mapping used by a running task keeps that mapping's modifying buttons disabled.
 */
package com.alvibex.massFWUpgrade.ui.events.mapping;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.ui.screens.mapping.AddMappingTargetDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.mapping.AddMappingWindow;
import com.alvibex.massFWUpgrade.ui.screens.mapping.AddSourceConfigWindow;
import com.alvibex.massFWUpgrade.ui.screens.mapping.ConfirmDeleteMappingWindow;
import com.alvibex.massFWUpgrade.ui.screens.mapping.ConfirmDeleteSourceConfigWindow;
import com.alvibex.massFWUpgrade.ui.screens.mapping.ConfirmDeleteTargetDevicesWindow;
import com.alvibex.massFWUpgrade.ui.screens.mapping.EditMappingWindow;
import com.alvibex.massFWUpgrade.ui.screens.mapping.MappingMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public class MappingEventHandler {

	/**
	 * Window whose buttons, tables and stored row vectors every method here reads or writes; it is
	 * set once in the constructor.
	 */
	private MappingMainWindow mmw;
	private static int num = 0;
	/**
	 * Service instance taken from BeanFactory when the handler is constructed; every lookup,
	 * delete-check and running-task test goes through it.
	 */
	MappingService mappingService = BeanFactory.getBean(MappingService.class);
	private ResourceBundle bundle = GlobalizateInitializeUtil
			.getResourceBundle();

	/**
	 * Registers all listeners once per handler; building a second handler for the same window
	 * would attach a second set, so each click would open two dialogs.
	 */
	public MappingEventHandler(MappingMainWindow mmw) {
		this.mmw = mmw;
		mmw.getAddMappingBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				AddMappingWindow add = new AddMappingWindow(mmw);
				add.setVisible(true);
			}

		});

		mmw.getEditMappingBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Uses only the first selected id; the mapping-table listener enables Edit only
				// when exactly one row is selected, so the list holds a single id whenever the
				// button is active.
				List mappingIds = allSelectedMappings();
				Mapping mapping = mappingService
						.findMappingById((Integer) mappingIds.get(0));
				EditMappingWindow edit = new EditMappingWindow(mmw, mapping);
				edit.setVisible(true);
			}
		});

		mmw.getDeleteMappingBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				List mappingIds = allSelectedMappings();
				// The whole id list is passed because Delete stays enabled when several rows are
				// selected, for example ids [4, 9] yield one confirm dialog for both.
				ConfirmDeleteMappingWindow confirm = new ConfirmDeleteMappingWindow(mmw, mappingIds);
				confirm.setVisible(true);
			}
		});

		mmw.getAddSourceConfigBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				List mappingIds = allSelectedMappings();
				AddSourceConfigWindow add = new AddSourceConfigWindow(mmw);
				add.setVisible(true);
			}
		});
		// Add DeleteSourceConfigBtn event
		mmw.getDeleteSourceConfigBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int uid = getSelectedSourceConfig();
				List mappingIds = allSelectedMappings();
				// The source config to delete is looked up through the first selected mapping,
				// which the confirm dialog receives instead of the config id.
				Mapping mapping = mappingService
						.findMappingById((Integer) mappingIds.get(0));
				ConfirmDeleteSourceConfigWindow confirm = new ConfirmDeleteSourceConfigWindow(mmw,
						mapping);
				confirm.setVisible(true);

			}
		});
		// Add AddTargetDeviceBtn event
		mmw.getAddTargetDeviceBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				List mappingIds = allSelectedMappings();

				AddMappingTargetDeviceWindow add = new AddMappingTargetDeviceWindow(mmw);
				add.setVisible(true);

			}
		});
		// Add DeleteTargetDeviceBtn event
		mmw.getDeleteTargetDeviceBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				List targetDeviceIds = getSelectedTargetDevices();
				ConfirmDeleteTargetDevicesWindow confirm = new ConfirmDeleteTargetDevicesWindow(mmw);
				confirm.setVisible(true);
			}
		});
		// Runs on every selection change in the mapping table, including the changes caused when
		// the table model is replaced.
		mmw.getMappingTable().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent event) {
						List mappingIds = allSelectedMappings();
						// These two checks only ever disable the delete buttons; enabling them is
						// left to the source and target table listeners, which react to row
						// selection there.
						if (getSelectedSourceConfig() < 0) {
							mmw.getDeleteSourceConfigBtn().setEnabled(false);
						}
						List targetDeviceIds = getSelectedTargetDevices();
						if (targetDeviceIds == null || targetDeviceIds.size() <= 0) {
							mmw.getDeleteTargetDeviceBtn().setEnabled(false);
						}

						// With one row selected, the Edit, Delete and Add buttons turn on and the
						// detail tables load; with two rows, say ids 3 and 8, Edit and Add turn
						// off but Delete stays on and both detail tables are emptied.
						if (mappingIds != null && mappingIds.size() > 0) {
							if (mappingIds.size() == 1) {
								mmw.getEditMappingBtn().setEnabled(true);
								mmw.getDeleteMappingBtn().setEnabled(true);
								mmw.getAddSourceConfigBtn().setEnabled(true);
								mmw.getAddTargetDeviceBtn().setEnabled(true);
								initialConfigAndTargetDevice(mappingIds);

							}
							if (mappingIds.size() > 1) {
								mmw.getEditMappingBtn().setEnabled(false);
								mmw.getAddSourceConfigBtn().setEnabled(false);
								mmw.getDeleteSourceConfigBtn().setEnabled(false);
								mmw.getAddTargetDeviceBtn().setEnabled(false);
								mmw.getDeleteTargetDeviceBtn().setEnabled(false);
								updateSourceConfigTable(-1);
								updateTargetDeviceTable((Mapping) null);
							}
							// This check runs after the size branches so that a mapping used by a
							// running task keeps Edit, Delete and the Add buttons disabled,
							// overriding the enables set for a single selection.
							if (mappingService.isUsedByRunningTask(mappingIds)) {

								mmw.getEditMappingBtn().setEnabled(false);
								mmw.getDeleteMappingBtn().setEnabled(false);
								mmw.getAddSourceConfigBtn().setEnabled(false);
								mmw.getAddTargetDeviceBtn().setEnabled(false);
							}
						} else {
							mmw.getEditMappingBtn().setEnabled(false);
							mmw.getDeleteMappingBtn().setEnabled(false);
							mmw.getAddSourceConfigBtn().setEnabled(false);
							mmw.getDeleteSourceConfigBtn().setEnabled(false);
							mmw.getAddTargetDeviceBtn().setEnabled(false);
							mmw.getDeleteTargetDeviceBtn().setEnabled(false);
							updateSourceConfigTable(-1);
							updateTargetDeviceTable((Mapping) null);
						}
					}
				});

		// Enables Delete for the source config exactly when a config row is selected, then lets
		// the running-task check override that for the selected mappings.
		mmw.getSourceConfigTable().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent event) {
						int uid = getSelectedSourceConfig();
						List mappingIds = allSelectedMappings();
						if (uid < 0) {
							mmw.getDeleteSourceConfigBtn().setEnabled(false);
						} else {

							mmw.getDeleteSourceConfigBtn().setEnabled(true);
						}
						List uids = getSelectedTargetDevices();
						if (uids == null || uids.size() <= 0) {
							mmw.getDeleteTargetDeviceBtn().setEnabled(false);

						}

						if (mappingService.isUsedByRunningTask(mappingIds)) {
							mmw.getAddSourceConfigBtn().setEnabled(false);
							mmw.getDeleteSourceConfigBtn().setEnabled(false);
						}

					}
				});
		// Same rule as the source table listener, applied to the target device rows and their Add
		// and Delete buttons.
		mmw.getTargetDeviceTable().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent event) {
						List uids = getSelectedTargetDevices();
						List mappingIds = allSelectedMappings();
						if (uids == null || uids.size() <= 0) {

							mmw.getDeleteTargetDeviceBtn().setEnabled(false);
						} else {
							mmw.getDeleteTargetDeviceBtn().setEnabled(true);
						}
						if (mappingService.isUsedByRunningTask(mappingIds)) {
							mmw.getAddTargetDeviceBtn().setEnabled(false);
							mmw.getDeleteTargetDeviceBtn().setEnabled(false);
						}

					}
				});
	}

	/**
	 * Loads the first mapping by id; when it has no config, both detail tables are cleared, so
	 * target devices are shown only for mappings that have a config.
	 */
	public void initialConfigAndTargetDevice(List<Integer> mappingIds) {
		Mapping mapping = mappingService.findMappingById(mappingIds
				.get(0).intValue());
		if (mapping.getConfig() != null) {
			updateSourceConfigTable((mapping.getConfig().getId()));
			updateTargetDeviceTable(mapping);
		} else {
			updateSourceConfigTable(-1);
			updateTargetDeviceTable((Mapping) null);
		}

	}

	/**
	 * Rebuilds the mapping table from all mappings and stores the rows on the window before the
	 * model is set, so later reads of the stored rows match the table.
	 */
	public void updateMappingTable() {
		Vector mappingsDetail = getMappingsDetail();
		mmw.setMappingsDetail(mappingsDetail);
		JTable table = mmw.getMappingTable();
		// The sorter gets its own read-only model built over the same row vector that the table
		// model uses.
		TableRowSorter sorter = new TableRowSorter(
				new DefaultTableModel(mappingsDetail, mmw.mappingColumns()) {
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				});

		table.setModel(new DefaultTableModel(mappingsDetail, mmw
				.mappingColumns()) {
			// Declares five String columns, so getColumnClass supports column indexes 0 to 4 only;
			// a sixth column would make it throw ArrayIndexOutOfBoundsException.
			Class[] types = new Class[] { String.class, String.class,
					String.class, String.class, String.class };

			boolean[] editable = new boolean[] { false, false, true, false };

			public Class getColumnClass(int columnIndex) {
				return this.types[columnIndex];
			}

			// Every cell is read-only whatever the column.
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});

		table.setRowSorter(sorter);
		// Applies to every column because all of them are declared as String through the types
		// array.
		table.setDefaultRenderer(String.class,
				new MappingMainWindow.CustomTableRenderer());
		table.getTableHeader().setDefaultRenderer(
				new TaskMainWindow.HeaderRenderer(table));

		List mappingIds = allSelectedMappings();
		ListSelectionModel lsm = table.getSelectionModel();
		// only the first selected mapping is restored
		if (mappingIds != null && mappingIds.size() > 0) {
			lsm.addSelectionInterval((Integer) mappingIds.get(0),
					(Integer) mappingIds.get(0));
		}

		table.setSelectionModel(lsm);

		// Column 1 holds the mapping id that allSelectedMappings reads through getValueAt, so it
		// is hidden from view but must keep that id.
		UiUtil.hiddenTableColumn(table, 1);
		UiUtil.hiddenTableColumn(table, 2);

		table.getTableHeader().setReorderingAllowed(false);
		table.setFocusable(false);
	}

	/**
	 * Returns the service's vector as is; each inner vector is one mapping row in column order.
	 */
	public Vector<Vector> getMappingsDetail() {
		Vector allMappings = mappingService.findAllMappings();
		return allMappings;
	}

	/**
	 * A negative uid, by convention -1, stands for no config and yields an empty table without
	 * calling the service.
	 */
	public void updateSourceConfigTable(int uid) {
		Vector sourceConfigDetail = null;
		if (uid < 0) {
			sourceConfigDetail = new Vector();
		} else {

			sourceConfigDetail = mappingService
					.findSourceDeviceByConfigId(uid);
		}
		// Stored on the window because getSelectedSourceConfig reads the Config object from this
		// vector, not from the table model.
		mmw.setSourceDevice(sourceConfigDetail);
		JTable table = mmw.getSourceConfigTable();
		TableRowSorter sorter = new TableRowSorter(
				new DefaultTableModel(sourceConfigDetail, mmw.sourceColumns()) {
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				});

		table.setModel(new DefaultTableModel(sourceConfigDetail, mmw
				.sourceColumns()) {
			Class[] types = new Class[] { String.class, String.class,
					String.class, String.class, String.class };

			boolean[] editable = new boolean[] { false, false, true, false };

			public Class getColumnClass(int columnIndex) {
				return this.types[columnIndex];
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});

		table.setRowSorter(sorter);
		table.setDefaultRenderer(String.class,
				new MappingMainWindow.CustomTableRenderer());
		table.getTableHeader().setDefaultRenderer(
				new TaskMainWindow.HeaderRenderer(table));

		int sourceConfigId = getSelectedSourceConfig();
		ListSelectionModel lsm = new DefaultListSelectionModel();
		if (sourceConfigId >= 0) {
			lsm.addSelectionInterval(sourceConfigId, sourceConfigId);
		}

		// Column 1 carries the Config object that getSelectedSourceConfig casts and reads the id
		// from.
		UiUtil.hiddenTableColumn(table, 1);

		table.setFillsViewportHeight(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.setFocusable(false);
	}

	/**
	 * A null mapping yields an empty target table without a service call, which is how the
	 * listeners clear it.
	 */
	public void updateTargetDeviceTable(Mapping mapping) {
		Vector targetDevicesDetail = null;
		if (mapping == null) {
			targetDevicesDetail = new Vector();
		} else {

			targetDevicesDetail = mappingService
					.findTargetDevicesByMapping(mapping);
		}
		mmw.setTargetDevices(targetDevicesDetail);
		JTable table = mmw.getTargetDeviceTable();
		TableRowSorter sorter = new TableRowSorter(
				new DefaultTableModel(targetDevicesDetail, mmw.targetColumns()) {
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				});

		table.setModel(new DefaultTableModel(targetDevicesDetail, mmw
				.targetColumns()) {
			Class[] types = new Class[] { String.class, String.class,
					String.class, String.class, String.class };

			boolean[] editable = new boolean[] { false, false, true, false };

			public Class getColumnClass(int columnIndex) {
				return this.types[columnIndex];
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});

		table.setRowSorter(sorter);
		table.setDefaultRenderer(String.class,
				new MappingMainWindow.CustomTableRenderer());
		table.getTableHeader().setDefaultRenderer(
				new TaskMainWindow.HeaderRenderer(table));

		List uids = getSelectedTargetDevices();
		ListSelectionModel lsm = new DefaultListSelectionModel();
		if (uids != null && uids.size() > 0) {
			for (int i = 0; i < uids.size(); i++) {
				lsm.addSelectionInterval((Integer) uids.get(i),
						(Integer) uids.get(i));
			}
		}
		// Column 1 holds the device id that getSelectedTargetDevices reads, so it is hidden but
		// kept.
		UiUtil.hiddenTableColumn(table, 1);

		table.setFillsViewportHeight(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.setFocusable(false);
	}

	/**
	 * Returns an empty list, never null, when nothing is selected; for example, selected rows
	 * showing ids 7 and 12 give [7, 12] in selection order.
	 */
	public List<Integer> allSelectedMappings() {
		int[] selectedMappings = mmw.getMappingTable().getSelectedRows();
		List mappingIds = new ArrayList();
		if (selectedMappings != null && selectedMappings.length > 0) {
			for (int i : selectedMappings) {
				// Both the row index from getSelectedRows and the row of getValueAt are view
				// indexes, so the id matches the row shown even when the table is sorted.
				int id = (Integer) mmw.getMappingTable().getValueAt(i, 1);
				mappingIds.add(id);
			}
		}
		return mappingIds;
	}

	/**
	 * Returns -1 when no config row is selected, otherwise the id of the Config in column 1 of
	 * that row of the stored vector; a selected row whose Config has id 5 gives 5.
	 */
	public int getSelectedSourceConfig() {
		int selectedConfig = mmw.getSourceConfigTable().getSelectedRow();
		if (selectedConfig < 0) {
			return -1;
		} else {
			return ((Config) mmw.getSourceDevice().get(selectedConfig)
					.get(1)).getId();
		}
	}

	/**
	 * Works like allSelectedMappings on the target device table, collecting the column 1 id of
	 * each selected row into a list that is empty, not null, when nothing is selected.
	 */
	public List<Integer> getSelectedTargetDevices() {
		int[] selectedTargetDevices = mmw.getTargetDeviceTable()
				.getSelectedRows();
		List targetDeviceIds = new ArrayList();
		if (selectedTargetDevices != null && selectedTargetDevices.length > 0) {
			for (int i : selectedTargetDevices) {
				int id = (Integer) mmw.getTargetDeviceTable().getValueAt(i, 1);
				targetDeviceIds.add(id);
			}
		}
		return targetDeviceIds;
	}
}
