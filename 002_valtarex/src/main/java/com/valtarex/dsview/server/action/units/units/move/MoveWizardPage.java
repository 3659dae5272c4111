/*
 * Handles the submit step of the unit-move wizard. It reads the comma-separated unit oids and the
 * destination domain id from the form, loads those units and the domain, and runs the
 * MoveUnitHelper checks before moving anything: licenses first, then duplicate names, then units
 * in use. Each check that finds problems sets its flag on the form and stores its problem map
 * under PROBLEM_UNITS. On a later submit, the name and in-use checks are skipped once their flag
 * is set. A SQLException returns "failed" with a global db error; otherwise the wizard navigates
 * to the next page.
 */
package com.valtarex.dsview.server.action.units.units.move;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class MoveWizardPage extends WizardPage
{
    @Inject
    protected static TransactionManager transaction;

    public final static String TRACE_CONTEXT = "MoveWizardPage";
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors)
    {
        try
        {
            Integer newDomain = (Integer) waf.get(MoveUnitHelper.DOMAIN_ID);
            // Oids that no longer resolve to a unit are dropped without notice: for "3,7" where
            // unit 7 is gone, only unit 3 is checked and moved.
            StringTokenizer stUnits = new StringTokenizer((String)waf.get("oids"), ",");
            List lUnits = new ArrayList();
            Unit unit = null;
            
            while(stUnits.hasMoreTokens())
            {
                unit = Unit.find(transaction, Long.parseLong(stUnits.nextToken()));
                if(unit != null)
                    lUnits.add(unit);
            }
            
            Domain destDomain = Domain.find(newDomain.longValue());
            // The domain name is stored before validation, so it is on the form whether or not
            // problems are found.
            waf.set(MoveUnitHelper.DOMAIN_NAME, destDomain.getName());
            processMoveOperation( waf, lUnits, destDomain);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT + ".action",
                    "SQL Exception triying to move units", sqle);
    
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.db"));
    
            return "failed";
        }

        return super.navigate(NAV_NEXT, request, waf, errors);   
    }

    private void processMoveOperation( WizardActionForm waf,
            List lUnits, Domain destDomain) throws SQLException
    {
        // Check in a specific order, we want to check the use of licenses first, 
        // then duplicate names, and finally if they are in use
        Map mProblemUnits = null;
        
        // collect all of the problem units for licenses
        mProblemUnits = MoveUnitHelper.getUnitWithLicenceProblems(lUnits, destDomain);
        
        // The license check has no skip condition, so a license shortfall blocks the move on every
        // submit.
        if (!mProblemUnits.isEmpty())
            waf.set(MoveUnitHelper.NO_LICENSE_UNITS_FLAG, Boolean.valueOf(true));
            
        // if validation is needed for names they proceed
        if(mProblemUnits.isEmpty() && (waf.get(MoveUnitHelper.SAME_NAME_UNITS_FLAG) == null))
        {
            // This runs only when licenses passed and the name flag is unset. On a resubmit with
            // the flag already set, the conflicts are accepted and moveUnitsToDomain renames the
            // units.
            mProblemUnits = MoveUnitHelper.getUnitWithNameProblems(lUnits, destDomain);
            
            if (!mProblemUnits.isEmpty())
                waf.set(MoveUnitHelper.SAME_NAME_UNITS_FLAG, Boolean.valueOf(true));
        }
        
        // if validation is needed for units in use
        if(mProblemUnits.isEmpty() && (waf.get(MoveUnitHelper.IN_USE_UNITS_FLAG) == null))
        {
            // Like the name check, this is skipped once its flag has been set by an earlier
            // submit.
            mProblemUnits = MoveUnitHelper.getUnitInUse(lUnits);
            
            if (!mProblemUnits.isEmpty())
                waf.set(MoveUnitHelper.IN_USE_UNITS_FLAG, Boolean.valueOf(true));
        }
        
        // now that the move is valid, carry it out
        if(mProblemUnits.isEmpty())
        {
            // All flags and the problem map are cleared after a successful move, so a new move is
            // validated from scratch.
            MoveUnitHelper.moveUnitsToDomain(lUnits, destDomain);
            // reset our variables
            waf.set(MoveUnitHelper.NO_LICENSE_UNITS_FLAG, null);
            waf.set(MoveUnitHelper.IN_USE_UNITS_FLAG, null);
            waf.set(MoveUnitHelper.SAME_NAME_UNITS_FLAG, null );
            waf.set(MoveUnitHelper.PROBLEM_UNITS, null);
        }
        else
        {
            // The map's shape depends on which check failed: license type to a list of units, unit
            // name to unit for names, or unit name to unit for units in use.
            waf.set(MoveUnitHelper.PROBLEM_UNITS, mProblemUnits);
        }
    }
    
    
    
}
