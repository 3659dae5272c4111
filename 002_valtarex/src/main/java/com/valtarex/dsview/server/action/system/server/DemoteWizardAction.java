package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.AbstractWizardAction;
import com.valtarex.dsview.server.db.DSViewDatabase;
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
 * This class defines the action behaviour for the Demote server wizard
 */
public class DemoteWizardAction
    extends AbstractWizardAction
{
    public static final String TRACE_CTXT = "DemoteWizardAction";

    protected HashSet m_rawFieldsSet = new HashSet();
    // Fields that the form manages
    public static final String LAST_CHANGE = "lastChange"; // value from database for when config changed
    public static final String PRIMARY_IP = "primaryIp"; // ip of primary
    public static final String PRIMARY_PORT = "primaryPort"; // port of primary
    public static final String ADMIN_NAME = "adminName"; // admin of primary
    public static final String ADMIN_PASSWORD = "adminPassword"; // password of admin on primary
    public static final String CERT = "cert"; // primary certificate
    public static final String GET_CREDENTIALS = "getCredentials";
    public static final String GENERAL_FAILURE = "generalFailure";
    public static final String CONFIRM_CERT = "confirmCert";
    public static final String REGISTER_BACKUP = "registerBackupServer";
    public static final String SEVERE_FAILURE = "severe_failure";

    public DemoteWizardAction()
    {
        m_rawFieldsSet.add(ADMIN_PASSWORD);
    }
    
    /**
     * Returns the list of fields that cannot be stored in hidden fields
     */
    public Set getRawFields()
    {
        return m_rawFieldsSet;
    }
    
    /**
     * Records the date so we can tell if the configuration changes
     */
    public void init(ActionMapping actionMapping, ActionForm actionForm, ActionErrors ae, HttpServletRequest request)
    {
        try
        {
            DynaActionForm daf = (DynaActionForm) actionForm;

            // Check for appropriate rights
            Trace.logInfo(TRACE_CTXT, "Checking rights");
            User user = User.getThreadUser();
            if ( user == null || user.getDomain().getDomainId() != -1 || !user.getDomainRights().hasRight(0) )
            {
                Trace.logError(TRACE_CTXT, "User not authorized to run demote wizard: " + (user == null ? null : user.getName()));
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                markUnauthorized(request);
                return;
            }
            
            long lastChange = DSViewDatabase.getLastStateChange();
            Trace.logInfo(TRACE_CTXT, "Database Type =" + DSViewDatabase.getDatabaseType());
            Trace.logInfo(TRACE_CTXT, "Last DB State Change =" + lastChange);
            daf.set(LAST_CHANGE, new Long(lastChange));
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CTXT, "Error accessing the database", sqle);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError( request );
        }
    }
}
