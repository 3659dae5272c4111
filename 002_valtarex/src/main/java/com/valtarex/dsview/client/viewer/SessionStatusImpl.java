/*
 * Turns an XML session response element into a SessionStatus: status code, flag bytes, base64
 * certificates, a PKCS#8 private key, user name, channel ports and the address to connect to. All
 * parsing is done in the constructor, and the getters only return the stored fields. A channel
 * whose type is "video" fills the video fields and any other channel fills the main ones. A
 * proxy-id on a non-video channel marks the session as proxied. Malformed numbers, certificates or
 * keys are logged and leave defaults or null, but an unresolvable host throws RuntimeException.
 */
package com.valtarex.dsview.client.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Implements a SessionStatus object based on the response from the m-a
 * 
 */
public class SessionStatusImpl implements SessionStatus, ViewerConstants
{
    private int                 m_nSessionStatusCode;           // Session status code from the response.
    private byte                m_byConnectPossibilities;       // Connect possibilities from the response.
    private byte                m_bySpecialRights;              // Special rights from the response.
    private X509Certificate     m_adsapCert;                    // Certificate for ADSAP.
    private PrivateKey          m_adsapKey;                     // Private key for ADSAP.
    private X509Certificate     m_maCert;                       // X509 certificate for MA.
    private String              m_connectedUserName;            // UserName (from session record).
    private InetAddress         m_ipAddress;                    // Ip address to connect to.
    private boolean             m_bProxied;                     // Is this request to the proxy server or directly to the MA.
    private int                 m_nPort;                        // Port to connect to. 
    private boolean             m_bEncrypted;                   // Is the connection SSL'ed.
    private long                m_lProxySessionId;              // Proxy session id.

    private int                 m_nPortVideo;                   // Video Port to connect to. 
    private boolean             m_bVideoEncrypted;              // Is video Stream SSL'ed.
    private long                m_lProxySessionIdVideo;         // Proxy session id for the video channel.

    private boolean             m_bHasApcp;                     // Set when the response reports has-apcp. 

    /**
     * szServerAddr is used only when a main channel carries a proxy-id; otherwise the address
     * comes from the response.
     */
    public SessionStatusImpl(String szServerAddr, Element element)
    {
        // Defaults to 5 when the status element is missing or is not an integer.
        m_nSessionStatusCode = getInt(element, "status",    5);
        // True only for exactly 1: "1" gives true, while "2" or a missing element gives false.
        m_bHasApcp           = getInt(element, "has-apcp",  0) == 1;
        
        // The cast keeps only the low 8 bits, so a value of 300 is stored as 44.
        m_byConnectPossibilities = (byte) getInt(element, "connect-possibilities", 0);
        m_bySpecialRights        = (byte) getInt(element, "special-rights",        0);

        //Get Session Certificate
        String szTmp = XmlHelper.getChildValue(element, "session-cert");
        
        if (szTmp != null)
        {
            m_adsapCert = getCert(szTmp.trim());
        }
        
        // Get Session Key
        szTmp = XmlHelper.getChildValue(element, "session-private-key");
        
        if (szTmp != null)
        {
            // The key is decoded only when the session certificate parsed, because the key
            // algorithm comes from that certificate's public key; otherwise the key stays null.
            if (m_adsapCert != null)
            {        
                m_adsapKey = getKey(m_adsapCert, szTmp.trim());
            }
        }
        
        // Build MA Cert
        szTmp = XmlHelper.getChildValue(element, "ma-cert");
        
        if (szTmp != null)
        {
            m_maCert = getCert(szTmp.trim());
        }        
        
        // The "" prefix makes sure trim is never called on a null reference.
        m_connectedUserName = "" + XmlHelper.getChildValue(element, "username");
        m_connectedUserName = m_connectedUserName.trim();
        
        // Becomes true only when a non-video channel carries a proxy-id.
        m_bProxied = false;
        
        // Read channel info
        Iterator iter = XmlHelper.getChildElements(element, "channel").iterator();
        // Each channel overwrites earlier values of the same kind, so with several main or several
        // video channels the last one wins.
        while (iter.hasNext())
        {
//          get channel info for the video channel
            Element channel = (Element) iter.next();
            // getAttribute returns an empty string for a missing attribute, so an untyped channel
            // is treated as the main channel.
            if(channel.getAttribute("type").equals("video")){
                
                // -1 marks a missing or non-numeric port.
                m_nPortVideo = getInt(channel, "port", -1);

                String szEncrypted = "" + XmlHelper.getChildValue(channel, "encrypted");
                // Only "true", in any case and with surrounding blanks trimmed, counts; any other
                // text or a missing element gives false.
                m_bVideoEncrypted = szEncrypted.trim().equalsIgnoreCase("true");

                szTmp = XmlHelper.getChildValue(channel, "proxy-id");
                if (szTmp != null)
                {
                    // A video proxy id does not set m_bProxied. A non-numeric value throws
                    // NumberFormatException out of the constructor.
                    m_lProxySessionIdVideo = Long.parseLong(szTmp.trim());
                }
                
            }else{
                m_nPort = getInt(channel, "port", -1);
    
                String szEncrypted = "" + XmlHelper.getChildValue(channel, "encrypted");
                m_bEncrypted = szEncrypted.trim().equalsIgnoreCase("true");
    
                szTmp = XmlHelper.getChildValue(channel, "proxy-id");
                if (szTmp != null)
                {
                    m_lProxySessionId = Long.parseLong(szTmp.trim());
                    m_bProxied        = true;
                }
            }
        }

        try
        {
            // Proxied traffic goes to the server the request was sent to; a direct session uses
            // the address the response names. When a direct response has no address element,
            // m_ipAddress stays null.
            if (m_bProxied)
            {
                m_ipAddress = InetAddress.getByName(szServerAddr);
            }
            else
            {
                String szAddr = XmlHelper.getChildValue(element, "address");
                if (szAddr != null)
                {
                    m_ipAddress = InetAddress.getByName(szAddr.trim());
                }
            }
        }
        catch (UnknownHostException uhe)
        {
            // A failed lookup aborts construction, so no half-built status is returned.
            throw new RuntimeException(uhe);
        }
    }
    
    @Override
    public int getSessionStatusCode()
    {
        return m_nSessionStatusCode;
    }
    
    public byte getConnectPossibilities()
    {
        return m_byConnectPossibilities;    
    }
    
    @Override
    public InetAddress getIpAddress()
    {
        return m_ipAddress;
    }
    
    @Override
    public int getPort()
    {
        return m_nPort;
    }

    public int getPortVideo()
    {
        return m_nPortVideo;
    }
    
    public boolean isEncrypted()
    {
        return m_bEncrypted;
    }

    public boolean isVideoEncrypted()
    {
        return m_bVideoEncrypted;
    }
    
    @Override
    public boolean isProxied()
    {
        return m_bProxied;
    }

    public boolean hasApcp()
    {
        return m_bHasApcp;
    }

    @Override
    public long getProxySessionId()
    {
        return m_lProxySessionId;
    }

    public long getProxySessionIdVideo()
    {
        return m_lProxySessionIdVideo;
    }

    @Override
    public byte getSpecialRights()
    {
        return m_bySpecialRights;     
    }
    
    @Override
    public X509Certificate getAdsapCert()
    {
        return m_adsapCert;
    }
    
    @Override
    public PrivateKey getAdsapKey()
    {
        return m_adsapKey;
    }

    @Override
    public X509Certificate getMACert()
    {
        return m_maCert;
    }
    
    public String getConnectedUserName()
    {
        return m_connectedUserName;
    }
    
    /**
     * Decodes the base64 text and parses the bytes as an X.509 certificate; on bad base64 or a bad
     * certificate it logs the error and returns null.
     */
    private X509Certificate getCert(String szCert)
    {
        try
        {
            byte[] abyCert = StringUtilities.decodeBase64(szCert);
            
            ByteArrayInputStream      bais = new ByteArrayInputStream(abyCert);  
            CertificateFactory        cf   = CertificateFactory.getInstance("X509");
            
            return (X509Certificate) cf.generateCertificate(bais);
        }
        catch (CertificateException ce)
        {
            Trace.logError("SessionStatusImpl:getCert", "Could Not Decode Cert", ce);
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError("SessionStatusImpl:getCert", "Invalid Base64", eia);
        }
        
        return null;
    }
    
    private PrivateKey getKey(X509Certificate cert, String szKey)
    {
        try
        {
            // The certificate's key algorithm selects the KeyFactory, so an RSA certificate needs
            // an RSA key in PKCS#8 form.
            String szAlg = cert.getPublicKey().getAlgorithm();
            
            KeyFactory kf = KeyFactory.getInstance(szAlg);
            
            byte[]                  abyKey = StringUtilities.decodeBase64(szKey);
            PrivateKey              key    = kf.generatePrivate(new PKCS8EncodedKeySpec(abyKey));
            
            return key;
        }
        catch (NoSuchAlgorithmException nsae)
        {
            Trace.logError("SessionStatusImpl:getCert", "No Such Algorithm", nsae);
        }
        catch (InvalidKeySpecException ikse)
        {
            Trace.logError("SessionStatusImpl:getCert", "Invalid Key Spec", ikse);
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError("SessionStatusImpl:getCert", "Invalid Base64", eia);
        }
        
        // Reached only after a logged failure, leaving the session key null.
        return null;
    }
    
    /**
     * Parses the trimmed child text, so " 42 " gives 42. A missing child makes trim throw
     * NullPointerException, which returns nDefault silently. Text such as "abc" is logged and also
     * returns nDefault.
     */
    private int getInt(Element element, String szKey, int nDefault)
    {
        try
        {
            return Integer.parseInt(XmlHelper.getChildValue(element, szKey).trim());
        }
        catch (NullPointerException npe)
        {
            // missing element: fall back to the default
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError("SessionStatusImpl:geInt", "Bad Element Value. Was not an Int: " + XmlHelper.getChildValue(element, szKey), nfe);
        }

        return nDefault;
    }
}
