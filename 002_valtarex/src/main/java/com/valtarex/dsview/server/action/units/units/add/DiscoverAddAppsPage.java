/*
 * Adds the appliances the user picked in the add wizard's discovery step to the database, using
 * one transaction per selected address. It reads the discovered unit list, the comma-separated
 * selected addresses and options such as same-name merging, secure mode, SSL key size and unit
 * group OIDs from the form. For each selected address that is not already stored, it finds the
 * matching discovered unit, renames it if its name is taken, and hands it to UnitHelper, which
 * adds it with its connected devices and applies group inheritance. It returns discoverFailed when
 * input is missing or any unit failed, initAppsConfigTemplate when an added unit's management
 * module supports configuration templates, and discoverSuccess otherwise.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViewNode;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.DSViewUnitTypeProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Called after Discover been clicked and apps found.
 * The discovered units are passed in as well as the selected units.
 * The selected ids are in the form of a comma delimited list of addresses that correspond to 
 * the addresses of the discovered units that need to be added to the database.
 * 
 * Parameters:
 * Source list of discover units ["discoverDuList"]
 * Selected unit addresses ["discoverSelectedIds"]
 * Allow same names ["discoverAllowSameName"]
 */
public class DiscoverAddAppsPage extends WizardPage implements
        AddApplianceWizardConstants
{
	/**
	 * A single static transaction manager is shared by every page instance; each pass of the loop
	 * below begins it and ends it in a finally block.
	 */
	@Inject
	protected static TransactionManager transaction;

    public String action(HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors)
    {
        Trace.logInfo("DiscoverAddAppsPage", "In action");
        // Once set to true, this flag skips the template check for all later units and selects the
        // template page as the forward.
        boolean bConfigTemplate = false;
        Boolean mergeSameName = (Boolean) waf.get("discoverAllowSameName");
        Boolean secure = (Boolean) waf.get("secureMode");
        
        Trace.logInfo("-------------DiscoverAddAppsPage-->secure=-----------------",secure+"");
        
        // Used as the key size unless the form supplies one, which is parsed from its string form.
        int sslEncryptSize = 1024;
        if (waf.get("sslEncryptSize") != null)
        {
        	sslEncryptSize = Integer.parseInt(waf.get("sslEncryptSize").toString());
        	Trace.logInfo("-------------DiscoverAddAppsPage-->sslEncryptSize=-----------------",sslEncryptSize+"");
        }
        
        String szUnitGroupsOids = (String) waf.get("unitsGrpsOID");
        boolean bDefaultName = true;
        boolean bMergeSameName = false;
        if (mergeSameName != null)
        {
            bMergeSameName = mergeSameName.booleanValue();
        }
        boolean bSecure = false;
        if (secure != null)
        {
            bSecure = secure.booleanValue();
        }
        ArrayList alDiscoveredUnits = (ArrayList) waf.get("discoverDuList");
        String szSelectIds = (String) waf.get("discoverSelectedIds");
        
        
        ArrayList logUnits = new ArrayList();
        // Keyed and valued by unit name, so units sharing a name appear once in the failure
        // message.
        HashMap failedUnits =new HashMap();
        
        // Both the discovered list and the selection are needed; without them the page adds a
        // view-dependent error and fails.
        if (alDiscoveredUnits != null && szSelectIds != null)
        {
            List listConnTypesDoNotAddTds = UnitHelper
                    .getConnTypesDoNotAddTds(waf);
            StringTokenizer sToken = new StringTokenizer(szSelectIds, ",");
            
            while (sToken.hasMoreTokens())
            {
                try
                {
                // An SQLException for one address marks only that transaction for rollback and
                // adds an error; the loop then goes on to the next address.
                transaction.begin();
                String szIpAddress = sToken.nextToken();
                // An address with no matching discovered unit, or one already in the database, is
                // skipped without any error.
                DiscoveredUnit du = findUnit(szIpAddress, alDiscoveredUnits);
                boolean bUnitInDB = UnitHelper.checkDbForUnitByAddress(
                        szIpAddress, transaction);
                if (du != null && !bUnitInDB)
                {
                	//rename the unit if a unit with the same name already exists in the database
                	Unit dbUnit=null;
                	// An exact name match in the database replaces the discovered unit's name
                	// property with a generated one before it is added.
                	dbUnit = Unit.find(transaction, "m_szName = ?", new Object[] {du.getName() });
                	if (dbUnit != null) {//generate new name;
                		String szNewName = UnitHelper.generateNewName(du.getName(),transaction);
                		du.setProperty("name", szNewName);
                	}
                	//remove connections of type 11 before adding the appliance
                	du.removeConnectionsByType(11);
                	// The list is reused for every unit, so it is cleared first to make the event
                	// log and group inheritance cover only this unit.
                	logUnits.clear();
                	boolean isACS6000type=false;                	
                	//check whether the appliance type is subject to the 2048 limit
                    String typeValue=du.getDisplayType();
                    // The check is a substring test, so a display type counts when it appears
                    // anywhere in the property text.
                    String typeValuesFor2048=DSViewUnitTypeProperties.getApplianceFor2048();
                    if(typeValuesFor2048.indexOf(typeValue)!=-1){
                		isACS6000type=true;
                	}
                	
                	
                    try{
                    	 // The same connList and logUnits instances are passed to the add call and
                    	 // then to applyGroupInheritance.
                    	 ArrayList connList = new ArrayList();
                    	 UnitElementViewNode uevn =(UnitElementViewNode) waf.get("unitView");
                    	
                    	Unit unit=null;
                    	 unit = UnitHelper.addConnectedDevicesBySize(du, null, transaction,
                                 logUnits, new HashSet(), listConnTypesDoNotAddTds,
                                 new HashMap(), bDefaultName, bMergeSameName, true,
                                 false, true, bSecure,sslEncryptSize,uevn,connList,AddOnSupport.getEnrollmentOptions(waf,du.getType())); 
                                            		
                    	//apply group inheritance to the added units.
                    	UnitHelper.applyGroupInheritance(logUnits, connList, szUnitGroupsOids,transaction);
                         
                    		try
                        	{
                        		if (!bConfigTemplate)
                        		{
                        			// Each management module of the new unit is asked for its
                        			// ConfigFile feature, and any single module supporting the
                        			// template tool is enough to set the flag.
                        			Nmm[] nmms = unit.getNmms();
                        			if ( nmms != null && nmms.length > 0 ) 
                        			{ 
                        				for (int nIndex=0;nIndex < nmms.length;nIndex++) 
                        				{
                        					Nmm nmm = nmms[nIndex]; 
                        					ConfigFileFeatureInterface cfi = 
                        						(ConfigFileFeatureInterface)nmm.getFeatureInterface("ConfigFile");
                        					if ((cfi != null) && cfi.isConfigurationTemplateToolSupport(unit)) 
                        					{ 
                        						bConfigTemplate = true; 
                        					} 
                        				}
                        			}                        			
                        		}                         		
                        	}
                        	catch (NmmOperationException noe)
                        	{
                        		Trace.logError("DiscoverAddAppsPage","Unable to get tool item for Save Config Template operation", noe);
                        		// Rethrown to the handler below, which records this unit as failed
                        		// by name.
                        		throw noe; 
                        	}
                    	
                    	// The new unit's OID is recorded, as a string, as recently accessed.
                    	UnitRecentlyAccessedHelper.touchOid(""+unit.getOid());//touch unit Oid;
                    	
                        if(!logUnits.isEmpty()){
                        	UnitHelper.logUnitAddedEvent(logUnits);	
                        }
                        
                    }catch (NmmOperationException noe){
                    	// Management-module and license failures do not mark the transaction for
                    	// rollback; the unit is recorded and the loop continues.
                    	failedUnits.put(du.getName(),du.getName());
                    	
                    }catch(LicenseException le){
                    	failedUnits.put(du.getName(),du.getName());
                    	
                    }                    
                }
                }
                catch (SQLException e)
                {
                    transaction.setRollbackOnly();
                    Trace.logError("DiscoverAddAppsPage", "Got exception" + e );
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.db"));
                }
                catch (ExceptionRequestFailed erf)
                {
                    Trace.logError("DiscoverAddAppsPage","Exception: " + erf.getMessage(), erf);
                    String szView = (String) waf.get("currentView");
                    // Here the general appliance message is chosen when currentView is "0".
                    if ("0".equalsIgnoreCase(szView))
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                                "units.addwizard.newApp.generalFailure"));
                    }
                    else
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                                "units.addwizard.newApp.unit.generalFailure"));
                    }
                }                
                finally
                {
                	transaction.end();
                }

            }
            
            // Any recorded failure overrides both success forwards, and the message lists every
            // failed name.
            if(!failedUnits.isEmpty()){
            	
            	ArrayList alFailedUnits=new ArrayList(failedUnits.values());
            	
            	String szToDisplay=getFailedUnitsToDisplay(alFailedUnits);
            	errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "units.addwizard.discover.failure.text",new Object[]{new String(szToDisplay)}));
            	return ("discoverFailed");
            }
            
            String Next_Page="discoverSuccess";          
			
			// The template page takes priority over plain success when at least one added unit
			// supports templates.
			if (bConfigTemplate) 
			{ 
				Next_Page="initAppsConfigTemplate";
			}
			
            return Next_Page;
        }
        else
        {
            String szView = (String) waf.get("currentView");
            // In this branch the general appliance message is chosen by the value "appliance", not
            // "0".
            if ("appliance".equalsIgnoreCase(szView))
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "units.addwizard.newApp.generalFailure"));
            }
            else
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "units.addwizard.newApp.unit.generalFailure"));
            }
        }

        return ("discoverFailed");

    }
    private String getFailedUnitsToDisplay(List listUnitNames)
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();
		
		String szListSeparator = rb.getString("list.separator");
		String szListSeparatorLast = rb.getString("list.separator.last");
		
		String szDisplayStr = "";
		for (int nListIdx= 0 ; nListIdx < listUnitNames.size() ; nListIdx++)
		{	
			String szUnitName = (String)listUnitNames.get(nListIdx);
			// For names A, B and C the result is A, the list separator, B, the last-item
			// separator, then C; a single name gets no separator.
			if (nListIdx > 0 && nListIdx ==listUnitNames.size()-1)
			{	
				szDisplayStr += szListSeparatorLast ; 
			}
			else if (nListIdx > 0)
			{	
				szDisplayStr += szListSeparator ; 
			}
			szDisplayStr += szUnitName;
		}
		return szDisplayStr ;
	}
    /**
     * A linear scan that returns the first unit whose address equals the given text exactly, or
     * null when none does.
     */
    private DiscoveredUnit findUnit(String szIpAddress, ArrayList alDuList)
    {
        Iterator duIter = alDuList.iterator();
        while (duIter.hasNext())
        {
            DiscoveredUnit du = (DiscoveredUnit) duIter.next();
            if (szIpAddress.equals(du.getAddress()))
            {
                return (du);
            }
        }
        return (null);
    }
}
