/*
 * Final wizard step, which adds one discovered unit to the database. action reads the discovered
 * unit and options from the form and opens a transaction. Under that transaction it either renames
 * the unit already at the same address (replace) or adds the new unit with its connected devices,
 * group inheritance and event logging. Each failure adds an error and returns "newAppFailed", and
 * the transaction is ended in finally. On success the unit is stored in the form, and the result
 * is "initAppConfigTemplate" when one of its Nmms supports the configuration template tool,
 * otherwise "newAppSuccess".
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
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class NewAppAddDevicePage extends WizardPage implements
	AddApplianceWizardConstants {
    
    /**
     * Static, so one injected transaction manager serves every instance and request.
     */
    @Inject
    protected static TransactionManager transaction;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.WizardPage#getButtons(com.valtarex.dsview.server.action.WizardActionForm)
     */
    @Override
    public int getButtons(WizardActionForm waf) {
	// Clears the bit with value 8 from the base page's button mask and keeps the other bits.
	return (super.getButtons(waf) & ~8);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.WizardPage#init(javax.servlet.http.HttpServletRequest,
     *      com.valtarex.dsview.server.action.WizardActionForm,
     *      org.apache.struts.action.ActionErrors)
     */
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf,
	ActionErrors ae) {
	
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.WizardPage#action(javax.servlet.http.HttpServletRequest,
     *      com.valtarex.dsview.server.action.WizardActionForm,
     *      org.apache.struts.action.ActionErrors)
     */
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf,
	ActionErrors ae) {
    	
    	Integer isReplaceLong  = (Integer) waf.get("isReplace");
		String  szUnitGroupsOids = (String) waf.get("unitsGrpsOID");
		String mode = (String) waf.get("wizardMode");		

		Trace.logInfo("NewAppAddDevicePage", "In action"); 
		
		DiscoveredUnit du = (DiscoveredUnit) waf
	    	.get("newDeviceDiscoveredUnit");

		boolean bDefaultName = false;
		boolean bMergeSameName = false;
		boolean bSecure = false;
	
		// Only consider these settings if this unit does not need migration.
		String szNeedsMigration = du.getProperty("migrationNeeded");
		// Units needing migration keep all three flags false; for other units default naming is
		// on, and merge and secure come from the form, which must hold Booleans.
		if ((szNeedsMigration == null) || (szNeedsMigration.equals("true") == false)) {
			bDefaultName = true;
			bMergeSameName = (boolean)((Boolean)waf
							.get("discoverAllowSameName"));	
			bSecure = (boolean)((Boolean)waf
						.get("secureMode"));	
		}
		
		Trace.logInfo("-------------NewAppAddDevicePage-->secure=-----------------", bSecure + "");
		
	// Defaults to 1024 when the form has no value; a non-numeric value makes parseInt throw.
	int sslEncryptSize = 1024;
		if (waf.get("sslEncryptSize") != null) {			
			sslEncryptSize = Integer.parseInt((waf.get("sslEncryptSize")).toString());
			Trace.logInfo("-------------NewAppAddDevicePage-->sslEncryptSize=-----------------", sslEncryptSize + "");
	}
		
	ArrayList logUnits = new ArrayList();

	if (du == null) {
	    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(
		    "errors.internal"));

	    return "newAppFailed";
	}
	
	// Connection types listed here are passed to addConnectedDevicesBySize.
	List listConnTypesDoNotAddTds = UnitHelper.getConnTypesDoNotAddTds(waf);

	/*
	 * If found there is already a duplicate unit, the value of isReplace
	 * will indicate what actions to take. (Replace or NOT Replace). Value
	 * equals 1 indicates replace.
	 */
	Unit unit;
		try {
	    // Every path out of this try reaches transaction.end() in finally.
	    transaction.begin();
	    /*
	     * Eliminate a nasty edge condition. Make sure unit has a non-NULL
	     * and unique network address before adding it.
	     */
	    String szAddress = du.getAddress();
		boolean isReplace;
		    
		// A null value or any value other than 1 means no replace.
		if ((isReplaceLong != null)
				&& (isReplaceLong.intValue() == 1)) {
			isReplace = true;
		} else {
			isReplace = false;
		}	
		
			// A true result leads to the duplicate-address handling below.
			boolean ipNotExists = UnitHelper.checkDbForUnitByAddress(szAddress, transaction);
			
			// VMware VirtualCenter devices skip the duplicate address check.
			String szIsVCType = null;
			// Any exception while reading the device type falls back to an empty string.
			try{
				szIsVCType = (String)waf.get("newDeviceTypeStr");
			}catch (Exception e){
				szIsVCType = "";
			}
			
			// Only a non-empty address with a true check and a type other than VMware
			// VirtualCenter enters duplicate handling; everything else goes to the normal add
			// path.
			if (!szAddress.equals("") && ipNotExists && szIsVCType.compareTo("VMware VirtualCenter")!= 0 ) {
		    	
		    	if(!isReplace){
		    		ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(
				    "errors.units.properties.network.label.address.exist"));

				    return "newAppFailed";

		    	}else{
		    		/*
		    		 * Here is where we implement the replace logic.
		    		 * 1) Update the name of old unit to the new name.
		    		 * 2) Skip the insertion of new unit into the db.
		    		 */

		    		Unit oldUnit = null ;
		    		Unit newUnit = null;
		    		// Looks up the unit at the address and the unit with the new name; if both are
		    		// the same unit, the replace would change nothing, so it fails.
		    		oldUnit = Unit
					    .find(transaction, "m_szIpAddress = ?",
						    new Object[] { szAddress });
		    		newUnit= Unit
							    .find(transaction, "m_szName = ?",
								    new Object[] { du.getName() });
		    	
		    		if((oldUnit.getOid() == newUnit.getOid())){
		    				    	
			    		ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					    "errors.units.properties.network.label.address.exist"));

					    return "newAppFailed";
		    		}
		    		
		    		// The existing unit becomes the result, and no new unit is inserted.
		    		oldUnit.setName(du.getName());
		    		oldUnit.save();
		    		unit = oldUnit;
		    		
		    		
		    	}
			}
			else{
	    Unit dbUnit = null;
	    
	    // When the name is already taken, the discovered unit is renamed with a generated name
	    // before it is added.
	    dbUnit = Unit
		    .find(transaction, "m_szName = ?",
			    new Object[] { du.getName() });
	    if (dbUnit != null) {
	    	String szNewName = UnitHelper.generateNewName(du.getName(), transaction);
	    	du.setProperty("name", szNewName);		    
	    }
	    // Remove TDS connections
		du.removeConnectionsByType(11);
	    UnitElementViewNode uevn = (UnitElementViewNode) waf
		    .get("unitView");
	    ArrayList connList = new ArrayList();		

		// logUnits collects every unit added, for group inheritance and the added-event log;
		// connList is filled with the connections created.
		unit = UnitHelper.addConnectedDevicesBySize(du , null, transaction,
			logUnits, new HashSet(), listConnTypesDoNotAddTds, new HashMap(), bDefaultName, 
			bMergeSameName, true, false, true, bSecure, sslEncryptSize, uevn, connList, AddOnSupport.getEnrollmentOptions(waf, du.getType()));
		
	    // Apply group inheritance to the added units.
	    UnitHelper.applyGroupInheritance(logUnits, connList, szUnitGroupsOids, transaction);
	    
	    // Exposes the new unit to the session and marks it as recently accessed.
	    request.getSession().setAttribute("UnitDiscovered", unit);
	    UnitRecentlyAccessedHelper.touchOid(""+unit.getOid());
	    
	    if (!logUnits.isEmpty()) {
			UnitHelper.logUnitAddedEvent(logUnits);
	    }
	    
	    if(isReplace){
	    	unit.setName(dbUnit.getName());		
	    	unit.save();
	    }
			}
	} catch (SQLException e) {
	    // Marks the transaction for rollback; end() in finally completes it.
	    transaction.setRollbackOnly();
	    Trace.logError("AddApplianceWizard", "Got exception" + e);
	    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(
		    "errors.db"));

	    return "newAppFailed";
			} catch (ExceptionRequestFailed erf) {
				Trace.logError("AddApplianceWizard", "Exception: "+ erf.getMessage(), erf);
				// The message wording depends on whether the current view is "appliance".
				String szView = (String)waf.get("currentView");
				if ("appliance".equalsIgnoreCase(szView)) {
					ae.add(
						ActionErrors.GLOBAL_ERROR,
						new ActionError("units.addwizard.newApp.generalFailure"));
					return "newAppFailed";
				}
				else {
					ae.add(
						ActionErrors.GLOBAL_ERROR,
						new ActionError("units.addwizard.newApp.unit.generalFailure"));
					return "newAppFailed";
				}
			} catch (NmmCommunicationException nce) {
				Trace.logError("AddApplianceWizard", "Failed add unit: " + nce.getMessage(), nce);
				ae.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.unit.unable.communicate"));

				return "newAppFailed";
			} catch (NmmOperationException noe) {
				Trace.logError("AddApplianceWizard", "Failed add unit: " + noe.getMessage(), noe);
				String szMsgKey = null;				
				String szView = (String)waf.get("currentView");
				if ("appliance".equalsIgnoreCase(szView)) {
					szMsgKey = "units.addwizard.newApp.generalFailure";
				}
				else {
					szMsgKey = "units.addwizard.newApp.unit.generalFailure";
				}
				ae.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError(szMsgKey));
				return "newAppFailed";
  		} catch (LicenseException le) {
  			Trace.logError("AddApplianceWizard", "Failed add unit: " + le.getMessage(), le);
			String szMsgKey = null;				
			String szView = (String)waf.get("currentView");
			if ("appliance".equalsIgnoreCase(szView)) {
				szMsgKey = "units.addwizard.newApp.generalFailure";
			}
			else {
				szMsgKey = "units.addwizard.newApp.unit.generalFailure";
			}      			
  			// A license exception with its own localized key replaces the general message.
  			if (le.hasLocalizedMessage()) {
  				szMsgKey = le.getMessageKey();
  			}  			
			ae.add(
				ActionErrors.GLOBAL_ERROR,
				new ActionError(szMsgKey));
			return "newAppFailed";  			
  		} finally {
  			// Runs on every return inside the try as well, including the early error returns.
  			transaction.end();
	}	    
	    
	// Reached only when the try block finished without returning.
	waf.set("newDeviceUnit", unit);
        try {
    	    Nmm[] nmms = unit.getNmms();
    	    if ((nmms != null) && (nmms.length > 0)) {
				// The first Nmm whose ConfigFile interface supports the template tool for this
				// unit sends the wizard to the template step; with none, the result is success.
				for (int nIndex = 0; nIndex < nmms.length; nIndex++) {
					Nmm nmm = nmms[nIndex];
				 	ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface)nmm.getFeatureInterface("ConfigFile");
    	    			if ((cfi != null) && cfi.isConfigurationTemplateToolSupport(unit)) {
				    return "initAppConfigTemplate";    						
    			}
	    	    }
	    	    return "newAppSuccess";	    	    
    	    } else {
    	        return "newAppSuccess";	    	    
    	    }
        } catch (NmmOperationException noe) {
        	Trace.logError("AddApplianceWizard", "Unable to get tool item for Save Config Template operation", noe);
    		return "newAppSuccess";	    	    
        }    
        
    }
}
