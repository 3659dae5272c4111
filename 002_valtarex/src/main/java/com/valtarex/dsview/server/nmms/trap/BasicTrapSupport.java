/*
 * Maps incoming SNMP traps to audit values using only configuration, without reading a MIB. init()
 * walks the child elements of the interface element and fills two maps from Integer trap id to
 * TrapInfo: "mibii" elements go into the generic-id map and "enterprise" elements into the
 * specific-id map. Lookups go through getTrapInfo(int, int), which picks the map from the generic
 * id; the boolean overload and the audit getters build on it. Until init() has run, both maps are
 * empty, so every lookup finds nothing and the audit getters return -1.
 */
package com.valtarex.dsview.server.nmms.trap;

import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapFeatureInterface;
import com.valtarex.dsview.server.service.trap.SnmpTrapService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides "basic" Trap support. The support is for traps that simply need to be mapped to a
 * audit category and id. It does not attempt to obtain/parse/interpret an MIB in order to obtain the data
 * from the trap. No audit attributes are given.
 * The parameters to the class (read from the interface element) define a mapping from the
 * trap's generic id/specific id to a couple of needed audit values.
 */
public class BasicTrapSupport implements TrapFeatureInterface
{
    private static final String TRACE_CONTEXT = "BasicTrapSupport";
    /**
     * Holds the MIB-II traps, keyed by Integer generic trap id with TrapInfo values; only
     * parseMibIIElement fills it, and a later element with the same id replaces the earlier entry.
     */
    protected HashMap m_hmMibIITraps;
    /**
     * Holds the enterprise-specific traps, keyed by Integer specific trap id; only
     * parseEnterpriseElement fills it, with the same replace-on-duplicate rule.
     */
    protected HashMap m_hmTraps;

    /**
     * Creates the empty MIB-II and enterprise trap maps.
     */
    public BasicTrapSupport ()
    {
    	// Both maps exist from construction, so lookups made before init() return null rather than
    	// failing.
    	m_hmMibIITraps = new HashMap();
    	m_hmTraps = new HashMap();
    }

    /**
     * Reads the trap info from the "mibii" and "enterprise" child elements.
     */
    @Override
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		Trace.logInfo(TRACE_CONTEXT, "init()");

        // getChildNodes also returns text and comment nodes, such as whitespace between tags; the
        // instanceof check below skips them, so only element tags are validated.
        NodeList interfaceNodes = interfaceElement.getChildNodes();
        for (int n = 0; n < interfaceNodes.getLength(); ++n)
        {
            Node interfaceNode = interfaceNodes.item(n);
            if( interfaceNode instanceof Element )
            {
            	Element element = (Element)interfaceNode;
                String szTagName = element.getTagName();

                if( szTagName.equals("mibii") )
                {
                	parseMibIIElement( element );
                }
                else if( szTagName.equals( "enterprise"))
                {
                	parseEnterpriseElement( element );
                }
                else
                {
                	// Any element other than "mibii" or "enterprise" aborts init, but entries
                	// parsed from earlier siblings stay in the maps.
                	Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName );
                	throw ( new ExceptionRequestFailed("interface element") );
                }
            }
        }
	}

    /**
     * Parses id, auditcategory and auditid as decimal ints; an absent attribute comes back from
     * getAttribute as an empty string, which parseInt rejects, so all three are required. For
     * example, id="3" auditcategory="7" auditid="12" stores key 3 with category 7 and audit id 12.
     */
    private void parseMibIIElement( Element elem) throws ExceptionRequestFailed
    {
        String szTrapId = elem.getAttribute("id");
        int nTrapId = -1;
        try
        {
            nTrapId = Integer.parseInt(szTrapId);
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "A trap tag was found but its id attribute was not valid.");
            throw(new ExceptionRequestFailed("trap id attribute"));
        }

        String szAuditCategory = elem.getAttribute("auditcategory");
        int nAuditCategory = -1;
        try
        {
            nAuditCategory = Integer.parseInt(szAuditCategory);
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "A trap tag was found but its auditcategory attribute was not valid.");
            throw(new ExceptionRequestFailed("trap auditcategory attribute"));
        }

        String szAuditId = elem.getAttribute("auditid");
        int nAuditId = -1;
        try
        {
            nAuditId = Integer.parseInt(szAuditId);
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "A trap tag was found but its auditid attribute was not valid.");
            throw(new ExceptionRequestFailed("trap auditid attribute"));
        }

        // configid is stored as text without checking it; when the attribute is absent,
        // isConfigurable() is false, and a numeric value matters only to callers that parse it.
        String szConfigId = elem.getAttribute("configid");
        TrapInfo trapinfo = new TrapInfo( nAuditCategory, nAuditId, szConfigId);
        m_hmMibIITraps.put( new Integer(nTrapId), trapinfo);
	}

    /**
     * Same parsing and required attributes as parseMibIIElement, but the entry goes into the
     * enterprise map keyed by the specific trap id.
     */
    private void parseEnterpriseElement(Element elem) throws ExceptionRequestFailed
    {
    	String szTrapId = elem.getAttribute("id");
        int nTrapId = -1;
        try
        {
            nTrapId = Integer.parseInt(szTrapId);
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "A trap tag was found but its id attribute was not valid.");
            throw(new ExceptionRequestFailed("trap id attribute"));
        }

        String szAuditCategory = elem.getAttribute("auditcategory");
        int nAuditCategory = -1;
        try
        {
            nAuditCategory = Integer.parseInt(szAuditCategory);
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "A trap tag was found but its auditcategory attribute was not valid.");
            throw(new ExceptionRequestFailed("trap auditcategory attribute"));
        }

        String szAuditId = elem.getAttribute("auditid");
        int nAuditId = -1;
        try
        {
            nAuditId = Integer.parseInt(szAuditId);
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "A trap tag was found but its auditid attribute was not valid.");
            throw(new ExceptionRequestFailed("trap auditid attribute"));
        }

        String szConfigId = elem.getAttribute("configid");
        TrapInfo trapinfo = new TrapInfo( nAuditCategory, nAuditId, szConfigId);
        m_hmTraps.put( new Integer(nTrapId), trapinfo);
	}

    /**
     * Returns -1 when no entry matches; getAuditIdForTrap below uses the same convention.
     */
    public int getAuditCategoryForTrap(boolean bEnterprise, int nTrap) throws NmmOperationException
    {
    	TrapInfo trapinfo = getTrapInfo( bEnterprise,nTrap );
    	if( trapinfo == null )
    		return -1;
    	return trapinfo.getAuditCategory();
    }

    public int getAuditIdForTrap(boolean bEnterprise, int nTrap) throws NmmOperationException
    {
    	TrapInfo trapinfo = getTrapInfo( bEnterprise,nTrap );
    	if( trapinfo == null )
    		return -1;
    	return trapinfo.getAuditId();
    }

    public Set getEnterpriseTraps() throws NmmOperationException
    {
    	// Returns the map's live key view of Integer ids, so later puts on the map show through
    	// it.
    	return m_hmTraps.keySet();
    }

    public Set getMibIITraps() throws NmmOperationException
    {
        return m_hmMibIITraps.keySet();
    }

    /**
     * A generic id other than ENTERPRISE_SPECIFIC_TRAP_ID is looked up in the MIB-II map and the
     * specific id is ignored; only the enterprise generic id makes the specific id the key into
     * the enterprise map.
     */
    public TrapInfo getTrapInfo(int nGenericId, int nSpecificId) throws NmmOperationException
    {
    	TrapInfo trapInfo = null;
        if( nGenericId != SnmpTrapService.ENTERPRISE_SPECIFIC_TRAP_ID)
        {
        	trapInfo = (TrapInfo)m_hmMibIITraps.get( new Integer(nGenericId));
        }
        else
        {
        	trapInfo = (TrapInfo)m_hmTraps.get( new Integer(nSpecificId));
        }

        return trapInfo;
    }

    public TrapInfo getTrapInfo(boolean bEnterprise, int nTrap) throws NmmOperationException
    {
        // For enterprise traps nTrap is the specific id; otherwise it is passed as the generic id
        // with an unused specific id of 0.
        if( bEnterprise )
        	return getTrapInfo(SnmpTrapService.ENTERPRISE_SPECIFIC_TRAP_ID, nTrap);
        else
        	return getTrapInfo(nTrap, 0);
    }
}
