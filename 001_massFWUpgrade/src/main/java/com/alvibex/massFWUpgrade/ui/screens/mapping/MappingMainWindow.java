/*
 * Builds a Swing panel with three titled sections side by side: a mappings table with add, edit
 * and delete buttons, then a source configuration table and a target device table, each with an
 * add button. The constructor lays out the sections, creates the controls, then hands the finished
 * panel to a MappingEventHandler and calls initializeTable, which has the handler fill the
 * mappings table and then fill or reset the other two. updateButtons enables or disables the
 * controls based on running tasks and device counts from injected services. The column helpers and
 * convertTargetListToVector build header and row vectors, and the public accessors expose every
 * component and data vector to the handler.
 */
package com.alvibex.massFWUpgrade.ui.screens.mapping;

import static javax.swing.LayoutStyle.ComponentPlacement.RELATED;
import static javax.swing.LayoutStyle.ComponentPlacement.UNRELATED;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.MappingTargetDevices;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.events.mapping.MappingEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.MainScreen;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class MappingMainWindow extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Only the three mapping buttons and the two add buttons are placed in a layout below, each
     * inside its section's GroupLayout.
     */
    private JButton addMappingBtn, editMappingBtn, deleteMappingBtn, addSourceConfigBtn, deleteSourceConfigBtn,
            addTargetDeviceBtn, deleteTargetDeviceBtn;
    private JTable mappingTable;
    /**
     * Row data for the three tables; this class never fills these fields itself, only stores and
     * returns them through the accessors at the bottom.
     */
    private Vector<Vector> mappingsDetail;
    private JTable sourceConfigTable;
    private Vector<Vector> sourceDevice;
    private JTable targetDeviceTable;
    private Vector<Vector> targetDevices;
    private MappingEventHandler mappingEventHandler;
    /**
     * Field initializers run before the constructor body, so the bundle is ready for every label
     * lookup there; a key missing from it makes getString throw MissingResourceException and
     * aborts construction.
     */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
    private MainScreen mainScreen;
    /**
     * Looked up from BeanFactory when the panel is created; updateButtons queries taskService and
     * deviceService on every call.
     */
    DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
    MappingService mappingService = BeanFactory.getBean(MappingService.class);
    TaskService taskService = BeanFactory.getBean(TaskService.class);

    /**
     * Order matters: every component must exist before the MappingEventHandler receives this
     * panel, and the handler must exist before initializeTable, which calls it straight away and
     * would otherwise throw NullPointerException.
     */
    public MappingMainWindow(MainScreen mainScreen) {
        this.mainScreen = mainScreen;

        JPanel mappingPanel = new JPanel();
        mappingPanel.setBorder(new TitledBorder(null,
                bundle.getString("MappingMainWindow.Label.Mappings"), TitledBorder.LEADING, TitledBorder.TOP, null,
                null));

        JPanel sourcePanel = new JPanel();
        sourcePanel.setBorder(new TitledBorder(null, bundle.getString("MappingMainWindow.Label.Source"),
                TitledBorder.LEADING, TitledBorder.TOP, null, null));

        JPanel targetPanel = new JPanel();
        targetPanel.setBorder(new TitledBorder(null, bundle.getString("MappingMainWindow.Label.Target"),
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GroupLayout groupLayout = new GroupLayout(this);
        // Horizontally the three sections sit in one row, with container gaps at both edges and
        // UNRELATED-sized gaps between them.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout
                .createSequentialGroup().addContainerGap().addComponent(mappingPanel).addPreferredGap(UNRELATED)
                .addComponent(sourcePanel).addPreferredGap(UNRELATED).addComponent(targetPanel).addContainerGap()));
        // Vertically all three sections share a single parallel group, so they occupy the same
        // band between the top and bottom container gaps.
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout
                .createSequentialGroup().addContainerGap().addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(mappingPanel).addComponent(targetPanel).addComponent(sourcePanel))
                .addContainerGap()));

        addMappingBtn = new JButton(bundle.getString("MappingMainWindow.Button.Add"));
        addMappingBtn.setToolTipText(bundle.getString("ToolTip.MappingMainWindow.Button.Add"));

        // Every button except addMappingBtn starts disabled; within this class updateButtons only
        // ever enables addMappingBtn, so the others stay disabled here.
        editMappingBtn = new JButton(bundle.getString("MappingMainWindow.Button.Edit"));
        editMappingBtn.setToolTipText(bundle.getString("ToolTip.MappingMainWindow.Button.Edit"));
        editMappingBtn.setEnabled(false);

        deleteMappingBtn = new JButton(bundle.getString("MappingMainWindow.Button.Delete"));
        deleteMappingBtn.setToolTipText(bundle.getString("ToolTip.MappingMainWindow.Button.Delete"));
        deleteMappingBtn.setEnabled(false);

        addSourceConfigBtn = new JButton(bundle.getString("MappingMainWindow.Button.AddSourceSelect"));
        addSourceConfigBtn.setToolTipText(bundle.getString("ToolTip.MappingMainWindow.Button.AddSourceSelect"));
        addSourceConfigBtn.setEnabled(false);

        deleteSourceConfigBtn = new JButton(bundle.getString("MappingMainWindow.Button.Delete"));
        deleteSourceConfigBtn.setEnabled(false);

        addTargetDeviceBtn = new JButton(bundle.getString("MappingMainWindow.Button.AddTargetSelect"));
        addTargetDeviceBtn.setToolTipText(bundle.getString("ToolTip.MappingMainWindow.Button.AddTargetSelect"));
        addTargetDeviceBtn.setEnabled(false);

        deleteTargetDeviceBtn = new JButton(bundle.getString("MappingMainWindow.Button.Delete"));
        deleteTargetDeviceBtn.setEnabled(false);

        mappingTable = new JTable();
        JScrollPane mappingScrollPane = new JScrollPane(mappingTable);
        // With no horizontal scroll bar the mapping table's columns are squeezed to the viewport
        // width instead of scrolling sideways.
        mappingScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        GroupLayout groupLayout_1 = new GroupLayout(mappingPanel);
        // The button row and the scroll pane share a leading-aligned parallel group, so both start
        // at the same left edge inside the section.
        groupLayout_1.setHorizontalGroup(groupLayout_1.createParallelGroup(Alignment.LEADING).addGroup(groupLayout_1
                .createSequentialGroup().addContainerGap()
                .addGroup(groupLayout_1.createParallelGroup(Alignment.LEADING)
                        .addGroup(groupLayout_1.createSequentialGroup().addComponent(addMappingBtn)
                                .addPreferredGap(RELATED).addComponent(editMappingBtn).addPreferredGap(RELATED)
                                .addComponent(deleteMappingBtn))
                        .addComponent(mappingScrollPane))
                .addContainerGap()));
        // The button row comes first, then a RELATED gap, then the table, which takes the
        // remaining height.
        groupLayout_1.setVerticalGroup(groupLayout_1.createParallelGroup(Alignment.LEADING).addGroup(groupLayout_1
                .createSequentialGroup()
                .addGroup(groupLayout_1.createParallelGroup(Alignment.BASELINE).addComponent(addMappingBtn)
                        .addComponent(editMappingBtn).addComponent(deleteMappingBtn))
                .addPreferredGap(ComponentPlacement.RELATED).addComponent(mappingScrollPane).addContainerGap()));
        mappingPanel.setLayout(groupLayout_1);

        sourceConfigTable = new JTable();
        
        // Multiple rows may be selected once the table is enabled; it starts disabled and
        // unfocusable, so the user cannot select anything until other code enables it.
        sourceConfigTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sourceConfigTable.setEnabled(false);
        sourceConfigTable.setFocusable(false);
        JScrollPane sourceScrollPane = new JScrollPane(sourceConfigTable);
        sourceScrollPane.setViewportView(sourceConfigTable);
        
        GroupLayout groupLayout_2 = new GroupLayout(sourcePanel);
        // Same pattern as the mapping section but with a single add button above the source table.
        groupLayout_2
                .setHorizontalGroup(groupLayout_2.createParallelGroup(Alignment.LEADING).addGroup(groupLayout_2
                        .createSequentialGroup().addContainerGap()
                        .addGroup(
                                groupLayout_2.createParallelGroup(Alignment.LEADING).addComponent(sourceScrollPane)
                                        .addGroup(groupLayout_2.createSequentialGroup()
                                                .addComponent(addSourceConfigBtn)))
                        .addContainerGap()));
        groupLayout_2.setVerticalGroup(groupLayout_2.createParallelGroup(Alignment.LEADING).addGroup(groupLayout_2
                .createSequentialGroup()
                .addGroup(groupLayout_2.createParallelGroup(Alignment.BASELINE).addComponent(addSourceConfigBtn))
                .addPreferredGap(ComponentPlacement.RELATED).addComponent(sourceScrollPane).addContainerGap()));
        sourcePanel.setLayout(groupLayout_2);

        targetDeviceTable = new JTable();
        // Configured exactly like the source table: multi-row selection, disabled and unfocusable
        // at start.
        targetDeviceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        targetDeviceTable.setEnabled(false);
        targetDeviceTable.setFocusable(false);
        JScrollPane targetScrollPane = new JScrollPane(targetDeviceTable);
        targetScrollPane.setViewportView(targetDeviceTable);
        GroupLayout groupLayout_3 = new GroupLayout(targetPanel);
        groupLayout_3
                .setHorizontalGroup(groupLayout_3.createParallelGroup(Alignment.LEADING).addGroup(groupLayout_3
                        .createSequentialGroup().addContainerGap()
                        .addGroup(
                                groupLayout_3.createParallelGroup(Alignment.LEADING).addComponent(targetScrollPane)
                                        .addGroup(groupLayout_3.createSequentialGroup()
                                                .addComponent(addTargetDeviceBtn)))
                        .addContainerGap()));
        groupLayout_3.setVerticalGroup(groupLayout_3.createParallelGroup(Alignment.LEADING).addGroup(groupLayout_3
                .createSequentialGroup()
                .addGroup(groupLayout_3.createParallelGroup(Alignment.BASELINE).addComponent(addTargetDeviceBtn))
                .addPreferredGap(ComponentPlacement.RELATED).addComponent(targetScrollPane).addContainerGap()));
        targetPanel.setLayout(groupLayout_3);
        // The outer layout is installed last, after every inner panel has its own GroupLayout.
        setLayout(groupLayout);

        mappingEventHandler = new MappingEventHandler(this);

        initializeTable();
    }

    /**
     * The mapping table is refreshed first so its selection reflects current data; only when
     * exactly one row is selected are the source and target tables filled for that mapping, and
     * with zero or several rows the handler is called with -1 and null instead.
     */
    public void initializeTable() {
        mappingEventHandler.updateMappingTable();
        if (mappingTable.getSelectedRows().length == 1) {
            List selectedMapping = mappingEventHandler.allSelectedMappings();
            mappingEventHandler.initialConfigAndTargetDevice(selectedMapping);
        } else {
            mappingEventHandler.updateSourceConfigTable(-1);
            mappingEventHandler.updateTargetDeviceTable(null);
        }
    }

    public Vector<Vector> convertTargetListToVector(List<MappingTargetDevices> mappingTargetDevices) {
        Vector<Vector> vector = new Vector<Vector>();
        if (mappingTargetDevices != null && mappingTargetDevices.size() != 0) {
            for (MappingTargetDevices md : mappingTargetDevices) {
                Vector<Object> v = new Vector<Object>();
                v.add(md.getDevice().getName() + " " + "(" + md.getDevice().getIp() + "-" + md.getDevice().getMacId()
                        + ")");
                v.add(md.getId());
                vector.add(v);
            }
        }
        return vector;
    }

    /**
     * Only the first header is localized; the id headers are fixed English text. The vector's size
     * sets the column count of any table model built from it.
     */
    public Vector<String> mappingColumns() {
        Vector<String> column = new Vector<String>();
        column.add(bundle.getString("MappingMainWindow.Item.Mappings"));
        column.add("Mapping Id");
        column.add("Config Id");
        return column;
    }

    /**
     * Two headers, the same count as the two values per row produced by convertTargetListToVector.
     */
    public Vector<String> sourceColumns() {
        Vector<String> column = new Vector<String>();
        column.add(bundle.getString("MappingMainWindow.Item.Source"));
        column.add("Config Id");
        return column;
    }

    public Vector<String> targetColumns() {
        Vector<String> column = new Vector<String>();
        column.add(bundle.getString("MappingMainWindow.Item.Target"));
        column.add("Config Id");
        return column;
    }

    /**
     * With no running tasks, addMappingBtn and the mapping table are enabled when findAllRPCS
     * returns a non-zero count and disabled when it returns 0, and the other controls are left
     * unchanged. With any running task every control except addMappingBtn is disabled, and
     * addMappingBtn keeps whatever state it had.
     */
    public void updateButtons() {
        if (taskService.findAllRunningTasks().isEmpty()) {
            if (deviceService.findAllRPCS() != 0) {
                getAddMappingBtn().setEnabled(true);
                mappingTable.setEnabled(true);
            } else {
                getAddMappingBtn().setEnabled(false);
                mappingTable.setEnabled(false);
            }
        } else {
            mappingTable.setEnabled(false);
            getEditMappingBtn().setEnabled(false);
            getDeleteMappingBtn().setEnabled(false);
            sourceConfigTable.setEnabled(false);
            getAddSourceConfigBtn().setEnabled(false);
            getDeleteSourceConfigBtn().setEnabled(false);
            targetDeviceTable.setEnabled(false);
            getAddTargetDeviceBtn().setEnabled(false);
            getDeleteTargetDeviceBtn().setEnabled(false);

        }
        // Runs on every call, whichever branch was taken above.
        addMappingBtn.requestFocus();
    }

    /*
     * Renders cell text in the normal text colour while the table is enabled and in the disabled text colour
     * otherwise.
     */
    public static class CustomTableRenderer extends DefaultTableCellRenderer {

        /**
         * This runs after super has chosen the foreground, so it replaces that colour, the
         * selected-row colour included. Both colours come from UIManager keys, and the casts
         * assume the installed look and feel stores Color values under them.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (table.isEnabled()) {
                c.setForeground((Color) UIManager.get("text"));
            } else {
                c.setForeground((Color) UIManager.get("nimbusDisabledText"));
            }
            return c;
        }

    }

    /*
     * Delegates to the table header's default renderer, with its text centered.
     */
    public static class HeaderRenderer extends DefaultTableCellRenderer {
        /**
         * Holds the header's own default renderer, not a copy, so the centering set in the
         * constructor also applies to every column still using that renderer.
         */
        DefaultTableCellRenderer renderer;

        /**
         * The cast throws ClassCastException if the table header's default renderer is not a
         * DefaultTableCellRenderer.
         */
        public HeaderRenderer(JTable table) {
            renderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int col) {
            // All rendering goes to the wrapped header renderer; this object's own inherited label
            // state is never used.
            return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        }
    }

    // Setter and Getter Methods..
    public JButton getAddMappingBtn() {
        return addMappingBtn;
    }

    public void setAddMappingBtn(JButton addMappingBtn) {
        this.addMappingBtn = addMappingBtn;
    }

    public JButton getEditMappingBtn() {
        return editMappingBtn;
    }

    public void setEditMappingBtn(JButton editMappingBtn) {
        this.editMappingBtn = editMappingBtn;
    }

    public JButton getDeleteMappingBtn() {
        return deleteMappingBtn;
    }

    public void setDeleteMappingBtn(JButton deleteMappingBtn) {
        this.deleteMappingBtn = deleteMappingBtn;
    }

    public JButton getAddSourceConfigBtn() {
        return addSourceConfigBtn;
    }

    public void setAddSourceConfigBtn(JButton addSourceConfigBtn) {
        this.addSourceConfigBtn = addSourceConfigBtn;
    }

    public JButton getDeleteSourceConfigBtn() {
        return deleteSourceConfigBtn;
    }

    public void setDeleteSourceConfigBtn(JButton deleteSourceConfigBtn) {
        this.deleteSourceConfigBtn = deleteSourceConfigBtn;
    }

    public JButton getAddTargetDeviceBtn() {
        return addTargetDeviceBtn;
    }

    public void setAddTargetDeviceBtn(JButton addTargetDeviceBtn) {
        this.addTargetDeviceBtn = addTargetDeviceBtn;
    }

    public JButton getDeleteTargetDeviceBtn() {
        return deleteTargetDeviceBtn;
    }

    public void setDeleteTargetDeviceBtn(JButton deleteTargetDeviceBtn) {
        this.deleteTargetDeviceBtn = deleteTargetDeviceBtn;
    }

    public JTable getMappingTable() {
        return mappingTable;
    }

    /**
     * Only the field changes: the previous table stays in its scroll pane on screen, while
     * initializeTable and updateButtons act on the new one from then on.
     */
    public void setMappingTable(JTable mappingTable) {
        this.mappingTable = mappingTable;
    }

    public Vector<Vector> getMappingsDetail() {
        return mappingsDetail;
    }

    public void setMappingsDetail(Vector<Vector> mappingsDetail) {
        this.mappingsDetail = mappingsDetail;
    }

    public MappingEventHandler getMappingEventHandler() {
        return mappingEventHandler;
    }

    /**
     * initializeTable goes through whichever handler is stored here, so replacing it redirects
     * every later table refresh.
     */
    public void setMappingEventHandler(MappingEventHandler mappingEventHandler) {
        this.mappingEventHandler = mappingEventHandler;
    }

    public JTable getSourceConfigTable() {
        return sourceConfigTable;
    }

    /**
     * As with the mapping table, this replaces the field but leaves the displayed table inside its
     * scroll pane unchanged.
     */
    public void setSourceConfigTable(JTable sourceConfigTable) {
        this.sourceConfigTable = sourceConfigTable;
    }

    public Vector<Vector> getSourceDevice() {
        return sourceDevice;
    }

    public void setSourceDevice(Vector<Vector> sourceDevice) {
        this.sourceDevice = sourceDevice;
    }

    public JTable getTargetDeviceTable() {
        return targetDeviceTable;
    }

    /**
     * updateButtons disables whatever table this field holds, not necessarily the one shown in the
     * target section.
     */
    public void setTargetDeviceTable(JTable targetDeviceTable) {
        this.targetDeviceTable = targetDeviceTable;
    }

    public Vector<Vector> getTargetDevices() {
        return targetDevices;
    }

    public void setTargetDevices(Vector<Vector> targetDevices) {
        this.targetDevices = targetDevices;
    }

    public MainScreen getMainScreen() {
        return mainScreen;
    }

    /**
     * Stores the reference only; nothing in this class reads mainScreen apart from its getter.
     */
    public void setMainScreen(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }
}
