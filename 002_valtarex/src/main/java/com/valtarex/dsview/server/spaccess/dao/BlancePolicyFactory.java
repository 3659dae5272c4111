/*
 * Hands out a new BalancePolicy on each request for a choose policy.
 */
package com.valtarex.dsview.server.spaccess.dao;

/**
 * 
 * @see BalancePolicy
 * 
 */
public class BlancePolicyFactory implements PolicyFactory {

    @Override
    public ChoosePolicy createPolicy() {
        return new BalancePolicy();
    }

}
