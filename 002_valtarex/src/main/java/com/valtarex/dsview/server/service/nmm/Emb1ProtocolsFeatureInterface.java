package com.valtarex.dsview.server.service.nmm;

/**
 * Interface for the NMM Emb1 protocols feature.
 */
public interface Emb1ProtocolsFeatureInterface extends FeatureInterface
{
	/**
	 * Marker feature with no methods; only its presence under this name in an Nmm matters.
	 */
	public static final String FEATURE_NAME = "Emb1Protocols";
}
