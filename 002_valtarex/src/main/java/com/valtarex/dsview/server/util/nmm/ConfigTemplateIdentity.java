package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.NmmDSViewServerMapping;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.TypeOwner;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * This class parses a single identity tag within the configuration template
 */
public class ConfigTemplateIdentity
{    

	/**
	 * Static field injection; it must be set before any constructor that validates runs.
	 */
	@Inject protected static TransactionManager transaction;

//////////////////////////////////////////////////////////////////////////////
// CONFIG TEMPLATE IDENTITY KEY DEFINITIONS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Used with Trace to help classify any errors
     */
    private static final String TRACE_CONTEXT = "ConfigTemplateIdentity";

//////////////////////////////////////////////////////////////////////////////
// XML TAG DEFINITIONS SENT AS A PARAMETERS
//////////////////////////////////////////////////////////////////////////////    

    /**
     * XML tag string for Identity in the configuration template
     */
    public static final String IDENTITY_KEY = "identity";
    /**
     * XML tag string for ConfigurationTemplate in the configuration template
     */
    public static final String CONFIGURATION_TEMPLATE_KEY
        = "configurationtemplate";  
        
//////////////////////////////////////////////////////////////////////////////
// XML ATTRIBUTE DEFINITIONS SENT AS A PARAMETERS
//////////////////////////////////////////////////////////////////////////////
    
    /**
     * Identity attribute for ID used for configuration file
     */
    public static final String ID_KEY = "nmmId";
    /**
     * Identity attribute for Domain used for configuration file
     */
    public static final String DOMAIN_NAME_KEY = "domain";    
    /**
     * Identity attribute for the unit types supported by the device
     */
    public static final String UNIT_TYPES_KEY = "unitTypes";
    /**
     * Identity attribute for the Vendor name that will be used for locale matching
     */
    public static final String VENDOR_NAME_RESOURCE_KEY = "vendor";        
    /**
     * Identity attribute for the plugin name that will be used for locale matching
     */
    public static final String NAME_RESOURCE_KEY = "templateName";
    /**
     * Identity attribute for the version that will be used for locale matching
     */
    public static final String VERSION_KEY = "version";    
    /**
     * Identity attribute for the template id
     */
    public static final String TEMPLATE_ID_KEY = "templateId";
    /**
     * Identity attribute for uniqueId is not in the XML file;
     * it is calculated from the nmmId and the domain
     */
    public static final String UNIQUE_ID_KEY = "uniqueId";
    
//////////////////////////////////////////////////////////////////////////////
// INSTANCE MEMBERS
//////////////////////////////////////////////////////////////////////////////

    /**
     * This hash map is used to keep track of the associated
     * parameters with the identity
     */    
    private Map m_mapIdentityInfo = new HashMap();

//////////////////////////////////////////////////////////////////////////////
// PUBLIC CONSTRUCTORS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor builds a object for representing the identity
     */
    public ConfigTemplateIdentity()
    {
    	
    }
    
    /**
     * Constructor builds a object for representing the identity
     * @param elem An element instance pointing to the identity tag
     * @throws ExceptionConstructorFailed If there is a problem processing the
     *                                    identity or other fatal error
     */
    public ConfigTemplateIdentity(Element elem)
        throws ExceptionConstructorFailed
    {
        // Parsing and validation both run at construction, so an instance always passed the
        // database checks. The no-argument constructor skips both.
        try
        {
            //Parse all the data
            parseIdentity(elem);
            //Look up datum in database and fail if not entered
            //Do not add to database
            validateIdentityData();
        }
        catch(ExceptionRequestFailed erf)
        {
            //Log Error
            Trace.logError(TRACE_CONTEXT, "Parse error occurred on identity tag: " +
                erf.getMessage());
            // Parse and validation failures are wrapped. A SQLException reaches here already
            // converted by validateIdentityData.
            throw new ExceptionConstructorFailed(erf);
        }
    }
    
    
//////////////////////////////////////////////////////////////////////////////
// PRIVATE HELPER METHODS
//////////////////////////////////////////////////////////////////////////////
    
    /**
     * Parses the identity information store that information into a map
     * @param elem An element instance pointing to the identity tag
     * @throws ExceptionRequestFailed If an error occurs in the parsing
     */
    private void parseIdentity(Element elem)
        throws ExceptionRequestFailed
    {
        //Extract the identity information
        if(!elem.getTagName().equals(IDENTITY_KEY))
        {
            Trace.logError(TRACE_CONTEXT, "Expected Tag: " + IDENTITY_KEY +
                " Found Tag: " + elem.getTagName());
            throw new ExceptionRequestFailed();
        }
        m_mapIdentityInfo.put(ID_KEY, elem.getAttribute(ID_KEY));
        m_mapIdentityInfo.put(DOMAIN_NAME_KEY, elem.getAttribute(DOMAIN_NAME_KEY));
        m_mapIdentityInfo.put(UNIT_TYPES_KEY, elem.getAttribute(UNIT_TYPES_KEY));
        m_mapIdentityInfo.put(VENDOR_NAME_RESOURCE_KEY, 
        	elem.getAttribute(VENDOR_NAME_RESOURCE_KEY));
        m_mapIdentityInfo.put(NAME_RESOURCE_KEY, elem.getAttribute(NAME_RESOURCE_KEY));
        m_mapIdentityInfo.put(VERSION_KEY, elem.getAttribute(VERSION_KEY));
        m_mapIdentityInfo.put(TEMPLATE_ID_KEY, elem.getAttribute(TEMPLATE_ID_KEY));
        // Must come after the ID and domain are stored, since it reads them back through
        // getProperty. Missing attributes arrive as empty strings from getAttribute.
        m_mapIdentityInfo.put(UNIQUE_ID_KEY, 
        	NmmHelper.getUniqueNmmId(getProperty(ID_KEY), 
        		getProperty(DOMAIN_NAME_KEY)));
    	
    }

    /**
     * Check to see if all the identity data in the configuration template
     * is found in the database
     * Test the following, make sure the nmmDefinition is enabled,
     * make sure the unit type is supported by nmmdefn
     * @throws ExceptionRequestFailed If an error occurs in the parsing
     */
    private void validateIdentityData()
        throws ExceptionRequestFailed
    {
        try
        {
        	//we have the NmmId and the domain, 
        	//so lets first check to see if such a combination exists
        	NmmDefinition nmmDef = NmmDefinition.findByNmmAndDomainName(transaction,
        		this.getProperty(ConfigTemplateIdentity.ID_KEY),
        			this.getProperty(ConfigTemplateIdentity.DOMAIN_NAME_KEY));
        
        	// The ID and domain pair must already exist in the database; nothing is added.
        	if(nmmDef == null){
        		throw new ExceptionRequestFailed("Invalid NmmId and Domain");
        	}
        
        	//now lets check to see if the plugin is enabled
        	NmmDSViewServerMapping ndsm = NmmDSViewServerMapping.findByNmm(transaction, nmmDef);	
        
        	//admin status 2 means enabled
        	if(ndsm == null || ndsm.getAdminStatus() != 2){
        		throw new ExceptionRequestFailed("Plug-in is not found or disabled.");
        	}	
        
        	//now the plugin exists and is enabled,
        	//lets check the unit types to see if they exist all of them
        	Long lNmmID = nmmDef.getOid();
        	String szUnit = "";
        	TypeMapping typeMap = null;
        	Object[] obj = new Object[2];
    	
        	//we are interested in class 0, which is unit types
        	obj[0] = new Integer(0);
        
        	// Unit types are comma separated. An empty attribute gives no tokens, so validation
        	// passes. Tokens are not trimmed, so "a, b" looks up " b".
        	StringTokenizer st = new StringTokenizer(
        			this.getProperty(ConfigTemplateIdentity.UNIT_TYPES_KEY),",");
        	
        	//all these Units have to exist
        	while(st.hasMoreTokens()){
        		szUnit = st.nextToken();        		
        		obj[1] = szUnit;        		
        		typeMap = TypeMapping.find(transaction,"m_nClassification = ? " +
        			"AND m_szExternalValue = ?",obj);
        	
        		// Every unit type must exist and be owned by this plugin; the first one missing
        		// fails the whole identity.
        		if( typeMap == null || 
        			!TypeOwner.isExist(transaction,typeMap.getOid(),lNmmID.longValue())){
        			throw new ExceptionRequestFailed("Invalid Unit");
        		}
        	}    	
        	//now everything should be ok    	
        }
        catch(SQLException sqlex)
        {
            //Indicates an error
            //Indicates missing values in the configuration template that must match
            //with what is currently entered in the database
            throw new ExceptionRequestFailed("Configuration Template Fails "+
                "Validation: " + sqlex.getMessage());
        }
    }
    
//////////////////////////////////////////////////////////////////////////////
// PUBLIC METHODS
//////////////////////////////////////////////////////////////////////////////
    public String getProperty(String szKey)
    {
        // Missing keys return "" rather than null.
        Object obj = m_mapIdentityInfo.get(szKey);
        String szProperty = (String)obj;
        if(szProperty == null)
        {
            return "";
        }
        return szProperty;
    }
    
    /**
     * The resource key joins the unique ID with the attribute value. The key itself is returned
     * when no translation exists.
     */
    public String getPropertyResource(String szKey)
    {
        //Perform the locale lookup through i18n
        return DSViewI18n.getStringOrKey(DSViewI18n.getResourceBundle(),
        		NmmHelper.getUniqueDataId(getProperty(UNIQUE_ID_KEY), getProperty(szKey)));
    }

}
