/*
 * Navigation tree node shown only when there is a thread user and the target unit group has type
 * code 2; the inherited access check is not consulted.
 */
package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collection;

import org.w3c.dom.Element;

public class UnitGroupAccessRightsNavNode extends NavNodeTree {

    public UnitGroupAccessRightsNavNode(Element eConfig) {
        super(eConfig);
    }

    protected boolean isAccessible(DbBean target, Collection resources) {
        User user = User.getThreadUser();
        if(user != null) {
            try {
                // The target is expected to be a UnitGroup.
                UnitGroup ug = (UnitGroup)target;
                if (ug.getType() != 2) {
                    return false;
                }
                return true;
            } catch(SQLException sqle) {
                // A database error reading the type is logged and the node stays hidden.
                Trace.logError("UnitGroupAccessRightsNavNode:isAccessible", "Error Finding Unit Group", sqle);
            }
        }
        return false;
    }

}
