/*
 * Loads the "StatusBillboard" settings owned by and targeting the thread user, and builds a new,
 * unsaved object with empty properties when none exist. When both a nonempty filter and a nonempty
 * interval are passed, it stores them and saves. It then answers with the current filter and
 * interval, substituting "1" and "3" for missing values.
 */
package com.valtarex.dsview.server.xmlhttp.units.units;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * UnitStatusSettings
 * Provides ability to set the interval and filter used by the status billboard
 * 
 */
public class UnitStatusSettings
{
    /** trace constant */
    private static final String TRACE_CONTEXT = "UnitStatusSettings";
    public static final String KEY_UNIT_STATUS_SETTING_FILTER = "filter";
    public static final String KEY_UNIT_STATUS_SETTING_INTERVAL = "interval";
    
    public static Element request(Element eParams) throws CredentialException, IOException
    {
        Trace.logInfo(TRACE_CONTEXT, "Entry.");
        try
        {
            User user = User.getThreadUser();
            Trace.logInfo(TRACE_CONTEXT, "Get Settings for user " + user.getName());
            Settings settings = Settings.findByOwnerAndTargetAndName(user, user, 
                "StatusBillboard");
            // A settings object built here is only persisted if the update branch below saves it,
            // so a read-only request with no stored settings writes nothing.
            if (settings == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "No Settings found for user");
                // none found, so lets create some blank ones
                settings = GlobalInjectService.getService(Settings.class);
                settings.setUser(user);
                settings.setTargetUser(user);
                settings.setName("StatusBillboard");
                settings.setProperties(new Properties());
            }
            Properties properties = settings.getProperties();
            if (null != eParams)
            {
                // Set settings.
                Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
                String szFilter = XmlHelper.getChildValue(eParams, KEY_UNIT_STATUS_SETTING_FILTER);
                String szInterval = XmlHelper.getChildValue(eParams, KEY_UNIT_STATUS_SETTING_INTERVAL);
                // Both values must be present; a request carrying only one of them changes nothing
                // and saves nothing. Neither value is checked to be a number before it is stored.
                if ((szFilter != null && szFilter.length() > 0) &&
                    (szInterval != null && szInterval.length() > 0))
                {
                    Trace.logInfo(TRACE_CONTEXT, "Parameters: filter=" + szFilter + " interval=" + szInterval);
                    properties.setProperty(KEY_UNIT_STATUS_SETTING_FILTER, szFilter);
                    properties.setProperty(KEY_UNIT_STATUS_SETTING_INTERVAL, szInterval);
                    settings.setProperties(properties);
                    settings.save();
                }
            }
            // Read after the optional update, so the response echoes values that were just saved.
            String szFilter = properties.getProperty(KEY_UNIT_STATUS_SETTING_FILTER);
            String szInterval = properties.getProperty(KEY_UNIT_STATUS_SETTING_INTERVAL);
            // The defaults appear only in the response and are never written to the stored
            // properties.
            if (szFilter == null || szFilter.length() < 1)
                szFilter = "1"; // display units with active status by default
            if (szInterval == null || szInterval.length() < 1)
                szInterval = "3"; // default status check interval
            
            Trace.logInfo(TRACE_CONTEXT, "Create blank XML document");
            Document doc = XmlHelper.createDocument("root");
            XmlHelper.createChildValue(doc.getDocumentElement(), 
                KEY_UNIT_STATUS_SETTING_FILTER, szFilter);
            XmlHelper.createChildValue(doc.getDocumentElement(), 
                KEY_UNIT_STATUS_SETTING_INTERVAL, szInterval);

            Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with unit status settings");
            return doc.getDocumentElement();
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "SQL ERROR " + sqle.getMessage());
            // Failures from the settings lookup or save reach the caller as an IOException with
            // only the SQL message.
            throw new IOException(sqle.getMessage());
        }
    }
}
