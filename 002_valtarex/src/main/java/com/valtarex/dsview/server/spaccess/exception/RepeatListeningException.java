/*
 * Checked exception for a port already serving one client address. getMessage names the port and
 * that address when it is read.
 */
package com.valtarex.dsview.server.spaccess.exception;

public class RepeatListeningException extends Exception {
  private static final long serialVersionUID = 1852602682663425638L;
  private String port;
  private String clientIp;

  public RepeatListeningException(String port,String clientIp){
	  this.port=port;
	  this.clientIp=clientIp;
  }
  public String getMessage(){
	  return "port("+this.port+") has listened on client with ip "+this.clientIp+", we can not listen more than one ip in one port";
  }
}
