package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;

import java.util.List;

/**
 * This is an aggregation of SDK elements that can be found for this nmm.
 */
public interface NmmElementFeatureInterface extends FeatureInterface
{
    /**
     * String name for this interface.
     */
    public static final String FEATURE_NAME = "NmmElement";


    /**
     * This method can be used to register element types for a nmm.
     * 
     * @param tm The ServerTransactionManager to use for the transaction.
     * @param hwDefinition The configuration data for the hardware.
     */
    public void registerTypes(
        TransactionManager tm,
        NmmDefinition hwDefinition)
        throws NmmOperationException;


    /**
     * This method will return the type elements found for this nmm.
     * 
     * @param iElements Element type flags for getting the types that are wanted.
     * @return A list of ElementData objects.
     */
    public List getTypes(int iElements)
        throws NmmOperationException;


    /**
     * This method will return an element object for the specified type and
     * element.
     * 
     * @param szType The element type.
     * @param szName The element name.
     * @return The element.
     */
    public ElementData getElement(String szType, String szName)
        throws NmmOperationException;


    /**
     * This method will return the override types found for this hardware.
     * Override types are defined by 'parent' elements like the typedef at
     * the beginning of the XML file. All other items are defined by target
     * elements.
     * 
     * @return List of ElementData objects.
     */
    public List getOverrideTypes(int iElements)
        throws NmmOperationException;

}
