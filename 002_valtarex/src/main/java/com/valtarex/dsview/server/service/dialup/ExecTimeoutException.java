/*
 * Reports an external command that was killed for running past its timeout.
 */
package com.valtarex.dsview.server.service.dialup;

public class ExecTimeoutException extends ExecException {
	/**
	 * Null if the killed process never gave an exit value or its output went to an external
	 * Writer.
	 */
	private ExecResponse response;

	ExecTimeoutException(String[] cmd, ExecResponse response) {
		super(cmd);
		this.response = response;
	}

	public ExecResponse getResponse() {
		return response;
	}
}
