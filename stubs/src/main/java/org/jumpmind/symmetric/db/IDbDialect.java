/*
 * Stand-in for SymmetricDS 2.x's org.jumpmind.symmetric.db.IDbDialect (no registry serves SymmetricDS 2.x).
 * The replication engine is not rebuilt in this build: the engine is deployed as its own web
 * context, and the server reaches it only through these types.
 */
package org.jumpmind.symmetric.db;

import javax.sql.DataSource;

/** The engine's view of its database, as far as the server uses it. */
public interface IDbDialect
{
    /** The database platform (SymmetricDS hands out a DdlUtils Platform here). */
    interface Platform
    {
        DataSource getDataSource();
    }

    Platform getPlatform();
}
