/*
 * Registers this server as a backup of a primary server over HTTPS and, on success, rewrites the
 * local server and certificate records to match. Before connecting, it may switch the local HTTPS
 * listener to a certificate whose key size matches the primary's. It then posts a form describing
 * this server and reads a result byte, plus a preferred OID when the result is 1. The outcome is
 * an int code: the primary's own result, or 3, 4, 10 or 11 for local and HTTP failures.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;
import com.google.inject.Inject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

import javax.net.ssl.HttpsURLConnection;

public class BackupServerRegistration
{
    /**
     * Injected transaction used for every database read and write on the success path; the
     * instance must come from injection before registerBackupServer is called.
     */
    @Inject protected TransactionManager transaction;
    
    /**
     * Trust for the primary comes from x509certPrimary, and admin authentication uses
     * szUserWithDomainPrimary and szPasswordPrimary. A malformed URL is rethrown as
     * ExceptionRequestFailed rather than mapped to a result code.
     */
    public int registerBackupServer(
        String szUrlPath,
        String szAddressPrimary,
        int nPortPrimary,
        int nCertificateLength,
        int nCertificateLengthOther,
        String szUserWithDomainPrimary,
        String szPasswordPrimary,
        String szCertBase64,
        String szCertBase64Other,
        String szKeyBase64,
        String szKeyBase64Other,
        X509Certificate x509certPrimary
        )
        throws ExceptionRequestFailed
    {
        try {
            // we will need a url and https connection
            URL url = null;
    
            try {
                url = new URL("https", szAddressPrimary, nPortPrimary, szUrlPath );
            }
            catch (MalformedURLException murle)
            {
                Trace.logError(
                    "BackupServerRegistration.registerBackupServer", 
                    "Malformed URL exception", murle);
                throw new ExceptionRequestFailed(murle);
            }

            // look at the cert you received from other machine
            // 1024 has highest prioroty, 2048 second, faill at the end
            // but take appropriate action in all cases
            int keySize= -1;
            // Key size is read from the public key's string form. Without "2048 bits" it is 1024;
            // with "2048 bits" and without "1024 bits" it is 2048; a string holding both leaves
            // -1.
            String pb = x509certPrimary.getPublicKey().toString();
            if(pb.indexOf("2048 bits") == -1)
            {
                keySize=1024;

            }
            else if( pb.indexOf("1024 bits") == -1 )
            {
                keySize=2048;
            }

			if (keySize == nCertificateLength )
			{
				Trace.logInfo("BackupServerRegistration.registerBackupServer","Certificate lengths are same between HUB n Spoke" );
			}

			// When the size differs from nCertificateLength, the local HTTPS configuration gets
			// this server's certificate of that size and is redeployed. Owner 0 is used when no
			// local server row exists. An SQLException here is wrapped in RuntimeException and
			// leaves the method uncaught.
			if ( ( keySize != nCertificateLength ) )
            {
				Trace.logInfo("BackupServerRegistration.registerBackupServer","Certificate lengths are not same between HUB n Spoke" );
				DSViewServer dsvs;

    			dsvs = DSViewServer.getThisServer();
    			long lId=0;
    			if(dsvs!=null)
    				lId= dsvs.getOid();
    	
    			try {
					Certificate cert =Certificate.findByOwnerIdAndLength( lId, keySize );

					HttpsConfiguration.instance().setCertificateChain( cert.getPrivateKey() , cert.getX509CertificateChain() );
					HttpsConfiguration.instance().setCertificateLength( keySize );
					HttpsConfiguration.instance().setServerName("Valtarex DSView 3/" + VersionHelper.getVersion() );
					HttpsConfiguration.instance().redeploy();
				} catch (SQLException sqle) {
					throw new RuntimeException(sqle);
				}

			}
            
			
            HttpsURLConnection https = 
                (HttpsURLConnection) url.openConnection();
            // The socket factory is built from the primary's certificate, so the connection is
            // checked against that certificate.
            https.setSSLSocketFactory(SSLHelper.getSSLSocketFactory(x509certPrimary));
    
            DSViewServerAuthentication.signAsAdmin(https, szUserWithDomainPrimary , szPasswordPrimary, nCertificateLength );
    
            https.setRequestMethod("POST");
            https.setDoInput(true);
            // Output must be enabled before getOutputStream can be used to send the form body.
            https.setDoOutput(true);

    
            String szDbVersion;
            try {
                // Read before the body is built; on failure this returns 3 without sending any
                // body.
                szDbVersion = DSViewDatabase.getVersion();
            }
            catch (ExceptionRequestFailed erf) {
                szDbVersion = null;
                Trace.logError("BackupServerRegistration.registerBackupServer", 
                    "Database version could not be read, returning failure result", erf);
                return 3;
            }
            
            // An UnknownHostException is an IOException, so a bad address goes to the catch at the
            // end. The numeric address resolved here is both sent and stored.
            InetAddress iaPrimary = InetAddress.getByName( szAddressPrimary );

            // URLEncoder.encode throws NullPointerException when its argument is null, so a
            // database version that could not be read returns failure above, before this point.
            String szBackupServer =
			"name=" + URLEncoder.encode(DSViewServerProperties.getName(), "UTF-8") +
			"&key=" + URLEncoder.encode(szKeyBase64, "UTF-8") +
			"&keyOther=" + URLEncoder.encode(szKeyBase64Other, "UTF-8") +
			"&address=" + URLEncoder.encode(iaPrimary.getHostAddress(), "UTF-8") +
			"&port=" + URLEncoder.encode("" + HttpsConfiguration.instance().getDeployedPort(), "UTF-8") +
			"&dbversion=" + URLEncoder.encode(szDbVersion, "UTF-8") +
			"&cert=" + URLEncoder.encode(szCertBase64, "UTF-8") +
			"&certOther=" + URLEncoder.encode(szCertBase64Other, "UTF-8") +
			"&certificateLength=" + URLEncoder.encode("" + nCertificateLength, "UTF-8") +
			"&certificateLengthOther=" + URLEncoder.encode("" + nCertificateLengthOther, "UTF-8") +
			"&submit=Submit";
    		Trace.logInfo("BackupServerRegistration.registerBackupServer", "szBackupServer length: " + szBackupServer.length() );
                        
            // After URL encoding the body is plain ASCII, so the default charset used by getBytes
            // does not change it.
            OutputStream os = https.getOutputStream();
            try {
                os.write(szBackupServer.getBytes());
                os.flush();
            }
            finally
            {
                if (os != null)
                {
                    try {
                        os.close();
                    }
                    catch(Exception ignore)
                    { }
                }
            }
    
            // getResponseCode sends the request and waits for the status; any code not handled
            // below falls through to result 3.
            int nCode = https.getResponseCode();
            Trace.logInfo("BackupServerRegistration.registerBackupServer", "HTTP Response Code is " + nCode );
            
            if (nCode == HttpURLConnection.HTTP_OK)
            {
                Trace.logInfo("BackupServerRegistration.registerBackupServer", "HTTP Response is HTTP_OK. Read Registration Result" );
                InputStream is = https.getInputStream();
                // The reply is the result code, a single byte (-1 at end of stream), and after a
                // success (1) the preferred OID, eight bytes, high byte first.
                int nResult = is.read();
                long nPreferedBackupOid = (nResult == 1) ? new DataInputStream(is).readLong() : -1;
                Trace.logInfo("BackupServerRegistration.registerBackupServer", "Prefered OID is " + nPreferedBackupOid );

                // Temporary BackupServer OID which is negative will not 
                // touch the database
                if (nPreferedBackupOid > 0) 
                {
                    // The order matters. The old certificate is copied before its owner row is
                    // deleted. The new local row is saved before the certificate's owner is set
                    // from its OID. The primary's row is saved before its certificate is attached.
                    try 
                    {
                        
                        Trace.logInfo("BackupServerRegistration.registerBackupServer", "Get OID for this spoke server" );
                		DSViewServer dsvsBackup = DSViewServer.getThisServer(transaction);
                		long lOldOid = 0;
                		if(dsvsBackup!=null)
                			lOldOid = dsvsBackup.getOid();
                		
                        Trace.logInfo("BackupServerRegistration.registerBackupServer", "OID for this spoke server is " + lOldOid );

                        Trace.logInfo("BackupServerRegistration.registerBackupServer", "Get Certificate for this spoke server" );
                        
                		Certificate certBackup = Certificate.findByOwnerId( transaction, lOldOid ).copy();

                        Trace.logInfo("BackupServerRegistration.registerBackupServer", "Delete Old Spoke Server Entries" );
                        
                        DSViewServer.delete(transaction, lOldOid);
                		  
                        Trace.logInfo("BackupServerRegistration.registerBackupServer", "Create New Spoke Server DBase Entry" );
	                    dsvsBackup = GlobalInjectService.getService(DSViewServer.class);
	                	// Recreates this server under the OID the primary chose, with role 2 and
	                	// name "LOCALHOST".
	                	dsvsBackup.setPreferredOid( nPreferedBackupOid );
	                	dsvsBackup.setPrimaryAddress( iaPrimary.getHostAddress() );
	                	dsvsBackup.setGuid( DSViewServerProperties.getGUID() );
	                	dsvsBackup.setRole( 2 );
	                	dsvsBackup.setName( "LOCALHOST" );
	                	dsvsBackup.save(transaction);

	                	
                        Trace.logInfo("BackupServerRegistration.registerBackupServer", "Save Spoke Certificate" );
                        
	                	certBackup.setOwnerId(dsvsBackup.getOid());
	                	certBackup.save(transaction);
	                

                        Trace.logInfo("BackupServerRegistration.registerBackupServer", "Create Primary Server DBase Entry" );
	                	
	                	// Adds a row for the primary with role 1 and its resolved address; its
	                	// certificate is x509certPrimary.
	                	DSViewServer dsvsPrimary = GlobalInjectService.getService(DSViewServer.class);
	                	dsvsPrimary.setPrimaryAddress( iaPrimary.getHostAddress() );
	                	dsvsPrimary.setGuid( "" );
	                	dsvsPrimary.setRole( 1 );
	                	dsvsPrimary.setName( "PRIMARY" );
	                	dsvsPrimary.save(transaction);
	                	
                        Trace.logInfo("BackupServerRegistration.registerBackupServer", "Save Primary Server Certificate" );
	                	
	                	Certificate certPrimary = GlobalInjectService.getService(Certificate.class);
	                	certPrimary.setDSViewServer(dsvsPrimary);
	                	certPrimary.setX509Certificate( x509certPrimary );
                		certPrimary.save(transaction);

                        Trace.logInfo("BackupServerRegistration.registerBackupServer", "Commit" );
                    }
                    catch (SQLException sqle)
                    {
                        // A database failure during the rewrite yields 3, even though the primary
                        // has already accepted the registration.
                        Trace.logError("BackupServerRegistration.registerBackupServer", 
                            "SQLException thrown, returning failure result", sqle);
                        return 3;
                    }
                    finally
                    {
                        if (is != null)
                        {
                            try {
                                is.close();
                            }
                            catch (Exception ignore)
                            { }
                        }
                    }
                }
                
                Trace.logInfo("BackupServerRegistration.registerBackupServer", "Return Result " + nResult );
                // Returned unchanged: 1 after success, any other byte value the primary sent, or
                // -1 for an empty reply.
                return nResult ; 
            }
            else if (nCode == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                Trace.logInfo("BackupServerRegistration.registerBackupServer",
                    "Return Result REGISTER_BACKUP_FAIL_PRIMARY_LOGIN_FAILED");
                // Codes 4, 10 and 11 correspond to 401, 505 and 404 from the primary, matching the
                // names in the log lines.
                return 4;
            }
            else if (nCode == HttpURLConnection.HTTP_VERSION)
            {
            	Trace.logInfo("BackupServerRegistration.registerBackupServer",
                "Return Result REGISTER_BACKUP_FAIL_VERSION_MISMATCH");
            	return 10;
            }
            else if (nCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
            	Trace.logInfo("BackupServerRegistration.registerBackupServer",
                "Return Result REGISTER_BACKUP_FAIL_NOT_FOUND");
            	return 11;
            }
        
        }
        catch (IOException ioe)
        {
            Trace.logError("BackupServerRegistration.registerBackupServer", 
                "Exception thrown, returning failure result", ioe );
            
            // On an IOException, the last HTTP error recorded by DSViewServerAuthentication is
            // mapped to the same codes as above; anything else falls through to 3.
            int nHttpError = DSViewServerAuthentication.getLastError();
            Trace.logInfo("BackupServerRegistration.registerBackupServer", 
					"Last HTTP Error Code is " + nHttpError );
            
            switch(nHttpError) {
            	case  HttpURLConnection.HTTP_UNAUTHORIZED : 
            		return 4;
            	case HttpURLConnection.HTTP_VERSION : 
            		return 10;
            	case HttpURLConnection.HTTP_NOT_FOUND : 
            		return 11;
            	default:
            	    // ok, we do nothing and return default error
            }
        }

        Trace.logInfo("BackupServerRegistration.registerBackupServer", "Return Default result REGISTER_BACKUP_FAIL_COULD_NOT_CONTACT_PRIMARY" );
        // Reached after an unhandled HTTP status or an unmapped IOException.
        return 3;
    }

}
