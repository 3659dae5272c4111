/*
 * Decides whether a unit notification reaches a listener by testing the UnitProperties payload
 * against category and type lists taken from the filter map at construction. match accepts a
 * payload that carries a unit only when both the category test and the type test pass, and accepts
 * a payload without a unit only for a delete event. An empty criterion list places no restriction,
 * so a filter built from an empty map matches every unit.
 */
package com.valtarex.dsview.server.service.notification.unitNotification;

import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.notification.Filter;
import com.valtarex.dsview.server.service.notification.NotificationListener;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnitPropertiesFilter extends Filter
{

    /**
     * @brief Constructor
     * @param listener Object of NotificationListener
     * @param filterMap Map holding the category and type criteria of the filter
     */

    public UnitPropertiesFilter(NotificationListener listener, Map filterMap)
    {
        m_listener = listener;
        setFilter(filterMap);
    }

    private void setFilter(Map filterMap)
    {        
        // A missing key is replaced by an empty list rather than left null, which the two check
        // methods read as no restriction.
        m_unitCategoryList = (List) filterMap.get("AvctCategory");
        if (m_unitCategoryList == null)
        {
            m_unitCategoryList = Collections.emptyList();
        }

        m_unitTypeList = (List) filterMap.get("AvctType");
        if (m_unitTypeList == null)
        {
            m_unitTypeList = Collections.emptyList();
        }               
    }

    public NotificationListener getListener()
    {
        return m_listener;
    }

    public boolean match(Object data)
    {
        boolean bMatch = false;
        if (data instanceof UnitProperties)
        {
            UnitProperties up = (UnitProperties) data;
            
            Unit unit = up.getUnit();
            try
            {
                if (unit != null)
                {
                    bMatch = checkCategoryMatch(unit) && checkUnitTypeMatch(unit);
                }
                else if (up.getEvent().equals(ModelListener.EVENT_DELETE)) 
                {
                    // A deleted unit can no longer be looked up, so a delete event with no unit
                    // passes whatever the criteria are.
                    bMatch = true;
                }

            }
            catch (SQLException sqle)
            {
                // A database error in either check is only logged and leaves bMatch false, so the
                // notification is not delivered.
                Trace.logInfo(TRACE_CONTEXT, "Access database failed " + sqle.getMessage());
            }
        }
        return bMatch;
    }

    private boolean checkCategoryMatch(Unit unit) throws SQLException
    {
        boolean bMatch = false;
        if (m_unitCategoryList.isEmpty())
        {
            return true;
        }
        List catList = unit.getCategories();
        // The unit's categories are converted to their external values before comparison, since
        // the filter list is compared against those values; one shared value is enough to match.
        List catExtList = TypeUtil.getUnitCatetoryExternalValue(catList);
        Iterator<String> iter = catExtList.iterator();
        while (iter.hasNext())
        {
            String aCat = iter.next();
            if (m_unitCategoryList.contains(aCat))
            {
                bMatch = true;
                break;
            }
        }
        return bMatch;
    }

    private boolean checkUnitTypeMatch(Unit unit) throws SQLException
    {
        boolean bMatch = false;
        if (m_unitTypeList.isEmpty())
        {
            return true;
        }
        int nUnitType = unit.getUnitType();
        // If the numeric type has no external mapping, szUnitType is null and the unit fails
        // whenever a type list was given.
        String szUnitType = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, nUnitType);
        if (szUnitType != null)
        {
            if (m_unitTypeList.contains(szUnitType))
            {
                bMatch = true;
            }
        }
        return bMatch;
    }

    public String getDataId()
    {
        return UnitProperties.class.getName();
    }


    private List m_unitCategoryList;

    private List m_unitTypeList;

    private NotificationListener m_listener;

    public static final String TRACE_CONTEXT = "UnitPropertiesFilter";    
}
