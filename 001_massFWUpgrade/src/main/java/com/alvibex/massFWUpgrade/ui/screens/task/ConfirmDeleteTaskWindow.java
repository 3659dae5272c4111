/*
 * Builds a borderless modal dialog that asks the user to confirm deleting one or more tasks, given
 * their ids and the task main window that owns it. The constructor lays out a warning icon, a
 * localized message and OK/Cancel buttons. It then loads every task from TaskService, counts how
 * many of the chosen ids are config or firmware tasks, and picks the dialog title from those
 * counts. ConfirmDeleteTaskEventHandler receives the finished dialog and can read the buttons, the
 * ids and the main window back through the getters.
 */
package com.alvibex.massFWUpgrade.ui.screens.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.events.task.ConfirmDeleteTaskEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ConfirmDeleteTaskWindow extends JDialog {

	private static final long serialVersionUID = -5597219692008509641L;

	private JPanel contentPane = new JPanel();

	private JButton okBtn;

	private JButton cancelBtn;

	/**
	 * Ids of the tasks to delete; a null list leaves the dialog with no title set by the counting
	 * step.
	 */
	private List<Integer> taskIds;

	/**
	 * Owning window; its main screen is both the dialog's parent and the reference it is centered
	 * on.
	 */
	private TaskMainWindow taskMainWindow;

	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

	/**
	 * Create the dialog.
	 */
	public ConfirmDeleteTaskWindow(List<Integer> taskIds, TaskMainWindow taskMainWindow) {
		// Modal on the main screen, so input to that screen is blocked until this dialog is
		// disposed.
		super(taskMainWindow.getMainScreen(), true);
		this.taskIds = taskIds;
		this.taskMainWindow = taskMainWindow;
		setUndecorated(true);
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new java.awt.BorderLayout());

		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPane, java.awt.BorderLayout.CENTER);
		contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

		okBtn = new JButton(bundle.getString("Button.OK"));
		cancelBtn = new JButton(bundle.getString("Button.Cancel"));

		JLabel icoImg = new JLabel();
		// The warning icon comes from the look-and-feel painter stored under the UIManager key
		// below, which only draws, so it is rendered into a 32x32 transparent image and wrapped as
		// an ImageIcon.
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		((Painter<?>) UIManager.get("OptionPane[Enabled].warningIconPainter")).paint(g2, null, 32, 32);
		icoImg.setIcon(new ImageIcon(img));

		JTextPane infoMsg = new JTextPane();
		// Unfocusable and read-only, so the message behaves like a multi-line label.
		infoMsg.setFocusable(false);
		infoMsg.setEditable(false);
		infoMsg.setText(bundle.getString("ConfirmDeleteTaskWindow.Text"));

		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setAutoCreateContainerGaps(true);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.LEADING, gl_contentPane.createSequentialGroup()
					.addComponent(icoImg)
					.addComponent(infoMsg))
				.addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup()
					.addComponent(okBtn)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(cancelBtn))
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createSequentialGroup()
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGroup(gl_contentPane.createParallelGroup()
						.addComponent(icoImg)
						.addComponent(infoMsg))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_contentPane.createParallelGroup()
						.addComponent(okBtn)
						.addComponent(cancelBtn)))
		);
		contentPane.setLayout(gl_contentPane);

		setSize(300, 200);
		setResizable(false);

		// Counts how many of the requested ids belong to config tasks and how many to firmware
		// tasks; the title choice below depends only on these two counts and the list size.
		List<Integer> taskToDelIds = getTaskIds();
		int configCount = 0;
		int firmwareCount = 0;
		
		if(taskToDelIds != null && taskToDelIds.size() > 0) {
			
			List<Task> listTask = BeanFactory.getBean(TaskService.class).findAllTask();
			// Each task is compared with every id, so an id listed twice counts its task twice.
			// Ids with no matching task, or whose task type is neither Config nor Firmware, add to
			// neither count.
			for (Task task : listTask) {
				for (int id : taskToDelIds) {
					if(task.getId() == id) {
						if(task.getType() == MassFMUpgradeEnums.TaskType.Config.type) {
							configCount++;
						}else if(task.getType() == MassFMUpgradeEnums.TaskType.Firmware.type) {
							firmwareCount++;
						}
					}
				}
			}
		}
		
		
		// All ids config gives the config title, all firmware gives the firmware title, anything
		// else gives the generic title. Example: ids [3, 7], with task 3 Config and task 7
		// Firmware, give counts 1 and 1; neither equals size 2, so the generic title is used. A
		// null list sets no title. An empty list has size 0, which equals configCount 0, so it
		// takes the config title.
		if(taskToDelIds == null || taskToDelIds.size() == configCount || taskToDelIds.size() == firmwareCount) {
			if(taskToDelIds != null && taskToDelIds.size() == configCount) {
				this.setTitle(bundle.getString("ConfirmDeleteConfigTaskWindow.Title"));
			}else if(taskToDelIds != null && taskToDelIds.size() == firmwareCount) {
				this.setTitle(bundle.getString("ConfirmDeleteFirmwareTaskWindow.Title"));
			}
		}else {
			this.setTitle(bundle.getString("ConfirmDeleteTaskWindow.Title"));
		}
		
		
		// Created only after both buttons exist, so the handler can reach them through getOkBtn
		// and getCancelBtn; the instance is not kept in a field.
		new ConfirmDeleteTaskEventHandler(this);

		// Runs after setSize, so centering uses the final 300x200 size.
		UiUtil.setWindowCenter(this, taskMainWindow.getMainScreen());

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

	public List<Integer> getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(List<Integer> taskIds) {
		this.taskIds = taskIds;
	}

	public TaskMainWindow getTaskMainWindow() {
		return taskMainWindow;
	}

	public void setTaskMainWindow(TaskMainWindow taskMainWindow) {
		this.taskMainWindow = taskMainWindow;
	}

}
