package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.SessionMonitor;
import com.valtarex.dsview.server.webservices.common.CommonResponseType;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.common.SessionHeaderType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.AuthenticateResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.LogoutResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationRequestType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationResponseType;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.apache.axis.MessageContext;

public class SessionMgmtServiceHelper {
	
	private static final Logger m_logger = Logger.getLogger("dsview.sdk.webservice");
	
    private static final String VERSION = "1.2";
    
	private static void updateCommonResponseTypeFields(CommonResponseType response)
    														throws RemoteException {
    	response.setVersion(VERSION);
    	response.setTimestamp(Calendar.getInstance());
    }
    
    public static GetVersionResponseType getVersion() throws RemoteException {
    	m_logger.finer("Processing SessionMgmt.getVersion() request.");
    	// Make sure everything is authenticated.
    	WebServiceHelper.checkAuthentication();

    	GetVersionResponseType response = new GetVersionResponseType();
    	updateCommonResponseTypeFields(response);
    	
    	return response;
    }
    
    public static AuthenticateResponseType authenticate() throws RemoteException {
    	m_logger.finer("Processing SessionMgmt.authenticate() request.");
    	// Make sure everything is authenticated.
    	WebServiceHelper.checkAuthentication();

    	AuthenticateResponseType response = new AuthenticateResponseType();
    	updateCommonResponseTypeFields(response);

    	return response;
    }
    
    public static LogoutResponseType logout() throws RemoteException {
    	m_logger.finer("Processing SessionMgmt.logout() request.");
    	// Make sure everything is authenticated.
    	WebServiceHelper.checkAuthentication();
    	
    	/*
    	 * At this point we need to obtain the session which is associated
    	 * with the request.  If there is no request then we have a real
    	 * problem and we should probably return a System Error.
    	 */
    	MessageContext context = MessageContext.getCurrentContext();
    	if (context == null) {
    		m_logger.fine("Unable to get current message context.");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	}
    	/*
    	 * At this point we want to get the SessionHeaderType associated with the
    	 * call.  If one does not exist and there was an authenticated request then
    	 * we have some more issues.  If this is the case, we simply return a system
    	 * error, as this should never happen.
    	 */
    	SessionHeaderType sessionHeader = (SessionHeaderType)
    								context.getProperty(WebServiceHelper.DSVIEW_SESSION_HEADER);
    	if (sessionHeader == null) {
    		m_logger.fine("Unable to get Session Header from message context.");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	}
    	// Now obtain the session associated to the header
    	HttpSession session = SessionMonitor.getSession(sessionHeader.getCredentials().getSessionId());
    	if (session == null) {
    		m_logger.fine("Unable to get session to invalidate.");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	}
    	/*
    	 * Invalidate the session, and clear the session id in the header
    	 * so that subsequent operations will use the current session
    	 */
    	session.invalidate();
    	sessionHeader.getCredentials().setSessionId(null);

    	LogoutResponseType response = new LogoutResponseType();
    	updateCommonResponseTypeFields(response);
    	
    	return response;
    }
    
    public static MutualAuthenticationResponseType mutualAuthentication(
    							MutualAuthenticationRequestType parameters)
    		throws RemoteException {

    	MutualAuthenticationResponseType mart = new MutualAuthenticationResponseType();
    	/*
    	 * If the request includes a certificate, then we verify it together with
    	 * the signature and set the authenticated element of the current session.
    	 * A failed verification results in a fault.
    	 */
    	String szCert = parameters.getCertificate();
    	if (szCert != null) {
    		processMutualAuthenticationResponse(szCert, parameters.getSignature(), mart);
    	}
    	/*
    	 * Now we need to generate the challenge nonce and sign the internal HTTPS
    	 * certificate, returning both to the caller.
    	 */
    	generateMutualAuthenticationChallenge(mart);
    	
    	return mart;
    }
    
    private static void processMutualAuthenticationResponse(String szCert, String szSig,
    										MutualAuthenticationResponseType mart)
    												throws RemoteException {
		/*
		 * The first case is that they return the cert to us which was used
		 * to authenticate against the application.  In this case we verify we know
		 * about the certificate, and we verify we have received a properly
		 * signed return value signed using the certificate.  This should
		 * include the nonce we previously sent
		 */
    	try {
    		byte[] abyCert = StringUtilities.decodeBase64(szCert);
			byte[] abySig = StringUtilities.decodeBase64(szSig);
    		X509Certificate appCert = (X509Certificate)CertificateFactory.getInstance("X509").
    							generateCertificate(new ByteArrayInputStream(abyCert));
    		/*
    		 * At this point we know we have a certificate.  This certificate may
    		 * not be the same as the one we know about in the DB so we need
    		 * to perform a few checks: the public key hashes must match and
    		 * the certificates must be equal.
    		 */
    		Iterator iter = Certificate.findAllByPublicKeyHash(
    				Certificate.createPublicKeyHash(appCert.getPublicKey())).iterator();
    		Certificate dbCert = null;
    		while (iter.hasNext()) {
    			dbCert = (Certificate)iter.next();
    			if (appCert.equals(dbCert.getX509Certificate())) {
    				// Found a match
    				break;
    			}
    			dbCert = null;
    		}
    		/*
    		 * At this point we should have a valid certificate which we recognize.
    		 * We now need to process one more step which is ensuring the challenged
    		 * response was properly signed.
    		 */
    		if (dbCert != null) {
    			Signature sig = Signature.getInstance("SHA1withRSA");
    			HttpSession sess = WebServiceHelper.getCurrentSession();
    			String szNonce = (String)sess.getAttribute("_webservice.auth.nonce");
    			sig.initVerify(appCert);
    			sig.update(StringUtilities.decodeBase64(szNonce));
    			if (sig.verify(abySig)) {
    				/*
        			 * At this point we have gotten good information about the
        			 * destination.  Simply get the owner of the certificate and
        			 * set it as the authenticated element.
        			 */
        			Object owner = dbCert.getAuthServer();
        			if (owner == null) owner = dbCert.getDSViewServer();
    				if (owner == null) owner = dbCert.getUnit();
    				if (owner == null) owner = dbCert.getUser();
    				if (owner == null) {
    					throw WebServiceHelper.createFault(FaultType.BadCredentials);
    				}
        			WebServiceHelper.setAuthenticatedElement(owner);
        			/*
        			 * Successfully logged in 
        			 */
        			return;
    			} else {
    				/*
    				 * The part which was transmitted was incorrect
    				 */
    				throw WebServiceHelper.createFault(FaultType.BadCredentials);
    			}
    		} else {
    			/*
    			 * We didn't have the certificate
    			 */
				throw WebServiceHelper.createFault(FaultType.BadCredentials);
    		}
    	} catch (SQLException sqle) {
    		m_logger.fine("Error Obtaining App Certs from DB");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	} catch (NoSuchAlgorithmException nsae) {
    		m_logger.fine("Error obtaining algorithm!");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	} catch (CertificateException ce) {
    		m_logger.fine("Error decoding Certificate!");
    	} catch (InvalidKeyException ike) {
    		m_logger.fine("Obtained bad public Key!");
    	} catch (ExceptionInvalidArgument eia) {
    		m_logger.fine("Error Cert of Sig values were not Base64!");
    	} catch (SignatureException se) {
    		m_logger.fine("Error verifying signature!");
    	}
		/*
		 * Something has gone wrong while verifying the certificate or
		 * signature, so the caller is not authenticated.
		 */
    	throw WebServiceHelper.createFault(FaultType.BadCredentials);
    }
    
    private static void generateMutualAuthenticationChallenge(
    							MutualAuthenticationResponseType mart)
    									throws RemoteException {
    	// Need to generate a nonce to return with the signature
    	HttpSession sess = WebServiceHelper.getCurrentSession();
    	String szNonce = (String)sess.getAttribute("_webservice.auth.nonce");
    	if (szNonce == null) {
    		try {
    			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
    			byte[] abyBuff = new byte[64];
    			sr.nextBytes(abyBuff);
    			szNonce = StringUtilities.encodeAsBase64(abyBuff);
    			sess.setAttribute("_webservice.auth.nonce", szNonce);
    		} catch (NoSuchAlgorithmException nsae) {
    			m_logger.fine("Error Generating Nonce Value!");
    			throw WebServiceHelper.createFault(FaultType.SystemError);
    		} 
    	}
    	mart.setNonce(szNonce);
    	/*
    	 * At this point we simply return the certificate and signed value
    	 * in an effort to provide our caller with a mechanism to know if they
    	 * are authenticating with the proper server.  Of course the use of the
    	 * SSL protocol could largely be seen as this
    	 */
    	try {
    		X509Certificate https = HttpsConfiguration.instance().getCertificateChain()[0];
    		byte[] abyEncCert = https.getEncoded();
			Signature sig = Signature.getInstance("SHA1withRSA");
			Certificate dsviewSysCert = Certificate.findByOwner((DSViewServer)null);
			sig.initSign(dsviewSysCert.getPrivateKey());
			sig.update(abyEncCert);
			byte[] abySig = sig.sign();
			mart.setSignature(StringUtilities.encodeAsBase64(abySig));
    	} catch (NoSuchAlgorithmException nsae) {
    		m_logger.fine("Error Generating Cert Signature!");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	} catch (CertificateEncodingException cee) {
    		m_logger.fine("Error Decoding HTTPS Certificate!");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	} catch (InvalidKeyException ike) {
    		m_logger.fine("Error Obtaining System Key!");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	} catch (SignatureException se) {
    		m_logger.fine("Error Signing Cert!");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	} catch (SQLException sqle) {
    		m_logger.fine("Error Obtaining System Cert!");
			throw WebServiceHelper.createFault(FaultType.SystemError);
    	}
    }
}
