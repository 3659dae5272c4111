/*
 * Result of one byte: drop this command, finished, or wait for more.
 */
package com.valtarex.dsview.server.service.ssh.command;

public enum CommandState {
	ABORT, DONE, NEEDMORE
}
