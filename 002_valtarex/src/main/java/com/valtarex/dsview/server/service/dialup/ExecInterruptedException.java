/*
 * Reports an interrupted wait on an external command, keeping the InterruptedException as its
 * cause.
 */
package com.valtarex.dsview.server.service.dialup;

public class ExecInterruptedException extends ExecException {
	ExecInterruptedException(String[] cmd, InterruptedException ex) {
		super(cmd, "thread interrupted", ex);
	}
}
