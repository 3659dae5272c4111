/*
 * Stores viewer preferences sent in a request as a Settings record keyed by owner id, target id
 * and a name. execute picks the name from the request's type, asks the subclass for the owner and
 * target ids, and lets updatePrefs load or create the record, merge the request's properties into
 * it and save it. The reply gets a status child of 0 on success and 1 when a database error
 * occurred.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * The set-prefs command.
 * This command sets user/unit/global viewer settings.
 */
public abstract class SetPrefsCmd extends UnitCmd
{
    /** executes the request */
    public void execute(InetAddress remoteAddr, Element request, Element reply)
    {
        // Under DOM a missing attribute yields an empty string, so such a request falls to the
        // serial default.
        String szType = request.getAttribute("type");
        String szViewer = "serial";
        if(szType.equalsIgnoreCase("video"))
            szViewer = "video";
        // Example: type "VIDEO" gives "viewer-video", while any other value, such as "serial" or
        // "", gives "viewer-serial".
        String szName = "viewer-" + szViewer;
        int nStatus = 1;
        if (updatePrefs(getSettingsOwnerId(request), getSettingsTargetId(request), szName, request))
            nStatus = 0;
        XmlHelper.createChildValue(reply, "status", "" + nStatus);
    }

    /** retrieves the settings owner id */
    public abstract long getSettingsOwnerId(Element request);
    
    /** retrieves the settings target id */
    public abstract long getSettingsTargetId(Element request);

    /** sets the properties for the given name */
    private boolean updatePrefs(long lOwnerId, long lTargetId, String szName, Element request)
    {
        try
        {
            Settings settings = Settings.find(
                "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", 
                new Object[] { new Long(lOwnerId), new Long(lTargetId), szName } );
            
            // No record exists yet for this triple, so a fresh one gets the same three keys and a
            // later find will match it.
            if(settings == null)
            {
                settings = GlobalInjectService.getService(Settings.class);
                settings.setOwnerId(lOwnerId);
                settings.setTargetId(lTargetId);
                settings.setName(szName);
            }
            
            Properties props = settings.getProperties();
            if(props == null)
                props = new Properties();
            
            // Each property child is merged into the existing set: a missing key is skipped, a
            // missing value deletes the key, and otherwise the value replaces any old one; keys
            // the request does not name keep their stored values.
            Iterator iter = XmlHelper.getChildElements(request, "property").iterator();
            while(iter.hasNext())
            {
                Element elem = (Element)iter.next();
                String szKey = XmlHelper.getChildValue(elem, "key");
                String szValue = XmlHelper.getChildValue(elem, "value");
                if(szKey != null)
                {
                    if(szValue == null)
                        props.remove(szKey);
                    else
                        props.setProperty(szKey, szValue);
                }
            }
            settings.setProperties(props);
            settings.save();
            
            return true;
        }
        catch(SQLException sqle)
        {
            // The failure is only logged, and returning false makes execute report status 1.
            Trace.logError("SetPrefsCmd:updatePrefs", "DB Error", sqle);
            return false;
        }
    }
}
