/*
 * Lets callers stop the database server without depending on HSqlDb itself.
 */
package com.alvibex.massFWUpgrade.hsqldb;

public interface HSqlDbServerHandler {
	public void stopDbServer();
}
