/*
 * Builds the license summary table for a Struts page. completeAction reads the active domain of
 * the thread's user and calls one builder per license kind; each builder returns a
 * LicenseKeySummary row holding licensed, in-use, allocated and available values as strings, a
 * localized name and an optional warning. The rows are collected in order into a list that is
 * stored as the request attribute "items", and the top-level domain gets extra rows plus
 * install-key attributes such as the serial number and the demo time left. Many builders end with
 * setWarningLabelForTimeBombLicense, which can replace the row's warning with an expiry message
 * for a time-limited key.
 */
package com.valtarex.dsview.server.action.system.licenses;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.service.license.LicenseService;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that keeps no fields, so every value it produces comes from the request, the
 * thread's user and the license and domain models during a single call.
 */
public class LicenseSummaryListAction extends AbstractDSViewAction 
{

    /**
     * Viewing the summary needs the system-settings view right of the domain.
     */
    public RightsRule getReadRightsRule() 
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }
  
    /**
     * The edit right is declared for the rights framework even though this action only reads data.
     */
    public RightsRule getWriteRightsRule() 
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    /**
     * Deliberately empty: the page has no form state to prepare, so everything it shows is
     * computed in completeAction.
     */
    public void init(
            ActionMapping mapping,      // the action mapping
            ActionForm form,            // the action form
            ActionErrors errors,
            HttpServletRequest request, // The request we are handling
            boolean bInitializeForm)
    {
    }

    /**
     * Returns the mapping's input forward, so starting the action just shows the input page.
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) 
    {
        return mapping.getInputForward();
    }

    public void completeAction(
        ActionMapping mapping,      // the action mapping
        ActionForm form,            // the action form
        ActionErrors errors,
        HttpServletRequest request) // The request we are handling
    {
        // Every label and warning text below comes from this bundle, so all keys used in this
        // class must exist in it.
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        // The page size comes from a bundle entry and is parsed as an integer; text that is not a
        // number makes the Integer constructor throw NumberFormatException.
        request.setAttribute("viewNumItems", new Integer(rb.getString("system.licenses.licensekeyssummary.view.default.numitems")));
        
        // "licenseName" is passed as the fallback sort column and the chosen value is echoed back
        // so the page can mark the active sort.
        String szSort = ActionUtils.getParameter(request, "sort", "licenseName");
        request.setAttribute("sort", szSort);

        // Row order in this list is the display order, with domain-wide kinds first and
        // top-level-only kinds after them.
        List list = new ArrayList();
        try
        {
	        // Read once here only for the top-level test; each builder fetches the active domain
	        // again for itself.
	        Domain domain = User.getThreadUser().getActiveDomain();
	
	        // Third Party Power Licenses
	        list.add(getThirdPartyPmdLicense(request));
	        
	        // Domain licenses
	        list.add(getDomainsRequestAttrs(request));
	
	        // AVR-4 licenses
	        list.add(getAvr4PortRequestAttr(request));
	
	        // AVR-8 licenses
	        list.add(getAvr8PortRequestAttr(request));
	
	        // AVR-16 licenses
	        list.add(getAvr16PortRequestAttr(request));
	
	        // AVR-32 licenses
	        list.add(getAvr32PortRequestAttr(request));

			//Cisco Mergepoint		
			list.add(getCiscoMergepointRequestAttr (request));
	
	        // Spoke server, add-on, auditor, managed device and web services rows plus the
	        // install-key details belong to the whole system, so they are only shown at the
	        // top-level domain.
	        if (domain.isTopLevelDomain()) 
	        {
				// Adds no row; it sets install-key attributes directly on the request.
				getInstallKeyRequestAttr(request);
	
	            // Spoke server licenses
	            list.add(getSpokeServersLicense(request));

	            // NM Add-on licenses
	            list.add(getNmmAddonRequestAttrs(request));

	            // Auditor licenses
	            list.add(getAuditorRequestAttr(request));
	            
	            // Managed Devices licenses
	            list.add(getManagedDevicesRequestAttr(request));
	            	          
				// Webservices API licenses
				list.add(getWebservicesApiRequestAttr(request));
	        }
        } 
        catch (SQLException sqle)
        {
            // A database error stops the remaining builders; rows added before the failure stay in
            // the list and are still published below, next to the global error.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        
        // Set even after a failure so the page always finds a list, possibly partial or empty.
        request.setAttribute("items", list);
        
        //Check if Domain components should be shown
        boolean domainSystem = (LicenseManager.getDomainsAllowed() > 0) ? true : false;
        // The attribute is only set when at least one domain license is allowed; otherwise it is
        // absent from the request rather than false.
        if(domainSystem)
        	request.setAttribute("domainSystem", domainSystem);
    }
    
    /**
     * Domain-license row (type 8): for a site license both licensed and available show the
     * unlimited label and no exceeded warning is set; otherwise the counts come from the active
     * domain.
     */
    private LicenseKeySummary getDomainsRequestAttrs(HttpServletRequest request)throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        // This type code must match the one passed to setWarningLabelForTimeBombLicense at the
        // end, which looks up keys by type.
        lsk.setLicType(8);
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        Domain domain = User.getThreadUser().getActiveDomain();
        int inUseDomainLicenses = domain.getDomainLicenseUsed();
        int nDomainLicensesAllowed = domain.getDomainLicense();

		if(domain.isDomainSiteLicense())
		{
			lsk.setLicensed(rb.getString("system.licenses.summary.label.domains.unlimited"));
			lsk.setAvailable(rb.getString("system.licenses.summary.label.domains.unlimited"));
		}
		else
		{
			lsk.setLicensed(Integer.toString(nDomainLicensesAllowed));
			lsk.setAvailable(Integer.toString(domain.getDomainLicenseAvailable()));
	    	        
			// Uses the raw used count including allocations, for example 12 used against 10
			// allowed sets the exceeded warning.
			if (inUseDomainLicenses > nDomainLicensesAllowed)
			{
				lsk.setWarning(rb.getString("system.licenses.summary.label.domains.exceeded"));
			}
		}
        
        // In-use excludes allocated licenses, for example 12 used with 4 allocated shows 8 in use
        // and 4 allocated.
        lsk.setInUse(Integer.toString(inUseDomainLicenses - domain.getDomainLicenseAllocated()));
        lsk.setAllocated(Integer.toString(domain.getDomainLicenseAllocated()));
        lsk.setLicenseName(rb.getString("system.licenses.summary.header.domains"));
        // May replace the exceeded warning set above when a time-limited key of this type exists.
        setWarningLabelForTimeBombLicense(lsk,8,rb);

        return lsk;
    }

    /**
     * Virtual
     */
    private LicenseKeySummary getVirtualAddonRequestAttrs(HttpServletRequest request) throws SQLException 
    {
        // Virtual row (type 5) with drill-down enabled and no time-bomb check; licensed defaults
        // to "0" and available is only set for a site license or a non-negative count.
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(5);
        
        String szNumVirtual = "0";
        
        Domain domain = User.getThreadUser().getActiveDomain();
        int virtualServersLicensed = domain.getVirtualLicense();

        // Three outcomes: site license gives the unlimited label, a count of zero or more gives
        // numbers, and a negative count leaves licensed at "0" and available unset.
        if(domain.isVirtualSiteLicense())
        {
            szNumVirtual = DSViewI18n.getResourceBundle().getString("system.licenses.summary.label.virtual.licensed.unlimited");
            lsk.setAvailable(szNumVirtual);
        }
        else if(virtualServersLicensed > -1)
        {
            szNumVirtual = Integer.toString(virtualServersLicensed);
            lsk.setAvailable(Integer.toString(domain.getVirtualLicenseAvailable()));
        }

        lsk.setLicensed(szNumVirtual);

        // Same in-use rule as the other domain rows: used minus allocated.
        lsk.setInUse(Integer.toString(domain.getVirtualLicenseUsed()-domain.getVirtualLicenseAllocated()));
        lsk.setAllocated(Integer.toString(domain.getVirtualLicenseAllocated()));
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        lsk.setLicenseName(rb.getString("system.licenses.summary.header.virtual"));
        // Marks this row as one the page can open for per-item detail.
        lsk.setDrillDown(true);
        return lsk;
    }

    /**
     * Auditor row (type 6): allowance and site-license flag come from LicenseManager, and in-use
     * is the number of UnitLicense records of the same type.
     */
    private LicenseKeySummary getAuditorRequestAttr(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(6);
   
        ResourceBundle rb = DSViewI18n.getResourceBundle();
      
        int nAuditorLicenses = LicenseManager.getAuditorsAllowed();

        if(LicenseManager.isAuditorsSiteLicense())
            lsk.setLicensed(rb.getString("system.licenses.summary.label.auditor.licensed.unlimited"));
        else            
            lsk.setLicensed(Integer.toString(nAuditorLicenses));

        int nInUseAuditors = UnitLicense.countByLicenseType(6);
        lsk.setInUse(Integer.toString(nInUseAuditors));

        lsk.setLicenseName(rb.getString("system.licenses.summary.header.auditor"));

        // Auditors are not allocated, so the allocated column is always zero.
        lsk.setAllocated(Integer.toString(0));
        // Available is the numeric allowance minus in-use, for example 5 allowed and 2 in use
        // gives 3.
        lsk.setAvailable(Integer.toString(nAuditorLicenses-nInUseAuditors));
        setWarningLabelForTimeBombLicense(lsk,6,rb);
        return lsk;
    }
    
    /**
     * Managed-device row (type 13) with counts from LicenseManager; it has no time-bomb check.
     */
    private LicenseKeySummary getManagedDevicesRequestAttr(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(13);
   
        ResourceBundle rb = DSViewI18n.getResourceBundle();
      
        int nManagedDevicesLicenses = LicenseManager.getManagedDevicesLicensed();

        if(LicenseManager.isManagedDevicesSiteLicense())
            lsk.setLicensed(rb.getString("system.licenses.summary.label.managedevices.licensed.unlimited"));
        else            
            lsk.setLicensed(Integer.toString(nManagedDevicesLicenses));

        int nInUseManagedDevices = LicenseManager.getManagedDevicesCount();
        lsk.setInUse(Integer.toString(nInUseManagedDevices));

        lsk.setLicenseName(rb.getString("system.licenses.summary.header.managedevices"));

        lsk.setAllocated(Integer.toString(0));
        
        // Available is clamped at zero, for example 10 licensed and 12 in use shows 0 rather than
        // -2; a site license shows the unlimited label instead.
        int nLicensesAvailable = nManagedDevicesLicenses-nInUseManagedDevices;
        if(LicenseManager.isManagedDevicesSiteLicense())
            lsk.setAvailable(rb.getString("system.licenses.summary.label.managedevices.licensed.unlimited"));
        else
            if(nLicensesAvailable < 0)
            	lsk.setAvailable(Integer.toString(0));
            else
            	lsk.setAvailable(Integer.toString(nLicensesAvailable));

        return lsk;
    }

    /**
     * Port-license rows for 4, 8, 16 and 32 ports (types 9 to 12) share one pattern: a site
     * license shows the unlimited label for licensed and available, otherwise domain counts;
     * in-use is used minus allocated and a time-bomb check ends the row.
     */
    private LicenseKeySummary getAvr4PortRequestAttr(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(9);
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
           
        Domain domain = User.getThreadUser().getActiveDomain();
        int nAvr4PortLicenses = domain.getAvr4portLicense();

        if(domain.isAvr4portSiteLicense())
        {
            lsk.setLicensed(rb.getString("system.licenses.summary.label.avr4port.licensed.unlimited"));
            lsk.setAvailable(rb.getString("system.licenses.summary.label.avr4port.licensed.unlimited"));
        }            
        else
        {
        	lsk.setLicensed(Integer.toString(nAvr4PortLicenses));
        	lsk.setAvailable(Integer.toString(domain.getAvr4portLicenseAvailable()));
        }            

        lsk.setAllocated(Integer.toString(domain.getAvr4portLicenseAllocated()));
        lsk.setInUse(Integer.toString(domain.getAvr4portLicenseUsed() - domain.getAvr4portLicenseAllocated()));
        lsk.setLicenseName(rb.getString("system.licenses.summary.header.avr4port"));
        setWarningLabelForTimeBombLicense(lsk,9,rb);
        return lsk;
    }

    /**
     * Same pattern as the 4-port row, using type 10 and the 8-port counters of the domain.
     */
    private LicenseKeySummary getAvr8PortRequestAttr(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(10);
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
             
        Domain domain = User.getThreadUser().getActiveDomain();
        int nAvr8PortLicenses = domain.getAvr8portLicense();

        if(domain.isAvr8portSiteLicense())
        {
            lsk.setLicensed(rb.getString("system.licenses.summary.label.avr8port.licensed.unlimited"));
            lsk.setAvailable(rb.getString("system.licenses.summary.label.avr8port.licensed.unlimited"));
        }
        else
        {
        	lsk.setLicensed(Integer.toString(nAvr8PortLicenses));
        	lsk.setAvailable(Integer.toString(domain.getAvr8portLicenseAvailable()));
        }                

        lsk.setAllocated(Integer.toString(domain.getAvr8portLicenseAllocated()));
        lsk.setInUse(Integer.toString(domain.getAvr8portLicenseUsed() - domain.getAvr8portLicenseAllocated()));
        lsk.setLicenseName(rb.getString("system.licenses.summary.header.avr8port"));
        setWarningLabelForTimeBombLicense(lsk,10,rb);
        return lsk;
    }

    /**
     * Same pattern as the 4-port row, using type 11 and the 16-port counters.
     */
    private LicenseKeySummary getAvr16PortRequestAttr(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(11);
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
             
        Domain domain = User.getThreadUser().getActiveDomain();
        int nAvr16PortLicenses = domain.getAvr16portLicense();

        if(domain.isAvr16portSiteLicense())
        {
            lsk.setLicensed(rb.getString("system.licenses.summary.label.avr16port.licensed.unlimited"));
            lsk.setAvailable(rb.getString("system.licenses.summary.label.avr16port.licensed.unlimited"));
        }
        else
        {
        	lsk.setLicensed(Integer.toString(nAvr16PortLicenses));
        	lsk.setAvailable(Integer.toString(domain.getAvr16portLicenseAvailable()));
        }
        lsk.setAllocated(Integer.toString(domain.getAvr16portLicenseAllocated()));
        lsk.setInUse(Integer.toString(domain.getAvr16portLicenseUsed() - domain.getAvr16portLicenseAllocated()));
        lsk.setLicenseName(rb.getString("system.licenses.summary.header.avr16port"));
        setWarningLabelForTimeBombLicense(lsk,11,rb);
        return lsk;
    }

    /**
     * Same pattern as the 4-port row, using type 12 and the 32-port counters.
     */
    private LicenseKeySummary getAvr32PortRequestAttr(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(12);
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
           
        Domain domain = User.getThreadUser().getActiveDomain();
        int nAvr32PortLicenses = domain.getAvr32portLicense();

        if(domain.isAvr32portSiteLicense())
        {
            lsk.setLicensed(rb.getString("system.licenses.summary.label.avr32port.licensed.unlimited"));
            lsk.setAvailable(rb.getString("system.licenses.summary.label.avr32port.licensed.unlimited"));
        }        
        else
        {
        	lsk.setLicensed(Integer.toString(nAvr32PortLicenses));
        	lsk.setAvailable(Integer.toString(domain.getAvr32portLicenseAvailable()));
        }
        lsk.setAllocated(Integer.toString(domain.getAvr32portLicenseAllocated()));
        lsk.setInUse(Integer.toString(domain.getAvr32portLicenseUsed() - domain.getAvr32portLicenseAllocated()));
        lsk.setLicenseName(rb.getString("system.licenses.summary.header.avr32port"));
        setWarningLabelForTimeBombLicense(lsk,12,rb);
        return lsk;
    }

	/**
	 * Type 14 row built with the same site-license, in-use and time-bomb pattern as the port rows.
	 */
	private LicenseKeySummary getCiscoMergepointRequestAttr(HttpServletRequest request) throws SQLException
	{
		LicenseKeySummary lsk = new LicenseKeySummary();
		lsk.setLicType(14);
		
		ResourceBundle rb = DSViewI18n.getResourceBundle();
			 
		Domain domain = User.getThreadUser().getActiveDomain();
		int nCiscoMergepointLicenses = domain.getCiscoMergepointLicense();

		if(domain.isCiscoMergepointSiteLicense())
		{
			lsk.setLicensed(rb.getString("system.licenses.summary.label.ciscomergepoint.licensed.unlimited"));
			lsk.setAvailable(rb.getString("system.licenses.summary.label.ciscomergepoint.licensed.unlimited"));
		}		 
		else
		{
			lsk.setLicensed(Integer.toString(nCiscoMergepointLicenses));
			lsk.setAvailable(Integer.toString(domain.getCiscoMergepointLicenseAvailable()));
		}
		lsk.setAllocated(Integer.toString(domain.getCiscoMergepointLicenseAllocated()));
		lsk.setInUse(Integer.toString(domain.getCiscoMergepointLicenseUsed() - domain.getCiscoMergepointLicenseAllocated()));
		lsk.setLicenseName(rb.getString("system.licenses.summary.header.ciscomergepoint"));
		setWarningLabelForTimeBombLicense(lsk,14,rb);
		return lsk;
	}


	/**
	 * Web services API row (type 7) only shows enabled or disabled; its in-use, allocated and
	 * available columns all show the not-applicable label.
	 */
	private LicenseKeySummary getWebservicesApiRequestAttr(HttpServletRequest request) throws SQLException
	{
		// Any one of three checks enables it: developer edition, an install key equal to the fixed
		// string below, or isDemoAndValid(7) returning 0.
		boolean  bEnableLicense = false;
		// Enable the license for the developer edition, the enterprise
		// install key or a valid demo key.
		
		// If Developer Edition
		if(LicenseManager.isDeveloperEdition()) 
		{
			bEnableLicense = true;
		}
		// If Enterprise Edition
		else if (LicenseManager.getInstallKey().equals("XXXXX-XXXXX-XXXXX-XXXXX")) 
		{
			bEnableLicense = true;
		}
		// To check short date install keys...
	  	else if (LicenseManager.isDemoAndValid(7) == 0)
		{  	
    	bEnableLicense = true;
	  }
	  
					
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(7);
           
        ResourceBundle rb = DSViewI18n.getResourceBundle();
                      
        // A site license enables the row even when none of the three checks above passed.
        if (bEnableLicense || LicenseManager.isWebservicesApiSiteLicense())
        { 
	        lsk.setLicensed(rb.getString("system.licenses.summary.label.webservices.api.licensed.enable"));
        } 
        else 
        {
                  lsk.setLicensed(rb.getString("system.licenses.summary.label.webservices.api.licensed.disable"));
        }
        
        String notApp = rb.getString("system.licenses.summary.label.webservices.api.licensed.non.applicable");
        lsk.setInUse(notApp);
        lsk.setAllocated(notApp);
        lsk.setAvailable(notApp);
        lsk.setLicenseName(rb.getString("system.licenses.summary.header.webservices.api"));
        // An expiring key of type 7 can still set a warning on this on/off row.
        setWarningLabelForTimeBombLicense(lsk,7,rb);
        return lsk;			
	}

    /**
     * Data-logging row (type 4) with counts from the domain; it has no time-bomb check.
     */
    private LicenseKeySummary getACSDataLogSessionsRequestAttrs(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(4);
             
        ResourceBundle rb = DSViewI18n.getResourceBundle();
    
        Domain domain = User.getThreadUser().getActiveDomain();
        int nNmmsLicensesInUse = 0;

        // The used count includes allocated licenses; allocated is subtracted only for the in-use
        // column.
        nNmmsLicensesInUse = domain.getDatalogLicenseUsed();
        
        lsk.setInUse(Integer.toString(nNmmsLicensesInUse - domain.getDatalogLicenseAllocated()));
        lsk.setAllocated(Integer.toString(domain.getDatalogLicenseAllocated()));

        int nDlsLicenses = domain.getDatalogLicense();

        if(domain.isDatalogSiteLicense())
        {
            lsk.setLicensed(rb.getString("system.licenses.summary.label.acsdatalogging.licensed.unlimited"));
            lsk.setAvailable(rb.getString("system.licenses.summary.label.acsdatalogging.licensed.unlimited"));
        }
        else
        {
            lsk.setLicensed(Integer.toString(nDlsLicenses));

            // Compares the full used count with the license count, for example 6 used against 5
            // licensed sets the exceeded warning.
            if (nNmmsLicensesInUse > nDlsLicenses)
                lsk.setWarning(rb.getString("system.licenses.summary.label.dls.exceeded"));
            
            lsk.setAvailable(Integer.toString(domain.getDatalogLicenseAvailable()));
        }

        lsk.setLicenseName(rb.getString("system.licenses.summary.header.acsdatalogging"));

        return lsk;
    }

    /**
     * Add-on row (type 3): the licensed count comes from LicenseManager and in-use from the
     * NmmService singleton.
     */
    private LicenseKeySummary getNmmAddonRequestAttrs(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(3);
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
    
        int nNmmLicenses = LicenseManager.getNmmAddonsLicensed();
        int nNmmsLicensesInUse = 0;
        NmmService nmmSvc = NmmService.getInstance();

        // Without a service instance the in-use count stays 0.
        if (nmmSvc != null)
            nNmmsLicensesInUse = nmmSvc.getLicensedNmmCount();
        
        lsk.setInUse(Integer.toString(nNmmsLicensesInUse));

        // The result of isDemoAndValid(3) picks the branch: a demo install or 0 gives unlimited, 1
        // gives zero licensed and available, any other value uses the real counts.
        int nDemo = LicenseManager.isDemoAndValid(3);
        if (LicenseManager.isDemo() || (nDemo == 0))
        {
            lsk.setLicensed(rb.getString("system.licenses.summary.label.nmmaddons.licensed.unlimited"));
            lsk.setAvailable(rb.getString("system.licenses.summary.label.nmmaddons.licensed.unlimited"));
        }
        else if (nDemo == 1)
        {
            lsk.setLicensed(Integer.toString(0));
            lsk.setAvailable(Integer.toString(0));    	        
        }
        else
        {
            lsk.setLicensed(Integer.toString(nNmmLicenses));
            // Over the limit, available is pinned to 0 and a warning set, for example 4 licensed
            // and 6 in use; otherwise available is licensed minus in-use.
            if (nNmmsLicensesInUse > nNmmLicenses)
            {
                lsk.setWarning(rb.getString("system.licenses.summary.label.nmmaddons.exceeded"));
                lsk.setAvailable(Integer.toString(0));
            }        
            else
            {
                lsk.setAvailable(Integer.toString(nNmmLicenses - nNmmsLicensesInUse));
            }
        }

        lsk.setLicenseName(rb.getString("system.licenses.summary.header.nmmaddons"));
       
        // Add-ons are not allocated, so allocated is always zero.
        lsk.setAllocated(Integer.toString(0));
        setWarningLabelForTimeBombLicense(lsk,3,rb);
        return lsk;
    }

    /**
     * Third-party power row (type 2): in-use is used minus allocated, and the exceeded warning
     * compares the full used count with the licensed count.
     */
    private LicenseKeySummary getThirdPartyPmdLicense(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(2);
        
        ResourceBundle rb = DSViewI18n.getResourceBundle();
    
        Domain domain = User.getThreadUser().getActiveDomain();
        int nInUseThirdPartyPmds = domain.getThirdPartyPowerLicenseUsed();
        lsk.setInUse(Integer.toString(nInUseThirdPartyPmds - domain.getThirdPartyPowerLicenseAllocated()));
        lsk.setAllocated(Integer.toString(domain.getThirdPartyPowerLicenseAllocated()));

        int nLicensed = domain.getThirdPartyPowerLicense();
        
        if(domain.isThirdPartyPowerSiteLicense())
        {
            lsk.setLicensed(rb.getString("system.licenses.summary.label.thirdpartypmd.licensed.unlimited"));
            lsk.setAvailable(rb.getString("system.licenses.summary.label.thirdpartypmd.licensed.unlimited"));
        }
        else
        {
            lsk.setLicensed(Integer.toString(nLicensed));

            if (nInUseThirdPartyPmds > nLicensed)
                lsk.setWarning(rb.getString("system.licenses.summary.label.thirdpartypmd.exceeded"));
            
            lsk.setAvailable(Integer.toString(domain.getThirdPartyPowerLicenseAvailable()));
        }
        
        lsk.setLicenseName(rb.getString("system.licenses.summary.header.thirdpartypmd"));
        // Runs last, so an expiring key of type 2 replaces the exceeded warning.
        setWarningLabelForTimeBombLicense(lsk,2,rb);
        return lsk;
    }
    
    /**
     * Client-session row (type 1) whose warning reports the current license-violation grace period
     * instead of a time-bomb check.
     */
    private LicenseKeySummary getClientSessionLicense(HttpServletRequest request)
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(1);

        ResourceBundle rb = DSViewI18n.getResourceBundle();
    
        Domain domain = User.getThreadUser().getActiveDomain();
        int nClientSessionsAllowed = domain.getClientLicense();

        if(domain.isClientSiteLicense())
        {
            lsk.setLicensed(rb.getString("system.licenses.summary.label.clientsessions.licensed.unlimited"));
            lsk.setAvailable(rb.getString("system.licenses.summary.label.clientsessions.licensed.unlimited"));
        }
        else
        {
            lsk.setLicensed(Integer.toString(nClientSessionsAllowed));
            lsk.setAvailable(Integer.toString(domain.getClientLicenseAvailable()));
        }
        
        int nClientSessionsInUse = domain.getClientLicenseUsed();
        lsk.setInUse(Integer.toString(nClientSessionsInUse - domain.getClientLicenseAllocated()));
        lsk.setAllocated(Integer.toString(domain.getClientLicenseAllocated()));
        
        // override warning if we are in a grace period
        String szViolationMsg = "";
        // A period of 0 means no violation handling, so the message stays empty.
        int nViolationPeriod = LicenseService.getCurrentViolationPeriod();
        if(nViolationPeriod != 0)
        {
        	String szKey = "";
        	String szViolationRemainTime = "";
        	long lRemainTime = LicenseService.getCurrentViolationRemainTime();
        	// With time left, the message states the remaining whole hours of periods 1 to 3;
        	// without time left, a fixed message is chosen only when sessions in use exceed the
        	// allowance.
        	if(lRemainTime > 0)
        	{
        		// convert remaining time to hours
        		szViolationRemainTime = "" + (lRemainTime/(1000*60*60));
            	// Milliseconds become whole hours by integer division, for example 9,000,000 ms
            	// gives "2".
            	switch(nViolationPeriod)
            	{
            		case 1:
            			szKey = "system.licenses.summary.label.licenseviolation.first.hours";
            		break;
            		case 2:
            			szKey = "system.licenses.summary.label.licenseviolation.second.hours";
            		break;
            		case 3:
                		szKey = "system.licenses.summary.label.licenseviolation.third.hours";
                    break;
            	}
            	
            	String szPattern = rb.getString(szKey);
                String[] aszValues = { szViolationRemainTime };

                Locale locale = DSViewI18n.getLocale();
                // The pattern is formatted with the display locale, substituting the hour count
                // for placeholder {0}.
                MessageFormat mf = new MessageFormat(szPattern, locale);

                szViolationMsg = mf.format(aszValues, new StringBuffer(), null).toString();        	        			
        	}
        	else if (nClientSessionsInUse > nClientSessionsAllowed)
        	{
        	    // Periods above 3 fall to the default exceeded message.
        	    switch(nViolationPeriod)
        	    {
        	        case 1:
        	            szViolationMsg = rb.getString("system.licenses.summary.label.licenseviolation.first");
        	            break;
        	        case 2:
        	            szViolationMsg = rb.getString("system.licenses.summary.label.licenseviolation.second");
        	            break;
        	        case 3:
        	            szViolationMsg = rb.getString("system.licenses.summary.label.licenseviolation.third");
        	            break;
        	        default:
        	            szViolationMsg = rb.getString("system.licenses.summary.label.licenseviolation.exceeded");
        	            break;
        	    }
          	}      	
        }
        
        lsk.setLicenseName(rb.getString("system.licenses.summary.header.clientsessions"));
        // Only the top-level domain gets the violation text, which can be empty and then clears
        // any earlier warning.
        if(domain.isTopLevelDomain())
        	lsk.setWarning(szViolationMsg);
        
        return lsk;
    }

    /**
     * Spoke-server row built from the backup-server allowance and a count of servers stored with
     * role 2; it reuses type code 1.
     */
    public LicenseKeySummary getSpokeServersLicense(HttpServletRequest request) throws SQLException
    {
        LicenseKeySummary lsk = new LicenseKeySummary();
        lsk.setLicType(1);

        int nBackupServersAllowed = LicenseManager.getBackupServersAllowed();
        lsk.setLicensed(Integer.toString(nBackupServersAllowed));

        int nInUseBackupServers = 0;
        try
        {
        	// Every server with role 2 is loaded, and the size of that list is the in-use count.
        	List l = DSViewServer.findAll("m_nRole = ?", new Integer(2));
        	nInUseBackupServers = l.size();
        }
        catch(SQLException sqle)
        {
        	throw sqle;
        }

        ResourceBundle rb = DSViewI18n.getResourceBundle();

        lsk.setLicenseName(rb.getString("system.licenses.summary.header.backupservers"));
        lsk.setInUse(Integer.toString(nInUseBackupServers));
        lsk.setAllocated(Integer.toString(0));
        // Available is allowance minus in-use, for example 3 allowed and 1 in use gives 2.
        lsk.setAvailable(Integer.toString(nBackupServersAllowed-nInUseBackupServers));

        return lsk;
    }
    
    /*
     * Install key information
     */
    public void getInstallKeyRequestAttr(HttpServletRequest request) throws SQLException
    {
		// Sets install-key request attributes for the top-level page and adds no row; a database
		// error is passed on to completeAction.
		try 
		{
			// Tells the page the top-level install-key section should be shown.
			request.setAttribute("topDomain", Boolean.TRUE);
			
			DSViewI18n.getResourceBundle();
			Calendar calNow;
			
	        // The install key is the license key stored with type 0.
	        LicenseKey lkInstall = LicenseKey.find("m_nType = ?", new Integer(0));

	        // The serial number is cast to int before being turned into text.
	        request.setAttribute("serialNumber", Integer.toString((int)(lkInstall.getSerialNumber())));
	        
	        // Demo attributes are only set for install-key type 2; other key types get just the
	        // serial number.
	        if(lkInstall.getInstallKeyType() == 2) 
	        {
	        	request.setAttribute("demoKey", Boolean.TRUE);
	        	
	        	// An expired demo skips the date math; otherwise the end date decides between
	        	// expired and time remaining.
	        	boolean bExpired = LicenseService.isDemoLicenseExpired();
	        	if (bExpired)
	        	{
	        		request.setAttribute("demoKeyExpired", Boolean.TRUE);
	        	} 
	        	else 
	        	{
		        	Calendar calEnd = lkInstall.getEndDate();
		        	calNow = Calendar.getInstance();
		        	if(calEnd.after(calNow)) 
		        	{
		        		final int MIN_PER_DAY = 24 * 60;
		        		final int MIN_PER_HOUR = 60;
		        		
		        		// Splits the minute difference into days, hours and minutes, for example
		        		// 3,000 minutes gives 2 days (2,880), 2 hours (120) and 0 minutes.
		        		int nMinsRemain = CalendarHelper.diffCal(calEnd, calNow, Calendar.MINUTE);
		        		int nDaysRemain = nMinsRemain / MIN_PER_DAY;
		        		nMinsRemain -= (nDaysRemain * MIN_PER_DAY);
		        		int nHoursRemain = nMinsRemain / MIN_PER_HOUR;
		        		nMinsRemain -= (nHoursRemain * MIN_PER_HOUR);

		        		request.setAttribute("demoKeyExpired", Boolean.FALSE);
		        		request.setAttribute("daysRemaining", "" + nDaysRemain);
		        		request.setAttribute("hoursRemaining", "" + nHoursRemain);
		        		request.setAttribute("minsRemaining", "" + nMinsRemain);
		        	} 
		        	else 
		        	{
		        		// An end date not after now counts as expired even when the service did
		        		// not report it.
		        		request.setAttribute("demoKeyExpired", Boolean.TRUE);
		        	}
	        	}
	        } 
		} 
		catch (SQLException sqle) 
		{
			throw sqle;
		}		
    }
    

    /*
     * Sets the time bomb license expiration warning
     */
    private void setWarningLabelForTimeBombLicense(LicenseKeySummary lskLicenseTable, int nLicenseType, ResourceBundle rbResourceBundle) throws SQLException
    {
    	// Sets an expiry warning on the row when the last stored key of the given type has
    	// install-key type 2; with no key of that type, or another key type, the row is left as it
    	// was.
    	final int MIN_PER_DAY = 24 * 60;
		final int MIN_PER_HOUR = 60;
		String sTime = rbResourceBundle.getString("system.licenses.licensekeys.time.bomb.days.remain");
        LicenseKey lk=null;
        // Only the last key in the returned list is kept by this loop, so list order decides which
        // key is checked.
        List lLicenseKeys = LicenseKey.findAll("m_nType = ?", new Integer(nLicenseType));
        Iterator itr = lLicenseKeys.iterator();
        while(itr.hasNext())
        {
        	lk = (LicenseKey)itr.next();       	
        }
        
        if(lk != null && lk.getInstallKeyType() == 2)
        {
        	// The expiry flag from LicenseService wins over the end date: expired keys get the
        	// expired label without date math.
        	boolean bExpired = LicenseService.isDemoLicenseExpired(lk.getType());
        	if(bExpired)
        	{
        		lskLicenseTable.setWarning(rbResourceBundle.getString("system.licenses.licensekeys.time.bomb.expired"));
        	}
        	else
        	{
        		Calendar calEnd = lk.getEndDate();
	        	Calendar calNow = Calendar.getInstance();
	        	if(calEnd.after(calNow)) 
				{
	        		// Same split as the install key, for example 1,530 minutes gives 1 day, 1 hour
	        		// and 30 minutes.
	        		int nMinsRemain = CalendarHelper.diffCal(calEnd, calNow, Calendar.MINUTE);
	        		int nDaysRemain = nMinsRemain / MIN_PER_DAY;
	        		nMinsRemain -= (nDaysRemain * MIN_PER_DAY);
	        		int nHoursRemain = nMinsRemain / MIN_PER_HOUR;
	        		nMinsRemain -= (nHoursRemain * MIN_PER_HOUR);

	        		String sTimeRemain = sTime;
	        		// Placeholders are replaced as literal text rather than through MessageFormat,
	        		// so {0}, {1} and {2} in the bundle text receive days, hours and minutes.
	        		sTimeRemain = sTimeRemain.replace("{0}", Integer.toString(nDaysRemain));
	        		sTimeRemain = sTimeRemain.replace("{1}", Integer.toString(nHoursRemain));
	        		sTimeRemain = sTimeRemain.replace("{2}", Integer.toString(nMinsRemain));
	        		lskLicenseTable.setWarning(sTimeRemain);
	        	}else
	        	{
	        	    // An end date at or before now also shows the expired label.
	        	    lskLicenseTable.setWarning(rbResourceBundle.getString("system.licenses.licensekeys.time.bomb.expired"));
	        	}
        	}
        }
    }
    
}
