/*
 * Builds a modal confirmation dialog with no window decorations, showing a warning icon, a message
 * and OK and Cancel buttons, with all text taken from the shared resource bundle. The caller
 * passes device ids, configuration ids and the owning DeviceMainWindow. These are stored and
 * exposed through getters, and the dialog itself is handed to the event handler created near the
 * end of the constructor. Nothing is returned from the dialog; any action on the stored ids
 * happens outside this class.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.ui.events.device.ConfirmResetToFactoryDefaultsDeviceEventHandler;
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

public class ConfirmResetToFactoryDefaultsDeviceWindow extends JDialog {

    private static final long serialVersionUID = -5597219692008509641L;

    private JPanel contentPane = new JPanel();
    private JButton okBtn;
    private JButton cancelBtn;
    private List<Integer> deviceIds;
    private List<Integer> configIds;
    private DeviceMainWindow deviceMainWindow;
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    public ConfirmResetToFactoryDefaultsDeviceWindow(List<Integer> deviceIds, List<Integer> configIds, DeviceMainWindow deviceMainWindow) {
        // Modal, with the main screen as owner, so setVisible(true) blocks the caller until the
        // dialog is disposed.
        super(deviceMainWindow.getMainScreen(), true);
        this.deviceIds = deviceIds;
        this.configIds = configIds;
        this.deviceMainWindow = deviceMainWindow;
        // Without decorations there is no title bar or close box, so the dialog's own buttons are
        // the visible way out; DISPOSE_ON_CLOSE still governs a close request from the system.
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        // The one-pixel line border in the look and feel's nimbusBorder colour takes the place of
        // the empty border just set, giving the undecorated dialog a visible edge.
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        okBtn = new JButton(bundle.getString("Button.OK"));

        cancelBtn = new JButton(bundle.getString("Button.Cancel"));

        JLabel label = new JLabel();
        // Paints the look and feel's warning icon into a transparent 32 by 32 image. UIManager.get
        // returns null when no painter is registered under that key, so this needs Nimbus to be
        // active, or the paint call throws NullPointerException.
        BufferedImage buff1 = new BufferedImage(32, 32,BufferedImage.TYPE_INT_ARGB);
        Graphics2D graph = buff1.createGraphics();
        ((Painter) UIManager.get("OptionPane[Enabled].warningIconPainter")).paint(graph, null, 32, 32);
        label.setIcon(new ImageIcon(buff1));

        JTextPane text = new JTextPane();
        // Read-only and unfocusable, so the message acts like a label that can wrap over several
        // lines.
        text.setFocusable(false);
        text.setEditable(false);
        text.setText(bundle.getString("ConfirmResetToFactoryDefaultsDeviceWindow.Text"));


        GroupLayout l = new GroupLayout(contentPane);
        // Adds the default gap between the components and the panel edges.
        l.setAutoCreateContainerGaps(true);

        // The icon and message sit side by side at the leading edge, and the two buttons form a
        // row aligned to the trailing edge.
        l.setHorizontalGroup(
                l.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.LEADING,
                                l.createSequentialGroup()
                                        .addComponent(label)
                                        .addComponent(text)
                        )
                        .addGroup(GroupLayout.Alignment.TRAILING,
                                l.createSequentialGroup()
                                        .addComponent(okBtn)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(cancelBtn)
                        )
        );
        
    	// From top to bottom: the icon and message row, an unrelated-size gap, then both buttons
    	// on one row.
    	l.setVerticalGroup(
    				l.createSequentialGroup()
                    .addGroup(
			    		l.createSequentialGroup()
                        .addGroup(l.createParallelGroup().addComponent(label).addComponent(text))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(l.createParallelGroup().addComponent(okBtn).addComponent(cancelBtn))
                    )
        );

        contentPane.setLayout(l);
        // Uses a fixed 300 by 200 size instead of pack, and resizing is off, so the translated
        // message and buttons must fit inside this area.
        setSize(300, 200);
        setResizable(false);
        setTitle(bundle.getString("ConfirmResetToFactoryDefaultsDeviceWindow.Title"));
        // Created after both buttons and the id lists are assigned, so anything the handler reads
        // through the getters is already filled in. The dialog keeps no reference to the handler.
        new ConfirmResetToFactoryDefaultsDeviceEventHandler(this);
        
        // Runs after setSize, so any placement worked out from this dialog's size sees the final
        // 300 by 200.
        UiUtil.setWindowCenter(this, deviceMainWindow.getMainScreen());
    }

    public JButton getOkBtn() {
        return okBtn;
    }

    public void setOkBtn(JButton okBtn) {
        this.okBtn = okBtn;
    }

    public JButton getCancelBtn() {
        return cancelBtn;
    }

    public void setCancelBtn(JButton cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    /**
     * Returns the caller's list as it was stored, with no copy made.
     */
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

	/**
	 * The configuration ids passed in at construction, exposed next to the device ids for whoever
	 * handles the buttons.
	 */
	public List<Integer> getConfigIds() {
		return configIds;
	}

	public void setConfigIds(List<Integer> configIds) {
		this.configIds = configIds;
	}

}
