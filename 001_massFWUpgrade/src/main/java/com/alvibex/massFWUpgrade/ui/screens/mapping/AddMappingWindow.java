/*
 * Builds a borderless modal dialog that asks for a mapping name, with a read-only message pane and
 * Save and Cancel buttons laid out by GroupLayout inside a bordered panel. The dialog holds no
 * behaviour of its own. The constructor creates every widget before it hands itself to an
 * AddMappingEventHandler, because the handler reaches those widgets through the getters. The
 * parent MappingMainWindow is kept for the handler, and its main screen is both the dialog's owner
 * and the frame it is centred on.
 */
package com.alvibex.massFWUpgrade.ui.screens.mapping;

import com.alvibex.massFWUpgrade.ui.events.mapping.AddMappingEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * Modal dialog that asks for the name of a new mapping.
 */
public class AddMappingWindow extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane = new JPanel();
	private JButton saveBtn;
	private JButton cancelBtn;
	private JTextField mappingNameText;
	private JTextPane messageText;
	private MappingMainWindow mappingMainWindow;
	/**
	 * Field initialisers run before the constructor body, so the bundle is ready when the labels
	 * and button texts are read from it below.
	 */
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

	public AddMappingWindow(MappingMainWindow mappingMainWindow) {
		// Passing true makes the dialog modal to the main screen, so setVisible(true) blocks its
		// caller until the dialog is disposed.
		super(mappingMainWindow.getMainScreen(), true);
		this.mappingMainWindow = mappingMainWindow;
		// With no native title bar, the line border added to contentPane below is the dialog's
		// only visible edge.
		this.setUndecorated(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(contentPane, BorderLayout.CENTER);
		contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

		JLabel mappingNameLabel = new JLabel(bundle.getString("AddMappingWindow.Label.MappingName"));
		mappingNameText = new JTextField();
		saveBtn = new JButton(bundle.getString("Button.Save"));
		cancelBtn = new JButton(bundle.getString("Button.Cancel"));
		messageText = new JTextPane();
		// The pane only shows messages: it takes no focus and no typing, so Tab moves between the
		// name field and the buttons.
		messageText.setForeground(Globals.vertivOrangeColor);
		messageText.setFocusable(false);
		messageText.setEditable(false);

		GroupLayout layout = new GroupLayout(contentPane);
		layout.setAutoCreateContainerGaps(true);
		// The three rows share one leading-aligned column, except the button row, which is
		// trailing-aligned and so sits at the right edge.
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.LEADING, layout.createSequentialGroup().addComponent(mappingNameLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(mappingNameText))
				.addGroup(Alignment.LEADING, layout.createSequentialGroup().addComponent(messageText))
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup().addComponent(saveBtn)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cancelBtn)));
		// The label and field share a baseline, and the field is held at its preferred height. The
		// message pane is added with default sizes, so it is the row that takes up the spare
		// height of the fixed-size dialog.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(mappingNameLabel)
						.addComponent(mappingNameText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(messageText)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup().addComponent(saveBtn).addComponent(cancelBtn)));
		contentPane.setLayout(layout);

		// The handler reaches the fields and buttons through the getters.
		new AddMappingEventHandler(this);

		// The size is fixed at 400 by 180 and the dialog cannot be resized, so the layout has to
		// fit this box rather than the dialog being packed to its contents.
		this.setSize(400, 180);
		this.setResizable(false);
		this.setTitle(bundle.getString("AddMappingWindow.Title"));
		UiUtil.setWindowCenter(this, mappingMainWindow.getMainScreen());
	}

	public JButton getSaveBtn() {
		return saveBtn;
	}

	public JButton getCancelBtn() {
		return cancelBtn;
	}

	public JTextField getMappingNameText() {
		return mappingNameText;
	}

	public JTextPane getMessageText() {
		return messageText;
	}

	public MappingMainWindow getMappingMainWindow() {
		return mappingMainWindow;
	}
}
