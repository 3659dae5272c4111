/*
 * Builds the modal dialog for creating a firmware task: a task-name field, a firmware combo box, a
 * table of chosen devices with Add/Delete buttons, a warning pane under each input, and
 * Save/Cancel. The constructor lays everything out and then creates AddFirmwareTaskEventHandler
 * with this dialog. Next it fills the combo from the handler's firmware list and the table from
 * the handler's added-devices list. initializeSelectedDeviceData is public and rebuilds the table
 * model from the handler on each call, copying the row vectors so the table does not hold the
 * handler's own rows. The getters give other code the inputs, buttons and warning panes.
 */
package com.alvibex.massFWUpgrade.ui.screens.task;

import com.alvibex.massFWUpgrade.ui.events.task.AddFirmwareTaskEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.mapping.MappingMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Show the add firmware Task setting window
 * 
 *
 */
public class AddFirmwareTaskWindow extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel contentPane = new JPanel();
	private JLabel taskLabel;
	private JLabel deviceLabel;
	private JLabel firmwareLabel;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	private JTable deviceTable;
	private Vector<Vector> targetDevices;
	private JTextField taskNameText;
	private JButton addDeviceBtn;
	private JButton deleteDeviceBtn;
	private JButton cancelBtn;
	private JButton saveBtn;
	private JComboBox selectFirmware;
	private AddFirmwareTaskEventHandler addFirmwareEvent;
	/**
	 * This is the owner: its main screen is both the dialog's parent and the window it is centered
	 * on.
	 */
	private TaskMainWindow taskMainwin;
	private JTextPane taskNameMessage;
	private JTextPane firmwareMessage;
	private JTextPane deviceMessage;
	/**
	 * This is the model behind selectFirmware; each call to initializeListFirmwareData replaces
	 * it.
	 */
	private DefaultComboBoxModel selectFirmwareBox;
	private MappingMainWindow mappingMainWindow;

	/*
	 * コメント：コンストラクター
	 */
	public AddFirmwareTaskWindow(TaskMainWindow taskMainwin) {
		// Modal over the main screen, so the main window gets no input while this dialog is shown.
		super(taskMainwin.getMainScreen(), true);
		this.taskMainwin = taskMainwin;

		setUndecorated(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPane, BorderLayout.CENTER);
		contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

		// task name
		taskLabel = new JLabel(bundle.getString("AddConfigUpdateTaskWindow.JLabel.TaskName"));
		taskNameText = new JTextField();

		// Add Device Btn and Delete Btn
		deviceLabel = new JLabel(bundle.getString("AddFirmwareTaskWindow.JLabel.Device"));
		// Button labels and the tooltip come from the resource bundle, like every other visible
		// text here.
		addDeviceBtn = new JButton(bundle.getString("Button.Add"));
		addDeviceBtn.setToolTipText(bundle.getString("ToolTip.AddFirmwareTaskWindow.JButton.AddDevice"));
		deleteDeviceBtn = new JButton(bundle.getString("Button.Delete"));
		cancelBtn = new JButton(bundle.getString("Button.Cancel"));
		saveBtn = new JButton(bundle.getString("Button.Save"));

		// label of FW and showFwComboBox
		firmwareLabel = new JLabel(bundle.getString("AddFirmwareTaskWindow.JLabel.Firmware"));
		selectFirmware = new JComboBox();

		JScrollPane scrollPane = new JScrollPane();

		// task name warning message
		taskNameMessage = new JTextPane();
		// Each of the three warning panes uses the shared warning color and is read-only and
		// non-focusable, so it acts as a label.
		taskNameMessage.setForeground(Globals.vertivOrangeColor);
		taskNameMessage.setFocusable(false);
		taskNameMessage.setEditable(false);

		// firmware warning message
		firmwareMessage = new JTextPane();
		firmwareMessage.setForeground(Globals.vertivOrangeColor);
		firmwareMessage.setFocusable(false);
		firmwareMessage.setEditable(false);

		// add select device table
		deviceTable = new JTable();
		deviceTable.setShowGrid(true);
		scrollPane.setViewportView(deviceTable);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// device warning message
		deviceMessage = new JTextPane();
		deviceMessage.setForeground(Globals.vertivOrangeColor);
		deviceMessage.setFocusable(false);
		deviceMessage.setEditable(false);

		GroupLayout glContentPane = new GroupLayout(contentPane);
		// Horizontally the name row spans the full width. Below it sit a narrow column for the
		// firmware and device labels and a wide column holding the combo box, the three warning
		// panes, the table with Add/Delete to its right, and the right-aligned Save/Cancel pair.
		glContentPane.setHorizontalGroup(glContentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(glContentPane.createSequentialGroup()
						.addContainerGap()
						.addGroup(glContentPane.createParallelGroup(Alignment.LEADING)
								.addGroup(glContentPane.createSequentialGroup()
										.addComponent(taskLabel)
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addComponent(taskNameText))
								.addGroup(glContentPane.createSequentialGroup()
										.addGroup(glContentPane.createParallelGroup(Alignment.LEADING)
												.addComponent(firmwareLabel)
												.addComponent(deviceLabel))
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addGroup(glContentPane.createParallelGroup(Alignment.LEADING)
												.addGroup(Alignment.TRAILING, glContentPane.createSequentialGroup()
														.addPreferredGap(ComponentPlacement.UNRELATED)
														.addComponent(saveBtn)
														.addPreferredGap(ComponentPlacement.UNRELATED)
														.addComponent(cancelBtn))
												.addGroup(Alignment.LEADING, glContentPane.createSequentialGroup()
														.addComponent(scrollPane)
														.addPreferredGap(ComponentPlacement.UNRELATED)
														.addGroup(glContentPane.createParallelGroup(Alignment.LEADING)
																.addComponent(addDeviceBtn)
																.addComponent(deleteDeviceBtn)))
												.addComponent(firmwareMessage)
												.addComponent(taskNameMessage)
												.addComponent(deviceMessage)
												.addComponent(selectFirmware))))
						.addContainerGap()));
		// Vertically the order is: name row, name warning, firmware row, firmware warning, then
		// the device label and table beside the stacked Add/Delete buttons, the device warning,
		// and Save/Cancel at the bottom.
		glContentPane.setVerticalGroup(glContentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(glContentPane.createSequentialGroup()
						.addContainerGap()
						.addGroup(glContentPane.createParallelGroup(Alignment.BASELINE)
								.addComponent(taskLabel)
								.addComponent(taskNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(taskNameMessage)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(glContentPane.createParallelGroup(Alignment.BASELINE)
								.addComponent(firmwareLabel)
								.addComponent(selectFirmware,
										GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(firmwareMessage)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(glContentPane.createParallelGroup(Alignment.BASELINE)
								.addGroup(glContentPane.createSequentialGroup()
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addComponent(addDeviceBtn)
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addComponent(deleteDeviceBtn))
								.addGroup(glContentPane.createSequentialGroup()
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addGroup(glContentPane.createParallelGroup(Alignment.LEADING)
												.addComponent(scrollPane)
												.addComponent(deviceLabel))))
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(deviceMessage)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(glContentPane.createParallelGroup(Alignment.BASELINE)
								.addComponent(cancelBtn)
								.addComponent(saveBtn))
						.addContainerGap()));
		contentPane.setLayout(glContentPane);

		setSize(500, 460);
		setResizable(false);
		setTitle(bundle.getString("AddFirmwareTaskWindow.Title"));

		// Centering uses the main screen reached through taskMainwin, so taskMainwin must have
		// one.
		UiUtil.setWindowCenter(this, taskMainwin.getMainScreen());

		// The handler must be assigned before the two initialize calls below, because both read
		// from it.
		addFirmwareEvent = new AddFirmwareTaskEventHandler(this);

		initializeListFirmwareData();
		initializeSelectedDeviceData();

	}

	public void initializeListFirmwareData() {
		// Whatever vector the handler returns becomes the combo's items; an empty vector gives an
		// empty combo.
		Vector firmwareName = addFirmwareEvent.getAllFirmware();
		// A new model replaces the previous one, so calling this again drops the earlier item list
		// and selection.
		selectFirmwareBox = new DefaultComboBoxModel(firmwareName);
		selectFirmware.setModel(selectFirmwareBox);
	}

	// deviceTable
	public void initializeSelectedDeviceData() {

		// The table starts empty; if the handler or its added-devices list is null, it shows only
		// the headers.
		Vector<Vector> propertiesDatas = new Vector<Vector>();
		// The constructor assigns addFirmwareEvent before calling this method, but the null check
		// stops a later call made while it is null from throwing.
		if (addFirmwareEvent != null && addFirmwareEvent.getAddDevices() != null) {
			// DefaultTableModel keeps the vector it is given as its row data. Copying means that
			// adding or removing table rows does not change the handler's lists.
			copyData(addFirmwareEvent.getAddDevices(), propertiesDatas);
		}

		TableRowSorter<DefaultTableModel> deviceSorter = new TableRowSorter<DefaultTableModel>(
				new DefaultTableModel(propertiesDatas, columns()) {

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return false;
					}
				});
		// getColumnClass reports String for each column, which lets the String renderer set below
		// apply; a plain DefaultTableModel reports Object and that renderer would not be used.
		deviceTable.setModel(new DefaultTableModel(propertiesDatas, columns()) {
			// 各列のオブジェクトの型
			Class[] types = new Class[] { java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.lang.String.class, java.lang.String.class };

			boolean[] editable = new boolean[] { false, false, true, false };

			// 列のデータ型を返す
			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			// 指定した座標のセルが編集可能かどうか
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Every cell is read-only, so the table only supports selecting rows.
				return false;
			}
		});
		deviceTable.setRowSorter(deviceSorter); // セットソート

		// リストレンダラー
		deviceTable.setDefaultRenderer(String.class, new TaskMainWindow.CustomTableRenderer());
		/* ヘッダーデフォルトのレンダラー */
		deviceTable.getTableHeader().setDefaultRenderer(new TaskMainWindow.HeaderRenderer(deviceTable));

		// デバイスID列を非表示
		UiUtil.hiddenTableColumn(deviceTable, 1);

		// The table fills the viewport height, so even an empty device list shows a full-height
		// table area.
		deviceTable.setFillsViewportHeight(true);
		/* 整理しない */
		deviceTable.getTableHeader().setReorderingAllowed(false);
		/* フォーカス機能をしない */
		deviceTable.setFocusable(false);
	}

	// Comment:コピーデータ
	private void copyData(Vector<Vector> original, Vector<Vector> target) {
		// Each row gets a new Vector holding the same cell objects, which is a shallow copy: a
		// source of 3 rows appends 3 new row vectors. target is appended to and not cleared, and
		// an empty original leaves it unchanged.
		for (Vector selectedDevices : original) {
			Vector newSelectedDevices = new Vector();
			newSelectedDevices.addAll(selectedDevices);
			target.add(newSelectedDevices);
		}
	}

	/*
	 * Comment:get column name
	 */
	private Vector<String> columns() {
		// The label order makes column 0 the device name and column 1 the device ID, which the
		// hidden-column index 1 relies on.
		Vector<String> column = new Vector<String>();
		column.add(bundle.getString("AddFirmwareTaskWindow.Column.DeviceName"));
		column.add(bundle.getString("AddFirmwareTaskWindow.Column.DeviceId"));
		return column;
	}
	
	public JTable getDeviceTable() {
		return deviceTable;
	}

	public JTextField getTaskNameText() {
		return taskNameText;
	}

	/**
	 * The setters only store the reference; a component passed in is not added to the layout, and
	 * the one already placed stays there.
	 */
	public void setTaskNameText(JTextField taskNameText) {
		this.taskNameText = taskNameText;
	}

	public JButton getAddDeviceBtn() {
		return addDeviceBtn;
	}

	public void setAddDeviceBtn(JButton addDeviceBtn) {
		this.addDeviceBtn = addDeviceBtn;
	}

	public JButton getDeleteDeviceBtn() {
		return deleteDeviceBtn;
	}

	public void setDeleteDeviceBtn(JButton deleteDeviceBtn) {
		this.deleteDeviceBtn = deleteDeviceBtn;
	}

	public JButton getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(JButton cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public JComboBox getSelectFirmware() {
		return selectFirmware;
	}

	public void setSelectFirmware(JComboBox selectFirmware) {
		this.selectFirmware = selectFirmware;
	}

	public TaskMainWindow getTaskMainwin() {
		return taskMainwin;
	}

	public void setTaskMainwin(TaskMainWindow taskMainwin) {
		this.taskMainwin = taskMainwin;
	}

	public AddFirmwareTaskEventHandler getAddFirmwareEvent() {
		return addFirmwareEvent;
	}

	public void setAddFirmwareEvent(AddFirmwareTaskEventHandler addFirmwareEvent) {
		this.addFirmwareEvent = addFirmwareEvent;
	}

	public JTextPane getTaskNameMessage() {
		return taskNameMessage;
	}

	public void setTaskNameMessage(JTextPane taskNameMessage) {
		this.taskNameMessage = taskNameMessage;
	}

	public JTextPane getFirmwareMessage() {
		return firmwareMessage;
	}

	public void setFirmwareMessage(JTextPane firmwareMessage) {
		this.firmwareMessage = firmwareMessage;
	}

	public JTextPane getDeviceMessage() {
		return deviceMessage;
	}

	public void setDeviceMessage(JTextPane deviceMessage) {
		this.deviceMessage = deviceMessage;
	}

	public DefaultComboBoxModel getSelectFirmwareBox() {
		return selectFirmwareBox;
	}

	public void setSelectFirmwareBox(DefaultComboBoxModel selectFirmwareBox) {
		this.selectFirmwareBox = selectFirmwareBox;
	}

	public JButton getSaveBtn() {
		return saveBtn;
	}

	public void setSaveBtn(JButton saveBtn) {
		this.saveBtn = saveBtn;
	}

	public MappingMainWindow getMappingMainWindow() {
		return mappingMainWindow;
	}

}
