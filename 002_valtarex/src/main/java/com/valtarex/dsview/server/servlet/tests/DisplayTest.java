/*
 * Prints the name of DSViewServer.getThisServer() to the test servlet's page when constructed.
 */
package com.valtarex.dsview.server.servlet.tests;

import com.valtarex.dsview.server.model.DSViewServer;

public class DisplayTest {
	TestServlet ts;
	
	DisplayTest(TestServlet testServlet) {
		ts = testServlet;

		String serverName = DSViewServer.getThisServer().getName();
		ts.println("Server Name: " + serverName);
	}
}
