/*
 * Lets parsed metadata check its references against an add-on, failing with
 * ExceptionConstructorFailed.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

public interface MetaDataReferenceResolver {
	
	public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed;
}
