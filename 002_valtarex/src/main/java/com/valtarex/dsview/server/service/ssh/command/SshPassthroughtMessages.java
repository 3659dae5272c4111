/*
 * Lists the texts the SSH passthrough commands print to the client, so the commands depend on this
 * contract instead of a resource bundle; DSViewMessages supplies them from one.
 */
package com.valtarex.dsview.server.service.ssh.command;

public interface SshPassthroughtMessages
{
    public String getStartOfMessageMarker();

    /**
     * Appended after most messages to frame them for the client.
     */
    public String getEndOfMessageMarker();

    public String getAbortedCommandMessage();

    /**
     * Used as a MessageFormat pattern whose arguments 0 and 1 are the two escape characters; the
     * read-only variant below is used the same way.
     */
    public String getReadWriteHelpMessage();

    public String getReadOnlyHelpMessage();

    public String getDoneEscapeRedefinition();

    public String getStartEscapeRedefinition();

    public String getDisconnectMessage();

    public String getBreakStart();

    public String getBreakSyntaxError();

    public String getBeginListBreakSequence();

    public String getBreakSentMessage();

    public String getBreakNotSentMessage();

    public String getDelayMessage();

    public String getFailedToRetreiveDataLogMessage();

    public String getForceReadOnlyMessage();

    public String getForceReadWriteMessage();

    public String getSwitchReadWriteMessage();

    public String getReadOnlyMessage();

    public String getNoRightsToDataLog();

    public String getNoDatalogsAvailable();
    
    public String getInitialReadOnlyMessage();
    
    public String getWriteAccessMessage();   
    
    public String getInitialReadWriteMessage();
}
