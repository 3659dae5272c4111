/*
 * Loads and saves the global settings record named "AutoNamePush": the flag "autoPushNamesOption"
 * plus one on/off flag per connection type, with the types taken from the unit-sync helper. init
 * rejects users outside the top-level domain and puts the type list into the form and the request.
 * It then calls initSettings to fetch or create the record and seed its defaults, and stores the
 * record as the request attribute "settings". startAction updates the per-type flags only when the
 * main option is enabled in the form, then saves, invalidates the global settings cache and
 * records an audit event. Its finally block always refreshes the form's per-type entries from the
 * helper.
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

public class AutoNamePushAction extends AbstractDSViewAction
{
	/**
	 * Shared transaction manager; every begin is closed by an end in a finally block.
	 */
	@Inject
	protected static TransactionManager tranz;

    public static final String TRACE_CONTEXT = "AutoNamePushAction";
    /**
     * Record name used by initSettings for lookup and creation.
     */
    private String m_szSettingsType = "AutoNamePush";

    public AutoNamePushAction()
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

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm )
    {
        DynaActionForm daf = ( DynaActionForm ) form;

        try
        {
	        User user = User.getThreadUser();
	        // Unauthorized users return here, so neither the type list nor the "settings"
	        // attribute is set.
	        if(!user.isTopLevelDomainMember())
	        {
	            markUnauthorized(request);
	            return;
	        }

            List listConnTypeSettings = UnitSyncGlobalSettingsHelper.getAutoNamePushConnTypeSettings();
            daf.set("connTypeSettings", listConnTypeSettings) ;

            String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
            // Set on the request because initSettings tokenizes this attribute; a missing
            // attribute would make its tokenizer throw, so this must come before initSettings.
            request.setAttribute("connTypes", szConnTypes);
            daf.set("connTypes", szConnTypes) ;

            Settings set = initSettings(request);    // Initializes Settings.  (Creates if necessary.)

            request.setAttribute("settings",set);

	    	if ( bInitializeForm )
	    	{
	    		try
	    		{
	                // Fills the form from the stored record only when asked; copy failures are
	                // logged and the page still renders.
	                BeanUtils.copyProperties(daf, set);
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
    	try
    	{
            tranz.begin();

            Settings set = (Settings)request.getAttribute("settings");
            Properties props = set.getProperties();

            // The main option is read from the submitted form, not from the stored record.
            boolean bEnabled = GlobalSettingsHelper.isFormPropertyEnabled(daf, "autoPushNamesOption");

            // With the option on, the main flag and each type flag are updated. With it off, only
            // the main flag is written and the per-type calls are skipped; for types "a,b",
            // neither a nor b is updated by the loop.
            if(bEnabled)
            {
                GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "autoPushNamesOption");

                List listConnTypeSettings = UnitSyncGlobalSettingsHelper.getAutoNamePushConnTypeSettings();

                String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
                StringTokenizer st = new StringTokenizer(szConnTypes, ",");
                while(st.hasMoreTokens())
                {
                    String szConnType = st.nextToken();
                    GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, szConnType);
                }
            }
            else
            {
                GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "autoPushNamesOption");
            }

            // Same-named keys from the form's properties map replace entries in props, and other
            // keys stay.
            props.putAll((Map)daf.get("properties"));
            set.setProperties(props);

            BeanUtils.copyProperties(daf, set);
            set.save(tranz);

            // Runs only after save returned without an exception.
            GlobalSettingsHelper.invalidateCache();

            String szLogMsg = "$system.global.auto.name.push.msg.update$";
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
        	// Only SQL failures mark rollback; a copy failure skips save, the cache step and the
        	// audit without marking it.
        	tranz.setRollbackOnly();
            Trace.logError(TRACE_CONTEXT, "A database error has occurred.", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally
        {
            tranz.end();

            // Runs after every outcome. It sets each type's entry in the form's "properties" map
            // to "true" or "false" according to the helper, replacing the submitted values on
            // redisplay.
            List listConnTypeSettings = UnitSyncGlobalSettingsHelper.getAutoNamePushConnTypeSettings();
            String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
            StringTokenizer st = new StringTokenizer(szConnTypes, ",");
            while(st.hasMoreTokens())
            {
                String szConnType = st.nextToken();
                daf.set("properties", szConnType, Boolean.toString(UnitSyncGlobalSettingsHelper.isAutoNamePushConnTypeEnabled(szConnType)));
            }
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

            // The main option defaults to true, and each type defaults to the helper's enabled
            // check for that type.
            GlobalSettingsHelper.initSetting(set, "autoPushNamesOption", Boolean.valueOf(true).toString());
            String szConnTypes = (String) request.getAttribute("connTypes");
            StringTokenizer st = new StringTokenizer(szConnTypes, ",");
            while(st.hasMoreTokens())
            {
                String szConnType = st.nextToken();
                GlobalSettingsHelper.initSetting(set, szConnType, Boolean.valueOf(UnitSyncGlobalSettingsHelper.isAutoNamePushConnTypeEnabled(szConnType)).toString());
            }

            // Saved on every call, even for an existing record; its oid is then added to the
            // global list.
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
