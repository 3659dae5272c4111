/*
 * Builds one deck card from a card element. It requires the formId and cardId attributes and reads
 * an optional label and default flag. It parses a controls child into Controls and a transitions
 * child into DeckCardTransitions. getFormMetaData returns null until resolveMetaDataReferences has
 * run, because only that method looks up the form in the add-on's "forms" object and then passes
 * the card's controls on for their own resolution. DeckMetaData reads isDefault and getUsedCardId
 * while it validates its cards.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final public class DeckCardMetaData implements MetaDataReferenceResolver
{
    static final public String TRACE_CONTEXT = "DeckCardMetaData";

    /**
     * Form ids for entry and exit forms. A card that uses either one skips the form lookup and the
     * control resolution in resolveMetaDataReferences.
     */
    static final public String ENTRY_FORM_ID = "avctEntryForm";

    static final public String EXIT_FORM_ID = "avctExitForm";

    private String m_sCardId;

    private String m_sFormId;

    private boolean m_bDefault;

    private String m_sLabel;

    private Controls m_oControls;

    private DeckCardTransitions m_oTransitions;

    /**
     * Stays null until resolveMetaDataReferences finds the card's form, and stays null for entry
     * and exit cards.
     */
    private FormMetaData m_formMetaData;

    private String m_sNmmId;

    private List m_listUsedCard = new ArrayList();
    
    private String m_szDeckId;

    /**
     * Deck card 
     */
    public DeckCardMetaData(Element viewNode, String nmmId) throws ExceptionConstructorFailed
    {
        // Attributes are read first, so a card missing formId or cardId fails before any child is
        // parsed.
        setAttributes(viewNode);
        m_sNmmId = nmmId;
        NodeList children = viewNode.getChildNodes();
        for (int index = 0; children != null && index < children.getLength(); ++index)
        {
            Node aChild = children.item(index);
            // Text and comment nodes between elements are skipped; only element children are
            // checked.
            if (aChild instanceof Element)
            {
                String szTagName = aChild.getNodeName();
                if (szTagName.equals("controls"))
                {
                    // A second controls element replaces the first, and a second transitions
                    // element replaces the first in the same way.
                    m_oControls = new Controls((Element) aChild, nmmId);
                }
                else if (szTagName.equals("transitions"))
                {
                    m_oTransitions = new DeckCardTransitions((Element) aChild);
                }
                else
                {
                    // Any element other than controls or transitions fails the whole card.
                    String szMsg = XmlSyntaxHelper.getUnrecognizedTagMsg(szTagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

                    throw new ExceptionConstructorFailed(szMsg);
                }
            }
        }
    }

    private void setAttributes(Element node) throws ExceptionConstructorFailed
    {
        // DOM getAttribute returns an empty string for an absent attribute, so the length check is
        // what catches a missing formId.
        m_sFormId = node.getAttribute("formId");
        if (m_sFormId == null || m_sFormId.length() == 0)
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(node,
                    "formId");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }
        m_sCardId = node.getAttribute("cardId");
        if (m_sCardId == null || m_sCardId.length() == 0)
        {
            String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg(node,
                    "cardId");
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

            throw new ExceptionConstructorFailed(szMsg);
        }
        m_sLabel = node.getAttribute("label");
        // Only "yes", in any letter case, makes the card default; an absent attribute or any other
        // value leaves it false.
        String defaultValue = node.getAttribute("default");
        if (defaultValue.equalsIgnoreCase("yes"))
        {
            m_bDefault = true;
        }
    }

    public String getCardId()
    {
        return m_sCardId;
    }

    public ControlMetaData getChildControl(String controlId)
    {
        if( m_oControls != null )
            return (ControlMetaData) m_oControls.getDescendant(controlId);

        return null;
    }

    public DeckCardTransition getChildTransition(String controlId)
    {
        if (m_oTransitions != null)
            return m_oTransitions.getChild( controlId );

        return null;
    }

    public Collection getChildControls()
    {
        if( m_oControls != null )
            return m_oControls.getChildren();

        // Returns an empty list rather than null when the card has no controls element, so callers
        // can iterate directly.
        return Collections.EMPTY_LIST;
    }
    
    public Collection getChildTransitions()
    {
        if (m_oTransitions != null)
        	return m_oTransitions.getChildrenTransitions();
        
        return Collections.EMPTY_LIST;
    }
    
    public String getFormId()
    {
        return m_sFormId;
    }

    public String getLabel()
    {
        // The label is a key that is scoped by the NMM id before lookup, and
        // ResourceBundle.getString throws if that key is missing.
        if (m_sLabel.length() > 0)
        { return DSViewI18n.getResourceBundle().getString(
                NmmHelper.getUniqueDataId(m_sNmmId, m_sLabel)); }
        return null;
    }

    public boolean isDefault()
    {
        return m_bDefault;
    }

    protected List getUsedCardId()
    {
        // Returns null when the card has no transitions; DeckMetaData checks for null before it
        // uses the list.
        if( m_oTransitions != null )
            return m_oTransitions.getUsedCardIds();

        return null;
    }

    public FormMetaData getFormMetaData()
    {
        return m_formMetaData;
    }
    
    void setDeckId(String szDeckId) {
    	m_szDeckId = szDeckId;
    }

    @Override
    public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
    {
        // For any other form id, a form missing from the add-on's forms object fails resolution.
        if (!getFormId().equals(ENTRY_FORM_ID) && !getFormId().equals(EXIT_FORM_ID)) 
        {

        	FormsMetaData forms = (FormsMetaData) nmmAddOn
        	.getXmlDataObject("forms");
        	m_formMetaData = forms.getChild(getFormId());
        	if (m_formMetaData == null)
        	{
        		String szMsg = XmlSyntaxHelper.getInvalidDataMsg("formId", getFormId());
        		DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);

        		throw new ExceptionConstructorFailed(szMsg);
        	}

        	// Controls are resolved only after the form is found; a deck-classified control among
        	// them then looks up its own deck.
        	MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, getChildControls());
        }
    }
}
