package com.valtarex.alvibexRackPduPlugin.controllers;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Ordering of receptacle labels when thresholds are saved.
 */
public class receptacleOverviewControllerTest {

    @Test
    public void labelsWithFewerPartsSortFirstInEitherOrder() {
        receptacleOverviewController controller = new receptacleOverviewController();
        assertTrue(controller.dashAlphaComparator.compare("1-2", "1-2-1") < 0);
        assertTrue(controller.dashAlphaComparator.compare("1-2-1", "1-2") > 0);
    }
}
