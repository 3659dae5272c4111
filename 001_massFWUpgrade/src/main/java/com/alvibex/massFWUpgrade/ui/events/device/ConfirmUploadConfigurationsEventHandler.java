/*
 * Runs configuration retrieval for the selected devices from the upload-configurations
 * confirmation window. OK marks the devices Running, opens a GetConfigProgressWindow and runs
 * deviceService.createUnitMassFM on a SwingWorker thread while the main window's progress thread
 * tracks the same ids. When the worker finishes, done() runs on the event thread, closes the
 * progress window, resets the devices to NotStart and, if rows came back and the shared progress
 * flag still reads Running, sets the flag to Cancel and shows the rows in a GetConfigWindow.
 * Cancel just closes the window.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmUploadConfigurationsWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.DeviceMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.GetConfigProgressWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.GetConfigWindow;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmUploadConfigurationsEventHandler {
    private ConfirmUploadConfigurationsWindow cucw;
    /**
     * Cached from the confirmation window so the handlers can refresh the table after this window
     * is disposed.
     */
    private DeviceMainWindow dmw;
    private GetConfigProgressWindow gcpw;
    Logger logger = LoggerFactory.getLogger(ConfirmUploadConfigurationsEventHandler.class);

    public ConfirmUploadConfigurationsEventHandler(final List<Integer> allSelectRpcIds,ConfirmUploadConfigurationsWindow cucw) {
        this.cucw = cucw;
        this.dmw = this.cucw.getDeviceMainWindow();
        this.cucw.getOkBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
                deviceService.setStatus(allSelectRpcIds,MassFMUpgradeEnums.DeviceStatus.Running.type);
                // Created before the worker starts, so done() always has a window to dispose.
                gcpw = new GetConfigProgressWindow(cucw, allSelectRpcIds);
            	SwingWorker<Vector<Vector>, Void> worker = new SwingWorker<Vector<Vector>, Void>() {

                    @Override
                    protected Vector<Vector> doInBackground() throws Exception {
                        Vector<Vector> data;
                        logger.info("Retrieve configuration started");
                        data = deviceService.createUnitMassFM(allSelectRpcIds);
                        logger.info("Retrieve configuration completed\n");
                        return data;
                    }

                    protected void done() {
                        gcpw.dispose();
                        deviceService.setStatus(allSelectRpcIds,MassFMUpgradeEnums.DeviceStatus.NotStart.type);
                        try {
                            // get() rethrows a background failure as ExecutionException, which is
                            // only printed; the table is still refreshed afterwards.
                            Vector<Vector> data = get();
                            if ((data != null) && (data.size() > 0)) {
                            	// The progress window's Abort button sets the flag to Cancel, in
                            	// which case the result dialog is skipped.
                            	if(DeviceEventHandler.getProgressFlag(allSelectRpcIds)==MassFMUpgradeEnums.DeviceStatus.Running.name){
                            	    GetConfigWindow dialog = new GetConfigWindow(data, dmw);
                                    // The flag is set to Cancel before the dialog is shown,
                                    // marking the run as finished for anything reading the flag.
                                    DeviceEventHandler.setProgressFlag(allSelectRpcIds, MassFMUpgradeEnums.DeviceStatus.Cancel.name);
                            		dialog.setVisible(true);
                            	};
                            }
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        } catch (ExecutionException e1) {
                            e1.printStackTrace();
                        }
                        dmw.initializeTable();
                    }
                };
                // Order: refresh the table to show Running, start the worker, start the progress
                // thread, then show the progress window and close the confirmation.
                dmw.initializeTable();
                worker.execute();
                dmw.getDeviceEvent().startProgressThread(allSelectRpcIds);

                gcpw.setVisible(true);
                dmw.getMainScreen().setResizable(true);
                cucw.dispose();
            }
        });

        // Cancel closes the window without changing any device status.
        this.cucw.getCancelBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cucw.dispose();
            }
        });
    }
}
