/*
 * Declares the version string, 1.1, returned by the event web service.
 */
package com.valtarex.dsview.server.webservices;

public interface InterfaceEventService
{
	String SERVICE_VERSION = "1.1";
}
