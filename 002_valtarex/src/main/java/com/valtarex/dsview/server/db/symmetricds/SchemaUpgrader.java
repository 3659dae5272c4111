package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.Connection;

/**
 * Defines a common behavior for all schema upgraders
 */
public interface SchemaUpgrader
{

    /**
     * Upgrade the schema
     * @throws ExceptionRequestFailed upon failure
     */
    void upgrade(TransactionManager transactionManager)
            throws ExceptionRequestFailed;
    
    /**
     * Works on a caller-supplied connection; currentVersion may be null when the stored version
     * could not be read.
     */
    void upgrade(Connection conn, String currentVersion)
    throws ExceptionRequestFailed;
}
