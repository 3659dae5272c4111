/*
 * Runs the pages of a web wizard that adds an authentication service. Each page is a nested
 * WizardPage that reads and writes one shared WizardActionForm, and its action and navigate
 * methods return forward names. The connection page fills form fields that later pages read:
 * certificate, certificateErrors and ip for the directory browse test, and sdconfstr for the RSA
 * SecurID save. LDAP, Active Directory and NT services are stored by TestBrowsePage together with
 * any certificate and trusted services. RADIUS, RSA SecurID and TACACS services are stored by
 * SavePage. Both save paths use the static TransactionManager and write an audit entry inside the
 * transaction.
 */
package com.valtarex.dsview.server.action.users.authserver;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.auth.AuthenticatorActiveDirectory;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.AuthenticatorLdap;
import com.valtarex.dsview.server.auth.AuthenticatorNTDomain;
import com.valtarex.dsview.server.auth.AuthenticatorRADIUS;
import com.valtarex.dsview.server.auth.AuthenticatorRsaSecurID;
import com.valtarex.dsview.server.auth.AuthenticatorTACACS;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.pki.PKIPolicy;
import com.valtarex.dsview.server.service.rsa.RsaService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.socket.SSLHelper;
import com.google.inject.Inject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLException;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.upload.FormFile;

public class AddAuthServerWizard {
   /**
    * Static, so one injected instance is shared by both save methods on every page; it stays null
    * unless static injection has been requested for this class.
    */
   @Inject protected static TransactionManager tranz;
   
   /**
    * Values of the form's sslMode field, compared against the boxed Integer that the form holds;
    * NONE means plain connections, CERTIFICATE means the server certificate is checked against the
    * domain's PKI policy.
    */
   private static final Integer SSL_MODE_NONE = new Integer(0);
   private static final Integer SSL_MODE_TRUST_ALL = new Integer(1);
   private static final Integer SSL_MODE_CERTIFICATE = new Integer(2);
   
   /**
    * Values of the form's groupSearch field; each maps to the useGC and useUnivGroupCache
    * properties, and RECURSIVE sets both to false.
    */
   private static final Integer GROUP_SEARCH_RECURSIVE = new Integer(0);
   private static final Integer GROUP_SEARCH_GC = new Integer(1);
   private static final Integer GROUP_SEARCH_UG_CACHING = new Integer(2);
   
   /**
    * Guards the type choice: when "next" is pressed with RSA SecurID selected, it refuses if such
    * a service already exists.
    */
   public static class TypePage extends WizardPage {
      public String navigate( String szNav, 
                              HttpServletRequest request, 
                              WizardActionForm waf, 
                              ActionErrors errors ) {
         Trace.logInfo("TypePage:navigate", "Entered. Nav=" + szNav);
         if (szNav.equalsIgnoreCase("next")) {
            // Assumes the type field holds a non-null Integer; the cast and unboxing throw
            // otherwise.
            int nType = ((Integer)waf.get("type")).intValue();
            Trace.logInfo("TypePage:action", "Type Selected=" + nType);
            if (nType == 6) { // RSA SecurID
               try {
                  //only one secur id service can be created
                  Trace.logInfo("TypePage:action", "Type is AUTH_SERVER_TYPE_SECUREID");
                  // Looks for any stored service of this type. A non-null result means a SecurID
                  // service is already configured, so the wizard stops with the rsa.exists error.
                  AuthServer svr = AuthServer.find("m_nType = ?", new Integer(nType));
                  if (svr != null) {
                     Trace.logInfo("TypePage:action", "Cannot Add. SecurID service already exists");
                        errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.rsa.exists"));
                     return "failed";
                  }
                  //now check for not deleted in the files
                  if (RsaService.isInitialized()){
                     // No stored row exists, but RsaService still reports itself initialized, so a
                     // separate "deleted" error is raised and the page does not advance.
                     Trace.logInfo("TypePage:action", "Cannot Add. SecurID service already exists");
                     errors.add("org.apache.struts.action.GLOBAL_ERROR", new  ActionError("errors.authserver.rsa.deleted"));
                     return "failed";
                     
                  }
               }
               catch (SQLException sqle) {
                  // A lookup failure also blocks the step, which keeps a second SecurID service
                  // from being added unchecked.
                  Trace.logError("TypePage:action", "Database Error", sqle);
                  errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
                  return "failed";
               }
            }
         }
         // Other types, other nav values, and a SecurID choice that passed both checks all
         // continue through the base navigation.
         return super.navigate(szNav, request, waf, errors);
      }
   }
   
   /**
    * Checks that the service entered so far can be reached before the wizard goes on, and records
    * which host and certificate were used.
    */
   public static class TestConnectionPage extends WizardPage {
      /**
       * Type-specific tests report failure by throwing ExceptionConstructorFailed. The LDAP and AD
       * tests return a host list, which is then probed one host at a time. NT, RADIUS, RSA and
       * TACACS leave hostList null and succeed as soon as their test returns.
       */
      public String action( HttpServletRequest request, 
                            WizardActionForm form, 
                            ActionErrors errors ) {
         Trace.logInfo("TestConnectionPage:action", "Entered");
         
         int nType = ((Integer)form.get("type")).intValue();
         
         // Stays null for type codes that don't produce a host list, and the host probing below is
         // skipped for them.
         List hostList = null;
         
         try {
            switch (nType) {
               // Succeeds only if the NT authenticator can be constructed for the domain.
               case 5: // NT
                  Trace.logInfo("TestConnectionPage:action", "Obtaining hosts list for NT");
                  testNT((String)form.get("domainName"));
                  break;
               case 2: // LDAP
                  Trace.logInfo("TestConnectionPage:action", "Obtaining hosts list for LDAP");
                  // Any sslMode other than NONE asks for an SSL lookup; the trust-all or
                  // certificate distinction only matters in the probing loop.
                  hostList = testLdap(  (String)form.get("host"), 
                                        ((Integer)form.get("port")).intValue(), 
                                         !form.get("sslMode").equals(SSL_MODE_NONE) );
                  break;
               case 3: // Active Directory
                  Trace.logInfo("TestConnectionPage:action", "Obtaining hosts list for AD");	
                  //Load Group Search Behavior
                  Integer groupSearch = (Integer)form.get("groupSearch"); 
                  // Assumes groupSearch is non-null, because testAD unboxes it.
                  hostList = testAD( (String)form.get("domainName"),
                                         (String)form.get("adUserNamePref"), 
                                         (String)form.get("adUserFolder"),
                                         (String)form.get("adGroupFolder"),
                                         !form.get("sslMode").equals(SSL_MODE_NONE), 
                                         groupSearch);
                  break;
               case 4: // RADIUS
                  Trace.logInfo("TestConnectionPage:action", "Testing RADIUS");
                  // RADIUS, RSA and TACACS tests receive the form and errors so they can add field
                  // errors or store data before throwing.
                  testRADIUS(form, errors);
                  break;
               case 6: // RSA SecurID
                  Trace.logInfo("TestConnectionPage:action", "Testing RSASecurId");
                  testRsaSecurID(form, errors);
                  break;
               case 7: // TACACS
                  Trace.logInfo("TestConnectionPage:action", "Testing TACACS");
                  testTACACS(form, errors);
                  break;
                  
               
                  
            }
         }
         catch ( ExceptionConstructorFailed ecf ) {
            // Picks the error field by type so the message shows next to the input that most
            // likely caused the failure.
            Trace.logError("TestConnectionPage:action", "Test of authentication service failed", ecf);
            if( nType == 6){
               // testRsaSecurID may already have added a specific sdconf validation error; the
               // generic config error is added only when nothing more precise was recorded.
               if( errors.size() == 0){
                  errors.add("sdconf", new ActionError("errors.authserver.rsa.config"));
                  
               }
               Trace.logInfo("TestConnectionPage:action", "Returning with failure");
               return navigate("failure", request, form, errors);
            }
            else if ((nType == 2) || (nType == 4) || (nType == 7)){
            errors.add("host", new ActionError("errors.authserver.host.notfound"));
            }
            else{
               errors.add("domainName", new ActionError("errors.authserver.domain.notfound"));
            }
            Trace.logInfo("TestConnectionPage:action", "Returning with failure");
            return navigate("failure", request, form, errors);
         }
         if (hostList != null) {
            Trace.logInfo("TestConnectionPage:action", "Testing Hosts " + hostList);
            // An empty list means the lookup ran but found nothing, which is reported as "not
            // found" rather than "not responding".
            if (hostList.size() == 0) {
               if (nType == 3)
                  errors.add("domainName", new ActionError("errors.authserver.domain.notfound"));
               else if (nType == 2)
                  errors.add("host", new ActionError("errors.authserver.host.notfound"));
               Trace.logInfo("TestConnectionPage:action", "No hosts were found");
               return navigate("failure", request, form, errors);
            }
            // bFound ends the loop when an acceptable host is reached; bSSLError remembers that a
            // host failed an SSL handshake; serverCertErrors and serverCert keep the host with the
            // fewest certificate errors seen so far.
            boolean bFound = false;
            boolean bSSLError = false;
            String serverHostname = null;
            Collection serverCertErrors = null; 
            X509Certificate serverCert = null;
               
            Domain domain = null;
            // The PKI policy of the current user's active domain is used to judge server
            // certificates; it is read once, before the loop.
            domain = User.getThreadUser().getActiveDomain();
            PKIPolicy pki = PKIPolicy.find(domain);
            Iterator iter = hostList.iterator();
            // Tries hosts in list order and stops at the first acceptable one, so later hosts are
            // never contacted after a match.
            while (iter.hasNext() && !bFound) {
               InetSocketAddress isa = (InetSocketAddress)iter.next();
               Socket sock = null;
               try {
                  String szHost = isa.getAddress().getHostName();
                  Trace.logInfo("TestConnectionPage:action", "Testing Host=" + szHost);
                  // The SSL branch only fetches the certificate chain. The plain branch opens and
                  // closes a TCP socket.
                  if (!form.get("sslMode").equals(SSL_MODE_NONE)) {

                     X509Certificate[] certs;
                     // Fetches by numeric address and port; certs[0] is taken below as the
                     // server's own certificate.
                     certs = (X509Certificate[])SSLHelper.getCertificateChain(isa.getAddress().getHostAddress(), isa.getPort());

                     //check cert with pki
                     if (form.get("sslMode").equals(SSL_MODE_CERTIFICATE)) {                        
                        // Example: host A returns 2 errors and is kept, since nothing was kept
                        // yet. Host B returns 0 errors, and 0 < 2, so B replaces A and ends the
                        // search. If B had also returned 2 errors, A would stay, because only a
                        // strictly smaller count replaces the kept host.
                        Collection thisServerCertErrors = pki.validateCertificate(szHost, certs);
                        //save this server or better one
                        if ((serverCertErrors == null) ||
                              thisServerCertErrors.size() <serverCertErrors.size()){
                           // Stored as "hostname/address" so the browse page can pin the
                           // connection to this host through the ip.0 property.
                           serverHostname = isa.getAddress().getHostName() + "/" +isa.getAddress().getHostAddress();

                           // Only the first certificate of the chain is kept, for later display
                           // and saving.
                           serverCert = certs[0];
                           serverCertErrors = thisServerCertErrors;
                           if (serverCertErrors.size() == 0){
                              bFound = true;
                              //certifcate is valid, no need to save it
                              form.set("certificate", null);
                              // With no errors there is nothing for the user to accept, so any
                              // certificate kept from an earlier, worse host is cleared from the
                              // form.
                              form.set("certificateErrors", null);
                              form.set("ip", serverHostname);
                           }
                           else{
                              //save for error replay
                              form.set("certificate", serverCert);
                              // Keeps the best certificate found so far with its errors, so the
                              // next page can show them and the user can accept that certificate.
                              form.set("certificateErrors", serverCertErrors);
                              form.set("ip", serverHostname);
                           }

                        }
                     }else {
                        // In trust-all mode, fetching the chain without an exception is enough to
                        // accept the host.
                        bFound = true;
                     }
                  } 
                  else 
                  {
                     //create normal socket
                     try {
                        // Any connect failure is turned into ExceptionRequestFailed so that it is
                        // handled by the same per-host catch below.
                        sock = new Socket(szHost, isa.getPort());
                     } catch (Exception e) {
                        Trace.logError("TestConnectionPage:action", "Socket exception occurred", e);
                        throw new ExceptionRequestFailed();
                     }
                     finally{
                        // The socket only has to prove that the port accepts connections, so it is
                        // closed at once and close errors are ignored.
                        try{ sock.close();}catch(Exception e){}
                     }
                     bFound = true;
                  }
               }
               catch (ExceptionRequestFailed erf) {
                  // Failures not caused by an SSLException simply move on to the next host.
                  if (!(erf.getCause() instanceof SSLException)) 
                     continue;
                  //only remeber error if we were expecting SSL or better log on failure
                  if (!form.get("sslMode").equals(SSL_MODE_NONE)) {
                     // With SSL expected, a handshake failure is remembered for the error message,
                     // and the search continues with the next host.
                     bSSLError = true;
                     continue;
                  }
                  // With SSL off, an SSLException still shows that something answered on the port,
                  // so that host counts as reachable and the loop ends.
                  bFound = true;
                  break;
               }  
               
            }
            // No host was fully accepted; the checks below decide whether partial results are
            // still enough to continue.
            if (!bFound) {
               
               // Reached only in certificate mode when every host had at least one certificate
               // error. The best one is already stored in the form, so the wizard moves on for the
               // user to review it.
               if(serverCertErrors != null) {
                  //a server was reached; its certificate errors are reviewed on the next page
                  Trace.logInfo("TestConnectionPage:action", "Successfully connected");
                  return navigate("success", request, form, errors);
               }
               // The SSL error takes priority over the generic "not responding" message, because
               // it points the user at the sslMode choice.
               if (bSSLError) {
                  Trace.logInfo("TestConnectionPage:action", "An SSL error occurred");
                  errors.add("sslMode", new ActionError("errors.authserver.ssl.notssl"));
               }
               else if (nType == 3)
                  errors.add("domainName", new ActionError("errors.authserver.domain.notresponding"));
               else if (nType == 2)
                  errors.add("host", new ActionError("errors.authserver.host.notresponding"));

               // Types other than AD and LDAP add no message here and return failure with whatever
               // errors exist.
               Trace.logInfo("TestConnectionPage:action", "Failed to connect to a host");
               return navigate("failure", request, form, errors);
            }
         }
         // Reached by the non-list types after their test passed, and by LDAP or AD once a host
         // was accepted.
         Trace.logInfo("TestConnectionPage:action", "Returning with success");
         return navigate("success", request, form, errors);
      }
      
      /**
       * The constructed authenticator is discarded; only whether the constructor throws matters.
       */
      private void testNT(String szDomain) throws ExceptionConstructorFailed {
         Trace.logInfo("TestConnectionPage:testNT", "Entered");
         Properties props = new Properties();
         props.setProperty("domain", szDomain);
         // Anonymous browse is used because no browse credentials have been entered at this stage.
         props.setProperty("browse", "" + AuthenticatorNTDomain.BROWSE_STATE_ANONYMOUS );
         new AuthenticatorNTDomain(props);
      }
      /**
       * Builds a throwaway RADIUS authenticator from the form values, and checkServer decides
       * reachability; the errors parameter is not used here.
       */
      private void testRADIUS (WizardActionForm form, ActionErrors errors) throws ExceptionConstructorFailed{
         Trace.logInfo("TestConnectionPage:testRADIUS", "Entered");
         Properties props = new Properties();
         props.setProperty("host", "" + form.get("host"));
         props.setProperty("port", "" + form.get("radiusPort"));
         props.setProperty("radiusAuthType", "" + form.get("radiusAuthType"));
         props.setProperty("secret", "" + form.get("secret"));
         // A fresh AuthServer from the injector is passed, so the test is not tied to any stored
         // service.
         AuthenticatorRADIUS ar = new AuthenticatorRADIUS(GlobalInjectService.getService(AuthServer.class), props);
         ar.checkServer();
      }
      /**
       * Mirrors testRADIUS but uses the TACACS port and auth type fields.
       */
      private void testTACACS (WizardActionForm form, ActionErrors errors) throws ExceptionConstructorFailed {
         Trace.logInfo("TestConnectionPage:testTACACS", "Entered");
         Properties props = new Properties();
         props.setProperty("host", "" + form.get("host"));
         props.setProperty("port", "" + form.get("tacacsPort"));
         props.setProperty("tacacsAuthType", "" + form.get("tacacsAuthType"));
         props.setProperty("secret", "" + form.get("secret"));
         AuthenticatorTACACS at = new AuthenticatorTACACS(GlobalInjectService.getService(AuthServer.class), props);
         at.checkServer();      
      }
      /**
       * Validates the uploaded sdconf file, stores it Base64-encoded in the form for SavePage, and
       * tries to build an authenticator from it.
       */
      private void testRsaSecurID(WizardActionForm form, ActionErrors errors) throws ExceptionConstructorFailed {
         Trace.logInfo("TestConnectionPage:testRsaSecurId", "Entered");
         Properties props = new Properties();
         //validate the secure id record
         Trace.logInfo("TestConnectionPage:testRsaSecurId", "Gettting sdconf.rec file specified");
         // The errors added below are what keep the caller from adding its generic config error.
         FormFile ffSdConfRec = (FormFile)form.get("sdconf");
         if (ffSdConfRec == null){
            Trace.logInfo("TestConnectionPage:testRsaSecurId", "Validation Error - sdconf field is required ");
            errors.add("sdconf", new ActionError("errors.authserver.rsa.updateconfig.sdconf"));
            // Thrown after the error is added, so the caller's catch sends the page to failure.
            throw new ExceptionConstructorFailed();
         }
         try{

            Trace.logInfo("TestConnectionPage:testRsaSecurId", "Reading File Data"); 
            // Reads the whole upload into memory; a read failure is wrapped and handled as a
            // construction failure.
            byte abySdConfData[] = ffSdConfRec.getFileData();
            // Any upload whose size is not exactly 1024 bytes is rejected before it is encoded or
            // used.
            if (abySdConfData.length != 1024){
               Trace.logInfo("TestConnectionPage:testRsaSecurId", "Validation Error - sdconf size =" + abySdConfData.length);
               errors.add("sdconf", new ActionError("errors.authserver.rsa.updateconfig.sdconf"));
               throw new ExceptionConstructorFailed();
            }
            //pass the raw data converted to a string so take care as it is binary data
            Trace.logInfo("TestConnectionPage:testRsaSecurId", "Converting to Base64 to save as property");
            // Base64 lets the binary file be carried as a property string and as a form value.
            String szSdConfData = StringUtilities.encodeAsBase64(abySdConfData);
            //save the base 64Encoded version in proeperties and in the form for the final page.

            props.setProperty("sdconf", szSdConfData);
            // SavePage later copies this sdconfstr value into the stored service properties.
            form.set("sdconfstr", szSdConfData);

         }
         catch(IOException ioe){
            Trace.logError("TestConnectionPage:testRsaSecurId", "Error reading file", ioe);
            throw new ExceptionConstructorFailed(ioe);
         }
         // Creating the authenticator and calling checkServer both run inside one guard, so a
         // failure in either triggers the cleanup.
         try{
            Trace.logInfo("TestConnectionPage:testRsaSecurId", "Building RSA SecurID Authenticator");
            AuthenticatorRsaSecurID arsid = new AuthenticatorRsaSecurID(GlobalInjectService.getService(AuthServer.class), props );	
            Trace.logInfo("TestConnectionPage:testRsaSecurId", "Checking RSA SecurID Authenticator");
            arsid.checkServer();
         }
         catch(com.valtarex.lib.exceptions.ExceptionConstructorFailed ecf){
            //just cleanup the config files
            Trace.logInfo("TestConnectionPage:testRsaSecurId", "Failed. Cleaning up Config Files");
            // Removes RSA configuration files after a failed check, then rethrows so the page
            // reports the failure.
            RsaService.deleteRsaConfigFiles();
            throw new ExceptionConstructorFailed(ecf);
         }
      }
      /**
       * Builds an anonymous Active Directory authenticator from the domain and folder settings and
       * returns the hosts it lists for the probing loop.
       */
      private List testAD( String szDomain,
                            String szUserNamePref, 
                            String szAdUserFolder,
                            String szAdGroupFolder,
                            boolean bUseSSL,
                            Integer groupSearch)
                               throws ExceptionConstructorFailed {
         Trace.logInfo("TestConnectionPage:testAD", "Entered");
         Properties props = new Properties();
         props.setProperty("domain", szDomain);
         props.setProperty("adUserNamePref", szUserNamePref);
         props.setProperty("adUserFolder",szAdUserFolder);
         props.setProperty("adGroupFolder",szAdGroupFolder);
         props.setProperty("browse", "" + AuthenticatorActiveDirectory.BROWSE_STATE_ANONYMOUS );
         props.setProperty("ssl", "" + bUseSSL);
         // Example: groupSearch 1 (GC) gives useGC=true and useUnivGroupCache=false; 2 gives the
         // opposite; 0 (recursive) sets both to false.
         if(groupSearch.intValue() == GROUP_SEARCH_GC.intValue())
            props.setProperty("useGC", "true");
         else
            props.setProperty("useGC", "false");
         if(groupSearch.intValue() == GROUP_SEARCH_UG_CACHING.intValue())
            props.setProperty("useUnivGroupCache", "true");
         else
            props.setProperty("useUnivGroupCache", "false");
         
         // The ip.0 property is set before construction; the hosts probed afterwards come from
         // getHosts.
         props.setProperty("ip.0", "0.0.0.0");
         AuthenticatorActiveDirectory aad = new AuthenticatorActiveDirectory(  GlobalInjectService.getService(AuthServer.class), 
                                                                               props,
                                                                               null );
         // Returns the authenticator's host list; an empty list is reported by the caller as
         // domain not found.
         return aad.getHosts();
      }   
      
      /**
       * Like testAD, but for a single LDAP host and port given on the form.
       */
      private List testLdap( String szHost,
                             int nPort,
                             boolean bUseSSL ) throws ExceptionConstructorFailed {
         Trace.logInfo("TestConnectionPage:testLdap", "Entered");
         Properties props = new Properties();
         props.setProperty("host", szHost);
         props.setProperty("port", "" + nPort);
         props.setProperty("browse", "" + AuthenticatorLdap.BROWSE_STATE_ANONYMOUS );
         // Only true or false reaches this test, so trust-all and certificate mode are not
         // distinguished here.
         props.setProperty("ssl", "" + bUseSSL);
         props.setProperty("ip.0", "0.0.0.0");
         AuthenticatorLdap al = new AuthenticatorLdap( GlobalInjectService.getService(AuthServer.class),
                                                         props,
                                                         null );
         // The caller probes each returned entry, which must be an InetSocketAddress.
         return al.getHosts();
      }

   }

   /**
    * Fills in a default group search base when the page opens.
    */
   public static class GroupSchemaPage extends WizardPage {
      public void init( HttpServletRequest request, 
                        WizardActionForm afb,
                        ActionErrors ae ) {
         Trace.logInfo("GroupSchemaPage:init", "Entered");
         // A null or empty group base DN is replaced by the user base DN; a value the user already
         // entered is kept.
         String szGroupDN = (String)afb.get("groupBaseDN");
         if (szGroupDN == null || szGroupDN.length() == 0)
            afb.set("groupBaseDN", afb.get("userBaseDN"));
      }
   }
   
   /**
    * Reports browsePassword as this page's only raw field; a fresh set is built on every call.
    */
   public static class BrowsePage extends WizardPage {
      public Set getRawFields() {
         Trace.logInfo("BrowsePage:getRawFields", "Entered");
         HashSet set = new HashSet();
         set.add("browsePassword");
         return set;
      }
   }

   /**
    * Builds the final directory settings, tests a browse login against them, then saves the
    * service with its certificate and trusted services.
    */
   public static class TestBrowsePage extends WizardPage {
      /**
       * Returns "connectionNT", "connectionAD" or "connectionLdap" when no authenticator could be
       * built, "failed" on errors, and "success" once the save has finished without adding any
       * errors.
       */
      public String action( HttpServletRequest request, 
                            WizardActionForm form, 
                            ActionErrors errors ) {
         Trace.logInfo("TestBrowsePage:action", "Entered");
         
         int nType = ((Integer)form.get("type")).intValue();
         
         // Non-null only when the user is continuing with a certificate that had validation
         // errors.
         Certificate cert = getCert(form);
         
         // The properties are built once and used both for the browse test and for the stored
         // service.
         Properties props = buildProperties(nType, form);
         
         List<String> trustedServicesNames = new ArrayList<String>();
         try {
            // The inner try makes sure the temporary certificate row is removed whether the test
            // passes, returns early or throws.
            try{
            // Saved before the authenticator is built, outside the save transaction; the finally
            // block deletes this row again.
            if (cert != null)
               cert.save();

               // A null result is handled right below by sending the user back to the matching
               // connection page.
               AuthenticatorInterface auth = AuthServerUtil.buildAuthenticator(nType, props, cert);

               // The return value is the forward for the connection page of the type (NT, AD or
               // LDAP), with the field error attached; other types end with a database error.
               if (auth == null) {
                  Trace.logError("TestBrowsePage:action", "Cound not create authenticator");
                  if (nType == 5) {
                     errors.add("domainName", new ActionError("errors.authserver.domain.notfound"));
                     return "connectionNT";
                  }
                  else if (nType == 3) {
                     errors.add("domainName", new ActionError("errors.authserver.domain.notfound"));
                     return "connectionAD";
                  }
                  else if (nType == 2) {
                     errors.add("host", new ActionError("errors.authserver.host.notfound"));
                     return "connectionLdap";
                  }
                  errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
                  return "failed";
               }         

               // testBrowse adds its own errors; on failure nothing is saved, but the finally
               // block still removes the temporary certificate.
               if (!AuthServerUtil.testBrowse(auth, errors))
                  return navigate("failure", request, form, errors);      

               // Reached only after a successful browse, so trusted services are listed only
               // through a tested connection.
               trustedServicesNames = getTrustedServices(nType, auth, props);    
            }
            finally{
               // The temporary row is deleted and replaced by a copy, so that save can store the
               // certificate again, this time linked to the new service.
               if (cert != null) {
                  cert.delete();
                  cert = cert.copy();
               }
            }
            // Runs only when the inner block completed, because its early returns leave the method
            // before this line.
            save((String)form.get("name"), nType, props, cert, trustedServicesNames);
         }
         catch (SQLException sqle) {
            // Leaves an error in place, so the method returns "failed" instead of "success".
            Trace.logError("TestBrowsePage:action", "DB Error", sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
         }
         // Success depends only on the error list, so errors added by earlier steps also make the
         // page fail.
         if (errors.size() == 0)
            return "success";
         return "failed";
      }
      
      /**
       * Returns an empty list unless the trustedServices property is exactly "true"; otherwise the
       * authenticator fills the list.
       */
      private List<String> getTrustedServices(int type, AuthenticatorInterface auth, Properties props) {
         List<String> trustedServicesNames = new ArrayList<String>();
         //only collect trusted services when they are enabled
         if (props.getProperty("trustedServices", "false").equals("true"))
            auth.enumTrustedAuthServers(trustedServicesNames);
         return trustedServicesNames;
      }

      /**
       * Maps form fields to authenticator properties for LDAP, AD and NT; the other types get only
       * the browse settings.
       */
      private Properties buildProperties(int nType, WizardActionForm form) {
         Trace.logInfo("TestBrowsePage:buildProperties", "Entered");
         Properties props = new Properties();
         switch (nType) {
            case 2: // LDAP
               props.setProperty("host", "" + form.get("host"));
               props.setProperty("port", "" + form.get("port"));
               props.setProperty("ssl", "" + form.get("sslMode"));
               props.setProperty("userBaseDN", "" + form.get("userBaseDN"));
               props.setProperty("userClass", "" + form.get("userClass"));
               props.setProperty("userKeyAttr", "" + form.get("userKey"));
               props.setProperty("userDisplayAttr", "" + form.get("userFullName"));
               props.setProperty("groupBaseDN", "" + form.get("groupBaseDN"));
               props.setProperty("groupClass", "" + form.get("groupClass"));
               props.setProperty("groupRefAttr", "" + form.get("groupMember"));
               props.setProperty("groupUserRefAttr", ""+ form.get("groupUserMember"));
               props.setProperty("referralChasing", "" + form.get("referralChasing"));
               // The connection is pinned to the probed host only when the user accepted a
               // certificate that had errors.
               if (form.get("sslMode").equals(SSL_MODE_CERTIFICATE) &&
                     form.get("certificateErrors") != null)
                  props.setProperty("ip.0", "" + form.get("ip"));
               break;
            case 3: // Active Directory
               props.setProperty("domain", "" + form.get("domainName"));
               props.setProperty("adUserNamePref", "" + form.get("adUserNamePref"));
               props.setProperty("adUserFolder","" + form.get("adUserFolder"));
               props.setProperty("adGroupFolder","" + form.get("adGroupFolder"));
               props.setProperty("authMethod", "" + form.get("authMethod"));
               props.setProperty("ssl", "" + form.get("sslMode"));
        
               props.setProperty("referralChasing", "" + form.get("referralChasing"));
               // The form's trustedForest value is stored as trustedServices, and
               // getTrustedServices reads this key.
               props.setProperty("trustedServices", "" + form.get("trustedForest"));
               props.setProperty("trustedDomains", "" + form.get("trustedDomain"));

               if (form.get("sslMode").equals(SSL_MODE_CERTIFICATE) &&
                     form.get("certificateErrors") != null)
                  props.setProperty("ip.0", "" + form.get("ip"));
               //Set group search
               Integer groupSearch = (Integer)form.get("groupSearch");   
               // Same group search mapping as testAD, so the tested settings and the saved
               // settings agree.
               if(groupSearch.intValue() == GROUP_SEARCH_GC.intValue())
                  props.setProperty("useGC", "true");
               else
                  props.setProperty("useGC", "false");
               if(groupSearch.intValue() == GROUP_SEARCH_UG_CACHING.intValue())
                  props.setProperty("useUnivGroupCache", "true");
               else         
                  props.setProperty("useUnivGroupCache", "false");
               break;

            case 5: // NT
               props.setProperty("domain", "" + form.get("domainName"));
               break;
         }
         // Browse credentials are added only when browse is set to enabled, so anonymous setups
         // store no user or password.
         props.setProperty("browse", "" + form.get("browse"));
         // Relies on equals between the form value and
         // AuthenticatorInterface.BROWSE_STATE_ENABLED, so both must be of the same type.
         if( form.get("browse" ).equals(AuthenticatorInterface.BROWSE_STATE_ENABLED)){
            props.setProperty("browseUser", "" + form.get("browseUser"));
            props.setProperty("browsePassword", "" + form.get("browsePassword"));
         }
         return props;
      }
      
      /**
       * Wraps the certificate kept by the connection page into a model Certificate, or returns
       * null when there is nothing to keep.
       */
      private Certificate getCert(WizardActionForm form) {
         Trace.logInfo("TestBrowsePage:getCert", "Entered");
         X509Certificate xcert = (X509Certificate)form.get("certificate");
         // All three conditions must hold: a kept certificate, SSL in use, and recorded errors; a
         // certificate that validated cleanly was already cleared from the form.
         if ((xcert != null) &&
               !form.get("sslMode").equals(SSL_MODE_NONE) &&
               (form.get("certificateErrors") != null)) {
            Certificate cert;
            cert = GlobalInjectService.getService(Certificate.class);
            cert.setX509Certificate(xcert);
            return cert;
         }
         return null;
      }
      
      /**
       * Stores the service, its certificate and its trusted services in one transaction, so a
       * failed step leaves none of them saved.
       */
      private void save(String szName, int nType, Properties props, Certificate cert, List<String> trustedServicesNames) throws SQLException {
         Trace.logInfo("TestBrowsePage:save", "Entered");
         try {
            // Assumes tranz has been injected; every call to begin is matched by end in the
            // finally block below.
            tranz.begin();
            AuthServer as = GlobalInjectService.getService(AuthServer.class);
            as.setName(szName);
            as.setDomainId(User.getThreadUser().getActiveDomainId());
            as.setType(nType);
            as.setProperties(props);
            // The service row is saved first, because the certificate and the trusted services are
            // linked to it.
            as.save(tranz);
            // The certificate is stored only when the ssl property maps to certificate mode and a
            // certificate exists.
            if (AuthServerUtil.getSSLMode(props.getProperty("ssl", ""), "") == SSL_MODE_CERTIFICATE && (cert != null)) {
               cert.setAuthServer(as);
               cert.save(tranz);      
            }
            // Each trusted service name gets its own saved entry, in the same transaction and with
            // the same properties and certificate.
            for(String trustedServiceName : trustedServicesNames){
               AuthServerUtil.saveTrustedService(props, cert, tranz, as, trustedServiceName);
            }
            String szAdmin = User.getThreadUser().getName();
            AuditLogService.log( User.getThreadUser().getActiveDomain(), 
                                 AuditEvent.EVENT_AUTHSERVER_ADDED, 
                                 szAdmin, 
                                 new String[] { szName });
         } 
         catch (SQLException sqle) {
            // The transaction is marked rollback-only before the exception is rethrown, so the end
            // call in finally discards the partial writes.
            tranz.setRollbackOnly();
            throw sqle;
         } 
         finally {
            // end runs on every path; whether it commits or rolls back depends on setRollbackOnly
            // having been called.
            tranz.end();
         }
      }
      
   }
   /**
    * Supplies default TACACS group service and attribute names for the chosen group method.
    */
   public static class TacacsGroupAuthSettingsPage extends WizardPage{
      public void init( HttpServletRequest request, 
                        WizardActionForm form, ActionErrors errors )
      {
         Trace.logInfo("TacacsGroupAuthSettingsPage:init", "Entered");
         // Assumes tacacsGroupMethod is non-null whenever both text fields are empty, because it
         // is unboxed there.
         Integer nGroupMethod = (Integer)form.get("tacacsGroupMethod");
         // Defaults are applied only when both fields are empty, so values the user entered are
         // never overwritten. Method 1 gives shell/priv-lvl, method 2 gives raccess/group_name,
         // and any other method leaves the fields empty.
         if(form.get("tacacsGroupService").equals("") && form.get("tacacsGroupAttributeName").equals("")){
            //Set to default
            if(nGroupMethod.intValue() == 1){
               form.set("tacacsGroupService", "shell");
               form.set("tacacsGroupAttributeName", "priv-lvl");
            }
            else if(nGroupMethod.intValue() == 2){
               form.set("tacacsGroupService", "raccess");
               form.set("tacacsGroupAttributeName", "group_name");
            }
         }
      }
   } 
   /**
    * Saves RADIUS, RSA SecurID and TACACS services, which have no browse step, directly from the
    * form.
    */
   public static class SavePage extends WizardPage {
      public String action( HttpServletRequest request, 
                            WizardActionForm form,
                            ActionErrors errors ) {
         Trace.logInfo("SavePage:action", "Entered");
         int nType = ((Integer)form.get("type")).intValue();
         
         // A type without a case here is saved with an empty property set.
         Properties props = new Properties();
         switch (nType) {
            case 4: // RADIUS
               props.setProperty("host", "" + form.get("host"));
               props.setProperty("port", "" + form.get("radiusPort"));
               props.setProperty("radiusAuthType", "" + form.get("radiusAuthType"));
               props.setProperty("secret", "" + form.get("secret"));
               break;
            case 6: // RSA SecurID
               // Uses the Base64 string that testRsaSecurID stored in the form, not the uploaded
               // file itself.
               props.setProperty("sdconf", "" + form.get("sdconfstr"));
               props.setProperty("shared", "" + form.get("shared"));
               break;
            case 7: // TACACS
               props.setProperty("host", "" + form.get("host"));
               props.setProperty("port", "" + form.get("tacacsPort"));
               props.setProperty("tacacsAuthType", "" + form.get("tacacsAuthType"));
               props.setProperty("secret", "" + form.get("secret"));
               props.setProperty("tacacsGroupAuthType", "" + form.get("tacacsGroupMethod"));
               props.setProperty("tacacsGroupService", "" + form.get("tacacsGroupService"));
               props.setProperty("tacacsGroupProtocol", "" + form.get("tacacsGroupProtocol"));
               props.setProperty("tacacsGroupAttributeName", "" + form.get("tacacsGroupAttributeName"));
               break;
            
         }
         // A database failure becomes a global error, and the page then returns "failed".
         try {
            save((String)form.get("name"), nType, props, errors);
         }
         catch (SQLException sqle) {
            Trace.logError("SavePage:action", "DB Error", sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
         }
         if (errors.size() == 0)
            return "success";
         return "failed";
      }
      
      /**
       * Same transaction pattern as TestBrowsePage.save, without a certificate or trusted
       * services; the errors parameter is not used.
       */
      private void save(String szName, int nType, Properties props, ActionErrors errors) throws SQLException {
         Trace.logInfo("SavePage:save", "Entered");
         try {
            tranz.begin();
            AuthServer as = GlobalInjectService.getService(AuthServer.class);
            as.setName(szName);
            as.setDomainId(User.getThreadUser().getActiveDomainId());
            as.setType(nType);
            as.setProperties(props);
            // The audit entry below is written only after this save returns without throwing.
            as.save(tranz);      
            
            String szAdmin = User.getThreadUser().getName();
            AuditLogService.log( User.getThreadUser().getActiveDomain(), 
                                 AuditEvent.EVENT_AUTHSERVER_ADDED, 
                                 szAdmin, 
                                 new String[] { szName });
         } 
         catch (SQLException sqle) {
            // Marking rollback-only before rethrowing makes the end call in finally discard the
            // partial save.
            tranz.setRollbackOnly();
            throw sqle;
         } 
         finally {
            tranz.end();
         }
      }
   }
}
