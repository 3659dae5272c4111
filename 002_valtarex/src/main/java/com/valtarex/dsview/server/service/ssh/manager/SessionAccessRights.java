/*
 * Access level a read-write client channel holds toward its session.
 */
package com.valtarex.dsview.server.service.ssh.manager;

public enum SessionAccessRights {
	READ_ONLY,
	READ_WRITE;
}
