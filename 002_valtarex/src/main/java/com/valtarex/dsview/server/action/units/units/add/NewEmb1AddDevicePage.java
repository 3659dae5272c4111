/*
 * Adds an embedded device as one step of a wizard. It reads the settings that earlier pages stored
 * in the form and, inside one transaction, stores the discovered unit unless a unit with its
 * address is already in the database. It then turns the numeric and boolean choices into strings
 * for Emb1ProtocolSupport. Each caught failure adds a Struts error key and returns the
 * "newEmb1Failed" forward; success returns "newEmb1Success". The static injected transaction
 * manager is shared by every instance.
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
import com.valtarex.dsview.server.nmms.embedded.Emb1ProtocolSupport;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class NewEmb1AddDevicePage extends WizardPage implements AddEmbedWizardConstants
{
    /**
     * Statically injected, so it is shared across all instances of this page.
     */
    @Inject protected static TransactionManager transaction;
    
    /**
     * Determine which buttons are active/inactive on the page
     * 
     * @param waf The <code>WizardActionForm</code> form
     */
    @Override
    public int getButtons(WizardActionForm waf)
    {
        // Clears the bit with value 8 from the superclass's button mask and keeps the other bits;
        // for example, 15 becomes 7.
        return (super.getButtons(waf) & (~8));
    }

    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        Trace.logInfo("NewEmb1AddDevicePage", "In action");
        
        // Each of these unboxing casts needs its form value to be set, because a null throws
        // NullPointerException before any error handling runs.
        boolean bDefaultName = (Boolean)waf.get("discoverDefaultName");
        boolean bMergeSameName = (Boolean)waf.get("discoverAllowSameName");
        boolean bSecure = (Boolean)waf.get("secureMode");
        String szName = (String)waf.get("newDeviceDuName");
        int nDeviceType = (Integer)waf.get("deviceType");
        int nControlProtocol = (Integer)waf.get("controlProtocol");
        int nVideoProtocol = (Integer)waf.get("videoProtocol");
        boolean bVideoEncryption = (Boolean)waf.get("videoEncrypted");
        boolean bPPPConnection = (Boolean)waf.get("pppConnection");
        boolean bDisabledToolbar = (Boolean)waf.get("disabledToolbar");
        DiscoveredUnit du = (DiscoveredUnit)waf.get("newDeviceDiscoveredUnit");
        
        ArrayList logUnits = new ArrayList();
        // Checked before the transaction begins, so this early return needs no rollback or end
        // call.
        if (du == null)
        {
            ae.add(ActionErrors.GLOBAL_ERROR,
                   new ActionError("errors.internal"));
            return "newEmb1Failed";
        }
        // Applies the user's chosen name first, so the name clash check below uses that name
        // rather than the discovered one.
        du.setProperty("name", szName);
        
        try
        {
            transaction.begin();
            
            Unit newUnit = null;
            // A new unit is created only when no stored unit already has this address.
            if(!UnitHelper.checkDbForUnitByAddress(du.getAddress())) {
            	Unit dbUnit = null;
            	// First, see what we can find that has the same name
            	dbUnit = Unit.find(transaction, "m_szName = ?", new Object[] { du.getName() });
            	// On a name clash, a generated name replaces the chosen one instead of failing the
            	// add.
            	if (dbUnit != null) {
                    // There is a unit already with this name, so we change the name
                    // of the unit we are merging with
                    String szNewName = UnitHelper.generateNewName(du.getName(), transaction);
                    du.setProperty("name", szNewName);
                }
            
                UnitElementViewNode uevn = (UnitElementViewNode) waf.get("unitView");
                // Creates the unit and fills logUnits with the units to report as added.
                newUnit = UnitHelper.addConnectedDevices(du, null, transaction, 
                        logUnits, bDefaultName, bMergeSameName, true, false, bSecure, uevn);
                
                // Passes the oid in string form, for example 42 becomes "42".
                UnitRecentlyAccessedHelper.touchOid(newUnit.getOid() + "");
                // Writes the audit event only when the add actually reported units.
                if (!logUnits.isEmpty())
                {
                    UnitHelper.logUnitAddedEvent(logUnits);
                }
            }

            String szDeviceType = "";
            // Only the value 1 selects "embeddedv1"; every other value, such as 0 or 2, selects
            // "embeddedv2".
            if (nDeviceType ==1)
            {
                szDeviceType = "embeddedv1";
            }
            else
            {
                szDeviceType = "embeddedv2";
            }
            
            String szControlProtocol = "";
            // Only the value 1 selects "tcp"; any other value selects "udp". The same rule applies
            // to the video protocol below.
            if (nControlProtocol == 1)
            {
                szControlProtocol = "tcp";
            }
            else
            {
                szControlProtocol = "udp";
            }
            
            String szVideoProtocol = "";
            if (nVideoProtocol == 1)
            {
                szVideoProtocol = "tcp";
            }
            else
            {
                szVideoProtocol = "udp";
            }
            
            String szVideoEncryption = "";
            // A disabled option is passed on as an empty string rather than null. The same holds
            // for the PPP and toolbar flags.
            if (bVideoEncryption == true)
            {
                szVideoEncryption = "video";
            }
            
            String szPPPConnection = "";
            if (bPPPConnection == true)
            {
                szPPPConnection = "ppp";
            }
            
            String szDisabledToolbar = "";
            if (bDisabledToolbar == true)
            {
                szDisabledToolbar = "disable";
            }
     
            Emb1ProtocolSupport dvc = new Emb1ProtocolSupport();
            // Receives the unit created above together with the protocol and option strings built
            // from the form.
            dvc.setProtocols(newUnit, szDeviceType, szControlProtocol, szVideoProtocol, szVideoEncryption,
                    szPPPConnection, szDisabledToolbar);
        }
        catch (SQLException e)
        {
            // Marks the transaction for rollback on database errors, so the end call in the
            // finally block does not commit the partial add.
            transaction.setRollbackOnly();
            Trace.logError("AddEmbeddedWizard", "Got exception" + e);
            ae.add(ActionErrors.GLOBAL_ERROR,
                   new ActionError("errors.db"));
            return "newEmb1Failed";
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError("AddEmbeddedWizard", "Exception: "+erf.getMessage(), erf);
            ae.add(ActionErrors.GLOBAL_ERROR,
                   new ActionError("units.addwizard.newApp.generalFailure"));
            return "newEmb1Failed";
        }
        catch (NmmCommunicationException nce)
        {
            Trace.logError("AddEmbeddedWizard", "Failed add unit: "+nce.getMessage(), nce);
            ae.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.unit.unable.communicate"));
            return "newEmb1Failed";
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("AddEmbeddedWizard", "Failed add unit: "+noe.getMessage(), noe);
            String szMsgKey = "units.addwizard.newApp.generalFailure";
            ae.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError(szMsgKey));
            return "newEmb1Failed";
        }
        catch (LicenseException le)
        {
            Trace.logError("AddEmbeddedWizard", "Failed add unit: "+le.getMessage(), le);
            String szMsgKey = "units.addwizard.newApp.generalFailure";
            // A license error that carries its own localized key shows that key; otherwise it
            // falls back to the general failure message.
            if (le.hasLocalizedMessage())
            {
                szMsgKey = le.getMessageKey();
            }
            ae.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError(szMsgKey));
            return "newEmb1Failed";
        }
        finally
        {
            // Runs on every exit once begin has been called, including the error returns above.
            transaction.end();
        }
        
        // Clean up the form data
        waf.set("newDeviceDiscoveredUnit", null);
        
        // Reached only when nothing was thrown. The discovered unit has just been removed from the
        // form, so it is not reused on a later pass.
        return "newEmb1Success";
    }

}
