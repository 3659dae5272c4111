/*
 * Pairs unit-connection filters with their event data: the data id is the fully qualified name of
 * UnitConnectionProperties, and only UnitConnectionPropertiesFilter instances count as valid
 * filters for it.
 */
package com.valtarex.dsview.server.service.notification.unitConnectionNotification;

import com.valtarex.dsview.server.service.notification.Evaluator;
import com.valtarex.dsview.server.service.notification.Filter;

/**
 * 
 * DSView notification framework evaluator class used for filter.
 *
 */
public class UnitConnectionPropertiesEvaluator implements Evaluator {
    public String getDataId(){
        return "com.valtarex.dsview.server.service.notification.unitConnectionNotification.UnitConnectionProperties";
    }

    public boolean isValidFilter( Filter filter ){
        return filter instanceof UnitConnectionPropertiesFilter;
    }
}
