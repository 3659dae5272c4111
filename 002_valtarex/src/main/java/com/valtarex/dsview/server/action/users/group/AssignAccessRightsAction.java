/*
 * Supplies user-group locations to the shared rights-assignment action: the list location from the
 * user-group element views, and the group access-rights page for drill-down.
 */
package com.valtarex.dsview.server.action.users.group;

import com.valtarex.dsview.server.action.users.rights.AbstractAssignRightsAction;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;

public class AssignAccessRightsAction extends AbstractAssignRightsAction {

    @Override
    public String getNavLocationFromList(String szElementViewNode) {
    	return ElementViewHelper.getNavLocation("groups.units.main.views", "user", szElementViewNode);
    }

    @Override
    public String getNavLocationDrillDown() {
        return "users.groups.group.accessrights";
    }
}
