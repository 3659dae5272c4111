/*
 * Fills the add-unit wizard form before its first page is shown. Global defaults for secure,
 * inheritance and merge modes, and the supported connection types, are copied in, and the user's
 * profile decides whether the welcome page is skipped. When the request carries a view parameter
 * that resolves to a unit view, the view's segments choose the wizard mode. For a single device
 * type, that type's NMM fills in the device fields, and the NMMs behind the view decide whether
 * the select-procedure page may be skipped. Every result is stored as a named form property for
 * the later wizard pages to read.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.system.server.wizards.WizardDefaultGlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ViewsHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Wizard action whose only work here is filling the WizardActionForm; AddApplianceWizardConstants
 * supplies the generic-appliance flag values used below.
 */
public class AddUnitWizard extends WizardAction implements AddApplianceWizardConstants
{

    /**
     * The form must be a WizardActionForm. Without a view parameter, or when the view does not
     * resolve to a UnitElementViewNode, only the defaults and skipWelcomePage are set, and
     * wizardMode, currentView and unitView are left untouched.
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        WizardActionForm waf = (WizardActionForm) form;
        waf.set("secureMode", new Boolean(WizardDefaultGlobalSettingsHelper.isAddUnitWizardSecureModeEnabled()));
        waf.set("inheritanceMode", new Boolean(WizardDefaultGlobalSettingsHelper.isAddUnitWizardInheritanceModeEnabled()));
        waf.set("discoverAllowSameName", new Boolean(WizardDefaultGlobalSettingsHelper.isAddUnitWizardMergeEnabled()));
        List listSupportedConnTypeSettings =  WizardDefaultGlobalSettingsHelper.getAddUnitWizardConnTypeSettings();
        waf.set("connTypeSettings",  listSupportedConnTypeSettings);
        String szCurrentView = null;

        //make default value of skipWelcomePage as false
        setSkipWelcomePage(waf);
        //Read in url parameters
        String szView = request.getParameter("view");
        
        if (szView != null)
        {
            //Split view
            String[] aszView = szView.split("(?<!\\\\)\\.");
            
           
            /* Extract parts of view */
            
            ElementViewNode evn = ElementViewHelper.getElementViewNode(szView);

            // An unknown view is retried with its third segment replaced by all, so a view a.7.c23
            // that has no node of its own becomes a.7.all and is then handled as the all case.
            if (evn == null)
            {
                szView = aszView[0] + "." + aszView[1] + "." + "all";
                aszView[2] = "all"; //all
                evn = ElementViewHelper.getElementViewNode(szView);
            }

            if (evn instanceof UnitElementViewNode)
            {
                /* Handle Unit Elements */
                String szExtName = Views.UNIT_RECENT_ACCESS_VIEW;
                // If segment 1 is not a number or the mapping throws, szExtName keeps the
                // recent-access default, so the mode falls to any.
                try
                {
                    Integer view = Integer.valueOf(aszView[1]);
                    szExtName = TypeMapping.getTypeExtValue(TypeMapping.VIEW_TYPE, view.intValue());
                }
                catch (Exception exp)
                {                    
                }
                
                waf.set("currentView", aszView[1]);
                szCurrentView = (String) waf.get("currentView");
                String szType;
                // Custom, group, site and recent-access views accept any unit type, whatever the
                // third segment says.
                if (szExtName.equalsIgnoreCase(Views.UNIT_CUSTOM_VIEW) || szExtName.equalsIgnoreCase(Views.UNIT_GROUP_VIEW) || szExtName.equalsIgnoreCase(Views.UNIT_SITE_VIEW)
                        || szExtName.equalsIgnoreCase(Views.UNIT_RECENT_ACCESS_VIEW))
                {
                    szType = "any";
                }
                else if ("all".equalsIgnoreCase(aszView[2]))
                {
                    if (szExtName.equalsIgnoreCase(Views.UNIT_TARGET_DEVICE_VIEW))
                    {
                        szType = "td";
                    }
                    else if (szExtName.equalsIgnoreCase(Views.UNIT_APPLIANCE_VIEW))
                    {
                        szType = "appliance";
                    }
                    else
                    {
                        // Within init, this branch and the c-prefixed branch are the only ones
                        // that decide whether the select-procedure page can be skipped.
                        szType = "plugin";
                        setSkipSelectAddUnitProcPageVar(waf, szCurrentView);
                    }
                }
                else if ('c' == aszView[2].charAt(0))
                {
                    int nType = 0;
                    if (szExtName.equalsIgnoreCase(Views.UNIT_TARGET_DEVICE_VIEW))
                    {
                        szType = "td";
                        // If the lookup throws SQLException, nType stays 0 and the device fields
                        // are filled for type 0.
                        try
                        {
                            Unit unit = Unit.find("m_szType = ?", aszView[2].substring(1));
                            nType = unit.getUnitType();
                        }
                        catch (SQLException sqe)
                        {
                        }
                    }
                    else if (szExtName.equalsIgnoreCase(Views.UNIT_APPLIANCE_VIEW))
                    {
                        szType = "specific";
                        nType = Integer.parseInt(aszView[2].substring(1));
                    }
                    else
                    {
                        szType = "specificUnit";
                        nType = Integer.parseInt(aszView[2].substring(1));
                    }
                    setApplianceVars(waf, nType);
                    setSkipSelectAddUnitProcPageVar(waf, szCurrentView);
                }
                else
                {
                    szType = "any";
                }
              
                
                
                // wizardMode ends as one of any, td, appliance, plugin, specific or specificUnit,
                // and unitView holds the resolved node, which may be the all fallback.
                waf.set("wizardMode", szType);
                waf.set("unitView", evn);
                
            }
        }

    }

    /**
     * Fills the device fields for numeric type nType: the id, its display name, and the dsview NMM
     * registered under the type's decimal string, which may be null.
     */
    private void setApplianceVars(WizardActionForm waf, int nType)
    {
        DSViewI18n.getResourceBundle();
        waf.set("newDeviceTypeId", new Integer(nType));

        String szDeviceType = TypeUtil.getUnitDisplayType(new Integer(nType).toString(), false);
        waf.set("newDeviceTypeStr", szDeviceType);

        Nmm nmm = NmmFactory.getNmm("dsview", nType + "");
        waf.set("newDeviceNmm", nmm);

        // an appliance whose NMM cannot discover is treated as generic

        if (nmm != null && nmm.isFeatureSupported("Discover"))
        {
            waf.set("newDeviceGenericSwitch", IS_GENERIC_APPLIANCE_FALSE);
            // numAddOnUnits is written only in this branch, as 1 for an NmmAddOn and 0 otherwise;
            // the generic branch leaves whatever value the form already had.
            waf.set("numAddOnUnits", new Integer(nmm instanceof NmmAddOn ? 1 : 0));
        }
        else
        {
            waf.set("newDeviceGenericSwitch", IS_GENERIC_APPLIANCE_TRUE);
        }

    }

    /**
     * Stores the string true or false. It reads the profile settings that the thread's user owns
     * and targets at itself, and a missing profile, a missing property or an SQLException all
     * leave false.
     */
    private  void setSkipWelcomePage(WizardActionForm waf)
    {
        String szSkipPage = "false";
        try
        {
            User u = User.getThreadUser();
            Settings set = Settings.findByOwnerAndTargetAndName(u, u, "profile");
            if(set != null)
                szSkipPage = set.getProperty("skipWelcomePages", "false");
        }
        catch (SQLException sqle)
        {
            //keep the default value
        }
        waf.set("skipWelcomePage", szSkipPage);
        
    }

    /**
     * szViewType is the view's internal value, segment 1 of the view parameter; the result is
     * stored as the strings yes or no, not as a boolean.
     */
    private void setSkipSelectAddUnitProcPageVar(WizardActionForm waf, String szViewType)
    {
        String szSkipPage = null;

       List lCoreViews = ViewsHelper.getDSViewCoreUnitViewsInternalValues();

        
        /* DSView core views never skip the select procedure page */
        if(lCoreViews.contains(szViewType))
        {
            szSkipPage = "no";
        }
        else 
        {
            
            // With no NMMs in the view the loop never runs, so the page is skipped.
            szSkipPage = "yes";
            
            /*
             * For other views the page is shown unless every controller or appliance
             * type of the NMMs supported in the view lists the page as unsupported.
             * */
            
            String szExternalType = ViewsHelper.getViewExternalValue(szViewType);
                
            List lNmms =ViewsHelper.getNmmsSupportedInPluginView(szExternalType);
            
          
            // The outer loop stops as soon as any NMM forces no, so later NMMs are not queried.
            for (Iterator iter = lNmms.iterator(); iter.hasNext() && !szSkipPage.equalsIgnoreCase("no");)
            {
                Nmm nmm = (Nmm) iter.next();
                
                NmmElementFeatureInterface nefi = (NmmElementFeatureInterface) nmm.getFeatureInterface("NmmElement");
                
                if (nefi != null)
                {
                    try
                    {
                       
                        // getTypes(0) lists the NMM's element types; only types in the controller
                        // or appliance category are checked.
                        List lUnitTypesList = nefi.getTypes(0);
                        
                        for (Iterator itr = lUnitTypesList.iterator(); itr.hasNext() ;)
                        {
                            ElementData ed = (ElementData) itr.next();
                            List lcat;
                            lcat = ed.getCategoriesAsList();
                            if((lcat.contains("avctCategoryController") ||
                                    lcat.contains("avctCategoryAppliance")))
                            { 
                                String szProp = ed.getPropertyValue("avctUnsupportedOpList");
                                
                                // A type with no avctUnsupportedOpList changes nothing, so it
                                // counts the same as a type that lists the page as unsupported.
                                if (szProp != null) {
                                    // Commas preceded by a backslash do not split.
                                    // a,avctAddUnitSelectProcPage gives two entries, the page is
                                    // found and yes stays; a\,avctAddUnitSelectProcPage stays one
                                    // entry, the page is not found and the result becomes no.
                                    String[] aszUnsupportedOper = szProp.split("(?<!\\\\)\\,");
                                    boolean bFoundOper = false;
                                    for (int iterator = 0; iterator < aszUnsupportedOper.length; iterator++)
                                    {
                                        if (aszUnsupportedOper[iterator].equalsIgnoreCase("avctAddUnitSelectProcPage"))
                                        {
                                            bFoundOper = true;
                                            break;
                                        }   
                                    }
                                    
                                    if (!bFoundOper)
                                    {
                                        szSkipPage = "no";
                                        // This break leaves only the inner loop; the outer loop's
                                        // condition then ends the NMM scan.
                                        break;
                                    }                                       
                                }
                            }                   
                        }                            
                    }
                    catch (NmmOperationException noe)
                    {
                        //ignored, continue with the next NMM
                    }
                }
                else
                {
                    //without an NmmElement interface the page is shown
                    
                    szSkipPage = "no";
                }
            }
        }
            
        
        waf.set("skipSelectAddUnitProcedurePage", szSkipPage);
    }

}
