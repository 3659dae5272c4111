package com.valtarex.dsview.server.spaccess.dao;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * This thread safe class can yield a thread safe seed which can increase in
 * auto. It is used to allocate a relay, session, etc. ID.
 * </p>
 * 
 */
public class AutoGrowSeed {
    /**
     * Atomic counter, so concurrent callers never receive the same value from one seed.
     */
    private AtomicInteger value;

    public AutoGrowSeed(int v) {
        value = new AtomicInteger(v);
    }

    /**
     * Returns the current value, then increments it, so the first call on a seed made with 10
     * yields 10.
     */
    public int increase() {
        return value.getAndIncrement();
    }
}
