/*
 * Checked exception for a port found in the wrong security mode. It stores the port and the
 * expected mode, and builds its text only when getMessage is called.
 */
package com.valtarex.dsview.server.spaccess.exception;

public class ErrorSecurityModeException extends Exception {
	  private static final long serialVersionUID = 1852602682663425638L;
	  private String port;
	  private boolean expectedSSL;

	  public ErrorSecurityModeException(String port,boolean isSsl){
		  this.port=port;
		  this.expectedSSL=isSsl;
	  }
	  
	  public String getMessage(){
		  // true picks the text saying SSL was expected; false picks the reverse.
		  if(this.expectedSSL){
			  return "port("+this.port+") expected listening on ssl mode, but it has listened on normal mode";
		  }else{
			  return "port("+this.port+") expected listening on normal mode, but it has listened on ssl mode";
		  }
	  }

}
