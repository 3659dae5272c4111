/*
 * Parses a webRequestFilter DOM element into lists of lowercase protocol names and URL path
 * patterns, then answers whether a protocol or a request URL is covered by them. The constructor
 * creates the lists, checks the root tag and walks its urls and protocols children, throwing
 * ExceptionConstructorFailed on any other child tag. URL checks lowercase the request, strip a
 * fixed plugin prefix and test what remains against each stored pattern with checkMatch, a
 * recursive matcher where '*' stands for any run of characters.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebRequestFilterData
{
    public final static String TRACE_CONTEXT = "WebRequestFilterData"; // debug context

    /**
     * Both lists hold lowercase strings only, which lets the lookups below compare
     * case-insensitively with plain equals and character compares.
     */
    private List m_protocolList;
    private List m_urlList;
    private String m_szNmmId;

    /**
     * Builds an instance without lists, for main, whose checkMatch calls read no fields.
     */
    private WebRequestFilterData()
    {

    }
    // Constructor
    public WebRequestFilterData(Element webElem, String szNmmId) throws ExceptionConstructorFailed
    {
        // Initialize parameter
        paramInitialize();

        // Save the NMM ID
        m_szNmmId = szNmmId;

        // Verify the XML element
        String szTagName = webElem.getTagName();
        if(!szTagName.equals("webRequestFilter"))
        {
            String szMsg = XmlSyntaxHelper.getInvalidTagMsg("webRequestFilter", szTagName);
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg);
        }

        // Parse the request filter element
        parseRequestFilterElement(webElem);
    }

    private void parseRequestFilterElement(Element filterElem) throws ExceptionConstructorFailed
    {
        NodeList nodeList = filterElem.getChildNodes(); // List of child nodes

        for(int nIdx = 0; nIdx < nodeList.getLength(); nIdx++)
        {
            Node aNode = nodeList.item(nIdx);

            if(!(aNode instanceof Element))
                continue;

            String szTagName = aNode.getNodeName();
            // urls and protocols may each appear any number of times or not at all, and their
            // entries accumulate in document order; text and comment nodes were skipped above.
            if(szTagName.equals("urls"))
            {
                parseUrlsElement((Element) aNode);
            }
            else if(szTagName.equals("protocols"))
            {
                parseProtocolsElement((Element) aNode);
            }
            else
            {
                String szMsg = XmlSyntaxHelper.getInvalidTagMsg("webRequestFilter", szTagName);
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                throw new ExceptionConstructorFailed(szMsg);
            }
        }
    }

    private void parseProtocolsElement(Element protocolsElem) throws ExceptionConstructorFailed
    {
        // Parse the child nodes
        NodeList nodeList = protocolsElem.getChildNodes(); // List of child nodes

        for(int nIdx = 0; nIdx < nodeList.getLength(); nIdx++)
        {
            Node aNode = nodeList.item(nIdx);

            if(!(aNode instanceof Element))
                continue;

            String szTagName = aNode.getNodeName();

            if(!szTagName.equals("protocol"))
            {
                String szMsg = XmlSyntaxHelper.getInvalidTagMsg("protocols", szTagName);
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                throw new ExceptionConstructorFailed(szMsg);
            }

            Element protocolElem = (Element) aNode;
            String szProtocolName = protocolElem.getAttribute("name");
            // A protocol element with no name attribute gives an empty string from getAttribute
            // and is skipped rather than rejected.
            if(szProtocolName.length() > 0)
            {
                //parameter to lower case
                m_protocolList.add(szProtocolName.toLowerCase());
            }
        }
    }

    private void parseUrlsElement(Element urlsElem) throws ExceptionConstructorFailed
    {
        // Parse the child nodes
        NodeList nodeList = urlsElem.getChildNodes(); // List of child nodes

        for(int nIdx = 0; nIdx < nodeList.getLength(); nIdx++)
        {
            Node aNode = nodeList.item(nIdx);

            if(!(aNode instanceof Element))
                continue;

            String szTagName = aNode.getNodeName();

            if(!szTagName.equals("url"))
            {
                String szMsg = XmlSyntaxHelper.getInvalidTagMsg("urls", szTagName);
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                throw new ExceptionConstructorFailed(szMsg);
            }

            Element urlElem = (Element) aNode;
            String szPath = urlElem.getAttribute("path");
            // A leading '*' is refused outright, so every stored pattern begins with a literal
            // character; an empty path is skipped below.
            if (szPath.startsWith("*")) {
                String szMsg = "URL pattern can't start with *";
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                throw new ExceptionConstructorFailed(szMsg);
            }
            if(szPath.length() > 0)
            {
                m_urlList.add(szPath.toLowerCase());
            }
        }
    }

    /**
     * Must run before either parse step, since parseProtocolsElement and parseUrlsElement add
     * straight to these lists.
     */
    private void paramInitialize() {
        m_protocolList = new ArrayList();
        m_urlList = new ArrayList();
    }

    //return true if the protocol is supported by this plugin
    //return false if the protocol is not supported by this plugin
    public boolean isProtocolSupported(String szProtocolName)
    {
        // Only whole-name matches count after lowercasing, so "HTTP" matches a stored "http" but
        // "http:" does not.
        if(m_protocolList.contains(szProtocolName.toLowerCase()))
            return true;

        return false;
    }

    //return true if the url is supported by the plugin
    //return false if the url is not supported by the plugin

    public boolean isUrlSupported(String url) {
        String relativePath = url.toLowerCase();

        // Requests under the webrequest plugin path are cut to their relative part, so
        // "/DSView/plugins/webrequest/SonicAdmin/x" is tested as "sonicadmin/x"; other URLs are
        // tested whole.
        if(relativePath.startsWith("/dsview/plugins/webrequest/".toLowerCase()))
            relativePath = relativePath.substring("/dsview/plugins/webrequest/".length());

        // The first matching pattern wins; with no patterns stored every URL is rejected.
        for(Iterator iter = m_urlList.iterator(); iter.hasNext(); ) {
            String pattern = (String)iter.next();
            if(checkMatch(pattern,relativePath))
                return true;
        }
        return false;
    }

    /**
     * Prints each checkMatch result beside the expected one; it asserts nothing itself.
     */
    public static void main(String[] args) {
        WebRequestFilterData data =new WebRequestFilterData();
        boolean checkMatch = data.checkMatch("sonicadmin/*", "sonicadmin/service");
        System.out.println(" checkMatch " + checkMatch + " should be true");

        checkMatch = data.checkMatch("sonicdmin/*", "sonicadmin/services");
        System.out.println(" checkMatch " + checkMatch + " should be false");

        checkMatch = data.checkMatch("sonicadmin/*", "sonicadmin/services");
        System.out.println(" checkMatch " + checkMatch + " should be true");

        checkMatch = data.checkMatch("sonicadmin/*", "sonicadmin/services/test");
        System.out.println(" checkMatch " + checkMatch + " should be true");

        checkMatch = data.checkMatch("sonicadmin/*/test", "sonicadmin/services/test");
        System.out.println(" checkMatch " + checkMatch + " should be true");


        checkMatch = data.checkMatch("sonicadmin7/*/test", "sonicadmin7/services/test");
        System.out.println(" checkMatch " + checkMatch + " should be true");

        checkMatch = data.checkMatch("sonicadmin/*/st", "sonicadmin/services/test");
        System.out.println(" checkMatch " + checkMatch + " should be false");


        checkMatch = data.checkMatch("a*b", "aacaab");
        System.out.println(" checkMatch " + checkMatch + " should be true");

        checkMatch = data.checkMatch("sonicdmin/*", "sonicadmin/services");
        System.out.println(" checkMatch " + checkMatch + " should be false");

        checkMatch = data.checkMatch("sonicdmin/*", "sonicadmiN/services");
        System.out.println(" checkMatch " + checkMatch + " should be false");


        checkMatch = data.checkMatch("sonicdmin/*", "sonicadmiN/services");
        System.out.println(" checkMatch " + checkMatch + " should be false");

        checkMatch = data.checkMatch("sonicadmin/*", "sonicadmin/");
        System.out.println(" checkMatch " + checkMatch + " should be true");

    }

    /**
     * Walks the check string one character at a time; literals must match exactly and
     * case-sensitively, and at a '*' the rest of the pattern is retried recursively against each
     * remaining suffix. For "a*b" against "aacaab", 'a' matches, then the '*' tries "b" against
     * "acaab", "caab", "aab", "ab" and finally "b", which matches.
     */
    private boolean checkMatch(String szPattern, String szCheckString) {
        int nPatternPosition=0;

        int i=0;
        for(i=0;i<szCheckString.length();i++)
        {
            // The pattern is used up while input remains, so nothing left in the pattern can cover
            // it.
            if(nPatternPosition>=szPattern.length())
                return false;

            char chPattern = szPattern.charAt(nPatternPosition);
            char chCurr = szCheckString.charAt(i);
            // A trailing '*' accepts whatever input is left, including none; an inner '*' hands
            // off to the recursive tries and this call returns their outcome.
            if(chPattern == '*') {
                // if it is * and it is the last char in the szPattern
                if(nPatternPosition >= szPattern.length()-1)
                    return true;

                // compare the following sub string
                for(int j=i;j<szCheckString.length();j++) {
                    // Suffixes start at the current character, so the '*' may cover zero
                    // characters: "a*b" against "ab" succeeds at j equal to 1.
                    if(checkMatch(szPattern.substring(nPatternPosition+1), szCheckString.substring(j)) )
                        return true;
                }
                return false;
            }
            else if(chCurr != chPattern) {
                return false;
            }
            nPatternPosition++;
        }

        // find continous * at the end of szPattern
        for(i=nPatternPosition;i<szPattern.length();i++) {
            if(szPattern.charAt(i) != '*')
                break;
        }
        nPatternPosition = i;
        if(nPatternPosition == szPattern.length()) {
            return true;
        }
        else
            return false;
    }

}
