package com.valtarex.dsview.server.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The parameter blob of an audit log entry: setParams stores it, getParameterValues reads it back.
 * Audit rows as the finders load them: populateBean fills the wrapper fields that a stored row
 * leaves null.
 */
public class AuditLogEntryTest
{
    @Test
    public void longNonAsciiParameterIsStoredShortened()
    {
        // 30000 characters of 3 bytes each: under 32767 characters, over 64k once encoded
        char[] ac = new char[30000];
        Arrays.fill(ac, '\u20ac');

        AuditLogEntry entry = new AuditLogEntry();
        entry.setParams(new String[] { "rack 1", new String(ac) });

        String[] aszValues = entry.getParameterValues();
        assertEquals(2, aszValues.length);
        assertEquals("rack 1", aszValues[0]);
        assertTrue(aszValues[1].startsWith("\u20ac\u20ac\u20ac"));
        assertTrue(aszValues[1].endsWith("..."));
    }

    @Test
    public void aRowWithoutEventDateReadsAsNoDate()
    {
        AuditLogEntry entry = new AuditLogEntry();
        entry.m_lEventDate = null; // as Hibernate loads a row whose event_date is null

        AbstractAuditLogEntry.populateBean(entry);

        assertNull(entry.getEventDate());
    }
}
