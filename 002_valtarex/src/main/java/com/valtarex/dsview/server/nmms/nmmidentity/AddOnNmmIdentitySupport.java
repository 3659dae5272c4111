/*
 * Exposes an add-on module's identity properties (version, ids, domain, name, description, vendor,
 * priority, license, implementation, locales, credential-cache access) through the NMM identity
 * feature interface. The static createFeature method is the way to get an instance. It asks the
 * given Nmm for its "AddOn" feature interface and reads the identity and elements data from it
 * once. It builds an instance only if identity data came back. Each getter then reads one key from
 * that stored Identity through getIdentityData. Name, description and vendor values are first
 * combined with the unique id and then resolved through the DSView resource bundle.
 */
package com.valtarex.dsview.server.nmms.nmmidentity;

import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.List;

import org.w3c.dom.Element;

public class AddOnNmmIdentitySupport implements NmmIdentityFeatureInterface
{
    // debugging and tracing
    private static final String TRACE_CONTEXT = "AddOnNmmIdentitySupport";

    /**
     * Priority returned by getPriorityLevel when the "priority" property does not parse as an int,
     * which includes a missing value, since Integer.parseInt(null) throws NumberFormatException.
     */
    public static final int DEFAULT_PRIORITY_LEVEL = 100;

    private Nmm m_nmm;

    /**
     * Source of every identity getter's value; it is set once at construction and is non-null
     * whenever the instance was built by createFeature.
     */
    private Identity m_identity;

    private Elements m_elements;

    /*
     * Instances are created through the 'createFeature' method.
     */
    private AddOnNmmIdentitySupport()
    {
    }

    private AddOnNmmIdentitySupport( Nmm nmm, Identity identity, Elements elements )
    {
        m_nmm = nmm;
        m_identity = identity;
        m_elements = elements;
    }

    /**
     * Only traces the call; all state comes from createFeature through the private constructor.
     */
    public void init( Nmm nmm, Element interfaceElement ) throws ExceptionRequestFailed
    {
        Trace.logInfo( TRACE_CONTEXT, "init()" );
    }

    /**
     * Returns null instead of throwing in three cases: no "AddOn" interface, an
     * NmmOperationException while reading the data, or null identity data, so callers must check
     * for null. Null elements data does not stop creation.
     */
    public static NmmIdentityFeatureInterface createFeature( Nmm nmm )
    {
        // get the add on feature support interface
        AddOnFeatureInterface aofi = (AddOnFeatureInterface) nmm.getFeatureInterface( "AddOn" );
        if ( aofi == null )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to create feature. Add-On Feature Interface not available." );

            return null;
        }

        Identity identity = null;
        Elements elements = null;
        // Both reads share one try, so a failure in either abandons creation and neither value is
        // kept.
        try
        {
            identity = aofi.getIdentityData();
            elements = aofi.getElementsData();
        }
        catch ( NmmOperationException noe )
        {
            Trace.logError( TRACE_CONTEXT, "Unable to create feature. Unable to get identity data", noe );
            return null;
        }

        if ( identity == null )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to create feature. No Identity data available." );
            return null;
        }

        return new AddOnNmmIdentitySupport( nmm, identity, elements );
    }

    /**************************************************************************************/
    /* Utility methods */
    /**************************************************************************************/

    private String getIdentityData( String szKey ) throws NmmOperationException
    {
        // Turns a missing Identity into a checked NmmOperationException rather than a
        // NullPointerException, so every getter reports the same failure.
        if ( m_identity == null )
        {
            throw new NmmOperationException( "No Identity Meta Data Available." );
        }

        return m_identity.getProperty( szKey );
    }

    /**************************************************************************************/
    /* NMM Identity attributes */
    /**************************************************************************************/

    public String getVersion() throws NmmOperationException
    {
        return getIdentityData( "version" );
    }

    public String getId() throws NmmOperationException
    {
        return getIdentityData( "nmmId" );
    }

    public String getDomainName() throws NmmOperationException
    {
        return getIdentityData( "domain" );
    }

    public String getUniqueId() throws NmmOperationException
    {
        return getIdentityData( "uniqueId" );
    }

    public String getName() throws NmmOperationException
    {
        // Combines the unique id with the raw "name" property through NmmHelper.getUniqueDataId
        // and resolves that key against the DSView resource bundle; getDescription and
        // getVendorName repeat these two steps with "description" and "vendor".
        String szKey = NmmHelper.getUniqueDataId( getUniqueId(), getIdentityData( "name" ) );
        return DSViewI18n.getStringOrKey( DSViewI18n.getResourceBundle(), szKey );

    }

    public String getDescription() throws NmmOperationException
    {
        String szKey = NmmHelper.getUniqueDataId( getUniqueId(), getIdentityData( "description" ) );
        return DSViewI18n.getStringOrKey( DSViewI18n.getResourceBundle(), szKey );
    }

    public int getPriorityLevel() throws NmmOperationException
    {
        try
        {
            // For example, a "priority" of "5" gives 5, while "high" or a missing value falls
            // through to DEFAULT_PRIORITY_LEVEL, 100.
            return Integer.parseInt( getIdentityData( "priority" ) );
        }
        catch ( NumberFormatException nfe )
        {
            return DEFAULT_PRIORITY_LEVEL;
        }
    }

    public String getVendorName() throws NmmOperationException
    {
        String szKey = NmmHelper.getUniqueDataId( getUniqueId(), getIdentityData( "vendor" ) );
        return DSViewI18n.getStringOrKey( DSViewI18n.getResourceBundle(), szKey );
    }

    public int getLicenseId() throws NmmOperationException
    {
        try
        {

            // a missing license id is treated as 0
            String szLicenseId = getIdentityData( "licenseId" );
            // A null or empty value is replaced by "0", so a missing license gives 0. A
            // non-numeric value such as "abc" becomes an NmmOperationException with no message,
            // unlike getPriorityLevel, which falls back to a default.
            if ( szLicenseId == null || szLicenseId.length() == 0 )
            {
                szLicenseId = "0";
            }
            return Integer.parseInt( szLicenseId );
        }
        catch ( NumberFormatException nfe )
        {
            throw new NmmOperationException();
        }
    }

    public String getImplementationName() throws NmmOperationException
    {
        return getIdentityData( "implementation" );
    }

    /**
     * getLocales and getLocalesDisplayName parse the same "locales" property, so both always
     * describe the same set.
     */
    public List getLocales() throws NmmOperationException
    {
        String szLocales = getIdentityData( "locales" );
        return DSViewI18n.getLocales( szLocales );
    }

    public boolean isAllowedAccessToCredentialCache()
    {
        String szAllowed = null;
        try
        {
            szAllowed = getIdentityData( "allowAccessCachedCredential" );
        }
        catch ( NmmOperationException nmm )
        {
            Trace.logError( TRACE_CONTEXT, nmm.getMessage() );
        }
        // If the read failed, szAllowed stays null and Boolean.parseBoolean(null) is false. Only
        // "true", in any case, grants access, and errors never propagate from this method.
        return Boolean.parseBoolean( szAllowed );
    }

    public String getLocalesDisplayName() throws NmmOperationException
    {
        String szLocales = getIdentityData( "locales" );
        return DSViewI18n.getLocalesDisplayName( szLocales );
    }
}
