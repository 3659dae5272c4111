package com.valtarex.dsview.server.service.dialup;

import java.io.Writer;

/**
 * A interface to enable custom implementations of system
 * level calls, i.e. the Runtime.getRuntime().exec method.
 * 
 */
public interface ExecUtilWrapper {

	/**
	 * A simple proxy to
	 * {@link ExecUtil#exec(String[], String[], long, Writer, Writer)}
	 * <p>
	 * It is fine for the method to merely call
	 * {@link ExecUtil#exec(String[], String[], long, Writer, Writer)} or it may
	 * implement custom functionality, e.g. send the request over a socket
	 * to a mock server 
	 * <p>
	 * If this is called with a string out or string err buffer, then this
	 * method must put the string values into the out and err of the 
	 * ExecResponse
	 * @param cmd
	 * @param envp
	 * @param timeout
	 * @param outSb
	 * @param errSb
	 * @throws ExecException
	 */
	public ExecResponse exec(String[] cmd, String[] envp, long timeout, Writer outSb, Writer errSb) throws ExecException;
}
