package com.valtarex.dsview.server.service.nmm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/************************************************
 * BuiltInNmmParser
 *
 *    Parses the NMM model. A build-in to the DSView server
 *    provides the implementation of the any specific
 *    NMM operation.
 *
 ***********************************************/


public class BuiltInNmmParser
{
    /**
     * Domain passed when the unique id of a built-in NMM is built.
     */
    public final static String BUILTIN_NMM_DOMAIN_NAME = "builtin.valtarex.com";

    // Debug Trace context.
    private final static String TRACE_CONTEXT = "BuiltInNmmParser";

    /**
     * {0} is the feature name, so "Control" resolves to ControlFeatureInterface in this package.
     */
    private final static String FEATURE_INTERFACE_NAME_FMT
            = "com.valtarex.dsview.server.service.nmm.{0}FeatureInterface";

    // NMM object model.
    private Nmm m_nmm;


    // Constructor accepting the root element of NMM.
    /**
     * Constructor accepting the root element of NMM
     *
     * @param eRootElem
     *
     * @throws ExceptionConstructorFailed
     *
     */
    public BuiltInNmmParser( Element eRootElem )
        throws ExceptionConstructorFailed
    {
        // The root element must be named nmm; any other name fails construction before parsing
        // starts.
        String szTagName = eRootElem.getTagName();
        if ( !szTagName.equals( "nmm" ) )
        {
            Trace.logError( TRACE_CONTEXT,
                            "Expected Tag: " + "nmm"
                                    + " Found Tag: " + szTagName );
            throw new ExceptionConstructorFailed();
        }

        try
        {
            // Create the Nmm device object.
            m_nmm = new Nmm();

            // Start the parsing process of the NMM metadata file.
            parseNmmElement( eRootElem );

            // The uniqueId is derived from the id of type "dsview", so the metadata must be parsed
            // first.
            String szId = m_nmm.getId( "dsview" );
            m_nmm.addId( "uniqueId",
                         NmmHelper.getUniqueNmmId( szId,
                                                   BUILTIN_NMM_DOMAIN_NAME ) );
        }

        catch ( ExceptionRequestFailed erf )
        {
            Trace.logError( TRACE_CONTEXT,
                            "Could not create Nmm object due to a parsing "
                                    + "error of the nmm root element", erf );
            throw new ExceptionConstructorFailed( erf );    // Failed to construct Nmm
        }
    }


    // Return the internal Nmm object.
    public Nmm getNmm()
    {
        return m_nmm;
    }


    // Parse the nmm root element. It may contain an ids tag, and features tag.
    private void parseNmmElement( Element elem )
        throws
            ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();
        // Only element children are inspected, so whitespace text and comments between tags are
        // skipped.
        for ( int n = 0 ; n < nodeList.getLength() ; n++ )
        {
            Node node = nodeList.item( n );
            if ( node instanceof Element )
            {
                Element elem2 = (Element)node;
                String szTagName = elem2.getTagName();
                if ( szTagName.equals( "ids" ) )
                {
                    parseIdsElement( elem2 );
                }
                else if ( szTagName.equals( "features" ) )
                {
                    parseFeaturesElement( elem2 );
                }
                else
                {
                    Trace.logError( TRACE_CONTEXT,
                                    "Unknown Tag: " + szTagName );
                    // Any tag other than ids or features aborts the whole parse.
                    throw new ExceptionRequestFailed( "nmm element" );
                }
            }
        }
    }


    // Parse the ids tag. It may contain an id tag.
    private void parseIdsElement( Element elem )
        throws
            ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();
        for ( int n = 0 ; n < nodeList.getLength() ; n++ )
        {
            Node node = nodeList.item( n );
            if ( node instanceof Element )
            {
                Element elem2 = (Element)node;
                parseIdElement( elem2 );
            }
        }
    }


    // Parse the features tag. It may contain a feature tag.
    private void parseFeaturesElement( Element elem )
        throws
            ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();
        for ( int n = 0 ; n < nodeList.getLength() ; n++ )
        {
            Node node = nodeList.item( n );
            if ( node instanceof Element )
            {
                Element elem2 = (Element)node;
                String szTagName = elem2.getTagName();
                if ( !szTagName.equals( "feature" ) )
                {
                    Trace.logError( TRACE_CONTEXT,
                                    "Unknown Tag: " + szTagName );
                    throw new ExceptionRequestFailed( "nmm element" );
                }
                parseFeatureElement( elem2 );
            }
        }
    }


    // Parse the feature tag. The element contains a mandatory name field
    // that represents the name of the feature implemented.
    private void parseFeatureElement( Element elem )
        throws
            ExceptionRequestFailed
    {
        // Retrieve the mandatory name of the feature.
        String szFeatureName = elem.getAttribute( "name" );
        // The name must be non-empty and contain no whitespace, because it becomes part of a class
        // name.
        if ( ( szFeatureName.length() == 0 )
                || Pattern.matches( ".*\\s.*", szFeatureName ) )
        {
            Trace.logError( TRACE_CONTEXT,
                            "A feature tag was found but its feature attribute "
                                    + "name was not specified or has whitespace." );
            throw new ExceptionRequestFailed( "feature name attribute" );
        }

        // Retrieve the mandatory implementation class.
        String szFeatImplemClass = elem.getAttribute( "class" );

        try
        {
            // Get and verify the interface given the feature name.
            Object aoArguments[] = { szFeatureName };
            // The argument array is needed by the pre-varargs MessageFormat.format signature.
            String szFeatureInterface
                    = MessageFormat.format( new String( FEATURE_INTERFACE_NAME_FMT ),
                                            aoArguments );
            Class featureInterface = Class.forName( szFeatureInterface );

            // The implementation class must have an accessible no-argument constructor.
            Object object = Class.forName( szFeatImplemClass ).newInstance();
            // The class must implement both the interface named after the feature and the base
            // FeatureInterface.
            if ( !featureInterface.isInstance( object ) )
            {
                Trace.logError( TRACE_CONTEXT,
                                "Feature implementation class not of type "
                                        + szFeatureInterface );
                throw new ExceptionRequestFailed( "feature interface "
                                                          + "implementation" );
            }
            if ( !( object instanceof FeatureInterface ) )
            {
                Trace.logError( TRACE_CONTEXT,
                                "Feature implementation class not of type "
                                        + "FeatureInterface." );
                throw new ExceptionRequestFailed( "feature interface "
                                                          + "implementation" );
            }
            FeatureInterface
                    featureImplementation = (FeatureInterface)object;

            // Initialize the feature implementation.
            featureImplementation.init( getNmm(), elem );

            // Add to the list of features.
            getNmm().addFeatureInterface( szFeatureName,
                                          featureImplementation );

        }
        catch ( ClassNotFoundException
                cnfException )
        {
            Trace.logError( TRACE_CONTEXT,
                            "Invalid Feature Class",
                            cnfException );
            throw new ExceptionRequestFailed( "feature interface "
                                                      + "implementation" );
        }
        catch ( IllegalAccessException iaException )
        {
            Trace.logError( TRACE_CONTEXT,
                            "Incorrect constructor access",
                            iaException );
            throw new ExceptionRequestFailed( "feature interface "
                                                      + "implementation" );
        }
        catch ( InstantiationException instException )
        {
            Trace.logError( TRACE_CONTEXT,
                            "Unable to instantiate",
                            instException );
            throw new ExceptionRequestFailed( "feature interface "
                                                      + "implementation" );
        }
    }


    // Parse the id type. The element contains a mandatory type attribute field
    // that represents the type of id being parsed.
    private void parseIdElement( Element elem )
        throws
            ExceptionRequestFailed
    {
        // Retrieve the mandatory id type attribute.
        String szIdType = elem.getAttribute( "type" );
        if ( ( szIdType.length() == 0 )
                || Pattern.matches( ".*\\s.*", szIdType ) )
        {
            Trace.logError( TRACE_CONTEXT,
                            "An Id element was found but its type attribute "
                                    + "name was not specified or has whitespace." );

            throw new ExceptionRequestFailed( "type attribute" );
        }

        // Retrieve the value of the element.
        NodeList nodeList = elem.getChildNodes();
        // Every text child is added under the same type, so split text results in several addId
        // calls.
        for ( int n = 0 ; n < nodeList.getLength() ; n++ )
        {
            Node node = nodeList.item( n );
            if ( node instanceof Text )
            {
                String szId = ( (Text)node ).getData();
                m_nmm.addId( szIdType, szId );
            }
        }
    }
}
