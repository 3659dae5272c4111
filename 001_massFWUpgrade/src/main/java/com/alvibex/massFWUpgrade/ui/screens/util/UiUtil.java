/*
 * Swing helpers shared by the screens: they hide table columns and header titles, open the warning
 * and discovery dialogs, and build HTML tooltip text with line wrapping. They also centre a dialog
 * over a panel, frame or dialog while keeping it inside MainScreen.maxWidth and maxHeight. The
 * three setWindowCenter overloads use identical arithmetic and differ only in the parent type.
 */
package com.alvibex.massFWUpgrade.ui.screens.util;

import com.alvibex.massFWUpgrade.ui.screens.MainScreen;
import com.alvibex.massFWUpgrade.ui.screens.device.DiscoverDialog;
import com.alvibex.massFWUpgrade.ui.screens.device.DiscoverStatusDialog;
import com.alvibex.massFWUpgrade.ui.screens.device.WarningDialog;

import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class UiUtil {
    private static MainScreen mainScreen;

    /**
     * The column is found through the header's column model, so col is a view index, and the
     * column stays in the model at zero width.
     */
    public static void hiddenTableColumn(JTable table, int col) {
        TableColumn column = table.getTableHeader().getColumnModel().getColumn(col);
        column.setMaxWidth(0);
        column.setPreferredWidth(0);
        column.setWidth(0);
        column.setMinWidth(0);
        // TableColumn never lets maxWidth drop below minWidth, so the first pass can leave the
        // column at its old minimum until setMinWidth(0) runs; this second pass, with the minimum
        // already 0, brings the max, current and preferred widths down to 0.
        table.getTableHeader().getColumnModel().getColumn(col).setMaxWidth(0);
        table.getTableHeader().getColumnModel().getColumn(col).setWidth(0);
        table.getTableHeader().getColumnModel().getColumn(col).setPreferredWidth(0);
        table.getTableHeader().getColumnModel().getColumn(col).setMinWidth(0);
    }

    /**
     * Header titles become blank, but the header row itself stays.
     */
    public static void blankTableColumnHeader(JTable table) {
        for (int col = 0; col < table.getTableHeader().getColumnModel().getColumnCount(); col++) {
            table.getTableHeader().getColumnModel().getColumn(col).setHeaderValue(null);
        }
    }

    /**
     * The new header has its own empty column model rather than the table's, so it shows no
     * titles; hiddenTableColumn and blankTableColumnHeader reach columns through the header, so
     * call them before this.
     */
    public static void hiddenTableColumnHeader(JTable table) {
        table.setTableHeader(new JTableHeader());
    }

    /**
     * Each create helper builds its dialog with the given text or counts and the frame as parent,
     * then shows it at once; no reference is kept.
     */
    public static void createWarningDialogWithMessage(String message, JFrame parentjFrame) {
        WarningDialog warningDialog = new WarningDialog(message, parentjFrame);
        warningDialog.setVisible(true);
    }

    public static void createDiscoverStatusDialogWithMessage(String message, JFrame parentjFrame) {
        DiscoverStatusDialog statusDialog = new DiscoverStatusDialog(message, parentjFrame);
        statusDialog.setVisible(true);
    }

    public static void createDiscoverDialog(int searched, int discovered, int existing, int added, JFrame parentjFrame) {
        DiscoverDialog discoverDialog = new DiscoverDialog(searched, discovered, existing, added, parentjFrame);
        discoverDialog.setVisible(true);
    }

    /**
     * Centers the dialog over the parent, kept inside the main screen bounds.
     */
    public static void setWindowCenter(JDialog jdlg, JPanel parent) {
        // Sizes are read before positioning, so the dialog should already be packed or sized; at
        // 0x0 its top-left corner lands on the parent's centre.
        Dimension parentSize = parent.getSize();
        Dimension jdlgSize = jdlg.getSize();

        try {
            Point loc = parent.getLocationOnScreen();
            // Example: a parent at (100, 50) sized 800x600 and a 400x300 dialog give x = 100 + 200
            // = 300 and y = 50 + 150 = 200.
            int x = loc.x + (parentSize.width - jdlgSize.width) / 2;
            int y = loc.y + (parentSize.height - jdlgSize.height) / 2;

            if (x < 0) {
                x = 0;
            } else if (x + jdlgSize.width > MainScreen.maxWidth) {
                // Shifts the dialog left so its right edge sits on maxWidth; for example, maxWidth
                // 1280, x 1000 and width 400 give x 880.
                x = (MainScreen.maxWidth) - jdlg.getWidth();
            }

            if (y < 0) {
                y = 0;
            } else if (y + jdlgSize.height > MainScreen.maxHeight) {
                y = (MainScreen.maxHeight) - jdlg.getHeight();
            }

            jdlg.setLocation(x, y);
        } catch (IllegalComponentStateException exp) {
            // getLocationOnScreen throws when the parent is not showing, so the dialog is centred
            // on the screen instead.
            jdlg.setLocationRelativeTo(null);
        }
    }
    
    /**
     * Centers the dialog over the parent, kept inside the main screen bounds.
     */
    public static void setWindowCenter(JDialog jdlg, JFrame parent) {
        Dimension parentSize = parent.getSize();
        Dimension jdlgSize = jdlg.getSize();
        try {
            Point loc = parent.getLocationOnScreen();
            int x = loc.x + (parentSize.width - jdlgSize.width) / 2;
            int y = loc.y + (parentSize.height - jdlgSize.height) / 2;

            if (x < 0) {
                x = 0;
            } else if (x + jdlgSize.width > MainScreen.maxWidth) {
                x = (MainScreen.maxWidth) - jdlg.getWidth();
            }

            if (y < 0) {
                y = 0;
            } else if (y + jdlgSize.height > MainScreen.maxHeight) {
                y = (MainScreen.maxHeight) - jdlg.getHeight();
            }

            jdlg.setLocation(x, y);
        } catch (IllegalComponentStateException exp) {
            jdlg.setLocationRelativeTo(null);
        }
    }
    
    /**
     * Centers the dialog over the parent, kept inside the main screen bounds.
     */
    public static void setWindowCenter(JDialog jdlg, JDialog parent) {
        Dimension parentSize = parent.getSize();
        Dimension jdlgSize = jdlg.getSize();

        try {
            Point loc = parent.getLocationOnScreen();
            int x = loc.x + (parentSize.width - jdlgSize.width) / 2;
            int y = loc.y + (parentSize.height - jdlgSize.height) / 2;

            if (x < 0) {
                x = 0;
            } else if (x + jdlgSize.width > MainScreen.maxWidth) {
                x = (MainScreen.maxWidth) - jdlg.getWidth();
            }

            if (y < 0) {
                y = 0;
            } else if (y + jdlgSize.height > MainScreen.maxHeight) {
                y = (MainScreen.maxHeight) - jdlg.getHeight();
            }

            jdlg.setLocation(x, y);
        } catch (IllegalComponentStateException exp) {
            jdlg.setLocationRelativeTo(null);
        }
    }
    
    
	/**
	 * get tooltip message, wrapping each line every breakPosition characters
	 */
	public static String getTooltipStr(String msg, int breakPosition) {
		if (msg == null) {
			return null;
		}
		// Only CRLF pairs become breaks, and a literal <br> already in msg splits lines too; split
		// drops trailing empty strings, so a final line break adds no empty line.
		msg = msg.replaceAll("\r\n", "<br>");
		String result = "<html>";
		String[] multiLines = msg.split("<br>");
		int i = 0;
		while (i < multiLines.length) {
			if (i > 0) {
				result += "<br>";
			}
			String str = multiLines[i];
			String suffix = "";
			int j = 1;
			// Lines no longer than breakPosition are copied whole, and longer ones are cut into
			// breakPosition-sized pieces. For example, with breakPosition 3 and "abcdefg", pass
			// one emits "abc<br>" leaving "defg", pass two emits "def<br>" leaving "g", and "g" is
			// then appended.
			if (str.length() > breakPosition) {
				do {
					String temp = str.substring(breakPosition * (j - 1),
							breakPosition * j);
					suffix = str.substring(breakPosition * j).toString();
					j++;
					result = result + temp + "<br>";
				} while (suffix.length() > breakPosition);
				// The last piece may be exactly breakPosition long, since the loop continues only
				// while the remainder is longer.
				result = result + suffix;
			} else {
				result = result + str;
			}
			i++;
		}
		result += "</html>";
		return result;
	} 
}
