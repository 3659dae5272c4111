/*
 * Decides whether a new unit group may be added under a selected object. Anything that is not a
 * UnitGroup qualifies. A global group qualifies only outside the unassigned level and only when
 * the thread user holds domain right 14. A personal group qualifies while its owner's group count
 * stays under a fixed cap. Exactly one target is taken per use, and the operation runs
 * exclusively.
 */
package com.valtarex.dsview.server.action.units.group.views.operations;

import com.valtarex.dsview.server.action.units.group.AddUnitGroupAction;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;

import java.sql.SQLException;

public class AddOperation implements ElementViewOperation
{


    public Object apply( ElementViewNode context, String keys[],
            ElementViewOperationCallback callback )
    {
        return null;
    }

    public boolean isAvailable()
    {
        return true;
    }

    public void addData( String key, Object value )
    {

    }

    public boolean isApplicable( Object obj )
    {
        if( obj instanceof UnitGroup )
        {
            UnitGroup ug = (UnitGroup) obj;
            try
            {
                if (ug.isGlobal())
                {
                    // we can't add anything within the "unassigned" level
                    // of the domain view
                    if (ug.isUnassigned())
                    {
                        return false;
                    }
                    if (!User.getThreadUser().getDomainRights().hasRight(14))
                    {
                        return false;
                    }
                }
                else
                {
                    // Counts groups whose owner id matches the thread user. A user who already
                    // owns exactly MAX_PERSONAL_UNIT_GROUPS groups gets false, while one fewer
                    // gets true.
                    if (UnitGroup.count("m_lOwnerId = ?", User.getThreadUser()) < AddUnitGroupAction.MAX_PERSONAL_UNIT_GROUPS)
                    {
                        return true;
                    }
                    return false;
                }
            }
            catch (SQLException sqle)
            {
                // If the database can't be read, the add is refused rather than allowed.
                return false;
            }
        }

        // we can always add a group at some level
        return true;
    }

    /**
     * Together with getMinAllowed, this means exactly one target must be selected.
     */
    public int getMaxAllowed()
    {
        return 1;
    }
    
    public int getMinAllowed()
    {
        return 1;
    }

	public boolean isExclusive() {
		return true;
	}}
