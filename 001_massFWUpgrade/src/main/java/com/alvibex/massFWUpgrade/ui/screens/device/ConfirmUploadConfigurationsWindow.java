/*
 * Builds a modal confirmation dialog with no window decorations, showing a warning icon, a bundle
 * message and OK and Cancel buttons, in the same layout as the factory-reset confirmation in this
 * package. The configuration ids go straight into the event handler built at the end of the
 * constructor, together with the dialog. The owning DeviceMainWindow is kept and exposed through a
 * getter. All visible text comes from the shared resource bundle.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.ui.events.device.ConfirmUploadConfigurationsEventHandler;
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

public class ConfirmUploadConfigurationsWindow extends JDialog {

    private static final long serialVersionUID = -5597219692008509641L;

    private JPanel contentPane = new JPanel();
    private JButton okBtn;
    private JButton cancelBtn;
    private List<Integer> configIds;
    private DeviceMainWindow deviceMainWindow;
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    public ConfirmUploadConfigurationsWindow(List<Integer> configIds, DeviceMainWindow deviceMainWindow) {
        // Modal over the main screen, so the caller blocks in setVisible(true) until the dialog is
        // disposed.
        super(deviceMainWindow.getMainScreen(), true);
        this.deviceMainWindow = deviceMainWindow;
        // There is no title bar or close box; DISPOSE_ON_CLOSE still governs a close request from
        // the system.
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        // The line border in the nimbusBorder colour takes the place of the empty border, so the
        // undecorated dialog has a visible edge.
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        okBtn = new JButton(bundle.getString("Button.OK"));

        cancelBtn = new JButton(bundle.getString("Button.Cancel"));

        JLabel label = new JLabel();
        BufferedImage buff1 = new BufferedImage(32, 32,BufferedImage.TYPE_INT_ARGB);
        Graphics2D graph = buff1.createGraphics();
        ((Painter) UIManager.get("OptionPane[Enabled].warningIconPainter")).paint(graph, null, 32, 32);
        label.setIcon(new ImageIcon(buff1));

        JTextPane text = new JTextPane();
        // Read-only and unfocusable, so the pane works as a wrapping label.
        text.setFocusable(false);
        text.setEditable(false);
        text.setText(bundle.getString("ConfirmUploadConfigurationsWindow.Text"));


        GroupLayout l = new GroupLayout(contentPane);
        l.setAutoCreateContainerGaps(true);

        // The icon and message are leading-aligned side by side, and the buttons sit on a row
        // aligned to the trailing edge.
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
        
    	// The icon and message row comes first, then an unrelated-size gap, then both buttons on
    	// one row.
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
        // Fixed at 300 by 200 and not resizable, so the translated text must fit.
        setSize(300, 200);
        setResizable(false);
        setTitle(bundle.getString("ConfirmUploadConfigurationsWindow.Title"));
        // Gets the configuration ids directly, plus the dialog, whose getters give it access to
        // the buttons. It is created after both buttons exist, and no reference to it is kept
        // here.
        new ConfirmUploadConfigurationsEventHandler(configIds, this);
        
        // Called after setSize, so any placement based on this dialog's size uses 300 by 200.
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

	public List<Integer> getConfigIds() {
		return configIds;
	}

	public void setConfigIds(List<Integer> configIds) {
		this.configIds = configIds;
	}

	/**
	 * The owner window given at construction; its main screen is also this dialog's modal owner.
	 */
	public DeviceMainWindow getDeviceMainWindow() {
		return deviceMainWindow;
	}

	public void setDeviceMainWindow(DeviceMainWindow deviceMainWindow) {
		this.deviceMainWindow = deviceMainWindow;
	}

}
