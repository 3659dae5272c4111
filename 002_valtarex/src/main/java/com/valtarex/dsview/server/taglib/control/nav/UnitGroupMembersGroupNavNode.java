package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Defines the node for the group in the unit group tab that is
 * responsible for managing what units belong to the given unit group.
 */
public class UnitGroupMembersGroupNavNode extends NavNodeTree
{
	/**
	 * The constructor.
	 * @param eConfig Root element for the node in the config XML.
	 */
	public UnitGroupMembersGroupNavNode(Element eConfig)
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
		try
		{
			// The target is cast unchecked, so a target that is not a UnitGroup throws
			// ClassCastException here rather than returning false.
			UnitGroup ug = (UnitGroup) target;
			return !ug.isUnassigned();
		}
		catch (SQLException sqle)
		{
			// A lookup failure hides the node instead of showing a members page for a group whose
			// state is unknown.
			Trace.logError("UnitGroupMembersGroupNavNode:isAccessible", "Error Finding/Accessing Unit Group", sqle);
			return false;
		}
	}
}
