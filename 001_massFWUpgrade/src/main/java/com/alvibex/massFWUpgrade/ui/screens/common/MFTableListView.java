/*
 * Runs MFTable's sizing first, then gives every column a preferred width of at least the parent
 * width, widened to fit its widest cell as that cell's renderer draws it.
 */
package com.alvibex.massFWUpgrade.ui.screens.common;

import java.awt.Component;

import javax.swing.JComponent;

public class MFTableListView extends MFTable {

	private static final long serialVersionUID = 6675306921479923044L;

	public MFTableListView() {

		super();
	}

	public MFTableListView(JComponent parent) {

		super(parent);
	}

	@Override
	protected void resizeTable(int parentWidth) {

		parentWidth = Math.max(parentWidth, 0);

		super.resizeTable(parentWidth);

		String maxString = "";

		// Widen each column to fit its widest rendered cell, at least the parent width
		for (int i = 0; i < this.getColumnCount(); i++) {

			int maxWidth = parentWidth;

			// Reset to the parent width first so a column can also shrink.
			this.getColumnModel().getColumn(i).setPreferredWidth(maxWidth);

			for (int j = 0; j < this.getRowCount(); j++) {

				// Measures each cell as rendered unselected and unfocused.
				Component c = this.getCellRenderer(j, i).getTableCellRendererComponent(this, this.getValueAt(j, i),
						false, false, j, i);

				maxWidth = Math.max(c.getPreferredSize().width, maxWidth);

				this.getColumnModel().getColumn(i).setPreferredWidth(maxWidth);
			}
		}
	}
}
