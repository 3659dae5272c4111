package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.framework.elementview.BasicElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.model.Unit;

import java.sql.SQLException;

/**
 * The unit element view node class.
 */
public class BasicUnitElementViewNode extends BasicElementViewNode implements
        UnitElementViewNode {
    /**
     * Never assigned after initialization, so every node of this class reports member type -1.
     */
    private int m_nType = -1;
    private String m_szViewType;

    private MembershipFunction m_mf;

    /**
     * Unit element view node constructor.
     * 
     * @param szLabel
     *            A string representing the label.
     * @param bIsLabelResource
     *            A boolean for label resource.
     * @param ev
     *            An element view object.
     * @param bHideEmptyChildren
     *            A boolean to hide the empty children.
     * @param szView
     *            A string representing the view type.
     * @param mf
     *            A membership function.
     */
    public BasicUnitElementViewNode(String szLabel, boolean bIsLabelResource,
            ElementView ev, boolean bHideEmptyChildren, String szView,
            MembershipFunction mf) {
        super(szLabel, bIsLabelResource, ev, bHideEmptyChildren);

        m_szViewType = szView;
        m_mf = mf;
    }

    /**
     * Lets the creator of a node decide how a unit is written into the view; a node without one
     * ignores additions.
     */
    public static interface MembershipFunction {
        public void addUnitToView(TransactionManager tzm, Unit unit)
                throws SQLException;
    }

    /**
     * With no membership function this does nothing, so the unit is not saved.
     */
    @Override
    public void addUnitToView(TransactionManager tzm, Unit unit)
            throws SQLException {
        if (m_mf != null) {
            m_mf.addUnitToView(tzm, unit);
        }
    }
    
    @Override
    public int getViewMemberType() {
        return m_nType;
    }
}
