/*
 * Builds a modal, borderless dialog over a ConfirmUploadConfigurationsWindow that shows an
 * information icon, a localized configuration warning and an OK button. The constructor lays out
 * every component first. Only then does it create a GetConfigProgressEventHandler with this dialog
 * and the device ids, so the handler can reach the finished buttons through getOkBtn and
 * getAbortBtn. Centering uses the owner's DeviceMainWindow main screen, so that chain must be
 * non-null when the dialog is built.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.ui.events.device.GetConfigProgressEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class GetConfigProgressWindow extends JDialog {
    private static final long serialVersionUID = 3302214296050551309L;
    private final JPanel contentPane = new JPanel();
    private JButton okBtn;
    private JButton abortBtn;

    private JTextPane messageText;

    /**
     * Supplies the localized text for labels, action commands and the message; a key missing from
     * the bundle makes getString throw during construction.
     */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    private ConfirmUploadConfigurationsWindow cucw;
    private GetConfigProgressEventHandler handler;

    public GetConfigProgressWindow(ConfirmUploadConfigurationsWindow cucw, List<Integer> deviceIds) {
        // Modal: once shown, the owner window takes no input until this dialog is disposed.
        super(cucw, true);

        setCucw(cucw);

        setUndecorated(true);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(this.contentPane, BorderLayout.CENTER);

        // This line border replaces the empty border set above; inner padding comes from the
        // layout's automatic container gaps instead.
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        okBtn = new JButton(bundle.getString("Button.OK"));
        // The action command is the localized label, so listeners that compare commands must
        // compare against the same bundle string.
        okBtn.setActionCommand(bundle.getString("Button.OK"));

        abortBtn = new JButton(bundle.getString("Button.Abort"));
        abortBtn.setActionCommand(bundle.getString("Button.Abort"));

        JLabel lblEditor = new JLabel();
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Paints the look-and-feel's information icon into a 32 by 32 transparent image; if no
        // painter is registered under this key, the lookup yields null and painting throws.
        Painter<JComponent> painter = (Painter<JComponent>) UIManager.get("OptionPane[Enabled].informationIconPainter");
        painter.paint(g, null, img.getWidth(), img.getHeight());
        lblEditor.setIcon(new ImageIcon(img));

        messageText = new JTextPane();

        // Read-only and skipped by keyboard focus, so the pane acts as a multi-line label.
        messageText.setFocusable(false);
        messageText.setEditable(false);
        messageText.setText(bundle.getString("DeviceMainWindow.TextField.ConfigWarning"));

        GroupLayout gl_contentPane = new GroupLayout(contentPane);
        gl_contentPane.setAutoCreateContainerGaps(true);
        // Icon and text share one row; the OK button gets its own row aligned to the trailing
        // edge.
        gl_contentPane
            .setHorizontalGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.LEADING, gl_contentPane.createSequentialGroup().addComponent(lblEditor).addComponent(messageText))
                .addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup().addComponent(okBtn)));
        gl_contentPane
            .setVerticalGroup(
                gl_contentPane.createSequentialGroup()
                    .addGroup(gl_contentPane.createParallelGroup().addComponent(lblEditor).addComponent(messageText))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(gl_contentPane.createParallelGroup().addComponent(okBtn)));


        contentPane.setLayout(gl_contentPane);

        setSize(300, 200);
        setResizable(false);

        this.setTitle(bundle.getString("WarningDialog.Title"));

        // Comes after setSize so the positioning sees the final 300 by 200 size.
        UiUtil.setWindowCenter(this, cucw.getDeviceMainWindow().getMainScreen());

        // Created last so every component exists when the handler starts working with them.
        handler = new GetConfigProgressEventHandler(this, deviceIds);

    }

    public ConfirmUploadConfigurationsWindow getCucw() {
        return cucw;
    }

    public void setCucw(ConfirmUploadConfigurationsWindow cucw) {
        this.cucw = cucw;
    }

    public JButton getOkBtn() {
        return okBtn;
    }

    /**
     * Only swaps the stored reference; the button already in the layout stays on screen.
     */
    public void setOkBtn(JButton okBtn) {
        this.okBtn = okBtn;
    }

    public JButton getAbortBtn() {
        return abortBtn;
    }

    public void setAbortBtn(JButton abortBtn) {
        this.abortBtn = abortBtn;
    }

}
