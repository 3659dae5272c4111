/*
 * Builds a tree of navigation nodes from nested node elements, each with an id, a label and an
 * optional deck id. Construction recurses: every child element becomes another node that shares
 * the parent's key and add-on id, and siblings must have distinct ids. Children are held twice, in
 * a map for lookup by id and in a list for document order. setPath stamps dotted paths down the
 * tree, and resolveMetaDataReferences binds the node's deck id to a DeckMetaData from the add-on's
 * decks data, failing if none matches.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigationNodeMetaData implements MetaDataReferenceResolver {
	public static final String TRACE_CONTEXT = "NavigationNodeMetaData";

	private String m_sSetId;
	private String m_sKey;
	private String m_sId; // The nmm define id, unique among the siblings.
	private String m_sLabel;
	private String m_sDeckId; // empty if no deck
	private String m_sNmmUniqueId;
	private boolean m_bLabelIsAResource = true; // if false, no need to look for actual label on message file
	private String m_sPath;

	private Map m_mapChildren = new HashMap(); // Stores children navigationNodeMetaData by node id
	/**
	 * Must hold the same nodes as m_mapChildren; both are filled together during parsing.
	 */
	private List m_listChildren; // to keep children ordering

	private DeckMetaData m_deckMetaData;

	public NavigationNodeMetaData(Element navNodeRoot, String key, String nmmId) throws ExceptionConstructorFailed {
		m_sKey = key;
		m_sNmmUniqueId = nmmId;
		m_listChildren = new ArrayList();
		parseNodeElement(navNodeRoot);
	}

	private void parseNodeElement(Element nodeRoot) throws ExceptionConstructorFailed {
		String szTagName = nodeRoot.getTagName();
		// Every element, nested children included, must be a node tag, so any other child element
		// aborts the whole tree.
		if (!szTagName.equals("node")) {
			String szMsg = XmlSyntaxHelper.getInvalidTagMsg("node", szTagName);
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed(szMsg);
		}
		setAttributes(nodeRoot);

		NodeList list = nodeRoot.getChildNodes();

		// parse child elements
		for (int i = 0; list != null && i < list.getLength(); i++) {
			Node aNode = list.item(i);
			if (aNode instanceof Element) {
				NavigationNodeMetaData aNodeData = new NavigationNodeMetaData((Element) aNode, m_sKey, m_sNmmUniqueId);
				if (aNodeData != null) {
					String nodeId = aNodeData.getId();
					// Ids need only be unique among siblings; the same id may appear under
					// different parents.
					if (m_mapChildren.containsKey(nodeId)) {
						String szMsg = XmlSyntaxHelper.getUniqueValueMsg((Element) aNode, "nodeId", nodeId);
						DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
						throw new ExceptionConstructorFailed(szMsg);
					}
				}
				m_mapChildren.put(aNodeData.getId(), aNodeData);
				m_listChildren.add(aNodeData);
			}
		}
	}

	private void setAttributes(Element node) {
		// Absent attributes read as empty strings, and an empty deckId means the node has no deck.
		m_sId = node.getAttribute("nodeId");
		m_sLabel = node.getAttribute("label");
		m_sDeckId = node.getAttribute("deckId");
	}

	public void addChild(String id, NavigationNodeMetaData nodeSpec) {
	}

	/**
	 * Removal is not supported; always returns null.
	 */
	protected NavigationNodeMetaData removeChild(String id) {
		NavigationNodeMetaData oldNavNode = null;
		return oldNavNode;
	}

	public NavigationNodeMetaData getChild(String id) {
		return (NavigationNodeMetaData) m_mapChildren.get(id);
	}

	public String getLabel() {
		// When the label is a resource, the label prefixed with the add-on id is the bundle key;
		// otherwise the label text is returned as is.
		String srcId = NmmHelper.getUniqueDataId(m_sNmmUniqueId, m_sLabel);
		if (isLabelIsAResource()) {
			return DSViewI18n.getResourceBundle().getString(srcId);
		}

		return m_sLabel;
	}

	public Collection getChildNames() {
		// Returns a sorted, read-only copy of the child ids, ordered by the collator from
		// DSViewI18n, so later changes to the children are not reflected.
		List names = new ArrayList(m_mapChildren.keySet());
		Collections.sort(names, DSViewI18n.getCollator());
		return Collections.unmodifiableCollection(names);
	}

	public String getSetId() {
		return m_sSetId;
	}

	public String getKey() {
		return m_sKey;
	}

	public String getId() {
		return m_sId;
	}

	public String getDeckId() {
		// Turns the empty string stored for a missing attribute into null, which the deck
		// resolution below tests for.
		return (m_sDeckId.length() == 0) ? (null) : m_sDeckId;
	}

	public DeckMetaData getDeckMetaData() {
		return m_deckMetaData;
	}

	public boolean isLabelIsAResource() {
		return m_bLabelIsAResource;
	}

	public void setLabelIsAResource(boolean labelIsAResource) {
		m_bLabelIsAResource = labelIsAResource;
	}

	/**
	 * Children in document order.
	 */
	public List getChildren() {
		// A read-only view over the live list, so it reflects the children but cannot alter them.
		return Collections.unmodifiableList(m_listChildren);
	}

	protected void setSetId(String id) {
		m_sSetId = id;
	}

	protected void setKey(String key) {
		m_sKey = key;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nnmm id = " + m_sNmmUniqueId);
		sb.append("\nnode id = " + m_sId);
		sb.append("\ndeckId = " + m_sDeckId);
		sb.append("\nnode path = " + m_sPath);
		int count = 0;
		for (Iterator iter = m_mapChildren.values().iterator(); iter.hasNext();) {
			NavigationNodeMetaData aData = (NavigationNodeMetaData) iter.next();
			// Children print in HashMap order with a running index, each followed by its own
			// recursive dump.
			sb.append("\n\tChild[" + count++ + "] id is " + aData.toString());
		}

		return sb.toString();
	}

	public String getNmmUniqueId() {
		return m_sNmmUniqueId;
	}

	public String getPath() {
		return m_sPath;
	}

	/**
	 * Sets this node's path and rewrites every descendant's: setPath("root") on a node whose child
	 * a has child b gives a the path "root.a" and b the path "root.a.b".
	 */
	protected void setPath(String path) {
		m_sPath = path;
		setDescendantPath(path);
	}

	private void setDescendantPath(String path) {
		for (Iterator childIter = m_listChildren.iterator(); childIter.hasNext();) {
			NavigationNodeMetaData aChild = (NavigationNodeMetaData) childIter.next();
			aChild.setPath(path + "." + aChild.getId());
		}
	}

	@Override
	public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed {
		// get NmmAddon deck data object stored under the "decks" data key
		DecksMetaData decks = (DecksMetaData) nmmAddOn.getXmlDataObject("decks");

		String szDeckId = getDeckId();
		if (decks != null && szDeckId != null && szDeckId.length() != 0) {
			// get the specific DeckMetaData from the DecksMetaData object using the deckid
			m_deckMetaData = decks.getChild(szDeckId);
		}

		// make sure there is a deck for this navigation node
		if (getDeckId() != null && m_deckMetaData == null) {
			String szMsg = "Unable to get data for deck: deckId=" + getDeckId();
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed(szMsg);
		}
	}
}
