package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.WebRequestInterface;
import com.valtarex.dsview.server.util.nmm.Consolidation;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.Requirements;
import com.valtarex.dsview.server.util.nmm.metadata.DecksMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.dsview.server.util.nmm.metadata.Navigation;
import com.valtarex.dsview.server.util.nmm.metadata.Operations;
import com.valtarex.dsview.server.util.nmm.metadata.Tools;
import com.valtarex.dsview.server.util.nmm.metadata.UnitViews;

import java.util.Map;

/************************************************
 * AddOnFeatureInterface
 * 
 *    Implemented by NMM add-ons, this should never be
 * referenced by built-in features. This interface
 * allows for various NMM access operations that
 * NMM plugins provide. In other words
 * 
 *      GET NMM AddOnFeatureInterface 
 *      call MY DESIRED METHODS
 * 
 * Rather than...
 * 
 *      GET NMM FRUFeatureInterface
 *      call MY FRU DESIRED METHODS
 *      GET NMM ControlFeatureInterface
 *      call MY CONTROL DESIRED METHODS
 *      GET NMM VideoFeatureInterface
 *      call MY VIDEO DESIRED METHODS
 *      GET NMM ...
 *      ...
 ***********************************************/
public interface
    AddOnFeatureInterface
        extends FeatureInterface
{
    /**
     * Name under which add-on implementations are registered.
     */
    final static String FEATURE_NAME = "AddOn";

    /**
     * Called with the add-on settings map before the accessors below are used.
     */
    void setup( Map settings ) throws NmmOperationException;

    /**
     * Each accessor returns one management API of the add-on, so callers work through this single
     * interface instead of one interface per feature.
     */
    FaultManagementInterface getFaultManagementInterface() throws NmmOperationException;
    
    ConfigManagementInterface getConfigManagementInterface() throws NmmOperationException;

    DialupManagementInterface getDialupManagementInterface() throws NmmOperationException;

    OperationInterface getOperationInterface() throws NmmOperationException;

    WebRequestInterface getWebRequestInterface() throws NmmOperationException;
    
    ToolInterface getToolInterface() throws NmmOperationException;

    /**
     * The accessors from here on return parsed metadata sections rather than operation interfaces.
     */
    Tools getToolData() throws NmmOperationException;

    NmmManagementInterface getNmmManagementInterface() throws NmmOperationException;

    Identity getIdentityData() throws NmmOperationException;

    Navigation getNavigationsData() throws NmmOperationException;

    Requirements getRequirementsData() throws NmmOperationException;

    Consolidation getConsolidationData() throws NmmOperationException;

    Operations getOperationsData() throws NmmOperationException;

    /**
     * Image data is returned as a plain Object with no metadata type.
     */
    Object getImagesData() throws NmmOperationException;

    DecksMetaData getDecksData() throws NmmOperationException;

    Elements getElementsData() throws NmmOperationException;

    UnitViews getViewsData() throws NmmOperationException;

    /**
     * Releases what the add-on set up in setup.
     */
    void cleanup() throws NmmOperationException;
}
