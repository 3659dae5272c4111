/*
 * Handles the settings page of one SPC port. init finds the unit, tests per-unit view and
 * configure rights, and splits spcId into port tag, power unit oid and name. It points the form's
 * Amp at the "spcportInfo" definition for that port and stores the unit, the Amp, the ids and a
 * breadcrumb in the request. completeAction reads those attributes back, requires the
 * PowerManagement NMM feature, saves the Amp when allowed and reloads it. It then either makes the
 * page readonly for an offline port or rescales the total load, sets the thirdPartyPMDSupport form
 * flag and resolves the power unit's display name.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.spc;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.PowerManagementFeatureInterface;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SpcSettingsAction extends AbstractDSViewAction {
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
            "UNIT_CONFIGURE");
    
    /**
     * Both overrides return DOMAIN_UNIT_VIEW; the per-unit rules above are the ones tested against
     * the found unit in init and before saving.
     */
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }
  
    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
                
        Trace.logInfo("SpcSettingsAction:init", "entering");
        try {            
            DynaActionForm daf = (DynaActionForm) form;
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
            if (unit == null) {
                Trace.logError("SpcSettingsAction:init", 
                        "unit is null");
                errors.add(
                        ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            // Without view rights the request is marked unauthorized and no Amp is defined or
            // stored.
            if (!TARGET_READ_RIGHT.test(unit)) {
                Trace.logError("SpcSettingsAction:init", 
                        "unauthorized user");
                markUnauthorized(request);
                return;
            }

            if (!TARGET_WRITE_RIGHT.test(unit)) {
                Trace.logError("SpcSettingsAction:init", "no write rights, setting to " +
                                "read only");
                request.setAttribute("readonly", Boolean.TRUE);
            }
            
            String szPortNameTag = (String)daf.get("spcId");    
        
            // "3,42,Rack A" splits into port tag "3", power unit oid "42" and name "Rack A"; the
            // limit of 3 keeps later commas in the name, and at least three fields must be
            // present.
            String[] args = szPortNameTag.split(",", 3);

            String szPortTag = args[0];          
            String szPowerUnitOidInDB = args[1];
            String szPortName = args[2];

            Trace.logInfo("SpcSettingsAction:init", "spc port = " + szPortTag +
                    " spc name = " + szPortName);                
                        
            Amp amp = (Amp) daf.get("amp");
            amp.setDefinition(unit, "spcportInfo", szPortTag);
            request.setAttribute("unit", unit);            
            // The Amp is placed in the request as well as the form because completeAction takes it
            // from this attribute.
            request.setAttribute("amp", amp);        
            request.setAttribute("portId", szPortTag);
            request.setAttribute("powerUnitOid", szPowerUnitOidInDB);
            
            ArrayList rlist = new ArrayList();
            rlist.add(new NavResource("units.units.device.applianceOverview", 
                                      szPortNameTag, szPortName));
            request.setAttribute("spcName", rlist);

            // Form fields are copied from the unit only when bInitializeForm is true; otherwise
            // the form is left as it is.
            if (bInitializeForm) {
                BeanUtils.copyProperties((DynaActionForm) form, unit);
            }

        } catch (SQLException sqle) {
            Trace.logError("SpcSettingsAction:init", 
                    "got SQLException:" + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.db"));
            markInError(request);
            return;
        } catch (InvocationTargetException ex) {
            Trace.logError("SpcSettingsAction", "Got InvocationTargetException ",
                    ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.db"));           
        } catch (IllegalAccessException ex) {
            Trace.logError("SpcSettingsAction", "Got IllegalAccessException",
                    ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.db"));                       
        }

    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        
        Trace.logInfo("SpcSettingsAction:completeAction", "entering");
        Unit unit = (Unit) request.getAttribute("unit");  
        Amp amp = (Amp) request.getAttribute("amp");
        String portTag = (String)request.getAttribute("portId");
       
        // A missing NMM or PowerManagement feature ends the page with
        // errors.unit.powermanagement.nmm before the Amp is saved or loaded.
        Nmm nmm = unit.getNmm();
        if ((nmm == null) || (!nmm.isFeatureSupported("PowerManagement"))) {
            Trace.logError("SpcSettingsAction:completeAction",
                    "NMM  feature was not found.");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.unit.powermanagement.nmm"));
            return;
        }
        PowerManagementFeatureInterface pmfi = (PowerManagementFeatureInterface) nmm
        .getFeatureInterface("PowerManagement");                        
        
        DynaActionForm daf = (DynaActionForm) form;
        
        try {
            Trace.logInfo("SpcSettingsAction:startAction", "entering");
            // Saving needs both an empty error list and configure rights; a failed save only adds
            // errors.amp.save and still falls through to the reload.
            if (errors.size() == 0) {           
                if (TARGET_WRITE_RIGHT.test(unit)) {
                    if (!amp.save()) {
                        Trace.logError("SpcSettingsAction:startAction", 
                                "the amp did not save");
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.amp.save"));      
                    }
                }
            } 
            
            // A reload failure or an IOException returns with the communication error key before
            // any value is read from the map.
            if (!amp.load(false)) {
                Trace.logError("SpcSettingsAction:completeAction", 
                        "the amp did not load");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        Amp.COMM_ERROR_KEY));
                return;                    
            }
        } catch (IOException ioe) {
            Trace.logError("SpcSettingsAction:completeAction", 
                    "got IOException:" + ioe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    Amp.COMM_ERROR_KEY));
            return;              
        }
                        
        AmpMap map = amp.getAmpMap();
        // Status is compared with the localized offline symbol; an offline port is made readonly
        // and its totalLoad is left unconverted, while any other status turns an Integer totalLoad
        // such as 4567 into the Double 45.67.
        String szStatus = map.getAmpValue("status").getValue().toString();
        if (szStatus.equals(DSViewI18n.getResourceBundle().getString("data.symbols.status.offline"))) {
            request.setAttribute("readonly", Boolean.TRUE);
        } else {                                
            int nTotalLoad = ((Integer) map.getAmpValue("totalLoad").getValue()).intValue();
            map.getAmpValue("totalLoad").setValue(new Double(nTotalLoad / 100.0));
        }
               
        boolean b3rdPartyPMDSupport = false;
        try {           
            // The Amp's version mismatch check runs only when the MIB version is supported,
            // because && short-circuits; both must pass for the flag to be true.
            b3rdPartyPMDSupport = pmfi.isSupportedMibVersion(unit) && !amp.isThereAVersionMismatch();                                    
        } catch (NmmCommunicationException nce) {
            Trace.logError("SpcSettingsAction:completeAction", "got NmmCommunicationException" 
                    + nce); 
            // This failure uses a different key from the earlier NMM check and returns before
            // portUnitName is set.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.unit.powermanagement.nmmfailed")); 
            return;
        }
        daf.set("thirdPartyPMDSupport", Boolean.valueOf(b3rdPartyPMDSupport));
        
        String szPowerUnitOidInDB = (String) request.getAttribute("powerUnitOid");
        Unit spcUnit = null;
        try {
            // The power unit oid is the second field of spcId, stored by init; a database failure
            // leaves spcUnit null and so the name empty.
            spcUnit = Unit.find(new Long(szPowerUnitOidInDB).longValue());
        } catch (SQLException sqle) {
            // the unit name stays empty when the lookup fails
        }

        String szPowerUnitNameInDB = "";
        // The name is shown only when the power unit exists and the user has view rights on it;
        // otherwise portUnitName is the empty string.
        if (spcUnit != null && TARGET_READ_RIGHT.test(spcUnit)) {
            szPowerUnitNameInDB = spcUnit.getName();
        }
        request.setAttribute("portUnitName", szPowerUnitNameInDB);
    }
}
