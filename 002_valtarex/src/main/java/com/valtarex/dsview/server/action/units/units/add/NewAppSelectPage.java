package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.ViewsHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Step 1 of Adding a New Appliance, User is given a list of possible appliance types.
 * 
 */

public class NewAppSelectPage extends WizardPage implements AddApplianceWizardConstants
{
    private static final String TRACE_CONTEXT = "NewAppSelectPage";

    /**
     * Puts the unit types that can be added in the current view on to the request.
     * 
     * @param req -
     *                   client request
     * @param waf -
     *                   WizardActionForm (session)
     * @param errors -
     *                   possible error messages are set in here
     */
    @Override
    public void init(HttpServletRequest req, WizardActionForm waf, ActionErrors errors)
    {
        // add the unit types that we have to choose from
        HashMap hmUnitTypes = new HashMap();
         
        /*
         * Limit the list to the types we can actually discover [i.e.
         * there is an NMM that does discovery that can manage it].
         */
        Nmm [] nmms = NmmFactory.getNmms();
        
        // With no NMMs the request still gets an empty type set, so the page shows no choices.
        if (nmms.length > 0)
        {           
            // Find and save the current view
            String szCurrentView = (String)waf.get("currentView");
            for (int i = 0; i < nmms.length; i++)
            {
            	Nmm nmm = nmms[i];
            	Set setOfTypes = nmm.getIdTypes();
                Set setViewUnitTypes = getViewUnitTypes(nmm, szCurrentView);
                Iterator iter = setViewUnitTypes.iterator();
                while (iter.hasNext()) {
                	String szUnitType = (String) iter.next();
                	// Types with no display name are left out, since there is nothing to show for
                	// them.
                	String szDisplayUnitType = TypeUtil.getUnitDisplayType(szUnitType, false);
                	if (szDisplayUnitType == null || szDisplayUnitType.length() == 0) {
                		continue;
                	}
				
	                // Checked per type but depends only on the NMM, so a disabled NMM adds
	                // nothing.
	                if (nmm.isNmmDisabled())
	                {
	                    continue;
	                }
	
	                /* There are two types of NMM: global and dedicate
	                 * For global: only the primary NMM with discovery is used
	                 * For dedicate: it needs discovery, the generic appliance type, aidp or snmp
	                 */
	                if (isGlobalUnitType(nmm, szUnitType)) {
	                	NmmService nmmService = NmmService.getInstance();
	                	// For a global type only the primary NMM for that type, and only if it can
	                	// discover, adds the entry.
	                	if (nmmService.isPrimaryNmm(nmm, szUnitType) && nmm.isFeatureSupported("Discover")) {
	                		hmUnitTypes.put(szUnitType, szDisplayUnitType);
	                	}
	                } 
	                else {
	                	// Dedicated types are listed when the NMM discovers, when the type id is
	                	// 26, or when the NMM's id types include "aidp" or "snmp".
	                	if (nmm.isFeatureSupported("Discover") || szUnitType.equals(Integer.toString(26)) ||
	                			setOfTypes.contains("aidp") || setOfTypes.contains("snmp")) {
	                		// Keyed by type id, so a type offered by several NMMs appears once,
	                		// with the last display name written.
	                		hmUnitTypes.put(szUnitType, szDisplayUnitType);
	                	}
	                }
                }
            }
        }
        
        // Sorted by display name for the drop-down.
        req.setAttribute("deviceTypes", new ValueSortedSet(hmUnitTypes));
    }

    /**
     * navigate
     * @param szDir - the direction navigated
     * @param req - the request
     * @param waf - the action form
     * @param actErrors - the messages (for error handling)
     * @return the forward from the base wizard page
     */
    @Override
    public String navigate(String szDir, 
        HttpServletRequest req, WizardActionForm waf,
        ActionErrors actErrors)
    {
        Trace.logInfo(TRACE_CONTEXT, "In navigate");
        // The result is unused; only the side effect of loading the bundle is kept.
        DSViewI18n.getResourceBundle();
        
        if(szDir.equals(NAV_NEXT))
        {
            Integer nDeviceTypeId = (Integer)waf
                    .get("newDeviceTypeId");
            // A missing type id becomes 0 so the lookups below do not hit a null.
            if(nDeviceTypeId == null)
                nDeviceTypeId = 0;

            int nSelectedProc = ((Integer)waf.get("selectedProc"))
                    .intValue();
            // Proc 1, adding a new appliance, and the embedded ones (5 to 7), whose search pages
            // discover with the type's NMM, set up the type, NMM and generic flag.
            if(nSelectedProc == 1 || (nSelectedProc >= 5 && nSelectedProc <= 7))
            {
                String szDeviceType = TypeUtil.getUnitDisplayType(nDeviceTypeId
                        .toString(), false);
                waf.set("newDeviceTypeStr", szDeviceType);
                Nmm nmm = NmmFactory.getNmm("dsview", nDeviceTypeId
                        .toString());
                waf.set("newDeviceNmm", nmm);
                // With no NMM or no Discover feature the unit is treated as a generic appliance,
                // and numAddOnUnits is left as it was.
                if (nmm != null && nmm.isFeatureSupported("Discover"))
                {
                    waf.set("newDeviceGenericSwitch",
                            IS_GENERIC_APPLIANCE_FALSE);
                    // one add on unit for an add on NMM
                    waf.set("numAddOnUnits", new Integer((nmm instanceof NmmAddOn)? 1 : 0));
                }
                else
                {
                    waf.set("newDeviceGenericSwitch",
                            IS_GENERIC_APPLIANCE_TRUE);
                }
            }           
        }
        
        return super.navigate(szDir, req, waf, actErrors);        
    }

    /**
     * Gets the unit types supported by this view.
     * 
     * @param szViewInternalValue
     * @return
     */
    private Set getViewUnitTypes(Nmm nmm, String szViewInternalValue)    
    {        
        String szViewExternalValue = ViewsHelper.getViewExternalValue(szViewInternalValue);
        List lCoreUnitViews = ViewsHelper.getDSViewCoreUnitViews();
        
        NmmElementFeatureInterface nefi = (NmmElementFeatureInterface)nmm.
            getFeatureInterface("NmmElement");
        // Without an element feature, core unit views get all "dsview" ids of the NMM and other
        // views get none.
        if (nefi == null)
        {
            if (lCoreUnitViews.contains(szViewExternalValue))  
            {
                return nmm.getIds("dsview");
            }            
            else
            {
                return new TreeSet();
            }
        }
        

        Set sUnitTypes = new TreeSet();
        try
        {
            List lUnitTypesList = NmmElementHelper.getViewUnitElementDatas(szViewInternalValue, nmm);
            Iterator iter = lUnitTypesList.iterator();
            while (iter.hasNext())
            {
                ElementData ed = (ElementData)iter.next();

                // Maps each element's external type and scope to its internal id, which becomes
                // the type string; a missing mapping makes tm null and throws.
                TypeMapping tm = TypeMapping.find("m_szExternalValue = ? AND m_nClassification = ?AND m_nScope = ?",
                        new Object[] {ed.getType(), 0, ed.getScope()});

                List lcat = ed.getCategoriesAsList();

                // elements without categories are listed in the core unit views
                if (lcat.isEmpty() && lCoreUnitViews.contains(szViewExternalValue))
                {
                    sUnitTypes.add(Integer.toString(tm.getInternalValue()));
                    continue;
                }

                // The appliance view lists only appliance-category elements.
                if(szViewExternalValue.equalsIgnoreCase(Views.UNIT_APPLIANCE_VIEW))
                {
                    if(lcat.contains("avctCategoryAppliance"))
                    {
                        sUnitTypes.add(Integer.toString(tm .getInternalValue()));
                    }
                    continue;                    
                }                
                
                // Other core views list both controllers and appliances.
                if(!szViewExternalValue.equalsIgnoreCase(Views.UNIT_APPLIANCE_VIEW) && lCoreUnitViews.contains(szViewExternalValue))
                {
                    if(lcat.contains("avctCategoryController")
                                    || lcat.contains("avctCategoryAppliance"))
                    {
                        sUnitTypes.add(Integer.toString(tm
                                        .getInternalValue()));
                    }
                    continue;
                }

                // Plugin views list controllers and appliances only when the NMM supports that
                // view; otherwise the element is dropped.
                if(!lCoreUnitViews.contains(szViewExternalValue) && ViewsHelper.isNmmSupportedInPluginView(nmm, szViewExternalValue))
                {
                    if(lcat.contains("avctCategoryController")
                                    || lcat.contains("avctCategoryAppliance"))
                    {
                        sUnitTypes.add(Integer.toString(tm
                                        .getInternalValue()));
                    }                    
                }
            }
        }
        catch (SQLException sqle)
        {
            // On a database error the types gathered so far are still returned.
            Trace.logError(TRACE_CONTEXT, "Database error", sqle);
        }
        
        return sUnitTypes;
    }

    /**
     * Determines whether the given unit type is global; false if that cannot be determined.
     */
    private boolean isGlobalUnitType(Nmm nmm, String szUnitType)
    {
        boolean bIsGlobalUnitType = false;
        try
        {
            bIsGlobalUnitType = UnitHelper.isGlobalUnitType(nmm, szUnitType);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT,
                    "Unable to determine whether the unit type is global: " + szUnitType); 
        }
        return bIsGlobalUnitType;
    }    

    /**
     * validate is called after the action method. The waf is being validated. Errors are placed on to the ActionErrors
     * object
     * 
     * @param szNav -
     *                   the direction navigated
     * @param req -
     *                   client request
     * @param waf -
     *                   WizardActionForm (session)
     * @param errors -
     *                   possible error messages are set in here
     */
    @Override
    public void validate(String szNav, HttpServletRequest req, WizardActionForm waf, ActionErrors errors)
    {
        // we only want to validate before calling action
        if(szNav.equals(NAV_NEXT))
        {
            Trace.logInfo(TRACE_CONTEXT, "In validate");
            int nProc = ((Integer)waf.get("selectedProc")).intValue();
            Object oDeviceTypeId = waf.get("newDeviceTypeId");

            // unit type must exist if 'new' was selected
            if(nProc == 1 && oDeviceTypeId == null)
            {
                errors.add("newDeviceTypeId", new ActionError(
                                                "units.addwizard.newApp.select.label", oDeviceTypeId));
                return;
            }
        }
    }
}
