/*
 * Declares one backup call taking element, session and options maps and an operation name.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface BackupOperation 
{
    public Map performBackupOperation(Map element, Map session, Map options, 
                                       String operation)
        throws DSViewException;
}
