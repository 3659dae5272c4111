/*
 * Builds a modal, borderless dialog over a JFrame for entering credentials for a list of device
 * ids. It holds a user name field and two password fields in a titled panel, an orange error pane,
 * and Save and Cancel buttons. No listeners or validation live here: other code reaches the
 * fields, buttons, error pane and ids through the getters, reads what was typed and writes errors
 * into the pane. The outer GroupLayout stacks the titled panel, the error pane and the button row,
 * while the panel's own GroupLayout pairs a label column with a field column.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class SetSecurityWindow extends JDialog {
    private static final long serialVersionUID = 5972114031369523997L;

    private final JPanel contentPane = new JPanel();

    private JButton cancelBtn;
    private JButton saveBtn;

    /**
     * Password fields hand back their contents as char arrays through getPassword; comparing the
     * two entries is left to the caller.
     */
    private JPasswordField obwiPasswordConfirm;
    private JPasswordField obwiPassword;
    private JTextField obwiUsernameText;

    private JTextField writeCommunityText;
    private JTextField readCommunityText;

    /**
     * Package-private as well as exposed by a getter, so classes in this package can write error
     * text to it directly.
     */
    JTextPane errorMessage = new JTextPane();

    /**
     * Kept as the caller's list, not copied, so later changes the caller makes to it show up here.
     */
    private List<Integer> deviceIds;

    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    private JPanel rpc2k, rpc1k;

    public SetSecurityWindow(List<Integer> deviceIds, JFrame parent) {

        // Modal over the given frame: the caller's setVisible(true) blocks until the dialog is
        // disposed.
        super(parent, true);

        this.deviceIds = deviceIds;
        setUndecorated(true);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);

        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        // No action command is set, so events from these buttons report the localized label as
        // their command.
        cancelBtn = new JButton(bundle.getString("Button.Cancel"));

        saveBtn = new JButton(bundle.getString("Button.Save"));

        // Orange text marks errors; the pane starts empty and is read-only, so only code fills it.
        errorMessage.setForeground(Globals.vertivOrangeColor);
        errorMessage.setFocusable(false);
        errorMessage.setEditable(false);

        rpc1k = new JPanel();
        // The titled borders take their captions from the bundle and use the default border and
        // font.
        rpc1k.setBorder(new TitledBorder(null, bundle.getString("SetSecurityWindow.Label.RPC1K"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        rpc2k = new JPanel();
        rpc2k.setBorder(new TitledBorder(null, bundle.getString("SetSecurityWindow.Label.SNMP"), TitledBorder.LEADING, TitledBorder.TOP, null, null));

        GroupLayout gl_contentPanel = new GroupLayout(contentPane);
        // Horizontally, the titled panel and the error pane start at the leading edge, and Save
        // then Cancel line up at the trailing edge with an unrelated gap between them.
        gl_contentPanel
            .setHorizontalGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING).addGroup(gl_contentPanel.createSequentialGroup().addContainerGap()

                .addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
                    .addGroup(Alignment.LEADING,
                        gl_contentPanel.createSequentialGroup().addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING).addComponent(rpc1k)))
                    .addGroup(gl_contentPanel.createSequentialGroup().addComponent(errorMessage))
                    .addGroup(Alignment.TRAILING,
                        gl_contentPanel.createSequentialGroup().addComponent(saveBtn).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(cancelBtn))

                )
                .addContainerGap()));
        // Vertically, the order is panel, error pane, then the two buttons side by side, separated
        // by unrelated gaps and framed by container gaps at top and bottom.
        gl_contentPanel.setVerticalGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING).addGroup(gl_contentPanel.createSequentialGroup().addContainerGap()

            .addComponent(rpc1k)

            .addPreferredGap(ComponentPlacement.UNRELATED).addComponent(errorMessage).addPreferredGap(ComponentPlacement.UNRELATED)
            .addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING).addComponent(saveBtn).addComponent(cancelBtn)).addContainerGap()));
        JLabel lblNewLabel_1 = new JLabel(bundle.getString("SetSecurityWindow.Label.ReadCommunity"));
        JLabel lblWriteCommunity = new JLabel(bundle.getString("SetSecurityWindow.Label.WriteCommunity"));

        readCommunityText = new JTextField();
        readCommunityText.setColumns(10);
        writeCommunityText = new JTextField();
        writeCommunityText.setColumns(10);
        // Unfocusable and read-only, so these fields only show text that code sets through
        // setText.
        readCommunityText.setFocusable(false);
        readCommunityText.setEditable(false);
        writeCommunityText.setFocusable(false);
        writeCommunityText.setEditable(false);

        JLabel lblOBWIUserName = new JLabel(bundle.getString("SetSecurityWindow.Label.OBWIUserName"));
        JLabel lblOBWIPassword = new JLabel(bundle.getString("SetSecurityWindow.Label.OBWIPassword"));
        JLabel lblConfirmOBWIPassword = new JLabel(bundle.getString("SetSecurityWindow.Label.ConfirmOBWIPassword"));

        obwiUsernameText = new JTextField();
        obwiUsernameText.setColumns(10);

        obwiPassword = new JPasswordField();
        obwiPassword.setColumns(10);

        obwiPasswordConfirm = new JPasswordField();
        obwiPasswordConfirm.setColumns(10);

        GroupLayout gl_rpc1k = new GroupLayout(rpc1k);
        // Labels form one leading-aligned column and the three fields a trailing-aligned column,
        // with a related gap between the columns.
        gl_rpc1k.setHorizontalGroup(gl_rpc1k.createParallelGroup(Alignment.LEADING).addGroup(gl_rpc1k.createSequentialGroup().addContainerGap().addGroup(gl_rpc1k.createParallelGroup(Alignment.LEADING)

            .addGroup(gl_rpc1k.createSequentialGroup().addGroup(gl_rpc1k.createParallelGroup(Alignment.LEADING).addComponent(lblOBWIPassword).addComponent(lblOBWIUserName).addComponent(lblConfirmOBWIPassword)).addPreferredGap(ComponentPlacement.RELATED).addGroup(gl_rpc1k.createParallelGroup(Alignment.TRAILING).addComponent(obwiPassword).addComponent(obwiUsernameText).addComponent(obwiPasswordConfirm))))

            .addContainerGap()));
        // Each label sits on its field's baseline, and pinning the fields to their preferred
        // height keeps them from stretching vertically.
        gl_rpc1k.setVerticalGroup(gl_rpc1k.createParallelGroup(Alignment.LEADING).addGroup(gl_rpc1k.createSequentialGroup().addContainerGap().addGroup(gl_rpc1k.createParallelGroup(Alignment.BASELINE).addComponent(lblOBWIUserName).addComponent(obwiUsernameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))

            .addPreferredGap(ComponentPlacement.UNRELATED).addGroup(gl_rpc1k.createParallelGroup(Alignment.BASELINE).addComponent(lblOBWIPassword).addComponent(obwiPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))

            .addPreferredGap(ComponentPlacement.UNRELATED).addGroup(gl_rpc1k.createParallelGroup(Alignment.BASELINE).addComponent(lblConfirmOBWIPassword).addComponent(obwiPasswordConfirm, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))


            .addContainerGap()));
        rpc1k.setLayout(gl_rpc1k);

        contentPane.setLayout(gl_contentPanel);

        // The size is fixed at 400 by 280 and the dialog is not resizable, so the layout only ever
        // has this space to fill.
        setSize(400, 280);

        this.setTitle(bundle.getString("SetSecurityWindow.Title"));
        setResizable(false);

        UiUtil.setWindowCenter(this, parent);

    }

    public JPasswordField getObwiPasswordConfirm() {
        return obwiPasswordConfirm;
    }

    /**
     * Setters like this one only swap the stored reference; the component already placed in the
     * layout keeps showing and receiving input.
     */
    public void setObwiPasswordConfirm(JPasswordField obwiPasswordConfirm) {
        this.obwiPasswordConfirm = obwiPasswordConfirm;
    }

    public JPasswordField getObwiPassword() {
        return obwiPassword;
    }

    public void setObwiPassword(JPasswordField obwiPassword) {
        this.obwiPassword = obwiPassword;
    }

    public JTextField getObwiUsernameText() {
        return obwiUsernameText;
    }

    public void setObwiUsernameText(JTextField obwiUsernameText) {
        this.obwiUsernameText = obwiUsernameText;
    }

    public JTextField getWriteCommunityText() {
        return writeCommunityText;
    }

    public void setWriteCommunityText(JTextField writeCommunityText) {
        this.writeCommunityText = writeCommunityText;
    }

    public JTextField getReadCommunityText() {
        return readCommunityText;
    }

    public void setReadCommunityText(JTextField readCommunityText) {
        this.readCommunityText = readCommunityText;
    }

    public JTextPane getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(JTextPane errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the same list that was handed to the constructor or to setDeviceIds.
     */
    public List<Integer> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<Integer> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public JButton getCancelBtn() {
        return cancelBtn;
    }

    public void setCancelBtn(JButton cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    public JButton getSaveBtn() {
        return saveBtn;
    }

    public void setSaveBtn(JButton saveBtn) {
        this.saveBtn = saveBtn;
    }
}
