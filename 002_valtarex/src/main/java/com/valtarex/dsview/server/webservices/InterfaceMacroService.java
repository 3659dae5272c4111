/*
 * Declares the version string, 1.0, for the macro web service.
 */
package com.valtarex.dsview.server.webservices;

public interface InterfaceMacroService
{
	String SERVICE_VERSION = "1.0";
}
