/*
 * Builds the power report branch of the navigation, only at the top level with no target and no
 * resources. It looks up the plugin registered under the "pmp" unique id and uses it only if it
 * reports ready. Without such a plugin it returns one link to the configured url; otherwise it
 * reads the plugin's report navigation for the "power.main" key, converts it into NavigationInfo
 * trees, and turns those into NavNodes under a single root whose deck reference is shared by every
 * node.
 */
package com.valtarex.dsview.server.taglib.control.nav;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PresentationFeatureInterface;
import com.valtarex.dsview.server.taglib.control.NavNode;
import com.valtarex.dsview.server.taglib.control.NavNodeGenerator;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.metadata.Navigation;
import com.valtarex.dsview.server.util.nmm.metadata.NavigationNodeMetaData;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.dsview.server.util.nmm.pres.DynamicNavNodeDeckReference;
import com.valtarex.dsview.server.util.nmm.pres.info.NavigationInfo;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class is a NavNodeGenerator that builds the power report nodes. When the power plugin is ready,
 * the nodes come from its report navigation; otherwise a single node links to the configured url.
 */
public class PowerReportNodes implements NavNodeGenerator
{
	/**
	 * Fallback url from the config element, used when no ready power plugin exists.
	 */
	private String m_szUrl;

	public void init(Element eConfig)
	{
		m_szUrl = eConfig.getAttribute("url");
	}

	public List generate(DbBean target, Collection resources)
	{
		if ((target == null) && ((resources == null) || (resources.size() <= 0)))
		{
			List ret = new ArrayList();
			
			NmmAddOn nmm = getPowerPlugin();
			if (nmm == null)
			{
				// the power plugin is not installed or not ready, provide the
				// link to the configured power report page
				String szPowerReport = DSViewI18n.getStringOrKey(DSViewI18n.getResourceBundle(),
						"nav.reports.power.main.powerreport");
				ret.add(new NavNode("powerreport", szPowerReport, m_szUrl, target, resources));
				Trace.logInfo("PowerReportNodes", "Power plugin is disabled.");
			}
			else
			{
				// The resources passed on are an empty list, not the caller's resources.
				NavNode node = generatePowerReportNodes(nmm, Collections.EMPTY_LIST);
				if (node != null)
				{
					ret.add(node);
				}
				else
				{
					Trace.logInfo("PowerReportNodes", "Power plugin report node is null . Go to event all page.");
					
					ret.add(new NavNode("audit", "audit", 
							"/dsview/protected/reports/auditlog/view-log.do", target, resources));
				}
			}
			return ret;
		}

		return Collections.EMPTY_LIST;
	}

	private NmmAddOn getPowerPlugin()
	{
		Nmm nmm = null;
		// The first plugin whose uniqueId equals this id is taken; a plugin that is found but not
		// ready counts as absent.
		String szAuditUniqueId = NmmHelper.getUniqueNmmId("pmp", "valtarex.com");
		
		Nmm[] nmms = NmmFactory.getNmms();
		for (int i = 0; i < nmms.length; i++)
		{
			Nmm aNmm = nmms[i];
			if (aNmm.getId("uniqueId").equals(szAuditUniqueId))
			{
				nmm = aNmm;
				break;
			}
		}
		
		if (nmm != null)
		{
			if (!nmm.isNmmReady())
			{
				nmm = null;
			}
		}

		return (NmmAddOn) nmm;
	}

	private NavNode generatePowerReportNodes(NmmAddOn powerNmm, Collection resources)
	{
		// This one deck reference is handed to the root and to every node generated below it.
		DynamicNavNodeDeckReference dr = new DynamicNavNodeDeckReference();
		dr.setDeckId("powerRoot");
		dr.setNmmAddOn(powerNmm);

		String szPowerReportNav = DSViewI18n.getStringOrKey(DSViewI18n.getResourceBundle(),
				"nav.reports.power.main.powerreport");
		NavNode navNode = new NavNode("powerReport", szPowerReportNav, null, dr);

		ArrayList list = new ArrayList();

		PresentationFeatureInterface pfi = (PresentationFeatureInterface) powerNmm
				.getFeatureInterface("Presentation");
		// Without a presentation feature the root is returned with no children.
		if (pfi == null)
		{
			return navNode;
		}

		int nIdx = 0;

		try
		{
			// Each element is one navigation list; for example a first list of three nodes gets
			// ids _0 to _2 and a second list starts at _3.
			Iterator navListsIter = getNavTree(powerNmm, "power.main").iterator();
			while (navListsIter.hasNext())
			{
				Collection navList = (Collection) navListsIter.next();
				
				// Each navigation list starts its ids where the previous list ended, so sibling
				// nodes from different lists have distinct ids.
				List nn = generateNavNodes(powerNmm, resources, navList, nIdx, dr);
				list.addAll(nn);
				// nIdx is the id base of the next navigation list.
				nIdx += nn.size();
			}
			
			// Children are attached only after every list has been read, so an exception in the
			// loop leaves the root childless.
			if (list != null)
			{
				Iterator iter2 = list.iterator();
				while (iter2.hasNext())
				{
					navNode.addChild((NavNode) iter2.next());
				}
			}
		}
		catch (NmmOperationException nmmoe)
		{
			Trace.logInfo("PowerReportNodes",
					"generatePowerReportNodes: nmmoperationexception " + nmmoe.getMessage());
		}

		return navNode;
	}

	public List getNavTree(NmmAddOn nmm, String szKey) throws NmmOperationException
	{
		// A plugin that is not ready yields no lists.
		if (!nmm.isNmmReady())
		{
			return Collections.EMPTY_LIST;
		}

		Navigation nav = (Navigation) nmm.getXmlDataObject("navigations");
		// A null result for the "reports" section and the given key also yields no lists.
		Collection navs = nav.getNavigation("reports", szKey);
		if (navs == null)
		{
			return Collections.EMPTY_LIST;
		}

		List ret = new ArrayList();

		Iterator iter = navs.iterator();

		while (iter.hasNext())
		{
			// Each collection becomes one list of NavigationInfo trees, so the result holds one
			// list per navigation collection.
			ret.add(buildNavigationList((Collection) iter.next(), User.getThreadUser(), nmm));
		}
		return ret;
	}

	private List buildNavigationList(Collection navData, User user, NmmAddOn nao)
	{
		List ret = new ArrayList(navData.size());
		Iterator iter = navData.iterator();
		
		while (iter.hasNext())
		{
			NavigationNodeMetaData node = (NavigationNodeMetaData) iter.next();
			node.getDeckMetaData();
			String szDeckId = node.getDeckId();
			
			String szLabel = node.getLabel();
			boolean bResource = node.isLabelIsAResource();

			// Recurses depth-first; a node with an empty children collection ends the recursion
			// with an empty list.
			List children = buildNavigationList(node.getChildren(), user, nao);
			ret.add(new NavigationInfo(szLabel, bResource, szDeckId, children));
		}

		return ret;
	}

	/*
	 * builds the nav nodes of the power plugin navigation info, recursing into the children
	 */
	private List generateNavNodes(NmmAddOn nmm, Collection resources, Collection navInfo, int nBaseId, DeckReference dr)
	{
		List ret = new ArrayList(navInfo.size());
		Iterator iter = navInfo.iterator();
		
		while (iter.hasNext())
		{
			NavigationInfo ni = (NavigationInfo) iter.next();
			String szLabel = ni.getLabel();
			
			String szUrl = null;
			
			// Only entries with a non-empty deck id get a url; the others become nodes with a null
			// url.
			if ((ni.getDeckId() != null) && (ni.getDeckId().length() > 0))
			{
				String szDeckId = ni.getDeckId();
				// The shared deck reference is overwritten before each url is read, so the url
				// must be taken right after setting the id; afterwards it holds the last deck id
				// set.
				dr.setDeckId(szDeckId);
				szUrl = dr.getUrlLink();
			}
			
			NavNode nn;
			if (szUrl != null)
			{
				nn = new NavNode("_" + (nBaseId++), szLabel, szUrl, dr);
			}
			else
			{
				nn = new NavNode("_" + (nBaseId++), szLabel, szUrl, dr);
			}
			
			// Ids restart at 0 for each parent's children, so two parents can each have a child
			// named _0.
			Iterator children = generateNavNodes(nmm, resources, ni.getChildren(), 0, dr).iterator();
			
			while (children.hasNext())
			{
				nn.addChild((NavNode) children.next());
			}
			
			ret.add(nn);
		}
		return ret;
	}
}
