/*
 * Parses a forms element into a map of FormMetaData keyed by form id. It rejects a root with
 * another tag, any child element that is not a form, and a second form whose id is already in use.
 * Forms are read through getChildren, or by id through getChild. resolveMetaDataReferences passes
 * every stored form to the shared resolver helper.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormsMetaData implements MetaDataReferenceResolver
{
    public static final String TRACE_CONTEXT = "FormsMetaData";

    /**
     * A HashMap, so getChildren returns forms in no particular order, not in document order.
     */
    private Map /* FormId, FormMetaData */m_mapForms;

    public FormsMetaData(Element node, String nmmId) throws ExceptionConstructorFailed
    {
        String szTagName = node.getTagName();
        String szMsg;
        if (!szTagName.equals("forms"))
        {
            szMsg = XmlSyntaxHelper.getInvalidTagMsg("forms", szTagName);
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }

        m_mapForms = new HashMap();
        Node aChild;
        NodeList children = node.getChildNodes();
        for (int size = 0; children != null && size < children.getLength(); size++)
        {
            aChild = children.item(size);
            // Non-element nodes such as whitespace are ignored; only element children are checked
            // against the form tag.
            if (aChild instanceof Element)
            {
                String tagName = ((Element) aChild).getNodeName();
                if (tagName.equals("form"))
                {
                    // Each form is built and validated in full before its id is checked. For
                    // example, with two forms whose id is "main", the first is stored and the
                    // second is built and then throws.
                    FormMetaData aForm = new FormMetaData((Element) aChild, nmmId);
                    if (aForm != null)
                    {
                        // adds the FormMetaData aform to m_mapForms, use FormId as key
                        if (!m_mapForms.containsKey(aForm.getFormId()))
                        {
                            m_mapForms.put(aForm.getFormId(), aForm);
                        }
                        else
                        {
                            szMsg = "FormId should be unique in the forms.";
                            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                            throw new ExceptionConstructorFailed(TRACE_CONTEXT + " " + szMsg);
                        }
                    }
                }
                else
                {
                    // Detect new tag
                    szMsg = XmlSyntaxHelper.getInvalidTagMsg("form", tagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                    throw new ExceptionConstructorFailed(szMsg);
                }
            }
        }
    }

    /**
     * Returns the FormMetaData children of this node.
     */
    public Collection getChildren()
    {
        // Read-only view over the map values; the map is filled only in the constructor.
        return Collections.unmodifiableCollection(m_mapForms.values());
    }

    /**
     * Gets a FormMetaData object using formId as key.
     */
    public FormMetaData getChild(String formId)
    {
        // Returns null for an unknown form id.
        return (FormMetaData) m_mapForms.get(formId);
    }

    public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
    {
        MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, getChildren());
    }
}
