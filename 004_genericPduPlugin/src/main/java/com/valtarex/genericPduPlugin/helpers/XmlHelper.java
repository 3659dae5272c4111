package com.valtarex.genericPduPlugin.helpers;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers for the plug-in's XML files (panels, configuration templates).
 */
public class XmlHelper
{
	private XmlHelper()
	{
	}

	/**
	 * Parses a whole XML document from the reader.
	 */
	public static Document readDocument(Reader reader)
		throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return db.parse(new InputSource(reader));
	}

	/**
	 * Creates an empty document whose root element has the given name.
	 */
	public static Document createDocument(String szRootName) throws ParserConfigurationException
	{
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = db.newDocument();
		doc.appendChild(doc.createElement(szRootName));
		return doc;
	}

	/**
	 * Returns the first child element of the parent with the given tag name, or null if none.
	 */
	public static Element getChildElement(Element parent, String szName)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && ((Element) node).getTagName().equals(szName))
				return (Element) node;
		}
		return null;
	}

	/**
	 * Creates an element with the given tag name and appends it as the parent's last child.
	 */
	public static Element createChildElement(Element parent, String szName)
	{
		Element child = parent.getOwnerDocument().createElement(szName);
		parent.appendChild(child);
		return child;
	}
}
