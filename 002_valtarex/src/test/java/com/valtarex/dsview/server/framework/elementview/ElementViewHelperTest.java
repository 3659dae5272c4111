package com.valtarex.dsview.server.framework.elementview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * getNavLocation maps an element view path under a base path to a nav location.
 */
public class ElementViewHelperTest
{
    @Test
    public void pathAboveTheBaseHasNoNavLocation()
    {
        assertEquals("units.units.main.views.rack__1",
            ElementViewHelper.getNavLocation("units.units.main.views", "units", "units.rack_1"));
        assertNull(ElementViewHelper.getNavLocation("units.units.main.views", "units.rack_1", "units"));
    }
}
