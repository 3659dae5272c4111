/*
 * Serves a page showing the IPMI LAN configuration of a device unit, read through an Amp bound to
 * a management appliance. init resolves the unit and connection from the form's oid and cid,
 * checks rights against the unit, and binds the form's Amp to the appliance and port of the first
 * connection path under the definition name ipmilanconfig. completeAction then loads that Amp and
 * rewrites its MAC address fields for display, so it depends on init having bound the Amp first.
 * startAction only returns the input forward.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.rmi.RemoteException;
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

public class LanConfigAction extends AbstractDSViewAction
{
	/**
	 * Checked per unit in init: lacking UNIT_VIEW blocks the page, while lacking UNIT_CONFIGURE
	 * only makes it read-only.
	 */
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

	/**
	 * Both action-level rules are DOMAIN_UNIT_VIEW and are built anew on each call; the per-unit
	 * split between viewing and configuring is made in init instead.
	 */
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
		Trace.logInfo("LanConfigAction:init","entering");
		UnitConnection ucIpmi;
		try
		{
			// oid must be present in the form, because a null Long fails when it is unboxed to
			// long.
			long lUnitId = (Long)((DynaActionForm)form).get("oid");

			Unit unitTd = Unit.find(lUnitId);
			if (unitTd == null)
			{
				Trace.logError("LanConfigAction:init","Unable to locate unit for OID "+request.getParameter("oid"));
				errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}

			if (!TARGET_READ_RIGHT.test(unitTd))
			{
				Trace.logError("LanConfigAction:init","no read rights");
				markUnauthorized(request);
				return;
			}
			// Without UNIT_CONFIGURE the request is flagged with a readonly attribute rather than
			// rejected.
			if (!TARGET_WRITE_RIGHT.test(unitTd))
			{
				Trace.logError("LanConfigAction:init","no write rights, setting to read only");
				request.setAttribute("readonly",Boolean.TRUE);
			}
			
			long lConnectionPathId = (Long)((DynaActionForm)form).get("cid");
	 		ucIpmi = UnitConnection.find(lConnectionPathId);
			if (ucIpmi == null)
			{
				Trace.logError("LanConfigAction:init","Unable to locate connection for OID"+request.getParameter("cid"));
				errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}
			// A cid that belongs to a different unit is refused, so cid cannot reach another
			// unit's connection through an oid the user may read.
			if (ucIpmi.getTargetSideUnitId() != unitTd.getOid())
			{
				Trace.logError("LanConfigAction:init", "connection not of the unit");
				markUnauthorized(request);
				return;
			}
			
			// The nav key embeds the connection oid, so connection oid 42 gives
			// units.units.device.ipmi42.lanconfig.
			request.setAttribute("navLocation","units.units.device.ipmi" +
					ucIpmi.getOid() + ".lanconfig");
			
			// from the connection path we got, get the path for this MA and the port on the MA
			Trace.logInfo("LanConfigAction:init","Get connection paths");
			List list = ConnectionPathHelper.getConnectionPathsToEndPoint(ucIpmi);
			// Only the first path is examined, because both branches in the body return; a first
			// path without an appliance ends in an error even if later paths have one.
			for (Iterator iter = list.iterator(); iter.hasNext();)
			{
				ConnectionPath cp = (ConnectionPath) iter.next();
				
				String szPort = "" + cp.getUserPort();
				Unit appliance = cp.getUserSideUnit();
				if(appliance == null) {
					Trace.logError("LanConfigAction:init","Unable to locate appliance for path");
					errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.unit.notfound"));
					markInError(request);
					return;
				}
				// add the appliance and port to the amp so we can save it to
				// the endpoints later.
				request.setAttribute("unit", unitTd);
				Amp amp = (Amp) ((DynaActionForm) form).get("amp");
				// Binds the Amp to the appliance, the ipmilanconfig definition and the port as a
				// decimal string; completeAction loads through this binding.
				amp.setDefinition(appliance, "ipmilanconfig", szPort);
				return;		
			}
			//if no connection path is found then we should produce a simpler error message
			Trace.logError("LanConfigAction:init","Unable to locate appliance for path");
			errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.unit.notfound"));
			markInError(request);
			return;
		} catch (SQLException sqle)
		{
			Trace.logError("LanConfigAction:init","Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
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

	@SuppressWarnings("unchecked")
	@Override
	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
			HttpServletRequest request)
	{

		Trace.logInfo("LanConfigAction:completeAction","entering");
		// post load data processing: format the MAC addresses of each
		// lan configuration entry as colon separated upper case pairs
		Unit unit = (Unit) request.getAttribute("unit");
		Amp amp = (Amp) ((DynaActionForm) form).get("amp");
		try
		{
			// When load(false) returns false, a communication error is added but the request is
			// not marked in error here.
			if(!amp.load(false))
			{
				Trace.logError("LanConfigAction:completeAction","Amp Failed to load");
				errors.add(ActionErrors.GLOBAL_ERROR,new AmpError(Amp.COMM_ERROR_KEY));
			}
			else
			{
				// The lans bean map holds one AmpMap per entry, keyed by the decimal index strings
				// "0", "1" and so on up to size()-1.
				BeanMap map = amp.getAmpMap().getBeanMap("lans");
				for (int i = 0; i < map.size(); i++)
				{
				    AmpMap ampMapBmc = (AmpMap)map.get(new Integer(i).toString());
					AmpValue avMac = ampMapBmc.getAmpValue("macAddress");
					// The pattern is anchored only at the start and takes six pairs of letters or
					// digits: 001122aabbcc becomes 00:11:22:AA:BB:CC. Any characters after the
					// first twelve are kept. A value that already holds colons does not match and
					// is only upper-cased, so formatting twice leaves it unchanged.
					if(avMac != null)
						avMac.setValue(avMac.getValue().toString().replaceAll("^([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])", "$1:$2:$3:$4:$5:$6").toUpperCase());
					// The two gateway MAC fields get the same formatting; each of the three fields
					// is optional and skipped when absent.
					AmpValue avDefGwMac = ampMapBmc.getAmpValue("defaultGatewayMACAddress");
					if(avDefGwMac != null)
						avDefGwMac.setValue(avDefGwMac.getValue().toString().replaceAll("^([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])", "$1:$2:$3:$4:$5:$6").toUpperCase());
					AmpValue avBakGwMac = ampMapBmc.getAmpValue("backupGatewayMACAddress");
					if(avBakGwMac != null)
						avBakGwMac.setValue(avBakGwMac.getValue().toString().replaceAll("^([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])([A-Za-z0-9][A-Za-z0-9])", "$1:$2:$3:$4:$5:$6").toUpperCase());
				}
			}
		} catch (IOException ioe)
		{
			Trace.logError("LanConfigAction:completeAction","Got IOException",ioe);
			// Only an AmpIOException whose cause is an NmmCommunicationException wrapping a
			// RemoteException gets a specific message, mapped by IpmiActionHelper, and marks the
			// request in error. Any other IOException adds the generic communication error.
			if (ioe instanceof Amp.AmpIOException
					&& ioe.getCause() instanceof NmmCommunicationException
					&& ioe.getCause().getCause() instanceof RemoteException)
			{
				RemoteException re = (RemoteException) ioe.getCause()
						.getCause();
				errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(IpmiActionHelper.getError(re)));
				markInError(request);
				return;
			}
			else
				errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
		}
		return;		
	}

}
