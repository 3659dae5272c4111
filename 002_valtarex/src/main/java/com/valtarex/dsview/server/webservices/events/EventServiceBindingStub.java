/*
 * Client side of the event service. Each port method builds the QNames for its operation and hands
 * them, with the caller's bean, to the inherited invoke. It then casts the returned object to that
 * operation's response class. The constructor passes the endpoint, the service and a fixed list of
 * bean classes to DocumentLiteralStub. Instances hold no state of their own beyond what the
 * superclass keeps.
 */
package com.valtarex.dsview.server.webservices.events;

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
import com.valtarex.dsview.server.webservices.events.schema.AddEvent;
import com.valtarex.dsview.server.webservices.events.schema.AddEventRequestType;
import com.valtarex.dsview.server.webservices.events.schema.AddEventResponseType;
import com.valtarex.dsview.server.webservices.events.schema.LogEvent;
import com.valtarex.dsview.server.webservices.events.schema.LogEventRequestType;
import com.valtarex.dsview.server.webservices.events.schema.LogEventResponseType;

/**
 * Client stub of the EventPortTypes port: every operation is a document/literal call to the
 * endpoint the locator gives.
 */
public class EventServiceBindingStub extends DocumentLiteralStub implements EventPortTypes {
    /**
     * Namespace of the event operations' elements and types.
     */
    private static final String NS = "urn:schema:events:webservices:server:dsview:valtarex:com";
    /**
     * getVersion is the one operation whose element and types live in this common namespace
     * instead.
     */
    private static final String COMMON_NS = "urn:common:webservices:server:dsview:valtarex:com";
    /**
     * SOAPAction prefix. Each call appends its operation name, so addEvent sends
     * "urn:events:webservices:server:dsview:valtarex:com#addEvent".
     */
    private static final String ACTION = "urn:events:webservices:server:dsview:valtarex:com#";
    /**
     * Lists each operation's request and response classes, along with the common types, for the
     * superclass constructor. Any new operation's beans belong in this list too.
     */
    private static final Class[] BEANS = {
        AddEvent.class,
        AddEventRequestType.class,
        AddEventResponseType.class,
        LogEvent.class,
        LogEventRequestType.class,
        LogEventResponseType.class,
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

    public EventServiceBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, BEANS);
    }

    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException {
        // The arguments are: operation name, SOAPAction, request element, request type, request
        // bean, response element, response type and response class. A ">" before a type name marks
        // the anonymous type of the element of that name.
        return (GetVersionResponseType) invoke("getVersion", ACTION + "getVersion",
                new QName(COMMON_NS, "getVersion"), new QName(COMMON_NS, ">getVersion"), parameters,
                new QName(COMMON_NS, "getVersionResponse"), new QName(COMMON_NS, "GetVersionResponseType"), GetVersionResponseType.class);
    }

    public AddEventResponseType addEvent(AddEvent parameters) throws java.rmi.RemoteException {
        // The request type ">addEvent" matches the XML type in AddEvent's metadata. The response
        // type matches AddEventResponseType's own.
        return (AddEventResponseType) invoke("addEvent", ACTION + "addEvent",
                new QName(NS, "addEvent"), new QName(NS, ">addEvent"), parameters,
                new QName(NS, "addEventResponse"), new QName(NS, "AddEventResponseType"), AddEventResponseType.class);
    }

    public LogEventResponseType logEvent(LogEvent parameters) throws java.rmi.RemoteException {
        // Same pattern as addEvent, but with logEvent's element names and LogEvent and
        // LogEventResponseType as the beans.
        return (LogEventResponseType) invoke("logEvent", ACTION + "logEvent",
                new QName(NS, "logEvent"), new QName(NS, ">logEvent"), parameters,
                new QName(NS, "logEventResponse"), new QName(NS, "LogEventResponseType"), LogEventResponseType.class);
    }
}
