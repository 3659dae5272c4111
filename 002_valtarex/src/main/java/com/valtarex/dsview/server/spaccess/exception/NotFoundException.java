/*
 * Checked exception holding an identifier and a text, both reported by getMessage.
 */
package com.valtarex.dsview.server.spaccess.exception;

public class NotFoundException extends Exception {
	private static final long serialVersionUID = 5298516949079324841L;

	private String _ID;
	private String _Message;
    
    public NotFoundException(String ID,String Message){
       this._ID=ID;
       this._Message=Message;
    }
    /**
     * The text is followed directly by the ID with no separator: ("42", "no session ") gives
     * "error message:no session 42".
     */
    public String getMessage() {
            return ("error message:"+this._Message+this._ID);
    }
    
}
