package com.valtarex.dsview.server.action.system.server.wizards;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This <code>AddUnitWizardDefaultsAction</code> class will handle
 * user interface transactions for the Add Unit defaults page.  The main
 * purpose of this class is to validate the transaction and then to
 * map incoming form data and send it into the server model.
 */
public class AddUnitWizardDefaultsAction extends AbstractDSViewAction
{
	/**
	 * The <code>TransactionManager</code> object used for transactions.
	 */
	@Inject
	protected static TransactionManager tranz;

	/**
	 * Trace context.
	 */
	public static final String TRACE_CONTEXT = "AddUnitWizardDefaultsAction";

	/**
	 * The type of global settings.
	 */
	private String m_szSettingsType = "AddUnitWizard";

	/**
	 * Constructs a new <code>AddUnitWizardDefaultsAction</code> object.
	 */
	public AddUnitWizardDefaultsAction()
	{
		// Nothing to do
	}

	/**
	 * Gets the <code>RightsRule</code> object that defines rights required for read access to action methods in this class.
	 *
	 * @return the <code>RightsRule</code> object.
	 */
	@Override
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
	}

	/**
	 * Gets the <code>RightsRule</code> object that defines rights required for write access to action methods in this class.
	 *
	 * @return the <code>RightsRule</code> object.
	 */
	@Override
	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
	}

	/**
	 * Init the <code>AddUnitWizardDefaultsAction</code> by populating the request with data required by the add
	 * unit wizard defaults page.
	 *
	 * @param mapping an <code>ActionMapping</code> instance.
	 * @param form an <code>ActionForm</code> instance.
	 * @param errors an <code>ActionErrors</code> instance.
	 * @param request an <code>HttpServletRequest</code> instance.
	 * @param bInitializeForm indicates whether to initialize the form for a new transaction
	 */
	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
	        boolean bInitializeForm)
	{
		// The ActionMapping for this page must supply a DynaActionForm, or this cast fails.
		DynaActionForm dform = (DynaActionForm) form;

		try
		{
			// get the current user
			User user = User.getThreadUser();

			// look for reason to exit
			if (false == user.isTopLevelDomainMember())
			{
				// Only members of the top-level domain may see or edit these defaults. The request
				// is marked and nothing else is loaded, so the "settings" attribute that
				// startAction reads is never set.
				markUnauthorized(request);

				return;
			}

			// initialize connection setting
			List listConnTypeSettings = WizardDefaultGlobalSettingsHelper.getAddUnitWizardConnTypeSettings();

			// The form keeps the filtered connection type list so the page can render one checkbox
			// per type.
			dform.set("connTypeSettings", listConnTypeSettings);

			String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);

			// Publish the names before calling initSettings, which reads this request attribute to
			// seed a default for each type. Moving this below that call would leave it reading
			// null.
			request.setAttribute("connTypes", szConnTypes);

			dform.set("connTypes", szConnTypes);

			// init add unit wizard settings
			Settings set = initSettings(request);

			// startAction reads the Settings object back from this attribute, so init must run
			// first in the same request.
			request.setAttribute("settings", set);

			// Copy the stored values into the form only when a new transaction starts. Otherwise
			// values the user already posted would be overwritten.
			if (bInitializeForm)
			{
				try
				{
					// A copy failure is only logged. The page still renders, but with whatever the
					// form already held.
					BeanUtils.copyProperties(dform, set);
				}
				catch (IllegalAccessException iae)
				{
					Trace.logError(TRACE_CONTEXT, "Unable to copy properties from database to form", iae);
				}
				catch (InvocationTargetException ite)
				{
					Trace.logError(TRACE_CONTEXT, "Unable to copy properties from database to form.", ite);
				}
			}
		}
		catch (SQLException sqle)
		{
			// A database failure while loading or creating the settings shows up as a page error,
			// not an exception.
			Trace.logError(TRACE_CONTEXT, "A database error has occured", sqle);

			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}

	/**
	 * Starts the AddUnitWizardDefaultsAction
	 *
	 * @param mapping an <code>ActionMapping</code> instance.
	 * @param form an <code>ActionForm</code> instance.
	 * @param errors an <code>ActionErrors</code> instance.
	 * @param request an <code>HttpServletRequest</code> instance.
	 */
	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
	        HttpServletRequest request)
	{
		// map the incoming form to the struts version
		DynaActionForm dform = (DynaActionForm) form;

		try
		{
			// start a global transaction
			tranz.begin();

			// get the linkage
			Settings set = (Settings) request.getAttribute("settings");
			// This is the same Properties object the boolean updates below write through set. It
			// is captured now and merged with the form map afterwards.
			Properties props = set.getProperties();

			// flush changes
			GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, dform, "addUnitWizardSecureModeOption");
			// Each fixed option is written from its checkbox value in the form.
			GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, dform, "addUnitWizardInheritanceModeOption");
			GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, dform, "addUnitWizardMergeOption");

			// setup the connection types
			List listConnTypeSettings = WizardDefaultGlobalSettingsHelper.getAddUnitWizardConnTypeSettings();
			// The list is rebuilt here rather than taken from the form. Only the currently
			// supported types are written, whatever the page posted.
			String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
			StringTokenizer st = new StringTokenizer(szConnTypes, ",");
			while (st.hasMoreTokens())
			{
				// get the connect type
				String szConnType = st.nextToken();

				// flush changes
				GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, dform, szConnType);
			}

			// The form's "properties" map is applied last, so its entries win over the checkbox
			// values written above for the same key.
			props.putAll((Map<?, ?>) dform.get("properties"));
			set.setProperties(props);
			// This copies the updated settings back into the form, so the redisplayed page shows
			// what is about to be saved.
			BeanUtils.copyProperties(dform, set);
			// If either copy throws, this save is skipped. The transaction still ends in finally
			// without a rollback mark.
			set.save(tranz);

		}
		catch (InvocationTargetException ite)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to copy properties to form", ite);
		}
		catch (IllegalAccessException iae)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to copy properties to form", iae);
		}
		catch (SQLException sqle)
		{
			// Only database errors mark the transaction for rollback.
			tranz.setRollbackOnly();

			Trace.logError(TRACE_CONTEXT, "A database error has occurred.", sqle);

			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		finally
		{
			// end the global transaction
			tranz.end();
		}

		// The user always returns to the same input page, with or without errors.
		return mapping.getInputForward();
	}

	/**
	 * Loads or creates the add unit wizard settings and fills in missing default values.
	 *
	 * @param request an <code>HttpServletRequest</code> instance.
	 * @see com.valtarex.dsview.common.TransactionManager
	 * @return a <code>Settings</code>.
	 * @throws SQLException
	 */
	private synchronized Settings initSettings(HttpServletRequest request) throws SQLException
	{
		// A null result means no stored record exists yet. A new one is created for the active
		// domain, which is both owner and target.
		Settings set = GlobalSettingsHelper.getSettings(m_szSettingsType);

		// create the settings if required
		if (null == set)
		{
			// create a new global settings object
			set = GlobalInjectService.getService(Settings.class);

			// setup the owner
			set.setOwnerId(User.getThreadUser().getActiveDomainId());

			// setup the target
			set.setTargetId(User.getThreadUser().getActiveDomainId());

			// setup the name
			set.setName(m_szSettingsType);
		}

		// This runs its own transaction, separate from the one in startAction.
		try
		{
			// start a global transaction
			tranz.begin();

			// auto create the default property values
			GlobalSettingsHelper.initSetting(set, "addUnitWizardSecureModeOption", Boolean.valueOf(
			        WizardDefaultGlobalSettingsHelper.DEFAULT_ADD_UNIT_WIZARD_SECURE_MODE_OPTION).toString());
			// Each known option gets its compiled-in default, passed as the string "true" or
			// "false".
			GlobalSettingsHelper.initSetting(set, "addUnitWizardInheritanceModeOption", Boolean.valueOf(
			        WizardDefaultGlobalSettingsHelper.DEFAULT_ADD_UNIT_WIZARD_INHERITANCE_MODE_OPTION).toString());
			GlobalSettingsHelper.initSetting(set, "addUnitWizardMergeOption", Boolean.valueOf(
			        WizardDefaultGlobalSettingsHelper.DEFAULT_ADD_UNIT_WIZARD_MERGE_OPTION).toString());

			// This relies on init having set "connTypes" first. A null value here would make
			// StringTokenizer throw.
			String szConnTypes = (String) request.getAttribute("connTypes");
			StringTokenizer st = new StringTokenizer(szConnTypes, ",");
			while (st.hasMoreTokens())
			{
				// get the connect type
				String szConnType = st.nextToken();

				// auto create the default property values
				GlobalSettingsHelper.initSetting(set, szConnType, Boolean.valueOf(
				        WizardDefaultGlobalSettingsHelper.isAddUnitWizardConnTypeEnabled(szConnType)).toString());
			}

			// save the changes
			set.save(tranz);

			// update the settings global cache
			GlobalSettingsHelper.updateGlobalSettingOidList(set.getOid());

		}

		catch (SQLException sqle)
		{
			// Mark the transaction for rollback, then rethrow so init reports the database error.
			// The finally block still ends the transaction.
			tranz.setRollbackOnly();
			throw sqle;
		}
		finally
		{
			tranz.end();
		}

		// The settings are saved, and the global cache holds the oid, on every call, not only when
		// the record is first created.
		return set;
	}
}
