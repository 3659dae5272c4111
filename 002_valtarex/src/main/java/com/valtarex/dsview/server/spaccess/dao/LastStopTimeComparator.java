package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.model.PortState;

import java.util.Comparator;

/**
 * <p>
 * This class can be used for compare {@code PortStates} by {@code LastStopTime}
 * from the old to the latest.
 * </p>
 * 
 */
class LastStopTimeComparator implements Comparator<PortState> {

    /**
     * Oldest lastStopTime first; stops that are equal compare as 0.
     */
    @Override
    public int compare(PortState o1, PortState o2) {
        return o1.getLastStopTime() < o2.getLastStopTime() ? -1 : o1.getLastStopTime() == o2
                .getLastStopTime() ? 0 : 1;
    }

}
