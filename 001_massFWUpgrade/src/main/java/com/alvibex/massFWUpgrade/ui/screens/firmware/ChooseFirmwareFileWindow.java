/*
 * Builds the dialog where the user picks a firmware file and marks it device-only. The constructor
 * creates the path field, Browse button, checkbox, error pane and OK/Cancel, lays them out, fixes
 * the size and centers the dialog on the main screen. Its last step creates
 * ChooseFirmwareFileEventHandler, which takes over the controls through the getters. The chosen
 * file and parsed Firmware arrive through the setters and stay null until then, so readers of the
 * getters must expect null.
 */
package com.alvibex.massFWUpgrade.ui.screens.firmware;

import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.ui.events.firmware.ChooseFirmwareFileEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * Modal, borderless dialog for choosing a firmware file (*.epm) to upload. It keeps the parsed
 * firmware and the file for UploadedFirmwareWindow to read through the getters.
 */
public class ChooseFirmwareFileWindow extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel contentPane = new JPanel();
	private JButton browseFileBtn;
	private JButton okBtn;
	private JButton cancelBtn;
	private JTextField chooseFileText;
	private JCheckBox deviceOnlyChk;
	private JTextPane errorMsgText;
	private FirmwareMainWindow firmwareMainWindow;
	/**
	 * Null until set through setFirmware.
	 */
	private Firmware firmware;
	/**
	 * Null until set through setFirmwareFile.
	 */
	private File firmwareFile;
	/**
	 * Read once per dialog when it is built, so all labels use the bundle of that moment.
	 */
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

	public ChooseFirmwareFileWindow(FirmwareMainWindow firmwareMainWindow) {
		// The owner is the main screen, not the firmware tab; true makes the dialog modal.
		super(firmwareMainWindow.getMainScreen(), true);
		this.firmwareMainWindow = firmwareMainWindow;
		setUndecorated(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPane, BorderLayout.CENTER);
		contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

		JLabel fileLabel = new JLabel(bundle.getString("ChooseFirmwareFileWindow.Item.File"));
		chooseFileText = new JTextField();
		// The path is only filled in by the browse dialog.
		chooseFileText.setEditable(false);
		browseFileBtn = new JButton(bundle.getString("ChooseFirmwareFileWindow.Button.Browse"));
		deviceOnlyChk = new JCheckBox(bundle.getString("ChooseFirmwareFileWindow.CheckBox.DeviceOnly"));
		okBtn = new JButton(bundle.getString("Button.OK"));
		cancelBtn = new JButton(bundle.getString("Button.Cancel"));
		// Not focusable or editable, so messages only display; the orange foreground sets them
		// apart from the labels.
		errorMsgText = new JTextPane();
		errorMsgText.setFocusable(false);
		errorMsgText.setEditable(false);
		errorMsgText.setForeground(Globals.vertivOrangeColor);

		GroupLayout layout = new GroupLayout(contentPane);
		layout.setAutoCreateContainerGaps(true);
		// Four left-aligned rows: label, path field and Browse; the checkbox; the error pane; then
		// OK and Cancel pushed right by TRAILING.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(fileLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(chooseFileText)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(browseFileBtn))
				.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(deviceOnlyChk))
				.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(errorMsgText))
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(okBtn)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cancelBtn)));
		// The path field's minimum and maximum height equal its preferred height, so it does not
		// stretch vertically; the first row aligns on the text baseline.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(fileLabel)
						.addComponent(chooseFileText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(browseFileBtn))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(deviceOnlyChk)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(errorMsgText)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup().addComponent(okBtn).addComponent(cancelBtn)));
		contentPane.setLayout(layout);

		// Size is fixed before centering so the centering uses the final size.
		this.setSize(500, 200);
		this.setResizable(false);
		this.setTitle(bundle.getString("ChooseFirmwareFileWindow.Title"));
		UiUtil.setWindowCenter(this, firmwareMainWindow.getMainScreen());

		// The handler reaches the buttons and fields through the getters.
		new ChooseFirmwareFileEventHandler(this);
	}

	public JButton getBrowseFileBtn() {
		return browseFileBtn;
	}

	public JButton getOkBtn() {
		return okBtn;
	}

	public JButton getCancelBtn() {
		return cancelBtn;
	}

	public JTextField getChooseFileText() {
		return chooseFileText;
	}

	public JCheckBox getDeviceOnlyChk() {
		return deviceOnlyChk;
	}

	public JTextPane getErrorMsgText() {
		return errorMsgText;
	}

	public FirmwareMainWindow getFirmwareMainWindow() {
		return firmwareMainWindow;
	}

	public Firmware getFirmware() {
		return firmware;
	}

	public void setFirmware(Firmware firmware) {
		this.firmware = firmware;
	}

	public File getFirmwareFile() {
		return firmwareFile;
	}

	public void setFirmwareFile(File firmwareFile) {
		this.firmwareFile = firmwareFile;
	}
}
