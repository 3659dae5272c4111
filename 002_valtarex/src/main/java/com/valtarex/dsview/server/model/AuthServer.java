package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthenticatorFactory;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * This is an extendable class for Authentication servers such as LDAP, Active Directory, and
 * RADIUS.
 */
@Entity
@DiscriminatorValue("AuthServer")
public class AuthServer extends AbstractAuthServer {
    public static final int AUTH_SERVER_TYPE_INTERNAL = 1;
    public static final int AUTH_SERVER_TYPE_LDAP = 2;
    public static final int AUTH_SERVER_TYPE_ACTIVE_DIRECTORY = 3;
    public static final int AUTH_SERVER_TYPE_RADIUS = 4;
    public static final int AUTH_SERVER_TYPE_NT = 5;
    public static final int AUTH_SERVER_TYPE_SECUREID = 6;
    public static final int AUTH_SERVER_TYPE_TACACS = 7;
    
    @Transient
    private Properties m_properties;

    /**
     * This method fetches the params attribute and loads it into the properties object
     * m_properties. If the params attribute is null, m_properties will be set to a blank
     * properties object. This method should be called to refresh m_properties.
     */
    public void populateProperties() {        
        // The stored params are read as they are, without the sync of getParams, so any unsaved
        // edits in the old cache are lost.
        m_properties = new Properties();
        try {                        
            byte[] abyData = super.getParams();
            if (abyData != null) {
                m_properties.load(new ByteArrayInputStream(abyData));
            }
        } catch (IOException ioe) {
            Trace.logError("AuthServer", "Could Not Load Properties", ioe);
        }       
    }

    /**
     * This method creates a new instance of an AuthServer object and calls the property loading
     * method
     * 
     * @return
     */
    @Override
    public AuthServer copy() {
        // trueCopy may return null, in which case no copy is made and null is returned.
        final AbstractAuthServer dbBean = trueCopy();
        if (dbBean == null) {
            return null;
        }

        // An oid of -1 marks the copy as a new record, so saving it does not overwrite the source.
        dbBean.setOid(-1L);
        final AuthServer authServer = (AuthServer) dbBean;
        // Rebuilds the cache from the copied params so the copy does not share the source's
        // properties object.
        authServer.populateProperties();

        return authServer;
    }

    /**
     * This method pulls the string value specified by the seek from the properties object
     * 
     * @param szName
     * @return
     */
    public String getProperty(String szName) {
        Properties props = getProperties();
        return props.getProperty(szName);
    }

    /**
     * This method pulls the string value specified by the seek from the properties object
     * 
     * @param szName
     * @param szDefault
     * @return
     */
    public String getProperty(String szName, String szDefault) {
        Properties props = getProperties();
        return props.getProperty(szName, szDefault);
    }

    /**
     * This method overwrites the property value
     * 
     * @param szName
     * @param szValue
     */
    public void setProperty(String szName, String szValue) {
        Properties props = getProperties();
        props.setProperty(szName, szValue);
    }

    /**
     * Returns the properties from the params attribute into m_properties
     */
    public Properties getProperties() {
        // The cache is filled lazily on first use; once set it is reused until setParams or
        // setProperties replaces it.
        Properties props = m_properties;        
        if (props == null) {
            // Create a new properties object
            props = new Properties();
            try {
                // getParams itself calls syncProperties, which does nothing here because
                // m_properties is still null at this point.
                byte[] abyData = getParams();
                if (abyData != null) {
                    // load the properties from the params attribute
                    props.load(new ByteArrayInputStream(abyData));
                }
            } catch (IOException ioe) {
                Trace.logError("AuthServer", "Could Not Load Properties", ioe);
            }
            
            m_properties = props;
            
        }
        
        return props;
    }
    
    @Override
    public byte[] getParams()
    {
        // Any pending edits in the cached properties are written back into the params bytes first,
        // so callers and persistence always read the current property values.
        syncProperties();
        
        return super.getParams();
    }

    @Override
    public void setParams(byte[] abyProperties)
    {
        // Dropping the cache here is required: otherwise the next getParams would sync the stale
        // properties and overwrite the bytes just set.
        m_properties = null;
        
        super.setParams(abyProperties);
    }
    
    /**
     * Forces the properties to be used
     * 
     * @param properties
     */
    public void setProperties(Properties properties) {
        // The given object is kept, not copied, so later changes the caller makes to it reach
        // params on the next getParams or save.
        m_properties = properties;
    }

    /**
     * This method synchs the values in the properties field then saves it to the database
     */
    @Override
    public void save(TransactionManager tzm) throws SQLException {
        // Without this sync, edits made through setProperty would not reach the params bytes that
        // are saved.
        syncProperties();        
        super.save(tzm);
    }

    // helper methods to reduce length of code in many pages
    public String getTypeName() {        
        // Trusted services get a second label appended, e.g. the type name followed by " - " and
        // the trusted label for the same type.
        String name = DSViewI18n.getResourceBundle().getString("authservers.type." + getType());
        if (isTrustedService()) {
            name = name + " - "
                + DSViewI18n.getResourceBundle().getString("authservers.type.trusted." + getType());
        }
        return name;
    }

    public String getUsabilityStatus() {        
        Boolean enabled = !isDisabled();
        return DSViewI18n.getResourceBundle().getString("authservers.status." + enabled.toString());
    }

    public String getHost() {
        // Retrieve the properties object then get that host name or domain associated with this
        // authentication server
        Properties props = getProperties();
        // A "domain" entry takes precedence over "host"; if neither is present the result is an
        // empty string, never null.
        String host = props.getProperty("domain");
        if (host == null) {
            host = props.getProperty("host", "");
        }
        return host;
    }
    
    public boolean isUseTrustedServicesEnabled() {
        Properties props = getProperties();
        String enabled = props.getProperty("trustedServices", Boolean.FALSE.toString());
        // Any value other than "true", ignoring case, counts as false.
        boolean propValue = new Boolean(enabled);    
        return propValue;
    }

    public int getNumUsers() throws SQLException {
        //Gets the number of users and returns it back
        return User.count("m_lAuthServerId = ? AND m_byVirtual = ?",
                          new Object[] { this, Boolean.FALSE });
    }

    @Override
    public String getName() {
        // Internal servers always show the localized internal name, whatever name is stored.
        if (getType() == AUTH_SERVER_TYPE_INTERNAL) {
            return DSViewI18n.getResourceBundle().getString("authservers.internal.name");
        }        
        return super.getName();
    }

    /**
     * This method returns an authenticator object for the current authentication server.
     * 
     * @return
     */
    public AuthenticatorInterface getAuthenticator() {
        try {
            return AuthenticatorFactory.getAuthenticator(getOid());
        } catch (ExceptionRequestFailed erf) {
            Trace.logError("AuthServer", "Could Not Retrieve Authenticator", erf);
        } catch (ExceptionNoValue env) {
            Trace.logError("AuthServer", "Could Not Retrieve Authenticator", env);
        }
        // Reached only when the factory threw; callers must handle a null authenticator.
        return null;
    }

    private void syncProperties() {
        // Synchronize the properties object with the params attribute.
        if (m_properties != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                m_properties.store(baos, "");
            } catch (IOException ioe) {
                Trace.logError("AuthServer:syncProperties", "Error Writing Properties", ioe);
            }
            // Runs even when store failed, so a failed write replaces params with whatever was
            // written before the error, possibly nothing.
            super.setParams(baos.toByteArray());
        }                
    }
       
    /**
     * Returns true if an enabled service of the given type with a parent id of -1 (Default)
     * exists.
     * 
     * @param nType
     * @return
     * @throws SQLException
     */
    public static boolean mainServiceExistsEnabled(int nType) throws SQLException
    {
        // Set up query parameters and search for the matching record
        String whereClause = "m_nType = ? AND m_lParentId = ? AND m_byDisabled = ?";
        Object[] params = new Object[] {new Integer(nType), -1L, false};
        // find yields a single match or null; only whether any row exists matters.
        AuthServer as = find(whereClause, params);
        
        // If a record was not found, it does not exist so return false, otherwise return true.
        if (as == null) 
        {
            return false;
        }
        return true;
    }

    /**
     * Returns true if this authserver has a parent authentication server.
     * 
     * @return
     */
    public boolean isTrustedService() {
        // A parent id of -1 marks a main service; any other value makes this a trusted service
        // under that parent.
        if (getParentId() != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if this authserver has no parent authentication server.
     * 
     * @return
     */
    public boolean isMainService() {
        if (getParentId() == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This gets all enabled parent authentication services of the same domain or all domains if
     * none is given.
     * 
     * @param domain (i.e. google.com)
     * @return List (all services) if a match is found matching the given domain or all if the
     *         given domain was null.<br>
     *         empty List if there was no matches
     * @throws SQLException
     */
    public static List findAllEnabledMainServicesByDomain(Domain domain)
        throws SQLException {
        return findAllEnabledMainServicesByDomain(domain, null);
    }

    /**
     * This gets all enabled parent authentication services of the same domain or all domains if
     * none is given.
     * 
     * @param domain (i.e. google.com)
     * @return List (all services) if a match is found matching the given domain or all if the
     *         given domain was null.<br>
     *         empty List if there was no matches
     * @throws SQLException
     */
    public static List findAllEnabledMainServicesByDomain(Domain domain, TransactionManager tzm)
    throws SQLException
    {
        // A null domain is matched as domain id -1. This finds only records with that id and does
        // not widen the query to all domains.
        long domainId = -1;
        if (domain != null) 
        {
            domainId = domain.getOid();
        }
        String whereClause = "m_lDomainId = ? AND m_lParentId = ? AND m_byDisabled = ?";
        Object[] params = new Object[] { domainId, -1L, false };
        List list = null;                
        if (tzm == null) 
        {
            list = findAll(whereClause, params);
        } else {
            list = findAll(tzm, whereClause, params);            
        }       
        return list;
    }

    /**
     * This gets all enabled authentication services of the same domain or all domains if none is
     * given.
     * 
     * @param domain (i.e. google.com)
     * @return List (all services) if a match is found matching the given domain or all if the
     *         given domain was null.<br>
     *         empty List if there was no matches
     * @throws SQLException
     */
    public static List findAllEnabledServicesByDomain(Domain domain) throws SQLException {
        return findAllEnabledServicesByDomain(domain, null);
    }

    /**
     * This gets all enabled authentication services of the same domain or all domains if none is
     * given.
     * 
     * @param domain (i.e. google.com)
     * @return List (all services) if a match is found matching the given domain or all if the
     *         given domain was null.<br>
     *         empty List if there was no matches
     * @throws SQLException
     */
    public static List findAllEnabledServicesByDomain(Domain domain, TransactionManager tzm)
    throws SQLException
    {
        long domainId = -1;
        if (domain != null) 
        {            
           domainId = domain.getOid();
        }
        String whereClause = "m_lDomainId = ? AND m_byDisabled = ?";
        Object[] params = new Object[] {domainId, false};
        List list = null;        
        if (tzm == null) 
        {
            list = findAll(whereClause, params);
        } else          
        {
            list = findAll(tzm, whereClause, params);
        }        
        return list;
    }
      
    public static List findAllEnabledServices(String szWhere, Object oVars)
        throws SQLException 
    {
        return findAllEnabledServices(szWhere, oVars, null);
    }
    
    /**
     * This method tries to find all authentication services. It then removes all disabled servers.
     * @param szWhere
     * @param oVars
     * @param tzm
     * @return
     * @throws SQLException
     */
    public static List findAllEnabledServices(String szWhere, Object oVars, TransactionManager tzm)
    throws SQLException
    {
        List list = null;
        if (tzm == null)
        {
            list = findAll(szWhere, oVars);
        } else {
            list = findAll(tzm, szWhere, oVars);            
        }
        
        // The list returned by findAll is changed in place, so it must support removal. Disabled
        // servers are removed even when the where clause already excluded them.
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            AuthServer element = (AuthServer)iter.next();
            if (element.isDisabled())
            {
                iter.remove();
            }
        }
        
        return list;
    }

    /**
     * This method returns true if a service with the given name already exists.
     * 
     * @param name
     * @return
     * @throws SQLException
     */
    public static boolean nameExists(String name) throws SQLException
    {
        String whereClause = "m_szName = ?";
        // Matching is by exact stored name, across all types, domains and disabled servers.
        Object[] params = new Object[] { new String(name) };
        AuthServer as = find(whereClause, params);
        if (as == null)
        {
            return false;
        }
        return true;
    }   
    
    /**
     * Returns the enabled services of this domain whose parent is this service's main service,
     * including the main service itself.
     * 
     * @param tzm
     * @return
     * @throws SQLException
     */
    public List getEnabledServicesFromTrustedForests(TransactionManager tzm)
        throws SQLException
    {
        Trace.logInfo("AuthServer:getEnabledServicesFromTrustedForests with connection", "Enter method");
        
        List<AuthServer> listOfServices = null;           
        long parentId = this.getParentId();
        // For a main service its own oid is the parent id, so the query matches the main service
        // and all its children.
        if(parentId == -1)
        { 
            parentId = this.getOid();
        }            
        
        String whereClause = "m_lDomainId = ? AND (m_lParentId = ? OR m_lOid = ?) AND m_byDisabled = ?";                
        Object[] params = new Object[] { this.getDomainId(), parentId, parentId, false };
        listOfServices = AuthServer.findAllEnabledServices(whereClause, params,tzm);     
        
        if (Trace.isTraceEnabled()) 
        {
            String listNames = "";
            if (listOfServices != null)
            {
                for (AuthServer authServer : listOfServices)
                    listNames+=authServer.getName()+"||";
            }
            
            Trace.logInfo("AuthServer:getEnabledServicesFromTrustedForests with connection", "- Services found: "+listNames);
        }    
        return listOfServices;
    }
    
    /**
     * Returns the user groups of all enabled services from trusted forests, plus those from
     * trusted domains when that option is enabled.
     * 
     * @param tzm
     * @throws SQLException
     */
    public List getUserGroupsFromTrustedForests(TransactionManager tzm) throws SQLException
    {
        Trace.logInfo("AuthServer:getUserGroupsFromTrustedForests with connection", "Enter method");
        
        // Get all trusted groups
        List<UserGroup> userGroupsFromTrustedForests = new ArrayList<UserGroup>();

        //Get all the enabled services by searching for the associated domain id, not disabled,
        //and parent ID of the current Auth Server or itself
        List<AuthServer> enabledServicesFromTrustedForests = getEnabledServicesFromTrustedForests(tzm);
        // Groups are appended per service without removing duplicates; a group found through
        // several services appears more than once.
        for (AuthServer authServer : enabledServicesFromTrustedForests)
        {
            List<UserGroup> userGroupList = authServer.getUserGroups(tzm);
            userGroupsFromTrustedForests.addAll(userGroupList);
        }

        if (isUseTrustedDomainsEnabled())
        {
            Trace.logInfo("AuthServer:getUserGroupsFromTrustedForests with connection", "Adding groups from trusted domains");
            // Trusted-domain groups are added after the forest groups, and the two queries exclude
            // each other's services.
            userGroupsFromTrustedForests.addAll(getUserGroupsFromTrustedDomains(tzm));
        }
        
        return userGroupsFromTrustedForests;
    }

    /**
     * Returns the user groups of all enabled services from trusted domains.
     * 
     * @param tzm
     * @throws SQLException
     */
    public List getUserGroupsFromTrustedDomains(TransactionManager tzm) throws SQLException
    {
        Trace.logInfo("AuthServer:getUserGroupsFromTrustedDomains with connection", "Enter method");
        
        // Get all trusted groups        
        List<UserGroup> userGroupsFromTrustedDomains = new ArrayList<UserGroup>();
        List<AuthServer> enabledServicesFromTrustedDomains = getEnabledServicesFromTrustedDomains(tzm);
        
        for (AuthServer authServer : enabledServicesFromTrustedDomains)
        {
            List<UserGroup> userGroupList = authServer.getUserGroups(tzm);
            userGroupsFromTrustedDomains.addAll(userGroupList);
        }
                
        return userGroupsFromTrustedDomains;
    }
    
    /**
     * Returns the enabled Active Directory services of this domain that belong neither to this
     * service's main service nor are the main service itself.
     * 
     * @param tzm
     * @return
     * @throws SQLException
     */
    public List getEnabledServicesFromTrustedDomains(TransactionManager tzm)
        throws SQLException
    {
        Trace.logInfo("AuthServer:getEnabledServicesFromTrustedDomains with connection", "Enter method");
        
        List<AuthServer> listOfServices = null;
        long parentId = this.getParentId();
        if(parentId == -1)
        { 
            parentId = this.getOid();
        }            
        
        // This excludes the service's own group, meaning its main service and that main service's
        // children. Only Active Directory services are kept.
        String whereClause = "m_lDomainId = ? AND (m_lParentId <> ? AND oid <> ?) AND m_byDisabled = ? AND m_nType = ?";                
        Object[] params = new Object[] { this.getDomainId(), parentId, parentId, false, AUTH_SERVER_TYPE_ACTIVE_DIRECTORY };
        listOfServices = AuthServer.findAllEnabledServices(whereClause, params, tzm);       
        
        if (Trace.isTraceEnabled()) 
        {
            String listNames = "";
            if (listOfServices != null)
            {
                for (AuthServer authServer : listOfServices)
                    listNames+=authServer.getName()+"||";
            }
            
            Trace.logInfo("AuthServer:getEnabledServicesFromTrustedDomains with connection", "- Services found: "+listNames);
        }           
        
        return listOfServices;
    }
    
    /**
     * Returns true if this authserver is set to trust domains.
     * 
     * @return
     */
    public boolean isUseTrustedDomainsEnabled() {
        Properties props = getProperties();
        String enabled = props.getProperty("trustedDomains", Boolean.FALSE.toString());
        boolean propValue = new Boolean(enabled);    
        return propValue;
    }
}
