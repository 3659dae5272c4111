/*
 * Supplies MIB access to AbstractMibDataSource by opening a fresh SNMP connection for each
 * getMibAccess call and keeping it per thread until releaseMibAccess. Opening first closes any
 * connection the thread still holds. Failures are classified by their deepest cause: an
 * IOException becomes NmmCommunicationException and anything else NmmOperationException.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmSnmpConnection;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.protocols.snmp.AbstractMibAccess;

import java.io.IOException;

public class SnmpMibDataSource
    extends AbstractMibDataSource
{
    /**
     * Per-thread storage, so concurrent threads using one instance each hold their own connection.
     */
    private ThreadLocal m_connection = new ThreadLocal();
    
    protected AbstractMibAccess getMibAccess( Unit unit )
    throws NmmOperationException
    {
        // Releasing first keeps a repeated getMibAccess without a matching release from leaving a
        // connection open.
        releaseMibAccess();
        NmmSnmpConnection conn = new NmmSnmpConnection();
        try
        {
            conn.openConnection( unit );

            // Stored only after the open succeeds, so a failed open leaves this thread's slot
            // empty, since the release above already cleared it.
            m_connection.set( conn );
            return ((NmmSnmpConnection)m_connection.get()).getMibAccess();
        }
        // sort out communication vs. operation exceptions by the root cause
        catch ( Exception ex )
        {
            Throwable t = ex;
            // Walks to the deepest cause; the self-reference check stops on a throwable whose
            // cause is itself.
            while ( ( t.getCause() != null ) && ( t.getCause() != t ) )
                t = t.getCause();
            
            if ( t instanceof IOException )
                throw new NmmCommunicationException( ex );
            
            throw new NmmOperationException( ex );
        }
    }

    protected void releaseMibAccess()
    throws NmmOperationException
    {
        NmmSnmpConnection conn = (NmmSnmpConnection)m_connection.get();
        
        try
        {
            // The slot is cleared before closing, so even if close throws, the connection is not
            // handed out again.
            m_connection.set( null );        
            if ( conn != null )
                conn.closeConnection();
        }
        catch ( Exception ex )
        {
            throw new NmmOperationException( ex );
        }        
    }    
    
}
