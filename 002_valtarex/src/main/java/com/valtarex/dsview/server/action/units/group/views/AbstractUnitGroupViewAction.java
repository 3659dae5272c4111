/*
 * Base for unit group element views: maps an oid string to its UnitGroup and names the root view
 * and navigation nodes that subclasses share.
 */
package com.valtarex.dsview.server.action.units.group.views;

import com.valtarex.dsview.server.framework.elementview.AbstractElementViewAction;
import com.valtarex.dsview.server.model.UnitGroup;

import java.sql.SQLException;

public abstract class AbstractUnitGroupViewAction extends AbstractElementViewAction
{
	/**
	 * Returns null for a non-numeric oid such as "abc", for a failed lookup, and for a missing
	 * group alike.
	 */
	public Object getElement(String szOid)
	{
		try
		{
			return UnitGroup.find(Long.parseLong(szOid));
		}
		catch(SQLException sqle)
		{
		}
		catch(NumberFormatException nfe)
		{
		}
		return null;
	}
	
	public String getRootElementViewNode()
	{
		return "unitgroups"; //$NON-NLS-1$
	}
	
	public String getRootNavNode()
	{
		return "units.groups.main"; //$NON-NLS-1$
	}
	
}
