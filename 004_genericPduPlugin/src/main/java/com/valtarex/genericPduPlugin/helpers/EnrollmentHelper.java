/*
 * Enrolls one managed unit, described by an entity map whose address, name and oid are read once
 * at construction. Security mode and trap destination are set through the unit's NMM "Enrollment"
 * feature, by looking up a named operation and calling its enroll method. Certificates are set or
 * cleared over ADSAP2 with a client borrowed from a shared pool, unless the global
 * "UseUserNamePassword" property is true. Auth server entries that equal the connection's host
 * address are zeroed through ASMP MIB access. The map returned by setCertificates uses the same
 * "AvctUnitCertificate" key that getApplianceCert reads from the entity map.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.GlobalPropertiesInterface;
import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.PluginProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2ConnectionPool;
import com.valtarex.protocols.adsap2.Adsap2Key;
import com.valtarex.protocols.adsap2.Adsap2StatusReply;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This class provides helper functions to support enrollment of PDU's.
 */
public class EnrollmentHelper implements GlobalPropertiesInterface
{
    /**
     * Context tag passed to every Trace call in this class.
     */
    private static final String TRACE_CONTEXT = "EnrollmentHelper";
    public static final Integer TRUSTALL_VALUE = new Integer(1);
    public static final Integer SECURE_VALUE = new Integer(2);
    /**
     * The IP address assigned to the unit
     */
    protected String m_ipAddress;

    /**
     * The name assigned to the unit
     */
    protected String m_unitName;

    /**
     * Whether the provisioner is secure.
     */
    protected boolean m_bSecure;

    /**
     * The unique identifier for the unit.
     */
    protected Long m_unitOid;

    /**
     * The DSView API interface to use for the helper functions.
     */
    protected DSViewInterface m_dsIface;

    /**
     * Raw entity map from the constructor; clearAuthServers opens its ASMP connection with it and
     * getApplianceCert reads the unit certificate from it.
     */
    protected Map m_entityMap;

    /**
     * Unit model built from the entity map; its NMM supplies the Enrollment feature used by
     * setSecurityMode and setTrapDestination.
     */
    protected Unit m_unit;

    /** An unused IP address */
    protected String m_szUnusedAddress = null;

    /**
     * Static, so it is shared by all instances and reassigned by every constructor;
     * setCertificates and clearCertificates read "UseUserNamePassword" from it.
     */
    private static PluginProperties m_glbProps; // glb properties

    /**
     * Private so that no instance can exist without an entity map.
     */
    private EnrollmentHelper()
    {
    }

    /**
     * Creates an instance of the EnrollmentHelper class for the specified unit.
     *
     * @param iface The DSView API Interface to use for the helper functions.
     * @param entityMap The unit for which provisioning is to be performed.
     * @param bSecure True if the provisioner is a secure provisioner.
     */
    public EnrollmentHelper(DSViewInterface iface, Map entityMap, boolean bSecure) throws NmmOperationException
    {
        m_dsIface = iface;

        // The casts fail with ClassCastException if these entries have other types; a missing key
        // leaves the field null.
        m_ipAddress = (String)entityMap.get("AvctAddress");
        m_unitName = (String)entityMap.get("AvctName");
        m_unitOid = (Long)entityMap.get("AvctOid");
        m_bSecure = bSecure;
        m_entityMap = entityMap;
        m_unit=new Unit(entityMap);
        // Refreshed on every construction, so the static field holds the global properties before
        // any method reads it.
        m_glbProps =PluginGlobalProperties.getInstance();
    }

    /**
     * Creates an instance of the EnrollmentHelper class for the specified unit
     *
     * @param iface The DSView API Interface to use for the helper functions.
     * @param entityMap The unit for which provisioning is to be performed.
     */
    public EnrollmentHelper(DSViewInterface iface, Map entityMap) throws NmmOperationException
    {
        // Defaults the provisioner to non-secure.
        this(iface, entityMap, false);
    }

    public void updateCerts(Map certsMap)
    {
        // Forwards the certificate map to the unit model only; m_entityMap is not changed here.
        m_unit.updateCerts(certsMap);        
    }
    
    /**
     * Sets the security mode on the unit.
     *
     * @param bSecure Set to true if secure mode to be set.
     */
    public void setSecurityMode(boolean bSecure) throws DSViewException, NmmOperationException
    {
        // A missing Enrollment feature ends in the exception further down, not a
        // NullPointerException.
        EnrollmentFeatureInterface efi = (EnrollmentFeatureInterface)m_unit.getNmm().getFeatureInterface("Enrollment");
        if(null != efi)
        {
            EnrollmentOperationInterface eoi = efi.getOperation("SecureModeOperation");
            // The properties are fetched before the operation is null-checked and passed to enroll
            // unchanged.
            Properties props = efi.getOperationProperties("SecureModeOperation");
            if(null!=eoi)
            {
                // The requested mode is passed as the operation's boolean argument.
                eoi.enroll(m_unit, bSecure, props);
            }
            else
            {
                throw new DSViewException("Unable to find set security mode for "+m_ipAddress);
            }
        }
        else
        {
            throw new DSViewException("Unable to find Enrollment interface for "+m_ipAddress);
        }           
    }

    /**
     * Sets the certificates on the unit.
     */
    public Map setCertificates() throws DSViewException
    {
        // On a normal return this map holds both certificate entries, because every status other
        // than 0 or 260 throws.
        Map retMap=new HashMap();
        DSViewCertHelper certHelper = new DSViewCertHelper();
        // The global DSView certificate and key are what authenticate the ADSAP2 session, through
        // adsap2Key below.
        X509Certificate x509GlobalDSViewCert = certHelper.getDSViewGlobalCertificate();
        PrivateKey dsviewGlobalPrivateKey = certHelper.getDSViewGlobalPrivateKey();
        UtilityService utilService = m_dsIface.getUtilityService();
        // A fresh key pair is made on every call, and the utility service signs a certificate for
        // the unit name with it.
        KeyPair keyPair = utilService.generateKeyPair();
        X509Certificate x509ApplianceCertificate = utilService.generateSignedCertificate(m_unitName, keyPair, null);
        PrivateKey privateApplianceKey = keyPair.getPrivate();
        boolean bForceAuthServer = true;
        // The same key is used to borrow the client and to give it back in finally.
        Adsap2Key adsap2Key = new Adsap2Key(m_ipAddress, dsviewGlobalPrivateKey, x509GlobalDSViewCert, DSViewCertHelper.getGlobalDSViewApplianceCertificate());
        Adsap2Client adsap2Client = null;
        Adsap2StatusReply reply = null;

        try
        {
            int nStatus = -1;
            // With UseUserNamePassword set no ADSAP2 exchange takes place; the status is forced to
            // 0, so the newly generated certificate and key are returned without being sent.
            if(!m_glbProps.getBoolean("UseUserNamePassword",false))
            {
                adsap2Client = (Adsap2Client)Adsap2ConnectionPool.getInstance().borrowObject(adsap2Key);
                // Sends the DSView certificate together with the new appliance certificate and its
                // private key; the reply status decides what is returned.
                reply = adsap2Client.setCertificates(certHelper.getDSViewCertificate(), x509ApplianceCertificate, privateApplianceKey);
                nStatus = reply.getStatus();
            }
            else
            {
                nStatus=0;
            }

            // 0 = success, 260 = unit already in TrustAll mode
            if(nStatus != 0 && nStatus != 260)
            {
                Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate. [" + nStatus + "]");
                throw new DSViewException();
            }
            else if(nStatus == 260)
            {
                // On 260 the returned pair is replaced by the global appliance certificate and
                // private key instead of the generated ones.
                if(bForceAuthServer)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Unit [" + m_unitName + "] in TrustAll Mode");
                    x509ApplianceCertificate = DSViewCertHelper.getGlobalDSViewApplianceCertificate();
                    privateApplianceKey = DSViewCertHelper.getGlobalDSViewAppliancePrivateKey();
                    bForceAuthServer = false;
                }
            }
            if(nStatus==0 || nStatus==260)
            {
                retMap.put("AvctUnitCertificate",x509ApplianceCertificate);
                retMap.put("AvctUnitCertificatePrivateKey",privateApplianceKey);
            }
        }
        catch(IOException ioException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate.");
            throw new DSViewException(ioException);
        }
        catch(ExceptionRequestFailed erfException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate.");
            throw new DSViewException(erfException);
        }
        catch(Exception e)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate.");
            throw new DSViewException(e);
        }
        finally
        {
            // The pool return is wrapped so that its failure is only logged and cannot hide an
            // exception from the try block.
            try
            {
                Adsap2ConnectionPool.getInstance().returnObject(adsap2Key, adsap2Client);
            }
            catch(Exception e)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to return ADSAP2 Connection to pool");
            }
            // Both the ADSAP2 and ASMP pools are asked to clear this unit's address after every
            // attempt, whether it succeeded or failed.
            Adsap2ConnectionPool.clearByAddress(m_ipAddress);
            AsmpConnectionPool.clearByAddress(m_ipAddress);
        }
        return retMap;
    }

    /**
     * Sets the trap destination on the unit.
     *
     * @param bForce Passed on to the trap destination operation.
     */
    public void setTrapDestination(boolean bForce) throws DSViewException, NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT,"Performing setTrapDestination() of operation.");
        EnrollmentFeatureInterface efi = (EnrollmentFeatureInterface)m_unit.getNmm().getFeatureInterface("Enrollment");
        if(null != efi)
        {
            EnrollmentOperationInterface eoi = efi.getOperation("TrapDestinationOperation");
            Properties props = efi.getOperationProperties("TrapDestinationOperation");
            if(null!=eoi)
            {
                eoi.enroll(m_unit, bForce, props);
            }
            else
            {
                throw new DSViewException("Unable to find set trap destination for "+m_ipAddress);
            }
        }
        else
        {
            throw new DSViewException("Unable to find Enrollment interface for "+m_ipAddress);
        }           
    }

    /**
     * Clears the certificates on the unit.
     */
    public void clearCertificates() throws DSViewException
    {
        DSViewCertHelper certHelper = new DSViewCertHelper();
        // Uses the DSView system certificate and key, not the global ones that setCertificates
        // uses.
        X509Certificate dsviewSystemCert = certHelper.getDSViewCertificate();
        PrivateKey dsviewSystemPrivateKey = certHelper.getDSViewPrivateKey();
        boolean bForceAuthServer = true;
        // The appliance certificate is the unit's own if the entity map holds one, and otherwise
        // the global appliance certificate.
        Adsap2Key adsap2Key = new Adsap2Key(m_ipAddress, dsviewSystemPrivateKey, dsviewSystemCert, getApplianceCert());
        Adsap2Client adsap2Client = null;
        Adsap2StatusReply reply = null;

        try
        {
            // As in setCertificates, nothing is sent when UseUserNamePassword is set; failure
            // shows up only as an exception from borrowing or from the call.
            if(!m_glbProps.getBoolean("UseUserNamePassword",false))
            {
                adsap2Client = (Adsap2Client)Adsap2ConnectionPool.getInstance().borrowObject(adsap2Key);
                reply = adsap2Client.clearCertificates();
            }
        }
        catch(IOException ioException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to clear certificate.");
            throw new DSViewException(ioException);
        }
        catch(ExceptionRequestFailed erfException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to clear certificate.");
            throw new DSViewException(erfException);
        }
        catch(Exception e)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to clear certificate.");
            throw new DSViewException(e);
        }
        finally
        {
            try
            {
                Adsap2ConnectionPool.getInstance().returnObject(adsap2Key, adsap2Client);
            }
            catch(Exception e)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to return ADSAP2 Connection to pool");
            }
            Adsap2ConnectionPool.clearByAddress(m_ipAddress);
            AsmpConnectionPool.clearByAddress(m_ipAddress);
        }
    }

    /**
     * Clears the auth server on the unit.
     */
    public void clearAuthServers() throws DSViewException
    {
        // Column name for units whose MIB major version is below 4.
        String szAddressOid = "dsrAuthServerAddressTableIpAddress";
        // Values written over a matching entry: the IPv4 form or the IPv6 form, picked by the type
        // of the host address.
        String szUnusedAddressValue = "0.0.0.0";
        String szUnusedIPv6AddressValue = "0:0:0:0:0:0:0:0";
        PluginAsmpConnection conn = new PluginAsmpConnection();
        try
        {
            conn.openConnection(m_entityMap);
            // The connection's host address is the value each table entry is compared against.
            String szAuthServerAddress = conn.getHostAddress();
            // Resolved only so that instanceof below can tell IPv4 from IPv6.
            InetAddress inetA = InetAddress.getByName(szAuthServerAddress);

            // get major and minor mib version numbers
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            Integer majorValue = (Integer) ama.get("dsrMibMajorVersion");
            Integer minorValue = (Integer) ama.get("dsrMibMinorVersion");

            // For example, major version 3 keeps the IpAddress column, while 4 or above switches
            // to the InetAddress column, which takes string values.
            if (majorValue.intValue() >= 4)
                szAddressOid = "dsrAuthServerAddressTableInetAddress";

            AsmpMibAccess access = new AsmpMibAccess(conn.getAsmpSession());
            // The "[]" suffix reads the whole column as a MibMap whose keys are appended to the
            // column name to form each cell name in the update map.
            MibMap mm = (MibMap) access.get(szAddressOid + "[]");
            Map updateAuthServersMap = new HashMap();
            for (Iterator iter = mm.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();
                String szIpAddress = mapEntry.getValue().toString();
                Trace.logInfo(TRACE_CONTEXT, "AuthServerAddress[" + szKey+ "]=[" + szIpAddress + "]");
                // This is an exact string match, so the same address written in another text form
                // is not cleared.
                if (szIpAddress.equals(szAuthServerAddress))
                {
                    Trace.logInfo(TRACE_CONTEXT, "Found address, clearing...");
                    if (inetA instanceof Inet6Address)
                    {
                        updateAuthServersMap.put(szAddressOid + szKey, new String(szUnusedIPv6AddressValue));
                    }
                    else
                    {
                        // In the InetAddress column a plain string is written, while the older
                        // column needs an IpAddress object.
                        if (szAddressOid.equals("dsrAuthServerAddressTableInetAddress"))
                            updateAuthServersMap.put(szAddressOid + szKey, new String(szUnusedAddressValue));
                        else
                            updateAuthServersMap.put(szAddressOid + szKey, new IpAddress(szUnusedAddressValue));
                    }
                }
            }

            // Every matched cell is written in a single set call, and no call is made when nothing
            // matched.
            if (updateAuthServersMap.size() > 0)
            {
                Trace.logInfo(TRACE_CONTEXT, "Making ["
                        + updateAuthServersMap.size() + "] changes to the auth server table.");
                access = new AsmpMibAccess(conn.getAsmpSession());
                access.set(updateAuthServersMap);
            }
        }
        catch (Exception exception)
        {
            // Failures are logged and swallowed, so the caller is never told that clearing failed.
            Trace.logError(TRACE_CONTEXT, "Unable to update authorization server", exception);
        }
        finally
        {
            try
            {
                // Closed in finally so the connection is released on both success and error.
                conn.closeConnection();
            }
            catch (Exception exception)
            {
                Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", exception);
            }
        }
    }

    /**
     * Prefers the unit-specific certificate stored under "AvctUnitCertificate" in the entity map;
     * if the key is present, its value is returned even when it is null.
     */
    public X509Certificate getApplianceCert()
    {
        if (m_entityMap != null && m_entityMap.containsKey("AvctUnitCertificate"))
        {
            return (X509Certificate) m_entityMap.get("AvctUnitCertificate");
        }
        else
            return DSViewCertHelper.getGlobalDSViewApplianceCertificate();

    }

}
