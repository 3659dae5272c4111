/*
 * Supplies unit and connection status by delegating to a plug-in's FaultManagementInterface,
 * fetched through NmmInterfaceHelper from the Nmm held in m_nmm on every call. Callers can get
 * instances only through createFeature, which returns null unless the plug-in supports
 * getStatusInformation. For a single unit, NmmUnitInfo builds the unit data map, the plug-in
 * returns a status map, and NmmUnitStatusInfo converts that map into a UnitStatus. For connection
 * paths, each path is first reduced to an element id string, and the plug-in result is converted
 * into one status per id.
 */
package com.valtarex.dsview.server.nmms.status;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmElemHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitStatusInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AddOnStatusSupport implements StatusFeatureInterface, DSViewConstantsInterface
{
    private static final String TRACE_CONTEXT = "AddOnStatusSupport";
    private Nmm m_nmm;
 
    /**
     * Leaves m_nmm null; createFeature uses the other constructor.
     */
    private AddOnStatusSupport()
    {        
    }
    
    private AddOnStatusSupport(Nmm nmm)
    {
        m_nmm = nmm;
    }
    
    /**
     * Callers must handle a null return, which means the plug-in lacks getStatusInformation.
     */
    public static StatusFeatureInterface createFeature(Nmm nmm)
    {
        // Only create the feature if the FaultManagement interface has the
        // expected method
        if ( !NmmInterfaceHelper.isMethodSupported(nmm, FaultManagementInterface.class,
                "getStatusInformation") )
        {
            String szMsg = "Unable to create Status Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        
        return new AddOnStatusSupport(nmm);
    }

    public void init(Nmm nmm, Element e) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    public UnitStatus getStatusInformation(Unit unit) throws NmmOperationException
    {
        // Holds only the unit's oid until a successful conversion replaces it with the object
        // built by NmmUnitStatusInfo.
        UnitStatus unitStatus = new UnitStatus(unit.getOid());

        try {
            Map mapUnitStatusData = getUnitStatusDataFromAddOnNmm(unit);

            if (mapUnitStatusData == null)
            {
                // A missing plug-in interface or a null map from the plug-in both give status 1
                // with no further data.
                unitStatus.setStatus(1);
                return unitStatus;
            }

            // Convert the UnitStatus data to a UnitStatus object.
            NmmUnitStatusInfo nusi = new NmmUnitStatusInfo(m_nmm, unit, mapUnitStatusData);
            // Completeness is judged from the same map and then passed back into the conversion.
            boolean bIsUnitStatusComplete = nusi.isUnitStatusComplete();
            unitStatus = nusi.convertUnitStatusData(bIsUnitStatusComplete);
        }
        catch (DSViewException de) 
        {
            // Only code 1009 escapes as an NmmOperationException; every other code is absorbed and
            // reported as status 1.
            if (de.getErrorCode() == 1009) 
            {
                throw new NmmOperationException(NmmErrorCode.UNIT_PRIMARY_NETWORK_DOWN);
            }
            else 
            {
                unitStatus.setStatus(1);
            }
        }
        
        return unitStatus;
    }

    /**
     * Returns an empty list when the interface is missing, the plug-in returns null, or a
     * DSViewException with an unmapped code occurs, because the list is only replaced on the final
     * successful step.
     */
    public List getStatusInformation(Unit unit, List listConnPaths) throws NmmOperationException
    {
        List listConnStatus = new ArrayList();
            
        try {
            FaultManagementInterface fmi = NmmInterfaceHelper.getFaultManagementInterface(m_nmm);
            if (fmi != null)
            {
                // Get NMM supplied data about the unit.
                NmmUnitInfo nui = new NmmUnitInfo(m_nmm, unit);
                Map mapUnitInfo = nui.getData();
        
                // Get ConnectionPath ids
                List listConnPathElemIds = getConnPathElemIds(listConnPaths);
        
                // Get the status detail for each connection path.
                Trace.logInfo(TRACE_CONTEXT, "Start getting information from plug-in");
                Map mapUnitStatus = fmi.getStatusInformation(mapUnitInfo, listConnPathElemIds);
                Trace.logInfo(TRACE_CONTEXT, "Finish getting information from plug-in");

                if (mapUnitStatus != null)
                {
                    // Convert the UnitStatus data to a UnitStatus object.
                    NmmUnitStatusInfo nusi = new NmmUnitStatusInfo(m_nmm, unit, mapUnitStatus);
                    listConnStatus = nusi.getConnectionStatusList(listConnPathElemIds);
                }
            }
        }
        catch (DSViewException de) 
        {
            int nErrorCode = de.getErrorCode();
            if (nErrorCode == 1009)
            {
                throw new NmmOperationException(NmmErrorCode.UNIT_PRIMARY_NETWORK_DOWN);
            }

            // Codes 1004 and 1005 are both reported as an unsupported interface method; other
            // codes fall through to the empty list.
            if (nErrorCode == 1005 || 
                nErrorCode == 1004)
            {
                throw new NmmOperationException(NmmErrorCode.NMM_INTERFACE_METHOD_NOT_SUPPORTED);
            }
        }
        
        return listConnStatus;
    }

    /**
     * Produces one id string per path, in iteration order.
     */
    private List getConnPathElemIds(List listConnPaths)
    {
        List listConnPathElemIds = new ArrayList();
        Iterator iter = listConnPaths.iterator();
        while (iter.hasNext())
        {
            ConnectionPath cp = (ConnectionPath) iter.next();
            String szConnPathElemId = NmmElemHelper.getConnPathElemIds(cp);
            
            listConnPathElemIds.add(szConnPathElemId);
        }

        return listConnPathElemIds;
    }
    
    /**
     * Returns null when the plug-in offers no FaultManagementInterface; a DSViewException from the
     * plug-in call propagates to getStatusInformation, which maps its error code.
     */
    private Map getUnitStatusDataFromAddOnNmm(Unit unit) throws DSViewException
    {
        // Get an instance of the FaultManagement interface from the
        // plug-in module.
        FaultManagementInterface fmi = NmmInterfaceHelper.getFaultManagementInterface(m_nmm);
        if (fmi == null)
        {
            return null;
        }

        // Get NMM supplied data about the unit and call the plug-in module
        // to get the unit status data.
        NmmUnitInfo nui = new NmmUnitInfo(m_nmm, unit);
        Map mapUnitInfo = nui.getData();
        Map mapUnitStatus = fmi.getStatusInformation(mapUnitInfo);
        return mapUnitStatus;
    }
}
