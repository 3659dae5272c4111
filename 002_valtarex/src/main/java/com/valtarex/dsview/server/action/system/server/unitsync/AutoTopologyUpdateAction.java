/*
 * Serves the page that shows and saves the "AutoTopology" global settings: the master on/off
 * option, the merge, delete and add-on-new-connection options, and one boolean per supported
 * connection type. init runs first and denies users outside the top-level domain. It publishes the
 * comma-separated connection types as the "connTypes" request attribute, then loads the stored
 * Settings record or creates one for the active domain, fills in defaults and saves it, and stores
 * it as the "settings" request attribute. startAction reads that same attribute, so it needs init
 * to have run earlier in the same request. It writes the form values into the record, saves it
 * inside a transaction and then reloads every option into the form's "properties" map, even when
 * saving failed.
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

/**
 * Define Action class for the Auto Topology Update.
 */
public class AutoTopologyUpdateAction extends AbstractDSViewAction
{
    /**
     * Static field shared by every instance of this action, and injected statically. Each method
     * pairs begin with end in a finally block, and on database errors it marks the transaction
     * rollback-only before ending it.
     */
    @Inject
    protected static TransactionManager tranz;

    public final static String TRACE_CONTEXT = "AutoTopologyUpdateAction";

    /**
     * Name of the Settings record that initSettings looks up or creates. The same string is the
     * settings group that UnitSyncGlobalSettingsHelper reads.
     */
    private String m_szSettingsType = "AutoTopology";

    @Override
    public RightsRule getReadRightsRule()
    {
        // Viewing the page needs the system-settings view right; saving it needs the edit right
        // below.
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    /**
     * Hook that can be used to prepare/initialize the form.
     * 
     * @param mapping
     * @param form
     * @param errors
     * @param request
     * @param bInitializeForm
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request, boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm) form;
        try
        {
            User user = User.getThreadUser();
            // Marks the request unauthorized and returns before any settings record is created or
            // saved for a user outside the top-level domain.
            if (!user.isTopLevelDomainMember())
            {
                markUnauthorized(request);
                return;
            }
            // Get the list of connection types supported for auto topology update
            List listConnTypeSettings = UnitSyncGlobalSettingsHelper.getAutoTopologyUpdateConnTypeSettings();
            daf.set("connTypeSettings", listConnTypeSettings);
            String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
            // Must be set before initSettings, which reads this attribute to know which per-type
            // settings to initialize. If it were missing, the StringTokenizer there would get a
            // null string.
            request.setAttribute("connTypes", szConnTypes);
            daf.set("connTypes", szConnTypes);

            // Also saves the record, so simply opening the page persists any defaults that were
            // missing.
            Settings set = initSettings(request);
            request.setAttribute("settings", set);
            // When false, the form keeps its submitted values, and only the request attributes are
            // refreshed.
            if (bInitializeForm)
            {
                try
                {
                    BeanUtils.copyProperties(daf, set);
                }
                catch (IllegalAccessException iae)
                {
                    Trace.logError(TRACE_CONTEXT, "Unable to copy properties from database to form",
                        iae);
                }
                catch (InvocationTargetException ite)
                {
                    Trace.logError(TRACE_CONTEXT,
                        "Unable to copy properties from database to form.", ite);
                }
            }

        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "A database error has occured", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    /**
     * Saves the auto topology update settings from the form.
     * 
     * @param mapping
     * @param form
     * @param errors
     * @param request
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request)
    {

        DynaActionForm daf = (DynaActionForm) form;

        try
        {
            tranz.begin();

            // Relies on init having stored this attribute earlier in the same request; otherwise
            // set is null and the next line throws.
            Settings set = (Settings) request.getAttribute("settings");
            Properties props = set.getProperties();
            boolean bEnabled = GlobalSettingsHelper.isFormPropertyEnabled(daf,
                "autoTopologyUpdateOption");
            // With the master option on, the sub-options and every per-type flag are taken from
            // the form. With it off, only the master flag is written, so the stored sub-options
            // are left as they were.
            if (bEnabled)
            {

                GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf,
                    "autoTopologyUpdateOption");

                GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf,
                    "autoTopologyUpdateMergeOption");

                GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf,
                    "autoTopologyUpdateDeleteTdsOption");

                GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf,
                    "autoTopologyUpdateAddTdNewConnOption");

                // Update the settings for all connection types
                List listConnTypeSettings = UnitSyncGlobalSettingsHelper.getAutoTopologyUpdateConnTypeSettings();
                String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
                // Splits the list on commas, for example "A,B," gives the tokens A and B. The
                // trailing comma yields no empty token.
                StringTokenizer st = new StringTokenizer(szConnTypes, ",");
                while (st.hasMoreTokens())
                {
                    String szConnType = st.nextToken();
                    GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, szConnType);
                }
            }
            else
            {
                GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf,
                    "autoTopologyUpdateOption");
            }
            // update settings from HTML properties
            props.putAll((Map) daf.get("properties"));
            set.setProperties(props);
            // copyProperties copies into the form from the record, so after this the form shows
            // what is being saved.
            BeanUtils.copyProperties(daf, set);
            set.save(tranz);
            // Runs only after a successful save, so the reads in the finally block go through
            // GlobalSettingsHelper after the cache has been dropped.
            GlobalSettingsHelper.invalidateCache();
            
            String szLogMsg = "$system.global.auto.topology.update.msg.update$";
            AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User
                .getThreadUser().getName(), new String[] {szLogMsg});
        }
        catch (InvocationTargetException ite)
        {
            // If copying fails, the save, cache invalidation and audit entry are skipped, and the
            // transaction is ended without a rollback mark.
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
            // Ends the transaction first, then refreshes the form whether or not the save
            // succeeded, so the page always shows the stored values or their defaults.
            tranz.end();
            // Make sure to write out the current values to the UI
            daf.set("properties", "autoTopologyUpdateMergeOption",
                ""
                    + UnitSyncGlobalSettingsHelper.isAutoTopologyMergeTdsEnabled());
            daf.set("properties",
                "autoTopologyUpdateDeleteTdsOption",
                "" + UnitSyncGlobalSettingsHelper.isAutoTopologyDeleteTdsEnabled());
            daf
                .set(
                    "properties",
                    "autoTopologyUpdateAddTdNewConnOption",
                    ""
                        + UnitSyncGlobalSettingsHelper
                            .isAutoTopologyAddTdNewConnEnabled());

            // Update the settings for all connection types
            List listConnTypeSettings = UnitSyncGlobalSettingsHelper.getAutoTopologyUpdateConnTypeSettings();
            String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
            StringTokenizer st = new StringTokenizer(szConnTypes, ",");
            while (st.hasMoreTokens())
            {
                String szConnType = st.nextToken();
                // For a type whose database value is 3, the default is false; for the other types
                // it is DEFAULT_AUTO_TOPOLOGY_UPDATE_CONN_TYPE_OPTION, which is true.
                daf.set("properties", szConnType, ""
                    + UnitSyncGlobalSettingsHelper.isAutoTopologyUpdateConnTypeEnabled(szConnType));
            }
        }
        // Always returns to the input page; any errors are reported through the errors collection.
        return mapping.getInputForward();
    }

    /**
     * Initializes the Auto Topology Settings
     * 
     * @param request
     * @throws SQLException
     */
    private synchronized Settings initSettings(HttpServletRequest request)
        throws SQLException
    {
        // Load the stored auto topology settings
        Settings set = GlobalSettingsHelper.getSettings(m_szSettingsType);

        // No stored record yet: a new one is created, and both its owner and target are the
        // current user's active domain.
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
            // Each flag is given its default as a "true" or "false" string, the form that the
            // settings helpers read back as booleans.
            GlobalSettingsHelper.initSetting(set,
                "autoTopologyUpdateOption", Boolean.valueOf(
                    UnitSyncGlobalSettingsHelper.DEFAULT_AUTO_TOPOLOGY_UPDATE_OPTION).toString());
            GlobalSettingsHelper.initSetting(set,
                "autoTopologyUpdateMergeOption",
                Boolean.valueOf(
                    UnitSyncGlobalSettingsHelper.DEFAULT_AUTO_TOPOLOGY_UPDATE_MERGE_OPTION)
                    .toString());
            GlobalSettingsHelper.initSetting(set,
                "autoTopologyUpdateDeleteTdsOption",
                Boolean.valueOf(
                    UnitSyncGlobalSettingsHelper.DEFAULT_AUTO_TOPOLOGY_UPDATE_DELETE_TDS_OPTION)
                    .toString());
            GlobalSettingsHelper
                .initSetting(
                    set,
                    "autoTopologyUpdateAddTdNewConnOption",
                    Boolean
                        .valueOf(
                            UnitSyncGlobalSettingsHelper.DEFAULT_AUTO_TOPOLOGY_UPDATE_ADD_TD_NEW_CONN_OPTION)
                        .toString());

            // Initialize the settings for the connection types
            String szConnTypes = (String) request.getAttribute("connTypes");
            StringTokenizer st = new StringTokenizer(szConnTypes, ",");
            while (st.hasMoreTokens())
            {
                String szConnType = st.nextToken();
                // The per-type default comes from isAutoTopologyUpdateConnTypeEnabled, so a type
                // with database value 3 starts disabled.
                GlobalSettingsHelper.initSetting(set, szConnType, Boolean.valueOf(UnitSyncGlobalSettingsHelper.isAutoTopologyUpdateConnTypeEnabled(szConnType)).toString());
            }
            // Saved before the OID list is updated, so set.getOid() refers to the stored record,
            // including a record created just above.
            set.save(tranz);

            // Update the OID list with the saved settings
            GlobalSettingsHelper.updateGlobalSettingOidList(set.getOid());
            
        }
        catch (SQLException sqle)
        {
            tranz.setRollbackOnly();
            // Rethrown so that init reports the database error; the finally block still ends the
            // transaction.
            throw sqle;
        }
        finally
        {
            tranz.end();
        }

        return set;
    }
}
