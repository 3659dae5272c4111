/*
 * Exposes remote-session web operations on managed units, plus a version query. Each public static
 * method authenticates the caller through WebServiceHelper and builds a response stamped "1.1".
 * Most validation failures are reported as a short string code rather than thrown. The operations
 * can change an appliance's virtual-media access mode, disconnect a session, read a port's
 * connection status, or build a session launch URL. They share private helpers: locateUnit
 * resolves a unit inside the caller's active domain from an oid, name or address, and
 * getUnitSessions with removeStealthSessions reads an appliance's sessions through its Nmm
 * "Session" feature, minus stealth-mode entries. Depending on the operation, database and I/O
 * failures become either a SystemError fault or a code. All fields are constants, so no state is
 * shared between calls.
 */
package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionFeatureInterface;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.Session;
import com.valtarex.dsview.server.service.unitstatus.UnitSessionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.common.UnitIdType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSession;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSessionResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatus;
import com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatusResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessMode;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessModeResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSession;
import com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSessionResponseType;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Every member is static and reads only the constant fields below, so calls do not depend on each
 * other or on call order.
 */
public class RemoteSessionServiceHelper implements InterfaceRemoteSessionService {
    /**
     * Prefix written before the method name in most log lines sent through M_LOGGER.
     */
    private static final String CNAME = "UserServiceHelper";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.webservice");
    /**
     * Right tested against the unit being acted on before any change, disconnect, status read or
     * URL is produced; a failing test yields code "005".
     */
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
    /**
     * Property definition loaded onto the appliance in modifyVMSessionAccessMode; it must contain
     * the "virtualMediaMappingAccessMode" value looked up there.
     */
    private static final String AMP_DEFINITION = "sessionSettingsVm";
    private static final String WS_UNIT_FAULT = "webservice.unit.faultstring";

    /**
     * Authentication is requested before the version is filled in; the version string matches the
     * one every other response in this class carries.
     */
    public static GetVersionResponseType getVersion() throws RemoteException {
        M_LOGGER.log(Level.INFO, CNAME + "(getVersion): Started");
        WebServiceHelper.checkAuthentication();
        GetVersionResponseType response = new GetVersionResponseType();
        response.setVersion("1.1");
        M_LOGGER.log(Level.INFO, CNAME + "(getVersion): Completed");
        return response;
    }

    /**
     * Sets an appliance's virtual-media access mode. Checks run in this order: empty value "002",
     * unknown value "007", unit not found "003", not an appliance "006", missing right "005", and
     * otherwise save with "001". The new value is staged on the property map before the rights
     * test, but amp.save() is only reached once the test passes.
     */
    public static ModifyVMSessionAccessModeResponseType modifyVMSessionAccessMode(ModifyVMSessionAccessMode modifyVMSessionAccessMode)
            throws RemoteException {
        M_LOGGER.log(Level.INFO, CNAME + "(modifyVMSessionAccessMode): Started");
        User user = WebServiceHelper.checkAuthentication();
        ModifyVMSessionAccessModeResponseType crt = new ModifyVMSessionAccessModeResponseType();
        crt.setVersion("1.1");
        try {
            // Any null along this chain, or a null value, throws a NullPointerException that the
            // handler below turns into "003".
            String value = modifyVMSessionAccessMode.getModifyVMSessionAccessModeRequestType().getValue();
            // The emptiness test comes before the exact-match test, so "" is reported as missing
            // input ("002") rather than as a wrong value ("007").
            if (value.length() == 0) {
                M_LOGGER.log(Level.INFO, CNAME + "(connVMSession) Completed Unsuccessfully: input null");
                crt.setStr("002");
                return crt;
            }
            // Matching is case-sensitive, so "ReadOnly" or "readwrite" gets "007".
            if ((!value.equals("readOnly")) && (!value.equals("readWrite"))) {
                M_LOGGER.log(Level.INFO, CNAME + "(modifyVMSessionAccessMode)Completed Unsuccessfully:value input wrong");
                crt.setStr("007");
                return crt;
            }
            // Locate and validate target unit.
            long lDomainId = user.getActiveDomainId();
            // The unit id may carry an oid, name or address; locateUnit tries them in that order
            // within the caller's active domain.
            UnitIdType unitIdType = modifyVMSessionAccessMode.getModifyVMSessionAccessModeRequestType().getUnitId();
            // A null result means no lookup step matched; a non-numeric oid would raise
            // NumberFormatException, which this method does not catch.
            Unit applianceUnit = locateUnit(unitIdType, lDomainId);
            if (applianceUnit == null) {
                crt.setStr("003");
                M_LOGGER.log(Level.INFO, CNAME + "(modifyVMSessionAccessMode) Completed Unsuccessfully: No This Unit");
                return crt;
            }
            // Only appliances carry the session-settings definition, so any other unit kind stops
            // here with "006".
            if (applianceUnit.isAppliance() == false) {
                M_LOGGER.log(Level.INFO, CNAME + "(modifyVMSessionAccessMode) Completed Unsuccessfully: this uint have no this function");
                crt.setStr("006");
                // 该设备不是机架
                return crt;
            }
            // The property set is bound to this appliance and the sessionSettingsVm definition
            // before any value can be read from its map.
            Amp amp = new Amp();
            // 修改readOnly/readWrite 状态
            amp.setDefinition(applianceUnit, AMP_DEFINITION);
            // If the definition has no such key and the map returns null, setValue throws, and the
            // NullPointerException handler reports "003".
            AmpValue ampValue = amp.getAmpMap().getAmpValue("virtualMediaMappingAccessMode");
            ampValue.setValue(value);

            // Rights are tested after staging the value, so a denied caller returns before
            // amp.save().
            if (!TARGET_WRITE_RIGHT.test(user, applianceUnit)) {
                M_LOGGER.log(Level.INFO, CNAME + "(modifyVMSessionAccessMode) Completed Unsuccessfully: user need authentication");
                // 需要验证
                crt.setStr("005");
                return crt;
            }
            // Persists the staged mode; SQLException or IOException from here become a SystemError
            // fault instead of a code.
            amp.save();
            // 修改状态成功
            crt.setStr("001");
        } catch (SQLException ex) {
            // Unlike validation failures, a database error is not reported as a code; it is logged
            // with the class-named logger and raised as a fault.
            Logger.getLogger(RemoteSessionServiceHelper.class.getName()).log(Level.SEVERE, null, ex);
            throw WebServiceHelper.createFault(FaultType.SystemError);
        } catch (UnknownHostException ex) {
            		//  For ip address
            M_LOGGER.log(Level.WARNING,
                         "IP address of a host could not be determined.");
            // Can come from locateUnit when a target address is resolved as a host name; this is
            // reported as the format code "007".
            crt.setStr("007");
            return crt;
        } catch (NullPointerException ex) {
            // 修改会话模式，该机架不存在
            crt.setStr("003");
            // Unlike the other handlers, this one does not return, so control continues to the
            // final log line and returns crt carrying "003".
            M_LOGGER.log(Level.INFO, CNAME + "(modifyVMSessionAccessMode) Completed Unsuccessfully: This Unit illegal");
        } catch (IOException ex) {
            // I/O failures, for example while saving the property set, are raised as a SystemError
            // fault.
            Logger.getLogger(RemoteSessionServiceHelper.class.getName()).log(Level.SEVERE, null, ex);
            throw WebServiceHelper.createFault(FaultType.SystemError);
        }
        M_LOGGER.log(Level.INFO, CNAME + "(modifyVMSessionAccessMode): Completed Successfully");
        // 修改成功
        return crt;
    }

    /**
     * Disconnects a session between an appliance, named by unit id, and a target device, named by
     * exact name. The rights test is made against the appliance. Check order: empty input "002",
     * appliance missing "003" or not an appliance "006", no right "005", target missing "003" or
     * not a target device "006", no sessions "004", then disconnect and "001".
     */
    public static TerminateVMSessionResponseType terminateVMSession(TerminateVMSession terminateVMSession) throws RemoteException {
        M_LOGGER.log(Level.INFO, CNAME + "(terminateSession): Started");
        User user = WebServiceHelper.checkAuthentication();
        TerminateVMSessionResponseType trt = new TerminateVMSessionResponseType();
        trt.setVersion("1.1");
        // 判断参数是否为空
        String targetName = terminateVMSession.getTerminateVMSessionRequestType().getTargetName();
        UnitIdType unitIdType = terminateVMSession.getTerminateVMSessionRequestType().getUnitId();
        // This runs outside the try, so the request, targetName and all three id fields must be
        // non-null. The id passes if any one field is non-empty; for example oid "", name "rack1",
        // address "" is accepted.
        if (targetName.length() == 0
                || (unitIdType.getOid().length() == 0 && unitIdType.getName().length() == 0
                && unitIdType.getAddress().length() == 0)) {
            M_LOGGER.log(Level.INFO, CNAME + "(terminateSession) Completed Unsuccessfully: input null");
            trt.setStr("002");
            return trt;
        }
        try {
            long lDomainId = user.getActiveDomainId();
            // Same lookup order as elsewhere; a non-numeric oid raises NumberFormatException,
            // which the handler below maps to "007".
            Unit applianceUnit = locateUnit(terminateVMSession.getTerminateVMSessionRequestType().getUnitId(), lDomainId);
            if (applianceUnit == null) {
                M_LOGGER.log(Level.INFO, CNAME + "(terminateSession) Completed Unsuccessfully: No This Unit");
                trt.setStr("003");
                return trt;
            }
            // The session query and disconnect below go through the appliance's Nmm, so a
            // non-appliance unit cannot serve them.
            if (applianceUnit.isAppliance() == false) {
                M_LOGGER.log(Level.INFO, CNAME + "(terminateSession) Completed Unsuccessfully: This Unit have no this function");
                trt.setStr("006");
                // 该设备不是机架
                return trt;
            }

            // 判断是否有权限
            if (!TARGET_WRITE_RIGHT.test(user, applianceUnit)) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully: user need authentication");
                // 需要身份认证
                trt.setStr("005");
                return trt;
            }
            // Locate and validate target unit.
            Unit targetUnit = Unit.find("m_lDomainId = ? AND m_szName = ?", new Object[]{new Long(lDomainId), targetName});
            if (targetUnit == null) {
                trt.setStr("003");
                M_LOGGER.log(Level.INFO, CNAME + "(connSerialSession) Completed Unsuccessfully: No This Unit");
                return trt;
            }
            // The disconnect call needs a target device; other unit kinds get "006".
            if (targetUnit.isTargetDevice() == false) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully: this uint no this function");
                // 该设备不是目标设备
                trt.setStr("006");
                return trt;
            }

            // If the appliance offers no Session feature, sessionFeature is null, but
            // getUnitSessions then returns an empty list and the method returns "004" before
            // sessionFeature is used.
            Nmm nmm = applianceUnit.getNmm();
            SessionFeatureInterface sessionFeature = (SessionFeatureInterface) nmm.getFeatureInterface("Session");
            String szSessionId = null;
            ConnectionPath cp = null;

            List applianceSessionsList = new ArrayList();
            applianceSessionsList = getUnitSessions(applianceUnit, targetUnit);
            // Empty covers several cases: no Session feature, no session status from the
            // appliance, no sessions at all, or only stealth sessions.
            if (applianceSessionsList.isEmpty()) {
                M_LOGGER.log(Level.INFO,
                             CNAME + "(connKVMSession) Completed Unsuccessfully: session close");
                trt.setStr("004");
                return trt;
            }
            // Each pass stamps the appliance oid on the session and overwrites szSessionId and cp,
            // so after the loop they hold the values of the final list element.
            Iterator i = applianceSessionsList.iterator();
            while (i.hasNext()) {
                Session session = (Session) i.next();
                session.setUnitOid(new Long(applianceUnit.getOid()));
                szSessionId = session.getId();
                // Sessions without a usable id are marked as not disconnectable; the id value is
                // still kept in szSessionId.
                if (szSessionId == null || ((szSessionId != null) && szSessionId.equals(""))) {
                    Trace.logInfo("ActiveTDSessionsListAction:completeAction",
                                  "session id is null or empty");
                    session.setDisconnectEnable(false);
                }
                cp = session.getConnectionPath();
            }
            // The last listed session is the one that gets disconnected.
            Map parms = new HashMap();
            // Parameters handed to disconnectSession: the classification, the session id and, when
            // present, the connection path.
            parms.put("AvctClassification", "avctSession");
            parms.put("AvctId", szSessionId);
            // Pass the connection path to the target when the session has one.
            if (cp != null) {
                parms.put("connPathToTarget", cp);
            }
            // An IOException here maps to "004" and an NmmOperationException to "003"; "001" is
            // set only when the call returns normally.
            sessionFeature.disconnectSession(applianceUnit, targetUnit, parms);
            trt.setStr("001");
        } catch (SQLException ex) {
            // A database failure from a unit lookup is raised as a SystemError fault, not returned
            // as a code.
            M_LOGGER.log(Level.SEVERE,
                         "SQL command failed: {0}", ex.getMessage());
            // SQL 查询数据库配置文件失败
            throw WebServiceHelper.createFault(FaultType.SystemError);
        } catch (UnknownHostException ex) {
            // Raised when locateUnit resolves the address as a host name and resolution fails.
            M_LOGGER.log(Level.INFO,
                         CNAME + "IP address of a host could not be determined.");
            trt.setStr("007");
            return trt;
        } catch (IOException ex) {
            // Covers I/O failures from both the session query and the disconnect call.
            M_LOGGER.log(Level.INFO,
                         CNAME + "remote system is closed");
            trt.setStr("004");
            return trt;
        } catch (NmmOperationException ex) {
            // The appliance's management layer rejected the query or disconnect; this is reported
            // as "unit not found" ("003").
            M_LOGGER.log(Level.INFO,
                         CNAME + "this remote unit does not exist in your page");
            trt.setStr("003");
            return trt;
        } catch (NumberFormatException ex) {
            // Typically a non-numeric oid in the unit id, for example "12a", which fails inside
            // locateUnit.
            M_LOGGER.log(Level.INFO,
                         CNAME + "oid or name or ip format wrong");
            trt.setStr("007");
            return trt;
        }
        M_LOGGER.log(Level.INFO, CNAME + "(terminateVMSession): Completed");
        return trt;
    }

    /**
     * Reports the connection status on one user port of an appliance. The string is "2" for
     * active, "4" for blocked, "1" for idle and "5" for suspended. Failures use the "00x" codes,
     * and "003" is used when no port matches. Here authentication happens inside the try, after
     * the input check.
     */
    public static DetermineVMStatusResponseType determineVMStuats(DetermineVMStatus determineVMStuats) throws RemoteException {
        M_LOGGER.log(Level.INFO, CNAME + "(determineVMStuats): Started");
        DetermineVMStatusResponseType determineVMStatusResponseType = new DetermineVMStatusResponseType();
        determineVMStatusResponseType.setVersion("1.1");
        String port = determineVMStuats.getDetermineVMStatusRequestType().getPort();
        UnitIdType unitIdType = determineVMStuats.getDetermineVMStatusRequestType().getUnitId();
        // Because && binds tighter than ||, this reads as "port empty, or all three id fields
        // empty". For example, port "3" with only a name given passes.
        if (port.length() == 0
                || unitIdType.getOid().length() == 0 && unitIdType.getName().length() == 0
                && unitIdType.getAddress().length() == 0) {
            M_LOGGER.log(Level.INFO, CNAME + "(determineVMStuats) Completed Unsuccessfully: input null");
            determineVMStatusResponseType.setStr("002");
            return determineVMStatusResponseType;
        }
        try {
            // A RemoteException from authentication is caught by the RemoteException handler
            // below, logged and rethrown.
            User user = WebServiceHelper.checkAuthentication();
            long lDomainId = user.getActiveDomainId();
            Unit applianceUnit = locateUnit(unitIdType, lDomainId);
            if (applianceUnit == null) {
                determineVMStatusResponseType.setStr("003");
                M_LOGGER.log(Level.INFO, CNAME + "(determineVMStuats) Completed Unsuccessfully: No This Unit");
                return determineVMStatusResponseType;
            }
            if (applianceUnit.isAppliance() == false) {
                M_LOGGER.log(Level.INFO, CNAME + "(determineVMStuats) Completed Unsuccessfully: this uint have no this function");
                determineVMStatusResponseType.setStr("006");
                // 该设备不是机架
                return determineVMStatusResponseType;
            }

            // The right is tested against the appliance itself, since the status comes from the
            // appliance.
            if (!TARGET_WRITE_RIGHT.test(user, applianceUnit)) {
                M_LOGGER.log(Level.INFO, CNAME + "(determineVMStuats) Completed Unsuccessfully: user need authentication");
                // 需要身份认证
                determineVMStatusResponseType.setStr("005");
                return determineVMStatusResponseType;
            }
            // Each path ties a user port on the appliance to a target; an appliance with no paths
            // gets "003".
            List targetConnectionPaths = ConnectionPathHelper.getConnectionPaths(applianceUnit);
            if (targetConnectionPaths.isEmpty() || targetConnectionPaths == null) {
                M_LOGGER.log(Level.INFO, CNAME + "(determineVMStuats) Completed Unsuccessfully: this appliance unit hava no target");
                determineVMStatusResponseType.setStr("003");
                return determineVMStatusResponseType;
            }
            ConnectionStatus connectionStatus = null;
            Nmm nmm = applianceUnit.getNmm();
            // The appliance's Status feature supplies the live connection table; without it the
            // status cannot be read, so "004" is returned.
            StatusFeatureInterface sfi = (StatusFeatureInterface) nmm.getFeatureInterface("Status");
            if (sfi == null) {
                M_LOGGER.log(Level.INFO, CNAME + "(determineVMStuats) Completed Unsuccessfully: Can't get status of this unit");
                determineVMStatusResponseType.setStr("004");
                return determineVMStatusResponseType;
            }
            // The status snapshot is fetched once and then searched for each matching path in the
            // loop.
            UnitStatus unitStatus = sfi.getStatusInformation(applianceUnit);
            Iterator iterator = targetConnectionPaths.iterator();
            // Paths without a target-side unit are skipped. The port is compared as decimal text,
            // so request "3" matches user port 3, but "03" does not.
            while (iterator.hasNext()) {
                ConnectionPath unitConnectionPath = (ConnectionPath) iterator.next();
                if (unitConnectionPath.getTargetSideUnit() == null) {
                    continue;
                }
                int nUserPort = unitConnectionPath.getUserPort();
                // 找出第一个connectionStatus
                if (port.equals(String.valueOf(nUserPort)) == false) {
                    continue;
                }
                // A cascade port of 0 falls back to the chassis target port; for example, cascade
                // 0 and chassis port 5 search the table with 5.
                int nCascadePort = unitConnectionPath.getCascadePort();
                if (nCascadePort == 0) {
                    nCascadePort = unitConnectionPath.getChassisTargetPort();
                }
                // 取得该本地端口第一个有用的connectionStatus
                connectionStatus = unitStatus.findConnectionStatus(nUserPort, nCascadePort, unitConnectionPath.getRip(),
                                                                   unitConnectionPath.getControllerPort());
                // The first path matching the port decides the result: every branch breaks. The
                // states are tested in the order active, blocked, idle, suspended.
                if (connectionStatus.isActive()) {
                    int status = 2;
                    determineVMStatusResponseType.setStr(String.valueOf(status));
                    break;
                } else if (connectionStatus.isBlocked()) {
                    int status = 4;
                    determineVMStatusResponseType.setStr(String.valueOf(status));
                    break;
                } else if (connectionStatus.isIdle()) {
                    int status = 1;
                    determineVMStatusResponseType.setStr(String.valueOf(status));
                    break;
                } else if (connectionStatus.isSuspended()) {
                    int status = 5;
                    determineVMStatusResponseType.setStr(String.valueOf(status));
                    break;
                } else {
                    // A status in none of the four states ends the search with no value set, so
                    // the check after the try reports "003".
                    break;
                }
            }
        } catch (UnknownHostException ex) {
            M_LOGGER.log(Level.WARNING,
                         "IP address of a host could not be determined.");
            determineVMStatusResponseType.setStr("007");
            return determineVMStatusResponseType;
        } catch (NmmOperationException ex) {
            // This and the SQL handler log without returning, so control reaches the null check
            // below, which sets "003" unless a status was already set.
            Logger.getLogger(RemoteSessionServiceHelper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(RemoteSessionServiceHelper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (RemoteException ex) {
            // Rethrown unchanged so the web-service layer reports the failure as a fault.
            Logger.getLogger(RemoteSessionServiceHelper.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (NumberFormatException ex) {
            // Typically a non-numeric oid in the unit id, which fails inside locateUnit.
            M_LOGGER.log(Level.WARNING,
                         "input format is wrong.");
            determineVMStatusResponseType.setStr("007");
            return determineVMStatusResponseType;
        }
        // Null means either no path matched the requested port or the matched connection was in
        // none of the four states; for example, port "7" on an appliance wired only on ports 1 to
        // 4 gets "003".
        if (determineVMStatusResponseType.getStr() == null) {
            M_LOGGER.log(Level.INFO, CNAME + "(determineVMStuats) Completed Unsuccessfully: port is wrong");
            determineVMStatusResponseType.setStr("003");
        }
        return determineVMStatusResponseType;
    }

    public static ConnVMSessionResponseType connVMSession(ConnVMSession connVMSession) throws RemoteException {
        User user = WebServiceHelper.checkAuthentication();
        ConnVMSessionResponseType csrt = new ConnVMSessionResponseType();
        csrt.setVersion("1.1");
        String sessionType;
        String targetName;
        try {
            // A null request, sessionType or targetName throws a NullPointerException, which the
            // handler at the end reports as "003".
            sessionType = connVMSession.getConnVMSessionRequestType().getSessionType();
            targetName = connVMSession.getConnVMSessionRequestType().getTargetName();
            if ((sessionType.length() == 0) || (targetName.length() == 0)) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully: input null");
                csrt.setUrl("002");
                return csrt;
            }
            // Only these two exact, case-sensitive values are accepted; the chosen type also
            // selects the tool-action list below.
            if ((!sessionType.equals("avctKVM")) && (!sessionType.equals("avctSerial"))) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully: input wrong");
                csrt.setUrl("007");
                return csrt;
            }
            M_LOGGER.log(Level.INFO, "sessionType", sessionType);
            // Locate and validate target unit.
            long lDomainId = user.getActiveDomainId();
            // The target is matched by exact name within the active domain only; oid and address
            // are not used here.
            Unit targetUnit = Unit.find("m_lDomainId = ? AND m_szName = ?", new Object[]{new Long(lDomainId), targetName});
            if (targetUnit == null) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully: No this uint");
                csrt.setUrl("003");
                return csrt;
            }
            if (targetUnit.isTargetDevice() == false) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully: this uint have no this function");
                // 该设备不是目标设备
                csrt.setUrl("006");
                return csrt;
            }
            // 判断当前用户是否具有权限
            if (!TARGET_WRITE_RIGHT.test(user, targetUnit)) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully: user need authentication");
                // 需要身份认证
                csrt.setUrl("005");
                return csrt;
            }
            Long targetOID = Long.valueOf(targetUnit.getOid());
            // The connection whose target side is this unit; without one there is nothing to
            // launch, so "003" is returned.
            UnitConnection uc = UnitConnection.findByTargetSideUnit(targetUnit);
            //check whether this unit have the cable in unit-view  page
            if (uc == null) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully:this uint no exist in your page");
                csrt.setUrl("003");
                return csrt;
            }
            List toolActions = null;
            // The second argument picks the action list by session type: 1 for avctSerial, 0 for
            // avctKVM.
            if (sessionType.equals("avctSerial")) {
                toolActions = ToolAction.getActions(targetUnit, 1);
            } else {
                toolActions = ToolAction.getActions(targetUnit, 0);
            }
            //check whether this unit match with session type in unit-view  page
            if (toolActions.size() <= 0) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully:this uint not match session type in your page");
                csrt.setUrl("008");
                return csrt;
            }
            // Only the first action is checked. Its target must equal the connection oid as
            // decimal text; for example, oid 42 needs target "42", or "003" is returned.
            ToolAction toolAction = null;
            toolAction = (ToolAction) toolActions.iterator().next();
            Long ucOid = uc.getOid();
            if (!(ucOid.toString().equals(toolAction.getTarget()))) {
                M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully:this remote session has delete in your unit-view page");
                csrt.setUrl("003");
                return csrt;
            }
            M_LOGGER.log(Level.INFO, "targetName", targetName);
            // getSession(false) returns null when the request has no servlet session; getId would
            // then throw, and the handler reports "003".
            HttpServletRequest httpRequest = WebServiceHelper.getHttpServletRequest();
            HttpSession httpSession = httpRequest.getSession(false);
            String authSession = httpSession.getId();

            String ipAdress = null;
            String url = "https://";
            // The host part is the server's own local address, not the address the request arrived
            // on.
            InetAddress inet = InetAddress.getLocalHost();
            ipAdress = inet.getHostAddress();
            url = url + ipAdress + "/dsview/avct/core/launchSession.page?sessionType=" + sessionType + "&" + "targetName=" + targetName
                    + "&" + "_authSession=" + authSession;
            csrt.setUrl(url);
        } catch (SQLException ex) {
            M_LOGGER.log(Level.SEVERE,
                         "SQL command failed: {0}", ex.getMessage());
            // SQL 查询数据库配置文件失败
            throw WebServiceHelper.createFault(FaultType.SystemError);
        } catch (UnknownHostException ex) {
            // Here a failure to resolve the local host is raised as a SystemError fault, unlike
            // the other operations, which return "007" for host errors.
            M_LOGGER.log(Level.SEVERE,
                         "GET ADDRESS command failed: {0}", ex.getMessage());
            //     this system could not find IP from localhost
            throw WebServiceHelper.createFault(FaultType.SystemError);
        } catch (NullPointerException ex) {
            // Catches a null anywhere in the try, including a missing servlet session, and reports
            // "unit not found".
            M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession) Completed Unsuccessfully:this uint no exist in your page");
            csrt.setUrl("003");
            return csrt;
        }
        M_LOGGER.log(Level.INFO, CNAME + "(connKVMSession): Completed");
        return csrt;
    }

    /*
     * 从设备得到session列表
     */
    private static List getUnitSessions(Unit appliance, Unit target) throws IOException, NmmOperationException {
        // Returns an empty list when the appliance has no Nmm, no Session feature, or no session
        // status. Otherwise it returns the reported sessions minus stealth ones. IOException and
        // NmmOperationException from the query go to the caller.
        Nmm nmm = appliance.getNmm();
        if (nmm == null) {
            return Collections.EMPTY_LIST;
        }
        if (nmm.getFeatureInterface("Session") == null) {
            return Collections.EMPTY_LIST;
        }
        Trace.logInfo("ActiveTDSessionsListAction:getUnitSessions", "getting sessions for unit = " +
                      appliance.getName());
        SessionFeatureInterface sessionFeature = (SessionFeatureInterface) nmm.getFeatureInterface("Session");
        // The query is scoped to the given appliance and target pair, so only sessions between
        // these two are returned.
        UnitSessionStatus unitSessionStatus = sessionFeature.getSessionInformation(appliance, target);
        if (unitSessionStatus == null) {
            return Collections.EMPTY_LIST;
        }
        List sessionList = unitSessionStatus.getSessions();
        Trace.logInfo("ActiveTDSessionsListAction:getUnitSessions",
                      "number of sessions = " + sessionList.size());
        // The filtered result is a new list; the list held by unitSessionStatus is left as it was.
        return removeStealthSessions(sessionList);
    }

    /**
     * Builds a new list of the sessions to keep and leaves the input list untouched. A session is
     * dropped when its mode equals any of three bundle labels, ignoring case.
     */
    private static List removeStealthSessions(List sessionList) {
        ArrayList strippedList = new ArrayList();
        // The bundle is fetched once per call and reused for every session.
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        /*
         * If there are no sessions in the list, we do not need to do anything as
         * we would go through the loop zero times.
         */
        if (!sessionList.isEmpty()) {
            String sessionMode;
            String szflag;
            Iterator iter = sessionList.iterator();
            while (iter.hasNext()) {
                Session session = (Session) iter.next();

                /*
                 * Sessions that do not report a mode are always kept.
                 */
                sessionMode = session.getMode();
                if (sessionMode == null) {
                    strippedList.add(session);
                    continue;
                }

                /*
                 * Strip out the session if it is a stealth session, matching
                 * the mode against each stealth label in the resource bundle.
                 */
                try {
                    // If a key is missing, the exception skips the remaining checks and the
                    // session is kept. For example, if the first key is missing, no session is
                    // dropped, whatever the later labels say.
                    szflag = rb.getString("data.symbols.sessionMode.stealth");
                    if (sessionMode.equalsIgnoreCase(szflag)) {
                        continue;
                    }
                    szflag =
                        rb.getString("units.units.sessions.mode.stealth");
                    if (sessionMode.equalsIgnoreCase(szflag)) {
                        continue;
                    }
                    szflag =
                        rb.getString("units.units.sessions.mode.STEALTH");
                    if (sessionMode.equalsIgnoreCase(szflag)) {
                        continue;
                    }
                } catch (MissingResourceException mreException) {
                    Trace.logInfo("ViewSessionsAction:removeStealthSessions",
                                  "Unable to get resource for session stealth indicator.");
                }
                // Reached when the mode matched no label, or when a label lookup failed.
                strippedList.add(session);
            }
        }
        return strippedList;
    }

    /**
     * Resolution order: oid, then name, then stored address, then the address resolved through
     * DNS, then its canonical host name. Every query is limited to the given domain, the first hit
     * wins, and null is returned when nothing matches or uidtype is null. SQL failures become a
     * SystemError fault. A non-numeric oid and an unresolvable host name propagate to the caller
     * as NumberFormatException and UnknownHostException.
     */
    private static Unit locateUnit(UnitIdType uidtype, long lDomainId) throws
            RemoteException, UnknownHostException, NumberFormatException {
        M_LOGGER.log(Level.INFO, CNAME + "(locateUnit): Start");
        if (uidtype == null) {
            return null;
        }

        Unit unit = null;
        String szId = uidtype.getOid();
        if (szId != null && szId.length() > 0) {
            M_LOGGER.log(Level.INFO, "Locatin unit by oid: {0}", szId);
            try {
                // new Long(szId) parses the oid as decimal; a value such as "0x1F" throws
                // NumberFormatException before any query runs.
                unit = Unit.find("m_lDomainId = ? AND m_lOid = ?", new Object[]{new Long(lDomainId), new Long(szId)});
            } catch (SQLException sqle) {
                M_LOGGER.log(Level.SEVERE,
                             "SQL command Unit.find() failed");
                throw WebServiceHelper.createFault(FaultType.SystemError);
            }
        }
        // The name is tried only when no oid was given or the oid matched nothing; szId is reused
        // for each field in turn.
        if (unit == null) {
            try {
                szId = uidtype.getName();
                if (szId != null && szId.length() > 0) {
                    M_LOGGER.
                            log(Level.INFO, "Locate unit by name: {0} ", szId);
                    unit = Unit.find("m_lDomainId = ? AND m_szName = ?",
                                     new Object[]{new Long(lDomainId), szId});
                }
            } catch (SQLException sqle) {
                M_LOGGER.log(Level.SEVERE,
                             "SQL command Unit.find() failed.");
                throw WebServiceHelper.createFault(FaultType.SystemError);
            }
        }
        if (unit == null) {
            try {
                szId = uidtype.getAddress();
                if (szId != null && szId.length() > 0) {
                    M_LOGGER.log(Level.INFO,
                                 "Locate unit by targetAddress:{0}", szId);
                    unit =
                            Unit.find("m_lDomainId = ? AND m_szIpAddress = ?",
                                      new Object[]{new Long(lDomainId), szId});
                }

            } catch (SQLException sqle) {
                M_LOGGER.
                        log(Level.SEVERE,
                            CNAME + "(locateUnit):SQL command Unit.find() failed.");
                throw WebServiceHelper.createFault(FaultType.SystemError);
            }
            // The DNS steps run only when an address was given and did not match the stored
            // address directly; szId still holds that address here.
            if (unit == null && szId != null && szId.length() > 0) {
                InetAddress ia;
                try {
                    ia = InetAddress.getByName(szId);
                    M_LOGGER.log(Level.INFO,
                                 "Locate unit by host name for target address: {0}", ia.
                                 getHostAddress());
                    unit =
                            Unit.find("m_lDomainId = ? AND m_szIpAddress = ?",
                                      new Object[]{new Long(lDomainId),
                                                   ia.getHostAddress()});
                    // The canonical name is matched against the same stored address column, so
                    // rows that store a host name there can still be found.
                    if (unit == null) {
                        M_LOGGER.log(Level.INFO,
                                     "Locate unit by FQDN name for targetAddress: {0}",
                                     ia.getCanonicalHostName());
                        unit =
                                Unit.find("m_lDomainId = ? AND m_szIpAddress = ?",
                                          new Object[]{new Long(lDomainId),
                                                       ia.
                                                       getCanonicalHostName()});
                    }

                } catch (SQLException sqle) {
                    M_LOGGER.log(Level.SEVERE,
                                 "SQL command Unit.find() failed.");
                    throw WebServiceHelper.createFault(FaultType.SystemError);
                }
            }
        }
        M_LOGGER.log(Level.INFO, CNAME + "(locateunit): Completed");
        return unit;
    }
}
