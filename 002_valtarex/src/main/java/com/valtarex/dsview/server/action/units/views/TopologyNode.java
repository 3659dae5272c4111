package com.valtarex.dsview.server.action.units.views;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;

import java.sql.SQLException;

/**
 * A node in the unit topology tree; its children are a linked list of TopologyLink starting at
 * m_firstChild.
 */
public class TopologyNode {

	private TopologyNode m_mostRecentParent = null;// it may not be the only
													// parent of m_unit
	private TopologyLink m_firstChild;
	private Unit m_unit;
	private long m_lOid;
	private boolean m_bIsRootNode;

	static final int ACCESS_NOT_CHECKED = 0;
	static final int ACCESS_ALLOWED = 1;
	static final int ACCESS_DENIED = 2;

	private int m_nIsAccessibleNonRoot = ACCESS_NOT_CHECKED;

	static final int FILTER_NEVER = 0;
	static final int FILTER_FAILED = 1;
	static final int FILTER_PASSED = 2;

	private int m_nFilterState = FILTER_NEVER;

	private Settings m_unitExtensionProperties;

	public int getFilterState() {
		return m_nFilterState;
	}

	public void setFilterState(int nFilterState) {
		m_nFilterState = nFilterState;
	}

	// -----------------------------------------------------------------------
	// Construction
	// -----------------------------------------------------------------------

	public TopologyNode(long lOid) {
		m_lOid = lOid;
	}

	// -----------------------------------------------------------------------

	void updateTreeWithAccessibilityInformation(User user) {

		TopologyLink prevChild = null;

		TopologyLink curChild = m_firstChild;

		while (curChild != null) {
			TopologyNode childNode = curChild.getNode();
			boolean bChecked = childNode.m_nIsAccessibleNonRoot != ACCESS_NOT_CHECKED;

			if (childNode.m_nIsAccessibleNonRoot == ACCESS_NOT_CHECKED) {
				try {
					Unit unit = childNode.getUnit();
					// A missing unit or a cascade device is always shown, and its children are
					// still checked.
					if (unit == null || unit.isCascadeDevice()) {
						// no unit or a cascade device
						// it's always allowed
						childNode.m_nIsAccessibleNonRoot = ACCESS_ALLOWED;
					} else if (user.getTargetRights(unit).hasAnyRight()) {
						childNode.m_nIsAccessibleNonRoot = ACCESS_ALLOWED;
					} else {
						childNode.m_nIsAccessibleNonRoot = ACCESS_DENIED;
					}
				} catch (SQLException sqle) {
					// rights could not be determined, so the device is not shown
					childNode.m_nIsAccessibleNonRoot = ACCESS_DENIED;
				}
			}

			// A denied child is unlinked without moving prevChild, so the next child is joined to
			// the same predecessor.
			if (childNode.m_nIsAccessibleNonRoot == ACCESS_DENIED) {
				// we remove this branch from the tree
				// so the users will not see the inaccessible device
				curChild = curChild.m_next;
				if (prevChild == null) {
					m_firstChild = curChild;
				} else {
					prevChild.m_next = curChild;
				}
			} else {
				// Only kept children are descended into, so nothing under a pruned branch is
				// checked; a child checked before (a second parent or a cycle) is not walked again.
				if (!bChecked)
					childNode.updateTreeWithAccessibilityInformation(user);
				prevChild = curChild;
				curChild = curChild.m_next;
			}
		}
	}

	void setRootNode(boolean bRootNode) {
		m_bIsRootNode = bRootNode;
	}

	boolean isRootNode() {
		try {
			// A cascade device takes its root state from the parent that added it most recently;
			// if it has no parent or an error occurs, its own flag is used.
			if (m_unit != null && m_unit.isCascadeDevice()) {
				if (m_mostRecentParent != null) {
					// a cascade device may occur more than once under the main
					// tree, so it takes the root state of its most recent
					// parent
					return m_mostRecentParent.isRootNode();
				}
			}
		} catch (SQLException sqle) {
		}

		return m_bIsRootNode;
	}

	boolean isAccessibleNonRoot() {
		// False only for a node whose access was checked and denied; a root is never checked by
		// the update, so an unchecked node counts as accessible.
		return m_nIsAccessibleNonRoot != ACCESS_DENIED;
	}

	public TopologyNode getMostRecentParent() {
		return m_mostRecentParent;
	}

	/**
	 * Children are appended in call order, which sets the order siblings are walked.
	 */
	void addChild(TopologyLink link) {
		if (m_firstChild == null) {
			m_firstChild = link;
		} else {
			m_firstChild.addSibling(link);
		}

		// we always keep the most recent parent
		// to deal with the situation that a cascade device
		// may have more than one parent
		link.getNode().m_mostRecentParent = this;
	}

	void removeChild(TopologyLink link) {
		if (m_firstChild == link) {
			m_firstChild = link.nextSibling();
		} else if (m_firstChild != null) {
			m_firstChild.removeSibling(link);
		}
	}

	public TopologyLink getFirstChild() {
		return m_firstChild;
	}

	public long getOid() {
		return m_lOid;
	}

	void setUnit(Unit unit) {
		m_unit = unit;

		// Extension settings are loaded only for units whose NMM is an NmmAddOn; a database error
		// leaves them as they were.
		if (unit != null && m_unit != null) {
			Object nmm = m_unit.getNmm();

			if (nmm instanceof NmmAddOn) {
				try {
					m_unitExtensionProperties = Settings.findByOwnerAndTargetAndName(m_unit, m_unit, "addOnNmm");
				} catch (SQLException sqle) {
					// do nothing
				}
			}
		}
	}

	Settings getUnitExtensionProperties() {
		return m_unitExtensionProperties;
	}

	public Unit getUnit() {
		return m_unit;
	}
}
