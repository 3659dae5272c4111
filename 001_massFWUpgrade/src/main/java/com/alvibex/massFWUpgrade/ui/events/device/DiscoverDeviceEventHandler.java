/*
 * Wires up the controls of the device discovery dialog. The radio buttons and the security-level
 * combo box switch which address and SNMP fields can be edited, Cancel closes the dialog, and
 * Discover checks the input, records the entered settings through the discover-log service, and
 * then runs one of three discovery modes on a background thread: an IPv4 range, an IPv6 subnet or
 * a list of IPv4 addresses. Each worker thread and its progress window share a list holding the
 * worker's hash code. The DeviceEventHandler progress flag is read and written through that list.
 * A worker saves results and shows its summary only while that flag reads Running, and it sets the
 * flag to Cancel when it finishes.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;
import com.googlecode.ipv6.IPv6Network;
import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.business.device.DiscoverLogService;
import com.alvibex.massFWUpgrade.service.devicecomm.device.DiscoverIPRange;
import com.alvibex.massFWUpgrade.service.devicecomm.device.DiscoverIPv6;
import com.alvibex.massFWUpgrade.service.devicecomm.device.DiscoverMultiIP;
import com.alvibex.massFWUpgrade.ui.screens.device.DeviceMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.DiscoverDeviceWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.DiscoverProgressWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums.DeviceStatus;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JTextPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Building an instance attaches listeners to the given dialog. A second handler built for the same
 * dialog would add a second set of listeners.
 */
public class DiscoverDeviceEventHandler {

	/**
	 * Main device window, taken from the dialog; each discovery starts its progress monitor
	 * through its getDeviceEvent().
	 */
	private DeviceMainWindow dmw;
	private DiscoverDeviceWindow ddw;
	/**
	 * Progress window of the most recently started discovery. It is reassigned on every Discover
	 * click and disposed from the worker through the event queue.
	 */
	private DiscoverProgressWindow dpw;
	/**
	 * Localized strings; the security-level listeners compare the combo selection against entries
	 * from this bundle, so the comparisons follow the active locale.
	 */
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	Logger logger = LoggerFactory.getLogger(DiscoverDeviceEventHandler.class);	
	// handle device discovery in a separate thread to avoid blocking the
	// UI screen
	private Thread thread;


	/**
	 * Both services are fetched once here. They are captured by the anonymous listeners and worker
	 * threads below, which Java allows because neither local variable is ever reassigned.
	 */
	public DiscoverDeviceEventHandler(final DiscoverDeviceWindow ddw) {
		final DeviceService service = BeanFactory.getBean(DeviceService.class);

		DiscoverLogService discoverLogService = BeanFactory.getBean(DiscoverLogService.class);
		this.ddw = ddw;
		this.dmw = ddw.getDmw();
		
		// Pane shared by the address-mode radio buttons, which clear it, and by validate, which
		// writes the first problem it finds into it.
		final JTextPane errorMsg = this.ddw.getErrorMsg();

		// IPv4 range mode: only the from and to fields stay editable. Clearing the error text
		// removes any message left over from checking another mode.
		this.ddw.getIpv4RangeRadioBtn().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				
				errorMsg.setText("");
				DiscoverDeviceEventHandler.this.ddw.getIpv4RangeRadioBtn().setSelected(true);
				DiscoverDeviceEventHandler.this.ddw.getFromAddressText().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getToAddressText().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getIp6PrefixText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getAddIpDeviceText().setEnabled(false);

			}
		});

		// IPv6 subnet mode: only the prefix field stays editable; both range fields and the
		// address-list field are disabled.
		this.ddw.getIpv6SubnetRadioBtn().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				
				errorMsg.setText("");
				DiscoverDeviceEventHandler.this.ddw.getIpv6SubnetRadioBtn().setSelected(true);
				DiscoverDeviceEventHandler.this.ddw.getIp6PrefixText().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getAddIpDeviceText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getFromAddressText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getToAddressText().setEnabled(false);

			}
		});

		// Address-list mode: only the address-list field stays editable.
		this.ddw.getAddIpDeviceRadioBtn().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				
				errorMsg.setText("");
				DiscoverDeviceEventHandler.this.ddw.getAddIpDeviceRadioBtn().setSelected(true);
				DiscoverDeviceEventHandler.this.ddw.getAddIpDeviceText().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getIp6PrefixText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getFromAddressText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getToAddressText().setEnabled(false);

			}
		});

		// Enables the SNMPv3 credential controls to match the chosen security level. AuthNoPriv
		// disables the two privacy controls and enables the two authentication controls.
		// NoAuthNoPriv disables all four. Any other selection enables all four.
		this.ddw.getsnmpv3SecurityLevelComboBox().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
								
				// While the combo is disabled (SNMP v1/v2 mode), selection changes leave the
				// credential fields as they are.
				if(ddw.getsnmpv3SecurityLevelComboBox().isEnabled()){
					// The match is on the displayed string, so the combo items must be these same
					// bundle entries for either of the first two cases to apply.
					if (ddw.getsnmpv3SecurityLevelComboBox().getSelectedItem()
							.equals(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3AuthNoPriv"))) {
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
					} else if (ddw.getsnmpv3SecurityLevelComboBox().getSelectedItem()
							.equals(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3NoAuthNoPriv"))) {
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(false);
				
					} else {
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
					}
				}
			
			}
		});

		// SNMP v1/v2 mode enables the read and write community fields and disables every SNMPv3
		// control, including the security-level combo itself.
		this.ddw.getSNMPV12RadioBtn().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				
				DiscoverDeviceEventHandler.this.ddw.getSNMPV12RadioBtn().setSelected(true);
				DiscoverDeviceEventHandler.this.ddw.getReadCommunityText().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getWriteCommunityText().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3UserNameText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3SecurityLevelComboBox().setEnabled(false);
				if(ddw.getsnmpv3SecurityLevelComboBox().isEnabled()){
					if (ddw.getsnmpv3SecurityLevelComboBox().getSelectedItem()
							.equals(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3AuthNoPriv"))) {
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
					} else if (ddw.getsnmpv3SecurityLevelComboBox().getSelectedItem()
							.equals(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3NoAuthNoPriv"))) {
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(false);
				
					} else {
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
					}
				}
				
			}
		});

		// SNMPv3 mode disables the community fields and enables all v3 controls. It then applies
		// the current security level again so that controls that level does not use are switched
		// back off.
		this.ddw.getSNMPV3RadioBtn().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				
				DiscoverDeviceEventHandler.this.ddw.getSNMPV3RadioBtn().setSelected(true);
				DiscoverDeviceEventHandler.this.ddw.getReadCommunityText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getWriteCommunityText().setEnabled(false);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3UserNameText().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(true);
				DiscoverDeviceEventHandler.this.ddw.getsnmpv3SecurityLevelComboBox().setEnabled(true);
				// With NoAuthNoPriv already selected, for example, the four password and protocol
				// controls just enabled are disabled again, leaving only the user name and the
				// combo editable.
				if(ddw.getsnmpv3SecurityLevelComboBox().isEnabled()){
					if (ddw.getsnmpv3SecurityLevelComboBox().getSelectedItem()
							.equals(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3AuthNoPriv"))) {
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
					} else if (ddw.getsnmpv3SecurityLevelComboBox().getSelectedItem()
							.equals(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3NoAuthNoPriv"))) {
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(false);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(false);
				
					} else {
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().setEnabled(true);
						DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
					}
				}
				
			}
		});

		// Cancel only disposes the dialog; no discovery or progress state is touched.
		this.ddw.getCancelBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DiscoverDeviceEventHandler.this.ddw.dispose();
			}
		});

		// Order of steps: validate, read every field, write the discover log, then start the
		// worker for the selected mode. The log is written before discovery runs, so the settings
		// are recorded even when nothing is found.
		this.ddw.getDiscoverBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				// When validation fails, the message stays in errorMsg and nothing is logged or
				// started.
				if (!validate(errorMsg))
					return;

				// community strings
				String readCommunity = DiscoverDeviceEventHandler.this.ddw.getReadCommunityText().getText();
				String writeCommunity = DiscoverDeviceEventHandler.this.ddw.getWriteCommunityText().getText();

				// The stored type is the caption of the selected radio button. When neither of the
				// first two is selected, it falls back to the address-list caption.
				String discoverType = null;

				if (DiscoverDeviceEventHandler.this.ddw.getIpv4RangeRadioBtn().isSelected()) {
					discoverType = DiscoverDeviceEventHandler.this.ddw.getIpv4RangeRadioBtn().getText();
				} else if (DiscoverDeviceEventHandler.this.ddw.getIpv6SubnetRadioBtn().isSelected()) {
					discoverType = DiscoverDeviceEventHandler.this.ddw.getIpv6SubnetRadioBtn().getText();
				} else {
					discoverType = DiscoverDeviceEventHandler.this.ddw.getAddIpDeviceRadioBtn().getText();
				}

				// selected ipAddresses
				String fromIPAddress = DiscoverDeviceEventHandler.this.ddw.getFromAddressText().getText();
				String toIPAddress = DiscoverDeviceEventHandler.this.ddw.getToAddressText().getText();
				String discoverIP = DiscoverDeviceEventHandler.this.ddw.getAddIpDeviceText().getText();
				String ipv6SubnetIp = DiscoverDeviceEventHandler.this.ddw.getIp6PrefixText().getText();

				// SNMPv3 settings
				String userName = DiscoverDeviceEventHandler.this.ddw.getsnmpv3UserNameText().getText();
				String authenticationPassword = DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationPasswordText().getText();
				String privacyPassword = DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyPasswordText().getText();
				String authenticationProtocol = (String)DiscoverDeviceEventHandler.this.ddw.getsnmpv3AuthenticationProtocolComboBox().getSelectedItem();
				String privacyProtocol = (String)DiscoverDeviceEventHandler.this.ddw.getsnmpv3PrivacyProtocolComboBox().getSelectedItem();
				String securityLevel = (String)DiscoverDeviceEventHandler.this.ddw.getsnmpv3SecurityLevelComboBox().getSelectedItem();
				// Also a button caption: the v3 caption is used whenever the v1/v2 button is not
				// selected.
				String snmpVersion = DiscoverDeviceEventHandler.this.ddw.getSNMPV12RadioBtn().isSelected()
						? DiscoverDeviceEventHandler.this.ddw.getSNMPV12RadioBtn().getText()
						: DiscoverDeviceEventHandler.this.ddw.getSNMPV3RadioBtn().getText();
				
				// insert into discoverlog table
				if (discoverLogService.findDiscoverLog() != null) {
					discoverLogService.updateDiscoverLog(readCommunity, writeCommunity, fromIPAddress, toIPAddress, ipv6SubnetIp, discoverIP, discoverType, userName,
							authenticationPassword, privacyPassword, authenticationProtocol, privacyProtocol, securityLevel, snmpVersion);
				} else {
					discoverLogService.saveDiscoverLog(readCommunity, writeCommunity, fromIPAddress, toIPAddress, ipv6SubnetIp, discoverIP, discoverType, userName,
							authenticationPassword, privacyPassword, authenticationProtocol, privacyProtocol, securityLevel, snmpVersion);

				}

				// The branch is chosen from the same radio states that validate just checked.
				if (DiscoverDeviceEventHandler.this.ddw.getIpv4RangeRadioBtn().isSelected()) {

					// Worker for IPv4 range discovery. The blocking discovery and the database
					// work run here, off the event thread.
					thread = new Thread() {

						public void run() {
							logger.info("IPV4 range discovery started");
							
							int totalIps = 0;

							// Rebuilds the id list from the thread field's hash code. Its contents
							// match the list built on the event thread, so the progress flag calls
							// here address the same entry as the progress monitor and window.
							List<Integer> progressListIds = new ArrayList<Integer>();
							progressListIds.add(thread.hashCode());

							try {
								// The range size is inclusive of both ends: a difference of 10
								// between the two values gives 11 addresses. If either address
								// fails to convert, the stack trace is printed and totalIps stays
								// 0.
								long longSize1 = IpAddress.getLong(DiscoverDeviceEventHandler.this.ddw.getFromAddressText().getText());
								long longSize2 = IpAddress.getLong(DiscoverDeviceEventHandler.this.ddw.getToAddressText().getText());

								totalIps = Integer.valueOf(String.valueOf(longSize2 - longSize1)) + 1;
							} catch (ExceptionInvalidArgument e1) {
								e1.printStackTrace();
							}

							// The addresses are read again from the dialog fields here, while the
							// community and SNMPv3 values come from the locals captured at the
							// click.
							List discoverCompDevices = new DiscoverIPRange().discoverDevice(
									DiscoverDeviceEventHandler.this.ddw.getFromAddressText().getText(),
									DiscoverDeviceEventHandler.this.ddw.getToAddressText().getText(), readCommunity, writeCommunity,
									userName, authenticationPassword, authenticationProtocol, privacyPassword, privacyProtocol, securityLevel, snmpVersion);
							// dpw is assigned on the event thread after thread.start(), so it is
							// read and disposed there, after this run's window is shown.
							EventQueue.invokeLater(() -> dpw.dispose());
							int dscDeviceNum = 0;
							int beforeDscDeviceNum = 0;
							int afterDscDeviceNum = 0;

							// Results are saved only while the flag still reads Running. Once it
							// reads anything else, no device is saved and no dialog is shown.
							if ((discoverCompDevices.size() != 0)
									&& (DeviceEventHandler.getProgressFlag(progressListIds) == DeviceStatus.Running.name)) {
								dscDeviceNum = discoverCompDevices.size();
								// The device counts taken before and after persistence give the
								// number of newly added devices. For example, 5 discovered, 40
								// before and 43 after makes the dialog report 5 found and 3 added.
								beforeDscDeviceNum = service.findAllRPCS();

								try {
									service.persistDiscoveredDevices(discoverCompDevices, readCommunity, writeCommunity, userName,
											authenticationPassword, authenticationProtocol, privacyPassword, privacyProtocol, securityLevel, snmpVersion);
								} finally {
									afterDscDeviceNum = service.findAllRPCS();
									DeviceEventHandler.setProgressFlag(progressListIds, DeviceStatus.Cancel.name);
									
									UiUtil.createDiscoverDialog(totalIps, dscDeviceNum, beforeDscDeviceNum,
											afterDscDeviceNum - beforeDscDeviceNum, DiscoverDeviceEventHandler.this.ddw.getDmw().getMainScreen());
									// initialize table
									DiscoverDeviceEventHandler.this.ddw.getDmw().initializeTable();
								}
							} else if ((discoverCompDevices.size() == 0) 
									&& (DeviceEventHandler.getProgressFlag(progressListIds) == DeviceStatus.Running.name)) {
								DeviceEventHandler.setProgressFlag(progressListIds, DeviceStatus.Cancel.name);
								
								UiUtil.createWarningDialogWithMessage(SysErrorMsg.notFindDeviceDisc(),
										DiscoverDeviceEventHandler.this.ddw.getDmw().getMainScreen());
							}
							
							// set status to completed
							DeviceEventHandler.setProgressFlag(progressListIds, DeviceStatus.Cancel.name);
							logger.info("IPV4 range discovery completed\n");
						}

					};

					// The worker still reads the dialog's address fields after this. Disposing a
					// window releases its native resources but keeps its components' text.
					DiscoverDeviceEventHandler.this.ddw.dispose();

					// Same contents as the worker's own list. The progress monitor is started for
					// this id before the worker thread is started.
					List<Integer> progressListIds = new ArrayList<Integer>();
					progressListIds.add(thread.hashCode());
					dmw.getDeviceEvent().startProgressThread(progressListIds);
					thread.start();
					
					// The progress window gets the dialog as its parent and shares the same id
					// list as the monitor.
					dpw = new DiscoverProgressWindow(DiscoverDeviceEventHandler.this.ddw, progressListIds);
					dpw.setVisible(true);
				} else if (DiscoverDeviceEventHandler.this.ddw.getIpv6SubnetRadioBtn().isSelected()) {

					if (!validate(errorMsg))
						return;

					// Worker for IPv6 subnet discovery; after the address count it follows the
					// same flow as the IPv4 range worker.
					thread = new Thread() {
						public void run() {
							logger.info("IPV6 discovery started");
							
							int totalIps = 0;
							List<Integer> progressListIds = new ArrayList<Integer>();
							progressListIds.add(thread.hashCode());

							try {
								// IPv6Network.size() is a BigInteger and intValue keeps its low 32
								// bits. A /120 gives 256, while a /64 (2^64 addresses) gives 0,
								// which is replaced by 1. A prefix that fails to parse also gives
								// 1.
								IPv6Network subnet = IPv6Network.fromString(DiscoverDeviceEventHandler.this.ddw.getIp6PrefixText().getText());

								totalIps = subnet.size().intValue();
								if (totalIps == 0) {
									totalIps = 1;
								}

							} catch (IllegalArgumentException e) {
								totalIps = 1;
							}

							// The raw prefix text is passed to discovery; the parse above only
							// sets the count shown in the summary.
							List discoverCompDevices = new DiscoverIPv6().discoverByIPv6Range(DiscoverDeviceEventHandler.this.ddw.getIp6PrefixText().getText(), readCommunity, writeCommunity, userName, authenticationPassword, authenticationProtocol, privacyPassword, privacyProtocol, securityLevel, snmpVersion);
							EventQueue.invokeLater(() -> dpw.dispose());
							int dscDeviceNum = 0;
							int beforeDscDeviceNum = 0;
							int afterDscDeviceNum = 0;

							// Same Running check, before-and-after counting and finally handling
							// as the IPv4 range worker.
							if ((discoverCompDevices.size() != 0)
									&& (DeviceEventHandler.getProgressFlag(progressListIds) == DeviceStatus.Running.name)) {
								dscDeviceNum = discoverCompDevices.size();
								beforeDscDeviceNum = service.findAllRPCS();

								try {
									service.persistDiscoveredDevices(discoverCompDevices, readCommunity, writeCommunity, userName,
											authenticationPassword, authenticationProtocol,privacyPassword, privacyProtocol, securityLevel, snmpVersion);
								} finally {
									afterDscDeviceNum = service.findAllRPCS();
									DeviceEventHandler.setProgressFlag(progressListIds, DeviceStatus.Cancel.name);
									
									// totalIps here may be the value of 1 set above rather than
									// the real subnet size.
									UiUtil.createDiscoverDialog(totalIps, dscDeviceNum, beforeDscDeviceNum,
											afterDscDeviceNum - beforeDscDeviceNum, DiscoverDeviceEventHandler.this.ddw.getDmw().getMainScreen());

									DiscoverDeviceEventHandler.this.ddw.getDmw().initializeTable();
								}
							} else if ((discoverCompDevices.size() == 0)
									&& (DeviceEventHandler.getProgressFlag(progressListIds) == DeviceStatus.Running.name)) {
								DeviceEventHandler.setProgressFlag(progressListIds, DeviceStatus.Cancel.name);
								
								UiUtil.createWarningDialogWithMessage(SysErrorMsg.notFindDeviceDisc(),
										DiscoverDeviceEventHandler.this.ddw.getDmw().getMainScreen());
							}

							// set status to completed
							DeviceEventHandler.setProgressFlag(progressListIds, DeviceStatus.Cancel.name);
							logger.info("IPV6 discovery completed\n");

						}

					};

					// Same launch order as the IPv4 range branch: dispose the dialog, start the
					// monitor, start the worker, then show the progress window.
					DiscoverDeviceEventHandler.this.ddw.dispose();

					List<Integer> progressListIds = new ArrayList<Integer>();
					progressListIds.add(thread.hashCode());
					dmw.getDeviceEvent().startProgressThread(progressListIds);
					thread.start();
					
					dpw = new DiscoverProgressWindow(DiscoverDeviceEventHandler.this.ddw, progressListIds);
					dpw.setVisible(true);

				} else if (DiscoverDeviceEventHandler.this.ddw.getAddIpDeviceRadioBtn().isSelected()) {

					if (!validate(errorMsg)) 
						return; 

					// Worker for discovery of a comma- or semicolon-separated list of IPv4
					// addresses.
					thread = new Thread() {
						public void run() {
							logger.info("IPV4 single discovery started");
							
							// Declared before the try so the summary in the finally block gets
							// zeros if persistence throws.
							int dscDeviceNum = 0;
							int beforeDscDeviceNum = 0;
							int afterDscDeviceNum = 0;

							List<Integer> progressListIds = new ArrayList<Integer>();
							progressListIds.add(thread.hashCode());

							// One DiscoverMultiIP instance both filters the entered list and runs
							// discovery on it.
							DiscoverMultiIP dscMultiIp = new DiscoverMultiIP();
							// The entered list is passed through DiscoverMultiIP.validate, and the
							// list it returns, not the raw field text, is what gets discovered.
							List<String> multiIp = dscMultiIp.validate(DiscoverDeviceEventHandler.this.ddw.getAddIpDeviceText().getText());
							List discoverCompDevices = dscMultiIp.discoverDevice(multiIp, readCommunity, writeCommunity, userName, authenticationPassword, authenticationProtocol, privacyPassword, privacyProtocol, securityLevel, snmpVersion);
							EventQueue.invokeLater(() -> dpw.dispose());
							
							if ((discoverCompDevices.size() != 0)
									&& (DeviceEventHandler.getProgressFlag(progressListIds) == DeviceStatus.Running.name)) {
								// This branch does not use the result size. dscDeviceNum becomes 1
								// only after persistDiscoveredDevices returns, so the summary
								// shows a total of 1 and either 1 or 0 discovered.
								beforeDscDeviceNum = service.findAllRPCS();

								try {
									service.persistDiscoveredDevices(discoverCompDevices, readCommunity, writeCommunity, userName,
											authenticationPassword, authenticationProtocol, privacyPassword, privacyProtocol, securityLevel, snmpVersion);
									dscDeviceNum = 1;
								} finally {
									afterDscDeviceNum = service.findAllRPCS();
									// Same completion handling as the other workers: the entry is
									// marked Cancel, the summary is shown and the table is
									// refreshed, even on failure.
									DeviceEventHandler.setProgressFlag(progressListIds, DeviceStatus.Cancel.name);
									
									UiUtil.createDiscoverDialog(1, dscDeviceNum, beforeDscDeviceNum,
											afterDscDeviceNum - beforeDscDeviceNum, DiscoverDeviceEventHandler.this.ddw.getDmw().getMainScreen());
									// initialize table
									DiscoverDeviceEventHandler.this.ddw.getDmw().initializeTable();
								}
							} else if ((discoverCompDevices.size() == 0)
									&& (DeviceEventHandler.getProgressFlag(progressListIds) == DeviceStatus.Running.name)) {
								DeviceEventHandler.setProgressFlag(progressListIds, DeviceStatus.Cancel.name);
							
								UiUtil.createWarningDialogWithMessage(SysErrorMsg.notFindDeviceDisc(),
										DiscoverDeviceEventHandler.this.ddw.getDmw().getMainScreen());
							}

							// set status to completed
							DeviceEventHandler.setProgressFlag(progressListIds, DeviceStatus.Cancel.name);
							logger.info("IPV4 single discovery completed\n");
						}

					};

					// Launch order matches the other two branches.
					DiscoverDeviceEventHandler.this.ddw.dispose();

					List<Integer> progressListIds = new ArrayList<Integer>();
					progressListIds.add(thread.hashCode());
					dmw.getDeviceEvent().startProgressThread(progressListIds);
					thread.start();

					dpw = new DiscoverProgressWindow(DiscoverDeviceEventHandler.this.ddw, progressListIds);
					dpw.setVisible(true);
				}
			}
		});
	}

	/**
	 * validate the input
	 */
	private boolean validate(JTextPane errorMsg) {
		// Checks only the fields of the selected address mode and stops at the first problem. It
		// writes the message to errorMsg and returns false, or clears errorMsg and returns true.
		// The validate flag never changes, because every failure returns directly.
		boolean validate = true;
		InetAddress fromInetAddress = null;
		InetAddress toInetAddress = null;
		if (ddw.getIpv4RangeRadioBtn().isSelected()) {
			// Both range ends must first pass Utils.isValidIPv4; the from address is checked
			// before the to address.
			if (!Utils.isValidIPv4(ddw.getFromAddressText().getText())) {
				errorMsg.setText(SysErrorMsg.invalidIPV4FromAddress());
				return false;
			} else if (!Utils.isValidIPv4(ddw.getToAddressText().getText())) {
				errorMsg.setText(SysErrorMsg.invalidIPV4ToAddress());
				return false;
			} else {
				try {
					// Both strings have already passed the IPv4 check. If getByName still throws,
					// false is returned without writing a message.
					fromInetAddress = InetAddress.getByName(ddw.getFromAddressText().getText());
					toInetAddress = InetAddress.getByName(ddw.getToAddressText().getText());

				} catch (UnknownHostException e) {
					return false;
				}

				byte[] fromAddressBytes = fromInetAddress.getAddress();
				byte[] toAddressBytes = toInetAddress.getAddress();

				for (int i = 0; i < fromAddressBytes.length; i++) {
					int fromAddressByte = fromAddressBytes[i] >= 0 ? fromAddressBytes[i] : (256 + fromAddressBytes[i]);
					int toAddressByte = toAddressBytes[i] >= 0 ? toAddressBytes[i] : (256 + toAddressBytes[i]);
					if (fromAddressByte > toAddressByte) {
						errorMsg.setText(SysErrorMsg.discoverParmsError());
						return false;
					} else if (fromAddressByte < toAddressByte) {
						break;
					}
				}

				// The community strings are checked only after the range order passes, read
				// community first.
				if ("".equals(ddw.getReadCommunityText().getText())) {
					errorMsg.setText(SysErrorMsg.getRequiredField(bundle.getString("DiscoverDeviceWindow.JLabel.ReadCommunityError")));
					return false;
				} else if ("".equals(ddw.getWriteCommunityText().getText())) {
					errorMsg.setText(SysErrorMsg.getRequiredField(bundle.getString("DiscoverDeviceWindow.JLabel.WriteCommunity")));
					return false;
				}
			}
		} else if (ddw.getIpv6SubnetRadioBtn().isSelected()) {
			// IPv6 mode checks only the prefix text, using Utils.validProxyAddressList; no
			// community field is checked in this mode.
			if (!Utils.validProxyAddressList(ddw.getIp6PrefixText().getText())) {
				errorMsg.setText(SysErrorMsg.invalidIPAddress());
				return false;
			}
		} else if (ddw.getAddIpDeviceRadioBtn().isSelected()) {
			// An empty field is rejected before tokenizing, since an empty string yields no tokens
			// and would otherwise pass the loop.
			if (ddw.getAddIpDeviceText().getText().equals("")) {
				errorMsg.setText(SysErrorMsg.invalidIPAddress());
				return false;
			}
			StringTokenizer tk = new StringTokenizer(ddw.getAddIpDeviceText().getText(), ",;");
			while (tk.hasMoreTokens()) {
				if (!Utils.isValidIPv4(tk.nextToken())) {
					errorMsg.setText(SysErrorMsg.invalidIPAddress());
					return false;
				}
			}

			if ("".equals(ddw.getReadCommunityText().getText())) {
				errorMsg.setText(SysErrorMsg.getRequiredField(bundle.getString("DiscoverDeviceWindow.JLabel.ReadCommunity")));
				return false;
			} else if ("".equals(ddw.getWriteCommunityText().getText())) {
				errorMsg.setText(SysErrorMsg.getRequiredField(bundle.getString("DiscoverDeviceWindow.JLabel.WriteCommunity")));
				return false;
			}
		}
		// Success clears any earlier message so the dialog shows no stale error.
		errorMsg.setText("");
		return validate;
	}

	/**
	 * Returns the most recently created discovery worker. The field is replaced on every Discover
	 * click.
	 */
	public Thread getDiscoveryThread() {
		return thread;
	}

	/**
	 * Replaces the stored worker reference only; neither the old thread nor the new one is
	 * started, stopped or interrupted.
	 */
	public void setDiscoveryThread(Thread thread) {
		this.thread = thread;
	}

}
