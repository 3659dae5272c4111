package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stores XML schema information for control elements
 */
public final class ControlMetaData implements MetaDataReferenceResolver
{
    /**
     * Tag passed to DebugHelper so error messages show which metadata class raised them.
     */
    static final public String TRACE_CONTEXT = "ControlMetaData";

    static public final Map CORE_CONTROLS;

    /**
     * Controls whose label comes from a fixed resource key rather than from the add-on's own
     * resources; the map is read-only once built.
     */
    static
    {
        // @todo - figure out how to not have this hard-coded here.
        HashMap temp = new HashMap();
        temp.put("save", "button.save");

        CORE_CONTROLS = Collections.unmodifiableMap(temp);
    }

    private String m_szNmmId;

    private String m_szControlId;

    private String m_szLabel;

    private String m_szClassification;

    private int m_nScope;

    private String m_szRightsRule;
    
    private String m_szDeckId;

    private DeckMetaData m_deckMetaData;

    private int m_nMinSelection;

    private int m_nMaxSelection;
    
    private String m_szConfirmMsgLabel;

    /**
     * creates a ControlMetaData object from a XML &lt;control&gt; element.
     * 
     * @param node -
     *            &lt;avct:control&gt; element
     * @throws ExceptionConstructorFailed
     *             failed due to invalid data
     */
    public ControlMetaData(Element node, String nmmId) throws ExceptionConstructorFailed
    {
        try
        {
            m_szNmmId = nmmId;
            m_szControlId = node.getAttribute("controlId");

            // Scope is parsed here and stored as an int; getLabel treats 0 as the global scope.
            m_nScope = NmmElementHelper.getXMLScope(node.getAttribute("scope"));
            m_szLabel = node.getAttribute("label");

            m_szClassification = node.getAttribute("classification");

            m_szRightsRule = node.getAttribute("rightsRule");

            m_szDeckId = node.getAttribute("deckId");

            // Both bounds fall back to -1 when the attribute is missing or not a number, because
            // DOM getAttribute returns an empty string for a missing attribute and parseInt
            // rejects it.
            setMaxSelection(node.getAttribute("maxSelected"));
            setMinSelection(node.getAttribute("minSelected"));
            
            m_szConfirmMsgLabel = node.getAttribute("confirmMsgLabel");
        }
        catch (ExceptionRequestFailed er)
        {
            // Request failures raised while reading attributes surface as a constructor failure,
            // so callers handle one exception type.
            throw new ExceptionConstructorFailed(er);
        }
    }

    /**
     * returns unique identification
     */
    public String getId()
    {
        return m_szControlId;
    }

    /**
     * returns scope (define by NmmAddOn.String)
     */
    public int getScope()
    {
        return m_nScope;
    }

    /**
     * returns label resource
     */
    public String getLabel()
    {
        // A non-empty label is looked up under a key combined from the add-on id and the label, so
        // two add-ons can use the same label name without collision.
        if (m_szLabel.length() != 0)
        { return DSViewI18n.getResourceBundle().getString(NmmHelper.getUniqueDataId(m_szNmmId, m_szLabel)); }

        // Without a label, only scope 0 controls get text: a core control uses its fixed key, and
        // any other global control shows its id between question marks instead of failing.
        if (getScope() == 0)
        {
            // Is this a core control?
            if (ControlMetaData.CORE_CONTROLS.containsKey(m_szControlId))
            {
                return DSViewI18n.getResourceBundle().getString(
                        (String) ControlMetaData.CORE_CONTROLS.get(m_szControlId));
            }
            else
            { return "???" + m_szControlId + "???"; // A label is never required for
                                                    // global-scoped controls.
            }
        }

        // Non-global controls with no label return null, so callers must handle a missing label.
        return null;
    }
    /**
     * Returns the label for the confirmation message.
     * @return label of the confirmation message
     */
    public String getConfirmMsgLabel()
    {
        // An empty attribute means no confirmation is wanted, and null is returned.
        if (m_szConfirmMsgLabel.length() != 0)
        { return DSViewI18n.getResourceBundle().getString(NmmHelper.getUniqueDataId(m_szNmmId, m_szConfirmMsgLabel)); }
        else
            return null;
    }

    /**
     * returns classification (define by NmmAddOn.String)
     */
    public String getClassification()
    {
        return m_szClassification;
    }

    /**
     * sets the minimum number of rows needed to be selected for the control.
     * @param min - min resource, or -1 if not a number
     */
    private void setMinSelection(String min) {
        // An empty or non-numeric value yields -1, so -1 means no bound was given.
        try
        {
            m_nMinSelection = Integer.parseInt(min);
        }
        catch (NumberFormatException ne)
        {
            m_nMinSelection = -1;
        }
    }

    /**
     * sets the maximum number of rows needed to be selected for the control.
     * @param max - max resource, or -1 if not a number
     */
	private void setMaxSelection(String max) {
        try
        {
            m_nMaxSelection = Integer.parseInt(max);
        }
        catch (NumberFormatException ne)
        {
            m_nMaxSelection = -1;
        }
    }

    /**
     * returns the minimum number of rows needed to be selected,
     * or -1.
     */
    public int getMinSelection()
    {
       return m_nMinSelection;
    }
    
    /**
     * returns the maximum number of rows needed to be selected,
     * or -1.
     */
    public int getMaxSelection()
    {
       return m_nMaxSelection;
    }

    
    /**
     * returns the deck meta data object associated with this control if this
     * control is a deck control.
     */
    public DeckMetaData getDeckMetaData()
    {
        // Stays null until resolveMetaDataReferences runs, and stays null for controls whose
        // classification is not "deck".
        return m_deckMetaData;
    }

    /**
     * returns the rights rule
     */
    public String getRightsRule()
    {
       return m_szRightsRule;
    }
    
    /**
     * returns the type of the data, data, property, or control.
     */
    public String getKind()
    {
        return "control";
    }

    /**
     * returns the deck id
     */
    public String getDeckId()
    {
        return m_szDeckId;
    }

    /**
     * Resolves the deck meta data referenced by a deck control.
     */
    @Override
    public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
    {
        // Only deck controls point at another element; the deck is looked up by deckId among the
        // add-on's "decks" object and must exist, or loading fails.
        if (getClassification().equals("deck"))
        {
            DecksMetaData dmd = (DecksMetaData) nmmAddOn.getXmlDataObject("decks");

            m_deckMetaData = dmd.getChild(getDeckId());
            if (m_deckMetaData == null)
            {
                String szMsg = XmlSyntaxHelper.getInvalidDataMsg("deckId", getDeckId());
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

                throw new ExceptionConstructorFailed(szMsg);
            }
        }
    }
}
