/*
 * Reports an add-on's operational status by asking its NMM Management Interface for a status map
 * and converting the map into an NmmOperationalStatus. createFeature builds an instance only when
 * the Nmm offers the "AddOn" feature interface and declares support for NmmManagementInterface;
 * otherwise it returns null. getOperationalStatus looks the management interface up again on every
 * call and reads three string entries from the returned map. It maps only the status string to an
 * int code. DSViewException failures are logged and rethrown through NmmExceptionHelper.
 */
package com.valtarex.dsview.server.nmms.nmmstatus;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationalStatus;
import com.valtarex.dsview.server.service.nmm.NmmStatusFeatureInterface;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MappingConstantsHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class AddOnNmmStatusSupport implements NmmStatusFeatureInterface
{
    private static final String TRACE_CONTEXT = "AddOnNmmStatusSupport";

    private static final String CNAME = "AddOnNmmStatusSupport";

    /**
     * A java.util.logging logger shared by all instances. Each message is prefixed with the Nmm's
     * string form and CNAME so that entries from different add-ons can be told apart.
     */
    private static final Logger M_LOGGER = Logger.getLogger( "dsview.sdk.nmmapi" );

    private Nmm m_nmm;

    private AddOnNmmStatusSupport()
    {
    }

    private AddOnNmmStatusSupport( Nmm nmm )
    {
        m_nmm = nmm;
    }

    public void init( Nmm nmm, Element interfaceElement ) throws ExceptionRequestFailed
    {
        Trace.logInfo( TRACE_CONTEXT, "init()" );
    }

    /**
     * The two checks run in order, and the "AddOn" interface is only tested for presence, not
     * stored.
     */
    public static NmmStatusFeatureInterface createFeature( Nmm nmm )
    {
        // get the add on feature support interface
        AddOnFeatureInterface aofi = (AddOnFeatureInterface) nmm.getFeatureInterface( "AddOn" );
        if ( aofi == null )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to create feature. Add-On Feature Interface not available." );

            return null;
        }

        // check that the NMM Management Interface is supported
        if ( !NmmInterfaceHelper.isInterfaceSupported( nmm, NmmManagementInterface.class.getName() ) )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to create feature. NMM Mangement Interface not available." );

            return null;
        }

        return new AddOnNmmStatusSupport( nmm );
    }

    public NmmOperationalStatus getOperationalStatus() throws NmmOperationException
    {
        try
        {
            M_LOGGER.log( Level.INFO, m_nmm + " (" + CNAME + ".getOperationalStatus): Start" );
            M_LOGGER.log( Level.INFO, m_nmm + " (" + CNAME + ".getOperationalStatus): Calling "
                    + "NmmManagementInterface.getOperationalStatus()" );
            // Looked up per call rather than cached at creation, so the state of the interface at
            // the time of the call decides the result.
            final NmmManagementInterface addOnNmmManagement = NmmInterfaceHelper.getNmmManagementInterface( m_nmm );

            Map map = null;
            // Without a management interface (the add-on was removed or is unavailable) there is no
            // status to read, which is reported as a missing interface.
            if ( addOnNmmManagement != null )
            {
                map = addOnNmmManagement.getOperationalStatus();
            }
            else
            {
                throw new NmmOperationException( NmmErrorCode.MISSING_INTERFACE );
            }

            // The three entries are expected to be Strings; any other type fails the cast with a
            // ClassCastException.
            String szStatus = (String) map.get( "AvctNmmOperationalStatus" );
            String szDetailedStatus = (String) map.get( "AvctNmmDetailedStatus" );
            String szDetailedStatusKey = (String) map.get( "AvctNmmDetailedStatusKey" );

            // Only the overall status is translated into a numeric code; the detailed text and its
            // key pass through unchanged.
            int nStatus = MappingConstantsHelper.mapNmmOperationalStatus( szStatus );

            M_LOGGER.log( Level.INFO, m_nmm + " (" + CNAME + ".getOperationalStatus): Completed" );

            return new NmmOperationalStatus( nStatus, szDetailedStatus, szDetailedStatusKey );
        }
        catch ( DSViewException de )
        {
            Trace.logError( TRACE_CONTEXT, "Problem getting NMM operational status for " + m_nmm.toString(), de );
            // Errors go to Trace with the full exception and to M_LOGGER at SEVERE with the
            // message as the {0} parameter, before conversion to an NmmOperationException.
            M_LOGGER.log( Level.SEVERE,
                    m_nmm + " (" + CNAME + ".getOperationalStatus): Getting NMM failed: {0} " + "", de.getMessage() );
            throw NmmExceptionHelper.nmmException( de );
        }
    }
}
