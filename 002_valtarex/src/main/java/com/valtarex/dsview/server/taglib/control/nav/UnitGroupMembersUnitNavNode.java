package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Defines the node for managing the unit group membership for
 * units within the unit group tab.
 */
public class UnitGroupMembersUnitNavNode extends NavNodeTree
{
    /**
     * The constructor.
     * @param eConfig Root element for the node in the config XML.
     */
    public UnitGroupMembersUnitNavNode(Element eConfig)
    {
        super(eConfig);
    }

    /**
     * Determines whether or not this node is accessible for the give
     * target, given the specified resources.
     * 
     * @param target The target.
     * @param resources The resources.
     * @return true if this node is accessible, false otherwise.
     */
    protected boolean isAccessible(DbBean target, Collection resources)
    {
        // Unchecked cast: this node assumes the unit group tab always passes a UnitGroup as the
        // target.
        UnitGroup ug = (UnitGroup) target;
        // The root group is the only unit group that does not get this node.
        return !ug.isRoot();
    }
}
