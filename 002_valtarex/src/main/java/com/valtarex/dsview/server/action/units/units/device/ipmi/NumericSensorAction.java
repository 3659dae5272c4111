/*
 * Serves a page showing one IPMI numeric sensor of a device unit, identified by the rid request
 * parameter. init takes the unit from oid and checks UNIT_VIEW. It then splits rid into connection
 * id, sensor owner ID, owner LUN, sensor number and name, checks that the connection belongs to
 * the unit, and stores the unit, the first appliance found on a connection path and its port as
 * request attributes. completeAction reads those attributes back, asks the appliance's IPMI proxy
 * for every numeric sensor on that port, and publishes the matching one as sensor, so it depends
 * on init having stored them.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.osa.ipmi.NumericSensorInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.types.UnsignedInt;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NumericSensorAction extends AbstractDSViewAction {
    /**
     * Checked against the unit itself in init; the page only reads, so there is no per-unit write
     * rule.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule(
            "UNIT_VIEW");

    /**
     * Both action-level rules are DOMAIN_UNIT_VIEW; per-unit access is checked in init.
     */
    @Override
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm) {
        Trace.logInfo("NumericSensorsAction:init", "entering");
        try {
            // oid must parse as a decimal long, because new Long throws NumberFormatException on a
            // missing or non-numeric value, and the SQLException handler does not catch that.
            Unit unit = Unit
                    .find(new Long(request.getParameter("oid")).longValue());
            if (unit == null) {
                Trace.logError("NumericSensorsAction:init", "unit is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.unit.notfound"));
                markInError(request);
                return;
            }
            if (!TARGET_READ_RIGHT.test(unit)) {
                Trace.logError("NumericSensorsAction:init", "no read rights");
                markUnauthorized(request);
                return;
            }
            // sandwiched nav
            String szRid = request.getParameter("rid");
            // The limit of 5 leaves any further spaces in the last part, so names may contain
            // spaces: rid "17 32 0 5 CPU Temp" gives ["17","32","0","5","CPU Temp"]. rid must have
            // at least five parts for aszParts[4] to exist.
            String[] aszParts = szRid.split(" ", 5);
            try {
                // The nav entry gets the URL-encoded full rid and the sensor name. Every Java
                // platform must support UTF-8, so the empty catch is not reached in practice.
                NavResource nr = new NavResource("units.units.device",
                        URLEncoder.encode(szRid, "utf-8"), aszParts[4]);
                request.setAttribute("resources", Arrays.asList(nr));
            } catch (UnsupportedEncodingException uee) {
            }
            // decompose the rid, used in a few other places so just leaving the
            // parts accessible
            request.setAttribute("sensorOwnerID", aszParts[1]);
            request.setAttribute("sensorOwnerLUN", aszParts[2]);
            request.setAttribute("sensorNumber", aszParts[3]);
            request.setAttribute("sensorName", aszParts[4]);
            // The first rid part is the connection oid, and like oid it must parse as a long.
            UnitConnection ucIpmi = UnitConnection.find(new Long(aszParts[0])
                    .longValue());
            if (ucIpmi == null) {
                Trace.logError("NumericSensorsAction:init",
                        "Unit Connection is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.unit.notfound"));
                markInError(request);
                return;
            }
            // A connection of another unit is refused, so a rid cannot reach sensors through a
            // unit the user may read.
            if (ucIpmi.getTargetSideUnitId() != unit.getOid()) {
                Trace.logError("NumericSensorsAction:init", "connection not of the unit");
                markUnauthorized(request);
                return;
            }

            // from the connection path we got, get the path for this MA and the
            // port on the MA
            Trace.logInfo("NumericSensorsAction:init", "Get connection paths");
            List list = ConnectionPathHelper
                    .getConnectionPathsToEndPoint(ucIpmi);
            // Paths without an appliance are skipped. The first path that has one wins, and its
            // port is stored as a decimal string.
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                ConnectionPath cp = (ConnectionPath) iter.next();

                String szPort = "" + cp.getUserPort();
                Unit appliance = cp.getUserSideUnit();
                if (appliance != null) {
                    request.setAttribute("unit", unit);
                    request.setAttribute("appliance", appliance);
                    request.setAttribute("port", szPort);
                    return;
                }
                // if we got to this point and havent' exited than just skip to
                // next connection path
                Trace.logError("NumericSensorsAction:init",
                        "No MA for ConnPath Given");
            }
            // if no connection path is found then we should produce a simpler
            // error message
            Trace.logError("NumericSensorsAction:init",
                    "No Suitable MA for Conn Found");
            // Reached when there are no paths or none has an appliance, and reported as errors.db.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return;
        } catch (SQLException sqle) {
            Trace.logError("NumericSensorsAction:init", "got sqlexception = "
                    + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return;
        }
    }

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        return mapping.getInputForward();
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        Trace.logInfo("NumericSensorsAction:completeAction", "entering");
        Unit unit = (Unit) request.getAttribute("unit");
        Unit appliance = (Unit) request.getAttribute("appliance");
        String szPort = (String) request.getAttribute("port");
        String szOwnerLUN = (String) request.getAttribute("sensorOwnerLUN");
        String szOwnerID = (String) request.getAttribute("sensorOwnerID");
        String szNumber = (String) request.getAttribute("sensorNumber");
        String szName = (String) request.getAttribute("sensorName");
        try {
            // The port string stored by init is parsed back into an UnsignedInt, and the proxy
            // returns all numeric sensors on that port.
            IPMIProxy proxy = IPMIHelper.getProxy(appliance);
            NumericSensorInfo[] nsi = proxy.getNumericSensorInfo(new UnsignedInt(szPort));
            for (int x = 0; x < nsi.length; x++) {
                // All four fields must match, and the numbers are compared as decimal strings, so
                // a rid part written as 032 would not match an owner ID of 32. Only the first
                // match is used.
                if (nsi[x].getSensorName().equals(szName)
                        && szOwnerID.equals(nsi[x].getOwnerID() + "")
                        && szOwnerLUN.equals(nsi[x].getOwnerLUN() + "")
                        && szNumber.equals(nsi[x].getNumber() + "")) {
                    request.setAttribute("sensor",
                            new DisplayableNumericSensor(nsi[x]));
                    return;
                }
            }
            // When no sensor matches, a not-found error is added and the sensor attribute stays
            // unset.
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
                    Amp.NOTFOUND_ERROR_KEY));
        } catch (RemoteException e) {
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(IpmiActionHelper
                    .getError(e)));
        }

    }
}
