/*
 * Edits one device-local user account on a unit through a Struts form. init finds the unit from
 * the form's oid, checks the unit-level view and local-account-admin rules, and binds the form's
 * Amp to the "localusermodification" definition. On a non-POST request, completeAction fills the
 * form with the account's current values. On POST it writes the action, the old name and any
 * changed name or non-blank password into that Amp and saves it. The unit travels from init to
 * completeAction as the "unit" request attribute, and the "readonly" attribute set in init blocks
 * saving.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.data.EnumDataFieldInfo;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Action used to modify device based accounts
 */
public class ModifyLocalUserSettingsAction extends AbstractDSViewAction implements LocalUserConstants
{
    private final static String CLASS_NAME = "ModifyLocalUserSettingsAction";
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_ADMINISTER_LOCAL_ACCTS");
    private static final String SHOW_ACCESS_KEY = "showAccessLevel";
    
    @Override
    public RightsRule getReadRightsRule()
    {
        // Both action-level rules are only DOMAIN_UNIT_VIEW; the stricter per-unit rules are
        // tested against the found unit in init.
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public void init(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm)
    {
        info("init", "entering");
        
        DynaActionForm daf = (DynaActionForm)form;
        String name = (String)daf.get("name");
        // Without a name there is no account to edit, so the request is failed before the unit
        // lookup and no "unit" attribute is set.
        if (name  == null)
        {
            error("init", "name is null");
            errors.add(
                ActionErrors.GLOBAL_ERROR, 
                new ActionError("errors.internal"));
            markInError(request);
            return;
        }

        try
        {
            Unit unit = Unit.find(((Long)daf.get("oid")).longValue());
            if (unit == null)
            {
                error("init", "unit is null");
                errors.add(
                    ActionErrors.GLOBAL_ERROR, 
                    new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            // see if the right rule is satisfied
            if (!(TARGET_READ_RIGHT.test(unit)))
            {
                error("init", "no read rights");
                markUnauthorized(request);
                return;
            }

            // see if write right isn't allowed
            if (!(TARGET_WRITE_RIGHT.test(unit)))
            {
                error("init", "no write rights, setting to read only");
                // Missing admin rights still let the page render; the flag only makes
                // completeAction refuse a POST.
                request.setAttribute("readonly", Boolean.TRUE);
            }

            // navigation
            LocalUserHelper.setupNavigation(name, request);
            LocalUserHelper.setupLabel("localuser.modify.settings.title", unit, name, request);
            request.setAttribute("unit", unit);
            
            // setup amp for saving later
            Amp savingAmp = (Amp)daf.get("amp");            
            // The binding is done on every request, before completeAction copies current values
            // into this Amp or sets the values to submit.
            savingAmp.setDefinition(unit, "localusermodification");
        }
        catch(SQLException sqle)
        {
            // A database failure in Unit.find is reported as a generic db error rather than as a
            // missing unit.
            error("init", "got sqlexception", sqle);
            errors.add(
                ActionErrors.GLOBAL_ERROR, 
                new ActionError("errors.db"));
            markInError(request);
        }
    }

    @Override
    public ActionForward startAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request)
    {
        info("startAction", "entering");
        return mapping.getInputForward();
    }
    
    @Override
    public void completeAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request)
    {
        info("completeAction", "entering");
        
        // if we have errors return
        if (errors.size() > 0) return;

        // get daf parameters and other objects
        DynaActionForm daf = (DynaActionForm)form;
        Amp savingAmp = (Amp)daf.get("amp");
        Unit unit = (Unit)request.getAttribute("unit");
        String name = (String)daf.get("name");
        // A POST is a submitted edit; any other method is the first display, which prefills the
        // form.
        if (request.getMethod().equalsIgnoreCase("POST"))
        {
            // changes require write rights on the unit
            if (Boolean.TRUE.equals(request.getAttribute("readonly")))
            {
                error("completeAction", "no write rights, not saving");
                markUnauthorized(request);
                return;
            }

            try
            {
                // oldName identifies the account on the device, and "modifyUser" selects the
                // operation the save performs.
                LocalUserHelper.setAmpValue(savingAmp, "action", "modifyUser", errors);
                LocalUserHelper.setAmpValue(savingAmp, "oldName", name, errors);
    
                // if the newName differs then set the new name
                String newName = (String)daf.get("newName");
                // The name is sent only when it changed; for example, name "admin" with newName
                // "admin" leaves "name" unset.
                if (!name.equals(newName))
                {
                    LocalUserHelper.setAmpValue(savingAmp, "name", newName, errors);
                }
                
                // set new password, if was entered
                String newPassword = (String)daf.get("password");
                // A password of only spaces counts as blank, so "   " leaves the password
                // unchanged; a non-blank entry is sent untrimmed.
                if (newPassword.trim().length() > 0)
                {
                   LocalUserHelper.setAmpValue(savingAmp, "password", newPassword, errors);
                }
                
                // A failed save reports the old account name and skips setting reloadUsingName, so
                // the page keeps using the old name.
                if (!savingAmp.save())
                {
                    error("startAction", "savingAmp not saved");
                    ActionError actionError =
                        new ActionError(
                            "errors.amp.localusers.change",
                            new Object[]{name});
                    errors.add(ActionErrors.GLOBAL_ERROR, actionError);
                    return;
                }               
                else if (!newName.equals(name))
                {
                    // reset reloadUsingName to keep viewing this user correctly
                    request.setAttribute("reloadUsingName", newName);
                }
            }
            catch (IOException ioe)
            {
                // An I/O failure during the save is shown as a communication error, and nothing
                // else is attempted.
                error("startAction", "Got IOException on amp save", ioe);
                errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError(Amp.COMM_ERROR_KEY));
            }            
        }
        else
        {
            // first time through
            daf.set("newName", name);
            Amp loadedAmp = new Amp();
            loadedAmp.setDefinition(unit, "localusers");
            AmpMap userMap = null;
                        
            // load the user information
            userMap = LocalUserHelper.getUserAmpMap(unit, name, errors);
            // When no map comes back for this name, the form is left unfilled and a not-found
            // error is shown.
            if (userMap == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError(Amp.NOTFOUND_ERROR_KEY));
                return;
            }                 
            
            // setup access key, if necessary
            if (showAccessLevel(userMap))
            {
                // The access level is copied into the Amp only when the field is shown, so a
                // hidden field is never prefilled.
                daf.set(SHOW_ACCESS_KEY, Boolean.TRUE);
                LocalUserHelper.copyAmpValue("accessLevel", userMap, savingAmp, errors);
            }
            else
            {
                daf.set(SHOW_ACCESS_KEY, Boolean.FALSE);
            }
            
            // copy the name and preemptionLevel
            LocalUserHelper.copyAmpValue("name", userMap, savingAmp, errors);
            // Copying these current values into the saving Amp lets the form display them for
            // editing.
            LocalUserHelper.copyAmpValue("preemptionLevel", userMap, savingAmp, errors);            
        }
    }

    /**
     * Shows the access-level field only when the account map has an "accessLevel" value whose enum
     * offers more than one choice, so one allowed level gives false. The value's info is cast to
     * EnumDataFieldInfo, so the field must be enum-typed.
     */
    private boolean showAccessLevel(AmpMap ampMap)
    {
        info("showAccessLevel", "entering");
        
        AmpValue avAccess = ampMap.getAmpValue("accessLevel");
        if (avAccess == null)
        {
            // amp doesn't look right, therefore, don't show
            return false;
        } 
        else if (((EnumDataFieldInfo)avAccess.getInfo()).getValues().size() == 1)
        {
            // only one, so don't show
            return false;
        }
        else
        {
            return true;            
        }
    }
    
    //*************************************************************************************************
    // Methods start with 'isTraceEnabled' to avoid method calls overhead, except checking level, 
    // in case trace is disabled.
    //*************************************************************************************************    
    private void info(String method, String msg)
    {
        if(isTraceEnabled())
        {
            // Log tags take the form CLASS_NAME plus ":" plus the method, for example
            // "ModifyLocalUserSettingsAction:init".
            Trace.logInfo(CLASS_NAME + ":" + method, msg);
        }
    }
    
    private void error(String method, String msg)
    {
        if(isTraceEnabled())
        {
            Trace.logError(CLASS_NAME + ":" + method, msg);
        }
    }

    private void error(String method, String msg, Throwable exception)
    {
        if(isTraceEnabled())
        {
            Trace.logError(CLASS_NAME + ":" + method, msg, exception);
        }
    }
 
    private boolean isTraceEnabled()
    {
        return Trace.isTraceEnabled();        
    }
}
