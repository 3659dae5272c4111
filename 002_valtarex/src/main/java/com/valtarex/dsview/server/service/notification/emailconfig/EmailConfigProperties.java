package com.valtarex.dsview.server.service.notification.emailconfig;

import com.valtarex.dsview.server.model.DSViewServer;

/**
 * 
 * DSView notification framework related class in order to notify the 
 * system event happened
 *
 */

public class EmailConfigProperties {

	private DSViewServer m_dsviewServer;
	
	/**
	 * Holds the server whose email configuration changed; it is matched by EmailConfigFilter.
	 */
	public EmailConfigProperties(DSViewServer server){
		m_dsviewServer = server;
	}
	
	public DSViewServer getServer()
    {
        return m_dsviewServer;
    }
}
