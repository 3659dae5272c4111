package com.valtarex.dsview.external.nmmapi;

/**
 * This marker interface is implemented by all add-on feature integration
 * interfaces.
 */
public interface NmmAddOnFeatureInterface 
{
    //
    // no specific methods are defined
    //
}
