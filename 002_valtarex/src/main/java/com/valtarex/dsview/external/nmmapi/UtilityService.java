/*
 * Groups helpers for key pairs and X.509 certificates, localized resource strings, a PCI cache
 * compliance flag, and Base64 conversion.
 */
package com.valtarex.dsview.external.nmmapi;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;

public interface UtilityService 
{
    /**
     * Only this method and decodeBase64 declare DSViewException; the other helpers have no checked
     * failure path.
     */
    public X509Certificate generateSignedCertificate(String ipAddress, 
            KeyPair keyPair, Map serialNumber) 
        throws DSViewException;

    public KeyPair generateKeyPair();

    /**
     * Overload that takes an explicit key size, which the no-argument form leaves to the
     * implementation.
     */
    public KeyPair generateKeyPair(int keysize);

    public String getResource(String szToken);

    /**
     * Same token lookup, with an explicit Locale.
     */
    public String getResource(String szToken, Locale lcl);
    
    public boolean isSystemPCICacheCompliant();
    
    /**
     * Turns a certificate array into bytes; getX509CertificateChain goes from bytes to an array,
     * and the single-certificate methods do the same for one certificate.
     */
    public byte[] translateX509CertificateChain(X509Certificate[] chain);
    
    public byte[] translateOneCertificateToByteArray(X509Certificate certificate);
    
    public X509Certificate[] getX509CertificateChain(byte[] chain);
    
    public X509Certificate getAX509Certificate(byte[] certificate);
    
    public String encodeAsBase64(byte[] data);
    
    public byte[] decodeBase64(String str) 
        throws DSViewException;
}
