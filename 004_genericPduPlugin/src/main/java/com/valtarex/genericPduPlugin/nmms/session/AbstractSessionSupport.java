/*
 * Configures a session feature from one DOM element. init copies the element's OID and type
 * attributes into protected fields and builds a map from interface value to session type out of
 * its child elements. Subclasses read these fields when they query a device, so init has to run
 * first; until it does, every field except the map is null.
 */
package com.valtarex.genericPduPlugin.nmms.session;

import com.valtarex.genericPduPlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractSessionSupport implements SessionFeatureInterface
{
	private static final String TRACE_CONTEXT="AbstractSessionSupport";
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
	 * Keys are the interface attribute strings and values are the type strings; a repeated
	 * interface replaces the earlier entry.
	 */
	protected Map m_Intf2TypeMap = new HashMap(); 
	protected String m_szMibMajorVerOid;
	protected String m_szTypeSupportMibMajorVer;
	
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		Trace.logInfo(TRACE_CONTEXT,"init()");
		
		// Under the DOM standard, getAttribute returns an empty string for an absent attribute, so
		// after init no field is null and an empty value means the setting is not configured.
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
		
		// Only the index OID and the default type are mandatory; every other attribute may be left
		// empty.
		if ((m_szIndexOid.length() <= 0) || (m_szDefaultType.length() <= 0 ) )
		{
			Trace.logError(TRACE_CONTEXT,"Required properties not defined for Session Feature.");
			throw new ExceptionRequestFailed();
		}
		
		NodeList interfaceNodes = interfaceElement.getChildNodes();
		// Only element children are checked, so text and comment nodes between tags are skipped.
		// Any tag other than interface2Type aborts init, but the attribute fields already set stay
		// set.
		for(int n = 0; n < interfaceNodes.getLength(); n++)
		{
			Node interfaceNode = interfaceNodes.item(n);
			if(interfaceNode instanceof Element)
			{
				Element element = (Element)interfaceNode;
				String szTagName = element.getTagName();
				if (!szTagName.equals("interface2Type"))
				{
					Trace.logError(TRACE_CONTEXT,"Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("interface element");
				}
				
				// A missing interface or type attribute is stored as an empty string.
				String szInterface = element.getAttribute("interface");
				String szType = element.getAttribute("type");
				
				m_Intf2TypeMap.put(szInterface,szType);
			}
		}
	}
}
