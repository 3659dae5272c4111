/*
 * Hands out string IDs from three independent counters, for relays, sessions and blocked ports,
 * and a random int for callers that need one.
 */
package com.valtarex.dsview.server.spaccess.dao;

import java.util.Random;

/**
 * <p>
 * This thread safe class is used to created various of IDs.
 * </p>
 * 
 */
class IDFactory {
    private static AutoGrowSeed relaySeed;
    private static AutoGrowSeed sessionSeed;
    private static AutoGrowSeed blockedSeed;

    static {
        // Runs reset when the class loads, so all three seeds exist before the first ID is
        // requested.
        reset();
    }

    static String createRelayID() {
        return String.valueOf(relaySeed.increase());
    }

    static String createSessionID() {
        return String.valueOf(sessionSeed.increase());
    }

    static String createBlockedID() {
        return String.valueOf(blockedSeed.increase());
    }

    static int getRandom() {
        // nextInt(1073741824) yields 0 to 2^30-1, so adding 1 gives a result from 1 to 2^30.
        Random r = new Random();
        // 2^30 = 1073741824
        return r.nextInt(1073741824) + 1;
    }

    /**
     * Restarts all three sequences at 10, so IDs handed out before the reset can be issued again.
     */
    static void reset() {
        relaySeed = new AutoGrowSeed(10);
        sessionSeed = new AutoGrowSeed(10);
        blockedSeed = new AutoGrowSeed(10);
    }
}
