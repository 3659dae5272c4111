/*
 * Supplies the unit-group details for the shared assign-rights action: the navigation location
 * when it is reached from the unit groups list or by drilling down, and the view label keyed by
 * element view node.
 */
package com.valtarex.dsview.server.action.units.group;

import com.valtarex.dsview.server.action.units.rights.AbstractAssignRightsAction;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;

public class AssignAccessRightsAction extends AbstractAssignRightsAction
{
	public String getNavLocationFromList(String szElementViewNode) {
		return ElementViewHelper.getNavLocation("units.groups.main", "unitgroups", szElementViewNode);
	}

	public String getNavLocationDrillDown() {
		return "units.groups.group.accessrights";
	}

	public String getViewName(String szElementViewNode) {
		return ElementViewHelper.getCompoundLabel("unitgroups", szElementViewNode);
	}
}
