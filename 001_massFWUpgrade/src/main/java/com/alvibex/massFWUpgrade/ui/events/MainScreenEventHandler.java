/*
 * Wires the main screen's interactions. The help link shows a hand cursor on hover and, when
 * released, opens the user guide through the Windows shell. Releasing the mouse on the tab pane
 * refreshes the buttons of the selected tab's window and highlights that tab. A global key
 * dispatcher turns Enter on a focused plain JButton into a click of that button.
 */
package com.alvibex.massFWUpgrade.ui.events;

import com.alvibex.massFWUpgrade.ui.screens.MainScreen;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.ResUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.FocusManager;
import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainScreenEventHandler {

	private MainScreen ms;
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public MainScreenEventHandler(final MainScreen screen) {
		this.ms = screen;
		ms.getHelpLink().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				String helpDocPath = ResUtil.getHelpDocPath();
				String osName = "";
				String cmd = "";
				osName = System.getProperties().getProperty("os.name");
				logger.info("OS name is "+osName);
				// The shell command is built only for OS names starting with "Win" or "win".
				if((osName != null && osName.startsWith("Win")) || osName.startsWith("win")){
					// "start" opens the guide with its associated application. The quoted first
					// argument is the window title, which keeps start from taking the quoted path
					// as the title.
					cmd="cmd /c start /b \"MCT User Guide\" call \"" + helpDocPath + "\"";
				}
				try {
					Process p=Runtime.getRuntime().exec(cmd);
					logger.info("Open user guide document "+helpDocPath);
					if(p!=null){
						// waitFor blocks the listener until the shell exits, and only exit value 1
						// is logged as a failure.
						if(p.waitFor()!=0){
							if (p.exitValue() == 1){
								logger.info("Could not open user guide.");
							}
						}
					}
				} catch (IOException e1) {
					logger.info("Could not open user guide.");
					e1.printStackTrace();
				} catch (InterruptedException e2) {
					logger.info("Could not open user guide.");
					e2.printStackTrace();
				}

			}

			@Override
			public void mouseEntered(MouseEvent e) {
				ms.setCursor(Cursor
						.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				ms.setCursor(Cursor.getDefaultCursor());
			}

		});

		ms.getTabPane().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				int selectedTabIndex = screen.getTabPane().getSelectedIndex();
				// The selected index is compared with the TabType values, so those values must
				// match the order of the tabs.
				if (MassFMUpgradeEnums.TabType.Device.type == selectedTabIndex) {
					ms.getDeviceMainWindow().updateButtons();
				} else if (MassFMUpgradeEnums.TabType.Mapping.type == selectedTabIndex) {
					ms.getMappingMainWindow().updateButtons();
				} else if (MassFMUpgradeEnums.TabType.Firmware.type == selectedTabIndex) {
					ms.getFirmwareMainWindow().updateButtons();
				} else if (MassFMUpgradeEnums.TabType.Task.type == selectedTabIndex) {
					ms.getTaskMainWindow().updateButtons();
				}
				// The highlight is applied on every release, including releases that match none of
				// the four tabs.
				screen.setTabPaneTextColorHighlight(selectedTabIndex);
			}
		});
		
		/**
		 * Support "Enter" key event 
		 */
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher(){    
            public boolean dispatchKeyEvent(KeyEvent e){    
                 // Only KEY_PRESSED for Enter is handled, so a single key press fires one click
                 // and the release fires none.
                 if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER){    
	              	  Component c = FocusManager.getCurrentManager().getActiveWindow().getFocusOwner();
	                    //get the focused component    
				 	  if(c!=null){
				 		 String componentClassName = c.getClass().getName().toString();
					 		// The class name must match exactly, so subclasses of JButton are not
					 		// clicked.
					 		if(componentClassName !=null && componentClassName.equals("javax.swing.JButton")){
								JButton button = (JButton) c;
								//Issue a button action to this button    
								button.doClick();
					 		}
					 }
                 }    
                // Returning false lets the event continue through normal dispatch, so the focused
                // component still receives the Enter key.
                return false;
           }	    
      });
		
	}
}
