package com.valtarex.dsview.server.action.units.group;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class CheckNumPersonalGroups extends WizardPage {

    // maximum number of personal unit groups that a user is allowed to have
    private final int MAX_NUMBER_OF_PERSONAL_GROUPS = 32;

    @Override
    public String navigate(String szDir, HttpServletRequest hsr, WizardActionForm afb, ActionErrors ae) {
        Trace.logInfo("CheckNumPersonalGroups", "In navigate");

        // only do checks on next
        if (szDir.equals(NAV_NEXT)) {
            try {
                // only do checks if personal
                int nGroupType = (Integer) afb.get("unitGroupType");

                if (nGroupType == 1) {
                    // check number of personal groups for user
                    int nPersonalGroups = UnitGroup.countByOwner(User.getThreadUser());
                    if (nPersonalGroups >= MAX_NUMBER_OF_PERSONAL_GROUPS) {
                        Trace.logError("CheckNumPersonalGroups",
                                "max number of unit groups for user = " + User.getThreadUser() + " current count = " +
                                        nPersonalGroups);
                        // we want to stay on the same page because there is an error. so add error message.
                        ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.unit.group.number.exceeded"));
                        // return failed wizard navigation string
                        return "failed";
                    }
                }
            } catch (SQLException sqle) {
                Trace.logError("CheckNumPersonalGroups", "Got Exception ", sqle);
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return "failed";
            }
        }

        // continue normal function
        return super.navigate(szDir, hsr, afb, ae);
    }
}
