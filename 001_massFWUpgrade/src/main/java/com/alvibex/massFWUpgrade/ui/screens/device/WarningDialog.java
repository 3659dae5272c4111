/*
 * Shows a modal, borderless warning dialog over a JFrame with a warning icon, the caller's message
 * in a read-only text pane, and an OK button whose listener disposes the dialog. Nothing is
 * exposed to other code. A caller only constructs the dialog and calls setVisible(true), which
 * blocks until the dialog is disposed, normally by OK. Bundle strings supply the button label and
 * title, while the message is shown as given.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class WarningDialog extends JDialog {
    private static final long serialVersionUID = 3302214296050551309L;
    private final JPanel contentPane = new JPanel();
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    public WarningDialog(String message, JFrame parent) {
        super(parent, true);
        setUndecorated(true);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        // Replaces the empty border set above; padding comes from the layout's automatic container
        // gaps.
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        JLabel lblEditor = new JLabel();
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Paints the warning icon into a 32 by 32 transparent image; a missing painter under this
        // key makes the paint call throw.
        Painter<JComponent> painter = (Painter<JComponent>)UIManager.get("OptionPane[Enabled].warningIconPainter");
        painter.paint(g, null, img.getWidth(), img.getHeight());
        lblEditor.setIcon(new ImageIcon(img));

        final JButton okBtn = new JButton(bundle.getString("Button.OK"));
        okBtn.setActionCommand(bundle.getString("Button.OK"));
        // Disposing ends the modal loop, so the caller's setVisible call returns.
        okBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }

            });
        
        
        JTextPane messageText = new JTextPane();
        // Unfocusable and read-only, so the message behaves like a label.
        messageText.setFocusable(false);
        messageText.setEditable(false);
        messageText.setText(message);

        GroupLayout groupLayout = new GroupLayout(contentPane);
        groupLayout.setAutoCreateContainerGaps(true);
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
                .addComponent(lblEditor)
                .addComponent(messageText)
                )
            .addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(okBtn))
            );
        // Icon and message share a row; OK follows after an unrelated gap, with an extra container
        // gap added at the bottom.
        groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
            .addGroup(groupLayout.createParallelGroup()
                .addComponent(lblEditor)
                .addComponent(messageText))
            .addPreferredGap(ComponentPlacement.UNRELATED)
            .addGroup(groupLayout.createParallelGroup()
                .addComponent(okBtn))
            .addContainerGap()
            );
        contentPane.setLayout(groupLayout);

        // The size is fixed at 300 by 200, so a longer message gets no extra room.
        setSize(300, 200);
        setResizable(false);

        this.setTitle(bundle.getString("WarningDialog.Title"));

        UiUtil.setWindowCenter(this, parent);
    }

}
