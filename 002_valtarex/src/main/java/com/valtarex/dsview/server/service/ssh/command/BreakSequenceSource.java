/*
 * Supplies configured break sequences, singly by number or all together, plus a break delay value.
 */
package com.valtarex.dsview.server.service.ssh.command;

import java.sql.SQLException;

public interface BreakSequenceSource
{
    public BreakSequenceInfo[] getBreakSequenceInfo() throws SQLException;

    public BreakSequenceInfo getBreakSequenceInfo(int sequenceNumber) throws SQLException;

    public int getBreakDelay() throws SQLException;
}
