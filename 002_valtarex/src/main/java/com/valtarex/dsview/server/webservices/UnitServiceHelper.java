/*
 * Serves the unit web service operations: it authenticates the caller, finds units in the caller's
 * active domain, turns them into detail records, and starts or queries power operations. Most
 * requests go through locateUnit, which searches by oid, then name, then address. Field and action
 * names are checked by isFieldValid against a properties file that loadServiceUnitProps caches in
 * static state. Power requests go through performPowerAction, which picks power-strip connections
 * first, then IPMI connections, then a Control plugin on the unit's NMMs, and writes an audit
 * entry when the action yields an event. Some failures come back as faults and others as status
 * codes inside the response.
 */
package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.device.InterfaceActions;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.power.UnitPowerControlSupport;
import com.valtarex.dsview.server.page.sessions.SessionHelper;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.service.power.PowerSettingsResult;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.webservices.common.DataFieldsType;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.common.ListFilterType;
import com.valtarex.dsview.server.webservices.common.ResponseType;
import com.valtarex.dsview.server.webservices.common.UnitIdType;
import com.valtarex.dsview.server.webservices.units.schema.DoAction;
import com.valtarex.dsview.server.webservices.units.schema.DoActionResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetPowerSettings;
import com.valtarex.dsview.server.webservices.units.schema.GetPowerSettingsResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetRequestStatus;
import com.valtarex.dsview.server.webservices.units.schema.GetRequestStatusResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetail;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetailRequestType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetailResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitList;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitListRequestType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitListResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperation;
import com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperationResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperation;
import com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperationResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PowerSettingsResponseType;
import com.valtarex.dsview.server.webservices.units.schema.UnitDetail;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.IPMIHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unit web service helper: unit lookup, unit details and power operations.
 */
public class UnitServiceHelper implements InterfaceUnitService {

    /**
     * Tag passed to Trace.logError when a status object lacks the summary property.
     */
    private static final String CNAME = "UnitServiceHelper";

    /**
     * Logger shared by every web service call in this class; its messages use java.util.logging
     * placeholders such as {0}.
     */
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.webservice");

    /**
     * Column names split from the filter list entry, appended each time loadServiceUnitProps reads
     * the properties file.
     */
    private static ArrayList m_alUnitColumns = new ArrayList();

    /**
     * Static cache of the unit service properties, shared by all requests. loadServiceUnitProps
     * fills it only while it is empty, so the file is read once per class load unless the read
     * yields no entries.
     */
    private static Properties m_propsUnitSvc = new Properties();

    /**
     * Key prefix for field names: the entry "<prefix>.list" holds the comma-separated names a
     * caller may request, and "<prefix>.<field>" maps a field to the value passed as a regex
     * filter field to ActionUtils.getList.
     */
    private static final String WS_UNIT_FILTER = "webservice.unit.filter";

    /**
     * Key prefix for actions: "<prefix>.<action>" maps a web service action name to the internal
     * action string given to performPowerAction. The ".list.power" and ".list.ipmi" entries hold
     * the action lists reported in unit details.
     */
    private static final String WS_UNIT_ACTION = "webservice.unit.action";

    /**
     * Prefix of the fault message keys; callers append suffixes such as ".invalidParms",
     * ".invalidUnitId", ".genericPowerError" and ".notAuthorizedError".
     */
    private static final String WS_UNIT_FAULT = "webservice.unit.faultstring";

    /**
     * Property read from a Status object to get the overall target device status, which
     * getOverallTargetDeviceStatus parses as an integer.
     */
    public static final String OVERALL_STATUS_KEY = "summary";

    /**
     * Message text that marks an authorization failure when an exception from performPowerAction
     * is inspected.
     */
    public static final String NOT_AUTHORIZED = "Not Authorized";

    /**
     * Authentication runs first, so an unauthenticated caller gets the fault from
     * checkAuthentication and never a version; the version string returned is fixed.
     */
    public static GetVersionResponseType getVersion()
            throws RemoteException {
        M_LOGGER.log(Level.INFO, "UnitServiceHelper(getVersion): Start");
        // authentication
        WebServiceHelper.checkAuthentication();
        GetVersionResponseType response = new GetVersionResponseType();
        // TODO: Read Version from somewhere!
        response.setVersion("1.1");
        M_LOGGER.log(Level.INFO, "UnitServiceHelper(getVersion): Completed");
        return response;
    }

    /**
     * Validates the requested fields before it looks up the unit, so a bad field name faults even
     * when the unit does not exist. The unit is searched only in the caller's active domain, and a
     * miss becomes an UnitRequestedNotFound fault, not an empty response.
     */
    public static GetUnitDetailResponseType getUnitDetail(com.valtarex.dsview.server.webservices.units.schema.GetUnitDetail parameters)
            throws RemoteException {
        // authentication
        User user = WebServiceHelper.checkAuthentication();

        String szSort = "name";
        // The request and its show-fields object are read before any check, so both must be
        // present.
        GetUnitDetailRequestType gudReqType = parameters.getGetUnitDetailRequest();
        UnitDetail ud = new UnitDetail();
        DataFieldsType dft = gudReqType.getShowFields();
        UnitIdType uidtype = gudReqType.getUnitId();
        ArrayList alFields = new ArrayList();
        String szFields = dft.getFields();

        // logging
        M_LOGGER.log(Level.INFO, "UnitServiceHelper(getUnitDetail): Start");

        // load dsview unit service mapping properties and column list
        loadServiceUnitProps();

        // set field filter and displays
        if ((szFields == null) || (szFields.length() == 0)) {
            // With no fields given, every name in the configured filter list is used.
            // getUnitDetail also treats an empty list as all fields, but after this fallback
            // alFields is empty only when the configured list has no names.
            szFields = m_propsUnitSvc.getProperty(WS_UNIT_FILTER + ".list");
        }

        // set desired fields to show
        StringTokenizer st = new StringTokenizer(szFields, ",");
        // Each token is trimmed before validation, so " avctUnitName" and "avctUnitName" are the
        // same field. A single unknown name rejects the whole request with an invalidParms fault.
        while (st.hasMoreTokens()) {
            String szField = st.nextToken().trim();
            // validate filter field
            boolean bValid = isFieldValid(WS_UNIT_FILTER, szField);
            if (!bValid) {
                M_LOGGER.log(Level.WARNING, "UnitServiceHelper(getUnitDetail):Invalid field {0} ", szField);
                throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT + ".invalidParms");
            }
            alFields.add(szField);
        }
        M_LOGGER.log(Level.INFO, "Fields to display: {0}", alFields.toString());

        // locate unit
        long lDomainId = user.getActiveDomainId();
        // locateUnit may return null, or throw its own fault for a malformed oid, a failed query
        // or an unresolvable host name.
        Unit unit = locateUnit(uidtype, lDomainId);
        M_LOGGER.log(Level.INFO, "{0}","Domain Id: " + Long.toString(lDomainId) + " Unit Id: "
                + (unit != null ? Long.toString(unit.getOid()) : ""));
        if (unit != null) {
            // add unit detail to array
            ud = getUnitDetail(unit, alFields);

            // fill get device list response type
            GetUnitDetailResponseType gudrt = new GetUnitDetailResponseType();
            gudrt.setVersion("1.1");
            gudrt.set_return(ud);

            M_LOGGER.log(Level.INFO, "UnitServiceHelper(getUnitDetail): Completed");
            return gudrt;
        } else {
            M_LOGGER.log(Level.WARNING, "Unit does not exist.");

            throw WebServiceHelper.createFault(FaultType.UnitRequestedNotFound);
        }
    }

    /**
     * Lists every unit in the caller's active domain, sorted by name, and can narrow the list with
     * a regular expression applied to chosen fields. Shown fields and regex fields are validated
     * separately against the same filter list. If building the details of one unit throws, the
     * loop stops, and the details built so far are still returned.
     */
    public static GetUnitListResponseType getUnitList(com.valtarex.dsview.server.webservices.units.schema.GetUnitList parameters)
            throws RemoteException {
        long lBeginTime = System.currentTimeMillis();
        // authentication
        User user = WebServiceHelper.checkAuthentication();
        
        ArrayList alUD = new ArrayList();
        List list = new ArrayList();
        String szSort = "name";
        String szFilterFields = "";
        GetUnitListRequestType gulReqType = parameters.getGetUnitListRequest();
        // The filter and its data-fields object are read here, so the request must carry both even
        // when no regex is used.
        ListFilterType lft = gulReqType.getFilter();
        String szRegex = lft.getRegex();
        String szRegexFields = lft.getDataFields().getFields();
        DataFieldsType dft = gulReqType.getDataFields();
        String szFields = dft.getFields();
        ArrayList alFields = new ArrayList();
        StringBuffer sbFilterFields = new StringBuffer();

        // logging
        M_LOGGER.log(Level.INFO, "UnitServiceHelper(getUnitList): Start");

        // load dsview unit service mapping properties and column list
        loadServiceUnitProps();

        // set field filter and displays
        if ((szFields == null) || (szFields.length() == 0)) {
            szFields = m_propsUnitSvc.getProperty(WS_UNIT_FILTER + ".list");
        }

        // set desired fields to show
        StringTokenizer st = new StringTokenizer(szFields, ",");
        while (st.hasMoreTokens()) {
            String szField = st.nextToken().trim();
            // validate filter field
            boolean bValid = isFieldValid(WS_UNIT_FILTER, szField);
            if (!bValid) {
                M_LOGGER.log(Level.WARNING, "UnitServiceHelper(getUnitList):Invalid field {0} ", szField);
                throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT + ".invalidParms");
            }
            alFields.add(szField);
        }
        M_LOGGER.log(Level.INFO, "Fields to display: {0}", alFields.toString());

        // set regex and regex fields to filter on

        // use regex if one is passed in
        if ((szRegex == null) || (szRegex.length() == 0)) {
        } else {
            // This branch runs only for a non-empty regex. Without one, sbFilterFields stays empty
            // and ActionUtils.getList gets null as its regex.
            M_LOGGER.log(Level.INFO, "Regular expression: {0}", szRegex);
            // set all regex filter fields
            if ((szRegexFields == null) || (szRegexFields.length() == 0)) {
                // Without explicit regex fields, the regex is matched against every configured
                // field.
                szRegexFields = m_propsUnitSvc.getProperty(WS_UNIT_FILTER + ".list");
            }
            // set all fields to filter based on regex
            StringTokenizer st1 = new StringTokenizer(szRegexFields, ",");
            while (st1.hasMoreTokens()) {
                String szField = st1.nextToken().trim();
                // validate filter field
                boolean bValid = isFieldValid(WS_UNIT_FILTER, szField);
                if (!bValid) {
                    M_LOGGER.log(Level.WARNING, "UnitServiceHelper(getUnitList):Invalid field {0} ",
                            szField);
                    throw WebServiceHelper.createFault(FaultType.SystemError,
                            WS_UNIT_FAULT + ".invalidParms");
                }
                // Each valid field is replaced by its mapped value and followed by a comma. For
                // example, fields "a,b" mapped to "X" and "Y" give "X,Y," with a trailing comma.
                sbFilterFields.append(m_propsUnitSvc.getProperty(WS_UNIT_FILTER + "." + szField) + ",");
            }
        }

        M_LOGGER.log(Level.INFO, "Fields to filter on: {0}", sbFilterFields.toString());
        // get domain id to work with devices assigned to this domain
        long lDomainId = user.getActiveDomainId();
        // The query that follows keeps only units whose domain id equals the caller's active
        // domain; its last two arguments carry the regex (or null) and this mapped field list.
        String szTmpFF = sbFilterFields.toString();

        M_LOGGER.log(Level.INFO, "Domain Id: {0}", Long.toString(lDomainId));
        // generate list of unit bean wrapper objects
        list = ActionUtils.getList(Unit.class, "m_lDomainId = ?", new Object[] { new Long(lDomainId) },
                szSort, (((szRegex == null) || (szRegex.length() == 0)) ? null : szRegex), szTmpFF);

        // generate array of unit detail objects
        try {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                // Each list element is a CachingBeanWrapper whose bean is the Unit.
                CachingBeanWrapper cbw = (CachingBeanWrapper) iter.next();
                UnitDetail ud = getUnitDetail((Unit) cbw.getBean(), alFields);
                alUD.add(ud);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        // Copies the details into a typed array for the response constructor; an empty domain
        // yields a zero-length array, not null.
        UnitDetail[] aud = new UnitDetail[alUD.size()];
        alUD.toArray(aud);
        // fill get device list response type
        GetUnitListResponseType gulrt = new GetUnitListResponseType(aud);
        gulrt.setVersion("1.1");
        M_LOGGER.log(Level.INFO, "UnitServiceHelper(getUnitList): Completed");
        return gulrt;
    }

    /**
     * Runs a unit action named by the caller, and the response carries only the version. The
     * action must appear in one of the configured action lists. It is translated through the
     * "webservice.unit.action.<action>" property before performPowerAction runs it, and any
     * exception from the lookup or the action becomes a SystemError fault.
     */
    public static DoActionResponseType doAction(
            com.valtarex.dsview.server.webservices.units.schema.DoAction parameters) throws RemoteException {
        // authentication
        User user = WebServiceHelper.checkAuthentication();
        String szAction = null;
        UnitIdType uidtype = null;
        DoActionResponseType daResType = new DoActionResponseType();

        PowerResult powerRes = null;
        PowerService powerService = null;

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(doAction): Start");

        if (parameters != null) {
            // get unit id and action
            uidtype = parameters.getDoActionRequest().getUnitId();
            szAction = parameters.getDoActionRequest().getAction();

            // verify action
            boolean bValid = isFieldValid(WS_UNIT_ACTION, szAction);
            // isFieldValid returns false for a null or empty action, so that case also ends in the
            // invalidParms fault below.
            if (bValid) {
                // get unit id
                long lDomainId = user.getActiveDomainId();
                Unit unit = null;
                try {
                    // Any exception from locateUnit, its faults included, becomes an invalidParms
                    // fault. A null unit is not caught here: it reaches performPowerAction, whose
                    // fault is then replaced by a genericPowerError fault.
                    unit = locateUnit(parameters.getDoActionRequest().getUnitId(), lDomainId);
                } catch (Exception e) {
                    M_LOGGER.log(Level.WARNING, "Parameters are null");
                    throw WebServiceHelper.createFault(FaultType.SystemError,
                            WS_UNIT_FAULT + ".invalidParms");
                }
                // An action that is listed but has no mapping entry yields null here, and
                // performPowerAction rejects it.
                String szDSViewAction = m_propsUnitSvc.getProperty(WS_UNIT_ACTION + "."
                        + szAction);
                try {
                    powerRes = performPowerAction(user, unit, szDSViewAction);
                } catch (Exception e) {
                    // Every failure from performPowerAction, including its NotAuthorized fault, is
                    // reported as a genericPowerError fault.
                    M_LOGGER.log(Level.SEVERE, "Exception is :" + e);
                    throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT
                            + ".genericPowerError");
                }
                daResType.setVersion("1.1");
                M_LOGGER.log(Level.INFO, "UnitServiceHelper(doAction): Completed");
                return daResType;
            } else {
                M_LOGGER.log(Level.WARNING, "Requested action is invalid: {0}", szAction);
                throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT
                        + ".invalidParms");
            }
        } else {
            M_LOGGER.log(Level.WARNING, "Parameters are null");
            throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT + ".invalidParms");
        }
    }

    /**
     * Runs one power operation and reports most failures through the response fields, not as
     * faults. A unit that cannot be found or resolved gives request status 2 with power status
     * "avctUnknown" and an empty request id. An operation outside the configured lists gives
     * request status 7. Only failures inside performPowerAction become faults, and an
     * authorization failure is kept apart from other errors.
     */
    public static PerformPowerOperationResponseType performPowerOperation(
            com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperation parameters)
            throws RemoteException {

        // authentication
        User user = WebServiceHelper.checkAuthentication();
        String sOperationType = null;
        String unitOid = null;
        Object object = null;
        PowerResult powerRes = null;
        PowerService powerService = null;
        PerformPowerOperationResponseType powerResType = new PerformPowerOperationResponseType();

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(performPowerOperation): Start");

        if (parameters != null) {
            // The unit id object must be present because its oid is read before validation; this
            // oid string is echoed back in the response.
            unitOid = parameters.getPerformPowerOperationRequest().getUnitId().getOid();
            sOperationType = parameters.getPerformPowerOperationRequest().getOperationType();
            object = parameters.getPerformPowerOperationRequest().getObject();

            // verify action
            boolean bValid = isFieldValid(WS_UNIT_ACTION, sOperationType);
            if (bValid) {
                // get unit id
                long lDomainId = user.getActiveDomainId();
                Unit unit = null;
                try {
                    // Uses the same unit id object whose oid was read above.
                    unit = locateUnit(parameters.getPerformPowerOperationRequest().getUnitId(), lDomainId);
                } catch (Exception e) {
                    M_LOGGER.log(Level.WARNING, "Parameters are null");
                    powerResType.setUnitId(unitOid);
                    powerResType.setOperationType(sOperationType);
                    powerResType.setRequestStatus(Integer.toString(2));
                    powerResType.setVersion("1.1");
                    powerResType.setPowerStatus("avctUnknown");
                    powerResType.setRequestId("");
                    return powerResType;
                }
                if (unit == null) {
                    M_LOGGER.log(Level.WARNING, "Unit is null");
                    powerResType.setUnitId(unitOid);
                    powerResType.setOperationType(sOperationType);
                    powerResType.setRequestStatus(Integer.toString(2));
                    powerResType.setVersion("1.1");
                    powerResType.setPowerStatus("avctUnknown");
                    powerResType.setRequestId("");
                    return powerResType;
                }
                String szDSViewAction = m_propsUnitSvc.getProperty(WS_UNIT_ACTION + "."
                        + sOperationType);
                try {
                    // performPowerAction returns null on its IPMI path even when the command
                    // succeeds, so that case leaves only the version set in the response.
                    powerRes = performPowerAction(user, unit, szDSViewAction);
                } catch (Exception e) {
                    M_LOGGER.log(Level.SEVERE, "Exception is :" + e);
                    // The authorization fault is recognised by its message text, which is the same
                    // literal as NOT_AUTHORIZED.
                    if (e.getMessage().equals("Not Authorized")) {
                        throw WebServiceHelper.createFault(FaultType.NotAuthorized, WS_UNIT_FAULT
                                + ".notAuthorizedError");
                    } else
                        throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT
                                + ".genericPowerError");
                }
            } else {
                M_LOGGER.log(Level.WARNING, "Requested action is invalid: {0}", sOperationType);
                powerResType.setUnitId(unitOid);
                powerResType.setOperationType(sOperationType);
                // An invalid operation falls through to the common tail, where only the version is
                // added.
                powerResType.setRequestStatus(Integer.toString(7));

                powerResType.setPowerStatus("avctUnknown");
                powerResType.setRequestId("");
            }
            // Copies the result into the response. The unit id echoed is the caller's oid string,
            // not the oid of the unit that was found.
            if (powerRes != null) {
                powerResType.setRequestId(powerRes.getRequestId());
                powerResType.setUnitId(unitOid);
                powerResType.setOperationType(sOperationType);
                powerResType.setPowerStatus(powerRes.getPowerStatus());
                powerResType.setRequestStatus(Integer.toString(powerRes.getRequestStatus()));

            }

            powerResType.setVersion("1.1");
            M_LOGGER.log(Level.INFO, "UnitServiceHelper(performPowerOperation): Completed");

            return powerResType;
        } else {
            M_LOGGER.log(Level.WARNING, "Parameters are null");
            throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT + ".invalidParms");
        }

    }

    /**
     * Chooses how to carry out an internal action on a unit and records an audit event for it. The
     * unit must be non-null, the action non-empty, and the caller must hold the right checked
     * below. Power connections take priority: when any exist, IPMI and plugins are not tried.
     * Otherwise IPMI connections are used, and only when there are neither does a Control plugin
     * on the unit's NMMs run. The result is null on the IPMI path, which yields only an event.
     */
    private static PowerResult performPowerAction(User user, Unit unit, String szAction)
            throws RemoteException {
        PowerResult powerRes = null;

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(performPowerAction): Start");
        // These checks come before any database access, so a missing mapping from the caller fails
        // here.
        if ((szAction == null) || (unit == null) || (szAction.length() == 0)) {
            M_LOGGER.log(Level.WARNING, "(performPowerAction):Invalid null or zero length parameter");
            throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT + ".invalidParms");
        }

        // 6: power control right
        if (!Utils.hasRight(unit, 6)) {
            // The right is checked against the unit through Utils.hasRight, whatever user argument
            // was passed.
            M_LOGGER.log(Level.WARNING, "(performPowerAction): User has no rights to perform action: "
                    + szAction);

            throw WebServiceHelper.createFault(FaultType.NotAuthorized);
        }

        try {
            AuditEvent event = null;
            // Loads every connection whose target side is this unit once, then filters it by type
            // in memory for both branches.
            List listUC = UnitConnection.findAll("m_lTargetSideUnitId = ?", new Object[] { new Long(
                    unit.getOid()) });

            // connection type 3: power, 5: IPMI
            List listPowerConn = getConnToUnitByType(listUC, 3);
            // A unit with both power and IPMI connections always takes the power-strip path, even
            // for an IPMI action name, which then leaves event null and faults.
            if (listPowerConn.size() > 0) {
                powerRes = performPwrWallPowerAction(unit, listPowerConn, szAction);
                // An event is chosen only when the power-strip call returned a result. A null
                // result, or an action other than the three power names, leaves event null and
                // leads to the fault below.
                if (powerRes != null && szAction.equals("POWER_ON")) {
                    event = AuditEvent.EVENT_UNIT_POWERED_ON;
                } else if (powerRes != null && szAction.equals("POWER_OFF")) {
                    event = AuditEvent.EVENT_UNIT_POWERED_OFF;
                } else if (powerRes != null && szAction.equals("POWER_CYCLE")) {
                    event = AuditEvent.EVENT_UNIT_POWER_CYCLED;
                }
            } else {
                List listIPMIConn = getConnToUnitByType(listUC, 5);
                if (listIPMIConn.size() > 0) {
                    // The IPMI path reports success only through the returned event, so powerRes
                    // stays null here.
                    event = performIPMIPowerAction(unit, listIPMIConn, szAction);
                } else {
                    // The three NON_WALL_ names become internal plugin names, and any other string
                    // passes through unchanged. Such a string can still reach the plugin, but it
                    // never produces an event below.
                    String szNonWallPowerAction = getNonWallPowerAction(szAction);
                    powerRes = performPwrPowerActionFromPlugin(user, unit, szNonWallPowerAction);

                    if (powerRes != null && szNonWallPowerAction.equals("avctPowerOn")) {
                        event = AuditEvent.EVENT_UNIT_POWERED_ON;
                    }
                    if (powerRes != null && szNonWallPowerAction.equals("avctPowerOff")) {
                        event = AuditEvent.EVENT_UNIT_POWERED_OFF;
                    }
                    if (powerRes != null && szNonWallPowerAction.equals("avctPowerCycle")) {
                        event = AuditEvent.EVENT_UNIT_POWER_CYCLED;
                    }
                }
            }
            // A null event means nothing counted as performed: the caller gets
            // UnitRequestedCannotPerformAction and no audit entry is written.
            if (event == null) {
                M_LOGGER.log(Level.INFO, "Could not perform action: {0}", szAction);
                throw WebServiceHelper
                        .createFault(FaultType.UnitRequestedCannotPerformAction);
            } else {
                M_LOGGER.log(Level.INFO, "Action completed: {0}", szAction);
                // The audit entry names the current thread's user and active domain, not the user
                // argument.
                AuditLogService.log(User.getThreadUser().getActiveDomain(), event, unit, User
                        .getThreadUser().getName(), new String[] { unit.getName() });
            }
        } catch (SQLException sqle) {
            // Only SQL failures of the connection query are caught here; faults raised in the
            // branches reach the caller unchanged.
            M_LOGGER.log(Level.SEVERE, "UnitConnection.findAll sql command failed: "
                    + sqle.getMessage());
            throw WebServiceHelper.createFault(FaultType.SystemError);
        }

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(performPowerAction): Completed");
        return powerRes;
    }

    /**
     * Sends one of the three power-strip actions to UnitHelper with the unit's power connections
     * and returns its result. Any other action string returns null without a call.
     */
    private static PowerResult performPwrWallPowerAction(Unit unit, List listPowerConn, String szAction) {
        PowerResult powerRes = null;
        if (szAction.equals("POWER_ON")) {
            M_LOGGER.log(Level.INFO, "Power On unit " + unit.getName());
            powerRes = UnitHelper.powerOn(unit, listPowerConn);
            return powerRes;
        } else if (szAction.equals("POWER_OFF")) {
            M_LOGGER.log(Level.INFO, "Power Off unit " + unit.getName());
            powerRes = UnitHelper.powerOff(unit, listPowerConn);
            return powerRes;
        } else if (szAction.equals("POWER_CYCLE")) {
            M_LOGGER.log(Level.INFO, "Power Cycle unit " + unit.getName());
            powerRes = UnitHelper.powerCycle(unit, listPowerConn);
            return powerRes;
        }
        return null;
    }

    /**
     * Tries each NMM of the unit that supports Control and returns the result of the first
     * performOperation call that does not throw. Failures are swallowed, and the next NMM is
     * tried. Returns null when no NMM succeeds, and performPowerAction then reports that it cannot
     * perform the action.
     */
    private static PowerResult performPwrPowerActionFromPlugin(User user, Unit unit, String szAction) {
        PowerResult powerRes = null;
        // The iteration order of this map decides which NMM is tried first.
        Map<String, Nmm> nmms = UnitHelper.getNmmsByNmmId(unit);
        Iterator<Nmm> iter = nmms.values().iterator();
        while (iter.hasNext()) {
            Nmm nmm = iter.next();
            if ((nmm != null) && nmm.isFeatureSupported("Control")) {
                ControlFeatureInterface bci = (ControlFeatureInterface) nmm
                        .getFeatureInterface("Control");
                if (bci != null) {
                    try {
                        // The action is adjusted for each NMM, so the same request can become a
                        // different name for each NMM tried.
                        String szUpdatedAction = getUpdatedPluginActionToPerform(unit, nmm, szAction);

                        // The unit's oid is passed as a string together with the unit itself.
                        powerRes = bci.performOperation(unit, Long.toString(unit.getOid()), szUpdatedAction, user);
                        return powerRes;
                    } catch (Exception noe) {
                    }
                }
            }
        }
        return null;

    }

    /**
     * Looks up a power request started earlier, by its id, through the PowerService singleton. An
     * unknown id is not a fault: the response echoes the id with request status 5 and no power
     * status. Exceptions from the service become genericPowerError faults.
     */
    public static GetRequestStatusResponseType getRequestStatus(
            com.valtarex.dsview.server.webservices.units.schema.GetRequestStatus parameters)
            throws RemoteException {
        // authentication
        WebServiceHelper.checkAuthentication();
        String requestId = null;

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(getRequestStatus): Start");
        if (parameters != null) {

            requestId = parameters.getGetRequestStatusRequest().getRequestId();
            PowerService powerService = null;
            PowerResult powerRes = null;
            try {
                powerService = PowerService.getInstance();
                powerRes = powerService.getRequestStatus(requestId);
            } catch (Exception e) {
                M_LOGGER.log(Level.SEVERE, "Exception is :" + e);
                throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT
                        + ".genericPowerError");
            }
            GetRequestStatusResponseType statusResType = new GetRequestStatusResponseType();
            if (powerRes != null) {
                statusResType.setRequestId(powerRes.getRequestId());
                statusResType.setRequestStatus(Integer.toString(powerRes.getRequestStatus()));
                statusResType.setPowerStatus(powerRes.getPowerStatus());
            } else if (powerRes == null) {
                // The caller's own request id is echoed because there is no result to take it
                // from.
                statusResType.setRequestId(requestId);
                statusResType.setRequestStatus(Integer.toString(5));
            }
            statusResType.setVersion("1.1");

            M_LOGGER.log(Level.INFO, "UnitServiceHelper(getRequestStatus): Completed");
            return statusResType;
        } else {
            M_LOGGER.log(Level.WARNING, "Parameters are null");
            throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT + ".invalidParms");
        }

    }

    /**
     * Returns the power settings that PowerService holds for one unit in the caller's active
     * domain. A unit that cannot be found, or any lookup exception, gives a single entry with
     * error id 101 and empty strings instead of a fault. Each PowerSettingsResult becomes one
     * response entry, with its numeric fields turned into strings.
     */
    public static GetPowerSettingsResponseType getPowerSettings(
            com.valtarex.dsview.server.webservices.units.schema.GetPowerSettings parameters)
            throws RemoteException {
        // authentication
        User user = WebServiceHelper.checkAuthentication();
        String sOperationType = null;
        Long unitOid = null;
        Object object = null;

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(getPowerSettings): Start");

        if (parameters != null) {

            // verify unit id
            long lDomainId = user.getActiveDomainId();
            Unit unit = null;
            try {
                unit = locateUnit(parameters.getGetPowerSettingsRequest().getUnitId(), lDomainId);
                if (unit == null) {
                    // Throwing here sends the not-found case through the same catch block as
                    // lookup failures.
                    throw new Exception("Error, unit not found...");
                }
            } catch (Exception e) {
                M_LOGGER.log(Level.WARNING, "Parameters are null or Unit not found");
                PowerSettingsResponseType[] arrPowerSettingsResult = new PowerSettingsResponseType[1];
                GetPowerSettingsResponseType powerResponse = new GetPowerSettingsResponseType();
                PowerSettingsResponseType powerSettingsRespObj = new PowerSettingsResponseType();
                powerSettingsRespObj.setErrorId(String.valueOf(101));
                powerSettingsRespObj.setId("");
                powerSettingsRespObj.setPowerLockState("");
                powerSettingsRespObj.setPowerOffDelayTime("");
                powerSettingsRespObj.setPowerOnDelayTime("");
                arrPowerSettingsResult[0] = powerSettingsRespObj;
                powerResponse.setPowerSettingsResponseList(arrPowerSettingsResult);
                powerResponse.setVersion("1.1");
                return powerResponse;
            }
            // The unit's long oid is boxed into the Long that PowerService.getPowerSettings takes.
            unitOid = unit.getOid();
            PowerService powerService = PowerService.getInstance();
            List<PowerSettingsResult> list = powerService.getPowerSettings(unitOid);

            // The array length follows the list, so an empty list gives an empty array in the
            // response.
            PowerSettingsResponseType[] arrPowerSettingsResult = new PowerSettingsResponseType[list
                    .size()];
            GetPowerSettingsResponseType powerResponse = new GetPowerSettingsResponseType();

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    PowerSettingsResult powerSettingsResult = list.get(i);
                    PowerSettingsResponseType powerSettingsRespObj = new PowerSettingsResponseType();
                    // String.valueOf writes the numeric values as their decimal text.
                    powerSettingsRespObj.setErrorId(String.valueOf(powerSettingsResult.getErrorId()));
                    powerSettingsRespObj.setId(String.valueOf(powerSettingsResult.getId()));
                    powerSettingsRespObj.setPowerLockState(powerSettingsResult.getPowerLockState());
                    powerSettingsRespObj.setPowerOffDelayTime(String.valueOf(powerSettingsResult
                            .getPowerOffDelayTime()));
                    powerSettingsRespObj.setPowerOnDelayTime(String.valueOf(powerSettingsResult
                            .getPowerOnDelayTime()));
                    arrPowerSettingsResult[i] = powerSettingsRespObj;

                }
            }
            powerResponse.setPowerSettingsResponseList(arrPowerSettingsResult);
            powerResponse.setVersion("1.1");
            M_LOGGER.log(Level.INFO, "UnitServiceHelper(getPowerSettings): Completed");
            return powerResponse;
        } else {
            M_LOGGER.log(Level.WARNING, "Parameters are null");
            throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT + ".invalidParms");
        }

    }

    /**
     * Returns a new list of the connections of the given type, in their original order, without
     * changing the input list. An empty result means the unit has no connection of that type.
     */
    private static List getConnToUnitByType(List listConn, int nConnType) {
        List listConnByType = new ArrayList();
        Iterator iter = listConn.iterator();
        while (iter.hasNext()) {
            UnitConnection uc = (UnitConnection) iter.next();
            if (uc.getType() == nConnType) {
                listConnByType.add(uc);
            }

        }
        return listConnByType;
    }

    /**
     * Sends one IPMI command through the Ipmi feature interface of the unit's NMM and returns the
     * matching audit event. For each of the seven known actions, the first connection in the list
     * gets the command and the method returns at once, so later connections are never used. An
     * unknown action or an empty list returns null, which performPowerAction turns into a
     * cannot-perform fault. An NmmOperationException becomes a SystemError fault.
     */
    private static AuditEvent performIPMIPowerAction(Unit unit, List listIPMIConn, String szAction)
            throws RemoteException {

        // The feature interface comes from the unit's own NMM, not from the connection.
        IpmiFeatureInterface ifi = (IpmiFeatureInterface) unit.getNmm().getFeatureInterface("Ipmi");
            try {
                for (Iterator iter = listIPMIConn.iterator(); iter.hasNext();) {
                    UnitConnection uc = (UnitConnection) iter.next();
                    if (szAction.equals("IPMI_POWER_ON")) {
                        M_LOGGER.log(Level.INFO, "IPMI Power On Connection {0}", uc.toString());
                        // Each action uses its own chassisControl code, the same pairs as in
                        // performAction: 1 for power on, 0 for off, 2 for cycle, 5 for graceful
                        // shutdown and 3 for reset.
                        ifi.chassisControl(uc, 1);
                        return AuditEvent.EVENT_UNIT_POWERED_ON;

                    } else if (szAction.equals("IPMI_POWER_OFF")) {
                        M_LOGGER.log(Level.INFO, "IPMI Power Off Connection {0}", uc.toString());
                        ifi.chassisControl(uc, 0);

                        return AuditEvent.EVENT_UNIT_POWERED_OFF;
                    } else if (szAction.equals("IPMI_POWER_CYCLE")) {
                        M_LOGGER.log(Level.INFO, "IPMI Power Cycle Connection ", uc.toString());
                        ifi.chassisControl(uc, 2);

                        return AuditEvent.EVENT_UNIT_POWER_CYCLED;

                    } else if (szAction.equals("IPMI_GRACEFUL_SHUTDOWN")) {
                        M_LOGGER.log(Level.INFO, "IPMI Graceful Shutdown Connection {0}", uc
                                .toString());
                        ifi.chassisControl(uc, 5);

                        return AuditEvent.EVENT_UNIT_GRACEFUL_SHUTDOWN;
                    } else if (szAction.equals("IPMI_RESET")) {
                        M_LOGGER.log(Level.INFO, "IPMI Reset Connection {0}", uc.toString());
                        ifi.chassisControl(uc, 3);
                        return AuditEvent.EVENT_UNIT_RESET;
                    } else if (szAction.equals("IPMI_IDENTITY_ON")) {
                        M_LOGGER.log(Level.INFO, "IPMI Graceful Shutdown Connection {0}", uc
                                .toString());
                        // Identify on uses the default time from InterfaceActions; identify off
                        // passes 0.
                        ifi.chassisIdentify(uc, InterfaceActions.DEFAULT_IDENTITY_ON_TIME);
                        return AuditEvent.EVENT_UNIT_IDENTITY_ON;
                    } else if (szAction.equals("IPMI_IDENTITY_OFF")) {
                        M_LOGGER.log(Level.INFO, "IPMI Graceful Shutdown Connection {0}", uc
                                .toString());
                        ifi.chassisIdentify(uc, 0);
                        return AuditEvent.EVENT_UNIT_IDENTITY_OFF;
                    }
                }
            } catch (NmmOperationException noe) {
                M_LOGGER.log(Level.WARNING, "NMM Operation Error {0}", noe.getMessage());

                M_LOGGER.log(Level.WARNING, "IPMI control failed");

                throw WebServiceHelper.createFault(FaultType.SystemError);
            }
        return null;
    }

    /**
     * Runs one of three power-strip actions and returns its audit event without checking any
     * result. Power on and off act on the connection list, while power cycle is given the unit
     * itself. Other action strings return null.
     */
    private static AuditEvent performWallPowerAction(Unit unit, List listPowerConn, String szAction) {
        if (szAction.equals("POWER_ON")) {
            M_LOGGER.log(Level.INFO, "Power On unit " + unit.getName());
            UnitHelper.powerOn(listPowerConn);
            return AuditEvent.EVENT_UNIT_POWERED_ON;
        } else if (szAction.equals("POWER_OFF")) {
            M_LOGGER.log(Level.INFO, "Power Off unit " + unit.getName());
            UnitHelper.powerOff(listPowerConn);
            return AuditEvent.EVENT_UNIT_POWERED_OFF;
        } else if (szAction.equals("POWER_CYCLE")) {
            M_LOGGER.log(Level.INFO, "Power Cycle unit " + unit.getName());
            UnitHelper.powerCycle(unit);
            return AuditEvent.EVENT_UNIT_POWER_CYCLED;
        }
        return null;
    }

    /**
     * Tries each NMM of the unit that supports Control, like performPwrPowerActionFromPlugin, but
     * returns an audit event instead of a PowerResult. The event is chosen from the action before
     * the per-NMM change, so only the three internal names produce one; for any other name the
     * loop goes on to the next NMM even after a successful call. An NmmOperationException moves on
     * to the next NMM, and other exceptions propagate.
     */
    private static AuditEvent performPowerActionFromPlugin(User user, Unit unit, String szAction) {
        {
            Map<String, Nmm> nmms = UnitHelper.getNmmsByNmmId(unit);
            Iterator<Nmm> iter = nmms.values().iterator();
            while (iter.hasNext()) {
                Nmm nmm = iter.next();
                if ((nmm != null) && nmm.isFeatureSupported("Control")) {
                    ControlFeatureInterface bci = (ControlFeatureInterface) nmm
                            .getFeatureInterface("Control");
                    if (bci != null) {
                        try {
                            String szUpdatedAction = getUpdatedPluginActionToPerform(unit, nmm, szAction);
                            bci.performOperation(unit, szUpdatedAction, user);
                            if (szAction.equals("avctPowerOn")) {
                                return AuditEvent.EVENT_UNIT_POWERED_ON;
                            } else if (szAction.equals("avctPowerOff")) {
                                return AuditEvent.EVENT_UNIT_POWERED_OFF;
                            } else if (szAction.equals("avctPowerCycle")) {
                                return AuditEvent.EVENT_UNIT_POWER_CYCLED;
                            }
                        } catch (NmmOperationException noe) {
                        }
                    }
                }
            }
            return null;

        }
    }

    /**
     * Converts the action name used by plugins to the equivalent DS action
     */
    private static String getUpdatedPluginAction(String szAction) {
        // Example: "powerCycle" becomes "avctPowerCycle", while a name that is already internal,
        // such as "avctPowerOn", is returned unchanged.
        if (szAction.equals("powerOn")) {
            return "avctPowerOn";
        } else if (szAction.equals("powerOff")) {
            return "avctPowerOff";
        } else if (szAction.equals("powerCycle")) {
            return "avctPowerCycle";
        }
        return szAction;
    }

    /**
     * Turns one of the three internal power names into the name this NMM expects. That may be a
     * plugin-style name, or null for the appliance case in the getters below. Any other action is
     * returned unchanged.
     */
    private static String getUpdatedPluginActionToPerform(Unit unit, Nmm nmm, String szAction) {
        if (szAction.equals("avctPowerOn")) {
            return getPowerOnAction(unit, nmm);
        } else if (szAction.equals("avctPowerOff")) {
            return getPowerOffAction(unit, nmm);
        } else if (szAction.equals("avctPowerCycle")) {
            return getPowerCycleAction(unit, nmm);
        }
        return szAction;
    }

    /**
     * Builds the comma-separated list of power actions that the unit's NMMs report as supported.
     * For each NMM it asks for the on, off and cycle names, skips nulls, and keeps only names the
     * Control interface accepts. It then maps plugin-style names back to internal ones. The sets
     * remove duplicates across NMMs, so the order is unspecified, and no NMMs or no supported
     * actions give an empty string.
     */
    private static String getActionsFromPlugins(Unit unit) {
        HashSet<String> setPluginActions = new HashSet<String>();
        // get NMM/NMD
        Nmm[] nmms = UnitHelper.getNmmsForUnit(unit);
        // Each NMM contributes at most three names, one per power action.
        for (int nIndex = 0; nIndex < nmms.length; nIndex++) {
            Nmm nmm = nmms[nIndex];
            String szAction = getPowerOnAction(unit, nmm);
            if (szAction != null) {
                if (isActionSupportedByUnit(unit, nmm, szAction)) {
                    setPluginActions.add(szAction);
                }
            }
            szAction = getPowerOffAction(unit, nmm);
            if (szAction != null) {
                if (isActionSupportedByUnit(unit, nmm, szAction)) {
                    setPluginActions.add(szAction);
                }
            }
            szAction = getPowerCycleAction(unit, nmm);
            if (szAction != null) {
                if (isActionSupportedByUnit(unit, nmm, szAction)) {
                    setPluginActions.add(szAction);
                }
            }
        }

        // Normalising after collection merges a plugin-style name and its internal twin into one
        // entry.
        Set setUpdatedPluginActions = handleSpecialPluginActions(setPluginActions);
        return getItems(setUpdatedPluginActions);
    }

    /**
     * Returns true only when the NMM supports Control, exposes a non-null Control interface and
     * reports the operation as supported for this unit. An NmmOperationException counts as
     * unsupported.
     */
    private static boolean isActionSupportedByUnit(Unit unit, Nmm nmm, String szAction) {
        if (nmm.isFeatureSupported("Control")) {
            try {
                ControlFeatureInterface bci = (ControlFeatureInterface) nmm
                        .getFeatureInterface("Control");
                if (bci != null) {
                    if (bci.isOperationSupported(szAction, unit)) {
                        return true;
                    }
                }
            } catch (NmmOperationException noe) {
                return false;
            }
        }
        return false;

    }

    /**
     * Returns the power on action for the NMM, or null for ACS/DSR appliances.
     */
    private static String getPowerOnAction(Unit unit, Nmm nmm) {
        String szAction = "avctPowerOn";
        String szNmmId = nmm.getId("uniqueId");
        // An NMM whose unique id contains this substring gets the plugin-style name instead of the
        // internal one.
        if (szNmmId.contains("pmp")) {
            szAction = "powerOn";
        }
        try {
            // The appliance check runs after the name is chosen. A database error during the check
            // also gives null, so callers treat it like an unsupported action.
            if (unit.isAppliance()) {
                if (szNmmId.contains("ACS") || szNmmId.contains("DSR")) {
                    return null;
                }
            }
        } catch (SQLException sqle) {
            return null;
        }
        return (szAction);
    }

    /**
     * Returns the power off action for the NMM, or null for ACS/DSR appliances.
     */
    private static String getPowerOffAction(Unit unit, Nmm nmm) {
        // Same rules as getPowerOnAction, applied to the power off name.
        String szAction = "avctPowerOff";
        String szNmmId = nmm.getId("uniqueId");
        if (szNmmId.contains("pmp")) {
            szAction = "powerOff";
        }
        try {
            if (unit.isAppliance()) {
                if (szNmmId.contains("ACS") || szNmmId.contains("DSR")) {
                    return null;
                }
            }
        } catch (SQLException sqle) {
            return null;
        }
        return szAction;
    }

    /**
     * Returns the power cycle action for the NMM, or null for ACS/DSR appliances.
     */
    private static String getPowerCycleAction(Unit unit, Nmm nmm) {
        // Same rules as getPowerOnAction, applied to the power cycle name.
        String szAction = "avctPowerCycle";
        String szNmmId = nmm.getId("uniqueId");
        if (szNmmId.contains("pmp")) {
            szAction = "powerCycle";
        }
        try {
            if (unit.isAppliance()) {
                if (szNmmId.contains("ACS") || szNmmId.contains("DSR")) {
                    return null;
                }
            }
        } catch (SQLException sqle) {
            return null;
        }
        return (szAction);
    }

    /**
     * Maps the three NON_WALL_ action names to the internal plugin names; any other string comes
     * back unchanged. szAction must not be null, because equals is called on it.
     */
    private static String getNonWallPowerAction(String szAction) {
        if (szAction.equals("NON_WALL_POWER_ON")) {
            return "avctPowerOn";
        } else if (szAction.equals("NON_WALL_POWER_OFF")) {
            return "avctPowerOff";
        } else if (szAction.equals("NON_WALL_POWER_CYCLE")) {
            return "avctPowerCycle";
        }
        return szAction;
    }

    /**
     * Checks whether a name appears in any comma-separated list whose property key contains
     * "<szListId>.list". The match on the key is a substring test, so the action prefix accepts
     * names from both the ".list.power" and ".list.ipmi" entries. Tokens are compared untrimmed
     * and case-sensitively, so the lists must not have spaces after commas. A null or empty name
     * is invalid before any properties are read.
     */
    private static boolean isFieldValid(String szListId, String szField) throws RemoteException {
        boolean bValid = false;
        String szKey = null;
        String szList = null;
        // Appending to the parameter changes only the local copy.
        szListId += ".list";

        // This early return also means a null name never triggers loading the properties file.
        if ((szField == null) || (szField.length() == 0)) {
            return bValid;
        }

        // load dsview unit service mapping properties and column list
        loadServiceUnitProps();

        // The loop stops at the first list that holds the name. The key order of the Properties
        // table does not change the result.
        for (Iterator iter = m_propsUnitSvc.keySet().iterator(); iter.hasNext();) {
            Object obj = iter.next();
            szKey = (String) obj;
            if (szKey.indexOf(szListId) != -1) {
                szList = m_propsUnitSvc.getProperty(szKey);
                StringTokenizer st = new StringTokenizer(szList, ",");
                while (st.hasMoreTokens()) {
                    String szItem = st.nextToken();
                    if (szField.equals(szItem)) {
                        bValid = true;
                        break;
                    }
                }
                if (bValid) {
                    break;
                }
            }
        }
        return bValid;
    }

    /**
     * Loads service-unit.properties from the web application's WEB-INF resources into the shared
     * static table, but only while that table is empty. A read failure becomes a SystemError
     * fault, and the stream is closed in every case. After loading, the filter list entry is split
     * into m_alUnitColumns.
     */
    private static void loadServiceUnitProps() throws RemoteException {
        // load properties file if not already loaded
        if (m_propsUnitSvc.isEmpty()) {
            // getRealPath turns the resource path into a file system path, which FileInputStream
            // needs.
            String szSvcUnitProps = ActionServletDSView.findServletContext().getRealPath(
                    "/WEB-INF/res/webservices/" + "service-unit.properties");
            File file = new File(szSvcUnitProps);
            FileInputStream fisProperties = null;
            try {
                fisProperties = new FileInputStream(file);
                m_propsUnitSvc.load(fisProperties);
            } catch (IOException ioe) {
                M_LOGGER.log(Level.SEVERE,
                        "(loadServiceUnitProps):Could not load unit service properties");
                throw WebServiceHelper.createFault(FaultType.SystemError);
            } finally {
                if (fisProperties != null) {
                    try {
                        fisProperties.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Tokens are added as they are, untrimmed, in the order they appear in the entry.
            String szUnitColumns = m_propsUnitSvc.getProperty("webservice.unit.filter.list");
            StringTokenizer st = new StringTokenizer(szUnitColumns, ",");
            while (st.hasMoreTokens()) {
                String szColumn = st.nextToken();
                m_alUnitColumns.add(szColumn);
            }
        }
    }

    /**
     * Carries out an action through the unit's own NMM feature interfaces, except power cycle,
     * which goes to UnitHelper. Both feature interfaces are fetched before the action is looked
     * at. For other actions it walks every connection of the unit: power connections handle
     * POWER_ON and POWER_OFF, and IPMI connections handle the seven IPMI actions. Every matching
     * connection gets the command, so with several connections several commands run and the last
     * event is kept. Each branch also needs the same right on the unit; without it no event is set
     * and a cannot-perform fault follows.
     */
    private static void performAction(Unit unit, String szAction) throws RemoteException {
        M_LOGGER.log(Level.INFO, "UnitServiceHelper(performAction): Start");
        if ((szAction == null) || (unit == null) || (szAction.length() == 0)) {
            M_LOGGER.log(Level.WARNING, "(performAction):Invalid null or zero length parameter");
            throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT + ".invalidParms");
        }

        M_LOGGER.log(Level.INFO, "(performAction):Performing {0}", "action: " + szAction
                + " on unit: " + Long.toString(unit.getOid()));
        try {
            M_LOGGER.log(Level.INFO, "Getting Power Control Iface.");
            // An NmmOperationException raised while getting either interface is handled by the
            // outer catch, like one from a command.
            PowerControlFeatureInterface pcfi = (PowerControlFeatureInterface) unit.getNmm()
                    .getFeatureInterface("PowerControl");
            M_LOGGER.log(Level.INFO, "Getting IPMI Feature Iface.");
            IpmiFeatureInterface ifi = (IpmiFeatureInterface) unit.getNmm().getFeatureInterface("Ipmi");
            AuditEvent event = null;
            List listUC = null;
            // Power cycle skips the connection query and acts on the whole unit.
            if (szAction.equals("POWER_CYCLE") && Utils.hasRight(unit, 6)) {
                M_LOGGER.log(Level.INFO, "Power Cycle unit " + unit.getName());
                UnitHelper.powerCycle(unit);
                event = AuditEvent.EVENT_UNIT_POWER_CYCLED;
            } else {
                M_LOGGER.log(Level.INFO, "Getting Unit Connections.");
                try {
                    listUC = UnitConnection.findAll("m_lTargetSideUnitId = ?", new Object[] { new Long(
                            unit.getOid()) });
                } catch (SQLException sqle) {
                    M_LOGGER.log(Level.SEVERE, "UnitConnection.findAll sql command failed: "
                            + sqle.getMessage());
                    throw WebServiceHelper.createFault(FaultType.SystemError);
                }
                // Connections are visited in the order findAll returns them.
                for (Iterator iter = listUC.iterator(); iter.hasNext();) {
                    UnitConnection ucPower = (UnitConnection) iter.next();
                    int nType = ucPower.getType();
                    long nConnId = ucPower.getOid();

                    // Connection types other than the two handled here are skipped.
                    switch (ucPower.getType()) {
                        case 3: {
                            if (szAction.equals("POWER_ON") && Utils.hasRight(unit, 6)) {
                                M_LOGGER.log(Level.INFO, "Power On Connection {0}",
                                        ucPower
                                                .toString());
                                pcfi.powerOn(ucPower);
                                event = AuditEvent.EVENT_UNIT_POWERED_ON;
                            } else if (szAction.equals("POWER_OFF")
                                    && Utils.hasRight(unit, 6)) {
                                M_LOGGER.log(Level.INFO, "Power Off Connection {0}",
                                        ucPower
                                                .toString());
                                pcfi.powerOff(ucPower);
                                event = AuditEvent.EVENT_UNIT_POWERED_OFF;
                            }
                            break;
                        }
                        case 5: {
                            if (szAction.equals("IPMI_POWER_ON")
                                    && Utils.hasRight(unit, 6)) {
                                M_LOGGER.log(Level.INFO, "IPMI Power On Connection {0}", ucPower
                                        .toString());
                                ifi.chassisControl(ucPower, 1);
                                event = AuditEvent.EVENT_UNIT_POWERED_ON;
                            } else if (szAction.equals("IPMI_POWER_OFF")
                                    && Utils.hasRight(unit, 6)) {
                                M_LOGGER.log(Level.INFO, "IPMI Power Off Connection {0}", ucPower
                                        .toString());
                                ifi.chassisControl(ucPower, 0);
                                event = AuditEvent.EVENT_UNIT_POWERED_OFF;
                            } else if (szAction.equals("IPMI_POWER_CYCLE")
                                    && Utils.hasRight(unit, 6)) {
                                M_LOGGER.log(Level.INFO, "IPMI Power Cycle Connection ", ucPower
                                        .toString());
                                ifi.chassisControl(ucPower, 2);
                                event = AuditEvent.EVENT_UNIT_POWER_CYCLED;
                            } else if (szAction.equals("IPMI_GRACEFUL_SHUTDOWN")
                                    && Utils.hasRight(unit, 6)) {
                                M_LOGGER.log(Level.INFO, "IPMI Graceful Shutdown Connection {0}",
                                        ucPower.toString());
                                ifi.chassisControl(ucPower, 5);
                                event = AuditEvent.EVENT_UNIT_GRACEFUL_SHUTDOWN;
                            } else if (szAction.equals("IPMI_RESET")
                                    && Utils.hasRight(unit, 6)) {
                                M_LOGGER.log(Level.INFO, "IPMI Reset Connection {0}", ucPower
                                        .toString());
                                ifi.chassisControl(ucPower, 3);
                                event = AuditEvent.EVENT_UNIT_RESET;
                            } else if (szAction.equals("IPMI_IDENTITY_ON")
                                    && Utils.hasRight(unit, 6)) {
                                M_LOGGER.log(Level.INFO, "IPMI Graceful Shutdown Connection {0}",
                                        ucPower.toString());
                                ifi.chassisIdentify(ucPower,
                                        InterfaceActions.DEFAULT_IDENTITY_ON_TIME);
                                event = AuditEvent.EVENT_UNIT_IDENTITY_ON;
                            } else if (szAction.equals("IPMI_IDENTITY_OFF")
                                    && Utils.hasRight(unit, 6)) {
                                M_LOGGER.log(Level.INFO, "IPMI Graceful Shutdown Connection {0}",
                                        ucPower.toString());
                                ifi.chassisIdentify(ucPower, 0);
                                event = AuditEvent.EVENT_UNIT_IDENTITY_OFF;
                            }
                            break;
                        }
                    }
                }
            }

            if (event == null) {
                M_LOGGER.log(Level.INFO, "Could not perform action: {0}", szAction);
                throw WebServiceHelper
                        .createFault(FaultType.UnitRequestedCannotPerformAction);
            } else {
                M_LOGGER.log(Level.INFO, "Action completed: {0}", szAction);
                AuditLogService.log(User.getThreadUser().getActiveDomain(), event, unit, User
                        .getThreadUser().getName(), new String[] { unit.getName() });
            }
        } catch (NmmOperationException noe) {
            M_LOGGER.log(Level.WARNING, "NMM Operation Error {0}", noe.getMessage());
            // A RemoteException cause is turned into an error number by IPMIHelper, which selects
            // the key "task.impi.control.failed.<number>". The key's text is read from the
            // resource bundle only to log it, and the fault carries the key.
            if (noe.getCause() instanceof RemoteException) {
                try {
                    int nError = IPMIHelper.lookupError((RemoteException) noe.getCause());
                    String szFaultProp = "task.impi.control.failed."
                            + Integer.toString(nError);
                    String szIpmiFailed = DSViewI18n.getResourceBundle().getString(szFaultProp);
                    M_LOGGER.log(Level.WARNING, "IPMI control failed: {0}", szIpmiFailed);

                    throw WebServiceHelper.createFault(FaultType.SystemError,
                            szFaultProp);
                } catch (MissingResourceException mre) {
                    // With no bundle entry for that number, the fault carries no message key.
                    M_LOGGER.log(Level.WARNING, "Missing Resource Error: {0}", mre.getMessage());

                    throw WebServiceHelper.createFault(FaultType.SystemError);
                }
            } else {
                M_LOGGER.log(Level.WARNING, "IPMI control failed");
                throw WebServiceHelper.createFault(FaultType.SystemError);
            }
        }

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(performAction): Completed");
    }

    /**
     * Applies one power operation to a list of units and returns one ResponseType per unit, in the
     * order of the ids given. The operation type is shared by all units and read once from the
     * request, not per id. Each entry reports its own outcome: request status 2 for problems with
     * the unit or the call, 7 for an invalid operation, and a cycle status that tells the failing
     * cases apart. A failed lookup or action for one unit does not stop the loop.
     */
    public static PerformTDPowerOperationResponseType performTDPowerOperation(
            com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperation parameters)
            throws RemoteException {

        // authentication
        User user = WebServiceHelper.checkAuthentication();
        String sOperationType = null;
        String unitOid = null;
        Object object = null;
        int n;
        PowerResult powerRes = null;
        PerformTDPowerOperationResponseType powerResType = new PerformTDPowerOperationResponseType();

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(performPowerOperation): Start");

        // The id list must be present; its length fixes the size of the result array.
        UnitIdType[] TDList = parameters.getPerformTDPowerOperationRequest().getUnitIdList();
        ResponseType[] powerResponseList = new ResponseType[TDList.length];

        // Reads the same two request values for each id, so after the loop sOperationType holds
        // the shared operation type. With an empty id list it stays null and the result array is
        // empty.
        for (n = 0; n < TDList.length; n++) {
            if (parameters == null) {
                M_LOGGER.log(Level.WARNING, "Parameters are null");
                throw WebServiceHelper.createFault(FaultType.SystemError, WS_UNIT_FAULT
                        + ".invalidParms");
            }
            sOperationType = parameters.getPerformTDPowerOperationRequest().getOperationType();
            object = parameters.getPerformTDPowerOperationRequest().getObject();
        }

        for (n = 0; n < TDList.length; n++) {
            // The check is repeated for every id with the same operation type, so either every
            // entry is processed or every entry is marked 7.
            boolean bValid = isFieldValid(WS_UNIT_ACTION, sOperationType);

            if (bValid) {
                long lDomainId = user.getActiveDomainId();
                UnitIdType unitid = TDList[n];
                powerResponseList[n] = new ResponseType();
                // All three identifier fields must be non-null here, because equals is called on
                // each. When all three are empty strings, the entry gets request status 2 and
                // cycle status 2 without a lookup.
                if (unitid.getAddress().equals("") && unitid.getName().equals("")
                        && unitid.getOid().equals("")) {
                    M_LOGGER.log(Level.WARNING, "Parameters are null");
                    powerResType.setOperationType(sOperationType);
                    powerResponseList[n].setRequestStatus(Integer.toString(2));

                    powerResponseList[n].setVersion("1.1");
                    powerResponseList[n].setPowerStatus("avctUnknown");
                    powerResponseList[n].setRequestId("");

                    powerResponseList[n].setCycleStatus(Integer.toString(2));
                    powerResponseList[n].setVersion("1.1");
                } else {
                    Unit unit = null;
                    try {
                        unit = locateUnit(unitid, lDomainId);

                    } catch (Exception e) {
                        // A lookup exception gets cycle status 2, the same as an empty id, and
                        // continue moves on to the next unit.
                        M_LOGGER.log(Level.WARNING, "Parameters are null");
                        powerResType.setOperationType(sOperationType);
                        powerResponseList[n].setRequestStatus(Integer.toString(2));

                        powerResponseList[n].setVersion("1.1");
                        powerResponseList[n].setPowerStatus("avctUnknown");
                        powerResponseList[n].setRequestId("");
                        powerResponseList[n].setCycleStatus(Integer.toString(2));
                        powerResponseList[n].setVersion("1.1");
                        continue;
                    }

                    // A unit that is not found gets cycle status 3.
                    if (unit == null) {
                        M_LOGGER.log(Level.WARNING, "Unit is null");

                        powerResType.setOperationType(sOperationType);
                        powerResponseList[n].setRequestStatus(Integer.toString(2));
                        powerResponseList[n].setVersion("1.1");
                        powerResponseList[n].setPowerStatus("avctUnknown");
                        powerResponseList[n].setRequestId("");
                        powerResponseList[n].setCycleStatus(Integer.toString(3));
                        powerResponseList[n].setVersion("1.1");
                    } else {

                        // Reads the mapping with get on the Properties table. This works because
                        // isFieldValid above has already loaded the properties for the non-empty
                        // operation type.
                        String szDSViewAction = (String) m_propsUnitSvc.get(WS_UNIT_ACTION + "."
                                + sOperationType);

                        powerRes = null;
                        try {
                            powerRes = performPowerAction(user, unit, szDSViewAction);
                        } catch (Exception e) {
                            M_LOGGER.log(Level.SEVERE, "Exception is :{0}", e);
                            // This is the same message-text test as in performPowerOperation. Only
                            // an authorization failure produces a per-unit entry here. Any other
                            // exception falls through with powerRes null.
                            if (e.getMessage().equals(NOT_AUTHORIZED)) {
                                // An authorization failure gets cycle status 4 and moves on to the
                                // next unit.
                                powerResponseList[n].setRequestId("");
                                powerResType.setOperationType(sOperationType);
                                powerResponseList[n].setPowerStatus("avctUnknown");
                                powerResponseList[n].setRequestStatus(Integer.toString(2));
                                powerResponseList[n].setCycleStatus(Integer.toString(4));
                                powerResponseList[n].setVersion("1.1");
                                continue;
                            }
                        }

                        // powerRes is reset for each unit. When performPowerAction throws
                        // something other than NotAuthorized, or returns null for an IPMI action,
                        // this test sees null.
                        if (powerRes != null) {
                            
                            // A result gives cycle status 1 with its request id and request
                            // status; no power status is copied from it here.
                            powerResponseList[n].setRequestId(powerRes.getRequestId());
                            powerResType.setOperationType(sOperationType);
                            
                            powerResponseList[n].setRequestStatus(Integer.toString(powerRes.getRequestStatus()));
                            powerResponseList[n].setCycleStatus(Integer.toString(1));
                             
                            powerResponseList[n].setVersion("1.1");
                        } else {

                            // A null result gets cycle status 3, the same as a missing unit.
                            powerResponseList[n].setRequestId("");
                            powerResType.setOperationType(sOperationType);
                            powerResponseList[n].setVersion("1.1");
                            powerResponseList[n].setPowerStatus("avctUnknown");
                            powerResponseList[n].setRequestStatus(Integer.toString(2));
                            powerResponseList[n].setCycleStatus(Integer.toString(3));
                        }
                    }
                }
            } else {
                M_LOGGER.log(Level.WARNING, "Requested action is invalid: {0}", sOperationType);
                // An invalid operation gets request status 7 and no cycle status.
                powerResponseList[n] = new ResponseType();
                powerResType.setOperationType(sOperationType);
                powerResponseList[n].setRequestStatus(Integer.toString(7));

                powerResponseList[n].setPowerStatus("avctUnknown");
                powerResponseList[n].setRequestId("");
                powerResponseList[n].setVersion("1.1");
            }
        }

        // Every slot was filled by one of the branches above, so the list has no null entries.
        powerResType.setResponseTypeList(powerResponseList);

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(performPowerOperation): Completed");

        return powerResType;

    }

    /**
     * Finds a unit in the given domain by trying the identifiers of uidtype in order: oid, then
     * name, then address. For the address it also tries the host's resolved IP address and its
     * canonical host name. Each step runs only while no unit has been found and its identifier is
     * non-empty. A null uidtype, or identifiers that match nothing, give null. A non-numeric oid
     * faults with invalidUnitId instead of falling through to the name, and an address that cannot
     * be resolved faults with SystemError.
     */
    public static Unit locateUnit(UnitIdType uidtype, long lDomainId) throws RemoteException {
        M_LOGGER.log(Level.INFO, "UnitServiceHelper(locateUnit): Start");

        if (uidtype == null) {
            return null;
        }
        Unit unit = null;
        String szId = uidtype.getOid();

        // The oid is parsed with new Long, so "42" finds unit 42 in the domain, while "abc" throws
        // NumberFormatException and faults.
        if ((szId != null) && (szId.length() > 0)) {
            M_LOGGER.log(Level.INFO, "Locatin unit by oid: {0}", szId);
            try {
                // by id
                unit = Unit.find("m_lDomainId = ? AND m_lOid = ?", new Object[] { new Long(lDomainId),
                        new Long(szId) });
            } catch (NumberFormatException nfe) {
                M_LOGGER.log(Level.WARNING, "Invalid unit id: {0}", szId);
                throw WebServiceHelper.createFault(FaultType.SystemError,
                        WS_UNIT_FAULT + ".invalidUnitId");
            } catch (SQLException sqle) {
                M_LOGGER.log(Level.SEVERE, "SQL command Unit.find() failed");
                throw WebServiceHelper.createFault(FaultType.SystemError);
            }
        }

        if (unit == null) {
            try {
                // by name
                szId = uidtype.getName();
                if ((szId != null) && (szId.length() > 0)) {
                    M_LOGGER.log(Level.INFO, "Locate unit by name: {0} ", szId);
                    unit = Unit.find("m_lDomainId = ? AND m_szName = ?", new Object[] { new Long(
                            lDomainId), szId });
                }
            } catch (NumberFormatException nfe) {
                // The name and address queries pass the value as a string, so these
                // NumberFormatException branches copy the oid step's handling.
                M_LOGGER.log(Level.WARNING, "Invalid unit id: {0}", szId);
                throw WebServiceHelper.createFault(FaultType.SystemError,
                        WS_UNIT_FAULT + ".invalidUnitId");
            } catch (SQLException sqle) {
                M_LOGGER.log(Level.SEVERE, "SQL command Unit.find() failed.");
                throw WebServiceHelper.createFault(FaultType.SystemError);
            }
        }

        if (unit == null) {
            try {
                // by ip address or host name
                szId = uidtype.getAddress();
                if ((szId != null) && (szId.length() > 0)) {
                    M_LOGGER.log(Level.INFO, "Locate unit by targetAddress:{0}", szId);
                    unit = Unit.find("m_lDomainId = ? AND m_szIpAddress = ?", new Object[] { new Long(
                            lDomainId), szId });
                }
            } catch (NumberFormatException nfe) {
                M_LOGGER.log(Level.WARNING, "UnitServiceHelper(locateUnit):Invalid unit id:{0}", szId);
                throw WebServiceHelper.createFault(FaultType.SystemError,
                        WS_UNIT_FAULT + ".invalidUnitId");
            } catch (SQLException sqle) {
                M_LOGGER.log(Level.SEVERE, "UnitServiceHelper(locateUnit):SQL command Unit.find() failed.");
                throw WebServiceHelper.createFault(FaultType.SystemError);
            }

            // Runs only when the stored-address lookup missed. An address given as a host name is
            // resolved, and the lookup is tried again, first with the numeric address and then
            // with the canonical name from the resolver.
            if ((unit == null) && (szId != null) && (szId.length() > 0)) {
                try {
                    // getByName may query DNS for a host name, so this step can take noticeably
                    // longer than the database lookups.
                    InetAddress ia = InetAddress.getByName(szId);
                    M_LOGGER.log(Level.INFO, "Locate unit by host name for target address: {0}", ia
                            .getHostAddress());
                    unit = Unit.find("m_lDomainId = ? AND m_szIpAddress = ?", new Object[] { new Long(
                            lDomainId), ia.getHostAddress() });

                    if (unit == null) {
                        M_LOGGER.log(Level.INFO, "Locate unit by FQDN name for targetAddress: {0}", ia
                                .getCanonicalHostName());
                        unit = Unit.find("m_lDomainId = ? AND m_szIpAddress = ?", new Object[] {
                                new Long(lDomainId), ia.getCanonicalHostName() });
                    }
                } catch (SQLException sqle) {
                    M_LOGGER.log(Level.SEVERE, "SQL command Unit.find() failed.");
                    throw WebServiceHelper.createFault(FaultType.SystemError);
                } catch (UnknownHostException uhe) {
                    M_LOGGER
                            .log(Level.WARNING, "IP address of a host could not be determined.");
                    throw WebServiceHelper.createFault(FaultType.SystemError);
                }
            }
        }

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(locateunit): Completed");
        return unit;
    }

    /**
     * Returns the connections of one type whose target side is the unit, filtered by the database
     * query rather than in memory. A SQL failure becomes a SystemError fault.
     */
    private static List getConnections(Unit unit, int ucType) throws RemoteException {
        List list = null;

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(getConnections): Start");
        M_LOGGER.log(Level.INFO, "{0}","Unit Id: " + Long.toString(unit.getOid()) + " Connection Type: "
                + Integer.toString(ucType));

        if (unit != null) {
            try {
                // The type is boxed as an Integer to match the m_nType field in the query.
                list = UnitConnection.findAll("m_lTargetSideUnitId = ? AND m_nType = ?", new Object[] {
                        new Long(unit.getOid()), new Integer(ucType) });
            } catch (SQLException sqle) {
                M_LOGGER.log(Level.SEVERE,
                        "UnitServiceHelper(performAction):SQL command UnitConnection.findAll() failed:{0}.",
                        sqle.getMessage());
                throw WebServiceHelper.createFault(FaultType.SystemError);
            }
        }

        M_LOGGER.log(Level.INFO, "UnitServiceHelper(getConnections): Completed");
        return list;
    }

    /**
     * Counts the unit's connections of one type with a query written in column names and run
     * without the cache, so the answer shows the database at the time of the call. Any count above
     * zero gives true.
     */
    private static boolean hasConnectionType(Unit unit, int ucType) throws RemoteException {
        int nCount = 0;

        try {
            nCount = UnitConnection.countWithoutCache(" TARGET_SIDE_UNIT_ID = ? AND TYPE = ?",
                    new Object[] { new Long(unit.getOid()), new Integer(ucType) });
            return (nCount > 0);
        } catch (SQLException sqle) {
            M_LOGGER.log(Level.SEVERE, "SQL command UnitConnectionCount() failed: {0}", sqle
                    .getMessage());
            throw WebServiceHelper.createFault(FaultType.SystemError);
        }
    }

    /**
     * Maps null to the empty string so response fields are never null; other strings pass
     * unchanged.
     */
    private static String convertNull(String sz) {

        if (sz == null) {
            return "";
        } else {
            return sz;
        }
    }

    /**
     * Collects the distinct session types mapped from the unit's tool actions and joins them with
     * commas. Actions that map to null are left out. The HashSet removes duplicates, so the order
     * is unspecified, and a SQL failure gives an empty string.
     */
    private static String getSessions(Unit unit) {
        List list;

        try {
            list = unit.getActions();
        } catch (SQLException sqle) {
            M_LOGGER.log(Level.SEVERE, "SQL command getSessions() failed: {0}", sqle.getMessage());
            return "";
        }
        // A raw HashSet of the mapped type strings; mapping several tool actions to one type adds
        // it only once.
        HashSet set = new HashSet();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            ToolAction ta = (ToolAction) iter.next();
            String szType = SessionHelper.getMappedSessionType(ta);
            if (szType != null) {
                set.add(szType);
            }
        }

        StringBuffer sb = new StringBuffer();

        for (Iterator iter = set.iterator(); iter.hasNext();) {
            String szType = (String) iter.next();
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(szType);
        }

        return sb.toString();
    }

    /**
     * Builds a UnitDetail for one unit: it always sets the oid, and sets each other field only
     * when alFields is empty or names it. Missing string values become empty strings. The
     * supported actions come from configured lists: the power list for a unit with a power
     * connection, the IPMI list for one with an IPMI connection, and both joined with a comma when
     * it has both. With neither, the field is an empty string.
     */
    private static UnitDetail getUnitDetail(Unit unit, List alFields) throws RemoteException {
        UnitDetail ud = new UnitDetail();
        ud.setUnitId(convertNull(String.valueOf(unit.getOid())));
        // The emptiness test is repeated in each condition, so an empty list fills every field
        // below.
        if (alFields.size() == 0 || alFields.contains("avctUnitName")) {
            ud.setName(convertNull(unit.getName()));
        }
        if (alFields.size() == 0 || alFields.contains("avctUnitAddress")) {
            ud.setAddress(convertNull(unit.getIpAddress()));
        }
        if (alFields.size() == 0 || alFields.contains("avctUnitType")) {
            ud.setType(convertNull(unit.getDisplayType()));
        }
        if (alFields.size() == 0 || alFields.contains("avctUnitCustom0")) {
            ud.setCustom0(convertNull(unit.getCustom0()));
        }
        if (alFields.size() == 0 || alFields.contains("avctUnitCustom1")) {
            ud.setCustom1(convertNull(unit.getCustom1()));
        }
        if (alFields.size() == 0 || alFields.contains("avctUnitCustom2")) {
            ud.setCustom2(convertNull(unit.getCustom2()));
        }
        if (alFields.size() == 0 || alFields.contains("avctUnitNotes")) {
            ud.setNotes(convertNull(unit.getNotes()));
        }
        if (alFields.size() == 0 || alFields.contains("avctUnitSupportedActions")) {
            String szActionList = null;
            // connection type 3: power, 5: IPMI
            if (hasConnectionType(unit, 3)) {
                // Each hasConnectionType call queries the database, so a detail with actions costs
                // two extra queries per unit.
                szActionList = m_propsUnitSvc.getProperty(WS_UNIT_ACTION + ".list.power");
            }
            if (hasConnectionType(unit, 5)) {
                // Example: with both connection types the result is "<power list>,<ipmi list>",
                // with the power list first.
                szActionList = (szActionList == null) ? m_propsUnitSvc
                        .getProperty(WS_UNIT_ACTION + ".list.ipmi") : szActionList + "," + m_propsUnitSvc
                        .getProperty(WS_UNIT_ACTION + ".list.ipmi");
            }
            ud.setActions(convertNull(szActionList));
        }
        // isEmpty here means the same as the size() == 0 tests above.
        if (alFields.isEmpty() || alFields.contains("avctUnitSessions")) {
            ud.setSessions(getSessions(unit));
        }
        if (alFields.isEmpty() || alFields.contains("avctUnitPower")) {
            ud.setPower(getPower(unit));
        }
        return ud;
    }

    /**
     * Joins the set's strings with commas, in the set's iteration order; an empty set gives an
     * empty string.
     */
    private static String getItems(Set<String> setItems) {
        StringBuffer sb = new StringBuffer();

        for (Iterator iter = setItems.iterator(); iter.hasNext();) {
            String szItem = (String) iter.next();
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(szItem);
        }
        return sb.toString();
    }

    /**
     * Returns a new set with each action passed through getUpdatedPluginAction, so "powerOn" and
     * "avctPowerOn" from different NMMs end up as one entry.
     */
    private static Set handleSpecialPluginActions(Set setPluginActions) {
        Set setActions = new HashSet();

        for (Iterator iter = setPluginActions.iterator(); iter.hasNext();) {
            String szAction = (String) iter.next();
            String szUpdatedAction = getUpdatedPluginAction(szAction);
            setActions.add(szUpdatedAction);
        }
        return setActions;
    }

    /**
     * Reads the overall status value from the given status object; 101 if it is missing.
     */
    protected static int getOverallTargetDeviceStatus(Status unitStatus) {
        if (unitStatus == null) {
            return 101;
        }
        // get the overall status for the targetdevice
        String szStatus = unitStatus.get(OVERALL_STATUS_KEY);
        // A missing summary is logged through Trace under CNAME before the default is returned.
        if (szStatus == null) {
            Trace.logError(CNAME, "Status object does not contain needed property");
            return 101;
        }
        // A non-numeric summary value throws NumberFormatException to the caller.
        return Integer.parseInt(szStatus);
    }

    /**
     * Works out the unit's power status string from its connections. Power connections are folded
     * into nState by UnitPowerControlSupport.AggregatePower, starting from -2, and each
     * connection's state is lowered by one first. For a virtual machine, each connection then
     * overwrites nState with that connection's overall status, so the last connection decides.
     * Values not handled by the switch, including the starting -2 when there are no connections,
     * keep "avctPowerNoStatus", and so does a SQL failure.
     */
    private static String getPower(Unit unit) {
        String szUnitPowerStatus = "avctPowerNoStatus";
        int nConnectionStatus;
        // The starting value -2 matches no case in the switch, so a unit with no matching
        // connection keeps the default status.
        int nState = -2;
        try {
            List unitConnections = UnitConnection.findAllByTargetSideUnit(unit);
            UnitPowerControlSupport unitPower = new UnitPowerControlSupport();
            Iterator iterConn = unitConnections.iterator();
            while (iterConn.hasNext()) {
                UnitConnection unitConnection = (UnitConnection) iterConn.next();
                switch (unitConnection.getType()) {
                    case 3: {
                        // power connection: aggregate its power state
                        Trace.logInfo("UnitPowerControlSupport:getPowerState", "Unit: " + unit.getName()
                                + " UnitConnection: " + unitConnection);
                        // The running state is passed in each time, so the result depends on all
                        // power connections seen so far.
                        nState = unitPower.AggregatePower(nState,unitPower.getPowerState(unitConnection) - 1);
                        break;
                    }
                }
                // virtual machines take the overall status of the connection
                if (unit.getDisplayType().equalsIgnoreCase("Virtual Machine")) {
                    // If reading a connection's status throws, nState keeps its earlier value.
                    // getOverallTargetDeviceStatus returns 101 when the status or its summary is
                    // missing, and the switch maps 101 to "avctPowerOn".
                    try {
                        nConnectionStatus = getOverallTargetDeviceStatus(StatusSvc.getStatus(
                                "unitConn", String.valueOf(unitConnection
                                        .getOid())));
                        nState = nConnectionStatus;
                    } catch (Exception e) {
                        Trace.logError("UnitServiceHelper:getPower::",
                                "Error getting virtual machine status :" + e);
                    }
                }
            }
            // Two value ranges share this switch: 0 to 5 from the aggregated power states, and
            // 101, 103 and 106 from a virtual machine's connection status. The value 3, and any
            // value not listed, leave the default.
            switch (nState) {
                case 0:
                    szUnitPowerStatus = "avctPowerUnknown";
                    break;
                case 1:
                    szUnitPowerStatus = "avctPowerOn";
                    break;
                case 2:
                    szUnitPowerStatus = "avctPowerOff";
                    break;
                case 4:
                    szUnitPowerStatus = "avctPendingOff";
                    break;
                case 5:
                    szUnitPowerStatus = "avctPendingOn";
                    break;
                case 101:
                    szUnitPowerStatus = "avctPowerOn";
                    break;
                case 103:
                    szUnitPowerStatus = "avctPowerOff";
                    break;
                case 106:
                    szUnitPowerStatus = "avctSuspended";
                    break;

            }
        } catch (SQLException sqle) {
            Trace.logError("UnitServiceHelper:getPowerState", "Failed To get Power Status of Unit", sqle);
        }
        return szUnitPowerStatus;
    }
}
