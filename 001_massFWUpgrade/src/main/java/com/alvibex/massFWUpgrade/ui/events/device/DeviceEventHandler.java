/*
 * Wires the device main window's buttons and its two device tables to device actions; the
 * constructor attaches every listener, so nothing responds until an instance is built around a
 * window. Each button handler turns the rows selected in the rpc1k and rpc2k tables into id lists
 * and asks DeviceService whether those devices or configurations have in-progress tasks. It then
 * either opens a confirmation or settings window or shows a warning. The table selection listeners
 * recompute which action buttons are enabled from the same selection and service queries. A static
 * map from id lists to status names, shared by all instances, tracks running operations;
 * startProgressThread adds an entry and starts a poller that drops cancelled entries and resets
 * the Abort button and the gate flag once the map is empty.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.ui.events.util.ConvertUtil;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmAbortDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmDeleteConfigurationsWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmDeleteDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmRebootDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmResetToFactoryDefaultsDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmUploadConfigurationsWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.DeviceMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.DiscoverDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.SetSecurityWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceEventHandler {
    private static final Logger logger = LoggerFactory.getLogger(DeviceEventHandler.class);

    /**
     * Raised by startProgressThread and lowered by its polling thread once no progress entries
     * remain; being public and static, it is one flag for the whole process.
     */
    public static boolean blinkerDeviceActionGate = false;
    public static boolean blinkerTaskActionGate = false;
    /**
     * Progress values keyed by the same kind of device id list as progressFlag; in this class the
     * map is only cleared, after the poller finds progressFlag empty. The constructor arguments
     * are initial capacity 8, load factor 0.9 and concurrency level 1.
     */
    public static ConcurrentHashMap<List<Integer>, Integer> progressPercentage = new ConcurrentHashMap<>(8, 0.9f, 1);
    /**
     * Status name per group of device ids, such as Running or Cancel. Keys are List<Integer> and
     * match by content, so a new list holding the same ids in the same order finds the same entry,
     * while a key list changed after insertion can no longer be found.
     */
    private static ConcurrentHashMap<List<Integer>, String> progressFlag = new ConcurrentHashMap<>(8, 0.9f, 1);

    private DeviceMainWindow dmw;
    /**
     * Field initializers run before the constructor body, so the service and the bundle are in
     * place before any listener below can use them.
     */
    DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    /**
     * Registers every listener on the given window; the anonymous listeners capture dmw, so each
     * one stays bound to the window this handler was built with.
     */
    public DeviceEventHandler(DeviceMainWindow dmw) {
        this.dmw = dmw;

        //Discover button---DeviceMainWindow
        this.dmw.getDiscoverBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new discovery window, owned by the main window, is built on every click.
                DiscoverDeviceWindow discoverDeviceWin = new DiscoverDeviceWindow(dmw);
                discoverDeviceWin.setVisible(true);
                discoverDeviceWin.setResizable(false);
            }
        });

        //Security button---DeviceMainWindow
        this.dmw.getSecurityBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Security sets the web credentials of the devices selected in either table; both
                // tables' selections enable it.
                List<Integer> selectIds = allSelectRpcIds();
                // With nothing selected in either table the user gets a warning and no window
                // opens.
                if (selectIds != null && selectIds.size() != 0) {
                    SetSecurityWindow setSecurityWindow = new SetSecurityWindow(selectIds, dmw.getMainScreen());
                    // Only a single selection preloads the device's stored read and write
                    // community values and OBWI user name and password; with several devices the
                    // fields keep whatever the window starts with. The password goes into both the
                    // password and confirmation fields so they match.
                    if (selectIds.size() == 1) {
                        Device dev = new Device();
                        dev.setId(selectIds.get(0));
                        // findDeviceById takes a Device carrying only the id and returns the
                        // stored record, which replaces the probe object.
                        dev = deviceService.findDeviceById(dev);
                        setSecurityWindow.getReadCommunityText().setText(dev.getReadCommunity());
                        setSecurityWindow.getWriteCommunityText().setText(dev.getWriteCommunity());
                        setSecurityWindow.getObwiUsernameText().setText(dev.getObwiUsername());
                        setSecurityWindow.getObwiPassword().setText(dev.getObwiPassword());
                        setSecurityWindow.getObwiPasswordConfirm().setText(dev.getObwiPassword());
                    }
                    // No reference to the handler is kept here; it is only constructed together
                    // with the window.
                    new SetSecurityEventHandler(setSecurityWindow);
                    setSecurityWindow.setVisible(true);
                    setSecurityWindow.setResizable(false);
                } else {
                    UiUtil.createWarningDialogWithMessage(SysErrorMsg.deviceSelectedRequired(),
                            dmw.getMainScreen());
                    logger.debug(SysErrorMsg.deviceSelectedRequired());
                }
            }
        });

        //Delete button---DeviceMainWindow
        this.dmw.getDeleteBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                List<Integer> selectIds = allSelectRpcIds();
                // Stays null when nothing is selected, and the else-if below treats null like an
                // empty result; the service is queried only for a non-empty selection.
                List<Device> constraintsdevice = null;
                if (selectIds != null && selectIds.size() != 0) {
                    constraintsdevice = deviceService.findInprogressTasksDevice(selectIds);
                }
                // Three outcomes: no selection warns; no selected device with an in-progress task
                // opens the confirmation with both the device ids and the configuration ids of the
                // same rows; otherwise a warning covers the in-progress case. Example: two devices
                // selected and the service returns one of them, so the size is 1 and the delete is
                // refused.
                if (selectIds == null || selectIds.size() == 0) {
                    UiUtil.createWarningDialogWithMessage(SysErrorMsg.warningForDeleteDevice(), dmw.getMainScreen());
                } else if (constraintsdevice == null || constraintsdevice.size() == 0) {
                    ConfirmDeleteDeviceWindow confirmDeleteDeviceWin = new ConfirmDeleteDeviceWindow(selectIds,
                            allSelectConfigIds(), dmw);
                    confirmDeleteDeviceWin.setVisible(true);
                    confirmDeleteDeviceWin.setResizable(false);
                } else {
                    String warningMsg = SysErrorMsg.warningForDeleteInprogressTaskDevice();
                    UiUtil.createWarningDialogWithMessage(warningMsg, dmw.getMainScreen());
                }
            }
        });

        //Abort button---DeviceMainWindow
        this.dmw.getAbortBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Abort ignores whether anything is selected; it is gated only on the shared
                // progress map holding a Running entry, and the possibly empty id list goes
                // straight to the confirmation window.
                List<Integer> selectIds = allSelectRpcIds();
                if (!isProgressRunning()) {
                    UiUtil.createWarningDialogWithMessage(SysErrorMsg.warningForAbortDevice(), dmw.getMainScreen());
                } else {
                    ConfirmAbortDeviceWindow confirmAbortDeviceWin = new ConfirmAbortDeviceWindow(selectIds,
                            allSelectConfigIds(), dmw);
                    confirmAbortDeviceWin.setVisible(true);
                    confirmAbortDeviceWin.setResizable(false);
                }
            }
        });

        // Reboot follows the same three-way check as Delete, with its own warning texts.
        this.dmw.getRebootBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                List<Integer> selectIds = allSelectRpcIds();
                List<Device> constraintsdevice = null;
                if (selectIds != null && selectIds.size() != 0) {
                    constraintsdevice = deviceService.findInprogressTasksDevice(selectIds);
                }
                if (selectIds == null || selectIds.size() == 0) {
                    UiUtil.createWarningDialogWithMessage(SysErrorMsg.warningForRebootDevice(), dmw.getMainScreen());
                } else if (constraintsdevice == null || constraintsdevice.size() == 0) {
                    ConfirmRebootDeviceWindow confirmRebootDeviceWin = new ConfirmRebootDeviceWindow(selectIds,
                            allSelectConfigIds(), dmw);
                    confirmRebootDeviceWin.setVisible(true);
                    confirmRebootDeviceWin.setResizable(false);
                } else {
                    String warningMsg = SysErrorMsg.warningForRebootInprogressTaskDevice();
                    UiUtil.createWarningDialogWithMessage(warningMsg, dmw.getMainScreen());
                }
            }
        });

        // Reset to factory defaults uses the same pre-checks as Reboot, and its confirmation also
        // receives the configuration ids.
        this.dmw.getResetToFactoryDefaultsBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                List<Integer> selectIds = allSelectRpcIds();
                List<Device> constraintsdevice = null;
                if (selectIds != null && selectIds.size() != 0) {
                    constraintsdevice = deviceService.findInprogressTasksDevice(selectIds);
                }
                if (selectIds == null || selectIds.size() == 0) {
                    UiUtil.createWarningDialogWithMessage(SysErrorMsg.warningForResetToFactoryDefaultsDevice(),
                            dmw.getMainScreen());
                } else if (constraintsdevice == null || constraintsdevice.size() == 0) {
                    ConfirmResetToFactoryDefaultsDeviceWindow confirmResetToFactoryDefaultsDeviceWin = new ConfirmResetToFactoryDefaultsDeviceWindow(
                            selectIds, allSelectConfigIds(), dmw);
                    confirmResetToFactoryDefaultsDeviceWin.setVisible(true);
                    confirmResetToFactoryDefaultsDeviceWin.setResizable(false);
                } else {
                    String warningMsg = SysErrorMsg.warningForResetToFactoryDefaultsInprogressTaskDevice();
                    UiUtil.createWarningDialogWithMessage(warningMsg, dmw.getMainScreen());
                }
            }
        });

        this.dmw.getGetConfigBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Only selected rows whose column 9 value is non-null are counted, so other
                // devices are dropped before the in-progress check.
                List<Integer> selectIds = allSelectValidConfigIds();
                List<Device> constraintsdevice = null;
                if (selectIds != null && selectIds.size() != 0) {
                    constraintsdevice = deviceService.findInprogressTasksDevice(selectIds);
                }
                if (selectIds == null || selectIds.size() == 0) {
                    UiUtil.createWarningDialogWithMessage(SysErrorMsg.warningForGetConfig(), dmw.getMainScreen());
                } else if (constraintsdevice == null || constraintsdevice.size() == 0) {
                    // At most 10 devices per request: with 11 or more eligible devices a warning
                    // is shown and no window opens, while exactly 10 proceeds.
                    if (selectIds.size() > 10) {
                        UiUtil.createWarningDialogWithMessage(SysErrorMsg.warningForGetTooManyConfig(),
                                dmw.getMainScreen());
                    } else {
                        ConfirmUploadConfigurationsWindow confirmUploadConfigurationsWin = new ConfirmUploadConfigurationsWindow(
                                selectIds, dmw);
                        confirmUploadConfigurationsWin.setVisible(true);
                        confirmUploadConfigurationsWin.setResizable(false);
                    }
                } else {
                    String warningMsg = SysErrorMsg.warningForGetInprogressTaskConfig();
                    UiUtil.createWarningDialogWithMessage(warningMsg, dmw.getMainScreen());
                }
            }
        });

        this.dmw.getDeleteConfigBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Works on configuration ids read from column 12, not device ids, and checks
                // in-progress tasks by configuration rather than by device.
                List<Integer> selectIds = allSelectConfigIds();
                List<?> constraintsconfig = null;
                if (selectIds != null && selectIds.size() != 0) {
                    constraintsconfig = deviceService.findInprogressTasksConfig(selectIds);
                }
                if (selectIds == null || selectIds.size() == 0) {
                    UiUtil.createWarningDialogWithMessage(SysErrorMsg.warningForDeleteConfig(), dmw.getMainScreen());
                } else if (constraintsconfig == null || constraintsconfig.size() == 0) {
                    ConfirmDeleteConfigurationsWindow confirmDeleteConfigurationsEventHandler = new ConfirmDeleteConfigurationsWindow(
                            selectIds, dmw);
                    confirmDeleteConfigurationsEventHandler.setVisible(true);
                    confirmDeleteConfigurationsEventHandler.setResizable(false);
                } else {
                    // The warning text is completed with a localized item name from the resource
                    // bundle; a missing key makes getString throw MissingResourceException.
                    String warningMsg = SysErrorMsg.warningForDeleteInprogressTaskConfig(bundle
                            .getString("deleteInprogressTaskConfig.DeleteItem.Configurations"));
                    UiUtil.createWarningDialogWithMessage(warningMsg, dmw.getMainScreen());
                }
            }
        });

        // Releasing the mouse in one table clears the other, so a mouse selection lives in one
        // table at a time; when the other table had a selection, clearing it also fires that
        // table's selection listener below.
        this.dmw.getRpc2kTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                dmw.getRpc1kTable().clearSelection();
            }
        });
        this.dmw.getRpc1kTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                dmw.getRpc2kTable().clearSelection();
            }
        });

        // Recomputes the enabled state of the six action buttons whenever the rpc2k selection
        // changes, using the selection and DeviceService queries.
        this.dmw.getRpc2kTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                List<Integer> devIds = allSelectRpc2kIds();
                if (devIds != null && devIds.size() > 0) {
                    // Devices with in-progress tasks and devices reported as running are pooled
                    // into one list; any entry in it disables every action further down.
                    List<Device> constraintsdevice = deviceService.findInprogressTasksDevice(devIds);
                    constraintsdevice.addAll(deviceService.findRunningDevices(devIds));
                    List<Integer> configIds = allSelectValidConfigIds();
                    // One selected device enables Delete, Reboot, Reset and Security; with
                    // several, Security keeps whatever state it had. In both cases Get Config
                    // follows whether any selected row is eligible for it.
                    if (devIds.size() == 1) {
                        dmw.getDeleteBtn().setEnabled(true);
                        dmw.getRebootBtn().setEnabled(true);
                        dmw.getResetToFactoryDefaultsBtn().setEnabled(true);
                        dmw.getSecurityBtn().setEnabled(true);
                        if (configIds.size() > 0) {
                            dmw.getGetConfigBtn().setEnabled(true);
                        } else {
                            dmw.getGetConfigBtn().setEnabled(false);
                        }
                    } else if (devIds.size() > 1) {
                        dmw.getDeleteBtn().setEnabled(true);
                        dmw.getRebootBtn().setEnabled(true);
                        dmw.getResetToFactoryDefaultsBtn().setEnabled(true);
                        if (configIds.size() > 0) {
                            dmw.getGetConfigBtn().setEnabled(true);
                        } else {
                            dmw.getGetConfigBtn().setEnabled(false);
                        }
                    }

                    // Delete Config depends only on configuration ids: it is off when no selected
                    // row has one or when any of them has an in-progress task, and on otherwise.
                    List<Integer> configsId = allSelectConfigIds();
                    if (configsId != null && configsId.size() > 0) {
                        List<?> config = deviceService.findInprogressTasksConfig(configsId);
                        if (config != null && config.size() > 0) {
                            dmw.getDeleteConfigBtn().setEnabled(false);
                        } else {
                            dmw.getDeleteConfigBtn().setEnabled(true);
                        }
                    } else {
                        dmw.getDeleteConfigBtn().setEnabled(false);
                    }

                    // Applied last so that it overrides all the enabling above.
                    if (constraintsdevice != null && constraintsdevice.size() > 0) {
                        dmw.getDeleteBtn().setEnabled(false);
                        dmw.getDeleteConfigBtn().setEnabled(false);
                        dmw.getSecurityBtn().setEnabled(false);
                        dmw.getRebootBtn().setEnabled(false);
                        dmw.getResetToFactoryDefaultsBtn().setEnabled(false);
                        dmw.getGetConfigBtn().setEnabled(false);
                    }
                } else {
                    // With nothing selected in rpc2k, the ids selected in both tables are
                    // gathered, and all six buttons are disabled only if that list is empty too,
                    // so a live rpc1k selection keeps the states its own listener set.
                    devIds.addAll(allSelectRpcIds());
                    if (devIds != null && devIds.size() == 0) {
                        dmw.getDeleteBtn().setEnabled(false);
                        dmw.getDeleteConfigBtn().setEnabled(false);
                        dmw.getSecurityBtn().setEnabled(false);
                        dmw.getRebootBtn().setEnabled(false);
                        dmw.getResetToFactoryDefaultsBtn().setEnabled(false);
                        dmw.getGetConfigBtn().setEnabled(false);
                    }
                }
            }
        });

        // Mirror of the rpc2k listener for the rpc1k table, except that Reboot and Reset to
        // factory defaults are always disabled for rpc1k selections.
        this.dmw.getRpc1kTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                List<Integer> devIds = allSelectRpc1kIds();
                if (devIds != null && devIds.size() > 0) {
                    List<Device> constraintsdevice = deviceService.findInprogressTasksDevice(devIds);
                    constraintsdevice.addAll(deviceService.findRunningDevices(devIds));
                    List<Integer> configIds = allSelectValidConfigIds();
                    if (devIds.size() == 1) {
                        dmw.getDeleteBtn().setEnabled(true);
                        dmw.getRebootBtn().setEnabled(false);
                        dmw.getResetToFactoryDefaultsBtn().setEnabled(false);
                        dmw.getSecurityBtn().setEnabled(true);
                        if (configIds.size() > 0) {
                            dmw.getGetConfigBtn().setEnabled(true);
                        } else {
                            dmw.getGetConfigBtn().setEnabled(false);
                        }
                    } else if (devIds.size() > 1) {
                        dmw.getDeleteBtn().setEnabled(true);
                        dmw.getRebootBtn().setEnabled(false);
                        dmw.getResetToFactoryDefaultsBtn().setEnabled(false);
                        if (configIds.size() > 0) {
                            dmw.getGetConfigBtn().setEnabled(true);
                        } else {
                            dmw.getGetConfigBtn().setEnabled(false);
                        }
                    }

                    List<Integer> configsId = allSelectConfigIds();
                    if (configsId != null && configsId.size() > 0) {
                        List<?> config = deviceService.findInprogressTasksConfig(configsId);
                        if (config != null && config.size() > 0) {
                            dmw.getDeleteConfigBtn().setEnabled(false);
                        } else {
                            dmw.getDeleteConfigBtn().setEnabled(true);
                        }
                    } else {
                        dmw.getDeleteConfigBtn().setEnabled(false);
                    }

                    if (constraintsdevice != null && constraintsdevice.size() > 0) {
                        dmw.getDeleteBtn().setEnabled(false);
                        dmw.getDeleteConfigBtn().setEnabled(false);
                        dmw.getSecurityBtn().setEnabled(false);
                        dmw.getRebootBtn().setEnabled(false);
                        dmw.getResetToFactoryDefaultsBtn().setEnabled(false);
                        dmw.getGetConfigBtn().setEnabled(false);
                    }
                } else {
                    devIds.addAll(allSelectRpcIds());
                    if (devIds != null && devIds.size() == 0) {
                        dmw.getDeleteBtn().setEnabled(false);
                        dmw.getDeleteConfigBtn().setEnabled(false);
                        dmw.getSecurityBtn().setEnabled(false);
                        dmw.getRebootBtn().setEnabled(false);
                        dmw.getResetToFactoryDefaultsBtn().setEnabled(false);
                        dmw.getGetConfigBtn().setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Reads column 11 of each selected row of both tables as an Integer, then passes the rpc1k and
     * rpc2k lists, in that order, to ConvertUtil.convertOneList and returns its result.
     * JTable.getValueAt takes view indexes, so the column is counted as the table currently shows
     * it.
     */
    private List<Integer> allSelectRpcIds() {
        int[] rpc1kRows = dmw.getRpc1kTable().getSelectedRows();
        int[] rpc2kRows = dmw.getRpc2kTable().getSelectedRows();
        List<Integer> rpc1kIds = new ArrayList<Integer>();
        List<Integer> rpc2kIds = new ArrayList<Integer>();
        if (rpc1kRows != null && rpc1kRows.length > 0) {
            for (int row : rpc1kRows) {
                rpc1kIds.add((Integer) dmw.getRpc1kTable().getValueAt(row, 11));
            }
        }
        if (rpc2kRows != null && rpc2kRows.length > 0) {
            for (int row : rpc2kRows) {
                rpc2kIds.add((Integer) dmw.getRpc2kTable().getValueAt(row, 11));
            }
        }

        return ConvertUtil.convertOneList(rpc1kIds, rpc2kIds);
    }

    /**
     * Returns a new, never-null list of the column 11 values of rpc1k's selected rows only; it is
     * empty when nothing is selected.
     */
    private List<Integer> allSelectRpc1kIds() {
        int[] rpc1kRows = dmw.getRpc1kTable().getSelectedRows();
        List<Integer> rpc1kIds = new ArrayList<Integer>();
        if (rpc1kRows != null && rpc1kRows.length > 0) {
            for (int row : rpc1kRows) {
                rpc1kIds.add((Integer) dmw.getRpc1kTable().getValueAt(row, 11));
            }
        }
        return rpc1kIds;
    }

    /**
     * Same as allSelectRpc1kIds, for the rpc2k table.
     */
    private List<Integer> allSelectRpc2kIds() {
        int[] rpc2kRows = dmw.getRpc2kTable().getSelectedRows();
        List<Integer> rpc2kIds = new ArrayList<Integer>();
        if (rpc2kRows != null && rpc2kRows.length > 0) {
            for (int row : rpc2kRows) {
                rpc2kIds.add((Integer) dmw.getRpc2kTable().getValueAt(row, 11));
            }
        }
        return rpc2kIds;
    }

    /**
     * Reads column 12 of each selected row in both tables and skips null cells, so rows without a
     * value contribute nothing; for example, three selected rows with one empty cell yield two
     * ids.
     */
    private List<Integer> allSelectConfigIds() {
        int[] configRpc1Rows = dmw.getRpc1kTable().getSelectedRows();
        int[] configRpc2Rows = dmw.getRpc2kTable().getSelectedRows();
        List<Integer> configsRpc1Ids = new ArrayList<Integer>();
        List<Integer> configsRpc2Ids = new ArrayList<Integer>();
        if (configRpc1Rows != null && configRpc1Rows.length > 0) {
            for (int row : configRpc1Rows) {
                Object id = dmw.getRpc1kTable().getValueAt(row, 12);
                if (id != null) {
                    configsRpc1Ids.add((Integer) id);
                }
            }
        }
        if (configRpc2Rows != null && configRpc2Rows.length > 0) {
            for (int row : configRpc2Rows) {
                Object id = dmw.getRpc2kTable().getValueAt(row, 12);
                if (id != null) {
                    configsRpc2Ids.add((Integer) id);
                }
            }
        }
        return ConvertUtil.convertOneList(configsRpc1Ids, configsRpc2Ids);
    }

    /**
     * Returns the column 11 ids of selected rows whose column 9 value is non-null; that cell is
     * cast to String, so it must hold a String or null. Unlike the other collectors, this one is
     * public.
     */
    public List<Integer> allSelectValidConfigIds() {
        int[] rpc1kRows = dmw.getRpc1kTable().getSelectedRows();
        int[] rpc2kRows = dmw.getRpc2kTable().getSelectedRows();
        List<Integer> rpc1kIds = new ArrayList<Integer>();
        List<Integer> rpc2kIds = new ArrayList<Integer>();
        if (rpc1kRows != null && rpc1kRows.length > 0) {
            for (int row : rpc1kRows) {
                // Unboxing to int requires the column 11 cell of every selected row to be
                // non-null.
                int deviceIds = (Integer) dmw.getRpc1kTable().getValueAt(row, 11);
                String config = (String) dmw.getRpc1kTable().getValueAt(row, 9);
                if (config != null) {
                    rpc1kIds.add(deviceIds);
                }
            }
        }
        if (rpc2kRows != null && rpc2kRows.length > 0) {
            for (int row : rpc2kRows) {
                int deviceIds = (Integer) dmw.getRpc2kTable().getValueAt(row, 11);
                String config = (String) dmw.getRpc2kTable().getValueAt(row, 9);
                if (config != null) {
                    rpc2kIds.add(deviceIds);
                }
            }
        }

        return ConvertUtil.convertOneList(rpc1kIds, rpc2kIds);
    }

    /**
     * Returns the result of DeviceService.findAllRPC1Ks unchanged; getRpc2ksDetail does the same
     * for the rpc2k devices.
     */
    public Vector<Vector> getRpc1ksDetail() {
        return this.deviceService.findAllRPC1Ks();
    }

    public Vector<Vector> getRpc2ksDetail() {
        return this.deviceService.findAllRPC2Ks();
    }

    /**
     * True only when some entry's status equals the Running name; an empty map returns false
     * without searching. A NullPointerException, which ConcurrentHashMap.containsValue throws for
     * a null argument, is turned into false.
     */
    public static boolean isProgressRunning() {
        try {
            if (progressFlag.isEmpty()) {
                return false;
            }
            return progressFlag.containsValue(MassFMUpgradeEnums.DeviceStatus.Running.name);
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Looks up the status stored for an exact id list. With an empty map it answers NotStart, but
     * with a non-empty map an unknown key gives null; a null key makes ConcurrentHashMap.get
     * throw, which is caught and answered with NotStart.
     */
    public static String getProgressFlag(List<Integer> devIds) {
        try {
            if (!progressFlag.isEmpty()) {
                return progressFlag.get(devIds);
            } else {
                return MassFMUpgradeEnums.DeviceStatus.NotStart.name;
            }
        } catch (NullPointerException e) {
            return MassFMUpgradeEnums.DeviceStatus.NotStart.name;
        }
    }

    /**
     * A null id list overwrites the status of every existing entry, for example marking all groups
     * Cancel in one call, and adds nothing when the map is empty; otherwise the given list is
     * stored or replaced. Replacing values while iterating is allowed because ConcurrentHashMap
     * iterators are weakly consistent. A null name makes the first put throw, and the swallowed
     * exception leaves the map unchanged.
     */
    public static void setProgressFlag(List<Integer> devIds, String name) {
        try {
            if (devIds == null) {
                for (Map.Entry<List<Integer>, String> entry : progressFlag.entrySet()) {
                    progressFlag.put(entry.getKey(), name);
                }
            } else {
                progressFlag.put(devIds, name);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Marks devIds as Running, raises the gate and enables Abort, then starts a background poller.
     * Each call starts its own poller, and every poller waits until the whole map is empty, not
     * just until its own key is gone.
     */
    public void startProgressThread(List<Integer> devIds) {
        blinkerDeviceActionGate = true;
        dmw.getAbortBtn().setEnabled(true);
        progressFlag.put(devIds, MassFMUpgradeEnums.DeviceStatus.Running.name);

        // Drops cancelled entries until none are left, then resets the progress state
        new Thread() {
            @Override
            public void run() {
                // Polls twice a second. The two-argument remove drops an entry only while its
                // status is Cancel, so entries in any other status, Running included, stay; the
                // loop ends only after every group has been set to Cancel, for example through
                // setProgressFlag.
                while (!progressFlag.isEmpty()) {
                    try {
                        // An interrupt is printed and polling continues, so interrupting does not
                        // stop the thread.
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        for (Map.Entry<List<Integer>, String> entry : progressFlag.entrySet()) {
                            progressFlag.remove(entry.getKey(), MassFMUpgradeEnums.DeviceStatus.Cancel.name);
                        }
                    } catch (NoSuchElementException e) {
                    }
                }

                // One more half-second pause before the shared state is reset.
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Once no groups remain, all percentages are cleared, the gate is lowered and
                // Abort is disabled again.
                progressPercentage.clear();
                blinkerDeviceActionGate = false;
                dmw.getAbortBtn().setEnabled(false);
            }
        }.start();
    }
}
