/*
 * Edits the stored partner map, whose values are URL strings, through a form. init loads the map
 * into the form when the form is being initialized. startAction loads the stored record again and
 * checks each submitted URL against a 512 character limit. It then saves the submitted map, or
 * redisplays the stored keys with the submitted values and field errors. A null from Partners.find
 * is turned into an SQLException, so both methods report it through the same database error path.
 */
package com.valtarex.dsview.server.action.units.partners;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.partner.Partners;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ConfigurePartnersAction extends AbstractDSViewAction
{
    /**
     * Viewing needs the settings view right, while submitting needs the separate settings edit
     * right.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        try
        {
            DynaActionForm daf = (DynaActionForm) form;
            if (bInitializeForm)
            {
                Partners partners = Partners.find();
                if(partners == null)
                {
                    throw new SQLException("ConfigurePartnersAction:init Partners.find() returned null");
                }

                daf.set("partnersMap", partners.getPartnersMap());
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("ConfigurePartnersAction:init", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        try
        {
            DynaActionForm daf = (DynaActionForm) form;

            // The submitted map is read as a LinkedHashMap, which keeps its entries in insertion
            // order.
            LinkedHashMap lhmModifiedPartnersInfo = (LinkedHashMap) daf.get("partnersMap");

            Partners partners = Partners.find();
            if(partners == null)
            {
                throw new SQLException("ConfigurePartnersAction:startAction Partners.find() returned null");
            }
            
            // Validation adds to the shared errors collection; since the save depends on its total
            // size, any error already in it also blocks the save.
            validatePartnersInformation(lhmModifiedPartnersInfo, errors);
            if(errors.size() == 0)
            {
               partners.setPartnersMap(lhmModifiedPartnersInfo);

               partners.save();
               
               // The form is refreshed from the saved record so it shows what was stored.
               daf.set("partnersMap", partners.getPartnersMap());
            }
            else
            {
               // keep the stored keys but show the submitted values again
               LinkedHashMap lhmErroredPartnersInfo = partners.getPartnersMap();

               // Stored keys a and b with a submission of a long URL for a and x for b show those
               // submitted values under a and b in stored order; a stored key missing from the
               // submission gets null, and submitted keys not stored are dropped.
               Iterator iter = lhmErroredPartnersInfo.entrySet().iterator();
               while(iter.hasNext())
               {
                  Map.Entry mapEntry = (Map.Entry) iter.next();

                  mapEntry.setValue(lhmModifiedPartnersInfo.get(mapEntry.getKey()));
               }

               daf.set("partnersMap", lhmErroredPartnersInfo);
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("ConfigurePartnersAction:startAction", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

        return mapping.getInputForward();
    }

    /**
     * A 600-character value under key k adds errors.maxlength on property "partnersMap(k)" with
     * the field label and "512" as arguments; exactly 512 characters passes.
     */
    private void validatePartnersInformation(Map map, ActionErrors errors)
    {
       ResourceBundle rb = DSViewI18n.getResourceBundle();

       Iterator iter = map.entrySet().iterator();
       while(iter.hasNext())
       {
          Map.Entry mapEntry = (Map.Entry) iter.next();

          String szURL = (String) mapEntry.getValue();
          if(szURL.length() > 512)
          {
             String szErroredField = rb.getString("partners.properties.urllist.label");
             String[] aszArgs = new String[] { szErroredField, "512" };
             String szPropertyName = "partnersMap(" + (String) mapEntry.getKey() + ")";

             errors.add(szPropertyName, new ActionError("errors.maxlength", aszArgs));
          }
       }

    }
}
