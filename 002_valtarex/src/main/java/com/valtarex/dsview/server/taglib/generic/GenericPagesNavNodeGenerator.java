/*
 * Builds navigation-tree nodes for a unit from the Presentation features of management modules.
 * generate checks the thread user's right on the target unit and produces nodes with the unit as
 * its own controller. It then groups the unit's connection paths by target-side segment type and
 * produces more nodes through each path's first controller unit, labelled with a type-based tag.
 * generateNodes fills one DeckReference and asks each module for nav lists under the configured
 * key, and generateNavNodes turns each NavigationInfo, with its children, into NavNode objects. A
 * running index passed through these calls numbers the top-level node ids.
 */
package com.valtarex.dsview.server.taglib.generic;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PresentationFeatureInterface;
import com.valtarex.dsview.server.taglib.control.NavNode;
import com.valtarex.dsview.server.taglib.control.NavNodeGenerator;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.NmmRightsRule;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.dsview.server.util.nmm.pres.info.NavigationInfo;
import com.valtarex.dsview.server.util.nmm.pres.info.PageConstants;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * @see <generator class="com.valtarex.dsview.server.taglib.generic.GenericPagesNavNodeGenerator" key="<i>key</i>" directChildren="<i>true | false</i>"/>
 */
public class GenericPagesNavNodeGenerator implements NavNodeGenerator,
        PageConstants
{
    /**
     * Key handed to getNavTree to choose which navigation tree each module returns; taken from the
     * configuration element's key attribute.
     */
    private String m_szKey;

    /**
     * True puts module nodes straight into the result; false wraps each nav list in a hidden
     * parent node.
     */
    private boolean m_bDirectChildren;

    private final static String KEY_DIRECT_CHILDREN = "directChildren";

    private static final String TRACE_CONTEXT = "GenericPagesNavNodeGenerator";

    public void init(Element configurationDOMElement)
    {
        // Any value other than "false" (case ignored), including an absent attribute, turns direct
        // children on.
        m_bDirectChildren = !configurationDOMElement.getAttribute(
                KEY_DIRECT_CHILDREN).equalsIgnoreCase("false");
        m_szKey = configurationDOMElement.getAttribute("key");
        Trace.logInfo(TRACE_CONTEXT + ": Generate nodes Init", "INIT- key: "
                + m_szKey);
    }

    /**
     * Returns an empty list when the target is null, not a Unit, or lacks right 0 for the thread
     * user; an SQLException or NmmOperationException is swallowed, and the nodes gathered until
     * then are returned.
     */
    public List generate(DbBean target, Collection resources)
    {

        Trace.logInfo(TRACE_CONTEXT + ": Generate generic nodes", "GEN- key: "
                + m_szKey + " target: " + target + " res: " + resources);
        List navNodes = new ArrayList();
        try
        {
            // validate rights to the unit
            if (target != null && target instanceof Unit
                    && User.getThreadUser().getTargetRights((Unit) target).hasRight(0))
            {
                Unit unit = (Unit) target;
                // nodeIdx counts nodes added so far so later batches continue the ids; e.g. if the
                // unit itself yields 3 nodes, the first connection-path node is "_3".
                int nodeIdx = 0;
                // The unit acts as its own controller, with no connection path and no tag.
                List navList = generateNodes(unit, resources, unit, null, null,
                        nodeIdx);
                navNodes.addAll(navList);
                nodeIdx += navList.size();

                // Maps each target-side segment type, boxed as Integer, to its connection paths in
                // the order the helper lists them.
                Map cpTypes = new HashMap();
                Iterator iter = ConnectionPathHelper.getTargetDeviceConnectionPaths(
                        unit).iterator();
                while (iter.hasNext())
                {
                    ConnectionPath cp = (ConnectionPath) iter.next();
                    int nType = cp.getTargetSideSegment().getType();
                    List list = (List) cpTypes.get(new Integer(nType));
                    if (list == null)
                    {
                        // The list is registered before the type-23 check, so a type whose paths
                        // are all skipped still has an entry, but an empty one that yields no
                        // nodes.
                        list = new ArrayList();
                        cpTypes.put(new Integer(nType), list);
                    }
                    // Connection paths of type 23 appear only once, and only
                    // for the unit they reside in
                    if (nType == 23
                            && (((List)cpTypes.get(new Integer(nType))).size() != 0 ||
                                    cp.getTargetSideSegment().getTargetSideUnitId() != ((Unit)target).getOid() ))
                    {
                        continue;
                    }
                    list.add(cp);
                }
                // Groups are visited in HashMap order, which is not defined, so the order of type
                // groups in the result can vary.
                Iterator entries = cpTypes.entrySet().iterator();
                while (entries.hasNext())
                {
                    Map.Entry me = (Map.Entry) entries.next();
                    Integer nType = (Integer) me.getKey();
                    List cps = (List) me.getValue();
                    // The tag is the type's display name, with a {0} slot for a running number
                    // only when the type has several paths; e.g. two paths give "<name> 1" and
                    // "<name> 2", one path gives just "<name>".
                    String szFormat = TypeUtil.getConnectionDisplayType(nType.intValue(), -1, true)
                            + (cps.size() == 1 ? "" : " {0}");
                    int nIdx = 1;
                    Iterator cpIter = cps.iterator();
                    while (cpIter.hasNext())
                    {
                        ConnectionPath cp = (ConnectionPath) cpIter.next();
                        Unit unitController = ConnectionPathHelper.getFirstControllerUnit(cp);
                        if (unitController != null)
                        {
                            navList = generateNodes(unit, resources,
                                    unitController, cp, MessageFormat.format(
                                            szFormat, new Integer(nIdx)),
                                    nodeIdx);
                            nodeIdx += navList.size();
                            navNodes.addAll(navList);
                        }
                        // The number advances even when a path has no controller unit, so numbers
                        // keep each path's position within its type.
                        nIdx++;
                    }
                }
            }
        }
        catch (SQLException sqle)
        {
        }
        catch (NmmOperationException noe)
        {
        }
        return navNodes;
    }

    /**
     * Returns the nodes all of the controller's modules contribute for the target, reached through
     * cp when it is not null, with top-level ids counted from nodeIdx.
     */
    private List generateNodes(Unit target, Collection resources,
            Unit controller, ConnectionPath cp, String szTag, int nodeIdx)
            throws NmmOperationException
    {
        // This one DeckReference serves every node built below, and generateNavNodes changes its
        // deck id for each entry.
        DeckReference dr = new DeckReference();
        dr.setConnectionPath(cp);
        dr.setController(controller);
        dr.setTarget(target);
        List reses = new ArrayList(resources.size());
        Iterator iter = resources.iterator();
        while (iter.hasNext())
        {
            NavResource res = (NavResource) iter.next();
            // Each resource becomes an {id, label, parent deck id} array; if any resource has no
            // parent deck, this controller yields no nodes at all.
            if (res.getParentDeck() != null)
            {
                reses.add(new String[] { res.getId(), res.getLabel(),
                        res.getParentDeck().getDeckId() });
            }
            else
            {
                return Collections.EMPTY_LIST;
            }
        }
        dr.setResources(reses);

        Nmm[] nmms = controller.getNmms();
        List ret = new ArrayList();
        int nIdx = nodeIdx;
        for (int nmmIdx = 0; nmmIdx < nmms.length; nmmIdx++)
        {
            Nmm nmm = nmms[nmmIdx];
            PresentationFeatureInterface pfi = (PresentationFeatureInterface) nmm.getFeatureInterface("Presentation");
            // Modules without a Presentation feature add nothing.
            if (pfi != null)
            {
                // getNavTree() may return several nav lists for a single
                // unit/connection path, so each of them is turned into nodes.

                Iterator navListsIter = pfi.getNavTree(m_szKey, target,
                        controller, cp).iterator();
                while (navListsIter.hasNext())
                {
                    Collection navList = (Collection) navListsIter.next();
                    List nn = generateNavNodes(nmm, target, resources, szTag,
                            navList, nIdx, dr);

                    // With direct children each nav list's nodes join the result and advance the
                    // index by their count; otherwise one hidden node per nav list takes the next
                    // id and receives that list's nodes as children.
                    if (m_bDirectChildren)
                    {
                        ret.addAll(nn);
                        nIdx += nn.size();
                    }
                    else
                    {
                        NavNode nav = new NavNode("_" + (nIdx++), "Hidden",
                                null, target, resources);
                        ret.add(nav);
                        Iterator childIter = nn.iterator();
                        while (childIter.hasNext())
                        {
                            nav.addChild((NavNode) childIter.next());
                        }
                    }

                }

            }
        }
        return ret;
    }

    /**
     * Turns NavigationInfo entries into NavNodes with ids counting up from nBaseId, then recurses
     * into each entry's children with base 0 and no tag, so only top-level labels get the " (tag)"
     * suffix.
     */
    private List generateNavNodes(Nmm nmm, Unit target, Collection resources,
            String szTag, Collection navInfo, int nBaseId, DeckReference dr)
    {
        List ret = new ArrayList(navInfo.size());
        Iterator iter = navInfo.iterator();
        while (iter.hasNext())
        {
            NavigationInfo ni = (NavigationInfo) iter.next();
            String szLabel = ni.getLabel();
            if (szTag != null)
            {
                szLabel += " (" + szTag + ")";
            }
            String szUrl = null;
            // Only entries with a non-empty deck id can get a URL; the others become nodes tied to
            // the target and resources instead.
            if (ni.getDeckId() != null && ni.getDeckId().length() > 0)
            {
                String szDeckId = ni.getDeckId();
                dr.setDeckId(szDeckId);
                // For add-on modules a non-blank rights rule from the deck metadata is tested
                // against the thread user and target; a failing entry is dropped with its children
                // and uses no id.
                if (nmm instanceof NmmAddOn)
                {
                    String szRight = dr.getDeckMetaData().getRightsRule();
                    if (szRight != null && szRight.trim().length() > 0)
                    {
                        NmmAddOn nmmAddOn = (NmmAddOn) nmm;
                        NmmRightsRule rule = new NmmRightsRule(nmmAddOn,
                                szRight);
                        if (!rule.test(User.getThreadUser(), target))
                        {
                            continue;
                        }
                    }
                }
                szUrl = dr.getUrlLink();
            }
            NavNode nn = null;
            if (szUrl != null)
            {
                // URL nodes take the DeckReference, whose deck id was just set for this entry; the
                // child recursion below sets it again for each child.
                nn = new NavNode("_" + (nBaseId++), szLabel, szUrl, dr);
            }
            else
            {
                nn = new NavNode("_" + (nBaseId++), szLabel, szUrl, target,
                        resources);
            }
            Iterator children = generateNavNodes(nmm, target, resources, null,
                    ni.getChildren(), 0, dr).iterator();
            while (children.hasNext())
            {
                nn.addChild((NavNode) children.next());
            }
            ret.add(nn);
        }
        return ret;
    }
}
