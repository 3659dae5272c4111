/*
 * Moves a component by the pointer's offset on screen since the press. A press inside the insets
 * records the component, the screen point and the component's location, and adds this object as a
 * motion listener only for that drag. Each drag sets the location to the start location plus the
 * offset. The release removes the motion listener and clears the destination, so later drags do
 * nothing until the next accepted press.
 */
package com.alvibex.massFWUpgrade.ui.screens;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Lets the user drag a registered component (the undecorated main frame) with the mouse. A press
 * inside the drag insets, the border the resizer uses, does not start a move.
 */
public class ComponentMover extends MouseAdapter {

	private Insets dragInsets = new Insets(0, 0, 0, 0);
	private boolean autoLayout = false;
	private Component destination;
	/**
	 * Screen point of the press and the component's location at that moment; each drag measures
	 * its offset from these.
	 */
	private Point pressed;
	private Point location;

	/**
	 * Whether the parent container is laid out again after a move.
	 */
	public void setAutoLayout(boolean autoLayout) {
		this.autoLayout = autoLayout;
	}

	public void setDragInsets(Insets dragInsets) {
		this.dragInsets = dragInsets;
	}

	public void registerComponent(Component... components) {
		for (Component component : components) {
			component.addMouseListener(this);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Component source = e.getComponent();
		// With insets of 5 on every side, a 400 by 300 component accepts presses from (5,5) up to
		// but not including (395,295).
		int width = source.getSize().width - dragInsets.left - dragInsets.right;
		int height = source.getSize().height - dragInsets.top - dragInsets.bottom;
		if (!new java.awt.Rectangle(dragInsets.left, dragInsets.top, width, height).contains(e.getPoint())) {
			return;
		}
		destination = source;
		pressed = e.getLocationOnScreen();
		location = destination.getLocation();
		source.addMouseMotionListener(this);
		if (destination instanceof JComponent) {
			((JComponent) destination).setAutoscrolls(false);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (destination == null) {
			return;
		}
		Point dragged = e.getLocationOnScreen();
		// Example: a frame at (100,100), pressed at screen (500,400) and dragged to (520,390),
		// moves to (120,90).
		destination.setLocation(location.x + dragged.x - pressed.x, location.y + dragged.y - pressed.y);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (destination == null) {
			return;
		}
		// Without this the component would keep this motion listener after the drag.
		e.getComponent().removeMouseMotionListener(this);
		if (autoLayout && !(destination instanceof Window)) {
			Container parent = SwingUtilities.getAncestorOfClass(Container.class, destination);
			if (parent != null) {
				parent.validate();
			}
		}
		destination = null;
	}
}
