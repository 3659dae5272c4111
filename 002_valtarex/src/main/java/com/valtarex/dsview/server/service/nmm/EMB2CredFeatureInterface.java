package com.valtarex.dsview.server.service.nmm;

/**
 * Interface for the NMM Emb2 credential feature.
 */
public interface EMB2CredFeatureInterface extends FeatureInterface
{
	/**
	 * Marker feature with no methods; only its presence under this name in an Nmm matters.
	 */
	public static final String FEATURE_NAME = "EMB2Cred";
}
