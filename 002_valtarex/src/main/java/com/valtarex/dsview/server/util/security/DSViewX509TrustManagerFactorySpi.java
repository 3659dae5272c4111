/*
 * JCA SPI behind the "AvctX509Trust" TrustManagerFactory algorithm. Keystore initialisation is
 * accepted and ignored, and parameter initialisation is refused. Each request for trust managers
 * returns a new one-element array holding a fresh DSViewX509TrustManager.
 */
package com.valtarex.dsview.server.util.security;

import com.valtarex.lib.debug.Trace;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

public class DSViewX509TrustManagerFactorySpi extends TrustManagerFactorySpi
{

    private static final String TRACE_CONTEXT = "DSViewX509TrustManagerFactorySpi";

    public DSViewX509TrustManagerFactorySpi()
    {
    }

    /**
     * The provider registration and the ssl default property both use this name, so they stay in
     * step.
     */
    public static String getAlgorithm() 
    {
        return "AvctX509Trust";
    }
    
    /**
     * TrustManagerFactory still requires init before getTrustManagers, so callers pass any
     * keystore, or null.
     */
    protected void engineInit(KeyStore keystore) throws KeyStoreException
    {
    }

    public TrustManager[] getTrustManagers() 
    {
       return engineGetTrustManagers();
    }

    protected void engineInit(ManagerFactoryParameters mgrparams) throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException(" AvctX509Trust does not use ManagerFactoryParameters"); 
    }

    protected TrustManager[] engineGetTrustManagers() 
    {           
        Trace.logInfo( TRACE_CONTEXT, " engineGetTrustManagers called " );
        // A new instance on each call means callers share no trust-manager state.
        X509TrustManager trustManager = new DSViewX509TrustManager();
        return new TrustManager[] { trustManager };
    }
 
}
