package com.valtarex.dsview.server.nmms.power;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The power state aggregated from two states of a unit's paths.
 */
public class UnitPowerControlSupportTest
{
    @Test
    public void anUnknownStateLeavesTheOtherOneEitherWayRound()
    {
        UnitPowerControlSupport upcs = new UnitPowerControlSupport();
        assertEquals(5, upcs.AggregatePower(-1, 5));
        assertEquals(5, upcs.AggregatePower(5, -1));
    }
}
