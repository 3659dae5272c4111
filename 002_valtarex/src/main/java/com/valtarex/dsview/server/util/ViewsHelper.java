package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmViewFeatureInterface;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ViewData;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewsHelper {
    public static final String TRACE_CONTEXT = "ViewsHelper";

    /**
     * Returns list of NMMs implementing 'NmmViews' interface and
     * supporting views corresponding to 'szViewExternalValue' parameter.
     * @param szViewExternalValue
     * @return List of supporting NMMs
     */
    public static List getNmmsSupportedInPluginView(String szViewExternalValue)
    {
        List lnmms = new ArrayList();
        
        Nmm[] nmms = NmmFactory.getNmms();

        for (int itr = 0; itr < nmms.length; itr++)
        {
            // An NMM without the "NmmView" feature is skipped. A failure reading its views is
            // logged and the loop moves on to the next NMM.
            NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface)(nmms[itr].getFeatureInterface("NmmView"));
            
            try
            {
                if(nvfi == null)
                    continue;

                List viewList = nvfi.getViews();
                Iterator iter = viewList.iterator();
                                                
                while(iter.hasNext())
                {
                    ViewData viewData = (ViewData) iter.next();
                    String szvData = viewData.getType();
                    // The view type match ignores case. A ViewData with a null type throws here
                    // and is not caught.
                    if(szvData.equalsIgnoreCase(szViewExternalValue))
                    {
                        lnmms.add(nmms[itr]);
                        // The break leaves only the inner loop, so each NMM is added at most once.
                        break;
                    }                    
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "Nmm Operation Exception", noe);
            }           
        }
        
        return lnmms;
    }


    /**
     * This function checks whether a given view is defined
     * by an add-on plugin
     * @param szInternalViewType
     * @return boolean
     */
    public static boolean isViewDefinedByPlugin(String szInternalViewType)
    {
        // get the external view type
        String szExternalViewType = getViewExternalValue(szInternalViewType);

        // get a handle to the nmm factory
        Nmm[] nmms = NmmFactory.getNmms();
        
        for (int nIndex = 0; nIndex < nmms.length; nIndex++)
        {
            Nmm nmm = nmms[nIndex];

            // Only add-on NMMs are checked, so views from core NMMs never count as plug-in
            // defined.
            if (nmm instanceof NmmAddOn)
            {
                try
                {
                    // get the NmmViewFeatureInterface
                    NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface)nmm.getFeatureInterface("NmmView");

                    // does this NMM support the NmmViewsFeatureInterface
                    if (nvfi != null)
                    {
                        // yes, call the getviews method
                        List listViewData = nvfi.getViews();
                                                
                        // loop through all of the viewdata, if the add-on wants this view included
                        Iterator iter = listViewData.iterator();

                        while (iter.hasNext())
                        {
                            // get the viewdata from the iterator
                            ViewData viewData = (ViewData)iter.next();

                            String szType = viewData.getType();
                            if(szType.equalsIgnoreCase(szExternalViewType)){
                                return true;
                            }
                            
                        }
                    }
                }
                catch (NmmOperationException noe)
                {                    
                    // Log the exception, but continue
                    Trace.logError(TRACE_CONTEXT, "Unable to determine whether view is defined by plug-in", noe);
                }
            }
        }
        return false;
    }
    
    /**
     * This function will return a list of connection types that will
     * be displayed in a given view from a plug-in
     * @param szInternalViewType
     * @return List
     */
    public static List getConnTypesToDisplayInPluginView(String szInternalViewType)
    {
        // get the external view type
        String szExternalViewType = getViewExternalValue(szInternalViewType);
        
        // initialize return type
        List listConnTypes = new ArrayList();

        // get a handle to the nmm factory
        Nmm[] nmms = NmmFactory.getNmms();

        for (int nIndex = 0; nIndex < nmms.length; nIndex++)
        {
            Nmm nmm = nmms[nIndex];
            
            try
            {
                // get the NmmViewFeatureInterface
                NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface)nmm.getFeatureInterface("NmmView");

                // does this NMM support the NmmViewsFeatureInterface
                if (nvfi != null)
                {
                    // yes, call the getviews method
                    List listViewData = nvfi.getViews();

                    // loop through all of the viewdata, if the add-on wants this view included
                    Iterator iter = listViewData.iterator();
                                                
                    while (iter.hasNext()) {
                        // get the viewdata from the iterator
                        ViewData viewData = (ViewData)iter.next();
                                      
                        // get the view type
                        String szViewType = viewData.getType();
                            
                        // check whether to add connection types from this viewData
                        if ((szViewType != null) && (szViewType.equals(szExternalViewType)))
                        {
                            // it's the correct view, now update the list
                            // with the connection types
                            List listConnTypesToDisplay = viewData.getConnTypesToDisplay();
                            if (listConnTypesToDisplay != null) {
                                listConnTypes.addAll(listConnTypesToDisplay);
                            }
                        }
                    } 
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to get connection types to display in plug-in view", noe);
            }
        }
        
        // convert connTypes from external to internal values
        List listInternalConnTypes = getInternalConnTypes(listConnTypes);
                        
        return listInternalConnTypes;
    }
    
    /**
     * This function will return a list of unit types that will
     * be displayed in a given view from a plug-in
     * @param szInternalViewType
     * @return List
     */
    public static List getUnitTypesToDisplayInPluginView(String szInternalViewType)
    {        
        // initialize return type
        List listInternalUnitTypes = new ArrayList();
        
        // get the external view type
        String szExternalViewType = getViewExternalValue(szInternalViewType);

        // initialize local view scope flag
        boolean bIsLocalView = false;

        // get a handle to the nmm factory
        Nmm nmm;
        
        Nmm[] nmms = NmmFactory.getNmms();

        for (int nIndex = 0; nIndex < nmms.length; nIndex++)
        {
            nmm = nmms[nIndex];
            
            try
            {
                // get the NmmViewFeatureInterface
                NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface)nmm.getFeatureInterface("NmmView");

                // does this NMM support the NmmViewsFeatureInterface
                if (nvfi != null)
                {
                    // yes, call the getviews method
                    List listViewData = nvfi.getViews();

                    // loop through all of the viewdata, if the add-on wants this view included
                    Iterator iterViews = listViewData.iterator();
                                                
                    while (iterViews.hasNext()) {
                        // get the viewdata from the iterator
                        ViewData viewData = (ViewData)iterViews.next();
                                      
                        // get the view type
                        String szViewType = viewData.getType();
                            
                        // check whether to add unit types from this viewData
                        if ((szViewType != null) && (szViewType.equals(szExternalViewType)))
                        {
                            // it's the correct view, now update the list
                            // with the unit types
                            Map mapExternalUnitTypesToDisplay = viewData.getUnitTypesToDisplay();
                            if (mapExternalUnitTypesToDisplay != null) {
                                // convert conn type and unit type to internal values first
                                Map mapInternalUnitTypesToDisplay = ViewsHelper.getInternalUnitTypes(mapExternalUnitTypesToDisplay);
                                // The result is a list with one map per matching view, keyed by
                                // internal connection type. The maps are not merged.
                                listInternalUnitTypes.add(mapInternalUnitTypesToDisplay);
                            }

                            // see if it has a local view scope (1)
                            int nScope = viewData.getScope();
                            // Scope 1 marks a local view. The rest of the current NMM's views are
                            // still read, but no later NMMs are asked.
                            if (nScope == 1) {
                                // it does, so stop looking at further NMMs
                                bIsLocalView = true;
                            }
                        }
                    } 
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to get unit types to display in plug-in view", noe);
            }
            
            // The check comes after the try block, so an exception thrown later in the same NMM
            // does not cancel a local scope already found.
            if (bIsLocalView) {
                break;
            }
        }
        
        return listInternalUnitTypes;
    }

    /**
     * This function will return a list of unit categories that will
     * be displayed in a given view from a plug-in
     * @param szInternalViewType
     * @return List
     */
    public static List getUnitCategoriesToDisplayInPluginView(String szInternalViewType)
    {
        // initialize return type
        List listInternalUnitCategories = new ArrayList();
        
        // get the external view type
        String szExternalViewType = getViewExternalValue(szInternalViewType);

        // initialize local view scope flag
        boolean bIsLocalView = false;

        // get a handle to the nmm factory
        Nmm nmm;
        
        Nmm[] nmms = NmmFactory.getNmms();

        for (int nIndex = 0; nIndex < nmms.length; nIndex++)
        {
            nmm = nmms[nIndex];
            
            try
            {
                // get the NmmViewFeatureInterface
                NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface)nmm.getFeatureInterface("NmmView");

                // does this NMM support the NmmViewsFeatureInterface
                if (nvfi != null)
                {
                    // yes, call the getviews method
                    List listViewData = nvfi.getViews();

                    // loop through all of the viewdata, if the add-on wants this view included
                    Iterator iter = listViewData.iterator();


                    while (iter.hasNext()) {
                        // get the viewdata from the iterator
                        ViewData viewData = (ViewData)iter.next();
                                      
                        // get the view type
                        String szViewType = viewData.getType();
                            
                        // check whether to add unit categories from this viewData
                        if ((szViewType != null) && (szViewType.equals(szExternalViewType)))
                        {
                            // it's the correct view, now update the list
                            // with the unit categories
                            Map mapExternalUnitCategoriesToDisplay = viewData.getUnitCategoriesToDisplay();
                            if (mapExternalUnitCategoriesToDisplay != null) {
                                // convert conn type and unit categories to internal values first
                                Map mapInternalUnitCategoriesToDisplay = ViewsHelper.getInternalUnitCategories(mapExternalUnitCategoriesToDisplay);
                                listInternalUnitCategories.add(mapInternalUnitCategoriesToDisplay);
                            }

                            // see if it has a local view scope (1)
                            int nScope = viewData.getScope();
                            // Scope 1 stops the search after the current NMM, the same way as for
                            // unit types.
                            if (nScope == 1) {
                                // it does, so stop looking at further NMMs
                                bIsLocalView = true;
                            }
                        }
                    } 
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to get unit categories to display in plug-in view", noe);
            }
            
            if (bIsLocalView) {
                break;
            }
        }
        
        return listInternalUnitCategories;
    }

    /**
     * This function will return a list of connection types that will
     * be hidden in a given view from a plug-in
     * @param szInternalViewType
     * @return List
     */
    public static List getConnTypesToHideInPluginView(String szInternalViewType)
    {
        // get the external view type
        String szExternalViewType = getViewExternalValue(szInternalViewType);

        // initialize return type
        List listConnTypes = new ArrayList();

        // get a handle to the nmm factory
        Nmm[] nmms = NmmFactory.getNmms();

        for (int nIndex = 0; nIndex < nmms.length; nIndex++)
        {
            Nmm nmm = nmms[nIndex];
            
            try
            {
                // get the NmmViewFeatureInterface
                NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface)nmm.getFeatureInterface("NmmView");

                // does this NMM support the NmmViewsFeatureInterface
                if (nvfi != null)
                {
                    // yes, call the getviews method
                    List listViewData = nvfi.getViews();

                    // loop through all of the viewdata, if the add-on wants this view included
                    Iterator iter = listViewData.iterator();
                                                
                    while (iter.hasNext()) {
                        // get the viewdata from the iterator
                        ViewData viewData = (ViewData)iter.next();
                                      
                        // get the view type
                        String szViewType = viewData.getType();
                            
                        // check whether to add connection types from this viewData
                        if ((szViewType != null) && (szViewType.equals(szExternalViewType)))
                        {
                            // it's the correct view, now update the list
                            // with the connection types
                            List listConnTypesToHide = viewData.getConnTypesToHide();
                            if (listConnTypesToHide != null) {
                                listConnTypes.addAll(listConnTypesToHide);
                            }
                        }
                    } 
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to get connection types to hide in plug-in view", noe);
            }
        }

        // convert connTypes from external to internal values
        List listInternalConnTypes = getInternalConnTypes(listConnTypes);

        return listInternalConnTypes;
    }

    private static Map getInternalUnitTypes(Map mapExternalUnitTypes) {
        Map mapInternalUnitTypes = new HashMap();
        
        Iterator iter = mapExternalUnitTypes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry)iter.next();
            
            String szConnType = (String)me.getKey();
            List listExternalUnitTypes = (List)me.getValue();

            List listInternalUnitTypes = getInternalUnitTypes(listExternalUnitTypes);
            // As in getInternalConnTypes, a connection type with no internal mapping is skipped;
            // a non-numeric internal type throws NumberFormatException.
            String szInternalConnType = TypeUtil.getInternalConnType(szConnType);
            if ((szInternalConnType == null) || (szInternalConnType.length() == 0)) {
                continue;
            }
            Integer nConnType = new Integer(szInternalConnType);
            
            // Two external keys that map to the same internal type overwrite each other, and the
            // last one read wins.
            mapInternalUnitTypes.put(nConnType, listInternalUnitTypes);
        }
        
        return mapInternalUnitTypes;
    }

    private static Map getInternalUnitCategories(Map mapExternalUnitCategories) {
        Map mapInternalUnitCategories = new HashMap();
        
        Iterator iter = mapExternalUnitCategories.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry)iter.next();
            
            String szConnType = (String)me.getKey();
            List listExternalUnitCategories = (List)me.getValue();

            List listInternalUnitCategories = getInternalUnitCategories(listExternalUnitCategories);
            // A connection type with no internal mapping is skipped. An internal connection type
            // that is not a number throws NumberFormatException here.
            String szInternalConnType = TypeUtil.getInternalConnType(szConnType);
            if ((szInternalConnType == null) || (szInternalConnType.length() == 0)) {
                continue;
            }
            Integer nConnType = new Integer(szInternalConnType);
            
            mapInternalUnitCategories.put(nConnType, listInternalUnitCategories);
        }
        
        return mapInternalUnitCategories;
    }

    /**
     * This method gets the type mapping external string for a given internal value
     * @param szViewInternalValue
     * @return the external value, or "invalid" on a database error
     */
    public static String getViewExternalValue (String szViewInternalValue)
    {
        // On a database error the literal "invalid" is returned, which is not expected to match
        // any view type. A non-numeric argument throws NumberFormatException and is not caught.
        String szViewExternalValue = "invalid";
        
        try
        {
            // classification 10 is the view type mapping
            szViewExternalValue = TypeMapping.getTypeExtValue(TypeMapping.VIEW_TYPE, Integer.valueOf(szViewInternalValue).intValue());
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Database error", sqle);
        }
        
        return szViewExternalValue;
    }
    
    /**
     * This method returns a list containing the external values of
     * all of the DSView provided core views
     * @return List
     */
    public static List getDSViewCoreUnitViews()
    {
        List lCoreUnitViews = new ArrayList();
        
        List lCoreViews = null;

        try 
        {        
            // get the core views
            lCoreViews = TypeMapping.findAll("m_nClassification = ?" + "AND m_nScope = ?", new Object[] {Integer.valueOf(10), Integer.valueOf(0)});
    
        } catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Database error", sqle);
        }
        
        // If the query failed, lCoreViews is still null at this point.
        Iterator iter = lCoreViews.iterator();
        
        while(iter.hasNext())
        {
            String szUnitView = ((TypeMapping)iter.next()).getExternalValue();
            
            lCoreUnitViews.add(szUnitView);
        }
        
        return lCoreUnitViews;

    }

    /**
     * This method returns a list containing the internal values of
     * all of the DSView provided core views
     * @return List
     */
    public static List getDSViewCoreUnitViewsInternalValues()
    {
        List lCoreUnitViews = new ArrayList();
        
        List lCoreViews = null;

        try 
        {        
            // get the core views
            lCoreViews = TypeMapping.findAll("m_nClassification = ?" + "AND m_nScope = ?", new Object[] {Integer.valueOf(10), Integer.valueOf(0)});
    
        } catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Database error", sqle);
        }
        
        Iterator iter = lCoreViews.iterator();
        
        while(iter.hasNext())
        {
            // The internal values are returned as decimal strings, not as Integers.
            int dUnitView = ((TypeMapping)iter.next()).getInternalValue();
            
            String szUnitView = Integer.toString(dUnitView);
            
            lCoreUnitViews.add(szUnitView);
        }
        
        return lCoreUnitViews;
    }

    
    /**
     * This function will return true if the given Nmm supports the input view type,
     * else It will return false 
     * @param nmm
     * @param szViewExternalValue
     * @return boolean
     */
    public static boolean isNmmSupportedInPluginView(Nmm nmm,String szViewExternalValue){
        
        boolean bView = false;
        
        NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface)(nmm.getFeatureInterface("NmmView"));
        
        try
        {
            // This returns false when the NMM has no view feature. A view read failure is logged
            // and also gives false.
            if(nvfi == null)
                return false;

            List viewList = nvfi.getViews();
            Iterator iter = viewList.iterator();
                                            
            while(iter.hasNext())
            {
                ViewData viewData = (ViewData) iter.next();
                String szvData = viewData.getType();
                if(szvData.equalsIgnoreCase(szViewExternalValue))
                {
                    bView = true;
                    break;
                }                    
            }
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "Nmm Operation Exception", noe);
        }  
        
        return bView;
    }
    
    /**
     * return topology info for a given view
     * @param szInternalViewType
     * @return Map
     */
    public static Map getViewTopologyInfo(String szInternalViewType){

        // nmm related info only
        Map mapViewTopologyInfo = new HashMap();

        // get visible connection types
        List listConnTypesToDisplay = getConnTypesToDisplayInPluginView(szInternalViewType);
        // The map keys are the fixed names that callers look up, and each value is a list in
        // internal form.
        mapViewTopologyInfo.put("visibleConnTypes", listConnTypesToDisplay);

        // get visible unit types
        List listUnitTypesToDisplay = getUnitTypesToDisplayInPluginView(szInternalViewType);
        mapViewTopologyInfo.put("visibleUnitTypes", listUnitTypesToDisplay);
        
        // get visible unit categories
        List listUnitCategoriesToDisplay = getUnitCategoriesToDisplayInPluginView(szInternalViewType);
        mapViewTopologyInfo.put("visibleUnitCategories", listUnitCategoriesToDisplay);

        // get hidden connection types
        List listConnTypesToHide = getConnTypesToHideInPluginView(szInternalViewType);
        mapViewTopologyInfo.put("hiddenConnTypes", listConnTypesToHide);
        
        return mapViewTopologyInfo;
    }

    public static List getInternalConnTypes (List listExternalConnTypes) {
        List listInternalConnTypes = new ArrayList();
        
        Iterator iter = listExternalConnTypes.iterator();
        while (iter.hasNext()) {
            String szExternalConnType = (String)iter.next();
            
            String szInternalConnType = TypeUtil.getInternalConnType(szExternalConnType);
            // Connection types with no internal mapping, either null or empty, are dropped from
            // the result.
            if ((szInternalConnType != null) && (szInternalConnType.length() > 0)) {
                Integer nInternalConnType = new Integer(szInternalConnType);
                listInternalConnTypes.add(nInternalConnType);
            }
        }
        
        return listInternalConnTypes;
    }
    
    public static List getInternalUnitTypes(List listExternalUnitTypes) {
        List listInternalUnitTypes = new ArrayList();
        
        Iterator iter = listExternalUnitTypes.iterator();
        while (iter.hasNext()) {
            String szExternalUnitType = (String)iter.next();
            String szInternalUnitType = TypeUtil.getInternalUnitType(szExternalUnitType);
            // The unit type is added unconverted, so a missing mapping adds whatever TypeUtil
            // returns, possibly null.
            listInternalUnitTypes.add(szInternalUnitType);
        }
        
        return listInternalUnitTypes;
    }

    public static List getInternalUnitCategories(List listExternalUnitCategories) {
        String szExternalUnitCategories = "";
        
        Iterator iter = listExternalUnitCategories.iterator();
        while (iter.hasNext()) {
            String szUnitCategory = (String)iter.next();
            // The categories are joined as "a,b,", with a trailing comma, before being passed on
            // for conversion.
            szExternalUnitCategories += szUnitCategory + ",";
        }
        
        List listInternalUnitCategories = Utils.getInternalValuesForCategories(szExternalUnitCategories);
        
        return listInternalUnitCategories;

    }
}
