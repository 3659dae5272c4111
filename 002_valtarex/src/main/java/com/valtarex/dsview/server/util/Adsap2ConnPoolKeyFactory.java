package com.valtarex.dsview.server.util;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.task.DisableSecureTaskDelegate;
import com.valtarex.dsview.server.task.EnableSecureTaskDelegate;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.adsap2.Adsap2Key;
import com.google.inject.Inject;

import java.security.cert.X509Certificate;
import java.sql.SQLException;

public class Adsap2ConnPoolKeyFactory
{
    @Inject
    protected static TransactionManager tranz;
    
    private static final String TRACE_CONTEXT = "Adsap2ConnPoolKeyFactory";
    
    private Adsap2ConnPoolKeyFactory() 
    {
    }

    /**
     * Build a Adsap2Key key for authenticating a Device with DSView side pool information
     */
    public static Adsap2Key createKey(Unit unit)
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
     * Build a Adsap2Key key for authenticating a Device with DSView side pool information
     */
    public static Adsap2Key createKey(TransactionManager tzm, Unit unit)
    {        
        X509Certificate x509certUnit = null;
        X509Certificate x509certDSView = null;
        com.valtarex.dsview.server.model.Certificate unitCert = null;
        com.valtarex.dsview.server.model.Certificate dsviewSysCert = null;
        
        // The unit certificate is ignored during secure mode or a secure enable/disable, so the
        // global key is used and the remote end is not verified.
        try
        {
            // retrieve the certificate info
            dsviewSysCert = com.valtarex.dsview.server.model.Certificate.findByOwner(tzm, (DSViewServer)null);
            unitCert = unit.getCertificate(tzm);
            
            // If in secure operation mode, use global certs (i.e. do not verify remote)
            if (UnitHelper.m_bSecureModeOperation)
            {
                unitCert = null;
            }
            
            // When enabling/disabling secure, use global certs (i.e. do not verify remote)
            if (EnableSecureTaskDelegate.m_bSecureEnableOperation || DisableSecureTaskDelegate.m_bSecureDisableOperation)
            {
                unitCert = null;
            }
            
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
        
        // construct the adsap2 key
        Adsap2Key adsap2Key = new Adsap2Key(unit.getIpAddress(), dsviewSysCert
        		.getPrivateKey(), x509certDSView, x509certUnit);
        
        return adsap2Key;
    }
    
    /**
     * Build a Adsap2Key key for authenticating a Device with the global sys admin dsview certificate
     */
    public static Adsap2Key createGlobalKey(Unit unit)
    {
        return createGlobalKey(unit.getIpAddress());        
    }       
    
    public static Adsap2Key createGlobalKey(String szAddress)
    {
        // generate key based on global certificates
        Adsap2Key adsap2Key = new Adsap2Key(szAddress, DSViewGlobalCertificates.getGlobalDSViewSystemPrivateKey(), DSViewGlobalCertificates.getGlobalDSViewSystemCertificate(), DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate());        
        
        return adsap2Key;
    }
}
