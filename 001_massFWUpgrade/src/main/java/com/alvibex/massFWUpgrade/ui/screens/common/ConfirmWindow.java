/*
 * Builds a confirmation dialog from a bundle prefix. The constructor reads the texts, creates the
 * buttons, paints the look-and-feel warning icon into an image, and lays out the icon and text
 * above a right-aligned button row. It then fixes the size and centers the dialog on the main
 * screen. A subclass passes its prefix to this constructor and attaches its handler after it
 * returns; the dialog is not shown here.
 */
package com.alvibex.massFWUpgrade.ui.screens.common;

import com.alvibex.massFWUpgrade.ui.screens.MainScreen;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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

/**
 * Modal, undecorated confirmation dialog with a warning icon, a text and OK/Cancel buttons. Its
 * title and text come from the bundle keys "<name>.Title" and "<name>.Text"; the subclass attaches
 * its event handler, which reaches the buttons through the getters.
 */
public abstract class ConfirmWindow extends JDialog {
    private static final long serialVersionUID = 1L;

    private JPanel contentPane = new JPanel();
    private JButton okBtn;
    private JButton cancelBtn;

    protected ConfirmWindow(MainScreen mainScreen, String name) {
        // True makes the dialog modal, so showing it blocks input to the main screen until it
        // closes.
        super(mainScreen, true);
        ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
        // Undecorated, so there is no title bar; the line border below marks its edges.
        setUndecorated(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPane, BorderLayout.CENTER);
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));
        okBtn = new JButton(bundle.getString("Button.OK"));
        cancelBtn = new JButton(bundle.getString("Button.Cancel"));

        JLabel icon = new JLabel();
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D imgGraph = img.createGraphics();
        ((Painter) UIManager.get("OptionPane[Enabled].warningIconPainter")).paint(imgGraph, null, 32, 32);
        icon.setIcon(new ImageIcon(img));

        // Not focusable or editable, so the text only displays and focus stays with the buttons.
        JTextPane text = new JTextPane();
        text.setFocusable(false);
        text.setEditable(false);
        text.setText(bundle.getString(name + ".Text"));

        GroupLayout layout = new GroupLayout(contentPane);
        layout.setAutoCreateContainerGaps(true);
        // The icon and text share a row at the left; the TRAILING group pushes OK and Cancel to
        // the right edge.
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
                    .addGroup(layout.createParallelGroup()
                        .addComponent(icon)
                        .addComponent(text))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup()
                        .addComponent(okBtn)
                        .addComponent(cancelBtn))
                );
        contentPane.setLayout(layout);

        // Size is fixed before centering so the centering uses the final size.
        setSize(300, 200);
        setResizable(false);
        setTitle(bundle.getString(name + ".Title"));
        UiUtil.setWindowCenter(this, mainScreen);
    }

    public JButton getOkBtn() {
        return okBtn;
    }

    public JButton getCancelBtn() {
        return cancelBtn;
    }
}
