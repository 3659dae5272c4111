package com.valtarex.dsview.server.service.importer.dsview2x;

import java.util.Properties;

/**
 * Holds one imported domain as string properties, and records whether it was added as an NT or an
 * AD domain.
 */
public class DSView2xNtDomain {
    private static final String TRACE_CONTEXT = "DSView2xNtDomain";

    // Property Names
    public static final String DOMAIN_NAME_PROPERTY = "DomainName";
    public static final String AD_DOMAIN_NAME_PROPERTY = "AdDomainName";
    public static final String ADDED_AS_PROPERTY = "DomainAddedAs";

    public static final String NT_DOMAIN_TYPE = "NtDomain";
    public static final String AD_DOMAIN_TYPE = "AdDomain";

    // Member
    private Properties m_properties;

    // ///////////////////////////////////////////////////////////////////////////
    // Name: DSView2xNtDomain
    //
    // Description:
    // Constructor.
    // ///////////////////////////////////////////////////////////////////////////
    public DSView2xNtDomain() {
        m_properties = new Properties();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: setProperty
    //
    // Description:
    // Set the property by name, be careful with these.
    // ///////////////////////////////////////////////////////////////////////////
    public void setProperty(String szKey, String szValue) {
        // Properties rejects null, so a null key or value throws here.
        m_properties.setProperty(szKey, szValue);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getProperty
    //
    // Description:
    // Retrieve property by key (if present)
    // ///////////////////////////////////////////////////////////////////////////
    public String getProperty(String szKey) {
        return getProperty(szKey, null);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getProperty
    //
    // Description:
    // Retrieve property by key (if present)
    // ///////////////////////////////////////////////////////////////////////////
    public String getProperty(String szKey, String szDefault) {
        return m_properties.getProperty(szKey, szDefault);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: setAddedAs
    //
    // Description:
    // Record the domain type this domain was added as
    // ///////////////////////////////////////////////////////////////////////////
    public void setAddedAs(String szDomainType) {
        setProperty(ADDED_AS_PROPERTY, szDomainType);
    }

    public boolean isAddedAsNtDomain() {
        // An unset value reads as empty, so it matches neither type; the comparison ignores case.
        return getProperty(ADDED_AS_PROPERTY, "").equalsIgnoreCase(NT_DOMAIN_TYPE);
    }

    public boolean isAddedAsAdDomain() {
        return getProperty(ADDED_AS_PROPERTY, "").equalsIgnoreCase(AD_DOMAIN_TYPE);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: toString
    //
    // Description:
    // Output this structure as a string for debug
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public String toString()
    {
        String szValue = "DSView2xNtDomain " + "DomainName[" + getProperty(DOMAIN_NAME_PROPERTY, "")
                + "] " + "AdDomainName[" + getProperty(AD_DOMAIN_NAME_PROPERTY, "") + "] "
                + "DomainAddedAs[" + getProperty(ADDED_AS_PROPERTY, "") + "] ";

        return szValue;
    }
}
