/*
 * Backs the page that shows and saves the general settings of one target device on a unit. init
 * loads the unit from the form's oid, checks the view and configure rights against it, stores it
 * in the request and points the form's Amp at the "targetDeviceGeneral" definition for tdIndex.
 * completeAction reads that unit back from the request, so init must have stored it. It saves the
 * Amp only when there are no errors and the user may configure the unit, then reloads it. Last, it
 * fills unitName and connection for the connection given by ucOid.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.targetdevices;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TargetDeviceGeneralAction extends AbstractDSViewAction
{
	/**
	 * These rules are tested against the unit itself in init and completeAction, apart from the
	 * rules returned by getReadRightsRule and getWriteRightsRule.
	 */
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule( "UNIT_CONFIGURE");

	/**
	 * Builds a new rule on each call.
	 */
	public RightsRule getReadRightsRule()
	{
		return new RightsRule( "DOMAIN_UNIT_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule( "DOMAIN_UNIT_VIEW");
	}

	/**
	 * Custom init
	 */
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		try
		{
			// The form's oid must be set, since unboxing a null Long throws NullPointerException.
			Unit unit = Unit.find(((Long)((DynaActionForm)form).get("oid")).longValue());
			String tdIndex = (String)((DynaActionForm)form).get("tdIndex");
			Long ucOid = (Long)((DynaActionForm)form).get("ucOid");

			// Returns before any rights test, so an unknown oid gives an error, not an
			// unauthorized mark.
			if(unit == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}

			if (!TARGET_READ_RIGHT.test(unit))
			{
				markUnauthorized(request);
				return;
			}

			// A user with view but not configure right gets the page read only; completeAction
			// tests the same right again before saving.
			if ( !TARGET_WRITE_RIGHT.test( unit))
			{
				request.setAttribute("readonly", Boolean.TRUE);
			}

			// completeAction takes the unit from this attribute.
			request.setAttribute("unit", unit);

			// Get the Amp bean from the form
			Amp amp = (Amp)((DynaActionForm)form).get("amp");
			// Set up the Amp's initial state
			amp.setDefinition(unit, "targetDeviceGeneral", tdIndex);

		}

		catch(SQLException sqle)
		{
			// Set up local errors
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			// If Unit.find fails, the Amp's definition is not set.
			markInError(request);
		}
	}

	/**
	 * CustomStart Action
	 */
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		return mapping.getInputForward();
	}

	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		// Get the unit
		Unit unit = (Unit)request.getAttribute("unit");
		String szTdIndex = ((String)((DynaActionForm)form).get("tdIndex"));
		Long ucOid = (Long)((DynaActionForm)form).get("ucOid");

		// Get the Amp, the bean that has the protocol data
		Amp amp = (Amp)((DynaActionForm)form).get("amp");

		try
		{
			// If no errors, save the amp
			if( (errors.size() == 0) && TARGET_WRITE_RIGHT.test( unit))
			{
				// A failed save adds an error but still falls through to the reload, so the page
				// shows the device's current values.
				if( !(amp.save()) )
				{
					Trace.logError("TargetDeviceGeneralAction:startAction", "the amp did not save");
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));
				} // end if
			} // end if
			
			// Refresh
			if(!amp.load(false))
			{
				// Returning here leaves the unitName and connection attributes unset.
				Trace.logError("TargetDeviceGeneralAction:startAction", "the amp did not load");
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
				return;
			}
			
			UnitConnection uc = UnitConnection.find(ucOid.longValue());

			if (uc != null)
			{
				List lstConnPaths = ConnectionPathHelper.getConnectionPaths(unit);
				
				// The blank default stays unless a path below matches.
				request.setAttribute("connection", "");
				Unit targetDevice = uc.getTargetSideUnit();
				if(targetDevice != null){
					request.setAttribute("unitName", uc.getTargetSideUnit().getName());
				} else{
					request.setAttribute("unitName", "");
				}

				if(lstConnPaths != null){
					Iterator i = lstConnPaths.iterator();
					while(i.hasNext()){
						ConnectionPath cp = (ConnectionPath)i.next();
						UnitConnection tsc = cp.getTargetSideSegment();
						
						// The first path whose target-side segment has the same oid as the chosen
						// connection gives the long display name, and break keeps that first
						// match.
						if(uc.getOid() == tsc.getOid()){
							request.setAttribute("connection", cp.getDisplayNameLong());
							break;
						}
					}
				}
				
			}
			else
			{
				// With no connection for ucOid, both display attributes are blank.
				request.setAttribute("unitName", "");
				request.setAttribute("connection", "");
			}
		}
		catch (IOException ioe)
		{
			// IO and database failures both report the same communication error key.
			Trace.logError("TargetDeviceGeneralAction:startAction", "got IOException:" + ioe);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
		}
		catch (SQLException sqe)
		{
			Trace.logError("TargetDeviceGeneralAction:startAction", "got SQLException:" + sqe);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
		}
	}

}
