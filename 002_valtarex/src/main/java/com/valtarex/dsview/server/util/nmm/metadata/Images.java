/*
 * Parses an images element into image sets. Every imageSet child must carry a non-empty
 * imageSetId, and each element child of a set becomes an ImageMetaData, whatever its tag. Sets are
 * stored by id as lists in document order. Lookups go first by set id and then by image key,
 * falling back to the only image when a set holds exactly one. Any child of images other than
 * imageSet aborts construction.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Images
{
    private static final String TRACE_CONTEXT = "Images";
    /**
     * Maps a set id to its list of ImageMetaData. Sets without image elements are never stored,
     * and a later non-empty set with the same id replaces an earlier one.
     */
    private Map m_mapImages;

    public Images(Element elem) throws ExceptionConstructorFailed
    {
        m_mapImages = new HashMap();
        parseImages(elem);
    }

    private void parseImages(Element elem) throws ExceptionConstructorFailed
    {
        Element childElement;
        Node node;
        String szTagName = elem.getTagName();
        if(!szTagName.equals("images"))
        {
            String szMsg = XmlSyntaxHelper.getInvalidTagMsg("images", szTagName);
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
        NodeList nodeList = elem.getChildNodes();
        for(int nIdx = 0; nIdx < nodeList.getLength(); ++nIdx)
        {
            node = nodeList.item(nIdx);
            if(node instanceof Element)
            {
                childElement = (Element)node;
                szTagName = childElement.getTagName();
                if (szTagName.equals("imageSet"))
                {
                    parseImageSet(childElement);
                }
                else
                {
                    String szMsg = XmlSyntaxHelper.getInvalidTagMsg("imageSet", szTagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                    throw new ExceptionConstructorFailed(szMsg);
                }
            }
        }
    }

    private void parseImageSet(Element imageSet) throws ExceptionConstructorFailed
    {
        List imageList = new ArrayList();

        String imageSetId = imageSet.getAttribute("imageSetId");
        if(imageSetId == null || imageSetId.length() == 0)
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(imageSet, "imageSetId");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
        Node aChild;
        NodeList children = imageSet.getChildNodes();
        for(int size = 0; children != null && size < children.getLength(); size++)
        {
            aChild = children.item(size);
            if(aChild instanceof Element)
            {
                // The child's tag is not checked here. A child element without key or name makes
                // ImageMetaData throw, and the whole Images object fails.
                ImageMetaData aImage = new ImageMetaData((Element)aChild);
                if(aImage != null)
                {
                    imageList.add(aImage);
                }
            }
        }

        // An empty set is left out, so getChildren and getChild return null for its id, just as
        // they do for an unknown id.
        if (imageList.size() > 0)
        { 
            m_mapImages.put(imageSetId, imageList);
        }
    }

    /**
     * Retrieves all the image list objects corresponding to the set Id.
     * @param setId The set Id
     * @return The image list or <code>null</code> if the Id can not be found.
     */
    public List getChildren(String setId)
    {
        List children = (List)m_mapImages.get(setId);
        // Returns a read-only view over the stored list, or null for a set that was not stored.
        return children == null ? null : Collections.unmodifiableList(children);
    }

    /**
     * Retrieves a image meta data object.
     *
     * @param setId The set Id of the image set
     * @param key The key of the image object.
     * @return The image meta data object, the only image of the set if
     * the key is not found there, or <code>null</code> if not found.
     */
    public ImageMetaData getChild(String setId, String key)
    {
        ImageMetaData ret = null;
        List imageList = getChildren(setId);
        if(imageList != null)
        {
            ImageMetaData aImage;
            Iterator imageIter = imageList.iterator();
            while(imageIter.hasNext())
            {
                aImage = (ImageMetaData)imageIter.next();
                if(aImage.getKey().equals(key))
                {
                    return aImage;
                }
            }
            // Fallback when no key matched: a set with exactly one image returns that image for
            // any key. Example: for a set "icons" holding only key "a", getChild("icons", "b")
            // returns that image, while a two-image set with no match returns null.
            if (imageList.size() == 1)
            {
                return (ImageMetaData)imageList.get(0);
            }
        }
        return ret;
    }
}
