package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.Connection;

/**
 * Registered for upgrades from 3.7.1.1. The connection form does no work, so only the version
 * record changes.
 */
class Upgrader3_7_1_1ToCurrent implements SchemaUpgrader {

	@Override
	public void upgrade(TransactionManager transactionManager)
			throws ExceptionRequestFailed {
		throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override
    public void upgrade(Connection conn, String version) throws ExceptionRequestFailed 
    {
    	
    }

}
