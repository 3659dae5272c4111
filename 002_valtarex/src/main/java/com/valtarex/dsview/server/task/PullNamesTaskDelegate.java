/*
 * Performs a manual name pull on each appliance unit for PullNamesTask. processUnit checks the
 * user's domain right and that the unit is a controller. It also requires some Nmm that offers
 * "ManualNamePull" and is not marked unsupported for this unit. It then calls that operation with
 * a fixed info map and posts a started, complete or failed status. Properties from the task are
 * collected in m_ConfigProps, but the info map is built only from constants and the unit oid. Each
 * error path posts a status message and returns false.
 */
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
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class PullNamesTaskDelegate extends UnitProcessingTaskDelegate
{
    public static final String TRACE_CONTEXT = "PullNamesTaskDelegate";

    /**
     * Created on the first processProperty call, and stays null if no property arrives.
     */
    private Properties m_ConfigProps = null;

    @Override
    protected boolean processUnit(Unit unit, User user)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering processUnit()");

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnitName = unit.getName();

        try
        {
            // 12 is the manual pull names right
            if (!user.getDomainRights(unit.getDomainId()).hasRight(12))
            {
                Trace.logError(TRACE_CONTEXT, "The user " + user.getName()
                    + " is not authorized to perform operation on unit: " + szUnitName);
                updateUnitStatus(unit.getOid(), rb.getString("task.pull.names.not.authorized"));
                return false;
            }

            // Only controller units are accepted; any other unit gets the not-supported status.
            if (!unit.isController())
            {
                Trace.logError(TRACE_CONTEXT, "The unit " + szUnitName + " is not an appliance.");
                updateUnitStatus(unit.getOid(), rb.getString("task.pull.names.error.not.supported"));
                return false;
            }

            Nmm nmm = getNmmSupportsPullName(unit);
            if (nmm == null)
            {
                Trace.logError(TRACE_CONTEXT, "There is no NMM associated with unit: " + szUnitName
                    + " supports the pull name task.");
                updateUnitStatus(unit.getOid(), rb.getString("task.pull.names.error.not.supported"));
                return false;
            }
            UnitSyncFeatureInterface usfi = (UnitSyncFeatureInterface) nmm
                .getFeatureInterface("UnitSync");

            // Posted only after all checks pass, so a rejected unit never shows a started status.
            updateUnitStatus(unit.getOid(), rb.getString("task.pull.names.started"));
            Map mapInfo = getUnitSyncInfo(unit);

            // The result is cast to UnitSyncResults, and hasError alone decides between the
            // complete and failed statuses.
            UnitSyncResults usr = (UnitSyncResults) usfi.performOperation("ManualNamePull", mapInfo);
            if (usr.hasError())
            {
                Trace.logError(TRACE_CONTEXT,
                    "There was an error after calling the pull names operation for unit: "
                        + szUnitName);
                updateUnitStatus(unit.getOid(), rb.getString("task.pull.names.error.failed"));
                return false;
            }
            else
            {
                updateUnitStatus(unit.getOid(), rb.getString("task.pull.names.complete"));
                return true;
            }
        }
        catch (NmmOperationException nmmException)
        {
            // Raised by the Nmm search or by the operation. If the exception has a localized
            // message, it is appended after the generic failure text with one space between them.
            Trace.logError(TRACE_CONTEXT, "There was an error while getting NMM information " + nmmException);
            // no matter what, there was a failure
            String szMsg = rb.getString("task.pull.names.error.failed");
            if (nmmException.hasLocalizedMessage())
                szMsg += " " + nmmException.getLocalizedMessage();
            updateUnitStatus(unit.getOid(), szMsg);
            return false;
        }
        catch (Throwable e)
        {
            // Any other Throwable, including a ClassCastException from the casts above, is logged
            // and posted as a plain failure. Control then reaches the final return false.
            Trace.logError(TRACE_CONTEXT, "Unable to pull names from unit: " + szUnitName+e);

            // no matter what, there was a failure
            updateUnitStatus(unit.getOid(), rb.getString("task.pull.names.error.failed"));
        }

        return false;
    }

    /**
     * Tries the unit's own Nmm first, then the others in getNmms order, skipping nulls and the one
     * already tried. An NmmOperationException from a support check is not caught here and goes up
     * to processUnit.
     */
    private Nmm getNmmSupportsPullName(Unit unit)throws NmmOperationException
    {
        // prefer the visible nmm of the unit
        Nmm nmm = unit.getNmm();
        if (nmm != null)
        {
            if (isPullNameSupported(nmm, unit))
                return nmm;
        }

        // find another visible nmm on this unit that can handle the
        // command
        Nmm[] nmms = unit.getNmms();
        if (nmms != null && nmms.length > 0)
        {
            for (int nIndex = 0; nIndex < nmms.length; nIndex++)
            {
                Nmm aNmm = nmms[nIndex];
                if (aNmm != null && aNmm != nmm)
                {
                    if (isPullNameSupported(aNmm, unit))
                        return aNmm;
                }
            }
        }
        return null;
    }

    /**
     * Two conditions must both hold: the UnitSync feature must report "ManualNamePull" as
     * supported, and OperationTypeHelper must not flag it as unsupported for this unit and Nmm.
     */
    private boolean isPullNameSupported(Nmm nmm, Unit unit)throws NmmOperationException
    {
        boolean isPullNameSupported = false;

            UnitSyncFeatureInterface usfi =
                (UnitSyncFeatureInterface) nmm.getFeatureInterface("UnitSync");
            if (usfi != null)
            {
                if (usfi.isOperationSupported("ManualNamePull"))
                    if (!OperationTypeHelper.isUnsupportedUnitOperation(unit, "ManualNamePull", nmm))
                    isPullNameSupported = true;
            }

        return isPullNameSupported;
    }

    @Override
    protected void processProperty(String szKey, String szValue)
    {
        if (m_ConfigProps == null)
            m_ConfigProps = new Properties();
        Trace.logInfo(TRACE_CONTEXT, "Adding config option: " + szKey + "=" + szValue);
        // A repeated key replaces the earlier value.
        m_ConfigProps.put(szKey, szValue);
    }

    private Map getUnitSyncInfo(Unit unit) throws NmmOperationException
    {
        HashMap hmpInfo = new HashMap();
        // The oid is passed as a decimal string, e.g. oid 42 becomes "42". The options are fixed
        // for every unit: updateAllNamesOption is false and applyLowestPortRuleOption is true,
        // nested under "options".
        hmpInfo.put("applianceOid", Long.toString(unit.getOid()));
        HashMap hmOptions = new HashMap();
        hmOptions.put("updateAllNamesOption", Boolean.FALSE);
        hmOptions.put("applyLowestPortRuleOption", Boolean.TRUE);
        hmpInfo.put("options", hmOptions);
        return hmpInfo;
    }

}
