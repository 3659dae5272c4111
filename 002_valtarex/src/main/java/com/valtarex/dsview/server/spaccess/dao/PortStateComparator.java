package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.utils.ProxyInfo;

import java.util.Comparator;

/**
 * <p>
 * This class can be used for compare {@code PortStates} by a usage level
 * derived from {@code allocated_num} and {@code lastStopTime}.
 * </p>
 * Within the same level it compares by {@code allocated_num} or by
 * {@code lastStopTime}.
 * 
 */
class PortStateComparator implements Comparator<PortState> {
    /**
     * Lower level sorts first: 1 is in use below the best user count, 2 is idle past the limit, 3
     * is at or above the best count, 4 is recently stopped.
     */
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    private static final int LEVEL_4 = 4;
    static final int LIMIT_TIME = 30;

    private int getLevel(PortState p) {
        int best = ProxyInfo.getBestUsers(); // config
        int num = p.getAllocated_num(); // number of using the port
        long time = p.getLastStopTime(); // datatime
        long cur = System.currentTimeMillis();
        // 60 * 60 * 30 = 108000, compared against a difference in milliseconds, so the limit is
        // 108 seconds.
        long limit = 60 * 60 * LIMIT_TIME;

        if (num <= 0) {
            return ((cur - time > limit) ? LEVEL_2 : LEVEL_4);
        } else if (num < best) {
            return LEVEL_1;
        }
        return LEVEL_3;
    }

    private int compareInSameLevel(PortState p1, PortState p2) {
        int p1_num = p1.getAllocated_num();
        int p2_num = p2.getAllocated_num();
        long p1_time = p1.getLastStopTime();
        long p2_time = p2.getLastStopTime();
        int level = getLevel(p1);
        if (LEVEL_1 == level) {
            // Within level 1 the more used port comes first, and within level 3 the less used one
            // does.
            return p2_num - p1_num;
        } else if (LEVEL_3 == level) {
            return p1_num - p2_num;
        }
        // Levels 2 and 4 order by lastStopTime, oldest first.
        return p1_time > p2_time ? 1 : p1_time < p2_time ? -1 : 0;

    }

    @Override
    public int compare(PortState p1, PortState p2) {
        int p1_level = getLevel(p1);
        int p2_level = getLevel(p2);

        if (p1_level != p2_level)
            return p1_level - p2_level;
        return compareInSameLevel(p1, p2);
    }

}
