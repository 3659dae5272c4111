/*
 * Loads and saves the SSH passthrough part of this server's settings record named "SystemServer"
 * for a Struts dynamic form. init fills the form, either from stored values or from what the form
 * already holds, and startAction writes the submitted values back, saves them and records an audit
 * entry. Both methods work on one Settings object: init gets it from ServerAction.initSettings,
 * while startAction looks it up with this server as both owner and target. Flags are stored as the
 * strings "true" and "false", and ten numbered break entries each pair a description with a
 * command string; initFields and startAction fill the same defaults when one is absent. In init
 * and initFields, dialup and port sharing depend on the passthrough status, and hub-spoke and web
 * init also depend on port sharing.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Declares no fields, so each call works only on the request, the form and the Settings object it
 * loads itself.
 */
public class SSHPassthroughAction extends AbstractDSViewAction
{
    /**
     * Fills the form for display; database failures are logged and reported as the global
     * "errors.db" message rather than thrown.
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {
        try
        {
            // The cast comes before the null test below, so the form passed in is expected to be a
            // DynaActionForm.
            DynaActionForm daf = (DynaActionForm) form;
            mapping.getName();
            String szName = "SystemServer";
            // Every property read and written in this method goes through this Settings object,
            // which is later exposed on the request and copied into the form.
            Settings set = new ServerAction().initSettings(request, szName);

            // Only an explicit request to initialize with a form present takes the stored values
            // through initFields; any other call rebuilds the flags from the form's current
            // content.
            if ((bInitializeForm == true) && (form != null))
            {
                initFields(set);
            }
            else
            {
                // Here only the presence of the key under "properties" counts, not its value,
                // unlike startAction, where a value of "false" also turns a flag off.
                if (!(daf.contains("properties", "sshPassStatus")))
                {
                    set.setProperty("sshPassStatus", "false");
                }
                else
                {
                    set.setProperty("sshPassStatus", "true");
                }

                // Sub-options are copied from the form only on this path; when the test fails, the
                // else branch hands the record to initFields, which leaves the stored sub-options
                // in place and fills any that are missing with defaults.
                if ((set.getProperty("sshPassStatus") != "false"))
                {
                    // Dialup and port sharing are read only from key presence, in the same way as
                    // the status above.
                    if (daf.contains("properties", "sshPassDialup"))
                    {
                        set.setProperty("sshPassDialup", "true");
                    }
                    else
                    {
                        set.setProperty("sshPassDialup", "false");
                    }

                    if (daf.contains("properties", "sshPassPortSharing"))
                    {
                        set.setProperty("sshPassPortSharing", "true");
                    }
                    else
                    {
                        set.setProperty("sshPassPortSharing", "false");
                    }

                    // Hub-spoke, web init, the delay and the break entries are copied from the
                    // form only when port sharing was set a few lines above.
                    if ((set.getProperty("sshPassPortSharing") != "false"))
                    {
                        if (daf.contains("properties", "sshPassHubSpoke"))
                        {
                            set.setProperty("sshPassHubSpoke", "true");
                        }
                        else
                        {
                            set.setProperty("sshPassHubSpoke", "false");
                        }

                        if (daf.contains("properties", "sshPassWebInit"))
                        {
                            set.setProperty("sshPassWebInit", "true");
                        }
                        else
                        {
                            set.setProperty("sshPassWebInit", "false");
                        }

                        // A null delay falls back to 250, the same default that initFields and
                        // startAction use.
                        if (daf.get("properties", "sshPassBreakDelay") == null)
                        {
                            set.setProperty("sshPassBreakDelay", "250");
                        }
                        else
                        {
                            set.setProperty("sshPassBreakDelay", "" + daf.get("properties", "sshPassBreakDelay"));
                        }

                        // Each break value is turned into a string by concatenation, so a null
                        // form entry is stored as the text "null" rather than as a default,
                        // because initFields replaces only values that are null.
                        set.setProperty("sshPassBreak0Desc", "" + daf.get("properties", "sshPassBreak0Desc"));
                        set.setProperty("sshPassBreak0", "" + daf.get("properties", "sshPassBreak0"));
                        set.setProperty("sshPassBreak1Desc", "" + daf.get("properties", "sshPassBreak1Desc"));
                        set.setProperty("sshPassBreak1", "" + daf.get("properties", "sshPassBreak1"));
                        set.setProperty("sshPassBreak2Desc", "" + daf.get("properties", "sshPassBreak2Desc"));
                        set.setProperty("sshPassBreak2", "" + daf.get("properties", "sshPassBreak2"));
                        set.setProperty("sshPassBreak3Desc", "" + daf.get("properties", "sshPassBreak3Desc"));
                        set.setProperty("sshPassBreak3", "" + daf.get("properties", "sshPassBreak3"));
                        set.setProperty("sshPassBreak4Desc", "" + daf.get("properties", "sshPassBreak4Desc"));
                        set.setProperty("sshPassBreak4", "" + daf.get("properties", "sshPassBreak4"));
                        set.setProperty("sshPassBreak5Desc", "" + daf.get("properties", "sshPassBreak5Desc"));
                        set.setProperty("sshPassBreak5", "" + daf.get("properties", "sshPassBreak5"));
                        set.setProperty("sshPassBreak6Desc", "" + daf.get("properties", "sshPassBreak6Desc"));
                        set.setProperty("sshPassBreak6", "" + daf.get("properties", "sshPassBreak6"));
                        set.setProperty("sshPassBreak7Desc", "" + daf.get("properties", "sshPassBreak7Desc"));
                        set.setProperty("sshPassBreak7", "" + daf.get("properties", "sshPassBreak7"));
                        set.setProperty("sshPassBreak8Desc", "" + daf.get("properties", "sshPassBreak8Desc"));
                        set.setProperty("sshPassBreak8", "" + daf.get("properties", "sshPassBreak8"));
                        set.setProperty("sshPassBreak9Desc", "" + daf.get("properties", "sshPassBreak9Desc"));
                        set.setProperty("sshPassBreak9", "" + daf.get("properties", "sshPassBreak9"));
                    }
                    else
                    {
                        // Port sharing was just stored as "false", so initFields clears
                        // bPortSharing and forces hub-spoke and web init to "false". For example,
                        // status present and port sharing absent gives status "true", dialup
                        // unchanged and those two flags "false".
                        initFields(set);
                    }
                }
                else
                {
                    // Status was just stored as "false", so initFields clears bSSHPassThru and
                    // forces dialup, port sharing, hub-spoke and web init to "false", whatever
                    // they held before.
                    initFields(set);
                }
            }

            // The record is placed on the request under the attribute name "settings" for whatever
            // renders this request.
            request.setAttribute("settings", set);

            try
            {
                // Copies matching properties from the Settings object into the form; a failure
                // here is only logged, and the request attribute set above remains.
                BeanUtils.copyProperties(daf, set);
            }
            catch (IllegalAccessException iae)
            {
                Trace.logError("SSHPassthroughAction:init", "Could not copy properties from Settings to form.", iae);
            }
            catch (InvocationTargetException ite)
            {
                Trace.logError("ServerPassthroughAction:init", "Could not copy properties from Settings to form.", ite);
            }

        }

        catch (SQLException sqle)
        {
            // SQLException comes from loading the settings; copy failures are caught separately
            // above and do not add an error.
            Trace.logError("SSHPassthroughAction:init", "(SSHPassthroughAction) Failed to initialize action", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    /**
     * Overwrites every SSH passthrough property from the submitted form, saves the record and logs
     * an audit event, then returns the mapping's input forward, whether or not a database error
     * occurred.
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        try
        {
            DynaActionForm daf = (DynaActionForm) form;

            String szName = "SystemServer";

            // Loads the record directly by owner, target and name, both set to this server, rather
            // than going through ServerAction as init does.
            Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(),
                    DSViewServer.getThisServer(), szName);
            set.getProperties();

            // our checkbox won't actually be submitted by the form unless
            // it is checked, so we need to handle this ...
            if (daf.contains("properties", "sshPassStatus"))
            {
                // Any present value other than exactly "false" counts as on. For example, "on" is
                // stored as "true", "false" as "false", and an absent key as "false".
                if ((daf.get("properties", "sshPassStatus").equals("false")) == false)
                    set.setProperty("sshPassStatus", "true");
                else
                    set.setProperty("sshPassStatus", "false");
            }
            else
                set.setProperty("sshPassStatus", "false");

            // Dialup is stored from its own field alone; nothing in this method ties it to the
            // status flag.
            if (daf.contains("properties", "sshPassDialup"))
            {
                if ((daf.get("properties", "sshPassDialup").equals("false")) == false)
                    set.setProperty("sshPassDialup", "true");
                else
                    set.setProperty("sshPassDialup", "false");
            }
            else
                set.setProperty("sshPassDialup", "false");

            // Port sharing is stored independently of the status; the dependency rules exist only
            // in init and initFields.
            if (daf.contains("properties", "sshPassPortSharing"))
            {
                if ((daf.get("properties", "sshPassPortSharing").equals("false")) == false)
                    set.setProperty("sshPassPortSharing", "true");
                else
                    set.setProperty("sshPassPortSharing", "false");
            }
            else
            {
                set.setProperty("sshPassPortSharing", "false");
            }

            // Hub-spoke and web init are stored from their own fields even when port sharing is
            // off; initFields forces them to "false" only when it later reads the record.
            if (daf.contains("properties", "sshPassHubSpoke"))
            {
                if ((daf.get("properties", "sshPassHubSpoke").equals("false")) == false)
                    set.setProperty("sshPassHubSpoke", "true");
                else
                    set.setProperty("sshPassHubSpoke", "false");
            }
            else
                set.setProperty("sshPassHubSpoke", "false");

            if (daf.contains("properties", "sshPassWebInit"))
            {
                if ((daf.get("properties", "sshPassWebInit").equals("false")) == false)
                    set.setProperty("sshPassWebInit", "true");
                else
                    set.setProperty("sshPassWebInit", "false");
            }
            else
                set.setProperty("sshPassWebInit", "false");


            // A present, non-empty delay is trimmed before it is stored, so " 500 " becomes "500";
            // an absent or empty field falls back to "250".
            if (daf.contains("properties", "sshPassBreakDelay")
                    && !daf.get("properties", "sshPassBreakDelay").equals(""))
            {
                set.setProperty("sshPassBreakDelay", daf.get("properties", "sshPassBreakDelay").toString().trim());
            }
            else
                set.setProperty("sshPassBreakDelay", "250");


            // Descriptions follow the same pattern: trimmed when given, or otherwise "Break"
            // followed by the entry's index.
            if (daf.contains("properties", "sshPassBreak0Desc")
                    && !daf.get("properties", "sshPassBreak0Desc").equals(""))
            {
                set.setProperty("sshPassBreak0Desc", daf.get("properties", "sshPassBreak0Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak0Desc", "Break 0");


            // Commands share this pattern, but their defaults differ by entry: 0 and 1 share one
            // value, 2 and 3 each have their own, and 4 through 9 share another. These defaults
            // match those in initFields.
            if (daf.contains("properties", "sshPassBreak0") && !daf.get("properties", "sshPassBreak0").equals(""))
            {
                set.setProperty("sshPassBreak0", daf.get("properties", "sshPassBreak0").toString().trim());
            }
            else
                set.setProperty("sshPassBreak0", "\\z");


            if (daf.contains("properties", "sshPassBreak1Desc")
                    && !daf.get("properties", "sshPassBreak1Desc").equals(""))
            {
                set.setProperty("sshPassBreak1Desc", daf.get("properties", "sshPassBreak1Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak1Desc", "Break 1");


            if (daf.contains("properties", "sshPassBreak1") && !daf.get("properties", "sshPassBreak1").equals(""))
            {
                set.setProperty("sshPassBreak1", daf.get("properties", "sshPassBreak1").toString().trim());
            }
            else
                set.setProperty("sshPassBreak1", "\\z");


            if (daf.contains("properties", "sshPassBreak2Desc")
                    && !daf.get("properties", "sshPassBreak2Desc").equals(""))
            {
                set.setProperty("sshPassBreak2Desc", daf.get("properties", "sshPassBreak2Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak2Desc", "Break 2");


            if (daf.contains("properties", "sshPassBreak2") && !daf.get("properties", "sshPassBreak2").equals(""))
            {
                set.setProperty("sshPassBreak2", daf.get("properties", "sshPassBreak2").toString().trim());
            }
            else
                set.setProperty("sshPassBreak2", "\\r~^h");


            if (daf.contains("properties", "sshPassBreak3Desc")
                    && !daf.get("properties", "sshPassBreak3Desc").equals(""))
            {
                set.setProperty("sshPassBreak3Desc", daf.get("properties", "sshPassBreak3Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak3Desc", "Break 3");


            if (daf.contains("properties", "sshPassBreak3") && !daf.get("properties", "sshPassBreak3").equals(""))
            {
                set.setProperty("sshPassBreak3", daf.get("properties", "sshPassBreak3").toString().trim());
            }
            else
                set.setProperty("sshPassBreak3", "#reset -x\\r");


            if (daf.contains("properties", "sshPassBreak4Desc")
                    && !daf.get("properties", "sshPassBreak4Desc").equals(""))
            {
                set.setProperty("sshPassBreak4Desc", daf.get("properties", "sshPassBreak4Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak4Desc", "Break 4");


            if (daf.contains("properties", "sshPassBreak4") && !daf.get("properties", "sshPassBreak4").equals(""))
            {
                set.setProperty("sshPassBreak4", daf.get("properties", "sshPassBreak4").toString().trim());
            }
            else
                set.setProperty("sshPassBreak4", "~break");


            if (daf.contains("properties", "sshPassBreak5Desc")
                    && !daf.get("properties", "sshPassBreak5Desc").equals(""))
            {
                set.setProperty("sshPassBreak5Desc", daf.get("properties", "sshPassBreak5Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak5Desc", "Break 5");


            if (daf.contains("properties", "sshPassBreak5") && !daf.get("properties", "sshPassBreak5").equals(""))
            {
                set.setProperty("sshPassBreak5", daf.get("properties", "sshPassBreak5").toString().trim());
            }
            else
                set.setProperty("sshPassBreak5", "~break");


            if (daf.contains("properties", "sshPassBreak6Desc")
                    && !daf.get("properties", "sshPassBreak6Desc").equals(""))
            {
                set.setProperty("sshPassBreak6Desc", daf.get("properties", "sshPassBreak6Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak6Desc", "Break 6");


            if (daf.contains("properties", "sshPassBreak6") && !daf.get("properties", "sshPassBreak6").equals(""))
            {
                set.setProperty("sshPassBreak6", daf.get("properties", "sshPassBreak6").toString().trim());
            }
            else
                set.setProperty("sshPassBreak6", "~break");


            if (daf.contains("properties", "sshPassBreak7Desc")
                    && !daf.get("properties", "sshPassBreak7Desc").equals(""))
            {
                set.setProperty("sshPassBreak7Desc", daf.get("properties", "sshPassBreak7Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak7Desc", "Break 7");


            if (daf.contains("properties", "sshPassBreak7") && !daf.get("properties", "sshPassBreak7").equals(""))
            {
                set.setProperty("sshPassBreak7", daf.get("properties", "sshPassBreak7").toString().trim());
            }
            else
                set.setProperty("sshPassBreak7", "~break");


            if (daf.contains("properties", "sshPassBreak8Desc")
                    && !daf.get("properties", "sshPassBreak8Desc").equals(""))
            {
                set.setProperty("sshPassBreak8Desc", daf.get("properties", "sshPassBreak8Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak8Desc", "Break 8");


            if (daf.contains("properties", "sshPassBreak8") && !daf.get("properties", "sshPassBreak8").equals(""))
            {
                set.setProperty("sshPassBreak8", daf.get("properties", "sshPassBreak8").toString().trim());
            }
            else
                set.setProperty("sshPassBreak8", "~break");


            if (daf.contains("properties", "sshPassBreak9Desc")
                    && !daf.get("properties", "sshPassBreak9Desc").equals(""))
            {
                set.setProperty("sshPassBreak9Desc", daf.get("properties", "sshPassBreak9Desc").toString().trim());
            }
            else
                set.setProperty("sshPassBreak9Desc", "Break 9");


            if (daf.contains("properties", "sshPassBreak9") && !daf.get("properties", "sshPassBreak9").equals(""))
            {
                set.setProperty("sshPassBreak9", daf.get("properties", "sshPassBreak9").toString().trim());
            }
            else
                set.setProperty("sshPassBreak9", "~break");



            // Saving comes before the audit call, so if save throws SQLException the audit entry
            // is skipped and the database error is reported instead.
            set.save();
            // The audit entry names the user bound to the current thread and passes a single
            // message key as its argument.
            AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User.getThreadUser().getName(),
                    new String[]
                    { "$system.sshserver.sshpassthrough.update$" });
        }

        catch (SQLException sqle)
        {
            // Any SQLException from the lookup or the save ends up here, so none of the changed
            // values is saved when the lookup or the save fails.
            Trace.logError("SSHPassthroughAction:init", "(SSHPassthroughAction) Failed to initialize action", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

        // The input forward is returned on both success and failure, so the same page is shown
        // again with any collected errors.
        return mapping.getInputForward();
    }

    /**
     * Turns the mapping parameter, written as "key=value" pairs separated by semicolons, into a
     * map; it returns null when the mapping has no parameter.
     */
    private Map createCommandMap(ActionMapping map)
    {
        String szParam = map.getParameter();
        if (szParam != null)
        {
            HashMap hmCmds = new HashMap();
            // String.split drops trailing empty pieces, so "a=b;" gives the single entry "a=b".
            String[] aszCmdList = szParam.split(";");
            for (int n = 0; n < aszCmdList.length; n++)
            {
                // Each piece must contain "="; a piece without one leaves szCmd with length 1, and
                // reading szCmd[1] throws ArrayIndexOutOfBoundsException. With "a=b=c", only "b"
                // is kept, and a repeated key keeps its last value.
                String[] szCmd = aszCmdList[n].split("=");
                hmCmds.put(szCmd[0], szCmd[1]);
            }
            return hmCmds;
        }
        else
        {
            return null;
        }
    }

    /**
     * Normalizes the stored flags to "true" or "false" under the dependency rules, and fills any
     * missing delay, description or command with its default; values already present are kept as
     * they are.
     */
    private void initFields(Settings set)
    {
        // Both flags start as true and are cleared only when a stored value is present and reads
        // "false", so they carry the parent state down to the child checks below.
        boolean bSSHPassThru = true;
        boolean bPortSharing = true;

        // A missing status is stored as "false" but leaves bSSHPassThru true, so the child flags
        // are then decided only by their own stored values.
        if (set.getProperty("sshPassStatus") == null)
            set.setProperty("sshPassStatus", "false");
        else if (set.getProperty("sshPassStatus", "false").equals("false"))
        {
            set.setProperty("sshPassStatus", "false");
            bSSHPassThru = false;
        }

        else
            set.setProperty("sshPassStatus", "true");

        // Dialup becomes "true" only when it is stored as something other than "false" and the
        // passthrough status did not clear bSSHPassThru.
        if (set.getProperty("sshPassDialup") == null)
        {
            set.setProperty("sshPassDialup", "false");
        }

        else if (set.getProperty("sshPassDialup", "false").equals("false") || (!bSSHPassThru))
            set.setProperty("sshPassDialup", "false");
        else
            set.setProperty("sshPassDialup", "true");

        // Port sharing is forced to "false" when passthrough is off, and this also clears
        // bPortSharing for the two checks that follow.
        if (set.getProperty("sshPassPortSharing") == null)
        {
            set.setProperty("sshPassPortSharing", "false");
        }
        else if (set.getProperty("sshPassPortSharing", "false").equals("false") || (!bSSHPassThru))
        {
            set.setProperty("sshPassPortSharing", "false");
            bPortSharing = false;
        }

        else
            set.setProperty("sshPassPortSharing", "true");

        // Hub-spoke stays "true" only when its own value, the passthrough status and port sharing
        // all allow it; web init below follows the same rule.
        if (set.getProperty("sshPassHubSpoke") == null)
        {
            set.setProperty("sshPassHubSpoke", "false");
        }
        else if (set.getProperty("sshPassHubSpoke", "false").equals("false") || (!bSSHPassThru) || (!bPortSharing))
            set.setProperty("sshPassHubSpoke", "false");
        else
            set.setProperty("sshPassHubSpoke", "true");

        if (set.getProperty("sshPassWebInit") == null)
        {
            set.setProperty("sshPassWebInit", "false");
        }
        else if (set.getProperty("sshPassWebInit", "false").equals("false") || (!bSSHPassThru) || (!bPortSharing))
            set.setProperty("sshPassWebInit", "false");
        else
            set.setProperty("sshPassWebInit", "true");


        // From here on, only null values are replaced, so an empty string that was saved earlier
        // is kept rather than replaced by the default.
        if (set.getProperty("sshPassBreakDelay") == null)
        {
            set.setProperty("sshPassBreakDelay", "250");
        }

        // The description and command defaults below match those that startAction applies when a
        // submitted field is empty.
        if (set.getProperty("sshPassBreak0Desc") == null)
        {
            set.setProperty("sshPassBreak0Desc", "Break 0");
        }


        if (set.getProperty("sshPassBreak0") == null)
        {
            set.setProperty("sshPassBreak0", "\\z");
        }

        if (set.getProperty("sshPassBreak1Desc") == null)
        {
            set.setProperty("sshPassBreak1Desc", "Break 1");
        }


        if (set.getProperty("sshPassBreak1") == null)
        {
            set.setProperty("sshPassBreak1", "\\z");
        }

        if (set.getProperty("sshPassBreak2Desc") == null)
        {
            set.setProperty("sshPassBreak2Desc", "Break 2");
        }

        if (set.getProperty("sshPassBreak2") == null)
        {
            set.setProperty("sshPassBreak2", "\\r~^h");
        }

        if (set.getProperty("sshPassBreak3Desc") == null)
        {
            set.setProperty("sshPassBreak3Desc", "Break 3");
        }


        if (set.getProperty("sshPassBreak3") == null)
        {
            set.setProperty("sshPassBreak3", "#reset -x\\r");
        }


        if (set.getProperty("sshPassBreak4Desc") == null)
        {
            set.setProperty("sshPassBreak4Desc", "Break 4");
        }


        if (set.getProperty("sshPassBreak4") == null)
        {
            set.setProperty("sshPassBreak4", "~break");
        }


        if (set.getProperty("sshPassBreak5Desc") == null)
        {
            set.setProperty("sshPassBreak5Desc", "Break 5");
        }


        if (set.getProperty("sshPassBreak5") == null)
        {
            set.setProperty("sshPassBreak5", "~break");
        }


        if (set.getProperty("sshPassBreak6Desc") == null)
        {
            set.setProperty("sshPassBreak6Desc", "Break 6");
        }


        if (set.getProperty("sshPassBreak6") == null)
        {
            set.setProperty("sshPassBreak6", "~break");
        }


        if (set.getProperty("sshPassBreak7Desc") == null)
        {
            set.setProperty("sshPassBreak7Desc", "Break 7");
        }


        if (set.getProperty("sshPassBreak7") == null)
        {
            set.setProperty("sshPassBreak7", "~break");
        }


        if (set.getProperty("sshPassBreak8Desc") == null)
        {
            set.setProperty("sshPassBreak8Desc", "Break 8");
        }


        if (set.getProperty("sshPassBreak8") == null)
        {
            set.setProperty("sshPassBreak8", "~break");
        }


        if (set.getProperty("sshPassBreak9Desc") == null)
        {
            set.setProperty("sshPassBreak9Desc", "Break 9");
        }


        if (set.getProperty("sshPassBreak9") == null)
        {
            set.setProperty("sshPassBreak9", "~break");
        }


    }
}
