package com.valtarex.dsview.server.util.nmm.mapping;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * isValid of an element id sequence whose element lacks its connId: the connId is replaced with
 * "NoId", so the sequence is valid.
 */
public class NmmElemSequenceTest
{
    @Test
    public void elementWithoutConnIdIsValid()
    {
        assertTrue(new NmmElemSequence("avctRoot|3,outlet").isValid());
        assertFalse(new NmmElemSequence("avctRoot|3").isValid());
    }
}
