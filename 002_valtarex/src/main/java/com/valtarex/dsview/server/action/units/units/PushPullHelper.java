package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncResults;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Static helpers that run manual name push and pull through the appliance's UnitSync feature. Each
 * operation checks in a fixed order: Nmm present, user holds right 3, feature interface present,
 * then operation supported.
 */
public class PushPullHelper
{
    public static final String TRACE_CONTEXT = "PushPullHelper";

    /**
     * Push names of the connection paths for a given appliance.
     *
     * @param unit the appliance to push names to.
     * @param user the user doing the operation
     * @param selectOids the target oids, comma separated list
     * @param errors the ActionErrors of the apache tag
     * @return true if no errors.
     */
    public static boolean pushNames(Unit unit, User user, String selectOids, ActionErrors errors)
    {
        // Order matters: a missing Nmm reports "not supported" before any rights check, so an
        // unauthorized user on such a unit sees that error rather than "not authorized".
        Nmm nmm = unit.getNmm();
        if (nmm == null)
        {
            Trace.logError(TRACE_CONTEXT + ":pushNames", "nmm is null");
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("task.pushpull.pushNames.not.supported"));
            return false;
        }

        // Right 3 is used by every push, pull and flag method here, so changing it in one place
        // makes them disagree.
        if (!checkRights(unit, user, 3))
        {
            Trace.logError(TRACE_CONTEXT + ":pushNames", "user "
                + (user == null ? null : user.getName()) + " not authorized.");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.pushNames.not.authorized"));
            return false;
        }

        UnitSyncFeatureInterface usfi = (UnitSyncFeatureInterface)nmm
            .getFeatureInterface("UnitSync");
        if (usfi == null)
        {
            Trace.logError(TRACE_CONTEXT + ":pushNames", "no iterface for push/pull");
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("task.pushpull.pushNames.not.supported"));
            return false;
        }

        try
        {
            // An unsupported operation returns true with no error added, so callers treat it as
            // success even though nothing was pushed.
            if (!usfi.isOperationSupported("ManualNamePush"))
            {
                return true;
            }

            HashMap hm = new HashMap();
            hm.put("applianceOid", Long.toString(unit
                .getOid()));
            // With null selectOids the "targetOids" key is left out entirely rather than mapped to
            // null.
            if (selectOids != null)
            {
                hm.put("targetOids", selectOids);
            }

            // The result is cast with no null check, so a null result from performOperation throws
            // NullPointerException instead of adding an error.
            UnitSyncResults usr = (UnitSyncResults)usfi
                .performOperation("ManualNamePush", hm);
            if (!usr.hasError())
            {
                return true;
            }

            Trace.logError(TRACE_CONTEXT + ":pushNames", "failed");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.current.pushNames.failed"));
            return false;
        }
        catch (NmmOperationException nmmException)
        {
            Trace.logError(TRACE_CONTEXT + ":pushNames", "got NmmOperationException"
                + nmmException);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.current.pushNames.failed"));
            return false;
        }
    }

    /**
     * Push names 
     *
     * @param unit the appliance to push names to.
     * @param user the user doing the operation
     * @param listConnPaths the connection paths to push names to
     * @param errors the ActionErrors of the apache tag
     * @return true if no errors.
     */
    public static boolean pushNames(Unit unit, User user, List listConnPaths,
        ActionErrors errors)
    {
        Nmm nmm = unit.getNmm();
        if (nmm == null)
        {
            Trace.logError(TRACE_CONTEXT + ":pushNames", "nmm is null");
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("task.pushpull.pushNames.not.supported"));
            return false;
        }

        if (!checkRights(unit, user, 3))
        {
            Trace.logError(TRACE_CONTEXT + ":pushNames", "user "
                + (user == null ? null : user.getName()) + " not authorized.");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.pushNames.not.authorized"));
            return false;
        }

        UnitSyncFeatureInterface usfi = (UnitSyncFeatureInterface)nmm
            .getFeatureInterface("UnitSync");
        if (usfi == null)
        {
            Trace.logError(TRACE_CONTEXT + ":pushNames", "no iterface for push/pull");
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("task.pushpull.pushNames.not.supported"));
            return false;
        }

        try
        {
            if (!usfi.isOperationSupported("ManualNamePush"))
            {
                return true;
            }

            HashMap hm = new HashMap();
            hm.put("applianceOid", Long.toString(unit
                .getOid()));

            // listConnPaths is passed as given, including null.
            hm
                .put("connPathsInDatabase",
                    listConnPaths);

            UnitSyncResults usr = (UnitSyncResults)usfi
                .performOperation("ManualNamePush", hm);
            if (!usr.hasError())
            {
                return true;
            }

            Trace.logError(TRACE_CONTEXT + ":pushNames", "failed");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.current.pushNames.failed"));
            return false;
        }
        catch (NmmOperationException nmmException)
        {
            Trace.logError(TRACE_CONTEXT + ":pushNames", "got NmmOperationException"
                + nmmException);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.current.pushNames.failed"));
            return false;
        }
    }

    /**
     * Pull new names 
     *
     * @param unit the appliance to pull names to.
     * @param user the user doing the operation
     * @param selectOids the target oids, comma separated list
     * @param mapOptions the pull options
     * @param errors the ActionErrors of the apache tag
     * @return true if no errors.
     */
    public static boolean pullNames(Unit unit, User user, String selectOids,
        Map mapOptions, ActionErrors errors)
    {
        Nmm nmm = unit.getNmm();
        if (nmm == null)
        {
            Trace.logError(TRACE_CONTEXT + ":pullNames", "nmm is null");
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("task.pushpull.pullNames.not.supported"));
            return false;
        }

        if (!checkRights(unit, user, 3))
        {
            Trace.logError(TRACE_CONTEXT + ":pullNames", "user "
                + (user == null ? null : user.getName()) + " not authorized.");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.pullNames.not.authorized"));
            return false;
        }

        UnitSyncFeatureInterface usfi = (UnitSyncFeatureInterface)nmm
            .getFeatureInterface("UnitSync");
        if (usfi == null)
        {
            Trace.logError(TRACE_CONTEXT + ":pullNames", "no iterface for push/pull");
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("task.pushpull.pullNames.not.supported"));
            return false;
        }

        try
        {
            if (!usfi.isOperationSupported("ManualNamePull"))
            {
                return true;
            }

            HashMap hm = new HashMap();
            hm.put("applianceOid", Long.toString(unit
                .getOid()));

            // As in push, "targetOids" is left out when selectOids is null, but "options" is
            // always put, even when mapOptions is null.
            if (selectOids != null)
                hm.put("targetOids", selectOids);
            hm.put("options", mapOptions);

            UnitSyncResults usr = (UnitSyncResults)usfi
                .performOperation("ManualNamePull", hm);
            if (!usr.hasError())
            {
                return true;
            }

            Trace.logError(TRACE_CONTEXT + ":pullNames", "failed");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.current.pullNames.failed"));
            return false;
        }
        catch (NmmOperationException nmmException)
        {
            Trace.logError(TRACE_CONTEXT + ":pullNames", "got NmmOperationException"
                + nmmException);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.current.pullNames.failed"));
            return false;
        }
    }

    /**
     * Pull new names 
     *
     * @param unit the appliance to pull names to.
     * @param user the user doing the operation
     * @param listConnPaths the connection paths to pull names to
     * @param mapOptions the pull options
     * @param errors the ActionErrors of the apache tag
     * @return true if no errors.
     */
    public static boolean pullNames(Unit unit, User user, List listConnPaths,
        Map mapOptions, ActionErrors errors)
    {
        Nmm nmm = unit.getNmm();
        if (nmm == null)
        {
            Trace.logError(TRACE_CONTEXT + ":pullNames", "nmm is null");
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("task.pushpull.pullNames.not.supported"));
            return false;
        }

        if (!checkRights(unit, user, 3))
        {
            Trace.logError(TRACE_CONTEXT + ":pullNames", "user "
                + (user == null ? null : user.getName()) + " not authorized.");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.pullNames.not.authorized"));
            return false;
        }

        UnitSyncFeatureInterface usfi = (UnitSyncFeatureInterface)nmm
            .getFeatureInterface("UnitSync");
        if (usfi == null)
        {
            Trace.logError(TRACE_CONTEXT + ":pullNames", "no iterface for push/pull");
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("task.pushpull.pullNames.not.supported"));
            return false;
        }

        try
        {
            if (!usfi.isOperationSupported("ManualNamePull"))
            {
                return true;
            }

            HashMap hm = new HashMap();
            hm.put("applianceOid", Long.toString(unit
                .getOid()));

            hm
                .put("connPathsInDatabase",
                    listConnPaths);
            hm.put("options", mapOptions);

            UnitSyncResults usr = (UnitSyncResults)usfi
                .performOperation("ManualNamePull", hm);
            if (!usr.hasError())
            {
                return true;
            }

            Trace.logError(TRACE_CONTEXT + ":pullNames", "failed");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.current.pullNames.failed"));
            return false;
        }
        catch (NmmOperationException nmmException)
        {
            Trace.logError(TRACE_CONTEXT + ":pullNames", "got NmmOperationException"
                + nmmException);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "task.pushpull.current.pullNames.failed"));
            return false;
        }
    }

    /**
     * Get a list of strings from a comma separated string
     *
     * @param szItems the items comma separated string
     * @return the list of items
     */
    public static List getListFromCommaSeparatedString(String szItems)
    {
        // Empty tokens are skipped because StringTokenizer merges adjacent delimiters, so "a,,b"
        // gives [a, b]. Tokens are not trimmed, and a null input throws NullPointerException.
        List listItems = new ArrayList();
        StringTokenizer st = new StringTokenizer(szItems, ",");
        while (st.hasMoreTokens())
        {
            String szItem = st.nextToken();
            listItems.add(szItem);
        }

        return listItems;
    }

    /**
     * Get a list of Long from a comma separated string of oids
     *
     * @param szOids the oids comma separated string
     * @return the list of Long
     */
    public static List getListFromOids(String szOids)
    {
        // Tokens are not trimmed, so "1, 2" throws NumberFormatException on " 2";
        // getTargetOidsFromUnitConnectionOids trims instead.
        List listOids = new ArrayList();
        StringTokenizer st = new StringTokenizer(szOids, ",");
        while (st.hasMoreTokens())
        {
            String szOid = st.nextToken();
            Long lOid = new Long(szOid);
            listOids.add(lOid);
        }

        return listOids;
    }

    /**
     * Get the conn paths of an appliance given a list of ports
     *
     * @param unit the appliance to get the conn paths from.
     * @param listPorts the appliance ports
     * @return the list of conn paths
     * @throws SQLException
     */
    public static List getConnPathsFromPorts(Unit unit, List listPorts) throws SQLException
    {
        List listConnPaths = new ArrayList();

        // Only connections whose user side is this unit are read, one query per call.
        List listConnFromAppliance = UnitConnection.findAll(
            "m_lUserSideUnitId = ?", new Long(unit.getOid()));

        Iterator iter = listConnFromAppliance.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection)iter.next();

            Long lPort = new Long(uc.getUserPort());

            // listPorts must hold Long values; Integer entries never match because Long.equals
            // needs a Long.
            if (listPorts.contains(lPort))
            {
                // A unit connection can produce at most one path here, and connections appear in
                // query order.
                ConnectionPath cp = new ConnectionPath(uc);
                listConnPaths.add(cp);
            }
        }

        return listConnPaths;
    }

    /**
     * Get the conn paths of an appliance given a list of conn path ids
     *
     * @param unit the appliance to get the conn paths from.
     * @param listConnPathIds the list of conn paths ids
     * @return the list of conn paths
     * @throws SQLException
     */
    public static List getConnPathsFromConnPathIds(Unit unit, List listConnPathIds)
        throws SQLException
    {
        List listConnPaths = new ArrayList();

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // Only the first character of the localized port-to-port separator is used, so the ids in
        // listConnPathIds must use that same character in place of commas.
        String szPortToPort = rb.getString("connectionPath.portToPort");

        List listConnPathsFromAppliance = ConnectionPathHelper.getConnectionPaths(unit);

        Iterator iter = listConnPathsFromAppliance.iterator();
        while (iter.hasNext())
        {
            ConnectionPath cp = (ConnectionPath)iter.next();

            // The comma replacement assumes this id is non-null; a null id throws
            // NullPointerException.
            String szConnPathId = UnitSyncConnPathHelper.getConnPathIdToTarget(cp);
            szConnPathId = szConnPathId.replace(',', szPortToPort.charAt(0));

            if (listConnPathIds.contains(szConnPathId))
            {
                listConnPaths.add(cp);
            }
        }

        return listConnPaths;
    }

    /**
     * Get the conn paths of an appliance given a list of socket ids
     *
     * @param unit the appliance to get the conn paths from.
     * @param listSocketIds the list of socket ids
     * @return the list of conn paths
     * @throws SQLException
     */
    public static List getConnPathsFromSocketIds(Unit unit, List listSocketIds)
        throws SQLException
    {
        List listConnPaths = new ArrayList();

        List listConnPathsFromAppliance = ConnectionPathHelper.getConnectionPaths(unit);

        Iterator iter = listConnPathsFromAppliance.iterator();
        while (iter.hasNext())
        {
            ConnectionPath cp = (ConnectionPath)iter.next();

            // When the target unit is null, the oid part stays empty, so the socket id ends with a
            // bare dash, for example port 4 gives "4-".
            String szTargetOid = "";
            String szUserSidePortLabel = "";
            UnitConnection uc = cp.getTargetSideSegment();
            // Only target-side segments of type 3 can match; other paths are never returned.
            if (uc != null && uc.getType() == UnitConnection.TYPE_POWER)
            {
                Unit unitTarget = uc.getTargetSideUnit();
                if (unitTarget != null)
                {
                    szTargetOid = unitTarget.getOid() + "";
                }
                szUserSidePortLabel = uc.getUserPort() + "";

                // Socket ids have the form port-targetOid, for example port 4 on target 1207 gives
                // "4-1207".
                String szSocketId = szUserSidePortLabel + "-" + szTargetOid;

                if (listSocketIds.contains(szSocketId))
                {
                    listConnPaths.add(cp);
                }
            }
        }

        return listConnPaths;
    }

    /**
     * Checks whether the user has the given right on the unit.
     *
     * @param unit the unit to check rights for
     * @param user for whom to check
     * @param right the right to check
     * @return true if the user has the right
     */
    protected static boolean checkRights(Unit unit, User user, int right)
    {
        // No user: create a suspicious placeholder user and deny
        if (user == null)
        {
            // This placeholder user is only changed locally and then dropped; the caller's
            // reference stays null.
            user = GlobalInjectService.getService(User.class);
            user.setSuspicious(true);
            user.setName("empty user");
            return false;
        }

        try
        {
            return user.getTargetRights(unit).hasRight(right);
        }
        catch (SQLException sx)
        {
            return false;
        }
    }

    /**
     * Check if push is implemented on the appliance for the user.
     * 
     * @param unit the appliance to check.
     * @param user the user to use for checking rights.
     * @return true if push is implemented, otherwise false.
     */
    public static boolean getPushNameFlag(Unit unit, User user, boolean mibVariableFound)
    {
        Nmm nmm = unit.getNmm();
        if (nmm == null)
        {
            return false;
        }

        if (!checkRights(unit, user, 3))
        {
            return false;
        }

        // Unlike pushNames, a missing interface or an exception here gives false silently, with
        // nothing logged or reported.
        UnitSyncFeatureInterface usfi = (UnitSyncFeatureInterface)nmm
            .getFeatureInterface("UnitSync");
        try
        {
            if (usfi == null || !usfi.isOperationSupported("ManualNamePush"))
            {
                return false;
            }
        }
        catch (NmmOperationException nmmException)
        {
            return false;
        }

        return true;
    }

    /**
     * Check if pull is implemented on the appliance for the user.
     * 
     * @param unit the appliance to check.
     * @param user the user to use for checking rights.
     * @return true if pull is implemented, otherwise false.
     */
    public static boolean getPullNameFlag(Unit unit, User user, boolean mibVariableFound)
    {
        Nmm nmm = unit.getNmm();
        if (nmm == null)
        {
            return false;
        }

        if (!checkRights(unit, user, 3))
        {
            return false;
        }

        UnitSyncFeatureInterface usfi = (UnitSyncFeatureInterface)nmm
            .getFeatureInterface("UnitSync");
        try
        {
            if (usfi == null || !usfi.isOperationSupported("ManualNamePull"))
            {
                return false;
            }
        }
        catch (NmmOperationException nmmException)
        {
            return false;
        }

        return true;
    }

    /**
     * Get the oids of the targets of the unitconnections given their oids
     * 
     * @param szUnitConnectionOids the unitconnections oids
     * @return the oids of the targets
     * @throws SQLException
     */
    public static String getTargetOidsFromUnitConnectionOids(String szUnitConnectionOids)
        throws SQLException
    {
        // Tokens are trimmed, so "5, 6" parses; a non-numeric token throws NumberFormatException.
        // Unknown connections and those with no target unit are skipped, so the output can be
        // shorter than the input and is empty if none resolve.
        StringTokenizer st = new StringTokenizer(szUnitConnectionOids, ",");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreElements())
        {
            UnitConnection uc = UnitConnection
                .find(Long.parseLong(st.nextToken().trim()));
            if (uc != null)
            {
                Unit targetDevice = uc.getTargetSideUnit();
                if (targetDevice != null)
                {
                    // The comma is added only before the second and later oids, so there is no
                    // leading or trailing separator.
                    if (sb.length() > 0)
                    {
                        sb.append(",");
                    }
                    sb.append(targetDevice.getOid() + "");
                }
            }
        }
        return sb.toString();
    }
}
