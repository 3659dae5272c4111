/*
 * Supplies the inherited rights-assignment flow with unit-specific navigation. List locations and
 * view labels are resolved by ElementViewHelper under the units main views, and drill-down always
 * leads to the device access-rights location.
 */
package com.valtarex.dsview.server.action.units.units.rights;

import com.valtarex.dsview.server.action.units.rights.AbstractAssignRightsAction;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;

public class AssignAccessRightsAction extends AbstractAssignRightsAction
{
	@Override
	public String getNavLocationFromList (String szElementViewNode)
	{
		return ElementViewHelper.getNavLocation ("units.units.main.views", "units", szElementViewNode);
	}

	@Override
	public String getNavLocationDrillDown ()
	{
		return "units.units.device.accessRights";
	}
	
	@Override
	public String getViewName(String szElementViewNode)
	{
		// retrieve a label corresponding to the node
		return ElementViewHelper.getCompoundLabel ("units", szElementViewNode);
	}
}
