/*
 * Saves one set of SNMP community strings and OBWI credentials to all devices selected in the
 * set-security window. Save reads the fields, runs validate, which writes the first problem into
 * the window's error pane and stops the save, and only then calls
 * DeviceService.updateDeviceSecurity for each device id before closing the window. Cancel closes
 * the window without saving anything.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.ui.screens.device.SetSecurityWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTextPane;

public class SetSecurityEventHandler {
    private SetSecurityWindow security;
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    public SetSecurityEventHandler(SetSecurityWindow security) {
        this.security = security;
        this.security.getSaveBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<Integer> deviceIds = security.getDeviceIds();
                String readCommunity = security.getReadCommunityText().getText();
                String writeCommunity = security.getWriteCommunityText().getText();
                String obwiUserName = security.getObwiUsernameText().getText();
                // The password field returns a char array, which is turned into a String to store
                // on each device.
                String obwiPassword = String.valueOf(security.getObwiPassword().getPassword());
                JTextPane errorMessage = security.getErrorMessage();
                // On a validation failure the window stays open with the message shown and nothing
                // is saved.
                if(!validate(errorMessage)){
                    return;
                }
                // Each device gets a Device carrying only its id and the four credential values,
                // so one update call is made per selected id; an empty id list saves nothing but
                // still closes the window.
                for (int i = 0; i < deviceIds.size(); i++) {
                    Device device = new Device();
                    device.setId(deviceIds.get(i));
                    device.setReadCommunity(readCommunity);
                    device.setWriteCommunity(writeCommunity);
                    device.setObwiUsername(obwiUserName);
                    device.setObwiPassword(obwiPassword);
                    DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
                    deviceService.updateDeviceSecurity(device);
                }
                security.dispose();
            }
        });

        this.security.getCancelBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                security.dispose();
            }
        });
    }

    /**
     * Rereads the fields and checks them in a fixed order: read community, write community, user
     * name, password, confirmation, then that password and confirmation match. It returns at the
     * first failure, so only one message shows; for example, with both communities empty, only the
     * read community message appears. The emptiness checks are exact, so a field holding just a
     * space passes.
     */
    private boolean validate(JTextPane errorMessage) {
        boolean result = true;
        String readCommunity = security.getReadCommunityText().getText();
        String writeCommunity = security.getWriteCommunityText().getText();
        String obwiUserName = security.getObwiUsernameText().getText();
        String obwiPassword = String.valueOf(security.getObwiPassword().getPassword());
        String verifyConfirmPassword = String.valueOf(security.getObwiPasswordConfirm().getPassword());
        if (readCommunity.equals("")) {
            errorMessage.setText(SysErrorMsg.getRequiredField(bundle.getString("SetSecurityWindow.Label.ReadCommunity")));
            return false;
        }
        if (writeCommunity.equals("")) {
            errorMessage.setText(SysErrorMsg.getRequiredField(bundle.getString("SetSecurityWindow.Label.WriteCommunity")));
            return false;
        }
        if (obwiUserName.equals("")) {
            errorMessage.setText(SysErrorMsg.getRequiredField(bundle.getString("SetSecurityWindow.Label.OBWIUserName")));
            return false;
        }
        if (obwiPassword.equals("")) {
            errorMessage.setText(SysErrorMsg.getRequiredField(bundle.getString("SetSecurityWindow.Label.OBWIPassword")));
            return false;
        }
        if (verifyConfirmPassword.equals("")) {
            errorMessage.setText(SysErrorMsg.getRequiredField(bundle.getString("SetSecurityWindow.Label.ConfirmOBWIPassword")));
            return false;
        }
        if (!obwiPassword.equals(verifyConfirmPassword)) {
            errorMessage.setText(SysErrorMsg.verifyConfirmPassword());
            return false;
        }
        // Reached only when every check passed; result is never changed from true.
        return result;
    }

}
