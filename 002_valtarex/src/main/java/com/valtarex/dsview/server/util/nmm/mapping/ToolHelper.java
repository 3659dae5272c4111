package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.redirection.Redirection;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ToolHelper
    implements DSViewConstantsInterface
{
    private static final String TRACE_CONTEXT = "ToolHelper";

    /**
     * Create a session launch parameter map.
     * @param type the session type.
     * @param mode the session mode.
     * @param preemptionLevel the preemption level.
     * @param userName the DSView user name requesting the tool.
     * @param rights the DSView rights of the user requesting the tool.
     */
    public static Map createSessionLaunchParamMap(
        int type, int mode, int preemptionLevel, String userName, Rights rights)
    {
        Map sessionLaunchMap = new HashMap();

        String sMode = MappingConstantsHelper.getSessionLaunchMode(mode);
        String sType = MappingConstantsHelper.getSessionLaunchType(type);
        Integer preempt = new Integer(preemptionLevel);
        String szRights = "avctRightUser";
        // right 3: appliance administration, right 4: user management
        if (rights.hasRight(3) == true)
        {
            szRights = "avctRightControllerAdmin";
        }
        else if (rights.hasRight(4) == true)
        {
            szRights = "avctRightUserAdmin";
        } // end if

        sessionLaunchMap.put("AvctClassification", "avctToolSetup");
        sessionLaunchMap.put("avctToolSetup", "avctToolSetupPreAuth");
        sessionLaunchMap.put("avctToolSessionMode", sMode);
        sessionLaunchMap.put("avctToolSessionType", sType);
        sessionLaunchMap.put("avctToolSetupPreemption", preempt);
        sessionLaunchMap.put("avctToolSetupUser", userName);
        sessionLaunchMap.put("avctToolSetupRights", szRights);
        // The raw rights string is sent next to the coarse level so the appliance can check
        // individual rights itself.
        sessionLaunchMap.put("avctToolSetupApplianceRights", rights.getRightsString());

        return sessionLaunchMap;
    }

    /**
     * Convert a list of connection paths to a connection list. Each element of the returned
     * list is a map containing the connection type.
     * @param unit the unit.
     * @param connectionPaths the List of ConnectionPath items to convert.
     */
    @SuppressWarnings("unchecked")
    public static List convertConnections(Unit unit, List connectionPaths)
        throws NmmOperationException
    {
        ConnectionPath cp = null;
        ArrayList connectionList = new ArrayList();
        String type = null;

        // The returned list is in the same order as the given connection paths, one map per path.
        for (Iterator iter = connectionPaths.iterator(); iter.hasNext();)
        {
            Map connectionInfo = new HashMap();
            cp = (ConnectionPath)iter.next();

            // determine the type of the connection for sessions that can be launched
            type = TypeUtil.getConnectionTypeExternalValue(cp.getUserSideSegment().getType());

            // One connection type with no external value fails the whole conversion instead of
            // being skipped.
            if (type == null)
            {
                // The associated DSView connection type is not supported in the NMM.
                String szMsg =
                    "Unable to determine connection type for DSView connection type: " +
                        cp.getUserSideSegment().getType();
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            } // end if

            // determine the port name associated with the connection
            String.valueOf(cp.getUserSideSegment().getUserPort());

            // add the session information for this connection to the session map
            connectionInfo.put("AvctType", type);
            connectionList.add(connectionInfo);
        }

        return connectionList;
    }

    /**
     * Gets the redirection object from a session rquest map.
     * @param map the map to evaluate.
     */
    public static Redirection getRedirection(Map map)
        throws NmmOperationException
    {
        Redirection redir = (Redirection)
            MapHelper.getMapValueAsObject(map, Redirection.class, "avctToolRedirect");
        return redir;
    }

    /**
     * Gets the tool key from a session request map.
     * @param map the map to evaluate.
     */
    public static String getToolKey(Map map)
        throws NmmOperationException
    {
        return MapHelper.getMapValueAsString(map, "avctTool");
    }

    /**
     * Gets the user from a session request map.
     * @param map the map to evaluate.
     */
    public static String getUser(Map map)
        throws NmmOperationException
    {
        return MapHelper.getMapValueAsString(map, "AvctUser", "");
    }

    /**
     * Gets the preemption value from a session request map.
     * @param map the map to evaluate.
     */
    public static int getPreemption(Map map)
        throws NmmOperationException
    {
        int pre = MapHelper.getMapValueAsInteger(map, "AvctPreemptionLevel");
        return pre;
    }

    /**
     * Gets the session state flags from a session request map: bit 1 is set when the
     * session is not shareable, bit 2 when it is not stealthable.
     * @param map the map to evaluate.
     */
    public static int getSessionState(Map map)
        throws NmmOperationException
    {
        int state = 0;
        Boolean shareable =
            MapHelper.getMapValueAsBoolean(map, "avctSessionShareable", Boolean.TRUE);
        // An absent flag defaults to true, so the matching bit stays clear; a present false value
        // sets it. For example, a map with both flags false gives 3.
        if (!shareable)
        {
            state |= 1;
        }

        Boolean stealthable =
            MapHelper.getMapValueAsBoolean(map, "avctSessionStealthable", Boolean.TRUE);
        if (!stealthable)
        {
            state |= 2;
        }

        return state;
    }

    /**
     * Get the session type from a session request map.
     * @param unit the unit.
     * @param map the map to evaluate.
     */
    public static int getType(Unit unit, Map map)
        throws NmmOperationException
    {
        // get the connection type
        String szType = MapHelper.getMapValueAsString(map, "AvctType");

        TypeMapping tm = null;
        // A database error is treated as no table match, so the connection type utility is tried
        // next.
        try
        {
            tm = TypeMapping.findTypebyExternalValue(TypeMapping.SESSION_TYPE, szType, 0);
        }
        catch (SQLException sx)
        {
            // fall back to the connection type mapping below
            tm = null;
        }

        // map the type using the type mapping table
        int connType;
        if (tm != null)
        {
            connType = tm.getInternalValue();
        }
        else
        {
            // map the NMM connection type to a DSView connection type
            connType = TypeUtil.getConnectionTypeInternalValue(szType, unit);
        }

        // now map the connection type to a DSView session type
        int type = ToolAction.getSessionTypeByConnection(connType);
        // A negative result means the connection type maps to no session type.
        if (type < 0)
        {
            // The associated NMM connection type is not supported in DSView
            String szMsg =
                "Unable to determine session type associated with DSView connection type: " +
                    connType;
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        } // end if

        return type;
    }

    /**
     * Get the reply certificate from a session request map.
     * @param map the map to evaluate.
     */
    public static X509Certificate getReplyCertificate(Map map)
        throws NmmOperationException
    {
        X509Certificate cert =
            (X509Certificate)MapHelper.getMapValueAsObject(
                map, X509Certificate.class, "avctToolSetupReplyCert");
        return cert;
    }

    /**
     * Gets the reply key pair from a session request map.
     * @param map the map to evaluate.
     */
    public static KeyPair getReplyKeyPair(Map map)
        throws NmmOperationException
    {
        KeyPair pair =
            (KeyPair)MapHelper.getMapValueAsObject(map, KeyPair.class, "avctToolSetupReplyKeyPair");
        return pair;
    }

    /**
     * Gets whether a tool is supported by the NMM. A tool is supported if the NMM implements
     * ToolInterface and either the isToolSupportedByTarget method or the isToolSupported method
     * reports the tool as supported by the given unit. If the NMM implements neither method, all
     * tools are assumed to be supported. Any error results in the tool being reported as not
     * supported.
     * @param szToolType the tool type/command requested to be checked for support.
     * @param unit the Unit containing the NMM.
     * @param nmm the NMM containing the unit.
     */
    public static boolean isToolSupportedByNmm(String szToolType, Unit unit, Nmm nmm)
    {
        ToolInterface ti = NmmInterfaceHelper.getToolInterface(nmm);
        if (ti == null)
        {
            // The NMM doesn't support the ToolInterface.
            return false;
        }

        try
        {
            // isToolSupportedByTarget takes precedence; the unit is passed as both controller and
            // target.
            if (NmmInterfaceHelper.isMethodSupported(nmm, "ToolInterface", "isToolSupportedByTarget"))
            {
                Map controllerMap = NmmConnectionPathHelper.getControllerMap(nmm, unit, unit);
                Map targetMap = NmmConnectionPathHelper.getTargetMap(nmm, unit, unit);
                boolean bIsToolSupported =
                    ti.isToolSupportedByTarget(szToolType, controllerMap, targetMap, new HashMap());
                return bIsToolSupported;
            }
            else if (NmmInterfaceHelper.isMethodSupported(nmm, "ToolInterface", "isToolSupported"))
            {
                Map unitInfoMap = new NmmUnitInfo(nmm, unit).getData();
                boolean bIsToolSupported = ti.isToolSupported(szToolType, unitInfoMap);
                return bIsToolSupported;
            }
            else
            {
                // NMM does not implement either isToolSupportedByTarget or isToolSupported. In
                // this case, it is assumed that it supports all tools.
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
    }
}
