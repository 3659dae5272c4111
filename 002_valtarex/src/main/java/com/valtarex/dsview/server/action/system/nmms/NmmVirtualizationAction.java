/*
 * Shows and saves the virtualization plugin's "virtualizationDisableMoveOnResync" setting. The
 * setting is stored as a serialized Properties value in a PropertyTable row keyed by owner (the
 * plugin definition's oid), target (this server's oid) and the name "Virtualizationsettings". init
 * checks that the plugin is present and ready and sets the navigation attributes. On a fresh load
 * it calls initSettings, which reads the row, puts the plugin oid in the session and copies the
 * setting into the form. startAction reads that oid back from the session and updates or inserts
 * the row inside a transaction of the shared TransactionManager, so a fresh init must run in the
 * same session before a save.
 */
package com.valtarex.dsview.server.action.system.nmms;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.PropertyTable;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.TypeConversionHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
* <p>
* This action is responsible for updating virtualization settings stored in the property
* table (virtualizationDisableMoveOnResync).
* </p>
*/
public class NmmVirtualizationAction extends AbstractDSViewAction
{
    /**
     * Used both as the session attribute name holding the plugin oid as text and as the id key
     * passed to Nmm.getId.
     */
    private static final String NMM_UNIQUE_ID = "uniqueId";
    
    /**
     * Static and shared by every instance; initSettings reads through it and startAction opens its
     * save transaction on it.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Only a read rule is defined here; viewing needs DOMAIN_SYSTEM_SETTINGS_VIEW.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    /**
     * Returns the Virtualization plugin object if it has been installed and licensed.
     * 
     * @return NMM object
     */
    private Nmm getVirtualizationPlugin()
    {
        Nmm nmm = null;

        //Check if Virtualization NMM is available
        String szVirtualizationUniqueId = NmmHelper.getUniqueNmmId("virtualization", "valtarex.com");

        // Scans every registered plugin, comparing its id under the uniqueId key with the one
        // built from "virtualization" and "valtarex.com"; the first match wins.
        Nmm[] nmms = NmmFactory.getNmms();
        for (int i = 0; i < nmms.length; i++)
        {
            Nmm aNmm = nmms[i];
            if (aNmm.getId(NMM_UNIQUE_ID).equals(szVirtualizationUniqueId))
            {
                nmm = aNmm;
                break;
            }
        }
        // if nmm is not ready return null
        if(nmm != null && !nmm.isNmmReady())
        {
            // A plugin that is found but not ready is treated like a missing one, so callers see
            // null in both cases.
            nmm = null;
        }
        return nmm;
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm) form;

        // Get the virtualization plugin
        Nmm nmm = getVirtualizationPlugin();
        // On this path no navigation or settings attributes are set, and the page is flagged as
        // being in error.
        if (nmm == null)
        {
            // If we didn't find the plugin, it isn't installed and licensed
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.unit.virtualization.disablednotlicensed"));
            this.markInError(request);
            return;
        }

        // The same id that getVirtualizationPlugin matched is built again here to look up the
        // plugin's properties.
        String szUniqueId = NmmHelper.getUniqueNmmId("virtualization", "valtarex.com");
        Properties nmmProps = NmmService.getInstance().getNmmProperties(szUniqueId);

        ArrayList rlist = new ArrayList();
        // The breadcrumb holds one entry, labelled with the plugin's display name from its
        // properties.
        rlist.add(new NavResource("system.nmms.nmm.settings", szUniqueId, nmmProps
                .getProperty("nmmName")));
        request.setAttribute("nmmName", rlist);

        request.setAttribute("navLocation", "system.nmms.nmm.settings");

        // init settings if this is not a resubmit
        if (!bInitializeForm)
        {
            // Returning here keeps the posted values in the form instead of overwriting them with
            // the stored ones.
            return;
        }

        try
        {
            String szFormName = mapping.getName();

            // Get the setting
            Settings set = initSettings(request, szFormName, daf, errors);

            // The page receives the same Settings object whose values are copied into the form
            // below.
            request.setAttribute("settings", set);
            // Popuplate the form
            if (bInitializeForm && form != null)
            {
                try
                {
                    // Copies from the Settings bean into the form; a reflection failure is only
                    // logged, leaving the form partly filled with no user-visible error.
                    BeanUtils.copyProperties(daf, set);
                }
                catch (IllegalAccessException iae)
                {
                    Trace.logError("NmmVirtualizationAction:init", "Could not copy properties from Settings to form.", iae);
                }
                catch (InvocationTargetException ite)
                {
                    Trace.logError("NmmVirtualizationAction:init", "Could not copy properties from Settings to form.", ite);
                }
            }
        } //end of try block
        catch (SQLException sqle)
        {
            Trace.logError("NmmVirtualizationAction:init", "(NmmVirtualizationAction) Failed to initialize action", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;

        try
        {
            // The oid is the text initSettings put in the session. If the session or attribute is
            // missing, or the text is not a number, the exception reaches the outer catch and the
            // user sees a database error.
            HttpSession session = request.getSession(false);
            String szNmmOid = (String) session.getAttribute(NMM_UNIQUE_ID);
            long lNmmOid = Long.parseLong(szNmmOid);

           // Save the settings
            String szDisableOnResync;
            // A missing mapped value is saved as "false"; any other value is saved through
            // toString, so Boolean.TRUE becomes "true".
            if(daf.get("properties", "virtualizationDisableMoveOnResync") == null)
            {
                szDisableOnResync = "false";
            }
            else
            {
                szDisableOnResync = daf.get("properties","virtualizationDisableMoveOnResync").toString();
            }
            Properties props = new Properties(); 
            HashMap hashMap = new HashMap();
            // The Properties holds only this one key, so the save replaces the whole stored value
            // with just this setting.
            props.setProperty("virtualizationDisableMoveOnResync",szDisableOnResync);

            // Failures inside this inner try set rollback-only and add a form error, so the user
            // sees an error for a failed save.
            tranz.begin();
            try
            {
                boolean recExists = false;
                PropertyTable instance = new PropertyTable();
                instance.setName("Virtualizationsettings");
                instance.setOwnerId(lNmmOid);
                instance.setTargetId(DSViewServer.getThisServer().getOid());
                // Checks, inside the open transaction, for a row with this name, owner and target.
                recExists = instance.isExist(tranz);
                if (recExists)
                {
                    // Update the existing settings record
                    Object[] obj = new Object[3];
                    PropertyTable propTable = PropertyTable.find(lNmmOid);
                    String whereClause = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
                    obj[0] = new Long(lNmmOid);
                    obj[1] = new Long(DSViewServer.getThisServer().getOid());
                    obj[2] = "Virtualizationsettings";
                    // Uses the same three keys as initSettings, so the read and the write address
                    // the same row.
                    propTable = PropertyTable.find(tranz, whereClause, obj);
                    // If the row can't be found at this point, nothing is written and no error is
                    // added.
                    if (propTable != null)
                    {
                        // The Properties is stored serialized into a byte array in the row's
                        // value.
                        propTable.setValue(TypeConversionHelper.asByteArray(props));
                        propTable.save(tranz);
                    }
                }
                else
                {
                    // Create a new settings record
                    PropertyTable prop = new PropertyTable();
                    prop.setOwnerId(lNmmOid);
                    prop.setTargetId(DSViewServer.getThisServer().getOid());
                    prop.setName("Virtualizationsettings");
                    prop.setValue(TypeConversionHelper.asByteArray(props));
                    prop.save(tranz);
                }
            }
            catch (Exception erf)
            {
                tranz.setRollbackOnly();
                Trace.logError("NmmVirtualizationAction:startAction", "Failed to save to database", erf);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
         
       }
        catch (Exception erf)
        {
              // Catches failures outside the inner save block, such as the session lookup or the
              // oid parse.
              tranz.setRollbackOnly();
              Trace.logError("NmmVirtualizationAction:startAction", "NmmVirtualizationAction request failed.", erf);
              errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally
        {
              // Runs on every path, closing the transaction opened before the inner save block.
              tranz.end();
        }

        // Every outcome returns to the input page, where any errors added above are shown.
        return mapping.getInputForward();
    }
    
    /**
     *  Initialize the settings.
     * 
    * @param request 
     * @param szFormName
     * @param daf
     * @param errors
     * @return the settings
     */
    private synchronized Settings initSettings(HttpServletRequest request, String szFormName, DynaActionForm daf, ActionErrors errors) throws SQLException
    {
        // If the plugin definition is not found, this stays an empty Settings and is still
        // returned.
        Settings set = null;
        Object[] obj = new Object[3];
        Properties prop = null;
        try
        {
            set = new Settings();

            // Finds the plugin definition by name and domain through the shared transaction; its
            // oid is the row owner.
            NmmDefinition nmm = NmmDefinition.findByNmmAndDomainName(tranz, "virtualization", "valtarex.com");
            if(nmm != null)
            {
                Long nmmOid = (Long)nmm.getOid();

                /* Save this id to be used on the save request */
                HttpSession session = request.getSession(true);
                // getSession(true) creates a session if none exists, so startAction can always
                // find this attribute after a successful load here.
                session.setAttribute(NMM_UNIQUE_ID, nmmOid.toString());

                String whereClause = "m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?";
                obj[0] = nmmOid;
                // The target is this server's oid, so each server reads and writes its own
                // settings row.
                obj[1] = new Long(DSViewServer.getThisServer().getOid());
                obj[2] = "Virtualizationsettings";

                PropertyTable propTable = PropertyTable.find(tranz,whereClause, obj);
                // The class used to turn the stored bytes back into an object is looked up by this
                // type name; a ClassNotFoundException is reported below as a database error.
                Class   returnTypeClass = TypeConversionHelper.getReturnTypeClazz("avctJavaProperties");

                if (propTable != null)
                {
                    prop = (Properties) TypeConversionHelper.asObject(propTable.getValue(), returnTypeClass);
                }

                String szDisableMoveOnResync = new String();
                if(prop != null)
                {
                    szDisableMoveOnResync = prop.getProperty("virtualizationDisableMoveOnResync");
                }
                // Worked case: with no stored row, prop stays null, the value stays the empty
                // string, and the form shows "false".
                if((szDisableMoveOnResync == null) || (szDisableMoveOnResync.isEmpty()))
                {
                    szDisableMoveOnResync = new String("false");
                }
                set.setProperty("virtualizationDisableMoveOnResync",szDisableMoveOnResync);
            }
            else
            {
                // Only logged: no session attribute is set, so a later save from this page fails
                // in startAction.
                Trace.logError("NmmVirtualizationAction:initSettings", "could not get the NMM from the NMM_Definition table");
            }

        }
        catch (SQLException sqle)
        {
            Trace.logError("NmmVirtualizationAction:initSettings", "(NmmVirtualizationAction) Failure accessing the DSView database", sqle);
            // The error is added, but the Settings built so far is still returned to init.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (ClassNotFoundException e)
        {
            Trace.logError("NmmVirtualizationAction:initSettings", "(NmmVirtualizationAction) ClassNotFoundException accessing the DSView database", e);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

        return set;
    }
}
