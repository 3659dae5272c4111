/*
 * Wraps a unit connection change as notification data. The three-argument constructor looks the
 * connection up by object id at once and keeps it with its user-side and target-side units, the
 * event name and a sequence number. getNotificationData later turns that snapshot into an
 * unmodifiable map, converting the connection through NmmConnectionHelper with the injected
 * TransactionManager. Database errors during lookup and errors during conversion are logged and
 * only leave data out of the map.
 */
package com.valtarex.dsview.server.service.notification.unitConnectionNotification;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.notification.NotificationProperties;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UnitConnectionProperties implements NotificationProperties{
    
	protected TransactionManager transaction;
	
    private UnitConnection m_unitConnection;
    private String m_szEvent;
    private Unit m_aEndUnit;
    private Unit m_zEndUnit;
    private Long m_lUCOid;
    private final long m_lSequenceID;   
    
    /**
     * With this constructor connection, event and oid stay null and the sequence number is 0, so
     * getNotificationData yields null AvctOid and AvctEventName entries and no AvctConnection.
     */
    public UnitConnectionProperties(){
        m_lSequenceID = 0;
        transaction = GlobalInjectService.getService(TransactionManager.class);
    }
    
    /**
     * lOid must not be null because evaluateData unboxes it; the lookup does not use transaction,
     * so it can run before transaction is assigned.
     */
    public UnitConnectionProperties(Long lOid, String szEvent, long lSequenceID){
        m_lSequenceID = lSequenceID; 
        evaluateData(lOid);
        m_szEvent = szEvent;
        transaction = GlobalInjectService.getService(TransactionManager.class);
    }
    
    public String getEvent(){
        return m_szEvent;
    }
    
    private void evaluateData(Long lOid)
    {
        m_lUCOid = lOid;
        try
        {
            // If find returns null or throws SQLException, m_unitConnection stays null and both
            // units stay unset, which later drops AvctConnection from the notification map.
            m_unitConnection = UnitConnection.find(lOid.longValue());
            if (m_unitConnection != null)
            {
                m_aEndUnit = m_unitConnection.getUserSideUnit();
                m_zEndUnit = m_unitConnection.getTargetSideUnit();
            }    
        }
        catch (SQLException sqle)
        {
            Trace.logInfo( "UnitConnectionProperties:setData", "database exception " + sqle.getMessage() );
        }    	
    }

    
    public UnitConnection getData()
    {
    	return m_unitConnection;
    }
    
    public Map getNotificationData(Nmm nmm)
    {
        Map map = new HashMap();
        if (m_unitConnection != null )
        {
            Map connectionMap = getUnitConnectionMap( m_unitConnection, nmm );
            map.put( "AvctConnection", connectionMap);            
        }
        // These three keys are always written, with null values allowed by HashMap; the primitive
        // sequence number is autoboxed to Long.
        map.put( "AvctOid", m_lUCOid);
        map.put( "AvctEventName", m_szEvent);
        map.put( "avctNotificationSequenceNumber", m_lSequenceID);
        return Collections.unmodifiableMap( map );		
    }
 
    private Map getUnitConnectionMap( UnitConnection unitConnection, Nmm nmm)
    {
        // Starts as an empty map, so a conversion error leaves AvctConnection mapped to an empty
        // map rather than omitted.
        Map map = Collections.emptyMap();
        try
        {
            if( unitConnection != null )
            {
                map = NmmConnectionHelper.convertUnitConnection(transaction, nmm, unitConnection );
            }            
        }
        catch( NmmOperationException nmmOE ){
            Trace.logInfo( "UnitConnectionProperties: getUnitConnectionMap", "NmmOperationException:" + nmmOE.getMessage() );
        }
        catch ( Exception sqle ){
            Trace.logInfo( "UnitConnectionProperties: getUnitConnectionMap", "Database connection exception:" + sqle.getMessage() );
        }
        
        return map;
    }
    
    public String getClassification()
    {
        return "avctUnitConnectionFilter";
    }
}
