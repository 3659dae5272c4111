/*
 * Extends ElementViewNode with the kind of member a unit view holds and a hook that places a unit
 * into the view, which may throw SQLException.
 */
package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.Unit;

import java.sql.SQLException;

public interface UnitElementViewNode
    extends ElementViewNode
{

	/**
	 * As ints, TYPE_ANY is -1, TYPE_TD is -2 and TYPE_APPLIANCE is -3.
	 */
	int TYPE_ANY = 0xffffffff;

    int TYPE_TD = 0xfffffffe;

    int TYPE_APPLIANCE = 0xfffffffd;

    public int getViewMemberType();

    public void addUnitToView(TransactionManager transactionManager, Unit unit)
        throws SQLException;
}
