package com.valtarex.dsview.server.service.notification.properties;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;

/**
 * 
 * DSView notification framework related class in order to notify system events happened 
 * to a data server.
 *
 */

public class ServerProperties {

	private DSViewServer m_dsviewServer;
	private Settings m_settings;
	/**
	 * The sequence id is stored but has no getter.
	 */
	private final long m_lSequenceId;
	
	/**
	 * Server and settings are kept as given with no null checks.
	 */
	public ServerProperties(DSViewServer server, Settings settings, long lSequenceId){
		m_dsviewServer = server;
		m_settings = settings;
		m_lSequenceId = lSequenceId;
	}
	
	public DSViewServer getServer()
    {
        return m_dsviewServer;
    }
    
    public Settings getSettings() {
		return m_settings;
	}
}
