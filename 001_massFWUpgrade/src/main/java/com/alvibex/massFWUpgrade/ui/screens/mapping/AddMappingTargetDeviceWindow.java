/*
 * Builds a modal, undecorated dialog where the user picks target devices for a mapping, chooses a
 * configuration type with radio buttons and ticks configuration sets in seventeen checkboxes. The
 * constructor creates every widget, stacks them top to bottom with a GroupLayout, then creates an
 * AddMappingTargetDeviceEventHandler that is given this dialog, and finally calls initializeTable.
 * initializeTable asks that handler for the device rows, for the initial radio and checkbox state,
 * and for the indices of rows to preselect. Because of this, every widget must exist before
 * initializeTable runs. The getters and setters expose the widgets and the row data to any code
 * that holds the dialog.
 */
package com.alvibex.massFWUpgrade.ui.screens.mapping;

import com.alvibex.massFWUpgrade.ui.events.mapping.AddMappingTargetDeviceEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Each widget is kept in a field with a getter so that code holding this dialog can read or change
 * it, including the handler built in the constructor.
 */
public class AddMappingTargetDeviceWindow extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane = new JPanel();
	private JPanel radioPane = new JPanel();
	private JPanel chkboxPane = new JPanel();
	private JScrollPane scrollPane = new JScrollPane();
	private JButton okBtn;
	private JButton cancelBtn;
	private JTable targetDeviceTable;
	private AddMappingTargetDeviceEventHandler targetDeviceEventHandler;
	/**
	 * Rows of the device table, with one inner Vector of cell values per row, in the column order
	 * given by targetDeviceColumns. Each initializeTable call refills it from the handler.
	 */
	private Vector<Vector> targetDevices;
	private MappingMainWindow mappingMainWindow;
	/**
	 * Package-private, unlike the other widgets, so classes in this package can reach the message
	 * pane without the getter.
	 */
	JTextPane errorMessage;

	private JRadioButton applyConfigRadioBtn;
	private JRadioButton replaceConfigRadioBtn;
	private JRadioButton rebootConfigRadioBtn;

	private JCheckBox allChk;
	private JCheckBox rebootChk;
	private JCheckBox networkChk;
	private JCheckBox accessChk;
	private JCheckBox sysInfoChk;
	private JCheckBox sntpChk;
	private JCheckBox sensorChk;
	private JCheckBox pduChk;
	private JCheckBox branchChk;
	private JCheckBox receptacleChk;
	private JCheckBox snmpv12Chk;
	private JCheckBox snmpv3Chk;
	private JCheckBox snmpTrapsChk;
	private JCheckBox smtpEmailChk;
	private JCheckBox smtpMsgChk;
	private JCheckBox smtpSmsChk;
	private JCheckBox eventsChk;

	/**
	 * Field initializers run before the constructor body, so the bundle is ready when the first
	 * label is looked up.
	 */
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

	public AddMappingTargetDeviceWindow(final MappingMainWindow mappingMainWindow) {
		// Passing true makes the dialog modal to the main screen, so input to that window is
		// blocked until this dialog is closed.
		super(mappingMainWindow.getMainScreen(), true);
		this.mappingMainWindow = mappingMainWindow;

		// With the window frame removed, the line border put on contentPane below is the only
		// visible edge of the dialog.
		this.setUndecorated(true);

		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.getContentPane().setLayout(new BorderLayout());

		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(contentPane, BorderLayout.CENTER);

		// This line border replaces the empty border set a few steps earlier, because a component
		// holds only one border.
		contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

		// Create Jradiobutton Apply Config
		applyConfigRadioBtn = new JRadioButton(
				bundle.getString("AddMappingTargetDeviceWindow.RadioButton.Apply"));
		applyConfigRadioBtn
				.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.RadioButton.Apply"));
		
		// Create Jradiobutton Replace Config
		replaceConfigRadioBtn = new JRadioButton(
				bundle.getString("AddMappingTargetDeviceWindow.RadioButton.Replace"));
		replaceConfigRadioBtn
		.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.RadioButton.Replace"));
		
		// Create Jradiobutton Reboot Config
		rebootConfigRadioBtn = new JRadioButton(
				bundle.getString("AddMappingTargetDeviceWindow.RadioButton.Reboot"));
		rebootConfigRadioBtn
		.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.RadioButton.Reboot"));

		
		// Create Jcheckbox All
		allChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.all"));
		allChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.all"));
		
		// Create Jcheckbox Reboot
		rebootChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.reboot"));
		rebootChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.reboot"));
		
		// Create Jcheckbox Network
		networkChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.network"));
		networkChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.network"));
		
		// Create Jcheckbox Access
		accessChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.access"));
		accessChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.access"));
		
		// Create Jcheckbox Sys Info
		sysInfoChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.sysInfo"));
		sysInfoChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.sysInfo"));
		
		// Create Jcheckbox SNTP
		sntpChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.sntp"));
		sntpChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.sntp"));
		
		// Create Jcheckbox Sensor
		sensorChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.sensor"));
		sensorChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.sensor"));
		
		// Create Jcheckbox PDU
		pduChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.pdu"));
		pduChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.pdu"));
		
		// Create Jcheckbox Branch
		branchChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.branch"));
		branchChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.branch"));
		
		// Create Jcheckbox Receptacle
		receptacleChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.receptacle"));
		receptacleChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.receptacle"));
		
		// Create Jcheckbox SNMP 1 2
		snmpv12Chk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.snmpV12"));
		snmpv12Chk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.snmpV12"));
		
		// Create Jcheckbox SNMP 3
		snmpv3Chk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.snmpV3"));
		snmpv3Chk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.snmpV3"));
		
		// Create Jcheckbox snmp traps
		snmpTrapsChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.snmpTraps"));
		snmpTrapsChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.snmpTraps"));
		
		// Create Jcheckbox smtp email
		smtpEmailChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.smtpEmail"));
		smtpEmailChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.smtpEmail"));
		
		// Create Jcheckbox smtp message
		smtpMsgChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.smtpMsg"));
		smtpMsgChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.smtpMsg"));
		
		// Create Jcheckbox smtp sms
		smtpSmsChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.smtpSms"));
		smtpSmsChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.smtpSms"));
		
		// Create Jcheckbox event
		eventsChk = new JCheckBox(
				bundle.getString("AddMappingTargetDeviceWindow.CheckBox.events"));
		eventsChk.setToolTipText(bundle.getString("ToolTip.AddMappingTargetDeviceWindow.CheckBox.events"));
		
		// When rows is non-zero, GridLayout works out the column count from the number of
		// children, so the two buttons added below sit side by side in one row with a 20 pixel
		// gap.
		GridLayout radioThreeLayout = new GridLayout();
		radioThreeLayout.setRows(1);
		radioThreeLayout.setColumns(2);
		radioThreeLayout.setHgap(20);
		radioPane.setMaximumSize(this.getPreferredSize());
        radioPane.setBorder(new TitledBorder(null, bundle.getString("AddMappingTargetDeviceWindow.TitledBorder.ConfigType"), TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        radioPane.setLayout(radioThreeLayout);
        radioPane.add(applyConfigRadioBtn);
        radioPane.add(replaceConfigRadioBtn);
		
		// With rows fixed at 5, GridLayout derives the columns as (17 + 5 - 1) / 5 = 4 and fills
		// cells left to right, top to bottom. Sixteen boxes fill four rows, and receptacleChk sits
		// alone in the fifth row.
		GridLayout chkboxLayout = new GridLayout();
		chkboxLayout.setRows(5);
		chkboxLayout.setColumns(4);
		chkboxPane.setBorder(new TitledBorder(null, bundle.getString("AddMappingTargetDeviceWindow.TitledBorder.ConfigSets"), TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
		chkboxPane.setLayout(chkboxLayout);
		// The add order, not the creation order above, decides each checkbox's cell, so reordering
		// these lines moves boxes on screen.
		chkboxPane.add(allChk);
		chkboxPane.add(rebootChk);
		chkboxPane.add(networkChk);
		chkboxPane.add(accessChk);
		chkboxPane.add(sysInfoChk);
		chkboxPane.add(sntpChk);
		chkboxPane.add(snmpv12Chk);
		chkboxPane.add(snmpv3Chk);
		chkboxPane.add(snmpTrapsChk);
		chkboxPane.add(smtpEmailChk);
		chkboxPane.add(smtpSmsChk);
		chkboxPane.add(smtpMsgChk);
		chkboxPane.add(eventsChk);
		chkboxPane.add(sensorChk);
		chkboxPane.add(pduChk);
		chkboxPane.add(branchChk);
		chkboxPane.add(receptacleChk);
		
		// Create a button group for these 3 radio buttons
		ButtonGroup radioBtnGrp = new ButtonGroup();
		radioBtnGrp.add(replaceConfigRadioBtn);
		radioBtnGrp.add(applyConfigRadioBtn);
	    radioBtnGrp.add(rebootConfigRadioBtn);

		// Create buttons
		okBtn = new JButton(bundle.getString("Button.Save"));
		cancelBtn = new JButton(bundle.getString("Button.Cancel"));
		cancelBtn.setRequestFocusEnabled(true);
		cancelBtn.requestFocusInWindow();
		errorMessage = new JTextPane();
		// The message pane is tinted with the shared Globals color and is neither editable nor
		// focusable, so it only shows text that other code places in it.
		errorMessage.setForeground(Globals.vertivOrangeColor);
		errorMessage.setFocusable(false);
		errorMessage.setEditable(false);

		targetDeviceTable = new JTable();
		targetDeviceTable.setShowGrid(true);
		// Multiple-interval selection lets several, non-adjacent devices be chosen at once.
		targetDeviceTable.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Add the table to a scrolling pane
		scrollPane.setViewportView(targetDeviceTable);
		// With no horizontal scrollbar, the table columns are squeezed to the viewport width
		// instead of scrolling sideways.
		scrollPane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		// Container gaps add a margin between the components and the line-bordered edge of
		// contentPane.
		GroupLayout glpnl = new GroupLayout(contentPane);
		glpnl.setAutoCreateContainerGaps(true);
		
		// Horizontally, every component shares one leading column, while the OK/Cancel pair is
		// aligned trailing, so it sits at the right with an unrelated-size gap between the
		// buttons.
		glpnl.setHorizontalGroup(glpnl.createParallelGroup(Alignment.LEADING)
				.addComponent(radioPane)
				.addComponent(chkboxPane)
				.addGroup(Alignment.LEADING, glpnl.createSequentialGroup().addComponent(scrollPane))
				.addGroup(Alignment.LEADING, glpnl.createSequentialGroup().addComponent(errorMessage))
				.addGroup(Alignment.TRAILING, glpnl.createSequentialGroup().addComponent(okBtn)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cancelBtn)));

		// Vertically, the components are stacked in order with unrelated-size gaps between them,
		// and the two buttons share the last row.
		glpnl.setVerticalGroup(glpnl.createSequentialGroup()
				.addGroup(glpnl.createSequentialGroup()
						.addComponent(radioPane)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(chkboxPane)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(scrollPane).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(errorMessage)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(
								glpnl.createParallelGroup().addComponent(okBtn).addComponent(cancelBtn))));
		contentPane.setLayout(glpnl);

		// The handler must be built after all widgets exist, since it receives this dialog, and
		// before initializeTable, which calls it on every step.
		targetDeviceEventHandler = new AddMappingTargetDeviceEventHandler(this);

		this.initializeTable();

		// The fixed 530 by 500 size and the disabled resizing keep the five-row checkbox grid and
		// the table at a set size.
		this.setSize(530, 500);
		this.setResizable(false);
		this.setTitle(bundle.getString("AddMappingTargetDeviceWindow.Title"));
		UiUtil.setWindowCenter(this, mappingMainWindow.getMainScreen());
	}

	/**
	 * Supplies the three header names. The first name is localized and the other two are literal.
	 * DefaultTableModel pads or truncates each row to this column count, so any row cell beyond
	 * the third is dropped from the model.
	 */
	public Vector<String> targetDeviceColumns() {
		Vector<String> targetDeviceColumns = new  Vector<String>();
		targetDeviceColumns.add(bundle.getString("AddMappingTargetDeviceWindow.Item.TargetConfig"));
		targetDeviceColumns.add("Device Id");
		targetDeviceColumns.add("isExisted");
		return targetDeviceColumns;
	}

	public void initializeTable() {
		// Device rows are fetched again on every call, so calling this method later reloads the
		// table from the handler.
		targetDevices = targetDeviceEventHandler.getAllTargetDevices();
		
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(
				new DefaultTableModel(targetDevices, targetDeviceColumns()) {
					@Override
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				});

		// Every cell is read-only. getColumnClass reports String for each column index, so the
		// String renderer installed below draws every cell.
		targetDeviceTable.setModel(new DefaultTableModel(targetDevices, targetDeviceColumns()) {
			Class[] types = new Class[] { String.class, String.class, String.class, String.class, String.class };
			boolean[] editable = new boolean[] { false, false, true, false };

			@Override
			public Class getColumnClass(int columnIndex) {
				return this.types[columnIndex];
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});

		targetDeviceTable.setRowSorter(sorter);
		targetDeviceTable.setDefaultRenderer(String.class, new MappingMainWindow.CustomTableRenderer());
		// The header uses the renderer defined in TaskMainWindow, built around this table.
		targetDeviceTable.getTableHeader().setDefaultRenderer(new TaskMainWindow.HeaderRenderer(targetDeviceTable));
		
		// Initialize the configuration type
		targetDeviceEventHandler.setConfigurationType();
	    // Initialize the configuration set. 
	    targetDeviceEventHandler.setConfigurationSets();
		
		// Each returned element is cast to Integer and selected as a one-row interval; for
		// example, a list of 0 and 3 selects rows 0 and 3 but not rows 1 or 2. A null or empty
		// list leaves no row selected.
		List rowsExisted = targetDeviceEventHandler.getRowsExisted();
		// A fresh DefaultListSelectionModel starts in multiple-interval mode, which matches the
		// mode set on the table in the constructor.
		final ListSelectionModel newSelectionModel = new DefaultListSelectionModel();
		if(rowsExisted!=null && rowsExisted.size()>0){
			for (int i = 0; i < rowsExisted.size(); i++) {
				// Selection indices refer to rows as displayed; they match model rows as long as
				// the sorter has not reordered the table.
				newSelectionModel.addSelectionInterval((Integer)rowsExisted.get(i), (Integer)rowsExisted.get(i));
			}
		}
		// Installing the filled model replaces any earlier selection in a single step.
		targetDeviceTable.setSelectionModel(newSelectionModel);
		
		// Columns 1 and 2 (device id and the existence flag) are hidden from view but remain in
		// the model. This must follow setModel, because setting a model rebuilds the table's
		// columns and would show them again.
		UiUtil.hiddenTableColumn(targetDeviceTable, 1);
		UiUtil.hiddenTableColumn(targetDeviceTable, 2);

		targetDeviceTable.setFillsViewportHeight(true);
		// Fixed column order keeps the visible column first, where the renderers and column hiding
		// above expect it.
		targetDeviceTable.getTableHeader().setReorderingAllowed(false);
		// The table takes no keyboard focus, so selection changes come from mouse clicks or from
		// the selection model set above.
		targetDeviceTable.setFocusable(false);
	}

	public JButton getSaveBtn() {
		return okBtn;
	}

	/**
	 * Setters only swap the field. The component already added to a panel stays on screen and
	 * keeps its place in the layout.
	 */
	public void setSaveBtn(JButton okBtn) {
		this.okBtn = okBtn;
	}

	public JButton getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(JButton cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public JTable getTargetDeviceTable() {
		return targetDeviceTable;
	}

	/**
	 * A replacement table is not placed in the scroll pane, and a later initializeTable call would
	 * configure the replacement rather than the displayed one.
	 */
	public void setTargetDeviceTable(JTable targetDeviceTable) {
		this.targetDeviceTable = targetDeviceTable;
	}

	public AddMappingTargetDeviceEventHandler getTargetDeviceEventHandler() {
		return targetDeviceEventHandler;
	}

	public void setTargetDeviceEventHandler(
			AddMappingTargetDeviceEventHandler targetDeviceEventHandler) {
		this.targetDeviceEventHandler = targetDeviceEventHandler;
	}

	public Vector<Vector> getTargetDevices() {
		return targetDevices;
	}

	/**
	 * A new row vector is read by the table only when a model is built from it; initializeTable
	 * itself overwrites this field from the handler.
	 */
	public void setTargetDevices(Vector<Vector> targetDevices) {
		this.targetDevices = targetDevices;
	}

	public MappingMainWindow getMappingMainWindow() {
		return mappingMainWindow;
	}

	public void setMappingMainWindow(MappingMainWindow mappingMainWindow) {
		this.mappingMainWindow = mappingMainWindow;
	}

	public JTextPane getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(JTextPane errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public JRadioButton getApplyConfigRadioBtn() {
		return applyConfigRadioBtn;
	}

	public void setApplyConfigRadioBtn(JRadioButton applyConfigRadioBtn) {
		this.applyConfigRadioBtn = applyConfigRadioBtn;
	}

	public JRadioButton getReplaceConfigRadioBtn() {
		return replaceConfigRadioBtn;
	}

	public void setReplaceConfigRadioBtn(JRadioButton replaceConfigRadioBtn) {
		this.replaceConfigRadioBtn = replaceConfigRadioBtn;
	}

	public JRadioButton getRebootConfigRadioBtn() {
		return rebootConfigRadioBtn;
	}

	public void setRebootConfigRadioBtn(JRadioButton rebootConfigRadioBtn) {
		this.rebootConfigRadioBtn = rebootConfigRadioBtn;
	}

	/**
	 * The checkbox accessors use longer names than their fields: getEmailCheckBox returns
	 * smtpEmailChk, getSmsCheckBox returns smtpSmsChk, and getSmtpMsgCheckBox returns smtpMsgChk.
	 */
	public JCheckBox getAllCheckBox() {
		return allChk;
	}
	
	public void setAllCheckBox(JCheckBox allChk) {
		this.allChk = allChk;
	}

	public JCheckBox getRebootCheckBox() {
		return rebootChk;
	}
	
	public void setRebootCheckBox(JCheckBox rebootChk) {
		this.rebootChk = rebootChk;
	}
	
	public JCheckBox getNetworkCheckBox() {
		return networkChk;
	}
	
	public void setNetworkCheckBox(JCheckBox networkChk) {
		this.networkChk = networkChk;
	}
	
	public JCheckBox getAccessCheckBox() {
		return accessChk;
	}
	
	public void setAccessCheckBox(JCheckBox accessChk) {
		this.accessChk = accessChk;
	}
	
	public JCheckBox getSysInfoCheckBox() {
		return sysInfoChk;
	}
	
	public void setSysInfoCheckBox(JCheckBox sysInfoChk) {
		this.sysInfoChk = sysInfoChk;
	}
	
	public JCheckBox getSntpCheckBox() {
		return sntpChk;
	}
	
	public void setSntpCheckBox(JCheckBox sntpChk) {
		this.sntpChk = sntpChk;
	}
	
	public JCheckBox getSensorCheckBox() {
		return sensorChk;
	}
	
	public void setSensorCheckBox(JCheckBox sensorChk) {
		this.sensorChk = sensorChk;
	}
	
	public JCheckBox getPduCheckBox() {
		return pduChk;
	}
	
	public void setPduCheckBox(JCheckBox pduChk) {
		this.pduChk = pduChk;
	}
	
	public JCheckBox getBranchCheckBox() {
		return branchChk;
	}
	
	public void setBranchCheckBox(JCheckBox branchChk) {
		this.branchChk = branchChk;
	}
	
	public JCheckBox getReceptacleCheckBox() {
		return receptacleChk;
	}
	
	public void setReceptacleCheckBox(JCheckBox receptacleChk) {
		this.receptacleChk = receptacleChk;
	}
	
	public JCheckBox getSnmpV12CheckBox() {
		return snmpv12Chk;
	}
	
	public void setSnmpV12CheckBox(JCheckBox snmpv12Chk) {
		this.snmpv12Chk = snmpv12Chk;
	}
	
	public JCheckBox getSnmpV3CheckBox() {
		return snmpv3Chk;
	}
	
	public void setSnmpV3CheckBox(JCheckBox snmpv3Chk) {
		this.snmpv3Chk = snmpv3Chk;
	}
	
	public JCheckBox getSnmpTrapsCheckBox() {
		return snmpTrapsChk;
	}
	
	public void setSnmpTrapsCheckBox(JCheckBox snmpTrapsChk) {
		this.snmpTrapsChk = snmpTrapsChk;
	}
	
	/**
	 * The email, SMS and message checkboxes sit in adjacent cells of the third grid row, in the
	 * order email, SMS, then message.
	 */
	public JCheckBox getEmailCheckBox() {
		return smtpEmailChk;
	}
	
	public void setEmailCheckBox(JCheckBox smtpEmailChk) {
		this.smtpEmailChk = smtpEmailChk;
	}
	
	public JCheckBox getSmsCheckBox() {
		return smtpSmsChk;
	}
	
	public void setSmsCheckBox(JCheckBox smtpSmsChk) {
		this.smtpSmsChk = smtpSmsChk;
	}
	
	public JCheckBox getSmtpMsgCheckBox() {
		return smtpMsgChk;
	}
	
	public void setSmtpMsgCheckBox(JCheckBox smtpMsgChk) {
		this.smtpMsgChk = smtpMsgChk;
	}
	
	/**
	 * eventsChk is the thirteenth box added, so it opens the fourth grid row, followed by sensor,
	 * PDU and branch.
	 */
	public JCheckBox getEventsCheckBox() {
		return eventsChk;
	}
	
	public void setEventsCheckBox(JCheckBox eventsChk) {
		this.eventsChk = eventsChk;
	}
}
