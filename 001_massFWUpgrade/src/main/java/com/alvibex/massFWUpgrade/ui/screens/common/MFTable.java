/*
 * Sizes the columns of a JTable without grid lines to follow a parent component's width. The first
 * resize that has room gives the first column whatever width the other columns leave unused. Each
 * later resize scales every column by the ratio of the new parent width to the previous one. The
 * width stored in oldParentWidth links the two paths and decides which one runs.
 */
package com.alvibex.massFWUpgrade.ui.screens.common;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTable;

public class MFTable extends JTable {

	private static final long serialVersionUID = 5875503756775465813L;

	protected JComponent parentPanel;
	/**
	 * Subtracted from the parent width only at first sizing; the default is 13.
	 */
	protected int parentBorderWidth = 13;
	/**
	 * Zero means not yet sized; after that it is the base width for the next scaling ratio.
	 */
	protected int oldParentWidth;

	public MFTable() {

		super();

		this.init();
	}

	public MFTable(JComponent parent) {

		super();

		this.parentPanel = parent;

		this.init();
	}

	public MFTable(JComponent parent, int parentBorderWidth) {

		super();

		this.parentPanel = parent;
		this.parentBorderWidth = parentBorderWidth;

		this.init();
	}

	/**
	 * Every constructor calls this; each further call adds another pair of listeners.
	 */
	public void init() {

		this.setShowHorizontalLines(false);
		this.setShowGrid(false);
		this.setAutoResizeMode(AUTO_RESIZE_OFF);
		this.getTableHeader().setReorderingAllowed(false);

		this.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Passes the stored width, so once sized the ratio is 1 and current widths are
				// reapplied; before that it returns early.
				resizeTable(oldParentWidth);
			}
		});

		// Without a parent nothing supplies a real width, so the first sizing never happens here.
		if (this.parentPanel != null) {

			this.parentPanel.addComponentListener(new ComponentListener() {

				@Override
				public void componentHidden(ComponentEvent e) {
				}

				@Override
				public void componentMoved(ComponentEvent e) {
				}

				@Override
				public void componentResized(ComponentEvent e) {

					resizeTable(e.getComponent().getWidth());
				}

				@Override
				public void componentShown(ComponentEvent e) {
				}
			});
		}
	}

	protected void resizeTable(int parentWidth) {

		parentWidth = Math.max(parentWidth, 0);

		if (this.oldParentWidth == 0) {

			// First sizing: give the first column any space left over by the other columns
			if (parentWidth <= this.parentBorderWidth || this.getColumnCount() == 0) {
				return;
			}

			this.oldParentWidth = parentWidth - this.parentBorderWidth;

			int index = 0;
			int oldWidth = this.getColumnModel().getColumn(index).getWidth();

			int actualWidth = this.getActualColumnWidth();

			if (actualWidth < this.oldParentWidth) {

				// Example: parent 500 minus border 13 gives 487; if the columns sum to 300, the
				// first column grows by 187.
				this.getColumnModel().getColumn(index).setPreferredWidth(oldWidth + this.oldParentWidth - actualWidth);
			}

		} else {

			// Later sizings scale every column by new over old width, e.g. 487 to 600 is about
			// 1.23.
			float ratio = parentWidth / (float) this.oldParentWidth;

			this.resizeColumn(ratio);

			this.oldParentWidth = parentWidth;
		}
	}

	protected void resizeColumn(float ratio) {

		for (int i = 0; i < this.getColumnCount(); i++) {

			float data = ratio * this.getColumnModel().getColumn(i).getWidth();

			// Rounds the scaled width, so width 80 at ratio 1.5 becomes 120.
			this.getColumnModel().getColumn(i).setPreferredWidth(Math.round(data));
		}
	}

	/**
	 * Sums current widths, not preferred ones.
	 */
	protected int getActualColumnWidth() {

		int actualWidth = 0;

		for (int i = 0; i < this.getColumnCount(); i++) {

			actualWidth += this.getColumnModel().getColumn(i).getWidth();
		}

		return actualWidth;
	}
}
