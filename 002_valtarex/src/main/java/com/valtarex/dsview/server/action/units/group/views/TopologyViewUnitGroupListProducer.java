/*
 * Builds the tree of unit groups for the topology view and flattens it into a pick-list string.
 * produceList makes an unlisted root GroupNode whose children are the global root and/or the
 * personal root, each recursively expanding its subgroups. While building, nodes are marked
 * filtered by the optional text query and opened when a descendant matches or is the requested
 * "showGroup". Only unfiltered top-level nodes are returned. updateItemList walks those nodes and
 * joins "oid:path/name" entries, leaving out the personal branch and the built-in global and
 * unassigned groups.
 */
package com.valtarex.dsview.server.action.units.group.views;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class TopologyViewUnitGroupListProducer
{

    /**
     * A text query is built only when filter fields are given and the "filter" parameter is
     * non-blank; otherwise no node is ever filtered.
     */
    public static List produceList(HttpServletRequest request,
	        ElementViewNode evn, String szSort, String szFilterFields,
	        ActionErrors errors)
	{
	    String szShowGroup = request.getParameter( "showGroup" );

        TextQuery tq = null;
        if (szFilterFields != null)
        {
            String szFilter = request.getParameter("filter"); //$NON-NLS-1$
            if (szFilter != null && szFilter.trim().length() != 0)
                tq = new TextQuery(szFilter);
        }

        GroupNode root = new GroupNode(tq, szSort, szShowGroup );
        List list = new ArrayList();
        Iterator iter = root.getChildren().iterator();
        while (iter.hasNext())
        {
            CachingBeanWrapper cbw = (CachingBeanWrapper) iter.next();
            GroupNode gn = (GroupNode) cbw.getBean();
            // isFiltered is false for any node opened by a matching descendant, so such roots are
            // kept even if their own names do not match.
            if (!gn.isFiltered())
                list.add(gn);
        }

		return list;
	}

	/**
	 * Each entry is prefixed with a comma, e.g. a group "Sites" (oid 41) at level 2 with a child
	 * "Lab" (oid 42) gives ",41:Sites,42:Sites/Lab".
	 */
	public static String updateItemList(List list)
	{			
		List lFlattenedList = new ArrayList();
		String szTemp = "";
		String szItem = "";
		String szValue = "";

		ResourceBundle RES = DSViewI18n.getResourceBundle();
		
		// names of the built-in root groups
		String szPersonalRoot = RES.getString("unitgroups.built-in.personal.root");
		String szGlobalRoot = RES.getString("unitgroups.built-in.global.root");
		String szUnassigned = RES.getString( "unitgroups.built-in.global.unassigned" );
		
		try
        {
            Pattern pattern = null;
            Matcher matcher = null;
			// The personal root's display name is compiled as a case-insensitive pattern and
			// searched for in each branch's top-level name.
			pattern = Pattern.compile(szPersonalRoot, Pattern.CASE_INSENSITIVE);

            Iterator iterNode = list.iterator();
            while (iterNode.hasNext())
            {
                GroupNode element = (GroupNode) iterNode.next();

                // get the flatten list.
                lFlattenedList = element.getFlattenedList();

                // create a temporary array to hold the parent.
				String szOid;
                // Indexed by level; the deepest level in a branch never exceeds the number of
                // nodes in its flattened list, so the extra slot keeps every index in range.
                String[] lParentList = new String[lFlattenedList.size() + 1];
                lParentList[element.getLevel()] = element.getName();

                Iterator iterFlat = lFlattenedList.iterator();
                while (iterFlat.hasNext())
                {
                    GroupNode gn = (GroupNode) iterFlat.next();
                    // The flattened list is in pre-order, so after this assignment slots 1 to
                    // level-1 hold the names of the current node's ancestors.
                    lParentList[gn.getLevel()] = gn.getName();
					szTemp = "";
					// Slot 1 holds the branch's top-level group name, so a match skips every node
					// under the personal root.
					matcher = pattern.matcher(lParentList[1]);

					if(matcher.find() == false)
					{					
						// The path starts at level 2, leaving the top-level root name out of every
						// entry.
						for (int n = 2; n < gn.getLevel(); n++)
						{
							szTemp += lParentList[n] + "/"; 
						}
						// Substring tests on the name, so any group whose name contains the global
						// root or unassigned label is also left out.
						if (gn.getName().indexOf(szGlobalRoot) == -1 && gn.getName().indexOf(szUnassigned) == -1) 
						{
							szOid = gn.getOid() + "";	
							
							szValue = szOid + ":" + szTemp + gn.getName();
							szItem += ("," + szValue);
						}
					}
                }
            }
        }
        catch (Exception e)
        {
            // Any exception is logged, and the entries joined so far are still returned.
            Trace.logError("TopologyViewUnitGroupListProducer:updateItemList()", "Exception in updateItemList", e); //$NON-NLS-1$
        }
		return szItem;
	}

	/**
	 * One node of the group tree; the public constructor makes the unlisted root at level 0, and
	 * the private ones make real groups at level 1 and deeper.
	 */
	public static class GroupNode
	{
	    private GroupNode m_parent;
	    private List m_children;

	    private String m_szName;
        private boolean m_bGlobal;
        private boolean m_bOpen;
        private int m_nLevel;
        private UnitGroup m_unitGroup;
        /**
         * Only the root keeps this default, because the group constructor sets it to false before
         * filtering.
         */
        private boolean m_bFiltered = true;

        /**
         * Children are wrapped in CachingBeanWrapper so ActionUtils.sortList can order them by
         * szSort. A SQLException keeps whichever roots were already added.
         */
        public GroupNode(TextQuery tq, String szSort, String szShowGroup )
        {
            Collator collator = DSViewI18n.getCollator();
            m_children = new ArrayList();

            try
            {
                User user = User.getThreadUser();

                // grant global unit group root and units in unit group
                // if user has the rights (RIGHT_DOMAIN only) 
                Rights rights = user.getDomainRights();
                // Either right alone is enough to list the global root.
                if (rights.hasRight(15)
                        || rights.hasRight(22))
                {
                    UnitGroup ug = UnitGroup.getGlobalRoot(user.getActiveDomain()); 
                    m_children.add(new CachingBeanWrapper(new GroupNode(this, ug, tq, szSort, szShowGroup), collator));
                }

                // grant personal unit group root only if user is in local domain
                if (user.getDomainId() == user.getActiveDomainId())
                {
                    UnitGroup ug = UnitGroup.getPersonalRoot(user.getActiveDomain()); 
                    m_children.add(new CachingBeanWrapper(new GroupNode(this, ug, tq, szSort, szShowGroup), collator));
                }

            }
            catch (SQLException sqle)
            {
                
            }

            ActionUtils.sortList(szSort, m_children);
        }

        private GroupNode(GroupNode parent, UnitGroup group, TextQuery tq, String szSort, String szShowGroup) throws SQLException
        {
	        // Top-level groups start at level 1 and take their global flag from the group itself;
	        // every descendant inherits that flag instead of reading its own.
	        this(parent, group, 1, group.isGlobal(), tq, szSort, szShowGroup);
	    }

        private GroupNode(GroupNode parent, UnitGroup group, int nLevel, boolean bGlobal, TextQuery tq, String szSort, String szShowGroup)
        {
            m_parent = parent;
            m_nLevel = nLevel;
            m_bGlobal = bGlobal;
            m_unitGroup = group;
            m_szName = group.getName();
            m_bFiltered = false;

            if (tq != null)
            {
                // The same TextQuery is reused for every node, so it is reset before each name is
                // fed in.
                tq.reset();
                //make search text lower case
                tq.update(m_szName.toLowerCase().toCharArray());
                m_bFiltered = !tq.matches();

                // make sure we show the parent if the child is matched
                if (!m_bFiltered)
                {
                    // Opening every ancestor overrides their own filter result in isFiltered.
                    for (; parent != null; parent = parent.m_parent)
                        parent.m_bOpen = true;
                }
                else
                {
                    // keep children of a matched parent visible
                    if (parent != null && !parent.m_bFiltered)
                    {
                        // The parent's flag is read while its constructor is still running, so it
                        // reflects only its own match or an unfiltered ancestor; one matched group
                        // therefore keeps its whole subtree visible.
                        m_bFiltered = false;
                    }
                }
            }
            
            // only if this group's oid is the one requested to be shown
            if( szShowGroup != null )
            {
                // The requested id is compared as a decimal string, e.g. "42" matches oid 42.
                if( szShowGroup.equals( group.getOid() + "" ) )
                {
                    // show this group and all of its parents.
                    for (parent = m_parent; parent != null; parent = parent.m_parent)
                    {
                        // Only the ancestors are opened; the requested group itself stays closed.
                        parent.m_bOpen = true;
                    }
                }
            }
            
            
            boolean bAllChildrenFiltered = true;
            Collator collator = DSViewI18n.getCollator();
            m_children = new ArrayList();

            try
            {
                // A failed subgroup query keeps the children built so far and still sorts them.
                for (Iterator iter = group.getUnitGroups().iterator(); iter.hasNext(); )
                {
                    UnitGroup ug = (UnitGroup) iter.next();
                    GroupNode gn = new GroupNode(this, ug, nLevel + 1, bGlobal, tq, szSort, szShowGroup);
                    m_children.add(new CachingBeanWrapper(gn, collator));
                    // Uses isFiltered, so an opened child counts as visible.
                    bAllChildrenFiltered &= gn.isFiltered();
                }
            }
            catch (SQLException sqle)
            {
            }

            ActionUtils.sortList(szSort, m_children);
            // A node stays filtered only when it and every child are filtered; a node with no
            // children keeps its own result.
            m_bFiltered &= bAllChildrenFiltered;
        }
        
        /**
         * Includes this node even when it is filtered, then descends in pre-order through
         * unfiltered children only, so a filtered child's whole subtree is left out.
         */
        public List getFlattenedList()
        {
        	List list = new ArrayList();
        	list.add(this);
            getFlattenedList(list);
            return list;
        }
        
        private void getFlattenedList(List list)
        {
            Iterator iter = getChildren().iterator();
            while (iter.hasNext())
            {
                CachingBeanWrapper cbw = (CachingBeanWrapper) iter.next();
                GroupNode gn = (GroupNode) cbw.getBean();
                if (!gn.isFiltered())
                {
                    list.add(gn);
                    gn.getFlattenedList(list);
                }
            }
        }

	    public UnitGroup getUnitGroup()
	    {
	        return m_unitGroup;
	    }

        public boolean isLeaf()
        {
            return m_children.size() == 0;
        }

	    public List getChildren()
	    {
	        return m_children;
	    }

	    
	    public String getName()
	    {
	        return m_szName;
	    }
	    
	    public boolean isGlobal()
	    {
	        return m_bGlobal;
	    }
	    
	    public boolean isOpen()
	    {
	        return m_bOpen;
	    }
	    
	    public int getLevel()
	    {
	    	return m_nLevel;
	    }
	    
	    public long getOid()
	    {
	    	return m_unitGroup.getOid();
	    }
	    
	    public boolean isFiltered()
	    {
	        // Being open always wins over the filter result.
	        return m_bFiltered && !m_bOpen;
	    }
	}

}
