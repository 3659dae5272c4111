/*
 * Shows a modal summary of a discovery run with no window decorations: an information icon beside
 * a small read-only table of four counts passed in by the caller, and an OK button that disposes
 * the dialog. The counts are only displayed, and the dialog keeps nothing beyond the table model
 * built from them. Only the title and the button text come from the resource bundle.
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
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class DiscoverDialog extends JDialog {

    private static final long serialVersionUID = 3302214296050551309L;

    private JPanel contentPane = new JPanel();
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
    private JTable table;

    public DiscoverDialog(int searched, int discovered, int existing, int added, JFrame jFrame) {
        // Modal over the given frame, so the caller blocks until OK disposes the dialog.
        super(jFrame, true);
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPane, BorderLayout.CENTER);
        contentPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));

        JButton okBtn = new JButton(bundle.getString("Button.OK"));
        // Since the dialog has no title bar, this listener is the dialog's own way to close.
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
        
        table = new JTable();
        // Turned off, with selection and grid lines hidden, so the table reads as a static
        // two-column list and not as an editable grid.
        table.setEnabled(false);
        table.setRowSelectionAllowed(false);
        table.setShowGrid(false);
        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(false);
        table.setBorder(null);
        // Seven rows: four label and count pairs, with all-null rows between them as blank
        // spacers. For example, searched 12, discovered 5, existing 3 and added 2 show Searched:
        // 12, a blank row, Discovered: 5, and so on. The labels are fixed strings, and the empty
        // column names never appear because the table is not in a scroll pane.
        table.setModel(new DefaultTableModel(
			new Object[][] {
				{"Searched:", searched},
				{null, null},
				{"Discovered:", discovered},
				{null, null},
				{"Existing:", existing},
				{null, null},
				{"Added:", added},
			},
			new String[] {
				"", ""
			}
		) {
			// Column 0 is declared String and column 1 Object, so the boxed Integer counts are
			// drawn as left-aligned text through toString, not as right-aligned numbers.
			Class[] columnTypes = new Class[] {
				String.class, Object.class
			};
			// An index other than 0 or 1 would overrun the array, but the model has exactly two
			// columns.
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
		
		});


        GroupLayout l = new GroupLayout(contentPane);
        l.setAutoCreateContainerGaps(true);

        // The icon and table sit side by side at the leading edge, and the lone OK button is
        // aligned to the trailing edge.
        l.setHorizontalGroup(
                l.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                GroupLayout.Alignment.LEADING,
                                l.createSequentialGroup()
                                        .addComponent(label)
                                        .addComponent(table)
                        )
                        .addGroup(
                                GroupLayout.Alignment.TRAILING,
                                l.createSequentialGroup()
                                        .addComponent(okBtn)
                        )
        );

        // The icon and table share the top row, followed by an unrelated-size gap and the OK
        // button; the outer parallel group wraps just this one sequence.
        l.setVerticalGroup(
                l.createParallelGroup()
                        .addGroup(
                                l.createSequentialGroup()
                                        .addGroup(l.createParallelGroup().addComponent(label).addComponent(table))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(okBtn)
                        )
        );


        contentPane.setLayout(l);
        // Fixed at 300 by 200 and not resizable, regardless of how wide the counts are.
        setSize(300, 200);
        setResizable(false);
        setTitle(bundle.getString("DiscoverStatus.Title"));
        
        // Runs after setSize, so any placement based on the dialog's size uses its final size.
        UiUtil.setWindowCenter(this, jFrame);

    }
}
