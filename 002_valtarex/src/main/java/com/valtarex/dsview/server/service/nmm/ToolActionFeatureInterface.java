/*
 * Declares the tool-action contract, which also inherits DSViewConstantsInterface and lists tool
 * actions for a unit and its connections under a TransactionManager.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.Unit;

import java.util.List;

public interface ToolActionFeatureInterface extends FeatureInterface, DSViewConstantsInterface {
    public static final String FEATURE_NAME = "ToolAction";
    
    public List getToolActions(TransactionManager transactionMgr, Unit unit, List connections);
}
