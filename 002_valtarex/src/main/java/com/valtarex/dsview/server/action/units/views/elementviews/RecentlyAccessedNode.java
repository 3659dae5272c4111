/*
 * Presents the recently accessed units as a leaf node in the units view tree. It has no children,
 * and its element view asks UnitRecentlyAccessedHelper for the unit list on every query. The label
 * comes from the view type mapping and the Views table, and falls back to a fixed resource key
 * when any step throws.
 */
package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

public class RecentlyAccessedNode
    implements UnitElementViewNode
{
    /**
     * Shared by every instance; the inner view holds no state, so each member query reads the list
     * again.
     */
    private static ElementView RECENTLY_ACCESSED_VIEW = new RecentlyAccessedView();

    public ElementViewNode getChild(String szKey, String szView)
    {
        return null;
    }

    public Collection getChildNames(String szView)
    {
        return Collections.EMPTY_LIST;
    }

    public ElementView getElementView()
    {
        return RECENTLY_ACCESSED_VIEW;
    }

    public String getLabel(String szView)
    {
	   	try{
			// A null mapping or view causes an exception here, which leads to the fallback key in
			// the catch block.
			TypeMapping viewMap = TypeMapping.findTypebyExternalValue(TypeMapping.VIEW_TYPE, Views.UNIT_RECENT_ACCESS_VIEW, 0);
			String szVName = viewMap.getInternalValue() + "";
			Views shView = Views.find("m_szName = ?",
					new Object[] { szVName });
			return DSViewI18n.getResourceBundle().getString(shView.getNameResource());
	   	} catch (Exception ex){
	   		return DSViewI18n.getResourceBundle().getString("nav.units.units.main.views.recent");
	   	}
    }

    public void addUnitToView(TransactionManager tzm, Unit unit)
    {
    }

    public int getViewMemberType()
    {
        // Same bit pattern as UnitElementViewNode.TYPE_ANY, which is -1.
        return 0xffffffff;
    }

    private static class RecentlyAccessedView
        implements ElementView
    {
        public Collection getMembers(boolean bGetDescendants, String szView){
        	try{
        	   return UnitRecentlyAccessedHelper.getRecentUnitList();
        	}catch(SQLException sqle){
        		return Collections.EMPTY_LIST;
        	}
        }

        public boolean isEmpty(String szView){
        	// isEmpty and isMember each fetch the whole list again, because nothing is cached
        	// between calls.
        	return getMembers(false, szView).isEmpty();
        }
        public boolean isMember(Object obj, String szView){
        	return getMembers(false, szView).contains(obj);
        }
    }

}
