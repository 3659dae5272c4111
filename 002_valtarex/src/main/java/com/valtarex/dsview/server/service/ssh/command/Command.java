/*
 * One escape command, fed a byte at a time; reset clears its progress.
 */
package com.valtarex.dsview.server.service.ssh.command;

public interface Command {
	CommandState parseCommand(byte code);

	void reset();
}
