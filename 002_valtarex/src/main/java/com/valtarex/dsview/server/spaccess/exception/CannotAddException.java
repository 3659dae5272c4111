/*
 * Checked exception whose getMessage reports a caller-supplied text behind a fixed prefix.
 */
package com.valtarex.dsview.server.spaccess.exception;

public class CannotAddException extends Exception {
	private static final long serialVersionUID = 8653362501405545442L;
	private String _message;
	
	public CannotAddException(String message){
		this._message = message;
	}
	
	/**
	 * A null message still prints, as "Error message:null".
	 */
	public String getMessage() {
	        return ("Error message:"+this._message);
	}

}
