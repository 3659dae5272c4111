package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.Collection;
import java.util.Iterator;

/**
 * Resolves the metadata references of each object of a collection that is a
 * MetaDataReferenceResolver, in the collection's order; other objects (and nulls) are skipped.
 */
public class MetaDataReferenceResolverHelper {

	private MetaDataReferenceResolverHelper() {
	}

	/**
	 * The first failure ends the pass and is thrown on.
	 */
	public static void resolveMetaDataReferences(NmmAddOn nmmAddOn, Collection metaData)
		throws ExceptionConstructorFailed
	{
		if (metaData == null) {
			return;
		}
		for (Iterator it = metaData.iterator(); it.hasNext(); ) {
			Object obj = it.next();
			if (obj instanceof MetaDataReferenceResolver) {
				((MetaDataReferenceResolver) obj).resolveMetaDataReferences(nmmAddOn);
			}
		}
	}
}
