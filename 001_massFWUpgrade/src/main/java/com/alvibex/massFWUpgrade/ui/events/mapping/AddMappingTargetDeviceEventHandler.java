/*
 * Wires the dialog that attaches target devices and configuration sections to the mapping
 * currently selected in the main mapping window, and reads that mapping back to restore the
 * dialog's radio buttons and checkboxes. The constructor registers every listener: Save turns the
 * widget state into a list of section names, checks it, and writes the mapping and its target
 * devices through MappingService before refreshing the main window and tasks. The mode radios and
 * section checkboxes keep rules between widgets, such as forcing and locking Reboot while sections
 * that need it are ticked. setConfigurationType and setConfigurationSets rely on those listeners
 * already being registered, because they fire some of them through doClick. The last three methods
 * read device ids out of table columns 1 and 2.
 */
package com.alvibex.massFWUpgrade.ui.events.mapping;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.AlvibexConfigTemplateConstants;
import com.alvibex.massFWUpgrade.ui.screens.mapping.AddMappingTargetDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class AddMappingTargetDeviceEventHandler {
    /**
     * The dialog whose widgets every listener reads and changes; the methods below also reach the
     * main window through it to find the selected mapping.
     */
    private AddMappingTargetDeviceWindow tdw;
    /**
     * Localized bundle for the text shown in the dialog's error label when Save is refused.
     */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    /**
     * Both services are pulled from BeanFactory in the constructor rather than injected through
     * it.
     */
    MappingService mappingService;
    TaskService taskService;

    /**
     * All listeners close over tdw, so this handler has to be built after the window's widgets
     * exist and before the window is shown.
     */
    public AddMappingTargetDeviceEventHandler(AddMappingTargetDeviceWindow tdw){
        this.tdw = tdw ;
        mappingService = BeanFactory.getBean(MappingService.class);
        taskService = BeanFactory.getBean(TaskService.class);

        tdw.getSaveBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Row indices come from the JTable view, and getSelectedDeviceIds reads the target
                // device id out of column 1 of each row.
                int[] selectedIds = tdw.getTargetDeviceTable().getSelectedRows();
                List<Integer> ids = getSelectedDeviceIds(selectedIds);
                // Ordered list of configuration entries saved on the mapping; its first entry is
                // always the mode marker, "provision" or "clone", which is why the checks below
                // treat size 1 as nothing chosen.
                ArrayList<String> sets = new ArrayList<>();

                // Any radio other than Apply, including Reboot, writes the "clone" marker.
                if(tdw.getApplyConfigRadioBtn().isSelected()) {
                    sets.add("provision");
                }
                else {
                    sets.add("clone");
                }
                // "all" is stored as a plain marker next to the sections that the All listener
                // ticked, so setConfigurationSets can restore the All box.
                if(tdw.getAllCheckBox().isSelected()) {
                    sets.add("all");
                }
                if(tdw.getRebootCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.Reboot.toString());
                }
                if(tdw.getNetworkCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigNetworkSettings.toString());
                }
                if(tdw.getAccessCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.AccessControl.toString());
                }
                if(tdw.getSysInfoCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigDevice.toString());
                }
                if(tdw.getSntpCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSntp.toString());
                }
                // The shared ConfigSnmpSettings entry goes in once for both SNMP versions; with
                // v1/v2 and v3 both ticked the list gains ConfigSnmpSettings,
                // ConfigSnmpv12Settings, ConfigSnmpv3Settings in that order, and
                // setConfigurationSets needs the shared entry plus the version entry before it
                // ticks a box again.
                if(tdw.getSnmpV12CheckBox().isSelected()) {
                    if(!sets.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpSettings.toString())){
                        sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpSettings.toString());
                    }
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpv12Settings.toString());
                }
                if(tdw.getSnmpV3CheckBox().isSelected()) {
                    if(!sets.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpSettings.toString())){
                        sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpSettings.toString());
                    }
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpv3Settings.toString());
                }
                if(tdw.getSnmpTrapsCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpTraps.toString());
                }
                if(tdw.getEmailCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpEmail.toString());
                }
                if(tdw.getSmsCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpSms.toString());
                }
                if(tdw.getSmtpMsgCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpMsg.toString());
                }
                // Events likewise brings the shared ConfigSmtpSettings entry, added only if it is
                // not already there, and restoring needs both entries.
                if(tdw.getEventsCheckBox().isSelected()) {
                    if(!sets.contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpSettings.toString())){
                        sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpSettings.toString());
                    }
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigEvents.toString());
                }
                if(tdw.getSensorCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.SensorSettings.toString());
                }
                // One PDU checkbox stands for four sections; restoring the checkbox requires all
                // four to be present.
                if(tdw.getPduCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PduGlobalSettings.toString());
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PduSettings.toString());
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PsSettings.toString());
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PhaseSettings.toString());
                }
                if(tdw.getBranchCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.BranchSettings.toString());
                }
                if(tdw.getReceptacleCheckBox().isSelected()) {
                    sets.add(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ReceptacleSettings.toString());
                }

                // The mapping is looked up before validation, so the lookup runs even when Save is
                // then refused; the first of the main window's selected mappings is the one
                // edited.
                MappingEventHandler eventHandler = tdw.getMappingMainWindow().getMappingEventHandler();
                int mappingId = eventHandler.allSelectedMappings().get(0);
                Mapping mapping = mappingService.findMappingById(mappingId);
                // Validation failures only set the dialog's error label and leave the window open
                // so the user can correct the selection.
                if(ids==null||ids.size()==0){
                    tdw.getErrorMessage().setText(SysErrorMsg.selectedRequired(bundle.getString("AddMappingTargetDeviceWindow.WarningDialog.JLabel.SelectTargetDevices")));
                }
                else if(sets.size()<=1){
                    tdw.getErrorMessage().setText(SysErrorMsg.selectedRequired(bundle.getString("AddMappingTargetDeviceWindow.WarningDialog.JLabel.SelectConfigSet")));
                }
                else{
                    // Reboot mode records only the configuration type; the collected section list
                    // is not saved on the mapping and tasks are not refreshed on this path.
                    if(tdw.getRebootConfigRadioBtn().isSelected()){
                        mapping.setConfigurationType(MassFMUpgradeEnums.ConfigurationType.Reboot.type);
                        // Order matters in each branch: the mapping is saved first, then its
                        // target devices are replaced, then the main window's table is redrawn
                        // from the stored data, and only then is the dialog closed.
                        mappingService.updateMapping(mapping);
                        mappingService.updateMappingTargetDevices(mapping, ids);
                        eventHandler.updateTargetDeviceTable(mapping);
                        tdw.dispose();
                    }
                    else if(tdw.getApplyConfigRadioBtn().isSelected()){
                        // The size check above already refused a list without sections, so the
                        // list reaching this point always holds a marker and at least one section.
                        if(sets.isEmpty())
                            tdw.getErrorMessage().setText(SysErrorMsg.selectedRequired(bundle.getString("AddMappingTargetDeviceWindow.Item.NoConfigSets")));
                        else{
                            mapping.setConfigurationSetArray(sets);
                            mapping.setConfigurationType(MassFMUpgradeEnums.ConfigurationType.Apply.type);
                            mappingService.updateMapping(mapping);
                            mappingService.updateMappingTargetDevices(mapping, ids);
                            eventHandler.updateTargetDeviceTable(mapping);
                            // Tasks are rebuilt for every mapping still selected in the main
                            // window, not only the one edited here.
                            taskService.refreshTasks(eventHandler.allSelectedMappings());
                            tdw.dispose();
                        }

                    }
                    else if(tdw.getReplaceConfigRadioBtn().isSelected()){
                        // Replace copies onto a single device; the Replace listener already
                        // switches the table to single selection, and this check refuses a save
                        // with more than one device.
                        if(ids.size() > 1){
                            tdw.getErrorMessage().setText(SysErrorMsg.selectedRequired(bundle.getString("AddMappingTargetDeviceWindow.Item.OneTargetDevice")));
                        }else{
                            mapping.setConfigurationSetArray(sets);
                            mapping.setConfigurationType(MassFMUpgradeEnums.ConfigurationType.Replace.type);
                            mappingService.updateMapping(mapping);
                            mappingService.updateMappingTargetDevices(mapping, ids);
                            eventHandler.updateTargetDeviceTable(mapping);
                            taskService.refreshTasks(eventHandler.allSelectedMappings());
                            tdw.dispose();
                        }
                    }
                }
            }
        });

        // Cancel closes the dialog without writing anything.
        tdw.getCancelBtn().addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                tdw.dispose();
            }
        });

        // All ticks or clears every section checkbox at once; ticking also locks Reboot on, and
        // clearing unlocks it.
        tdw.getAllCheckBox().addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // setSelected on the section boxes fires no ActionEvent, so the per-section Reboot
                // rules further down do not run here; this branch sets Reboot's state itself.
                if(tdw.getAllCheckBox().isSelected()){
                    tdw.getRebootCheckBox().setSelected(true);
                    tdw.getRebootCheckBox().setEnabled(false);
                    tdw.getNetworkCheckBox().setSelected(true);
                    tdw.getAccessCheckBox().setSelected(true);
                    tdw.getSysInfoCheckBox().setSelected(true);
                    tdw.getSntpCheckBox().setSelected(true);
                    tdw.getSnmpV12CheckBox().setSelected(true);
                    tdw.getSnmpV3CheckBox().setSelected(true);
                    tdw.getSnmpTrapsCheckBox().setSelected(true);
                    tdw.getEmailCheckBox().setSelected(true);
                    tdw.getSmsCheckBox().setSelected(true);
                    tdw.getSmtpMsgCheckBox().setSelected(true);
                    tdw.getEventsCheckBox().setSelected(true);
                    tdw.getSensorCheckBox().setSelected(true);
                    tdw.getPduCheckBox().setSelected(true);
                    tdw.getBranchCheckBox().setSelected(true);
                    tdw.getReceptacleCheckBox().setSelected(true);
                }
                else {
                    tdw.getRebootCheckBox().setSelected(false);
                    tdw.getRebootCheckBox().setEnabled(true);
                    tdw.getNetworkCheckBox().setSelected(false);
                    tdw.getAccessCheckBox().setSelected(false);
                    tdw.getSysInfoCheckBox().setSelected(false);
                    tdw.getSntpCheckBox().setSelected(false);
                    tdw.getSnmpV12CheckBox().setSelected(false);
                    tdw.getSnmpV3CheckBox().setSelected(false);
                    tdw.getSnmpTrapsCheckBox().setSelected(false);
                    tdw.getEmailCheckBox().setSelected(false);
                    tdw.getSmsCheckBox().setSelected(false);
                    tdw.getSmtpMsgCheckBox().setSelected(false);
                    tdw.getEventsCheckBox().setSelected(false);
                    tdw.getSensorCheckBox().setSelected(false);
                    tdw.getPduCheckBox().setSelected(false);
                    tdw.getBranchCheckBox().setSelected(false);
                    tdw.getReceptacleCheckBox().setSelected(false);
                }
            }});

        // Replace mode: one device at a time and every section included, with the section boxes
        // frozen.
        tdw.getReplaceConfigRadioBtn().addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(tdw.getReplaceConfigRadioBtn().isSelected()) {
                    tdw.getTargetDeviceTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    // Clearing All and then calling doClick ticks it again through a real click,
                    // so the All listener runs and ticks every section; when All is already
                    // disabled this step is skipped and the boxes keep their current state.
                    if(tdw.getAllCheckBox().isEnabled()){
                        tdw.getAllCheckBox().setSelected(false);
                        tdw.getAllCheckBox().doClick();
                    }
                    // Disabling comes after the click because doClick has no effect on a disabled
                    // button.
                    tdw.getAllCheckBox().setEnabled(false);
                    tdw.getRebootCheckBox().setEnabled(false);
                    tdw.getNetworkCheckBox().setEnabled(false);
                    tdw.getAccessCheckBox().setEnabled(false);
                    tdw.getSysInfoCheckBox().setEnabled(false);
                    tdw.getSntpCheckBox().setEnabled(false);
                    tdw.getSnmpV12CheckBox().setEnabled(false);
                    tdw.getSnmpV3CheckBox().setEnabled(false);
                    tdw.getSnmpTrapsCheckBox().setEnabled(false);
                    tdw.getEmailCheckBox().setEnabled(false);
                    tdw.getSmsCheckBox().setEnabled(false);
                    tdw.getSmtpMsgCheckBox().setEnabled(false);
                    tdw.getEventsCheckBox().setEnabled(false);
                    tdw.getSensorCheckBox().setEnabled(false);
                    tdw.getPduCheckBox().setEnabled(false);
                    tdw.getBranchCheckBox().setEnabled(false);
                    tdw.getReceptacleCheckBox().setEnabled(false);
                }
            }
        });

        // Apply mode allows several devices and lets the user pick sections again.
        tdw.getApplyConfigRadioBtn().addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(tdw.getApplyConfigRadioBtn().isSelected()) {
                    tdw.getTargetDeviceTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    // The Reboot box is not touched here; its enabled state stays as the section
                    // listeners left it, locked while any of network, access, SNMP v1/v2, SNMP v3
                    // or traps is ticked.
                    tdw.getAllCheckBox().setEnabled(true);
                    tdw.getNetworkCheckBox().setEnabled(true);
                    tdw.getAccessCheckBox().setEnabled(true);
                    tdw.getSysInfoCheckBox().setEnabled(true);
                    tdw.getSntpCheckBox().setEnabled(true);
                    tdw.getSnmpV12CheckBox().setEnabled(true);
                    tdw.getSnmpV3CheckBox().setEnabled(true);
                    tdw.getSnmpTrapsCheckBox().setEnabled(true);
                    tdw.getEmailCheckBox().setEnabled(true);
                    tdw.getSmsCheckBox().setEnabled(true);
                    tdw.getSmtpMsgCheckBox().setEnabled(true);
                    tdw.getEventsCheckBox().setEnabled(true);
                    tdw.getSensorCheckBox().setEnabled(true);
                    tdw.getPduCheckBox().setEnabled(true);
                    tdw.getBranchCheckBox().setEnabled(true);
                    tdw.getReceptacleCheckBox().setEnabled(true);
                }
            }
        });

        // Network, access, SNMP v1/v2, SNMP v3 and traps share one rule: ticking any of them
        // forces Reboot on and locks it.
        tdw.getNetworkCheckBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(tdw.getNetworkCheckBox().isSelected()) {
                    tdw.getRebootCheckBox().setSelected(true);
                    tdw.getRebootCheckBox().setEnabled(false);
                }
                else {
                    // On untick, Reboot is unlocked only when none of the other four locking
                    // sections is still ticked; it stays selected either way, so the user has to
                    // clear it by hand.
                    if(!(tdw.getAccessCheckBox().isSelected() || tdw.getSnmpV12CheckBox().isSelected() || tdw.getSnmpV3CheckBox().isSelected() || tdw.getSnmpTrapsCheckBox().isSelected())) {
                        tdw.getRebootCheckBox().setEnabled(true);
                    }
                }
            }
        });

        tdw.getAccessCheckBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(tdw.getAccessCheckBox().isSelected()) {
                    tdw.getRebootCheckBox().setSelected(true);
                    tdw.getRebootCheckBox().setEnabled(false);
                }
                else {
                    if(!(tdw.getNetworkCheckBox().isSelected() || tdw.getSnmpV12CheckBox().isSelected() || tdw.getSnmpV3CheckBox().isSelected() || tdw.getSnmpTrapsCheckBox().isSelected())) {
                        tdw.getRebootCheckBox().setEnabled(true);
                    }
                }
            }
        });

        // System info never locks Reboot; clearing it only unlocks Reboot when no locking section
        // is ticked.
        tdw.getSysInfoCheckBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(!tdw.getSysInfoCheckBox().isSelected()) {
                    // Network appears here as well because this box is not itself one of the
                    // locking sections, so all five of them are checked.
                    if(!(tdw.getAccessCheckBox().isSelected() || tdw.getNetworkCheckBox().isSelected() || tdw.getSnmpV12CheckBox().isSelected() || tdw.getSnmpV3CheckBox().isSelected() || tdw.getSnmpTrapsCheckBox().isSelected())) {
                        tdw.getRebootCheckBox().setEnabled(true);
                    }
                }
            }
        });

        tdw.getSnmpV12CheckBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(tdw.getSnmpV12CheckBox().isSelected()) {
                    tdw.getRebootCheckBox().setSelected(true);
                    tdw.getRebootCheckBox().setEnabled(false);
                }
                else {
                    if(!(tdw.getAccessCheckBox().isSelected() || tdw.getNetworkCheckBox().isSelected() || tdw.getSnmpV3CheckBox().isSelected() || tdw.getSnmpTrapsCheckBox().isSelected())) {
                        tdw.getRebootCheckBox().setEnabled(true);
                    }
                }
            }
        });

        tdw.getSnmpV3CheckBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(tdw.getSnmpV3CheckBox().isSelected()) {
                    tdw.getRebootCheckBox().setSelected(true);
                    tdw.getRebootCheckBox().setEnabled(false);
                }
                else {
                    if(!(tdw.getAccessCheckBox().isSelected() || tdw.getSnmpV12CheckBox().isSelected() || tdw.getNetworkCheckBox().isSelected() || tdw.getSnmpTrapsCheckBox().isSelected())) {
                        tdw.getRebootCheckBox().setEnabled(true);
                    }
                }
            }
        });

        tdw.getSnmpTrapsCheckBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(tdw.getSnmpTrapsCheckBox().isSelected()) {
                    tdw.getRebootCheckBox().setSelected(true);
                    tdw.getRebootCheckBox().setEnabled(false);
                }
                else {
                    if(!(tdw.getAccessCheckBox().isSelected() || tdw.getSnmpV12CheckBox().isSelected() || tdw.getSnmpV3CheckBox().isSelected() || tdw.getNetworkCheckBox().isSelected())) {
                        tdw.getRebootCheckBox().setEnabled(true);
                    }
                }
            }
        });
    }


    /**
     * Maps selected view rows to target device ids from column 1; an empty array yields an empty
     * list. Example: rows {0, 2} give the values in column 1 of rows 0 and 2, in that order.
     */
    public List<Integer> getSelectedDeviceIds(int[] rows){
        List<Integer> selectedIds = new ArrayList<Integer>();
        if(rows.length>0){
            for(int i=0; i<rows.length; i++){
                // The cast assumes column 1 holds Integer values; any other type there throws
                // ClassCastException.
                selectedIds.add((Integer)tdw.getTargetDeviceTable().getValueAt(rows[i],1));
            }
        }
        return selectedIds;
    }

    /**
     * Chooses the mode radio from the stored configuration type of the first selected mapping, and
     * defaults to Apply when no type is stored or the mapping has no target devices yet.
     */
    public void setConfigurationType(){
        int mappingId = tdw.getMappingMainWindow().getMappingEventHandler().allSelectedMappings().get(0);
        Mapping mapping = mappingService.findMappingById(mappingId);

        // Both conditions are needed: a type left on a mapping whose devices were all removed
        // still falls back to Apply.
        if (mapping.getConfigurationType() != null && mappingService.findTargetDevicesByMapping(mapping).size()>0) {
            if (mapping.getConfigurationType().intValue() == MassFMUpgradeEnums.ConfigurationType.Replace.type) {
                tdw.getReplaceConfigRadioBtn().setSelected(true);
                // setSelected alone fires no ActionEvent; doClick dispatches one so the Replace
                // listener's table and checkbox changes run as if the user had chosen it.
                tdw.getReplaceConfigRadioBtn().doClick();
            }
            else if (mapping.getConfigurationType().intValue() == MassFMUpgradeEnums.ConfigurationType.Apply.type) {
                // Apply and Reboot are only selected, with no listener run, so the widgets keep
                // the state they were created with.
                tdw.getApplyConfigRadioBtn().setSelected(true);
            }
            else if (mapping.getConfigurationType().intValue() == MassFMUpgradeEnums.ConfigurationType.Reboot.type){
                tdw.getRebootConfigRadioBtn().setSelected(true);
            }
        }
        else {
            tdw.getApplyConfigRadioBtn().setSelected(true);
        }
    }

    /**
     * Restores the radios and section checkboxes from the stored section list of the first
     * selected mapping, working back from the list that the Save listener builds.
     */
    public void setConfigurationSets() {
        int mappingId = tdw.getMappingMainWindow().getMappingEventHandler().allSelectedMappings().get(0);
        Mapping mapping = mappingService.findMappingById(mappingId);

        // The same two-part guard as setConfigurationType: nothing is restored unless a list is
        // stored and the mapping has target devices, and then only the Reboot box is reset.
        if (mapping.getConfigurationSet() != null && mappingService.findTargetDevicesByMapping(mapping).size()>0) {
            // The radios are set straight from the "provision" and "clone" markers, so whichever
            // of this method and setConfigurationType runs later decides which radio is shown.
            if (mapping.getConfigurationSetArray().contains("provision")) {
                tdw.getApplyConfigRadioBtn().setSelected(true);
                tdw.getReplaceConfigRadioBtn().setSelected(false);
                tdw.getTargetDeviceTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            }
            // A list saved from the Reboot radio also carries "clone", so this branch selects
            // Replace for it as well.
            if (mapping.getConfigurationSetArray().contains("clone")) {
                tdw.getApplyConfigRadioBtn().setSelected(false);
                tdw.getReplaceConfigRadioBtn().setSelected(true);
                tdw.getTargetDeviceTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }
            // Only the All box is ticked here; its listener does not run, so the section boxes
            // below are restored one by one from their own entries.
            if (mapping.getConfigurationSetArray().contains("all")) {
                tdw.getAllCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.Reboot.toString())) {
                tdw.getRebootCheckBox().setSelected(true);
                tdw.getRebootCheckBox().setEnabled(false);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigNetworkSettings.toString())) {
                tdw.getNetworkCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.AccessControl.toString())) {
                tdw.getAccessCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigDevice.toString())) {
                tdw.getSysInfoCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSntp.toString())) {
                tdw.getSntpCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpSettings.toString()) &&
                    mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpv12Settings.toString())) {
                tdw.getSnmpV12CheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpSettings.toString())&&
                    mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpv3Settings.toString())) {
                tdw.getSnmpV3CheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSnmpTraps.toString())) {
                tdw.getSnmpTrapsCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpEmail.toString())) {
                tdw.getEmailCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpSms.toString())) {
                tdw.getSmsCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpMsg.toString())) {
                tdw.getSmtpMsgCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigSmtpSettings.toString()) &&
                    mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ConfigEvents.toString())) {
                tdw.getEventsCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.SensorSettings.toString())) {
                tdw.getSensorCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PduGlobalSettings.toString()) &&
                    mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PduSettings.toString()) &&
                    mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PsSettings.toString()) &&
                    mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.PhaseSettings.toString())) {
                tdw.getPduCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.BranchSettings.toString())) {
                tdw.getBranchCheckBox().setSelected(true);
            }
            if (mapping.getConfigurationSetArray().contains(AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE.ReceptacleSettings.toString())) {
                tdw.getReceptacleCheckBox().setSelected(true);
            }

            // Reboot is worked out again from the restored boxes so the lock rule kept by the
            // listeners also holds after loading, whatever the stored Reboot entry said.
            if (tdw.getNetworkCheckBox().isSelected() || tdw.getNetworkCheckBox().isSelected() ||
                    tdw.getAccessCheckBox().isSelected() ||
                    tdw.getSnmpV12CheckBox().isSelected() || tdw.getSnmpV3CheckBox().isSelected() ||
                    tdw.getSnmpTrapsCheckBox().isSelected()) {
                tdw.getRebootCheckBox().setSelected(true);
                tdw.getRebootCheckBox().setEnabled(false);
            } else{
                tdw.getRebootCheckBox().setEnabled(true);
            }
        } else {
            tdw.getRebootCheckBox().setSelected(false);
            tdw.getRebootCheckBox().setEnabled(true);
        }
    }

    /**
     * Builds the device list for the dialog from the main window's target device rows: column 1 of
     * each row holds a target device id, which is turned into the id of its underlying device
     * before the service is queried.
     */
    public Vector<Vector> getAllTargetDevices(){
        Vector<Vector> allDevices = tdw.getMappingMainWindow().getTargetDevices();
        List<Integer> ids = new ArrayList<Integer>();
        // A null or empty main window list leaves ids empty, so the service is called with an
        // empty list.
        if(allDevices!=null && allDevices.size()>0){
            for(int i=0; i<allDevices.size(); i++){
                ids.add((Integer)(allDevices.get(i).get(1)));
            }
        }
        List<Integer> ids2 = new ArrayList<Integer>();
        if(ids!=null && ids.size()>0){
            for(int i=0; i<ids.size(); i++){
                // One service lookup per row; a target device id with no match, or one whose
                // device is missing, fails here with a NullPointerException.
                ids2.add(mappingService.findTargetDeviceById(ids.get(i)).getDevice().getId());
            }
        }
        // Example: rows with target ids 7 and 9 whose devices have ids 3 and 5 lead to
        // findAllTargetDevices([3, 5]).
        return mappingService.findAllTargetDevices(ids2);
    }

    /**
     * Returns table model row indices, not device ids, for rows whose column 2 holds 1. Example:
     * column 2 values 0, 1, 1 give [1, 2].
     */
    public List<Integer> getRowsExisted(){
        List<Integer> existedIds = new ArrayList<Integer>();
        // The cast assumes the dialog's table uses a DefaultTableModel; indices here are model
        // rows, which differ from view rows if the table is sorted.
        DefaultTableModel model = (DefaultTableModel)tdw.getTargetDeviceTable().getModel();
        int totalRowCount = model.getRowCount();
        for(int i=0; i<totalRowCount; i++){
            if((Integer)model.getValueAt(i, 2)==1)
                existedIds.add(i);
        }
        return existedIds;
    }

}
