/*
 * Holds the stdout text, stderr text and exit code of an external command.
 */
package com.valtarex.dsview.server.service.dialup;

public class ExecResponse {
	/**
	 * Null when the output went to a Writer the caller supplied.
	 */
	private String out;
	private String err;
	private int code;

	ExecResponse(String out, String err, int code) {
		this.out = out;
		this.err = err;
		this.code = code;
	}

	public String getOut() {
		return out;
	}

	public String getErr() {
		return err;
	}

	public int getCode() {
		return code;
	}
}
