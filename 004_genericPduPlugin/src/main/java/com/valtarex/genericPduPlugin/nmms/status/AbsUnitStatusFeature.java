/*
 * Gives unit status features a shared init that scans the direct children of the interface element
 * passed in, keeping only element nodes and reading each one's tag name.
 */
package com.valtarex.genericPduPlugin.nmms.status;

import com.valtarex.genericPduPlugin.nmms.interfaces.StatusFeatureInterface;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for unit status features that walks the child elements of the
 * interface element during initialization
 * 
 */

public abstract class AbsUnitStatusFeature implements StatusFeatureInterface
{

    public void init(Nmm nmm, Element elmInterface) throws ExceptionRequestFailed
    {
        NodeList lstNodes = elmInterface.getChildNodes();
        for (int i = 0; i < lstNodes.getLength(); i++)
        {
            Node nd = lstNodes.item(i);
            // Child nodes also include text, whitespace and comment nodes, so only Element
            // instances go on to the tag-name read.
            if (nd instanceof Element)
            {
                Element elmChild = (Element) nd;
                String szTagName = elmChild.getTagName();

            }
        }
    }
}
