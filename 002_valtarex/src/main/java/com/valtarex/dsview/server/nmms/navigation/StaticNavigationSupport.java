/*
 * Builds a navigation view set from configuration: init reads the direct child elements of the
 * given interface element and records the name of each "view" child. Until init has run the set is
 * empty, so every query reports nothing as supported. Any other child element type, or a view with
 * no name, makes init fail with ExceptionRequestFailed.
 */
package com.valtarex.dsview.server.nmms.navigation;

import com.valtarex.dsview.server.service.nmm.NavigationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Implements a static set of views read from the interface element.
 * 
 *
 */

public class StaticNavigationSupport implements NavigationFeatureInterface
{
    private final static String TRACE_CONTEXT = "StaticNavigationSupport";
    private Nmm m_nmm;
    private Set m_setViews = new HashSet();
    
    public void init(Nmm nmm, Element interfaceElement)
            throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT + ":" + "init", "init called");
        m_nmm = nmm;
        // The set is never cleared, so calling init again adds to the views already loaded.
        parseViewElements(interfaceElement);
    }

    private void parseViewElements(Element elem) throws ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();
        // Only direct children are examined; text and comment nodes are skipped by the Element
        // check.
        for (int n = 0; n < nodeList.getLength(); n++)
        {
            Node node = nodeList.item(n);
            if (node instanceof Element)
            {
                Element elem2 = (Element) node;
                String szTagName = elem2.getTagName();
                if (szTagName.equals("view"))
                {
                    parseViewElement(elem2);
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    // Views parsed before the unknown tag stay in the set even though init fails.
                    throw new ExceptionRequestFailed("feature element");
                }
            }
        }      
    }
    
    private void parseViewElement(Element elem) throws ExceptionRequestFailed
    {
        // get the name value
        
        String szView = elem.getAttribute("name");
        // An absent or empty name attribute is rejected, since a nameless view could never be
        // matched by isViewSupported.
        if (szView.length() == 0)
        {
            Trace.logError(TRACE_CONTEXT, "A view tag was found but its name attribute name was not specified.");
            throw new ExceptionRequestFailed("view name attribute");
        }
        
        // add the view name to our internal set for later queries
        
        m_setViews.add(szView);
    }

    public Set getSupportedViews()
    {
        // Returns a read-only view, so callers see views added by a later init but cannot change
        // the set.
        return Collections.unmodifiableSet(m_setViews);
    }

    public boolean isViewSupported(String szView)
    {
        return m_setViews.contains(szView);      
    }
}
