/*
 * Lists the IPMI System Event Log of a unit and can clear it. init checks the unit and the
 * connection given by the oid and cid parameters, then stores the appliance and port from the
 * first connection path as request attributes. completeAction reads them back and clears the log
 * when the form asks and the user may configure the unit. It then passes a SelSource, together
 * with the method name getSelRecords, to ActionUtils.getList to build the sortable, filterable
 * event list. SelSource reads the log in blocks of up to 100 records and turns each record into a
 * map of display values.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.osa.ipmi.IPMITimestamp;
import com.valtarex.osa.ipmi.SELRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedShort;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * For IPMI
 */
public class SelListAction extends AbstractDSViewAction
{
    /**
     * Milliseconds to sleep after a clear, read from the system property SelListAction.CLEAR_LOG,
     * with a default of 1000.
     */
    private static final long CLEAR_DELAY = Long.getLong("SelListAction.CLEAR_LOG", 1000);

    /**
     * Value of the form's action field that asks for the log to be cleared.
     */
    private static final String ACTION_CLEAR_LOG = "CLEAR_LOG";

    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    /**
     * Tested in completeAction; a user without it gets a read-only page and cannot clear.
     */
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
            "UNIT_CONFIGURE");

    /**
     * Returns the same domain rule as getWriteRightsRule; per-unit rights are tested in init and
     * completeAction.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Works like the entry page's init, but reads the connection id from its own cid parameter and
     * also sets navLocation. Success leaves unit, appliance and port as request attributes, and
     * every failure path ends before they are set.
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request, boolean bInitializeForm)
    {
        Trace.logInfo("SelListAction:init", "entering");

        // A missing or non-numeric oid or cid makes new Long throw NumberFormatException, which
        // escapes this method because only SQLException is caught.
        try
        {
            Unit unitTd = Unit.find(new Long(request.getParameter("oid")).longValue());
            if (unitTd == null)
            {
                Trace.logError(
                    "SelListAction:init", "Unable to locate unit for OID "
                            + request.getParameter("oid"));
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            if (!TARGET_READ_RIGHT.test(unitTd))
            {
                Trace.logError("SelListAction:init", "no read rights");
                markUnauthorized(request);
                return;
            }

            // connection ID
            long lConnectionPathId = new Long(request.getParameter("cid"));
            UnitConnection ucIpmi = UnitConnection.find(lConnectionPathId);
            if (ucIpmi == null)
            {
                Trace.logError(
                    "SelListAction:init",
                    "Unable to locate connection for OID" + request.getParameter("cid"));
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            // The connection must end at this unit, so the UNIT_VIEW check applies to the device
            // whose log is read.
            if (ucIpmi.getTargetSideUnitId() != unitTd.getOid())
            {
                Trace.logError("SelListAction:init", "connection not of the unit");
                markUnauthorized(request);
                return;
            }

            // The navigation key embeds the connection's oid, so each IPMI connection of a unit
            // gets its own entry.
            request.setAttribute("navLocation", "units.units.device.ipmi" + ucIpmi.getOid()
                    + ".sellist");
            Trace.logInfo("SelListAction:init", "Get connection paths");
            List list = ConnectionPathHelper.getConnectionPathsToEndPoint(ucIpmi);

            // Only the first path is used: its user-side unit is the appliance that is asked for
            // the log, and its user port is the IPMI port argument.
            Iterator iter = list.iterator();
            if (iter.hasNext())
            {
                ConnectionPath cp = (ConnectionPath)iter.next();
                String szPort = "" + cp.getUserPort();
                Unit appliance = cp.getUserSideUnit();
                if (appliance == null)
                {
                    Trace.logError("SelListAction:init", "Unable to locate appliance for path");
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return;
                }
                request.setAttribute("unit", unitTd);
                request.setAttribute("appliance", appliance);
                request.setAttribute("port", szPort);
            }
            else
            {
                Trace.logError("SelListAction:init", "Unable to locate appliance for path");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("SelListAction:init", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request)
    {
        return mapping.getInputForward();
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request)
    {
        Trace.logInfo("SelListAction:completeAction", "entering");
        // The form is cast to a DynaActionForm and must have an action property; an absent action
        // just shows the list.
        DynaActionForm daf = (DynaActionForm)form;
        String szAction = (String)daf.get("action");

        Unit unit = (Unit)request.getAttribute("unit");
        Unit appliance = (Unit)request.getAttribute("appliance");
        String szPort = (String)request.getAttribute("port");

        // Write access is checked per unit through UNIT_CONFIGURE and is exposed to the page as
        // readonly.
        boolean bReadonly = !TARGET_WRITE_RIGHT.test(unit);

        request.setAttribute("readonly", bReadonly);

        // Becomes true only after clearSELLog has returned, and then changes the last argument of
        // getList from 2 to 1.
        boolean bLogCleared = false;
        // Process clear log request.
        if (szAction != null && szAction.equals(ACTION_CLEAR_LOG) && !bReadonly)
        {
            // A CLEAR_LOG request from a read-only user is skipped without any error, and the list
            // is shown as usual.
            try
            {
                Trace.logInfo("SelListAction:completeAction", "Clear Log Port " + szPort);
                IPMIProxy proxy = IPMIHelper.getProxy(appliance);
                proxy.clearSELLog(new UnsignedInt(szPort));
                bLogCleared = true;

                // Recorded only after a successful clear, with the acting user's domain and name
                // and the unit name as the extra argument.
                AuditLogService.log(
                    User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_UNIT_SEL_CLEARED,
                    unit, User.getThreadUser().getName(), new String[]
                        { unit.getName() });

                // Brief pause after clearing the log.
                try
                {
                    // Blocks the request thread for CLEAR_DELAY before the log is read again; an
                    // interrupt only ends the pause early.
                    Thread.sleep(CLEAR_DELAY);
                }
                catch (InterruptedException ie)
                {
                    // Silently ignore exception.
                }
            }
            catch (RemoteException re)
            {
                Trace.logInfo("SelListAction:completeAction", "Failed Clear Log " + szPort);

                // After a failed clear, the method returns before building the list, so events
                // stays unset.
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(IpmiActionHelper.getError(re)));
                markInError(request);
                return;
            }
        }

        // The custom view supplies the visible columns and the page size; sensorName and id are
        // added to the filter fields in every case.
        ActionUtils.CustomView cv = ActionUtils.getCustomView("ipmiSelList");
        String szFilterFields = "sensorName,id," + cv.getFields();
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        // The sort is "-id" when the request has no sort parameter, and the value in use is echoed
        // back to the page.
        String szSort = ActionUtils.getParameter(request, "sort", "-id");
        request.setAttribute("sort", szSort);
        // getList receives the source, the name of the source method that yields the rows, the
        // sort, the filter fields, and 1 after a clear or 2 otherwise.
        List list =
            ActionUtils
                .getList(request, new SelSource(appliance, szPort, errors), "getSelRecords", szSort,
                    szFilterFields, bLogCleared ? 1 : 2);

        request.setAttribute("events", list);
    }

    /**
     * Pulls in data via the IPMI protocol to retrieve SEL records
     */
    public static class SelSource
    {
        /**
         * Appliance and port select the log to read; m_errors is the action's own error
         * collection, so read failures appear on the page.
         */
        private Unit m_appliance;

        private String m_szPort;

        private ActionErrors m_errors;

        public SelSource(Unit appliance, String szPort, ActionErrors errors)
        {
            m_appliance = appliance;
            m_szPort = szPort;
            m_errors = errors;
        }

        /**
         * Both equality and hash use only appliance and port, so two sources for the same log are
         * equal whatever error collection they carry.
         */
        public int hashCode()
        {
            return m_appliance.hashCode() + m_szPort.hashCode();
        }

        public boolean equals(Object obj)
        {
            return obj instanceof SelSource && m_appliance.equals(((SelSource)obj).m_appliance)
                    && m_szPort.equals(((SelSource)obj).m_szPort);
        }

        /**
         * Reads the record count first, then fetches blocks in which each request starts after the
         * id of the last record received; the first block is requested with previous id 0. A count
         * of 250 gives three calls, for 100, 100 and 50 records.
         */
        public List getSelRecords()
        {
            List ret = new ArrayList();

            try
            {
                IPMIProxy proxy = IPMIHelper.getProxy(m_appliance);
                int nCount = proxy.getSELCount(new UnsignedInt(m_szPort));
                Trace.logInfo("SelSource:getSelRecords", "Found " + nCount + " records");

                int MAX_RECS_PER_GET = 100;
                int nPreviousRecordId = 0;

                // The count falls by the number requested, not the number received, so the loop
                // stops after count / 100 rounded up calls even when a block comes back short.
                while (nCount > 0)
                {
                    int nFetch;
                    if (nCount > MAX_RECS_PER_GET)
                    {
                        Trace.logInfo(
                            "SelSource:getSelRecords", "Getting next " + MAX_RECS_PER_GET
                                    + " records");
                        nFetch = MAX_RECS_PER_GET;
                    }
                    else
                    {
                        Trace.logInfo(
                            "SelSource:getSelRecords", "Getting remaining " + nCount + " records");
                        nFetch = nCount;
                    }

                    Trace.logInfo("SelSource:getSelRecords", "Previous ID is " + nPreviousRecordId);
                    SELRecord[] dsi =
                        proxy.getSELRecord(
                            new UnsignedInt(m_szPort), new UnsignedShort(nPreviousRecordId),
                            new UnsignedShort(nFetch));

                    for (int x = 0; x < dsi.length; x++)
                    {
                        // Each row keeps the id of the record before it, which the entry page
                        // needs to fetch that record again.
                        ret.add(convertToMap(dsi[x], nPreviousRecordId));
                        nPreviousRecordId = dsi[x].getRecordID().intValue();
                    }
                    nCount -= nFetch;

                    Trace.logInfo("SelSource:getSelRecords", "Remaining Records =" + nCount);
                }
            }
            catch (RemoteException re)
            {
                // A remote failure adds an error and returns the rows gathered so far, possibly
                // none.
                Trace.logError("SelSource:getSelRecords", "Exception " + re.getMessage(), re);
                org.apache.struts.action.ActionError ae = IpmiActionHelper.getError(re);
                Trace.logError(
                    "SelListAction:completeAction", "Error Reading SEL. Key=" + ae.getKey(), re);
                m_errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(ae));
            }

            return ret;
        }

        /**
         * Builds the row for one record; id is stored as an Integer and sensorName as given,
         * matching the filter fields completeAction always includes.
         */
        private Map convertToMap(SELRecord sr, int nPreviousId)
        {
            HashMap ret = new HashMap();

            ret.put("sensorName", sr.getSensorName());
            ret.put("id", new Integer(sr.getRecordID().intValue()));
            try
            {
                // Use the previous ID since the URL requires that.
                ret.put("urlName", URLEncoder.encode("" + nPreviousId, "utf-8"));
            }
            catch (UnsupportedEncodingException uee)
            {
                // Can be ignored
            }
            // These lookups match the ones on the entry page, plus a sensor image chosen by sensor
            // type.
            ret.put("displayEventType", IpmiActionHelper.getIpmiResource(
                "ipmi.reading.type", sr.getEventReadingType()));
            ret.put("displaySensorType", IpmiActionHelper.getIpmiResource(
                "ipmi.sensor.type", sr.getSensorType()));
            ret.put("sensorImage", IpmiActionHelper.getIpmiResource(
                "ipmi.sensor.image", sr.getSensorType()));
            ret.put("description", IpmiActionHelper.getIpmiResource("ipmi.event.type",
                new Object[]
                {
                 sr.getEventReadingType(),
                 sr.getSensorType(),
                 sr.getEventData1Offset(),
                 sr.getEventData2(),
                 sr.getEventData3() }));
            Boolean deasserted = sr.getDeassertion();
            // A null deassertion flag counts as deasserted; only an explicit false shows asserted.
            if (deasserted == null || deasserted.booleanValue() == true)
            {
                ret.put("direction", DSViewI18n.getResourceBundle().getString(
                    "units.ipmi.selentry.direction.deasserted"));
            }
            else
            {
                ret.put("direction", DSViewI18n.getResourceBundle().getString(
                    "units.ipmi.selentry.direction.asserted"));
            }

            // Wraps the raw SEL timestamp in an IPMITimestamp for display.
            IPMITimestamp timestamp = new IPMITimestamp(sr.getTimeStamp());
            sr.getTimeStamp();
            ret.put("timestamp", timestamp);

            return ret;
        }
    }
}
