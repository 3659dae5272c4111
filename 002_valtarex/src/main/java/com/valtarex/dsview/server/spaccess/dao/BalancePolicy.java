package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * This thread safe class will allocate ports to a user which distribute the
 * ports for all users evenly.
 * </p>
 * 
 */
class BalancePolicy implements ChoosePolicy {
    static Logger logger = Logger.getLogger(BalancePolicy.class);

    /**
     * Sorts the caller's list in place by usage level, then takes the first portNum ports; returns
     * null when portNum exceeds the list size.
     */
    @Override
    public String[] choose(List<PortState> portStateList, int portNum) {
        // Sorting happens before the size check, so the list is reordered even when null is
        // returned.
        Collections.sort(portStateList, new PortStateComparator());
        if (portNum > portStateList.size()) {
            return null;
        }
        String[] ports = new String[portNum];
        for (int i = 0; i < portNum; ++i) {
            ports[i] = portStateList.get(i).getPort();
        }
        return ports;
    }
}
