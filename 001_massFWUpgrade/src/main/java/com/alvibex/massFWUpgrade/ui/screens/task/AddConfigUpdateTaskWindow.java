/*
 * Builds a modal, undecorated dialog where the user types a task name and sees a read-only table
 * of mappings, all placed with a GroupLayout. The constructor creates every component first. It
 * then creates the AddConfigUpdateTaskEventHandler, passing it the dialog itself, and only after
 * that fills the table, because initializeListMappingData reads its rows from that handler's
 * getAllMappings. The table has two columns from columns(), name then id, and the id column is
 * passed to UiUtil.hiddenTableColumn. The text field, table, buttons and the two empty message
 * panes are exposed through getters, so the handler side can read input and write feedback through
 * them.
 */
package com.alvibex.massFWUpgrade.ui.screens.task;

import com.alvibex.massFWUpgrade.ui.events.task.AddConfigUpdateTaskEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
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
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * class name:AddConfigUpdateTaskWindow function:add configUpdate task window
 * 
 *
 */
public class AddConfigUpdateTaskWindow extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Inner panel that holds every component; the constructor places it in the centre of the
     * dialog's own content pane and gives it the GroupLayout.
     */
    private JPanel contentPane = new JPanel();

    private JTextField taskNameText;

    private JLabel taskLabel;

    private JLabel mappingLabel;

    /**
     * Owning task window; its getMainScreen() is both the modal owner of this dialog and the frame
     * it is centred on.
     */
    private TaskMainWindow taskMainwin;

    private JButton cancelBtn;

    private JButton saveBtn;

    /**
     * Created at the end of the constructor with this dialog; it supplies the mapping rows, so it
     * must be set before initializeListMappingData runs.
     */
    private AddConfigUpdateTaskEventHandler addConfigEvent;

    /**
     * Localized strings for the labels, Save and Cancel buttons, title and column headers, fetched
     * once per dialog instance.
     */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    /**
     * Read-only mapping table whose model is replaced on each call to initializeListMappingData.
     */
    private JTable selectMappingTable;

    /**
     * Read-only, non-focusable pane under the task name field for feedback text; this class leaves
     * it empty and only exposes it.
     */
    private JTextPane taskNameMessage;

    /**
     * Read-only, non-focusable pane under the mapping table for feedback text, exposed through its
     * getter.
     */
    private JTextPane selectMappingMessage;

    /**
     * Written only by setMappingsDetail; getMappingsDetail does not read it.
     */
    private Vector<Vector> mappingsDetail;

    /**
     * Create the dialog.
     */
    public AddConfigUpdateTaskWindow(TaskMainWindow taskMainwin) {
        // The main screen is the owner and the dialog is modal, so while it is visible the owner
        // receives no input until it closes.
        super(taskMainwin.getMainScreen(), true);
        setResizable(false);
        this.taskMainwin = taskMainwin;
        // setUndecorated only works while the dialog is not yet displayable, which holds here
        // because nothing has been packed or shown.
        setUndecorated(true);
        // Closing releases the dialog's native resources instead of only hiding it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        // Replaces the empty border set above, so only a line border in the look-and-feel's
        // nimbusBorder colour is drawn.
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        taskLabel = new JLabel(bundle.getString("AddConfigUpdateTaskWindow.JLabel.TaskName"));
        taskNameText = new JTextField();

        mappingLabel = new JLabel(bundle.getString("AddConfigUpdateTaskWindow.JLabel.Mapping"));

        saveBtn = new JButton(bundle.getString("Button.Save"));
        cancelBtn = new JButton(bundle.getString("Button.Cancel"));

        JScrollPane scrollPane = new JScrollPane();
        // The feedback pane is read-only and out of the focus cycle, so keyboard focus passes over
        // it.
        taskNameMessage = new JTextPane();
        taskNameMessage.setForeground(Globals.vertivOrangeColor);
        taskNameMessage.setEditable(false);
        taskNameMessage.setFocusable(false);

        selectMappingMessage = new JTextPane();
        selectMappingMessage.setForeground(Globals.vertivOrangeColor);
        selectMappingMessage.setEditable(false);
        selectMappingMessage.setFocusable(false);

        selectMappingTable = new JTable();
        selectMappingTable.setShowGrid(true);
        // A non-focusable table takes no keyboard focus but rows can still be picked with the
        // mouse.
        selectMappingTable.setFocusable(false);
        scrollPane.setViewportView(selectMappingTable);
        // With no horizontal scrollbar the columns must fit inside the viewport width.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        GroupLayout gl_contentPane = new GroupLayout(contentPane);
        // Horizontal layout: Save and Cancel sit together at the trailing edge; below them the
        // task label is followed by a column holding the name message and text field, and the
        // mapping label by a column holding the mapping message and the table's scroll pane.
        gl_contentPane.setHorizontalGroup(gl_contentPane
                .createParallelGroup(Alignment.TRAILING)
                .addGroup(
                        Alignment.TRAILING,
                        gl_contentPane.createSequentialGroup().addContainerGap().addComponent(saveBtn)
                                .addPreferredGap(ComponentPlacement.UNRELATED).addComponent(cancelBtn).addContainerGap())
                .addGroup(
                        gl_contentPane
                                .createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        gl_contentPane
                                                .createParallelGroup(Alignment.LEADING)
                                                .addGroup(
                                                        gl_contentPane
                                                                .createSequentialGroup()
                                                                .addComponent(taskLabel)
                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                .addGroup(
                                                                        gl_contentPane
                                                                                .createParallelGroup(Alignment.LEADING)
                                                                                .addComponent(taskNameMessage)
                                                                                .addComponent(taskNameText))
                                                                .addContainerGap())
                                                .addGroup(
                                                        Alignment.TRAILING,
                                                        gl_contentPane
                                                                .createSequentialGroup()
                                                                .addComponent(mappingLabel)
                                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                                .addGroup(
                                                                        gl_contentPane
                                                                                .createParallelGroup(Alignment.LEADING)
                                                                                .addGroup(
                                                                                        gl_contentPane
                                                                                                .createSequentialGroup()
                                                                                                .addComponent(
                                                                                                        selectMappingMessage)
                                                                                                .addContainerGap())
                                                                                .addGroup(
                                                                                        Alignment.TRAILING,
                                                                                        gl_contentPane
                                                                                                .createSequentialGroup()
                                                                                                .addComponent(
                                                                                                        scrollPane)
                                                                                                .addContainerGap()))))));
        // Vertical layout, top to bottom: label and name field on one baseline row, the name
        // message, the scroll pane beside the top-aligned mapping label, the mapping message, then
        // both buttons on one baseline row.
        gl_contentPane.setVerticalGroup(gl_contentPane.createParallelGroup(Alignment.LEADING).addGroup(
                gl_contentPane
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                                gl_contentPane
                                        .createParallelGroup(Alignment.BASELINE)
                                        .addComponent(taskLabel)
                                        .addComponent(taskNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(taskNameMessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(
                                gl_contentPane.createParallelGroup(Alignment.LEADING).addComponent(scrollPane)
                                        .addComponent(mappingLabel)).addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(selectMappingMessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE).addComponent(saveBtn)
                                .addComponent(cancelBtn)).addContainerGap()));
        contentPane.setLayout(gl_contentPane);

        // Fixed 400 by 300 size; the dialog is not packed, so the layout shares exactly this
        // space.
        setSize(400, 300);
        setResizable(false);
        setTitle(bundle.getString("AddConfigUpdateTaskWindow.Title"));
        // Runs after setSize, so the dialog already has its final size when it is positioned over
        // the main screen.
        UiUtil.setWindowCenter(this, taskMainwin.getMainScreen());
        // Comes only after every component exists, because the handler receives the dialog itself,
        // and before the next call, which reads its rows from this handler.
        addConfigEvent = new AddConfigUpdateTaskEventHandler(this);
        // Fills the table once at construction; it can be called again later to reload the rows.
        initializeListMappingData();
    }

    /**
     * initialize all Mapping
     */
    public void initializeListMappingData() {
        // The sorter gets its own read-only model filled by a separate getAllMappings call, so the
        // handler is asked for the mappings twice on each call.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(new DefaultTableModel(
                addConfigEvent.getAllMappings(), columns()) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // A fresh read-only DefaultTableModel with the name and id columns replaces the old one,
        // which drops any earlier rows and selection.
        selectMappingTable.setModel(new DefaultTableModel(addConfigEvent.getAllMappings(), columns()) {
            // Every column reports String, so the String renderer installed below draws each cell.
            Class[] types = new Class[] { java.lang.String.class, java.lang.String.class, java.lang.String.class,
                    java.lang.String.class, java.lang.String.class };
            boolean[] editable = new boolean[] { false, false, true, false };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            // Every cell is read-only whatever the row or column.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

        });

        selectMappingTable.setRowSorter(sorter);
        // Renderers are TaskMainWindow's nested classes; the cell renderer is keyed on
        // String.class to match getColumnClass.
        selectMappingTable.setDefaultRenderer(String.class, new TaskMainWindow.CustomTableRenderer());
        selectMappingTable.getTableHeader().setDefaultRenderer(new TaskMainWindow.HeaderRenderer(selectMappingTable));
        // Index 1 is the id column from columns(). It is handled after setModel because a model
        // change makes JTable rebuild its columns from the model.
        UiUtil.hiddenTableColumn(selectMappingTable, 1);
        // The table background fills the whole viewport even when there are only a few rows.
        selectMappingTable.setFillsViewportHeight(true);
        // Header dragging is off, so the view keeps the name column at index 0 and the id column
        // at index 1.
        selectMappingTable.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * address up the column name of mapping table
     */
    public Vector<String> columns() {
        // Order matters: index 0 is the mapping name and index 1 the id that
        // initializeListMappingData passes to hiddenTableColumn.
        Vector<String> columns = new Vector<String>();
        columns.add(bundle.getString("AddConfigUpdateTaskWindow.Column.MappingName"));
        columns.add(bundle.getString("AddConfigUpdateTaskWindow.Column.MappingId"));
        return columns;
    }

    public TaskMainWindow getTaskMainwin() {
        return taskMainwin;
    }

    public void setTaskMainwin(TaskMainWindow taskMainwin) {
        this.taskMainwin = taskMainwin;
    }

    public AddConfigUpdateTaskEventHandler getAddConfigEvent() {
        return addConfigEvent;
    }

    public void setAddConfigEvent(AddConfigUpdateTaskEventHandler addConfigEvent) {
        this.addConfigEvent = addConfigEvent;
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
        // Asks the handler again on every call, so the result follows the handler's current data
        // and not the mappingsDetail field.
        Vector<Vector> dataVector = addConfigEvent.getAllMappings();
        return dataVector;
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

    public JButton getSaveBtn() {
        return saveBtn;
    }

    public void setSaveBtn(JButton saveBtn) {
        this.saveBtn = saveBtn;
    }
}
