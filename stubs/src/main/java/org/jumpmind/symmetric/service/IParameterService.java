/*
 * Stand-in for SymmetricDS 2.x's org.jumpmind.symmetric.service.IParameterService (no registry serves SymmetricDS 2.x).
 * The replication engine is not rebuilt in this build: the engine is deployed as its own web
 * context, and the server reaches it only through these types.
 */
package org.jumpmind.symmetric.service;

/** The engine's runtime parameters. */
public interface IParameterService
{
    /** Saves the parameter for this node; it takes effect at once. */
    void saveParameter(String key, Object paramValue);
}
