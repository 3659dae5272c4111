package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.db.DbConsistency;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.BackupServerRegistration;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.SessionMonitor;
import com.valtarex.dsview.server.util.ValidateAdminCredentials;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.DynaActionForm;

/**
 * This class defines the processing performend when the user completes the
 * demote server wizard
 */
public class DemoteServerWizardPage
    extends WizardPage
{
    public static final String TRACE_CTXT = "DemoteServerWizardPage"; 
    
    /**
     * Returns which wizard buttons should be shown
     */
    public int getButtons(WizardActionForm waf)
    {
        return super.getButtons(waf) & ~8;
    }
    
    /**
     * When user confirmed the demote operation, switch server to backup role.
     * <br>
     * Performs the following:
     * <ol>
     * <li> validate the admin credentials on the primary
     * <li> reset the database state if it is not unaffiliated
     * <li> force logoff for all user sessions
     * <li> register this server as backup on the primary
     * </ol>
     * <p>
     * TODO: note, this method changes the database state even before data is sent to
     * primary. Maybe change to be more robust.
     * @param request the request
     * @param waf the wizard action form
     * @param ae the errors object to set
     * @return <li>null means it is succesful processed [a step in the wizard]
     *         and needs to proceed into next step.
     *         <li>String value means it is failed, and is the key of the
     *         ActionForward to go to another page.
     */
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        try
        {
        	// wait for the db consistency thread to finish
			if(DbConsistency.m_dbconsistent)    	
			{
				Trace.logInfo(TRACE_CTXT, "DbConsistency is running");
			}
			
			while(DbConsistency.m_dbconsistent)
			{
				try
				{
					Thread.sleep(5 * 1000); // 5 seconds
				}
				catch (InterruptedException e)
				{
					Trace.logInfo(TRACE_CTXT, "Thread Interrupted");   		
				}
			}
			
        	Trace.logInfo(TRACE_CTXT, "DbConsistency Stopped, '_isDSViewDemoting' be set true");
        	System.setProperty("_isDSViewDemoting", "true");
            
            // Check for appropriate rights
            Trace.logInfo(TRACE_CTXT, "Checking rights");
            User user = User.getThreadUser();
            if ( user == null || user.getDomain().getDomainId() != -1 || !user.getDomainRights().hasRight(0) )
            {
                Trace.logError(TRACE_CTXT, "User not authorized to run demote wizard: " + (user == null ? null : user.getName()));
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                return DemoteWizardAction.GENERAL_FAILURE;
            }

            // Verify database has not changed
            if( wasDbModified(waf, ae) )
            {
                return DemoteWizardAction.GENERAL_FAILURE;
            }
            
            // Validate primary server credentials
            DynaActionForm daf = waf;
            String primaryIp = (String) waf.get(DemoteWizardAction.PRIMARY_IP);
            int primaryPort = ((Integer) waf.get(DemoteWizardAction.PRIMARY_PORT)).intValue();
            String adminName = (String) waf.get(DemoteWizardAction.ADMIN_NAME);
            String adminPassword = (String) waf.get(DemoteWizardAction.ADMIN_PASSWORD);
            X509Certificate primaryCert = (X509Certificate) waf.get(DemoteWizardAction.CERT);
            
            int nCheck = ValidateAdminCredentials.httpsResponseCode(
                request.getContextPath(), primaryIp, primaryPort, 
                primaryCert, adminName, adminPassword);
            if( nCheck == 505)
            {
                Trace.logError(TRACE_CTXT, "Server version mismatch (" + primaryIp + ":" + primaryPort + ").");
                waf.set(DemoteWizardAction.PRIMARY_IP, null);
                waf.set(DemoteWizardAction.ADMIN_NAME, null);
                waf.set(DemoteWizardAction.ADMIN_PASSWORD, null);
                waf.set(DemoteWizardAction.CERT, null);
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.regbackup.versionMismatch"));
                return DemoteWizardAction.GENERAL_FAILURE;
            }
            else if( nCheck == 401 )
            {
                Trace.logError(TRACE_CTXT, "Admin credentials were not verified by Primary Server (" + primaryIp + ":" + primaryPort + ").");
                waf.set(DemoteWizardAction.ADMIN_PASSWORD, null);
                ae.add("failReason", new ActionError("errors.regbackup.primaryLoginFailure"));
                return DemoteWizardAction.GENERAL_FAILURE;
            }


            int databaseState = DSViewDatabase.getDatabaseType();
            if(databaseState != 0) // 0 = unaffiliated
            {
                Trace.logInfo(TRACE_CTXT, "Changing database state to UNAFFILIATED");
                DSViewDatabase.demoteFromBackup();
            }
            
            // Logoff all the users
            SessionMonitor.logoffAllUsers();


            // Get the certificates and keys from the database
            DSViewServer dsvs = DSViewServer.getThisServer();
            long lId = (dsvs == null) ? 0L : dsvs.getOid();
            int certificateLength = HttpsConfiguration.instance().getCertificateLength();
            Certificate cert = Certificate.findByOwnerIdAndLength(lId, certificateLength);
            int nCertOtherLength;
            if( certificateLength == 2048 )
                nCertOtherLength = 1024;
            else
                nCertOtherLength = 2048;
            Certificate certOther = Certificate.findByOwnerIdAndLength(lId, nCertOtherLength);

            // Turn the certificates into Base64 encoded strings
            byte[] encodedCert = cert.getCertificate();
            byte[] encodedKey = cert.getPrivateKeyData();
            byte[] encodedOtherCert = certOther.getCertificate();
            byte[] encodedOtherKey = certOther.getPrivateKeyData();
            String base64Cert = StringUtilities.encodeAsBase64(encodedCert); 
            String base64Key = StringUtilities.encodeAsBase64(encodedKey);
            String base64OtherCert = StringUtilities.encodeAsBase64(encodedOtherCert);
            String base64OtherKey = StringUtilities.encodeAsBase64(encodedOtherKey);
            
            Trace.logInfo(TRACE_CTXT, "certificate encoded: " + base64Cert);
            Trace.logInfo(TRACE_CTXT, "key encoded");

            // Find the action to call REGISTER_BACKUP to
            ActionForward actionForward = ActionServletDSView.findActionForward(DemoteWizardAction.REGISTER_BACKUP);
            String url = request.getContextPath() + actionForward.getPath();
            BackupServerRegistration bsr = GlobalInjectService.getService(BackupServerRegistration.class);
            int nResult = bsr.registerBackupServer(url, primaryIp, primaryPort, 
                certificateLength, nCertOtherLength, adminName, adminPassword,
                base64Cert, base64OtherCert, base64Key, base64OtherKey, primaryCert);
            Trace.logInfo(TRACE_CTXT, "Result: " + nResult);
            // 1 and 2 are the success results
            if( nResult == 1 ||
                nResult == 2 )
            {
                Trace.logInfo(TRACE_CTXT, "Server registered as backup successfully");
                DSViewDatabase.promoteToBackup(primaryIp, primaryPort);
                Trace.logInfo(TRACE_CTXT, "Server promoted to backup successfully");
                return null;
            }
            else // failed to register, display error
            {
                String logMsg;
                String actionError;
                switch( nResult )
                {
                case 7:
                    logMsg = "BACKUP_SERVER_REG_FAILURE_BACKUP_SAME_AS_PRIMARY"; 
                    actionError = "errors.regbackup.sameAsPrimary";
                    break; 
                case 4:
                    logMsg = "BACKUP_SERVER_REG_FAILURE_PRIMARY_LOGIN_FAILED"; 
                    actionError = "errors.regbackup.primaryLoginFailure";
                    break;
                case 3:
                    logMsg = "BACKUP_SERVER_REG_FAILURE_COULD_NOT_CONTACT_PRIMARY";
                    actionError = "errors.regbackup.regFailCouldNotContact";
                    break; 
                case 5: 
                    logMsg = "BACKUP_SERVER_REG_FAILURE_NO_LICENSE_AVAILABLE";
                    actionError = "errors.regbackup.noLicense";
                    break; 
                case 6:
                    logMsg = "BACKUP_SERVER_REG_FAILURE_DATABASE_FAILURE";
                    actionError = "errors.db";
                    break; 
                case 10:
                    logMsg = "REGISTER_BACKUP_FAIL_VERSION_MISMATCH";
                    actionError = "errors.regbackup.versionMismatch";
                    break;
                case 11:
                    logMsg = "REGISTER_BACKUP_FAIL_NOT_FOUND";
                    actionError = "errors.regbackup.notFound";
                    break;
                default:
                    logMsg = "Unknown Result: " + nResult; 
                    actionError = "errors.internal";
                    break;
                }
                Trace.logError(TRACE_CTXT, logMsg);
                ae.add("failReason", new ActionError(actionError));
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CTXT, "Error reading database", sqle);
            ae.add("failReason", new ActionError("errors.db"));
        }
        catch (IOException ioe)
        {
            // unable to contact server
            Trace.logError(TRACE_CTXT, "Error contacting primary", ioe);
            ae.add("failReason", new ActionError("errors.regbackup.couldNotContactPrimary"));
        }
        catch (Throwable t)
        {
            Trace.logError(TRACE_CTXT, "Failed to register backup", t);
            
            // Determine the reason for failure
            String szCode = null;
            if (t instanceof ExceptionRequestFailed)
            {
                szCode = ((ExceptionRequestFailed) t).getMessage();
                if (szCode == null || szCode.length() == 0)
                {
                    szCode = "general";
                }
            }
            if ("-2".equalsIgnoreCase(szCode))
            {
                ae.add("failReason", new ActionError("error.-2"));
            }
            else
            {
                ae.add("failReason", new ActionError("errors.internal"));
            }
        }
        finally
        {
        	//enable db consistency
        	Trace.logInfo(TRACE_CTXT, " '_isDSViewDemoting' be set false");// for db consis thread flag
        	System.setProperty("_isDSViewDemoting", "false");
        }            
        
        // Failed
        if( DSViewDatabase.getDatabaseType() == 0 )
        {
            // the database has been changed regardless of the failure
            request.setAttribute(DemoteWizardAction.SEVERE_FAILURE, DemoteWizardAction.SEVERE_FAILURE);
            return null;
        }

        return DemoteWizardAction.GENERAL_FAILURE;
    }
    
    /**
     * Checks to see if the database has been modified
     * @param waf the wizard form
     * @param ae the errors object
     * @return true if db was mofidied
     */
    boolean wasDbModified(WizardActionForm waf, ActionErrors ae)
    {
        Long lastChange = (Long) waf.get(DemoteWizardAction.LAST_CHANGE);
        long lastChangeNow = DSViewDatabase.getLastStateChange();
        if (lastChangeNow != lastChange.longValue())
        {
            Trace.logInfo(TRACE_CTXT, "Database state changed (" + lastChange.longValue() + " != " + lastChangeNow);
            ae.add("failReason", new ActionError("errors.demote.config.changed"));
            return true;
        }
        return false;
    }

}
