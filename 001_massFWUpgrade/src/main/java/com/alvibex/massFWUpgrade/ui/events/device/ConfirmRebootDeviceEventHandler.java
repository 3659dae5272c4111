/*
 * Reboots the selected devices when the user confirms. OK closes the dialog, queues one background
 * job through ThreadUtil, and starts the device window's progress thread for the same IDs. The job
 * marks the devices Running and loads the agent-reboot XML template. It builds one UnitPlugin per
 * device from the stored device data and passes the plugins and the template to
 * ConfigTemplateSupport.rebootUnit. A failure message returned by rebootUnit becomes a warning
 * dialog. In every case the job ends by setting the progress flag to Cancel, resetting the devices
 * to NotStart and reloading the table.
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
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmRebootDeviceWindow;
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
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmRebootDeviceEventHandler {

	private ConfirmRebootDeviceWindow crdw;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	private DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
	
	Logger logger = LoggerFactory.getLogger(ConfirmRebootDeviceEventHandler.class);

	public ConfirmRebootDeviceEventHandler(ConfirmRebootDeviceWindow crdw) {
		this.crdw = crdw;

		this.crdw.getOkBtn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ConfirmRebootDeviceEventHandler.this.crdw.dispose();
				// The IDs are read after dispose; the window object still holds them.
				final List<Integer> deviceIds = ConfirmRebootDeviceEventHandler.this.crdw.getDeviceIds();
				
				// One job covers every selected device; no separate job is created per device.
				List<Runnable> jobRebootList = new ArrayList<Runnable>();
				jobRebootList.add(new Runnable() {
					
					public void run() {
						try {
							logger.info("Reboot task started");
							// The Running status is set and the table redrawn before any device
							// work, so the devices show as busy while the reboot runs.
							deviceService.setStatus(deviceIds, MassFMUpgradeEnums.DeviceStatus.Running.type);
							ConfirmRebootDeviceEventHandler.this.crdw.getDeviceMainWindow().initializeTable();
							// The template is located under XML_Template in the application root
							// path returned by MFWUtil.
							String configTempPath = MFWUtil.getCurrentRootPath() + "XML_Template/"
									+ "Alvibex_AgentReboot_Template.xml";

							File configTemplateFile = new File(configTempPath);

							// If the template file is missing, configTemplateIs stays null and is
							// still passed to rebootUnit below.
							FileInputStream configTemplateIs = null;
							try {
								configTemplateIs = new FileInputStream(configTemplateFile);
								
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
								Result result = new Result();
								result.setEffectivetime(new Date());
								result.setStatus(MassFMUpgradeEnums.Result.Failed.type);
								result.setResultDetail(SysErrorMsg.pushErrorSource());
							}

							ConfigTemplateSupport configTemplateSupport = new ConfigTemplateSupport();
							List<UnitPlugin> uPlugins = new ArrayList<UnitPlugin>();
							for (Integer deviceid : deviceIds) {
								Device deviceTmp = new Device();
								deviceTmp.setId(deviceid);
								Device device = deviceService.findDeviceById(deviceTmp);
								
								// Both address arguments take the device IP. The credentials and
								// SNMPv3 settings are copied from the stored device record.
								UnitMassFM fm = new UnitMassFM(device.getId(), device.getIp(),
										device.getSerialNumber(), device.getWriteCommunity(),
										device.getReadCommunity(), device.getObwiUsername(),
										device.getObwiPassword(), device.getIp(),
										4, "", "",
										device.getSnmpv3UserName(), device.getSnmpv3AuthPassword(),
										device.getSnmpv3PrivPassword(), device.getSnmpv3AuthProtocol(),
										device.getSnmpv3PrivProtocol(), device.getSnmpv3SecurityLevel(),
										device.getSnmpProtocol());
								UnitPlugin uPlugin = null;
								try {
									// If building the controller map throws NmmOperationException,
									// uPlugin stays null and is still added, so the list keeps one
									// entry per device ID.
									uPlugin = new UnitPlugin(MFWUtil.buildControllerMap(fm));
								} catch (NmmOperationException e1) {
									e1.printStackTrace();
								}
								uPlugins.add(uPlugin);
							}
							Map<String, String> pushFilesResult = new HashMap<String, String>();
							pushFilesResult = configTemplateSupport.rebootUnit(uPlugins, configTemplateIs);
							// A message under this key is turned into ApplicationException, so the
							// catch below shows the warning dialog.
							if(pushFilesResult.containsKey("avctFilePushResultMessage")){
								throw new ApplicationException(pushFilesResult.get("avctFilePushResultMessage"));
							}
							
						} catch (ApplicationException e) {
							// Only ApplicationException is caught here; any other exception still
							// passes through the finally block.
							DeviceEventHandler.setProgressFlag(deviceIds, MassFMUpgradeEnums.DeviceStatus.Cancel.name);
							UiUtil.createWarningDialogWithMessage(bundle.getString("ConfirmRebootDeviceWindow.WarningDialog.Failed"),
									ConfirmRebootDeviceEventHandler.this.crdw.getDeviceMainWindow().getMainScreen());
						}finally{
							// This runs on success and on failure alike, so the devices always
							// return to NotStart and the progress flag ends at Cancel.
							DeviceEventHandler.setProgressFlag(deviceIds, MassFMUpgradeEnums.DeviceStatus.Cancel.name);								
							deviceService.setStatus(deviceIds, MassFMUpgradeEnums.DeviceStatus.NotStart.type);
							ConfirmRebootDeviceEventHandler.this.crdw.getDeviceMainWindow().initializeTable();
							logger.info("Reboot task completed\n");
						}
					}
				});
				try {
					// If queuing throws, the error is only printed, and the finally block still
					// starts the progress thread for these devices.
					ThreadUtil.addJobForConfig(jobRebootList);
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally{
					ConfirmRebootDeviceEventHandler.this.crdw.getDeviceMainWindow().getDeviceEvent().startProgressThread(deviceIds);
				}
			}
		});

		this.crdw.getCancelBtn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ConfirmRebootDeviceEventHandler.this.crdw.dispose();
			}
		});

	}

}
