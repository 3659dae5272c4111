/*
 * Acts as the root "units" node of the ElementViewTree. It has one child per displayed row of the
 * Views table, placed at the index given by that row's priority. initView registers the node, and
 * resetViews replaces it and reinitialises the unit monitor. isValidViews first reconciles display
 * flags and priorities in the Views table, then checks whether the registered node's children
 * still match the displayed views. The constructor picks a dedicated node for the custom, group,
 * site and recently accessed views and a new ViewNode for any other.
 */
package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewTree;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.DynamicUnitGroup;
import com.valtarex.dsview.server.model.NmmDSViewServerMapping;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.ViewTypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UnitElementViews implements ElementViewNode
{
	/**
	 * Wraps initView in a Runnable so it can be run as a startup task.
	 */
	public static class Startup
		implements Runnable
	{
		public void run()
		{
			UnitElementViews.initView();
		}
	}

	public ElementViewNode getChild(String name, String szView){
   	    // Linear search by name; a slot the constructor left null is skipped.
   	    for(int nIdx = 0; nIdx < m_aszChildren.length; nIdx++) {
            String szChild = m_aszChildren[nIdx];
            if(szChild != null && szChild.equals(name))
                return m_children[nIdx];
        }
   	    return null;
	}

	public Collection getChildNames(String szView){
        // Names come back in array order, which is priority order, as a read-only list over the
        // array.
        return Collections.unmodifiableList(Arrays.asList(m_aszChildren));
    }

    public ElementView getElementView()
    {
        return null;
    }

    public String getLabel(String szView)
    {
        return null;
    }

    public static void initView(){
        ElementViewTree evt = ElementViewTree.getInstance();
        evt.addChild("units", new UnitElementViews());
    }

    public static void resetViews(){
        ElementViewTree evt = ElementViewTree.getInstance();
        
        // Removes the old node first, then builds a new one whose constructor rereads the Views
        // table.
        evt.removeChild("units");
        evt.addChild("units", new UnitElementViews());
        
        DynamicUnitGroup.reinitiUnitMonitor();    
    }
    
        
    public static boolean isValidViews(){
        try{
       	   boolean bNeedReassign = false;
           List ViewListAll = Views.findAll();
           for(int i=0; i<ViewListAll.size(); i++){
               Views pview = (Views)ViewListAll.get(i);
               // A name resource of the form "domain|nmmId" ties a view to an NmmDefinition; for
               // example "D1|7" gives domain "D1" and id "7". Views without a '|' are left
               // unchanged.
               String[] szNameResource = (pview.getNameResource()).split("\\|");
               if(szNameResource.length > 1){
                   String szDomainName = szNameResource[0];
                   String szNmmId = szNameResource[1]; 
                   NmmDefinition nmmDef = NmmDefinition.findByNmmAndDomainName(szNmmId, szDomainName);
                   NmmDSViewServerMapping nmmMapping = NmmDSViewServerMapping.findByDSViewServerAndNmm(DSViewServer.getThisServer(), nmmDef);
                   // Admin status 2 on this server's mapping turns display on. Any other status,
                   // or no mapping, turns display off and sets the priority to -1. Either change
                   // forces priorities to be reassigned.
                   if(nmmMapping != null && nmmMapping.getAdminStatus() == 2 && !pview.isDisplay()){
                       pview.setDisplay(true);
                       pview.save();
               	       bNeedReassign = true;
                   }else if((nmmMapping == null || nmmMapping.getAdminStatus() != 2) && pview.isDisplay()){
                       pview.setDisplay(false);
                       pview.setPriority(-1);
                       pview.save();
               	       bNeedReassign = true;
                   }
               }
           }
           
           // Even with no display changes, the priorities of displayed views are checked. A
           // repeated value, or a maximum other than the count minus one, forces reassignment. For
           // three views with priorities 0, 1 and 3, the maximum of 3 is not 2, so they are
           // reassigned.
           if(!bNeedReassign){
           	   List ViewList = Views.findAll("m_byDisplay = ?", new Object[] {Boolean.TRUE});
               
           	   //check invalid priority from the Views table
           	   List ViewPriorityList = new ArrayList();
           	   int nMaxPriority = -1;
           	   for(int i=0; i<ViewList.size(); i++){
           		   Views pview = (Views)ViewList.get(i);
           		   int nPriority = pview.getPriority();
           		   // The int is boxed, so contains compares by value.
           		   if(ViewPriorityList.contains(nPriority)){
           			   bNeedReassign = true;
           			   break;
           		   }
           		   
           		   ViewPriorityList.add(nPriority);
           		   if(nPriority > nMaxPriority){
           			   nMaxPriority = nPriority;
           		   }
           	   }
           	   
           	   if(!bNeedReassign){
           		   if(nMaxPriority != ViewList.size()-1){
           			   bNeedReassign = true;
           		   }
           	   }
           	   
           }
           
           if(bNeedReassign)
           	  Views.reassignViewPriority();
            
           // If either table is empty, the default view types and the view mappings are loaded.
           int nViewCount = Views.count();
           int nVMapCount = ViewTypeMapping.count();
           if(nViewCount < 1 || nVMapCount < 1){
               Views.loadDefaultViewTypes();
               ViewTypeMapping.loadDSViewViewMapping();
           }
           ElementViewTree evt =  ElementViewTree.getInstance();
           // Checks the node already registered in the tree, not a freshly built one, so the
           // result tells whether its children still match the table.
           ElementViewNode evn = evt.getChild("units", "");
           Collection colViews = evn.getChildNames("units");
           
           String aszViews[] = (String[])colViews.toArray(new String[0]);

           // Sorted so the binarySearch below works.
           Arrays.sort(aszViews);

           List ViewMapAll = Views.findAll();
           for(Iterator<Views> iter = ViewMapAll.iterator(); iter.hasNext(); ){
                Views viewPos = iter.next();
                Trace.logInfo("UnitElementViews:isValidViews", "isValidViews View="+viewPos.getName()+ " Resource="+viewPos.getNameResource() + " Position="+viewPos.getPriority() + " Display=" + viewPos.isDisplay() );
           }
           
           List ViewMap = Views.findAll("m_byDisplay = ?", new Object[] {Boolean.TRUE});
           // The views are valid only when the counts match and every displayed view name is among
           // the node's children; any exception also returns false.
           if(ViewMap.size() != aszViews.length)
               return false;
           Iterator iter = ViewMap.iterator();
           for(int i=0; i<ViewMap.size(); i++){
               Views pview = (Views)iter.next();
               String szName = pview.getName();
               if(Arrays.binarySearch(aszViews, szName) < 0)
                  return false;
           }
           return true;
       }catch(Exception ex){
           return false;
       }
   }

    /**
     * Logs every view, then sizes both arrays by the number of displayed views and fills each slot
     * at the view's priority.
     */
    public UnitElementViews() {
       try{
           List ViewListAll = Views.findAll();
           for(Iterator<Views> iter = ViewListAll.iterator(); iter.hasNext(); ){
        	   Views viewPos =  iter.next();
               Trace.logInfo("UnitElementViews:UnitElementViews", "UnitElementViews() View="+viewPos.getName() + " Resource="+viewPos.getNameResource() +  " Position="+viewPos.getPriority() + " Display=" +viewPos.isDisplay());
            }

           List ViewMap = Views.findAll("m_byDisplay = ?", new Object[] {Boolean.TRUE});
           int nView = ViewMap.size();
           m_aszChildren = new String[nView];
           m_children = new ElementViewNode[nView];
           for(Iterator viter = ViewMap.iterator(); viter.hasNext(); ){
               Views view = (Views)viter.next();
               int nPos = view.getPriority();
               String szName = view.getName() ;
               m_aszChildren[nPos] = szName;
               // The view name is parsed as an integer and mapped to its external type, which
               // selects the node. If this throws, the catch block ends the loop and leaves the
               // slots filled so far.
               String szExtName = TypeMapping.getTypeExtValue(TypeMapping.VIEW_TYPE, (Integer.valueOf(szName)).intValue());
               if(szExtName.equalsIgnoreCase(Views.UNIT_CUSTOM_VIEW))
                  m_children[nPos] = m_CustomFieldNode;
               else if(szExtName.equalsIgnoreCase(Views.UNIT_GROUP_VIEW))
                  m_children[nPos] = m_GroupNode;
               else if(szExtName.equalsIgnoreCase(Views.UNIT_SITE_VIEW))
                  m_children[nPos] = m_SiteNode;
               else if(szExtName.equalsIgnoreCase(Views.UNIT_RECENT_ACCESS_VIEW)){
                  m_children[nPos] = m_RecentlyAccessedNode;
               }
               else
                  m_children[nPos] = new ViewNode();
           }
       }catch(Exception ex){

       }
    }

    private String m_aszChildren[];

    private ElementViewNode m_children[];

    /**
     * The four dedicated nodes are created once per instance and reused for their views; every
     * other view gets its own new ViewNode.
     */
    private ElementViewNode m_GroupNode = new GroupNode();

    private ElementViewNode m_SiteNode = new SiteNode();

    private ElementViewNode m_CustomFieldNode = new CustomFieldNode();
    
    private ElementViewNode m_RecentlyAccessedNode = new RecentlyAccessedNode();
}
