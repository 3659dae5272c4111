package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.util.nmm.metadata.ViewData;

import java.util.List;

/**
 * The interface to the NmmViewFeatureImpl
 * 
 */
public interface NmmViewFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is registered and looked up.
     */
    public static final String FEATURE_NAME = "NmmView";

    // NMMs are responsible for registering their views... no one else is allowed to.
    public void registerViews(TransactionManager tzm, NmmDefinition definition, List views) throws NmmOperationException;
    
    // Something needs to know what views are available.
    public List getViews() throws NmmOperationException;
    
    // Something may need to know the ViewData for a particular view.
    public ViewData getView(String nmmId) throws NmmOperationException;
}
