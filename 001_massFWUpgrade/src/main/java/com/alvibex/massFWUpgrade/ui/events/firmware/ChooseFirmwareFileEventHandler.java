/*
 * Drives the firmware-selection dialog: the browse button lets the user pick an .epm file, and OK
 * checks the chosen file's name, parses it and rejects firmware the service already holds. On
 * success it hands the parsed firmware and file to a new upload window and closes this one. The
 * chosen file is kept in a static field, so every handler instance shares it and it survives from
 * one dialog to the next.
 */
package com.alvibex.massFWUpgrade.ui.events.firmware;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.ParseFM;
import com.alvibex.massFWUpgrade.ui.screens.firmware.ChooseFirmwareFileWindow;
import com.alvibex.massFWUpgrade.ui.screens.firmware.UploadedFirmwareWindow;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import javax.swing.JFileChooser;

/**
 * Choose firmware file event handler.
 * 
 */
public class ChooseFirmwareFileEventHandler {
	private ChooseFirmwareFileWindow cffw;
	String searchPath;
	String firmwarePath = "";
	/**
	 * Also used as the chooser's start location next time; setCurrentDirectory treats a
	 * non-directory file as its parent folder and null as the default directory.
	 */
	static File firmwareFile;//choose firmware
	FirmwareService firmwareService = BeanFactory
	.getBean(FirmwareService.class);

	public ChooseFirmwareFileEventHandler(final ChooseFirmwareFileWindow cffw) {
		this.cffw = cffw;

		/* browse the firmware file */
		cffw.getBrowseFileBtn().addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				//support files ending with epm
				String[] filterArr = { ".epm" };
				JFileChooser fil = new com.alvibex.massFWUpgrade.ui.events.firmware.MyFileChooser();

				fil.setControlButtonsAreShown(true);
				fil.setFileFilter(new com.alvibex.massFWUpgrade.ui.events.firmware.SimpleFileFilter(filterArr,"*.epm"));
				// Removing the accept-all filter leaves only .epm files and directories listed.
				fil.setAcceptAllFileFilterUsed(false);
				fil.setCurrentDirectory(firmwareFile);

				if (fil.showOpenDialog(cffw) == JFileChooser.APPROVE_OPTION)
				{
					File file = fil.getSelectedFile();
					searchPath = file.getPath();
					cffw.getChooseFileText().setText(searchPath);
					firmwareFile = new File(searchPath);
				}
				// Runs whether the dialog was approved or cancelled, clearing any earlier
				// validation message.
				cffw.getErrorMsgText().setText("");

			}
		});

		cffw.getOkBtn().addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Because the field is static, a file chosen in an earlier dialog also passes this
				// check.
				if (firmwareFile == null) 
				{
					cffw.getErrorMsgText().setText(SysErrorMsg.fileSeletedRequired());
				}
				else
				{
					Firmware fw = new Firmware();
					String name = firmwareFile.getName();
					// A name under five characters ends the handler with no message; 'a.epm' has
					// five and passes.
					if(name.length()<5 ){ 
						return;
					}
					//name ASCII
					CharsetEncoder encoder = Charset.forName("US-ASCII").newEncoder();  
					if( !encoder.canEncode(name)){
						cffw.getErrorMsgText().setText(SysErrorMsg.non_ASCIICharacters());
						return;
					}
					
				
					// Any exception while parsing or checking, such as one from a malformed file,
					// is reported as invalid firmware.
					try 
					{
						ParseFM pfm = new ParseFM();
						fw = pfm.processRPCFW(firmwareFile, cffw.getDeviceOnlyChk().isSelected());
						if(firmwareService.isExisted(fw))
						{
							cffw.getErrorMsgText().setText(SysErrorMsg.uploadExistedFirmware());
							
						}
						else
						{
							// Firmware and file are stored on this window before the upload window
							// is built from it, since the upload handler reads them back through
							// it.
							cffw.setFirmware(fw);
							cffw.setFirmwareFile(firmwareFile);
							UploadedFirmwareWindow uf = new com.alvibex.massFWUpgrade.ui.screens.firmware.UploadedFirmwareWindow(cffw);
							uf.setVisible(true);
							cffw.dispose();
						}

					}
					catch (Exception exp)
					{
						cffw.getErrorMsgText().setText(SysErrorMsg.uploadInvalidFirmware());
						return;
					}

				}
			}
		});
		
		cffw.getCancelBtn().addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				cffw.dispose();
			}
		});

	}

}
