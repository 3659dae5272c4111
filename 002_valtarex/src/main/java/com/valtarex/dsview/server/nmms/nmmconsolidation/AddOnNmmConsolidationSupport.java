/*
 * Supplies the list of Nmms to consolidate by drawing on data held by the same Nmm's "AddOn"
 * feature. createFeature builds an instance only when that feature exists, returns its data
 * without error, and the data is non-null. Otherwise it logs and returns null, so a null result
 * means the feature is unavailable for this Nmm. The Consolidation object captured at creation is
 * then queried on every getNmmsToConsolidate call.
 */
package com.valtarex.dsview.server.nmms.nmmconsolidation;

import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmConsolidationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.Consolidation;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.List;

import org.w3c.dom.Element;

/**
 * 
 * Implements the NmmConsolidationFeatureInterface interface using the consolidation data
 * provided by the AddOn feature interface.
 * 
 *
 */

public class AddOnNmmConsolidationSupport implements NmmConsolidationFeatureInterface
{
    private final static String TRACE_CONTEXT = "AddOnNmmConsolidationSupport";
    
    private Nmm m_nmm;
    private Consolidation m_consolidation;
    
    /**
     * The constructors are private, so instances come only from createFeature, which guarantees a
     * non-null consolidation object.
     */
    private AddOnNmmConsolidationSupport()
    {
    }
    
    private AddOnNmmConsolidationSupport(Nmm nmm, Consolidation consolidation)
    {
        m_nmm = nmm;
        m_consolidation = consolidation;
    }
    
    public void init(Nmm nmm, Element interfaceElement)
            throws ExceptionRequestFailed
    {
        // Setup happens in createFeature, so init does nothing beyond logging.
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }
    
    public static NmmConsolidationFeatureInterface createFeature(Nmm nmm)
    {
        // get the AddOn feature
        
        AddOnFeatureInterface aofi = 
            (AddOnFeatureInterface) nmm.getFeatureInterface("AddOn");
        if (aofi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to create feature. Add-On Feature Interface not available.");
            return null;
        }
        
        // get the consolidation data from the add on feature
        
        Consolidation consolidation = null;
        
        try
        {
            consolidation = aofi.getConsolidationData();
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to create feature. Unable to get consolidation data", noe);
            return null;
        }
        
        // check to see if AddOn has consolidation data
        
        if (consolidation == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to create feature. No Consolidation data available.");
            return null;
        }
        
        return new AddOnNmmConsolidationSupport(nmm, consolidation);
    }
    
    public List getNmmsToConsolidate() throws NmmOperationException
    {
        // return the consolidation data from the AddOn
        
        return m_consolidation.getConsolidation();
    }    
}
