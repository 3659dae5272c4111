package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NavigationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.taglib.control.NavNodeTree;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;

public class NmmNavNodeTree extends NavNodeTree
{
	private static final String ATTRIB_NODE_NAME = "name";
	/**
	 * Holds the full dotted view name followed by each shorter suffix, checked in that order.
	 */
	private ArrayList<String> m_alPartialViewNames = new ArrayList<String>();
	
	public NmmNavNodeTree(Element elem)
	{
		super(elem);
		
		createViewName(elem);
	}
	
	/**
	 * Builds the dotted name by prefixing the name of every named ancestor element, then records
	 * each suffix.
	 */
	private void createViewName(Element elem)
	{
		/*
		 * m_szFullViewName will be a fully qualified view name like 
		 * settings.configuration.domains.rename
		 */
		String m_szFullViewName = elem.getAttribute(ATTRIB_NODE_NAME); 
		
		/*
		 *  We now have to iterate through the m_szFullViewName to get all the 
		 *  possible permutation. This is needed to make sure that leaf node 
		 *  to accept permission only if one of the permutation is permitted 
		 *  by the nmm plugin. if it is not have been configured in the plugin, 
		 *  disable that leaf node
		 */
		
		Element eParent = (Element) elem.getParentNode(); 
		String szName = eParent.getAttribute(ATTRIB_NODE_NAME);
		
		// Calculate the full name
		while (!szName.equals(""))
		{
			m_szFullViewName = szName + "." + m_szFullViewName;
			eParent = (Element) eParent.getParentNode(); 
			szName = eParent.getAttribute(ATTRIB_NODE_NAME);
		}
		
		//Calculate the partial names.
		String szPartialViewName = m_szFullViewName;
		while (true)
		{
			// For "a.b.c" the list becomes "a.b.c", "b.c" and "c". A name without a dot adds only
			// itself.
			m_alPartialViewNames.add(szPartialViewName);
			int idx = szPartialViewName.indexOf('.');
			if (idx == -1) 
			{
				break;
			}
			szPartialViewName = szPartialViewName.substring(idx + 1);
		}
	}
	
	/**
	 * 
	 * @see com.valtarex.dsview.server.taglib.control.NavNodeTree#isAccessible(com.valtarex.dsview.server.db.DbBean, java.util.Collection)
	 */
	@Override
	protected boolean isAccessible(DbBean target, Collection resources)
	{
		if (super.isAccessible(target, resources))
		{
			// Only leaves are filtered by the plugin; branch nodes pass once the base check
			// passes.
			if (!isLeaf())
			{
				return true;
			}
			
			// Leaves are shown only for Unit targets whose plugin offers the Navigation feature;
			// any other target hides them.
			if (target != null && target instanceof Unit)
			{
				Unit unit = (Unit)target;
				
				Nmm nmm = unit.getNmm();
				if (nmm != null && nmm.isFeatureSupported("Navigation"))
				{
					NavigationFeatureInterface nfi = (NavigationFeatureInterface) nmm
							.getFeatureInterface("Navigation");
					
					Iterator iterator = m_alPartialViewNames.iterator();
					while(iterator.hasNext())
					{
						/*
						 * Check whether view is supported by the NMM Plug-in. 
						 * the search is done with each view name available. if
						 * a particular view name is permitted by the plug-in, 
						 * then the node can be shown.
						 */
						String szPartialViewName = (String) iterator.next();
						// The first supported name decides the result; later, shorter names are
						// not tried.
						if (nfi.isViewSupported(szPartialViewName))
						{
							boolean bViewValid = true;
							try
							{
								// The overview views depend on the device kind: device.overview
								// applies only to target devices and device.applianceOverview only
								// to other units.
								if ((szPartialViewName.equalsIgnoreCase("device.overview") 
										&& !unit.isTargetDevice()) 
										|| (szPartialViewName.equalsIgnoreCase("device.applianceOverview") 
												&& unit.isTargetDevice()))
								{
									bViewValid = false;
								}

								if (szPartialViewName.equalsIgnoreCase("device.properties.profile") && !UnitHelper.isKvmProfileSupported(unit))
								{
									bViewValid = false;
								}
							}
							catch( SQLException sqlexp)
							{}
							// If a database error occurs, bViewValid keeps whatever value it had
							// reached and is returned as is.
							return bViewValid;
						}
					}
				}	
			}
		}
		return false;
	}
}
