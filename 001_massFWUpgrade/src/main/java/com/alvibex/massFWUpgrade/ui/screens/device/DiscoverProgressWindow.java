/*
 * Builds a modal progress dialog with no window decorations, opened over a DiscoverDeviceWindow,
 * showing an information icon, a message that can be changed and an OK button. It also holds state
 * for a discovery run: the ids given at construction, a device list, a thread reference and the
 * event handler, which other code reads and replaces through the getters and setters. setMessage
 * rewrites the text in place. The DiscoverProgressEventHandler is built last, from the dialog and
 * the ids, and kept so callers can reach it.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.ui.events.device.DiscoverProgressEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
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

public class DiscoverProgressWindow extends JDialog {

    private static final long serialVersionUID = -7469116035794849776L;

    private JPanel contentPane = new JPanel();
    private JButton okBtn;
    private JButton abortBtn;
    private JTextPane messageText;
    private List<Map<String, String>> devices;
    private List<Integer> ids;
    /**
     * Package-private, and looked up from BeanFactory once, when the dialog is constructed.
     */
    DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
    /**
     * The discovery window that owns this dialog, assigned through setDdw in the constructor.
     */
    private DiscoverDeviceWindow ddw;
    private DiscoverProgressEventHandler handler;
    /**
     * Holds whatever thread is handed in through setProgressThread. Nothing in this class creates
     * or starts it, so it stays null until set.
     */
    private Thread thread;

    public DiscoverProgressWindow(DiscoverDeviceWindow discoverWindow, List<Integer> ids) {
        // Owned by the discovery window, not the main screen, so it stays above that window and
        // blocks its caller while shown.
        super(discoverWindow, true);
        this.setDdw(discoverWindow);
        this.ids = ids;
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        okBtn = new JButton(bundle.getString("Button.OK"));
        // The action commands are the localized labels, so a listener comparing getActionCommand
        // with the same bundle.getString call gets a match in any locale.
        okBtn.setActionCommand(bundle.getString("Button.OK"));

        abortBtn = new JButton(bundle.getString("Button.Abort"));
        abortBtn.setActionCommand(bundle.getString("Button.Abort"));
        JLabel label = new JLabel();
        BufferedImage buff1 = new BufferedImage(32, 32,BufferedImage.TYPE_INT_ARGB);
        Graphics2D graph = buff1.createGraphics();
        ((Painter) UIManager.get("OptionPane[Enabled].informationIconPainter")).paint(graph, null, 32, 32);
        // Paints the information icon at 32 by 32. This throws if Nimbus is not active and the
        // painter lookup returns null.
        label.setIcon(new ImageIcon(buff1));

        JTextPane text = new JTextPane();
        text.setFocusable(false);
        text.setEditable(false);
        text.setText(bundle.getString("DiscoverProgressWindow.Item") + "      ");
        // Kept in messageText so getMessage and setMessage work on this same pane after
        // construction.
        messageText = text;
        GroupLayout l = new GroupLayout(contentPane);
        l.setAutoCreateContainerGaps(true);

        // The icon and message sit side by side at the leading edge, and OK is aligned to the
        // trailing edge.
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
                        )
        );

        // The icon and message row comes first, then an unrelated-size gap, then the OK row.
        l.setVerticalGroup(
                l.createSequentialGroup()
                        .addGroup(l.createParallelGroup().addComponent(label).addComponent(text))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(l.createParallelGroup().addComponent(okBtn))
        );

        contentPane.setLayout(l);
        // Fixed at 300 by 200 and not resizable, so longer progress messages must fit this area.
        setSize(300, 200);
        setResizable(false);
        setTitle(bundle.getString("DiscoverProgressWindow.Title"));
        
        // Placed relative to the main screen reached through the discovery window's getDmw, not
        // relative to the discovery window that owns it.
        UiUtil.setWindowCenter(this, discoverWindow.getDmw().getMainScreen());
        // Runs last, so the handler sees every field above already set; its reference is kept for
        // getHandler.
        this.handler = new DiscoverProgressEventHandler(this, ids);
    }

	public List<Integer> getIds() {
		return ids;
	}
	public DiscoverProgressEventHandler getHandler() {
		return handler;
	}

	public void setHandler(DiscoverProgressEventHandler handler) {
		this.handler = handler;
	}

	public String getMessage() {
		return messageText.getText();
	}

	/**
	 * Replaces the whole text, including the initial bundle text set in the constructor.
	 */
	public void setMessage(String message) {
		messageText.setText(message);
	}

	public Thread getProgressThread() {
		return thread;
	}

	public void setProgressThread(Thread thread) {
		this.thread = thread;
	}
	
    public JButton getOkBtn() {
        return okBtn;
    }

    public void setOkBtn(JButton okBtn) {
        this.okBtn = okBtn;
    }

    public JButton getAbortBtn() {
        return abortBtn;
    }

    public void setAbortBtn(JButton abortBtn) {
        this.abortBtn = abortBtn;
    }
    
	/**
	 * Null until setDevices is called; the list given there is stored as it is.
	 */
	public List<Map<String, String>> getDevices() {
		return devices;
	}
	public void setDevices(List<Map<String, String>> devices) {
		this.devices = devices;
	}


	public DiscoverDeviceWindow getDdw() {
		return ddw;
	}


	public void setDdw(DiscoverDeviceWindow ddw) {
		this.ddw = ddw;
	}
}
