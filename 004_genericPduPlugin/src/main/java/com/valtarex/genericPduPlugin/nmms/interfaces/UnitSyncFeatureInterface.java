/*
 * Declares unit synchronization by named operation. Callers check isOperationSupported with one of
 * the operation strings, then call performOperation, which takes and returns an untyped Object.
 * The operations come in automatic and manual pairs for name pull, name push and topology update,
 * plus SyncHints.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

public interface UnitSyncFeatureInterface extends FeatureInterface
{
    public static final String FEATURE_NAME = "UnitSync";

    public static final String AUTO_NAME_PULL_OPERATION = "AutoNamePull";
    public static final String AUTO_NAME_PUSH_OPERATION = "AutoNamePush";
    public static final String AUTO_TOPOLOGY_UPDATE_OPERATION = "AutoTopologyUpdate";


    public static final String MANUAL_NAME_PULL_OPERATION = "ManualNamePull";
    public static final String MANUAL_NAME_PUSH_OPERATION = "ManualNamePush";
    public static final String MANUAL_TOPOLOGY_UPDATE_OPERATION = "ManualTopologyUpdate";
    
    public static final String SYNC_HINTS_OPERATION = "SyncHints";

    public boolean isOperationSupported(String sync_operation)
            throws NmmOperationException;

    /**
     * Unlike isOperationSupported, this may also throw NmmCommunicationException.
     */
    public Object performOperation(String sync_operation, Object data)
            throws NmmCommunicationException, NmmOperationException;

}
