/*
 * Exposes an add-on's requirements data through the NMM requirements feature interface; the only
 * accessor here returns the minimum version. createFeature fetches the Requirements object once
 * from the Nmm's "AddOn" feature interface. It returns an instance only when that data is present,
 * and otherwise logs the reason and returns null. getMinimumVersion then reads the stored object
 * on each call.
 */
package com.valtarex.dsview.server.nmms.nmmrequirements;

import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmRequirementsFeatureInterface;
import com.valtarex.dsview.server.util.nmm.Requirements;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

public class AddOnNmmRequirementsSupport implements NmmRequirementsFeatureInterface
{
    // debugging and tracing
    private static final String TRACE_CONTEXT = "AddOnNmmRequirementsSupport";

    private Nmm m_nmm;

    /**
     * Non-null whenever the instance was built by createFeature, which is why getMinimumVersion
     * dereferences it without a check.
     */
    private Requirements m_requirements;

    /*
     * Instances are created through the 'createFeature' method.
     */
    private AddOnNmmRequirementsSupport()
    {
    }

    private AddOnNmmRequirementsSupport( Nmm nmm, Requirements requirements )
    {
        m_nmm = nmm;
        m_requirements = requirements;
    }

    /**
     * Only traces the call; the requirements are already loaded by createFeature.
     */
    public void init( Nmm nmm, Element interfaceElement ) throws ExceptionRequestFailed
    {
        Trace.logInfo( TRACE_CONTEXT, "init()" );
    }

    /**
     * Returns null when the "AddOn" interface is missing, when reading the data throws
     * NmmOperationException, or when the data is null, so callers must check for null.
     */
    public static NmmRequirementsFeatureInterface createFeature( Nmm nmm )
    {
        // get the add on feature support interface
        AddOnFeatureInterface aofi = (AddOnFeatureInterface) nmm.getFeatureInterface( "AddOn" );
        if ( aofi == null )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to create feature. Add-On Feature Interface not available." );

            return null;
        }

        Requirements requirements = null;
        try
        {
            requirements = aofi.getRequirementsData();
        }
        catch ( NmmOperationException noe )
        {
            // The exception is logged with its cause and reported to the caller only as a null
            // result.
            Trace.logError( TRACE_CONTEXT, "Unable to create feature. Unable to get requirements data", noe );
            return null;
        }

        if ( requirements == null )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to create feature. No Requirements data available." );
            return null;
        }

        return new AddOnNmmRequirementsSupport( nmm, requirements );
    }

    /**************************************************************************************/
    /* NMM Requirements attributes */
    /**************************************************************************************/

    public String getMinimumVersion() throws NmmOperationException
    {
        // Returns the value stored under "avctMinimumVersion" as it is, with no parsing or
        // default.
        return m_requirements.getRequirement( "avctMinimumVersion" );
    }
}
