/*
 * Serves a sortable list of the enabled IPMI numeric sensors on one connection of a device unit.
 * init resolves oid and cid, checks UNIT_VIEW and that the connection belongs to the unit, sets
 * the nav location, and stores the unit, the first appliance on a connection path and its port as
 * request attributes. completeAction reads the ipmiNumeric custom view settings and hands a
 * NumericSensorSource built from that appliance and port to ActionUtils.getList, whose result
 * becomes the sensors attribute. The source fetches sensors from the appliance's IPMI proxy and
 * reports remote failures into the request's error list.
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
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.osa.ipmi.NumericSensorInfo;

import java.io.IOException;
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

public class NumericSensorsListAction extends AbstractDSViewAction
{
	/**
	 * Checked against the unit itself in init; the action-level rules are both DOMAIN_UNIT_VIEW.
	 */
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");

	@Override
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}
	
	@Override
	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}
	
	@Override
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request,
			boolean bInitializeForm)
	{
		Trace.logInfo("NumericSensorsAction:init","entering");
		try
		{
			Unit unit = Unit
					.find(new Long(request.getParameter("oid")).longValue());
			if (unit == null)
			{
				Trace.logError("NumericSensorsAction:init", "unit is null");
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.unit.notfound"));
				markInError(request);
				return;
			}
			if (!TARGET_READ_RIGHT.test(unit))
			{
				Trace.logError("NumericSensorsAction:init", "no read rights");
				markUnauthorized(request);
				return;
			}

			// Like oid, cid must parse as a long, and a connection belonging to another unit is
			// refused below.
			UnitConnection ucIpmi = UnitConnection.find(new Long(request
					.getParameter("cid")).longValue());
			if (ucIpmi == null)
			{
				Trace.logError("NumericSensorsAction:init",
						"Unit Connection is null");
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.unit.notfound"));
				markInError(request);
				return;
			}
			if (ucIpmi.getTargetSideUnitId() != unit.getOid())
			{
				Trace.logError("NumericSensorsAction:init", "connection not of the unit");
				markUnauthorized(request);
				return;
			}

			// Connection oid 42 gives the nav key units.units.device.ipmi42.numeric.
			request.setAttribute("navLocation","units.units.device.ipmi" +
					ucIpmi.getOid() + ".numeric");
			
			// from the connection path we got, get the path for this MA and the
			// port on the MA
			Trace.logInfo("NumericSensorsAction:init","Get connection paths");
			List list = ConnectionPathHelper
					.getConnectionPathsToEndPoint(ucIpmi);
			// Paths without an appliance are skipped; the first path with one supplies the
			// appliance and its port as a decimal string.
			for (Iterator iter = list.iterator(); iter.hasNext();)
			{
				ConnectionPath cp = (ConnectionPath) iter.next();

				String szPort = "" + cp.getUserPort();
				Unit appliance = cp.getUserSideUnit();
				if (appliance != null)
				{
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
			// Reached when there are no paths or none has an appliance.
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.db"));
			markInError(request);
			return;
		} catch (SQLException sqle)
		{
			Trace.logError("NumericSensorsAction:init", "got sqlexception = "
					+ sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.db"));
			markInError(request);
			return;
		}
	}

	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
		return mapping.getInputForward();
	}

	@Override
	public void completeAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("NumericSensorsAction:completeAction","entering");
		Unit unit = (Unit) request.getAttribute("unit");
		Unit appliance = (Unit) request.getAttribute("appliance");
		String szPort = (String) request.getAttribute("port");
		ActionUtils.CustomView cv = ActionUtils.getCustomView("ipmiNumeric");
		// The view's fields become the columns, and with name prepended they form the filter field
		// list passed to getList, so name is included even when the view omits it.
		String szFilterFields = "name," + cv.getFields();
		request.setAttribute("viewColumns", cv.getFields());
		request.setAttribute("viewNumItems", new Integer(cv
				.getItemsPerPage()));
		// sort is read with name as the fallback value and echoed back as the sort attribute.
		String szSort = ActionUtils.getParameter(request, "sort", "name");
		request.setAttribute("sort", szSort);
		// The source is passed with the method name getSensors; because it holds this request's
		// errors, remote failures land in the same error list.
		List list = ActionUtils.getList(request, new NumericSensorSource(appliance,
				szPort, errors), "getSensors", szSort, szFilterFields,true);
		request.setAttribute("sensors", list);
	}

	/**
	 * Carries the appliance, the port and the request's error list, so the sensor fetch can run
	 * later and still report failures.
	 */
	static public class NumericSensorSource
	{
		private Unit m_appliance;
		private String m_szPort;
		private ActionErrors m_errors;

		public NumericSensorSource(Unit appliance, String szPort,
				ActionErrors errors)
		{
			m_appliance = appliance;
			m_szPort = szPort;
			m_errors = errors;
		}

		/**
		 * Equality and hash use only the appliance and port and ignore the error list, so two
		 * sources for the same appliance and port are equal and have equal hashes.
		 */
		@Override
		public int hashCode()
		{
			return m_appliance.hashCode() + m_szPort.hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof NumericSensorSource && m_appliance.equals(((NumericSensorSource) obj).m_appliance)
					&& m_szPort
							.equals(((NumericSensorSource) obj).m_szPort);
		}

		@SuppressWarnings("unchecked")
		public List getSensors() throws IOException
		{
			List ret = new ArrayList();
			try
			{
				IPMIProxy proxy = IPMIHelper.getProxy(m_appliance);
				NumericSensorInfo[] dsi = proxy.getNumericSensorInfo(new UnsignedInt(m_szPort));
				for (int x = 0; x < dsi.length; x++)
				{
					DisplayableNumericSensor dns = new DisplayableNumericSensor(
							dsi[x]);
					if (!dns.isDisabled())
						ret.add(dns);
				}

				return ret;
			} catch (RemoteException e)
			{
				m_errors.add(ActionErrors.GLOBAL_ERROR,
						new AmpError(IpmiActionHelper.getError(e)));
				return ret;
			}
		}
	}
}
