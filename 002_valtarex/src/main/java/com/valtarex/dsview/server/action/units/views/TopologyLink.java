/*
 * Represents one edge of the unit topology tree. It holds a connection to a child TopologyNode,
 * the connection's type, oid and user port copied at construction, and a pointer to the next link
 * under the same parent, so a parent's children form a singly linked list.
 */
package com.valtarex.dsview.server.action.units.views;

import com.valtarex.dsview.server.model.UnitConnection;

public class TopologyLink {

	private int m_nType;
	private long m_lOid;
	private TopologyNode m_child;
	TopologyLink m_next = null;
	private String m_szPort;
	private int m_nPort;
	private UnitConnection m_uc = null;

	// -----------------------------------------------------------------------
	// Construction
	// -----------------------------------------------------------------------

	public TopologyLink(TopologyNode child, UnitConnection uc) {
		m_nType = uc.getType();
		m_lOid = uc.getOid();
		m_child = child;
		m_szPort = uc.getUserPortLabel();
		m_nPort = uc.getUserPort();
		m_uc = uc;
	}

	// -----------------------------------------------------------------------

	void addSibling(TopologyLink link) {
		// Appends at the tail by recursing along the chain, so the cost grows with the number of
		// siblings.
		if (m_next == null) {
			m_next = link;
		} else {
			m_next.addSibling(link);
		}
	}

	void removeSibling(TopologyLink link) {
		// Matches by identity and unlinks the first occurrence only; the head link itself cannot
		// be removed here, which TopologyNode.removeChild handles.
		if (m_next == link) {
			m_next = link.m_next;
		} else if (m_next != null) {
			m_next.removeSibling(link);
		}
	}

	public TopologyLink nextSibling() {
		return m_next;
	}

	public TopologyNode getNode() {
		return m_child;
	}

	public String getPortLabel() {
		return m_szPort;
	}

	public int getPort() {
		return m_nPort;
	}

	public long getOid() {
		return m_lOid;
	}

	public int getType() {
		return m_nType;
	}

	public UnitConnection getUnitConnection() {
		return m_uc;
	}
}
