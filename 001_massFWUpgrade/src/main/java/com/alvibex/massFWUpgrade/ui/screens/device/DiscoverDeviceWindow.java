/*
 * Builds a modal, undecorated dialog where the user picks how devices are addressed (an IPv4
 * range, an IPv6 subnet or a single address) and which SNMP credentials are used (v1/v2
 * communities or SNMPv3 user settings). The constructor asks DiscoverLogService for the last saved
 * DiscoverLog and prefills every field from it. It then selects the matching radio options and
 * enables just the controls that belong to them; with no saved log it uses bundle defaults
 * instead. Next it lays out three titled panels, a message pane and two buttons with GroupLayout,
 * then sizes and centres the dialog over the owner's main screen. It creates
 * DiscoverDeviceEventHandler as its last step, and the remaining methods expose the live
 * components through getters and setters.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.DiscoverLog;
import com.alvibex.massFWUpgrade.service.business.device.DiscoverLogService;
import com.alvibex.massFWUpgrade.ui.events.device.DiscoverDeviceEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class DiscoverDeviceWindow extends JDialog {
	/**
	 * JDialog is Serializable, so a fixed id keeps serialized forms of this class compatible
	 * across recompiles that leave its fields unchanged.
	 */
	private static final long serialVersionUID = 8457532933997642606L;

	/**
	 * Resolved by the field initializer, which runs before the constructor body, so the service is
	 * ready when the constructor asks it for the saved settings.
	 */
	DiscoverLogService discoverLogService = BeanFactory.getBean(DiscoverLogService.class);
	
	private JPanel contentPane;
	private JButton cancelBtn;
	private ButtonGroup IPProtocol;
	private ButtonGroup SNMPProtocol;
	/**
	 * Each of these text fields, and addIpDeviceText below, is assigned in both branches of the
	 * constructor's saved-log check, so none is null once the constructor returns.
	 */
	private JTextField fromAddressText;
	private JTextField toAddressText;
	private JTextField ip6PrefixText;
	private JTextField readCommunityText;
	private JTextField writeCommunityText;
	private JTextField snmpv3UserName;
	private JTextField snmpv3AuthenticationPassword;
	private JTextField snmpv3PrivacyPassword;
	/**
	 * The three combo boxes get their fixed items from the bundle before the saved log is read, so
	 * restoring a saved selection can match against those items.
	 */
	private JComboBox<String> snmpv3AuthenticationProtocol;
	private JComboBox<String> snmpv3PrivacyProtocol;
	private JComboBox<String> snmpv3SecurityLevel;
	
	private JTextField addIpDeviceText;
	private JTextPane warningCommunityText;
	private JButton discoverBtn;
	private JRadioButton ipv4RangeRadioBtn;
	private JRadioButton ipv6SubnetRadioBtn;
	private JRadioButton addIpDeviceRadioBtn;
	private JRadioButton useSNMPV12RadioBtn;
	private JRadioButton useSNMPV3RadioBtn;
	/**
	 * Owning window; its main screen serves as the modal owner of the dialog and as the window the
	 * dialog is centred on.
	 */
	private DeviceMainWindow dmw;
	/**
	 * Assigned as the constructor's final step, once every component field holds its final object.
	 */
	private DiscoverDeviceEventHandler handler;
	
	 /**
	  * Loaded at field initialization, before the constructor body, so every label, title and
	  * default text built in the constructor can read from it.
	  */
	 private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	 /**
	  * Message pane placed between the SNMPv3 panel and the buttons; other code can reach it
	  * through getErrorMsg.
	  */
	 private JTextPane errorMsg;
	/**
	 * Create the dialog, prefilled from the last saved discovery settings if any.
	 */
	public DiscoverDeviceWindow(DeviceMainWindow dmw) {
		// Passing true makes the dialog modal, so while it is visible, input to the owner frame is
		// blocked.
		super(dmw.getMainScreen(), true);
		this.setResizable(false);
		this.setDmw(dmw);
		// Undecorated means no title bar or window controls are drawn; DISPOSE_ON_CLOSE releases
		// the dialog's native resources when it is closed.
		setUndecorated(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPane, BorderLayout.CENTER);	
		// setBorder replaces the border set just before, so the panel keeps only this line border,
		// drawn in the look-and-feel colour "nimbusBorder" and forming the visible edge of the
		// undecorated dialog.
		contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor ( "nimbusBorder" )));
		// After this call getContentPane() returns contentPane, so the outer GroupLayout built
		// later is installed on this panel rather than on the BorderLayout pane configured above.
		setContentPane(contentPane);
		
		JPanel ipPanel = new JPanel();
		// Three titled panels group the address choice, the SNMP v1/v2 settings and the SNMPv3
		// settings; each gets its own GroupLayout further down.
		ipPanel.setBorder(new TitledBorder(null, bundle.getString("DiscoverDeviceWindow.TitledBorder.BorderIP"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JPanel snmpPanel = new JPanel();
		snmpPanel.setBorder(new TitledBorder(null, bundle.getString("DiscoverDeviceWindow.TitledBorder.BorderSNMP"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JPanel snmpv3Panel = new JPanel();
		snmpv3Panel.setBorder(new TitledBorder(null, bundle.getString("DiscoverDeviceWindow.TitledBorder.BorderSNMPV3"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		cancelBtn = new JButton(bundle.getString("Button.Cancel"));
		cancelBtn.setVisible(true);
		discoverBtn = new JButton(bundle.getString("DiscoverDeviceWindow.JButton.Discover"));
		discoverBtn.setVisible(true);
		
		JLabel snmpv3UserNameLabel = new JLabel(bundle.getString("DiscoverDeviceWindow.JLabel.SNMPV3UserName"));
		JLabel snmpv3AuthenticationPasswordLabel = new JLabel(bundle.getString("DiscoverDeviceWindow.JLabel.SNMPV3AuthenticationPassword"));
		JLabel snmpv3PrivacyPasswordLabel = new JLabel(bundle.getString("DiscoverDeviceWindow.JLabel.SNMPV3PrivacyPassword"));
		JLabel snmpv3AuthenticationProtocolLabel = new JLabel(bundle.getString("DiscoverDeviceWindow.JLabel.SNMPV3AuthenticationProtocol"));
		JLabel snmpv3PrivacyProtocolLabel = new JLabel(bundle.getString("DiscoverDeviceWindow.JLabel.SNMPV3PrivacyProtocol"));
		JLabel snmpv3SecurityLevelLabel = new JLabel(bundle.getString("DiscoverDeviceWindow.JLabel.SNMPV3SecurityLevel"));
		
		// The read-community label text is prefixed with spaces, which widens the trailing-aligned
		// label column it shares with the write-community label.
		JLabel readCommunityTextLabel = new JLabel("         " + bundle.getString("DiscoverDeviceWindow.JLabel.ReadCommunity"));
		JLabel writeCommunityTextLabel = new JLabel(bundle.getString("DiscoverDeviceWindow.JLabel.WriteCommunity"));
		JLabel fromAddressTextLabel = new JLabel(bundle.getString("DiscoverDeviceWindow.JLabel.FromAddress"));
		JLabel toAddressTextLabel = new JLabel(bundle.getString("DiscoverDeviceWindow.JLabel.ToAddress"));
		warningCommunityText = new JTextPane();
		warningCommunityText.setText(bundle.getString("DiscoverDeviceWindow.JLabel.warningCommunityText"));
		// Radio button labels come from the bundle, and the saved log's protocol values are
		// compared with this same label text below, so stored values match only while the bundle
		// text is unchanged.
		ipv4RangeRadioBtn = new JRadioButton(bundle.getString("DiscoverDeviceWindow.JRadioButton.Ipv4RangeRadioBtn"));
		ipv6SubnetRadioBtn = new JRadioButton(bundle.getString("DiscoverDeviceWindow.JRadioButton.Ipv6SubnetRadioBtn"));
		addIpDeviceRadioBtn = new JRadioButton(bundle.getString("DiscoverDeviceWindow.JRadioButton.AddIpDeviceRadioBtn"));
		useSNMPV12RadioBtn = new JRadioButton(bundle.getString("DiscoverDeviceWindow.JRadioButton.UseSNMPV12RadioBtn"));
    	useSNMPV3RadioBtn = new JRadioButton(bundle.getString("DiscoverDeviceWindow.JRadioButton.UseSNMPV3RadioBtn"));
		
		// Grouping makes the three address options mutually exclusive; selecting one deselects the
		// others.
		final ButtonGroup IPProtocol = new ButtonGroup();
		IPProtocol.add(ipv4RangeRadioBtn);
		IPProtocol.add(ipv6SubnetRadioBtn);
		IPProtocol.add(addIpDeviceRadioBtn);
		
		// Same rule for the two SNMP options: one of V1/V2 and V3 is selected at a time.
		final ButtonGroup SNMPProtocol = new ButtonGroup();
		SNMPProtocol.add(useSNMPV12RadioBtn);
		SNMPProtocol.add(useSNMPV3RadioBtn);
		
		// addItem on an empty combo box model selects the first item, so unless a saved value is
		// restored, the entries under the MD5, DES and NoAuthNoPriv keys are the selections.
		snmpv3AuthenticationProtocol = new JComboBox<String>();
		snmpv3AuthenticationProtocol.addItem(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3MD5"));
		snmpv3AuthenticationProtocol.addItem(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3SHA"));
		
		snmpv3PrivacyProtocol = new JComboBox<String>();
		snmpv3PrivacyProtocol.addItem(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3DES"));
		snmpv3PrivacyProtocol.addItem(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3AES"));

		snmpv3SecurityLevel = new JComboBox<String>();
		snmpv3SecurityLevel.addItem(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3NoAuthNoPriv"));		
		snmpv3SecurityLevel.addItem(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3AuthNoPriv"));
		snmpv3SecurityLevel.addItem(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3AuthPriv"));
		
		// Returns the last saved discovery settings; null means none exist, which sends the
		// constructor to the defaults branch below.
		DiscoverLog discoverLog = discoverLogService.findDiscoverLog();
		if(discoverLog != null){
			// Every text field is created here with its saved text, and this must happen before
			// the getters below are called, because those getters just return these fields.
			readCommunityText = new JTextField(discoverLog.getReadCommunity());
			writeCommunityText = new JTextField(discoverLog.getWriteCommunity());
			fromAddressText = new JTextField(discoverLog.getIpv4from());
			toAddressText = new JTextField(discoverLog.getIpv4to());
			ip6PrefixText = new JTextField(discoverLog.getIpv6());
			addIpDeviceText = new JTextField(discoverLog.getIpv4());
			snmpv3UserName = new JTextField(discoverLog.getSnmpv3UserName());
			snmpv3AuthenticationPassword = new JTextField(discoverLog.getSnmpv3AuthPassword());
			snmpv3PrivacyPassword = new JTextField(discoverLog.getSnmpv3PrivPassword());
			
			// On a non-editable combo box, setSelectedItem with a value that is not one of its
			// items keeps the current selection, so an unknown saved value leaves the first item
			// selected.
			snmpv3AuthenticationProtocol.setSelectedItem(discoverLog.getSnmpv3AuthProtocol());
			snmpv3PrivacyProtocol.setSelectedItem(discoverLog.getSnmpv3PrivProtocol());
			snmpv3SecurityLevel.setSelectedItem(discoverLog.getSnmpv3SecurityLevel());
			// The stored protocol is compared with the radio labels, and exactly one address input
			// ends up enabled. For example, a stored IPv4-range label enables the from and to
			// fields and disables the single-address and IPv6 prefix fields. A value matching
			// neither label falls through to the single-address option.
			if(discoverLog.getIpProtocol().equals(ipv4RangeRadioBtn.getText())){
				ipv4RangeRadioBtn.setSelected(true);
				this.getAddIpDeviceText().setEnabled(false);
				this.getIp6PrefixText().setEnabled(false);
				this.getFromAddressText().setEnabled(true);
				this.getToAddressText().setEnabled(true);
			}else if(discoverLog.getIpProtocol().equals(ipv6SubnetRadioBtn.getText())){
				ipv6SubnetRadioBtn.setSelected(true);
				this.getAddIpDeviceText().setEnabled(false);
				this.getIp6PrefixText().setEnabled(true);
				this.getFromAddressText().setEnabled(false);
				this.getToAddressText().setEnabled(false);
			}else{
				addIpDeviceRadioBtn.setSelected(true);
				this.getAddIpDeviceText().setEnabled(true);
				this.getIp6PrefixText().setEnabled(false);
				this.getFromAddressText().setEnabled(false);
				this.getToAddressText().setEnabled(false);
			}
			
			// Any stored SNMP value other than the V1/V2 label selects V3, which disables the
			// community fields and enables all six SNMPv3 controls; the V1/V2 label does the
			// reverse.
			if(discoverLog.getSnmpProtocol().equals(useSNMPV12RadioBtn.getText())){
				useSNMPV12RadioBtn.setSelected(true);
				this.getReadCommunityText().setEnabled(true);
				this.getWriteCommunityText().setEnabled(true);
				
				this.getsnmpv3UserNameText().setEnabled(false);
				this.getsnmpv3PrivacyPasswordText().setEnabled(false);
				this.getsnmpv3AuthenticationPasswordText().setEnabled(false);
				this.getsnmpv3AuthenticationProtocolComboBox().setEnabled(false);
				this.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
				this.getsnmpv3SecurityLevelComboBox().setEnabled(false);
				
			}else{
				useSNMPV3RadioBtn.setSelected(true);
				this.getReadCommunityText().setEnabled(false);
				this.getWriteCommunityText().setEnabled(false);
				
				this.getsnmpv3UserNameText().setEnabled(true);
				this.getsnmpv3PrivacyPasswordText().setEnabled(true);
				this.getsnmpv3AuthenticationPasswordText().setEnabled(true);
				this.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
				this.getsnmpv3PrivacyProtocolComboBox().setEnabled(true);
				this.getsnmpv3SecurityLevelComboBox().setEnabled(true);
			}
			
				// Runs after the SNMP choice and sets the authentication and privacy controls
				// again from the selected security level alone. AuthNoPriv enables only the
				// authentication password and protocol, NoAuthNoPriv disables both pairs, and any
				// other level enables both pairs. The user name field and the security level box
				// keep the state set just above.
				if(this.getsnmpv3SecurityLevelComboBox().getSelectedItem().equals(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3AuthNoPriv"))){
					this.getsnmpv3PrivacyPasswordText().setEnabled(false);
					this.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
					this.getsnmpv3AuthenticationPasswordText().setEnabled(true);
					this.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
				}else if(this.getsnmpv3SecurityLevelComboBox().getSelectedItem().equals(bundle.getString("DiscoverDeviceWindow.JComboBox.SNMPV3NoAuthNoPriv"))){
					this.getsnmpv3PrivacyPasswordText().setEnabled(false);
					this.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
					this.getsnmpv3AuthenticationPasswordText().setEnabled(false);
					this.getsnmpv3AuthenticationProtocolComboBox().setEnabled(false);
				}else{
					this.getsnmpv3PrivacyPasswordText().setEnabled(true);
					this.getsnmpv3PrivacyProtocolComboBox().setEnabled(true);
					this.getsnmpv3AuthenticationPasswordText().setEnabled(true);
					this.getsnmpv3AuthenticationProtocolComboBox().setEnabled(true);
				}
			
		}
		else
		{
			// Without saved settings, the two community fields get default text from the bundle
			// and every other field starts empty.
			readCommunityText = new JTextField(bundle.getString("DiscoverDeviceWindow.TextField.ReadCommunityText"));
			writeCommunityText = new JTextField(bundle.getString("DiscoverDeviceWindow.TextField.WriteCommunityText"));
			fromAddressText = new JTextField();
			toAddressText = new JTextField();
			ip6PrefixText = new JTextField();
			addIpDeviceText = new JTextField();
			snmpv3UserName = new JTextField();
			snmpv3AuthenticationPassword = new JTextField();
			snmpv3PrivacyPassword = new JTextField();
			
			// Defaults are the single-address option with V1/V2. Only the single-address field and
			// the two community fields are enabled, and every SNMPv3 control, including the
			// security level box, is disabled.
			addIpDeviceRadioBtn.setSelected(true);
			useSNMPV12RadioBtn.setSelected(true);
			
			this.getReadCommunityText().setEnabled(true);
			this.getWriteCommunityText().setEnabled(true);
			this.getAddIpDeviceText().setEnabled(true);
			this.getIp6PrefixText().setEnabled(false);
			this.getFromAddressText().setEnabled(false);
			this.getToAddressText().setEnabled(false);
			
			this.getsnmpv3UserNameText().setEnabled(false);
			this.getsnmpv3PrivacyPasswordText().setEnabled(false);
			this.getsnmpv3AuthenticationPasswordText().setEnabled(false);
			this.getsnmpv3AuthenticationProtocolComboBox().setEnabled(false);
			this.getsnmpv3PrivacyProtocolComboBox().setEnabled(false);
			this.getsnmpv3SecurityLevelComboBox().setEnabled(false);
		}
		
		
		
		
		// GroupLayout needs each component in both the horizontal and the vertical group; a
		// component placed in only one of them makes layout fail. Horizontally the four address
		// inputs share one column indented 80 pixels past the radio buttons, with the from and to
		// labels right-aligned in the column before it.
		GroupLayout ipPanelLayout = new GroupLayout(ipPanel);
		ipPanelLayout.setHorizontalGroup(
			ipPanelLayout.createParallelGroup(Alignment.LEADING)
			    .addGroup(Alignment.LEADING, ipPanelLayout.createSequentialGroup()
			        .addComponent(ipv4RangeRadioBtn)
					.addContainerGap())
				.addGroup(ipPanelLayout.createSequentialGroup()
					.addComponent(ipv6SubnetRadioBtn)
					.addContainerGap())
				.addGroup(ipPanelLayout.createSequentialGroup()
					.addComponent(addIpDeviceRadioBtn)
					.addContainerGap())	
				.addGroup(Alignment.LEADING, ipPanelLayout.createSequentialGroup()
						.addGap(80)
						.addGroup(ipPanelLayout.createParallelGroup(Alignment.LEADING)
								
								.addGroup(ipPanelLayout.createSequentialGroup()
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addGroup(ipPanelLayout.createParallelGroup(Alignment.TRAILING)
											.addComponent(fromAddressTextLabel)
											.addComponent(toAddressTextLabel))
											.addPreferredGap(ComponentPlacement.UNRELATED)
										.addGroup(ipPanelLayout.createParallelGroup(Alignment.TRAILING)
											.addComponent(toAddressText)
											.addComponent(fromAddressText)
											.addComponent(ip6PrefixText)
											.addComponent(addIpDeviceText))
										.addContainerGap())))
		);
		
		// Vertically the single-address input shares the row of its radio button, then come the
		// IPv4 option with its from and to rows, and last the IPv6 option sharing a row with the
		// prefix field.
		ipPanelLayout.setVerticalGroup(
			ipPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(ipPanelLayout.createSequentialGroup()	
				.addContainerGap()
				.addGroup(ipPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(addIpDeviceRadioBtn)
						.addComponent(addIpDeviceText))
				.addComponent(ipv4RangeRadioBtn)
				.addPreferredGap(ComponentPlacement.RELATED)
				
				.addGroup(ipPanelLayout.createParallelGroup(Alignment.BASELINE)
					.addComponent(fromAddressTextLabel)
					.addComponent(fromAddressText))	
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(ipPanelLayout.createParallelGroup(Alignment.BASELINE)
					.addComponent(toAddressTextLabel)
					.addComponent(toAddressText))	
				.addPreferredGap(ComponentPlacement.UNRELATED)
			
				.addGroup(ipPanelLayout.createParallelGroup(Alignment.BASELINE)
					.addComponent(ipv6SubnetRadioBtn)
					.addComponent(ip6PrefixText))
				.addContainerGap())
		);
		
		
		
		
		
		
		// The read and write community labels and fields sit in two trailing-aligned columns,
		// indented under the V1/V2 radio button.
		GroupLayout snmpPanelLayout = new GroupLayout(snmpPanel);
		snmpPanelLayout.setHorizontalGroup(
			snmpPanelLayout.createParallelGroup(Alignment.LEADING)
			    .addGroup(snmpPanelLayout.createSequentialGroup()
			        .addComponent(useSNMPV12RadioBtn))
				.addGroup(snmpPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(snmpPanelLayout.createParallelGroup(Alignment.TRAILING)
							.addComponent(readCommunityTextLabel)
							.addComponent(writeCommunityTextLabel))	
					
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(snmpPanelLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(readCommunityText)
						.addComponent(writeCommunityText))
						.addContainerGap())
				
		);
		
		snmpPanelLayout.setVerticalGroup(
				snmpPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(snmpPanelLayout.createSequentialGroup()	
					.addContainerGap()
					.addComponent(useSNMPV12RadioBtn)
					.addGroup(snmpPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(readCommunityTextLabel)
						.addComponent(readCommunityText))		
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(snmpPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(writeCommunityTextLabel)
						.addComponent(writeCommunityText)
					)
				.addContainerGap())
				);
		
		
		// Same two-column pattern for the six SNMPv3 labels and controls, listed in the same order
		// in both columns so that each label lines up with its control.
		GroupLayout snmpv3PanelLayout = new GroupLayout(snmpv3Panel);
		snmpv3PanelLayout.setHorizontalGroup(
				snmpv3PanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(snmpv3PanelLayout.createSequentialGroup()
			        .addComponent(useSNMPV3RadioBtn))
					.addGroup(snmpv3PanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(snmpv3PanelLayout.createParallelGroup(Alignment.TRAILING)
								.addComponent(snmpv3UserNameLabel)
								.addComponent(snmpv3SecurityLevelLabel)
								.addComponent(snmpv3AuthenticationPasswordLabel)
								.addComponent(snmpv3AuthenticationProtocolLabel)
								.addComponent(snmpv3PrivacyPasswordLabel)
								.addComponent(snmpv3PrivacyProtocolLabel))	
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(snmpv3PanelLayout.createParallelGroup(Alignment.TRAILING)
								.addComponent(snmpv3UserName)
								.addComponent(snmpv3SecurityLevel)
								.addComponent(snmpv3AuthenticationPassword)
								.addComponent(snmpv3AuthenticationProtocol)
								.addComponent(snmpv3PrivacyPassword)
								.addComponent(snmpv3PrivacyProtocol))
								.addContainerGap())
				);
		
		// Rows run user name, security level, authentication password, authentication protocol,
		// privacy password, privacy protocol; each BASELINE group keeps a label on its control's
		// text line.
		snmpv3PanelLayout.setVerticalGroup(
				snmpv3PanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(snmpv3PanelLayout.createSequentialGroup()	
					.addContainerGap()
					.addComponent(useSNMPV3RadioBtn)
					.addGroup(snmpv3PanelLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(snmpv3UserNameLabel)
							.addComponent(snmpv3UserName))
					.addGroup(snmpv3PanelLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(snmpv3SecurityLevelLabel)
							.addComponent(snmpv3SecurityLevel))	
					
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(snmpv3PanelLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(snmpv3AuthenticationPasswordLabel)
							.addComponent(snmpv3AuthenticationPassword)
					)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(snmpv3PanelLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(snmpv3AuthenticationProtocolLabel)
							.addComponent(snmpv3AuthenticationProtocol))	
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(snmpv3PanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(snmpv3PrivacyPasswordLabel)
						.addComponent(snmpv3PrivacyPassword)
				)
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(snmpv3PanelLayout.createParallelGroup(Alignment.BASELINE)
					.addComponent(snmpv3PrivacyProtocolLabel)
					.addComponent(snmpv3PrivacyProtocol)	
					)
					.addPreferredGap(ComponentPlacement.UNRELATED)
						.addContainerGap())
				);
		// Read-only and not focusable, so keyboard focus traversal does not stop on the message
		// pane and the user cannot type into it.
		errorMsg = new JTextPane();
		errorMsg.setFocusable(false);
		errorMsg.setEditable(false);
		errorMsg.setForeground(Globals.vertivOrangeColor);
		
		// All three panels and the message pane share one leading-aligned column, while the
		// discover and cancel buttons form a trailing-aligned row below them, discover first.
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(ipPanel)
						.addComponent(snmpPanel)
						.addComponent(snmpv3Panel)
						.addComponent(errorMsg)
						.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
							.addComponent(discoverBtn)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(cancelBtn)
							))
					.addContainerGap())
		);
		// Top to bottom: address panel, SNMP panel, SNMPv3 panel, message pane, then both buttons
		// on a shared baseline, with unrelated-size gaps between them.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(ipPanel)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(snmpPanel)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(snmpv3Panel)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(errorMsg)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(discoverBtn)
						.addComponent(cancelBtn))
					.addContainerGap())
		);
		
		// The GroupLayout constructor does not install itself on its host, so each layout is set
		// on its panel explicitly; skipping one would leave that panel with a JPanel's default
		// FlowLayout.
		ipPanel.setLayout(ipPanelLayout);
		snmpPanel.setLayout(snmpPanelLayout);
		snmpv3Panel.setLayout(snmpv3PanelLayout);
		getContentPane().setLayout(groupLayout);
		
		// The fixed 400 by 720 size is applied before centring, so the dialog's final size is in
		// place when it is positioned; since the dialog is not resizable, the user cannot change
		// it.
		setSize(400, 720);
		UiUtil.setWindowCenter(this, dmw.getMainScreen());
		// Built last, after every component the getters return has been created and laid out, so
		// the handler receives a completed dialog.
		handler = new DiscoverDeviceEventHandler(this);
	}
	
	public DiscoverDeviceEventHandler getHandler() {
		return handler;
	}

	public void setHandler(DiscoverDeviceEventHandler handler) {
		this.handler = handler;
	}

	public ButtonGroup getsnmpProtocol() {
		return SNMPProtocol;
	}
	
	public JRadioButton getSNMPV12RadioBtn() {
		return useSNMPV12RadioBtn;
	}

	/**
	 * Assigns the field only; the button already placed in the SNMP panel stays there, so a button
	 * passed here is not shown unless it is added to a container elsewhere.
	 */
	public void setSNMPV12RadioBtn(JRadioButton uSNMPV12RadioBtn) {
		useSNMPV12RadioBtn = uSNMPV12RadioBtn;
	}
	
	public JRadioButton getSNMPV3RadioBtn() {
		return useSNMPV3RadioBtn;
	}

	public void setSNMPV3RadioBtn(JRadioButton uSNMPV3RadioBtn) {
		useSNMPV3RadioBtn = uSNMPV3RadioBtn;
	}
	

	/**
	 * These getters return the live components, so callers read current text and selections and
	 * can change enabled state, as the constructor itself does.
	 */
	public JTextField getsnmpv3UserNameText() {
		return snmpv3UserName;
	}

	
	public JTextField getsnmpv3PrivacyPasswordText() {
		return snmpv3PrivacyPassword;
	}
	
	public JTextField getsnmpv3AuthenticationPasswordText() {
		return snmpv3AuthenticationPassword;
	}
	
	public JComboBox<String> getsnmpv3AuthenticationProtocolComboBox() {
		return snmpv3AuthenticationProtocol;
	}
	
	public JComboBox<String> getsnmpv3PrivacyProtocolComboBox() {
		return snmpv3PrivacyProtocol;
	}
	
	public JComboBox<String> getsnmpv3SecurityLevelComboBox() {
		return snmpv3SecurityLevel;
	}
	
	public JButton getCancelBtn() {
		return cancelBtn;
	}

	/**
	 * Like the other setters, this replaces only the field; the cancel button already in the outer
	 * layout remains in the dialog.
	 */
	public void setCancelBtn(JButton iPProtocolButton) {
		this.cancelBtn = iPProtocolButton;
	}

	public ButtonGroup getIPProtocol() {
		return IPProtocol;
	}

	

	public JTextField getFromAddressText() {
		return fromAddressText;
	}

	public void setFromAddressText(JTextField fromAddressText) {
		this.fromAddressText = fromAddressText;
	}

	public JTextField getToAddressText() {
		return toAddressText;
	}

	public void setToAddressText(JTextField toAddressText) {
		this.toAddressText = toAddressText;
	}

	public JTextField getIp6PrefixText() {
		return ip6PrefixText;
	}

	public void setIp6PrefixText(JTextField ip6PrefixText) {
		this.ip6PrefixText = ip6PrefixText;
	}

	public JTextField getReadCommunityText() {
		return readCommunityText;
	}

	public void setReadCommunityText(JTextField readCommunityText) {
		this.readCommunityText = readCommunityText;
	}

	public JTextField getWriteCommunityText() {
		return writeCommunityText;
	}

	public void setWriteCommunityText(JTextField writeCommunityText) {
		this.writeCommunityText = writeCommunityText;
	}

	public JTextField getAddIpDeviceText() {
		return addIpDeviceText;
	}
	
	public void setAddIpDeviceText(JTextField addIpDeviceText) {
		this.addIpDeviceText = addIpDeviceText;
	}

	public JButton getDiscoverBtn() {
		return discoverBtn;
	}

	public void setDiscoverBtn(JButton discoverBtn) {
		this.discoverBtn = discoverBtn;
	}

	public JRadioButton getIpv4RangeRadioBtn() {
		return ipv4RangeRadioBtn;
	}

	public void setIpv4RangeRadioBtn(JRadioButton ipv4RangeRadioBtn) {
		this.ipv4RangeRadioBtn = ipv4RangeRadioBtn;
	}

	public JRadioButton getIpv6SubnetRadioBtn() {
		return ipv6SubnetRadioBtn;
	}

	public void setIpv6SubnetRadioBtn(JRadioButton ipv6SubnetRadioBtn) {
		this.ipv6SubnetRadioBtn = ipv6SubnetRadioBtn;
	}
	
	public JRadioButton getAddIpDeviceRadioBtn() {
		return addIpDeviceRadioBtn;
	}

	public void setAddIpDeviceRadioBtn(JRadioButton addIpDeviceRadioBtn) {
		this.addIpDeviceRadioBtn = addIpDeviceRadioBtn;
	}

	/**
	 * Returns the read-only pane created in the constructor; text set on it appears above the
	 * buttons.
	 */
	public JTextPane getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(JTextPane errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * The owning window, stored by the constructor before any component is built.
	 */
	public DeviceMainWindow getDmw() {
		return dmw;
	}

	public void setDmw(DeviceMainWindow dmw) {
		this.dmw = dmw;
	}
}
