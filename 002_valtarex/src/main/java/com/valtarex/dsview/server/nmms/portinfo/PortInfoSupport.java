package com.valtarex.dsview.server.nmms.portinfo;

import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PortInfoFeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class reports the available serial base and power base ports on the<BR>
 * target device
 * 
 */
public class PortInfoSupport implements PortInfoFeatureInterface
{
	// userside port support
	private HashMap m_hmUserSide = new HashMap();

	// targetside port support from the nmm file
	private HashMap m_hmTargetSide = new HashMap();

	/*--------------------------------------------------------------------------
	C O N S T R U C T O R
	--------------------------------------------------------------------------*/
	/**
	 * Standard Constructor.
	 * 
	 */
	public PortInfoSupport()
	{
		Trace.logInfo("PortInfoSupport:CTOR", "");
	}

	/**
	 * Returns a list of available common connection types that the NMM can
	 * support on the device
	 * 
	 */
	public List getAvailablePorts()
		throws com.valtarex.dsview.server.service.nmm.NmmOperationException
	{
		return null;
	}

	/**
	 * Get ports currently free on the userside of the device
	 * 
	 */
	public Map getUserSidePorts()
		throws com.valtarex.dsview.server.service.nmm.NmmOperationException
	{
		return m_hmUserSide;
	}

	/**
	 * Get ports currently free on the userside of the device
	 * 
	 */
	public List getUserSidePorts(int nType)
		throws com.valtarex.dsview.server.service.nmm.NmmOperationException
	{
		return null;
		
	}

	/**
	 * Get ports currently free on the targetside of the device
	 * 
	 */
	public Map getTargetSidePorts()
		throws com.valtarex.dsview.server.service.nmm.NmmOperationException
	{
		return m_hmTargetSide;
	}

	/**
	 * Get ports currently free on the targetside of the device
	 * 
	 */
	public List getTargetSidePorts(int nType)
		throws com.valtarex.dsview.server.service.nmm.NmmOperationException
	{
		List list = new ArrayList();
		StringBuffer sb = new StringBuffer();

		// Keys come from the "supports" attribute read in init, so a key matches when it merely
		// contains the type name, e.g. "serialA" counts as serial.
		Iterator iter = m_hmTargetSide.entrySet().iterator();
		while (iter.hasNext())
		{
			// Get the key of the current MapEntry
			Map.Entry me = (Map.Entry) iter.next();
			String szKey = (String) me.getKey();

			// 1 = kvm, 2 = serial, 3 = power
			switch (nType)
			{
			case 1:
				// Each value is the comma-joined port string built in init for that key, so one
				// list entry may hold several ports.
				if (szKey.indexOf("kvm") != -1)
					list.add(me.getValue());
				break;
			case 2:
				if (szKey.indexOf("serial") != -1)
					list.add(me.getValue());
				break;
			case 3:
				if (szKey.indexOf("power") != -1)
					list.add(me.getValue());
				break;
			}
		}

		return list;
	}

	/*
	 *	supports()	NMMPort 
	 *
	 */
	public boolean supports(int nConnectionType)
	{
		return true;
	}

	/* 
	 *	init()		NMMPort 
	 *
	 */
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		Trace.logInfo("PortInfoSupport:init","parsing nmm xmle element: " + interfaceElement);
		
		Element element;
		Node nodePort, nodePorts, interfaceNode;
		NodeList nlPorts, interfaceNodes;
		String szTagName, szSupports, szPorts;

		interfaceNodes = interfaceElement.getChildNodes();

		for (int n=0; n<interfaceNodes.getLength(); n++)
		{
			interfaceNode = interfaceNodes.item(n);
			if (interfaceNode instanceof Element)
			{
				element = (Element) interfaceNode;
				szTagName = element.getTagName();
				Trace.logInfo("PortInfoSupport:init","tag: " + szTagName);

				if (szTagName.equals("targetside"))
				{
					// Only the first child of targetside is read as the ports container;
					// whitespace text before it would make this a text node, not the expected
					// element.
					nodePorts = element.getFirstChild();
					nlPorts = nodePorts.getChildNodes();
					for (int m=0; m<nlPorts.getLength() ; m++)
					{
						nodePort = nlPorts.item(m);
						// Every child is cast to Element, so a text or comment node between port
						// elements makes this cast fail.
						szSupports = ((Element)nodePort).getAttribute("supports");
						szPorts = (nodePort.getFirstChild() != null) ? nodePort.getFirstChild().getNodeValue() : null;
						
						// append to the ports already known for this support type
						if (m_hmTargetSide.containsKey(szSupports))
						{
							StringBuffer sb = new StringBuffer();
							sb.append(m_hmTargetSide.get(szSupports));
							sb.append(","+szPorts);
							szPorts = sb.toString();
						}
						
						m_hmTargetSide.put(szSupports,szPorts);
						Trace.logInfo("PortInfoSupport:init","");
					}
					continue;
				}
				
				// The userside tag is accepted but nothing is stored, so the user-side map stays
				// empty.
				if (szTagName.equals("userside"))
				{
					Trace.logInfo("PortInfoSupport:init","userside");
					continue;
				}

				// Any other element tag stops init with a failure; earlier targetside entries stay
				// in the map.
				Trace.logError("PortInfoSupport:init","Unknown Tag: " + szTagName);
				throw new ExceptionRequestFailed("interface element");
			}
		}
		
	}

} // end PortInfoSupport
