package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

/**
 * This interface is used for accessing the data in DSView. This is 
 * basically a lower level interface than the other DSView Devices 
 * Interfaces which are more related to operations.  An instance of this 
 * class will be passed to an NMM at context creation.
 */
public interface DSViewDatabaseInterface
{
    /**
     * Persists a new element based on the data specified in the
     * corresponding map. If an element with the specified data
     * already exists, an exception should be thrown. It should be
     * noted that this function should be used sparingly since it can
     * result in database corruption.
     *
     * @param element the element details map.
     *
     * @throws <code>DSViewException</code> if the element already
     * exists.
     */
    public void addElement(Map element) throws DSViewException;

    /**
     * Retrieves an element based on the data specified in the
     * corresponding map.
     *
     * @param criteria the criteria map.
     *
     * @return the map containing the element details or null if no such 
     * element matches the supplied criteria.
     */
    public Map getElement(Map criteria) throws DSViewException;

    /**
     * Retrieves a list of elements based on the data specified in the
     * corresponding map.
     *
     * @param criteria the criteria map.
     *
     * @return a possibly empty list element detail maps.
     */
    public List getElements(Map criteria) throws DSViewException;

    /**
     * Updates an element based on the data specified in the
     * corresponding map. An exception should be thrown if the element 
     * is not what is expected. It should be noted that this function
     * should be used sparingly since it can result in database 
     * corruption.
     *
     * @param element the updated element details map.
     *
     * @throws <code>DSViewException</code> if the element 
     * is not what is expected.
     */
    public void updateElement(Map element) throws DSViewException;
    
    /**
     * Updates a set of elements based on the data specified in 
     * the corresponding list of maps. An exception should be thrown if the element 
     * is not what is expected. It should be noted that this function
     * should be used sparingly since it can result in database 
     * corruption.
     *
     * @param elements the list of updated elements maps.
     *
     * @throws <code>DSViewException</code> if the elements 
     * is not what is expected.
     */
    public void updateElements(List elements) throws DSViewException;

    /**
     * Updates the topology based on the data specified in the
     * corresponding map.  Maps element OIDs to the parent OID.
     * An exception should be thrown if the element or any of its 
     * children are not what is expected. Also, if moving the element 
     * to a new parent is not supported by the NMM. 
     * It should be noted that this function should be used sparingly
     * since it can result in database corruption.
     *
     * @param topologyChanges the Map of element OIDs to their new parent OID.
     * 
     * @param status the NMM provided status map.
     *
     * @throws <code>DSViewException</code> if the elements 
     * is not what is expected.
     */
    public void updateTopology(Map topologyChanges, Map status) 
            throws DSViewException;
    
    /**
     * Deletes elements based on the data specified in the
     * corresponding map.
     *
     * @param criteria the criteria map.
     *
     * @throws <code>DSViewException</code> if the element does not
     * exist.
     */
    public void deleteElements(Map criteria) throws DSViewException;
}
