/*
 * Declares the version string, 1.1, for the remote session web service.
 */
package com.valtarex.dsview.server.webservices;

public interface InterfaceRemoteSessionService
{
	String SERVICE_VERSION = "1.1";
}
