/*
 * Runs a multi-page wizard that adds services to the unit named by the form's oid. The wizard's
 * init loads the unit and seeds the form with its IP address. The procedure page sets the
 * discovery choice, and the determine page looks up available services and returns the name of the
 * next page. The save page writes the address and one Service per selected type id inside a single
 * transaction. The steps share state only through the WizardActionForm fields oid, tdAddress,
 * doDiscovery, availableservices and selectedservices, plus the static injected
 * TransactionManager.
 */
package com.valtarex.dsview.server.action.units.common.properties;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AddServiceWizard extends WizardAction
{
	/**
	 * Static so the nested static page classes use the same TransactionManager as the outer
	 * action.
	 */
	@Inject
	protected static TransactionManager tranz;
	private static final String CLASS_NAME = "AddServiceWizard";
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
			"UNIT_ADMINISTER_LOCAL_ACCTS");

	private static final String SHOW_ACCESS_KEY = "showAccessLevel";

	/**
	 * @see com.valtarex.dsview.server.action.WizardAction#init(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      org.apache.struts.action.ActionErrors,
	 *      javax.servlet.http.HttpServletRequest)
	 */
	public void init(
			ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request)
	{
		// Base wizard setup runs first; the rest then reads the oid the form already holds.
		super.init(mapping, form, errors, request);

		WizardActionForm waf = (WizardActionForm) form;

		// Defaults to false so the flag is defined even when the unit is missing or the lookup
		// fails.
		waf.set("tdAddressSet", Boolean.FALSE);

		Unit unit = null;
		try
		{

			//Get the unit
			Long lOid = (Long) waf.get("oid");

			unit = Unit.find(tranz, lOid.longValue());

			if (unit != null)
			{

				//Store the infomation we need in the form
				String szTdAddr = unit.getIpAddress();

				waf.set("tdAddress", szTdAddr);

				// Only a non-empty address counts as set: null or "" leaves tdAddressSet false,
				// while tdAddress still holds the raw value.
				if (szTdAddr != null && szTdAddr.length() > 0)
				{
					waf.set("tdAddressSet", Boolean.TRUE);
				}

			}
			else
			{
				errors.add(
						ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.unit.notfound"));
				markInError(request);
			}

		}
		catch (SQLException sqle)
		{
			// A database failure is only logged. No error is added and the request is not marked
			// in error, so the wizard continues with tdAddressSet false.
			Trace.logError(
					CLASS_NAME + ".init",
					"Unable to retrieve unit",
					sqle);
		}
	}

	/**
	 * Initialize the minrequired parameters to start the wizard
	 */
	public static class GetProcedurePage extends WizardPage
	{

		private static final String TRACE_CONTEXT = "GetProcedurePage";

		/**
		 * Seeds doDiscovery with 1. DetermineServicesPage treats only the value 2 as a request for
		 * discovery, so by default discovery is skipped.
		 */
		public void init(
				HttpServletRequest request,
				WizardActionForm waf,
				ActionErrors errors)
		{

			//Set the form fields based on the initial page
			waf.set("doDiscovery", new Integer(1));
		}
	}

	/**
	 * Determine the services available to the unit
	 */
	public static class DetermineServicesPage extends WizardPage
	{

		private static final String TRACE_CONTEXT = "DetermineServicesPage";

		/**
		 * Returns a forward name. It returns "failed" when the unit is gone or a database error
		 * occurs, and "no-services-available" for a null or empty result. Otherwise it returns
		 * "select-services", with the map stored in availableservices for the next page.
		 */
		public String action(
				HttpServletRequest request,
				WizardActionForm waf,
				ActionErrors errors)
		{

			//Initialze any vars that need it
			Unit unit = null;
			HashMap map = null;
			try
			{

				//Get new info from the form
				Long lOid = (Long) waf.get("oid");
				unit = Unit.find(tranz, lOid.longValue());

				if (unit == null)
				{
					errors.add(
							ActionErrors.GLOBAL_ERROR,
							new ActionError("errors.unit.notfound"));
					WizardAction.markInError(request);
					return "failed";
				}

				String szTdAddr = (String) waf.get("tdAddress");

				// Example: doDiscovery 1 gives false and 2 gives true; any other integer also
				// gives false.
				boolean bDoDiscovery =
					((Integer) waf.get("doDiscovery")).intValue() == 2;

				map = Service.getAllServicesAvailableToUnit(tranz, szTdAddr, bDoDiscovery, unit);

				//Once the discovery is complete, we need to launch the page to ask the user what to save
				waf.set("availableservices", map);

			}
			catch (SQLException sqle)
			{
				Trace.logError(
						TRACE_CONTEXT,
						"Unable to retrieve unit or service",
						sqle);
				errors.add(
						ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.unit.notfound"));
				WizardAction.markInError(request);
				return "failed";
			}

			// If no services are available, move to the corresponding page
			if (map == null || map.size() == 0)
			{
				return "no-services-available";
			}

			return "select-services";
		}
	}

	/**
	 * Actually save any detected changes
	 */
	public static class SaveDetectedChangesPage extends WizardPage
	{
		private static final String TRACE_CONTEXT = "SaveDetectedChangesPage";

		/**
		 * The unit is found and its address saved before any services are created, so each new
		 * Service is bound to the loaded unit. All of this happens within the transaction begun
		 * here and closed in finally.
		 */
		public String action(
				HttpServletRequest request,
				WizardActionForm waf,
				ActionErrors errors)
		{

			//Initialze any vars that need it
			Unit unit = null;
			try
			{
				tranz.begin();
				//Get new info from the form
				Long lOid = (Long) waf.get("oid");

				unit = Unit.find(tranz, lOid.longValue());

				if (unit == null)
				{
					errors.add(
							ActionErrors.GLOBAL_ERROR,
							new ActionError("errors.unit.notfound"));
					WizardAction.markInError(request);
					return "failed";
				}

				String szTdAddr = (String) waf.get("tdAddress");

				// Only null is rejected here; an empty address is saved as is.
				if (szTdAddr == null)
				{
					errors.add(
							ActionErrors.GLOBAL_ERROR,
							new ActionError("errors.unit.notfound"));
					WizardAction.markInError(request);
					return "failed";
				}
				else
				{
					unit.setIpAddress(szTdAddr);
					unit.save(tranz);
				}
				// - store services
				String szServices = (String) waf.get("selectedservices");
				// Example: "3,7" yields two services with type ids 3 and 7, and an empty string
				// yields none. A token with spaces such as " 7" makes Integer.parseInt throw
				// NumberFormatException, which the SQLException handler does not catch; finally
				// still ends the transaction.
				StringTokenizer st = new StringTokenizer(szServices, ",");

				while (st.hasMoreTokens())
				{
					// Creating the service of the selected type on the unit
					Service service = new Service(tranz, Integer.parseInt(st.nextToken()), unit);
					service.save(tranz);
				}
			}
			catch (SQLException sqle)
			{
				Trace.logError(TRACE_CONTEXT, "Unable to retrieve unit", sqle);
				// Marks the transaction for rollback before finally calls end, so none of the
				// address or service writes persist.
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
