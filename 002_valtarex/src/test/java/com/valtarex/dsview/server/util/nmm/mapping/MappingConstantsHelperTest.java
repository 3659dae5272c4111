package com.valtarex.dsview.server.util.nmm.mapping;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The session launch type of a launch result that names none (AvctType missing) is -1.
 */
public class MappingConstantsHelperTest
{
    @Test
    public void missingSessionLaunchTypeIsMinusOne()
    {
        assertEquals(-1, MappingConstantsHelper.getSessionLaunchType((String) null));
    }
}
