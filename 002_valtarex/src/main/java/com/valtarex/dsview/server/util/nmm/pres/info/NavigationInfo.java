package com.valtarex.dsview.server.util.nmm.pres.info;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A node of a plug-in's navigation tree: its label (already resolved when it names a resource),
 * the deck it opens (may be null or empty) and its child nodes.
 */
public class NavigationInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_szLabel;

    private final boolean m_bLabelIsAResource;

    private final String m_szDeckId;

    private final List m_children;

    public NavigationInfo(String szLabel, boolean bLabelIsAResource, String szDeckId, List children)
    {
        m_szLabel = szLabel;
        m_bLabelIsAResource = bLabelIsAResource;
        m_szDeckId = szDeckId;
        m_children = (children == null) ? Collections.EMPTY_LIST : children;
    }

    public String getLabel()
    {
        return m_szLabel;
    }

    public boolean isLabelIsAResource()
    {
        return m_bLabelIsAResource;
    }

    public String getDeckId()
    {
        return m_szDeckId;
    }

    /**
     * The child nodes (NavigationInfo), in order; never null.
     */
    public List getChildren()
    {
        return m_children;
    }
}
