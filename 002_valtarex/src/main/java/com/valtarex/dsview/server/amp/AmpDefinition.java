/*
 * Holds amp definitions parsed once, at class initialisation, from the .xml and .amp files in the
 * web application's amps directory, keyed by the root element's name attribute. Each definition
 * maps property names to data names for its field elements and holds a nested definition for each
 * beans element, so a definition forms a tree. Files that fail to parse or whose root tag is not
 * "amp" are logged and skipped.
 */
package com.valtarex.dsview.server.amp;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class AmpDefinition {
	private final static String AMP_PATH = "/WEB-INF/etc/units/amps";
	
	private static final Map m_amps;
	static {
		//Get Servlet Directory
		Map amps = new HashMap();
		// The unmodifiable view is taken before the loop fills amps; being a view, it still shows
		// every definition added below while blocking changes through m_amps.
		m_amps = Collections.unmodifiableMap(amps);
		final String szAmpDir = ActionServletDSView.findServletContext().getRealPath(AMP_PATH);
		Trace.logInfo("AmpDefinition:<clinit>", "Reading Amps From: " + szAmpDir);
		File[] fileList = new File(szAmpDir).listFiles();
		FileReader fr = null;
		for (int nFile = 0; nFile < fileList.length; nFile++) {
			if (fileList[nFile].getName().endsWith(".xml") || fileList[nFile].getName().endsWith(".amp")) {
				Document ampDoc = null;
				Trace.logInfo("AmpDefinition:<clinit>", "Reading Amp: " + fileList[nFile].getAbsolutePath());

				try {
					fr = new FileReader(fileList[nFile]);
					ampDoc = XmlHelper.readDocument(fr);
				} catch (Exception ex) {
					Trace.logError("AmpDefinition:<clinit>", "Error Reading File: " + fileList[nFile].getAbsolutePath());
					continue;
				}
				finally {
					try {
						fr.close();
					}
					catch (Exception ex) {}
				}
				Element rootElem = ampDoc.getDocumentElement();
				if (rootElem.getTagName().equals("amp")) {
					String szName = rootElem.getAttribute("name");
					
					new ArrayList();
					// A later file with the same name attribute replaces the earlier definition.
					amps.put(szName, new AmpDefinition(rootElem));
					
				} else {
					Trace.logError("AmpDefinition:<clinit>", "Error Invalid Root Tag Detected: " + rootElem.getTagName());
				}
			}
		}
			
		Trace.logInfo("AmpDefinition:<clinit>", "Done Reading Amps.");
	}

	/**
	 * Returns null for an unknown name, which Amp.setDefinition logs.
	 */
	static AmpDefinition getAmpDefinition(String szName) {
		return (AmpDefinition)m_amps.get(szName);
	}
	
	private Map m_fields;
	private Map m_beans;
	
	/**
	 * Only direct child elements are read; text and other nodes are ignored and unknown tags are
	 * logged. Both maps are unmodifiable once built.
	 */
	private AmpDefinition(Element config) {
		HashMap fields = new HashMap();
		HashMap beans = new HashMap();
		
		NodeList children = config.getChildNodes();
		for (int n = 0; n < children.getLength(); n++) {
			Node node = children.item(n);
			if (node instanceof Element) {
				Element e = (Element)node;
				if (e.getTagName().equals("field")) {
					fields.put(e.getAttribute("property"), e.getAttribute("dataName"));
				} else if (e.getTagName().equals("beans")) {
					beans.put(e.getAttribute("property"), new AmpDefinition(e));
				} else {
					Trace.logError("AmpDefinition:<init>", "Error Invalid Tag Detected: " + e.getTagName());
				}
			}
		}
		m_fields = Collections.unmodifiableMap(fields);
		m_beans = Collections.unmodifiableMap(beans);
	}
	
	Map getFields() {
		return m_fields;
	}

	Map getBeans() {
		return m_beans;
	}
}
