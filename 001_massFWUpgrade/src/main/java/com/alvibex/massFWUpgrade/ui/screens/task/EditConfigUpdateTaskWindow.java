/*
 * Builds a borderless modal dialog for editing a config-update task: a task-name field, a table
 * listing mappings, orange message panes under each, and Save/Cancel buttons. Its data comes from
 * EditConfigUpdateTaskEventHandler. The constructor creates the handler with this dialog, then
 * fills the table from the handler's mapping rows and fills the name field from the task selected
 * in the owning TaskMainWindow. The handler must exist before those two initializers run, because
 * both read from it. Other code reaches the widgets and the handler through the getters and
 * setters.
 */
package com.alvibex.massFWUpgrade.ui.screens.task;

import com.alvibex.massFWUpgrade.ui.events.task.EditConfigUpdateTaskEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class EditConfigUpdateTaskWindow extends JDialog {
	private static final long serialVersionUID = 1L;

	private JPanel contentPane;

	private JTextField taskNameText;
	
	private JLabel taskLabel;

	private JLabel lblNewLabel_1;

	private TaskMainWindow taskMainwin;

	private JButton cancelBtn;

	private JButton saveBtn;

	/**
	 * Supplies mappings, the preselected rows and the task name; assigned in the constructor
	 * before any initializer uses it.
	 */
	private EditConfigUpdateTaskEventHandler editConfigEvent;

	/**
	 * Rows shown in the mapping table, one inner Vector per mapping in the column order given by
	 * columns().
	 */
	private Vector<Vector> mappings;

	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

	private JTable selectMappingTable;

	/**
	 * Message pane under the name field; empty here and filled by other code through its getter.
	 */
	private JTextPane taskNameMessage;

	private JTextPane selectMappingMessage;
	
	private Vector<Vector> mappingsDetail;


	/**
	 * Create the dialog.
	 */
	public EditConfigUpdateTaskWindow(TaskMainWindow taskMainwin) {
		// Modal on the main screen, so the caller blocks until this dialog is disposed.
		super(taskMainwin.getMainScreen(), true);
		setResizable(false);
		this.taskMainwin = taskMainwin;
		setUndecorated(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		contentPane = new JPanel();
		getContentPane().setLayout(new java.awt.BorderLayout());
		
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPane, java.awt.BorderLayout.CENTER);
		
		contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));
		
		taskLabel = new JLabel(bundle.getString("AddConfigUpdateTaskWindow.JLabel.TaskName"));

		taskNameText = new JTextField();
		taskNameText.setColumns(10);

		lblNewLabel_1 = new JLabel(bundle.getString("AddConfigUpdateTaskWindow.JLabel.Mapping"));

		cancelBtn = new JButton(bundle.getString("Button.Cancel"));

		saveBtn = new JButton(bundle.getString("Button.Save"));

		JScrollPane scrollPane_1 = new JScrollPane();

		taskNameMessage = new JTextPane();
		taskNameMessage.setForeground(Globals.vertivOrangeColor);

		selectMappingMessage = new JTextPane();
		selectMappingMessage.setForeground(Globals.vertivOrangeColor);

		selectMappingTable = new JTable();
		selectMappingTable.setShowHorizontalLines(false);
		selectMappingTable.setShowGrid(false);
		
		scrollPane_1.setViewportView(selectMappingTable);
		// Without a horizontal scroll bar, the table columns must fit the width of the viewport.
		scrollPane_1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(saveBtn)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(cancelBtn)
					.addContainerGap())
				.addGroup(Alignment.LEADING, gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addComponent(taskLabel)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
								.addComponent(taskNameMessage)
								.addComponent(taskNameText)))
						.addGroup(Alignment.LEADING, gl_contentPane.createSequentialGroup()
							.addComponent(lblNewLabel_1)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_contentPane.createSequentialGroup()
									.addComponent(selectMappingMessage))
								.addGroup(Alignment.LEADING, gl_contentPane.createSequentialGroup()
									.addComponent(scrollPane_1)))))
					.addContainerGap())
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(taskLabel)
						.addComponent(taskNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(taskNameMessage)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPane_1)
						.addComponent(lblNewLabel_1))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(selectMappingMessage)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(saveBtn)
						.addComponent(cancelBtn))
					.addContainerGap())
		);
		contentPane.setLayout(gl_contentPane);

		setSize(400, 300);
		setResizable(false);

		setTitle(bundle.getString("EditConfigUpdateTaskWindow.Title"));
				
		// Centered after setSize, so the final 400x300 size is used for the position.
		UiUtil.setWindowCenter(this, taskMainwin.getMainScreen());

		// new event
		editConfigEvent = new EditConfigUpdateTaskEventHandler(this);
		
		// Must follow the handler creation above; both initializers call into editConfigEvent,
		// which would still be null before that line.
		initializeListMappingData();
		initializeTaskName();
		

	}
	
	/*
	 *  Initialize task name
	 */
	public void initializeTaskName() {
		// initialize task name
		String taskName = this.editConfigEvent.getSelectedTaskName(this.taskMainwin);
		// Shows whatever getSelectedTaskName returns, unchanged; a null result leaves the field
		// empty.
		this.taskNameText.setText(taskName);
	}
	
	/*
	 *  Initialize selected mapping data
	 */
	public void initializeListMappingData() {
		// Re-reads the rows from the handler on every call, replacing the previous mappings.
		mappings = editConfigEvent.getAllMappings();

		TableModel model = new DefaultTableModel(mappings, columns()) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);
		// Every cell is read-only, and each of the three columns reports String, so the String
		// renderer registered below draws every cell.
		selectMappingTable.setModel(
				new DefaultTableModel(mappings, columns()) {
					Class[] types = new Class[] {
						java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
					};
		
					boolean[] editable = new boolean[] {
						false,false,true,false
					};
		
					public Class getColumnClass(int column) {
						return this.types[column];
					}
		
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				});
		selectMappingTable.setRowSorter(sorter);
		// Reuses TaskMainWindow's cell and header renderers, so this table looks like the main
		// task table.
		selectMappingTable.setDefaultRenderer(String.class, new TaskMainWindow.CustomTableRenderer());
		selectMappingTable.getTableHeader().setDefaultRenderer(new TaskMainWindow.HeaderRenderer(selectMappingTable));
		
		
		// Each returned index is added as a one-row interval. DefaultListSelectionModel allows
		// multiple intervals, so several mappings can start selected. Null or empty selects
		// nothing. Indexes count rows in table order.
		List<Integer> select = editConfigEvent.getSeletedMappingRow();
		DefaultListSelectionModel dto = new DefaultListSelectionModel();
		if(select != null && select.size() != 0) {
			for (int i : select) {
				dto.addSelectionInterval(i, i);
			}
		}
		// Set after the model, so the new model does not reset the preselected rows.
		selectMappingTable.setSelectionModel(dto);
		
		
		// Indexes 1 and 2 are the mapping-id and IsSelected columns from columns(). They stay in
		// the model for code that reads them but are passed to UiUtil to be hidden.
		UiUtil.hiddenTableColumn(selectMappingTable, 1);
		UiUtil.hiddenTableColumn(selectMappingTable, 2); 
		
		// show scroll for table
		selectMappingTable.setFillsViewportHeight(true);
		// Column reordering is disabled, so the header order stays the same as in columns().
		selectMappingTable.getTableHeader().setReorderingAllowed(false);
		selectMappingTable.setFocusable(false);
		
	}
	
	/*
	 * Add table column header name 
	 */
	public Vector<String> columns() {
		// Three headers: name and id are localized from the bundle, while IsSelected is a fixed
		// string. Each call builds a new Vector, so each model gets its own copy.
		Vector<String> columnNames = new Vector<String>();
		columnNames.add(bundle.getString("AddConfigUpdateTaskWindow.Column.MappingName"));
		columnNames.add(bundle.getString("AddConfigUpdateTaskWindow.Column.MappingId"));
		columnNames.add("IsSelected");
		return columnNames;
	}
	
	
	// Get and Set

	public TaskMainWindow getTaskMainwin() {
		return taskMainwin;
	}

	public void setTaskMainwin(TaskMainWindow taskMainwin) {
		this.taskMainwin = taskMainwin;
	}

	public JButton getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(JButton cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public JTextField getTaskNameText() {
		return taskNameText;
	}

	public void setTaskNameText(JTextField taskNameText) {
		this.taskNameText = taskNameText;
	}

	public JTextPane getTaskNameMessage() {
		return taskNameMessage;
	}

	public void setTaskNameMessage(JTextPane taskNameMessage) {
		this.taskNameMessage = taskNameMessage;
	}

	public JTable getSelectMappingTable() {
		return selectMappingTable;
	}

	public void setSelectMappingTable(JTable selectMappingTable) {
		this.selectMappingTable = selectMappingTable;
	}

	public Vector<Vector> getMappingsDetail() {
		// Asks the handler's getAllMappings on every call; the mappingsDetail field written by
		// setMappingsDetail is not read here.
		return editConfigEvent.getAllMappings();
	}

	public void setMappingsDetail(Vector<Vector> mappingsDetail) {
		this.mappingsDetail = mappingsDetail;
	}

	public JTextPane getSelectMappingMessage() {
		return selectMappingMessage;
	}

	public void setSelectMappingMessage(JTextPane selectMappingMessage) {
		this.selectMappingMessage = selectMappingMessage;
	}

	public EditConfigUpdateTaskEventHandler getEditConfigEvent() {
		return editConfigEvent;
	}

	public void setEditConfigEvent(EditConfigUpdateTaskEventHandler editConfigEvent) {
		this.editConfigEvent = editConfigEvent;
	}

	public JButton getSaveBtn() {
		return saveBtn;
	}

	public void setSaveBtn(JButton saveBtn) {
		this.saveBtn = saveBtn;
	}
	
	
}
