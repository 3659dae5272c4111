/*
 * Builds the target device view. It offers an "all" child listing every unit of type value 27 in
 * the active domain on which the user has any right. It also offers one child per accessible
 * DynamicUnitGroup of the view, keyed as "c" followed by the group name. getChildNames decides
 * which keys exist, and getChild turns a key back into a BasicUnitElementViewNode. A group child's
 * membership function sets a unit's type to the group name. Unlike SiteNode, this node passes
 * szView straight to its lookups instead of mapping a view constant.
 */
package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.AbstractUnit;
import com.valtarex.dsview.server.model.DynamicUnitGroup;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class TargetDeviceNode
    implements UnitElementViewNode
{

	public ElementViewNode getChild(String szKey, String szView){
        try {
   		   // Views.find runs before the key is looked at, so a database error here makes every key
   		   // return null.
   		   Views shView = Views.find("m_szName = ?",
					new Object[] { szView });
           // The "all" child gets the view's name resource plus ".all" as its label, the shared
           // TARGET_DEVICE_VIEW as its members, and no membership function.
           if(szKey.equals("all"))
              return new BasicUnitElementViewNode(shView.getNameResource() + ".all", true, TARGET_DEVICE_VIEW, false, szView, null);
           // Keys starting with 'c' name a group; for "cRack" the group name is "Rack". Any other
           // key except "all" falls through to null.
           if(szKey.charAt(0) == 'c'){
              try {
     		     DynamicUnitGroup dug = DynamicUnitGroup.getViewTypes(User.getThreadUser().getActiveDomain(), szView, szKey.substring(1));
     		     if(dug == null || !dug.isAccessible(User.getThreadUser()))
     			    return null;
			      // Made final so the anonymous membership function can use it as the unit's new
			      // type.
			      final String szType = szKey.substring(1);
                  return new BasicUnitElementViewNode(szKey.substring(1), false, dug, false, szView, new BasicUnitElementViewNode.MembershipFunction(){
                  public void addUnitToView(TransactionManager tzm, Unit unit)throws SQLException{
    	              unit.setType(szType);
                      unit.save(tzm);
                  }
               });
	          }catch(SQLException sqle){
		        return null;
	          }
           }
        }catch (SQLException sqle){
		   return null;
	    }

		return null;
    }

    public Collection getChildNames(String szView){
       User user = User.getThreadUser();
       boolean bAllAccessible = false;
       try{
         // Domain right 12 alone makes the "all" entry visible. A failure leaves the flag false
         // unless an accessible group below sets it.
         bAllAccessible = user.getDomainRights().hasRight(12);
       }catch(SQLException sqle){
       }
       ArrayList ret = new ArrayList();

       try{
            for(Iterator iter = DynamicUnitGroup.getViewTypes(user.getActiveDomain(), szView).iterator(); iter.hasNext() ; ){
                DynamicUnitGroup dug = (DynamicUnitGroup)iter.next();
                if(dug != null && dug.isAccessible(User.getThreadUser())){
                   // Any accessible group also makes "all" visible, including one whose empty name
                   // produces no key of its own.
                   bAllAccessible = true;
                   if(dug.getName().length() != 0)
                       ret.add("c" + dug.getName());
                }
            }
       }catch(SQLException sqle){
       }

       // The collator compares whole keys, prefix included; since every key starts with 'c', the
       // order follows the group names.
       Collections.sort(ret, new Comparator(){
    	 private Collator m_collator = DSViewI18n.getCollator();
         public int compare(Object obj1, Object obj2){
              return m_collator.compare(obj1, obj2);
          }
       });

       // "all" is inserted after sorting so it always comes first.
       if(bAllAccessible)
    	  ret.add(0, "all");

       return Collections.unmodifiableList(ret);
    }

    public ElementView getElementView(){
       return null;
    }

    public String getLabel(String szView){
    	try{
    		Views shView = Views.find("m_szName = ?",
					new Object[] { szView.toLowerCase() });
       		return DSViewI18n.getResourceBundle().getString(shView.getNameResource());
     	} catch (Exception ex){
       		return DSViewI18n.getResourceBundle().getString("nav.units.units.main.views.devices");
     	}
    }

    private static class TargetDeviceView
        implements ElementView
    {

        public Collection getMembers(boolean bGetDescendants, String szView)
        {
            	try{
            			// Selects units by active domain and unit type value 27. The filter
            			// returns 0 when the user has any right on the unit and 2 otherwise.
            			return Unit.findAll("m_lDomainId = ? AND m_nUnitType = ?",
                                       	 new Object[] {new Long(User.getThreadUser().getActiveDomainId()), new Integer(27)},
                                          new AbstractUnit.Filter() {
    							               // Read once when the filter is created, so every
    							               // unit is checked against the same user.
    							               User user = User.getThreadUser();
                                               public int filter(Unit bean) throws SQLException{
                                                  if(user.getTargetRights(bean).hasAnyRight())
                                                     return 0;
                                                  return 2;
                                               }
                                         });
                }catch(SQLException sqle){
            		return Collections.EMPTY_LIST;
            	}
        }

        /**
         * Reports empty unless at least one group of this view is accessible; the unit list from
         * getMembers is not consulted.
         */
        public boolean isEmpty(String szView){
           try{
             for(Iterator iter = DynamicUnitGroup.getViewTypes(User.getThreadUser().getActiveDomain(), szView).iterator(); iter.hasNext() ; ){
                 DynamicUnitGroup dug = (DynamicUnitGroup)iter.next();
                 if(dug != null && dug.isAccessible(User.getThreadUser()))
                    return false;
             }
             return true;
           }catch(SQLException sqle){
             return true;
           }
        }

        public boolean isMember(Object obj, String szView){
            if(obj == null || (obj instanceof Unit) == false)
               return false;

            try {
                // Membership requires both some right on the unit and isTargetDevice; the type
                // query from getMembers is not reused here.
                if(!User.getThreadUser().getTargetRights((Unit)obj).hasAnyRight())
                   return false;
            	return ((Unit)obj).isTargetDevice();
            } catch (SQLException sqle){
            	return false;
            }
        }

        private TargetDeviceView(){
        	super();
        }
    }

    public TargetDeviceNode(){
        super();
    }

    public void addUnitToView(TransactionManager tzm, Unit unit){
    }

    public int getViewMemberType()
    {
        // Marks this view as holding target devices, -2 by the interface constant.
        return TYPE_TD;
    }

    /**
     * Shared by all instances and handed to every "all" child; it is ready before any instance
     * method runs because static initialisation comes first.
     */
    private static final ElementView TARGET_DEVICE_VIEW = new TargetDeviceView();

}
