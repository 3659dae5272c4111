package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lists the unique IDs of the plug-ins named in a consolidation tag, in document order. Duplicates
 * are kept.
 */
public class Consolidation {
    /**
     * Used with Trace to help classify any errors
     */
    private static final String TRACE_CONTEXT
        = "Consolidation";

    /**
     * This list keeps track of the unique ids of the consolidated plug-ins
     */
    private List m_listConsolidation = new ArrayList();

//////////////////////////////////////////////////////////////////////////////
// PUBLIC CONSTRUCTORS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor builds a object for representing the consolidation
     * @param elem An element instance pointing to the consolidation tag
     * @throws ExceptionConstructorFailed If there is a problem processing the
     *                                    consolidation or other fatal error
     */
    public Consolidation(Element elem)
            throws ExceptionConstructorFailed {
        try {
            //Parse all the data
            parseConsolidation(elem);
        }
        catch(ExceptionRequestFailed erf) {
            //Log Error
            Trace.logError(TRACE_CONTEXT, "Parse error occurred on consolidation tag");
            throw new ExceptionConstructorFailed(erf);
        }
    }

//////////////////////////////////////////////////////////////////////////////
// PRIVATE HELPER METHODS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Parses the consolidation information and stores it into a list
     * @param elem An element instance pointing to the consolidation tag
     * @throws ExceptionRequestFailed If an error occurs in the parsing
     */
    private void parseConsolidation(Element elem)
            throws ExceptionRequestFailed {
        String szTagName;

        //Extract the consolidation information
        if(!elem.getTagName().equals("consolidation")) {
            Trace.logError(TRACE_CONTEXT, "Expected Tag: consolidation" +
                " Found Tag: " + elem.getTagName());
            throw new ExceptionRequestFailed();
        }

        //loop through the consolidate tags
        NodeList nodeList = elem.getChildNodes();
        for (int nIdx = 0; nIdx < nodeList.getLength(); nIdx++) {
            Node node = nodeList.item(nIdx);
            //make sure all the nodes are Elements
            if (node instanceof Element)   {
                Element elem2 = (Element)node;
                szTagName = elem2.getTagName();

                //make sure we got the right tag
                if (szTagName.equals("consolidate")) {
                    //build the unique id of the consolidated plug-in
                    String szNmmId = elem2.getAttribute("nmmid");
                    String szNmmDomain = elem2.getAttribute("domain");
                    String szUniqueId = NmmHelper.getUniqueNmmId(szNmmId, szNmmDomain);
                    m_listConsolidation.add(szUniqueId);
                }
                else {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed();
                }
            }
        }
    }

    public List getConsolidation() {
        // Returns a read-only view over the live list.
        return Collections.unmodifiableList(m_listConsolidation);
    }
}
