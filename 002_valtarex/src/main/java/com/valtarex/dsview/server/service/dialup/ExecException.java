/*
 * Reports a failed external command, with each argument of the command quoted in the message.
 */
package com.valtarex.dsview.server.service.dialup;

public class ExecException extends Exception {
	ExecException(String[] cmd) {
		super(ExecUtil.generateMessage(cmd));
	}

	ExecException(String[] cmd, String msg, Throwable cause) {
		super(ExecUtil.generateMessage(cmd) + " - " + msg, cause);
	}
}
