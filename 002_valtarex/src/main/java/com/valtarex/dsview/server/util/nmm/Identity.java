package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * this class is essentially used to store the string associated with a particular
 * identity tag
 */
public class Identity {
    /**
     * Parsed attributes of an NMM identity tag, held as strings by key.
     */
    private static final String TRACE_CONTEXT = "Identity";
    
    public static final String ID_KEY = "nmmId";
    public static final String DOMAIN_NAME_KEY = "domain";
    public static final String LICENSE_ID_KEY = "licenseId";
    public static final String VENDOR_NAME_RESOURCE_KEY = "vendor";
    public static final String NAME_RESOURCE_KEY = "name";
    public static final String DESCRIPTION_RESOURCE_KEY = "description";
    public static final String VERSION_KEY = "version";
    public static final String IMPLEMENTATION_KEY = "implementation";
    public static final String PRIORITY_LEVEL_KEY = "priority";
    public static final String LOCALES_KEY = "locales";
    public static final String ALLOW_ACCESS_CREDENTIAL_CACHE_KEY="allowAccessCachedCredential";
    public static final String UNIQUE_ID_KEY = "uniqueId";

    
    private Map m_mapIdentityInfo = new HashMap();
    
    /**
     * Identity class constructor
     * @param elem
     * valid xml element which will look like -
     * <nmm>
     *   -- other tags --
     *   <identity nmmId="{00000000-0000-0000-0000-000000000000}"
     *             domain="domain0"
     *             licenseId = "license0"
     *             vendor="addon_0_vendor"
     *             name="addon_0_name"
     *             description="addon_0_desc" implementation="NMM1(start).exe"
     *             version="1.1.1.1"
     *             priorityLevel="1"
     *             locales="en_CA,en_US,de_DE,it_IT"
     *             allowAccessCachedCredential="false"
     *   >      
     *   </identity>    
     *   -- other tags --
     * </nmm>
     * @throws ExceptionConstructorFailed
     */ 
    public Identity(Element elem) throws ExceptionConstructorFailed {
        // Any parse or validation failure is logged and rethrown as a constructor failure, so no
        // partly built Identity escapes.
        try {
            parseIdentity(elem);
            validateIdentityData();
        }
        catch(ExceptionRequestFailed erf) {
            Trace.logError(TRACE_CONTEXT, "Parse error occurred on identity tag");
            throw new ExceptionConstructorFailed(erf);
        }
    }
    
    /**
     * build up the m_mapIdentityInfo map that contains the attribs of the identity tag local 
     * vars
     * @param elem
     * @throws ExceptionRequestFailed
     */
    private void parseIdentity(Element elem)
    throws ExceptionRequestFailed {        
        // Only an element named exactly "identity" is accepted.
        if(!(elem.getTagName().equals("identity"))) {
            Trace.logError(TRACE_CONTEXT, "Expected Tag: " + "identity" + " Found Tag: " + elem.getTagName()); //$NON-NLS-1$ //$NON-NLS-2$
            throw new ExceptionRequestFailed();
        }
        // Missing attributes are stored as empty strings, since DOM getAttribute returns "" for an
        // absent attribute.
        m_mapIdentityInfo.put(ID_KEY, elem.getAttribute(ID_KEY));
        m_mapIdentityInfo.put(DOMAIN_NAME_KEY, elem.getAttribute(DOMAIN_NAME_KEY));
        m_mapIdentityInfo.put(LICENSE_ID_KEY, elem.getAttribute(LICENSE_ID_KEY));
        m_mapIdentityInfo.put(VENDOR_NAME_RESOURCE_KEY, elem.getAttribute(VENDOR_NAME_RESOURCE_KEY));
        m_mapIdentityInfo.put(NAME_RESOURCE_KEY, elem.getAttribute(NAME_RESOURCE_KEY));
        m_mapIdentityInfo.put(DESCRIPTION_RESOURCE_KEY, elem.getAttribute(DESCRIPTION_RESOURCE_KEY));
        m_mapIdentityInfo.put(VERSION_KEY, elem.getAttribute(VERSION_KEY));
        m_mapIdentityInfo.put(IMPLEMENTATION_KEY, elem.getAttribute(IMPLEMENTATION_KEY));
        // The XML attribute is "priorityLevel" while the map key is "priority"; lookups must use
        // PRIORITY_LEVEL_KEY.
        m_mapIdentityInfo.put(PRIORITY_LEVEL_KEY, elem.getAttribute("priorityLevel"));
        m_mapIdentityInfo.put(LOCALES_KEY, elem.getAttribute(LOCALES_KEY));
        m_mapIdentityInfo.put(ALLOW_ACCESS_CREDENTIAL_CACHE_KEY, elem.getAttribute(ALLOW_ACCESS_CREDENTIAL_CACHE_KEY));
        // Depends on nmmId and domain already being stored above; moving this line earlier would
        // pass empty values.
        m_mapIdentityInfo.put(UNIQUE_ID_KEY, NmmHelper.getUniqueNmmId(getProperty(ID_KEY), getProperty(DOMAIN_NAME_KEY)));
    }
    
    /**
     * validates that a nmm has all of the identity values after parsing the xml
     * @throws ExceptionRequestFailed
     */
    private void validateIdentityData() 
    throws ExceptionRequestFailed {
        // License id, priority and credential cache flag are optional; only the fields checked
        // here must be non-empty.
        if(getProperty(Identity.ID_KEY).equals("")) { //$NON-NLS-1$
            throw new ExceptionRequestFailed("invalid id");        
        }
        if(getProperty(Identity.DOMAIN_NAME_KEY).equals("")) { //$NON-NLS-1$
            throw new ExceptionRequestFailed("invalid domain");         
        }
        if(getProperty(Identity.VENDOR_NAME_RESOURCE_KEY).equals("")) { //$NON-NLS-1$
            throw new ExceptionRequestFailed("invalid vendor");         
        }
        if(getProperty(Identity.NAME_RESOURCE_KEY).equals("")) { //$NON-NLS-1$
            throw new ExceptionRequestFailed("invalid name");          
        }
        if(getProperty(Identity.DESCRIPTION_RESOURCE_KEY).equals("")) { //$NON-NLS-1$
            throw new ExceptionRequestFailed("invalid description");            
        }
        if(getProperty(Identity.VERSION_KEY).equals("")) { //$NON-NLS-1$
            throw new ExceptionRequestFailed("invalid version");             
        }
        if(getProperty(Identity.IMPLEMENTATION_KEY).equals("")) { //$NON-NLS-1$
            throw new ExceptionRequestFailed("invalid implementation");                
        }
        if(getProperty(Identity.LOCALES_KEY).equals("")) { //$NON-NLS-1$
            throw new ExceptionRequestFailed("invalid locales");            
        }    
    }
    
    /**
     * returns the string associated with the requested key
     */
    public String getProperty(String szKey) {
        // Unknown keys yield "" rather than null, so callers can call equals without a null check.
        String szProperty = (String)m_mapIdentityInfo.get(szKey);
        if(szProperty == null) {
            return "";
        }
        return szProperty;
    }
    
    /**
     * returns the resource string associated with the requested key
     * @param szKey
     * @return the resource string, or the resource key if none is found
     */
    public String getPropertyResource(String szKey) {       
        // The resource key joins this add-on's unique id with the property value, so add-ons with
        // equal values keep separate strings; returns the key itself when no resource exists.
        return  DSViewI18n.getStringOrKey(DSViewI18n.getResourceBundle(), NmmHelper.getUniqueDataId(getProperty(UNIQUE_ID_KEY), getProperty(szKey)));         
    }
}
