package com.valtarex.dsview.server.util.nmm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class parses the unit name properties of a template tag within the
 * configuration template
 */
public class ConfigTemplateUnitNameProperties
{
//////////////////////////////////////////////////////////////////////////////
// CONFIG TEMPLATE UNIT NAME KEY DEFINITIONS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Used with Trace to help classify any errors
     */
    private static final String TRACE_CONTEXT
        = "ConfigTemplateUnitNameProperties";

//////////////////////////////////////////////////////////////////////////////
// XML PRESET UNIT NAME DEFINITIONS SENT AS A PARAMETERS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Elements id of the unit name properties in the configuration template
     */
    public static final String UNIT_NAME_PROPERTIES_KEY
        = "avctUnitNameProperties";
    /**
     * XML tag string for ConfigurationTemplate in the configuration template
     */
    public static final String CONFIGURATION_TEMPLATE_KEY
        = "configurationtemplate";
//////////////////////////////////////////////////////////////////////////////
// XML TAG DEFINITIONS SENT AS A PARAMETERS
//////////////////////////////////////////////////////////////////////////////

    /**
     * XML tag string for Template in the configuration template
     */
    public static final String TEMPLATE_KEY = "template";
    /**
     * Replace Name Property that tells us if we need to rename the device
     */
    public static final String REPLACE_NAME_PROPERTY_KEY
        = "avctReplaceName";
    /**
     * Include Port Property that tells us if we need to include the port name
     * in the name to be changed to.
     */
    public static final String INCLUDE_PORT_PROPERTY_KEY
        = "avctIncludePort";
    /**
     * Prefix property that tells us if we need to include a prefix to the name
     * to be changed to.
     */
    public static final String PREFIX_PROPERTY_KEY
        = "avctPrefix";
    /**
     * Suffix property that tells us if we need to include a suffix to the name
     * to be changed to.
     */
    public static final String SUFFIX_PROPERTY_KEY
        = "avctSuffix";
//////////////////////////////////////////////////////////////////////////////
// XML ATTRIBUTE DEFINITIONS SENT AS A PARAMETERS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Property attribute holding the property's value
     */
    public static final String VALUE_KEY = "value";

    /**
     * Property attribute for the classification
     */
    public static final String CLASSIFICATION_KEY = "classification";


    /**
     * Property attribute for the label
     */
    public static final String LABEL_KEY = "label";

    /**
     * Property attribute identifying the property
     */
    public static final String PROPERTY_ID_KEY = "propertyId";

    /**
     * Property element's tag name
     */
    public static final String PROPERTY_KEY = "property";

    /**
     * Elements attribute for the the ElementsId
     */
    public static final String ELEMENTS_ID_KEY = "elementsId";

    /**
     * Elements Tag for the NodeList
     */
    public static final String ELEMENTS_KEY = "elements";

//////////////////////////////////////////////////////////////////////////////
// INSTANCE MEMBERS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Default value for string properties
     */
    private static final String DEFAULT_STRING = "";
    /**
     * Default value for boolean properties
     */
    private static final String DEFAULT_BOOLEAN = "false";


    /**
     * This hash map is used to keep track of the associated
     * unit name properties
     */
    private Map m_mapIdentityInfo = new HashMap();

//////////////////////////////////////////////////////////////////////////////
// PUBLIC CONSTRUCTORS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor builds a object for representing the unit name properties
     * @param elem An element instance pointing to the template tag
     * @throws ExceptionConstructorFailed If there is a problem processing the
     *                                    template or other fatal error
     */
    public ConfigTemplateUnitNameProperties(Element elem)
        throws ExceptionConstructorFailed
    {
        try
        {
            //Parse all the data
            parseUnitNameProperties(elem);
        }
        catch(ExceptionRequestFailed erf)
        {
            //Log Error
            Trace.logError(TRACE_CONTEXT,
                "Parse error occurred on identity tag");
            throw new ExceptionConstructorFailed(erf);
        }
    }


//////////////////////////////////////////////////////////////////////////////
// PRIVATE HELPER METHODS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Parses the unit name properties and stores them into a map
     * @param elem An element instance pointing to the template tag
     * @throws ExceptionRequestFailed If an error occurs in the parsing
     */
    private void parseUnitNameProperties(Element elem)
        throws ExceptionRequestFailed
    {
    	String szTagName= "";
    	String szElementsName = "";

    	//temp variables
    	Element childElement;
    	Element propElement;
    	NodeList nodeList;
    	NodeList nodePropertyList;
    	Node node;
    	Node propNode;


        //Place default values
        m_mapIdentityInfo.put(REPLACE_NAME_PROPERTY_KEY, DEFAULT_BOOLEAN);
        m_mapIdentityInfo.put(INCLUDE_PORT_PROPERTY_KEY, DEFAULT_BOOLEAN);
        m_mapIdentityInfo.put(PREFIX_PROPERTY_KEY, DEFAULT_STRING);
        m_mapIdentityInfo.put(SUFFIX_PROPERTY_KEY, DEFAULT_STRING);

        //Check that this is the template tag
        if(!elem.getTagName().equals(TEMPLATE_KEY))
        {
            Trace.logError(TRACE_CONTEXT, "Expected Tag: identity" +
                " Found Tag: " + elem.getTagName());
            // Fails before scanning children but after the defaults are set.
            throw new ExceptionRequestFailed();
        }

        //loop through till you find the elements tag
        nodeList = elem.getChildNodes();
        for (int nIdx = 0; nIdx < nodeList.getLength(); nIdx++)
        {
             node = nodeList.item(nIdx);
             //make sure all the nodes are Elements
             if(node instanceof Element)   {
        	  childElement = (Element)node;
                  szTagName = childElement.getTagName();
                  // Non-matching elements are skipped without error.
                  szElementsName = childElement.getAttribute(ELEMENTS_ID_KEY);
                  //where we hope to find our values.
                  if (szTagName.equals(ELEMENTS_KEY)
                		  && szElementsName.equals(UNIT_NAME_PROPERTIES_KEY)){
                       //now we need to loop through and get tag name for property
                       nodePropertyList = childElement.getChildNodes();
                       for (int npIdx = 0; npIdx < nodePropertyList.getLength(); npIdx++)
                       {
                            propNode = nodePropertyList.item(npIdx);
                            //make sure all the nodes are Elements
                            if(propNode instanceof Element)   {
                    	       propElement = (Element)propNode;
                               szTagName = propElement.getTagName();
                               szElementsName = propElement.getAttribute(PROPERTY_ID_KEY);


                               //make sure we got the right tag
                               if (szTagName.equals(PROPERTY_KEY))
                               {
                                   //match values to their keys.
                                   if (szElementsName.equals(REPLACE_NAME_PROPERTY_KEY))
                                   {
                                       m_mapIdentityInfo.put(REPLACE_NAME_PROPERTY_KEY,
                                               propElement.getAttribute(VALUE_KEY));
                                   }
                                   else if (szElementsName.equals(INCLUDE_PORT_PROPERTY_KEY))
                                   {
                                       m_mapIdentityInfo.put(INCLUDE_PORT_PROPERTY_KEY,
                                               propElement.getAttribute(VALUE_KEY));
                                   }
                                   else if (szElementsName.equals(PREFIX_PROPERTY_KEY))
                                   {
                                       m_mapIdentityInfo.put(PREFIX_PROPERTY_KEY,
                                               propElement.getAttribute(VALUE_KEY));
                                   }
                                   else if (szElementsName.equals(SUFFIX_PROPERTY_KEY))
                                   {
                                       m_mapIdentityInfo.put(SUFFIX_PROPERTY_KEY,
                                               propElement.getAttribute(VALUE_KEY));
                                   }
                               }
                            }//if Elements
                       }//for properties
                       // Only the first matching elements block is read; later ones are ignored.
                       break;
                  }
             }//if
        }//for
    }

//////////////////////////////////////////////////////////////////////////////
// PUBLIC METHODS
//////////////////////////////////////////////////////////////////////////////
    /**
     * @return Returns the ReplaceNameValue.
     */
    public  String getReplaceName()
    {
        Object obj = m_mapIdentityInfo.get(REPLACE_NAME_PROPERTY_KEY);
        String szProperty = (String)obj;
        return szProperty;
    }

    /**
     * @return Returns the IncludePortValue.
     */
    public  String getIncludePort()
    {
        Object obj = m_mapIdentityInfo.get(INCLUDE_PORT_PROPERTY_KEY);
        String szProperty = (String)obj;
        return szProperty;
    }

    /**
     * @return Returns the PrefixValue.
     */
    public  String getPrefix()
    {
        Object obj = m_mapIdentityInfo.get(PREFIX_PROPERTY_KEY);
        String szProperty = (String)obj;
        return szProperty;
    }

    /**
     * @return Returns the SuffixValue.
     */
    public  String getSuffix()
    {
        Object obj = m_mapIdentityInfo.get(SUFFIX_PROPERTY_KEY);
        String szProperty = (String)obj;
        return szProperty;
    }

}
