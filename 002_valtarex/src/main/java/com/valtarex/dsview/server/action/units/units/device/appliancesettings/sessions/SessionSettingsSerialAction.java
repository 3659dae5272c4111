package com.valtarex.dsview.server.action.units.units.device.appliancesettings.sessions;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * @com.targetRights read=DOMAIN_UNIT_VIEW write=DOMAIN_UNIT_VIEW
 */
public class SessionSettingsSerialAction extends AbstractDSViewAction {

    /**
     * Unit-level rights, tested against the looked-up unit; separate from the DOMAIN_UNIT_VIEW
     * rules the framework gets from the getters below.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
    private static final String     AMP_DEFINITION     = "sessionSettingsSerial";

    private static final int DEFAULT_SESSION_TIMEOUT = 15;

    /**
     * Constructor
     */
    public SessionSettingsSerialAction (){

    }

    /**
     * Domain-level rule returned to the framework; reading and writing both require only
     * DOMAIN_UNIT_VIEW, so per-unit write control comes from TARGET_WRITE_RIGHT.
     */
    public RightsRule getReadRightsRule (){
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule (){
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Looks up the unit, checks the rights and sets the AMP definition.
     *
     * @param mapping maps action paths to action instances
     * @param form the action form
     * @param errors a container for any errors to be diplayed to the user
     * @param request the request instance
     * @param bInitializeForm true if form should be populated
     *
     */
    public void init (ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm){
        try{
            // The oid form property must hold a Long; any cast or lookup exception is rethrown
            // unchecked by the catch below.
            Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());

            if (unit == null){
                errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            // Without read right the request is marked unauthorized and no "unit" attribute or AMP
            // definition is set, so later steps must not assume them.
            if (!TARGET_READ_RIGHT.test(unit)){
                markUnauthorized(request);
                return;
            }

            // Lacking configure right only flags the page read-only; completeAction later re-tests
            // the same right before saving.
            if (!TARGET_WRITE_RIGHT.test(unit)){
                request.setAttribute("readonly", true);
            }

            request.setAttribute("unit", unit);

            // set the AMP definition
            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            // The definition must be set before startAction or completeAction reads the AMP map.
            amp.setDefinition(unit, AMP_DEFINITION);
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Processes the GET request.
     *
     * @param mapping maps action paths to action instances
     * @param form the action form
     * @param errors a container for any errors to be diplayed to the user
     * @param request the request instance
     *
     * @return the action forward which should be processed next
     */
    public ActionForward startAction (ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request){
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");

        // validate encryption
        String szKvmDesEncryption = null;
        // Beans "1", "2" and "3" of KMEncryption are the DES, 3DES and 128 settings; a missing
        // bean leaves its value null.
        AmpMap map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("1");
        if (map != null){
            szKvmDesEncryption = (String) map.getAmpValue("enabled").getValue();
        }

        String szKvm3DesEncryption = null;
        map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("2");
        if (map != null){
            szKvm3DesEncryption = (String) map.getAmpValue("enabled").getValue();
        }

        String szKvm128Encryption = null;
        map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("3");
        if (map != null){
            szKvm128Encryption = (String) map.getAmpValue("enabled").getValue();
        }

        // The error is raised only when all three beans exist and all read "disabled"; if any bean
        // is missing, no error is added.
        if ((szKvmDesEncryption != null) && (szKvm3DesEncryption != null) && (szKvm128Encryption != null) &&
            (szKvmDesEncryption.equals("disabled")) &&
            (szKvm3DesEncryption.equals("disabled")) &&
            (szKvm128Encryption.equals("disabled"))){

            errors.add("encryptionsTitle", new ActionError("error.sessionsettings.noencryption"));
        }

        // validate timeout
        DynaActionForm daf = (DynaActionForm) form;
        Object timeoutDur = daf.get("timeoutDur");
        if (timeoutDur != null){
            int nTimeout = ((Integer) timeoutDur).intValue();
            // Accepted range is 1 to 90 inclusive; a null timeoutDur skips the check.
            if ((nTimeout < 1) || (nTimeout > 90)){
                errors.add("timeoutDur", new ActionError("error.sessionsettings.timeout"));
            }
        }

        return mapping.getInputForward();
    }

    /**
     * Processes the POST request.
     *
     * @param mapping maps action paths to action instances
     * @param form the action form
     * @param errors a container for any errors to be diplayed to the user
     * @param request the request instance
     */
    public void completeAction (ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request){
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        DynaActionForm daf = (DynaActionForm) form;
        Unit unit = (Unit) request.getAttribute("unit");
        try{
            // Saving happens only with no validation errors and the configure right; otherwise the
            // values are just reloaded from the unit.
            if ((errors.size() == 0) && TARGET_WRITE_RIGHT.test(unit)){
                if (!isInitializing(request)){
                    Boolean enableTimeout = (Boolean)daf.get("enableTimeout");
                    Integer timeoutDur = (Integer) daf.get("timeoutDur");

                    AmpValue av = amp.getAmpMap().getAmpValue("timeout");

                    // A timeout of 0 means disabled on the unit, so an unchecked or null
                    // enableTimeout writes 0 instead of the entered duration.
                    if ((enableTimeout != null) && (enableTimeout.booleanValue())){
                        av.setValue(timeoutDur);
                    }
                    else{
                        av.setValue(new Integer(0));
                    }
                }

                if (!amp.save()){
                    errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));
                }
            }

            // Reload runs on every path, including read-only and failed saves, so the form shows
            // what the unit reports.
            if (amp.load(false)){
                // now set timeoutDur based on value returned from amp
                if (errors.size() == 0){
                    AmpValue av = amp.getAmpMap().getAmpValue("timeout");
                    if (av != null){
                        int value = ((Integer)av.getValue()).intValue();
                        // A stored 0 shows as disabled with the field refilled to
                        // DEFAULT_SESSION_TIMEOUT (15) rather than 0, which would fail the 1 to 90
                        // check.
                        if (value == 0){
                            daf.set("enableTimeout", false);
                            daf.set("timeoutDur", new Integer(DEFAULT_SESSION_TIMEOUT));
                        }
                        else{
                            daf.set("enableTimeout", true);
                            daf.set("timeoutDur", new Integer(value));
                        }
                    }
                    else {
                    	// no timeout value reported by the unit
                    	daf.set("enableTimeout", false);
                        daf.set("timeoutDur", new Integer(DEFAULT_SESSION_TIMEOUT));
                    }
                    Boolean bReadOnly = (Boolean)request.getAttribute("readonly");
            		// Read-only users always see the timeout unchecked, whatever the unit reports.
            		if (bReadOnly != null && bReadOnly) {
            			daf.set("enableTimeout", false);
            		}
                }
            }
            else{
                errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.load"));
            }
        }
        catch (IOException ioe){
            errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
        }
    }
}
