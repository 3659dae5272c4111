/*
 * Edits up to four SNMP trap destinations, held by SnmpTrapService, through the form fields
 * trapAddr1 to trapAddr4. For top-level domain members, init copies the service's list into those
 * fields on first entry. startAction gathers the non-empty fields in field order and hands them to
 * the service as the new list.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.trap.SnmpTrapService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TrapDestinationsAction extends AbstractDSViewAction {
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm) {
        DynaActionForm daf = (DynaActionForm) form;
        try {
            // prevent view access to users outside the top-level domain
            if (!User.getThreadUser().isTopLevelDomainMember()) {
                Trace.logInfo("TrapDestinations:init", "Unauthorized user");
                markUnauthorized(request);
                return;
            }
            // A posted form keeps its submitted values; only first entry reloads from the service.
            if (!bInitializeForm)
                return;

            List trapDestinations = SnmpTrapService.getTrapDestinations();
            Trace.logInfo("TrapDestinations:init",
                    "Number of addresses from trap service="
                            + trapDestinations.size());
            // Fills fields in list order and stops after four, so destinations beyond the fourth
            // are not shown. A shorter list leaves the remaining fields untouched.
            int nAddrNum = 1;
            for (Iterator iter = trapDestinations.iterator(); iter.hasNext()
                    && (nAddrNum <= 4);) {
                daf.set("trapAddr" + nAddrNum++, (String) iter.next());
            }
        } catch (SQLException sqle) {
            Trace.logError("TrapDestinations:init", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        DynaActionForm daf = (DynaActionForm) form;
        ArrayList trapDestinations = new ArrayList();
        // Null and empty fields are skipped, so gaps close up: addresses in fields 1 and 3 become
        // a two-entry list.
        for (int nAddrNum = 1; nAddrNum <= 4; nAddrNum++) {
            String szTrapDestination = (String) daf.get("trapAddr" + nAddrNum);
            if ((szTrapDestination != null)
                    && (szTrapDestination.length() != 0))
                trapDestinations.add(szTrapDestination);
        }
        try {
            // On a database failure the error is added and the input page is returned with the
            // submitted values still in the form.
            SnmpTrapService.setTrapDestinations(trapDestinations);
        } catch (SQLException sqle) {
            Trace.logError("TrapDestinations:startAction", "Database Error",
                    sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        return mapping.getInputForward();
    }
}
