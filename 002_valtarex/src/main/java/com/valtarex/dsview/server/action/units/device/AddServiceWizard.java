package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AddServiceWizard extends WizardAction
{
	@Inject
	protected static TransactionManager	tranz;

	private static final String			CLASS_NAME			= "AddServiceWizard";

	private static final RightsRule		TARGET_READ_RIGHT	= new RightsRule("UNIT_VIEW");
	private static final RightsRule		TARGET_WRITE_RIGHT	= new RightsRule(
																	"UNIT_ADMINISTER_LOCAL_ACCTS");

	private static final String			SHOW_ACCESS_KEY = "showAccessLevel";

	@Override
	public void init(ActionMapping actionmapping, ActionForm actionform, ActionErrors actionerrors,
			HttpServletRequest httpservletrequest)
	{
		super.init(actionmapping, actionform, actionerrors, httpservletrequest);
		WizardActionForm waf = (WizardActionForm)actionform;

		// set the tdAddressSet flag to false so that it doesn't remain from a previous
		// execution of the wizard
		waf.set(
				"tdAddressSet",
				Boolean.FALSE);

		Unit unit = null;
		try
		{
			// set the address of the unit thats already in the db to textfields address.
			// oid will be a form's input, we can use oid to get unit from db.
			Long lOid = (Long)waf.get("oid");
			// Unit.find returns null for an unknown oid; a null "oid" form value would fail here
			// with a NullPointerException, which is not caught.
			unit = Unit.find(tranz, lOid.longValue());

			if ( unit != null )
			{
				// get address of unit from db.
				String szTdAddr = unit.getIpAddress();

				// set address to textfield using waf.
				waf.set(
						"tdAddress",
						szTdAddr);
				// The flag is only raised for a non-empty stored address, so an empty string
				// leaves tdAddressSet false, as reset above.
				if ( szTdAddr != null && szTdAddr.length() > 0 )
				{
					waf.set(
							"tdAddressSet",
							Boolean.TRUE);
				}
			}
			else
			{
				// A missing unit stops init with a global error and the request marked in error,
				// leaving tdAddress unset.
				actionerrors.add(
						ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.unit.notfound"));
				WizardAction.markInError(httpservletrequest);
				return;
			}

		}
		catch ( SQLException sqle )
		{
			// On a database error the failure is only logged; no action error is added and the
			// request is not marked in error.
			Trace.logError(
					"AddServiceWizard.init",
					"Unable to retrieve unit",
					sqle);
			return;
		}
	}

	public static class GetProcedurePage extends WizardPage
	{
		private static final String	TRACE_CONTEXT	= "GetProcedurePage";

		/**
		 * The default written here is 1, so discovery starts off; only the value 2 turns it on in
		 * DetermineServicesPage.
		 */
		@Override
		public void init(HttpServletRequest httpservletrequest, WizardActionForm waf,
				ActionErrors actionerrors)
		{
			// set the default value for the discovery radio button, 2 = do discovery
			waf.set(
					"doDiscovery",
					new Integer(1));
		}
	}

	public static class DetermineServicesPage extends WizardPage
	{
		private static final String	TRACE_CONTEXT	= "DetermineServicesPage";

		@Override
		public String action(HttpServletRequest httpservletrequest, WizardActionForm waf,
				ActionErrors actionerrors)
		{
			String szTdAddr;
			Unit unit = null;
			HashMap map = null;

			try
			{
				// get the oid from waf
				Long lOid = (Long)waf.get("oid");

				// retrieve the unit in order to associate the service to the unit, and send unit to
				// services factory to get available services list.
				unit = Unit.find(tranz, lOid.longValue());

				if ( unit == null )
				{
					actionerrors.add(
							ActionErrors.GLOBAL_ERROR,
							new ActionError("errors.unit.notfound"));
					WizardAction.markInError(httpservletrequest);
					return "failed";
				}
				
				// get the address entered by the user
				szTdAddr = (String)waf.get("tdAddress");

				// doDiscovery paramater is of type Integer,
				boolean bDoDiscovery = ((Integer)waf.get("doDiscovery")).intValue() == 2;

				// attempt to get all supported services
				map = Service.getAllServicesAvailableToUnit(
						tranz,
						szTdAddr,
						bDoDiscovery,
						unit);
				// The map is stored on the form even when null or empty, so a later page never
				// sees a stale list from an earlier run.
				waf.set(
						"availableservices",
						map);
				
				// An empty result is treated the same as null and routes to the no-services page.
				if(map==null||map.size()==0)
					return "no-services-available";
				else
				return "select-services";
			}
			catch ( SQLException sqle )
			{
				// database access error while retrieving the unit or services
				Trace.logError(
						TRACE_CONTEXT,
						"Unable to retrieve unit or service",
						sqle);
				actionerrors.add(
						ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.unit.notfound"));
				WizardAction.markInError(httpservletrequest);
				return "failed";
			}
		}
	}

	public static class SaveDetectedChangesPage extends WizardPage
	{
		private static final String	TRACE_CONTEXT	= "SaveDetectedChangesPage";

		@Override
		public String action(HttpServletRequest httpservletrequest, WizardActionForm waf,
				ActionErrors actionerrors)
		{
			Unit unit = null;

			try
			{
				// Every return below, including the early "failed" ones, passes through the
				// finally block, so end() always runs once begin() has been called.
				tranz.begin();

				// get the oid from waf
				Long lOid = (Long)waf.get("oid");

				// retrieve the unit in order to associate the service to the unit, and save the
				// updated unit.
				unit = Unit.find(tranz, lOid.longValue());

				if ( unit == null )
				{
					actionerrors.add(
							ActionErrors.GLOBAL_ERROR,
							new ActionError("errors.unit.notfound"));
					WizardAction.markInError(httpservletrequest);
					return "failed";
				}

				// get the address entered by the user
				String szTdAddr = (String)waf.get("tdAddress");
				if ( szTdAddr == null )
				{
					actionerrors.add(
							ActionErrors.GLOBAL_ERROR,
							new ActionError("errors.unit.notfound"));
					WizardAction.markInError(httpservletrequest);
					return "failed";
				}

				// update unit with new address from user
				unit.setIpAddress(szTdAddr);
				// The unit is saved before any service is created, so a parse error on a service
				// id leaves only this update pending in the transaction.
				unit.save(tranz);

				// create and save services
				String szServices = (String)waf.get("selectedservices");
				StringTokenizer st = new StringTokenizer(
						szServices,
						",");
				while ( st.hasMoreTokens() )
				{
					// Integer.parseInt throws NumberFormatException on a non-numeric token; that
					// is not a SQLException, so it skips setRollbackOnly and escapes the method.
					int nServiceId = Integer.parseInt(st.nextToken());
					Service service = new Service(
							tranz,
							nServiceId,
							unit);
					service.save(tranz);
				}
				// The update event is sent inside the transaction, before end() commits it.
				ToolAction.modelEvent(
						unit.getClass(),
						lOid,
						ModelListener.EVENT_UPDATE,
						new Properties());
			}
			catch ( SQLException sqle )
			{
				// database access error while retrieving or saving the unit
				Trace.logError(
						TRACE_CONTEXT,
						"Unable to retrieve unit",
						sqle);
				// Marking rollback here means end() in the finally block discards the unit and
				// service saves made so far.
				tranz.setRollbackOnly();
				return "failed";
			}
			finally
			{
				tranz.end();
			}
			return "success";
		}
	}
}
