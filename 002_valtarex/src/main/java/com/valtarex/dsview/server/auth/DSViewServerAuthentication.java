package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.auth.https.Handler;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.http.HttpServletRequest;

/**
 * Handles signing https URL connections with this server's signature, and
 * identifying connections from other DSView servers in the system or from
 * a TLD administrator. Includes the Startup task to install the
 * HTTPS handler that signs the connections.
 * 
 * Outgoing HTTPS requests are validated with the hub certificate when sent
 * to the hub, otherwise with the peer's certificate stored in the database.
 *
 */
public class DSViewServerAuthentication implements URLStreamHandlerFactory {
   private static final int HTTP_RESPONSE_TIMEOUT = Integer.getInteger(
           "DSViewServerAuthentication.HTTP_RESPONSE_TIMEOUT",
           //~ Milliseconds
           1000 * 60 * 10
   ).intValue();
   
   private static final long MAX_TEMP_CREDENTIAL_LIFE = Long.getLong(
           "DSViewServerAuthentication.MAX_TEMP_CREDENTIAL_LIFE", 
           //~ Milliseconds
           1000l * 60l * 60l * 10l
   );
   
   private static final String ATTR_DSVIEW_SERVER = "DSViewServer";
   private static final String HEADER_GUID = "Guid2";
   private static final String HEADER_SIGNATURE = "Signature";
   private static final String HEADER_ADMIN_NAME = "Username";
   private static final String HEADER_ADMIN_PASSWORD = "Password";
   private static final String HEADER_VERSION_HASH = "VersionHash";
   private static final String HEADER_CERTIFICATE_LENGTH_HASH = "CertificateLengthHash";
   
   private static HashMap m_tempCredentials = new HashMap();
   private static RightsRule m_rightsRule = new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
   
   private Handler m_httpsHandler = new Handler();
   private static ThreadLocal m_tlLastError = new ThreadLocal();
   
   /**
    * Constructor. Set the context of the handler that signs the https
    * requests so that all https connections get signed. 
    * 
    */
   private DSViewServerAuthentication() {
      m_httpsHandler.setContext();
   }
   
   /**
    * Returns the https handler when a request is made for a handler
    * using the https protocol.
    * 
    * @param  szProtocol  The protocol in question
    * @return The https handler for https, otherwise null
    */
   public URLStreamHandler createURLStreamHandler(String szProtocol) {
      if(szProtocol.equalsIgnoreCase("https")){
         Trace.logInfo("DSViewServerAuthentication:createURLStreamHandler", "Returning handler for https protocol");
         return m_httpsHandler;
      }
      else{
         Trace.logInfo("DSViewServerAuthentication:createURLStreamHandler", "Returning null because the protocol is not https, protocol=" + szProtocol);
         return null;
      }
   }

   /**
    * Generates SHA1PRNG random credentials to use in authenticating
    * this server as the hub to another server from a UI or command
    * line.
    * 
    * @return The temp credentials for a TLD administrator
    */
   public static String[] getTempCredentials() {
      Trace.logInfo("DSViewServerAuthentication:getTempCredentials", "Generating temporary credentials ");
      byte[] abyPass = new byte[64];
      try {
         SecureRandom.getInstance("SHA1PRNG").nextBytes(abyPass);
         while(true) {
            String szPassword = StringUtilities.toTwoByteAsciiHex(abyPass);
            synchronized(m_tempCredentials) {
               if(!m_tempCredentials.containsKey(szPassword)) {
                  // clean old unusable keys
                  Iterator iter = m_tempCredentials.values().iterator();
                  while(iter.hasNext()) {
                     long lTime = ((Long) iter.next()).longValue();
                     if(lTime + MAX_TEMP_CREDENTIAL_LIFE < System.currentTimeMillis()) {
                        iter.remove();
                     }
                  }
                  m_tempCredentials.put(
                     szPassword, new Long(System.currentTimeMillis())
                  );
                  return new String[]{szPassword, szPassword};
               }
            }
         }
      }
      catch(Exception e) {
         Trace.logError("DSViewServerAuthentication:getTempCredentials", "Could Not Generate Temp Credentials", e);
         return null;
      }
   }
   
   /**
    * Sign the servers outgoing https connection using the following:
    * 1.) GUID. </ br>
    * 2.) User Name. </ br>
    * 3.) Password. </ br>
    * 4.) A hash of the software version.</ br>
    * 5.) The certificate length. </ br>
    * 
    * @param  urlc  The URL Connection
    * @param  szAdminName  The username
    * @param  szPassword  The password
    * @param  nCertificateLength  The certificate length
    */
   public static void signAsAdmin(
       URLConnection urlc, final String szAdminName, 
       final String szPassword, final int nCertificateLength
   ) {
      // accept any host name
      ((HttpsURLConnection)urlc).setHostnameVerifier(new HostnameVerifier() {
         public boolean verify(String szHostname, SSLSession sslSession) {
            return true;
         }
      });

      urlc.setRequestProperty(HEADER_GUID, DSViewServerProperties.getGUID());
      urlc.setRequestProperty(HEADER_ADMIN_NAME, szAdminName);
      urlc.setRequestProperty(HEADER_ADMIN_PASSWORD, szPassword);
      urlc.setRequestProperty(HEADER_VERSION_HASH, VersionHelper.getVersionHash());
      urlc.setRequestProperty(HEADER_CERTIFICATE_LENGTH_HASH, ""
              + nCertificateLength );
      Trace.logInfo("DSViewServerAuthentication:signAsAdmin", "Signed the URL connection " + getUrlConnectionInfo(urlc) + "  certificate length:" + nCertificateLength);
   }
   
   /**
    * Tests whether or not we should attempt to sign the provided host address
    * with the hub's credentials. This is necessary because we only want to sign
    * requests that are sent to the hub and not indiscriminately to any server.
    * If we were to do that then a node could impersonate a hub.
    * 
    * @param  szAddress  The server address in question
    * @return true if this server and the given address are 
    * otherwise aware of one another.
    */
   public static boolean checkHost(String szAddress) throws IOException {
      Trace.logInfo("DSViewServerAuthentication:checkHost", "Checking Host: " + szAddress);
      try {
         if(
            DSViewDatabase.getHubAddress() != null
            && DSViewDatabase.getHubAddress().equals(szAddress)
         ) {
            Trace.logInfo("DSViewServerAuthentication:checkHost", 
                    "Request being sent to hub " + szAddress + " should be signed." );
            return true;  
         }
         
         DSViewServer dsvs = DSViewServer.getThisServer();
         if(dsvs == null) { // not configured yet - there is no hub
            Trace.logInfo("DSViewServerAuthentication:checkHost", 
                    "Request being sent to " + szAddress + " should not be signed." );
            return false; 
         } else if(dsvs.getRole() == 1){
            int nCount = DSViewServer.count( 
               "m_szBackupAddress = ? AND m_nRole = ?",
               new Object[]{szAddress, new Integer(2)}
            );
            if(nCount > 0) {
               Trace.logInfo("DSViewServerAuthentication:checkHost", 
                       "Request being sent to hub " + szAddress + " should be signed.");
               return true;
            } else {
               Trace.logInfo("DSViewServerAuthentication:checkHost", 
                       "Request being sent to " + szAddress + " should not be signed.");
               return false;
            }
         } else if (dsvs.getRole() == 2
                 && dsvs.getPrimaryAddress().equals(szAddress)
           ){
            Trace.logInfo("DSViewServerAuthentication:checkHost", 
                    "Request being sent to hub " + szAddress + " should be signed." );
            return true;  
         }
      }
      catch(SQLException sqle) {
         Trace.logError("DSViewServerAuthentication:checkHost", "Error Checking Server", sqle);
         throw new IOException(sqle.toString());
      }
      
      Trace.logInfo("DSViewServerAuthentication:checkHost", 
              "Request being sent to " + szAddress + " should not be signed.");
      return false;
   }
   
   /**
    * Sets the authentication headers on this HTTPS request
    * if it is appropriate to do so. 
    * 
    * @param  conn  The connection in question
    * @throws IOException  Thrown when headers could not be set.
    */
   public static void setHeaders(HttpsURLConnection conn) throws IOException {
      sign(conn, null);
   }
   
   /**
    * For use by the HTTPS Handler. Sets the last known error for this thread.
    * 
    * @param  nError  The error to set
    */
   public static void setLastError(Integer nError) {
      Trace.logInfo("DSViewServerAuthentication:setLastError", "Setting last error to " + nError);
      m_tlLastError.set(nError);
   }

   /**
    * Returns the last HTTP error set for this thread by the
    * HTTPS handlers.
    * 
    * @return The last known HTTP error, or HTTP_OK
    */
   public static int getLastError() {
      Trace.logInfo("DSViewServerAuthentication:getLastError", "Getting last error");
      Integer nError = (Integer)m_tlLastError.get();
      if(nError != null) {
         Trace.logInfo("DSViewServerAuthentication:getLastError", "Last Error is " + nError.intValue());
         return nError.intValue();
      }
      Trace.logInfo("DSViewServerAuthentication:getLastError", "Last Error is HTTP_OK");
      return HttpURLConnection.HTTP_OK;
   }

   /**
    * For use by the HTTPS Handler. Adds the following headers to an
    * outgoing HTTPS request and sets the socket factory used to
    * validate the peer.
    * <ul>
    *   <li>The signature of the GUID
    *   <li>GUID
    *   <li>A hash of the software version
    *   <li>The certificate length
    * </ul>
    * 
    * @param  conn  The connection in question
    * @throws IOException  Thrown when headers could not be set.
    */
   public static void sign(HttpsURLConnection conn, X509Certificate x509Cert) throws IOException {
      try {
         if(conn.getRequestProperty(HEADER_GUID) != null) { 
            // headers already set, e.g. by signAsAdmin
            Trace.logInfo("DSViewServerAuthentication:sign", "The GUID exists in the header so no signing is required " + getUrlConnectionInfo(conn));
            return; 
         }

         Signature rsa = Signature.getInstance("MD5withRSA");
         rsa.initSign(HttpsConfiguration.instance().getPrivateKey());
         rsa.update(DSViewServerProperties.getGUID().getBytes("utf-8"));
         String szSignature = StringUtilities.encodeAsBase64(rsa.sign());
         int nCertificateLength = HttpsConfiguration.instance().getCertificateLength();

         //~ Add this server identity info to the request.
         conn.setRequestProperty(HEADER_GUID, DSViewServerProperties.getGUID());
         conn.setRequestProperty(HEADER_SIGNATURE, szSignature);
         conn.setRequestProperty(HEADER_VERSION_HASH, VersionHelper.getVersionHash());
         conn.setRequestProperty(HEADER_CERTIFICATE_LENGTH_HASH,""  + nCertificateLength );
         Trace.logInfo("DSViewServerAuthentication:sign", "Sinature private key algorithm is " + HttpsConfiguration.instance().getPrivateKey().getAlgorithm() + "Sinature header length is " + nCertificateLength);
         
         //~ Get the cert used to validate the peer: the hub cert
         //~ when talking to the hub, otherwise the peer's cert
         //~ retrieved from the database.
         String szHub = null;
         if(x509Cert == null) {
            szHub = DSViewDatabase.getHubAddress();
            InetAddress iaHub = InetAddress.getByName(szHub);
            if(iaHub.getClass().getName().equals("java.net.Inet6Address"))
                szHub = "[" + szHub + "]";
                
            Trace.logInfo("DSViewServerAuthentication:sign", "Finding Cert for '" + conn.getURL().getHost() + "' Hub: '" + szHub + "' Certificate Length: " + HttpsConfiguration.instance().getCertificateLength());
            if(szHub != null && szHub.equals(conn.getURL().getHost())) {
               x509Cert = DSViewDatabase.getHubCertificate();
               Trace.logInfo("DSViewServerAuthentication:sign", "Using Hub Cert " + x509Cert);
            } else {
               Trace.logInfo("DSViewServerAuthentication:sign", "Finding Peer");
               DSViewServer dsvsPeer = null;
               if (DSViewDatabase.getDatabaseType() == 1) { 
                   String szAddress=InetAddress.getByName(conn.getURL().getHost()).getHostAddress();
                   dsvsPeer = DSViewServer.find(
                       "m_szBackupAddress = ? AND m_nPort = ? AND m_nRole = ?",
                       new Object[] { szAddress, new Integer(conn.getURL().getPort()),
                                      new Integer(2) }
                   );
               }
               else if (DSViewDatabase.getDatabaseType() == 2) {
                   dsvsPeer = DSViewServer.find( "m_nRole = ?", new Integer(1));
               }
               Trace.logInfo("DSViewServerAuthentication:sign", "Found Peer " + dsvsPeer);
               long oid = dsvsPeer == null ? -1 : dsvsPeer.getOid();  
               
               int certificateLength=-1;
               try {
               X509Certificate remoteClientCert = (X509Certificate) SSLHelper.getCertificateChain(conn.getURL().getHost(),new Integer(conn.getURL().getPort()))[0];
               if(remoteClientCert==null) throw new IOException("Can't fecth remote certificate ");
               String publicKey=remoteClientCert.getPublicKey().toString();
               int size2048=publicKey.indexOf("2048 bits");
               int size1024=publicKey.indexOf("1024 bits");        
               if(size2048!=-1) certificateLength=2048;
               if(size1024!=-1) certificateLength=1024;                   
               if(certificateLength==-1)throw new IOException("Can't fecth remote certificate length ");              
               } catch (Exception e) { throw new IOException("Can't fecth remote certificate "+ e.toString()); }
               
               
               Trace.logInfo("DSViewServerAuthentication:sign", "Found Peer Certificate Length ");
               x509Cert = Certificate.findByOwnerIdAndLength(oid, certificateLength).getX509Certificate();
               Trace.logInfo("DSViewServerAuthentication:sign", "Found Peer Cert " + x509Cert);
            }
         }

         //~ Now create the factory with the known cert
         Trace.logInfo("DSViewServerAuthentication:sign", "Creating Factory with Cert " + x509Cert);
         SSLSocketFactory sslsf = SSLHelper.getSSLSocketFactory(x509Cert);
         sslsf = new DSViewSSLSocketFactory(sslsf, HTTP_RESPONSE_TIMEOUT);
         conn.setSSLSocketFactory(sslsf);
         conn.setHostnameVerifier(new HostnameVerifier() {
            public boolean verify(
                    String szHostname, 
                    SSLSession session
            ) {
               Trace.logInfo("DSViewServerAuthentication:verify", "Verified Host " + szHostname);
               // host name verification is disabled
               return true;
            }
         });
         Trace.logInfo("DSViewServerAuthentication:sign", "The connection has been signed successfully " + getUrlConnectionInfo(conn));
      }  
      catch(GeneralSecurityException gse) {
         Trace.logError("DSViewServerAuthentication:sign", "Error Setting Headers", gse);
         throw new IOException("Error Signing HTTPS request: " + gse.toString());
      }
      catch(SQLException sqle) {
         Trace.logError("DSViewServerAuthentication:sign", "Error Setting Headers", sqle);
         throw new IOException("Error Signing HTTPS request: " + sqle.toString());
      }
   }

   /**
    * Identify an HTTP servlet request as coming from an already known
    * DSView Server or a TLD administrator. This obtains the servers GUID
    * from the header parameters when it was signed by that server. Throws
    * an exception when required headers are missing or the version hash
    * does not match; returns null when the identity could not be verified.
    * 
    * @param  request  The HTTP request to identify.
    * @return The DSView Server
    */
   public static DSViewServer identifyServer(HttpServletRequest request) 
       throws FileNotFoundException, UnsupportedEncodingException
   {
      String szRequestInfo = "{Request info: Remote Address=[" +
                             request.getRemoteAddr() + "], " +
                             "Request URL=[" +
                             request.getRequestURL() + "]}";
      Trace.logInfo("DSViewServerAuthentication:identifyServer", "Checking if already validated " + szRequestInfo);
                             
      DSViewServer dsvs = (DSViewServer)
              request.getAttribute(ATTR_DSVIEW_SERVER);
      if(dsvs != null) {
         Trace.logInfo("DSViewServerAuthentication:identifyServer", "Already validated, doing nothing " + szRequestInfo);
         return dsvs; // already validated
      }
     
      String szGuid = request.getHeader(HEADER_GUID);
      String szSignature = request.getHeader(HEADER_SIGNATURE);
      String szTLDAdminName = request.getHeader(HEADER_ADMIN_NAME);
      String szTLDAdminPassword = request.getHeader(HEADER_ADMIN_PASSWORD);
      String szVersionHash = request.getHeader(HEADER_VERSION_HASH);
      String szCertificateLengthHash = request.getHeader(HEADER_CERTIFICATE_LENGTH_HASH)==null
      ?"1024"
      :request.getHeader(HEADER_CERTIFICATE_LENGTH_HASH);

      Trace.logInfo("DSViewServerAuthentication:identifyServer", "Checking Required headers " + szRequestInfo);
      if(
         szGuid == null ||
         (
            szSignature == null && ( 
            szTLDAdminName == null || 
            szTLDAdminPassword == null
            )
         )
      ) {
         Trace.logError("DSViewServerAuthentication:identifyServer", "Missing Header " + szRequestInfo);
         throw new FileNotFoundException("Missing info in header");
      }
      Trace.logInfo("DSViewServerAuthentication:identifyServer", "Checking Version " + szRequestInfo);
      if(szVersionHash == null || !szVersionHash.equals(VersionHelper.getVersionHash())){
         Trace.logError("DSViewServerAuthentication:identifyServer", 
        		 "Missing or Mismatched Version Hash " + szVersionHash + " " + szRequestInfo);
         throw new UnsupportedEncodingException("Version Mismatch Detected");
      }

      try {
         if(szSignature != null) {
            dsvs = DSViewServer.findByGuid(szGuid);
            Trace.logInfo("DSViewServerAuthentication:identifyServer", "Searching for " + szGuid + "  Found: " + dsvs + " " + szRequestInfo);
            if(dsvs == null || dsvs.getRole() == 0) {
               // we do not auto-affiliate anything
               Trace.logInfo("DSViewServerAuthentication:identifyServer", "Server Unaffiliated. Rejecting authentication " + szRequestInfo);
               return null;
            }
            
            long oid = dsvs == null ? -1 : dsvs.getOid();
               
            Certificate cert = Certificate.findByOwnerIdAndLength(oid, Integer.parseInt(szCertificateLengthHash));
            X509Certificate x509cert = cert.getX509Certificate();
             
            Signature rsa = Signature.getInstance("MD5withRSA"); 
            rsa.initVerify(x509cert.getPublicKey());
            rsa.update(szGuid.getBytes());
            Trace.logInfo("DSViewServerAuthentication:identifyServer", "Identify public key is " + x509cert.getPublicKey() + "Identify header length is " + szCertificateLengthHash);
            
            Trace.logInfo("DSViewServerAuthentication:identifyServer", "Verifying server signature " + szRequestInfo);
            if(rsa.verify(StringUtilities.decodeBase64(szSignature))){
               Trace.logInfo("DSViewServerAuthentication:identifyServer", 
                       "Server signature verification was successful. " + szRequestInfo);
               request.setAttribute(ATTR_DSVIEW_SERVER, dsvs);
               return dsvs;
            }
            
            Trace.logInfo("DSViewServerAuthentication:identifyServer", 
                    "Server signature verification failed. " + szRequestInfo);
            return null;
         }
         else { // TLD administrator
            Trace.logInfo("DSViewServerAuthentication:identifyServer", 
                    "Determined that this is a TLD Admin attempt " + szRequestInfo);
            synchronized(m_tempCredentials) {
               // clean old unusable keys
               Iterator iter = m_tempCredentials.values().iterator();
               while(iter.hasNext()) {
                  long lTime = ((Long) iter.next()).longValue();
                  if(lTime + MAX_TEMP_CREDENTIAL_LIFE < System.currentTimeMillis()) {
                     iter.remove();
                  }
               }
               if( m_tempCredentials.containsKey(szTLDAdminName) && 
                  szTLDAdminName.equals(szTLDAdminPassword)
               ) {
                  m_tempCredentials.remove(szTLDAdminName);
                     
                  DSViewServer server = dsvs;
                  dsvs = DSViewServer.findByGuid(szGuid);
                  if(dsvs == null){
                     dsvs = GlobalInjectService.getService(DSViewServer.class);
                     dsvs.setPrimaryAddress("127.0.0.1");
                     dsvs.setGuid(szGuid);
                     dsvs.setRole(0);
                  }
                  dsvs.setBackupAddress(request.getRemoteHost());
                  dsvs.setPort(request.getServerPort());
                  request.setAttribute(ATTR_DSVIEW_SERVER, dsvs);
                  return dsvs;
               }
            }
            
            // check if its a regular user with proper credentials
            User tldUser = User.find(           
               "m_lDomainId = ? AND m_szName = ?",
               new Object[]{Domain.findTopLevelDomain(), szTLDAdminName}
            );               

            if( tldUser != null ) {
               // store the user's activating domain in the session
               request.getSession().setAttribute("_dsview_userActDomain", new Long(tldUser.getDomainId()) );
               Domain.setThreadActiveDomain( tldUser.getDomain() );

               if(
                  m_rightsRule.test(tldUser) &&
                  tldUser.getDomainId() == Domain.findTopLevelDomain().getOid()
               ) {
                  HashMap mapCredentials = null; 
                  mapCredentials = new HashMap();
                  mapCredentials.put("user", tldUser);
                  mapCredentials.put("pass", szTLDAdminPassword);
                  if(
                     AuthenticatorFactory.getAuthenticator(
                        tldUser.getAuthServer().getOid()
                     ).authenticate(mapCredentials) == 0
                  ) {
                     User.setThreadUser(tldUser);
                     DSViewServer server = dsvs;
                     dsvs = DSViewServer.findByGuid(szGuid);
                     if(dsvs == null){
                        dsvs = GlobalInjectService.getService(DSViewServer.class);
                        dsvs.setPrimaryAddress("127.0.0.1");
                        dsvs.setGuid(szGuid);
                        dsvs.setRole(0);
                     }
                     dsvs.setBackupAddress(request.getRemoteHost());
                     dsvs.setPort(request.getServerPort());
                     request.setAttribute(ATTR_DSVIEW_SERVER, dsvs);
                     return dsvs;
                  }               
               }               
            }               
         }
      }
      catch(GeneralSecurityException gse){
         Trace.logError("DSViewServerAuthentication:identifyServer", "Exception IDing Server " + szRequestInfo, gse);
      }
      catch(SQLException sqle) {
         Trace.logError("DSViewServerAuthentication:identifyServer", "Exception IDing Server " + szRequestInfo, sqle);
      }
      catch(ExceptionRequestFailed erf){
         Trace.logError("DSViewServerAuthentication:identifyServer", "Exception IDing Server " + szRequestInfo, erf);
      }
      catch (ExceptionInvalidArgument eia){
         Trace.logError("DSViewServerAuthentication:identifyServer", "Exception IDing Server " + szRequestInfo, eia);
      }
      catch (ExceptionNoValue env){
         Trace.logError("DSViewServerAuthentication:identifyServer", "Exception IDing Server " + szRequestInfo, env);
      }
      
      Trace.logInfo("DSViewServerAuthentication:identifyServer", 
              "Failed to identify the server, logging a server authentication failure event. " + 
              szRequestInfo);
      AuditLogService.log(
         AuditEvent.EVENT_SERVER_AUTH_FAILURE, szTLDAdminName, 
         new String[]{"$errors.auth.credentials$"}
      );
      return null;
   }
   
   /**
    * Returns a description of a given URLConnection. This is used to log any 
    * information about the connection. Currently this only logs the URL 
    * and the RequestProperties of the connection, with the password
    * header masked.
    * @param  urlc URLConnection object may be null.
    * @return String containing information about the given
    * URLConnection parameter.
    */
   private static String getUrlConnectionInfo(URLConnection urlc) {
      if (urlc == null) {
         return "{URL Connection Info: The URLConnection was null}";
      }
      URL url = urlc.getURL();
      String szUrl = null;
      if (url != null) {
         szUrl = url.toString();
      } else {
         szUrl = "The URL was null";
      }
      Map mapReqProps = urlc.getRequestProperties();
      String szReqProps = null;
      if (mapReqProps != null) {
         if (mapReqProps.containsKey(HEADER_ADMIN_PASSWORD)) {
            mapReqProps = new HashMap(mapReqProps);
            mapReqProps.put(HEADER_ADMIN_PASSWORD, "******");
         }
         szReqProps = mapReqProps.toString();
      } else {
         szReqProps = "The request properties was null";
      }
      String szURLConnectionInfo = "{URL Connection Info: " +
                      "URL=["        + szUrl      + "], " +
                      "Request Properties="  + szReqProps + 
                       "}";
      return szURLConnectionInfo;
   }
   
   /**
    * Installs the HTTPS handler that signs outgoing connections.
    */
   public static class Startup implements Runnable {
      public void run() {
         try {
            URL.setURLStreamHandlerFactory(new DSViewServerAuthentication());
         }
         catch(Throwable err) {
            // fall back to the handler loaded by the system class loader
            try {
               Class clazz = ClassLoader.getSystemClassLoader().loadClass(
                  "com.valtarex.dsview.server.auth.https.Handler"
               );
               Method meth = clazz.getMethod("setContext", new Class[0]);
               meth.invoke(null, new Object[0]);
               System.setProperty("java.protocol.handler.pkgs","com.valtarex.dsview.server.auth");
            }
            catch(Exception e) {
               throw new RuntimeException("Could Not Set HTTPS Handler via URL or System Classloader", e);
            }
         }
      }
   }
   
   /**
    * Sets the timeout on input and output streams for https requests made
    * from this server and enables keep-alive. This timeout determins how
    * long to wait for at least a single byte of input before blocking. 
    */
   private static class DSViewSSLSocketFactory extends SSLSocketFactory {
      private SSLSocketFactory m_base;
      private int m_nTimeout;
      
      private DSViewSSLSocketFactory(SSLSocketFactory base, int nTimeout) {
         m_base = base;
         m_nTimeout = nTimeout;
      }

      public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
         Socket sock = m_base.createSocket(s, host, port, autoClose);
         sock.setSoTimeout(m_nTimeout);
         sock.setKeepAlive(true);
         return sock;
       }
      public String[] getDefaultCipherSuites() {
         return m_base.getDefaultCipherSuites();
      }
      public String[] getSupportedCipherSuites(){
         return m_base.getSupportedCipherSuites();
      }
      public Socket createSocket(InetAddress host, int port) throws IOException {
         Socket sock = m_base.createSocket(host, port);
         sock.setSoTimeout(m_nTimeout);
         sock.setKeepAlive(true);
          return sock;
       } 
      public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
         Socket sock = m_base.createSocket(address, port, localAddress, localPort);
         sock.setSoTimeout(m_nTimeout);
         sock.setKeepAlive(true);
         return sock;
      }
      public Socket createSocket(String host, int port) throws IOException {
         Socket sock = m_base.createSocket(host, port);
         sock.setSoTimeout(m_nTimeout);
         sock.setKeepAlive(true);
         return sock;
      }
      public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
         Socket sock = m_base.createSocket(host, port, localHost, localPort);
         sock.setSoTimeout(m_nTimeout);
         sock.setKeepAlive(true);
          return sock;
       } 
   }
   
}
