package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the simple version of the target device name adjuster.  It uses the controlling
 * unit's port number on which the target device is connected to look up the fixed
 * name configured for that port, and combines it with the controlling unit's
 * location name.  When the "End Fixed Name" setting is set, the fixed name is
 * put after the location name; otherwise the fixed name is put before it.
 */
class SimpleTargetDeviceNameAdjuster 
    extends AbstractTargetDeviceNameAdjuster {

    /**
     * Performs the operation on the units given in the info map.
     *
     * @return a Map holding, under RESULTS_KEY, a Map of controlling unit oid
     *   to result code.
     */
    @Override
	public Map adjustNames() 
        throws SQLException, NmmOperationException {

        // Throws before any work starts when the map or its unit entries are missing, so no
        // partial result map is returned.
        validateInfoMap();

        Map returnMap = new HashMap();
        Map resultMap = new HashMap();

        returnMap.put(RESULTS_KEY, resultMap);

        // Optional; a null user makes name and location lookups fall back to the top-level domain.
        User user = (User)m_infoMap.get(USER_KEY);

        // get the map of units (controlling servers) that we're interested
        // in adjusting the names for.
        Map unitMap = (Map)m_infoMap.get(UNITS_KEY);
        Iterator iterUnits = unitMap.entrySet().iterator();

        while (iterUnits.hasNext()) {
            
            Map.Entry mapEntry = (Map.Entry)iterUnits.next();
            String szOid = (String)mapEntry.getKey();
            // Keys are unit oid strings and values are location names, following the contract in
            // TargetDeviceNameAdjusterInterface.
            String szLocationName = (String)mapEntry.getValue();

            // Entries with a blank location are skipped silently and get no result code at all.
            if (szLocationName == null || szLocationName.length() == 0){
                continue;
            }

            // A non-numeric key throws NumberFormatException here, which is not caught.
            Unit controllingUnit = Unit.find(Long.parseLong(szOid));

            if (controllingUnit == null) {
                resultMap.put(szOid, RESULT_CONTROLLING_UNIT_NOT_FOUND);
                continue;
            }

            // adjust the target device names associated with the controlling unit
            adjustNamesForControllingUnit(controllingUnit, szLocationName,
                user, resultMap);
        }

        return returnMap;
    }

    /**
     * Adjusts the names of the target devices associated with a controlling unit.
     *
     * @param controllingUnit the controlling unit
     * @param szLocationName the location name of the controlling unit
     * @param user the user which requested this operation
     */
    private void adjustNamesForControllingUnit(
        Unit controllingUnit, String szLocationName, User user, Map resultMap)
        throws SQLException, NmmOperationException {

        List connPathsList = ConnectionPathHelper.getConnectionPaths
           (controllingUnit);

        boolean bSomeFailed = false;
        boolean bSomeSucceeded = false;

        // adjust the names of the target devices
        Iterator iterConnPaths = connPathsList.iterator();
        while (iterConnPaths.hasNext()) {

            ConnectionPath cp = (ConnectionPath)iterConnPaths.next();

            // only interested in connection paths with length 1
            if (cp.getLength() > 1)
                continue;

            // We're interested only in directly connected target devices
            Unit tdUnit = cp.getTargetSideUnit();
            // Cascade or other non-target units on a direct path are left unchanged.
            if (tdUnit == null || !tdUnit.isTargetDevice())
                continue;

            String szNewName = createAdjustedName(
                cp.getUserSidePort(), szLocationName);

            // if we couldn't construct a new name, then skip to next
            // connection path.
            if (szNewName == null)
                continue;

            // Check to see if a unit already exists with the new name in the
            // same domain.
            Unit existingUnit = findUnitByName(szNewName, user);

            // If a unit with the new name already exists, then we can't
            // change the name of the target device until the name conflict
            // is resolved.
            if (existingUnit != null) {

                // if both target device and the new name are the same
                // unit, then we're OK. In this case, just assign the location
                // to the target device.
                if (existingUnit.getOid() == tdUnit.getOid()) {

                    // The device already carries the desired name; it counts as a success and only
                    // its location is updated.
                    assignLocation(tdUnit, szLocationName, user);
                    bSomeSucceeded = true;
                    continue;
                } else {                    
                    // Another unit holds the name, so this device is left unchanged and the
                    // overall result becomes partial or failed.
                    bSomeFailed = true;
                    continue;
                }
            }

            // Finally, if we get here, it means there are no naming conflicts.
            // Go ahead and rename the target device and also assign the location
            // to the target device.
            try {                
                // The old name is captured before setName so the audit entry can record both
                // names.
                String szOldName = tdUnit.getName();
                tdUnit.setName(szNewName);
                tdUnit.save();
                bSomeSucceeded = true;
                logUnitRenamedEvent(tdUnit, szOldName, user);
                assignLocation(tdUnit, szLocationName, user);
            } catch (SQLException sqle) {
                Trace.logError("SimpleTargetDeviceNameAdjuster.adjustNamesForControllingUnit",
                    "Database error", sqle);
                // A database error on one device is counted as a failure and does not stop the
                // remaining devices.
                bSomeFailed = true;
            }
        }

        // The oid is stored as a String key to match the keys of the incoming unit map.
        String szOid = controllingUnit.getOid() + "";
        int nResult = -1;
        if (bSomeSucceeded && !bSomeFailed)
            nResult = RESULT_SUCCESS;
        else if (bSomeSucceeded && bSomeFailed)
            nResult = RESULT_PARTIAL_SUCCESS;
        else if (!bSomeSucceeded && !bSomeFailed)
            nResult = RESULT_NO_VALID_TARGET_DEVICE_FOUND;
        else // !bSomeSucceeded && bSomeFailed
            nResult = RESULT_FAILED;

        // Put the result information into the result map
        resultMap.put(szOid, nResult);

        // assign the location to the controlling unit as well
        assignLocation(controllingUnit, szLocationName, user);

     }
}
