/*
 * Struts action for a bulk operation that assigns a location name to each selected controller
 * unit. init rejects users outside the top-level domain, then filters the comma-separated "oids"
 * form value down to the applicable units, publishes the filtered list and its count as request
 * attributes, and loads the active domain's locations into the form. On a non-submit action, one
 * ApplianceInfo row is filled per applicable unit with its name and current location. On submit,
 * the rows are checked for length and duplicates, and if no errors were added, an oid-to-location
 * map is placed in the "operationData" request attribute. Rows match the tokens of
 * "applicableOids" by index, so every later step depends on the attributes set in
 * initializeOperationInfo.
 */
package com.valtarex.dsview.server.action.units.units.operations.naming;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AdjustNameByLocationAction extends AbstractDSViewAction
{
    /**
     * Context tag passed to every Trace.logError call in this class.
     */
    private static final String TRACE_CONTEXT = "AdjustNameByLocationAction";
    
    /**
     * Longest accepted location name: a 63-character name passes validation and a 64-character
     * name gets an errors.maxlength error.
     */
    private static final int MAX_LOCATION_NAME_LEN = 63;
    
    /**
     * Rights rule a unit must satisfy, through either its own rules or its NMM rules, before it
     * counts as applicable.
     */
    private static final String UNIT_RIGHTS_RULE = "UNIT_CONFIGURE";

   public void init(
        ActionMapping mapping, 
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm)
    {    
        DynaActionForm daf = (DynaActionForm)form;

        try
        {
           User user = User.getThreadUser();
           // Only top-level domain members may use the operation; everyone else is marked
           // unauthorized, and neither the operation attributes nor the location list are set up.
           if (!user.isTopLevelDomainMember())
           {
               markUnauthorized(request);
               return;
           }

           initializeOperationInfo(form, request);
           // A SQLException from either step becomes the global errors.db message rather than
           // propagating.
           initializeAvailableLocations(form, request);
        }
        catch (SQLException sqle)
        {
           Trace.logError(TRACE_CONTEXT, "A database error has occured", sqle);
           errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    public ActionForward startAction(
        ActionMapping mapping, 
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request) 
    {
        DynaActionForm daf = (DynaActionForm) form;
        String szAction = (String) daf.get("action");

        // Only a submit triggers validation; any other action value, or none, redisplays the input
        // page.
        if ((szAction != null) &&
            (szAction.equals(Operation.SUBMIT_OPERATION)))
        {    
            validateFieldsOnForm(mapping, form, errors, request);
            // The outcome depends on whether errors is still empty, not on the boolean from
            // validateFieldsOnForm, because validation reports through the errors it adds.
            if (errors.size() == 0)
            {
                completeAction(mapping, form, errors, request);                
                return mapping.findForward("submitOperation");
            }
        }
        
        return mapping.getInputForward();
    }   
    
    public void completeAction(
        ActionMapping mapping, 
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request) 
    {
        DynaActionForm daf = (DynaActionForm) form;
        String szAction = (String) daf.get("action");

        if (szAction != null)
        {
            // Rows are saved only on a submit that added no errors; a null action does nothing at
            // all.
            if (szAction.equals(Operation.SUBMIT_OPERATION))
            {
               if (errors.size() == 0)
               {
                    saveLocationInfo(form, request);
               }
            }   
            else
            {
                // Any non-submit action rebuilds the rows, first creating them and then filling
                // them from the database.
                initializeFieldsOnForm(form, request);
            }
        }        
    }   

    private void initializeFieldsOnForm(ActionForm form, HttpServletRequest request) 
    {
        initializeApplianceInfo(form, request);
        initializeTableInfo(form, request);
    }

    private void initializeOperationInfo(ActionForm form, HttpServletRequest request) 
    {
        DynaActionForm daf = (DynaActionForm)form;

        String szOperation = (String)daf.get("op");
        // The attributes are set only when an operation is selected, and the row-handling methods
        // below read them without checking.
        if ((szOperation != null) &&
            (szOperation.length() > 0))
        {
            request.setAttribute("selectedOperation", (szOperation != null? szOperation: ""));
            
            String szOids = (String)daf.get("oids");
            // For example, with oids "10,11,12" and unit 11 not applicable, this gives "10,12,"
            // and the count below is 2. Each unit is checked once for the list and once for the
            // count.
            String szApplicableOids = getApplicableOids(szOids);

            request.setAttribute("applicableOids", (szApplicableOids != null? szApplicableOids: ""));
            
            int nNumApplicableUnits = getNumApplicableUnits(szOids);
            request.setAttribute("numApplicableUnits", new Integer(nNumApplicableUnits));

            String szView = (String)daf.get("view");            
            request.setAttribute("selectedView", (szView != null? szView: ""));

            request.setAttribute("selectedOperationName", Operation.getDisplayName(szOperation));
        }
    }

    private void initializeApplianceInfo(ActionForm form, HttpServletRequest request) 
    {
        DynaActionForm daf = (DynaActionForm)form;
        ApplianceInfo[] aApplianceInfo = (ApplianceInfo[])daf.get("applianceInfo");
        
        // Requires numApplicableUnits from initializeOperationInfo, and a form array with at least
        // that many slots.
        int nNumApplicableUnits = ((Integer)request.getAttribute("numApplicableUnits")).intValue();
       
        for (int nIndex = 0; nIndex < nNumApplicableUnits; nIndex++)
        {
            aApplianceInfo[nIndex] = new ApplianceInfo();
        }        
    }
    
    private void initializeTableInfo(ActionForm form, HttpServletRequest request) 
    {
        initializeLocationToUse(form, request);
    }    
    
    private void initializeAvailableLocations(ActionForm form, HttpServletRequest request) 
    {
        DynaActionForm daf = (DynaActionForm)form;

        Map mapLocations = getLocationsFromDbase();
        
        // The oid-to-name map is stored in the form as a ValueSortedSet built with the current
        // locale.
        daf.set("locations", new ValueSortedSet(DSViewI18n.getLocale(), mapLocations));
    }  
    
    private void initializeLocationToUse(ActionForm form, HttpServletRequest request) 
    {
        DynaActionForm daf = (DynaActionForm)form;
        ApplianceInfo[] aApplianceInfo = (ApplianceInfo[])daf.get("applianceInfo");
        
        String szApplicableOids = (String)request.getAttribute("applicableOids");

        int nIndex = 0;
        // The trailing comma in applicableOids yields no empty token, so slot n holds the n-th
        // applicable oid.
        StringTokenizer st = new StringTokenizer(szApplicableOids, ",");
        while (st.hasMoreTokens()) 
        {
            String szApplicableOid = st.nextToken();
            
            ApplianceInfo applianceInfo = aApplianceInfo[nIndex++];
            
            long lOid = new Long(szApplicableOid).longValue();
            Unit unit = getUnit(lOid);
            // If the unit cannot be loaded, the slot keeps the defaults of a new ApplianceInfo:
            // oid 0 and null names. The location may also be null when the unit has none.
            if (unit != null)
            {
                applianceInfo.setOid(lOid);
                applianceInfo.setName(unit.getName());
                applianceInfo.setLocationName(getUnitLocationName(unit));
            }
        }
    }  
    
    private boolean validateFieldsOnForm(
        ActionMapping mapping, 
        ActionForm form, 
        ActionErrors errors,
        HttpServletRequest request) 
    {
        boolean bIsValidLocationNames = isValidLocationNames(form, request, errors);
        
        return (bIsValidLocationNames);
    }

    private boolean isValidLocationNames(ActionForm form, HttpServletRequest request, ActionErrors errors) 
    {
        DynaActionForm daf = (DynaActionForm)form;
        boolean bIsValidData = true;
        ApplianceInfo[] aApplianceInfo = (ApplianceInfo[])daf.get("applianceInfo");
        
        // Counts are taken over all rows first, so each row with a repeated name gets its own
        // error.
        Map mapEnteredLocationNames = getLocationNameCount(form, request);
        
        int nNumApplicableUnits = ((Integer)request.getAttribute("numApplicableUnits")).intValue();
       
        for (int nIndex = 0; nIndex < nNumApplicableUnits; nIndex++)
        {
            ApplianceInfo applianceInfo = aApplianceInfo[nIndex];
            
            String szLocationName = applianceInfo.getLocationName();
            // A blank location is accepted and skips both the length and the duplicate checks.
            if ((szLocationName == null) ||
                (szLocationName.length() == 0))
            {
                continue;
            }
            
            String szLocationNameAttribute = "applianceInfo[" + nIndex + "].locationName";

            boolean bIsValidLocationName = validateLocationName(szLocationNameAttribute, szLocationName, errors);
            if (!bIsValidLocationName)
            {
                bIsValidData = false;
            }
            
            // A row can receive both a length error and a duplicate error under the same field
            // key.
            boolean bIsDuplicateName = isDuplicateName(mapEnteredLocationNames, szLocationNameAttribute, szLocationName, errors);
            if (bIsDuplicateName)
            {
                bIsValidData = false;
            }
        }        

        return bIsValidData;
    }

    private Map getLocationNameCount(ActionForm form, HttpServletRequest request) 
    {
        DynaActionForm daf = (DynaActionForm)form;
        
        // Names are compared with String.equals, so "Lab" and "lab" count as different locations.
        Map mapLocationNames = new HashMap();
        
        ApplianceInfo[] aApplianceInfo = (ApplianceInfo[])daf.get("applianceInfo");
        
        int nNumApplicableUnits = ((Integer)request.getAttribute("numApplicableUnits")).intValue();
       
        for (int nIndex = 0; nIndex < nNumApplicableUnits; nIndex++)
        {
            ApplianceInfo applianceInfo = aApplianceInfo[nIndex];
            
            String szLocationName = applianceInfo.getLocationName();

            if ((szLocationName == null) ||
                (szLocationName.length() == 0))
            {
                continue;
            }
            
            Integer nCount = (Integer)mapLocationNames.get(szLocationName);
            
            if (nCount == null)
            {
                mapLocationNames.put(szLocationName, new Integer(1));
            } 
            else
            {
                mapLocationNames.put(szLocationName, new Integer(nCount.intValue() + 1));
            }
        }   
        
        return mapLocationNames;
    }

    private boolean isDuplicateName(Map mapNames, String szNameAttribute, 
                                    String szName, ActionErrors errors) 
    {
        Integer nCount = (Integer)mapNames.get(szName);
        // For example, two rows both set to "Lab" give a count of 2, and each of them is flagged.
        if ((nCount != null) &&
            (nCount.intValue() > 1))
        {
            errors.add(szNameAttribute, new ActionError("errors.duplicate.location.name"));
            return true;
        }
        
        return false;
    }
    
    private boolean validateLocationName(String szNameAttribute, String szName, ActionErrors errors)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szResourceName = rb.getString("oper.adjust.target.device.names.column.location");
        
        // Callers already skip empty names, so this branch only covers direct calls with an empty
        // string.
        if (szName.length() == 0)
        {
            return true;
        }
        if (szName.length() > MAX_LOCATION_NAME_LEN)
        {
            errors.add(
                szNameAttribute, 
                new ActionError(
                    "errors.maxlength", 
                    szResourceName, 
                    Integer.toString(MAX_LOCATION_NAME_LEN)));
            return false;
        }
        
        return true;
    }

    private int getNumApplicableUnits(String szSelectedOids) 
    {
        int nCount = 0;
        StringTokenizer st = new StringTokenizer(szSelectedOids, ",");
        while (st.hasMoreTokens()) 
        {
            String szSelectedOid = st.nextToken();
            
            if (isApplicableUnit(szSelectedOid))
            {
                ++nCount;
            }
        }
        
        return nCount;
    }
    
    private String getApplicableOids(String szSelectedOids) 
    {
        String szApplicableOids = "";
        StringTokenizer st = new StringTokenizer(szSelectedOids, ",");
        while (st.hasMoreTokens()) 
        {
            String szSelectedOid = st.nextToken();
            
            if (isApplicableUnit(szSelectedOid))
            {
                szApplicableOids += szSelectedOid + ",";
            }
        }
        
        return szApplicableOids; 
    }

    /**
     * A unit is applicable only if every check passes in order: it is a controller, it has an NMM,
     * that NMM supports and returns the Control feature, the feature supports the adjust-names
     * operation, and the user holds UNIT_CONFIGURE on the unit.
     */
    private boolean isApplicableUnit(String szSelectedOid) 
    {
        try
        {
            long lUnitOid = new Long(szSelectedOid).longValue();
            Unit unit = Unit.find(lUnitOid);

            if (!unit.isController())
            {
                return false;
            }
            
            Nmm nmm = unit.getNmm();
            if (nmm == null) 
            {
                return false;
            }
            
            if (!nmm.isFeatureSupported("Control")) 
            {
                return false;
            }
            
            ControlFeatureInterface bci = 
                (ControlFeatureInterface)nmm.getFeatureInterface("Control");
            if (bci == null)
            {
                return false;
            }   

            try
            {
                if (bci.isOperationSupported("avctAdjustTargetDeviceNames", unit))
                {
                    //
                    // Operation is supported, determine whether user
                    // has rights to the unit.
                    //
                    String szRightsRule = UNIT_RIGHTS_RULE;
                    if (RightsHelper.isRightsRuleApplicable(szRightsRule, unit) ||
                        RightsHelper.isNmmRightsRuleApplicable(szRightsRule, unit))
                    {
                        return true;
                    }
                
                    return false;
                }
            }
            catch (NmmOperationException noe)
            {  
                // Do nothing
            }

            return false;
        }
        catch (SQLException sqle)
        {
            // A database error also makes the unit not applicable, so it is left out of both the
            // oid list and the count.
            Trace.logError(TRACE_CONTEXT, 
                           "Unable to determine whether unit is applicable for selected operation",
                           sqle);
            return false;
        }
    }
    
    private void saveLocationInfo(ActionForm form, HttpServletRequest request) 
    {
        DynaActionForm daf = (DynaActionForm)form;
        ApplianceInfo[] aApplianceInfo = (ApplianceInfo[])daf.get("applianceInfo");
        
        Map mapLocationInfo = new HashMap();

        String szApplicableOids = (String)request.getAttribute("applicableOids");
        StringTokenizer st = new StringTokenizer(szApplicableOids, ",");

        int nNumApplicableUnits = ((Integer)request.getAttribute("numApplicableUnits")).intValue();       
        // The loop stops at whichever runs out first, the count or the tokens, so slot n is paired
        // with the n-th applicable oid.
        for (int nIndex = 0; (nIndex < nNumApplicableUnits) && st.hasMoreTokens(); nIndex++)
        {
            ApplianceInfo applianceInfo = aApplianceInfo[nIndex];
            
            long lOid = new Long(st.nextToken()).longValue();
            String szLocationName = applianceInfo.getLocationName();                   
            
            // Empty or null names are stored as they are. A repeated oid token would overwrite the
            // earlier entry.
            mapLocationInfo.put(new Long(lOid), szLocationName);
        }
        
        // The result is passed on through the request rather than the form.
        request.setAttribute("operationData", mapLocationInfo);
    }

    private Unit getUnit(long lOid) 
    {
        Unit unit = null;

        try
        {
            unit = Unit.find(lOid);
        }
        catch (SQLException sqle)
        {
            // Returns null after logging when the lookup fails, and the caller then skips the row.
            Trace.logError(TRACE_CONTEXT, "Unable to retrieve unit from database", sqle);
        }
        
        return unit;
    }
    
    private String getUnitLocationName(Unit unit) 
    {
        String szLocationName = null;

        try
        {
            SiteLocDept siteLocDept = unit.getLoc();
            if (siteLocDept == null)
            {
                // Null means the unit has no location, and the row's location field is left empty.
                return szLocationName;
            }
            
            szLocationName = siteLocDept.getName();
        }
        catch (SQLException sqle)
        {
            // A database error also yields null, which cannot be told apart from a unit with no
            // location.
            Trace.logError(TRACE_CONTEXT, "Unable to retrieve unit location from database", sqle);
        }
        
        return szLocationName;
    }
    
    private Map getLocationsFromDbase() 
    {
        HashMap hmLocations = new HashMap();
        
        try
        {
            // Only locations in the current user's active domain are offered.
            List siteLocDeptList = SiteLocDept.findAllByDomain(User.getThreadUser().getActiveDomain());
            Iterator iter = siteLocDeptList.iterator();
            while (iter.hasNext())
            {
                SiteLocDept siteLocDept = (SiteLocDept)iter.next();
                // Keep only entries of the location type
                if (siteLocDept.getType() == 3)
                {
                    long lOid = siteLocDept.getOid();
                    String szLocationName = siteLocDept.getName();
                    hmLocations.put(new Long(lOid), szLocationName);
                }
            }
        }
        catch (SQLException sqle)
        {
            // On a database error, whatever entries were collected before the failure are still
            // returned.
            Trace.logError(TRACE_CONTEXT, "Unable to find site, dept, location information from database", sqle);
        }
        
        return hmLocations;
    }
}
