/*
 * Builds the modal, undecorated dialog for editing a firmware task: a task-name field, a firmware
 * combo box, a read-only device table with add and delete buttons, three orange message panes and
 * save and cancel buttons. The constructor lays the widgets out with GroupLayout. It then creates
 * an EditFirmwareTaskEventHandler on this window and fills the widgets from it in a fixed order:
 * selected devices, firmware list with its current choice, device table, task name. Getters and
 * setters expose the widgets and the handler, and the dialog itself registers no listeners on any
 * button.
 */
package com.alvibex.massFWUpgrade.ui.screens.task;

import com.alvibex.massFWUpgrade.ui.events.task.EditFirmwareTaskEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class EditFirmwareTaskWindow extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Inner panel that holds every widget; the constructor adds it to the center of the dialog's
     * own content pane.
     */
    private JPanel contentPane = new JPanel();
    private JLabel taskLabel;
    private JLabel lblNewLabel_1;

    private JLabel lblNewLabel_2;
    private JScrollPane scrollPane;
    /**
     * Field initializers run before the constructor body, so every bundle.getString call in the
     * constructor already has this bundle.
     */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    private JTable deviceTable;


    private JTextField taskNameText;

    private JButton addDeviceBtn;
    private JButton deleteDeviceBtn;
    private JButton cancelBtn;
    private JButton saveBtn;

    private JComboBox selectFirmware;

    /**
     * Assigned near the end of the constructor, after every widget exists. Each initialize method
     * reads its data through it, so none of them can run before it is set.
     */
    private EditFirmwareTaskEventHandler editFirmwareEvent;
    private TaskMainWindow taskMainwin;
    private JTextPane taskNameMessage;
    private JTextPane firmwareMessage;
    private JTextPane deviceMessage;

    /**
     * Model currently installed in selectFirmware; each initializeListFirmwareData call replaces
     * it with a new one.
     */
    private DefaultComboBoxModel selectFirmwareBox;


    public EditFirmwareTaskWindow(final TaskMainWindow taskMainwin) {
        // Modal and owned by the main screen, so input to the owner is blocked until this dialog
        // is disposed.
        super(taskMainwin.getMainScreen(), true);
        this.taskMainwin = taskMainwin;
        setUndecorated(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // This empty border is overwritten two lines below; only the line border in the
        // look-and-feel's nimbusBorder color stays on the panel.
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        taskLabel = new JLabel(bundle.getString("AddConfigUpdateTaskWindow.JLabel.TaskName"));

        taskNameText = new JTextField();

        lblNewLabel_1 = new JLabel(bundle.getString("AddFirmwareTaskWindow.JLabel.Device"));

        addDeviceBtn = new JButton(bundle.getString("Button.Add"));
        addDeviceBtn.setToolTipText(bundle.getString("ToolTip.EditFirmwareTaskWindow.JButton.AddDevice"));
        deleteDeviceBtn = new JButton(bundle.getString("Button.Delete"));
        cancelBtn = new JButton(bundle.getString("Button.Cancel"));
        saveBtn = new JButton(bundle.getString("Button.Save"));
        lblNewLabel_2 = new JLabel(bundle.getString("AddFirmwareTaskWindow.JLabel.Firmware"));
        selectFirmware = new JComboBox();
        scrollPane = new JScrollPane();
        // The three message panes share one setup: orange text, not editable and not focusable, so
        // they act as labels that keyboard focus traversal skips.
        taskNameMessage = new JTextPane();
        taskNameMessage.setForeground(Globals.vertivOrangeColor);
        taskNameMessage.setFocusable(false);
        taskNameMessage.setEditable(false);

        firmwareMessage = new JTextPane();
        firmwareMessage.setForeground(Globals.vertivOrangeColor);
        firmwareMessage.setFocusable(false);
        firmwareMessage.setEditable(false);

        deviceTable = new JTable();
        deviceTable.setShowGrid(true);
        scrollPane.setViewportView(deviceTable);
        // The table keeps its default auto-resize mode, so its columns are fitted to the viewport
        // width and only vertical scrolling can appear.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        deviceMessage = new JTextPane();
        deviceMessage.setForeground(Globals.vertivOrangeColor);
        deviceMessage.setFocusable(false);
        deviceMessage.setEditable(false);

        GroupLayout gl_contentPane = new GroupLayout(contentPane);
        // Horizontally, the task label and field form their own row. Below it, a label column for
        // firmware and device sits beside a content column that holds the combo box, the table
        // with the add and delete buttons to its right, the three message panes, and the save and
        // cancel pair pushed to the trailing edge.
        gl_contentPane.setHorizontalGroup(
            gl_contentPane.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_contentPane.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_contentPane.createSequentialGroup()
                            .addComponent(taskLabel)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(taskNameText))
                        .addGroup(gl_contentPane.createSequentialGroup()
                            .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                                .addComponent(lblNewLabel_2)
                                .addComponent(lblNewLabel_1))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                                .addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup()
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(saveBtn)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(cancelBtn))
                                .addGroup(gl_contentPane.createSequentialGroup()
                                    .addComponent(scrollPane)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                                        .addComponent(addDeviceBtn)
                                        .addComponent(deleteDeviceBtn)))
                                .addGroup(gl_contentPane.createSequentialGroup()
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(selectFirmware))
                                .addComponent(taskNameMessage)
                                .addComponent(firmwareMessage)
                                .addComponent(deviceMessage))))
                    .addContainerGap())
        );
        // Vertically, from top to bottom: task name row, its message pane, firmware row, its
        // message pane, the device table beside the stacked add and delete buttons, the device
        // message pane, then save and cancel aligned on their baselines.
        gl_contentPane.setVerticalGroup(
            gl_contentPane.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_contentPane.createSequentialGroup()
                    .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_contentPane.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(taskLabel))
                        .addGroup(gl_contentPane.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(taskNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(taskNameMessage)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_contentPane.createSequentialGroup()
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(lblNewLabel_2))
                        .addGroup(gl_contentPane.createSequentialGroup()
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(selectFirmware, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(firmwareMessage)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_contentPane.createSequentialGroup()
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(addDeviceBtn)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(deleteDeviceBtn))
                        .addGroup(gl_contentPane.createSequentialGroup()
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                                .addComponent(scrollPane)
                                .addComponent(lblNewLabel_1))))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(deviceMessage)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
                        .addComponent(cancelBtn)
                        .addComponent(saveBtn))
                    .addContainerGap())
        );
        contentPane.setLayout(gl_contentPane);
        // The fixed 500x460 size is set before UiUtil.setWindowCenter is called, so the window it
        // receives already has its final dimensions.
        setSize(500, 460);
        setResizable(false);
        setTitle(bundle.getString("EditFirmwareTaskWindow.Title"));
        UiUtil.setWindowCenter(this, taskMainwin.getMainScreen());
        // Created only after every widget field is assigned and the layout is installed, and
        // before any initialize call, since each of those reads through it.
        this.editFirmwareEvent = new EditFirmwareTaskEventHandler(this);
        // The same device vector goes to the handler through setAddDevices and to the table.
        // initializeSelectedDeviceData copies its rows, so the table model never holds the
        // handler's row vectors.
        Vector selectedDeviceData = this.editFirmwareEvent.getSelectedDevices();
        this.editFirmwareEvent.setAddDevices(selectedDeviceData);
        initializeListFirmwareData();
        initializeSelectedDeviceData(selectedDeviceData);

        initializeTaskName();

    }

    public void initializeTaskName() {
        // The name comes from the handler, given the task main window. A null result leaves the
        // field empty, because JTextField.setText treats null as empty text.
        String name = this.editFirmwareEvent.getSelectedTaskName(taskMainwin);
        taskNameText.setText(name);
    }

    public void initializeListFirmwareData() {
        Vector firmwareNames = this.editFirmwareEvent.getAllFirmware();
        // DefaultComboBoxModel uses the given vector as its item list and preselects its first
        // element when the list is non-empty; the next step overrides that choice.
        selectFirmwareBox = new DefaultComboBoxModel(firmwareNames);
        String selectedFirmware = this.editFirmwareEvent.getSelectedFirmware();
        // The choice is applied to the model before the model is installed. DefaultComboBoxModel
        // accepts a value even if it is not among the items, and null clears the selection. For
        // example, with items A and B and a stored firmware B, the combo box opens showing B.
        selectFirmwareBox.setSelectedItem(selectedFirmware);
        selectFirmware.setModel(selectFirmwareBox);

    }

    public void initializeSelectedDeviceData(Vector deviceData) {
        // A null deviceData yields an empty table that shows only its two column headers.
        Vector data = new Vector();
        if (deviceData != null) {
            copyData(deviceData, data);
        }
        // The sorter is built over its own read-only model, made from the same copied row vector
        // and the same two columns, and is attached to the table further down.
        final TableRowSorter<TableModel> sorter = new TableRowSorter<>(new DefaultTableModel(data, columns()) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });

        deviceTable.setModel(new DefaultTableModel(data, columns()) {
            // getColumnClass reports String for indexes 0 and 1, the only columns that columns()
            // creates, so the String renderer set below covers every cell.
            Class[] types = new Class[]{
                String.class, String.class, String.class, String.class, String.class
            };
            boolean[] editable = new boolean[]{
                false, false, true, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell is read-only, so rows can change only through calls on the model,
                // never by editing in place.
                return false;
            }
        });

        deviceTable.setRowSorter(sorter);
        // This takes effect on every column only because getColumnClass returns String.class for
        // each of them.
        deviceTable.setDefaultRenderer(String.class, new TaskMainWindow.CustomTableRenderer());

        // The header renderer is constructed from the table before it is installed as the header's
        // default.
        deviceTable.getTableHeader().setDefaultRenderer(
            new TaskMainWindow.HeaderRenderer(deviceTable));

        // Index 1 is the device id column built by columns(), so the id must stay second in that
        // list for this call to target it.
        UiUtil.hiddenTableColumn(deviceTable, 1);

        // Stretches the table over the whole viewport even with few or no rows, so the empty area
        // is painted as table background.
        deviceTable.setFillsViewportHeight(true);
        deviceTable.getTableHeader().setReorderingAllowed(false);
        deviceTable.setFocusable(false);
    }

    private void copyData(Vector<Vector> src, Vector<Vector> dest) {
        // Each row becomes a new Vector, while the cell objects are shared. Adding or removing
        // rows or cells in dest leaves src unchanged. For example, a source with two rows [name,
        // id] gives dest two new rows that hold the same name and id objects.
        for (Vector vec : src) {
            Vector temp = new Vector();
            temp.addAll(vec);
            dest.add(temp);
        }
    }

    /**
     * Returns a new two-element header list on each call, name at index 0 and id at index 1. Both
     * models and the column index passed to UiUtil.hiddenTableColumn depend on that order.
     */
    private Vector<String> columns() {
        Vector<String> columns = new Vector<>();
        columns.add(bundle.getString("AddFirmwareTaskWindow.Column.DeviceName"));
        columns.add(bundle.getString("AddFirmwareTaskWindow.Column.DeviceId"));
        return columns;
    }

    /**
     * @return the deviceTable
     */
    public JTable getDeviceTable() {
        return deviceTable;
    }

    /**
     * @param deviceTable the deviceTable to set
     */
    public void setDeviceTable(JTable deviceTable) {
        // Only the field is replaced. The table already placed in scrollPane stays on screen,
        // while later initializeSelectedDeviceData calls configure the new one.
        this.deviceTable = deviceTable;
    }

    /**
     * @return the taskNameText
     */
    public JTextField getTaskNameText() {
        return taskNameText;
    }

    /**
     * @param taskNameText the taskNameText to set
     */
    public void setTaskNameText(JTextField taskNameText) {
        this.taskNameText = taskNameText;
    }

    /**
     * @return the addDeviceBtn
     */
    public JButton getAddDeviceBtn() {
        return addDeviceBtn;
    }

    /**
     * @param addDeviceBtn the addDeviceBtn to set
     */
    public void setAddDeviceBtn(JButton addDeviceBtn) {
        this.addDeviceBtn = addDeviceBtn;
    }

    /**
     * @return the deleteDeviceBtn
     */
    public JButton getDeleteDeviceBtn() {
        return deleteDeviceBtn;
    }

    /**
     * @param deleteDeviceBtn the deleteDeviceBtn to set
     */
    public void setDeleteDeviceBtn(JButton deleteDeviceBtn) {
        this.deleteDeviceBtn = deleteDeviceBtn;
    }

    /**
     * @return the cancelBtn
     */
    public JButton getCancelBtn() {
        return cancelBtn;
    }

    /**
     * @param cancelBtn the cancelBtn to set
     */
    public void setCancelBtn(JButton cancelBtn) {
        this.cancelBtn = cancelBtn;
    }


    /**
     * @return the selectFirmware
     */
    public JComboBox getSelectFirmware() {
        return selectFirmware;
    }


    /**
     * @param selectFirmware the selectFirmware to set
     */
    public void setSelectFirmware(JComboBox selectFirmware) {
        this.selectFirmware = selectFirmware;
    }

    /**
     * @return the taskMainwin
     */
    public TaskMainWindow getTaskMainwin() {
        return taskMainwin;
    }

    /**
     * @param taskMainwin the taskMainwin to set
     */
    public void setTaskMainwin(TaskMainWindow taskMainwin) {
        this.taskMainwin = taskMainwin;
    }

    /**
     * @return the taskNameMessage
     */
    public JTextPane getTaskNameMessage() {
        return taskNameMessage;
    }

    /**
     * @param taskNameMessage the taskNameMessage to set
     */
    public void setTaskNameMessage(JTextPane taskNameMessage) {
        this.taskNameMessage = taskNameMessage;
    }

    /**
     * @return the firmwareMessage
     */
    public JTextPane getFirmwareMessage() {
        return firmwareMessage;
    }

    /**
     * @param firmwareMessage the firmwareMessage to set
     */
    public void setFirmwareMessage(JTextPane firmwareMessage) {
        this.firmwareMessage = firmwareMessage;
    }


    /**
     * @return the deviceMessage
     */
    public JTextPane getDeviceMessage() {
        return deviceMessage;
    }

    /**
     * @param deviceMessage the deviceMessage to set
     */
    public void setDeviceMessage(JTextPane deviceMessage) {
        this.deviceMessage = deviceMessage;
    }

    /**
     * @return the selectFirmwareBox
     */
    public DefaultComboBoxModel getSelectFirmwareBox() {
        return selectFirmwareBox;
    }

    /**
     * @param selectFirmwareBox the selectFirmwareBox to set
     */
    public void setSelectFirmwareBox(DefaultComboBoxModel selectFirmwareBox) {
        // Replaces the field only; selectFirmware keeps the model it already has unless setModel
        // is called on it.
        this.selectFirmwareBox = selectFirmwareBox;
    }

    /**
     * @return the editFirmwareEvent
     */
    public EditFirmwareTaskEventHandler getEditFirmwareEvent() {
        return editFirmwareEvent;
    }

    /**
     * @param editFirmwareEvent the editFirmwareEvent to set
     */
    public void setEditFirmwareEvent(EditFirmwareTaskEventHandler editFirmwareEvent) {
        this.editFirmwareEvent = editFirmwareEvent;
    }

    /**
     * @return the saveBtn
     */
    public JButton getSaveBtn() {
        return saveBtn;
    }

    /**
     * @param saveBtn the saveBtn to set
     */
    public void setSaveBtn(JButton saveBtn) {
        this.saveBtn = saveBtn;
    }
}
