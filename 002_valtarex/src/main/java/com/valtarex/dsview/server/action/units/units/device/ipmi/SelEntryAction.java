/*
 * Shows one IPMI System Event Log record for a unit. init checks the unit and connection named in
 * the request and splits the rid parameter into a connection id, a record id, a previous record id
 * and a sensor name. It then takes the appliance and port from the first connection path and
 * stores them as request attributes. completeAction reads those attributes back, asks the
 * appliance's IPMI proxy for the single record that follows the previous id, and checks that
 * record's id before it publishes the display attributes. addDetailedInfo turns bit fields of
 * event data bytes 2 and 3 into a name-to-value map, using formats looked up from resources.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.taglib.control.NavResource;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedShort;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Displays a single IPMI SEL entry.
 */
public class SelEntryAction extends AbstractDSViewAction
{
    /**
     * Checked in init against the unit being viewed, separately from the domain rule returned by
     * getReadRightsRule.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
            "UNIT_CONFIGURE");

    /**
     * Returns the same domain rule as getWriteRightsRule; the per-unit UNIT_VIEW right is tested
     * separately in init.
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
     * On success, leaves unit, appliance and port as request attributes for completeAction. Each
     * failure either adds an error and marks the request in error, or marks it unauthorized,
     * before those three are set.
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request, boolean bInitializeForm)
    {
        Trace.logInfo("SelEntryAction:init", "entering");
        try
        {
            // A missing or non-numeric oid makes new Long throw NumberFormatException, and so does
            // a bad connection id in rid; neither is caught, since only SQLException is handled
            // here.
            Unit unitTd = Unit.find(new Long(request.getParameter("oid")).longValue());
            if (unitTd == null)
            {
                Trace.logError(
                    "SelEntryAction:init", "Unable to locate unit for OID "
                            + request.getParameter("oid"));
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            // Per-unit check: the user must hold UNIT_VIEW on this unit itself, not only the
            // domain right.
            if (!TARGET_READ_RIGHT.test(unitTd))
            {
                Trace.logError("SelEntryAction:init", "no read rights");
                markUnauthorized(request);
                return;
            }

            String szRid = request.getParameter("rid");
            // The limit of 4 keeps spaces inside the sensor name, so "12 34 30 CPU Temp 1" gives
            // 12, 34, 30 and "CPU Temp 1". A rid with fewer than four parts throws
            // ArrayIndexOutOfBoundsException on the next uses.
            String[] aszParts = szRid.split(" ", 4);
            try
            {
                // The navigation resource carries the whole rid, URL-encoded, and is labelled with
                // the sensor name; every Java platform must support UTF-8, so the encoding
                // exception does not occur in practice.
                NavResource nr = new NavResource(
                        "units.units.device", URLEncoder.encode(szRid, "utf-8"), aszParts[3]);
                request.setAttribute("resources", java.util.Arrays.asList(new NavResource[]
                    { nr }));
            }
            catch (UnsupportedEncodingException uee)
            {
                // Can be ignored
            }

            // These three are set before the connection checks below, so they stay on the request
            // even when init fails later.
            request.setAttribute("id", aszParts[1]);
            request.setAttribute("previd", aszParts[2]);
            request.setAttribute("sensorName", aszParts[3]);

            // connection ID
            long lConnectionPathId = new Long(aszParts[0]);
            UnitConnection ucIpmi = UnitConnection.find(lConnectionPathId);
            if (ucIpmi == null)
            {
                Trace.logError(
                    "SelEntryAction:init", "Unable to locate connection for OID" + aszParts[0]);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            // Rejects a rid whose connection ends at another unit, so the UNIT_VIEW check above
            // covers the device actually queried.
            if (ucIpmi.getTargetSideUnitId() != unitTd.getOid())
            {
                Trace.logError("SelEntryAction:init", "connection not of the unit");
                markUnauthorized(request);
                return;
            }
            Trace.logInfo("SelEntryAction:init", "Get connection paths");
            // Only the first path is used: its user-side unit is the appliance that is asked over
            // IPMI, and its user port is passed as the port argument.
            List list = ConnectionPathHelper.getConnectionPathsToEndPoint(ucIpmi);

            Iterator iter = list.iterator();
            if (iter.hasNext())
            {
                ConnectionPath cp = (ConnectionPath)iter.next();
                // Stored as a string because completeAction builds an UnsignedInt from it.
                String szPort = "" + cp.getUserPort();
                Unit appliance = cp.getUserSideUnit();
                if (appliance == null)
                {
                    Trace.logError("SelEntryAction:init", "Unable to locate appliance for path");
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
                // No path reaches the endpoint, so unit, appliance and port stay unset.
                Trace.logError("SelEntryAction:init", "Unable to locate appliance for path");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("SelEntryAction:init", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    /**
     * Does no work and forwards straight back to the input page.
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request)
    {
        return mapping.getInputForward();
    }

    /**
     * Depends on init having stored unit, appliance, port, id and previd.
     */
    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request)
    {
        Unit unit = (Unit)request.getAttribute("unit");
        Unit appliance = (Unit)request.getAttribute("appliance");
        String szPort = (String)request.getAttribute("port");
        String szThisRecordId = (String)request.getAttribute("id");
        String nPreviousRecordId = (String)request.getAttribute("previd");
        // UnsignedShort restricts the id to 0 through 65535 and gives an int to compare with the
        // returned record's id.
        int nThisRecordId = new UnsignedShort(szThisRecordId).intValue();

        try
        {
            IPMIProxy proxy = IPMIHelper.getProxy(appliance);
            // A record is requested by the id of the record before it, the same scheme
            // SelListAction uses when paging; the count of 1 limits the reply to one record.
            SELRecord[] selr =
                proxy.getSELRecord(new UnsignedInt(szPort),
                    new UnsignedShort(nPreviousRecordId), new UnsignedShort(1));
            // A null reply, a reply of any other length, or a record whose id is not the requested
            // one is reported as not found. For example, asking for 34 after previd 30 and getting
            // 40 fails here.
            if (selr == null || selr.length != 1 || selr[0].getRecordID().intValue() != nThisRecordId)
            {
                Trace.logError("SelEntryAction:completeAction",
                    "Unable to find entry ID=" + nThisRecordId + " PREVID=" + nPreviousRecordId);
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError("amp.ipmiError.notfound"));
                markInError(request);
                return;
            }

            // Now set up the real attributes to return.
            request.setAttribute("entry", selr[0]);

            // Values from the record itself replace the string id and sensorName that init stored.
            request.setAttribute("id", selr[0].getRecordID());
            request.setAttribute("sensorName", selr[0].getSensorName());
            // The type labels are looked up by reading type and sensor type; the description also
            // passes the event data 1 offset and data bytes 2 and 3.
            request.setAttribute("displayEventType", IpmiActionHelper.getIpmiResource(
                "ipmi.reading.type", selr[0].getEventReadingType()));
            request.setAttribute("displaySensorType", IpmiActionHelper.getIpmiResource(
                "ipmi.sensor.type", selr[0].getSensorType()));
            request.setAttribute("description", IpmiActionHelper.getIpmiResource("ipmi.event.type",
                new Object[]
                {
                 selr[0].getEventReadingType(),
                 selr[0].getSensorType(),
                 selr[0].getEventData1Offset(),
                 selr[0].getEventData2(),
                 selr[0].getEventData3() }));
            Boolean deasserted = selr[0].getDeassertion();
            // A null deassertion flag is shown as deasserted; only an explicit false shows
            // asserted.
            if (deasserted == null || deasserted.booleanValue() == true)
            {
                request.setAttribute(
                    "direction", DSViewI18n.getResourceBundle().getString(
                        "units.ipmi.selentry.direction.deasserted"));
            }
            else
            {
                request.setAttribute(
                    "direction", DSViewI18n.getResourceBundle().getString(
                        "units.ipmi.selentry.direction.asserted"));
            }

            // Wraps the raw SEL timestamp in an IPMITimestamp for display.
            IPMITimestamp timestamp = new IPMITimestamp(selr[0].getTimeStamp());
            request.setAttribute("timestamp", timestamp);

            // Both data bytes share this map, keyed by bit-field name, so a name defined for both
            // data2 and data3 keeps the data3 value.
            HashMap hmDetailed = new HashMap();
            int nData2 = selr[0].getEventData2().intValue();
            int nData3 = selr[0].getEventData3().intValue();

            addDetailedInfo(hmDetailed, selr[0], "data2", nData2);
            addDetailedInfo(hmDetailed, selr[0], "data3", nData3);
            // The table is published only when it holds at least one entry. No decoded
            // field leaves detailedInfo unset.
            if (hmDetailed.size() > 0)
                request.setAttribute("detailedInfo", hmDetailed);
        }
        catch (RemoteException re)
        {
            org.apache.struts.action.ActionError ae = IpmiActionHelper.getError(re);
            Trace.logError(
                "SelEntryAction:completeAction", "Error Reading SEL. Key=" + ae.getKey(), re);
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(ae));
            markInError(request);
            return;
        }
    }

    /**
     * Fills hm with named values from one event data byte. A comma-separated format resource lists
     * the byte's bit ranges; it is chosen by szFieldName, reading type, sensor type and event data
     * 1 offset. Each range then gets its own name and type resources, and only ENUM and VALUE
     * types add an entry.
     */
    public void addDetailedInfo(HashMap hm, SELRecord selr, String szFieldName, int nFieldValue)
    {
        // A MissingResourceException from any lookup quietly ends work on this field; entries
        // already put into hm are kept.
        try
        {
            String szFormat =
                IpmiActionHelper.getIpmiResource(szFieldName + ".format", new Object[]
                    {
                     selr.getEventReadingType(), selr.getSensorType(), selr.getEventData1Offset() });
            // Tokens are trimmed below, so spaces after the commas are allowed.
            String[] aszBitFields = szFormat.split(",");
            for (int n = 0; n < aszBitFields.length; n++)
            {
                String szBitField = aszBitFields[n].trim();
                String szBitFieldName =
                    IpmiActionHelper.getIpmiResource(szFieldName + ".name", new Object[]
                        {
                         selr.getEventReadingType(),
                         selr.getSensorType(),
                         selr.getEventData1Offset(),
                         szBitField });
                String szBitFieldType =
                    IpmiActionHelper.getIpmiResource(szFieldName + ".type", new Object[]
                        {
                         selr.getEventReadingType(),
                         selr.getSensorType(),
                         selr.getEventData1Offset(),
                         szBitField });

                // figure out the bits
                int nHighBit = 0;
                int nLowBit;
                int nDash = szBitField.indexOf("-");
                // The first and last characters of a token are skipped, and what lies between is
                // either one bit number or high-dash-low. For "[6-4]", nDash is 2, high is 6 and
                // low is 4; for "[3]", both bits are 3.
                if (nDash == -1)
                {
                    nHighBit =
                        Integer.parseInt(szBitField.substring(1, szBitField.length() - 1));
                    nLowBit = nHighBit;
                }
                else
                {
                    nHighBit = Integer.parseInt(szBitField.substring(1, nDash));
                    nLowBit = Integer.parseInt(szBitField.substring(nDash + 1, szBitField.length() - 1));
                }

                // Extract the bits
                int nRawValue = nFieldValue >> nLowBit;
                int nNumBits = (nHighBit - nLowBit) + 1;
                // Subtraction binds before the shift, so the mask is 0xFF >> (8 - width). For
                // [6-4] and a byte of 0xD0, 0xD0 >> 4 is 13, the width is 3, the mask is 7, and
                // the value is 5.
                nRawValue &= 0xFF >> 8 - nNumBits;

                String szValue = "";
                // ENUM looks up text with the extracted number as the last argument, VALUE shows
                // the number in decimal, and any other type skips the token.
                if (szBitFieldType.equalsIgnoreCase("ENUM"))
                {
                    szValue =
                        IpmiActionHelper.getIpmiResource(szFieldName + ".enum", new Object[]
                            {
                             selr.getEventReadingType(),
                             selr.getSensorType(),
                             selr.getEventData1Offset(),
                             szBitField, new Integer(nRawValue) });
                }
                else if (szBitFieldType.equalsIgnoreCase("VALUE"))
                {
                    szValue = "" + nRawValue;
                }
                else
                {
                    // Don't know what type this is, ignore it.
                    continue;
                }

                // An empty text leaves the field out of the map.
                if (szValue.length() != 0)
                {
                    hm.put(szBitFieldName, szValue);
                    Trace.logInfo("SelEntryAction:addExtendedInfo", "Added Name=" + szBitFieldName
                            + " Value=" + szValue + " Type=" + szBitFieldType + " Field="
                            + szFieldName);
                }
            }
        }
        catch (MissingResourceException mre)
        {
            // No detailed info exists for this field.
            // Ignore.
        }
    }
}
