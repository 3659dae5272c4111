/*
 * Decides whether a server certificate chain seen during a TLS handshake is accepted.
 * checkServerTrusted rejects a null chain, then verifyServerTrusted tries three sources in turn:
 * the certificate table, the global appliance certificate and the property table. It returns on
 * the first match and otherwise, or on a SQLException, throws CertificateException, which fails
 * the handshake.
 */
package com.valtarex.dsview.server.util.security;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.PropertyTable;
import com.valtarex.dsview.server.util.DSViewGlobalCertificates;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public class DSViewX509TrustManager implements X509TrustManager
{

	@Inject
	protected TransactionManager transaction;

	private static final String TRACE_CONTEXT = "PluginX509TrustManager";

	public DSViewX509TrustManager()
	{
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		// An empty array means no issuer hints are offered to the peer.
		return ( new X509Certificate[0]);
	}

	public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException
	{

		// null impl call by the client side

	}

	public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException
	{

		Trace.logInfo( TRACE_CONTEXT, " authType = " + authType );
		Trace.logInfo( TRACE_CONTEXT, " chain == null ? " + ( chain == null ) );
		if( chain != null )
		{

			Trace.logInfo( TRACE_CONTEXT, " certs size == " + chain.length );
			// An empty chain is passed through; the lookups below decide it.
			verifyServerTrusted( chain );
		}
		else
		{
			throw new CertificateException( " no cert found " );
		}

	}

	private void verifyServerTrusted( X509Certificate[] certs ) throws CertificateException
	{
		Trace.logInfo( TRACE_CONTEXT, " verifyServerTrusted certs = " + certs );

		// Returning normally from any branch is what JSSE treats as trusted, so the order fixes
		// which source settles a chain first.
		try
		{
			// search certificate table
			List matchList = Certificate.searchX509CertificateChain( certs );
			if( matchList != null && matchList.size() > 0 ){
				return;
			}
			
			// search the global certificate 
			if ( isGlobalCertificate( certs )){
				return ;
			}
			
			// search the property table
			matchList = PropertyTable.searchX509CertificateChain( certs );
			if( matchList != null && matchList.size() > 0 ){
				return;
			}

		}
		catch( SQLException sqle )
		{
			// The interface only allows CertificateException, so database errors are wrapped and
			// the handshake fails.
			throw new CertificateException( "DSView Database failure." );
		}
		throw new CertificateException( "Can't varify certificate" );
	}
	
	/**
	 * Check if the ceritificate is the global or not
	 */
	private boolean isGlobalCertificate( X509Certificate[] certs ){
		X509Certificate globalCert = DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate();
		if ( certs != null && globalCert != null ){
			for ( int i = 0 ; i < certs.length; i++ ){
				X509Certificate aCert = certs[i];
				if ( aCert.equals( globalCert ) ){
					if ( !isChainSignedUpTo( certs, i ) ){
						return false;
					}
					Trace.logInfo(TRACE_CONTEXT, "A global certificate found.");
					return true;
				}
			}
		}
		return false;
		
	}

	/**
	 * Check that each certificate below the given index is signed by the next one in the chain.
	 */
	public static boolean isChainSignedUpTo( X509Certificate[] certs, int index ){
		try {
			for ( int j = 0; j < index; j++ ){
				certs[j].verify( certs[j + 1].getPublicKey() );
			}
			return true;
		} catch ( GeneralSecurityException e ){
			return false;
		}
	}

}
