/*
 * Client side of the units port. Each method sends its wrapper request bean through the inherited
 * invoke and casts the result to that operation's response class. Every call passes the same
 * sequence to invoke: the operation name, a SOAPAction of ACTION plus that name, the request
 * element and its '>' anonymous type QName, the bean, the response element and its named type
 * QName, and the expected return class. Only getVersion takes its QNames from the common
 * namespace; every other operation uses the units schema namespace. BEANS, given to the superclass
 * when the stub is constructed, lists the classes these calls use, including nested ones.
 */
package com.valtarex.dsview.server.webservices.units;

import javax.xml.namespace.QName;

import com.valtarex.dsview.server.webservices.DocumentLiteralStub;
import com.valtarex.dsview.server.webservices.common.CommonResponseType;
import com.valtarex.dsview.server.webservices.common.CredentialInfoType;
import com.valtarex.dsview.server.webservices.common.DataFieldsType;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.common.ListFilterType;
import com.valtarex.dsview.server.webservices.common.ResponseType;
import com.valtarex.dsview.server.webservices.common.SessionHeaderType;
import com.valtarex.dsview.server.webservices.common.SeverityCodeType;
import com.valtarex.dsview.server.webservices.common.UnitIdType;
import com.valtarex.dsview.server.webservices.units.schema.DoAction;
import com.valtarex.dsview.server.webservices.units.schema.DoActionRequestType;
import com.valtarex.dsview.server.webservices.units.schema.DoActionResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetPowerSettings;
import com.valtarex.dsview.server.webservices.units.schema.GetPowerSettingsRequestType;
import com.valtarex.dsview.server.webservices.units.schema.GetPowerSettingsResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetRequestStatus;
import com.valtarex.dsview.server.webservices.units.schema.GetRequestStatusRequestType;
import com.valtarex.dsview.server.webservices.units.schema.GetRequestStatusResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetail;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetailRequestType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetailResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitList;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitListRequestType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitListResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperation;
import com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperationRequestType;
import com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperationResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperation;
import com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperationRequestType;
import com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperationResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PowerSettingsResponseType;
import com.valtarex.dsview.server.webservices.units.schema.UnitDetail;

/**
 * Client stub of the UnitPortTypes port: every operation is a document/literal call to the
 * endpoint the locator gives.
 */
public class UnitServiceBindingStub extends DocumentLiteralStub implements UnitPortTypes {
    /**
     * Namespace of the units schema. It qualifies the request and response names of every
     * operation here except getVersion.
     */
    private static final String NS = "urn:schema:units:webservices:server:dsview:valtarex:com";
    /**
     * Namespace of the shared common schema; only getVersion and the common bean classes use it.
     */
    private static final String COMMON_NS = "urn:common:webservices:server:dsview:valtarex:com";
    /**
     * Prefix of every SOAPAction. For getUnitList, ACTION + "getUnitList" gives
     * urn:units:webservices:server:dsview:valtarex:com#getUnitList.
     */
    private static final String ACTION = "urn:units:webservices:server:dsview:valtarex:com#";
    /**
     * Holds twenty-three units schema classes and eleven common ones, thirty-four in all. For each
     * of the seven units operations it lists the wrapper, request and response classes, then
     * PowerSettingsResponseType and UnitDetail, which no method names directly.
     */
    private static final Class[] BEANS = {
        DoAction.class,
        DoActionRequestType.class,
        DoActionResponseType.class,
        GetPowerSettings.class,
        GetPowerSettingsRequestType.class,
        GetPowerSettingsResponseType.class,
        GetRequestStatus.class,
        GetRequestStatusRequestType.class,
        GetRequestStatusResponseType.class,
        GetUnitDetail.class,
        GetUnitDetailRequestType.class,
        GetUnitDetailResponseType.class,
        GetUnitList.class,
        GetUnitListRequestType.class,
        GetUnitListResponseType.class,
        PerformPowerOperation.class,
        PerformPowerOperationRequestType.class,
        PerformPowerOperationResponseType.class,
        PerformTDPowerOperation.class,
        PerformTDPowerOperationRequestType.class,
        PerformTDPowerOperationResponseType.class,
        PowerSettingsResponseType.class,
        UnitDetail.class,
        CommonResponseType.class,
        CredentialInfoType.class,
        DataFieldsType.class,
        FaultType.class,
        GetVersion.class,
        GetVersionResponseType.class,
        ListFilterType.class,
        ResponseType.class,
        SessionHeaderType.class,
        SeverityCodeType.class,
        UnitIdType.class
    };

    /**
     * Leaves setup to the superclass, passing the endpoint, the service and BEANS. An AxisFault
     * raised there reaches the caller.
     */
    public UnitServiceBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, BEANS);
    }

    /**
     * Uses common-namespace QNames with this port's ACTION prefix, so the SOAPAction ends in
     * #getVersion even though the element is shared with other ports.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException {
        return (GetVersionResponseType) invoke("getVersion", ACTION + "getVersion",
                new QName(COMMON_NS, "getVersion"), new QName(COMMON_NS, ">getVersion"), parameters,
                new QName(COMMON_NS, "getVersionResponse"), new QName(COMMON_NS, "GetVersionResponseType"), GetVersionResponseType.class);
    }

    /**
     * Sends a GetUnitDetail wrapper as the getUnitDetail element, typed '>getUnitDetail', and
     * reads a GetUnitDetailResponseType from the getUnitDetailResponse element.
     */
    public GetUnitDetailResponseType getUnitDetail(GetUnitDetail parameters) throws java.rmi.RemoteException {
        return (GetUnitDetailResponseType) invoke("getUnitDetail", ACTION + "getUnitDetail",
                new QName(NS, "getUnitDetail"), new QName(NS, ">getUnitDetail"), parameters,
                new QName(NS, "getUnitDetailResponse"), new QName(NS, "GetUnitDetailResponseType"), GetUnitDetailResponseType.class);
    }

    /**
     * Same pattern as getUnitDetail: the '>getUnitList' request type goes with the named
     * GetUnitListResponseType reply.
     */
    public GetUnitListResponseType getUnitList(GetUnitList parameters) throws java.rmi.RemoteException {
        return (GetUnitListResponseType) invoke("getUnitList", ACTION + "getUnitList",
                new QName(NS, "getUnitList"), new QName(NS, ">getUnitList"), parameters,
                new QName(NS, "getUnitListResponse"), new QName(NS, "GetUnitListResponseType"), GetUnitListResponseType.class);
    }

    /**
     * The SOAPAction ends in #doAction, and the DoAction wrapper is sent under the '>doAction'
     * anonymous type.
     */
    public DoActionResponseType doAction(DoAction parameters) throws java.rmi.RemoteException {
        return (DoActionResponseType) invoke("doAction", ACTION + "doAction",
                new QName(NS, "doAction"), new QName(NS, ">doAction"), parameters,
                new QName(NS, "doActionResponse"), new QName(NS, "DoActionResponseType"), DoActionResponseType.class);
    }

    /**
     * Sends a PerformPowerOperation wrapper and casts the reply to
     * PerformPowerOperationResponseType. The result is whatever invoke returns, and no check is
     * made here.
     */
    public PerformPowerOperationResponseType performPowerOperation(PerformPowerOperation parameters) throws java.rmi.RemoteException {
        return (PerformPowerOperationResponseType) invoke("performPowerOperation", ACTION + "performPowerOperation",
                new QName(NS, "performPowerOperation"), new QName(NS, ">performPowerOperation"), parameters,
                new QName(NS, "performPowerOperationResponse"), new QName(NS, "PerformPowerOperationResponseType"), PerformPowerOperationResponseType.class);
    }

    /**
     * Kept separate from performPowerOperation, with its own element names, wrapper class and
     * response type, so the two calls are never mapped onto each other.
     */
    public PerformTDPowerOperationResponseType performTDPowerOperation(PerformTDPowerOperation parameters) throws java.rmi.RemoteException {
        return (PerformTDPowerOperationResponseType) invoke("performTDPowerOperation", ACTION + "performTDPowerOperation",
                new QName(NS, "performTDPowerOperation"), new QName(NS, ">performTDPowerOperation"), parameters,
                new QName(NS, "performTDPowerOperationResponse"), new QName(NS, "PerformTDPowerOperationResponseType"), PerformTDPowerOperationResponseType.class);
    }

    /**
     * Sends a GetRequestStatus wrapper under '>getRequestStatus' and casts the reply to
     * GetRequestStatusResponseType.
     */
    public GetRequestStatusResponseType getRequestStatus(GetRequestStatus parameters) throws java.rmi.RemoteException {
        return (GetRequestStatusResponseType) invoke("getRequestStatus", ACTION + "getRequestStatus",
                new QName(NS, "getRequestStatus"), new QName(NS, ">getRequestStatus"), parameters,
                new QName(NS, "getRequestStatusResponse"), new QName(NS, "GetRequestStatusResponseType"), GetRequestStatusResponseType.class);
    }

    /**
     * Sends a GetPowerSettings wrapper and casts the reply to GetPowerSettingsResponseType. The
     * class list also holds the separate PowerSettingsResponseType, which is not this method's
     * return class.
     */
    public GetPowerSettingsResponseType getPowerSettings(GetPowerSettings parameters) throws java.rmi.RemoteException {
        return (GetPowerSettingsResponseType) invoke("getPowerSettings", ACTION + "getPowerSettings",
                new QName(NS, "getPowerSettings"), new QName(NS, ">getPowerSettings"), parameters,
                new QName(NS, "getPowerSettingsResponse"), new QName(NS, "GetPowerSettingsResponseType"), GetPowerSettingsResponseType.class);
    }
}
