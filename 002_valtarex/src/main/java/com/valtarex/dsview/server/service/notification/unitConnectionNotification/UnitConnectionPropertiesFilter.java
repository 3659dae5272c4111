/*
 * Decides by connection type whether a unit connection event reaches a listener. The constructor
 * takes a list of type names; match maps the event connection's type through TypeMapping's
 * CONNECTION_TYPE table and checks the resulting name against that list. An empty list accepts
 * everything, and getDataId pairs the filter with UnitConnectionPropertiesEvaluator.
 */
package com.valtarex.dsview.server.service.notification.unitConnectionNotification;

import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.notification.Filter;
import com.valtarex.dsview.server.service.notification.NotificationListener;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * 
 * DSView notification framework related class in order to do the filter match 
 *
 */
public class UnitConnectionPropertiesFilter extends Filter
{
	private NotificationListener m_listener;
	private List m_unitConnectionList;

    public static final String TRACE_CONTEXT = "UnitExtendedPropertiesFilter";
    
    /**
     * A null list is replaced by an empty one, which makes the filter match all data.
     */
    public UnitConnectionPropertiesFilter(NotificationListener listener, List filterList){
        m_listener = listener;
        m_unitConnectionList = filterList;
        if( m_unitConnectionList == null ){
            m_unitConnectionList = Collections.emptyList();
        }
    }
    public NotificationListener getListener(){
        return m_listener;
    }
	/*
	 * 
	 * @see com.valtarex.dsview.server.service.notification.Filter#match(java.lang.Object)
	 */
   	public boolean match( Object data ){
   	    boolean bMatch = false;
   	    
   	    // An empty list matches any object, even one that is not UnitConnectionProperties; type
   	    // and null checks apply only when the list has entries.
   	    if( m_unitConnectionList.isEmpty() ){
   	        bMatch = true;
   	    }
   	    else if( data instanceof UnitConnectionProperties ) {
   	        UnitConnectionProperties properties = (UnitConnectionProperties)data;
   	        UnitConnection uc = properties.getData();
   	        
   	        if( uc != null){
   	        	try{	
   	        		// For example, with the list ["X"], a connection whose type maps to "X"
   	        		// matches, while a type that maps to null or to another name does not.
   	        		String szType = TypeMapping.getTypeExtValue(TypeMapping.CONNECTION_TYPE, uc.getType());  	                
   	                if( szType != null && m_unitConnectionList.contains( szType ) ){
   	                    bMatch = true;
   	                }
   	            } 	            
   	            catch ( SQLException sqle ){
	                 // A failed type lookup is logged and the event counts as not matching.
	                 Trace.logError( "UnitConnectionPropertiesFilter:" + "match",  "Can't find TypeMapping of the UnitConnection " + uc.getType() );	                 
	            }
   	        }
   	        else{
   	            //  Currently, we send notifications for deleted objects, therefore, we
   	            //  need to make sure that when we receive a delete notification, the 
   	            //  element is not present prior to attempting to notify.
   	            if( properties.getEvent().equals( ModelListener.EVENT_DELETE ) ){
   	                // A null connection passes only for a delete event, without any type check;
   	                // any other event with a null connection is rejected.
   	                bMatch = true;
   	            }
   	        }
   	    }	    
	    return bMatch;
	}
	/*
	 * (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.notification.Filter#getDataId()
	 */
	public String getDataId(){
        return "com.valtarex.dsview.server.service.notification.unitConnectionNotification.UnitConnectionProperties";
    }
}
