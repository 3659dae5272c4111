/*
 * Parses a navigations element into navigation sets keyed by set id and answers lookups over them.
 * The XML constructor requires an add-on id, then parseNavigations builds one
 * NavigationSetMetaData per navigationSet child and rejects duplicate set ids. The Map constructor
 * wraps prebuilt sets instead and leaves the add-on id unset. Lookups fetch one set's children for
 * a key, many sets at once through getNavigation, or search every set's node trees for a deck id.
 * resolveMetaDataReferences hands all sets to the shared helper.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Navigation implements MetaDataReferenceResolver {
	public static final String TRACE_CONTEXT = "Navigation";

	private Map m_hNavMap = new HashMap();
	private String m_szNmmUniqueId;

	/**
	 * Creates a navigation from an existing map; a null map yields an empty one.
	 */
	public Navigation(Map navMap) {
		// The caller's map is kept by reference, so later changes to it show here.
		m_hNavMap = navMap;
		if (m_hNavMap == null) {
			m_hNavMap = new HashMap();
		}
	}

	/**
	 * The id is validated before it is stored, so a failed construction never parses the element.
	 */
	public Navigation(Element navsRoot, String nmmId) throws ExceptionConstructorFailed {
		if (nmmId == null || nmmId.length() == 0) {
			String szMsg = XmlSyntaxHelper.getMissingDataMsg(navsRoot, "nmmId");
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed(szMsg);
		}

		m_szNmmUniqueId = nmmId;

		parseNavigations(navsRoot);
	}

	public Map getAllNavigations() { // Key is navigationSet id
		return m_hNavMap;
	}

	public Collection getNavigation(String szId, String key) { // get one Collection of NavigationNodeMetaData's (ie. tree)
		// returns NavigationNodeMetaData's child
		if (m_hNavMap == null || szId == null || key == null)
			return Collections.EMPTY_LIST;

		NavigationSetMetaData aData = (NavigationSetMetaData) m_hNavMap.get(szId);
		if (aData != null)
			return aData.getChildren(key);

		return Collections.EMPTY_LIST;
	}

	public Map getNavigations(Collection ids, String key) {
		// Key is NavigationSet id, Value is Collection of NavigationNodeMetaData
		Map navs = new HashMap();
		// Ids are looked up one by one through getNavigation, so unknown ids map to an empty list
		// and only a null result leaves an id out.
		if (m_hNavMap == null || ids == null || key == null)
			return navs;

		for (Iterator iter = ids.iterator(); iter.hasNext();) {
			String id = (String) iter.next(); // id is navigationSet id
			Collection aC = getNavigation(id, key);
			if (aC != null) {
				navs.put(id, aC);
			}
		}

		return navs;
	}

	private void parseNavigations(Element navsRoot) throws ExceptionConstructorFailed {
		String szTagName = navsRoot.getTagName();
		if (!szTagName.equals("navigations")) {
			String szMsg = XmlSyntaxHelper.getInvalidTagMsg("navigations", szTagName);
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed(szMsg);
		}

		NodeList list = navsRoot.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node aNode = list.item(i);
			// Text, comments and elements with other names are skipped, so whitespace between sets
			// does no harm.
			if (aNode instanceof Element && aNode.getNodeName().equals("navigationSet")) {
				NavigationSetMetaData aSetData = new NavigationSetMetaData((Element) aNode, m_szNmmUniqueId);
				if (aSetData != null) {
					String setID = aSetData.getSetId();
					// A repeated set id fails the whole parse rather than replacing the earlier
					// set.
					if (m_hNavMap.containsKey(setID)) {
						String szMsg = XmlSyntaxHelper.getUniqueValueMsg((Element) aNode, "navSetId", setID);
						DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
						throw new ExceptionConstructorFailed(szMsg);
					}
					m_hNavMap.put(aSetData.getSetId(), aSetData);
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Sets are appended in HashMap iteration order, which is not document order.
		for (Iterator iter = m_hNavMap.values().iterator(); iter.hasNext();) {
			NavigationSetMetaData aSet = (NavigationSetMetaData) iter.next();
			sb.append(aSet.toString());
		}
		return sb.toString();
	}

	public NavigationNodeMetaData getNavNode(String deckId) {
		NavigationNodeMetaData foundNode = null;

		if (deckId == null || deckId.length() == 0)
			return null;

		// search all NavigationSetMetaData (ie. including descendant) for deckId
		for (Iterator setIter = m_hNavMap.values().iterator(); setIter.hasNext();) {
			NavigationSetMetaData aSet = (NavigationSetMetaData) setIter.next();

			// aSet.getChildren returns Map where values = List of NavigationNodeMetaData
			// loop through map to get list of values
			for (Iterator nodeIter = aSet.getChildren().values().iterator(); nodeIter.hasNext();) {
				List aList = (List) nodeIter.next();
				foundNode = getNavigationNavNode(deckId, aList);
				if (foundNode != null) {
					return foundNode;
				}
			}
		}

		return null;
	}

	/**
	 * Depth-first: each node is compared, then its subtree is searched before the next sibling.
	 * For siblings A (with child C) and B, where C and B share the deck id, C is returned.
	 */
	private NavigationNodeMetaData getNavigationNavNode(String deckId, List nodeList) {
		NavigationNodeMetaData foundNode = null;

		// search all NavigationNodeMetaData (ie. including descendants) for deckId
		for (Iterator nodeIter = nodeList.iterator(); nodeIter.hasNext();) {
			NavigationNodeMetaData aNode = (NavigationNodeMetaData) nodeIter.next();
			if (deckId.equals(aNode.getDeckId())) {
				foundNode = aNode;
			} else {
				foundNode = getNavigationNavNode(deckId, aNode.getChildren());
			}

			if (foundNode != null) {
				break;
			}
		}

		return foundNode;
	}

	@Override
	public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed {
		MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, getAllNavigations().values());
	}
}
