/*
 * Pairs trap data with its filters: it reports the TrapEvent class name as its data id and accepts
 * only TrapEventFilter instances as filters.
 */
package com.valtarex.dsview.server.service.trap;

import com.valtarex.dsview.server.service.notification.Evaluator;
import com.valtarex.dsview.server.service.notification.Filter;

public class TrapEventEvaluator implements Evaluator
{
    @Override
    public String getDataId()
    {
        return TrapEvent.class.getName();
    }

    @Override
    public boolean isValidFilter(final Filter filter)
    {
        return filter instanceof TrapEventFilter;
    }
}
