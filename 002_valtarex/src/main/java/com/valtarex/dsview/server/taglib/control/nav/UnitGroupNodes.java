package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.TargetHiearchy;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.taglib.control.NavNode;
import com.valtarex.dsview.server.taglib.control.NavNodeGenerator;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Generates the unit group navigation nodes. Supports both a 'personal'
 * and 'global' hierarchy.
 */
public class UnitGroupNodes implements NavNodeGenerator
{

    @Inject
    protected TransactionManager transaction;
    
	private String m_szUrl;
	private boolean m_bPersonalGroups = true;

	/**
	 * Performs configuration of this class.
	 * 
	 * @param eNodes The navigation nodes element.
	 */
	public void init(Element eNodes)
	{
		m_szUrl = eNodes.getAttribute("url");

		// Any value other than "global" in any letter case, including a missing attribute, selects
		// the personal hierarchy.
		if (eNodes.getAttribute("type") != null && eNodes.getAttribute("type").compareToIgnoreCase("global") == 0)
			m_bPersonalGroups = false;
		else
			m_bPersonalGroups = true;
	}

	/**
	 * Creates the navigation nodes for the unit groups.
	 * 
	 * @param dbbeanTarget The target.
	 * @param resources An empty collection of resources.
	 * @return The list of unit group navigation nodes.
	 */
	public List generate(DbBean dbbeanTarget, Collection resources)
	{
		if (m_bPersonalGroups)
			return generatePersonal(dbbeanTarget, resources);
		else
			return generateGlobal(dbbeanTarget, resources);
	}

	/**
	 * Generates the 'personal' groups hierarchy. Its root in the database
	 * hierarchy is any group who is owned by the user. That is, the root
	 * of this hierarchy will not always be the hierarchical root (Root).
	 * 
	 * @param dbbeanTarget The target.
	 * @param resources An empty collection of resources.
	 * @return The list of unit group navigation nodes.
	 */
	private List generatePersonal(DbBean dbbeanTarget, Collection resources)
	{
		Trace.logInfo("UnitGroupNodes", "Creating List");

		List nodes = new ArrayList();

		try
		{
			transaction.begin();
	        
			Domain domain = User.getThreadUser().getActiveDomain();
			
			// get the personal root node.
			UnitGroup personalRoot = UnitGroup.getPersonalRoot(transaction, domain);
			if (personalRoot == null)
			{
				Trace.logError("UnitGroupNodes", "Unable to find Personal Root");
				// Returning here still runs the finally block, so the transaction is ended even
				// when no root is found.
				return nodes;
			}

			// Every occurrence of $OID$ in the configured URL is replaced with the group's oid,
			// e.g. "edit.do?id=$OID$" with oid 42 becomes "edit.do?id=42".
			NavNode nnPersonalRoot = new NavNode("unitgroup" + personalRoot.getOid(), personalRoot.getName(), m_szUrl.replaceAll("\\$OID\\$", String.valueOf(personalRoot.getOid())), dbbeanTarget, resources);
			nodes.add(nnPersonalRoot);

			// get the personal root's children.
			List lChildren = personalRoot.getUnitGroupsByOwnerViaUnitGroupMapping(User.getThreadUser().getOid());

			Iterator it = lChildren.iterator();
			while (it.hasNext())
			{
				UnitGroup ug = (UnitGroup) it.next();

				// add the child's children
				NavNode nnChild = new NavNode("unitgroup" + ug.getOid(), ug.getName(), m_szUrl.replaceAll("\\$OID\\$", String.valueOf(ug.getOid())), dbbeanTarget, resources);
				// Only the direct owned children sit under the personal root; addChildren then
				// adds every descendant below each of them, whoever owns it.
				nnPersonalRoot.addChild(nnChild);
				addChildren(nnChild, ug.getOid(), m_szUrl, dbbeanTarget, resources);
			}

			// The list holds just one root node at this point, so this sort does not reorder the
			// children.
			Collections.sort(nodes);
		}
		catch (SQLException sqle)
		{
			Trace.logError("UnitGroupNodes", "Error reading unit groups " + sqle.getMessage(), sqle);
			// The failed transaction is marked rollback-only and is still ended in the finally
			// block.
			transaction.setRollbackOnly();
		}
		finally
		{
			if (transaction != null)
			{
				transaction.end();
				// The injected transaction is nulled after one use, so a second generate call on
				// this instance finds it null at begin and throws NullPointerException.
				transaction = null;
			}
		}

		return nodes;
	}

	/**
	 * Generates the 'global' hierarchy. Here, the root will always
	 * be the hierarchical root (Root).
	 * 
	 * @param dbbeanTarget The target.
	 * @param resources An empty collection of resources.
	 * @return The list of unit group navigation nodes.
	 */
	private List generateGlobal(DbBean dbbeanTarget, Collection resources)
	{
		Trace.logInfo("UnitGroupNodes", "Creating List");

		List nodes = new ArrayList();

		try
		{
			transaction.begin();
			Domain domain = User.getThreadUser().getActiveDomain();
			UnitGroup globalRoot = UnitGroup.getGlobalRoot(transaction, domain);
			if (globalRoot == null)
			{
				Trace.logError("UnitGroupNodes", "Unable to find Global Root");
				return nodes;
			}

			// create the global root node.
			NavNode nnGlobalRoot = new NavNode("unitgroup" + globalRoot.getOid(), globalRoot.getName(), m_szUrl.replaceAll("\\$OID\\$", String.valueOf(globalRoot.getOid())), dbbeanTarget, resources);

			// add the global root node's children
			addChildren(nnGlobalRoot, globalRoot.getOid(), m_szUrl, dbbeanTarget, resources);

			// add the global root node to the tree.
			nodes.add(nnGlobalRoot);

			Collections.sort(nodes);
		}
		catch (SQLException sqle)
		{
			Trace.logError("UnitGroupNodes", "Error reading unit groups " + sqle.getMessage(), sqle);
			transaction.setRollbackOnly();
		}
		finally
		{
			if (transaction != null)
			{
				transaction.end();
				transaction = null;
			}
		}

		return nodes;
	}

	/**
	 * Helper method that performs a recursive build of the hierarchy.
	 * 
	 * @param parent The current parent node (base case).
	 * @param lGroupOid The parent node's database id.
	 * @param szUrl The base URL for each navigation node's action.
	 * @param dbbeanTarget The target.
	 * @param resources An empty collection of resources.
	 */
	private void addChildren(NavNode parent, long lGroupOid, String szUrl, DbBean dbbeanTarget, Collection resources)
	{
		// get the children's oids
		Set childGroups = TargetHiearchy.getChildGroups(lGroupOid);

		// The recursion stops at a group with no child groups; a cycle in the hierarchy would
		// recurse until the stack overflows.
		Iterator it = childGroups.iterator();
		while (it.hasNext())
		{
			// for each child, get the child's unit group object
			Long lChildGroup = (Long) it.next();

			UnitGroup ug = null;

			try
			{
				ug = UnitGroup.find(lChildGroup.longValue());
			}
			catch (SQLException sqle)
			{
				Trace.logError("UnitGroupNodes", "Error reading unit group " + sqle.getMessage(), sqle);
				ug = null;
			}

			// A child that cannot be read or found is skipped along with its whole subtree, and
			// its siblings are still added.
			if (ug == null)
			{
				Trace.logError("UnitGroupNodes", "Unable to find unit group  " + lChildGroup);
				continue;
			}

			NavNode nnChild = new NavNode("unitgroup" + ug.getOid(), ug.getName(), szUrl.replaceAll("\\$OID\\$", String.valueOf(ug.getOid())), dbbeanTarget, resources);

			// add the child's children
			parent.addChild(nnChild);
			addChildren(nnChild, ug.getOid(), szUrl, dbbeanTarget, resources);
		}
	}

}
