package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.model.PortState;

import java.util.List;

/**
 * Implementations may reorder the list they are given, as BalancePolicy sorts it in place.
 */
interface ChoosePolicy {
    /**
     * <p>
     * Pick ports from the {@code ports} according to a certain policy.
     * </p>
     * 
     * @param ports
     *            {@code List<PortState>} List of port states to choose from
     * @param portNum
     *            {@code int} The number of ports to choose
     * @return {@code String[]} The ports chosen
     */
    public String[] choose(List<PortState> ports, int portNum);
}
