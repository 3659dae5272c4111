package com.valtarex.dsview.server.service.notification.unitNotification;

import com.valtarex.dsview.server.service.notification.Evaluator;
import com.valtarex.dsview.server.service.notification.Filter;

/**
 * @brief Evaluates whether filter is valid that specifics filter class is UnitPropertiesFilter
 */
public class UnitPropertiesEvaluator implements Evaluator
{

    /**
     * @brief Return data ID
     * @return A data ID that defined as com.valtarex.dsview.server.service.notification.unitNotification.UnitProperties
     */
    public String getDataId()
    {
        // Must equal UnitPropertiesFilter.getDataId so evaluator and filter pair on the same data
        // type.
        return UnitProperties.class.getName();
    }

    /**
     * @brief Check whether filter is valid 
     * @param filter A filter that class type is UnitPropertiesFilter
     * @return true, if filter class is UnitPropertiesFilter; false, otherwise
     */
    public boolean isValidFilter(Filter filter)
    {
        // Only the class is checked; the filter's criteria are not examined here.
        return filter instanceof UnitPropertiesFilter;
    }
}
