/*
 * Serves the UMG session API by checking addresses, mapping a client IP to the server recorded for
 * it, and passing session reservation requests and confirmations to UmgProxyService. Both
 * reservation calls fail with code 1021 unless the UMG proxy server has started. A static
 * ConcurrentHashMap from client IP to ClientServerIPVO is shared by every instance and by
 * UMGClientServerHouseKeeper, which prunes old entries from another thread. doSession follows unit
 * connections from a target to its appliance and adds that appliance's status as a hint.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.UMGSPSessionService;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.proxy.UmgProxyServer;
import com.valtarex.dsview.server.service.proxy.UmgProxyService;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UMGSPSessionServiceImpl implements UMGSPSessionService
{

    private NmmApi m_nmmApi;

    /**
     * Static and concurrent because request threads read it while the housekeeper thread removes
     * entries.
     */
    private static Map<String, ClientServerIPVO> clientServerMap = new ConcurrentHashMap<String, ClientServerIPVO>();

    public UMGSPSessionServiceImpl(NmmApi nmmApi)
    {
        m_nmmApi = nmmApi;
    }

    public boolean isProxied(String clientIP, String targetIP)
            throws DSViewException
    {
        try
        {
            // only validates both addresses
            InetAddress.getByName(clientIP);
            InetAddress.getByName(targetIP);

            // Once both addresses resolve, the result is false; any address that fails to resolve
            // raises DSViewException instead.
            return false;
        }
        catch (UnknownHostException ex)
        {
            Logger.getLogger(UMGSPSessionServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw new DSViewException("IP is not correct.");
        }
    }

    public String getDsviewIP(String clientIP)
            throws DSViewException
    {
        if (clientServerMap.containsKey(clientIP))
        {
            ClientServerIPVO vo = clientServerMap.get(clientIP);
            return vo.getServerIP();
        }
        else
        {
            // A client IP that was never added, or has already been pruned, produces error code
            // 1001.
            throw new DSViewException("No this client IP store in table.", 1001);
        }

    }

    public Map requestSesssionReservation(Map reservationMap)
            throws DSViewException
    {
        if (!UmgProxyServer.isStarted())
            throw new DSViewException("UMG proxy server not started.", 1021);

        boolean[] isHttpsList = (boolean[]) reservationMap.get("isHttpsList");
        String timeLimit = (String) reservationMap.get("timeLimit");
        String clientIp = (String) reservationMap.get("clientIp");
        String user = (String) reservationMap.get("dsviewUser");
        long userOid;
        try
        {
            // Only SQLException is turned into DSViewException 1021 here.
            userOid = User.findByName(user).getOid();
        }
        catch (SQLException e)
        {
            throw new DSViewException("Can't find this user:" + user + " in DB.", 1021);
        }
        Integer sessionTimeOut = (Integer) reservationMap.get("umgInactivity");
        // timeLimit is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException rather than DSViewException.
        Map returnMap = UmgProxyService.requestSessionReservation(clientIp, userOid, user, Integer.parseInt(timeLimit),
                isHttpsList, sessionTimeOut);
        return returnMap;
    }

    public boolean confirmSesssionReservation(Map reservationMap)
            throws DSViewException
    {
        if (!UmgProxyServer.isStarted())
            throw new DSViewException("UMG proxy server not started.",
                    1021);
        // get UMG info
        String reservationId = (String) reservationMap.get("reservationId");
        String umgIp = (String) reservationMap.get("umgIP");
        int[] umgPorts = (int[]) reservationMap.get("umgLocalPortList");

        Unit umg = null;
        boolean isConfirm = false;
        try
        {
            umg = Unit.findByIpAddress(umgIp);
            if (umg == null)
            {
                // This exception passes through the catch block below, because that block only
                // handles SQLException.
                throw new DSViewException("Can't find this umg by ip.", 1021);
            }
            // The UMG unit's stored X.509 certificate is passed along with the reservation id,
            // address and local ports.
            isConfirm = UmgProxyService.confirmSessionReservation(reservationId, umgIp, umgPorts, umg.getCertificate().getX509Certificate());
        }
        catch (SQLException ex)
        {
            Logger.getLogger(UMGSPSessionServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw new DSViewException("DB error when access umg certificate.", 1021);
        }
        
        return isConfirm;
    }

    public static void addClientServerIP(String clientIP, ClientServerIPVO vo)
    {
        // The first entry for a client IP stays in place, and later calls with the same IP do not
        // replace it. An entry stays until removeClientServerIP runs or the housekeeper prunes it.
        if (!clientServerMap.containsKey(clientIP))
        {
            clientServerMap.put(clientIP, vo);
        }
    }

    public static void removeClientServerIP(String clientIP)
    {
        clientServerMap.remove(clientIP);
    }

    public static Map<String, ClientServerIPVO> getClientServerMap()
    {
        // Returns the map itself, so callers can change the shared state.
        return clientServerMap;
    }

    public static void doSession(Unit target, Nmm nmm)
            throws SQLException, NmmOperationException
    {
        Unit appliance = null;
        appliance = Unit.find(target.getOid());
        boolean flag = true;
        // get the appliance for the specified target
        do
        {
            // Each pass moves from a non-appliance unit to the user-side unit of its connection,
            // and the loop stops once an appliance is reached. For example, a target connected to
            // an intermediate unit that is connected to an appliance takes two steps. A target
            // that is already an appliance ends the loop on the first pass.
            if (!appliance.isAppliance())
            {
                UnitConnection uc = UnitConnection.findByTargetSideUnit(appliance);
                appliance = uc.getUserSideUnit();
            }
            if (appliance.isAppliance())
            {
                flag = false;
            }
        }
        while (flag);

        // add to hint table
        StatusFeatureInterface statusFeature = (StatusFeatureInterface) nmm.getFeatureInterface("Status");
        // The appliance's status comes from the "Status" feature interface and is added to the
        // hint table.
        UnitStatus unitStatus = statusFeature.getStatusInformation(appliance);
        UnitStatusService.addHint(unitStatus);
    }
}
