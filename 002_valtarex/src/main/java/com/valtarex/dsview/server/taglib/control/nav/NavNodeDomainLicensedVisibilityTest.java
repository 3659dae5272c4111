/*
 * Accessibility test that allows a navigation node only while the license permits at least one
 * domain; the target bean and tree node are not consulted.
 */
package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.taglib.control.NavNodeAccessibiltyTest;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;

public class NavNodeDomainLicensedVisibilityTest implements NavNodeAccessibiltyTest
{
	/*
	 * @see com.valtarex.dsview.server.taglib.control.NavNodeAccessibiltyTest#isNavNodeAccessible(com.valtarex.dsview
	 * .server.db.DbBean, com.valtarex.dsview.server.taglib.control.NavNodeTree)
	 */
	public boolean isNavNodeAccessible(DbBean targetDBbean, NavNodeTree navNodeTree)
	{
		// A license count of zero, or any negative value, hides the node.
		return LicenseManager.getDomainsAllowed() > 0;
	}
}
