/*
 * Decides whether a ServerProperties event concerns the server a listener asked about. The address
 * given to setAddress selects that server; until one is set, every ServerProperties event matches,
 * and getDataId pairs the filter with ServerPropertiesEvaluator.
 */
package com.valtarex.dsview.server.service.notification.properties;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.notification.Filter;
import com.valtarex.dsview.server.service.notification.NotificationListener;

/**
 * 
 * DSView notification framework related class in order to do the filter match 
 *
 */

public class ServerPropertiesFilter extends Filter {	

	private NotificationListener m_listener;
	private String m_szServerAddress;
	
	public ServerPropertiesFilter(NotificationListener listener){
		m_listener = listener;
	}
	
	public String getDataId() {
		return "com.valtarex.dsview.server.service.notification.properties.ServerProperties";
	}
	
	public void setAddress( String szAddress)
    {
    	m_szServerAddress = szAddress;
    }

	public boolean match(Object data) {
		
		if( !( data instanceof ServerProperties) ){
			return false;
		}
		
		// A null address means no server restriction.
		if( m_szServerAddress == null ){
			return true;
		}
		
		DSViewServer server = ((ServerProperties)data).getServer();
		
		// "localhost" is resolved by object id against this server; any other value must equal the
		// event server's primary address exactly, as String.equals compares case-sensitively.
		if( m_szServerAddress.equals("localhost") ){
			DSViewServer thisServer = DSViewServer.getThisServer();
			if( thisServer != null && (server.getOid() == thisServer.getOid()) )
				return true;
		}
		else{
			if( m_szServerAddress.equals( server.getPrimaryAddress() ) )
				return true;
		}
		return false;
	}
	
	public NotificationListener getListener() {
		return m_listener;
	}
}
