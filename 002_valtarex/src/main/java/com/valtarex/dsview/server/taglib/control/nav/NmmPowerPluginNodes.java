/*
 * Generates at most one power management settings node. Any NavResource among the resources whose
 * id lacks the text "pmp" suppresses the node; with no NavResource at all, or only matching ones,
 * the single settings node is returned.
 */
package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.taglib.control.NavNode;
import com.valtarex.dsview.server.taglib.control.NavNodeGenerator;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class is a NavNodeGenerator that adds the power management settings node, unless the resources
 * contain a NavResource whose id does not refer to the power plugin.
 */
public class NmmPowerPluginNodes implements NavNodeGenerator
{
	private String szUrl;
	
	public void init(Element eNodes)
	{
		szUrl = eNodes.getAttribute("url");
	}

	public List generate(DbBean dbbeanTarget, Collection resources)
	{
		Trace.logInfo("NmmPowerPluginNodes", "Creating List");
		List nodes = new ArrayList();
		try
		{
			boolean bHasNavResourceButNotPmp = false;
			
			Iterator interator = resources.iterator();
			while(interator.hasNext())
			{
				Object obj = interator.next();
				if( obj instanceof NavResource)
				{
					NavResource navRes = (NavResource)obj;
					String szId = navRes.getId();
					// This is a substring test: ids "pmp1" and "x.pmp" match, while "unit7" stops
					// the scan and drops the node.
					if(!szId.contains("pmp"))
					{
						bHasNavResourceButNotPmp = true;
						break;
					}
				}
			}
			
			if(!bHasNavResourceButNotPmp)
			{
				nodes.add(new NavNode("settings", DSViewI18n.getResourceBundle().getString("nmm.navnode.settings"), "/dsview/protected/system/nmms/powermanagement-settings.do?uniqueId=$RID0$", dbbeanTarget, resources));
			}
		}
		catch (Exception e)
		{
			// Any exception, including one from a null resources collection, is logged and the
			// list returned is empty.
			Trace.logError("NmmPowerPluginNodes", "Error generating nodes " + e.getMessage(), e);
		}
		return nodes;
	}
}
