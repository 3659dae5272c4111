/*
 * Wires the OK and Cancel buttons of the reset-to-factory-defaults confirmation window. OK closes
 * the window, queues one job through ThreadUtil.addJobForConfig and then starts the main window's
 * progress thread for the same device ids. The job marks the devices Running, opens the reset
 * template XML under the application root, builds a UnitPlugin for each device from its stored
 * address and credentials, and passes the list and stream to ConfigTemplateSupport. On every exit
 * path the job sets the shared progress flag to Cancel, returns the devices to NotStart and
 * refreshes the device table.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.ConfigTemplateSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmResetToFactoryDefaultsDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.MFWUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;
import com.alvibex.massFWUpgrade.util.multithreads.ThreadUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ConfirmResetToFactoryDefaultsDeviceWindow GUI event handle
 */
public class ConfirmResetToFactoryDefaultsDeviceEventHandler {
    private ConfirmResetToFactoryDefaultsDeviceWindow crfddw;
    /**
     * Localized strings, used here only for the failure warning text.
     */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
    /**
     * Looked up once when the handler is built and shared by every job this handler queues.
     */
    private DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
    Logger logger = LoggerFactory.getLogger(ConfirmResetToFactoryDefaultsDeviceEventHandler.class);

    public ConfirmResetToFactoryDefaultsDeviceEventHandler(ConfirmResetToFactoryDefaultsDeviceWindow crfddw) {
        this.crfddw = crfddw;
        this.crfddw.getOkBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                crfddw.dispose();
                // Read after dispose and made final so the job can capture it; each element is
                // cast to Integer in the loop below, so the list must hold Integer device ids.
                final List deviceIds = crfddw.getDeviceIds();
                List<Runnable>  jobs = new ArrayList<Runnable>();
                jobs.add(new Runnable() {
                    public void run() {
                        try
                        {
                        logger.info("Reset to factory defaults task started");
                        // Status is set and the table refreshed before any device work, so the
                        // table shows the devices as Running while the job runs.
                        deviceService.setStatus(deviceIds,MassFMUpgradeEnums.DeviceStatus.Running.type);
                        crfddw.getDeviceMainWindow().initializeTable();
                        // The path is plain concatenation, so the value from getCurrentRootPath
                        // needs its trailing separator for the file to be found.
                        String fullPath = MFWUtil.getCurrentRootPath() + "XML_Template/" + "Alvibex_AgentResetToFactoryDefaults_Template.xml";
                        File xmlFilePath = new File(fullPath);
                        FileInputStream fi = null;
                        // When the template is missing, the exception is printed and the job
                        // carries on with fi still null.
                        try {
                            fi = new FileInputStream(xmlFilePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Result result = new Result();
                            result.setEffectivetime(new Date());
                            result.setStatus(MassFMUpgradeEnums.Result.Failed.type);
                            result.setResultDetail(SysErrorMsg.pushErrorSource());
                        }
                        ConfigTemplateSupport configTemplateSupport =  new ConfigTemplateSupport();
                        List<UnitPlugin>  unitList = new ArrayList<UnitPlugin>();
                        // For each id, a Device holding only that id is used as the lookup key,
                        // and the stored record supplies the IP, serial number, communities, OBWI
                        // login and SNMPv3 settings for the UnitMassFM.
                        for(Iterator it = deviceIds.iterator(); it.hasNext(); )
                        {
                        	Device  tmpDevice = new Device();
                        	tmpDevice.setId((Integer)it.next());
                        	Device rpc = deviceService.findDeviceById(tmpDevice);
                        	UnitMassFM unit = new UnitMassFM(rpc.getId(),rpc.getIp(),rpc.getSerialNumber(),rpc.getWriteCommunity(),rpc.getReadCommunity(),rpc.getObwiUsername(),rpc.getObwiPassword(),rpc.getIp(),4,"","",rpc.getSnmpv3UserName(), rpc.getSnmpv3AuthPassword(), rpc.getSnmpv3PrivPassword(), rpc.getSnmpv3AuthProtocol(), rpc.getSnmpv3PrivProtocol(),rpc.getSnmpv3SecurityLevel(),rpc.getSnmpProtocol());
                        	UnitPlugin unitPlug = null;
                        	// If building the controller map throws, the plug stays null and is
                        	// still added, so unitList keeps one entry per device id in the same
                        	// order.
                        	try {
                        		unitPlug = new UnitPlugin(MFWUtil.buildControllerMap(unit));
                        	} catch (NmmOperationException e) {
            					e.printStackTrace();
            				}
                        	unitList.add(unitPlug);
                        }
                        Map avotechPushResult = new HashMap();
                        avotechPushResult = configTemplateSupport.resetToFactoryDefaultsUnit(unitList,fi);
                        // The presence of this key is how a failed push is reported; raising
                        // ApplicationException routes it to the catch block and its warning
                        // dialog.
                        if (avotechPushResult.containsKey("avctFilePushResultMessage")) {
        						throw new ApplicationException((String) avotechPushResult.get("avctFilePushResultMessage"));
        		        }
                        }
                        catch(ApplicationException e)
                        {
                        	// Only ApplicationException is caught here; any other exception skips
                        	// the dialog but still runs the finally block.
                        	DeviceEventHandler.setProgressFlag(deviceIds, MassFMUpgradeEnums.DeviceStatus.Cancel.name);
                            UiUtil.createWarningDialogWithMessage(bundle.getString("ConfirmResetFDDeviceWindow.WarningDialog.Failed"), crfddw.getDeviceMainWindow().getMainScreen());
                        }
                        finally {
                        	// Runs after success and failure alike, so the devices never stay
                        	// Running once the job ends.
                        	DeviceEventHandler.setProgressFlag(deviceIds, MassFMUpgradeEnums.DeviceStatus.Cancel.name);
                            deviceService.setStatus(deviceIds,MassFMUpgradeEnums.DeviceStatus.NotStart.type);
                            crfddw.getDeviceMainWindow().initializeTable();
                            logger.info("Reset to factory defaults task completed\n");
                        }
                    }
                });
                
                // A failure to queue the job is only printed, and the progress thread is started
                // in finally whether queueing succeeded or not.
                try {
                    ThreadUtil.addJobForConfig(jobs);
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    crfddw.getDeviceMainWindow().getDeviceEvent().startProgressThread(deviceIds);
                }
            }
        });

        // Cancel closes the window with no device or status change.
        this.crfddw.getCancelBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                crfddw.dispose();
            }
        });
    }
}
