/*
 * Decides whether an EmailConfigProperties event concerns one of a listener's configured servers.
 * A caller builds the filter with its listener, then hands addresses to setAddressList; match
 * checks the event's server against that list, and getDataId returns the same properties class
 * name as EmailConfigEvaluator.
 */
package com.valtarex.dsview.server.service.notification.emailconfig;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.notification.Filter;
import com.valtarex.dsview.server.service.notification.NotificationListener;

import java.util.Collections;
import java.util.List;

/**
 * 
 * DSView notification framework related class in order to store user email config 
 * filter data
 *
 */

public class EmailConfigFilter extends Filter {

	private NotificationListener m_listener;
	private List m_addressList = Collections.EMPTY_LIST;

	public static final String TRACE_CONTEXT = "EmailConfigFilter";
	
	public EmailConfigFilter(NotificationListener listener){
		m_listener = listener;
	}
	
	public NotificationListener getListener() {
		return m_listener;
    }

	
	/**
	 * Null or empty input is ignored and the previous list stays, so a filter that never got
	 * addresses keeps the empty list and matches nothing.
	 */
	public void setAddressList( List addresses)
    {
    	if( addresses != null && addresses.size()>0){
    		m_addressList = addresses;
    	}    	
    }

	public boolean match(Object data) {
		
		if( !( data instanceof EmailConfigProperties) ){
			return false;
		}
		
		DSViewServer server = ((EmailConfigProperties)data).getServer();
		// The entry "localhost" is resolved by object id against this server rather than by
		// comparing address text.
		if( m_addressList.contains("localhost") ){
			DSViewServer thisServer = DSViewServer.getThisServer();
			
			if( thisServer != null && server.getOid() == thisServer.getOid() )
				return true;
		}
		if( m_addressList.contains( server.getPrimaryAddress() ) )
			return true;
		return false;
	}
	
	public String getDataId() {
		return "com.valtarex.dsview.server.service.notification.emailconfig.EmailConfigProperties";
	}
}
