/*
 * Stores, removes and looks up relay records in the shared DataPool map, keyed by IDs from
 * IDFactory's relay counter. Adding builds the record through TableFactory and inserts it with
 * put. If the ID is already taken, it puts the previous entry back and retries with the next
 * counter value. Removal and lookup by ID send a null map or a missing ID to Exceptions.notFound.
 * The session query scans every relay. The whole-map getter hands out DataPool's own map rather
 * than a copy.
 */
package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.exception.CannotAddException;
import com.valtarex.dsview.server.spaccess.exception.Exceptions;
import com.valtarex.dsview.server.spaccess.exception.NotFoundException;
import com.valtarex.dsview.server.spaccess.model.RelayInfo;
import com.valtarex.dsview.server.spaccess.model.TableFactory;
import com.valtarex.dsview.server.spaccess.relay.NetWork;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This thread safe class is the only one data provider that store the relays,
 * etc.
 * </p>
 * 
 */
public class RelayInfoDAO implements DAO {
    static Logger logger = Logger.getLogger(RelayInfoDAO.class);

    RelayInfoDAO() {

    }

    public RelayInfo addRelayInfo(NetWork network, String sessionID) throws CannotAddException {
        logger.trace("Going to add a new relay info.");
        // Relay IDs are sequential counter values, so a collision happens only when a live relay
        // already holds that number, for example after IDFactory.reset restarts the counter at 10.
        String newRelayID = IDFactory.createRelayID();
        RelayInfo newRelayInfo = TableFactory.createRelayInfo(newRelayID, network, sessionID);

        Map<String, RelayInfo> relayInfoMap = DataPool.getRelayInfos();
        // A non-null result from put means an existing relay was just overwritten under
        // newRelayID.
        RelayInfo preRelayInfo = relayInfoMap.put(newRelayID, newRelayInfo);
        int cycleTimes = 0;
        int maxCycleTimes = 100;
        while (preRelayInfo != null) {
            logger.trace("There exist a relay info, recreate one.");
            // Puts the overwritten relay back under its own ID so it is not lost, then tries the
            // next counter value.
            relayInfoMap.put(preRelayInfo.getRelayID(), preRelayInfo);
            newRelayID = IDFactory.createRelayID();
            newRelayInfo = TableFactory.createRelayInfo(newRelayID, network, sessionID);
            preRelayInfo = relayInfoMap.put(newRelayID, newRelayInfo);
            // After 100 colliding attempts it stops retrying by calling Exceptions.cannotAdd with
            // the network and session ID.
            if (++cycleTimes == maxCycleTimes) {
                Exceptions.cannotAdd("Can not add a new relay info with network=" + network
                        + ",sessionID=" + sessionID);
            }
        }
        logger.trace("Add success, return it.");
        return newRelayInfo;
    }

    public RelayInfo removeRelayInfo(String relayInfoID) throws NotFoundException {
        logger.trace("Going to remove a relay info.");
        Map<String, RelayInfo> relayInfoMap = DataPool.getRelayInfos();
        RelayInfo relayInfo = null;
        // Removal and the absence check happen in one step, because remove returns null when no
        // relay had that ID.
        if (relayInfoMap == null || (relayInfo = relayInfoMap.remove(relayInfoID)) == null) {
            Exceptions.notFound(relayInfoID, "relay info is not found by");
        }
        logger.trace("Remove success.");
        return relayInfo;
    }

    public RelayInfo getRelayInfoByRelayInfoID(String relayInfoID) throws NotFoundException {
        logger.trace("Going to get a relay info whit relay info id.");
        Map<String, RelayInfo> relayInfoMap = DataPool.getRelayInfos();
        RelayInfo relayInfo = null;
        // Unlike removal, this leaves the relay in the map.
        if (relayInfoMap == null || ((relayInfo = relayInfoMap.get(relayInfoID)) == null)) {
            Exceptions.notFound(relayInfoID, "relay info is not found by");
        }
        logger.trace("Get relay info successfully.");
        return relayInfo;
    }

    public List<RelayInfo> getRelayInfosByUserSessionID(String userSessionID) {
        logger.trace("Going to get a relay info list with user session id.");
        Map<String, RelayInfo> relayInfoMap = DataPool.getRelayInfos();
        List<RelayInfo> relayInfoList = new ArrayList<RelayInfo>();
        // Walks every relay in the map, so the cost grows with the number of relays. Relays whose
        // session ID differs from the argument, including a null one, are left out.
        Iterator it = relayInfoMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            RelayInfo relayInfo = (RelayInfo) entry.getValue();
            if (userSessionID.equals(relayInfo.getSessionID())) {
                relayInfoList.add(relayInfo);
            }
        }
        logger.trace("Return relay info list.");
        return relayInfoList;
    }
    
    public Map<String, RelayInfo> getAllRelayInfo() {
        logger.trace("Get all port state.");
        // Returns the pool's own map, so changes made through it change the stored relays
        // directly.
        return DataPool.getRelayInfos();
    }

}
