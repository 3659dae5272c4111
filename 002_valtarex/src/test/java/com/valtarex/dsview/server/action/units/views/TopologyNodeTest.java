/*
 * Checks the accessibility walk of TopologyNode on nodes built in memory. link joins a parent to a
 * child through a TopologyLink that carries an empty UnitConnection. Each test builds a small
 * graph from a node flagged with setRootNode, runs updateTreeWithAccessibilityInformation with
 * null, and then checks the accessibility flags.
 */
package com.valtarex.dsview.server.action.units.views;

import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.server.model.UnitConnection;

import org.junit.Test;

/**
 * The accessibility walk over the unit topology, on nodes without units (always allowed), so no
 * database or user is needed.
 */
public class TopologyNodeTest
{
    private static void link(TopologyNode parent, TopologyNode child)
    {
        parent.addChild(new TopologyLink(child, new UnitConnection()));
    }

    @Test
    public void aRootStaysShownAfterTheAccessibilityUpdate()
    {
        TopologyNode root = new TopologyNode(1);
        root.setRootNode(true);
        link(root, new TopologyNode(2));
        root.updateTreeWithAccessibilityInformation(null);
        // The root is checked as well as its child, so a walk that marks the children but drops
        // the root still fails.
        assertTrue(root.isAccessibleNonRoot());
        assertTrue(root.getFirstChild().getNode().isAccessibleNonRoot());
    }

    @Test(timeout = 10000)
    public void connectionsInACycleAreWalkedOnce()
    {
        TopologyNode root = new TopologyNode(1);
        root.setRootNode(true);
        TopologyNode a = new TopologyNode(2);
        TopologyNode b = new TopologyNode(3);
        link(root, a);
        link(a, b);
        // b links back to a, so the walk reaches a a second time; the ten-second timeout turns an
        // endless walk into a failure.
        link(b, a);
        root.updateTreeWithAccessibilityInformation(null);
        assertTrue(a.isAccessibleNonRoot() && b.isAccessibleNonRoot());
    }
}
