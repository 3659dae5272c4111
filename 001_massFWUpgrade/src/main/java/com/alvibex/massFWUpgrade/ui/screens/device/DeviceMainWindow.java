/*
 * Builds a Swing panel that shows two read-only device tables side by side, below a row of action
 * buttons and a progress field. The constructor lays out the panels and creates a
 * DeviceEventHandler bound to this panel. It then marks every device in the handler's two row
 * lists as not started through DeviceService, and calls initializeTable, which wraps those rows in
 * models with sorters and renderers. A background thread then checks static state on
 * DeviceEventHandler every half second to switch the main screen's status indicator and show the
 * average progress. Each row holds thirteen values; the last two, device id and config id, are
 * hidden but still read by index.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.events.device.DeviceEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.MainScreen;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * The raw Vector types used for row data raise unchecked warnings, which this annotation silences.
 */
@SuppressWarnings("unchecked")
public class DeviceMainWindow extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;
	public javax.swing.JPanel contentPane;
	public javax.swing.JTable rpc1kTable;
	public javax.swing.JTable rpc2kTable;
	public javax.swing.table.TableModel tableModel;
	public javax.swing.JTabbedPane tabPane;

	// Buttons
	private javax.swing.JButton rebootBtn;
	private javax.swing.JButton resetToFactoryDefaultsBtn;
	private javax.swing.JButton securityBtn;
	private javax.swing.JButton discoverBtn;
	private javax.swing.JButton deleteBtn;
	private javax.swing.JButton getConfigBtn;
	private javax.swing.JButton deleteConfigBtn;
	private javax.swing.JButton abortBtn;
	/**
	 * Shows "Busy N%" while the polling thread finds a nonzero average progress, and is empty
	 * otherwise.
	 */
	private javax.swing.JTextField statusPercentage;

	// Device event handler
	private DeviceEventHandler deviceEvent;
	
	// RPC2000 devices table detail
	private java.util.Vector<java.util.Vector> rpc2ksDetail;

	// RPC1000 devices table detail
	private java.util.Vector<java.util.Vector> rpc1ksDetail;

	// Language bundle
	private java.util.ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	
	private MainScreen mainScreen;
	private javax.swing.JPanel panel_buttons;
	private javax.swing.JPanel panel_rpc1k;
	private javax.swing.JPanel panel_rpc2k;
	private javax.swing.JScrollPane scrollPane_1k;
	private javax.swing.JScrollPane scrollPane_2k;
	
	TaskService taskService = BeanFactory.getBean(TaskService.class);
	DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
	/**
	 * Creates new DeviceMainWindow
	 */
	public DeviceMainWindow(MainScreen mainScreen) {
		this.mainScreen = mainScreen;
		// The fixed preferred and maximum size of 80 by 12 keep the field from stretching in the
		// button row's group layout. It is not focusable, so it never takes keyboard focus.
		statusPercentage = new JTextField();
		statusPercentage.setEnabled(true);
		statusPercentage.setVisible(true);
		statusPercentage.setFocusable(false);
		statusPercentage.setPreferredSize(new java.awt.Dimension(80,12));
		statusPercentage.setMaximumSize(new java.awt.Dimension(80,12));
		statusPercentage.setText("");
		statusPercentage.setHorizontalAlignment(SwingConstants.RIGHT);
		statusPercentage.setForeground(Globals.vertivOrangeColor);
		statusPercentage.setBackground(Globals.vertivGrayColor);
		
		// Panel titles come from the resource bundle, so a missing key throws
		// MissingResourceException while the panel is being built.
		panel_buttons = new JPanel();
		panel_rpc1k = new JPanel();
		panel_rpc1k.setBorder(new TitledBorder(null, bundle.getString("DeviceMainWindow.TitledBorder.RPC1000"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_rpc2k = new JPanel();
		panel_rpc2k.setBorder(new TitledBorder(null, bundle.getString("DeviceMainWindow.TitledBorder.RPC2"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		// The button panel spans the top, and the two device panels sit side by side below it,
		// separated by a related gap and inset by container gaps.
		GroupLayout layout = new GroupLayout(DeviceMainWindow.this);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addComponent(panel_buttons)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panel_rpc1k)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(panel_rpc2k)
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addComponent(panel_buttons)
					.addGroup(layout.createParallelGroup(Alignment.TRAILING)
						.addComponent(panel_rpc1k)
						.addComponent(panel_rpc2k))
					.addContainerGap())
				);
		// RPC1K Table
		rpc1kTable = new JTable();
		// Auto-resize is off, so columns keep at least the minimum widths set in initializeTable,
		// and the scroll pane shows a horizontal bar when they exceed the view.
		rpc1kTable.setShowGrid(true);
		rpc1kTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		rpc1kTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);

		// RPC2K Table
		rpc2kTable = new JTable();
		rpc2kTable.setShowGrid(true);
		rpc2kTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		rpc2kTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);

		// RPC2000 Device details scroll
		scrollPane_2k = new JScrollPane(rpc2kTable);
		// Each table panel holds only its scroll pane, inset by the default container gaps on
		// every side.
		GroupLayout gl_panel_rpc2k = new GroupLayout(panel_rpc2k);
		gl_panel_rpc2k.setHorizontalGroup(
			gl_panel_rpc2k.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_rpc2k.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel_rpc2k.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPane_2k))
					.addContainerGap())
		);
		gl_panel_rpc2k.setVerticalGroup(
			gl_panel_rpc2k.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_rpc2k.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane_2k)
					.addContainerGap())
		);
		panel_rpc2k.setLayout(gl_panel_rpc2k);
		scrollPane_2k.setViewportView(rpc2kTable);

		// RPC1000 Device details scroll
		scrollPane_1k = new JScrollPane(rpc1kTable);
		
		GroupLayout gl_panel_rpc1k = new GroupLayout(panel_rpc1k);
		gl_panel_rpc1k.setHorizontalGroup(
			gl_panel_rpc1k.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_rpc1k.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel_rpc1k.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPane_1k))
					.addContainerGap())
		);
		gl_panel_rpc1k.setVerticalGroup(
			gl_panel_rpc1k.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_rpc1k.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane_1k)
					.addContainerGap())
		);
		panel_rpc1k.setLayout(gl_panel_rpc1k);
		scrollPane_1k.setViewportView(rpc1kTable);
		
		// Buttons
		discoverBtn = new javax.swing.JButton(bundle.getString("DeviceMainWindow.JButton.Discover"));
		discoverBtn.setToolTipText(bundle.getString("ToolTip.DeviceMainWindow.JButton.Discover"));
		deleteBtn = new javax.swing.JButton(bundle.getString("DeviceMainWindow.JButton.DeleteDevice"));
		deleteBtn.setToolTipText(bundle.getString("ToolTip.DeviceMainWindow.JButton.DeleteDevice"));
		deleteBtn.setEnabled(false);
		getConfigBtn = new javax.swing.JButton(bundle.getString("DeviceMainWindow.JButton.GetConfig"));
		getConfigBtn.setToolTipText(bundle.getString("ToolTip.DeviceMainWindow.JButton.GetConfig"));
		getConfigBtn.setEnabled(false);		
		deleteConfigBtn = new javax.swing.JButton(bundle.getString("DeviceMainWindow.JButton.DeleteConfig"));
		deleteConfigBtn.setToolTipText(bundle.getString("ToolTip.DeviceMainWindow.JButton.DeleteConfig"));
		deleteConfigBtn.setEnabled(false);
		securityBtn = new javax.swing.JButton(bundle.getString("DeviceMainWindow.JButton.Security"));
		securityBtn.setToolTipText(bundle.getString("ToolTip.DeviceMainWindow.JButton.Security"));
		securityBtn.setEnabled(false);
		rebootBtn = new javax.swing.JButton(bundle.getString("DeviceMainWindow.JButton.Reboot"));
		rebootBtn.setToolTipText(bundle.getString("ToolTip.DeviceMainWindow.JButton.Reboot"));
		rebootBtn.setEnabled(false);
		resetToFactoryDefaultsBtn = new javax.swing.JButton(bundle.getString("DeviceMainWindow.JButton.ResetToFactoryDefaults"));
		resetToFactoryDefaultsBtn.setToolTipText(bundle.getString("ToolTip.DeviceMainWindow.JButton.ResetToFactoryDefaults"));
		resetToFactoryDefaultsBtn.setEnabled(false);
		abortBtn = new javax.swing.JButton(bundle.getString("DeviceMainWindow.JButton.Abort"));
		abortBtn.setToolTipText(bundle.getString("ToolTip.DeviceMainWindow.JButton.Abort"));
		abortBtn.setEnabled(false);

		// Fixed 20-pixel gaps split the row into groups: discover and delete, reboot and factory
		// reset, get and delete config, abort, and security. The progress field follows after a
		// further 30 pixels.
		GroupLayout gl_panel_buttons = new GroupLayout(panel_buttons);
		gl_panel_buttons.setHorizontalGroup(
			gl_panel_buttons.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_buttons.createSequentialGroup()
					.addContainerGap()
					.addComponent(discoverBtn)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(deleteBtn)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGap(20)
					.addComponent(rebootBtn)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(resetToFactoryDefaultsBtn)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGap(20)
					.addComponent(getConfigBtn)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(deleteConfigBtn)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGap(20)
					.addComponent(abortBtn)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGap(20)
					.addComponent(securityBtn)
					.addGap(30)
					.addComponent(statusPercentage)
					.addContainerGap())
		);
		// Baseline alignment keeps every button label and the progress text on one line.
		gl_panel_buttons.setVerticalGroup(
			gl_panel_buttons.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_buttons.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel_buttons.createParallelGroup(Alignment.BASELINE)
						.addComponent(discoverBtn)
						.addComponent(deleteBtn)
						.addComponent(getConfigBtn)
						.addComponent(deleteConfigBtn)
						.addComponent(rebootBtn)
						.addComponent(resetToFactoryDefaultsBtn)
						.addComponent(abortBtn)
						.addComponent(securityBtn)
						.addComponent(statusPercentage))
					.addContainerGap())
		);
		
		// Device Events
		deviceEvent = new DeviceEventHandler(this);
		// The handler must exist before these reads and before initializeTable, which builds its
		// models from the same two lists.
		List<java.util.Vector> rp1kDevices = deviceEvent.getRpc1ksDetail();
		List<java.util.Vector> rp2kDevices = deviceEvent.getRpc2ksDetail();
		List<Integer> deviceIds = new ArrayList<>();
		
		// Column 11 holds the device id
		for(int i = 0; i < rp1kDevices.size(); i++) {
			// Each row needs at least twelve values with an Integer at index 11; any other type
			// there throws ClassCastException.
			deviceIds.add((Integer) rp1kDevices.get(i).get(11));
		}
		for(int i = 0; i < rp2kDevices.size(); i++) {
			deviceIds.add((Integer) rp2kDevices.get(i).get(11));
		}
		// The status update is skipped when both lists are empty, so the service is never called
		// with an empty id list.
		if(deviceIds.size() > 0) {
			deviceService.setStatus(deviceIds, MassFMUpgradeEnums.DeviceStatus.NotStart.type);
		}
		
		panel_buttons.setLayout(gl_panel_buttons);
		// Set layout
		this.setLayout(layout);

		// Initialize tables
		initializeTable();
		
		// Polls the action gates and the average progress to update the status display
		new Thread() {
			// The loop has no exit condition, so the thread runs for the life of the process. An
			// interrupt only prints the stack trace before the next pass.
			public void run() {
				while(true) {
					try {
						sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
		    			}
					// If either static gate on DeviceEventHandler is set, the main screen's status
					// indicator is turned on; if both are clear it is turned off. This is
					// re-applied every 500 ms.
					if (DeviceEventHandler.blinkerDeviceActionGate||DeviceEventHandler.blinkerTaskActionGate) {
						getMainScreen().toggleStatus(true);
					}
					else {
						getMainScreen().toggleStatus(false);
					}
					Integer sum=0,cnt=0,aver=0;
					 for (Integer value : DeviceEventHandler.progressPercentage.values()) {
				            sum +=  value;
				            // aver is recomputed after each value as the running mean, so it ends
				            // as the mean of all entries rounded down. For example, values 40 and
				            // 85 give 125 / 2 = 62. Results above 100 are capped at 100, and an
				            // empty map leaves aver at 0.
				            aver = sum/++cnt;
				            if (aver>100) aver=100;
				        }
					 // A zero average, from an empty map or from all-zero values, clears the field
					 // instead of showing "Busy 0%".
					 if (aver != 0) {
						 statusPercentage.setText("Busy "+aver.toString()+"%");
					 }
					 else {
						 statusPercentage.setText("");
					 }
				}
			}
		}.start();
	}

	/**
	 * Sets up the models, sorters and renderers of the RPC1000 and RPC2000 tables
	 */
	public void initializeTable() {
		
		// Both tables are hidden while their models, sorters and column settings are replaced, and
		// are shown again at the end.
		this.rpc1kTable.setVisible(false);
		this.rpc2kTable.setVisible(false);

		// Comparator for sorting columns
        Comparator<Integer> entryComparator = new Comparator<Integer>() {
          public int compare(Integer value1, Integer value2) {
        	// Sorts column 0 numerically, so entry 2 comes before 10 (2 - 10 = -8), where string
        	// order would put "10" first. The values in that column must be Integer objects.
        	return value1-value2;
          }
        };

        // Compares dotted values (addresses, versions) segment by segment, each padded to three digits
        Comparator<String> sortComparator = new Comparator<String>() {
            public int compare(String value1, String value2) {
            	// The dot is escaped because split takes a regular expression.
            	String[] value1Arr = value1.split("\\.");
            	String[] value2Arr = value2.split("\\.");
            	
            	String number1="", number2="";
            	// The shorter value is padded with empty segments, so both strings get the same
            	// number of three-character blocks.
            	int length = Math.max(value1Arr.length, value2Arr.length);
            	for(int i = 0; i < length; i++) {
            		String part1 = i < value1Arr.length ? value1Arr[i] : "";
            		String part2 = i < value2Arr.length ? value2Arr[i] : "";
            		number1 = number1.concat(String.format("%3s", part1).replace(' ', '0'));
            		number2 = number2.concat(String.format("%3s", part2).replace(' ', '0'));
            	}
              return number1.compareTo(number2);
            }
          };
          
		// Model backing the row sorter
		AbstractTableModel model = new DefaultTableModel(deviceEvent.getRpc1ksDetail(), Rpc1kColumns()){
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
			
		final TableRowSorter rpc1kSorter = new TableRowSorter<>(model);

		// The table's own model reports String for all thirteen columns, so the
		// CustomTableRenderer registered for String.class draws every cell. getColumnClass indexes
		// types directly, so the array must grow if a column is added.
		DefaultTableModel mdl1K = new javax.swing.table.DefaultTableModel(deviceEvent.getRpc1ksDetail(), Rpc1kColumns()) {
			// Column classes
			Class[] types = new Class[] { String.class, String.class,
					String.class, String.class, String.class, String.class,
					String.class, String.class, String.class, String.class,
					String.class, String.class, String.class };
			boolean[] canEdit = new boolean[] { false, false, true, false };

			@Override
			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// All cells are read-only, so the tables only display and select rows.
				return false;
			}
		};
			
		this.rpc1kTable.setModel(mdl1K);

		// Model backing the row sorter
				AbstractTableModel modelA = new DefaultTableModel(deviceEvent.getRpc2ksDetail(), Rpc2kColumns()){
						@Override
						public boolean isCellEditable(int row, int column) {
							return false;
						}
					};
				// The rpc2k sorter gets its own read-only model over the rpc2k rows, built the
				// same way as the rpc1k one.
				final TableRowSorter rpc2kSorter = new TableRowSorter<>(modelA);
				 
				
				// Set model
				this.rpc2kTable.setModel(new DefaultTableModel(deviceEvent.getRpc2ksDetail(), Rpc2kColumns()) {

					// Column classes
					Class[] types = new Class[] { String.class, String.class,
							String.class, String.class, String.class, String.class,
							String.class, String.class, String.class, String.class,
							String.class, String.class, String.class };
					boolean[] canEdit = new boolean[] { false, false, true, false };

					// As for rpc1kTable, every column reports String so that the custom renderer
					// applies to every cell.
					@Override
					public Class getColumnClass(int columnIndex) {
						return types[columnIndex];
					}

					@Override
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				});

		// Set row sorter
		 this.rpc1kTable.setRowSorter(rpc1kSorter);
		  // Column 0 sorts numerically, and columns 2 and 4 (address and firmware) sort by dotted
		  // segments. The remaining columns use the sorter's default comparison.
		  rpc1kSorter.setComparator(0, entryComparator);
		  rpc1kSorter.setComparator(2, sortComparator);
		  rpc1kSorter.setComparator(4, sortComparator);
		// Set cell renderer
        rpc1kTable.setDefaultRenderer(String.class , new CustomTableRenderer());
        // HeaderRenderer is built before setDefaultRenderer runs, so it wraps the header's
        // previous renderer rather than itself.
        rpc1kTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(rpc1kTable));
		// Column minimum widths
		this.rpc1kTable.getColumnModel().getColumn(0).setMinWidth(50);
		this.rpc1kTable.getColumnModel().getColumn(1).setMinWidth(200);
		this.rpc1kTable.getColumnModel().getColumn(2).setMinWidth(100);
		this.rpc1kTable.getColumnModel().getColumn(3).setMinWidth(50);
		this.rpc1kTable.getColumnModel().getColumn(4).setMinWidth(100);
		this.rpc1kTable.getColumnModel().getColumn(5).setMinWidth(150);
		this.rpc1kTable.getColumnModel().getColumn(6).setMinWidth(150);
		this.rpc1kTable.getColumnModel().getColumn(7).setMinWidth(150);
		this.rpc1kTable.getColumnModel().getColumn(8).setMinWidth(200);
		this.rpc1kTable.getColumnModel().getColumn(9).setMinWidth(150);
		this.rpc1kTable.getColumnModel().getColumn(10).setMinWidth(250);
		 
		// Hide id columns
		UiUtil.hiddenTableColumn(rpc1kTable, 11);
		UiUtil.hiddenTableColumn(rpc1kTable, 12);
		
		// Set row sorter
		 this.rpc2kTable.setRowSorter(rpc2kSorter);
		 // The rpc2k table gets the same comparators on the same column indexes, because both
		 // column lists share one order.
		 rpc2kSorter.setComparator(0, entryComparator);
		 rpc2kSorter.setComparator(2, sortComparator);
		 rpc2kSorter.setComparator(4, sortComparator);
		// Set cell renderer
		rpc2kTable.setDefaultRenderer(String.class , new CustomTableRenderer());
		rpc2kTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(rpc2kTable));
		// Column minimum widths
		this.rpc2kTable.getColumnModel().getColumn(0).setMinWidth(50);
		this.rpc2kTable.getColumnModel().getColumn(1).setMinWidth(200);
		this.rpc2kTable.getColumnModel().getColumn(2).setMinWidth(100);
		this.rpc2kTable.getColumnModel().getColumn(3).setMinWidth(50);
		this.rpc2kTable.getColumnModel().getColumn(4).setMinWidth(100);
		this.rpc2kTable.getColumnModel().getColumn(5).setMinWidth(150);
		this.rpc2kTable.getColumnModel().getColumn(6).setMinWidth(150);
		this.rpc2kTable.getColumnModel().getColumn(7).setMinWidth(150);
		this.rpc2kTable.getColumnModel().getColumn(8).setMinWidth(200);
		this.rpc2kTable.getColumnModel().getColumn(9).setMinWidth(150);
		this.rpc2kTable.getColumnModel().getColumn(10).setMinWidth(250);

		// Hide id columns
		UiUtil.hiddenTableColumn(rpc2kTable, 11);
		UiUtil.hiddenTableColumn(rpc2kTable, 12);
		
		// Filling the viewport height lets the table background cover the empty area of the scroll
		// pane below the last row.
		rpc1kTable.setFillsViewportHeight(true);
		rpc2kTable.setFillsViewportHeight(true);
		// Non-focusable tables leave keyboard focus with the buttons.
		rpc1kTable.setFocusable(false);
		rpc2kTable.setFocusable(false);
		
		// Redraws both tables after their models, sorters and renderers have been replaced.
		rpc1kTable.repaint();
		rpc2kTable.updateUI();

		this.rpc1kTable.setVisible(true);
		this.rpc2kTable.setVisible(true);
	}

	/**
	 * Rpc1kColumns
	 * 
	 * @return column names of the RPC1000 table
	 */
	public Vector<String> Rpc1kColumns() {
		// Thirteen names, in the same order as the row values. The last two are fixed English
		// labels, not bundle keys, and initializeTable hides them.
		Vector<String> columnNames = new Vector<String>();

		columnNames.add(bundle.getString("DeviceMainWindow.Column.Entry"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Name"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Address"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Status"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Rpc1kFirmware"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Location"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.MacId"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.SNO"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.SNO2"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Alvibex"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Config"));
		columnNames.add("Device Id");
		columnNames.add("Config Id");

		// Return collection
		return columnNames;
	}

	/**
	 * Rpc2kColumns
	 * 
	 * @return column names of the RPC2000 table
	 */
	public Vector<String> Rpc2kColumns() {
		// Same as Rpc1kColumns except for the firmware header key at index 4, so both tables share
		// column indexes, comparators and widths.
		Vector<String> columnNames = new Vector<String>();

		columnNames.add(bundle.getString("DeviceMainWindow.Column.Entry"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Name"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Address"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Status"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Rpc2kFirmware"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Location"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.MacId"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.SNO"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.SNO2"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Alvibex"));
		columnNames.add(bundle.getString("DeviceMainWindow.Column.Config"));
		columnNames.add("Device Id");
		columnNames.add("Config Id");

		// Return collection
		return columnNames;
	}

	 public DeviceEventHandler getDeviceEvent() {
			return deviceEvent;
		}

	 public javax.swing.JButton getRebootBtn() {
			return rebootBtn;
		}

	 public void setRebootBtn(javax.swing.JButton rebootBtn) {
		 this.rebootBtn = rebootBtn;
	 }

	 public javax.swing.JButton getResetToFactoryDefaultsBtn() {
			return resetToFactoryDefaultsBtn;
		}

	 public void setResetToFactoryDefaultsBtn(javax.swing.JButton resetToFactoryDefaultsBtn) {
			this.resetToFactoryDefaultsBtn = resetToFactoryDefaultsBtn;
		}

	 public javax.swing.JButton getSecurityBtn() {
			return securityBtn;
		}

	 public void setSecurityBtn(javax.swing.JButton securityBtn) {
			this.securityBtn = securityBtn;
		}

	 public javax.swing.JTable getRpc1kTable() {
		return rpc1kTable;
	}

	 public void setRpc1kTable(javax.swing.JTable rpc1kTable) {
		 this.rpc1kTable = rpc1kTable;
	 }

	 public javax.swing.JTable getRpc2kTable() {
		return rpc2kTable;
	 }

	 public void setRpc2kTable(javax.swing.JTable rpc2kTable) {
		 this.rpc2kTable = rpc2kTable;
	 }
	 
	 public javax.swing.JButton getDiscoverBtn() {
			return discoverBtn;
	 }

	 public void setDiscoverBtn(javax.swing.JButton discoverBtn) {
			this.discoverBtn = discoverBtn;
	 }
	 
	 public javax.swing.JButton getDeleteBtn() {
			return deleteBtn;
	 }

	 public void setDeleteBtn(javax.swing.JButton deleteBtn) {
			this.deleteBtn = deleteBtn;
	 }

	 public javax.swing.JButton getAbortBtn() {
			return abortBtn;
	 }

	 public void setAbortBtn(javax.swing.JButton abortBtn) {
			this.abortBtn = abortBtn;
	 }	 
	 
	 public javax.swing.JButton getGetConfigBtn() {
			return getConfigBtn;
	 }

	 public void setGetConfigBtn(javax.swing.JButton getConfigBtn) {
			this.getConfigBtn = getConfigBtn;
	 }	  
	 
	 public javax.swing.JButton getDeleteConfigBtn() {
			return deleteConfigBtn;
	 }

	 public void setDeleteConfigBtn(javax.swing.JButton deleteConfigBtn) {
			this.deleteConfigBtn = deleteConfigBtn;
	 }	 
	 
	 public java.util.Vector<java.util.Vector> getRpc2ksDetail() {
			// Returns the event handler's current rpc2k rows on every call.
			return deviceEvent.getRpc2ksDetail();
	 }

	 public void setRpc2ksDetail(Vector<Vector> rpc2ksDetail) {
			this.rpc2ksDetail = rpc2ksDetail;
	 }

	 public java.util.Vector<java.util.Vector> getRpc1ksDetail() {
			// Returns the event handler's current rpc1k rows on every call.
			return deviceEvent.getRpc1ksDetail();
	 }

	 public void setRpc1ksDetail(Vector<Vector> rpc1ksDetail) {
			this.rpc1ksDetail = rpc1ksDetail;
	 }

	public MainScreen getMainScreen() {
		return mainScreen;
	}

	public void setMainScreen(MainScreen mainScreen) {
		this.mainScreen = mainScreen;
	}
	
	public void updateButtons() {
		// Only moves keyboard focus to discoverBtn; no button's enabled state changes here.
		discoverBtn.requestFocus();
	}

	/**
	 * Sets per-cell alignment and text color from the column's header text and, for the status
	 * column, from the cell value.
	 */
	public static class CustomTableRenderer extends DefaultTableCellRenderer {
	    @Override
	      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
	      // DefaultTableCellRenderer returns itself as the cell, so the alignment and foreground
	      // set here would carry over to the next cell. Every branch therefore sets both.
	      Component cell = super.getTableCellRendererComponent(table, value, isSelected,  hasFocus, row, col);
	      // Matches on header text, so these rules apply only when a bundle column name equals
	      // "System Name", "Location" or "Status", ignoring case.
	      if (table.getColumnName(col).compareToIgnoreCase("System Name") == 0 || table.getColumnName(col).compareToIgnoreCase("Location") == 0) {
	    	  setHorizontalAlignment(SwingConstants.LEFT);
	      }
	      else {
	    	  setHorizontalAlignment(SwingConstants.CENTER);
	      }
	      if (table.getColumnName(col).compareToIgnoreCase("Status") == 0) {
	    	  // Status values must be Strings; any status text containing "Busy" is drawn in the
	    	  // orange color from Globals.
	    	  if(((String) value).contains("Busy")) {
	    		  // orange
	    		  cell.setForeground(Globals.vertivOrangeColor);
	    	  }
	    	  else {
	        	  // Non-busy status cells use the look and feel's "text" color, or
	        	  // "nimbusDisabledText" when the table is disabled.
	        	  Color text=table.isEnabled()? (Color)UIManager.get("text"): (Color)UIManager.get("nimbusDisabledText");
	        	  cell.setForeground(text);
	    	  }
	      } else {
	    	  // Every cell outside the status column gets the same enabled or disabled text color,
	    	  // resetting any orange left on the shared component.
	    	  Color text=table.isEnabled()? (Color)UIManager.get("text"): (Color)UIManager.get("nimbusDisabledText");
	    	  cell.setForeground(text);
	      } 

	      return cell;
	    }
	}

	/**
	 * Centers header text by adjusting and reusing the header's existing default renderer, so the
	 * look and feel still draws the header.
	 */
	public static class HeaderRenderer extends DefaultTableCellRenderer {
		DefaultTableCellRenderer renderer;
	
		public HeaderRenderer(JTable table) {
			// The cast requires the current header renderer to be a DefaultTableCellRenderer;
			// otherwise the constructor throws ClassCastException.
			renderer = (DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer();
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
		}
	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Delegates every header cell to the wrapped renderer, which now has centered
			// alignment.
			return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
