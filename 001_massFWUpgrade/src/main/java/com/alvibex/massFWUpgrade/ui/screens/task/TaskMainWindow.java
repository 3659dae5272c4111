/*
 * Shows the task list as a read-only table under a row of buttons for adding configuration or
 * firmware tasks, editing, deleting and running them. The constructor lays out the panel and hands
 * itself to a TaskEventHandler. It then asks TaskService to reset the status of tasks stopped by a
 * restart and calls initializeTable. initializeTable loads rows and saved selections from the
 * handler, hides two columns and calls updateButtons, which queries the task, firmware and mapping
 * services to decide what is enabled. updateStatus patches one row while a task runs, and two
 * renderers style the cells and headers.
 */
package com.alvibex.massFWUpgrade.ui.screens.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.events.task.TaskEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.MainScreen;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums.TaskStatus;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Task main window includes following sub window. 1. Task list. 2.Add config task button 3.Add firmware task button 4.Edit task button 5.Delete task button
 * 6.Run task button.
 * 
 */
public class TaskMainWindow extends JPanel
{

   private static final long serialVersionUID = 1L;

   /**
    * Holds the seven columns built by columns(); indexes 5 and 6 are hidden from view but still
    * hold the view-result value and the task ID that updateStatus matches on.
    */
   private JTable taskTable;
   private JButton addConfigTaskBtn;
   private JButton addFirmwareTaskBtn;
   private JButton editTaskBtn;
   private JButton deleteTaskBtn;
   private JButton runBtn;
   private JButton refreshBtn;

   private TaskEventHandler taskEvent;

   /**
    * Field initializers run before the constructor body, so the bundle is ready when the button
    * labels and column headers are looked up.
    */
   private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

   private Vector<Vector> tasksDetail;

   private MainScreen mainScreen;

   /**
    * The services are taken from BeanFactory when the panel is created, because the constructor
    * already calls TaskService and then updateButtons calls all three.
    */
   TaskService taskService = BeanFactory.getBean(TaskService.class);

   FirmwareService firmwareService = BeanFactory.getBean(FirmwareService.class);

   MappingService mappingService = BeanFactory.getBean(MappingService.class);

   public TaskMainWindow(MainScreen frame)
   {
      this.mainScreen = frame;
      // The panel's own GroupLayout holds only buttonsPanel, framed by container gaps on each
      // side; buttonsPanel carries the buttons and the table.
      JPanel buttonsPanel = new JPanel();
      GroupLayout layout = new GroupLayout(this);
      layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(buttonsPanel)
                        .addContainerGap()
                  )
      );
      layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(buttonsPanel)
                        .addContainerGap()
                  )
      );

      // Labels and tooltips are read by key from the bundle; ResourceBundle.getString throws
      // MissingResourceException if a key is absent, which would abort construction.
      addConfigTaskBtn = new JButton(bundle.getString("TaskMainWindow.JButton.AddConfig"));
      addConfigTaskBtn.setToolTipText(bundle.getString("ToolTip.TaskMainWindow.JButton.AddConfig"));
      // need to be disabled at first
      addConfigTaskBtn.setEnabled(false);

      addFirmwareTaskBtn = new JButton(bundle.getString("TaskMainWindow.JButton.AddFirmware"));
      addFirmwareTaskBtn.setToolTipText(bundle.getString("ToolTip.TaskMainWindow.JButton.AddFirmware"));
      // need to be disabled at first
      addFirmwareTaskBtn.setEnabled(false);

      editTaskBtn = new JButton(bundle.getString("TaskMainWindow.JButton.Edit"));
      editTaskBtn.setToolTipText(bundle.getString("ToolTip.TaskMainWindow.JButton.Edit"));
      // need to be disabled at first
      editTaskBtn.setEnabled(false);

      deleteTaskBtn = new JButton(bundle.getString("Button.Delete"));
      deleteTaskBtn.setToolTipText(bundle.getString("ToolTip.TaskMainWindow.JButton.Delete"));
      // need to be disabled at first
      deleteTaskBtn.setEnabled(false);

      runBtn = new JButton(bundle.getString("TaskMainWindow.JButton.Run"));
      runBtn.setEnabled(false);
      runBtn.setToolTipText(bundle.getString("ToolTip.TaskMainWindow.JButton.Run"));

      refreshBtn = new JButton(bundle.getString("TaskMainWindow.JButton.Refresh"));
      refreshBtn.setEnabled(false);

      // Multiple-interval selection lets several tasks be selected at once, which the selection
      // restore in initializeTable needs to reselect more than one row.
      taskTable = new JTable();
      taskTable.setShowGrid(true);
      taskTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      JScrollPane scrollpane = new JScrollPane(taskTable);
      scrollpane.setViewportView(taskTable);

      GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
      // The button row shares a parallel group with the scroll pane so the table spans the panel's
      // width; the extra 20-pixel gaps split the buttons into the add pair, the edit and delete
      // pair, and run.
      buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(buttonsPanelLayout.createSequentialGroup()
                        .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addComponent(scrollpane)
                              .addGroup(buttonsPanelLayout.createSequentialGroup()
                                    .addComponent(addConfigTaskBtn)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(addFirmwareTaskBtn)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addGap(20)
                                    .addComponent(editTaskBtn)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(deleteTaskBtn)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addGap(20)
                                    .addComponent(runBtn)
                              )
                        )
                  )

      );

      // Vertically the buttons sit on a common baseline and the scroll pane follows below them,
      // taking the remaining height.
      buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(buttonsPanelLayout.createSequentialGroup()
                        .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                              .addComponent(addConfigTaskBtn)
                              .addComponent(addFirmwareTaskBtn)
                              .addComponent(editTaskBtn)
                              .addComponent(deleteTaskBtn)
                              .addComponent(runBtn)
                        )
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(scrollpane)
                  )
      );

      // set table data
      taskEvent = new TaskEventHandler(this);
      buttonsPanel.setLayout(buttonsPanelLayout);
      setLayout(layout);

      // update the status of tasks stopped by system restart.
      taskService.updateTaskStatusByRestart();
      // Must follow the taskEvent assignment, since initializeTable reads rows and saved
      // selections from the handler and updates the buttons created above.
      initializeTable();
   }

   /**
    * Initialize task main window table.
    */
   public void initializeTable()
   {
      // The sorter is built over its own read-only DefaultTableModel made from the same rows and
      // columns, not over the model set on the table below.
      TableRowSorter rowSorter = new TableRowSorter(new DefaultTableModel(taskEvent.getTasksDetail(), columns())
      {
         @Override
         public boolean isCellEditable(int row, int column)
         {
            return false;
         }
      });

      // Each call replaces the whole model, so calling initializeTable again reloads every row
      // from the handler.
      taskTable.setModel(new DefaultTableModel(
            taskEvent.getTasksDetail(),
            columns()
      )
      {
         // All seven columns report String, so the String renderer registered below applies to
         // every column; this is the declared class only, and stored values are not converted.
         Class[] types = new Class[]{
               String.class, String.class, String.class, String.class, String.class, String.class, String.class
         };
         boolean[] canEdit = new boolean[]{
               false, false, true, false
         };

         @Override
         public Class getColumnClass(int columnIndex)
         {
            return types[columnIndex];
         }

         @Override
         public boolean isCellEditable(int rowIndex, int columnIndex)
         {
            // Every cell is read-only; rows change only through setValueAt, as in updateStatus, or
            // through a new model.
            return false;
         }
      });
      // The sorter is attached after the display model is set.
      taskTable.setRowSorter(rowSorter);
      taskTable.setDefaultRenderer(String.class, new CustomTableRenderer());
      // HeaderRenderer takes whatever header renderer is current at this moment and centres its
      // text.
      taskTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(taskTable));

      /**
       * when It's going to switch to firmware or mapping main window, we need to keep selected tasks after returning here. Code as below will preselect
       * task rows after returning.
       */
      List<Integer> selectedRows = taskEvent.getRowsExisted();
      // code to make sure those table rows selected
      ListSelectionModel model = taskTable.getSelectionModel();
      // A null or empty list leaves nothing selected; otherwise each index is added as a
      // single-row interval, so a list of 0 and 3 selects rows 0 and 3 but not 1 and 2.
      if (selectedRows != null && selectedRows.size() != 0)
      {
         for (int i = 0; i < selectedRows.size(); i++)
         {
            model.addSelectionInterval(selectedRows.get(i), selectedRows.get(i));

         }
      }
      taskTable.setSelectionModel(model);

      // hide columns which are not going to show.
      UiUtil.hiddenTableColumn(taskTable, 5);
      UiUtil.hiddenTableColumn(taskTable, 6);

      // enable buttons if necessary
      updateButtons();
      // let the table fill the viewport height
      taskTable.setFillsViewportHeight(true);
      taskTable.setFocusable(false);
   }

   /**
    * Define main table column name.
    * 
    * @return columns vector
    */
   public Vector<String> columns()
   {
      // The order fixes the column indexes used elsewhere: 2 status, 4 progress, 6 task ID. The
      // last header is fixed text rather than a bundle entry.
      Vector<String> columns = new Vector<String>();
      columns.add(bundle.getString("TaskMainWindow.Column.Name"));
      columns.add(bundle.getString("TaskMainWindow.Column.Type"));
      columns.add(bundle.getString("TaskMainWindow.Column.Status"));
      columns.add(bundle.getString("TaskMainWindow.Column.RunDate"));
      columns.add(bundle.getString("TaskMainWindow.Column.Progress"));
      columns.add(bundle.getString("TaskMainWindow.Column.ViewResult"));
      columns.add("Task ID");
      return columns;
   }

   /**
    * show buttons based on different conditions.
    */
   public void updateButtons()
   {
      // Buttons depend on whether any task is running; the add buttons also need stored data to
      // work on.
      if (taskService.findAllRunningTasks().isEmpty())
      {
         // For example, with firmwares stored but no complete mappings, only the firmware button
         // becomes enabled.
         if (firmwareService.findAllFirmwares().isEmpty())
         {
            addFirmwareTaskBtn.setEnabled(false);
         }
         else
         {
            addFirmwareTaskBtn.setEnabled(true);
         }

         if (mappingService.findCompleteMappings().isEmpty())
         {
            addConfigTaskBtn.setEnabled(false);
         }
         else
         {
            addConfigTaskBtn.setEnabled(true);
         }
         // The table is enabled again here so rows can be selected and its text is drawn in the
         // normal colour.
         addConfigTaskBtn.requestFocus();
         taskTable.setEnabled(true);
      }
      else
      {
         // While any task runs, edit, delete, run and the table are disabled, and the add buttons
         // keep whatever state they had; the disabled table also makes CustomTableRenderer draw
         // text in the disabled colour.
         editTaskBtn.setEnabled(false);
         deleteTaskBtn.setEnabled(false);
         runBtn.setEnabled(false);
         taskTable.setEnabled(false);
      }
   }

   // getter and setter.

   public JTable getTaskTable()
   {
      return taskTable;
   }

   public void setTaskTable(JTable taskTable)
   {
      this.taskTable = taskTable;
   }

   public JButton getAddConfigTaskBtn()
   {
      return addConfigTaskBtn;
   }

   public void setAddConfigTaskBtn(JButton addConfigTaskBtn)
   {
      this.addConfigTaskBtn = addConfigTaskBtn;
   }

   public JButton getAddFirmwareTaskBtn()
   {
      return addFirmwareTaskBtn;
   }

   public void setAddFirmwareTaskBtn(JButton addFirmwareTaskBtn)
   {
      this.addFirmwareTaskBtn = addFirmwareTaskBtn;
   }

   public JButton getEditTaskBtn()
   {
      return editTaskBtn;
   }

   public void setEditTaskBtn(JButton editTaskBtn)
   {
      this.editTaskBtn = editTaskBtn;
   }

   public JButton getDeleteTaskBtn()
   {
      return deleteTaskBtn;
   }

   public void setDeleteTaskBtn(JButton deleteTaskBtn)
   {
      this.deleteTaskBtn = deleteTaskBtn;
   }

   public JButton getRunBtn()
   {
      return runBtn;
   }

   public void setRunBtn(JButton runBtn)
   {
      this.runBtn = runBtn;
   }

   public JButton getRefresh()
   {
      return refreshBtn;
   }

   public void setRefresh(JButton refreshBtn)
   {
      this.refreshBtn = refreshBtn;
   }

   public TaskEventHandler getTaskEvent()
   {
      return taskEvent;
   }

   public void setTaskEvent(TaskEventHandler taskEvent)
   {
      this.taskEvent = taskEvent;
   }

   /**
    * Returns the rows held by the event handler, the same rows initializeTable loads.
    */
   public Vector<Vector> getTasksDetail()
   {
      return taskEvent.getTasksDetail();
   }

   public void setTasksDetail(Vector<Vector> tasksDetail)
   {
      this.tasksDetail = tasksDetail;
   }

   public MainScreen getMainScreen()
   {
      return mainScreen;
   }

   public void setMainScreen(MainScreen mainScreen)
   {
      this.mainScreen = mainScreen;
   }

   /**
    * refresh status and percentage when running task.
    * 
    * @param task
    */
   public void updateStatus(Task task)
   {
      // Rows are scanned in model order, so sorting does not change which row is found; column 6
      // must hold an Integer task ID or the cast throws.
      for (int i = 0; i < taskTable.getModel().getRowCount(); i++)
      {
         if (((Integer) taskTable.getModel().getValueAt(i, 6)).intValue() == task.getId())
         {
            String status;
            // The task's status must be non-null, because intValue is called on it. Any value
            // other than Running, Complete or NotStart is shown as Failed, and Complete and Failed
            // are wrapped in underlined HTML.
            if (TaskStatus.Running.type == task.getStatus().intValue())
            {
               status = TaskStatus.Running.name;
            }
            else if (TaskStatus.Complete.type == task.getStatus().intValue())
            {
               status = "<html><u>" + TaskStatus.Complete.name + "</u><html>";
            }
            else if (TaskStatus.NotStart.type == task.getStatus().intValue())
            {
               status = TaskStatus.NotStart.name;
            }
            else
            {
               status = "<html><u>" + TaskStatus.Failed.name + "</u><html>";
            }
            // Status goes to column 2 and progress to column 4. Only the first row with a matching
            // ID is updated, and if no row matches the table is left unchanged.
            taskTable.getModel().setValueAt(status, i, 2);
            taskTable.getModel().setValueAt(task.getProgress(), i, 4);
            break;
         }
      }
   }

   // Override default table cell value setting to custom the style of table cell.
   public static class CustomTableRenderer extends DefaultTableCellRenderer
   {
      /**
       * Colours every String cell: left-aligns the name column, centres the others, and greys text
       * when the table is disabled.
       */
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
      {
         // DefaultTableCellRenderer returns itself as one component shared by all cells, so
         // alignment and colour are set on every call; otherwise one cell's style would carry over
         // to the next.
         Component rendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

         // align column
         if (table.getColumnName(column).compareToIgnoreCase("Name") == 0)
         {
            // Columns are matched by header text, ignoring case, and headers come from the bundle,
            // so only a header reading "Name" is left-aligned.
            setHorizontalAlignment(SwingConstants.LEFT);
         }
         else
         {
            setHorizontalAlignment(SwingConstants.CENTER);
         }

         // set the style of task status column
         if (table.getColumnName(column).compareToIgnoreCase("Status") == 0)
         {
            // set task busy orange color.
            if (((String) value).contains("Busy"))
            {
               // The value is cast to String, so status cells must hold strings; any status
               // containing "Busy" is drawn in the Globals orange.
               rendererComponent.setForeground(Globals.vertivOrangeColor);
            }
            else if (table.isEnabled())
            {
               // Foreground colours come from UIManager keys, "text" when the table is enabled and
               // "nimbusDisabledText" when it is not.
               rendererComponent.setForeground((Color) UIManager.get("text"));
            }
            else
            {
               rendererComponent.setForeground((Color) UIManager.get("nimbusDisabledText"));
            }
         }
         else
         {
            // Other columns follow the same enabled or disabled colour scheme, without the orange
            // case.
            if (table.isEnabled())
            {
               rendererComponent.setForeground((Color) UIManager.get("text"));
            }
            else
            {
               rendererComponent.setForeground((Color) UIManager.get("nimbusDisabledText"));
            }
         }
         return rendererComponent;
      }
   }

   /**
    * Header renderer that delegates to the header renderer found at construction, after centring
    * that renderer's text.
    */
   public static class HeaderRenderer extends DefaultTableCellRenderer
   {

      DefaultTableCellRenderer renderer;

      public HeaderRenderer(JTable table)
      {
         /*
          * Get original header renderer and use its UI
          */
         renderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
         // The cast requires the header's current default renderer to be a
         // DefaultTableCellRenderer, or a ClassCastException is thrown. The alignment change is
         // made on that existing renderer, not on a copy.
         renderer.setHorizontalAlignment(SwingConstants.CENTER);
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
      {
         // Every header cell is drawn by the captured renderer, so its look-and-feel styling is
         // kept.
         return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      }

   }
}
