/*
 * Declares one call, configure, which returns an ImportElement or throws an ImportConfigException
 * or an ImportValidationException.
 */
package com.valtarex.dsview.server.service.importer.generic;

import com.valtarex.dsview.server.service.importer.generic.model.ImportElement;

/**
 * Generic import configuration service.
 *
 */
public interface ImportConfigService {
	
	public ImportElement configure() throws ImportConfigException, ImportValidationException;
}
