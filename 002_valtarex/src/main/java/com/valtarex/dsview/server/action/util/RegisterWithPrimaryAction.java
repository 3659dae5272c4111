/*
 * Handles a request from a remote primary server asking this server to become its backup. execute
 * first waits out any running database consistency check, sets the _isDSViewPromoting system
 * property, and turns away a request that identifies as this very server. Otherwise processRequest
 * reads the form fields and stores the primary's certificate. It then demotes the local database,
 * logs all users off, and sends this server's own certificates of both lengths to the primary
 * through BackupServerRegistration. The outcome goes back to the caller as a single byte, and the
 * promotion property is cleared afterwards.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.db.DbConsistency;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.BackupServerRegistration;
import com.valtarex.dsview.server.util.SessionMonitor;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;

import java.sql.SQLException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RegisterWithPrimaryAction extends Action {

  /**
   * Context tag passed to every Trace call in this class.
   */
  public static final String TRACE_CTXT = "RegisterWithPrimary";

  /**
   * success return code
   */
  public static final int SUCCESS = 0;
  
  /**
   * Failure return code if something goes awry;
   */
  public static final int FAILED = 2;

  public static final int NOT_AUTHORIZED = 3;
  
  /**
   * Names of the DynaActionForm properties that processRequest reads through DynaActionForm.get.
   */
  public static final String PRIMARY_PORT = "primaryPort";  
  public static final String ADMIN_NAME = "adminName";
  public static final String ADMIN_PASSWORD = "adminPassword";
  public static final String CERT = "cert";
  public static final String KEY = "key";
  public static final String CERTIFICATE_LENGTH = "certificateLength";

  @Override
  public ActionForward execute(ActionMapping actionMapping,
                               ActionForm actionForm,
                               HttpServletRequest request,
                               HttpServletResponse response)
    throws Exception {

    // wait until the database consistency check has finished
    if (DbConsistency.m_dbconsistent) { 
        Trace.logInfo(TRACE_CTXT, "DbConsistency is running");
    }
    // Polls every five seconds while the consistency flag is set. An interrupt is only logged and
    // the wait goes on, so the request thread stays here until the flag clears.
    while (DbConsistency.m_dbconsistent) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Trace.logInfo(TRACE_CTXT, "Thread Interrupted");
        }
    }

    // make sure dsview promoting
    Trace.logInfo(TRACE_CTXT, "DbConsistency Stopped,'_isDSViewPromoting' be set true");
    // Set JVM-wide for the length of the registration. It is reset to false below, and also in the
    // catch if processRequest throws.
    System.setProperty("_isDSViewPromoting", "true");
    int nResult = 6;
    Trace.logInfo(TRACE_CTXT, "Register with primary request being processed.");
    DSViewServer requestor = DSViewServerAuthentication.identifyServer(request);
    
    // A request that identifies as this server is not processed. Nothing is written to the
    // response in that case, and only the property is reset before returning.
    if (requestor.getGuid().compareTo(DSViewServer.getThisServer().getGuid()) == 0){
      nResult = 7; 
    }else{
      // Commits the response headers before the registration work starts.
      response.flushBuffer();
      int result=0;
      try
      {
        result = processRequest(actionMapping, actionForm, request, response);
      }
      catch(Exception ex)
      {
        // make sure dsview not promoting
        Trace.logInfo(TRACE_CTXT, "'_isDSViewPromoting' be set false");
        System.setProperty("_isDSViewPromoting", "false");
        throw ex;
      }
      ServletOutputStream sos = response.getOutputStream();
      // ServletOutputStream.write(int) sends only the low eight bits, so the caller receives one
      // byte: 0 for SUCCESS or 2 for FAILED.
      sos.write(result);
      sos.flush();
      
      Trace.logInfo(TRACE_CTXT, "Register with primary request " + (result == SUCCESS ? "succeeded." : "failed."));
    }
    // make sure dsview not promoting
    Trace.logInfo(TRACE_CTXT, "'_isDSViewPromoting' be set false");
    System.setProperty("_isDSViewPromoting", "false");
    // Returning null tells Struts the response is already complete and no forward is needed.
    return null;
  }

  /**
   * Returns SUCCESS only when the remote registration reports 1 or 2 and the database has been
   * promoted. Every validation error or exception is logged and ends in FAILED.
   */
  protected int processRequest(ActionMapping actionMapping,
                               ActionForm actionForm,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    try {
      DynaActionForm daf = (DynaActionForm) actionForm;
      String primaryIp = request.getRemoteAddr();
      Integer port = (Integer) daf.get(PRIMARY_PORT);
      String adminName = (String) daf.get(ADMIN_NAME);
      String adminPassword = (String) daf.get(ADMIN_PASSWORD);
      String certString = (String) daf.get(CERT);      
      String keyString = (String) daf.get(KEY);
      // Unboxed here, before the checks below, so a missing certificateLength raises a
      // NullPointerException that the Throwable handler turns into FAILED.
      int nCertificateLength = ((Integer) daf.get(CERTIFICATE_LENGTH)).intValue();
      
      
      // Each missing or empty required field throws, and the handler at the end logs it and
      // returns FAILED. The key field is not checked here.
      if(port == null){
        throw new Exception("Missing request parameter (primaryPort).");
      }
      
      if(adminName == null || adminName.length()==0){
        throw new Exception("Missing request parameter (adminName).");
      }

      if(adminPassword == null || adminPassword.length()==0){
        throw new Exception("Missing request parameter (adminPassword).");
      }

      if(certString == null || certString.length()==0){
        throw new Exception("Missing request parameter (cert).");
      }

      
      int primaryPort = port;

      byte[] certBytes = StringUtilities.decodeBase64(certString); 
      
      byte[] keyBytes = StringUtilities.decodeBase64(keyString);
      
      // Holds the primary's certificate and key from the request. Its X509 form is passed to the
      // registration call below.
      Certificate primaryCert = GlobalInjectService.getService(Certificate.class);
      primaryCert.setCertificate(certBytes);
      primaryCert.setPrivateKeyData(keyBytes);
      
      //Have the objects and threads shut down
      //and close the database connection before promoting to backup      
      int databaseState = DSViewDatabase.getDatabaseType();
     
      // Type 1 is demoted from primary and type 2 from backup, both ending UNAFFILIATED per the
      // trace text. Any other type is left as is.
      if (databaseState == 1){
        Trace.logInfo(TRACE_CTXT, "Changing database state to UNAFFILIATED");
        DSViewDatabase.demoteFromPrimary();
      } else if (databaseState == 2) {
        Trace.logInfo(TRACE_CTXT, "Changing database state to UNAFFILIATED");
        DSViewDatabase.demoteFromBackup();
      }
      
      SessionMonitor.logoffAllUsers();
      DSViewServer dsvs = DSViewServer.getThisServer();
      // Without a server record, owner id 0 is used for both certificate lookups.
      long lId = dsvs == null ? 0 : dsvs.getOid();
      Certificate cert = Certificate.findByOwnerIdAndLength(lId,nCertificateLength);
      // The other length is the counterpart of the requested one: 2048 gives 1024, and any other
      // value, such as 1024, gives 2048.
      int nCertOtherLength=2048;
      if (nCertificateLength == 2048){
        nCertOtherLength=1024;
      }
      

      Certificate certOther = Certificate.findByOwnerIdAndLength(lId,nCertOtherLength);

      byte[] encodedCert = cert.getCertificate();
      byte[] encodedKey = cert.getPrivateKeyData();
      byte[] encodedOtherCert = certOther.getCertificate();
      byte[] encodedOtherKey = certOther.getPrivateKeyData();
      
      
      String base64Cert = StringUtilities.encodeAsBase64(encodedCert);
      String base64Key = StringUtilities.encodeAsBase64(encodedKey);
      String base64OtherCert = StringUtilities.encodeAsBase64(encodedOtherCert);
      String base64OtherKey = StringUtilities.encodeAsBase64(encodedOtherKey);
      
      
      Trace.logInfo(TRACE_CTXT, "certificate encoded: " + base64Cert);

      // never write the private key itself to the log
      Trace.logInfo(TRACE_CTXT, "key encoded: " + (base64Key == null ? 0 : base64Key.length()) + " characters");

      Trace.logInfo(TRACE_CTXT, "certificate length: " + nCertificateLength);

      // Register the backup server with the remote primary ...      
      ActionForward actionForward =  ActionServletDSView.findActionForward("registerBackupServer");

      // Builds the URL handed to the registration from this server's context path and the path of
      // the registerBackupServer forward.
      String url = request.getContextPath() + actionForward.getPath();
      BackupServerRegistration bsr = GlobalInjectService.getService(BackupServerRegistration.class);
      int nResult = bsr.registerBackupServer(url, primaryIp, primaryPort, nCertificateLength, nCertOtherLength, adminName, adminPassword, 
              base64Cert, base64OtherCert, base64Key, base64OtherKey, primaryCert.getX509Certificate());
      
      Trace.logInfo(TRACE_CTXT, "Result: " + nResult);

      // Both 1 and 2 count as success. Only then is the local database switched to be the backup
      // of the primary at primaryIp and primaryPort.
      if (nResult == 1 || nResult == 2) {
        Trace.logInfo(TRACE_CTXT, "Server registered as backup successfully");

          // Update the DSView database for the server
          DSViewDatabase.promoteToBackup(primaryIp, primaryPort);
          Trace.logInfo(TRACE_CTXT, "Server promoted to backup successfully");
        return SUCCESS;
      }else{
        
        String logMsg;
        
        // Result codes 3 to 7 map to fixed failure labels, and anything else is logged with its
        // number. All of them fall through to FAILED.
        switch(nResult){
          
          case 3:
            logMsg = "BACKUP_SERVER_REG_FAILURE_COULD_NOT_CONTACT_PRIMARY";
          break;
          case 4:
            logMsg = "BACKUP_SERVER_REG_FAILURE_PRIMARY_LOGIN_FAILED";
          break;
          case 5:
            logMsg = "BACKUP_SERVER_REG_FAILURE_NO_LICENSE_AVAILABLE";
          break;
          case 6:
            logMsg = "BACKUP_SERVER_REG_FAILURE_DATABASE_FAILURE";
          break;
          case 7:
            logMsg = "BACKUP_SERVER_REG_FAILURE_BACKUP_SAME_AS_PRIMARY";
          break;
          default:
            logMsg = "Unknown Result: " + nResult;
        }

        Trace.logError(TRACE_CTXT, logMsg);
      }
    }
     catch (SQLException sqle){
       // A database error is logged with its own message but, like any other Throwable, ends in
       // FAILED.
       Trace.logError(TRACE_CTXT, "Error reading database", sqle);
    }
    catch (Throwable t) {
      Trace.logError(TRACE_CTXT, "Failed to register backup", t);
    }
    
    return FAILED;
  }
}
