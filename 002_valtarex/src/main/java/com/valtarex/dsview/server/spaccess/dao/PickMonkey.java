/*
 * Picks ports for one client, one per entry of a flag array where true asks for SSL. It counts the
 * SSL and normal slots requested. It then scans the DataPool port states and sorts usable ones
 * into idle, normal and SSL lists, with the idle list ordered oldest-stopped first. Normal slots
 * are filled first, taking idle ports only when normal ports fall short. SSL slots then choose
 * from SSL ports plus whatever idle ports remain. The two results are merged back into request
 * order. The counts and lists are only ever added to, so a second pickPorts call on one instance
 * builds on the first call's values.
 */
package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.constants.Security;
import com.valtarex.dsview.server.spaccess.exception.Exceptions;
import com.valtarex.dsview.server.spaccess.exception.NoEnoughPortExcepion;
import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.utils.Logger;
import com.valtarex.dsview.server.spaccess.utils.ProxyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PickMonkey implements DAO {
    static Logger logger = Logger.getLogger(PickMonkey.class);

    private PolicyFactory pf;

    private List<PortState> idleList;
    private List<PortState> sslList;
    private List<PortState> normalList;

    private int normalSize;
    private int sslSize;

    PickMonkey(PolicyFactory pf) {
        idleList = new LinkedList<PortState>();
        sslList = new LinkedList<PortState>();
        normalList = new LinkedList<PortState>();
        normalSize = 0;
        sslSize = 0;
        this.pf = pf;
    }

    private void dividePortsFromDB(String clientIp) {
        Map<String, PortState> portStateMap = DataPool.getPortStates();
        Iterator<PortState> it = portStateMap.values().iterator();
        int maxUseCount = ProxyInfo.getMaxUsers();
        while (it.hasNext()) {
            PortState portState = it.next();
            // Skips ports whose allocated count has reached ProxyInfo.getMaxUsers, and ports whose
            // sessions map already has this client IP as a key.
            if (portState.getAllocated_num() < maxUseCount) {
                if (portState.getSessions() != null
                        && portState.getSessions().containsKey(clientIp)) {
                    continue;
                }
            } else {
                continue;
            }
            // With no default branch, a port whose isHttps value is none of the three codes goes
            // into no list.
            switch (portState.getIsHttps()) {
            case Security.NOTUSED:
                idleList.add(portState);
                break;
            case Security.NORMAL:
                normalList.add(portState);
                break;
            case Security.SSL:
                sslList.add(portState);
                break;
            }
        }
        // Sorting by last stop time puts the longest-stopped idle port at the front, where
        // pickPortsFromIdleList takes from.
        Collections.sort(idleList, new LastStopTimeComparator());
    }

    private void setSizes(boolean[] isHttpsList) {
        for (boolean ssl : isHttpsList) {
            if (ssl) {
                ++sslSize;
            } else {
                ++normalSize;
            }
        }

    }

    public String[] pickPorts(String clientIp, boolean[] isHttpsList) throws NoEnoughPortExcepion {
        setSizes(isHttpsList);
        dividePortsFromDB(clientIp);
        // This only checks total capacity. For example, 3 SSL ports, no idle ports and a request
        // for 2 normal slots passes here, but then fails inside pickNormalPorts.
        if (idleList.size() + sslList.size() + normalList.size() < sslSize + normalSize) {
            throw new NoEnoughPortExcepion();
        }
        // Normal ports are picked first because pickPortsFromIdleList removes idle ports, and
        // pickSSLports must see only the idle ports left over.
        String[] normals = pickNormalPorts();
        String[] ssl = pickSSLports();
        return combinePorts(normals, ssl, isHttpsList);
    }

    private String[] combinePorts(String[] normals, String[] ssl, boolean[] isHttpsList) {
        // Walks the flags in order and takes the next SSL or normal port for each; flags
        // {true,false,true} with ssl {a,b} and normals {c} give {a,c,b}.
        String[] ports = new String[isHttpsList.length];
        int indexNor = 0;
        int indexSSL = 0;
        for (int i = 0; i < ports.length; ++i) {
            if (isHttpsList[i]) {
                ports[i] = ssl[indexSSL++];
            } else {
                ports[i] = normals[indexNor++];
            }
        }
        return ports;
    }

    private String[] pickSSLports() throws NoEnoughPortExcepion {
        List<PortState> list = new LinkedList<PortState>(sslList);
        list.addAll(idleList);
        // The combined list is SSL ports followed by the idle ports not already taken for normal
        // slots.
        if (list.size() < sslSize) {
            Exceptions.noEnoughPort();
        }
        // The policy receives that combined list and chooses sslSize ports from it.
        return pf.createPolicy().choose(list, sslSize);
    }

    private String[] pickNormalPorts() throws NoEnoughPortExcepion {
        // Normal slots may use only normal and idle ports, never SSL ones.
        if (idleList.size() + normalList.size() < normalSize) {
            Exceptions.noEnoughPort();
        }
        // When normal ports are short, all of them are used and the gap comes from idle ports; for
        // example, 3 normal slots with 1 normal port take 2 idle ports, then that 1 normal port.
        if (normalList.size() < normalSize) {
            List<String> picked = new ArrayList<String>(normalSize);
            picked.addAll(pickPortsFromIdleList(normalSize - normalList.size()));
            for (int i = 0; i < normalList.size(); ++i) {
                picked.add(normalList.get(i).getPort());
            }
            return picked.toArray(new String[picked.size()]);
        } else {
            return pf.createPolicy().choose(normalList, normalSize);
        }
    }

    private List<String> pickPortsFromIdleList(int portNum) {
        List<String> picked = new ArrayList<String>(portNum);
        for (int i = 0; i < portNum; ++i) {
            // remove(0) takes the oldest-stopped idle port and drops it from idleList, so SSL
            // picking cannot hand it out again.
            picked.add(idleList.remove(0).getPort());
        }
        return picked;
    }

}
