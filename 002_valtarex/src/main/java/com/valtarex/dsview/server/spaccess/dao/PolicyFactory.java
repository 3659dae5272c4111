package com.valtarex.dsview.server.spaccess.dao;

/**
 * 
 * <p>
 * To be implemented for DAO factory.
 * </p>
 * 
 */
public interface PolicyFactory {

    /**
     * <p>
     * Returns a policy for choose.
     * </p>
     * 
     * @return {@code ChoosePolicy} The policy to choose
     */
    public ChoosePolicy createPolicy();
}
