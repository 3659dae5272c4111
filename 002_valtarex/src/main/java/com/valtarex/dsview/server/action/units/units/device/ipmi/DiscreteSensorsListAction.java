/*
 * Lists the enabled IPMI discrete sensors behind one of a unit's connections. init resolves the
 * unit from "oid" and the connection from "cid", checks the unit-level right and that the
 * connection targets that unit, sets the navigation location, and stores the first user-side unit
 * on a path to the connection as "appliance" along with its port. completeAction reads those
 * attributes back in the same request. It applies the "ipmiDiscrete" custom view settings and sort
 * order, then hands a DiscreteSensorSource to ActionUtils.getList, which is asked to call
 * "getSensors". The source queries the appliance's IPMI proxy, drops disabled sensors, and writes
 * remote failures into the same request's ActionErrors.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.DiscreteSensorInfo;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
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
 * This Action lists the enabled IPMI discrete sensors of a Unit
 * 
 */
public class DiscreteSensorsListAction extends AbstractDSViewAction
{	
    /**
     * Checked against the specific unit in init, on top of the domain-level rules that the getters
     * return.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    /**
     * Read and write both require only the domain view right, because listing changes nothing.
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
        Trace.logInfo("DiscreteSensorsAction:init", "entering");
        try
        {            	
            // A missing or non-numeric oid raises NumberFormatException, which the SQLException
            // handler does not catch.
            Unit unit = Unit.find(new Long(request.getParameter("oid")).longValue());  // get unit id
            if (unit == null)
            {
                Trace.logError("DiscreteSensorsAction:init", "unit is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));   // can't find unit, throw unit not found error
                markInError(request);
                return;
            }

            if (!TARGET_READ_RIGHT.test(unit))
            {
                Trace.logError("DiscreteSensorsAction:init", "no read rights");
                markUnauthorized(request);
                return;
            }
            
            // cid is parsed the same way as oid, with the same NumberFormatException on bad input.
            UnitConnection ucIpmi = UnitConnection.find(
                new Long(request.getParameter("cid")).longValue());
            
            if (ucIpmi == null)
            {
                Trace.logError("DiscreteSensorsAction:init", "Unit Connection is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.unit.notfound"));   // can't find unit, throw unit not found error
                markInError(request);
                return;
            }
            // Rejects a connection that belongs to another unit, so rights on oid cannot expose
            // another unit's sensors.
            if (ucIpmi.getTargetSideUnitId() != unit.getOid())
            {
                Trace.logError("DiscreteSensorsAction:init", "connection not of the unit");
                markUnauthorized(request);
                return;
            }
            // The connection oid is appended directly, e.g. oid 12 gives
            // "units.units.device.ipmi12.discrete".
            request.setAttribute("navLocation", "units.units.device.ipmi" + ucIpmi.getOid() + ".discrete");
            
            // Now get MA connection
            // get the cp to endpoint
            Trace.logInfo("DiscreteSensorsAction:init", "Get connection paths");
            // The first path in list order that has a non-null user-side unit supplies the
            // appliance and port.
            List list = ConnectionPathHelper.getConnectionPathsToEndPoint(
                ucIpmi);
            Iterator iter = list.iterator();

            while (iter.hasNext()) 
            {
                ConnectionPath cp = (ConnectionPath)iter.next();
                String szPort = "" + cp.getUserPort();
                Unit appliance = cp.getUserSideUnit();
                
                // got appliance
                if (appliance != null)
                {
                    // Set only on this path; completeAction reads "appliance" and "port" to build
                    // the sensor source.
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

        // The "ipmiDiscrete" view supplies both the columns to show and the page size.
        ActionUtils.CustomView cv = ActionUtils.getCustomView("ipmiDiscrete");
        // "name" is always prepended to the configured fields, so the name column takes part in
        // filtering even when the view omits it.
        String szFilterFields = "name," + cv.getFields();
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        
        // "name" is passed as the default when the request gives no sort.
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        
        request.setAttribute("sort", szSort);
        
        // The source method is named by the string "getSensors", so that string must stay in step
        // with the method name below.
        List list = ActionUtils.getList(request, 
            new DiscreteSensorSource(appliance, szPort, errors), 
            "getSensors", szSort, szFilterFields, true);   
        
        request.setAttribute("sensors", list);
    }
    
    /**
     * Source object handed to ActionUtils.getList, holding what is needed to fetch sensors later
     * and where to report failures.
     */
    public static class DiscreteSensorSource 
    {
        private Unit m_appliance;
        private String m_szPort;
        /**
         * The request's own error collection, so failures inside getSensors appear on the page.
         */
        private ActionErrors m_errors;
        
        public DiscreteSensorSource(Unit appliance, String szPort, ActionErrors errors)
        {
            m_appliance = appliance;
            m_szPort = szPort;
            m_errors = errors;
        }
         
        /**
         * Based on appliance and port only, matching equals; m_errors plays no part, so two
         * sources for the same appliance and port compare equal.
         */
        public int hashCode()
        {
            return m_appliance.hashCode() + m_szPort.hashCode();
        }
 
        public boolean equals(Object obj)
        {
            return obj instanceof DiscreteSensorSource && m_appliance.equals(((DiscreteSensorSource)obj).m_appliance) &&
                m_szPort.equals(((DiscreteSensorSource)obj).m_szPort);
        }
 
        /**
         * Queries the proxy once, wraps each sensor, and keeps only those not marked disabled.
         */
        public List getSensors() throws RemoteException
        {
            List ret = new ArrayList();
           
            try
            {
                IPMIProxy proxy = IPMIHelper.getProxy(m_appliance);
                DiscreteSensorInfo[] dsi = proxy.getDiscreteSensorInfo(new UnsignedInt(m_szPort));
               
                for (int x=0; x<dsi.length; x++)
                {   
                    DisplayableDiscreteSensor dds = new DisplayableDiscreteSensor(dsi[x]);
                    
                    // Whether a sensor is disabled is decided in the DisplayableDiscreteSensor
                    // constructor.
                    if (!dds.isDisabled())
                    { 
                        ret.add(dds);  
                    }
                }
                return ret;
            }
            catch (RemoteException e)
            {
                // The failure is recorded in the request errors and the list gathered so far is
                // returned, so the caller gets a list rather than an exception.
                m_errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
                    IpmiActionHelper.getError(e)));
                return ret;
            }
        }
    }
}
