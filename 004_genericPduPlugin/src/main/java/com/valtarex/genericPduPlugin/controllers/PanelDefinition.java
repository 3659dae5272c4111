/*
 * Loads panel XML files into a static registry of field mappings. loadXmlPanel finds the file
 * under the plugin's panels directory through the context class loader and parses it. It then
 * stores a PanelDefinition under the root element's name attribute, which getPanelDefinition looks
 * up, giving null for names never loaded. Each definition maps field properties to data names and
 * holds nested bean definitions in document order.
 */
package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.genericPduPlugin.genericPduPlugin;
import com.valtarex.genericPduPlugin.helpers.XmlHelper;
import com.valtarex.lib.debug.Trace;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PanelDefinition
{
	/**
	 * The static block below runs after this initialiser and replaces the value.
	 */
	private static String PANEL_PATH = "com/valtarex/xxxx/panels/";
	private static final Map m_Rpanels = new HashMap();
	/**
	 * Read-only view of the registry that still shows panels added later through m_Rpanels.
	 */
	private static final Map m_panels = Collections.unmodifiableMap(m_Rpanels);

	static
	{
		PANEL_PATH = genericPduPlugin.getStaticPluginBaseDir() + "panels/";
	}

	public static void loadXmlPanel(String formid)
	{
		// "multiThresholds" becomes "multiThresholds.xml"; a name already ending in .xml is used
		// as it is.
		if (!formid.endsWith(".xml"))
			formid = formid + ".xml";

		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(PANEL_PATH + formid);
		loadFile(m_Rpanels, formid, is);
	}

	private static void loadFile(Map map, String panelName, InputStream is)
	{
		Document doc = null;
		InputStreamReader isr = null;

		try
		{
			// A missing resource gives a null stream and makes this constructor throw, so the
			// panel is logged as a read error and not registered.
			isr = new InputStreamReader(is);
			doc = XmlHelper.readDocument(isr);
		}
		catch(Exception ex)
		{
			Trace.logError("Load file:<clinit>", "Error Reading File: " + panelName);
			return;
		}
		finally
		{
			try{isr.close();}catch(Exception e){}
		}

		Element rootElem = doc.getDocumentElement();
		// The panel is stored under its name attribute, not its file name, and a later panel with
		// the same name replaces the earlier one.
		if (rootElem.getTagName().equals("panel"))
		{
			String szName= rootElem.getAttribute("name");
			new ArrayList();
			map.put(szName, new PanelDefinition(szName, rootElem));
		}
		else
		{
			Trace.logError("PanelDefinition:<clinit>", "Error Invalid Root Tag Detected: " + rootElem.getTagName());
			return;
		}
	}


	public static PanelDefinition getPanelDefinition(String szName)
	{
		return (PanelDefinition) m_panels.get(szName);
	}

	private String m_name;
	private Map m_fields;
	private Map m_beans;

	/**
	 * Each field element maps its property attribute to its dataName, and each beans element
	 * becomes a nested definition keyed by its property. Other elements are logged and skipped.
	 */
	private PanelDefinition(String name, Element config)
	{
		m_name = name;
		Map fields = new LinkedHashMap();
		Map beans = new LinkedHashMap();

		NodeList children = config.getChildNodes();
		for (int n = 0; n < children.getLength(); n++)
		{
			Node node = children.item(n);
			if (node instanceof Element)
			{
				Element e = (Element) node;
				if (e.getTagName().equals("field"))
				{
					fields.put(e.getAttribute("property"), e.getAttribute("dataName"));
				}
				else if (e.getTagName().equals("beans"))
				{
					beans.put(e.getAttribute("property"), new PanelDefinition(name, e));
				}
				else
				{
					Trace.logError("AmpDefinition:<init>", "Error Invalid Tag Detected: " + e.getTagName());
					continue;
				}
			}
		}

		m_fields = Collections.unmodifiableMap(fields);
		m_beans = Collections.unmodifiableMap(beans);
	}

	public String getName()
	{
		return m_name;
	}

	public Map getFields()
	{
		return m_fields;
	}

	public Map getBeans()
	{
		return m_beans;
	}
}
