/*
 * Shows a modal, undecorated dialog that lists one task's results in a read-only, sortable table
 * beside an information icon, with an OK button that disposes the dialog. The constructor stores
 * the task id and creates a ShowResultEventHandler on this window. It then builds the table from
 * the rows that handler returns, so the handler must exist before initialTable runs. Two nested
 * renderers center the header text and set the alignment and text color of the cells.
 */
package com.alvibex.massFWUpgrade.ui.screens.task;

import com.alvibex.massFWUpgrade.ui.events.task.ShowResultEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ShowResultWindow extends JDialog {

    private static final long serialVersionUID = 1L;

    private JPanel contentPane;
    private ShowResultEventHandler handler;
    private int taskId;
    private JButton okBtn;
    private JTable resultTable;
    Vector<Vector> resultDetails;
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();


    public ShowResultWindow(int taskId, TaskMainWindow taskMainwin) {
        super(taskMainwin.getMainScreen(), true);
        this.taskId = taskId;
        setUndecorated(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));
        // Must exist before initialTable runs, since both table models are filled from
        // handler.getResultDetails().
        handler = new ShowResultEventHandler(this);
        initialTable();

        JButton okBtn = new JButton(bundle.getString("Button.OK"));
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Matches the DISPOSE_ON_CLOSE setting: the dialog is released rather than only
                // hidden.
                dispose();
            }
        });

        JLabel imageLab = new JLabel();
        // Draws the look-and-feel's information icon painter into a 32x32 ARGB image, so pixels
        // outside the painted shape stay transparent. The cast and the paint call rely on
        // UIManager holding that painter key.
        int type = BufferedImage.TYPE_INT_ARGB;
        BufferedImage image = new BufferedImage(32, 32, type);
        Graphics2D g = image.createGraphics();
        Painter painter = (Painter) UIManager.get("OptionPane[Enabled].informationIconPainter");
        painter.paint(g, null, 32, 32);
        imageLab.setIcon(new ImageIcon(image));

        // The scroll pane holds the table, which is much wider than the dialog; see the column
        // widths in initialTable.
        JScrollPane jsp = new JScrollPane(resultTable);

        GroupLayout layout = new GroupLayout(contentPane);
        layout.setAutoCreateContainerGaps(true);
        // The icon sits left of the table, and the OK button sits alone on the trailing edge.
        // Vertically, the OK button comes below both after an unrelated gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    GroupLayout.Alignment.LEADING,
                    layout.createSequentialGroup()
                        .addComponent(imageLab)
                        .addComponent(jsp))
                .addGroup(
                    GroupLayout.Alignment.TRAILING,
                    layout.createSequentialGroup()
                        .addComponent(okBtn))
        );

        layout.setVerticalGroup(layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                    .addComponent(imageLab)
                    .addComponent(jsp)
                )
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(okBtn))
        );

        contentPane.setLayout(layout);

        setSize(600, 300);
        // Unlike the edit dialog, this one can be resized to show more of the wide table.
        setResizable(true);
        setTitle(bundle.getString("ShowResultWindow.Title"));
        UiUtil.setWindowCenter(this, taskMainwin.getMainScreen());


    }

    /**
     * Four headers in a fixed order. initialTable sets a minimum width for each index from 0 to 3,
     * so dropping a header makes getColumn(3) fail.
     */
    public Vector<String> resultColumns() {
        Vector<String> columnNames = new Vector<>();
        columnNames.add(bundle.getString("ShowResultWindow.Item.Device"));
        columnNames.add(bundle.getString("ShowResultWindow.Item.Result"));
        columnNames.add(bundle.getString("ShowResultWindow.Item.FinishTime"));
        columnNames.add(bundle.getString("ShowResultWindow.Item.Detail"));
        return columnNames;
    }

    public void initialTable() {
        resultTable = new JTable() {
        };
        // getResultDetails is called once for the sorter's model and again for the table's model.
        final TableRowSorter<TableModel> sorter = new TableRowSorter<>(new DefaultTableModel(this.handler.getResultDetails(), resultColumns()) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        resultTable.setModel(new DefaultTableModel(this.handler.getResultDetails(), resultColumns()) {
            Class[] types = new Class[]{
                String.class, String.class, String.class, String.class, String.class, String.class, String.class
            };
            boolean[] editable = new boolean[]{
                false, false, true, false
            };

            // Indexes 0 to 3 all map to String, so the String renderer below covers all four
            // columns.
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        resultTable.setRowSorter(sorter);
        resultTable.setDefaultRenderer(String.class, new CustomTableRenderer());

        resultTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(resultTable));

        // With auto-resize off, setMinWidth also raises each column's width. The table is then
        // 450+150+150+900 = 1650 pixels wide in a 600-pixel dialog, and the scroll pane shows a
        // horizontal scroll bar.
        resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        resultTable.getColumnModel().getColumn(0).setMinWidth(450);
        resultTable.getColumnModel().getColumn(1).setMinWidth(150);
        resultTable.getColumnModel().getColumn(2).setMinWidth(150);
        resultTable.getColumnModel().getColumn(3).setMinWidth(900);

        resultTable.setFocusable(false);
    }

    /**
     * @return the handler
     */
    public ShowResultEventHandler getHandler() {
        return handler;
    }

    /**
     * @param handler the handler to set
     */
    public void setHandler(ShowResultEventHandler handler) {
        this.handler = handler;
    }

    /**
     * @return the resultDetails
     */
    public Vector<Vector> getResultDetails() {
        return resultDetails;
    }

    /**
     * @param resultDetails the resultDetails to set
     */
    public void setResultDetails(Vector<Vector> resultDetails) {
        this.resultDetails = resultDetails;
    }


    /**
     * @return the taskId
     */
    public int getTaskId() {
        return taskId;
    }

    /**
     * @param taskId the taskId to set
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * @return the resultTable
     */
    public JTable getResultTable() {
        return resultTable;
    }

    /**
     * @param resultTable the resultTable to set
     */
    public void setResultTable(JTable resultTable) {
        this.resultTable = resultTable;
    }


    /**
     * DefaultTableCellRenderer returns the same component for every cell. This renderer therefore
     * sets the alignment and the color on each call; otherwise a setting from the previous cell
     * would carry over.
     */
    public static class CustomTableRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            Component com = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Compares the column's header text with the literal Details, ignoring case, so the
            // localized header text decides which column is left-aligned.
            if (table.getColumnName(column).compareToIgnoreCase("Details") == 0) {
                setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
            } else {
                setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            }
            // Disabled tables draw text in the nimbusDisabledText color and enabled ones in the
            // text color, both read from UIManager.
            if (table.isEnabled()) {
                com.setForeground((Color) UIManager.get("text"));
            } else {
                com.setForeground((Color) UIManager.get("nimbusDisabledText"));
            }
            return com;
        }
    }


    /**
     * Wraps the header's current default renderer, and centering is applied to it once in the
     * constructor. It must be built before it is set as the header's default, or it would capture
     * and call itself. The cast requires the wrapped renderer to be a DefaultTableCellRenderer.
     */
    public static class HeaderRenderer extends DefaultTableCellRenderer {
        DefaultTableCellRenderer renderer;

        public HeaderRenderer(JTable table) {
            renderer = (DefaultTableCellRenderer)
                table.getTableHeader().getDefaultRenderer();
            renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }

        public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {
            return renderer.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
        }
    }
}
