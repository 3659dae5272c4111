/*
 * Sends a graceful IPMI chassis shutdown to a managed target device on behalf of the client
 * session's user. isSupported and executeOperation apply the same gates: managed target device, a
 * user for the session, the right checked in isSupportedByUser, an IPMI connection, and an NMM
 * exposing the "Ipmi" feature. isSupported folds these into one boolean, while executeOperation
 * reports through AvctStatus which gate failed first. softShutDownTargetDevice then walks the
 * unit's connections and their paths, sending the request and calling logEvent for each path whose
 * feature interface is available.
 */
package com.valtarex.dsview.server.util.operations.unit;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.api.OperationSupport;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.operations.OperationsInterface;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IpmiSoftShutDownOperation extends BasicUnitOperation implements OperationsInterface, DSViewConstantsInterface
{
    private static final String TRACE_CONTEXT = "IpmiSoftShutDownOperation";

    public IpmiSoftShutDownOperation(Nmm nmm, Unit unit, String szClientSessionId)
    {
        super(nmm, unit, szClientSessionId);
    }

    /*
     * @see com.valtarex.dsview.server.util.operations.OperationsInterface#isSupported()
     */
    public boolean isSupported()
    {
        try
        {
            // Controllers and unmanaged units are rejected before any user, right or connection
            // lookups run; a SQLException from these unit-type checks is caught below and becomes
            // false.
            if (!m_unit.isTargetDevice() || m_unit.isUnManaged())
                return false;
            
            return isSupportedByTargetDevice(m_unit);
        }
        catch (SQLException sqle)
        {
            return false;
        }
    }

    /*
     * @see com.valtarex.dsview.server.util.operations.OperationsInterface#executeOperation(java.lang.Object)
     */
    public Map executeOperation(Object oInputData)
    {
        // Every result map carries AvctClassification, and each return below adds exactly one
        // AvctStatus value, so the order of the checks decides which status a caller sees when
        // several would fail.
        Map mapResults = new HashMap();
        mapResults.put("AvctClassification", "avctOperationStatus");
        
        // check if this is a valid user
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        // When getUser returns null, no rights or unit checks run at all.
        if (user == null)
        {
            mapResults.put("AvctStatus", "avctInvalidUser");
            return mapResults;
        }
        
        // check if the operation is supported by the user
        if (!isSupportedByUser(user))
        {
            mapResults.put("AvctStatus", "avctInsufficientRights");
            return mapResults;        
        }
        
        try
        {
            // The rights check has already run at this point, unlike in isSupported, so a user
            // without the right on a controller gets avctInsufficientRights rather than
            // avctNotSupported.
            if (!m_unit.isTargetDevice() || m_unit.isUnManaged())
            {
                mapResults.put("AvctStatus", "avctNotSupported");
                return mapResults;        
            }
            else
            {
                // Only the unit's own NMM is examined here; the per-path feature lookup happens
                // later in softShutDownTargetDevice, so passing this check does not by itself mean
                // a request will be sent.
                if (!isSupportedByTargetDeviceNmm(m_unit))
                {
                    mapResults.put("AvctStatus", "avctNotSupported");
                    return mapResults;        
                }            
                
                // connection type 5 is IPMI
                if (!OperationSupport.hasAtLeastOneConn(m_nmm, m_unit, 5))
                {
                    mapResults.put("AvctStatus", "avctNoIpmiConnection");        
                    return mapResults;        
                }

                // A true result means a shutdown request was sent on at least one path.
                // softShutDownTargetDevice returns false when no path exposed the IPMI feature.
                boolean bResult = softShutDownTargetDevice(m_unit);
                mapResults.put("AvctStatus", bResult ? "avctSuccess" : "avctFailure");
                return mapResults;
            }
        }
        catch (SQLException sqle)
        {
            // A database error from the unit-type checks is reported as not supported rather than
            // as a failure; softShutDownTargetDevice catches its own SQLException and returns
            // false instead.
            mapResults.put("AvctStatus", "avctNotSupported");
            return mapResults;
        }
    }
 
    /*
     * @see com.valtarex.dsview.server.util.operations.OperationsInterface#getData()
     */
    public Map getData()
    {
        Map mapData = new HashMap();
        mapData.put("AvctClassification", "avctOperation");
        mapData.put("AvctOperationClassification", "avctOperationData");
        mapData.put("AvctOperationId", "avctIpmiSoftShutdown");
        // The display name comes from a fixed operation index, and the identifier above is a fixed
        // string, so getData needs no input data and no user.
        mapData.put("AvctOperationName", Operation.getDisplayName(18));
        mapData.put("AvctSessionId", m_szClientSessionId);
                
        return mapData;
    }
    
    public void logEvent()
    {
        AuditEvent event = AuditEvent.EVENT_UNIT_GRACEFUL_SHUTDOWN;
        // Audit entries are written only when the session still maps to a user; otherwise logEvent
        // returns without recording anything.
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        if (user != null)
        {                           
            try
            {
                // Any exception from the audit write is caught and reported at info level, so a
                // failed audit never changes the operation's reported result.
                AuditLogService.log(user.getActiveDomain(), event, m_unit, user.getName(), new String[]
                    { m_unit.getName() });
            }
            catch (Exception sqle)
            {
                String szMsg = "Unable to log event after executing operation on unit: " + m_unit.getName();
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);     
            }
        }                 
    }
    
    /*
     * Is soft shut down supported by the target device?
     * 
     * @param unit the target device.
     */
    public boolean isSupportedByTargetDevice(Unit unit)
    {
        // check the user, the IPMI connection and the NMM
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        // The user lookup comes first, so with no user none of the connection, rights or NMM
        // lookups run.
        if (user != null && OperationSupport.hasAtLeastOneConn(m_nmm, unit, 5) && isSupportedByUser(user) && isSupportedByTargetDeviceNmm(unit))
            return true;
        
        return false;
    }
    
    public boolean isSupportedByTargetDeviceNmm(Unit unit)
    {
        // Uses the unit's own NMM rather than m_nmm, and only checks that an Ipmi feature
        // interface exists.
        Nmm nmm = unit.getNmm();
        if (nmm == null)
            return false;
            
        IpmiFeatureInterface ifi = (IpmiFeatureInterface)nmm.getFeatureInterface("Ipmi");
        if (ifi == null)
            return false;
        
        return true;     
    }
    
    /*
     * Is IPMI Soft Shut Down supported by the user?
     * 
     * @param user the user.
     * 
     */
    private boolean isSupportedByUser(User user)
    {
        try
        {                    
            // right 6 is the power control right
            boolean bHasPower = user.getTargetRights(m_unit).hasRight(6);
            return bHasPower;
        }
        catch (SQLException sqle)
        {
            // A database error while reading target rights is treated as lacking the right, after
            // an info message.
            String szMsg = "Unable to determine whether the user has the right to control power on unit: " + m_unit.getName();
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);            
            return false;
        }
    }
    
    @SuppressWarnings("unchecked")
    private boolean softShutDownTargetDevice(Unit unit)
    {
        try
        {
            // Collects every connection whose target side is this unit, passing the unit's oid as
            // a Long parameter to the where clause.
            List listConn = UnitConnection.findAll("m_lTargetSideUnitId = ?", new Object[] { new Long(unit.getOid()) });
            boolean bSent = false;
            
            // Each IPMI connection can have several paths, and every path with the feature gets
            // its own chassisControl call, so one execution may send several requests and write
            // several audit entries; bSent only records whether at least one was sent.
            for (Iterator iterConn = listConn.iterator(); iterConn.hasNext();)
            {
                UnitConnection ucToTarget = (UnitConnection) iterConn.next();

                int nConnType = ucToTarget.getType();
                if (nConnType == 5)
                {
                    List list = ConnectionPathHelper.getConnectionPathsToEndPoint(ucToTarget);
                    for (Iterator iterConnPath = list.iterator(); iterConnPath.hasNext();)
                    {
                        ConnectionPath cp = (ConnectionPath) iterConnPath.next();
                        // A null interface just skips that path; the remaining paths and
                        // connections are still tried.
                        IpmiFeatureInterface ifi = (IpmiFeatureInterface) ConnectionPathHelper.getFeatureInterface(cp, "Ipmi");
                        if (ifi != null)
                        {                         
                            // chassis control 5 requests the soft shutdown
                            ifi.chassisControl(ucToTarget, 5);
                            bSent = true;
                            logEvent();
                        }
                    }
                } 
            }
            // Reached also when there are no type 5 connections or no path had the feature; both
            // cases report failure because no request was sent.
            return bSent;         
        }
        catch (SQLException sqle)
        {
            String szMsg = "Unable to get IPMI connection information";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);            
            return false;            
        }
        catch (NmmOperationException noe)
        {
            // An NmmOperationException on any path ends the loop at once and returns false, even
            // when an earlier path already sent the request.
            String szMsg = "Unable to get IPMI feature interface from NMM";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);            
            return false;            
        }        
    }
}
