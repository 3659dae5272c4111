/*
 * Attaches a client channel to a destination session held by the shared SessionManager, with a
 * command interpreter between the client's keystrokes and the destination. openConnection
 * registers the channel and builds a print stream back to the client. It then creates the
 * interpreter, an AccessableOutputStream in front of the destination, and the escape commands:
 * help, change escape sequence, disconnect, list break sequences, show data log and attach
 * read-write. Each stdin chunk goes to the interpreter together with that destination stream. All
 * public methods are synchronized, so for one instance open, close and stdin handling never
 * overlap.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.ssh.MaverickClientOutputStream;
import com.valtarex.dsview.server.service.ssh.command.AccessableOutputStream;
import com.valtarex.dsview.server.service.ssh.command.ApplianceDeviceSyslogFileRecordResolver;
import com.valtarex.dsview.server.service.ssh.command.AttachReadWriteCommand;
import com.valtarex.dsview.server.service.ssh.command.CLIStringUtilities;
import com.valtarex.dsview.server.service.ssh.command.CLIStringUtilitiesInterface;
import com.valtarex.dsview.server.service.ssh.command.ChangeEscapeSequenceCommand;
import com.valtarex.dsview.server.service.ssh.command.Command;
import com.valtarex.dsview.server.service.ssh.command.CommandInterpretor;
import com.valtarex.dsview.server.service.ssh.command.DSViewBreakSequenceSource;
import com.valtarex.dsview.server.service.ssh.command.DSViewDataLoggingRightsChecker;
import com.valtarex.dsview.server.service.ssh.command.DSViewMessages;
import com.valtarex.dsview.server.service.ssh.command.DataLoggingRightsChecker;
import com.valtarex.dsview.server.service.ssh.command.DisconnectCommand;
import com.valtarex.dsview.server.service.ssh.command.ListBreakSequenceCommand;
import com.valtarex.dsview.server.service.ssh.command.ShowDataLogCommand;
import com.valtarex.dsview.server.service.ssh.command.ShowHelpCommand;
import com.valtarex.dsview.server.service.ssh.command.SyslogFileRecordResolver;
import com.valtarex.dsview.server.service.ssh.command.TargetDeviceSyslogFileRecordResolver;
import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.dsview.server.service.ssh.manager.ReadWriteClientChannelInterface;
import com.valtarex.dsview.server.service.ssh.manager.SessionAccessRights;
import com.valtarex.dsview.server.service.ssh.manager.SessionManager;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Arrays;

public class LocalConnectionStrategy implements ConnectionStrategyInterface {

    /**
     * A ReadWriteClientChannel wrapper around the raw channel; this wrapper, not the raw channel,
     * is what gets registered with the session manager and handed to the commands.
     */
    private final ReadWriteClientChannelInterface clientChannel;
    private final SessionManager sessionManager;
    private final ClientChannel simpleClientChannel;
    private final DSViewMessages messages;
    private final CLIStringUtilitiesInterface stringUtilities = new CLIStringUtilities();
    /**
     * Null before openConnection and after closeConnection; it is the flag that gates stdin
     * processing.
     */
    private DestinationSession destinationSession;
    private CommandInterpretor commandInterpretor;
    /**
     * Built in openConnection and given to the interpreter on every stdin call.
     */
    private OutputStream destinationStream;
    /**
     * Filled in by configureCommand to choose the syslog record resolver.
     */
    private long lTargetOID;
    private long lApplianceOID;

    public LocalConnectionStrategy(ClientChannel simpleClientChannel, SessionManager sessionManager, DSViewMessages messages) {
        this.messages = messages;
        this.clientChannel = new ReadWriteClientChannel(simpleClientChannel);
        this.simpleClientChannel = simpleClientChannel;
        this.sessionManager = sessionManager;
    }

    /**
     * Input that arrives while no session is attached is silently ignored. The whole array length
     * is passed, so callers must not hand over a partly filled buffer.
     */
    public synchronized void processStdinData(byte[] stdInData) {
        if (null == destinationSession) {
            return;
        }
        try {
            commandInterpretor.interpret(stdInData, stdInData.length, destinationStream);
        } catch (IOException e) {
            Trace.logError(getClass().getName(), "processStdinData", e);
        }
    }

    /**
     * Unregisters the same wrapper that was added on open. Clearing the session makes later stdin
     * a no-op, while the interpreter and streams stay in place.
     */
    public synchronized void closeConnection() {
        sessionManager.removeClientSession(clientChannel);
        destinationSession = null;
    }

    public synchronized void openConnection() {
        // The session manager supplies the destination, which other channels for the same target
        // may also use.
        destinationSession = sessionManager.addClientSession(clientChannel);

        OutputStream clientOutputStream = new MaverickClientOutputStream(clientChannel);
        PrintStream clientPrintStream = new PrintStream(clientOutputStream);
        commandInterpretor = new CommandInterpretor(clientPrintStream, messages);
        // Order matters: the interpreter must exist before this stream and the commands, because
        // both take it.
        destinationStream = new AccessableOutputStream(destinationSession, clientChannel, commandInterpretor, messages);
        // Must run after destinationStream is set, because the break-sequence command receives it.
        configureCommand(clientPrintStream);

        // Only read-write channels receive the escape-key instructions.
        if (clientChannel.getSessionAccessRights() == SessionAccessRights.READ_WRITE) {
            String helpMessage = initialReadWriteMessage();
            clientPrintStream.print(helpMessage);
        }
    }

    private void configureCommand(PrintStream clientPrintStream) {
        lTargetOID = clientChannel.getTargetOID();
        lApplianceOID = clientChannel.getApplianceOID();

        SyslogFileRecordResolver recordResolver;
        // Data logs come from the appliance's own records when it is its own target, and from the
        // target device's records otherwise.
        if (lTargetOID == lApplianceOID) {
            recordResolver = new ApplianceDeviceSyslogFileRecordResolver(lApplianceOID);
        } else {
            recordResolver = new TargetDeviceSyslogFileRecordResolver(lTargetOID);
        }

        // Data-log rights are always checked against the target OID.
        DataLoggingRightsChecker rightsChecker = new DSViewDataLoggingRightsChecker(clientChannel.getTargetOID());

        commandInterpretor.addSupportedCommands(Arrays.asList(new Command[] {
                new ShowHelpCommand(clientPrintStream, clientChannel, commandInterpretor, messages),
                new ChangeEscapeSequenceCommand(clientPrintStream, commandInterpretor, messages),
                new DisconnectCommand(clientPrintStream, clientChannel, messages),
                new ListBreakSequenceCommand(clientPrintStream, messages, new DSViewBreakSequenceSource(), destinationStream),
                new ShowDataLogCommand(clientPrintStream, messages, recordResolver, rightsChecker),
                new AttachReadWriteCommand(clientPrintStream, clientChannel, sessionManager, messages)
        }));
    }

    /**
     * Converts both escape characters to readable form, fills them into the message's placeholders
     * 0 and 1, and wraps the result in the start and end markers.
     */
    private String initialReadWriteMessage() {
        String unformattedMessage = messages.getInitialReadWriteMessage();
        String firstCharacter = stringUtilities.convertToHumanReadable(commandInterpretor.getFirstEscapeCharacter());
        String secondCharacter = stringUtilities.convertToHumanReadable(commandInterpretor.getSecondEscapeCharacter());

        // A String array passed where MessageFormat expects an Object array, with each element
        // filling one placeholder.
        Object[] formatParameters = new String[] { firstCharacter, secondCharacter };
        // Fill the escape characters into the message
        String helpMessage = MessageFormat.format(unformattedMessage, formatParameters);
        return messages.getStartOfMessageMarker() + helpMessage + messages.getEndOfMessageMarker();
    }
}
