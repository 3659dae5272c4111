/*
 * Pairs a break sequence definition string with its description; there are no setters, so both
 * stay as passed to the constructor, sequence first.
 */
package com.valtarex.dsview.server.service.ssh.command;

public class BreakSequenceInfo
{
    private String breakSequenceString;
    private String breakSequenceDescription;

    public BreakSequenceInfo(String sequence, String description) {
        this.breakSequenceDescription = description;
        this.breakSequenceString = sequence;
    }

    public String getBreakSequenceDescription()
    {
        return breakSequenceDescription;
    }

    public String getBreakSequenceString()
    {
        return breakSequenceString;
    }

}
