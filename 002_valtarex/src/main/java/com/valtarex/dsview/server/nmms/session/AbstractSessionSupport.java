/*
 * Loads a session feature's configuration from an XML interface element into protected fields that
 * subclasses read: OID attribute strings, a default type, and a table that maps interface names to
 * types, built from interface2Type child elements. init must run before those fields are used. It
 * fails with ExceptionRequestFailed when indexOid or defaultType is absent, or when any child
 * element has another tag.
 */
package com.valtarex.dsview.server.nmms.session;

import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.SessionFeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractSessionSupport implements SessionFeatureInterface
{
    private static final String TRACE_CONTEXT = "AbstractSessionSupport";

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so each OID field is
     * non-null after init, and an unset field is empty rather than null.
     */
    protected String m_szIndexOid;
    protected String m_szInterfaceOid;
    protected String m_szRipIdOid;
    protected String m_szSwitchChannelOid;
    protected String m_szUserNameOid;
    protected String m_szDurationOid;
    protected String m_szRemoteIpAddressOid;
    protected String m_szServerNameOid;
    protected String m_szPreemptionLevelOid;
    protected String m_szModeOid;
    protected String m_szOwnerOid;
    protected String m_szTypeOid;
    protected String m_szSessionControlOid;
    protected String m_szDefaultType;
    /**
     * Keyed by each interface2Type child's interface attribute, with its type attribute as the
     * value; if an interface repeats, the type from the later element wins.
     */
    protected Map m_Intf2TypeMap = new HashMap();
    protected String m_szMibMajorVerOid;
    protected String m_szTypeSupportMibMajorVer;

    /**
     * Fields are reassigned on every call, but the map is never cleared, so a second init adds to
     * the entries left by the first.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {

        Trace.logInfo(TRACE_CONTEXT, "init()");

        m_szIndexOid = interfaceElement.getAttribute("indexOid");
        m_szInterfaceOid = interfaceElement.getAttribute("interfaceOid");
        m_szRipIdOid = interfaceElement.getAttribute("ripIdOid");
        m_szSwitchChannelOid = interfaceElement.getAttribute("switchChannelOid");
        m_szUserNameOid = interfaceElement.getAttribute("userNameOid");
        m_szDurationOid = interfaceElement.getAttribute("durationOid");
        m_szRemoteIpAddressOid = interfaceElement.getAttribute("remoteIpAddressOid");
        m_szServerNameOid = interfaceElement.getAttribute("serverNameOid");
        m_szPreemptionLevelOid = interfaceElement.getAttribute("preemptionLevelOid");
        m_szModeOid = interfaceElement.getAttribute("modeOid");
        m_szOwnerOid = interfaceElement.getAttribute("ownerOid");
        m_szTypeOid = interfaceElement.getAttribute("typeOid");
        m_szSessionControlOid = interfaceElement.getAttribute("controlOid");
        m_szDefaultType = interfaceElement.getAttribute("defaultType");
        m_szMibMajorVerOid = interfaceElement.getAttribute("mibMajorVerOid");
        m_szTypeSupportMibMajorVer = interfaceElement.getAttribute("typeSupportMibMajorVerValue");

        // verify that required properties were set
        if( (m_szIndexOid.length() == 0) || (m_szDefaultType.length() == 0) )
        {
            // Only these two attributes are enforced, and the check runs before any child is read,
            // so a failure here leaves the map untouched.
            Trace.logError(TRACE_CONTEXT, "Required properties not defined for Session Feature.");
            throw new ExceptionRequestFailed();
        }

        NodeList interfaceNodes = interfaceElement.getChildNodes();

        for( int n = 0 ; n < interfaceNodes.getLength(); n++ )
        {
            Node interfaceNode = interfaceNodes.item(n);
            // Whitespace text and comment nodes are skipped, so formatting inside the element does
            // not affect parsing.
            if( interfaceNode instanceof Element )
            {
                Element element = (Element)interfaceNode;
                String szTagName = element.getTagName();
                if( ! szTagName.equals("interface2Type") )
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    // Entries that earlier children put into the map stay there when a later child
                    // fails here.
                    throw new ExceptionRequestFailed("interface element");
                }
                String szInterface = element.getAttribute("interface");
                String szType = element.getAttribute("type");
                m_Intf2TypeMap.put(szInterface, szType);
            }
        }
    }
}
