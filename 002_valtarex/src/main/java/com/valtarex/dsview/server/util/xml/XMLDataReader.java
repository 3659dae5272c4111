package com.valtarex.dsview.server.util.xml;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns a document into an IContextElement tree. An instance keeps state between
 * parses, so it should parse one document only.
 */
public class XMLDataReader extends DefaultHandler implements LexicalHandler
{

	public static final String XML_FEATURE = "http://xml.org/sax/features/validation";
	public static final String XML_NS = "http://xml.org/sax/features/namespaces";
	public static final String XML_SCHEMA = "http://apache.org/xml/features/validation/schema";
	public static final String XML_LEX = "http://xml.org/sax/properties/lexical-handler";

	private boolean m_bValidate = false;
	private boolean m_bVerbose = false;
	/**
	 * CDATA boundaries are tracked but do not change how text is collected.
	 */
	private boolean m_bInCDATA = true;
	private boolean m_bIgnoreWhiteSpace = true;
	private IContextElement m_ceCurrentData = null;
	private IContextElement m_ceDocument = null;
	private final Stack m_stCtxElements = new Stack();

	public XMLDataReader()
	{
	}

	/**
	 * Returns the root element, or null if the document had no elements. IO and SAX errors are
	 * wrapped in ExceptionRequestFailed.
	 */
	public IContextElement parseSource(Reader reader) throws ExceptionRequestFailed
	{

		try
		{
			XMLReader parser = createParser();
			parser.parse(new InputSource(reader));
		}
		catch (IOException xio)
		{
			throw new ExceptionRequestFailed(xio.getMessage(), xio);
		}
		catch (SAXException xsax)
		{
			if (m_bVerbose)
			{
				System.out.println("XmlDataReader error: " + xsax);
			}
			throw new ExceptionRequestFailed(xsax.getMessage(), xsax);
		}

		return m_ceDocument;
	}

	// Impelments DefaultHandler.startElement()

	/**
	 * The SAX parser calls this function for any opening element tag that it encounters.
	 * The element tag and associated attributes are parsed into a simple IContextElement
	 * object. The IContextElement is assigned as the data for an tuple that is placed on a
	 * stack.
	 * 
	 * @param namespaceURI
	 *            The namespace associated with the start tag
	 * @param localname
	 *            The local name of the tag being processed.
	 * @param qname
	 *            Extended ( qualified ) name of the tag.
	 * @param attr
	 *            Attributes associated with the named tag.
	 */

	public void startElement(String namespaceURI, String localname, String qname, Attributes attr) throws SAXException
	{
		// The qualified name becomes the tag, so prefixed names keep their prefix.
		ContextElement ctxItem = new ContextElement(qname);

		// Walk the attribute list, add any found attributes..
		if (attr.getLength() > 0)
		{
			populateAttributes(ctxItem, attr);
		}

		m_ceCurrentData = ctxItem;
		// Each open element gets its own text buffer on the stack until endElement pops it.
		m_stCtxElements.push(new CtxElementNode(ctxItem));
	}

	/**
	 * The SAX parser calls this function for the closing tag for an element. When
	 * receiving this closure, the top element is popped off the stack. If the stack is
	 * not empty, then the current element is assigned as a child to the context element
	 * that exists as the currrent top of stack. If the stack is emtpy, then we have
	 * encountered a closure for a top level group of elements.
	 * 
	 * Any collected text of the element is trimmed and, if not empty, set as its value.
	 * 
	 * <Message> <Content> 2 </Content> </Message>
	 * 
	 * @param namespaceURI
	 *            The namespace associated with the element tag.
	 * @param localname
	 *            The local name of the tag.
	 * @param qname
	 *            The qname of the tag.
	 * 
	 * @throws SAXException
	 *             Thrown if there is a parsing error.
	 */
	public void endElement(String namespaceURI, String localname, String qname) throws SAXException
	{
		String name = qname;
		// Pairing with startElement keeps the stack balanced; the parser guarantees well-formed
		// nesting.
		CtxElementNode ceNode = (CtxElementNode) m_stCtxElements.pop();
		IContextElement current = ceNode.getCtxElement();

		if (ceNode.hasValue())
		{

			// The text is trimmed, and an all-space buffer leaves the value null.
			String val = ceNode.toString();
			if (val.length() > 0)
			{
				current.value(val);
			}
		}

		// The root element is never attached to a parent; m_ceCurrentData still points at it once
		// the last tag closes.
		if (!m_stCtxElements.empty())
		{
			IContextElement ceParent = ((CtxElementNode) m_stCtxElements.peek()).getCtxElement();
			ceParent.addChild(current);
			// After a child closes, the parent becomes current again, so at endDocument the root
			// is left.
			m_ceCurrentData = ceParent;
		}
	}

	/**
	 * Get characters from the handler. The parser will invoke this according to how it
	 * partitions values for elements. This may require that we might want to append values
	 * received in calls.
	 */
	public void characters(char[] cVal, int st, int len) throws SAXException
	{

		// Text outside any element would hit an empty stack; the parser sends none for well-formed
		// input.
		CtxElementNode ctxElement = (CtxElementNode) m_stCtxElements.peek();

		String cData = new String(cVal, st, len);

		// One might expect to strip the string of white space. To this end,
		//
		// i.e. cData.trim();
		//
		// However, we can't really do that. Chars might come down from the wire as two
		// partial strings that re in conjunction would convey the _whole_ of the XML text
		// element.
		//
		// Depending upon how the parser breaks up the characters that it sees, we might
		// be getting a string such as " 2" or "2 " ( note the white space strategically
		// placed ). Any white space might be valuable as we're trying to fill in a group
		// of items found in the text element. In sort, we're not playing pattern matching
		// games here so much as we're just processing chars spread out in time.

		for (int i = st; i < (st + len); i++)
		{
			switch (cVal[i])
			{
			case '\\':
				// Backslashes are dropped.
				break;
			case ' ':
			{
				// Add this space char to our element _only_ if there is some actual
				// chracter associated. In other words, don't add a leading space...
				if (ctxElement.hasValue())
				{
					ctxElement.appendChar(cVal[i]);
				}
				break;
			}
			case '\n':
			case '\r':
			case '\t':
			{
				// Line breaks and tabs are dropped.
				break;
			}
			default:
				ctxElement.appendChar(cVal[i]);
				break;
			}
		}

	}

	public void endDocument() throws SAXException
	{
		m_ceDocument = m_ceCurrentData;
	}

	public void processingInstruction(String target, String data)
	{
		if (m_bVerbose)
		{
			System.out.println("[ProcInst] target : " + target + "; data : " + data);
		}
	}

	public void comment(char[] ch, int st, int len) throws SAXException
	{
		String data = new String(ch, st, len);
		if (m_bVerbose)
		{
			System.out.println("[Comment] Comment : " + data);
		}
	}

	/**
	 * Ignorable whitespace is logged only and never added to any value.
	 */
	public void ignorableWhitespace(char[] ch, int st, int len) throws SAXException
	{

		if (m_bVerbose)
		{
			System.out.println("[IgnoreWS] Len : " + len);
		}

		if (m_bIgnoreWhiteSpace)
		{

		}
		else
		{

		}
	}

	public void startCDATA() throws SAXException
	{
		m_bInCDATA = true;
		if (m_bVerbose)
		{
			System.out.println("[StartCDATA]");
		}
	}

	public void endCDATA() throws SAXException
	{
		m_bInCDATA = false;
		if (m_bVerbose)
		{
			System.out.println("[EndCDATA]");
		}
	}

	public void startEntity(String name) throws SAXException
	{
		if (m_bVerbose)
		{
			System.out.println("[StartEntity] name :" + name);
		}
	}

	public void endEntity(String name) throws SAXException
	{
		if (m_bVerbose)
		{
			System.out.println("[EndEntity] name : " + name);
		}
	}

	public void startDTD(String name, String publicId, String systemId) throws SAXException
	{
		if (m_bVerbose)
		{
			System.out.println("[StartDTD] name : " + name + "\n           publicId : " + publicId + "\n           systemId : " + systemId);
		}

	}

	public void endDTD() throws SAXException
	{
		if (m_bVerbose)
		{
			System.out.println("[EndDTD]");
		}
	}

	/**
	 * Receive and display errors from the parser, then rethrow them.
	 */
	public void error(SAXParseException xsp) throws SAXParseException
	{
		if (m_bVerbose)
		{
			System.out.println("(XMLDataReader:error) line: " + xsp.getLineNumber() + ", uri: " + xsp.getSystemId());
			System.out.println("(XMLDataReader:error) Exception: " + xsp);
		}
		throw xsp;
	}

	/**
	 * Warnings never stop the parse.
	 */
	public void warning(SAXParseException xsp) throws SAXParseException
	{
		if (m_bVerbose)
		{
			System.out.println("(XMLDataReader:warning) line: " + xsp.getLineNumber() + ", uri: " + xsp.getSystemId());
		}
	}

	/**
	 * Must be set before parseSource, because the features are applied when the parser is created.
	 */
	public void setValidating(boolean validate)
	{
		m_bValidate = validate;
	}

	/**
	 * Create an XMLReader that will be used to parse an input source.
	 * 
	 * @return An XMLReader to act as an engine to parse XML input.
	 */
	protected XMLReader createParser() throws ExceptionRequestFailed
	{

		try
		{

			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser saxParser = spf.newSAXParser();

			XMLReader xmlrdr = saxParser.getXMLReader();

			// Do not resolve external entities; parsers lacking these features keep their defaults.
			try
			{
				xmlrdr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlrdr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException xent)
			{
			}

			// Validation also enables namespaces and schema checks, and parsers without these
			// features fail with ExceptionRequestFailed.
			if (m_bValidate)
			{
				xmlrdr.setFeature(XML_FEATURE, true);
				xmlrdr.setFeature(XML_NS, true);
				xmlrdr.setFeature(XML_SCHEMA, true);
			}

			xmlrdr.setContentHandler(this);
			xmlrdr.setErrorHandler(this);
			// The lexical handler is needed for the comment, CDATA and DTD callbacks.
			xmlrdr.setProperty(XML_LEX, this);

			return xmlrdr;

		}
		catch (ParserConfigurationException xpc)
		{
			if (m_bVerbose)
			{
				System.out.println("(XMLDataReader:createParser) Failed to create XMLReader: " + xpc);
			}

			throw new ExceptionRequestFailed(xpc);
		}
		catch (SAXException xs)
		{
			if (m_bVerbose)
			{
				System.out.println("(XMLDataReader:createParser) Failed to parse inputStream: " + xs);
			}

			throw new ExceptionRequestFailed(xs.toString(), xs);
		}
	}

	// ******************************************************************************

	private void populateAttributes(ContextElement ctxelem, Attributes attr)
	{

		// Attributes are keyed by qualified name, so a repeated name keeps the last value.
		for (int i = 0; i < attr.getLength(); i++)
		{
			ctxelem.addAttribute(attr.getQName(i), attr.getValue(i));
		}
	}

	// ******************************************************************************
	protected static class CtxElementNode
	{
		private IContextElement ce;
		private StringBuffer strBuffer;

		public CtxElementNode(IContextElement data)
		{
			ce = data;
		}

		public IContextElement getCtxElement()
		{
			return ce;
		}

		public boolean hasValue()
		{
			return strBuffer != null;
		}

		public void appendChar(char c)
		{
			if (strBuffer == null)
			{
				strBuffer = new StringBuffer();
			}
			strBuffer.append(c);
		}

		public String toString()
		{
			return hasValue() ? strBuffer.toString().trim() : null;
		}
	}

}
