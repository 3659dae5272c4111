/*
 * Resizes a component by dragging its edges or corners. mouseMoved turns the pointer's place
 * within the drag insets into a direction, a sum of edge flags, and sets the matching cursor. A
 * press with a nonzero direction records the screen point and the bounds, and each drag rebuilds
 * the bounds from those, so the shape follows the total offset rather than adding up small steps.
 * The cursor seen on entry is restored when the pointer leaves the edges, exits, or the button is
 * released.
 */
package com.alvibex.massFWUpgrade.ui.screens;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Lets the user resize a registered component (the undecorated main frame) by dragging its
 * edges. A press within the drag insets of an edge starts a resize; sizes move in steps of the
 * snap size and never go below the minimum size.
 */
public class ComponentResizer extends MouseAdapter {

	/**
	 * Bit flags that are summed to combine edges: NORTH + WEST = 3 is the top-left corner, SOUTH +
	 * EAST = 12 the bottom-right.
	 */
	private static final int NORTH = 1;
	private static final int WEST = 2;
	private static final int SOUTH = 4;
	private static final int EAST = 8;

	private Insets dragInsets = new Insets(5, 5, 5, 5);
	private Dimension snapSize = new Dimension(1, 1);
	private Dimension minimumSize = new Dimension(10, 10);
	/**
	 * Set by the last mouseMoved; mousePressed starts a resize only when this is nonzero.
	 */
	private int direction;
	private boolean resizing;
	private Cursor sourceCursor;
	private Rectangle bounds;
	private Point pressed;

	public void setDragInsets(Insets dragInsets) {
		this.dragInsets = dragInsets;
	}

	public void setSnapSize(Dimension snapSize) {
		this.snapSize = snapSize;
	}

	public void setMinimumSize(Dimension minimumSize) {
		this.minimumSize = minimumSize;
	}

	public void registerComponent(Component... components) {
		for (Component component : components) {
			component.addMouseListener(this);
			component.addMouseMotionListener(this);
		}
	}

	/**
	 * Shows the resize cursor of the edge the mouse is over.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		Component source = e.getComponent();
		Point p = e.getPoint();
		direction = 0;
		if (p.x < dragInsets.left) {
			direction += WEST;
		}
		// For a width of 400 and a right inset of 5, x from 395 to 399 lies on the east edge.
		if (p.x > source.getWidth() - dragInsets.right - 1) {
			direction += EAST;
		}
		if (p.y < dragInsets.top) {
			direction += NORTH;
		}
		if (p.y > source.getHeight() - dragInsets.bottom - 1) {
			direction += SOUTH;
		}
		if (direction == 0) {
			source.setCursor(sourceCursor);
		} else {
			source.setCursor(Cursor.getPredefinedCursor(cursorFor(direction)));
		}
	}

	private int cursorFor(int direction) {
		switch (direction) {
		case NORTH: return Cursor.N_RESIZE_CURSOR;
		case SOUTH: return Cursor.S_RESIZE_CURSOR;
		case WEST: return Cursor.W_RESIZE_CURSOR;
		case EAST: return Cursor.E_RESIZE_CURSOR;
		case NORTH + WEST: return Cursor.NW_RESIZE_CURSOR;
		case NORTH + EAST: return Cursor.NE_RESIZE_CURSOR;
		case SOUTH + WEST: return Cursor.SW_RESIZE_CURSOR;
		// The default also serves SOUTH + EAST.
		default: return Cursor.SE_RESIZE_CURSOR;
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Not taken during a resize, so the cursor to restore survives the pointer leaving and
		// re-entering while dragging.
		if (!resizing) {
			sourceCursor = e.getComponent().getCursor();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!resizing) {
			e.getComponent().setCursor(sourceCursor);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (direction == 0) {
			return;
		}
		resizing = true;
		pressed = e.getLocationOnScreen();
		bounds = e.getComponent().getBounds();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		resizing = false;
		e.getComponent().setCursor(sourceCursor);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!resizing) {
			return;
		}
		Point dragged = e.getLocationOnScreen();
		int dx = snap(dragged.x - pressed.x, snapSize.width);
		int dy = snap(dragged.y - pressed.y, snapSize.height);
		int x = bounds.x;
		int y = bounds.y;
		int width = bounds.width;
		int height = bounds.height;
		if ((direction & WEST) == WEST) {
			// The offset is capped so the width stays at least the minimum: x 100, width 200,
			// minimum 10 and a drag of +250 gives dx 190, x 290, width 10.
			dx = Math.min(dx, width - minimumSize.width);
			x += dx;
			width -= dx;
		}
		if ((direction & NORTH) == NORTH) {
			dy = Math.min(dy, height - minimumSize.height);
			y += dy;
			height -= dy;
		}
		if ((direction & EAST) == EAST) {
			// East and south edges grow by the offset, with the minimum as a floor; x and y stay
			// put.
			width = Math.max(width + dx, minimumSize.width);
		}
		if ((direction & SOUTH) == SOUTH) {
			height = Math.max(height + dy, minimumSize.height);
		}
		Component source = e.getComponent();
		source.setBounds(x, y, width, height);
		source.validate();
	}

	/**
	 * Rounds a drag distance to a whole number of snap steps.
	 */
	private int snap(int distance, int step) {
		if (step <= 1) {
			return distance;
		}
		// Rounds to the nearest step: 7 with step 5 gives 5, 8 gives 10.
		return Math.round((float) distance / step) * step;
	}
}
