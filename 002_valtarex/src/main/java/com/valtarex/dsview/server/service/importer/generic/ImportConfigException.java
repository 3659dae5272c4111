/*
 * Checked exception for failures while configuring an import; each constructor passes its message,
 * its cause or both straight to Exception.
 */
package com.valtarex.dsview.server.service.importer.generic;

public class ImportConfigException extends Exception {

	private static final long serialVersionUID = 801019494653869028L;

	public ImportConfigException(String message) {
		super(message);
	}

	public ImportConfigException(Throwable cause) {
		super(cause);
	}

	public ImportConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
