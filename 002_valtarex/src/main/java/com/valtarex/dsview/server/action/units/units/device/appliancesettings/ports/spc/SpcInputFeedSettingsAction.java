/*
 * Drives the settings page for one input feed of an SPC on a unit. init finds the unit from the
 * form's oid and checks per-unit view and configure rights. It then splits the comma-separated
 * spcId and inputFeedId form values and points the form's Amp at the "spcInputFeedSettingsInfo"
 * definition with a dotted "spcIndex.feedIndex" key. It also stores the unit, the ids and a
 * two-level navigation trail as request attributes. completeAction reads the unit back from those
 * attributes, so it expects init to have run on the same request; it saves the Amp when the user
 * may configure, reloads it, and rescales the raw load value to a decimal.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.spc;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.taglib.control.NavResource;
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

public class SpcInputFeedSettingsAction extends AbstractDSViewAction {
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
            "UNIT_CONFIGURE");
    
    /**
     * Both rights overrides in this class return the same DOMAIN_UNIT_VIEW rule; the per-unit view
     * and configure rules above are tested separately against the found unit in init.
     */
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }
  
    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
                
        Trace.logInfo("SpcInputFeedSettingsAction:init", "entering");
        try {             
            // The oid form property holds a Long; Unit.find may throw SQLException, which the
            // first catch turns into the errors.db message.
            Unit unit = Unit.find(((Long) ((DynaActionForm) form)
                    .get("oid")).longValue());
            if (unit == null) {
                Trace.logError("SpcInputFeedSettingsAction:init", 
                        "unit is null");
                errors.add(
                        ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            // A user lacking view rights on this unit stops here with nothing stored in the
            // request.
            if (!TARGET_READ_RIGHT.test(unit)) {
                Trace.logError("SpcInputFeedSettingsAction:init", 
                        "unauthorized user");
                markUnauthorized(request);
                return;
            }

            // Missing configure rights does not stop the page; it only marks it readonly, and
            // completeAction then skips the save.
            if (!TARGET_WRITE_RIGHT.test(unit)) {
                Trace.logError("SpcInputFeedSettingsAction:init", "no write rights, setting to " +
                                "read only");
                request.setAttribute("readonly", Boolean.TRUE);
            }
            
            String szSpcId = (String)((DynaActionForm) form).get("spcId");                        
            // spcId is "index,powerUnitOid,name" and must carry at least three fields; the limit
            // of 3 keeps any further commas inside the name, so "3,42,Rack A, left" gives "3",
            // "42" and "Rack A, left".
            String[] args = szSpcId.split(",", 3);

            String szSpcIndex = args[0];  
            String szPowerUnitOidInDB = args[1];
            String szSpcName = args[2];
            
            request.setAttribute("powerUnitOid", szPowerUnitOidInDB);
            
            String szInputFeedId = (String)((DynaActionForm) form).get("inputFeedId");                        
            // inputFeedId is "feedIndex,feedName" with an optional third vendor field and needs at
            // least two fields; "2,Feed B" leaves the vendor null, while "2,Feed B,V" sets it to
            // "V".
            args = szInputFeedId.split(",", 3);
            
            String szInputFeedSingleIndex = args[0];
            String szInputFeedName = args[1];
            String szPmdVendor = null;            
            if (args.length > 2) {
                szPmdVendor = args[2];
            } 
            
            request.setAttribute("vendor", szPmdVendor);
            
            // The Amp table index joins the two indexes with a dot, so SPC index "3" and feed
            // index "2" give "3.2".
            String szInputFeedIndex = szSpcIndex + "." + szInputFeedSingleIndex;            
            Trace.logInfo("SpcInputFeedSettingsAction:init", "input feed table index = " + szInputFeedIndex);
                        
            request.setAttribute("unit", unit); 
            // Only the SPC index is stored under spcId here, while inputFeedId keeps the whole
            // comma-separated string, which the second breadcrumb entry also uses.
            request.setAttribute("spcId", szSpcIndex); 
            request.setAttribute("inputFeedId", szInputFeedId);                               

            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            amp.setDefinition(unit, "spcInputFeedSettingsInfo", szInputFeedIndex);

            // The first breadcrumb entry links back to the appliance overview with the full spcId
            // and shows the SPC name; the second links to the SPC settings with the full
            // inputFeedId and shows the feed name.
            ArrayList rlist = new ArrayList();
            rlist.add(new NavResource("units.units.device.applianceOverview", szSpcId, szSpcName));
            rlist.add(new NavResource("units.units.spcSettings.settings", szInputFeedId, szInputFeedName));
            request.setAttribute("inputFeedNodeTree", rlist);

            // The two reflection exceptions caught below come from this copy of unit properties
            // into the form, and are reported with the same errors.db message as a database
            // failure.
            BeanUtils.copyProperties((DynaActionForm) form, unit);
            
        } catch (SQLException sqle) {
            Trace.logError("SpcInputFeedSettingsAction:init", 
                    "got SQLException:" + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.db"));
            markInError(request);
        } catch (InvocationTargetException ex) {
            Trace.logError("SpcInputFeedSettingsAction:init", "Got InvocationTargetException ",
                    ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.db")); 
            markInError(request);
        } catch (IllegalAccessException ex) {
            Trace.logError("SpcInputFeedSettingsAction:init", "Got IllegalAccessException",
                    ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.db"));
            markInError(request);
        }        
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        Trace.logInfo("SpcInputFeedSettingsAction:completeAction", "entering");        
        DynaActionForm daf = (DynaActionForm) form;    
        Unit unit = (Unit) request.getAttribute("unit");
        String szInputFeedId = (String) request.getAttribute("inputFeedId");
        String szSpcId = (String) request.getAttribute("spcId");
        Amp amp = (Amp) daf.get("amp");
        // Restriction is switched on before the error check, so it is set even when the method
        // returns early.
        amp.setRestriction(true);
        try {            
            // Errors already collected, for instance by init, skip both the save and the reload.
            if (errors.size() != 0) {                
                return;
            }         
                       
            // The save happens only with configure rights on the unit; a failed save returns
            // before the reload.
            if (TARGET_WRITE_RIGHT.test(unit)) {                
                if (!amp.save()) {
                    Trace.logError("SpcInputFeedSettingsAction:completeAction", 
                            "the amp did not save");
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.amp.save"));
                    return;       
                }
            }
           
            if (!amp.load(true)) {
                Trace.logError("SpcInputFeedSettingsAction:completeAction", 
                        "the amp did not load");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        Amp.COMM_ERROR_KEY));
                return;    
            }
                        
            // The load value arrives as an Integer and is replaced by a Double one hundredth its
            // size; dividing by 100.0 rather than 100 keeps the fraction, so 1234 becomes 12.34
            // instead of 12.
            AmpMap map = amp.getAmpMap();                                      
            int nLoad = ((Integer) map.getAmpValue("load").getValue()).intValue();
            map.getAmpValue("load").setValue(new Double(nLoad / 100.0));                                                    
            
        } catch (IOException ioe) {
            Trace.logError("SpcInputFeedSettingsAction:completeAction", 
                    "got IOException:" + ioe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    Amp.COMM_ERROR_KEY));
            return;
        }        
    }
}
