/*
 * Gets unit status and unit sync information for a trap by delegating to an add-on Nmm's fault
 * management and config management interfaces. createFeature is the only way to get an instance.
 * It returns null unless the Nmm has an "AddOn" feature and supports both interfaces. Each query
 * turns the trap event into a map with NmmTrapEventInfo and passes it to the matching interface.
 * The returned map is then converted with NmmUnitStatusInfo or NmmSyncInfo. The enterprise and
 * standard variants take the same path, and the stored Nmm is the only state.
 */
package com.valtarex.dsview.server.nmms.trapstatus;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapStatusFeatureInterface;
import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmSyncInfo;
import com.valtarex.dsview.server.util.nmm.mapping.NmmTrapEventInfo;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitStatusInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class takes a Trap Event and returns UnitStatus information, using the
 * fault management and config management interfaces of the add on nmm.
 */
public class AddOnTrapStatusSupport implements TrapStatusFeatureInterface,
    DSViewConstantsInterface {
    private static final String TRACE_CONTEXT = "AddOnTrapStatusSupport";

    /**
     * Set once by the constructor and used for every interface lookup and log message.
     */
    private Nmm m_nmm;


    private AddOnTrapStatusSupport() {
    }


    /**
     * Private, so instances come only through createFeature after its checks pass.
     */
    private AddOnTrapStatusSupport(Nmm nmm) {
        m_nmm = nmm;
    }


    /**
     * Returns null instead of throwing when a requirement is missing, so callers must check the
     * result. The checks run in order (AddOn feature, fault management, config management) and
     * stop at the first failure.
     */
    public static TrapStatusFeatureInterface createFeature(Nmm nmm) {
        AddOnFeatureInterface aofi = (AddOnFeatureInterface) nmm
            .getFeatureInterface("AddOn");
        if (aofi == null) {
            String szMsg = "Unable to create Add-On Trap Status Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }

        // Make sure Add-On Nmm supports Fault Management Interface
        if (NmmInterfaceHelper.isInterfaceSupported(nmm,
            FaultManagementInterface.class.getName()) == false) {
            String szMsg = "Unable to find Add-On Fault Management Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }

        // Make sure Add-On Nmm supports Config Management Interface
        if (NmmInterfaceHelper.isInterfaceSupported(nmm,
            ConfigManagementInterface.class.getName()) == false) {
            String szMsg = "Unable to find Add-On Config Management Feature Interface";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }

        return new AddOnTrapStatusSupport(nmm);
    }


    /**
     * Only logs. The Nmm passed here is ignored because m_nmm was already set at construction.
     */
    @Override
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }


    /**
     * Enterprise and standard traps are handled identically. The add-on Nmm receives the trap data
     * either way.
     */
    @Override
    public UnitStatus getStatusInfoFromEnterpriseTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        UnitStatus unitStatus = this.getStatusInfoFromTrap(trapEvent);
        return unitStatus;
    }


    @Override
    public UnitStatus getStatusInfoFromStandardTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        UnitStatus unitStatus = this.getStatusInfoFromTrap(trapEvent);
        return unitStatus;
    }


    /**
     * Returns null for a null event or an event without a unit, rather than throwing.
     */
    @Override
    public final UnitStatus getStatusInfoFromTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        // Make sure the input is valid
        if (trapEvent == null) {
            String szMsg = "The trap event information is not available";
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        Unit unit = trapEvent.getUnit();
        if (unit == null) {
            String szMsg = "The trap must be associated with a "
                + "unit in the DSView database";
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return null;
        }

        // Get the status information from the Add-On Nmm
        Map mapUnitStatusData = getUnitStatusDataFromAddOnNmm(
            trapEvent);

        // Convert the status information into a UnitStatus object
        NmmUnitStatusInfo nusi = new NmmUnitStatusInfo(m_nmm, unit,
            mapUnitStatusData);
        // The conversion uses m_nmm and the trap's unit. The flag passed is fixed at false for
        // every trap.
        UnitStatus unitStatus = nusi.convertUnitStatusData(false);

        return unitStatus;
    }


    private Map getUnitStatusDataFromAddOnNmm(
        TrapEvent trapEvent) throws NmmOperationException {
        // Create a Map containing the Trap Event Data
        NmmTrapEventInfo ntei = new NmmTrapEventInfo(m_nmm,
            trapEvent);
        // The same trap data map is built for both the status and the sync queries.
        Map mapTrapEventData = ntei.getData();

        // Send the Map to the Add-On NMM to get the Status
        Map mapUnitStatus = new HashMap();
        try {
            FaultManagementInterface fmi = NmmInterfaceHelper
                .getFaultManagementInterface(m_nmm);
            if (fmi != null) {
                mapUnitStatus = fmi.getStatusInformation(mapTrapEventData);
            }
        } catch (DSViewException de) {
            String szMsg = "Unable to get status information from trap";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
            // The DSViewException is logged with its cause, then rethrown wrapped as an
            // NmmOperationException carrying the same message.
            throw NmmExceptionHelper.nmmException(szMsg, de);
        }

        // Return the status information from the NMM
        return mapUnitStatus;
    }


    @Override
    public UnitSyncInfo getUnitSyncInfoFromEnterpriseTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        UnitSyncInfo usi = this.getUnitSyncInfoFromTrap(trapEvent);
        return usi;
    }


    @Override
    public UnitSyncInfo getUnitSyncInfoFromStandardTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        UnitSyncInfo usi = this.getUnitSyncInfoFromTrap(trapEvent);
        return usi;
    }


    /**
     * Follows the same null checks and flow as getStatusInfoFromTrap, but queries the config
     * management interface.
     */
    @Override
    public UnitSyncInfo getUnitSyncInfoFromTrap(TrapEvent trapEvent)
        throws NmmOperationException {
        // Make sure the input is valid
        if (trapEvent == null) {
            String szMsg = "The trap event information is not available";
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        Unit unit = trapEvent.getUnit();
        if (unit == null) {
            String szMsg = "The trap must be associated with a "
                + "unit in the DSView database";
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return null;
        }

        // Get the sync information from the Add-On Nmm
        Map mapSyncData = getSyncInfoFromAddOnNmm(
            trapEvent);

        // Convert the sync information into a UnitSyncInfo object
        NmmSyncInfo nusi = new NmmSyncInfo(m_nmm, unit,
            mapSyncData);
        // The argument 1 is fixed for every trap handled here.
        UnitSyncInfo usi = nusi
            .convertSyncInfoData(1);

        return usi;
    }


    private Map getSyncInfoFromAddOnNmm(TrapEvent trapEvent)
        throws NmmOperationException {
        // Create a Map containing the Trap Event Data
        NmmTrapEventInfo ntei = new NmmTrapEventInfo(m_nmm,
            trapEvent);
        Map mapTrapEventData = ntei.getData();

        // Send the Map to the Add-On NMM to get the Sync Info
        Map mapSyncInfo = new HashMap();
        try {
            ConfigManagementInterface cmi = NmmInterfaceHelper
                .getConfigManagementInterface(m_nmm);
            if (cmi != null) {
                mapSyncInfo = cmi.getIndicators(mapTrapEventData);
            }
        } catch (DSViewException de) {
            String szMsg = "Unable to get unit sync information from trap";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
            throw NmmExceptionHelper.nmmException(szMsg, de);
        }

        // Return the sync information from the NMM
        return mapSyncInfo;
    }

}
