/*
 * Shows a modal, undecorated dialog, opened from an AddFirmwareTaskWindow, that lists all devices
 * in a read-only, multi-select table. The constructor builds the components and creates an
 * AddDeviceForAddEventHandler with the dialog. After that, initializeAllDeviceData fills the table
 * from that handler's getAllDevices. Devices whose ids are in the getRowsExisted list of the
 * parent window's handler start out selected, so the table opens showing which devices the task
 * already holds. Components and the handler are exposed through getters and setters for use by the
 * handler side.
 */
package com.alvibex.massFWUpgrade.ui.screens.task;

import com.alvibex.massFWUpgrade.ui.events.task.AddDeviceForAddEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Objects;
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
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * class name:AddDeviceForAddWindow function:when add a
 * firmware task, list all devices
 * 
 *
 */
public class AddDeviceForAddWindow extends JDialog {

    private static final long serialVersionUID = 1L;

    private JPanel contentPane;

    /**
     * Parent dialog: it is the modal owner, and its event handler supplies the device ids to
     * preselect.
     */
    private AddFirmwareTaskWindow addFirmwareWin;

    /**
     * Device table with a name column and a device id column; column 1 is compared against the ids
     * already in the task.
     */
    private JTable deviceTable;

    private JButton okBtn;

    private JButton cancelBtn;

    /**
     * Created at the end of the constructor; initializeAllDeviceData reads every device from it,
     * so it must exist first.
     */
    private AddDeviceForAddEventHandler addDeviceForAddEvent;

    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    /**
     * Written only by setAddDeviceDetail; getAddDeviceDetail does not read it.
     */
    private Vector<Vector> addDeviceDetail;

    /**
     * Read-only, non-focusable feedback pane under the table, exposed through its getter.
     */
    private JTextPane selectDeviceMessage;

    /**
     * Create the dialog.
     */
    public AddDeviceForAddWindow(AddFirmwareTaskWindow addFirmwareWin) {
        // Modal with the firmware task dialog as owner, so that dialog gets no input while this
        // one is open.
        super(addFirmwareWin, true);
        this.addFirmwareWin = addFirmwareWin;
        setUndecorated(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        // Replaces the empty border set above; only the nimbusBorder line border remains.
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        JScrollPane scrollPane = new JScrollPane();

        deviceTable = new JTable();
        deviceTable.setShowGrid(true);
        // Sets the mode on the table's first selection model, which initializeAllDeviceData
        // replaces; the replacement sets the same mode itself.
        deviceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        scrollPane.setViewportView(deviceTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

            }
        });
        cancelBtn = new JButton("Cancel");

        selectDeviceMessage = new JTextPane();
        selectDeviceMessage.setForeground(Globals.vertivOrangeColor);
        selectDeviceMessage.setFocusable(false);
        selectDeviceMessage.setEditable(false);
        GroupLayout gl_contentPane = new GroupLayout(contentPane);
        // Automatic container gaps are on, in addition to the explicit addContainerGap calls in
        // the groups below.
        gl_contentPane.setAutoCreateContainerGaps(true);
        // Horizontal layout: one column with OK and Cancel together at the trailing edge, then the
        // message pane and the table's scroll pane.
        gl_contentPane.setHorizontalGroup(gl_contentPane.createParallelGroup(Alignment.LEADING).addGroup(
                gl_contentPane
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                                gl_contentPane
                                        .createParallelGroup(Alignment.LEADING)
                                        .addGroup(
                                                Alignment.TRAILING,
                                                gl_contentPane.createSequentialGroup().addComponent(okBtn)
                                                        .addPreferredGap(ComponentPlacement.RELATED).addComponent(cancelBtn))
                                        .addGroup(gl_contentPane.createSequentialGroup().addComponent(selectDeviceMessage))
                                        .addGroup(gl_contentPane.createSequentialGroup().addComponent(scrollPane)))
                        .addContainerGap()));
        // Vertical layout, top to bottom: table, message pane, then the OK and Cancel buttons side
        // by side.
        gl_contentPane.setVerticalGroup(gl_contentPane.createParallelGroup(Alignment.LEADING).addGroup(
                gl_contentPane
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(scrollPane)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(selectDeviceMessage)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(
                                gl_contentPane.createParallelGroup(Alignment.LEADING).addComponent(okBtn)
                                        .addComponent(cancelBtn))));
        contentPane.setLayout(gl_contentPane);

        // Fixed 500 by 460 size; the dialog is not packed.
        setSize(500, 460);
        setResizable(false);
        setTitle(bundle.getString("AddDeviceFirmwareFileWindow.Lable.Add"));
        // Centred on the main screen reached through the parent's task main window, not on the
        // parent dialog itself.
        UiUtil.setWindowCenter(AddDeviceForAddWindow.this, addFirmwareWin.getTaskMainwin().getMainScreen());
        // Must come before the next call, which reads its rows from this handler.
        addDeviceForAddEvent = new AddDeviceForAddEventHandler(this);
        initializeAllDeviceData();
    }

    /*
     * initialize all Devices
     */
    public void initializeAllDeviceData() {
        // The sorter gets its own read-only model from a separate getAllDevices call, so the
        // devices are fetched twice on each call.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(new DefaultTableModel(
                addDeviceForAddEvent.getAllDevices(), columns()) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // A fresh read-only model with the name and id columns replaces the old one, dropping
        // earlier rows and selection.
        deviceTable.setModel(new DefaultTableModel(addDeviceForAddEvent.getAllDevices(), columns()) {
            Class[] types = new Class[] { java.lang.String.class, java.lang.String.class, java.lang.String.class,
                    java.lang.String.class, java.lang.String.class };
            boolean[] editable = new boolean[] { false, false, true, false };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

        });
        deviceTable.setRowSorter(sorter);
        deviceTable.setDefaultRenderer(String.class, new TaskMainWindow.CustomTableRenderer());
        deviceTable.getTableHeader().setDefaultRenderer(new TaskMainWindow.HeaderRenderer(deviceTable));
        // Ids of devices already in the task, read from the parent's handler; when the list is
        // null or empty, nothing is preselected.
        List rowsExisted = addFirmwareWin.getAddFirmwareEvent().getRowsExisted();
        // A new selection model is filled first and installed afterwards, replacing the table's
        // current one.
        ListSelectionModel listSelectionModel = new DefaultListSelectionModel();

        // preselect the devices already added to the task
        listSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        if (rowsExisted != null && rowsExisted.size() > 0) {
            // For each existing id the model's rows are scanned and column 1 is compared; the
            // first match is selected and the scan stops. Example: existing ids d3, d1 against
            // rows with ids d1, d2, d3 select rows 2 and 0. Objects.equals also lets a null id
            // match a null entry.
            for (int i = 0; i < rowsExisted.size(); i++) {
                for (int j = 0; j < deviceTable.getModel().getRowCount(); j++) {
                    Object deviceid = deviceTable.getModel().getValueAt(j, 1);
                    if (Objects.equals(deviceid, rowsExisted.get(i))) {
                        listSelectionModel.addSelectionInterval(j, j);
                        break;
                    }
                }
            }
        }
        // Installing the filled model is what makes the preselected rows appear.
        deviceTable.setSelectionModel(listSelectionModel);
        // Handled after setModel, because a model change makes JTable rebuild its columns; index 1
        // is the device id column.
        UiUtil.hiddenTableColumn(deviceTable, 1);
        deviceTable.setFillsViewportHeight(true);
        deviceTable.getTableHeader().setReorderingAllowed(false);
        // The table takes no keyboard focus, but rows can still be selected with the mouse.
        deviceTable.setFocusable(false);
    }

    /**
     * address up the column name of devices table
     */
    public Vector<String> columns() {
        // Order matters: index 0 is the device name and index 1 the id used for preselection and
        // passed to hiddenTableColumn.
        Vector<String> columns = new Vector<String>();
        columns.add(bundle.getString("AddFirmwareTaskWindow.Column.DeviceName"));
        columns.add(bundle.getString("AddFirmwareTaskWindow.Column.DeviceId"));
        return columns;
    }

    public AddFirmwareTaskWindow getAddFirmwareWin() {
        return addFirmwareWin;
    }

    public void setAddFirmwareWin(AddFirmwareTaskWindow addFirmwareWin) {
        this.addFirmwareWin = addFirmwareWin;
    }

    public JButton getOkBtn() {
        return okBtn;
    }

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

    public Vector<Vector> getAddDeviceDetail() {
        // Asks the handler again on every call instead of reading the addDeviceDetail field.
        Vector<Vector> addDeviceDetail = addDeviceForAddEvent.getAllDevices();
        return addDeviceDetail;
    }

    public void setAddDeviceDetail(Vector<Vector> addDeviceDetail) {
        this.addDeviceDetail = addDeviceDetail;
    }

    public AddDeviceForAddEventHandler getAddDeviceEvent() {
        return addDeviceForAddEvent;
    }

    public void setAddDeviceEvent(AddDeviceForAddEventHandler addDeviceEvent) {
        this.addDeviceForAddEvent = addDeviceEvent;
    }

    public JTextPane getSelectDeviceMessage() {
        return selectDeviceMessage;
    }

    public void setSelectDeviceMessage(JTextPane selectDeviceMessage) {
        this.selectDeviceMessage = selectDeviceMessage;
    }

}
