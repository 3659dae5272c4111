/*
 * Holds the settings of one authentication server as plain string fields plus one boolean flag,
 * with constant sets for the type values LDAP, ActiveDirectory, Radius and TacacsPlus. Values are
 * stored as given, and setType is the only setter that reshapes its input. The copy constructor
 * duplicates every field. Identity rests on the name alone.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Implements four read-only views at once: getters such as getSSLMode, getDomain and
 * browseAnonymous satisfy ActiveDirectoryAuthServer, while getName, getHostname and getPort
 * satisfy AuthServer.
 */
public class AuthenticationServerElement implements LdapAuthServer, ActiveDirectoryAuthServer, RadiusAuthServer, TacacsPlusAuthServer {
    
    /**
     * Type names. setType stores its argument with everything up to the first colon removed, so
     * "x:LDAP" is stored as "LDAP" and then equals LDAP.
     */
    public static final String LDAP = "LDAP";
    public static final String ACTIVE_DIRECTORY = "ActiveDirectory";
    public static final String RADIUS = "Radius";
    public static final String TACACS_PLUS = "TacacsPlus";
    
    /**
     * SSL mode names for m_szSSLMode. setSSLMode accepts any string, so nothing here keeps the
     * field within these three values.
     */
    public static final String NO_SSL_MODE = "NoSSL";
    public static final String USE_SSL_TRUST_ALL_MODE = "UseSSLInTrustAllMode";
    public static final String USE_SSL_CERT_MODE = "UseSSLInCertMode";
    
    /**
     * Authentication type names for m_szRadiusTacacsAuthType, which is read and written through
     * getAuthType and setAuthType; those accessors do not check the value either.
     */
    public static final String RT_AUTH_TYPE_PAP = "PAP";
    public static final String RT_AUTH_TYPE_CHAP = "CHAP";
    public static final String RT_AUTH_TYPE_MSCHAP = "MS-CHAP";
    public static final String RT_AUTH_TYPE_MSCHAP2 = "MS-CHAP2";

    /**
     * Holds the type after the prefix has been stripped; this is the only field whose setter
     * changes its input.
     */
    private String m_szType;
    private String m_szName;
    private String m_szHostname;
    /**
     * The port is kept as text, so no parsing or range check happens here.
     */
    private String m_szPort;
    private String m_szSSLMode;
    
    /**
     * Bind, search-base, object and attribute fields. Nothing in this class ties any of them to
     * one server type.
     */
    private String m_szBindUserName;
    private String m_szBindPassword;
    private String m_szSearchBaseUserDN;
    private String m_szUserKeyAttribute;

    private String m_szUserObject;
    private String m_szUserNameAttribute;
    private String m_szSearchBaseGroupDN;
    private String m_szGroupObject;
    private String m_szMemberAttribute;
    private String m_szUserNameMemberAttribute;
    
    /**
     * These fields back the ActiveDirectoryAuthServer getters, apart from the SSL mode and the
     * anonymous flag.
     */
    private String m_szDomain;
    private String m_szBrowseUserName;
    private String m_szBrowseUserPassword;
    private String m_szSearchUserDN;
    private String m_szSearchGroupDN;
    
    private String m_szSecret;
    private String m_szRadiusTacacsAuthType;
    private String m_szService;
    
    /**
     * Four group settings, copied like the rest; none of them affects equals or hashCode.
     */
    private String m_szGroupAuthMethod;
    private String m_szGroupService;
    private String m_szGroupProtocol;
    private String m_szGroupAttributeName;
    
    /**
     * Defaults to false and is read through browseAnonymous, not through a get-prefixed getter.
     */
    private boolean m_bBrowseAnonymous;

    public AuthenticationServerElement() {
        super();
    }
    
    /**
     * Copies each of the 28 fields one by one, so a field added to the class must also be added
     * here or copies will lose it. Strings are immutable, so sharing them gives an independent
     * copy.
     */
    public AuthenticationServerElement(AuthenticationServerElement authServerElement) {
        this();
        
        m_szType = authServerElement.m_szType;
        m_szBindPassword = authServerElement.m_szBindPassword;
        m_szBindUserName = authServerElement.m_szBindUserName;
        m_szBrowseUserName = authServerElement.m_szBrowseUserName;
        m_szBrowseUserPassword = authServerElement.m_szBrowseUserPassword;
        m_szDomain = authServerElement.m_szDomain;
        m_szGroupObject = authServerElement.m_szGroupObject;
        m_szHostname = authServerElement.m_szHostname;
        m_szMemberAttribute = authServerElement.m_szMemberAttribute;
        m_szName = authServerElement.m_szName;
        m_szPort = authServerElement.m_szPort;
        m_szRadiusTacacsAuthType = authServerElement.m_szRadiusTacacsAuthType;
        m_szSearchBaseGroupDN = authServerElement.m_szSearchBaseGroupDN;
        m_szSearchBaseUserDN = authServerElement.m_szSearchBaseUserDN;
        m_szSearchGroupDN = authServerElement.m_szSearchGroupDN;
        m_szSearchUserDN = authServerElement.m_szSearchUserDN;
        m_szSecret = authServerElement.m_szSecret;
        m_szService= authServerElement.m_szService;
        m_szSSLMode = authServerElement.m_szSSLMode;
        m_szUserKeyAttribute = authServerElement.m_szUserKeyAttribute;
        m_szUserNameAttribute = authServerElement.m_szUserNameAttribute;
        m_szUserNameMemberAttribute = authServerElement.m_szUserNameMemberAttribute;
        m_szUserObject = authServerElement.m_szUserObject;
        m_szGroupAuthMethod = authServerElement.m_szGroupAuthMethod;
        m_szGroupService = authServerElement.m_szGroupService;
        m_szGroupProtocol = authServerElement.m_szGroupProtocol;
        m_szGroupAttributeName = authServerElement.m_szGroupAttributeName;
        m_bBrowseAnonymous = authServerElement.m_bBrowseAnonymous;
    }
    
    public void setType(String szType) {
        // Keeps the part after the first colon: "a:LDAP" becomes "LDAP", "a:b:c" becomes "b:c",
        // "LDAP:" becomes an empty string, and a value with no colon is kept whole. A null
        // argument throws NullPointerException from indexOf.
        int colon = szType.indexOf(":");
        if( colon < 0 ) {
            m_szType = szType;
        }
        else {
            m_szType = szType.substring(colon+1,szType.length());
        }
    }
    
    public String getType() {
        return m_szType;
    }
    
    /**
     * The getter and setter names differ from the field name: both work on
     * m_szRadiusTacacsAuthType.
     */
    public String getAuthType() {
        return m_szRadiusTacacsAuthType;
    }
    
    public void setAuthType(String szRadiusTacacsAuthType) {
        m_szRadiusTacacsAuthType = szRadiusTacacsAuthType;
    }
    
    /**
     * Passwords and other credential fields are stored and returned exactly as given; this class
     * applies no encoding step.
     */
    public String getBindPassword() {
        return m_szBindPassword;
    }
    
    public void setBindPassword(String szBindPassword) {
        m_szBindPassword = szBindPassword;
    }
    
    public String getBindUserName() {
        return m_szBindUserName;
    }
    
    public void setBindUserName(String szBindUserName) {
        m_szBindUserName = szBindUserName;
    }
    
    public String getBrowseUserName() {
        return m_szBrowseUserName;
    }
    
    public void setBrowseUserName(String szBrowseUserName) {
        m_szBrowseUserName = szBrowseUserName;
    }
    
    public String getBrowseUserPassword() {
        return m_szBrowseUserPassword;
    }
    
    public void setBrowseUserPassword(String szBrowseUserPassword) {
        m_szBrowseUserPassword = szBrowseUserPassword;
    }
    
    public String getDomain() {
        return m_szDomain;
    }
    
    public void setDomain(String szDomain) {
        m_szDomain = szDomain;
    }
    
    public String getGroupObject() {
        return m_szGroupObject;
    }
    
    public void setGroupObject(String szGroupObject) {
        m_szGroupObject = szGroupObject;
    }
    
    public String getHostname() {
        return m_szHostname;
    }
    
    public void setHostname(String szHostname) {
        m_szHostname = szHostname;
    }
    
    public String getMemberAttribute() {
        return m_szMemberAttribute;
    }
    
    public void setMemberAttribute(String szMemberAttribute) {
        m_szMemberAttribute = szMemberAttribute;
    }
    
    public String getName() {
        return m_szName;
    }
    
    public void setName(String szName) {
        m_szName = szName;
    }
    
    public String getPort() {
        return m_szPort;
    }
    
    public void setPort(String szPort) {
        m_szPort = szPort;
    }
    
    public String getSearchBaseGroupDN() {
        return m_szSearchBaseGroupDN;
    }
    
    public void setSearchBaseGroupDN(String szSearchBaseGroupDN) {
        m_szSearchBaseGroupDN = szSearchBaseGroupDN;
    }
    
    public String getSearchBaseUserDN() {
        return m_szSearchBaseUserDN;
    }
    
    public void setSearchBaseUserDN(String szSearchBaseUserDN) {
        m_szSearchBaseUserDN = szSearchBaseUserDN;
    }
    
    public String getSearchGroupDN() {
        return m_szSearchGroupDN;
    }
    
    public void setSearchGroupDN(String szSearchGroupDN) {
        m_szSearchGroupDN = szSearchGroupDN;
    }
    
    public String getSearchUserDN() {
        return m_szSearchUserDN;
    }
    
    public void setSearchUserDN(String szSearchUserDN) {
        m_szSearchUserDN = szSearchUserDN;
    }
    
    public String getSecret() {
        return m_szSecret;
    }
    
    public void setSecret(String szSecret) {
        m_szSecret = szSecret;
    }
    
    public String getService() {
        return m_szService;
    }
    
    public void setService(String szService) {
        m_szService = szService;
    }
    
    /**
     * Part of ActiveDirectoryAuthServer. Returns whatever setSSLMode stored, which is null if it
     * was never set.
     */
    public String getSSLMode() {
        return m_szSSLMode;
    }
    
    public void setSSLMode(String szMode) {
        m_szSSLMode = szMode;
    }
    
    public String getUserKeyAttribute() {
        return m_szUserKeyAttribute;
    }
    
    public void setUserKeyAttribute(String szUserKeyAttribute) {
        m_szUserKeyAttribute = szUserKeyAttribute;
    }
    
    public String getUserNameAttribute() {       
        return m_szUserNameAttribute;
    }
    
    public void setUserNameAttribute(String szUserNameAttribute) {
        m_szUserNameAttribute = szUserNameAttribute;
    }
    
    public String getUserNameMemberAttribute() {
        return m_szUserNameMemberAttribute;
    }
    
    public void setUserNameMemberAttribute(String szUserNameMemberAttribute) {
        m_szUserNameMemberAttribute = szUserNameMemberAttribute;
    }
    
    public String getUserObject() {
        return m_szUserObject;
    }
    
    public void setUserObject(String szUserObject) {
        m_szUserObject = szUserObject;
    }
    
    public String getGroupAuthMethod() {
        return m_szGroupAuthMethod;
    }
    
    public void setGroupAuthMethod(String szGroupAuthMethod) {
        m_szGroupAuthMethod = szGroupAuthMethod;
    }
    
    public String getGroupService() {
        return m_szGroupService;
    }
    
    public void setGroupService(String szGroupService) {
        m_szGroupService = szGroupService;
    }
    
    public String getGroupProtocol() {
        return m_szGroupProtocol;
    }
    
    public void setGroupProtocol(String szGroupProtocol) {
        m_szGroupProtocol = szGroupProtocol;
    }
    
    public String getGroupAttributeName() {
        return m_szGroupAttributeName;
    }
    
    public void setGroupAttributeName(String szGroupAttributeName) {
        m_szGroupAttributeName = szGroupAttributeName;
    }
    
    public boolean browseAnonymous() {
        return m_bBrowseAnonymous;
    }
    
    public void setBrowseAnonymous(boolean bBrowseAnonymous) {
        m_bBrowseAnonymous = bBrowseAnonymous;
    }
    
    /**
     * Only the name feeds the hash, in step with equals: a null name gives 31*1+0 = 31.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((m_szName == null) ? 0 : m_szName.hashCode());
        return result;
    }
    
    /**
     * Two servers with the same name are equal even if their type, host or port differ, and two
     * unnamed servers are also equal. The getClass comparison means an instance of a subclass is
     * never equal to an instance of this class.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final AuthenticationServerElement other = (AuthenticationServerElement) obj;
        if (m_szName == null) {
            if (other.m_szName != null)
                return false;
        } else if (!m_szName.equals(other.m_szName))
            return false;
        return true;
    }
    
    /**
     * reflectionToString prints every instance field by reflection, including the password, secret
     * and browse-password fields.
     */
    public String toString() {        
        return ToStringBuilder.reflectionToString(this);
    }

}
