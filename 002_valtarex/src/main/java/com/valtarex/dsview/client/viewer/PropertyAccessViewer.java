/*
 * Implements the viewer interface, but only the global preference methods do real work; the
 * session, power, window and per-user methods return fixed values. Global preferences live in one
 * Settings record, looked up by the domain id (used as both owner and target) and the name in
 * VIEWER_NAME. Reads fall back to an empty Properties when no record is found or the query fails.
 * Writes create the record through makeSettings when none is found, then save it, and return 0 on
 * success and 1 on a database error.
 */
package com.valtarex.dsview.client.viewer;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.lib.util.StringUtilities;

import java.awt.Window;
import java.sql.SQLException;
import java.util.Properties;

public class PropertyAccessViewer implements InterfaceViewer3
{
	/**
	 * Used for both lookup and creation, so the two agree; changing it means records saved under
	 * the old name are no longer found.
	 */
	private final String VIEWER_NAME = "viewer-video";
	/**
	 * Used as both owner id and target id of the settings record.
	 */
	private long domainOID;
	
	@Override
	public int init(Properties configProperties) {
		return 1;
	}

	@Override
	public void destroy() {
	}

	@Override
	public SessionStatus startSession(String szTargeId,  int nMode) {
		return null;
	}

	public SessionStatus startSession(String szTargetId, int nAdsapConnectionMode,
		String subToolType) {
		return null;
	}

	public int powerOn(String szTargetId){
		return 1;
	}

	public int powerOff(String szTargetId){
		return 1;
	}

	public int powerCycle(String szTargetId){
		return 1;
	}
	
	public int getPowerState(String szTargetId){
		return 0;
	}

	public void registerWindow(Window window, String szTitle, int nType){
	}
	
	public Properties getUserPreferences(){
		return new Properties();
	}
	
	public String getUserPreference(String szKey){
		return null;
	}
	
	public int setUserPreferences(Properties preferences){
		return 1;
	}
	
	public int setUserPreference(String szKey, String szValue){
		return 1;
	}
	
	public Properties getUserDevicePreferences(String szTargetId) {
		return new Properties();
	}

	public String getUserDevicePreference(String szTargetId, String szKey) {
		return null;
	}
	
	public String geDeviceKVMSequence(String szTargetId, String szKey) {
		return null;
	}   

	public int setUserDevicePreferences(String szTargetId, Properties preferences) {
		return 1;
	}

	public int setUserDevicePreference(String szTargetId, String szKey, String szValue) {
		return 1;
	}

	public String getDeviceKVMSequence(String szTargetId, String szKey) {
		return null;
	}        
	
	public PropertyAccessViewer() {
		// Takes the domain from the user bound to the current thread, so this constructor needs
		// such a user.
		this(User.getThreadUser().getActiveDomainId());
	}

	public PropertyAccessViewer(long domainOID) {
		this.domainOID = domainOID;
	}

	@Override
	public int logEvent(int nEventId, String[] aszParams) {
		Trace.logInfo("PropertyAccessViewer", "Event #" + nEventId + " w/ parms " + StringUtilities.arrayToString(aszParams));
		return 0;
	}

	/**
	 * A database error is logged and treated like a missing record, so callers cannot tell the two
	 * apart.
	 */
	public Properties getGlobalPreferences() {
        try {
            Settings settings = getSettings();
            if (settings != null) {
                return settings.getProperties();
            }
        } catch (SQLException sqle) {
            Trace.logError("GetPrefsCmd:getPrefs", "DB Error", sqle);
        }

        return new Properties();		
	}

	public String getGlobalPreference(String szKey) {
		Properties props = getGlobalPreferences();
		// get reads only this table, not any defaults, and toString turns a non-String value into
		// text.
		Object value = props.get(szKey);
		return value == null ? null : value.toString();
	}

	public int setGlobalPreferences(Properties preferences) {
        try {
            Settings settings = getSettings();
            // The first write for a domain creates the record; it is stored only by the save
            // below.
            if (settings == null) {
                settings = makeSettings();
            }
            // Replaces the whole property set, whereas setGlobalPreference changes a single key.
            settings.setProperties(preferences);
            settings.save();
        } catch (SQLException sqle) {
            Trace.logError("SetPrefsCmd:updatePrefs", "DB Error", sqle);
			return 1;
        }		
		return 0;
	}

	public int setGlobalPreference(String szKey, String szValue) {
        try {
            Settings settings = getSettings();
            if (settings == null) {
                settings = makeSettings();
            }
            // Properties rejects a null key or value with NullPointerException, which is not
            // caught here.
            settings.getProperties().setProperty(szKey, szValue);
            settings.save();
        } catch (SQLException sqle) {
            Trace.logError("SetPrefsCmd:updatePrefs", "DB Error", sqle);
			return 1;
        }		
		return 0;
	}

	private Settings getSettings() throws SQLException {
		// Boxed because the query parameters are passed as an Object array.
		Long OID = new Long(domainOID);
        Settings settings =
            Settings.find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", 
                new Object[] {OID, OID, VIEWER_NAME});
		return settings;
	}

	/**
	 * Builds an unsaved record keyed the same way getSettings searches, with an empty property
	 * set.
	 */
	private Settings makeSettings() {
		Settings settings = GlobalInjectService.getService(Settings.class);
		settings.setOwnerId(domainOID);
		settings.setTargetId(domainOID);
		settings.setName(VIEWER_NAME);
		settings.setProperties(new Properties());
		return settings;
	}
}
