/*
 * Wraps an NMM's management interface as a control feature. The static factory first checks that
 * the NMM exposes an "AddOn" feature interface and supports NmmManagementInterface. If either is
 * absent it returns null; only otherwise does it build an instance bound to that Nmm. Each of
 * start, stop, upgrade and consolidate fetches the management interface on every call, throws
 * MISSING_INTERFACE when the lookup yields null, and logs any DSViewException to both trace and
 * the logger before rethrowing NmmExceptionHelper's conversion of it. On success the three status
 * entries of the returned map become an NmmOperationalStatus. The only instance state is the Nmm
 * set at construction, and init only writes a trace line.
 */
package com.valtarex.dsview.server.nmms.nmmcontrol;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationalStatus;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MappingConstantsHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Both constructors are private, so instances come only from createFeature and belong to an NMM
 * that passed both interface checks when the instance was built.
 */
public class AddOnNmmControlSupport implements NmmControlFeatureInterface
{
    /**
     * Trace context name for this class.
     */
    private static final String TRACE_CONTEXT = "AddOnNmmControlSupport";
    
    
    /**
     * Class name
     */
    private static final String CNAME = "AddOnNmmControlSupport";

    /**
     * Logger
     */
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

    
    /**
     * Reference to Nmm component.
     */
    private Nmm m_nmm;
    
    
    /**
     * Private Constructor.  Use static factory methods for this object.
     */
    private AddOnNmmControlSupport()
    {
        
    }
    
    /**
     * Binds the feature to the NMM whose management interface every operation looks up;
     * createFeature is the only caller.
     */
    private AddOnNmmControlSupport(Nmm nmm)
    {
        // m_nmm is also concatenated into every log message, so its toString is what identifies
        // the NMM in the log.
        m_nmm = nmm;
    }


    /**
     * Both arguments are ignored; the Nmm that the operations use comes from the constructor, not
     * from here.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    /**
     * This static method verifies that the NMM supports all the interfaces required
     * for the requested feature and will return the feature implementation if
     * all is ok.  If the NMM can not support the feature a null will be returned.
     * 
     * @param nmm The Nmm component.
     * @return The neccesary feature object or null of the feature is not supported.
     */
    public static NmmControlFeatureInterface createFeature(Nmm nmm)
    {
        // First make sure that the Add-On feature interface is present
        AddOnFeatureInterface aofi = (AddOnFeatureInterface)
            nmm.getFeatureInterface("AddOn");
        // A missing "AddOn" feature interface gives null rather than an exception, so callers must
        // test the result before use.
        if (aofi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, 
                "Unable to create feature. Add-On Feature Interface not available.");
            return null;
        }
        
        // Support is checked by the fully qualified class name string of NmmManagementInterface,
        // not by an instanceof test.
        if (!NmmInterfaceHelper.isInterfaceSupported(nmm, NmmManagementInterface.class.getName()))
        {
            Trace.logInfo(TRACE_CONTEXT, 
                "Unable to create feature. NMM Mangement Interface not available.");
            return null;
        }
        
        // We have all the interfaces that we need, construt the feature
        return new AddOnNmmControlSupport(nmm);
    }
    

    /**
     * Runs start on the NMM's management interface and turns the returned map into an
     * NmmOperationalStatus; stop, upgrade and consolidate below follow the same steps.
     */
    @Override
    public NmmOperationalStatus start()
        throws NmmOperationException
    {
        // map is assigned only on the success path; every other path leaves the method by throwing
        // before the map is read.
        Map map = null;
        M_LOGGER.log(Level.INFO, m_nmm
        		+ " (" + CNAME + ".start): Start");
        try
        {
        	
            // The interface is fetched on each call instead of being cached, so the next operation
            // sees any change in what the helper returns for this NMM.
            NmmManagementInterface addOnNmmManagement = 
            NmmInterfaceHelper.getNmmManagementInterface(m_nmm);
            M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".start): Calling NmmManagementInterface.start()");
    	    if (addOnNmmManagement != null)
    	    {
                map = addOnNmmManagement.start();
    	    }
    	    else
    	    {
                // Support was checked in createFeature, but obtaining an instance is a separate
                // helper call, so a null here is reported as MISSING_INTERFACE.
                throw new NmmOperationException(NmmErrorCode.MISSING_INTERFACE);
    	    }
        }
        catch (DSViewException de)
        {
            Trace.logError(TRACE_CONTEXT, "Problem starting NMM", de);
            // The {0} placeholder is filled from the single parameter, the exception message.
            M_LOGGER.log(Level.SEVERE, m_nmm
            		+ " (" + CNAME + ".start): Starting NMM failed: {0} ", de.getMessage());
            // The error code that callers receive is chosen inside NmmExceptionHelper from the
            // DSViewException, not here.
            throw NmmExceptionHelper.nmmException(de);
        }
        
        // Only the operational status string is translated; the detailed status and its key pass
        // through to the result unchanged.
        String szStatus = (String)map.get("AvctNmmOperationalStatus");
        String szDetailedStatus = 
            (String)map.get("AvctNmmDetailedStatus");
        String szDetailedStatusKey = 
            (String)map.get("AvctNmmDetailedStatusKey");

        // Turns the status string into the integer code that NmmOperationalStatus holds.
        int nStatus = MappingConstantsHelper.mapNmmOperationalStatus(szStatus);

        M_LOGGER.log(Level.INFO, m_nmm
        		+ " (" + CNAME + ".start): Completed");
        
        return new NmmOperationalStatus(nStatus, szDetailedStatus, 
                                        szDetailedStatusKey);

    }

    /**
     * Same flow as start, but it calls stop and logs "Stopping NMM failed" on a DSViewException.
     */
    @Override
    public NmmOperationalStatus stop()
        throws NmmOperationException
    {
        Map map = null;
        M_LOGGER.log(Level.INFO, m_nmm
        		+ " (" + CNAME + ".stop): Start");
        try
        {
        	
            NmmManagementInterface addOnNmmManagement = 
            NmmInterfaceHelper.getNmmManagementInterface(m_nmm);
            M_LOGGER.log(Level.INFO, m_nmm + " (" + CNAME + ".stop): Calling NmmManagementInterface.stop()");
    	    if (addOnNmmManagement != null)
    	    {
                map = addOnNmmManagement.stop();
    	    }
    	    else
    	    {
                throw new NmmOperationException(NmmErrorCode.MISSING_INTERFACE);
    	    }
        }
        catch (DSViewException de)
        {
            Trace.logError(TRACE_CONTEXT, "Problem stopping NMM", de);
            M_LOGGER.log(Level.SEVERE, m_nmm
            		+ " (" + CNAME + ".stop): Stopping NMM failed: {0} ", de.getMessage());
            throw NmmExceptionHelper.nmmException(de);
        }
        
        String szStatus = (String)map.get("AvctNmmOperationalStatus");
        String szDetailedStatus = 
            (String)map.get("AvctNmmDetailedStatus");
        String szDetailedStatusKey = 
            (String)map.get("AvctNmmDetailedStatusKey");

        // Uses the same string-to-code mapping as start, so both operations report status on one
        // scale.
        int nStatus = MappingConstantsHelper.mapNmmOperationalStatus(szStatus);
        
        M_LOGGER.log(Level.INFO, m_nmm
        		+ " (" + CNAME + ".stop): Completed");

        return new NmmOperationalStatus(nStatus, szDetailedStatus, 
                                        szDetailedStatusKey);

    }

    /**
     * upgradeDataMap is handed to the management interface untouched; this class neither reads nor
     * checks it.
     */
    @Override
    public NmmOperationalStatus upgrade(Map upgradeDataMap)
        throws NmmOperationException
    {
        Map map = null;
        M_LOGGER.log(Level.INFO, m_nmm
        		+ " (" + CNAME + ".upgrade): Start");
        try
        {
            NmmManagementInterface addOnNmmManagement = 
            NmmInterfaceHelper.getNmmManagementInterface(m_nmm);
            M_LOGGER.log(Level.INFO, m_nmm
            		+ " (" + CNAME + ".upgrade): Calling NmmManagementInterface.upgrade()");
    	    if (addOnNmmManagement != null)
    	    {
                // Whatever the NMM returns for the upgrade is read with the same three keys as for
                // start and stop.
                map = addOnNmmManagement.upgrade(upgradeDataMap);
    	    }
    	    else
    	    {
                throw new NmmOperationException(NmmErrorCode.MISSING_INTERFACE);
    	    }
        }
        catch (DSViewException de)
        {
            Trace.logError(TRACE_CONTEXT, "Problem upgrading NMM", de);
            M_LOGGER.log(Level.SEVERE, m_nmm
            		+ " (" + CNAME + ".upgrade): Upgrading NMM failed: {0} ", de.getMessage());
            throw NmmExceptionHelper.nmmException(de);
        }
        
        String szStatus = (String)map.get("AvctNmmOperationalStatus");
        String szDetailedStatus = 
            (String)map.get("AvctNmmDetailedStatus");
        String szDetailedStatusKey = 
            (String)map.get("AvctNmmDetailedStatusKey");

        int nStatus = MappingConstantsHelper.mapNmmOperationalStatus(szStatus);

        M_LOGGER.log(Level.INFO, m_nmm
        		+ " (" + CNAME + ".upgrade): Completed");

        return new NmmOperationalStatus(nStatus, szDetailedStatus, 
                                        szDetailedStatusKey);

    }
    
    /**
     * Same flow as upgrade; consolidateDataMap goes to the management interface as given.
     */
    @Override
    public NmmOperationalStatus consolidate(Map consolidateDataMap)
        throws NmmOperationException
    {
        Map map = null;
        M_LOGGER.log(Level.INFO, m_nmm
        		+ " (" + CNAME + ".consolidate): Start");
        try
        {
            NmmManagementInterface addOnNmmManagement = 
                NmmInterfaceHelper.getNmmManagementInterface(m_nmm);
            M_LOGGER.log(Level.INFO, m_nmm
            		+ " (" + CNAME + ".consolidate): Calling NmmManagementInterface.consolidate()");
            if (addOnNmmManagement != null)
            {
                map = addOnNmmManagement.consolidate(consolidateDataMap);
            }
            else
            {
                throw new NmmOperationException(NmmErrorCode.MISSING_INTERFACE);
            }
        }
        catch (DSViewException de)
        {
            Trace.logError(TRACE_CONTEXT, "Problems to consolidate NMM", de);
            M_LOGGER.log(Level.SEVERE, m_nmm
            		+ " (" + CNAME + ".consolidate): Consolidate NMM failed: {0} ", de.getMessage());
            throw NmmExceptionHelper.nmmException(de);
        }
                
        // The three keys match those read by the other operations, so every operation's reply must
        // carry them for the status to be filled in.
        String szStatus = (String)map.get("AvctNmmOperationalStatus");
        String szDetailedStatus = 
            (String)map.get("AvctNmmDetailedStatus");
        String szDetailedStatusKey = 
            (String)map.get("AvctNmmDetailedStatusKey");
    
        int nStatus = MappingConstantsHelper.mapNmmOperationalStatus(szStatus);
        
        M_LOGGER.log(Level.INFO, m_nmm
        		+ " (" + CNAME + ".consolidate): Completed");

        // The returned status carries the mapped code plus the NMM's own detailed text and key.
        return new NmmOperationalStatus(nStatus, szDetailedStatus, 
                                        szDetailedStatusKey);
    }

}
