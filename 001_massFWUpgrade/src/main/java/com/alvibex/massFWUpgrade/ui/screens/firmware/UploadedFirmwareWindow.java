/*
 * Builds a frameless modal dialog that shows the chosen firmware's name, version and card type,
 * and takes a free-text note before upload. The constructor reads the Firmware from the given
 * ChooseFirmwareFileWindow and lays out labels, value fields, note area, error pane and two
 * buttons with one GroupLayout. It then centers the dialog over the main screen and passes itself
 * to UploadFirmwareEventHandler. No listeners are added in this class; the getters expose its
 * components to other code.
 */
package com.alvibex.massFWUpgrade.ui.screens.firmware;

import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.ui.events.firmware.UploadFirmwareEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class UploadedFirmwareWindow extends JDialog{

	private static final long serialVersionUID = 1L;
	
	private JPanel contentPane = new JPanel();
	
	private JButton uploadBtn;
	private JButton cancelBtn;
	
	/**
	 * Source of the Firmware shown here, and of the main screen used as owner and centering
	 * reference.
	 */
	private ChooseFirmwareFileWindow chooseFirmwareFileWindow;
	
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	
	private JTextArea noteText;
	
	private JTextPane errorMsg;

	public UploadedFirmwareWindow(ChooseFirmwareFileWindow chooseFirmwareFileWindow) {

		// The main screen, not the choose-file window, is the owner; the true flag makes the
		// dialog modal to it.
		super(chooseFirmwareFileWindow.getFirmwareMainWindow().getMainScreen(),true);

		this.chooseFirmwareFileWindow=chooseFirmwareFileWindow;
		
		// With no window frame, the line border set below is the dialog's only visible edge.
		setUndecorated(true);
		
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		getContentPane().setLayout(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPane, BorderLayout.CENTER);
		
		// This replaces the empty border set above, so only the line border remains on the panel.
		contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));
		
		uploadBtn=new JButton(bundle.getString("FirmwareUploadWindow.Button.Upload"));
		cancelBtn=new JButton(bundle.getString("Button.Cancel"));
		
		JLabel noLabel = new JLabel(bundle.getString("FirmwareUploadWindow.Item.Name"));
		JLabel nvLabel = new JLabel(bundle.getString("FirmwareUploadWindow.Item.Version"));
		JLabel ntLabel = new JLabel(bundle.getString("FirmwareUploadWindow.Item.Type"));
		JLabel nnLabel = new JLabel(bundle.getString("FirmwareUploadWindow.Item.Note"));
		
		JLabel nName=new JLabel();
		JLabel nVersion=new JLabel();
		JLabel nType=new JLabel();
		
		// The choose-file window must already hold a Firmware, because its getters are called
		// without a null check.
		Firmware firmware=chooseFirmwareFileWindow.getFirmware();
		
		nName.setText(firmware.getName());
		
		nVersion.setText(firmware.getVersion());
		
		// Any rpctype matching neither Rpc1k nor Rpc2k is shown as DeviceOnly. For Rpc2k the name
		// is Rpc2k's and the version set above stays; for an unknown type the version is
		// overwritten with NA.
		if(firmware.getRpctype()==MassFMUpgradeEnums.RpcType.Rpc1k.type){
			
			nType.setText(MassFMUpgradeEnums.RpcType.Rpc1k.name);
		}else if(firmware.getRpctype()==MassFMUpgradeEnums.RpcType.Rpc2k.type){
			
			nType.setText(MassFMUpgradeEnums.RpcType.Rpc2k.name);
		}else{
			
			// device-only firmware has no card version to show
			nType.setText(MassFMUpgradeEnums.RpcType.DeviceOnly.name);
			nVersion.setText("NA");
		}
		
		// Used as both preferred and maximum size, so GroupLayout will not widen the note area
		// past 400 by 125 pixels; line wrap keeps typed text within that width.
		Dimension noteDimension=new Dimension(400,125);
		
		 
		noteText=new JTextArea();
		noteText.setLineWrap(true);
		
		noteText.setPreferredSize(noteDimension);
		noteText.setMaximumSize(noteDimension);
		
		// Starts empty, read-only and out of the focus cycle, so Tab skips it and the user cannot
		// edit messages shown there.
		errorMsg=new JTextPane();
		errorMsg.setFocusable(false);
		errorMsg.setEditable(false);
		
		errorMsg.setForeground(Globals.vertivOrangeColor);
		
		
		
		GroupLayout nLayout = new GroupLayout(contentPane);
		
		nLayout.setAutoCreateContainerGaps(true);
		
		// Each row is a sequential group of label, unrelated gap and value. The error pane has a
		// row of its own, and the button row uses TRAILING alignment to sit at the right edge.
		nLayout.setHorizontalGroup(nLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				
				.addGroup(GroupLayout.Alignment.LEADING,nLayout.createSequentialGroup()
				
				.addContainerGap().addComponent(noLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(nName))
				.addGroup(GroupLayout.Alignment.LEADING,nLayout.createSequentialGroup()
				
				.addContainerGap().addComponent(nvLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(nVersion))
				.addGroup(GroupLayout.Alignment.LEADING,nLayout.createSequentialGroup()
				
				.addContainerGap().addComponent(ntLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(nType))
				.addGroup(GroupLayout.Alignment.LEADING,nLayout.createSequentialGroup()
				
				.addContainerGap().addComponent(nnLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(noteText))
				
				.addGroup(GroupLayout.Alignment.LEADING,nLayout.createSequentialGroup().addContainerGap().addComponent(errorMsg))
				.addGroup(GroupLayout.Alignment.TRAILING,nLayout.createSequentialGroup().addComponent(uploadBtn).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cancelBtn))
				
				);
		
		// Rows are stacked top to bottom in the same order as the horizontal rows. Each parallel
		// group keeps a label level with its value.
		nLayout.setVerticalGroup(nLayout.createSequentialGroup()
				
				.addGroup(nLayout.createParallelGroup().addComponent(noLabel).addComponent(nName))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(nLayout.createParallelGroup().addComponent(nvLabel).addComponent(nVersion))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(nLayout.createParallelGroup().addComponent(ntLabel).addComponent(nType))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(nLayout.createParallelGroup().addComponent(nnLabel).addComponent(noteText))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				
				.addGroup(nLayout.createParallelGroup().addComponent(errorMsg))
				
				.addGroup(nLayout.createParallelGroup().addComponent(uploadBtn).addComponent(cancelBtn))
				.addContainerGap());
		
		contentPane.setLayout(nLayout);
		
		 this.setSize(500,280);
		 this.setTitle(bundle.getString("FirmwareUploadWindow.Title"));
		
		 UiUtil.setWindowCenter(this, chooseFirmwareFileWindow.getFirmwareMainWindow().getMainScreen());
		 
		 // Runs last so every field the handler can reach through the getters is already built.
		 // The handler instance is not kept here.
		 new UploadFirmwareEventHandler(this);
	}

	public ChooseFirmwareFileWindow getChooseFirmwareFileWindow() {
		return chooseFirmwareFileWindow;
	}

	public void setChooseFirmwareFileWindow(
			ChooseFirmwareFileWindow chooseFirmwareFileWindow) {
		this.chooseFirmwareFileWindow = chooseFirmwareFileWindow;
	}

	/**
	 * Returns the same area as getNoteText.
	 */
	public JTextArea getNote() {
		return noteText;
	}

	public JButton getUploadBtn() {
		return uploadBtn;
	}

	/**
	 * Replacing the field does not swap the button already placed in the layout; the same holds
	 * for the other setters.
	 */
	public void setUploadBtn(JButton uploadBtn) {
		this.uploadBtn = uploadBtn;
	}

	public JButton getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(JButton cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public JTextPane getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(JTextPane errorMsg) {
		this.errorMsg = errorMsg;
	}

	public JTextArea getNoteText() {
		return noteText;
	}

	public void setNoteText(JTextArea noteText) {
		this.noteText = noteText;
	}
	
	
}
