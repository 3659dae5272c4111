/*
 * Stores, removes and looks up blocked-port records in the shared DataPool map, keyed by a
 * generated ID. Adding builds the record through TableFactory and inserts it with put. While put
 * reports an entry already under that key, it puts the old entry back and retries with a fresh ID.
 * Removal returns the removed record, or null when the ID is absent. Lookup sends a missing ID or
 * a null map to Exceptions.notFound. Every method reads the map from DataPool, so DataPool.init
 * must have run first.
 */
package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.exception.CannotAddException;
import com.valtarex.dsview.server.spaccess.exception.Exceptions;
import com.valtarex.dsview.server.spaccess.exception.NotFoundException;
import com.valtarex.dsview.server.spaccess.model.BlockedPort;
import com.valtarex.dsview.server.spaccess.model.TableFactory;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.util.Arrays;
import java.util.Map;

/**
 * <p>
 * This thread safe class is the only one data provider that store the blocked
 * ports.
 * </p>
 * 
 */
public class BlockedPortDAO implements DAO {
    static Logger logger = Logger.getLogger(BlockedPortDAO.class);

    BlockedPortDAO() {

    }

    public BlockedPort addBlockedPort(String[] ports, long expireTime, String clientIp, long userOid,
            String userName, boolean[] isSSL, int sessionTimeOut) throws CannotAddException {
        logger.trace("Going to add a new blocked port.");
        String newBlockedID = clientIp.replaceAll("\\.", "") + userOid + System.currentTimeMillis()
                + IDFactory.createBlockedID();
        BlockedPort newBlockedPort = TableFactory.createBlockedPort(newBlockedID, ports, expireTime,
                clientIp, userName, isSSL, sessionTimeOut);

        Map<String, BlockedPort> blockedPortMap = DataPool.getBlockedPorts();
        // put returns the entry it replaced, so a non-null result means the generated ID was
        // already taken and that record has just been overwritten.
        BlockedPort preBlockedPort = blockedPortMap.put(newBlockedID, newBlockedPort);
        int cycleTimes = 0;
        int maxCycleTimes = 100;
        while (preBlockedPort != null) {
            logger.trace("There exist a blocked port, recreate one.");
            // Restores the overwritten record under its own ID before retrying, so an existing
            // blocked port is not lost.
            blockedPortMap.put(preBlockedPort.getBlockedID(), preBlockedPort);
            newBlockedID = clientIp.replaceAll("\\.", "") + userOid + System.currentTimeMillis()
                    + IDFactory.createBlockedID();
            newBlockedPort = TableFactory.createBlockedPort(newBlockedID, ports, expireTime, clientIp,
                    userName, isSSL, sessionTimeOut);
            preBlockedPort = blockedPortMap.put(newBlockedID, newBlockedPort);
            // After 100 colliding attempts it stops retrying by calling Exceptions.cannotAdd with
            // the request details.
            if (++cycleTimes == maxCycleTimes) {
                Exceptions.cannotAdd("Can not add a new blocked port with clientIP=" + clientIp
                        + ",userName" + userName + ",ports=" + Arrays.toString(ports) + ",isSSL="
                        + Arrays.toString(isSSL));
            }
        }
        logger.trace("Add success, return it.");
        return newBlockedPort;
    }

    public BlockedPort removeBlockedPort(String blockedPortID) {
        logger.trace("Going to remove a blocked port.");
        Map<String, BlockedPort> blockedPortMap = DataPool.getBlockedPorts();
        // An unknown ID is not an error here; remove returns null and the caller gets null.
        BlockedPort blockedPort = blockedPortMap.remove(blockedPortID);
        logger.trace("Remove success.");
        return blockedPort;
    }

    public BlockedPort getBlockedPortByBlockedPortID(String blockedPortID) throws NotFoundException {
        logger.trace("Get blocked port by blocked porr id.");
        Map<String, BlockedPort> blockedPortMap = DataPool.getBlockedPorts();
        // A null map or an absent key both go to Exceptions.notFound.
        if (blockedPortMap == null || !blockedPortMap.containsKey(blockedPortID)) {
            Exceptions.notFound(blockedPortID, "blocked port is not found by");
        }
        return blockedPortMap.get(blockedPortID);
    }

}
