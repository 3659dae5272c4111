package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.constants.ListenState;
import com.valtarex.dsview.server.spaccess.constants.Security;
import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.model.TableFactory;
import com.valtarex.dsview.server.spaccess.porthandle.PortVisitor;
import com.valtarex.dsview.server.spaccess.relay.NetWork;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This thread safe class is the only one data provider that store the port
 * states, state change, etc.
 * </p>
 * 
 */
public class PortStateDAO implements DAO {
    static Logger logger = Logger.getLogger(PortStateDAO.class);

    PortStateDAO() {

    }

    /**
     * Each given port starts idle (NOTUSED), STOPPED, with no network, no sessions and a count of
     * 0; a port already present is replaced.
     */
    public void allocatePortState(List<Integer> ports) {
        logger.trace("Allocate port state associated with the ports.");
        Map<String, PortState> portStateMap = DataPool.getPortStates();
        for (int port : ports) {
            PortState portState;
            portState = TableFactory.createPortState(String.valueOf(port), Security.NOTUSED, null,
                    null, ListenState.STOPPED, 0);
            portStateMap.put(portState.getPort(), portState);
        }
    }

    /**
     * Returns null for an unknown port, so the getters below throw NullPointerException for it.
     */
    private PortState getPortState(String port) {
        return DataPool.getPortStates().get(port);
    }

    public NetWork getNetWork(String port) {
        return getPortState(port).getNetwork();
    }

    public int getIsHttps(String port) {
        return getPortState(port).getIsHttps();
    }

    public int getListen(String port) {
        return getPortState(port).getListen();
    }

    /**
     * The visitor picks its own port and gets the live PortState object.
     */
    public PortVisitor handle(PortVisitor handler) {
        return handler.visit(getPortState(handler.getPort()));
    }

    /**
     * Returns a copied list of the port keys, so changes to it do not reach the pool.
     */
    public List<String> getAllPort() {
        List<String> list = new ArrayList<String>();
        Iterator<String> it = DataPool.getPortStates().keySet().iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }
}
