/*
 * Builds a modal, borderless dialog over the main screen that lists per-device configuration
 * results in a read-only three-column table beside an information icon, with an OK button below.
 * The constructor lays out the components. Then initializeTables wraps deviceResult in a
 * non-editable model titled by columns() and installs the cell and header renderers. Only after
 * that is the window handed to GetConfigEventHandler. CustomTableRenderer recolours Status cells
 * that report a busy device, and HeaderRenderer centers header text while keeping the header's own
 * renderer.
 */
package com.alvibex.massFWUpgrade.ui.screens.device;

import com.alvibex.massFWUpgrade.ui.events.device.GetConfigEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.Globals;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.Painter;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class GetConfigWindow extends JDialog {
    private static final long serialVersionUID = -4021255115543252914L;

    private final JPanel contentPane = new JPanel();
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
    private JButton okBtn;
    private JTable configTable;
    /**
     * Row data for the table: one inner Vector per row, whose positions map to the columns in the
     * order columns() returns them.
     */
    private Vector<Vector> deviceResult;
    private DeviceMainWindow deviceMainWindow;

    public GetConfigWindow(Vector<Vector> deviceResult, DeviceMainWindow deviceMainWindow) {
        // Modal and owned by the main screen, so that window takes no input until this dialog is
        // disposed.
        super(deviceMainWindow.getMainScreen(), true);
        setResizable(false);
        this.deviceResult = deviceResult;
        this.deviceMainWindow = deviceMainWindow;
        setUndecorated(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);

        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        configTable = new JTable() {

        };

        configTable.setShowGrid(true);
        JScrollPane scroller = new JScrollPane(configTable);
        scroller.setViewportView(configTable);

        okBtn = new JButton(bundle.getString("Button.OK"));
        okBtn.setActionCommand(bundle.getString("Button.OK"));


        JLabel lblEditor = new JLabel();
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Painter<JComponent> painter = (Painter<JComponent>)UIManager.get("OptionPane[Enabled].informationIconPainter");
        painter.paint(g, null, img.getWidth(), img.getHeight());
        lblEditor.setIcon(new ImageIcon(img));


        GroupLayout gl_contentPane = new GroupLayout(contentPane);
        gl_contentPane.setAutoCreateContainerGaps(true);
        gl_contentPane
            .setHorizontalGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.LEADING, gl_contentPane.createSequentialGroup().addComponent(lblEditor).addComponent(scroller))
                .addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup().addComponent(okBtn)));
        // The icon and the table share the top row; the OK button sits below after an
        // unrelated-size gap.
        gl_contentPane.setVerticalGroup(gl_contentPane.createParallelGroup().addGroup(
            gl_contentPane.createSequentialGroup()
                .addGroup(gl_contentPane.createParallelGroup().addComponent(lblEditor).addComponent(scroller))
                .addPreferredGap(ComponentPlacement.UNRELATED).addComponent(okBtn)));


        contentPane.setLayout(gl_contentPane);

        // The dialog is narrower than the table's minimum column widths, so the table scrolls
        // horizontally inside the scroll pane.
        setSize(600, 280);

        this.setTitle(bundle.getString("GetConfigWindow.Title"));

        UiUtil.setWindowCenter(this, deviceMainWindow.getMainScreen());

        // Fills the table before the event handler is created, so the handler starts with
        // populated data.
        initializeTables();

        new GetConfigEventHandler(this);

    }

    /**
     * Each call installs a fresh model from the current deviceResult and re-registers the
     * renderers and widths. The width calls assume columns() still yields at least three columns;
     * otherwise getColumn(2) throws.
     */
    public void initializeTables() {

        // make them non editable
        configTable.setModel(new DefaultTableModel(deviceResult, columns()) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });


        // DefaultTableModel reports Object as the column class, so this renderer is registered
        // for Object.
        configTable.setDefaultRenderer(Object.class, new CustomTableRenderer());
        configTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(configTable));
        // With auto-resize off the minimum widths hold: 300 + 150 + 700 = 1150 pixels against a
        // 600-pixel dialog, hence the horizontal scroll bar.
        configTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Widths are set by index, so they must follow the order in columns().
        configTable.getColumnModel().getColumn(0).setMinWidth(300);
        configTable.getColumnModel().getColumn(1).setMinWidth(150);
        configTable.getColumnModel().getColumn(2).setMinWidth(700);

        // Stretches the table background over the whole viewport even when there are only a few
        // rows.
        configTable.setFillsViewportHeight(true);
    }

    /**
     * Header names come from the bundle, and the renderer matches them against fixed English names
     * such as Status. Its colouring therefore applies only when the localized header equals that
     * text, ignoring case.
     */
    public Vector<String> columns() {

        Vector<String> columns = new Vector<String>();
        columns.add(bundle.getString("GetConfigWindow.Column.Name"));
        columns.add(bundle.getString("GetConfigWindow.Column.Status"));
        columns.add(bundle.getString("GetConfigWindow.Column.Description"));
        return columns;
    }

    public JButton getOkBtn() {
        return okBtn;
    }

    public void setOkBtn(JButton okBtn) {
        this.okBtn = okBtn;
    }

    public DeviceMainWindow getDeviceMainWindow() {
        return deviceMainWindow;
    }

    public void setDeviceMainWindow(DeviceMainWindow deviceMainWindow) {
        this.deviceMainWindow = deviceMainWindow;
    }


    /**
     * One renderer instance paints every cell, so each call sets the foreground afresh; skipping
     * that would carry the previous cell's colour into the next.
     */
    public static class CustomTableRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // The superclass fills in text, selection colours and focus border, and returns this
            // renderer itself as the component.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if ((table.getColumnName(column).compareToIgnoreCase("System Name") == 0) || (table.getColumnName(column).compareToIgnoreCase("Location") == 0))
                setHorizontalAlignment(SwingConstants.LEFT);
            else
                setHorizontalAlignment(SwingConstants.CENTER);

            if (table.getColumnName(column).compareToIgnoreCase("Details") == 0)
                setHorizontalAlignment(SwingConstants.LEFT);
            else
                setHorizontalAlignment(SwingConstants.CENTER);

            // The busy test is a case-sensitive substring check: a value of Busy (retry 2) turns
            // orange, while busy does not.
            if (table.getColumnName(column).compareToIgnoreCase("Status") == 0) {

                // Assumes Status values are Strings; a null value gets the plain colour.
                if (value != null && ((String) value).contains("Busy"))
                    c.setForeground(Globals.vertivOrangeColor);
                else if (table.isEnabled() == true)
                    c.setForeground((Color) UIManager.get("text"));
                else
                    c.setForeground((Color) UIManager.get("nimbusDisabledText"));
            } else {
                // Uses the theme text colour when the table is enabled and the look-and-feel's
                // disabled text colour when it is not.
                if (table.isEnabled() == true)
                    c.setForeground((Color) UIManager.get("text"));
                else
                    c.setForeground((Color) UIManager.get("nimbusDisabledText"));
            }
            return c;
        }

    }

    /**
     * Delegates painting to the header's own default renderer, so header cells keep their
     * look-and-feel styling and are only centered; the cast throws if that renderer is not a
     * DefaultTableCellRenderer.
     */
    public static class HeaderRenderer extends DefaultTableCellRenderer {
        DefaultTableCellRenderer renderer;

        public HeaderRenderer(JTable table) {
            renderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
