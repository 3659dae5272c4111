/*
 * Shows a modal message box with no window decorations: an information icon, text supplied by the
 * caller, and an OK button that disposes it. Unlike the other dialogs in this package it is left
 * resizable, and its title comes from the bundle before the layout is built.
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class DiscoverStatusDialog extends JDialog {

    private static final long serialVersionUID = 3302214296050551309L;

    private JPanel contentPane = new JPanel();
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
    public DiscoverStatusDialog(String text,JFrame jFrame) {
        // Modal over the given frame, so the caller waits in setVisible(true) until OK disposes
        // it.
        super(jFrame, true);
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("DiscoverStatus.Title"));
        getContentPane().setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        // The nimbusBorder line border takes the place of the empty border, giving the borderless
        // window an outline.
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        JButton okBtn = new JButton(bundle.getString("Button.OK"));
        // The only control on the dialog that closes it.
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                dispose();
            }
        });

        JLabel label = new JLabel();
        BufferedImage buff1 = new BufferedImage(32, 32,BufferedImage.TYPE_INT_ARGB);
        Graphics2D graph = buff1.createGraphics();
        ((Painter) UIManager.get("OptionPane[Enabled].informationIconPainter")).paint(graph, null, 32, 32);
        label.setIcon(new ImageIcon(buff1));

        JTextPane text1 = new JTextPane();
        text1.setFocusable(false);
        text1.setEditable(false);
        // The caller's text is shown exactly as passed, in a read-only pane that wraps.
        text1.setText(text);


        GroupLayout l = new GroupLayout(contentPane);
        l.setAutoCreateContainerGaps(true);

        // The icon and text sit side by side at the leading edge, and OK is aligned to the
        // trailing edge.
        l.setHorizontalGroup(
                l.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(GroupLayout.Alignment.LEADING,
                                l.createSequentialGroup()
                                        .addComponent(label)
                                        .addComponent(text1)
                        )
                        .addGroup(GroupLayout.Alignment.TRAILING, l.createSequentialGroup()
                                        .addComponent(okBtn)
                        )
        );

        // addContainerGap puts an extra gap above the icon row on top of the automatic container
        // gap. The OK button follows the text row with no preferred gap between them.
        l.setVerticalGroup(
                l.createParallelGroup()
                        .addGroup(
                                GroupLayout.Alignment.LEADING,
                                l.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(l.createParallelGroup().addComponent(label).addComponent(text1))
                                        .addComponent(okBtn)
                        )
        );


        contentPane.setLayout(l);
        // Starts at 300 by 200; setResizable(true) lets the size change later, unlike the sibling
        // dialogs.
        setSize(300, 200);
        setResizable(true);
        
        // Runs after setSize, so any placement based on the dialog's size uses 300 by 200.
        UiUtil.setWindowCenter(this, jFrame);
    }
}
