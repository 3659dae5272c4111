/*
 * Reads break sequences and the break delay from this server's "SystemServer" settings, with this
 * server as both owner and target, and looks the settings up again on every public call. There are
 * ten numbered slots, 0 to 9, each stored as a definition property and a description property.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DSViewBreakSequenceSource
    implements BreakSequenceSource
{
    private static final String DESC = "Desc";

    private static final String SSH_PASS_BREAK = "sshPassBreak";

    private static final String SSH_PASS_BREAK_DELAY = "sshPassBreakDelay";

    private static int NUM_BREAK_SEQUENCE = 10;

    public int getBreakDelay()
        throws SQLException
    {
        Settings settings = Settings.findByOwnerAndTargetAndName(
            DSViewServer.getThisServer(), DSViewServer.getThisServer(),
            "SystemServer");
        // The delay property is parsed as a decimal int; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(settings.getProperty(SSH_PASS_BREAK_DELAY));
    }

    public BreakSequenceInfo[] getBreakSequenceInfo()
        throws SQLException
    {
        Settings settings = Settings.findByOwnerAndTargetAndName(
            DSViewServer.getThisServer(), DSViewServer.getThisServer(),
            "SystemServer");

        List<BreakSequenceInfo> returnValue = new ArrayList<BreakSequenceInfo>(
            NUM_BREAK_SEQUENCE);

        // Returns one entry per slot, all read from a single settings lookup.
        for (int i = 0; i < NUM_BREAK_SEQUENCE; i++)
        {
            returnValue.add(getBreakSequenceInfo(i, settings));
        }

        return returnValue.toArray(new BreakSequenceInfo[returnValue.size()]);
    }

    private BreakSequenceInfo getBreakSequenceInfo(int sequenceNumber,
            Settings settings)
    {
        // Slot 3 reads "sshPassBreak3Desc" for the description and "sshPassBreak3" for the
        // definition.
        String description = settings.getProperty(SSH_PASS_BREAK
            + Integer.toString(sequenceNumber) + DESC);
        String definition = settings.getProperty(SSH_PASS_BREAK
            + Integer.toString(sequenceNumber));
        return new BreakSequenceInfo(definition, description);
    }

    public BreakSequenceInfo getBreakSequenceInfo(int sequenceNumber)
            throws SQLException
    {
        // The number is not range-checked; any int builds a key in the same pattern.
        Settings settings =
                    Settings.findByOwnerAndTargetAndName(
                                                    DSViewServer.getThisServer(),
                                                    DSViewServer.getThisServer(),
                                                    "SystemServer");
        return getBreakSequenceInfo(sequenceNumber, settings);
    }
}
