/*
 * Loads and saves the global settings record named "AutoNamePull": one flag,
 * "autoPullNamesOption", and a comma-separated connection-type string stored in the property
 * "autoPullNameConnTypes". init rejects users outside the top-level domain. It then calls
 * initSettings to fetch or create the record, stores the record as the request attribute
 * "settings", and can fill the form from it. startAction writes the flag and the type string into
 * that same record, merges the form's properties map, saves it and records an audit event. Empty
 * or missing type strings fall back to the helper's default both when loading and when saving.
 */
package com.valtarex.dsview.server.action.system.server.unitsync;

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
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AutoNamePullAction extends AbstractDSViewAction
{
	/**
	 * Shared transaction manager; each begin is paired with an end in a finally block.
	 */
	@Inject
	protected static TransactionManager tranz;

	public static final String TRACE_CONTEXT = "AutoNamePullAction";
    /**
     * Record name used by initSettings for lookup and creation.
     */
    private String m_szSettingsType = "AutoNamePull";

    public AutoNamePullAction()
    {
    }

    /**
     * Gets the security rules which allow the user to read anything within
     * the current action.
     *
     * @return Security rule for reading.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    /**
     * Gets the security rules which allow the user to make changes within
     * the current action.
     *
     * @return Security rule for writing.
     */
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm)form;

        try
        {
        	User user = User.getThreadUser();
            // Unauthorized users return at this point, so no "settings" attribute is set for this
            // request.
            if(!user.isTopLevelDomainMember())
            {
                markUnauthorized(request);
                return;
            }

            Settings set = initSettings(request);    // Initializes Settings.  (Creates if necessary.)
            request.setAttribute("settings",set);

	    	if ( bInitializeForm )
	    	{
	    		try
	    		{
	                BeanUtils.copyProperties(daf, set);
                    // Reads the saved type string; null and "" both fall back to the helper's
                    // default, so the form never shows an empty value.
                    String szConnTypes = set.getProperty("autoPullNameConnTypes");
                    if(szConnTypes == null || szConnTypes.length() == 0)
                    {
                        szConnTypes = UnitSyncGlobalSettingsHelper.getAutoNamePullConnTypes();
                    }
                    daf.set("connTypes", szConnTypes);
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
            Trace.logError(TRACE_CONTEXT, "A database error has occured", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }


    public ActionForward startAction(ActionMapping mapping,ActionForm form,ActionErrors errors,HttpServletRequest request )
    {
        DynaActionForm daf = (DynaActionForm)form;
        String szConnTypes = null;
    	try
    	{
            tranz.begin();
            // The record that init stored earlier in the same request; startAction depends on it
            // being present.
            Settings set = (Settings)request.getAttribute("settings");
            Properties props = set.getProperties();

            GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "autoPullNamesOption");

            // The raw string the user submitted; the fallback below applies only when it is null
            // or empty.
            szConnTypes = (String)daf.get("connTypes");
            // Fall back to the default connection types when none are given
            if(szConnTypes == null || szConnTypes.length() == 0)
            {
                szConnTypes = UnitSyncGlobalSettingsHelper.getAutoNamePullConnTypes();
            }
            // Stored as one comma-separated property rather than as one flag per type.
            set.setProperty("autoPullNameConnTypes", szConnTypes);

            props.putAll((Map)daf.get("properties"));
            set.setProperties(props);

            BeanUtils.copyProperties(daf, set);
            set.save(tranz);

            String szLogMsg = "$system.global.auto.name.pull.msg.update$";
            // This line runs only after save returned without an exception, so failed saves are
            // not audited.
            AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User.getThreadUser().getName(), new String[] { szLogMsg } );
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
        	tranz.setRollbackOnly();
            Trace.logError(TRACE_CONTEXT, "A database error has occurred.", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally
        {
            tranz.end();

            // Runs after every outcome, including errors, so the redisplayed form shows the
            // helper's value rather than the text that was submitted.
            szConnTypes = UnitSyncGlobalSettingsHelper.getAutoNamePullConnTypes();
            daf.set("connTypes", szConnTypes);
        }

        return(mapping.getInputForward());
    }


    /**
     * @return Global settings of type <code>m_szSettingsType</code>.
     * @throws SQLException
     */
    private synchronized Settings initSettings(HttpServletRequest request) throws SQLException
    {
        Settings set = GlobalSettingsHelper.getSettings(m_szSettingsType);

        if (set == null)
        {
            // New records are owned by and target the current user's active domain.
            set = GlobalInjectService.getService(Settings.class);
            set.setOwnerId(User.getThreadUser().getActiveDomainId());
            set.setTargetId(User.getThreadUser().getActiveDomainId());
            set.setName(m_szSettingsType);
        }

        try
        {
        	tranz.begin();

            // This flag starts as false, unlike the option flags on the discovery and push pages.
            GlobalSettingsHelper.initSetting(set, "autoPullNamesOption", Boolean.valueOf(false).toString());
            // updateSetting, not initSetting, writes the helper's current type string on every
            // init call.
            GlobalSettingsHelper.updateSetting(set, "autoPullNameConnTypes", UnitSyncGlobalSettingsHelper.getAutoNamePullConnTypes());

            // The record is saved on each init and its oid is added to the global list.
            set.save(tranz);

            // Keep track of the global setting oid.
            GlobalSettingsHelper.updateGlobalSettingOidList(set.getOid());
        }
        catch (SQLException sqle)
        {
            tranz.setRollbackOnly();
            throw sqle;
        }
        finally
        {
            tranz.end();
        }

        return set;
    }
}
