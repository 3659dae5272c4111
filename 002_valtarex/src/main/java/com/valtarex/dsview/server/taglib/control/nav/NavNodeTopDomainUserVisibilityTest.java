/*
 * Accessibility test that allows a navigation node only when the current thread user belongs to
 * the top-level domain.
 */
package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.taglib.control.NavNodeAccessibiltyTest;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

public class NavNodeTopDomainUserVisibilityTest implements NavNodeAccessibiltyTest
{
	/*
	 * @see com.valtarex.dsview.server.taglib.control.NavNodeAccessibiltyTest#isNavNodeAccessible(com.valtarex.dsview
	 * .server.db.DbBean, com.valtarex.dsview.server.taglib.control.NavNodeTree)
	 */
	public boolean isNavNodeAccessible(DbBean targetDBbean, NavNodeTree navNodeTree)
	{
		// Starts false so that a database error hides the node.
		boolean isNodeVisible = false;
		try
		{
			// Expects a thread user to be set, since the result of getThreadUser is used without a
			// null check.
			isNodeVisible = User.getThreadUser().isTopLevelDomainMember();
		}
		catch (SQLException e)
		{
			Trace.logError(getClass().getName(), "isNavNodeAccessible", e);
		}
		return isNodeVisible;
	}
}
