/*
 * Serves the page that shows and saves the power-management plugin's settings. init checks that
 * the plugin is present and ready and sets the navigation attributes. When the form is to be
 * filled, init calls initSettings, which loads the stored "PMPsettings" property blob or falls
 * back to defaults, copies the values onto the form, and stores the plugin's database oid in the
 * session. startAction reads that oid back, packs the submitted "properties" values into a
 * Properties object, and inserts or updates one row keyed by owner oid, this server's oid and
 * name, inside the shared transaction manager. After saving, startAction adds a power-management
 * notification and then either runs a command class named in the mapping parameter or writes an
 * audit entry. startAction therefore relies on initSettings having already run in the same
 * session.
 */
package com.valtarex.dsview.server.action.system.nmms;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.InterfaceActionCommand;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.PropertyTable;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.service.notification.Notification;
import com.valtarex.dsview.server.service.notification.NotificationException;
import com.valtarex.dsview.server.service.notification.NotificationFactory;
import com.valtarex.dsview.server.service.notification.powermanagement.PowerManagementProperties;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.TypeConversionHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Request handler to display and save the power management NMM settings
 */
public class NmmPowerAction extends AbstractDSViewAction {
    /**
     * The transaction manager is static and injected, so all instances share it. startAction
     * begins and ends it around the save, while initSettings passes it to its lookups without
     * calling begin itself.
     */
    @Inject protected static TransactionManager tranz;
    /**
     * This key has two uses: it reads each NMM's unique id through getId, and it names the session
     * attribute that holds the plugin's database oid as a string.
     */
    private static final String NMM_UNIQUE_ID = "uniqueId";
    
    /**
     * @return Returns a read rights rule that ensures the 'DOMAIN_SYSTEM_SETTINGS_VIEW' right
     */
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }
    
    // A convenience method to get the plugin.
    private Nmm getPowerPlugin() {
        // This stays null when no NMM matches or when the match is not ready, so callers cannot
        // tell "absent" from "not ready".
        Nmm nmm = null;
        // The power plugin is found by comparing each NMM's "uniqueId" with the id built from
        // "pmp" and "valtarex.com"; the same pair is used again in init and initSettings.
        String szPowerUniqueId = NmmHelper.getUniqueNmmId("pmp", "valtarex.com" );
        Nmm[] nmms = NmmFactory.getNmms();
        for (int i=0; i<nmms.length; i++) {
            Nmm aNmm = nmms[i];
            // The scan is linear and stops at the first match, so any later NMM with the same id
            // is ignored.
            if (aNmm.getId(NMM_UNIQUE_ID).equals(szPowerUniqueId)) {
                nmm = aNmm;
                break;
            }
        }
        // A matching plugin that reports itself not ready is dropped here, so init shows the same
        // disabled/not-licensed error as when no plugin exists.
        if ((nmm != null) && (!nmm.isNmmReady()))
            nmm = null;
        return(nmm);
    }

    /**
     * Intializes the action
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors,
     *      javax.servlet.http.HttpServletRequest, boolean)
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {
        // The form is cast before any check, so this action only works with a DynaActionForm
        // mapping.
        DynaActionForm daf = (DynaActionForm) form;
        Nmm nmm = getPowerPlugin();
        // Without a ready power plugin, only the global error and the in-error mark are set, and
        // no navigation or settings attributes are produced.
        if (nmm == null) {
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unit.powermanagement.disablednotlicensed"));
            markInError(request);
            return;
        }
        String szUniqueId = NmmHelper.getUniqueNmmId("pmp", "valtarex.com");
        // The plugin's stored properties supply the display name ("nmmName") for the single
        // breadcrumb entry built next.
        Properties nmmProps = NmmService.getInstance().getNmmProperties(szUniqueId);
        ArrayList<NavResource> rlist = new ArrayList<NavResource>();
        rlist.add(new NavResource("system.nmms.nmm.settings", szUniqueId, nmmProps.getProperty("nmmName")));
        request.setAttribute("nmmName", rlist);
        request.setAttribute("navLocation", "system.nmms.nmm.settings");

        // When the form is not being initialized, only the navigation attributes are set and the
        // form keeps whatever values it already holds.
        if (bInitializeForm == false)
        {
        	return;
        }

        try
        {
            String szFormName = mapping.getName();
            // Besides building the Settings, initSettings writes the plugin oid into the session,
            // which the later save in startAction depends on.
            Settings set = initSettings(request, szFormName, daf, errors);
            // The same Settings object reaches the view twice: as the "settings" request attribute
            // and through the copy onto the form below.
            request.setAttribute("settings", set);

            if (bInitializeForm == true && form != null)
            {
                try
                {
                    // BeanUtils copies each readable Settings property onto the form property of
                    // the same name. Copy failures are only logged and add no user-facing error.
                    BeanUtils.copyProperties(daf, set);
                } 
                catch (IllegalAccessException iae)
                {
                    Trace.logError("NmmPowerAction:init", "Could not copy properties from Settings to form.", iae);
                }
                catch (InvocationTargetException ite)
                {
                    Trace.logError("NmmPowerAction:init", "Could not copy properties from Settings to form.", ite);
                }
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("NmmPowerAction:init", "(NmmPowerAction) Failed to initialize action", sqle);
            // Database failures show the generic "errors.db" message and leave the form as it was.
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
        }
    }

    /**
     * Saves the NMM general settings.
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;
        try
        {
            // Get the Power NMM's oid.
            HttpSession session = request.getSession(false);
            String szNmmOid = (String) session.getAttribute(NMM_UNIQUE_ID);
            // The oid was stored as a decimal string by initSettings. The session is fetched with
            // create=false, so this line needs a session and attribute made earlier.
            long lNmmOid = Long.parseLong(szNmmOid);
            
            // These three fields fall back when the form holds null: the login flag saves as
            // "false" and the user name and password as empty strings. initSettings, by contrast,
            // displays "true" when no login flag is stored.
            String szLoginRequired = 
                (daf.get("properties", "powerManagementArchiveLocationLoginRequired") == null ? "false" : daf.get("properties", "powerManagementArchiveLocationLoginRequired").toString());
            String szUserName = 
                (daf.get("properties", "powerManagementArchiveLocationUserName") == null ? "" : daf.get("properties", "powerManagementArchiveLocationUserName").toString());
            String szPassword = 
                (daf.get("properties", "powerManagementArchiveLocationUserPassword") == null ? "" : daf.get("properties", "powerManagementArchiveLocationUserPassword").toString());
            
            // These five fields have no null fallback, unlike the three above, so the form is
            // expected to supply all of them.
            String szInterval = daf.get("properties", "powerManagementArchiveInterval").toString();
            String szTemperature = daf.get("properties", "powerManagementNomenclatureTemp").toString();
            String sz3phase = daf.get("properties", "powerManagementNomenclature3Phase").toString();
            String szCurrency = daf.get("properties", "powerManagementNomenclatureCurrency").toString();
            String szCollectorInterval = daf.get("properties", "powerManagementCollectorInterval").toString();
            
            Properties props = new Properties();
            HashMap<String, String> hmPowerManagementProps = new HashMap<String, String>();
            
            // The whole Properties object is serialized and replaces the stored value, so keys not
            // set here are not carried over from the earlier record.
            props.setProperty("powerManagementArchiveLocationLoginRequired", szLoginRequired);
            props.setProperty("powerManagementArchiveLocationUserName", szUserName);
            props.setProperty("powerManagementArchiveLocationUserPassword", szPassword);
            props.setProperty("powerManagementArchiveInterval", szInterval);
            props.setProperty("powerManagementNomenclatureTemp", szTemperature);
            props.setProperty("powerManagementNomenclature3Phase", sz3phase);
            props.setProperty("powerManagementNomenclatureCurrency", szCurrency);
            props.setProperty("powerManagementCollectorInterval", szCollectorInterval);
            
            // The finally block ends this transaction on every exit path. An SQLException marks it
            // rollback-only before it ends.
            tranz.begin();
            try {
                // it is saved to the PropertyTable database table
                
                boolean recExists = false;
                
                // This injected PropertyTable serves only as a probe. Its owner, target and name
                // form the key that isExist checks.
                PropertyTable instance = GlobalInjectService.getService(PropertyTable.class);
                instance.setName("PMPsettings");
                instance.setOwnerId(lNmmOid);
                instance.setTargetId(DSViewServer.getThisServer().getOid());
                recExists = instance.isExist(tranz);
                if(recExists)
                {
                    Object[] obj = new Object[3];
                    // If it already exists, the record is retrieved with PropertyTable#find() 
                    // and only the value is changed.
                    PropertyTable propTable = PropertyTable.find(lNmmOid);
                    // The where clause matches the same three-part key as the probe. For example,
                    // it uses owner = plugin oid, target = this server's oid and name
                    // "PMPsettings", so the update hits the row just detected.
                    String whereClause = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?"; 
                    obj[0] = new Long(lNmmOid);
                    obj[1] = new Long(DSViewServer.getThisServer().getOid());
                    obj[2] = "PMPsettings";
                    propTable = PropertyTable.find(tranz, whereClause, obj);
                    // If find returns no row despite the existence check, nothing is saved and no
                    // error is raised.
                    if (propTable != null) {
                        propTable.setValue(TypeConversionHelper.asByteArray(props));
                        propTable.save(tranz);
                    }
                }
                else
                {
                    // In the insert path, a new row gets the same three-part key plus the
                    // serialized properties.
                    PropertyTable prop = GlobalInjectService.getService(PropertyTable.class);
                    prop.setOwnerId(lNmmOid);
                    prop.setTargetId(DSViewServer.getThisServer().getOid());
                    prop.setName("PMPsettings");
                    prop.setValue(TypeConversionHelper.asByteArray(props));
                    prop.save(tranz);               
                }

                // Send a notification of the possible change in Power Management
                // Plugin properties.
                notifyPowerManagementPropertiesChange();
                // It's possible to have an interface action command in the action
                // mapping parameter.  Build it from the parameter and execute it,
                // if existent.
                InterfaceActionCommand iacCommand = buildCommand(mapping);
                if (iacCommand != null)
                {
                    // A command to execute was found and built, execute it.
                    iacCommand.execCommand(mapping, form, request, errors, null);
                }
                else
                {
                    // This is a normal save properties operation.  Set an audit log.
                    String szLogMsg = "$system.server.powermanagement.msg.update$";
                    // The audit entry records the current thread user's name together with the
                    // fixed message key.
                    AuditLogService.log(AuditEvent.PLUGIN_CONFIGURATION_UPDATE, 
                        User.getThreadUser().getName(), new String[] {szLogMsg});
                }
            }
            catch (ExceptionRequestFailed erf)
            {
                // This path only logs; setRollbackOnly is not called, so the rows saved above are
                // not marked for rollback.
                Trace.logError("NmmPowerAction:startAction", "Failed to execute IActionCommand", erf);
            }
        }
        catch (SQLException sqle)
        {
            // Marking the transaction rollback-only here means the finally block's end call runs
            // with that flag set.
            tranz.setRollbackOnly();
            Trace.logError("NmmPowerAction:startAction", "NmmPowerAction request failed.", sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
        }
        finally
        {
            tranz.end();
        }

        // Success and failure both return to the input page, and any errors travel in the
        // ActionErrors.
        return mapping.getInputForward();
    }

    /**
     * Initializes the Settings object with the saved NMM general properties.
     * @param request The HttpServletRequest from which we can get the NMM
     * uniqueId.  The uniqueId is added to the session.
     * @param szFormName
     * @param daf
     * @param errors
     */
    private synchronized Settings initSettings(HttpServletRequest request, String szFormName, DynaActionForm daf, ActionErrors errors)
        throws SQLException
    {
        // First check if properties have been previously saved in the PropertyTable
        // database.
        Settings set = null;
        // Holds the three where-clause parameters in order: owner oid, target oid, name.
        Object[] obj = new Object[3];
        Properties prop = null;
        
        try
        {
            // The Settings object is created before the lookup. If the NMM definition is not
            // found, this object is returned with no properties set.
            set = GlobalInjectService.getService(Settings.class);
            // First, get the NMM from the database.
            NmmDefinition nmm = NmmDefinition.findByNmmAndDomainName(tranz, "pmp",
                "valtarex.com");
            if (nmm != null)
            {
                // The NMM definition was found, get the default values for the
                // general settings.
                Long nmmOid = nmm.getOid();
                // Also save the nmm unique identification to the session.
                // Used as an action flag.
                HttpSession session = request.getSession(true);
                // The session is created if it does not exist yet. The oid is stored as a decimal
                // string, which startAction parses back with Long.parseLong.
                session.setAttribute(NMM_UNIQUE_ID, nmmOid.toString());
                
                // Retrive the values form the database if a record can be found. Else display
                //   the defaults.
                String whereClause = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?"; 
                obj[0] = nmmOid;
                obj[1] = new Long(DSViewServer.getThisServer().getOid());
                obj[2] = "PMPsettings";
                // A null result means nothing has been saved yet. prop then stays null and every
                // field below takes its default.
                PropertyTable propTable = PropertyTable.find(tranz, whereClause, obj);
                // The stored bytes are converted back into a Properties object through the class
                // looked up for "avctJavaProperties". A ClassNotFoundException on this path is
                // reported below as "errors.db".
                Class returnTypeClass = TypeConversionHelper.getReturnTypeClazz("avctJavaProperties"); 
                if (propTable != null) {
                    prop = (Properties)TypeConversionHelper.asObject(propTable.getValue(),returnTypeClass);            
                }
                
                // Location display
                String szLocation = new String();
                // Each field below follows the same pattern: read it from the stored properties
                // when they exist, and use a default when the value is null or empty.
                if(prop != null) {
                    szLocation = prop.getProperty("powerManagementArchiveLocation");
                }
                if(szLocation == null || szLocation.isEmpty()) {
                    // the property was not found in the database and   
                    //  it is going to be set to its default value
                    
                    // default location is "../powerarchive"
                    File fileDefault = new File("../powerarchive");
                    try {
                        // The canonical path resolves "../powerarchive" against the working
                        // directory. For example, a working directory of /opt/app/bin gives
                        // /opt/app/powerarchive.
                        String szFilePath = fileDefault.getCanonicalPath();
                        set.setProperty("powerManagementArchiveLocation", szFilePath);
                    }
                    catch (IOException ioe) {
                        Trace.logError("NmmPowerAction:initSettings", "Unable to get canonical path", ioe);
                        // The absolute path keeps the ".." unresolved, so the same example gives
                        // /opt/app/bin/../powerarchive.
                        set.setProperty("powerManagementArchiveLocation", fileDefault.getAbsolutePath());
                    }
                }
                else {
                    // the property was found in the database
                    set.setProperty("powerManagementArchiveLocation", szLocation);
                }
                
                // Archive Location Login Settings
                //   Login required
                String szLoginRequired = new String();
                if(prop != null) {
                    szLoginRequired = prop.getProperty("powerManagementArchiveLocationLoginRequired");
                }
                if(szLoginRequired == null || szLoginRequired.isEmpty()) {
                    // When no login flag is stored, the display default is "true".
                    szLoginRequired = "true";
                }
                set.setProperty("powerManagementArchiveLocationLoginRequired", szLoginRequired);
                
                //   User Name
                String szUserName = new String();
                if(prop != null) {
                    szUserName = prop.getProperty("powerManagementArchiveLocationUserName");
                }
                if(szUserName == null || szUserName.isEmpty()) {
                    // This only turns a null into an empty string, so the user name shows as blank
                    // when none was stored.
                    szUserName = "";
                }
                set.setProperty("powerManagementArchiveLocationUserName", szUserName);
                
                //   Password
                String szPassword = new String();
                if(prop != null) {
                    szPassword = prop.getProperty("powerManagementArchiveLocationUserPassword");
                }
                if(szPassword == null || szPassword.isEmpty()) {
                    // The password follows the same rule: a null becomes an empty string for
                    // display.
                    szPassword = "";
                }
                set.setProperty("powerManagementArchiveLocationUserPassword", szPassword);
                // end Archive Location Login Settings
                
                // Archive Interval display. Default is 6.
                String szArchiveInterval = new String();
                if(prop != null) {
                    szArchiveInterval = prop.getProperty("powerManagementArchiveInterval");
                }
                if(szArchiveInterval == null || szArchiveInterval.isEmpty()) {
                    // When no archive interval is stored, it is displayed as "6".
                    szArchiveInterval = new String("6");
                }
                set.setProperty("powerManagementArchiveInterval", szArchiveInterval);

                // Power nomenclature display
                // Temperature. default is Fahrenheit
                String szTemperature = new String();
                if(prop != null) {
                    szTemperature = prop.getProperty("powerManagementNomenclatureTemp");
                }
                if(szTemperature == null || szTemperature.isEmpty()) {
                    // When no temperature unit is stored, "Fahrenheit" is used.
                    szTemperature = new String("Fahrenheit");
                }
                set.setProperty("powerManagementNomenclatureTemp", szTemperature);
                // 3 phase. default is A-B-C
                String sz3phase = new String();
                if(prop != null) {
                    sz3phase = prop.getProperty("powerManagementNomenclature3Phase");
                }
                if(sz3phase == null || sz3phase.isEmpty()) {
                    // When no phase naming is stored, "A-B-C" is used.
                    sz3phase = new String("A-B-C");
                }
                set.setProperty("powerManagementNomenclature3Phase", sz3phase);
                // Currency. default is USD
                String szCurrency = new String();
                if(prop != null) {
                    szCurrency = prop.getProperty("powerManagementNomenclatureCurrency");
                }
                if(szCurrency == null || szCurrency.isEmpty()) {
                    // When no currency is stored, "USD" is used.
                    szCurrency = new String("USD");
                }
                set.setProperty("powerManagementNomenclatureCurrency", szCurrency);

                // Collector interval display. Default is 5.
                String szCollectorInterval = new String();
                if(prop != null) {
                    szCollectorInterval = prop.getProperty("powerManagementCollectorInterval");
                }
                if(szCollectorInterval == null || szCollectorInterval.isEmpty()) {
                    // When no collector interval is stored, it is displayed as "5".
                    szCollectorInterval = new String("5");
                }
                set.setProperty("powerManagementCollectorInterval", szCollectorInterval);
            }
            else
            {
                // A missing definition is only logged. No user error is added and the session oid
                // is not stored on this path.
                Trace.logError("NmmPowerAction:initSettings", "could not get the NMM from the NMM_Definition table");
            }
        } catch (SQLException sqle) {
            Trace.logError("NmmPowerAction:initSettings", "(NmmPowerAction) Failure accessing the DSView database", sqle);
            // The error is reported and swallowed, so the caller still receives the Settings with
            // whatever was set before the failure.
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
        } catch (ClassNotFoundException e) {
            Trace.logError("NmmPowerAction:initSettings", "(NmmPowerAction) ClassNotFoundException accessing the DSView database", e);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
        }
        // The returned Settings can be partly filled after any of the handled failures above.
        return set;
    }
    
    /**
     * Turns the mapping parameter into a key/value map by splitting on ";" and then on "=". For
     * example, "cmd=a.B;x=1" gives {cmd=a.B, x=1}. It returns null when the mapping has no
     * parameter and a possibly empty map otherwise, and for a repeated key the later entry wins.
     */
    private Map parseActionParameter(ActionMapping map)
    {
        String szParam = map.getParameter();
        if (szParam != null)
        {
            HashMap hmCmds = new HashMap();
            String[] aszCmdList = szParam.split(";");
            for (int n=0; n<aszCmdList.length; n++)
            {
                // A piece needs at least three characters to hold a key, "=" and a value, so
                // shorter pieces are skipped.
                if (aszCmdList[n].length() > 2)
                {
                    // Have a command and value, attempt its' retrieval.
                    String[] aszCmd = aszCmdList[n].split("=");
                    // A piece such as "x=" splits into a single element and is skipped. For
                    // "k=a=b", only "a" is kept as the value.
                    if (aszCmd.length > 1)
                    {
                        // The command is at index 0, the value at index 1.
                        hmCmds.put(aszCmd[0], aszCmd[1]);
                    }
                }
            }
            return hmCmds;
        }
        return null;
    }
    
    /**
     * Only the "cmd" key is used. Its value is loaded as a class name and built with the
     * no-argument constructor. Any failure, including a class that is not an
     * InterfaceActionCommand, is logged and gives null, which makes startAction write the audit
     * entry instead.
     */
    private InterfaceActionCommand buildCommand(ActionMapping am)
    {
        Map cmdMap = parseActionParameter(am);
        
        if (cmdMap != null)
        {
            String szCmd = (String)cmdMap.get("cmd");
            if (szCmd != null)
            {
                try
                {
                    Trace.logInfo("NmmPowerAction:buildCommand", " Building InterfaceActionCommand : " + szCmd);
                    return (InterfaceActionCommand) Class.forName(szCmd).newInstance();
                }
                catch (Exception ex)
                {
                    Trace.logError("NmmPowerAction:buildCommand",
                        "Failed to build InterfaceActionCommand: " + szCmd, ex);
                }
            }
        }
        return null;
    }
    
    /**
     * Creates the PowerManagementProperties object and adds it to a
     * notification to announce a change in the power management
     * properties.
     */
    private void notifyPowerManagementPropertiesChange()
    {
        // A notification is taken from the factory and given a newly built
        // PowerManagementProperties as data. A NotificationException is only logged and does not
        // affect the save.
        Notification notification = NotificationFactory.getNotification();
        try
        {
            DSViewServer dsViewServer = DSViewServer.getThisServer();
            PowerManagementProperties pmp = new PowerManagementProperties();
            notification.addData(pmp);
        }
        catch (NotificationException ne)
        {
            // The log tag names startAction, the method that calls this one.
            Trace.logError("NmmPowerAction:startAction", "Form Power Setting action sends notification failure", ne);
        }
    }
}
