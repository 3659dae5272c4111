package com.valtarex.dsview.server.nmms.rights;

import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.RightsFeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StaticRightsSupport implements RightsFeatureInterface
{
    private static final String TRACE_CONTEXT = "StaticRightsSupport";

    private Nmm m_nmm;
    private Set m_setRights = new HashSet();

    /**
     * The NMM must be stored before parsing; any bad child tag or a missing name aborts init with
     * ExceptionRequestFailed.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT + ":init", "init called");
        m_nmm = nmm;
        parseRightElements(interfaceElement);
    }

    /**
     * Only element children are checked, so text and comment nodes are ignored; every element
     * child must be "right". Rights parsed before a bad tag stay in the set.
     */
    private void parseRightElements(Element elem) throws ExceptionRequestFailed
    {

        NodeList nodeList = elem.getChildNodes();


        for( int n = 0 ; n < nodeList.getLength(); n++ )
        {
            Node node = nodeList.item(n);
            if( node instanceof Element )
            {

                Element elem2 = (Element)node;
                String szTagName = elem2.getTagName();
                if( ! szTagName.equals("right") )
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("feature element");
                }
                parseRightElement(elem2);
            }
        }
    }

    /**
     * The name must match a public static field of Rights once upper-cased, for example "view"
     * looks up Rights.VIEW. An empty name fails init, but an unknown name is only logged and
     * skipped.
     */
    private void parseRightElement(Element elem) throws ExceptionRequestFailed
    {
        String szRight = elem.getAttribute("name");
        if( szRight.length() == 0 )
        {
            Trace.logError(TRACE_CONTEXT, "A right tag was found but its name attribute name was not specified.");
            throw new ExceptionRequestFailed("right name attribute");
        }
        // convert name to uppercase for use as field name
        szRight = szRight.toUpperCase();
        try
        {
            // use reflection to lookup the right by name (which represents field name)
            Field f = Rights.class.getField(szRight);
            // get field-value which is an int for right
            int nRightId = ((Integer)f.get(null)).intValue();
            m_setRights.add( new Integer(nRightId) );
        }
        catch( NoSuchFieldException nfe )
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get field from Rights class for right " + szRight, nfe);
        }
        catch( IllegalAccessException iae )
        {
            Trace.logError(TRACE_CONTEXT, "Unable to access Rights class to retrieve right " + szRight, iae);
        }
    }

    /**
     * Get all rights that are supported by the feature (regardless
     * of unit type).
     *
     * @param nUnitType the unit type (value is irrelevant here)
     * @return Set A Set of supported rights.
     */
    public Set getSupportedRights(int nUnitType)
    {
        // The same set is returned whatever the unit type is passed in.
        return Collections.unmodifiableSet(m_setRights);
    }

    /**
     * Determine whether the right is supported by the feature.
     * This is simply a matter of finding the right in the set of
     * supported rights--since it doesn't matter for what type
     * of unit it is supported.
     *
     * @param nRight the DSView right to be checked (see com.valtarex.dsview.server.auth.Rights class for list of rights)
     * @param nUnitType the unit type (value is irrelevant here)
     * @return boolean true if the right is supported; false, otherwise
     */
    public boolean isRightSupported(int nRight, int nUnitType)
    {
        return m_setRights.contains( new Integer(nRight) );
    }
}
