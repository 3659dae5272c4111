/*
 * Client-side proxy for the four macro operations: add, modify, delete and query. Each public
 * method passes its wrapper bean to the inherited invoke together with the operation name, a
 * SOAPAction and the qualified names of the request and response, then casts the result to the
 * expected response bean. The bean classes of both the macros schema and the common schema are
 * collected in one array and handed to the superclass constructor when the stub is built.
 */
package com.valtarex.dsview.server.webservices.macros;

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
import com.valtarex.dsview.server.webservices.macros.schema.AddMacros;
import com.valtarex.dsview.server.webservices.macros.schema.AddMacrosRequestType;
import com.valtarex.dsview.server.webservices.macros.schema.AddMacrosResponseType;
import com.valtarex.dsview.server.webservices.macros.schema.DeleteMacro;
import com.valtarex.dsview.server.webservices.macros.schema.DeleteMacrosRequestType;
import com.valtarex.dsview.server.webservices.macros.schema.MacroDetail;
import com.valtarex.dsview.server.webservices.macros.schema.MacroList;
import com.valtarex.dsview.server.webservices.macros.schema.ModifyMacros;
import com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosRequestType;
import com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosResponseType;
import com.valtarex.dsview.server.webservices.macros.schema.QueryMacro;
import com.valtarex.dsview.server.webservices.macros.schema.QueryMacroRequestType;
import com.valtarex.dsview.server.webservices.macros.schema.QueryMacroResponseType;

/**
 * Client stub of the MacrosPortTypes port: every operation is a document/literal call to the
 * endpoint the locator gives.
 */
public class MacrosServiceBindingStub extends DocumentLiteralStub implements MacrosPortTypes {
    /**
     * The namespace of the request and response elements and of the types. The anonymous type of
     * an element is named with a leading ">", for example ">addMacros".
     */
    private static final String NS = "urn:schema:macros:webservices:server:dsview:valtarex:com";
    private static final String COMMON_NS = "urn:common:webservices:server:dsview:valtarex:com";
    /**
     * The SOAPAction prefix, which has no "schema:" segment, unlike NS. Appending the operation
     * name gives, for example, urn:macros:webservices:server:dsview:valtarex:com#addMacros.
     */
    private static final String ACTION = "urn:macros:webservices:server:dsview:valtarex:com#";
    /**
     * The array holds thirteen macros schema classes followed by eleven common schema classes. A
     * new bean used by an operation must be added here before the stub can send or receive it.
     */
    private static final Class[] BEANS = {
        AddMacros.class,
        AddMacrosRequestType.class,
        AddMacrosResponseType.class,
        DeleteMacro.class,
        DeleteMacrosRequestType.class,
        MacroDetail.class,
        MacroList.class,
        ModifyMacros.class,
        ModifyMacrosRequestType.class,
        ModifyMacrosResponseType.class,
        QueryMacro.class,
        QueryMacroRequestType.class,
        QueryMacroResponseType.class,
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

    public MacrosServiceBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // The endpoint URL and the service come from the caller, and the shared BEANS array is
        // passed on unchanged with them.
        super(endpointURL, service, BEANS);
    }

    public AddMacrosResponseType addMacros(AddMacros parameters) throws java.rmi.RemoteException {
        // The request type QName ">addMacros" matches the XML type that AddMacros sets in its
        // typeDesc. The cast expects invoke to return an AddMacrosResponseType.
        return (AddMacrosResponseType) invoke("addMacros", ACTION + "addMacros",
                new QName(NS, "addMacros"), new QName(NS, ">addMacros"), parameters,
                new QName(NS, "addMacrosResponse"), new QName(NS, "AddMacrosResponseType"), AddMacrosResponseType.class);
    }

    public ModifyMacrosResponseType modifyMacros(ModifyMacros parameters) throws java.rmi.RemoteException {
        return (ModifyMacrosResponseType) invoke("modifyMacros", ACTION + "modifyMacros",
                new QName(NS, "modifyMacros"), new QName(NS, ">modifyMacros"), parameters,
                new QName(NS, "modifyMacrosResponse"), new QName(NS, "ModifyMacrosResponseType"), ModifyMacrosResponseType.class);
    }

    public ModifyMacrosResponseType deleteMacro(DeleteMacro parameters) throws java.rmi.RemoteException {
        // deleteMacro reuses the modifyMacrosResponse element and ModifyMacrosResponseType, so a
        // delete reply is read and returned as a modify reply.
        return (ModifyMacrosResponseType) invoke("deleteMacro", ACTION + "deleteMacro",
                new QName(NS, "deleteMacro"), new QName(NS, ">deleteMacro"), parameters,
                new QName(NS, "modifyMacrosResponse"), new QName(NS, "ModifyMacrosResponseType"), ModifyMacrosResponseType.class);
    }

    public QueryMacroResponseType queryMacro(QueryMacro parameters) throws java.rmi.RemoteException {
        // Follows the same pattern, with the queryMacro request element and the
        // QueryMacroResponseType result.
        return (QueryMacroResponseType) invoke("queryMacro", ACTION + "queryMacro",
                new QName(NS, "queryMacro"), new QName(NS, ">queryMacro"), parameters,
                new QName(NS, "queryMacroResponse"), new QName(NS, "QueryMacroResponseType"), QueryMacroResponseType.class);
    }
}
