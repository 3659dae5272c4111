/*
 * Builds a borderless modal dialog whose single-selection table lists the rows that an
 * AddSourceConfigEventHandler supplies, with an error pane and Save and Cancel buttons beneath.
 * The constructor lays out the widgets, creates the handler, and only then calls initializeTable,
 * which takes both the rows and the row to preselect from that handler. The table model has three
 * columns but only the first is shown. The other two stay in the model with each row and are
 * hidden in the view by UiUtil.
 */
package com.alvibex.massFWUpgrade.ui.screens.mapping;

import com.alvibex.massFWUpgrade.ui.events.mapping.AddSourceConfigEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog that lists the stored configurations, so one can be chosen as the source of the
 * selected mapping. The current source is selected when it opens.
 */
public class AddSourceConfigWindow extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane = new JPanel();
	private JScrollPane scrollPane = new JScrollPane();
	private JButton saveBtn;
	private JButton cancelBtn;
	private JTable sourceConfigTable;
	private JTextPane errorMessage;
	/**
	 * Unlike the add and edit dialogs, this one keeps its handler, because initializeTable has to
	 * ask it for data after the handler has been created.
	 */
	private AddSourceConfigEventHandler sourceConfigEventHandler;
	private MappingMainWindow mappingMainWindow;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

	public AddSourceConfigWindow(MappingMainWindow mappingMainWindow) {
		super(mappingMainWindow.getMainScreen(), true);
		this.mappingMainWindow = mappingMainWindow;
		this.setUndecorated(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(contentPane, BorderLayout.CENTER);
		contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

		saveBtn = new JButton(bundle.getString("Button.Save"));
		cancelBtn = new JButton(bundle.getString("Button.Cancel"));
		errorMessage = new JTextPane();
		errorMessage.setForeground(Globals.vertivOrangeColor);
		errorMessage.setFocusable(false);
		errorMessage.setEditable(false);

		sourceConfigTable = new JTable();
		sourceConfigTable.setShowGrid(true);
		// At most one row can be selected, which matches the one source a mapping has.
		sourceConfigTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(sourceConfigTable);
		// With no horizontal scrollbar, the visible column is fitted to the viewport width instead
		// of scrolling sideways.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		GroupLayout layout = new GroupLayout(contentPane);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.LEADING, layout.createSequentialGroup().addComponent(scrollPane))
				.addGroup(Alignment.LEADING, layout.createSequentialGroup().addComponent(errorMessage))
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup().addComponent(saveBtn)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cancelBtn)));
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(scrollPane)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(errorMessage)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup().addComponent(saveBtn).addComponent(cancelBtn)));
		contentPane.setLayout(layout);

		// The table rows come from the handler, so it is created first.
		sourceConfigEventHandler = new AddSourceConfigEventHandler(this);
		// This call must come after the handler is assigned; otherwise sourceConfigEventHandler is
		// still null and initializeTable fails on its first line.
		this.initializeTable();

		this.setSize(530, 400);
		this.setResizable(false);
		this.setTitle(bundle.getString("AddSourceConfigWindow.Title"));
		UiUtil.setWindowCenter(this, mappingMainWindow.getMainScreen());
	}

	/**
	 * Column 1 holds the Config and column 2 1 for the mapping's current source; both are hidden.
	 */
	public Vector<String> sourceConfigColumns() {
		// The order must match the values in each row vector the handler returns, and
		// initializeTable hides indexes 1 and 2. Adding a column before them would shift which
		// columns are hidden.
		Vector<String> columns = new Vector<String>();
		columns.add(bundle.getString("MappingMainWindow.Item.Source"));
		columns.add("Config");
		columns.add("isSelected");
		return columns;
	}

	public void initializeTable() {
		// The raw Vector of row Vectors is the form DefaultTableModel's constructor takes; each
		// inner Vector supplies one row, in column order.
		Vector<Vector> sourceConfigs = sourceConfigEventHandler.getSourceConfigs();
		sourceConfigTable.setModel(new DefaultTableModel(sourceConfigs, sourceConfigColumns()) {
			@Override
			public Class getColumnClass(int columnIndex) {
				// Only column 0 reports String.class, so the String renderer set below applies to
				// the visible column alone, while the hidden ones fall back to the Object
				// renderer.
				return columnIndex == 0 ? String.class : Object.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// No cell can be edited, so clicking a row only selects it.
				return false;
			}
		});
		sourceConfigTable.setDefaultRenderer(String.class, new MappingMainWindow.CustomTableRenderer());
		sourceConfigTable.getTableHeader().setDefaultRenderer(new TaskMainWindow.HeaderRenderer(sourceConfigTable));
		// A negative result leaves the table with no selection. For example, a result of 2 selects
		// the third row, marking the mapping's current source when the dialog opens.
		int selectedRow = sourceConfigEventHandler.getSelectedRow();
		if (selectedRow >= 0) {
			sourceConfigTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
		}
		// Hiding comes after setModel because JTable rebuilds its columns from a new model by
		// default, which would show the hidden columns again. Every later call to initializeTable
		// therefore hides them anew.
		UiUtil.hiddenTableColumn(sourceConfigTable, 1);
		UiUtil.hiddenTableColumn(sourceConfigTable, 2);
		// The table stretches to the full viewport height, so the area below the last row is table
		// background rather than scroll pane.
		sourceConfigTable.setFillsViewportHeight(true);
		// Fixed column order keeps view indexes equal to model indexes, which the hiding of
		// columns 1 and 2 counts on.
		sourceConfigTable.getTableHeader().setReorderingAllowed(false);
		sourceConfigTable.setFocusable(false);
	}

	public JButton getSaveBtn() {
		return saveBtn;
	}

	public JButton getCancelBtn() {
		return cancelBtn;
	}

	public JTable getSourceConfigTable() {
		return sourceConfigTable;
	}

	public JTextPane getErrorMessage() {
		return errorMessage;
	}

	public MappingMainWindow getMappingMainWindow() {
		return mappingMainWindow;
	}
}
