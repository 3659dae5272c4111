package com.valtarex.dsview.server.util.nmm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the classification/value pairs read from a single <requirements> element; the map is
 * filled once, in the constructor, and nothing in this class changes it afterwards.
 */
public class Requirements
{
    // Trace parameters
    private static final String TRACE_CONTEXT = "Requirements";

    // Well known classifications
    public static final String MIN_VER_KEY = "avctMinimumVersion";

    // Contains a collection of requirements stored in a map
    // Key=classification attribute, Value=value attribute
    private Map m_mapRequirements;

    // Constructor
    public Requirements(Element elemRequirements)
        throws ExceptionConstructorFailed
    {
        m_mapRequirements = new HashMap();

        try
        {
            // Any parse failure is rethrown as ExceptionConstructorFailed, so a caller never
            // receives a half-built Requirements object.
            parseRequirements(elemRequirements);
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError(TRACE_CONTEXT, "Parse error occurred on requirements tag");
            throw new ExceptionConstructorFailed(erf);
        }
    }

    /**
     * Parses an XML requirements tag.
     *
     * @param elemRequirements
     *
     * @throws ExceptionRequestFailed
     *
     */
    private void parseRequirements(Element elemRequirements)
        throws ExceptionRequestFailed
    {
        // The check is case-sensitive, so a root tag of "Requirements" is rejected.
        if (!elemRequirements.getTagName().equals("requirements"))
        {
            Trace.logError(TRACE_CONTEXT, "Expected Tag: requirements Found Tag: " +
                elemRequirements.getTagName());
            throw new ExceptionRequestFailed();
        }

        NodeList nodeList = elemRequirements.getChildNodes();
        // Text, comment and whitespace nodes are skipped, but any other element besides
        // <requirement> aborts the whole parse.
        for (int nIdx = 0; nIdx < nodeList.getLength(); ++nIdx)
        {
            Node node = nodeList.item(nIdx);

            // We only deal with element nodes
            if (!(node instanceof Element))
            {
                continue;
            }

            Element elemTag = (Element)node;
            String szTagName = elemTag.getTagName();
            if (!szTagName.equals("requirement"))
            {
                Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                throw new ExceptionRequestFailed();
            }

            // Store the requirement in a map
            m_mapRequirements.put(elemTag.getAttribute("classification"), elemTag.getAttribute("value"));
        }
    }

    // Returns a map containing all the requirements
    public Map getRequirements()
    {
        // Callers get a read-only view of the live map, not a copy.
        return Collections.unmodifiableMap(m_mapRequirements);
    }

    // Returns a requirement as a string.
    public String getRequirement(String szKey)
    {
        String szValue = (String)m_mapRequirements.get(szKey);
        // A missing key and a stored "" value both come back as "", so callers cannot tell them
        // apart.
        if (szValue == null)
        {
            return "";
        }
        return szValue;
    }
}
