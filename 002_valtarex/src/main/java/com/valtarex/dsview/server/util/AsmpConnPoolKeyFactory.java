package com.valtarex.dsview.server.util;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpKey;
import com.google.inject.Inject;

import java.security.cert.X509Certificate;
import java.sql.SQLException;

public class AsmpConnPoolKeyFactory
{
    @Inject
    protected static TransactionManager tranz;
    
    private static final String TRACE_CONTEXT = "AsmpConnPoolKeyFactory";
    
    private AsmpConnPoolKeyFactory() 
    {
    }

    /**
     * Build a AsmpKey key for authenticating a Device with DSView side pool information
     */
    public static AsmpKey createKey(Unit unit)
    {
        try
        {
            return createKey(tranz, unit); 
        }
        catch (Exception sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get database connection", sqlException);
            return createGlobalKey(unit);
        }
    }
    
    /**
     * Build a AsmpKey key for authenticating a Device with DSView side pool information
     */
    public static AsmpKey createKey(TransactionManager tzm, Unit unit)
    {        
        X509Certificate x509certUnit = null;
        X509Certificate x509certDSView = null;
        com.valtarex.dsview.server.model.Certificate unitCert = null;
        com.valtarex.dsview.server.model.Certificate dsviewSysCert = null;
        
        try
        {
            // retrieve the certificate info
            dsviewSysCert = com.valtarex.dsview.server.model.Certificate.findByOwner(tzm, (DSViewServer)null);
            unitCert = unit.getCertificate(tzm);
            
            // if we have no certificate information, we fall back to the global certs
            if ((unitCert == null) || (dsviewSysCert == null))
            {
                Trace.logInfo(TRACE_CONTEXT, "No Certificate info for unit or DSView System");
                return createGlobalKey(unit);
            }
            else
            {            
                // convert to X509 objects
                x509certUnit = unitCert.getX509Certificate();
                x509certDSView = dsviewSysCert.getX509Certificate();
            }
        }
        catch (SQLException sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get certificate information", sqlException);
            return createGlobalKey(unit);
        }
        
        // construct the asmp key
        AsmpKey asmpKey = new AsmpKey(unit.getIpAddress(), dsviewSysCert
                                      .getPrivateKey(), x509certDSView, x509certUnit);

        return asmpKey;
    }
    
    /**
     * Build an Asmp key for authenticating a Device using credentials (i.e. user and password)
     * @param unit
     * @param szUsername user name
     * @param szPassword password
     */
    public static AsmpKey createKey(Unit unit, String szUsername, String szPassword)
    {
        // construct the asmp key
        AsmpKey asmpKey = new AsmpKey(unit.getIpAddress(), szUsername, szPassword);

        return asmpKey;
    }
    
    /**
     * Build a AsmpKey key for authenticating a Device with the global sys admin dsview certificate
     */
    public static AsmpKey createGlobalKey(Unit unit)
    {
        return createGlobalKey(unit.getIpAddress());        
    }       
    
    public static AsmpKey createGlobalKey(String szAddress)
    {
        // generate key based on global certificates
        AsmpKey asmpKey = new AsmpKey(szAddress, DSViewGlobalCertificates.getGlobalDSViewSystemPrivateKey(), DSViewGlobalCertificates.getGlobalDSViewSystemCertificate(), DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate());        
        
        return asmpKey;
    }
}
