/*
 * Runs the upload-details dialog that follows file selection. It takes the parsed firmware, source
 * file and main window from the selection window, and caps the note at 300 characters. On Upload
 * it copies the file into the firmware folder under a time-stamped name, checks the copy, then
 * saves the firmware record and refreshes the firmware table.
 */
package com.alvibex.massFWUpgrade.ui.events.firmware;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.ui.screens.firmware.FirmwareMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.firmware.UploadedFirmwareWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.MFWUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

public class UploadFirmwareEventHandler {
	FirmwareService firmwareService = BeanFactory.getBean(FirmwareService.class);
	private FirmwareMainWindow fmw;
	private UploadedFirmwareWindow ufw;
	private File firmwareFile;
	private Firmware firmware;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	public UploadFirmwareEventHandler(final UploadedFirmwareWindow ufw) {
		this.ufw = ufw;
		firmwareFile = ufw.getChooseFirmwareFileWindow().getFirmwareFile();
		firmware = ufw.getChooseFirmwareFileWindow().getFirmware();
		fmw = ufw.getChooseFirmwareFileWindow().getFirmwareMainWindow();

		ufw.getNote().addKeyListener(new KeyListener(){
			public void keyTyped(KeyEvent e)
			{
				String str = ufw.getNoteText().getText();
				// When a keystroke finds 300 or more characters, the last one is cut, holding the
				// note near the 300 limit that upload checks again.
				if(str.length() >= 300)
				{
					int end = str.length()-1;
					ufw.getNoteText().setText(str.substring(0,end));
				}

			}
			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
			}
		});

		ufw.getUploadBtn().addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Current milliseconds make names differ between uploads of one firmware; for name
				// 'fwA' at time 12345 the file is 'fwA12345.epm'.
				String fname = firmware.getName() + Calendar.getInstance().getTimeInMillis() + ".epm";
				String path = MFWUtil.getCurrentRootPath() + "firmware/" + fname;    
				//copy the chosen file into the firmware folder
					Copy(firmwareFile, path);
					// Copy reports no failure, so the result is judged by size: a missing copy has
					// length 0 and fails here unless the source is empty too.
					if(!firmwareFile.exists() || new File(path).length() != firmwareFile.length())
					{
						ufw.getErrorMsg().setText(bundle.getString("UnableToUpload"));
						return;
					}

					String str = ufw.getNoteText().getText();
					if(str.length() > 300)
					{
						ufw.getErrorMsg().setText(bundle.getString("InvalidNoteField"));
						return;
					}
					// The window closes before the record is saved, and only the file name
					// relative to the firmware folder goes into filepath.
					ufw.dispose(); 

					firmware.setFilepath(fname);
					firmware.setNote(str);
					firmware.setUploadtime(new Date());
					//add this file into database
					firmwareService.saveFirmware(firmware);
					fmw.initializeTable();
			}
		});



		ufw.getCancelBtn().addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				ufw.dispose();                
			}

		});
	}
	
	 public static  void  Copy(File oldfile,String newPath) 
	 {  
	  int bytesum=0;  
	  int byteread=0;  
	  try { 
	   if(oldfile.exists()){//file exist
		// Bytes stream through a 1024-byte buffer; any exception is printed and swallowed, leaving
		// the caller's size check to catch it.
		InputStream inStream=new FileInputStream(oldfile);  
	    FileOutputStream fs=new FileOutputStream(newPath);  
	    byte[] buffer=new byte[1024];  
	    while((byteread=inStream.read(buffer))!=-1){  
	     bytesum+=byteread;  
	      fs.write(buffer,0,byteread);  
	    }  
	    inStream.close();  
	    fs.close();  
	   }  
	  }  
	  catch(Exception e)
	  {  
		  e.printStackTrace();  
	  }  

	 }  

}
