package com.valtarex.dsview.server.action.system.server.wizards;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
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
 * This <code>ResyncWizardDefaultsAction</code> class will handle
 * user interface transactions for the Resync Wizard defaults page.  The main
 * purpose of this class is to validate the transaction and then to
 * map incoming form data and send it into the server model.
 */
public class ResyncWizardDefaultsAction extends AbstractDSViewAction
{
	/**
	 * The <code>TransactionManager</code> object used for transactions.
	 */
	@Inject
	protected static TransactionManager tranz;

	/**
	 * Trace context.
	 */
	public static final String TRACE_CONTEXT = "ResyncWizardDefaultsAction";

	/**
	 * The type of global settings.
	 */
	private String m_szSettingsType = "ResyncWizard";

	/**
	 * Constructs a new <code>ResyncWizardDefaultsAction</code> object.
	 */
	public ResyncWizardDefaultsAction()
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
	 * Init the <code>ResyncWizardDefaultsAction</code> by populating the request with data required by the resync
	 * wizard defaults page.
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
				// Only members of the top-level domain may see or edit these defaults. No
				// "settings" attribute is set on this path, so startAction has nothing to load.
				markUnauthorized(request);

				return;
			}

			// initialize connection setting
			List listConnTypeSettings = WizardDefaultGlobalSettingsHelper.getResyncWizardConnTypeSettings();

			// The form keeps the filtered connection type list so the page can render one checkbox
			// per type.
			dform.set("connTypeSettings", listConnTypeSettings);

			String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);

			// This must be set before initSettings, which reads the attribute to seed a default
			// per connection type.
			request.setAttribute("connTypes", szConnTypes);

			dform.set("connTypes", szConnTypes);

			// init resync wizard settings
			Settings set = initSettings(request);

			// startAction reads the Settings object back from this attribute, so init must run
			// first in the same request.
			request.setAttribute("settings", set);

			// Copy the stored values into the form only when a new transaction starts, so a
			// redisplay keeps what the user posted.
			if (bInitializeForm)
			{
				try
				{
					// A copy failure is only logged. The page still renders with the form's
					// current values.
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
			// A database failure while loading or creating the settings is reported as a page
			// error.
			Trace.logError(TRACE_CONTEXT, "A database error has occured", sqle);

			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}

	/**
	 * Starts the ResyncWizardDefaultsAction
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
			// This is the same Properties object the boolean updates write through set. It is
			// merged with the form map below.
			Properties props = set.getProperties();
			String szLogMsg;

			// flush changes
			GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, dform, "resyncWizardRemoveOfflineConnOption");
			// Each fixed resync option is written from its checkbox value in the form.
			GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, dform, "resyncWizardDeleteTdsOption");
			GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, dform, "resyncWizardMergeOption");

			// setup the connection types
			List listConnTypeSettings = WizardDefaultGlobalSettingsHelper.getResyncWizardConnTypeSettings();
			// The list is rebuilt rather than taken from the form, so only currently supported
			// types are written.
			String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
			StringTokenizer st = new StringTokenizer(szConnTypes, ",");
			while (st.hasMoreTokens())
			{
				// get the connect type
				String szConnType = st.nextToken();

				// flush changes
				GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, dform, szConnType);
			}

			// The form's "properties" map is applied after the checkbox values and wins on any
			// shared key.
			props.putAll((Map<?, ?>) dform.get("properties"));
			set.setProperties(props);
			// This copies the updated settings back into the form, so the redisplayed page matches
			// what is saved.
			BeanUtils.copyProperties(dform, set);
			// If either copy throws, this save and the audit entry are both skipped.
			set.save(tranz);

			// This is a message key wrapped in dollar signs, not display text. It is resolved
			// elsewhere for the audit log.
			szLogMsg = "$system.global.wizards.resync.unit.msg.update$";

			// log changes
			AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User.getThreadUser()
			        .getName(), new String[]{szLogMsg});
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
			// Only database errors mark the transaction for rollback. No audit entry is written on
			// this path.
			tranz.setRollbackOnly();

			Trace.logError(TRACE_CONTEXT, "A database error has occurred.", sqle);

			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		finally
		{
			// end the global transaction
			tranz.end();
		}

		// The user always returns to the same input page.
		return mapping.getInputForward();
	}

	/**
	 * Loads or creates the resync wizard settings and fills in missing default values.
	 *
	 * @param request an <code>HttpServletRequest</code> instance.
	 * @see com.valtarex.dsview.common.TransactionManager
	 * @return a <code>Settings</code>.
	 * @throws SQLException
	 */
	private synchronized Settings initSettings(HttpServletRequest request) throws SQLException
	{
		// A null result means no stored record exists. A new one is created with the active domain
		// as both owner and target.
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

		// This uses its own transaction, separate from the one in startAction.
		try
		{
			// start a global transaction
			tranz.begin();

			// auto create the default property values
			GlobalSettingsHelper.initSetting(set, "resyncWizardRemoveOfflineConnOption", Boolean.valueOf(
			        WizardDefaultGlobalSettingsHelper.DEFAULT_RESYNC_WIZARD_REMOVE_OFFLINE_CONN_OPTION).toString());
			// Each resync option gets its compiled-in default, passed as the string "true" or
			// "false".
			GlobalSettingsHelper.initSetting(set, "resyncWizardDeleteTdsOption", Boolean.valueOf(
			        WizardDefaultGlobalSettingsHelper.DEFAULT_RESYNC_WIZARD_DELETE_TDS_OPTION).toString());
			GlobalSettingsHelper.initSetting(set, "resyncWizardMergeOption", Boolean.valueOf(
			        WizardDefaultGlobalSettingsHelper.DEFAULT_RESYNC_WIZARD_MERGE_OPTION).toString());

			// This relies on init having set "connTypes" first. A null value would make
			// StringTokenizer throw.
			String szConnTypes = (String) request.getAttribute("connTypes");
			StringTokenizer st = new StringTokenizer(szConnTypes, ",");
			while (st.hasMoreTokens())
			{
				// get the connect type
				String szConnType = st.nextToken();

				// auto create the default property values
				GlobalSettingsHelper.initSetting(set, szConnType, Boolean.valueOf(
				        WizardDefaultGlobalSettingsHelper.isResyncWizardConnTypeEnabled(szConnType)).toString());
			}

			// save the changes
			set.save(tranz);

			// update the settings global cache
			GlobalSettingsHelper.updateGlobalSettingOidList(set.getOid());

		}

		catch (SQLException sqle)
		{
			// Mark the transaction for rollback and rethrow. The finally block still ends the
			// transaction.
			tranz.setRollbackOnly();
			throw sqle;
		}
		finally
		{
			tranz.end();
		}

		// The settings are saved, and the cache holds the oid, on every call.
		return set;
	}
}
