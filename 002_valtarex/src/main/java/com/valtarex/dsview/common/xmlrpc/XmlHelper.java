package com.valtarex.dsview.common.xmlrpc;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers of the XML-RPC messages: documents, child elements and their text values.
 */
public class XmlHelper
{
    private XmlHelper()
    {
    }

    private static DocumentBuilder newBuilder() throws ParserConfigurationException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware( false );
        dbf.setExpandEntityReferences( false );
        dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        return dbf.newDocumentBuilder();
    }

    /**
     * A new document whose root element has the given name.
     */
    public static Document createDocument( String szRootName )
    {
        try
        {
            Document doc = newBuilder().newDocument();
            doc.appendChild( doc.createElement( szRootName ) );
            return doc;
        }
        catch ( ParserConfigurationException pce )
        {
            throw new IllegalStateException( "No XML parser: " + pce.getMessage(), pce );
        }
    }

    /**
     * Parses a document from the reader.
     */
    public static Document readDocument( Reader reader ) throws SAXException, IOException
    {
        try
        {
            return newBuilder().parse( new InputSource( reader ) );
        }
        catch ( ParserConfigurationException pce )
        {
            throw new SAXException( pce );
        }
    }

    /**
     * Writes the document, with its XML declaration, to the writer and flushes it.
     */
    public static void writeDocument( Document document, Writer writer ) throws IOException
    {
        write( document, writer, false );
    }

    /**
     * Writes the element and its content, without an XML declaration, to the writer and flushes
     * it.
     */
    public static void writeElement( Element element, Writer writer ) throws IOException
    {
        write( element, writer, true );
    }

    private static void write( Node node, Writer writer, boolean bOmitDeclaration ) throws IOException
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
            t.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, bOmitDeclaration ? "yes" : "no" );
            t.transform( new DOMSource( node ), new StreamResult( writer ) );
            writer.flush();
        }
        catch ( TransformerException te )
        {
            IOException ioe = new IOException( "Unable to write XML: " + te.getMessage() );
            ioe.initCause( te );
            throw ioe;
        }
    }

    /**
     * Adds a new empty child element of the given name to the parent.
     */
    public static Element createChildElement( Element parent, String szName )
    {
        Element child = parent.getOwnerDocument().createElement( szName );
        parent.appendChild( child );
        return child;
    }

    /**
     * Adds a child element holding the value as its text (no text for null).
     */
    public static void createChildValue( Element parent, String szName, String szValue )
    {
        createChildValueElement( parent, szName, szValue );
    }

    /**
     * Adds a child element holding the value as its text (no text for null) and returns it.
     */
    public static Element createChildValueElement( Element parent, String szName, String szValue )
    {
        Element child = createChildElement( parent, szName );
        if ( szValue != null )
        {
            child.appendChild( parent.getOwnerDocument().createTextNode( szValue ) );
        }
        return child;
    }

    /**
     * The first direct child element of the given name, or null.
     */
    public static Element getChildElement( Element parent, String szName )
    {
        if ( parent == null )
        {
            return null;
        }
        for ( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if ( n.getNodeType() == Node.ELEMENT_NODE && szName.equals( n.getNodeName() ) )
            {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * The first direct child element of the given name whose attribute has the given value, or
     * null.
     */
    public static Element getChildElement( Element parent, String szName, String szAttribute, String szValue )
    {
        for ( java.util.Iterator it = getChildElements( parent, szName ).iterator(); it.hasNext(); )
        {
            Element child = (Element) it.next();
            if ( child.hasAttribute( szAttribute ) && child.getAttribute( szAttribute ).equals( szValue ) )
            {
                return child;
            }
        }
        return null;
    }

    /**
     * The direct child elements of the given name, in document order (Element items).
     */
    public static List getChildElements( Element parent, String szName )
    {
        List list = new ArrayList();
        if ( parent == null )
        {
            return list;
        }
        NodeList nl = parent.getChildNodes();
        for ( int i = 0; i < nl.getLength(); i++ )
        {
            Node n = nl.item( i );
            if ( n.getNodeType() == Node.ELEMENT_NODE && szName.equals( n.getNodeName() ) )
            {
                list.add( n );
            }
        }
        return list;
    }

    /**
     * The text of the first direct child element of the given name, or null if there is none.
     */
    public static String getChildValue( Element parent, String szName )
    {
        Element child = getChildElement( parent, szName );
        return ( child == null ) ? null : child.getTextContent();
    }

    /**
     * The text with the XML special characters replaced by entity references.
     */
    public static String escapeText( String szText )
    {
        if ( szText == null )
        {
            return null;
        }
        StringBuffer sb = new StringBuffer( szText.length() );
        for ( int i = 0; i < szText.length(); i++ )
        {
            char c = szText.charAt( i );
            switch ( c )
            {
                case '&':  sb.append( "&amp;" );  break;
                case '<':  sb.append( "&lt;" );   break;
                case '>':  sb.append( "&gt;" );   break;
                case '"':  sb.append( "&quot;" ); break;
                case '\'': sb.append( "&apos;" ); break;
                default:   sb.append( c );
            }
        }
        return sb.toString();
    }
}
