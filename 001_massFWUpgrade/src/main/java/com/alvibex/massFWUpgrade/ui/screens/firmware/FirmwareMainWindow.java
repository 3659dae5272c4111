/*
 * Shows the uploaded firmwares in a read-only, sortable table with Add and Delete above it. The
 * FirmwareEventHandler created in the constructor supplies the rows and the selected ids.
 * initializeTable rebuilds the table model from those rows and disables Delete, and updateButtons
 * re-enables Delete according to the selection and FirmwareService. Column 4 carries the firmware
 * id and is hidden from view but stays in the model.
 */
package com.alvibex.massFWUpgrade.ui.screens.firmware;

import static javax.swing.LayoutStyle.ComponentPlacement.RELATED;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.ui.events.firmware.FirmwareEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.MainScreen;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * The firmware tab of the main screen: the uploaded firmware files, with Add and Delete.
 */
public class FirmwareMainWindow extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton addFirmwareBtn, deleteFirmwareBtn;
	private JTable firmwareTable;
	private FirmwareEventHandler firmwareEventHandler;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	private MainScreen mainScreen;
	/**
	 * Fetched from BeanFactory when the panel is built; only updateButtons uses it.
	 */
	FirmwareService firmwareService = BeanFactory.getBean(FirmwareService.class);

	public FirmwareMainWindow(MainScreen mainScreen) {
		this.mainScreen = mainScreen;

		JPanel firmwarePanel = new JPanel();
		firmwarePanel.setBorder(new TitledBorder(null, bundle.getString("FirmwareMainWindow.Label.Firmwares"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The titled inner panel fills this panel, with container gaps on every side.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(
				groupLayout.createSequentialGroup().addContainerGap().addComponent(firmwarePanel).addContainerGap()));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(
				groupLayout.createSequentialGroup().addContainerGap().addComponent(firmwarePanel).addContainerGap()));

		addFirmwareBtn = new JButton(bundle.getString("FirmwareMainWindow.Button.Add"));
		addFirmwareBtn.setToolTipText(bundle.getString("ToolTip.FirmwareMainWindow.Button.Add"));
		deleteFirmwareBtn = new JButton(bundle.getString("FirmwareMainWindow.Button.Delete"));
		deleteFirmwareBtn.setToolTipText(bundle.getString("ToolTip.FirmwareMainWindow.Button.Delete"));
		// Disabled at start because nothing is selected yet.
		deleteFirmwareBtn.setEnabled(false);

		firmwareTable = new JTable();
		firmwareTable.setShowGrid(true);
		// Multiple intervals, so several firmwares can be chosen for one delete.
		firmwareTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane firmwareScrollPane = new JScrollPane(firmwareTable);
		GroupLayout panelLayout = new GroupLayout(firmwarePanel);
		panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(Alignment.LEADING).addGroup(panelLayout
				.createSequentialGroup().addContainerGap()
				.addGroup(panelLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(panelLayout.createSequentialGroup().addComponent(addFirmwareBtn)
								.addPreferredGap(RELATED).addComponent(deleteFirmwareBtn))
						.addComponent(firmwareScrollPane))
				.addContainerGap()));
		// The buttons share a baseline-aligned row; the table takes the space below.
		panelLayout.setVerticalGroup(panelLayout.createParallelGroup(Alignment.LEADING).addGroup(panelLayout
				.createSequentialGroup()
				.addGroup(panelLayout.createParallelGroup(Alignment.BASELINE).addComponent(addFirmwareBtn)
						.addComponent(deleteFirmwareBtn))
				.addPreferredGap(RELATED).addComponent(firmwareScrollPane).addContainerGap()));
		firmwarePanel.setLayout(panelLayout);
		this.setLayout(groupLayout);

		// The table rows come from the handler, so it is created before the table is filled.
		firmwareEventHandler = new FirmwareEventHandler(this);
		initializeTable();
	}

	/**
	 * Column 4 holds the firmware id and is hidden; the handler reads the ids from there.
	 */
	public Vector<String> firmwareColumns() {
		// Order matters: index 4 must stay the id column, since getColumnClass and the hiding in
		// initializeTable both use index 4, and each row from the handler must line up with these
		// six columns.
		Vector<String> columns = new Vector<String>();
		columns.add(bundle.getString("FirmwareMainWindow.Column.Name"));
		columns.add(bundle.getString("FirmwareMainWindow.Column.Version"));
		columns.add(bundle.getString("FirmwareMainWindow.Column.Type"));
		columns.add(bundle.getString("FirmwareMainWindow.Column.UploadTime"));
		columns.add("Firmware Id");
		columns.add(bundle.getString("FirmwareMainWindow.Column.Note"));
		return columns;
	}

	/**
	 * Reloads the firmware rows; the selection is cleared, so Delete is disabled again.
	 */
	public void initializeTable() {
		Vector<Vector> firmwares = firmwareEventHandler.getFirmwaresDetail();
		DefaultTableModel model = new DefaultTableModel(firmwares, firmwareColumns()) {
			@Override
			public Class getColumnClass(int columnIndex) {
				// The id column reports Integer so the sorter compares ids as numbers; the rest
				// report String, which is also the class the custom renderer below is registered
				// for.
				return columnIndex == 4 ? Integer.class : String.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// No cell is editable, so the table only displays and selects.
				return false;
			}
		};
		firmwareTable.setModel(model);
		// A new sorter for each new model, so a reload resets any sort order.
		firmwareTable.setRowSorter(new TableRowSorter<DefaultTableModel>(model));
		firmwareTable.setDefaultRenderer(String.class, new TaskMainWindow.CustomTableRenderer());
		firmwareTable.getTableHeader().setDefaultRenderer(new TaskMainWindow.HeaderRenderer(firmwareTable));
		// Hidden after setModel, since a new model makes the table create its columns again.
		UiUtil.hiddenTableColumn(firmwareTable, 4);
		firmwareTable.setFillsViewportHeight(true);
		firmwareTable.getTableHeader().setReorderingAllowed(false);
		deleteFirmwareBtn.setEnabled(false);
	}

	/**
	 * Delete is enabled only for a selection that no running task uses; the focus goes to Add.
	 */
	public void updateButtons() {
		List<Integer> selectedIds = firmwareEventHandler.getSelectedFirmwares();
		// The short-circuit means FirmwareService is asked only when at least one firmware is
		// selected.
		deleteFirmwareBtn.setEnabled(selectedIds.size() > 0 && !firmwareService.isUsedByRunningTask(selectedIds));
		addFirmwareBtn.requestFocus();
	}

	public JButton getAddFirmwareBtn() {
		return addFirmwareBtn;
	}

	public JButton getDeleteFirmwareBtn() {
		return deleteFirmwareBtn;
	}

	public JTable getFirmwareTable() {
		return firmwareTable;
	}

	public FirmwareEventHandler getFirmwareEventHandler() {
		return firmwareEventHandler;
	}

	public MainScreen getMainScreen() {
		return mainScreen;
	}
}
