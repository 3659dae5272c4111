/*
 * Reads the direct "viewproperty" child elements of a DOM element into a string map keyed by their
 * "key" attribute, skipping every other child; ViewData copies this map into its own view
 * properties.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewProperties {
    public static String MODIFY_SCOPE_KEY = "avctModifyScope";

    private Map<String, String> m_propMap;

    public ViewProperties(Element elem)
    {
        m_propMap = new HashMap<String,String>();

        NodeList nodeList = elem.getChildNodes();
        for(int i=0;i<nodeList.getLength();i++)
        {
            Node node = nodeList.item(i);
            if(node instanceof Element) {

                if(node.getNodeName().equals( "viewproperty")) {
                    Element element = (Element)node;
                    String szKey = element.getAttribute("key");
                    String szValue = element.getAttribute("value");

                    // An entry with an empty or absent key or value is dropped, and a repeated key
                    // keeps its last value.
                    if(szKey.length() > 0 && szValue.length() > 0)
                    m_propMap.put(szKey, szValue);
                }
            }
        }
    }

    public String getPropertyValue(String szKey) {
        return m_propMap.get(szKey);
    }

    public Iterator getKeyIterator()
    {
        return m_propMap.keySet().iterator();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map getProperties()
    {
        return m_propMap;
    }

}
