/*
 * Prepares remote sessions for an NMM add-on. It gathers the thread user's name, preemption level
 * and rights, client network data and unit descriptions into maps, hands them to the add-on's
 * ToolInterface.performToolSetup, then validates the reply and converts it into a SessionInfo.
 * There are two launchSession entry points: one works from a connection path, the other from an
 * oid that names either a unit or a unit connection, and a unit connection re-enters through the
 * NMM's SessionLaunch feature. validateResult reduces each reply to a status, with 256 as the
 * catch-all, and checkLaunchSessionResult maps that status to a session-info kind.
 * validateChannels must pass before determineChannels reads ports. Working instances come from
 * createFeature, which binds the NMM, and every database lookup shares the static transaction
 * manager.
 */
package com.valtarex.dsview.server.nmms.sessionlaunch;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionInfo;
import com.valtarex.dsview.server.service.nmm.SessionLaunchFeatureInterface;
import com.valtarex.dsview.server.service.proxy.ProxyService;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.LocalIP;
import com.valtarex.dsview.server.util.nmm.DSViewNmmAddonContextFactory;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MappingConstantsHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.nmm.mapping.ToolHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;
import com.google.inject.Inject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class AddOnSessionLaunchSupport implements
        SessionLaunchFeatureInterface,
        DSViewConstantsInterface
{
    /**
     * Static and shared by all instances. Every unit, path, connection and type-mapping lookup in
     * this class runs through it, so it must be injected before any launch call.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Tag passed to Trace and DebugHelper so each log line from this class carries the simple
     * class name.
     */
    private static final String TRACE_CONTEXT =
                                    AddOnSessionLaunchSupport.class.getSimpleName();

    /**
     * The NMM this feature serves. Its "uniqueId" is compared with each unit's NMMs to decide
     * which controller belongs to this feature, and it supplies the Tool interface and the
     * SessionLaunch feature.
     */
    private Nmm m_Nmm;

    /**
     * Leaves m_Nmm null, so any method that reaches the NMM needs an instance built by
     * createFeature.
     */
    public AddOnSessionLaunchSupport()
    {
    }

    /**
     * Only createFeature calls this, after checking that the NMM offers the AddOn feature and the
     * Tool interface.
     */
    private AddOnSessionLaunchSupport(Nmm nmm)
    {
        m_Nmm = nmm;
    }

    /**
     * Only traces the call. The nmm and element arguments are not stored, so m_Nmm stays whatever
     * the constructor set.
     */
    @Override
    public void init(Nmm nmm, Element interfaceElement)
                                      throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    /**
     * Launches through an explicit connection path. The thread user's preemption level, name and
     * rights on the user-side unit feed the parameter map. The client and controller addresses
     * decide ClientAddress and ProxyMode, and target rights and the external sub-tool type are
     * added next. Controller and target maps from the path then go to performToolSetup, and the
     * reply is validated and converted. Database and host-name failures are shown as errors and
     * rethrown wrapped in NmmOperationException.
     */
    @Override
    public SessionInfo launchSession(ConnectionPath connectionPath,
                                        int nMode, int nType,
                                        int nSubToolType)
        throws NmmOperationException
    {
        SessionInfo sessionInfo = null;

        String userName = null;
        Rights rights = null;
        // Default only; it is overwritten from the thread user before use.
        int preemptionLevel = 1;
        // Kept apart from nType because checkLaunchSessionResult may replace the type with the one
        // reported in the reply when nType is 0.
        int type = nType;

        Trace.logInfo(TRACE_CONTEXT, "launchSession()");
        
        try
        {
        	 User user = User.getThreadUser();
             preemptionLevel = user.getEffectivePreemptionLevel();
             userName = user.getName();
             // These rights are taken for the path's user-side unit; rights for the target-side
             // unit are added separately further down.
             rights = User.getThreadUser().getTargetRights( connectionPath.getUserSideUnit(transaction) );
             
             ToolInterface addOnTool =
                     NmmInterfaceHelper.getToolInterface(m_Nmm);
             
             // Without the add-on's Tool interface no setup can be requested, so the launch fails
             // before any map is built.
             if(addOnTool == null)
             {
                 String szMsg = "Unable to get Tool Interface";

                 DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);
                 throw new NmmOperationException(szMsg);
             }
             Map paramMap = ToolHelper.createSessionLaunchParamMap(nType,
            		 nMode, preemptionLevel, userName, rights);
             
             // The address used for the proxy decision belongs to the controller unit this NMM
             // manages. That unit can differ from the path's first controller when the first
             // controller belongs to another NMM.
             Unit targetUnit = getTopLevelControllerUnit(connectionPath, transaction);
             InetAddress targetAddr = InetAddress.getByName(targetUnit.getIpAddress());
             // Without client information in the add-on context, ClientAddress and ProxyMode are
             // left out of the map entirely.
             if (DSViewNmmAddonContextFactory.getInstance().getNmmAddonContext().getClientInfo() != null) {
               InetAddress clientAddress = DSViewNmmAddonContextFactory.getInstance().getNmmAddonContext().getClientInfo().getClientAddress();
               boolean shouldProxy = ProxyService.shouldProxy(clientAddress, targetAddr);
               // There are three outcomes. A loopback client that is not proxied gets the server's
               // own local IP, and a remote client that is not proxied gets its own address. A
               // proxied client gets a comma-separated list of this host's IPv4 addresses.
               // Example: a remote client with shouldProxy false yields ClientAddress set to the
               // client's address and ProxyMode false.
               if ((clientAddress.isLoopbackAddress()) && (!shouldProxy))
               {
                 paramMap.put("ClientAddress", LocalIP.ipAddress().getHostAddress());
                 paramMap.put("ProxyMode", Boolean.valueOf(shouldProxy));
               } else if (!shouldProxy) {
                 paramMap.put("ClientAddress", clientAddress.getHostAddress());
                 paramMap.put("ProxyMode", Boolean.valueOf(shouldProxy));
               } else if (shouldProxy) {
                 // getAllLocalHostIP returns null when host lookup fails, and that null is then
                 // stored as ClientAddress.
                 paramMap.put("ClientAddress", getAllLocalHostIP());
                 paramMap.put("ProxyMode", Boolean.valueOf(shouldProxy));
               }
             }

             // Looked up again from the path. Target rights are added only when both the unit and
             // its rights are present.
             Unit target = connectionPath.getTargetSideUnit(transaction);

             if (target != null)
             {
                 Rights targetRights = user.getTargetRights(target);
                 if (targetRights != null)
                 {
                     paramMap.put("avctToolSetupTargetRights",
                                  targetRights.getRightsString());
                 }
             }


             // Maps the internal sub-tool number to its external value in the TOOL_TYPE category.
             // When no mapping exists, the subToolType key is simply omitted.
             TypeMapping toolType = TypeMapping.findTypebyInternalValue(transaction,
                  TypeMapping.TOOL_TYPE, nSubToolType);
             if ( toolType != null )
             	paramMap.put("subToolType", toolType.getExternalValue());
             
             Map controllerMap =
            		 NmmConnectionPathHelper.getControllerMap(m_Nmm, connectionPath);
             Map targetMap =
                 NmmConnectionPathHelper.getTargetMap(m_Nmm, connectionPath);
             // performToolSetup receives the controller and target descriptions from the path plus
             // the parameters collected above, and its reply map drives everything that follows.
             Map resultMap =
                 addOnTool.performToolSetup(controllerMap, targetMap, paramMap);
             // Reduces the reply to one status. Any malformed reply comes back as 256, which
             // checkLaunchSessionResult turns into a failed session info with code 5.
             int result = validateResult(resultMap, nType);
             Trace.logInfo(TRACE_CONTEXT, "Validated tool setup with result: " + result);
             // The controller is resolved again here so the session info records the controller
             // unit this NMM manages.
             sessionInfo = checkLaunchSessionResult(resultMap, getTopLevelControllerUnit(connectionPath, transaction), 
            		 type, nType, sessionInfo, result);
             return sessionInfo;
        }
        catch (SQLException sqle)
        {

            String szMsg =
                "Unable to access DSView database to launch session";

            DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);
            throw new NmmOperationException(szMsg, sqle);

        }
        catch (UnknownHostException ukhst)
        {
            String szMsg =
                "Unknown Host";

            DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);
            throw new NmmOperationException(szMsg, ukhst);

        }
    }

    /**
     * Returns the local host name, or an empty string when the lookup throws anything.
     */
    private String getLocalHostName(){
      String hostName = "";
      try{
        InetAddress addr = InetAddress.getLocalHost();
        hostName = addr.getHostName();
      }catch(Exception e){

      }
      return hostName;
    }


    /**
     * Builds a comma-separated list of this host's IPv4 addresses, skipping IPv6 ones. Example: a
     * host name resolving to IPv4 address A, one IPv6 address and IPv4 address B gives "A,B".
     * Returns null when resolution fails or yields no addresses, and an empty string when only
     * IPv6 addresses exist.
     */
    private String getAllLocalHostIP(){
      StringBuffer sb = new StringBuffer();
      String hostName = getLocalHostName();
      InetAddress[] addrs = null;
      try{
        addrs = InetAddress.getAllByName(hostName);
        if(addrs.length <= 0) return null;

        for(int i =0; i < addrs.length; i++){
            if(addrs[i] instanceof Inet4Address){  //only for ipv4
                // A comma goes before every address except the first, so the list has no leading
                // or trailing separator.
                if(sb.length() > 0)
                  sb.append(",");
                sb.append(addrs[i].getHostAddress());
            }
        }
      }catch(UnknownHostException ex){
        // The failure is logged and reported to the caller as null rather than thrown.
        Logger.getLogger(AddOnSessionLaunchSupport.class.getName()).log(Level.SEVERE, null, ex);
        return null;
      }
      return sb.toString();
    }

    /**
     * Chooses the controller unit that belongs to this NMM for a path. It starts from the path's
     * first controller and moves to a user-side unit managed by this NMM when a connection path to
     * that controller has one. If the resulting unit lists this NMM it is returned; otherwise the
     * same search repeats from the path's target-side unit.
     */
    private Unit getTopLevelControllerUnit(ConnectionPath cp, TransactionManager tzm)
       throws SQLException
    {
        // Index 0 is the first controller on the path, where the search begins.
        Unit cu = cp.getControllerUnit(0);
        Unit tmpCu = getTopLevelControllerUnit(cu, tzm);
        // A null result means no path to that unit is managed by this NMM, so the first controller
        // stays the candidate.
        if (tmpCu != null)
            cu = tmpCu;
        Nmm[] nmms = cu.getNmms();
        // The null check tolerates units without NMMs. Matching compares the "uniqueId"
        // identifiers as strings.
        for (int i = 0; nmms != null && i < nmms.length; i++)
        {
            Nmm nmm = nmms[i];
            if (nmm.getId("uniqueId").equals(m_Nmm.getId("uniqueId")))
            {
                return cu;
            }
        }

        /*
         * The controller is not managed by this NMM, so look from the target side unit instead.
         */
        Unit targetUnit = cp.getTargetSideUnit(tzm);
        // When no path to the target side unit is managed by this NMM, the first controller is
        // kept.
        Unit tmpTarget = getTopLevelControllerUnit(targetUnit, tzm);
        return (tmpTarget != null) ? tmpTarget : cu;
    }

    /*
     * Finds the user side unit managed by this NMM on a path to the given unit.
     * returns:
     * the given unit if no connection path leads to it
     * OR
     * the user side Unit managed by this NMM
     * OR
     * null if no user side unit on these paths is managed by this NMM
     */
    private Unit getTopLevelControllerUnit(Unit targetUnit, TransactionManager tzm)
       throws SQLException
    {
        // Every connection path ending at the unit is examined in list order, and the first whose
        // user-side unit lists this NMM wins. With several matching paths, the earliest one
        // decides.
        List connectionPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(tzm, targetUnit);

        // An empty list means the unit is not the endpoint of any path, so the unit itself is
        // treated as top level.
        if (connectionPathList.size() == 0)
        {
            return targetUnit;
        }
        else
        {
            Iterator iter = connectionPathList.iterator();

            while (iter.hasNext())
            {
                ConnectionPath aCP = (ConnectionPath)iter.next();
                Unit userSideUnit = aCP.getUserSideUnit(tzm);

                Nmm[] nmms = userSideUnit.getNmms();
                
                // The null check skips user-side units that carry no NMMs.
                for( int i = 0; nmms != null && i < nmms.length; i++)
                {
                    Nmm nmm = nmms[i];
                    if ( nmm.getId("uniqueId").equals(m_Nmm.getId("uniqueId")) )
                        return userSideUnit;
                }
                
            }
        }
        
        return null;
    }
    
    /**
     * Checks the tool setup reply and returns its status. It forces 256 when the reply has the
     * wrong classification, the status is unlisted, or keys needed for that status are missing.
     * Example: a reply with status 257 that has AvctUser and AvctPreemptionLevel but no
     * avctSessionStealthable returns 256. The type argument only matters for status 0.
     */
    private int validateResult(Map resultMap, int type)
    {
        // Starting value, and also the value returned on every failure path.
        int status = 256;

        try
        {
            // The classification check runs first, so a reply of another kind is rejected before
            // its status is read.
            if ( !MapHelper.getMapValueAsString(resultMap,
                  "AvctClassification" ).equals( "avctToolSetupReply" ) )
            {
                String szMsg =
                    "The expected classification type must be of type: " +
                        "avctToolSetupReply";
                    DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);

                    return 256;
            }            
            status = MappingConstantsHelper.getSessionLaunchStatus(
                MapHelper.getMapValueAsString(resultMap, "avctSessionStatus"));
            
            switch (status)
            {
                // These statuses pass through unchanged, with no further key checks.
                case 256:
                case 261:
                {
                    break;
                }
                case 0:
                {
                    // When the caller asked for type 0, the session type must come from the reply,
                    // so AvctType is required. A missing key forces 256, and later checks can only
                    // set 256 again, so that result stands.
                    if (type == 0)
                    {
                        if (!resultMap.containsKey("AvctType"))
                        {
                            String szMsg =
                                "The map that contains the results " +
                                "have an invalid session type for " +
                                "a native session";
                            DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);
                            status = 256;
                        }
                    }
                    /* SSH sessions need no reply certificate or key pair.
                     */
                    String szSessionType = (String)resultMap.get("AvctType");

                    // An avctSsh reply stops here. Every other session type must carry both the
                    // reply key pair and the reply certificate keys, or the status becomes 256.
                    if ("avctSsh".equals(szSessionType))
                    {
                            break;
                    }
                    else if (resultMap.containsKey("avctToolSetupReplyKeyPair") == false ||
                            resultMap.containsKey("avctToolSetupReplyCert") == false)
                    {
                            String szMsg =
                                "The map that contains the results " +
                                "does not contain the proper " +
                                "authentication information";
                            DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);
                            status = 256;
                    }

                    break;
                }
                case 258:
                {
                    // Requires both the user and the preemption level keys; if either is missing,
                    // the status becomes 256.
                    if (resultMap.containsKey("AvctUser") == false ||
                        resultMap.containsKey("AvctPreemptionLevel") == false)
                    {
                        status =
                            256;
                    }

                    break;
                }
                case 257:
                {
                    // Besides the user and preemption keys, this status also requires the
                    // shareable and stealthable flags. If any of the four is missing, the status
                    // becomes 256.
                    if (resultMap.containsKey("AvctUser") == false ||
                        resultMap.containsKey("AvctPreemptionLevel") == false)
                    {
                        status =
                            256;
                    }
                    else if (resultMap.containsKey(
                        "avctSessionShareable") == false ||
                        resultMap.containsKey("avctSessionStealthable") == false)
                    {
                        status =
                            256;
                    }

                    break;
                }
                case 263:
                case 264:
                {
                    break;
                }
                // Any status not listed above is normalised to 256, so callers only ever see the
                // listed values.
                default:
                {
                    status =
                        256;

                    break;
                }
            }

            return status;
        }
        catch (NmmOperationException noe)
        {
            // A failure while reading or mapping the status is reported and treated as 256.
            String szMsg =
                "Unable to get session launch status";

            DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg, noe);

            return 256;
        }
    }

    /**
     * Checks that the reply's avctSessionChannel map holds, for each channel the type needs, a
     * sub-map with an Integer avctSessionChannelPort and a Boolean avctSessionChannelEncrypted.
     * Type 1 needs video, virtual media and keyboard/mouse entries; types 2 and 10 need the serial
     * entry. Type 3 passes without entry checks, and any other type fails. The method returns
     * false at the first missing or mistyped value.
     */
    private boolean validateChannels(Map resultMap, int type)
    {
        Map channelMap =
            (Map)resultMap.get("avctSessionChannel");

        // A reply without the channel map fails for every type, including type 3.
        if (channelMap == null)
        {
            String szMsg =
                "Unable to get the map that contains session channel information";

            DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);

            return false;
        }

        Map channelEntries = null;
        Object channelEntry = null;

        switch (type)
        {
            case 1:
            {
                channelEntries =
                    (Map)channelMap.get("avctSessionChannelVideo");

                if (channelEntries == null)
                {
                    String szMsg =
                        "Unable to get channel information for video session";

                    DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);

                    return false;
                }
                else
                {
                    channelEntry =
                        channelEntries.get("avctSessionChannelPort");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Integer))
                    {
                        String szMsg =
                            "Unable to get channel port information for video session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);

                        return false;
                    }

                    channelEntry =
                        channelEntries.get("avctSessionChannelEncrypted");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Boolean))
                    {
                        String szMsg =
                            "Unable to get channel encrypted information for video session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);

                        return false;
                    }
                }

                // The three type 1 channel checks run in sequence and the first failure ends the
                // method, so only that channel is reported.
                channelEntries =
                    (Map)channelMap.get("avctSessionChannelVirtualMedia");

                if (channelEntries == null)
                {
                    String szMsg =
                        "Unable to get channel information for virtual media session";

                    DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);

                    return false;
                }
                else
                {
                    channelEntry =
                        channelEntries.get("avctSessionChannelPort");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Integer))
                    {
                        String szMsg =
                            "Unable to get channel port information for virtual media session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);

                        return false;
                    }

                    channelEntry =
                        channelEntries.get("avctSessionChannelEncrypted");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Boolean))
                    {
                        String szMsg =
                            "Unable to get channel encrypted information for virtual media session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);

                        return false;
                    }
                }

                channelEntries =
                    (Map)channelMap.get("avctSessionChannelKM");

                if (channelEntries == null)
                {
                    String szMsg =
                        "Unable to get channel information for keyboard/mouse session";

                    DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);

                    return false;
                }
                else
                {
                    channelEntry =
                        channelEntries.get("avctSessionChannelPort");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Integer))
                    {
                        String szMsg =
                            "Unable to get channel port information for keyboard/mouse session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);

                        return false;
                    }
                    channelEntry =
                        channelEntries.get("avctSessionChannelEncrypted");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Boolean))
                    {
                        String szMsg =
                            "Unable to get channel encrypted information for keyboard/mouse session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);

                        return false;
                    }
                }

        
                break;
            }
            case 2:
            {
                channelEntries =
                    (Map)channelMap.get("avctSessionChannelSerial");

                if (channelEntries == null)
                {
                    String szMsg =
                        "Unable to get channel information for serial session";

                    DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);

                    return false;
                }
                else
                {
                    channelEntry =
                        channelEntries.get("avctSessionChannelPort");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Integer))
                    {
                        String szMsg =
                            "Unable to get channel port information for serial session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);

                        return false;
                    }
                    channelEntry =
                        channelEntries.get("avctSessionChannelEncrypted");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Boolean))
                    {
                        String szMsg =
                            "Unable to get channel encrypted information for serial session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);

                        return false;
                    }
                }

                break;
            }
            // Type 3 is accepted here without inspecting any channel entries.
            case 3:
            {
                break;
            }
            // Type 10 reads the same serial entry as type 2 and differs only in its error text.
            case 10:
            {
                channelEntries =
                    (Map)channelMap.get("avctSessionChannelSerial");

                if (channelEntries == null)
                {
                    String szMsg =
                        "Unable to get channel information for direct command session";

                    DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);

                    return false;
                }
                else
                {
                    channelEntry =
                        channelEntries.get("avctSessionChannelPort");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Integer))
                    {
                        String szMsg =
                            "Unable to get channel port information for direct command session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);

                        return false;
                    }
                    channelEntry =
                        channelEntries.get("avctSessionChannelEncrypted");

                    if (channelEntry == null ||
                        !(channelEntry instanceof Boolean))
                    {
                        String szMsg =
                            "Unable to get channel encrypted information for direct command session";

                        DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);

                        return false;
                    }
                }

                break;
            }

            // Unlisted types are rejected, which checkLaunchSessionResult turns into a failed
            // session info with code 5.
            default:
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isOperationNotSupported(Unit unit, String szOperation)
        throws NmmOperationException
    {
        if (szOperation.equalsIgnoreCase("apcp"))
        {
            // APCP is unsupported when the controller reports it as not supported.
            String hasApcp = TypeUtil.getPropertyValue(unit, "avctApcpSupported",
                    m_Nmm);
            // A missing property, or any value other than "false", falls through and the operation
            // counts as supported.
            if (null != hasApcp)
            {
                if (hasApcp.equalsIgnoreCase("false"))
                {
                    return true; // not supported by the controller.
                }
            }
        }
        // otherwise the operation is treated as supported
        return false;
    }

    /**
     * Copies the port and encryption flag of each channel the type uses into the session info,
     * under the names "video", "km", "virtualMedia" or "serial". It casts reply values without
     * checks, so it must only run after validateChannels has returned true for the same reply and
     * type. Types without a case add no channels.
     */
    private void determineChannels(Adsap2SessionInfo sessionInfo, int type,
                                   Map resultMap)
        throws NmmOperationException
    {
        Map channelMap =
            (Map)resultMap.get("avctSessionChannel");

        Map itemMap = null;
        // Placeholders; each is overwritten from the reply before every addChannel call.
        int port = -1;
        boolean encrypted = true;

        Trace.logInfo(TRACE_CONTEXT, "determineChannels()");
        switch (type)
        {
            // Channels are added in the order video, keyboard/mouse, virtual media.
            case 1:
            {
                itemMap =
                    (Map)channelMap.get("avctSessionChannelVideo");
                port =
                    ((Integer)itemMap.get("avctSessionChannelPort")).intValue();
                encrypted =
                        ((Boolean)itemMap.
                         get("avctSessionChannelEncrypted")).booleanValue();
                sessionInfo.addChannel("video",
                                       port, encrypted);

                itemMap =
                    (Map)channelMap.get("avctSessionChannelKM");
                port =
                    ((Integer)itemMap.get("avctSessionChannelPort")).intValue();
                encrypted =
                        ((Boolean)itemMap.
                         get("avctSessionChannelEncrypted")).booleanValue();
                sessionInfo.addChannel("km",
                                       port, encrypted);

                itemMap =
                    (Map)channelMap.get("avctSessionChannelVirtualMedia");
                port =
                    ((Integer)itemMap.get("avctSessionChannelPort")).intValue();
                encrypted =
                        ((Boolean)itemMap.
                         get("avctSessionChannelEncrypted")).booleanValue();
                sessionInfo.addChannel("virtualMedia",
                                       port, encrypted);


                break;
            }
            case 10:
            // Types 10 and 2 both record the single serial channel.
            case 2:
            {
                itemMap =
                    (Map)channelMap.get("avctSessionChannelSerial");
                port =
                    ((Integer)itemMap.get("avctSessionChannelPort")).intValue();
                encrypted =
                    ((Boolean)itemMap.
                     get("avctSessionChannelEncrypted")).booleanValue();
                sessionInfo.addChannel("serial",
                                       port, encrypted);

                break;
            }
            case 3:
            {
                itemMap =
                    (Map)channelMap.get("avctSessionChannelVirtualMedia");
                port =
                    ((Integer)itemMap.get("avctSessionChannelPort")).intValue();
                encrypted =
                        ((Boolean)itemMap.
                         get("avctSessionChannelEncrypted")).booleanValue();
                sessionInfo.addChannel("virtualMedia",
                                       port, encrypted);

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Factory that binds an NMM to a new instance. It returns null when the NMM lacks the AddOn
     * feature, does not support the Tool interface, or its identity data cannot be read. The first
     * two cases are reported as info and the last as an error.
     */
    public static SessionLaunchFeatureInterface createFeature(Nmm nmm)
    {
        if(Trace.isTraceEnabled())
        {
            Trace.logInfo(TRACE_CONTEXT, "createFeature()");
        }

        String nmmId = null;
        ToolInterface toolInterface = null;

        AddOnFeatureInterface aofi =
            (AddOnFeatureInterface)nmm.getFeatureInterface(
                "AddOn"
                );

        if (aofi == null)
        {
            String szMsg =
                "Unable to create Session Launch Feature Interface";

            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);

            return null;
        }

        if (!NmmInterfaceHelper.isInterfaceSupported(nmm, ToolInterface.class.getName()))
        {
            String szMsg =
                "The Tool Interface is not supported";

            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);

            return null;
        }

        try
        {
            // Reading the identity acts as a gate: if it throws, no feature is created.
            Identity identity = aofi.getIdentityData();

            nmmId =
                NmmHelper.getUniqueNmmId(identity.getProperty("nmmId"),
                                         identity.getProperty(
                                             "domain"
                                             )
                );
        }
        catch (NmmOperationException noe)
        {
            String szMsg =
                "Unable to get identify information for NMM";

            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT,szMsg, noe);

            return null;
        }

        return new AddOnSessionLaunchSupport(nmm);
    }

//    ------------------------------------------------------------------------
//    oid : oid of a unit, or of a unit connection whose target side unit
//    gets the session
//    ------------------------------------------------------------------------
    @Override
    public SessionInfo launchSession(String oid, int nMode, int nType,
                                     int nSubToolType)
        throws NmmOperationException
    {
        // Launches from an oid. The oid is looked up first as a unit and, failing that, as a unit
        // connection. A connection is handed to launchTargetSSHSession, while a unit is described
        // as both controller and target for performToolSetup. A non-numeric oid makes
        // Long.parseLong throw NumberFormatException, which is not caught here.
        SessionInfo sessionInfo = null;

        String userName = null;
        Rights rights = null;
        int preemptionLevel = 1;
        int type = nType;
        UnitConnection unitConnection = null;
        Unit target = null;
        Unit controller = null;

        Trace.logInfo(TRACE_CONTEXT, "launchSession()");
        
        try
        {
            // Unit lookup takes priority: a unit connection is only searched when no unit has this
            // oid.
            controller = Unit.find(transaction, Long.parseLong(oid));
            if(controller == null)
                unitConnection = UnitConnection.find(transaction, Long.parseLong(oid));
            if (unitConnection != null)
                return launchTargetSSHSession(transaction, unitConnection, nMode, nType, nSubToolType);
            
            // Neither a unit nor a unit connection matched, so there is nothing to launch.
            if (controller == null)
                throw new NmmOperationException("No valid unit or unit connection is found.");
            
            Trace.logInfo(" AddonSessionLaunchSupport ", 
            		"nmm is " + m_Nmm );
        
            preemptionLevel = User.getThreadUser().getEffectivePreemptionLevel();
            userName = User.getThreadUser().getName();
            // Rights come from the unit itself here, since no path is involved.
            rights = User.getThreadUser().getTargetRights( controller );
            ToolInterface addOnTool =
                    NmmInterfaceHelper.getToolInterface(m_Nmm);
            if(addOnTool == null)
            {
                String szMsg = "Unable to get Tool Interface";
                DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
             
            Map paramMap = ToolHelper.createSessionLaunchParamMap(nType,
                                nMode, preemptionLevel, userName, rights);
            
            // Same sub-tool mapping as the path-based overload, looked up without passing the
            // transaction manager.
            TypeMapping toolType = TypeMapping.findTypebyInternalValue(
                    TypeMapping.TOOL_TYPE, nSubToolType);
           	if ( toolType != null )
           		paramMap.put("subToolType", toolType.getExternalValue());
            
        	// The unit's own data serves as both the controller and the target map, so the tool
        	// sees a single unit.
        	Map controllerMap = new NmmUnitInfo(m_Nmm, controller).getData(transaction);
        	Map targetMap = controllerMap;
            Trace.logInfo(TRACE_CONTEXT, "launchSession( String oid, int nMode, int nType,  int nSubToolType ) performToolSetup paramMap: " + paramMap + " controllerMap " + controllerMap );
            Map resultMap =
                    addOnTool.performToolSetup(controllerMap, targetMap, paramMap);

            int result = validateResult(resultMap, nType);

            Trace.logInfo(TRACE_CONTEXT, "Validated tool setup with result: " + result);
            // The unit is replaced by the user-side unit this NMM manages when a path to it has
            // one. It is kept as is when it is not a path endpoint.
            sessionInfo = checkLaunchSessionResult(resultMap, getTopLevelControllerUnit(controller, transaction), type, nType, sessionInfo,
					result);
            return sessionInfo;
        }
        catch (SQLException sqle)
        {
            String szMsg =
                "Unable to access DSView database to get user information";

            DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT,  szMsg);
            throw new NmmOperationException(szMsg, sqle);

        }
    }

	/**
	 * Turns a validated status into a SessionInfo. Status 0 builds a working session, and 257 and
	 * 258 describe an existing session from the reply. Statuses 261, 263 and 264 give failed infos
	 * with codes 6, 4 and 7, and every other status, including 256, gives a failed info with code
	 * 5. Both callers pass sessionInfo as null.
	 */
	private SessionInfo checkLaunchSessionResult(Map resultMap, Unit controller, int type, int nType,
			SessionInfo sessionInfo, int result) throws NmmOperationException {
		switch (result)
		{
		    case 0:
		    {
		        // With nType 0 the actual type comes from the reply's AvctType, mapped through
		        // MappingConstantsHelper; otherwise the requested type is used as is. Example:
		        // nType 0 with an AvctType that maps to 5 takes the branch below that builds an
		        // SshSessionInfo.
		        if (nType == 0)
		        {
		            type = MappingConstantsHelper.getSessionLaunchType(
		                MapHelper.getMapValueAsString(resultMap,
		                        "AvctType"));
		        }

		        // The key pair comes from the certificate found for a null owner. A certificate
		        // for DN "CN=<user name>" is generated from that pair, and the server certificate
		        // is read from the reply's avctToolSetupReplySshServerCert. If any step throws,
		        // sessionInfo keeps the value passed in, which is null from both callers.
		        if (type == 5)
		        {
		            // Errors while building the SSH session info are only logged.
		            try
                    {
  	                    Certificate bcert = Certificate.findByOwner((DSViewServer)null);
  	                    KeyPair pair = new KeyPair(bcert.getX509Certificate().getPublicKey(), bcert.getPrivateKey());
  	                    String szDN = "CN=" + User.getThreadUser().getName();
  	                    sessionInfo = new SshSessionInfo(
  	                                                     0,
  	                                                     controller,
  	                                                     User.getThreadUser().getName(),
  	                            (X509Certificate)MapHelper.getMapValueAsObject(resultMap, X509Certificate.class, "avctToolSetupReplySshServerCert"),
  	                            PKIHelper.generateCertificate(szDN, pair),
  	                                                     pair.getPrivate());
                    }
                    catch (Exception ex)
                    {
                        Trace.logError( TRACE_CONTEXT, "Failed to build SshSessionInfo object. Error: " + ex.getMessage(), ex);
                    }
		        }
		        else
		        {
		            // Channel validation must succeed first, because determineChannels casts reply
		            // values without checks.
		            if (validateChannels(resultMap, type))
		            {
		                X509Certificate cert = ToolHelper.getReplyCertificate(resultMap);
		                KeyPair kp = ToolHelper.getReplyKeyPair(resultMap);

		                // The session info holds the reply certificate and only the private half
		                // of the reply key pair.
		                sessionInfo =
		                        new Adsap2SessionInfo(
		                            0,
		                            controller, cert, kp.getPrivate());

		                determineChannels((Adsap2SessionInfo)sessionInfo, type,
		                                  resultMap);
		            }
		            else
		            {
		                String szMsg =
		                    "Invalid channel information in ADSAP2 message";
		                
		                DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);
		                
		                // A reply with status 0 but bad channel data ends with the same code 5 as
		                // the catch-all default.
		                sessionInfo =
		                        new AbstractAdsap2SessionLaunchSupport.FailedSessionInfo(
		                        5);
		            }
		        }

		        break;
		    }
		    case 257:
		    {
		        // Status 257 reports an existing session, with the user, preemption level and
		        // session state read from the reply.
		        sessionInfo =
		                new ExistingSessionInfo
		                (
		                    2,
		                    ToolHelper.getUser(resultMap),
		                    ToolHelper.getPreemption(resultMap),
		                    ToolHelper.getSessionState(resultMap)
		                );
		
		        break;
		    }
		    case 258:
		    {
		        // Status 258 also reports an existing session, but with a fixed state of 3 instead
		        // of one read from the reply.
		        sessionInfo =
		                new ExistingSessionInfo
		                (
		                    1,
		                    ToolHelper.getUser(resultMap),
		                    ToolHelper.getPreemption(resultMap),
		                    3
		                );
		
		        break;
		    }
		    case 261:
		    {
		        sessionInfo =
		                new AbstractAdsap2SessionLaunchSupport.FailedSessionInfo
		                (
		                    6
		                );
		
		        break;
		    }
		    case 263:
		    {
		        sessionInfo =
		                new AbstractAdsap2SessionLaunchSupport.FailedSessionInfo
		                (
		                    4
		                );
		
		        break;
		    }
		    case 264:
		    {
		        sessionInfo =
		                new AbstractAdsap2SessionLaunchSupport.FailedSessionInfo
		                (
		                    7
		                );
		
		        break;
		    }
		    default:
		    {
		        sessionInfo =
		                new AbstractAdsap2SessionLaunchSupport.FailedSessionInfo(
		                    5);
		
		        break;
		    }
		}
		return sessionInfo;
	}

	/**
	 * Launches for a unit connection. The target-side unit must exist and the thread user must
	 * hold right 5 on it. A connection path is then built from the connection and launched through
	 * this NMM's SessionLaunch feature. Returns null when the feature is missing, the nested
	 * launch throws or returns null, or a database error occurs; throws when the resulting status
	 * is not 0.
	 */
	private SessionInfo launchTargetSSHSession(TransactionManager tzm, UnitConnection unitConnection, int nMode, int nType, int nSubToolType) 
		throws NmmOperationException 
	{
		try
		{

            Unit unit = unitConnection.getTargetSideUnit(tzm);
            if (unit == null)
            {
                String szMsg =
                    "Target Side unit is not available.";
                DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
			// The right is checked against the target-side unit, not against the connection
			// itself.
			if(!User.getThreadUser().getTargetRights(unit).hasRight(5)){
				String szMsg =
					"Target side unit doesn't have right to launch the session.";
				DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);
				throw new NmmOperationException(szMsg);
			}
			User.getThreadUser().getEffectivePreemptionLevel();
			User.getThreadUser().getDomainRights().hasRight( 12 );

        	SessionInfo si = null;
    		// The path is built directly from this one connection rather than searched among
    		// existing paths.
    		ConnectionPath cp = new ConnectionPath( unitConnection );
        	SessionLaunchFeatureInterface slfi = (SessionLaunchFeatureInterface) 
        							               m_Nmm.getFeatureInterface( 
        							            		   "SessionLaunch" );
        	if ( slfi == null )
        	{
        		DebugHelper.showErrorMsg( m_Nmm, TRACE_CONTEXT, "Nmm " + m_Nmm + " doesn't support SessionLaunchFeatureInterface" );
        		return si;
        	}
        	// Exceptions from the nested launch are logged and leave si null, so the caller gets a
        	// null result instead of the exception.
        	try
        	{
            	si = slfi.launchSession( cp, nMode, nType, nSubToolType);
        	}
        	catch (NmmOperationException noe )
        	{
        		Trace.logError("PowerService:getPowerState", "Nmm Operation Exception", noe );
        	}
    		
    		if ( si == null )
    		{
    			return null;
    		}
    		int nStatus = si.getStatus();
    		// Any status other than 0 is raised as an exception rather than returned to the
    		// caller.
    		if ( nStatus != 0 )
    		{
    			String szMsg =
    				"Target side unit doesn't have proper information to launch the session.";
    			DebugHelper.showErrorMsg(m_Nmm, TRACE_CONTEXT, szMsg);
    			throw new NmmOperationException(szMsg);
    		}
    		
        	return si;
		}
		catch(SQLException sqle)
		{
			// A database error is logged, and the method then falls through to return null.
			Trace.logError( "SessionLaunchControl:launchSession", "Database Failure", sqle );
		}
		
    	return null;
	}

    /**
     * Finds the first connection path ending at the unit connection's target-side unit whose
     * user-side unit lists this NMM, comparing "uniqueId" values. Returns null when no path
     * matches.
     */
    private ConnectionPath findByUnitConnection(UnitConnection uc) throws SQLException
    {
        ConnectionPath connectionPath = null;
        String szMainNmmId = m_Nmm.getId("uniqueId");
         
        Unit targetUnit = uc.getTargetSideUnit(transaction);
        List connList = ConnectionPathHelper.getConnectionPathsToEndPoint(transaction, targetUnit);
        
        Iterator iter = connList.iterator();

        while (iter.hasNext())
        {
            ConnectionPath cp = (ConnectionPath)iter.next();
            Unit controllerUnit = cp.getUserSideUnit(transaction);
            Nmm[] nmms = controllerUnit.getNmms();
            
            for (int i = 0; i < nmms.length; i++)
            {
                Nmm aNmm = nmms[i];
                if ( aNmm.getId("uniqueId").equals(szMainNmmId)
                        )
                {
                    connectionPath = cp;
                    return connectionPath;
                }
            }
        }
            
        return null;        
    }

}
