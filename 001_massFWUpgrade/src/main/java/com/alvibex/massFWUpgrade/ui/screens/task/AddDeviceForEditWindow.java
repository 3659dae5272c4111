/*
 * Builds a modal dialog over the firmware-edit window that lists devices in a two-column table,
 * with the name shown and the device ID hidden, so the user can pick several rows. The constructor
 * lays out the table, a read-only message pane and the Ok/Cancel buttons. It then creates
 * AddDeviceForEditEventHandler with this dialog and fills the table from that handler's device
 * list. Rows whose ID is in the edit window's existing-rows list start out selected, so opening
 * the dialog shows the devices already in the task. The getters give other code the table, the
 * buttons and the message pane.
 */
package com.alvibex.massFWUpgrade.ui.screens.task;

import com.alvibex.massFWUpgrade.ui.events.task.AddDeviceForEditEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Show the add device window
 * 
 *
 */
public class AddDeviceForEditWindow extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private EditFirmwareTaskWindow editFirmwareWin;
	private JTable deviceTable;
	private JButton okBtn;
	private JButton cancelBtn;
	private AddDeviceForEditEventHandler addDeviceForEditEvent;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	private Vector<Vector> addDeviceDetail;
	private JTextPane selectDeviceMessage;
	
	/*
	 * Comment : constructor method 
	 */
	public AddDeviceForEditWindow(EditFirmwareTaskWindow editFirmwareWin) {
		// Passing true makes the dialog modal, so the owning edit window gets no input while this
		// dialog is shown.
		super(editFirmwareWin, true);
		this.editFirmwareWin = editFirmwareWin;
		
		setUndecorated(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPane, BorderLayout.CENTER);
		 contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));
		
		JScrollPane scrollPane = new JScrollPane();
		
		/*add select device table*/
		deviceTable = new JTable();
		deviceTable.setShowGrid(true);
	    deviceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		scrollPane.setViewportView(deviceTable);
	    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		okBtn = new JButton("Ok");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		
		cancelBtn = new JButton("Cancel");
		//select device messages
		selectDeviceMessage = new JTextPane();
		// The message pane uses the shared warning color from Globals and is neither editable nor
		// focusable, so it acts as a text label.
		selectDeviceMessage.setForeground(Globals.vertivOrangeColor);
		selectDeviceMessage.setFocusable(false);
		selectDeviceMessage.setEditable(false);

		GroupLayout glContentPane = new GroupLayout(contentPane);
		glContentPane.setAutoCreateContainerGaps(true);
		// Horizontally the table, the message pane and the right-aligned Ok/Cancel pair share one
		// column between container gaps.
		glContentPane.setHorizontalGroup(
			glContentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(glContentPane.createSequentialGroup()
					.addContainerGap()
					.addGroup(glContentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(Alignment.TRAILING, glContentPane.createSequentialGroup()
							.addComponent(okBtn)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(cancelBtn))
						.addGroup(glContentPane.createSequentialGroup()
							.addComponent(selectDeviceMessage))
						.addGroup(glContentPane.createSequentialGroup()
							.addComponent(scrollPane)))
					.addContainerGap())
		);
		// Vertically they stack: the table, then the message, then the two buttons side by side.
		glContentPane.setVerticalGroup(
			glContentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(glContentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(selectDeviceMessage)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(glContentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(okBtn)
						.addComponent(cancelBtn)))
		);
		contentPane.setLayout(glContentPane);

		setSize(500, 460);
		setResizable(false);
		setTitle(bundle.getString("AddDeviceFirmwareFileWindow.Lable.Add"));
		// Centers over the main screen, reached through the edit window's task main window, so
		// that chain must be non-null when the dialog is built.
		UiUtil.setWindowCenter(this, editFirmwareWin.getTaskMainwin().getMainScreen());
		
		// The handler must exist before initializeAllDeviceData runs, because that method reads
		// its device list; with the two lines swapped the call would throw a NullPointerException.
		addDeviceForEditEvent = new AddDeviceForEditEventHandler(this); 
		initializeAllDeviceData();
		
	}
	
	public void initializeAllDeviceData() {
		
	    TableRowSorter<DefaultTableModel> allDeviceSorter = new TableRowSorter<DefaultTableModel>(
				new DefaultTableModel(addDeviceForEditEvent.getAllDevices(), columns()) {

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return false;
					}
				});

		// getColumnClass reports String for each column, which lets the String renderer set below
		// apply; a plain DefaultTableModel reports Object and that renderer would not be used.
		deviceTable.setModel(new DefaultTableModel(addDeviceForEditEvent.getAllDevices(), columns()) {
			Class[] types = new Class[] { java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.lang.String.class, java.lang.String.class };
			
			boolean[] editable = new boolean[] { false, false, true, false };

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			// Every cell is read-only, so clicks only select rows.
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		});
		
		deviceTable.setRowSorter(allDeviceSorter);
		deviceTable.setDefaultRenderer(String.class, new TaskMainWindow.CustomTableRenderer());
		
		/*セットヘッダーデフォルトのレンダラー*/
		deviceTable.getTableHeader().setDefaultRenderer(new TaskMainWindow.HeaderRenderer(deviceTable));
		
		// These are the IDs already in the task being edited; they are compared below with the
		// hidden ID column.
		List the = editFirmwareWin.getEditFirmwareEvent().getRowsExisted();
		//Set selection mode by multi selection on the deviceTable
		ListSelectionModel selectionModel = new DefaultListSelectionModel();
		// A fresh selection model is filled first and installed afterwards, so the table only sees
		// the finished selection.
		selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		/*既存のデバイス行を選択状態にする*/
		if(the != null) {
		// A null or empty list leaves nothing selected. For each existing ID, the first model row
		// with an equal ID is selected as a one-row interval; Objects.equals also lets null match
		// null. For example, existing [D2] over rows D1, D2, D3 selects row 1.
		if(the.size()>0) {
			for(int i = 0; i < the.size(); i++) {
				for(int j = 0; j < deviceTable.getModel().getRowCount(); j ++) {
					if(java.util.Objects.equals(deviceTable.getModel().getValueAt(j, 1), the.get((i)))) {
						// The break stops at the first match, so a later row with the same ID
						// stays unselected.
						selectionModel.addSelectionInterval(j, j);
						break;
					}
				}
			}
		}
		}
		deviceTable.setSelectionModel(selectionModel);
		
		// Column 1 holds the device ID; it stays in the model for the matching above but is hidden
		// from view.
		UiUtil.hiddenTableColumn(deviceTable, 1);
		deviceTable.setFillsViewportHeight(true);
		deviceTable.getTableHeader().setReorderingAllowed(false);
		deviceTable.setFocusable(false);
	}

	/**
	 * Header labels come from the resource bundle; their order makes column 0 the name and column
	 * 1 the ID, which the hidden-column index and the matching depend on.
	 */
	public Vector<String> columns() {
		Vector<String> column = new Vector<String>();
		column.add(bundle.getString("AddFirmwareTaskWindow.Column.DeviceName"));
		column.add(bundle.getString("AddFirmwareTaskWindow.Column.DeviceId"));
		return column;
	}
	
	public JButton getOkBtn() {
		return okBtn;
	}
	/**
	 * The setters only store the reference; a component passed in is not added to the layout, and
	 * the one already placed stays there.
	 */
	public void setOkBtn(JButton okBtn) {
		this.okBtn = okBtn;
	}
	public JButton getCancelBtn() {
		return cancelBtn;
	}
	public void setCancelBtn(JButton cancelBtn) {
		this.cancelBtn = cancelBtn;
	}
	public JTable getDeviceTable() {
		return deviceTable;
	}
	public void setDeviceTable(JTable deviceTable) {
		this.deviceTable = deviceTable;
	}
	
	/**
	 * Returns the handler's current device list rather than the addDeviceDetail field.
	 */
	public Vector<Vector> getAddDeviceDetail() {
		return addDeviceForEditEvent.getAllDevices();
	}
	public void setAddDeviceDetail(Vector<Vector> addDeviceDetail) {
		this.addDeviceDetail = addDeviceDetail;
	}
	public JTextPane getSelectDeviceMessage() {
		return selectDeviceMessage;
	}

	public void setSelectDeviceMessage(JTextPane selectDeviceMessage) {
		this.selectDeviceMessage = selectDeviceMessage;
	}

	public EditFirmwareTaskWindow getEditFirmwareWin() {
		return editFirmwareWin;
	}

	public void setEditFirmwareWin(EditFirmwareTaskWindow editFirmwareWin) {
		this.editFirmwareWin = editFirmwareWin;
	}

	public AddDeviceForEditEventHandler getAddDeviceForEditEvent() {
		return addDeviceForEditEvent;
	}

	public void setAddDeviceForEditEvent(AddDeviceForEditEventHandler addDeviceForEditEvent) {
		this.addDeviceForEditEvent = addDeviceForEditEvent;
	}


	
	
}
