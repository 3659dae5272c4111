/*
 * Supplies every text the SSH passthrough commands print, each read by a fixed key from the
 * resource bundle given at construction. Nothing is cached, so each call repeats the bundle
 * lookup. A key absent from the bundle makes ResourceBundle.getString throw
 * MissingResourceException at the moment the message is needed, not when this object is built.
 */
package com.valtarex.dsview.server.service.ssh.command;

import java.util.ResourceBundle;

public class DSViewMessages implements SshPassthroughtMessages
{

    /**
     * Bundle that holds all the texts; its locale is whatever the caller chose when loading it.
     */
    private ResourceBundle resourceBundle;


    public DSViewMessages( ResourceBundle resourceBundle )
    {
        this.resourceBundle = resourceBundle;
    }

    public String getStartOfMessageMarker()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.start" );
    }
    
    public String getEndOfMessageMarker()
    {
        // Commands append this marker after most of their output, so it frames each message sent
        // to the client.
        return resourceBundle.getString( "system.sshinterpretor.message.end" );
    }
    
    public String getAbortedCommandMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.aborted" );
    }
    
    public String getReadWriteHelpMessage()
    {
        // ShowHelpCommand uses this text, and the read-only variant below, as a MessageFormat
        // pattern with the first and second escape characters as arguments 0 and 1.
        return resourceBundle.getString( "system.sshinterpretor.message.readwritehelp" );
    }

    public String getReadOnlyHelpMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.readonlyhelp" );
    }

    public String getDoneEscapeRedefinition()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.doneescaperedef" );
    }

    public String getStartEscapeRedefinition()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.startescaperedef" );
    }

    public String getDisconnectMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.disconnect" );
    }

    public String getBreakStart()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.breakstart" );
    }

    public String getBeginListBreakSequence()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.breaklist" );
    }

    public String getBreakSentMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.breaksent" );
    }

    public String getBreakNotSentMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.breakaborted" );
    }

    public String getBreakSyntaxError()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.breakerror" );
    }

    public String getDelayMessage()
    {
        // ListBreakSequenceCommand prints this text followed by a space, the delay value and "ms".
        return resourceBundle.getString( "system.sshinterpretor.message.delay" );
    }

    public String getFailedToRetreiveDataLogMessage()
    {
        // ShowDataLogCommand starts with this as its result, so the client sees it whenever
        // fetching the log throws.
        return resourceBundle.getString( "system.sshinterpretor.message.filedgetdatalog" );
    }

    public String getForceReadOnlyMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.forcereadonly" );
    }

    public String getForceReadWriteMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.forcereadwrite" );
    }

    public String getSwitchReadWriteMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.switchreadwrite" );
    }

    public String getReadOnlyMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.readonly" );
    }

    public String getInitialReadOnlyMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.initialreadonly" );
    }
    
    public String getNoRightsToDataLog()
    {
        // Printed, followed by a space and the end marker, when the rights checker denies access
        // to the data log.
        return resourceBundle.getString( "system.sshinterpretor.message.norightstodatalog" );
    }
    
    public String getNoDatalogsAvailable()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.nodatalogsavailable" );
    }
    
    public String getWriteAccessMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.writeaccess" );
    }
    public String getInitialReadWriteMessage()
    {
        return resourceBundle.getString( "system.sshinterpretor.message.initialreadwrite" );
    }

}
