/*
 * Struts action that lets an administrator view, register and unregister the SSL certificates of
 * the LDAP hosts behind one authentication server. init loads the server from the form's "oid" and
 * checks it. It puts "authServer" and "domain" on the request, and startAction, getHosts and
 * registerAction read those attributes back. Registered certificates are stored as one X509 chain
 * whose entry N belongs to the address in property "ip.N", and the code keeps these two lists
 * aligned. getHosts joins the authenticator's live hosts with the stored certificates into
 * CertificateEntry rows, and each row works out a status by contacting its host.
 */
package com.valtarex.dsview.server.action.users.authserver;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.pki.PKIPolicy;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.socket.SSLHelper;
import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class CertificatesAction extends AbstractDSViewAction
{
   
    /**
     * Shared by every instance of this action; only the UNREGISTER path uses it, between begin()
     * and end().
     */
    @Inject
    protected static TransactionManager transaction;

    private static final String ACTION_REGISTER = "REGISTER";

    private static final String ACTION_UNREGISTER = "UNREGISTER";

    /**
     * Port given to rows built for a stored address that the authenticator no longer reports;
     * CertificateEntry.getStatus treats it as "not located".
     */
    private static final int PORT_NOTFOUND = 0;

    @Override
    public RightsRule getReadRightsRule()
    { return new RightsRule("DOMAIN_AUTH_SERVERS_VIEW"); }
    
    @Override
    public RightsRule getWriteRightsRule()
    { return new RightsRule("DOMAIN_AUTH_SERVERS_EDIT"); }
    
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
                    boolean bInitializeForm)
    {
        Trace.logInfo("CertificatesAction:init", "Entered");
        DynaActionForm daf = (DynaActionForm)form;
        try
        {
            // The form's "oid" is the numeric id of the auth server.
            AuthServer authServer = AuthServer.find(((Long)daf.get("oid")).longValue());
            Trace.logInfo("CertificatesAction:init", "Got AuthServer " + authServer);
            if (authServer == null)
            {
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.notfound"));
                markInError(request);
                return;
            }
            
            // A server that belongs to a domain other than the user's active domain is flagged as
            // unauthorized.
            if (authServer.getDomainId() != User.getThreadUser().getActiveDomainId())
                markUnauthorized(request);
            
            // The address stored as "ip.0" goes to AuthServerUtil.getSSLMode together with the
            // "ssl" property.
            String szIp = authServer.getProperty("ip." + 0, "");
            // Certificates can only be managed when the SSL mode is 2.
            if (AuthServerUtil.getSSLMode(authServer.getProperty("ssl", ""), szIp) != 2)
            {
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.request.notvalid"));
                markInError(request);
                return;
            }
            
            // Every later step of this action reads these two request attributes, so they are only
            // set once all checks have passed.
            request.setAttribute("authServer", authServer);
            request.setAttribute("domain", authServer.getDomain());
        }
        catch (SQLException sqle)
        {
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
            markInError(request);
        }
    }
    
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
                    HttpServletRequest request)
    {
        Trace.logInfo("CertificatesAction:startAction", "Entered");
        DynaActionForm daf = (DynaActionForm)form;
        // REGISTER only forwards to the confirmation page; the certificate itself is fetched
        // later, in registerAction.
        if (daf.get("action").equals(ACTION_REGISTER))
        {
            Trace.logInfo("CertificatesAction:startAction", "Register");
            return mapping.findForward("accept-certificate");
        }
        else if (daf.get("action").equals(ACTION_UNREGISTER))
        {
            Trace.logInfo("CertificatesAction:startAction", "Unregister");
            HashSet hsCurrentIps = new HashSet();
            String szIps = (String)daf.get("oids");
            // "oids" holds a comma-separated list of base64 values of the form "name/address", as
            // produced by CertificateEntry.getOid.
            StringTokenizer st = new StringTokenizer(szIps, ",");
            while (st.hasMoreTokens())
            {
                try
                {
                    String szAddress = new String(StringUtilities.decodeBase64(st.nextToken()), "utf-8");
                    hsCurrentIps.add(szAddress);
                    int nIdx = szAddress.lastIndexOf('/');
                    hsCurrentIps.add(szAddress.substring(nIdx));
                }
                catch (UnsupportedEncodingException uee)
                { Trace.logError("CertificatesAction:startAction", "UnsupportedEncodingException", uee); }
                catch (ExceptionInvalidArgument eia)
                { Trace.logError("CertificatesAction:startAction", "ExceptionInvalidArgument", eia); }
            }
            Trace.logInfo("CertificatesAction:startAction", "Unregistering: " + hsCurrentIps);
            try
            {
                transaction.begin();
                /**
                 * Update the AuthServer.
                 */
                AuthServer authServer = (AuthServer)request.getAttribute("authServer");
                Certificate cert = authServer.getCertificate(transaction);
                // An empty array means the copy loop below does nothing when the server has no
                // certificate.
                X509Certificate[] x509Certs = new X509Certificate[0];
                if (cert != null)
                {
                    x509Certs = cert.getX509CertificateChain();
                    // The old certificate row is deleted and replaced by a new one, not edited in
                    // place.
                    cert.delete(transaction);
                }

                /**
                 * Create a new certificate.
                 */
                cert = GlobalInjectService.getService(Certificate.class);
                cert.setAuthServer(authServer);
                Properties props = authServer.getProperties();
                Trace.logInfo("CertificatesAction:startAction", "Pre Unregister: " + props);
                ArrayList certs = new ArrayList();
                // Kept entries are packed down to consecutive indices. Example: ip.0=a, ip.1=b,
                // ip.2=c with b removed gives ip.0=a, ip.1=c. Because nWriteIdx never passes
                // nReadIdx, no index is overwritten before it is read.
                int nWriteIdx = 0;
                for (int nReadIdx = 0; nReadIdx < x509Certs.length; nReadIdx++)
                {
                    // An index that has a certificate but no "ip.N" property is dropped together
                    // with its certificate.
                    String szIp = props.getProperty("ip." + nReadIdx);
                    if ((szIp != null)
                        && (!hsCurrentIps.contains(szIp))
                        && (!hsCurrentIps.contains("/" + szIp)))
                    {
                        certs.add(x509Certs[nReadIdx]);
                        props.setProperty("ip." + nWriteIdx, szIp);
                        nWriteIdx++;
                    }
                }
                // Clears the stale indices left over after compaction, up to ip.15, the 16-address
                // limit enforced in registerAction.
                for (int nReadIdx = nWriteIdx; nReadIdx < 16; nReadIdx++)
                    props.remove("ip." + nReadIdx);
                Trace.logInfo("CertificatesAction:startAction", "Post Unregister: " + props);
                authServer.setProperties(props);
                // When every address has been removed, no new certificate is saved, so the server
                // is left with none.
                if (certs.size() > 0)
                {
                    cert.setX509CertificateChain((X509Certificate[])certs.toArray(new X509Certificate[0])); 
                    cert.save(transaction);
                }
                authServer.save(transaction);

                Trace.logInfo("CertificatesAction:startAction", "Saving");
                String szAdmin = User.getThreadUser().getName();
                AuditLogService.log(authServer.getDomain(), AuditEvent.EVENT_AUTHSERVER_MODIFIED,
                                szAdmin, new String[]{authServer.getName()});
                // The refreshed server replaces the request attribute so that the listing built by
                // getHosts shows the saved state.
                request.setAttribute("authServer", authServer.refresh());
            }
            catch (SQLException sqle)
            {
                // Only marks the transaction for rollback; end() in the finally block closes it on
                // both success and failure.
                transaction.setRollbackOnly();
                Trace.logError("CertificatesAction:startAction", "DB Error", sqle);
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
                return sendInError(mapping);
            }
            finally
            { transaction.end(); }
        }
        // Reached after UNREGISTER and for any action value other than REGISTER.
        return mapping.getInputForward();
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;
        // Any value other than REGISTER, including UNREGISTER, ends by rebuilding the host
        // listing.
        if (daf.get("action").equals(ACTION_REGISTER))
            registerAction(mapping, form, errors, request);
        else
            getHosts(mapping, form, errors, request);
    }
    
    /**
     * Puts the sorted and filtered list of CertificateEntry rows on the request as "certificates",
     * along with the paging and sort attributes the view uses.
     */
    public void getHosts(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        Trace.logInfo("CertificatesAction:getHosts", "Entered");

        // Get the custom view.
        ActionUtils.CustomView cv = ActionUtils.getCustomView("auth-certificates");
        // These names, like the default sort "ip", match the getIp and getDisplayStatus properties
        // of CertificateEntry.
        String szFilterFields = "ip,displayStatus";

        // Get the view parameters.
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        String szSort = ActionUtils.getParameter(request, "sort", "ip");
        request.setAttribute("sort", szSort);

        HashMap hmHosts = new HashMap();
        AuthServer authServer = (AuthServer)request.getAttribute("authServer");
        Domain domain = (Domain)request.getAttribute("domain");
        /**
         * Add an entry for every host the authenticator reports, keyed by "name/address".
         */
        AbstractAuthenticatorLdap aal = (AbstractAuthenticatorLdap)authServer.getAuthenticator();
        // If the server has no authenticator, the listing only contains stored certificates, each
        // of which becomes a "not located" row.
        if (aal != null)
        {
            Iterator iter = aal.getHosts().iterator();
            while (iter.hasNext())
            {
                InetSocketAddress isa = (InetSocketAddress)iter.next();
                Trace.logInfo("CertificatesAction:getHosts", "Got " + isa + " From Authenticator");
                CertificateEntry ce = new CertificateEntry(isa, domain);
                // Keys have the form "hostname/address"; two hosts that give the same key keep
                // only the last one.
                hmHosts.put(ce.getIp(), ce);
            }
        }
        
        /**
         * Retrieve the registered certificates and match each one, by its stored "ip.N" property,
         * to an entry whose key equals the address or ends with "/" + address.
         */
        try
        {
            // A database error here is only logged, so the page still lists the live hosts without
            // their certificates.
            Certificate cert = authServer.getCertificate();
            if (cert != null)
            {
                X509Certificate[] x509Certs = cert.getX509CertificateChain();
                for (int nOff = 0; nOff < x509Certs.length; nOff++)
                {
                    String szAddress = authServer.getProperty("ip." + nOff);
                    if (szAddress != null)
                    {
                        CertificateEntry ce = null;
                        Iterator iter = hmHosts.entrySet().iterator();
                        while (iter.hasNext() && (ce == null))
                        {
                            Map.Entry me = (Map.Entry)iter.next(); 
                            String szKey = (String)me.getKey();
                            // The full form is matched case-insensitively; the suffix test
                            // lowercases only the key, not the stored address.
                            if (szKey.equalsIgnoreCase(szAddress)
                                || szKey.toLowerCase().endsWith("/" + szAddress))
                                ce = (CertificateEntry)me.getValue();
                        }
                        
                        /**
                         * If no entry matches, make one up from the stored address with no port,
                         * so that it is reported as not located.
                         */
                        if (ce == null)
                        {
                            if (szAddress.indexOf('/') == -1)
                                szAddress = szAddress + "/" + szAddress;
                            Trace.logInfo("CertificatesAction:getHosts", "Unmatched Entry " + szAddress);
                            ce = new CertificateEntry(new InetSocketAddress(
                                            szAddress.substring(szAddress.lastIndexOf('/') + 1), PORT_NOTFOUND), domain);
                            ce.setCertificate(x509Certs[nOff]);
                            hmHosts.put(szAddress, ce);
                        }
                        else
                            ce.setCertificate(x509Certs[nOff]);
                    }
                }
            }
        }
        catch (SQLException sqle)
        { Trace.logError("CertificatesAction:getHosts", "Error Retrieving Certs", sqle); }

        Trace.logInfo("CertificatesAction:getHosts", "filter and sort");
        // Filter and sort the list, and then build the display entries for the view.
        List list = ActionUtils.getFilteredList(request, new ArrayList(hmHosts.values()), szSort, szFilterFields);
        request.setAttribute("certificates", list);
    }
    
    /**
     * Looks up the certificate chain of the host given by the base64 encoded "name/address"
     * oid and puts the certificate and its validation errors on the request for confirmation.
     */
    private void registerAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        Trace.logInfo("CertificatesAction:registerAction", "Entered");
        DynaActionForm daf = (DynaActionForm)form;
        // Here "oids" carries a single base64 "name/address" value, not a list.
        String szIp = (String)daf.get("oids");
        try
        { szIp = new String(StringUtilities.decodeBase64(szIp), "utf-8"); }
        catch (ExceptionInvalidArgument iae)
        {
            Trace.logError("CertificatesAction:registerAction", "InvalidArgumentException?", iae);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.certificate.notlocated"));
            return;
        }
        catch (UnsupportedEncodingException uee)
        {
            Trace.logError("CertificatesAction:registerAction", "UnsupportedEncodingException?", uee);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.certificate.notlocated"));
            return;
        }
        // The decoded "name/address" goes to the confirmation page as "ip".
        request.setAttribute("ip", szIp);
        /**
         * get AuthServer object.
         */
        AuthServer authServer = (AuthServer)request.getAttribute("authServer");

        // At most 16 addresses ("ip.0" to "ip.15") can be registered.
        if (authServer.getProperty("ip.15") != null)
        {
            Trace.logError("CertificatesAction:registerAction", "Too Many Certs");
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.certificate.max"));
            return;
        }
        
        Trace.logInfo("CertificatesAction:registerAction", "Get Authenticator");
        AbstractAuthenticatorLdap aal = (AbstractAuthenticatorLdap)authServer.getAuthenticator();
        if (aal != null)
        {
            Iterator iter = aal.getHosts().iterator();
            while (iter.hasNext())
            {
                InetSocketAddress isa = (InetSocketAddress)iter.next();
                // The comparison uses the same "hostname/address" form that getOid encodes,
                // ignoring case.
                if (szIp.equalsIgnoreCase(isa.getHostName() + "/" + isa.getAddress().getHostAddress()))
                {
                    try
                    {
                        Trace.logInfo("CertificatesAction:registerAction", "Found Addr. Get SSL Certs");
                        X509Certificate[] certs = (X509Certificate[])
                        SSLHelper.getCertificateChain(isa.getAddress().getHostAddress(), isa.getPort());
                        // Only the leaf certificate is shown and encoded for the confirmation, but
                        // the whole chain is checked against the domain's PKI policy.
                        request.setAttribute("certificate", certs[0]);
                        request.setAttribute("encodedCertificate", StringUtilities.encodeAsBase64(certs[0].getEncoded()));
                        Domain domain = (Domain)request.getAttribute("domain");
                        request.setAttribute("certErrors", PKIPolicy.find(domain).validateCertificate(isa.getHostName(), certs));
                    }
                    catch (ExceptionRequestFailed erf)
                    {
                        // The same split as in CertificateEntry.getStatus: an SSL failure means
                        // the host is not an SSL server, and any other failure means it is not
                        // responding.
                        if (erf.getCause() instanceof javax.net.ssl.SSLException)
                        {
                            Trace.logInfo("CertificatesAction:registerAction", "Not An SSL Server " + erf);
                            errors.add("org.apache.struts.action.GLOBAL_ERROR",
                                            new ActionError("errors.authserver.certificate.notssl"));
                        }
                        else
                        {
                            Trace.logInfo("CertificatesAction:registerAction", "Server Not Responding " + erf);
                            errors.add("org.apache.struts.action.GLOBAL_ERROR",
                                            new ActionError("errors.authserver.certificate.notresponding"));
                        }
                    }
                    catch (CertificateEncodingException cee)
                    {
                        Trace.logError("CertificatesAction:registerAction", "Certificate Could Not Be Encoded?", cee);
                        errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.certificate.notssl"));
                    }
                    // Returns after the first matching host whether or not retrieval succeeded, so
                    // the "not located" error below is only added when no host matched.
                    return;
                }
            }
        }
        
        /**
         * Only hosts returned by the authenticator can be registered.
         */
        Trace.logInfo("CertificatesAction:registerAction", "Authenticator did not return the requested host");
        errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.certificate.notlocated"));
    }

    /**
     * Entry returned to the UI for one host and its registered certificate.
     */
    public static class CertificateEntry
    {
        /**
         * Each status value N is shown through the resource key "auth-certificates.status.N".
         */
        private static final int STATUS_UNREGISTERED = 0;

        private static final int STATUS_NOT_RESPONDING = 1;

        private static final int STATUS_NOT_LOCATED = 2;

        private static final int STATUS_NOT_SSL = 3;

        private static final int STATUS_MISMATCH = 4;

        private static final int STATUS_OK = 5;
        
        private static final int STATUS_TRUSTED = 6;

        /**
         * Domain whose PKI policy is used to validate certificates that are not registered.
         */
        private Domain m_domain;
        
        /**
         * Port 0 (PORT_NOTFOUND) marks a row that was built from a stored address rather than from
         * a reported host.
         */
        private InetSocketAddress m_address;

        /**
         * The registered certificate for this host, or null when the host has none.
         */
        private X509Certificate m_x509Cert;

        /**
         * Cached result of the check against a registered certificate; -1 means it has not been
         * computed yet.
         */
        private int m_nStatus = -1;

        private CertificateEntry(InetSocketAddress address, Domain domain)
        {
            m_address = address;
            m_domain = domain;
        }

        private void setCertificate(X509Certificate cert)
        { m_x509Cert = cert; }

        /**
         * The "hostname/address" key used for map lookups, sorting and the oid.
         */
        public String getIp()
        { return m_address.getAddress().getHostName() + "/" + m_address.getAddress().getHostAddress(); }

        public String getDisplayStatus()
        { return DSViewI18n.getResourceBundle().getString("auth-certificates.status." + getStatus()); }

        public int getStatus()
        {
            /**
             * No registered certificate: retrieve the host's chain each time and report
             * whether it is trusted by the domain's PKI policy.
             */
            if (m_x509Cert == null)
            {
                try
                {
                    X509Certificate[] certs = (X509Certificate[])
                        SSLHelper.getCertificateChain(m_address.getAddress().getHostAddress(), m_address.getPort());
                    // This branch is not cached, so every call contacts the host again. A chain
                    // that is missing or that fails validation counts as unregistered.
                    if ((certs == null) || (PKIPolicy.find(m_domain).validateCertificate(
                                    m_address.getHostName(), certs).size() != 0))
                        return STATUS_UNREGISTERED;
                    else
                        return STATUS_TRUSTED;
                }
                catch (ExceptionRequestFailed erf)
                { return STATUS_UNREGISTERED; }
            }

            /**
             * A registered certificate without a known port was not located among the
             * authenticator hosts.
             */
            if (m_address.getPort() == PORT_NOTFOUND)
                return STATUS_NOT_LOCATED;
            
            /**
             * Retrieving the certificate needs network access, so the status is computed
             * lazily once and cached; -1 means not yet retrieved.
             */
            if (m_nStatus == -1)
            {
                try
                {
                    X509Certificate[] certs = (X509Certificate[])
                            SSLHelper.getCertificateChain(m_address.getAddress().getHostAddress(), m_address.getPort());
                    
                    if (certs == null)
                        m_nStatus = STATUS_NOT_SSL;
                    else if (certs[0].equals(m_x509Cert))
                        m_nStatus = STATUS_OK;
                    else 
                        m_nStatus = STATUS_MISMATCH;
                }
                catch (ExceptionRequestFailed erf)
                {
                    /**
                     * An SSL failure means the host is not an SSL server.
                     */
                    if (erf.getCause() instanceof javax.net.ssl.SSLException)
                        m_nStatus = STATUS_NOT_SSL;
                }
                
                /**
                 * Any other failure means the host is not responding.
                 */
                if (m_nStatus == -1)
                    m_nStatus = STATUS_NOT_RESPONDING;
            }
            return m_nStatus;
        }

        /**
         * Base64 of the UTF-8 bytes of getIp; startAction and registerAction decode it back to
         * "hostname/address".
         */
        public String getOid()
        {
            try
            { return StringUtilities.encodeAsBase64(getIp().getBytes("utf-8")); }
            catch (UnsupportedEncodingException uee)
            { 
                Trace.logError("CertificatesAction:getOid", "UnsupportedEncodingException?", uee); 
                // The fallback returns the raw, unencoded key, which the decoders in startAction
                // and registerAction would then reject and skip.
                return getIp();
            }
        }
    }
}
