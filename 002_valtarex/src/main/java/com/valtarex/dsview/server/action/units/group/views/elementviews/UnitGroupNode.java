package com.valtarex.dsview.server.action.units.group.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.auth.TargetHiearchy;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/* 
This class provides the root node for a tree structure that represents the unit
group hierarchy as seen by a particular user.  There are two top level groups, 
global and personal.  The server layer navigates down a single line of the tree
structure until the caller asks for the children of that group.  
*/
public class UnitGroupNode implements ElementViewNode
{
    /**
     * Shared static transaction manager used by every lookup in this class; it must be injected
     * before any node is navigated.
     */
    @Inject
    protected static TransactionManager tranz;
    public static final int TYPE_ANY = -1;
    public static final int TYPE_GLOBAL = -2;
    public static final int TYPE_PERSONAL = -3;
    private UnitGroup m_unitGroup;
    private UnitGroupView m_groupView;
    private boolean m_bIsGlobal = false;
    
    private boolean m_bRefreshNeeded = false;
    
    /**
     * Defines an unnamed group node.  This node is used to represent the top level root node in the 
     * tree of groups.  
     */
    public UnitGroupNode()
    {
        m_unitGroup = null;
        m_groupView = new UnitGroupView();
        m_bIsGlobal = false;
    }
    
    /**
     * Defines a group node.  
     * @param ug The base group
     * @param bIsGlobal true' if this group belongs to the domain view, false if belongs to the current user
     */
    public UnitGroupNode(UnitGroup ug, boolean bIsGlobal)
    {
        m_unitGroup = ug;
        m_bIsGlobal = bIsGlobal;
        m_groupView = new UnitGroupView(m_unitGroup, m_bIsGlobal);
    }

    /**
     * This context needs to ask its default view if a new object was added.  If so, then the unit group tree
     * should be reloaded in full.
     * @param bRefreshNeeded   true - If the unit group tree should be reloaded
     * false - If the unit group tree does not need to be reloaded. 
     */
    public void setRefreshNeeded(boolean bRefreshNeeded){  
        m_bRefreshNeeded = bRefreshNeeded;
    }
    
    /**
     * This context needs to ask its default view if a new object was added.  If so, then the unit group tree
     * should be reloaded in full.
     * @return true - If the unit group tree should be reloaded.  false - If the unit group tree does not 
     * need to be reloaded.
     */
    public boolean isRefreshNeeded(){  
        return m_bRefreshNeeded;
    }
    
    /**
     * The key is a type letter followed by the group oid, for example "g42" for global group 42 or
     * "p17" for personal group 17; an empty key throws from charAt and a non-numeric rest throws
     * NumberFormatException, neither of which is caught here.
     */
    public ElementViewNode getChild( String szKey, String szView )
    {
        // Any first letter other than 'g' is treated as personal.
        boolean bIsGlobal = ( szKey.charAt(0) == 'g' );  
        
        try
        {
            // the first char of the key is the group type, the rest is the group id
            long lGroupOid = Long.parseLong( szKey.substring(1) );
            UnitGroup ug = UnitGroup.find( lGroupOid );
            if( ug == null ) return null;
            if (bIsGlobal)
            {
                // Type 2 marks a global group, so a "g" key must name a type 2 group and the user
                // must hold the domain view right; a mismatch returns null rather than a node.
                if (ug.getType(tranz) != 2) return null;
                if (!new RightsRule("DOMAIN_UNIT_GROUP_VIEW").test()) return null;
            }
            else
            {
                // A "p" key naming a global group is rejected so the type letter cannot be used to
                // bypass the global rights check.
                if (ug.getType(tranz) == 2) return null;
                if (ug.getOwnerId() != User.getThreadUser().getOid())
                {
                    //A unit group of another owner is only accessible by the user when it is
                    //listed among the root level groups of the user's active domain
                    if (!isRootLevelGroup(ug)) return null;
                }
            }
            return new UnitGroupNode( ug, bIsGlobal );
        }
        catch( SQLException sqle )
        {
            // A database failure is logged and the child is reported as not found.
            Trace.logError( "UnitGroupNode:getChild", "Failed getting child", sqle );
            return null;
        }
    }

    /**
     * Linear scan comparing oids over the root level groups of the thread user's active domain.
     */
    private static boolean isRootLevelGroup( UnitGroup ug ) throws SQLException
    {
        Iterator iter = UnitGroup.getRootLevelGroups(tranz, User.getThreadUser().getActiveDomain()).iterator();
        while (iter.hasNext())
        {
            if (((UnitGroup) iter.next()).getOid() == ug.getOid()) return true;
        }
        return false;
    }

    /**
     * Returns either UnitGroup objects or type-prefixed keys, depending on bReturnObjects; global
     * roots are left out entirely without the domain view right, while non-global roots are all
     * included. On a database failure the list built so far is returned.
     */
    private static ArrayList getRootNames( boolean bReturnObjects )
    {
        ArrayList ret = new ArrayList();
        boolean bGlobalRootsAllowed = new RightsRule("DOMAIN_UNIT_GROUP_VIEW").test();
        try
        {
            List rootGroupList = UnitGroup.getRootLevelGroups(tranz, User.getThreadUser().getActiveDomain());
            Iterator iter = rootGroupList.iterator();
            while (iter.hasNext())
            {
                UnitGroup ug = (UnitGroup) iter.next();
                if(ug.getType(tranz) == 2)
                {
                    if (bGlobalRootsAllowed)
                    {
                        if (bReturnObjects)
                            ret.add(ug);
                        else
                            ret.add("g"+String.valueOf( ug.getOid() ));   // first char indicates type of group [global (g) or personal (p)]
                    }
                }
                else if (bReturnObjects)
                    ret.add( ug );
                else
                    ret.add("p"+String.valueOf( ug.getOid() ));   // first char indicates type of group [global (g) or personal (p)]
            }
        }
        catch( SQLException sqle )
        {
        	Trace.logError( "UnitGroupNode:getRootNames", "Failed root names", sqle );
        }
        return ret;
    }
    
    /**
     * Returns an empty list for a null parent or a parent with no children. Global children need
     * the domain view right, and non-global children are kept only when owned by the thread user.
     * Child oids that no longer resolve to a group are skipped.
     */
    private static ArrayList getActualChildNames( boolean bReturnObjects, UnitGroup parentUnitGroup )
    {
        ArrayList ret = new ArrayList();
        boolean bGlobalRootsAllowed = new RightsRule("DOMAIN_UNIT_GROUP_VIEW").test();
        UnitGroup ug;
        if ( parentUnitGroup == null )
        {
            return ret;
        }
        TargetHiearchy th = TargetHiearchy.getInstance();
        Set children = th.getChildGroups(parentUnitGroup.getOid());
        if( children.isEmpty() ) return ret; 
        try
        {
            Iterator iter = children.iterator();
            while( iter.hasNext() )
            {
                Long lChildGroup = (Long)iter.next();
                if ( (ug = UnitGroup.find(tranz, lChildGroup.longValue())) == null )
                {
                    continue;
                }
                else if (ug.getType(tranz) == 2)
                {
                    if (bGlobalRootsAllowed)
                    {
                        if (bReturnObjects)
                            ret.add(ug);
                        else
                            ret.add("g"+String.valueOf( lChildGroup.longValue() ));   // first char indicates type of group [global (g) or personal (p)]
                    }
                }
                else if (ug.getOwnerId() == User.getThreadUser().getOid())
                    if (bReturnObjects)
                        ret.add( ug );
                    else
                        ret.add( "p"+String.valueOf( lChildGroup.longValue() ) );   // first char indicates type of group [global (g) or personal (p)]

            }
        }
        catch( SQLException sqle )
        {
        	Trace.logError( "UnitGroupNode:getActualChildNames", "Failed getting child names", sqle );
        }

        return ret;
    }
    
    /**
     * Names are sorted by the group's display name using the locale collator, not by key, so each
     * comparison does a database lookup per operand.
     */
    public Collection getChildNames( String szView )
    {
    	ArrayList ret;
    	if( m_unitGroup == null ) 
	        ret = getRootNames( false );
    	else 
	        ret = getActualChildNames( false, m_unitGroup );
    	// sort the child names before returning
    	Collections.sort(ret, new Comparator(){
   		/** collator used for locale-aware comparison of group names. */
   		private Collator m_collator = DSViewI18n.getCollator();
   		/**
   		 * Implementation of the compare method from Comparator
   		 */
    		public int compare(Object obj1, Object obj2){
    			// get the name from unit group object
    			String szLabel1 = getGroupName( (String) obj1 );
    			String szLabel2 = getGroupName( (String) obj2 );
    			// compare the two node name here
    			return m_collator.compare(szLabel1, szLabel2);
    		}
            /**
    		 * This method gets the unit group object to get name for sorting
    		 * @param szKey a String unit group id
    		 * @return a String unit group name
    		 */
    		private String getGroupName( String szKey )
	    	{
	            try
	            {
	                // Strips the one-letter type prefix before parsing the oid; missing groups and
	                // database errors sort under "UNKNOWN".
	                UnitGroup ug = UnitGroup.find(Long.parseLong(szKey.substring(1)));
	                if(ug == null) return "UNKNOWN";
	                return ug.getName();                
	            }
	            catch( SQLException sqle )
	            {
	            	Trace.logError( "GroupNode:getChildNames", "Failed getting group names", sqle );
	                return "UNKNOWN";
	            }
	    	}
    	});
	    // Callers receive a read-only view of the sorted list.
	    return Collections.unmodifiableList( ret );
    }
    
    public ElementView getElementView()
    {
        return m_groupView;
    }
    
    public String getLabel(String szView)
    {
        if( m_unitGroup == null ) return DSViewI18n.getResourceBundle().getString( "unitgroups.type.root" );
        return m_unitGroup.getName();
    }
    
    public UnitGroup getUnitGroup()
    {
        return m_unitGroup;
    }
    public boolean isRoot() {
	    return (m_unitGroup == null);
    	
    }
    /**
     * The root node is neither personal nor global.
     */
    public boolean isPersonal() {
	    if (m_unitGroup == null)
	    {
	    	return false;
	    }
	    return (!m_bIsGlobal);
    }
    /**
     * Only global, non-root nodes can be unassigned; a database error reports false.
     */
    public boolean isUnassigned() {
	    if (isRoot() || isPersonal())
	    {
	    	return false;
	    }
    	try
    	{
    		return m_unitGroup.isUnassigned();
    	}
    	catch (SQLException sqle)
    	{
    	    Trace.logError("GroupNode:isUnassigned", "Failed determining if unassigned", sqle);
    	}
    	return false;	
    }
    
    /**
     * Root and any node without a group falls through to the root title.
     */
    public String getTitle(){
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szTitle = "";
        // build the string and return it
        switch( getViewMemberType() )
        {
            case UnitGroupNode.TYPE_PERSONAL:
                szTitle = rb.getString("unitgroups.type.1") + " - " + getLabel( Views.UNIT_GROUP_VIEW );
                break;
            case UnitGroupNode.TYPE_GLOBAL:
                szTitle = rb.getString("unitgroups.type.2") + " - " + getLabel( Views.UNIT_GROUP_VIEW );
                break;
            default:
                szTitle = rb.getString( "unitgroups.type.root" );
        }
        return szTitle;
    }    
    
    /**
     * Defines a group view to be provided by the unit group node
     */
    public static class UnitGroupView implements ElementView
    {
        private UnitGroup m_unitGroup;
        private boolean m_bIsGlobal = false;
        
        public UnitGroupView()
        {
            m_unitGroup = null;
            m_bIsGlobal = false;
        }
        
        public UnitGroupView(UnitGroup ug, boolean bIsGlobal)
        {
            m_unitGroup = ug;
            m_bIsGlobal = bIsGlobal;
        }
        
        /**
         * Returns UnitGroup objects, unlike getChildNames which returns prefixed keys, and the
         * list is not sorted.
         */
        public Collection getMembers( boolean bGetDescendants, String szView )
        {
            List ret;
            if( m_unitGroup == null )
            {
                ret = UnitGroupNode.getRootNames( true );
            }
            else
            {
                ret = UnitGroupNode.getActualChildNames( true, m_unitGroup );
            }
            return ret;
        }
        /**
         * Always reports non-empty, so callers never skip asking for members.
         */
        public boolean isEmpty(String szView){
        	return false;
        }             
        /**
         * At the root, any group with at least one parent counts as a member; otherwise the group
         * must list this node's group oid among its parents.
         */
        public boolean isMember(Object obj, String szView)
        {
            if ( obj == null || !(obj instanceof UnitGroup) )
                return false;
            
            UnitGroup ug = (UnitGroup) obj;
            TargetHiearchy th = TargetHiearchy.getInstance();
            Set parents = th.getParents(ug.getOid());
            if( m_unitGroup == null )
            {
                return !parents.isEmpty();
            }
            return parents.contains(new Long(m_unitGroup.getOid()));
        }
    }
    
   /**
    * This method returns the type of the group 
    * ie: global, personal or any group
    * @return an integer value to indicate group type
    */
   public int getViewMemberType(){
       // TYPE_ANY marks the root node; group nodes are global or personal from the flag given at
       // construction.
       if(this.m_unitGroup != null)
       {
           if( m_bIsGlobal )
               return UnitGroupNode.TYPE_GLOBAL;
           else
               return UnitGroupNode.TYPE_PERSONAL;
       }
       return UnitGroupNode.TYPE_ANY;
   }
   /**
    * Adds the given unit to the view of this node.
    * @param tzm   The transaction manager to be used
    * @param unit  An Unit object to be added to the view
    */
   public void addUnitToView(TransactionManager tzm, Unit unit) throws SQLException
   {
       //intentionally does nothing for unit group nodes
   }
}
