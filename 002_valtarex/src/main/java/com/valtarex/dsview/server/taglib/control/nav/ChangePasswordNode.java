/*
 * Navigation tree node shown only to a thread user with an internal authentication entry whose
 * password is not read-only, and then only if the inherited access check also passes.
 */
package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collection;

import org.w3c.dom.Element;

public class ChangePasswordNode extends NavNodeTree
{
	public ChangePasswordNode(Element eConfig)
	{
		super(eConfig);
	}
	
	protected boolean isAccessible(DbBean target, Collection resources)
	{
		User user = User.getThreadUser();
		if(user != null)
		{
			try
			{
				IntAuthenticationEntry iae = user.getIntAuthenticationEntry();
				if ((iae != null) && (!iae.isPasswordReadonly()))
				{
					return super.isAccessible(target, resources);
				}
				// A missing entry or a read-only password hides the node.
				return false;
			}
			catch(SQLException sqle)
			{
				// A database error is logged and the node stays hidden.
				Trace.logError("ChangePasswordNode:isAccessible", "Error Finding IAE", sqle);
			}
		}
		return false;
	}
}
