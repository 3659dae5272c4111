/*
 * Lists the units the thread user may see, along with their status, for a status display. The
 * "filter" parameter picks one of the filter codes below and defaults to 1. Units are fetched from
 * the user's active domain and screened by the user's target rights. Units whose status is 9998
 * are always skipped. Each remaining unit whose raw status fits the chosen filter becomes an
 * "item" with name, status and an overview link. A SQLException from the lookup or the rights
 * checks becomes an IOException carrying only its message.
 */
package com.valtarex.dsview.server.xmlhttp.units.units;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.AbstractUnit;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UnitStatus
{
    /** trace constant */
    private static final String TRACE_CONTEXT = "UnitStatus";
    /**
     * Codes accepted in the "filter" parameter; the switch in request maps each one to the raw
     * unit status values it accepts.
     */
    public static final int UNIT_STATUS_FILTER_ANY = 0;
    public static final int UNIT_STATUS_FILTER_ACTIVE = 1;
    public static final int UNIT_STATUS_FILTER_IDLE = 2;
    public static final int UNIT_STATUS_FILTER_IN_USE = 3;
    public static final int UNIT_STATUS_FILTER_NOT_RESPONDING = 4;
    public static final int UNIT_STATUS_FILTER_NO_POWER = 5;
    public static final int UNIT_STATUS_FILTER_BLOCKED = 6;
    public static final int UNIT_STATUS_UNKNOWN = 7;
    public static final int UNIT_STATUS_PARTIAL_POWER = 8;
    
    public static Element request(Element eParams) throws CredentialException, IOException
    {
        Trace.logInfo(TRACE_CONTEXT, "Entry.");
        try
        {
            // A non-numeric filter is only logged and leaves this default; a number outside 0 to 8
            // matches no case, so every unit is left out.
            int nStatusFilter = 1; // default setting is "Active" units only
            Trace.logInfo(TRACE_CONTEXT, "Checking parameters");
            if (eParams != null)
            {
                Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
                String szFilter = XmlHelper.getChildValue(eParams, "filter");
                if (szFilter != null && szFilter.length() > 0)
                {
                    try
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Parameter filter=" + szFilter);
                        nStatusFilter = Integer.parseInt(szFilter);
                    }
                    catch (NumberFormatException nfe)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Invalid filter parameter " + nfe.getMessage());
                    }
                }
            }

            Trace.logInfo(TRACE_CONTEXT, "Using filter setting filter=" + nStatusFilter);
            Trace.logInfo(TRACE_CONTEXT, "Create blank XML document");
            Document doc = XmlHelper.createDocument("root");
            Element elementItems = XmlHelper.createChildElement(doc.getDocumentElement(), "items");

            // Get a list of units associated with the current user
            Trace.logInfo(TRACE_CONTEXT, "Finding units for current user");
            // The query restricts units to the user's active domain id, and the anonymous filter
            // is asked about each unit with that user's target rights before it reaches the list.
            List listUnits = Unit.findAll(
                "m_lDomainId = ?", new Object[] { new Long(User.getThreadUser().getActiveDomainId()) }, 
                new AbstractUnit.Filter()
                {
                    // Captured once when the filter object is built, on the request thread, so
                    // every unit is checked against the same user.
                    User user = User.getThreadUser();

                    public int filter(Unit bean) throws SQLException
                    {
                        // keep only units the user has some right to
                        if (user.getTargetRights(bean).hasAnyRight())
                            return 0;
                        else
                            return 2;
                    }
                });
            Iterator iter = listUnits.iterator();
            while (iter.hasNext())
            {
                // Get the unit from the list
                Unit unit = (Unit)iter.next();
                Trace.logInfo(TRACE_CONTEXT, "Check Status for unit " + unit.getName());
                int nStatus = unit.getStatus();
                Trace.logInfo(TRACE_CONTEXT, "Status Value="+nStatus);
                // Skipped before the switch, so even filter 0 (any) never returns a unit reporting
                // 9998.
                if (nStatus == 9998)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Unit does not support status");
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT, "Checking if unit status matches filter");
                    boolean bReturnUnit = false;
                    switch(nStatusFilter)
                    {
                        case UNIT_STATUS_FILTER_ANY:
                            bReturnUnit = true;
                            break;
                        // The exact complement of filter 2 among reported statuses: status 2
                        // passes both filter 1 and filter 3, and 3, 103 and 9999 pass filter 1 as
                        // well.
                        case UNIT_STATUS_FILTER_ACTIVE:
                            bReturnUnit = (nStatus != 1 && 
                                    nStatus != 101);
                            break;
                        case UNIT_STATUS_FILTER_IDLE:
                            bReturnUnit = (nStatus == 1 ||
                                    nStatus == 101);
                            break;
                        case UNIT_STATUS_FILTER_IN_USE:
                            bReturnUnit = (nStatus == 2 ||
                                    nStatus == 102);
                            break;
                        case UNIT_STATUS_FILTER_NOT_RESPONDING:
                            bReturnUnit = (nStatus == 3);
                            break;
                        case UNIT_STATUS_FILTER_NO_POWER:
                            bReturnUnit = (nStatus == 103);
                            break;
                        case UNIT_STATUS_FILTER_BLOCKED:
                            bReturnUnit = (nStatus == 104);
                            break;
                        case UNIT_STATUS_UNKNOWN:
                            bReturnUnit = (nStatus == 9999);
                            break;
                        case UNIT_STATUS_PARTIAL_POWER:
                            bReturnUnit = (nStatus == 105);
                            break;
                    }
                    if (bReturnUnit)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Unit status MATCHES filter. " +
                            "RETURNING " + unit.getName());
                        // Items are appended in the order findAll returned the units, under the
                        // single "items" element.
                        Element elementItem = XmlHelper.createChildElement(elementItems, "item");
                        XmlHelper.createChildValue(elementItem, "name", unit.getName());
                        XmlHelper.createChildValue(elementItem, "status", "" + unit.getStatus());
                        // The link targets the device overview page of the unit, keyed by its oid.
                        XmlHelper.createChildValue(elementItem, "link", 
                            "/dsview/protected/units/units/device/overview.do?oid=" + unit.getOid());
                    }
                    else
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Unit status DOES NOT MATCH filter. " +
                            "DO NOT RETURN " + unit.getName());
                    }
                }
            }
            Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with list of units and status");
            return doc.getDocumentElement();
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "SQL ERROR " + sqle.getMessage());
            throw new IOException(sqle.getMessage());
        }
    }
}
