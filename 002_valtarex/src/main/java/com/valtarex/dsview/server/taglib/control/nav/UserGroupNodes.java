package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.taglib.control.NavNode;
import com.valtarex.dsview.server.taglib.control.NavNodeGenerator;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Defines a generator for building the nodes in
 * the user group tab. The root node will be
 * "user groups" and each child node will represent
 * a user group.
 */
public class UserGroupNodes implements NavNodeGenerator
{
	private String szUrl;

	/**
	 * Performs configuration of this class.
	 * 
	 * @param eNodes The navigation nodes element.
	 */
	public void init(Element eNodes)
	{
		szUrl = eNodes.getAttribute("url");
	}

	/**
	 * Creates the navigation list for the user groups of the active domain.
	 * 
	 * @param dbbeanTarget The target.
	 * @param resources An empty collection of resources.
	 * @return The list of navigation nodes.
	 */
	public List generate(DbBean dbbeanTarget, Collection resources)
	{
		Trace.logInfo("UserGroupNodes", "Creating List");

		List nodes = new ArrayList();

		try
		{
			// No transaction is opened here, unlike UnitGroupNodes.
			Domain domain = User.getThreadUser().getActiveDomain();
			
	    // find all
	    List userGroups = UserGroup.findAll("m_lDomainId = ? AND m_lAuthServerId = ? AND NOT ( m_szName = ?)", 
	        new Object[] {domain, new Long(-1L), ""});
			// The query keeps groups of the active domain whose auth server id is -1 and whose
			// name is not empty.
			Iterator iterator = userGroups.iterator();
			while (iterator.hasNext())
			{
				UserGroup ug = (UserGroup) iterator.next();

				// create a node for the user group.
				nodes.add(new NavNode("groupoid" + ug.getOid(), ug.getName(), szUrl + "&groupoid=" + ug.getOid(), dbbeanTarget, resources));
			}

			Collections.sort(nodes);
		}
		catch (SQLException sqle)
		{
			Trace.logError("UserGroupNodes", "Error reading unit groups " + sqle.getMessage(), sqle);
		}
		return nodes;
	}
}
