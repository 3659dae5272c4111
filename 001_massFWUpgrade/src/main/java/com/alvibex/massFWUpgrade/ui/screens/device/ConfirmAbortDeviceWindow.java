/*
 * Builds a modal dialog with no frame over the main screen, showing a warning icon, the localized
 * ConfirmAbortDeviceWindow.Text message and OK and Cancel buttons. The constructor stores the
 * device ids, the configuration ids and the parent DeviceMainWindow, lays out the panel, then
 * passes the finished dialog to ConfirmAbortDeviceEventHandler. The getters expose those values
 * and the buttons to whoever holds the dialog. Nothing here calls setVisible, so the caller shows
 * the dialog, and because it is modal that call blocks until the dialog closes.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.ui.events.device.ConfirmAbortDeviceEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ConfirmAbortDeviceWindow extends JDialog {
    private static final long serialVersionUID = -5597219692008509641L;

    private JPanel contentPane = new JPanel();
    private JButton okBtn;
    private JButton cancelBtn;
    private List<Integer> deviceIds;
    private List<Integer> configIds;
    private DeviceMainWindow deviceMainWindow;
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    public ConfirmAbortDeviceWindow(List<Integer> deviceIds, List<Integer> configIds, DeviceMainWindow deviceMainWindow) {
        // The true flag makes the dialog modal to the main screen frame, and a null
        // deviceMainWindow throws here before any field is set.
        super(deviceMainWindow.getMainScreen(), true);
        this.deviceIds = deviceIds;
        this.configIds = configIds;
        this.deviceMainWindow = deviceMainWindow;
        setUndecorated(true);// 去除边框
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(new BorderLayout());
        {
            contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            getContentPane().add(contentPane, BorderLayout.CENTER);
            // The panel keeps this line border in the Nimbus border color, which gives the
            // frameless dialog a visible outline.
            contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));
            okBtn = new JButton(bundle.getString("Button.OK"));
            cancelBtn = new JButton(bundle.getString("Button.Cancel"));

            JLabel icon = new JLabel();
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            // The Painter fetched on the next line exists only under the Nimbus look and feel;
            // under another one UIManager returns null and the paint call throws
            // NullPointerException. The Painter draws the warning icon into the transparent 32 by
            // 32 image.
            Graphics2D imgGraph = img.createGraphics();
            ((Painter) UIManager.get("OptionPane[Enabled].warningIconPainter")).paint(imgGraph, null, 32, 32);
            icon.setIcon(new ImageIcon(img));
            
            JTextPane text = new JTextPane();
            // The pane can be neither focused nor edited, so the message acts as a static label
            // and focus stays on the buttons.
            text.setFocusable(false);
            text.setEditable(false);
            text.setText(bundle.getString("ConfirmAbortDeviceWindow.Text"));
           
            GroupLayout layout = new GroupLayout(contentPane);
            layout.setAutoCreateContainerGaps(true);
            // The icon and text row aligns left, while the button row aligns TRAILING, so OK and
            // Cancel sit at the right edge with an unrelated-size gap between them.
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(icon)
                        .addComponent(text))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cancelBtn))
            );
            
            layout.setVerticalGroup(
                    layout.createSequentialGroup()
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup()
                                .addComponent(icon)
                                .addComponent(text))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup()
                            .addComponent(okBtn)
                            .addComponent(cancelBtn)))
                    );
             
            contentPane.setLayout(layout);

            // The handler is created only after both buttons exist, so getOkBtn and getCancelBtn
            // already return them; size, title and position are set afterwards.
            new ConfirmAbortDeviceEventHandler(this);
        }
        setSize(300, 200);
        setResizable(false);
        setTitle(bundle.getString("ConfirmDeleteDeviceWindow.Title"));
        // This runs after setSize, so any placement worked out from the dialog's size uses the
        // final 300 by 200.
        UiUtil.setWindowCenter(this, deviceMainWindow.getMainScreen());
    }

    public JButton getOkBtn() {
        return okBtn;
    }

    /**
     * This only swaps the field; the layout still holds the button built in the constructor.
     */
    public void setOkBtn(JButton okBtn) {
        this.okBtn = okBtn;
    }

    public JButton getCancelBtn() {
        return cancelBtn;
    }

    public void setCancelBtn(JButton cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    public List<Integer> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<Integer> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public DeviceMainWindow getDeviceMainWindow() {
        return deviceMainWindow;
    }

    public void setDeviceMainWindow(DeviceMainWindow deviceMainWindow) {
        this.deviceMainWindow = deviceMainWindow;
    }

    public List<Integer> getConfigIds() {
        return configIds;
    }

    public void setConfigIds(List<Integer> configIds) {
        this.configIds = configIds;
    }

}
