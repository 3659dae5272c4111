/*
 * Answers one network-management request on this server by asking plug-in modules for extended
 * data and reporting the outcome to the message's receiver. If the info map carries a non-empty
 * "avctDataNmmId", only that one ready module is asked. Otherwise the unit named by the controller
 * map's "AvctOid" is loaded, its primary module is asked first, and then its other modules are
 * tried in order until one returns a non-empty map. The receiver is notified once per run, with
 * "avctSuccess" only when a non-empty map came back.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

/**
 * Consumer to pull NMM(NMM Messages)info in local box.
*/
public class NmmLocalMessageConsumer implements NmmMessageConsumerInterface
{
    private final NmmService nmmService;
    private NmmMessage message;

    public NmmLocalMessageConsumer(NmmMessage message,
        NmmService nmmService)
    {
        this.message = message;
        this.nmmService = nmmService;
    }

    public void run()
    {
        // Stays a failure unless a non-empty result is found, so exceptions and empty answers all
        // report "avctFailure".
        String status = "avctFailure";
        // Starts as an empty map rather than null, so an unknown unit or a not-ready module is
        // reported with an empty map.
        Map result = Collections.EMPTY_MAP;
        try
        {
            // first we try to use the dsviewnmmid directly
            String nmmExternalId =
                (String) message.getInfoMap().get(
                    "avctDataNmmId");
            if (nmmExternalId != null && !nmmExternalId.isEmpty())
            {
                // getNmmById returns null for a module that is not ready, which leaves the result
                // empty and the status a failure.
                Nmm requestedNmm =
                    getNmmById(NmmHelper
                        .getUniqueNmmIdFromExternalId(nmmExternalId));
                if (requestedNmm != null)
                {
                    result = getResultFromNmm(message, requestedNmm);
                }
            }
            else // we use the unit model
            {
                Long unitOid =
                    (Long) message.getControllerMap().get(
                        "AvctOid");
                Unit unit = Unit.find(unitOid.longValue());
                if (unit == null)
                {// our system doesn't know anything about the specified unit
                    // Returning early here is what keeps the receiver from being notified twice.
                    message.getReceiver().notifyOfResult(message, status,
                        result);
                    return;
                }
                Nmm[] nmms = unit.getNmms();

                // The primary module is always asked before any other attached module.
                Nmm primaryNmm = unit.getPrimaryNmm();
                if (primaryNmm != null)
                {
                    result = getResultFromNmm(message, primaryNmm);
                }
                // The loop runs only while the last answer is an empty map, and a null answer also
                // ends it. For example, with modules [A, primary, B] and an empty primary answer,
                // A is asked next and B only if A is also empty.
                for (int i = 0; i < nmms.length && result != null
                    && result.size() == 0; i++)
                {
                    // Compared by identity so the primary module is not asked a second time.
                    if (nmms[i] != primaryNmm)
                    {
                        result = getResultFromNmm(message, nmms[i]);
                    }
                }
            }
            if (result != null && result.size() != 0)
            {
                status = "avctSuccess";
            }
        }
        catch (SQLException se)
        {
            Trace.logError(getClass().getName(),
                "SQL Exception when trying to get extended data from unit.", se);
        }
        catch (Exception ex)
        {
            Trace.logError(getClass().getName(),
                "General Exception when trying to get extended data from unit.",
                ex);
        }

        // Exceptions are caught above, so this notification is still sent after a failed lookup.
        message.getReceiver().notifyOfResult(message, status, result);
    }

    /**
     * Returns the module's map, or null when the module does not offer getExtendedData or throws
     * DSViewException. The caller's loop stops on that null.
     */
    private Map getResultFromNmm(NmmMessage message, Nmm nmm)
    {
        Map controllerMap = message.getControllerMap();
        Map targetMap = message.getEntityMap();
        Map infoMap = message.getInfoMap();

        boolean methodSupported =
            NmmInterfaceHelper.isMethodSupported(nmm,
                ConfigManagementInterface.class, "getExtendedData");

        Map result = null;
        try
        {
            if (methodSupported)
            {
                result =
                    NmmInterfaceHelper.getConfigManagementInterface(nmm)
                        .getExtendedData(controllerMap, targetMap, infoMap);
            }
            else
            {
                Trace.logInfo(getClass().getName(), "Message not supported by "
                    + nmm.getAllIds());
            }
        }
        catch (DSViewException e)
        {
            Trace.logError(getClass().getName(),
                "error while retreiving information from the Nmm "
                    + nmm.getAllIds(), e);
        }
        return result;
    }
    
    /**
     * A module that exists but is not ready is treated the same as a missing one.
     */
    private Nmm getNmmById(String szUniqueId)
    {
        Nmm nmm = NmmFactory.getNmm("uniqueId",szUniqueId);
        if (nmm != null && !nmm.isNmmReady())
            nmm = null;
        return nmm;
    }
}
