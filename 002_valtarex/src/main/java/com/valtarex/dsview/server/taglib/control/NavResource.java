package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.nmm.pres.DeckReference;

/**
 * This class encapuslates the label and id passed to the navigation
 *  resource tab library 
 *  
 */

public class NavResource
{
    /** The label of the nav resource */
    private String m_szLabel;
    
    /** The id of the real resource */
    private String m_szId;       
    
    /** The full name of the parent node */
    private String m_szParentNode;
    
    /** The deck reference for parent dek **/
    private DeckReference m_parentDeck;
    
    /**
     * Construct the nav resource with separate parent label and id.
     * 
     * @param szParentNode The name of the parent node 
     * @param szId The id of the real resource
     * @param szLabel The label to display
     */
    public NavResource( String szParentNode, String szId, String szLabel )
    {
        m_szParentNode   = szParentNode;
        m_szId           = szId;
        m_szLabel        = szLabel;
    }
    
    /**
     * Construct the nav resource with parent deck.
     * 
     * @param parentDeck The DeckReference of the parent 
     * @param szId The id of the real resource
     * @param szLabel The label to display
     */
    public NavResource( DeckReference parentDeck, String szId, String szLabel, boolean bParentIsNode )
    {
        m_parentDeck     = parentDeck;
        m_szId           = szId;
        m_szLabel        = szLabel;
    }
    
    /**
     * Null for resources built with a parent node name.
     */
    public DeckReference getParentDeck()
    {
        return m_parentDeck;
    }

    /**
     * Retrieve the id
     * @return id of the real resource
     */
    public String getId()
    {
        return  m_szId;
    }
    
    /**
     * Get the label.
     * @return  Label to display.
     */
    public String getLabel()
    {
        return m_szLabel;
    }

    public String getParentNode()
    {
        return m_szParentNode;
    }
}
