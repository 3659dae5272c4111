/*
 * Loads, shows and saves server-wide and domain-wide configuration for a set of named Struts
 * forms, branching on the mapping's form name throughout. init picks the Settings record through
 * initSettings, which creates a saved record of defaults through createSettings when none exists.
 * It then fills per-form defaults, adds display attributes through exportFormAttributes and copies
 * the settings into the DynaActionForm. startAction reads back the Settings that init left in the
 * "settings" request attribute, normalizes and checks the submitted values, and saves inside the
 * shared static transaction. It then runs a command class named in the mapping parameter or writes
 * an audit entry, and only after an error-free save pushes modem changes to dialup-capable Nmms or
 * raises an email notification.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.InterfaceActionCommand;
import com.valtarex.dsview.server.action.util.DisclaimerAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.dialup.DialupException;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.service.logger.SystemLogService;
import com.valtarex.dsview.server.service.nmm.DialupFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.service.notification.Notification;
import com.valtarex.dsview.server.service.notification.NotificationException;
import com.valtarex.dsview.server.service.notification.NotificationFactory;
import com.valtarex.dsview.server.service.notification.emailconfig.EmailConfigProperties;
import com.valtarex.dsview.server.service.proxy.ProxyService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.socket.SSLHelper;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

import sun.security.pkcs10.PKCS10;

/**
 * Controls the configuration of a DSView server.
 */
public class ServerAction extends AbstractDSViewAction {

    /**
     * Static, so one TransactionManager is shared by every instance and request; each save path
     * here brackets its work with begin and a finally end, and marks rollback only when a
     * SQLException is caught.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Read once when the class loads, falling back to "15" when the system property is absent; it
     * is used only as the csTimeout default when createSettings builds a new server record.
     */
    private static final String DSVIEW_SESSION_TIMEOUT = System.getProperty("DSVIEW_SESSION_TIMEOUT", "15");

    /* list of String type properties */
    private String[] m_aszStringProperties = {
            "csAddrList",
            "proxyAddrList",
            "proxyPort",
            "netPort",
            "smtpServerAddress",
            "smtpUserName",
            "smtpUserPassword",
            "smtpConfirmUserPassword"
    };

    /**
     * Holds no per-request state apart from the fixed string-property name list, so the same
     * instance can serve any form handled here.
     */
    public ServerAction() {
    }

    /**
     * read rights are required to view a server
     */
    @Override
    public RightsRule getReadRightsRule() {
        // A new rule is built on each call, naming the view right.
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    /**
     * update rights are required to modify a server
     */
    @Override
    public RightsRule getWriteRightsRule() {
        // A new rule is built on each call, naming the edit right; it is separate from the view
        // right above.
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    /**
     * Method will setup up data needed for initial display of configuration
     * pages
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
        // Every access below goes through this cast, so the configured form bean must be a
        // DynaActionForm.
        DynaActionForm daf = (DynaActionForm) form;
        try {
            User user = User.getThreadUser();
            String szFormName = mapping.getName();
            // Holds the syslogPort submitted with the form; it stays empty on a first display,
            // where the stored value is used instead.
            String sysport = "";
            // The literal string "null" marks that no save has happened yet; the default audit
            // path in startAction replaces it with a success text.
            request.setAttribute("PROCESS", "null");

            // On a redisplay rather than a fresh initialization, the submitted syslogPort is
            // captured before initSettings reloads stored values, so the user's entry can be put
            // back afterwards.
            if (!bInitializeForm) {
                if (daf.contains("properties", "syslogPort")) {
                    sysport = daf.get("properties", "syslogPort").toString();
                }
            }
            // May return a newly created and already saved record when none exists for this form's
            // owner, so even a read-only display can write to the database.
            Settings set = initSettings(request, szFormName);
            if (szFormName.equalsIgnoreCase("systemInfoForm")) {
                Domain domain = User.getThreadUser().getActiveDomain();
                // Computed as used minus allocated licences; for example 12 used and 5 allocated
                // gives 7, and the result is negative whenever allocated exceeds used.
                int nClientSessionsInUse = domain.getClientLicenseUsed() - domain.getClientLicenseAllocated();
                request.setAttribute("clientSessionsInUse", Integer.toString(nClientSessionsInUse));
                request.setAttribute("dsvVersion", VersionHelper.getVersion());
            }

            if (szFormName.equalsIgnoreCase("dataloggingSysLogPortForm") && !bInitializeForm
                    && daf.contains("properties", "syslogPort")) {
                // Overwrites the stored port with the submitted one only on a redisplay that
                // carried syslogPort, so a value the user typed survives a failed save.
                set.setProperty("syslogPort", "" + sysport);
            }

            // For the modem form each dialup key is written back as its stored value or a default,
            // so every key exists as an explicit property before the settings are exported and
            // copied to the form.
            if (szFormName.equalsIgnoreCase("dsvModemSessionForm")) {
                set.setProperty("dialupTimeout", "" + set.getProperty("dialupTimeout", "120"));
                set.setProperty("dialupAttempt", "" + set.getProperty("dialupAttempt", "120"));
                set.setProperty("dialbackAttempt", "" + set.getProperty("dialbackAttempt", "120"));
                set.setProperty("dialupPrefix", "" + set.getProperty("dialupPrefix", ""));
                set.setProperty("dialbackPhone", "" + set.getProperty("dialbackPhone", ""));
                set.setProperty("dialbackPhoneDigital", "" + set.getProperty("dialbackPhoneDigital", ""));
                set.setProperty("dialbackDigitalControllerMap", "" + set.getProperty("dialbackDigitalControllerMap", ""));
                set.setProperty("dialbackOnHook", "" + set.getProperty("dialbackOnHook", "4"));
                set.setProperty("dialbackOnHookDigital", "" + set.getProperty("dialbackOnHookDigital", "dialbackOnHookDigital"));
                // The IP range defaults come from the dialup service through the helpers, which
                // fall back to fixed addresses when the service returns nothing.
                set.setProperty("dialupFromIp", "" + set.getProperty("dialupFromIp", getStartIPRange()));
                set.setProperty("dialupToIp", "" + set.getProperty("dialupToIp", getEndIPRange()));
            }

            // Runs before the copy into the form, so the name, address and port values it writes
            // into the settings for the associated-server forms reach the form too.
            exportFormAttributes(szFormName, daf, request, set);

            // Role 1 maps to the primary caption, role 2 to the backup caption, and any other
            // value keeps the unaffiliated caption.
            String szRole = Utils.formatMessage("dsview.setup.role.unaffiliated", null);
            if (DSViewServer.getThisServer().getRole() == 1) {
                szRole = Utils.formatMessage("dsview.setup.role.primary", null);
            } else if (DSViewServer.getThisServer().getRole() == 2) {
                szRole = Utils.formatMessage("dsview.setup.role.backup", null);
            }

            request.setAttribute("role", szRole);
            request.setAttribute("item", user);
            request.setAttribute("settings", set);

            // if form is specified and action requests form initialization
            if (bInitializeForm && form != null) {
                // csAllowMultiple is expecting string value, but we set boolean value
                if (set.getProperty("csAllowMultiple", "disabled").equals("disabled")) {
                    // Stored "disabled", or a missing key, becomes "false" and any other stored
                    // value becomes "true"; startAction turns the form value back into enabled or
                    // disabled before saving.
                    set.setProperty("csAllowMultiple", "false");
                } else {
                    set.setProperty("csAllowMultiple", "true");
                }
                try {
                    // Copies readable Settings properties onto matching form properties; a copy
                    // failure is only logged, so the form can be left partly filled while the page
                    // still renders.
                    BeanUtils.copyProperties(daf, set);
                } catch (IllegalAccessException iae) {
                    Trace.logError("ServerAction:init",
                            "Could not copy properties from Settings to form.", iae);
                } catch (InvocationTargetException ite) {
                    Trace.logError("ServerAction:init",
                            "Could not copy properties from Settings to form.", ite);
                }
                if (szFormName.equalsIgnoreCase("viewServerIdentityForm")) {
                    // Set after the bulk copy so it is not overwritten; the name comes from the
                    // server record itself, not from the Settings properties.
                    daf.set("serverName",DSViewServer.getThisServer().getName());
                }
            } else if (!daf.contains("properties", "csAllowMultiple")) {
                    // When the form is not being initialized, the checkbox's presence in the
                    // submitted properties decides the value, because an unticked checkbox is not
                    // submitted at all.
                    set.setProperty("csAllowMultiple", "false");
            } else {
                set.setProperty("csAllowMultiple", "true");
            }

            // Only the network configuration page checks the database sync service; while it runs,
            // the page is made read-only and a warning is added, and every other page is always
            // editable.
            if (request.getRequestURI().endsWith("configure-network.do")) {
                HttpsConfiguration hc = HttpsConfiguration.instance();
                if (hc.isDBSyncSvcRunning()) {
                    request.setAttribute("readonly", true);
                    errors.add("changePortWhileSynch", new ActionError(
                            "system.server.network.warning.ssl.insynch"));
                }
                else {
                    request.setAttribute("readonly", false);
                }
            }
            else {
                request.setAttribute("readonly", false);
            }
        } catch (SQLException sqle) {
            // Catches database failures from initSettings and exportFormAttributes; later
            // attributes such as role and settings are then not set, and the page gets a global
            // database error instead.
            Trace.logError("ServerAction:init", "(ServerAction) Failed to initialize action",
                    sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
        }
    }

    /**
     * Method used to save the submitted data for a server. The submitted data
     * can be for the identity, network or user pages
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        // Submitted form values stay in this bean until the merge into the Settings record further
        // down.
        DynaActionForm daf = (DynaActionForm) form;
        // Keeps a reference to the submitted properties map as it was on entry; this map, not any
        // map the form holds later, is what gets merged into the stored properties.
        Map mapOfProps = (Map) daf.get("properties");
        // The saved dialback and IP values are captured before the merge overwrites them, so the
        // post-save steps can tell which ones changed.
        String szSavedNumber = null;
        String szSavedDigNumber = null;
        String szSavedDigMap = null;
        String szSavedFromAddr = null;
        String szSavedToAddr = null;

        String szFormName = mapping.getName();
        // The identity form only renames this server in its own transaction and always returns
        // here, so no Settings record is touched.
        if (szFormName.equalsIgnoreCase("viewServerIdentityForm")) {
            String newName = (String) daf.get("serverName");
            try {
                DSViewServer dsServer = DSViewServer.getThisServer();
                // The name is set on the server object before the transaction begins; if the save
                // fails, that in-memory object still carries the new name.
                dsServer.setName(newName);
                transaction.begin();
                dsServer.save(transaction);

                // reset local server
                request.setAttribute("localServer", DSViewServer.getThisServer());
                // Audits the rename under the thread user's name with a fixed message key.
                AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE,
                        User.getThreadUser().getName(),
                        new String[] { "$system.server.identity.msg.update$" });
            } catch(IllegalArgumentException iea) {
                // An IllegalArgumentException is reported as a database error but does not mark
                // the transaction for rollback; the finally block still ends it.
                Trace.logError("ServerAction:startAction", "ServerAction request failed.", iea);
                errors.add("org.apache.struts.action.GLOBAL_ERROR",
                        new ActionError("errors.db"));
            } catch (SQLException sqle) {
                // Marks the rename transaction for rollback before the finally block ends it.
                transaction.setRollbackOnly();
                Trace.logError("ServerAction:startAction", "ServerAction request failed.", sqle);
                errors.add("org.apache.struts.action.GLOBAL_ERROR",
                        new ActionError("errors.db"));
                return mapping.getInputForward();
            } finally {
                // Runs on every path out of the rename, including the early return in the
                // SQLException handler.
                transaction.end();
            }
            return mapping.getInputForward();
        } else if (szFormName.equalsIgnoreCase("viewCertificateForm")) {

            //------------------------save CSR file-----------------------------------

            try {
                // A failure of any kind while generating or writing the CSR becomes a single
                // csrError message, and the settings save still runs afterwards.
                saveCSR();
                request.setAttribute("saveResult",
                        DSViewI18n.getResourceBundle().getString(
                                "system.server.csr.msg.successfulsave"));
            } catch (Exception ee) {
                Trace.logError("ServerAction:startAction",
                        "ServerAction request to get/save CSR failed.", ee);
                errors.add("org.apache.struts.action.GLOBAL_ERROR",
                        new ActionError("errors.certificate.csrError"));
            }
        }

        try {
            // Opens the main save transaction; the finally block of this try ends it even on the
            // early validation returns.
            transaction.begin();

            // Relies on init having stored the Settings in this request attribute earlier in the
            // same request; without it the next line fails.
            Settings set = (Settings) request.getAttribute("settings");
            Properties props = set.getProperties();
            HttpsConfiguration httpsConfig = HttpsConfiguration.instance();
            // Parses the mapping parameter, for example
            // "checkboxFields=csCert,csSSO;cmd=some.Class", into a key-to-value map, or gives null
            // when no parameter is configured.
            Map map = parseActionParameter(mapping);
            if (map != null) {
                String szCheckboxes = (String) map.get("checkboxFields");
                if (szCheckboxes != null) {
                    // Unticked checkboxes are not submitted, so each listed field that is absent
                    // from the form but present in the stored properties is forced to "false"; for
                    // example, with stored csCert=true and csCert unticked, the merge then stores
                    // false.
                    String[] aszCheckbox = szCheckboxes.split(",");
                    for (int n = 0; n < aszCheckbox.length; n++) {
                        if (!daf.contains("properties", aszCheckbox[n])
                                && props.containsKey(aszCheckbox[n])) {
                            daf.set("properties", aszCheckbox[n], "false");
                        }
                    }
                }
            }

            // remove any whitespace from the String type properties
            for (int n = 0 ; n < m_aszStringProperties.length; n++) {
                // Only keys the form actually carries are touched, so cleaning these values never
                // adds an empty entry for a field the page does not have.
                if (daf.contains("properties", m_aszStringProperties[n])) {
                    daf.set("properties", m_aszStringProperties[n],
                            Utils.stripChars((String)daf.
                                    get("properties", m_aszStringProperties[n]), " "));
                }
            }

            try {
                if (szFormName.equalsIgnoreCase("dataloggingSysLogPortForm")) {

                    // when check box is unselected, it is not added to dynaForm, thus default value set to "off"
                    if (!daf.contains("properties", "syslogStatus")) {
                       daf.set("properties", "syslogStatus", "off");
                    }
                 }

                 if (szFormName.equalsIgnoreCase("dsvModemSessionForm")) {
                     // Read before the merge overwrites the Properties object, so these hold the
                     // values from before this save for the later change checks.
                     szSavedNumber = props.getProperty("dialbackPhone");
                     szSavedDigNumber = props.getProperty("dialbackPhoneDigital");
                     szSavedDigMap = props.getProperty("dialbackDigitalControllerMap");
                     szSavedFromAddr = props.getProperty("dialupFromIp");
                     szSavedToAddr = props.getProperty("dialupToIp");
                 }

                if (szFormName.equalsIgnoreCase("disclaimerForm")) {
                    // The disclaimer flag is written into the Settings directly from the form data
                    // before the general copy.
                    GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "legalDisclaimer");
                }

                if (szFormName.equalsIgnoreCase("tdInheritanceForm")) {
                    // Same handling for the inheritance flag on the domain-scoped record.
                    GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "enableTdInheritance");
                }

                // make sure that there are no overlapping range of port numbers between proxy server and sessions
                if (szFormName.equalsIgnoreCase("dsvProxyForm")) {
                    // All six values are read from the submitted properties; a key the page did
                    // not send comes back as null.
                    String proxyInv = (String) daf.get("properties", "proxyInv");
                    String oldEnable = (String) daf.get("properties", "oldProxyEnabled");
                    String spEnable = (String) daf.get("properties", "spAccessProxyEnabled");
                    String proPort = (String) daf.get("properties", "proxyPort");
                    String firstPort =  (String) daf.get("properties", "firstPortInRange");
                    String lastPort = (String) daf.get("properties", "lastPortInRange");

                    // A missing proxyInv stops the save before any property is changed.
                    if (proxyInv == null) {
                        errors.add("properties(proxyInv)", new ActionError("errors.proxyinv"));
                        return mapping.getInputForward();
                    }
                    
                    // With the access-proxy box unticked, spAccessProxyEnabled is stored as "0";
                    // if the old-enable flag is also absent, the inventory mode is reset to none
                    // both in storage and on the form.
                    if (spEnable == null) {
                        if (oldEnable == null) {
                            props.setProperty("oldProxyEnabled", "0");
                            props.setProperty("umgProxyInv", "none");
                            daf.set("properties", "proxyInv", "none");
                        }
                        else {
                            props.setProperty("umgProxyInv", proxyInv);
                        }
                        props.setProperty("spAccessProxyEnabled", "0");
                    }
                    else {
                        // A missing or non-numeric range is reported on the range field and stops
                        // the save.
                        Integer intFirstPort;
                        Integer intLastPort;
                        try {
                            // A null or non-numeric range end throws NumberFormatException, which
                            // is reported against firstPortInRange.
                            intFirstPort = Integer.valueOf(firstPort);
                            intLastPort = Integer.valueOf(lastPort);
                        } catch (NumberFormatException nfe) {
                            errors.add("properties(firstPortInRange)", new ActionError("errors.port.range"));
                            return mapping.getInputForward();
                        }
    
                        if (oldEnable == null) {
                            props.setProperty("oldProxyEnabled", "0");
                         } 
                        else {
                            // When the old-enable flag is present, the proxy port must lie outside
                            // the session range in either order; with range 10000 to 11000, proxy
                            // port 10500 is rejected, and the reversed range 11000 to 10000 is
                            // caught by the second clause.
                            Integer intProPort = Integer.valueOf(proPort); 
                            if ((intProPort >= intFirstPort && intProPort <= intLastPort) 
                                    || (intProPort >= intLastPort && intProPort <= intFirstPort)) {
                                errors.add("properties(proxyPort)", new ActionError("errors.port.range"));
                                return mapping.getInputForward();
                            }
                        }                      
                        // Stores the chosen inventory mode once the range checks have passed.
                        props.setProperty("umgProxyInv", proxyInv);
                    }                  
                    
                    // Puts the adjusted properties back on the Settings and swaps the form's
                    // properties map for this object, while the map captured on entry remains the
                    // one merged below.
                    set.setProperties(props);
                    daf.set("properties", props);
                }
                
                // csAllowMultiple is expecting string value, but we set boolean value
                if (daf.contains("properties", "csAllowMultiple") && !daf.get("properties", "csAllowMultiple").equals("false")) {
                    set.setProperty("csAllowMultiple", "enabled");
                }
                else {
                    set.setProperty("csAllowMultiple", "disabled");
                }
                
                // save the settings
                BeanUtils.copyProperties(set, daf);
                // Submitted keys overwrite stored ones and stored keys the page did not send are
                // kept; the form is then refreshed from the merged Settings so a redisplay shows
                // what was saved.
                props.putAll(mapOfProps);
                set.setProperties(props);
                BeanUtils.copyProperties(daf, set);

                if (szFormName.equalsIgnoreCase("dsvModemSessionForm")) {
                    // Runs after the merge but before the save, and stops at the first problem;
                    // its last step already applies a changed IP range to the dialup service,
                    // before this record is saved.
                    validateModemForm(errors, mapOfProps, szSavedFromAddr, szSavedToAddr);

                    // Any validation error returns before the save; the finally block still ends
                    // the transaction, which is not marked for rollback.
                    if (errors.size() != 0) {
                        return mapping.getInputForward();
                    }
                }

                // The record is saved first; the certificate-auth flag is then re-read from the
                // saved settings, treating a missing value as false.
                set.save(transaction);
                boolean bUseCerts = set.getProperty("csCert", "false").equals("true");
                // The configured flag is updated on every save, but the HTTPS connector is
                // redeployed only when it differs from what is currently deployed.
                httpsConfig.setConfiguredSSLAuth(bUseCerts);
                if (httpsConfig.getDeployedSSLAuth() != bUseCerts) {
                    Trace.logInfo("ServerAction:startAction()", "ssl cert auth toggled... redeploying");
                    httpsConfig.redeploy();
                }

                // A cmd entry in the mapping parameter names a class that handles the rest of the
                // save; when one is built, no audit entry or success text is written here.
                InterfaceActionCommand iacCommand = buildCommand(mapping);
                if (iacCommand != null) {
                    iacCommand.execCommand(mapping, form, request, errors, set);
                } else {
                    // The audit message key is chosen by form name, and any form not listed logs
                    // the default server-update key.
                    String szLogMsg = "$system.server.msg.update.default$";

                    // if szFormName is modem form'name
                    if (szFormName.equalsIgnoreCase("dsvModemSessionForm")) szLogMsg = "$system.server.dsvmodemsessions.msg.update$";

                    if (szFormName.equalsIgnoreCase("dsvSessionForm")) {
                        szLogMsg = "$system.server.dsvsessions.msg.update$";
                    } else if (szFormName.equalsIgnoreCase("vidSessionForm")) {
                        szLogMsg = "$system.global.vidsessions.msg.update$";
                    } else if (szFormName.equalsIgnoreCase("credentialsForm")) {
                        szLogMsg = "$system.global.credentials.msg.update$";
                    } else if (szFormName.equalsIgnoreCase("disclaimerForm")) {
                        szLogMsg = "$system.global.disclaimer.msg.update$";
                    } else if (szFormName.equalsIgnoreCase("dsvProxyForm")) {
                        szLogMsg = "$system.server.proxy.msg.update$";
                    } else if (szFormName.equalsIgnoreCase("emailForm")) {
                        szLogMsg = "$system.server.email.msg.update$";
                    } else if (szFormName.equalsIgnoreCase("dataloggingLocationForm")){
                        szLogMsg = "$system.server.datalogging.msg.update$";
                    } else if (szFormName.equalsIgnoreCase("dataloggingArchiveForm")){
                        szLogMsg = "$system.server.datalogging.Archiving.msg.update$";
                    } else if (szFormName.equalsIgnoreCase("dataloggingSysLogPortForm")){
                        szLogMsg = "$system.server.datalogging.msg.syslogPort.update$";
                    } else if (szFormName.equalsIgnoreCase("dsvModemSessionForm")) {
                            szLogMsg = "$system.global.dsvmodemsessions.msg.update$";
                    }

                    AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE,
                            User.getThreadUser().getName(),
                            new String[] {  szLogMsg });

                    // Replaces the "null" marker set by init so the page can show that the save
                    // succeeded.
                    request.setAttribute("PROCESS", "Save successfully!");
                }

            } catch (InvocationTargetException ite) {
                // Copy failures are only logged and add no error, so the post-commit steps below
                // can still run although nothing was saved.
                Trace.logError("ServerAction:startAction", "Failed to copy properties.", ite);
            } catch (IllegalAccessException iae) {
                Trace.logError("ServerAction:startAction", "Failed to copy properties.", iae);
            } catch (ExceptionRequestFailed erf) {
                Trace.logError("ServerAction:startAction", "Failed to execute IActionCommand", erf);
                // Rethrown to the outer handler, which logs it again without adding an error.
                throw erf;
            }
        } catch (SQLException sqle) {
            // Only database failures mark the transaction for rollback and add a visible error.
            transaction.setRollbackOnly();
            Trace.logError("ServerAction:startAction", "ServerAction request failed.", sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR",new ActionError("errors.db"));
        } catch(ExceptionRequestFailed erf) {
            Trace.logError("ServerAction:startAction", "ServerAction request failed.", erf);
        } finally {
            transaction.end();
        }

        // Runs after the transaction has ended and only when no error was added; the early
        // validation returns never reach this point.
        if (errors.size() == 0) {
            if (szFormName.equalsIgnoreCase("dsvModemSessionForm")) {
                // The new values come from the submitted map and are compared with the ones
                // captured before the merge; only changed values are sent on.
                String szNewNumber = (String)mapOfProps.get("dialbackPhone");
                String szNewDigNumber = (String)mapOfProps.get("dialbackPhoneDigital");
                String szNewDigMap = (String)mapOfProps.get("dialbackDigitalControllerMap");

                try {
                    updateDialbackData(szNewNumber, szNewDigNumber, szNewDigMap, szSavedNumber, szSavedDigNumber, szSavedDigMap);
                } catch(SQLException sqle) {
                    // A failure while loading units is only logged, because the settings are
                    // already committed.
                    Trace.logError("ServerAction:startAction", "update dial back number failed", sqle);
                }
            } else if (szFormName.equalsIgnoreCase("emailForm")){
                // Signals the new email settings only after they have been committed.
                emailConfigNotification();
            }
        }
        return mapping.getInputForward();
    }

    /*
     * Validate the modem session form data and update the dialup IP range
     */
    private void validateModemForm(ActionErrors errors, Map mapOfProps, String szSavedFromAddr, String szSavedToAddr) {
        // Checks run in a fixed order and the method returns at the first failure, so at most one
        // error is added per call.
        String szNewPrefix = (String) mapOfProps.get("dialupPrefix");

        // The prefix may hold only digits, commas and asterisks; "9,*70" passes, "9-1" fails, and
        // an empty prefix passes.
        for (int i = 0; i < szNewPrefix.length(); i++) {
            char c = szNewPrefix.charAt(i);

            if (!Character.isDigit(c) && (c != ',') && (c != '*')) {
                errors.add("properties(dialupPrefix)", new ActionError("system.server.dsvmodemsessions.error.prefix"));
                return;
            }
        }

        String szDialbackPhone = (String) mapOfProps.get("dialbackPhone");

        // An empty dialback number passes, because isNumber accepts an empty string.
        if (isNumber(szDialbackPhone) == false) {
            errors.add("properties(dialbackPhone)", new ActionError("system.server.dsvmodemsessions.error.dialback"));
            return;
        }

        // if non-null, verify that the controller map is in the correct format
        // and that the controller numbers are proper digits
        String szIsdnControllerMap = (String) mapOfProps.get("dialbackDigitalControllerMap");

        // Each line must have the form controller:number,number with exactly one colon;
        // "1:5551234,5555678" passes, "1:555:1" fails the format check, "a:555" fails the
        // controller check and "1:55a" fails the phone check.
        if (szIsdnControllerMap != null) {
            String szController = new String();
            Scanner scanner = new Scanner(szIsdnControllerMap);

            while (scanner.hasNextLine()) {
                szController = scanner.nextLine();

                int indexForColon = szController.indexOf(":");

                // A line with no colon is rejected, including a blank line inside the map; an
                // empty map has no lines and passes.
                if (indexForColon == -1) {
                    errors.add("properties(dialbackDigitalControllerMap)", new ActionError("system.server.dsvmodemsessions.error.digital.controller.map"));
                    return;
                }

                int anotherColon = szController.lastIndexOf(":");

                // Comparing the first and last colon positions detects a second colon anywhere in
                // the line.
                if ((anotherColon != -1) && (anotherColon != indexForColon)) {
                    errors.add("properties(dialbackDigitalControllerMap)", new ActionError("system.server.dsvmodemsessions.error.digital.controller.format"));
                    return;
                }

                String szControllerNumber = szController.substring(0, indexForColon);

                try {
                    // Parsing only checks that the text before the colon is an integer; the value
                    // itself is discarded.
                    Integer nController = new Integer(szControllerNumber);
                } catch(NumberFormatException nfe) {
                    errors.add("properties(dialbackDigitalControllerMap)", new ActionError("system.server.dsvmodemsessions.error.digital.controller.number"));
                    return;
                }

                // Moves past the colon so the number list starts at the next character.
                indexForColon++;

                String szControllerNumbers = szController.substring(indexForColon);
                // A controller with nothing after its colon has no tokens and passes.
                Scanner numScan = new Scanner(szControllerNumbers).useDelimiter(",");

                while (numScan.hasNext()) {
                    String szNumber = numScan.next();

                    if (isNumber(szNumber) == false) {
                        errors.add("properties(dialbackDigitalControllerMap)", new ActionError("system.server.dsvmodemsessions.error.digital.controller.phone"));
                        return;
                    }
                }
            }
        }

        // verify that the phone entries exist in the controller map
        String szIsdnNumbers = (String) mapOfProps.get("dialbackPhoneDigital");

        // convert the controller map to the comma separated form used by the plugins
        String szIsdnCm = NmmSettingsHelper.convertControllerMapForPlugins(szIsdnControllerMap);

        // Each comma-separated ISDN number must equal one comma-separated token of the converted
        // controller map, otherwise a single error is added against dialbackPhoneDigital.
        if (szIsdnNumbers != null) {
            Scanner isdnNumScan = new Scanner(szIsdnNumbers).useDelimiter(",");

            while (isdnNumScan.hasNext()) {
                String szPhoneNum = isdnNumScan.next();

                boolean isDefined = false;
                // A new scanner is made for each phone number, so every number is matched against
                // the whole token list.
                Scanner controllerNumScan = new Scanner(szIsdnCm).useDelimiter(",");

                while (controllerNumScan.hasNext()) {
                    String szControllerNum = controllerNumScan.next();

                    if (szPhoneNum.equals(szControllerNum)) {
                        isDefined = true;
                        break;
                    }
                }

                if (isDefined == false) {
                    errors.add("properties(dialbackPhoneDigital)", new ActionError("system.server.dsvmodemsessions.error.digital.phone.numbers"));
                    return;
                }
            }
        }

        String szNewFromAddr = (String) mapOfProps.get("dialupFromIp");
        String szNewToAddr = (String) mapOfProps.get("dialupToIp");

        try {
            // The dialup service's error code selects the message key; a code of 3 would give
            // errors.dialup.3, shown against dialupToIp.
            updateIpRange(szNewFromAddr, szNewToAddr, szSavedFromAddr, szSavedToAddr);
        } catch(DialupException e) {
            Trace.logError("ServerAction:startAction", "update ip address failed", e);

            int nErrorCode = e.getErrorCode();

            errors.add("properties(dialupToIp)", new ActionError("errors.dialup."+nErrorCode));
            return;
        }
    }

    /**
     * Returns true only when every character passes Character.isDigit, so an empty string returns
     * true; the caller must pass a non-null string.
     */
    private boolean isNumber(String szNumberString) {
        int i = 0;

        for (i = 0; i < szNumberString.length(); i++) {
            char c = szNumberString.charAt(i);

            if (Character.isDigit(c) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the email configuration from this server's record and hands it to the notification
     * service; a failure is only logged because the settings are already saved.
     */
    private void emailConfigNotification() {
        Notification notification = NotificationFactory.getNotification();
        try {
            DSViewServer dsServer = DSViewServer.getThisServer();
            EmailConfigProperties emailConfig = new EmailConfigProperties(dsServer);
            notification.addData(emailConfig);
        } catch(NotificationException ne) {
            Trace.logError("ServerAction:startAction", "Form emailForm send notification failure", ne);
        }
    }

    /**
     * Called during validation, before the settings are saved.
     */
    private void updateIpRange(String szNewFromAddr, String szNewToAddr, String szSavedFromAddr, String szSavedToAddr) throws DialupException {
        Trace.logInfo("ServerAction:updateIpRange", "new from address = " + szNewFromAddr + " saved from address = " + szSavedFromAddr + " new to address = " + szNewToAddr + " saved to address = " + szSavedToAddr);

        if (((szSavedFromAddr != null) && (szSavedFromAddr.equalsIgnoreCase(szNewFromAddr) == false)) || ((szSavedToAddr != null) && (szSavedToAddr.equalsIgnoreCase(szNewToAddr) == false))) {
            DialupService.getInstance().addIPRange(szNewFromAddr + ":" + szNewToAddr);
        }
    }

    /**
     * Uses the same change test as updateIpRange for the analog number, the digital number and the
     * controller map, and does nothing unless at least one of them changed.
     */
    private void updateDialbackData(String szNewDialbackNum, String szNewDigDialbackNum,
            String szNewDigMap, String szSavedDialbackNum, String szSavedDigDialbackNum, String szSavedDigMap) throws SQLException {
        Trace.logInfo("ServerAction:updateDialbackNumber", "new dialback number = " + szNewDialbackNum + " saved dialback number = " + szSavedDialbackNum + " new digitial dialback number = " + szNewDigDialbackNum + " saved digitial dialback number = " + szSavedDigDialbackNum + " new controller map = " + szNewDigMap + " saved controller map = " + szSavedDigMap);
        if (((szSavedDialbackNum != null) && (szSavedDialbackNum.equalsIgnoreCase(szNewDialbackNum) == false)) ||
                ((szSavedDigDialbackNum != null) && (szSavedDigDialbackNum.equalsIgnoreCase(szNewDigDialbackNum) == false)) ||
                ((szSavedDigMap != null) && (szSavedDigMap.equalsIgnoreCase(szNewDigMap) == false))) {
            DSViewServer thisServer = DSViewServer.getThisServer();
            // Loaded once and reused for every Nmm; a SQLException from this lookup reaches the
            // caller.
            List listOfAllUnits = Unit.findAllByDSViewServer(thisServer);
            Nmm[] nmms = NmmFactory.getNmms();

            for (int i = 0; i < nmms.length; i++) {
                Nmm nmm = nmms[i];
                // Fetched before the support check; an Nmm is skipped unless it reports Dialup
                // support and also returns a feature interface.
                DialupFeatureInterface dialupFeature = (DialupFeatureInterface) nmm.getFeatureInterface("Dialup");
                // A fresh list per Nmm, so each one receives only its own units.
                List nmmUnitsWithDialback = new ArrayList();

                if (nmm.isFeatureSupported("Dialup") && (dialupFeature != null)) {
                    for (int j = 0; j < listOfAllUnits.size(); j++) {
                        Unit unit = (Unit) listOfAllUnits.get(j);

                        // A unit is chosen when it is a controller, its Nmm has the same toString
                        // value as the current Nmm, and dialback is enabled on it.
                        if (unit.isController() && (unit.getNmm().toString().equals(nmm.toString()))) {
                            if (NmmSettingsHelper.isDialbackEnabled(unit)) {
                                nmmUnitsWithDialback.add(unit);
                            }
                        }
                    }

                    if (!nmmUnitsWithDialback.isEmpty()) {
                        Map dialbackMap = new HashMap();
                        // The classification entry is always sent, but each dialback key is added
                        // only when that value changed, so an Nmm receives just the changes.
                        dialbackMap.put("AvctClassification", "avctDSView");

                        if (((szSavedDialbackNum != null) && (szSavedDialbackNum.equalsIgnoreCase(szNewDialbackNum) == false))) {
                            dialbackMap.put("AvctServerDialbackAnalogNumber", szNewDialbackNum);
                        }

                        if ((szSavedDigDialbackNum != null) && (szSavedDigDialbackNum.equalsIgnoreCase(szNewDigDialbackNum) == false)) {
                            dialbackMap.put("AvctServerDialbackDigitalNumber", szNewDigDialbackNum);
                        }

                        if ((szSavedDigMap != null) && (szSavedDigMap.equalsIgnoreCase(szNewDigMap) == false)) {
                            dialbackMap.put("AvctServerDigitalMsnPool", NmmSettingsHelper.convertControllerMapForPlugins(szNewDigMap));
                        }

                        Trace.logInfo("ServerAction:updateDialbackNumber", nmm.toString());
                        try {
                            Trace.logInfo("ServerAction:updateDialbackNumber", "nmm = " + nmm.toString() + " units = " + nmmUnitsWithDialback);
                            // A failure from one Nmm is logged and the loop goes on to the next
                            // Nmm.
                            dialupFeature.dialbackNumberChanged(dialbackMap, nmmUnitsWithDialback);
                        } catch (NmmOperationException noe) {
                            Trace.logError("ServerAction:updateDialbackNumber", "Received nmm operation exception from nmm: ", noe);
                        }
                    }
                }
            } // end of for (int i = 0; i < nmms.length; i++)
        }
    }

    /**
     * Method will load up the Settings object for the given form. Settings
     * object will either be loaded from the database or a new one will be
     * created
     */
    synchronized Settings initSettings(HttpServletRequest request, String szFormName) throws SQLException {
        // Synchronized on this action instance, so two requests on the same instance cannot both
        // find no record and both create one here.
        Settings set = null;
        boolean bUseDomainSettings = false;

        // These three forms use the record owned by the active domain; every other form uses this
        // server's SystemServer record, with special lookups for the disclaimer and subdomain
        // forms.
        if (szFormName.equalsIgnoreCase("vidSessionForm")
                || szFormName.equalsIgnoreCase("credentialsForm")
                || szFormName.equalsIgnoreCase("tdInheritanceForm")) {
            bUseDomainSettings = true;
        }

        if (!bUseDomainSettings) {
            if (szFormName.equalsIgnoreCase("disclaimerForm")) {
                // An existing LegalDisclaimer record marks the disclaimer as accepted in the
                // session.
                String szDisclaimerSessionFlag = com.valtarex.dsview.server.action.util.DisclaimerAction
                        .getDisclaimerSessionFlag();
                String szSessionFlagAccepted = "accepted";

                DSViewServer server = null;
                // The lookup is made with a null owner and target, matching the disclaimer record
                // created without owner or target ids.
                set = Settings.findByOwnerAndTargetAndName(
                        server, server, "LegalDisclaimer");

                if (set == null) {
                    // may not be migrated yet....
                    Settings hubSet = DisclaimerAction.getOldSettings();
                    // With no record, the older settings are consulted: an enabled disclaimer
                    // there is copied into a new record and marked accepted, otherwise the session
                    // flag is cleared. With no older settings either, createSettings makes a
                    // disabled record.
                    if (hubSet != null) {
                        String szDisclaimerEnabled = hubSet.getProperty(
                                "legalDisclaimer", Boolean.FALSE.toString());
                        if (szDisclaimerEnabled != null && szDisclaimerEnabled.equalsIgnoreCase(
                                "true")) {
                            // have to create the disclaimer in the DB
                            set = GlobalInjectService.getService(Settings.class);
                            set.setName("LegalDisclaimer");
                            set.setProperty("legalDisclaimer", Boolean.TRUE.toString());
                            set.setProperty("caption", hubSet.getProperty("caption"));
                            set.setProperty("disclaimerText", hubSet.getProperty(
                                    "disclaimerText"));
                            // Saved without the shared transaction, unlike the records built by
                            // createSettings.
                            set.save();
                            request.getSession().setAttribute(
                                    szDisclaimerSessionFlag, szSessionFlagAccepted);
                        } else {
                            request.getSession()
                                    .setAttribute(szDisclaimerSessionFlag, null);
                        }
                    }
                } else {
                    request.getSession().setAttribute(
                            szDisclaimerSessionFlag, szSessionFlagAccepted);
                }

            } else if (szFormName.equalsIgnoreCase("subDomainForm")) {
               // The subdomain form also reads this server's SystemServer record, but creates it
               // at once so the loginDomain default can be applied.
               set = Settings.findByOwnerAndTargetAndName(
                       DSViewServer.getThisServer(),
                       DSViewServer.getThisServer(), "SystemServer");
               // When the SystemServer record does not exist yet, it is created here so the
               // loginDomain default can be applied.
               if (set == null) {
                   set = createSettings(request, bUseDomainSettings, szFormName);
               }
               String szLoginDomain = set.getProperty("loginDomain");
               if (szLoginDomain == null) {
                   // The default is held in memory only and is stored only if the form is later
                   // saved.
                   set.setProperty("loginDomain", "domainText");
               }
           } else {
                set = Settings.findByOwnerAndTargetAndName(
                        DSViewServer.getThisServer(),
                        DSViewServer.getThisServer(), "SystemServer");
            }
        } else {
            set = Settings.findByOwnerAndTargetAndName(
                    User.getThreadUser().getActiveDomain(),
                    User.getThreadUser().getActiveDomain(), "SystemServer");
        }

        if (set == null) {
            // Reached when no lookup found a record; the new record is saved with defaults by
            // createSettings.
            set = createSettings(request, bUseDomainSettings, szFormName);
        }

        // The form name is compared ignoring case, so this also handles "dataloggingLocationForm".
        // A missing location defaults to ../datalogs, resolved against the working directory and
        // ended by a separator, as the data log receiver has it (SyslogFileHelper).
        if (szFormName.equalsIgnoreCase("datalogginglocationForm")) {
            String szLocation = set.getProperty("dataloggingLocation");
            File fileDefault = new File("../datalogs");
            if (szLocation == null) {
                try {
                    String szFilePath = fileDefault.getCanonicalPath();
                    set.setProperty("dataloggingLocation", szFilePath + File.separator);
                } catch (IOException ioe) {
                    Trace.logError("Data Logging Location:init",
                            "Unable to get canonical path", ioe);
                    // Falls back to the absolute path, which is not resolved further, when the
                    // canonical path cannot be read.
                    set.setProperty("dataloggingLocation", fileDefault.getAbsolutePath() + File.separator);
                }
            }
        }
        if (szFormName.equalsIgnoreCase("applianceDeletePolicyForm")) {
            // Re-reads the SystemServer record, replacing whatever the lookups above returned for
            // this form; a missing delete policy defaults to manualDeleteTD in memory.
            set = Settings.findByOwnerAndTargetAndName(
                DSViewServer.getThisServer(),
                DSViewServer.getThisServer(),
                "SystemServer");
            String szDeletePolicy = set.getProperty("applianceTD");
            if (szDeletePolicy == null) {
                set.setProperty("applianceTD", "manualDeleteTD");
            }
        }

        // defaults for Data Logging Archive
        if (szFormName.equalsIgnoreCase("dataloggingArchiveForm")) {
            // Archive defaults apply only in memory: frequency "0", and size and version count
            // "5"; the size is also defaulted when stored as an empty string.
            String szbyFrequency = set.getProperty("byFrequency");
            if (szbyFrequency == null) {
               set.setProperty("byFrequency", "0");
            }

            String szbySize = set.getProperty("bySize");
            if (szbySize == null || szbySize.length() == 0) {
               set.setProperty("bySize", "5");
            }

            String sznumArchiveVersions = set.getProperty("numArchiveVersions");
            if (sznumArchiveVersions == null) {
                set.setProperty("numArchiveVersions", "5");
            }
        }

        if ( szFormName.equalsIgnoreCase("dataloggingSysLogPortForm")) {
            String szSyslogPort = set.getProperty("syslogPort");
            if ( szSyslogPort == null || szSyslogPort.length() == 0) {
                // An empty or missing syslog port takes the port the system log service currently
                // uses.
                set.setProperty("syslogPort", "" + SystemLogService.getInstance().getPort());
            }
        }

        return set;
    }

    /**
     * Method is used to setup run time data needed for displaying the server
     * related data via a form
     *
     * @throws SQLException
     */
    private void exportFormAttributes(String szFormName, DynaActionForm daf,
            HttpServletRequest request, Settings set) throws SQLException {
        // The oid from the form's properties is preferred over the request parameter, so a
        // redisplay keeps the server that was selected before.
        if (szFormName.equalsIgnoreCase("associatedBackupCertificateForm")) {

            //-----get this server and selected server from the param
            String szOID = (String) (daf.contains("properties", "oid") ?
                     daf.get("properties", "oid") : request.getParameter("oid"));
            if (szOID != null) {
                DSViewServer dsvBackup = DSViewServer.find(Long.valueOf(szOID).longValue());
                request.setAttribute("backupServer", dsvBackup);
                try {
                    // If fetching the live SSL chain fails, databaseCert may already be set while
                    // sslCert is not; the error is only logged.
                    request.setAttribute("databaseCert", dsvBackup.getCertificate());
                    Certificate[] certs = SSLHelper.getCertificateChain(
                            dsvBackup.getBackupAddress(), dsvBackup.getPort());
                    // Only the first certificate of the chain is exported.
                    request.setAttribute("sslCert", certs[0]);
                } catch(ExceptionRequestFailed erf) {
                    Trace.logError("ServerAction:exportFormAttributes",
                            "Failed to configure form attibutes", erf);
                }
            }
        } else if (szFormName.equalsIgnoreCase(
                "associatedPrimaryCertificateForm")) {

            //-----get this server (backup server) and its primary pair
            DSViewServer dsvBackup = DSViewServer.getThisServer();
            // The primary is found by role 1; the address used to reach it comes from this backup
            // server's record and the port from the primary's record.
            DSViewServer dsvPrimary = DSViewServer.find("m_nRole = ?",
                    new Integer(1));
            request.setAttribute("primaryServer", dsvPrimary);

            try {
                request.setAttribute("databaseCert", dsvPrimary.getCertificate());
                Certificate[] certs = SSLHelper.getCertificateChain(dsvBackup.
                        getPrimaryAddress(), dsvPrimary.getPort());
                request.setAttribute("sslCert", certs[0]);
            } catch(ExceptionRequestFailed erf) {
                Trace.logError("ServerAction:exportFormAttributes",
                        "Failed to configure form attibutes", erf);
            }
        } else if (szFormName.equalsIgnoreCase("associatedPrimaryNetworkForm")) {

            //-----get this server (backup server) and its primary pair
            DSViewServer dsvPrimary = DSViewServer.find("m_nRole = ?",
                    new Integer(1));
            request.setAttribute("primaryServer", dsvPrimary);
            // These values go into the Settings so init's bean copy shows them on the form.
            set.setProperty("name", dsvPrimary.getName());
            set.setProperty("serverAddress", DSViewServer.getThisServer().getPrimaryAddress());
            set.setProperty("port", Integer.toString(dsvPrimary.getPort()));

        } else if (szFormName.equalsIgnoreCase("associatedBackupNetworkForm")) {

            //-----get this server and selected backup server from the param
            String szOID = (String) (daf.contains("properties", "oid") ?
                    daf.get("properties", "oid") : request.getParameter("oid"));
            if (szOID != null) {
                long tOid = Long.parseLong(szOID);
                // Unlike the certificate branch, this lookup goes through a query on the oid
                // column; a non-numeric oid throws NumberFormatException.
                DSViewServer dsvBackup = DSViewServer.find("m_lOid = ?", Long.valueOf(tOid));
                request.setAttribute("backupServer", dsvBackup);
                set.setProperty("name", dsvBackup.getName());
                set.setProperty("serverAddress", dsvBackup.getBackupAddress());
                set.setProperty("port", Integer.toString(dsvBackup.getPort()));
            }
        } else if (szFormName.equalsIgnoreCase("networkForm")) {
            // Lists local addresses so the network page can offer them.
            request.setAttribute("hostList", Utils.getAllLocalAddresses());
        } else if (szFormName.equalsIgnoreCase("viewCertificateForm")) {
            request.setAttribute("databaseCert",
                    DSViewServer.getThisServer().getCertificate());
            // The compliance attribute is set only when the flag is true.
            if (PciComplianceAction.NO_SECURE_PAGES_CACHE) {
                request.setAttribute("pciCompliance",
                        PciComplianceAction.NO_SECURE_PAGES_CACHE);
            }
        } else if (szFormName.equalsIgnoreCase("dataloggingSysLogPortForm")) {
            // Written straight onto the form whether or not the form is being initialized, so a
            // submitted port that init put back into the Settings reaches the page.
            daf.set("properties", "syslogPort", ""+set.getProperty("syslogPort"));
        }

     }

    /**
     * Method will create a new Settings object depending on the type of
     * settings requested
     *
     * @throws SQLException
     */
    private Settings createSettings(HttpServletRequest request,
            boolean bUseDomainSettings, String szForm) throws SQLException {
        // Runs in its own transaction, marks it for rollback and rethrows on a SQLException, and
        // always ends it.
        Settings set = null;
        
        try {
            transaction.begin();

            set = GlobalInjectService.getService(Settings.class);

            // The disclaimer record gets only a name and a false flag, with no owner or target
            // ids.
            if (szForm.equalsIgnoreCase("disclaimerForm")) {
                set.setName("LegalDisclaimer");
                set.setProperty("legalDisclaimer", Boolean.FALSE.toString());
            } else if (!bUseDomainSettings) {
                // Server records are owned by and target this server, and get a full set of
                // defaults for every server form handled here.
                set.setOwnerId(DSViewServer.getThisServer().getOid());
                set.setTargetId(DSViewServer.getThisServer().getOid());
                set.setName("SystemServer");
                set.setProperty("csTimeout", DSVIEW_SESSION_TIMEOUT);
                set.setProperty("csCert", Boolean.FALSE.toString());
                set.setProperty("csSSO", Boolean.FALSE.toString());
                set.setProperty("csMSAD", Boolean.FALSE.toString());
                set.setProperty("csRestrict", Boolean.FALSE.toString());
                set.setProperty("dialupTimeout", "120");
                set.setProperty("dialupAttempt", "120");
                set.setProperty("dialbackAttempt", "120");
                set.setProperty("dialupPrefix", "");
                set.setProperty("dialbackPhone", "");
                set.setProperty("dialbackPhoneDigital", "");
                set.setProperty("dialbackDigitalControllerMap", "");
                set.setProperty("dialbackOnHook", "4");
                set.setProperty("dialbackOnHookDigital", "2");
                set.setProperty("dialupFromIp", DialupService.getInstance().getStartIPRange());
                set.setProperty("dialupToIp", DialupService.getInstance().getEndIPRange());
                set.setProperty("proxyPort", "" + ProxyService.getPort());
                set.setProperty("proxyInv", "none");
                set.setProperty("oldProxyEnabled", "0");
                set.setProperty("spAccessProxyEnabled", "0");
                // The default session port range 10000 to 11000 is the range the proxy port check
                // in startAction tests against.
                set.setProperty("firstPortInRange", "10000");
                set.setProperty("lastPortInRange", "11000");
                set.setProperty("syslogPort", "" + SystemLogService.getInstance().getPort());
                set.setProperty("syslogStatus", "false");
                set.setProperty("dataloggingLocationLoginRequired","false");
                set.setProperty("dataloggingLocationUserName", "");
                set.setProperty("dataloggingLocationUserPassword", "");
                set.setProperty("byFrequency", "0");
                set.setProperty("bySize", "5");
                set.setProperty("numArchiveVersions", "5");
              	// The network port default is the HTTPS port currently configured.
              	set.setProperty("netPort", Integer.toString(HttpsConfiguration.instance().getConfiguredPort()));
            } else {
                // Domain records are owned by and target the user's active domain; scAllowed is
                // the only flag that defaults to true.
                set.setOwnerId(User.getThreadUser().getActiveDomainId());
                set.setTargetId(User.getThreadUser().getActiveDomainId());
                set.setName("SystemServer");
                set.setProperty("vsShared", Boolean.FALSE.toString());
                set.setProperty("vsViewIdentity", Boolean.FALSE.toString());
                set.setProperty("scAllowed", Boolean.TRUE.toString());
                set.setProperty("scAutomap", Boolean.FALSE.toString());
                set.setProperty("userSettableCertificate", Boolean.FALSE.toString());
                set.setProperty("userSettableSshKey", Boolean.FALSE.toString());
                set.setProperty("userCredentialCache", Boolean.FALSE.toString());
            }
            set.save(transaction);
        } catch (SQLException sqle) {
            transaction.setRollbackOnly();
            throw sqle;
        } finally {
            transaction.end();
        }
        return set;
    }

    /**
     * Method that will parse the action param field to create a Map of command
     * params
     */
    private Map parseActionParameter(ActionMapping map) {
        // Splits on ";" and then "=", so "checkboxFields=a,b;cmd=x.Y" maps checkboxFields to "a,b"
        // and cmd to "x.Y"; segments of two characters or fewer are skipped, and in "a=b=c" only
        // "b" is kept as the value.
        String szParam = map.getParameter();
        if (szParam != null) {
            HashMap hmCmds = new HashMap();
            String[] aszCmdList = szParam.split(";");
            String[] aszCmd;
            for (int n = 0; n < aszCmdList.length; n++) {
                if (aszCmdList[n].length() > 2) {
                    aszCmd = aszCmdList[n].split("=");
                    if (aszCmd.length > 0) {
                        hmCmds.put(aszCmd[0], aszCmd[1]);
                    }
                }
            }
            // A new map is built on every call, and startAction parses the same parameter twice,
            // once directly and once through buildCommand.
            return hmCmds;
        }
        return null;
    }

    /**
     * Method that will construct an InterfaceActionCommand object based on the
     * parameters set on the given ActionMapping's parameter setting
     */
    private InterfaceActionCommand buildCommand(ActionMapping am) {
        // The cmd value must be a fully qualified class name with a public no-argument constructor
        // that implements InterfaceActionCommand.
        Map cmdMap = parseActionParameter(am);
        if (cmdMap != null) {
            String szCmd = (String) cmdMap.get("cmd");
            if (szCmd != null) {
                try {
                    Trace.logInfo("ServerAction:buildCommand",
                            " Building InterfaceActionCommand : " + szCmd);
                    // Any failure, including a missing class or a class of the wrong type, is
                    // logged and returns null, which sends startAction down the default audit
                    // path.
                    return (InterfaceActionCommand) Class.forName(szCmd).newInstance();
                } catch (Exception ex) {
                    Trace.logError("ServerAction:buildCommand",
                            "Failed to build InterfaceActionCommand: " + szCmd, ex);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Used only for the modem form's display defaults; createSettings stores whatever the dialup
     * service returns without this fallback.
     */
    private String getStartIPRange() {
        String szStartIPRange = DialupService.getInstance().getStartIPRange();

        if ((szStartIPRange == null) || (szStartIPRange.length() == 0)) {
            return "10.0.0.1";
        } else {
            return szStartIPRange;
        }
    }

    /**
     * Same fallback rule as the start address, with its own fixed default.
     */
    private String getEndIPRange() {
        String szEndIPRange = DialupService.getInstance().getEndIPRange();

        if ((szEndIPRange == null) || (szEndIPRange.length() == 0)) {
            return "10.0.0.100";
        } else {
            return szEndIPRange;
        }
    }

    /**
     * Generates a CSR from this server's certificate and saves it to a file
     * in the user's home directory.
     *
     * @throws Exception
     */
    private void saveCSR() throws Exception {
        // The CSR is built from the public key of this server's current certificate and signed
        // with its stored private key.
        Trace.logInfo("ServerAction:saveCSR",
                "Creating PKCS10 object using public key of existing certificate");
        DSViewServer dsvsThisServer = DSViewServer.getThisServer();
        com.valtarex.dsview.server.model.Certificate certificate = dsvsThisServer
                .getCertificate();
        X509Certificate x509c = certificate.getX509Certificate();
        PKCS10 pkcs10Request;

        try {
            pkcs10Request = PKIHelper.generateCSR(x509c, certificate.getPrivateKey());
        } catch (IOException ex) {
            Trace.logError("ServerAction:save","IOException creating PKCS10 request", ex);
            // Only the message of the IOException is kept; the original is logged here, not
            // attached to the new exception.
            throw new Exception(ex.getMessage());
        }

        // The file is named after the server; a name that resolves to anything other than a direct
        // child of the canonical home directory, such as one containing "../", makes the check
        // throw before any file is opened.
        String szFileName = dsvsThisServer.getName() + ".p10";
        File fileHome = new File(System.getProperty("user.home")).getCanonicalFile();
        File fileCSR = new File(fileHome, szFileName).getCanonicalFile();
        if (!fileHome.equals(fileCSR.getParentFile())) {
            throw new IOException("CSR file name is not valid: " + szFileName);
        }
        // FileOutputStream replaces any existing file of the same name.
        FileOutputStream fos = new FileOutputStream(fileCSR);
        Trace.logInfo("ServerAction:saveCSR", "Writing CSR to file "
                + fileCSR.getPath());
        PrintStream ps = new PrintStream(fos);
        try {
            pkcs10Request.print(ps);
            ps.flush();
        } finally {
            // Closing the PrintStream also closes the underlying stream, so the second close has
            // nothing left to release.
            ps.close();
            fos.close();
        }
    }
}
