package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncResults;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * Task delegate that either pulls port names from a unit or pushes them to it, chosen by the
 * PushOrPullIndicator property; each unit is handled by one processUnit call.
 */
public class PushPullNamesTaskDelegate extends UnitProcessingTaskDelegate
{
    // these values indicate what action to perform when processing the
    // task; only one should be true at any given time after processing config
    // properties
    private boolean m_bPushNamesAction = false;
    /**
     * Both flags start false; if no indicator property sets one, processUnit takes the pull branch
     * for rights and status text but never performs an operation.
     */
    private boolean m_bPullNamesAction = false;

    // defines the delegate name.
    private final String DELEGATE_CLASS =
        "com.valtarex.dsview.server.task.PushPullNamesTaskDelegate";
    
    /**
     * Returns true only when the chosen operation ran and its result reported no error; every
     * false return first writes a localized unit status.
     */
    protected boolean processUnit(Unit unit, User user)
    {
        Trace.logInfo(
            "PushPullNamesTaskDelegate:processUnits", "entering");

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        // check for role rights; a pull names and a push names each
        // require their own domain rights.
        if (m_bPushNamesAction == false)
        {
        	try
        	{
                // A pull needs both the general right check with code 0 and domain right 12 on the
                // unit's domain; any exception here counts as not authorized.
                if (checkRights(unit, user, 0) == false ||
                    !user.getDomainRights(unit.getDomainId()).hasRight(12))
                {
                    Trace.logError(
                        "PushPullNamesTaskDelegate:processUnits", "user "
                            + user.getName() + " not authorized.");
                    updateUnitStatus(unit.getOid(), rb
                        .getString("task.pushpull.pullNames.not.authorized"));
                    return false;
                }
        	}
        	catch (Exception sqle)
            {
                // The exception is logged and the unit is marked not authorized instead of letting
                // the failure leave the unit without a status.
                Trace.logError(
                    "PushPullNamesTaskDelegate:processUnits", "error checking Domain right... user "
                        + user.getName() + " not authorized.", sqle);
                updateUnitStatus(unit.getOid(), rb
                    .getString("task.pushpull.pullNames.not.authorized"));
                return false;        		
            }
        }
        else if (checkRights(unit, user, 3) == false)
        {
            // A push is gated only by the general right check with code 3, not by the domain
            // right.
            Trace.logError(
                    "PushPullNamesTaskDelegate:processUnits", "user "
                        + user.getName() + " not authorized.");
                updateUnitStatus(unit.getOid(), rb
                        .getString("task.pushpull.pushNames.not.authorized"));
        	return false;
        }
        
        if (m_bPushNamesAction)
        {
            updateUnitStatus(unit.getOid(), rb
                .getString("task.pushpull.current.pushNames.started"));
        }
        else
        {
            updateUnitStatus(unit.getOid(), rb
                .getString("task.pushpull.current.pullNames.started"));
        }

        // Each action has two names: the UnitSync operation id asked of the feature interface, and
        // the name checked against the unit's unsupported-operation list.
        String op = "ManualNamePull";
        String szUnsupportedOpName = "avctPullNames";
        if (m_bPushNamesAction) {
            op = "ManualNamePush";
            szUnsupportedOpName = "avctPushNames";
        }
        Nmm nmm = getNmmSupportsPullPushName(unit, op, szUnsupportedOpName);
        // Neither flag set means no action was configured, so this falls through to the
        // not-supported status even when an NMM was found.
        if (nmm != null && (m_bPullNamesAction || m_bPushNamesAction))
        {
            UnitSyncFeatureInterface usfi =
                (UnitSyncFeatureInterface) nmm.getFeatureInterface("UnitSync");
            boolean worked = false;

            try
            {
                // Parameters for UnitSync: the unit oid as a string under applianceOid, plus a
                // nested options map.
                HashMap hm = new HashMap();
                hm.put("applianceOid", Long.toString(unit.getOid()));
                
                // Set options 
                HashMap hmOptions = new HashMap();
                // Only names that need it are updated, and the lowest-port rule is applied.
                hmOptions.put("updateAllNamesOption", Boolean.FALSE);
                hmOptions.put("applyLowestPortRuleOption", Boolean.TRUE);
                hm.put("options", hmOptions);

                // A null result here would throw outside the catch below, since only
                // NmmOperationException is caught.
                UnitSyncResults usr = (UnitSyncResults) usfi.performOperation(op, hm);
                if (usr.hasError() == false)
                {
                    worked = true;;
                }
            }
            catch (NmmOperationException nmmException)
            {
                Trace.logError(
                    "PushPullNamesTaskDelegate:performOperation", "got NmmOperationException"
                        + nmmException);
            }

            // Four outcomes: success or failure for each of push and pull, each with its own
            // status message.
            if (worked && m_bPushNamesAction)
            {
                updateUnitStatus(unit.getOid(), rb
                    .getString("task.pushpull.current.pushNames.complete"));
            }
            else if (worked)
            {
                updateUnitStatus(unit.getOid(), rb
                    .getString("task.pushpull.current.pullNames.complete"));
            }
            else if(m_bPushNamesAction)
            {
                updateUnitStatus(unit.getOid(), rb
                    .getString("task.pushpull.current.pushNames.failed"));
            }
            else
            {
                updateUnitStatus(unit.getOid(), rb
                    .getString("task.pushpull.current.pullNames.failed"));
            }
                
            return worked;
        }

        // Reached when no NMM supports the operation or no action was configured; both report not
        // supported.
        Trace.logError(
            "PushPullNamesTaskDelegate:processUnits", "nmm is null");

        if (m_bPushNamesAction)
        {
            updateUnitStatus(unit.getOid(), rb
                .getString("task.pushpull.pushNames.not.supported"));
        }
        else
        {
            updateUnitStatus(unit.getOid(), rb
                .getString("task.pushpull.pullNames.not.supported"));
        }
        return false;
    }

    /**
     * Retrieves the NMM which supports the given pull/push names operation
     * for the specified unit.
     * 
     * @param unit
     *            Unit to be checked.
     * @return NMM which supports the operation for the specified unit;
     *         null if not found.
     */
    private Nmm getNmmSupportsPullPushName(Unit unit, String szOp, String szUnsupportedOpName)
    {
        // Check current NMM.
        Nmm nmm = unit.getNmm();
        // The unit's current NMM is preferred; the others are tried only if it cannot do the
        // operation.
        if (nmm != null && isPullPushNameSupported(nmm, unit, szOp, szUnsupportedOpName))
        {
            return nmm;
        }

        // Check other NMMs.
        Nmm[] nmms = unit.getNmms();
        if (nmms != null)
        {
            if (nmms != null && nmms.length > 0)
            {
                for (int nIndex = 0; nIndex < nmms.length; nIndex++)
                {
                    Nmm aNmm = nmms[nIndex];
                    // The current NMM is skipped because it was already checked above; null
                    // entries are ignored.
                    if (aNmm != null && aNmm != nmm)
                    {
                        if (isPullPushNameSupported(aNmm, unit, szOp, szUnsupportedOpName))
                        {
                            return aNmm;
                        }
                    }
                }
            }
        }

        // No NMM on the unit supports the operation.
        return null;
    }

    /**
     * Determines whether a Pull Names or Push Names is supported for the
     * specified unit. Pull Names is defined as a retrieval of Names and the
     * application of them to connected ports. Push Names is defined as the
     * sending of Names to the current target.
     * 
     * @param unit
     *            Unit to be checked.
     * @param nmm
     *            The current NMM
     * 
     * @return True if the NMM supports the operation for the
     *         specified unit.
     */
    private boolean isPullPushNameSupported(Nmm nmm, Unit unit, String szOp, String szUnsupportedOpName)
    {
        boolean isPullPushNameSupported = false;

    	try
    	{
            UnitSyncFeatureInterface usfi =
                    (UnitSyncFeatureInterface) nmm
                            .getFeatureInterface("UnitSync");
            // The NMM must offer the UnitSync operation and the unit must not list the operation
            // as unsupported for that NMM.
            if (usfi != null && usfi.isOperationSupported(szOp))
            {
            	if (!OperationTypeHelper.isUnsupportedUnitOperation(unit, szUnsupportedOpName, nmm))
            	{
            		isPullPushNameSupported = true;
            	}
            }
    	}
    	catch (NmmOperationException noe)
    	{
    	    // eat the exception
    	}
        // A lookup failure is treated as unsupported, so the search moves on to the next NMM.
        return isPullPushNameSupported;
    }

    /**
     * Only PushOrPullIndicator is acted on; the value must match exactly. Any other value leaves
     * the flags as they were, and the last valid value wins.
     */
    protected void processProperty(String szKey, String szValue)
    {
        Trace.logInfo(
            "PushPullNamesTaskDelegate:processProperty", " key = " + szKey 
                + " value = " + szValue);

        // set indicator saying what operation to perform if we are given a
        // property telling what action to execute
        if (szKey.equals("PushOrPullIndicator"))
        {
            if (szValue.compareTo("pushNames") == 0)
            {
                m_bPushNamesAction = true;
                m_bPullNamesAction = false;
            }
            else if (szValue.compareTo("pullNames") == 0)
            {
                m_bPushNamesAction = false;
                m_bPullNamesAction = true;
            }
        }
    }
}
