package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The group names of a user's membership as the appliance gives them: a byte array of names
 * separated by commas.
 */
public class PortSettingsHelperTest
{
    @Test
    public void membershipEndingInTheDelimiterGivesCleanNames()
    {
        assertEquals(Arrays.asList("lab", "web"),
                PortSettingsHelper.toListOfStrings("lab,web,".getBytes(), ","));
        assertEquals(Arrays.asList("lab", "web"),
                PortSettingsHelper.toListOfStrings("lab,web".getBytes(), ","));
    }
}
