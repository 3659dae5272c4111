/*
 * Loads and saves the global settings record named "AutoDiscovery" for a settings page: three
 * option flags plus one on/off flag per connection type. init rejects users outside the top-level
 * domain and puts the comma-separated connection-type list into the form and the request. It then
 * calls initSettings, which fetches or creates the record, seeds its defaults and saves it. init
 * stores the record as the request attribute "settings", which startAction later reads, copies the
 * form's values into and saves. Both public methods turn SQL failures into a global "errors.db"
 * error.
 */
package com.valtarex.dsview.server.action.system.server.unitsync;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.action.system.server.wizards.WizardDefaultGlobalSettingsHelper;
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

public class AutoDiscoveryAction extends AbstractDSViewAction
{
	/**
	 * One transaction manager shared by every instance; each method ends it in a finally block, so
	 * it is closed even when begin or save throws.
	 */
	@Inject
	protected static TransactionManager tranz;

    public static final String TRACE_CONTEXT = "AutoDiscoveryAction";
    /**
     * Name of the settings record that initSettings looks up and creates.
     */
    private String m_szSettingsType = "AutoDiscovery";

    public AutoDiscoveryAction()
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

            // Unauthorized users return here before any setup, so no "settings" attribute is
            // stored for this request.
            if(!user.isTopLevelDomainMember())
            {
                markUnauthorized(request);
                return;
            }

            List listConnTypeSettings = WizardDefaultGlobalSettingsHelper.getAddUnitWizardConnTypeSettings();
            daf.set("connTypeSettings", listConnTypeSettings);

            // The list goes onto the request as well as the form because initSettings reads it
            // back from the request, so this step must come before the initSettings call.
            String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
            request.setAttribute("connTypes", szConnTypes);
            daf.set("connTypes", szConnTypes);

            Settings set = initSettings(request);    // Initializes Settings.  (Creates if necessary.)

            request.setAttribute("settings",set);

	    	// When this flag is false the form keeps whatever values it already holds.
	    	if ( bInitializeForm )
	    	{
	    		try
	    		{
	                // Copy failures are only logged, so the page still renders with the record
	                // attached to the request.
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
            // Requires init to have stored the record earlier in the same request; otherwise set
            // is null and the next line throws.
            Settings set = (Settings)request.getAttribute("settings");
            Properties props = set.getProperties();

            GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "autoDiscoveryOption");
            GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "autoDiscoverySecureModeOption");
            GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "autoDiscoveryMergeOption");

            // The flag keys come from the helper, not from the form, so only known types are
            // written; for example "a,b" updates keys a and then b.
            List listConnTypeSettings = WizardDefaultGlobalSettingsHelper.getAddUnitWizardConnTypeSettings();

            String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
            StringTokenizer st = new StringTokenizer(szConnTypes, ",");
            while(st.hasMoreTokens())
            {
                String szConnType = st.nextToken();
                GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, szConnType);
            }

            // Entries in the form's properties map replace same-named keys in props, and other
            // keys are kept.
            props.putAll((Map)daf.get("properties"));
            set.setProperties(props);

            // Copying back before save means the redisplayed form shows the values just written.
            BeanUtils.copyProperties(daf,set);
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
        	// Only SQL failures mark the transaction for rollback. A copy failure skips save but
        	// does not mark rollback.
        	tranz.setRollbackOnly();
            Trace.logError(TRACE_CONTEXT, "A database error has occurred.", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally
        {
            tranz.end();
        }

        return(mapping.getInputForward());
    }


    /**
     * @return Global settings of type <code>m_szSettingsType</code>.
     * @throws SQLException
     */
    private synchronized Settings initSettings(HttpServletRequest request) throws SQLException
    {
        // If no record exists, a new one is created, owned by and targeting the current user's
        // active domain.
        Settings set = GlobalSettingsHelper.getSettings(m_szSettingsType);

        if (set == null)
        {
            set = GlobalInjectService.getService(Settings.class);
            set.setOwnerId(User.getThreadUser().getActiveDomainId());
            set.setTargetId(User.getThreadUser().getActiveDomainId());
            set.setName(m_szSettingsType);
        }

        try
        {
        	tranz.begin();

            GlobalSettingsHelper.initSetting(set, "autoDiscoveryOption", Boolean.valueOf(true).toString());
            GlobalSettingsHelper.initSetting(set, "autoDiscoverySecureModeOption", Boolean.valueOf(true).toString());
            GlobalSettingsHelper.initSetting(set, "autoDiscoveryMergeOption", Boolean.valueOf(true).toString());

            String szConnTypes = (String) request.getAttribute("connTypes");
            // The "connTypes" request attribute must already be set; init does this before
            // calling.
            StringTokenizer st = new StringTokenizer(szConnTypes, ",");
            while(st.hasMoreTokens())
            {
                String szConnType = st.nextToken();
                // Each connection type's default comes from whether the add-unit wizard has it
                // enabled.
                GlobalSettingsHelper.initSetting(set, szConnType, Boolean.valueOf(WizardDefaultGlobalSettingsHelper.isAddUnitWizardConnTypeEnabled(szConnType)).toString());
            }

            // The record is saved on every call, even when it already existed, and its oid is then
            // registered in the global list.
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
