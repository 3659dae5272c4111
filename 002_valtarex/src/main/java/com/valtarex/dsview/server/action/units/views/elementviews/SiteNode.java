/*
 * Builds the site view of units. Each child is a DynamicUnitGroup of the site view type that the
 * thread's user can access, keyed by the group name, which the code parses as a site's numeric id.
 * getChildNames lists those keys sorted by site name. getChild turns one key back into a
 * BasicUnitElementViewNode whose membership function moves a unit to that site. Both methods find
 * the view name by mapping Views.UNIT_SITE_VIEW to its internal value, so getChild expects keys of
 * the form getChildNames returns.
 */
package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.DynamicUnitGroup;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.TypeMapping;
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

public class SiteNode implements UnitElementViewNode
{
    public ElementViewNode getChild(String szKey, String szView)
    {
	 	try{
			TypeMapping viewMap = TypeMapping.findTypebyExternalValue(TypeMapping.VIEW_TYPE, Views.UNIT_SITE_VIEW, 0);
			// The internal value is used as text because the group lookup and the Views lookup
			// both match on a name string.
			String szVName = viewMap.getInternalValue() + "";
     		DynamicUnitGroup dug = DynamicUnitGroup.getViewTypes(User.getThreadUser().getActiveDomain(), szVName, szKey);
     		// Access is checked before the site is loaded, so a user without rights gets null, the
     		// same as for an unknown key.
     		if(dug == null || !dug.isAccessible(User.getThreadUser()))
     			return null;

     		// A key that is not a number throws NumberFormatException, which the catch below turns
     		// into null.
     		SiteLocDept site = SiteLocDept.find(Long.parseLong(szKey));
     		if(site == null)
     			return null;

     		// The site name becomes the label, and the membership function holds the site oid so
     		// units added through this node get that site.
     		return new BasicUnitElementViewNode(site.getName(), false, dug, false, szVName, new MyMembershipFunction(site.getOid()));
	    }catch(SQLException sqle){
		  	return null;
	    }catch(NumberFormatException nbfe){
		   return null;
	    }
    }

    public Collection getChildNames(String szView)
    {
     User user = User.getThreadUser();
     ArrayList ret = new ArrayList();

     try{
			TypeMapping viewMap = TypeMapping.findTypebyExternalValue(TypeMapping.VIEW_TYPE, Views.UNIT_SITE_VIEW, 0);
			String szVName = viewMap.getInternalValue() + "";
    	 	for(Iterator iter = DynamicUnitGroup.getViewTypes(user.getActiveDomain(), szVName).iterator(); iter.hasNext() ; )
        	{
           		DynamicUnitGroup dug = (DynamicUnitGroup)iter.next();
           		if(dug != null && dug.isAccessible(User.getThreadUser()))
             		ret.add(dug.getName());
        	}
    	}catch(SQLException sqle){
    	}

     // Sorting runs even after a database error, on whatever names were collected before it.
     Collections.sort(ret, new Comparator()
       {
            private Collator m_collator = DSViewI18n.getCollator();

            public int compare(Object obj1, Object obj2){
              try{
                 // Each comparison looks up both sites again, so a sort of n keys performs roughly
                 // n log n pairs of lookups. A missing site sorts as an empty name, and an
                 // unparsable key or a database error makes the pair compare as equal.
                 SiteLocDept site1 = SiteLocDept.find((Long.parseLong((String)obj1)));
                 SiteLocDept site2 = SiteLocDept.find((Long.parseLong((String)obj2)));


                 String szLabel1 = site1!=null?site1.getName():"";
                 String szLabel2 = site2!=null?site2.getName():"";

                 return m_collator.compare(szLabel1, szLabel2);
              } catch (SQLException sqle){
                 return 0;
              } catch (NumberFormatException nbfe){
                 return 0;
              }
       		  }
       	 });

     // Callers get a read-only view of the sorted list.
     return Collections.unmodifiableList(ret);
    }

    public ElementView getElementView(){
        return null;
    }

    public String getLabel(String szView){
     	try{
			TypeMapping viewMap = TypeMapping.findTypebyExternalValue(TypeMapping.VIEW_TYPE, Views.UNIT_SITE_VIEW, 0);
			String szVName = viewMap.getInternalValue() + "";
    		Views shView = Views.find("m_szName = ?",
					new Object[] { szVName });
    		return DSViewI18n.getResourceBundle().getString(shView.getNameResource());
     	} catch (Exception ex){
       		return DSViewI18n.getResourceBundle().getString("nav.units.units.main.views.sites");
     	}
    }

    private class MyMembershipFunction
        implements BasicUnitElementViewNode.MembershipFunction
    {

        public void addUnitToView(TransactionManager tzm, Unit unit)throws SQLException
        {
            // Sets the stored site oid on the unit and saves it through the caller's transaction
            // manager.
            unit.setSiteId(m_lSiteOid);
            unit.save(tzm);
        }

        private long m_lSiteOid;

        private MyMembershipFunction(long lSiteOid)
        {
        	m_lSiteOid = lSiteOid;
        }

    }

    /**
     * Does nothing on this node itself; units are placed through the membership function of a site
     * child.
     */
    public void addUnitToView(TransactionManager tzm, Unit unit){
    }

    public int getViewMemberType(){
       return UnitElementViewNode.TYPE_ANY;
    }
}
