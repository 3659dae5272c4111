/*
 * Shows one IPMI discrete sensor of a unit. init reads the unit from "oid" and checks the
 * unit-level view right. It splits "rid" into a connection id, owner ID, owner LUN, sensor number
 * and sensor name, and stores the last four as request attributes. It then confirms the connection
 * targets that unit and stores the first user-side unit found on a path to it as "appliance",
 * along with that path's port. completeAction reads those attributes back in the same request,
 * asks the appliance's IPMI proxy for every discrete sensor on the port, and publishes the one
 * whose four identifying values match as "sensor".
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
import com.valtarex.osa.ipmi.DiscreteSensorInfo;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;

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

/**
 * This Action shows the details of a single IPMI discrete sensor of a Unit
 * 
 */
public class DiscreteSensorAction extends AbstractDSViewAction
{	
    /**
     * Checked against the specific unit in init, on top of the domain-level rules that the two
     * getters below return.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    /**
     * Read and write both require only the domain view right, because this page never changes
     * anything; each call builds a new rule object.
     */
    public RightsRule getReadRightsRule()
    { return new RightsRule("DOMAIN_UNIT_VIEW"); }

    public RightsRule getWriteRightsRule()
    { return new RightsRule("DOMAIN_UNIT_VIEW"); }

    /**
     * This method checks to see what rights the user has and checks to see if the unit exists
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
        boolean init)
    {
        Trace.logInfo("DiscreteSensorAction:init", "entering");
        try
        {            	
            // A missing or non-numeric oid raises NumberFormatException, which the SQLException
            // handler below does not catch.
            Unit unit = Unit.find(new Long(request.getParameter("oid")).longValue());  // get unit id
            if (unit == null)
            {
                Trace.logError("DiscreteSensorAction:init", "unit is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));   // can't find unit, throw unit not found error
                markInError(request);
                return;
            }

            // Rights are tested only after the unit is found, so an unknown oid reports not-found
            // rather than unauthorized.
            if (!TARGET_READ_RIGHT.test(unit))
            {
                Trace.logError("DiscreteSensorAction:init", "no read rights");
                markUnauthorized(request);
                return;
            }
            
            // rid holds the connection id, sensor owner ID, owner LUN, sensor number and sensor name
            String szRid = request.getParameter("rid");
            // The limit of 5 keeps spaces inside the sensor name, e.g. "12 32 0 7 CPU Status"
            // gives ["12","32","0","7","CPU Status"]; with fewer than five parts, aszParts[4]
            // throws ArrayIndexOutOfBoundsException.
            String[] aszParts = szRid.split(" ", 5);
            try
            {
                // Breadcrumb entry whose id is the whole rid URL-encoded and whose label is the
                // sensor name; if encoding fails, the empty catch leaves "resources" unset.
                NavResource nr = new NavResource("units.units.device",
                    URLEncoder.encode(szRid, "utf-8"), aszParts[4]);
                request.setAttribute("resources", Arrays.asList(new NavResource[] { nr }));
            }
            catch (UnsupportedEncodingException uee)
            {
            }
            
            // Kept as the raw text from rid, because completeAction compares them as strings.
            request.setAttribute("sensorOwnerID", aszParts[1]);
            request.setAttribute("sensorOwnerLUN", aszParts[2]);
            request.setAttribute("sensorNumber", aszParts[3]);
            request.setAttribute("sensorName", aszParts[4]);
            
            // The first rid field is the id of the IPMI unit connection.
            UnitConnection ucIpmi = UnitConnection.find(
                new Long(aszParts[0]).longValue());
            
            if (ucIpmi == null)
            {
                Trace.logError("DiscreteSensorsAction:init", "Unit Connection is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.unit.notfound"));   // can't find unit, throw unit not found error
                markInError(request);
                return;
            }
            // Rejects a rid whose connection belongs to a different unit, so viewing rights on oid
            // cannot be used to reach another unit's sensors.
            if (ucIpmi.getTargetSideUnitId() != unit.getOid())
            {
                Trace.logError("DiscreteSensorAction:init", "connection not of the unit");
                markUnauthorized(request);
                return;
            }
            
            // Now get MA connection
            // get the cp to endpoint
            Trace.logInfo("DiscreteSensorsAction:init", "Get connection paths");
            // Walks the paths in list order, and the first path with a non-null user-side unit
            // wins.
            List list = ConnectionPathHelper.getConnectionPathsToEndPoint(
                ucIpmi);
            Iterator iter = list.iterator();

            while (iter.hasNext()) 
            {
                ConnectionPath cp = (ConnectionPath)iter.next();
                // The port is stored as text and parsed back into an UnsignedInt in
                // completeAction.
                String szPort = "" + cp.getUserPort();
                Unit appliance = cp.getUserSideUnit();
                
                // got appliance
                if (appliance != null)
                {
                    // These three attributes are set only on this success path, and completeAction
                    // depends on them.
                    request.setAttribute("unit", unit);
                    request.setAttribute("appliance", appliance);
                    request.setAttribute("port", szPort);
                    return;
                }
                else
                {
                    Trace.logError("DiscreteSensorsAction:init", "No MA for ConnPath Given");
                }
            }
            
            // should be able to find a MA
            Trace.logError("DiscreteSensorsAction:init", "No Suitable MA for Conn Found");
            // Reached when there are no paths or none has a user-side unit, which is reported as a
            // database error.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "errors.db"));
            markInError(request);
            return;        
        }
        catch (SQLException sqle)
        {
            Trace.logError("DiscreteSensorsAction:init", "got sqlexception = " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));   
            markInError(request);
        }
    }

    /**
     * No setup is needed before the view; it just returns to the input page.
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request) 
    {
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        Trace.logInfo("DiscreteSensorsAction:completeAction", "entering");
        Unit unit = (Unit)request.getAttribute("unit");
        Unit appliance = (Unit)request.getAttribute("appliance");
        String szPort = (String)request.getAttribute("port");

        
        String szName = (String)request.getAttribute("sensorName");
        String szNumber = (String)request.getAttribute("sensorNumber");
        String szOwnerID = (String)request.getAttribute("sensorOwnerID");
        String szOwnerLUN = (String)request.getAttribute("sensorOwnerLUN");
            
        try
        {
            IPMIProxy proxy = IPMIHelper.getProxy(appliance);
            // Fetches every discrete sensor behind the port in one remote call; UnsignedInt parses
            // the decimal port text.
            DiscreteSensorInfo[] dsi = proxy.getDiscreteSensorInfo(new UnsignedInt(szPort));
           
            for (int x=0; x<dsi.length; x++)
            {
                // The numeric fields are turned into text by appending to "", so owner ID 32
                // matches "32" but not "032".
                if (dsi[x].getSensorName().equals(szName) && 
                    szOwnerID.equals(dsi[x].getOwnerID()+"") &&
                    szOwnerLUN.equals(dsi[x].getOwnerLUN()+"") &&
                    szNumber.equals(dsi[x].getNumber()+""))
                {
                    // The first match is wrapped for display, and the method returns without
                    // adding an error.
                    request.setAttribute("sensor", new DisplayableDiscreteSensor(dsi[x]));
                    return;
                }
            }
            // No sensor matched all four values, so a not-found error is added.
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.NOTFOUND_ERROR_KEY));
        }
        catch (RemoteException e)
        {
            // IpmiActionHelper maps the remote failure to an error key for display.
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
                IpmiActionHelper.getError(e)));
        }
    }
}
