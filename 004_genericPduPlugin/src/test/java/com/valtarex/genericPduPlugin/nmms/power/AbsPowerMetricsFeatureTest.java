/*
 * Tests the phase power map built by AbsPowerMetricsFeature's shared buildPhasePowerMap, through a
 * subclass that supplies no readings of its own.
 */
package com.valtarex.genericPduPlugin.nmms.power;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.valtarex.genericPduPlugin.nmms.model.Unit;

/**
 * The power maps a PDU's metrics feature builds from its readings.
 */
public class AbsPowerMetricsFeatureTest {

    /** A metrics feature that reads nothing itself. */
    private static class Metrics extends AbsPowerMetricsFeature {
        /**
         * Every reading method returns null; the test calls none of them and only needs a concrete
         * class.
         */
        public Map getPduDataProperties(Unit controller, Unit outlet, Map trapData) { return null; }
        public Map getPduOverallPower(Unit controller, Unit outlet, Map trapData) { return null; }
        public Map getPduPhasePower(Unit controller, Unit outlet, Map trapData) { return null; }
        public Map getPduBankPower(Unit controller, Unit outlet, Map trapData) { return null; }
        public Map getPduOutletPower(Unit controller, Unit outlet, Map trapData) { return null; }
        public Map getPduSensorData(Unit controller, Unit outlet, Map trapData) { return null; }
        public Map getSingleOutletPower(Unit controller, Unit outlet, Map trapData) { return null; }
    }

    @Test
    public void anOfflinePhaseIsReportedOffline() {
        // With the flag false, the status string passed last is expected back unchanged under
        // "avctPowerPduStatus".
        Map phase = new Metrics().buildPhasePowerMap(2.5, 230.0, 1.0, false, "avctOffline");
        assertEquals("avctOffline", phase.get("avctPowerPduStatus"));
    }
}
