/*
 * Builds the units tree view as a flat, paged list of DisplayNode rows. produceList reads every
 * unit connection into a map of TopologyNodes joined by TopologyLinks. It makes controllers,
 * computer chassis and target devices that no other unit links to into roots, and
 * processTopologyNodeForDisplay turns each root into a DisplayNode tree with text filtering,
 * sorting and open state applied. The trees are flattened in preorder and split into pages on root
 * boundaries, and the page data is stored on the request. produceChildren instead builds one
 * node's topology on demand through getTopologyNode and returns that node's display children. A
 * per-thread path set keeps the display recursion from looping on connection cycles.
 */
package com.valtarex.dsview.server.action.units.views;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.AbstractUnit;
import com.valtarex.dsview.server.model.AbstractUnitConnection;
import com.valtarex.dsview.server.model.HiddenUnitMapping;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.taglib.TagPaginate;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ViewsHelper;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * A class used to generate a list of DisplayNodes representing the list to display in the Units
 * View. The list will have a flattened heirarchy from N levels to a single displayable level. This
 * produces this single depth flat list by concatenating the paths that exist from parent - child
 * relationships.
 */
public class TreeViewUnitListProducer {
	/**
	 * Injected statically, so every call shares one transaction manager; the connection query and
	 * the hidden-unit check in produceList use it.
	 */
	@Inject
	protected static TransactionManager tranz;
	/**
	 * Percentage of the domain's units above which child units are loaded by one full domain scan
	 * instead of one lookup each; it defaults to 10 and can be set through the system property of
	 * the same name.
	 */
	private static final int UNIT_LOOKUP_THRESHOLD_PCT = Integer.getInteger("TreeViewUnitListProducer.UNIT_LOOKUP_THRESHOLD_PCT", 10);
	
	/**
	 * Oids of the nodes on the current display path, used to stop at connection cycles.
	 */
	private static final ThreadLocal<Set<Long>> s_displayPath = new ThreadLocal<Set<Long>>()
	{
		// Each thread starts with its own empty set, so concurrent requests never see each other's
		// paths.
		protected Set<Long> initialValue()
		{
			return new HashSet<Long>();
		}
	};
	
	/**
	 * Recursively builds the node for lOid and all nodes reachable through its user-side
	 * connections, memoized in cache. The node is cached before its children are read, so a cycle
	 * gets back the same partly built node instead of recursing forever. Oid -1 marks a connection
	 * with no target unit; it gets an empty node and no database lookup. A SQLException leaves the
	 * node with whatever children were added before it.
	 */
	private static TopologyNode getTopologyNode(long lOid, Map cache, boolean bIgnoreDeadConnections, boolean bIgnoreHidden, ViewTopology viewTopology, List<Integer> connTypesToignore)
	{
		Long oid = new Long(lOid);
		TopologyNode tn = (TopologyNode)cache.get(oid);
		if (tn == null)
		{
			tn = new TopologyNode(lOid);
			cache.put(oid, tn);
			if (lOid == -1)
				return tn;
			try
			{
				tn.setUnit(Unit.find(lOid));
				for (Iterator iter = UnitConnection.findAllByUserSideUnitId(lOid).iterator(); iter.hasNext();)
				{
					UnitConnection uc = (UnitConnection)iter.next();
					if (uc.getType() == UnitConnection.TYPE_LOGICAL_RELATION || connTypesToignore.contains(uc.getType()))
						continue;
					long lHiddenOid = uc.getTargetSideUnitId();
					// A connection with no target has no unit to check, so the connection's own
					// oid is looked up in the hidden mapping instead.
					if (lHiddenOid == -1)
						lHiddenOid = uc.getOid();
					if (bIgnoreHidden && HiddenUnitMapping.isHidden(User.getThreadUser(), lHiddenOid))
						continue;
					if (bIgnoreDeadConnections && uc.getTargetSideUnitId() == -1)
						continue;
					
					// All connections without a target share the single cached -1 node.
					TopologyLink tl = new TopologyLink(getTopologyNode(uc.getTargetSideUnitId(), cache, bIgnoreDeadConnections, bIgnoreHidden, viewTopology, connTypesToignore), uc);
					// With a plugin-defined view, only links the ViewTopology accepts become
					// children; otherwise every remaining link does.
					if( (viewTopology != null) ) {
						if( viewTopology.isVisible(tl) )
							tn.addChild(tl);
					} else {
						tn.addChild(tl);
					}
				}
			}
			catch (SQLException sqle)
			{
				;
			}
		}
		return tn;
	}
	
	/**
	 * Shows children of a chosen node.
	 */
	static List produceChildren(HttpServletRequest request, long lParentOid, String szSort, boolean bShowHidden, int nParentLevel)
	{
		// Returns only the parent's children, not the parent itself, so the caller can insert them
		// beneath an already displayed row.
		ArrayList ret = new ArrayList();
		User user = User.getThreadUser();
		boolean bShowConnections = false;
		try
		{
			// Without domain right 12, connections with no target unit are left out of the tree.
			bShowConnections = user.getDomainRights().hasRight(12);
		}
		catch (SQLException sqle)
		{
			;
		}
		
		String szView = request.getParameter("view");
		// Splits on dots not preceded by a backslash, so "a.b\.c" gives "a" and "b\.c"; the second
		// part is the view type, which means the parameter must contain at least one such dot.
		String[] aszView = szView.split("(?<!\\\\)\\.");
		String szViewType = aszView[1];
		ViewTopology viewTopology = null;
		if( ViewsHelper.isViewDefinedByPlugin(szViewType) ) {
			Map mapTopologyViewInfo = ViewsHelper.getViewTopologyInfo(szViewType);
			viewTopology = new ViewTopology(szViewType, mapTopologyViewInfo);
		}
				
		// Get top node
		TopologyNode tn = getTopologyNode(lParentOid, new HashMap(), !(bShowConnections), !(bShowHidden), viewTopology, getConnTypesToIgnore(szViewType));
		if (tn != null)
		{
			// No filter fields, no text query and no target oid, so the whole subtree is kept and
			// nodes open only if a child is open.
			DisplayNode dn = processTopologyNodeForDisplay(null, tn, User.getThreadUser(), new String[0], null, szSort, false, nParentLevel, DSViewI18n.getCollator(), false, -1l);
			if (dn != null)
				ret.addAll(dn.m_children);
		}
		
		return ret;
	}
	
	public static List produceChildren(long lParentOid, String szSort, boolean bShowHidden, int nParentLevel)
	{
		ArrayList ret = new ArrayList();
		User user = User.getThreadUser();
		boolean bShowConnections = false;
		try
		{
			bShowConnections = user.getDomainRights().hasRight(12);
		}
		catch (SQLException sqle)
		{
			;
		}
		
		ViewTopology viewTopology = null;
		// Without a request there is no view parameter, so view type "0" is used and no plugin
		// topology applies.
		String szViewType = "0";
		
		// Get top node
		TopologyNode tn = getTopologyNode(lParentOid, new HashMap(), !(bShowConnections), !(bShowHidden), viewTopology, getConnTypesToIgnore(szViewType));
		if (tn != null)
		{
			DisplayNode dn = processTopologyNodeForDisplay(null, tn, User.getThreadUser(), new String[0], null, szSort, false, nParentLevel, DSViewI18n.getCollator(), false, -1l);
			if (dn != null)
				ret.addAll(dn.m_children);
		}
		
		return ret;
	}
	
	/**
	 * Only the unit site view ignores a connection type (23); every other view ignores none, so an
	 * empty list is returned.
	 */
	static List<Integer> getConnTypesToIgnore(String szViewType)
	{
		List<Integer> list = new ArrayList<Integer>();
		String szExternalViewType = ViewsHelper.getViewExternalValue(szViewType);
		if( Views.UNIT_SITE_VIEW.equals(szExternalViewType) )
			list.add(Integer.valueOf(23));
		return list;
	}
	
	/**
	 * Runs in three phases: load all connections into a topology, pick the root units from the
	 * element view's members, then build, sort and paginate the display trees. The result is only
	 * the requested page's rows, and the page data is set as the "pagination" request attribute.
	 */
	static List produceList(String szView, final HttpServletRequest request, ElementViewNode evn, String szSort, String szFilterFields, boolean bShowHidden, boolean bGetDescendants, ActionErrors errors, int nPageSize, boolean bDefaultOpen, ViewTopology vt)
	{
		long lStart = System.currentTimeMillis();
		final User user = User.getThreadUser();
		boolean bTmp;
		try
		{
			bTmp = user.getDomainRights().hasRight(12);
		}
		catch (SQLException sqle)
		{
			bTmp = false;
		}
		final boolean bShowConnections = bTmp;
						
		// Load all unit connection info
		Map topologyNodeMap = new HashMap();
		try
		{
			// The anonymous filter can only use final locals, so the map and view topology are
			// copied into final references.
			final Map topologyNodeMapRef = topologyNodeMap;
			final ViewTopology viewTopology = vt;
			AbstractUnitConnection.QueryFilter queryFilter =
				new AbstractUnitConnection.QueryFilter()
				{
					// Gets the node for an oid or creates and registers it, so every connection
					// touching a unit adds links to the same node.
					private TopologyNode getNode(long lOid)
					{
						Long lOidObj = new Long(lOid);
						TopologyNode tn = (TopologyNode)topologyNodeMapRef.get(lOidObj);
						if (tn == null)
						{
							tn = new TopologyNode(lOid);
							topologyNodeMapRef.put(lOidObj, tn);
						}
						return tn;
					}
					
					// Builds the topology as a side effect; every connection is skipped (2) in the query result
					public int filter(UnitConnection bean)
						throws SQLException
					{
						int nType = bean.getType();
						long lTargetId = bean.getTargetSideUnitId();
						// dead connections without the right, and type 21 connections, are never shown
						if ( (!bShowConnections && lTargetId == -1) || nType == 21)
							return 2;
						
						// type 23 connections are shown only in view topology "1003"
						if( nType == 23 ) {
							if( viewTopology == null )
								return 2;
							if( viewTopology.m_szInternalViewType.compareTo("1003") != 0 )
								return 2;
						}
						
						long lHiddenOid = lTargetId;
						if (lHiddenOid == -1)
							lHiddenOid = bean.getOid();
						if ( bShowHidden || !HiddenUnitMapping.isHidden(tranz, user, lHiddenOid))
						{
							// All dead connections point at the single -1 node created here.
							TopologyNode tnTarget = getNode(lTargetId);
							TopologyNode tnUser = getNode(bean.getUserSideUnitId());
							TopologyLink tl = new TopologyLink(tnTarget, bean);
							if( (viewTopology != null) ) {
								if( viewTopology.isVisible(tl) )
									tnUser.addChild(tl);
							} else {
								tnUser.addChild(tl);
							}
						}
						return 2;
					}
				};
			// The filter returns 2 for every row, so the result list is not used; only the
			// topology built by the filter is.
			UnitConnection.findAll(tranz, (String)null, (Object)null, queryFilter);
		}
		catch (SQLException sqle)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}

		Collection tmpItems = evn.getElementView().getMembers(bGetDescendants, szView);
		// Sized at twice the member count so the map does not need to grow while roots are added.
		Map rootUnits = new HashMap(tmpItems.size() * 2);		
		Map childUnits = new HashMap();
		for (Iterator iter = tmpItems.iterator(); iter.hasNext();)
		{
			Unit unit = (Unit)iter.next();
			try
			{
				// Unmanaged units are skipped; view "6" shows only unmanaged appliances
				if (!("6".equals(szView)) && unit.isUnManaged() || 
					"6".equals(szView) && !(unit.isUnManaged() && unit.isAppliance()) )
					continue;
				Long lOid = new Long(unit.getOid());
				try
				{
					if( !bShowHidden && HiddenUnitMapping.isHidden(user, unit))
						continue;
				}
				catch (SQLException sqle)
				{
					continue;
				}
				
				// A unit that appears in no connection has no node yet and gets a new standalone
				// one.
				TopologyNode tn = (TopologyNode)topologyNodeMap.get(lOid);
				if (tn == null)
					tn = new TopologyNode(unit.getOid());
				else if (!childUnits.containsKey(lOid)) // New entry? Keep track of the Unit's children.
				{
					// Runs at most once per node, and only for a node not already reached as a
					// child; children found here are removed from rootUnits even if they were made
					// roots earlier in the loop.
					discoverChildren(tn, rootUnits, childUnits, user);
				}
				tn.setUnit(unit);
				
				// Only controllers, computer chassis and target devices can be roots, and then
				// only if no connection reaches them as children.
				if (!unit.isController() && !unit.isComputerChassis() && !unit.isTargetDevice() || childUnits.containsKey(lOid))
					continue;
				tn.setRootNode(true);
				rootUnits.put(lOid, tn);
			}
			catch(SQLException sqlex) {
				;
			}
		}
		
		if (childUnits.size() > 0)
		{
			try
			{
				int nSystemTotal = Unit.count("m_lDomainId = ?", new Long(user.getActiveDomainId()));
				// For example, 50 child nodes in a domain of 200 units is 25%, above the default
				// 10, so one scan loads them all; 10 of 200 is 5%, so each is found separately.
				if (childUnits.size() * 100 / nSystemTotal > UNIT_LOOKUP_THRESHOLD_PCT)
				{
					final Map localChildUnits = childUnits;
					Unit.findAll("m_lDomainId = ?", new Long(user.getActiveDomainId()), new AbstractUnit.QueryFilter()
					{
						public int filter(Unit bean) throws SQLException
						{
							TopologyNode tn = (TopologyNode)localChildUnits.get(new Long(bean.getOid()));
							if (tn != null)
							{
								tn.setUnit(bean);
								// Setting the unit in the filter is what matters; returning 0
								// keeps the row while 2 drops the rest.
								return 0;
							}
							return 2;
						}
					});
				}
				else
				{
					for (Iterator iter = childUnits.values().iterator(); iter.hasNext();)
					{
						TopologyNode tn = (TopologyNode)iter.next();
						tn.setUnit(Unit.find(tn.getOid()));
					}
				}
			}
			catch (SQLException sqle)
			{
				// Not much we can do here...
				;
			}
		}

		// Roots and child nodes are still held by rootUnits, so only the full node map is let go
		// for garbage collection here.
		topologyNodeMap = null;
		tmpItems = null;

		long lEnd = System.currentTimeMillis();
		Trace.logInfo("TreeViewUnitListProducer:produceList", "Topology Initial Time: "+(lEnd-lStart)+"ms");
		Trace.logInfo("TreeViewUnitListProducer:produceList", "Topology Initial Root Size: "+rootUnits.size());
		
		String szFilter = request.getParameter("filter");
		TextQuery textQuery = null;
		if (szFilter != null && !szFilter.trim().equals(""))
			textQuery = new TextQuery(szFilter);
		String[] aszFilterFields = szFilterFields.split(",");	

		Collator collator = DSViewI18n.getCollator();
		List rootItems = new ArrayList();
		String szTargetOid = request.getParameter("targetOid");
		// A targetOid parameter that is not a number throws NumberFormatException; without the
		// parameter, -1 means no target row.
		long lTargetOid = szTargetOid != null ? Long.parseLong(szTargetOid) : -1;
		for (Iterator iter = rootUnits.values().iterator(); iter.hasNext();)
		{
			TopologyNode node = (TopologyNode)iter.next();
			// Recalculate accessibility settings for the tree before displaying
			node.updateTreeWithAccessibilityInformation(user);
			// Roots whose tree gives the user no accessible part are left out completely.
			if (!node.isAccessibleNonRoot())
				continue;
			
			DisplayNode dispNode = processTopologyNodeForDisplay(null, node, user, aszFilterFields, textQuery, szSort, false, 0, collator, bDefaultOpen, lTargetOid);
			if (dispNode != null)
				rootItems.add(dispNode);
		}
		rootUnits = null;

		// Sorts by the requested column, with port as the second key.
		ActionUtils.sortList(szSort+","+"port", rootItems);
		lEnd = System.currentTimeMillis();
		Trace.logInfo("TreeViewUnitListProducer:produceList", "Topology Total Time: "+(lEnd-lStart)+"ms");
		Trace.logInfo("TreeViewUnitListProducer:produceList", "Topology Final Root Size: "+rootItems.size());
		
		// Paginate
		int nPage = 0;
		String szPage = request.getParameter("page");
		if (szPage != null)
			nPage = Integer.parseInt(szPage)-1;

		List pageWithTargetItem = null;
		int nPageWithTargetItem = -1;
		
		int nCurPage = 0;
		List curPageItems = new ArrayList();
		List pageItems = null;
		for (Iterator iterRoot = rootItems.iterator(); iterRoot.hasNext();)
		{
			DisplayNode dn = (DisplayNode)iterRoot.next();
			List items = dn.getSubTree(new ArrayList());
			// Counts the rows of this root tree that would be visible. nMaxLevel is the deepest
			// level shown so far: an open node allows one more level, and going back up to a
			// shallower node lowers it. For root (0, open), A (1, closed), A1 (2), B (1, open), B1
			// (2), the count is 4, because A1 is under a closed node.
			int nDevCount = 0;
			int nMaxLevel = 0;
			for (Iterator iter = items.iterator(); iter.hasNext();)
			{
				DisplayNode dn2 = (DisplayNode)iter.next();
				if (dn2.m_nLevel < nMaxLevel)
					nMaxLevel = dn2.m_nLevel;
				if (dn2.m_bOpen)
					++nMaxLevel;
				if (dn2.m_nLevel <= nMaxLevel)
					++nDevCount;
			}
			// Pages break only between root trees, so one tree is never split. With nPageSize 10
			// and 7 rows on the page, a tree of 5 starts a new page; a tree larger than a page
			// still goes onto an empty page alone.
			if (!curPageItems.isEmpty() && curPageItems.size() + nDevCount > nPageSize)
			{
				// The requested page is only taken here, when it fills and closes; if it is the
				// last or an out-of-range page, the fallback below handles it.
				if (nCurPage == nPage)
					pageItems = curPageItems;
				curPageItems = new ArrayList();
				++nCurPage;
			}
			nMaxLevel = 0;
			for (Iterator iter = items.iterator(); iter.hasNext();)
			{
				DisplayNode dn2 = (DisplayNode)iter.next();
				if (dn2.m_nLevel < nMaxLevel)
					nMaxLevel = dn2.m_nLevel;
				if (dn2.m_bOpen)
					++nMaxLevel;
				if (dn2.m_nLevel <= nMaxLevel)
					curPageItems.add(dn2);
				
				// Records the page that holds the target row; once the target has been recorded on
				// the requested page, later matches no longer replace it.
				if (lTargetOid != -1 && ((Long)dn2.get("oid")).longValue() == lTargetOid && nPageWithTargetItem != nPage)
				{
					nPageWithTargetItem = nCurPage;
					pageWithTargetItem = curPageItems;
				}
			}
		}
		// A found target always wins over the requested page number.
		if (pageWithTargetItem != null)
		{
			nPage = nPageWithTargetItem;
			pageItems = pageWithTargetItem;
		}
		else if (pageItems == null)
		{
			// If the requested page never closed, the last page, which is still open, is shown
			// instead.
			nPage = nCurPage;
			pageItems = curPageItems;
		}
		
		Map paginationMap = new HashMap();
		paginationMap.put("numPages", new Integer(nCurPage+1));
		// The first two flags mark first and last page; the page number is stored 1-based.
		paginationMap.put("curPage", new TagPaginate.PageBean((nPage==0), (nPage==nCurPage), true, nPage+1, 0, pageItems.size()));
		request.setAttribute("pagination", paginationMap);
		
		rootItems = null;
		pageWithTargetItem = null;
		paginationMap = null;
		
		return pageItems;
	}
	
	/**
	 * Removes every node reachable from tn from roots and records unit-less reached nodes in
	 * children. Recursion only goes into nodes added here for the first time, so shared nodes are
	 * walked once and cycles end.
	 */
	private static void discoverChildren(TopologyNode tn, Map roots, Map children, User user)
	{
		for (TopologyLink tl = tn.getFirstChild(); tl != null; tl = tl.nextSibling())
		{
			TopologyNode next = tl.getNode();
			Long lOid = new Long(next.getOid());
			roots.remove(lOid);
			if (next.getUnit() == null && !children.containsKey(lOid))
			{
				children.put(lOid, next);
				discoverChildren(next, roots, children, user);
			}
		}
	}
	
	/**
	 * Builds the DisplayNode for node and, recursively, for its children, one level deeper each
	 * time. It returns null to drop the subtree when the node failed the filter, no child survived
	 * and no ancestor matched; once an ancestor matches, bParentDisplayed keeps all its
	 * descendants.
	 */
	private static DisplayNode processTopologyNodeForDisplay(TopologyLink tl, TopologyNode node, User user, String[] aszFilterFields, TextQuery textQuery, String szSort, boolean bParentDisplayed, int nLevel, Collator collator, boolean bDefaultOpen, long lTargetOid)
	{
		// Stays -1 when the node has no unit or a lookup fails.
		int nCategory = -1;
		String szBladeCard = null;
		
		Unit unit = node.getUnit();
		if( unit != null ) {
			try {
	
				if (unit.isTargetDevice() && unit.isUnManaged() )
					return null;
				
				if (unit.isOnlyCascade())
				{
					// unit is a blade chassis-edge device
					nCategory = 3;
				}
				else if (unit.isComputerCard() && !unit.isCascadeDevice())
				{
					// unit is a blade
					nCategory = 2;
					// The blade card is the user-side port of the connection whose target is this
					// unit; it stays null if there is no such connection.
					UnitConnection uc = UnitConnection.findByTargetSideUnitId(unit.getOid());
					if (uc != null)
					{
						String szPort = null;
						szBladeCard = String.valueOf(uc.getUserPort());
					}
				}
				else if (unit.isTargetDevice())
					nCategory = 2;
				else if (unit.isController())
					nCategory = 101;
				else
					nCategory = 1;
			}
			catch(SQLException sqlex) {
				;
			}
		}
		
		DisplayNode dn = new DisplayNode(tl, node, nLevel, collator, nCategory, szBladeCard);
		// filter states: 0 = not tested, 1 = failed, 2 = passed
		int nFilterState = (textQuery == null) ? 2 : node.getFilterState();
		if (nFilterState == 0)
		{
			textQuery.reset();
			for (int x = 0; x < aszFilterFields.length; ++x)
				textQuery.update(dn.getFilterChars(aszFilterFields[x]));
			nFilterState = textQuery.matches() ? 2 : 1;
			node.setFilterState(nFilterState);
		}
		// Is false whenever no query is given, so with no filter no row is marked as a match.
		dn.m_filterMatch = (nFilterState == 2) && textQuery != null;
		
		List childItems = dn.m_children;
		Set<Long> path = s_displayPath.get();
		Long lPathOid = new Long(node.getOid());
		// Only the call that added the oid removes it in finally, so a node that was already on
		// the path keeps its entry for the outer call.
		boolean bAdded = path.add(lPathOid);
		try
		{
		for (TopologyLink childLink = node.getFirstChild(); childLink != null; childLink = childLink.nextSibling())
		{
			TopologyNode childNode = childLink.getNode();
			// Skips a child already on the current path; this breaks cycles but still lets a
			// shared node appear under separate branches.
			if (path.contains(new Long(childNode.getOid())))
				continue;
			DisplayNode dispNode = processTopologyNodeForDisplay(childLink, childNode, user, aszFilterFields, textQuery, szSort, bParentDisplayed | dn.m_filterMatch, nLevel+1, collator, bDefaultOpen, lTargetOid);
			if (dispNode != null)
			{
				// A parent opens when a child matched, is itself open or is the target, so the
				// path down to any match or target row is expanded.
				if (dispNode.m_filterMatch || dispNode.m_bOpen || (lTargetOid != -1 && childLink.getNode().getOid() == lTargetOid))
					dn.m_bOpen = true;
				childItems.add(dispNode);
			}
		}
		}
		finally
		{
			if (bAdded)
				path.remove(lPathOid);
		}
		ActionUtils.sortList(szSort+","+"port", childItems);
		if (!dn.m_children.isEmpty() && bDefaultOpen)
			dn.m_bOpen = true;
		// With no query nFilterState is 2, so only unmanaged target devices, dropped earlier, can
		// be removed.
		if (childItems.size() == 0 && nFilterState == 1 && !bParentDisplayed)
			return null;
		return dn;
	}
	
	/**
	 * Describes the port a row is connected through; a null link, as for roots, gives an empty
	 * label and zero numbers.
	 */
	public static class Port implements Comparable
	{
		private String m_szLabel = "";
		private int m_nType, m_nPortNum;
		
		public Port(TopologyLink tl)
		{
			if ( tl == null )
				return;
			m_szLabel = tl.getPortLabel();
			if (m_szLabel == null)
				m_szLabel = "";
			m_nPortNum = tl.getPort();
			m_nType = tl.getType();
		}
		
		public String getLabel()
		{
			return m_szLabel;
		}
		
		public int hashCode()
		{
			return m_szLabel.hashCode() + m_nType;
		}
		
		public boolean equals(Object obj)
		{
			return compareTo(obj) == 0;
		}
		
		/**
		 * Orders and compares by port number only, ignoring label and type.
		 */
		public int compareTo(Object obj)
		{
			Port p = (Port)obj;
			return m_nPortNum - p.m_nPortNum;
		}
	}
	
	/**
	 * Represents a link whose target node has no Unit, giving the link's oid and type and fixed
	 * localized name and status texts.
	 */
	public static class ConnectionUnit extends Unit
	{
		TopologyLink m_link;
		
		private ConnectionUnit(TopologyLink tl)
		{
			m_link = tl;
		}
		
		public long getOid()
		{
			return m_link.getOid();
		}
		
		public String getName()
		{
			return DSViewI18n.getResourceBundle().getString("units.view.connect");
		}
		
		public String getStatusName()
		{
			return DSViewI18n.getResourceBundle().getString("units.view.status.unconnected");
		}
		
		public String getDisplayType()
		{
			return TypeUtil.getConnectionDisplayType(m_link.getType(), -1, false);
		}
		
		public String getType()
		{
			// Gives the link type as a decimal string.
			return "" + m_link.getType();
		}
	} 
	
	/**
	 * A wrapper class around units and unit connections.
	 */
	public static class DisplayNode extends CachingBeanWrapper
	{
		/**
		 * Wraps DisplayInfoAccessor so get can return row state (open, level, children and so on)
		 * through the same property lookup as unit fields.
		 */
		private CachingBeanWrapper m_cbw;
		private Port m_port;
		private int m_nLevel;
		private Unit m_unit;
		private long m_lConnectionOid;
		/**
		 * Filled and sorted by processTopologyNodeForDisplay; getSubTree walks it in this order.
		 */
		private List m_children = new ArrayList();
		private boolean m_bOpen = false;
		private boolean m_filterMatch = false;
		private boolean m_rootUnit = false;
		private int m_nCategory;
		private String m_szBladeCard;
		private Settings m_set;
		
		public class DisplayInfoAccessor
		{
			/**
			 * Prefers the action tied to the connection the row came through, then the unit's own
			 * default action; a SQLException gives null.
			 */
			public ToolAction getDefaultAction() {
				try {
				if (m_lConnectionOid != -1)
				{
					UnitConnection uc = UnitConnection.find(m_lConnectionOid);
					if (uc != null)
					{
						ToolAction sa = ToolAction.getAction(uc);
						if (sa != null)
							return sa;
					}
				}
				return m_unit.getDefaultAction();
				} catch(SQLException sqle) {
					;
				}
				return null;
			}
			
			public boolean isRootUnit()
			{
				return m_rootUnit;
			}
			
			public boolean getFilterMatch()
			{
				return m_filterMatch;
			}
			
			public boolean getOpen()
			{
				return m_bOpen;
			}
			
			public boolean getHasChildren()
			{
				return m_children.size() > 0;
			}
			
			public List getChildren()
			{
				return m_children;
			}
			
			public Port getPort()
			{
				return m_port;
			}
			
			public Unit getUnit()
			{
				return m_unit;
			}
			
			public int getLevel()
			{
				return m_nLevel;
			}
			
			public int getCategory()
			{
				return m_nCategory;
			}
			
			public String getBladeCard()
			{
				return m_szBladeCard;
			}
		}
		
		public DisplayNode(TopologyLink tl, TopologyNode tn, int nLevel, Collator collator, int nCategory, String szBladeCard)
		{
			// With no unit, the row wraps a ConnectionUnit for the incoming link, so the bean
			// properties come from the connection.
			super((tn.getUnit() == null) ? new ConnectionUnit(tl) : tn.getUnit(), collator);
			m_set = tn.getUnitExtensionProperties();
			m_cbw = new CachingBeanWrapper(new DisplayInfoAccessor(), collator);
			m_nLevel = nLevel;
			m_rootUnit = tn.isRootNode();
			m_unit = tn.getUnit();
			m_port = new Port(tl);
			// Roots have no incoming link, so their connection oid is -1.
			m_lConnectionOid = (tl == null) ? -1 : tl.getOid();
			m_nCategory = nCategory;
			m_szBladeCard = szBladeCard;
		}
		
		/**
		 * Keys are resolved in order: "_bean", "bladecard", "port", then "PLUGIN"-prefixed
		 * columns, then the accessor's properties, and last the wrapped unit's. An accessor
		 * property takes precedence over a unit property of the same name unless its value is
		 * null.
		 */
		public Object get(Object szKey)
		{
			if (szKey.equals("_bean"))
				return super.get(szKey);
			
			if( szKey.equals("bladecard") )
				return getBladeCard();
			
			if( szKey.equals("port") )
				return getPort();
			
			if( (szKey instanceof String) && (((String)szKey).startsWith("PLUGIN")) )
				return getPluginDefinedColumnValue((String)szKey);
			
			Object obj = m_cbw.get(szKey);
			if (obj == null)
				return super.get(szKey);
			return obj;
		}
		
		/**
		 * Look for a column which is defined by an NMM
		 */
		private String getPluginDefinedColumnValue(String szColumnName)
		{
			if (m_set == null)
				return null;
			
			String szValueKey = null;
			try
			{
				// The part after "PLUGIN" is the numeric type, so "PLUGIN42" gives type 42; a
				// non-numeric suffix gives NumberFormatException and null.
				String szTypeOrg = szColumnName.substring("PLUGIN".length());
				int nType = Integer.parseInt(szTypeOrg);
				String szType = TypeMapping.getTypeExtValue(tranz, TypeMapping.CUSTOMIZED_COLUMN_TYPE, nType);
				Nmm ownerNmm = TypeUtil.getAOwnerNmm(tranz, 11, nType);
				ElementData data = NmmElementHelper.getElementData(ownerNmm, "avctUnitCustomizedColumn", szType);
				String szNmmUniqueId = ownerNmm.getId("uniqueId");
				if (data == null)
					return null;
				// The stored property is only a key; the text shown is the resource bundle entry
				// for that key, qualified by the owning Nmm's unique id.
				szValueKey = m_set.getProperty(NmmHelper.getUniqueDataId(szNmmUniqueId,	szType));
				if (szValueKey == null)
					return null;
				return DSViewI18n.getResourceBundle().getString(NmmHelper.getUniqueDataId(szNmmUniqueId,szValueKey));
			}
			catch(NumberFormatException nfe)
			{
				return null;
			}
			catch (SQLException sqle)
			{
				Trace.logError("UnitViewAction", "getColumnValueKey error " + sqle.getMessage());
				return null;
			}
			catch (NmmOperationException noe)
			{
				Trace.logError("UnitViewAction", "getColumnValueKey error " + noe.getMessage());
				return null;
			}
			catch(MissingResourceException mre)
			{
				Trace.logError("UnitViewAction", "Missing resource for key " + szValueKey);
				return null;
			}			
		}
				
		public String getBladeCard()
		{
			return m_szBladeCard;
		}
		
		public Port getPort()
		{
			return m_port;
		}
		
		public Object getCollationObject(Object szKey)
		{
			Object obj = m_cbw.getCollationObject(szKey);
			// An accessor value that is missing or collates as an empty string falls back to the
			// wrapped unit's, so sorting by a unit column still works.
			if (obj == null || (obj instanceof CollationKey && ((CollationKey)obj).getSourceString().length() == 0))
				return super.getCollationObject(szKey);
			return obj;
		}
		
		/**
		 * Appends this node and then each child's subtree in preorder, giving the exact row order
		 * pagination uses.
		 */
		private List getSubTree(List list)
		{
			list.add(this);
			for (Iterator iter = m_children.iterator(); iter.hasNext();)
			{
				DisplayNode dn = (DisplayNode)iter.next();
				dn.getSubTree(list);
			}
			return list;
		}
	}	
}
