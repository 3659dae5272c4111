package com.valtarex.dsview.server.action.setup;

import com.valtarex.dsview.server.action.AbstractWizardAction;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts wizard action for the setup wizard; init gates access and records the starting state the
 * pages check later.
 */
public class SetupWizardAction extends AbstractWizardAction
{
    public SetupWizardAction()
    {
        super();
    }

    /**
     * Returns the names of the fields the wizard keeps raw.
     */
    @Override
    public Set getRawFields()
    {
        // Password and verify fields are returned here as the raw ones.
        HashSet hs = new HashSet();

		hs.add("password");
		hs.add("verify");

		return hs;
    }

    /**
     * Initializes the wizard form: checks the user's rights and records the
     * database state, the admin user and whether an install license exists.
     */
    @Override
    public void init(ActionMapping actionMapping, ActionForm actionForm, ActionErrors errors, HttpServletRequest request)
    {
    	try
    	{
    		DynaActionForm daf = (DynaActionForm) actionForm;

	        int nDatabaseType = DSViewDatabase.getDatabaseType();

	        Trace.logInfo("SetupWizardAction:init", "Database Type =" + nDatabaseType);

            //
            // First check user rights, unless unaffiliated with no top level domain.
            //

            boolean bCheckUserRights = true;

            Domain domainTopLevel = Domain.findTopLevelDomain();

            // A fresh unaffiliated server with no top level domain has no users yet, so anyone may
            // run setup then.
            if ((nDatabaseType == 0) && (domainTopLevel == null))
            {
                Trace.logInfo("SetupWizardAction:init", "Unaffiliated and no Top Domain. No need to check user rights");

                bCheckUserRights = false;
            }

            User user = null;

            if (bCheckUserRights)
            {
                Trace.logInfo("SetupWizardAction:init", "Checking rights");

                user = User.getThreadUser();

                // Only a user active in domain -1 holding domain right 0 may run the wizard; a
                // null user fails first, before its domain is read.
                if ((user == null) || (user.getActiveDomain().getDomainId() != -1) || (!user.getDomainRights().hasRight(0)))
                {
                    Trace.logError("SetupWizardAction:init", "User not authorized to run config wizard");

					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
		            markUnauthorized(request);

		            return;
                }
            }

            Trace.logInfo("SetupWizardAction:init", "User has rights needed to run Config Wizard.");

            //
            // Save state at time when wizard was started - just in case
            // the state changes while we are here
            //

            daf.set("databaseState", new Integer(nDatabaseType));

            //
            // If needed - save user structure
            //

            daf.set("adminUser", user);

            //
            // Check for existence of an install license key so we
            // know which page to go to next
            //

            LicenseKey lkInstall = LicenseKey.find("m_nType = ?", new Integer(0));

            // Type 0 marks an install key; its presence decides whether a key must be entered.
            daf.set("license", new Boolean(lkInstall != null));
    	}

    	catch (SQLException sqle)
    	{
    		Trace.logError("SetupWizardAction:init","Error accessing the database",sqle);

    		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
    	}
    }
}
