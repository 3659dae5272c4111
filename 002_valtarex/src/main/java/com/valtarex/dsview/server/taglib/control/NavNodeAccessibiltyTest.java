/*
 * Test that decides whether a navigation node is accessible for a target bean within a
 * NavNodeTree.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.db.DbBean;

public interface NavNodeAccessibiltyTest
{
    public boolean isNavNodeAccessible(DbBean target, NavNodeTree nnt);
}
