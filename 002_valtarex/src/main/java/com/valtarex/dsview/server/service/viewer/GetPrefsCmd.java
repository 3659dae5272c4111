/*
 * Answers a viewer preferences request: the type attribute picks the settings name, subclasses
 * supply the owner and target ids, and the matching stored Settings properties are written into
 * the reply as property elements. execute calls both id methods, then getPrefs, then addProperty
 * for a single key or for every entry, and ends with a status of 0.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

public abstract class GetPrefsCmd extends UnitCmd {
    @Override
    public void execute(InetAddress remoteAddr, Element request, Element reply) {
        String szType = request.getAttribute("type");
        String szViewer = "serial";
        // Any type other than video, compared case-insensitively, selects serial; a missing
        // attribute gives an empty string from DOM getAttribute and so also maps to viewer-serial.
        if (szType.equalsIgnoreCase("video")) {
            szViewer = "video";
        }
        String szName = "viewer-" + szViewer;

        Properties props = getPrefs(getSettingsOwnerId(request), getSettingsTargetId(request), szName);

        String szKey = XmlHelper.getChildValue(request, "key");
        // Without a key child every stored property is returned; with one, only that key, which
        // still gets a property element without a value when it is absent.
        if (szKey == null) {
            for (Iterator iter = props.entrySet().iterator(); iter.hasNext();) {
                Map.Entry me = (Map.Entry)iter.next();
                addProperty(reply, (String)me.getKey(), (String)me.getValue());
            }
        }
        else {
            addProperty(reply, szKey, props.getProperty(szKey));
        }
        XmlHelper.createChildValue(reply, "status", "0");
    }
    
    public abstract long getSettingsOwnerId(Element request);
    
    public abstract long getSettingsTargetId(Element request);
    
    /**
     * Looks up one Settings row by owner, target and name; no row or a database error gives empty
     * Properties, so callers never receive null.
     */
    protected Properties getPrefs(long lOwnerId, long lTargetId, String szName) {
        try {
            Settings settings = Settings.find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
               new Object[] { new Long(lOwnerId), new Long(lTargetId), szName });
            if (settings != null) {
                return settings.getProperties();
            }
        }
        catch (SQLException sqle) {
            Trace.logError("GetPrefsCmd:getPrefs", "DB Error", sqle);
        }
        return new Properties();
    }

    /**
     * Null keys are skipped; a null value still writes the key with no value child.
     */
    protected void addProperty(Element outer, String szKey, String szValue) {
        if (szKey != null) {
            Element elem = XmlHelper.createChildElement(outer, "property");

            XmlHelper.createChildValue(elem, "key", szKey);
            if (szValue != null) {
                XmlHelper.createChildValue(elem, "value", szValue);
            }
        }
    }
}
