/*
 * Adjusts target device names on one unit by passing the unit's oid, its location name and the
 * user to a simple adjuster from TargetDeviceNameAdjusterFactory. processProperty first collects
 * the operation id, the rights rule and every other property as an oid-string to location-name
 * entry. processUnit then requires an Nmm whose "Control" feature supports
 * "avctAdjustTargetDeviceNames", and it requires both rights checks to pass. It then sets a
 * started status and calls adjustTargetDeviceNames, which turns the adjuster's numeric result into
 * the unit's final status. Each failure path writes a status message and returns false.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.TargetDeviceNameAdjusterFactory;
import com.valtarex.dsview.server.service.unitstatus.unitsync.TargetDeviceNameAdjusterInterface;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * this class gets invoked from AdjustTargetDeviceNamesTask and invokes the TargetDeviceNameAdjuster
 * to do the work of adjusting the Target Device Names
 *
 *
 */
public class AdjustTargetDeviceNamesTaskDelegate extends UnitProcessingTaskDelegate
{
    private final String TRACE_CONTEXT = "AdjustTargetDeviceNamesDelegate";
    private final String DELEGATE_CLASS = "com.valtarex.dsview.server.task.AdjustTargetDeviceNamesDelegate";

    private String m_szOperationId = "";
    private String m_szOperationRightsRule = "";

    /**
     * Keyed by the oid as a decimal string, the same form AdjustTargetDeviceNamesTask writes and
     * adjustTargetDeviceNames looks up.
     */
    private Map m_mapOperationData = new HashMap /* Long, String */ ();

    public AdjustTargetDeviceNamesTaskDelegate()
    {
    }

    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTaskDelegate#processUnit(com.valtarex.dsview.server.model.Unit, com.valtarex.dsview.server.model.User)
     */
    protected boolean processUnit(Unit unit, User user)
    {
        Trace.logInfo(TRACE_CONTEXT, "entering processUnit()");

        boolean bSupported = false;

        String szMsg = null;

        /*
         * look through the Nmms of this unit for one that supports the operation
         */

        Nmm[] aNmms = unit.getNmms();

        // A null Nmm array and an array with no supporting Nmm both lead to the same not-supported
        // status.
        if (aNmms == null) {

            szMsg = Utils.formatMessage("task.adjustTdNames.error.not.supported", null);

            updateUnitStatus(unit.getOid(), szMsg);

            return false;
        }

        for (int nIndex = 0; nIndex < aNmms.length; nIndex++) {

            Nmm nmm = aNmms[nIndex];

            // Nmms without a Control feature are skipped, and the loop stops at the first Nmm that
            // supports the operation. Only this yes-or-no result is used afterwards.
            ControlFeatureInterface cfi = (ControlFeatureInterface) nmm.getFeatureInterface("Control");

            try {

                if (cfi != null && cfi.isOperationSupported("avctAdjustTargetDeviceNames", unit)) {

                    Trace.logInfo(TRACE_CONTEXT, "Found an Nmm that supports the operation, " + nmm.toString());

                    bSupported = true;
                    break;
                }
            }
            catch (NmmOperationException noe) {

                // An error from one Nmm is logged and the search moves on, so one failing Nmm does
                // not stop a later one from qualifying.
                Trace.logError(TRACE_CONTEXT, "Error occurred on Nmm", noe);
            }
        }

        if (!bSupported) {

            Trace.logInfo(TRACE_CONTEXT, "Did not find an Nmm that supports the operation");

            szMsg = Utils.formatMessage("task.adjustTdNames.error.not.supported", null);

            updateUnitStatus(unit.getOid(), szMsg);

            return false;
        }

        // check rights
        if (!(checkRights(unit, user, 3) && checkRights(unit, user, 2))) {

            Trace.logInfo(TRACE_CONTEXT, "User does not have sufficient rights");

            szMsg = Utils.formatMessage("task.adjustTdNames.error.not.authorized", null);

            updateUnitStatus(unit.getOid(), szMsg);

            return false;
        }

        try {

            Trace.logInfo(TRACE_CONTEXT, "Adjusting the target device names...");

            // The started status is written before the work; adjustTargetDeviceNames then
            // overwrites it with a result or failure message.
            szMsg = Utils.formatMessage("task.adjustTdNames.started", null);
            updateUnitStatus(unit.getOid(), szMsg);

            return adjustTargetDeviceNames(unit, user);
        }
        catch (SQLException sqle) {

            Trace.logError(TRACE_CONTEXT, "Database error", sqle);

            szMsg = Utils.formatMessage("task.adjustTdNames.failed", null);
            updateUnitStatus(unit.getOid(), szMsg);
        }
        catch (NmmOperationException noe) {

            Trace.logError(TRACE_CONTEXT, "Operation error", noe);

            szMsg = Utils.formatMessage("task.adjustTdNames.failed", null);
            updateUnitStatus(unit.getOid(), szMsg);
        }

        // Reached only after one of the two catches has written the failed status.
        return false;
    }

    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTaskDelegate#processProperty(java.lang.String, java.lang.String)
     */
    protected void processProperty(String szKey, String szValue)
    {
        Trace.logInfo(TRACE_CONTEXT, " key = " + szKey + " value = " + szValue);

        if (szKey.equals(AdjustTargetDeviceNamesTask.OPERATION_ID)) {

            m_szOperationId = szValue;
        }
        else if (szKey.equals(AdjustTargetDeviceNamesTask.OPERATION_RIGHTS_RULE)) {

            m_szOperationRightsRule = szValue;
        }
        else {

            // Every key other than the two fixed ones is stored as a location entry, whatever its
            // form.
            m_mapOperationData.put(szKey, szValue);

        }
    }

    private boolean adjustTargetDeviceNames(Unit unit, User user) throws SQLException, NmmOperationException
    {
        String szMsg = null;

        // The adjuster reads its input from this map: "unitsKey" holds the oid-to-location map for
        // this single unit, and "userKey" holds the user.
        Map infoMap = new HashMap /* String, Object */();

        Map unitsMap = new HashMap /* String, String */();

        infoMap.put("unitsKey", unitsMap);
        infoMap.put("userKey", user);

        String szOid = Long.toString(unit.getOid());
        // If no property was sent for this oid, the location is null and is passed to the adjuster
        // as null.
        String szLocationName = (String) m_mapOperationData.get(szOid);

        unitsMap.put(szOid, szLocationName);

        TargetDeviceNameAdjusterInterface tdni = TargetDeviceNameAdjusterFactory.getInstance().createSimpleTargetDeviceNameAdjuster();

        tdni.setInfoMap(infoMap);

        // The returned map is read as holding, under "resultsKey", a map from oid string to an
        // Integer result code.
        Map returnMap = tdni.adjustNames();

        if (returnMap != null) {

            Map resultsMap = (Map) returnMap.get("resultsKey");

            if (resultsMap != null) {

                int nResult = ((Integer) resultsMap.get(szOid)).intValue();

                // The result code picks the message key. Result 0 uses
                // "task.adjustTdNames.result.0" and returns true, while any other code, such as 2,
                // shows "task.adjustTdNames.result.2" and returns false.
                szMsg = Utils.formatMessage("task.adjustTdNames.result." + nResult, null);

                updateUnitStatus(unit.getOid(), szMsg);

                // 0 means success
                if (nResult == 0) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        // A null return map, or one without "resultsKey", ends with the generic failed status.
        szMsg = Utils.formatMessage("task.adjustTdNames.failed", null);
        updateUnitStatus(unit.getOid(), szMsg);
        return false;
    }
}
