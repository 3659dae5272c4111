/*
 * Registers a description of each of the four macro operations with Apache Axis and forwards
 * incoming calls to a MacrosPortTypes implementation. A static block runs once at class load. For
 * each operation it builds a descriptor with the request parameter, response element, return type
 * and SOAP action, and records it both in an ordered list and in a name-keyed map. Axis reads
 * these through the two static lookup methods, while each instance only holds the implementation
 * it delegates to, chosen at construction.
 */
package com.valtarex.dsview.server.webservices.macros;

public class MacrosServiceBindingSkeleton implements MacrosPortTypes, org.apache.axis.wsdl.Skeleton {
    /**
     * Target of every forwarded call; set once by a constructor and never replaced.
     */
    private MacrosPortTypes impl;
    /**
     * Maps an operation name to the list of descriptors sharing that name, so overloaded
     * operations would each get an entry; as a Hashtable it rejects null keys and values.
     */
    private static java.util.Map _myOperations = new java.util.Hashtable();
    /**
     * Keeps every descriptor in registration order: add, modify, delete, query.
     */
    private static java.util.Collection _myOperationsList = new java.util.ArrayList();

    /**
    * Returns List of OperationDesc objects with this name
    */
    public static java.util.List getOperationDescByName(java.lang.String methodName) {
        // Returns null for a name that was never registered, so callers must check before using
        // the list.
        return (java.util.List)_myOperations.get(methodName);
    }

    /**
    * Returns Collection of OperationDescs
    */
    public static java.util.Collection getOperationDescs() {
        return _myOperationsList;
    }

    static {
        org.apache.axis.description.OperationDesc _oper;
        org.apache.axis.description.ParameterDesc [] _params;
        // One input parameter per operation, bound to the request element and type of the same
        // name, with both header flags false.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "addMacros"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", ">addMacros"), com.valtarex.dsview.server.webservices.macros.schema.AddMacros.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("addMacros", _params, new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "addMacrosResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "AddMacrosResponseType"));
        // The element name has an empty namespace, unlike the parameter and return names, which
        // use the schema namespace.
        _oper.setElementQName(new javax.xml.namespace.QName("", "addMacros"));
        _oper.setSoapAction("urn:macros:webservices:server:dsview:valtarex:com#addMacros");
        _myOperationsList.add(_oper);
        // Creates the per-name list only the first time a name appears, so a second descriptor
        // under the same name is appended instead of replacing the first.
        if (_myOperations.get("addMacros") == null) {
            _myOperations.put("addMacros", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("addMacros")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "modifyMacros"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", ">modifyMacros"), com.valtarex.dsview.server.webservices.macros.schema.ModifyMacros.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("modifyMacros", _params, new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "modifyMacrosResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "ModifyMacrosResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "modifyMacros"));
        _oper.setSoapAction("urn:macros:webservices:server:dsview:valtarex:com#modifyMacros");
        _myOperationsList.add(_oper);
        if (_myOperations.get("modifyMacros") == null) {
            _myOperations.put("modifyMacros", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("modifyMacros")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "deleteMacro"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", ">deleteMacro"), com.valtarex.dsview.server.webservices.macros.schema.DeleteMacro.class, false, false), 
        };
        // Delete reuses the modify response element and the ModifyMacrosResponseType return type,
        // so its reply has the same shape as a modify reply.
        _oper = new org.apache.axis.description.OperationDesc("deleteMacro", _params, new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "modifyMacrosResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "ModifyMacrosResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "deleteMacro"));
        _oper.setSoapAction("urn:macros:webservices:server:dsview:valtarex:com#deleteMacro");
        _myOperationsList.add(_oper);
        if (_myOperations.get("deleteMacro") == null) {
            _myOperations.put("deleteMacro", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("deleteMacro")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "queryMacro"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", ">queryMacro"), com.valtarex.dsview.server.webservices.macros.schema.QueryMacro.class, false, false), 
        };
        // Query keeps its own response element and return type, making it the only operation here
        // whose reply is a QueryMacroResponseType.
        _oper = new org.apache.axis.description.OperationDesc("queryMacro", _params, new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "queryMacroResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "QueryMacroResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "queryMacro"));
        _oper.setSoapAction("urn:macros:webservices:server:dsview:valtarex:com#queryMacro");
        _myOperationsList.add(_oper);
        if (_myOperations.get("queryMacro") == null) {
            _myOperations.put("queryMacro", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("queryMacro")).add(_oper);
    }

    /**
     * Wires in MacrosServiceBindingImpl, so requests reach the helper-backed implementation unless
     * another one is passed in.
     */
    public MacrosServiceBindingSkeleton() {
        this.impl = new com.valtarex.dsview.server.webservices.macros.MacrosServiceBindingImpl();
    }

    /**
     * Accepts any implementation; a null one is stored as is, and each forwarded call then raises
     * NullPointerException.
     */
    public MacrosServiceBindingSkeleton(MacrosPortTypes impl) {
        this.impl = impl;
    }
    @Override
    public com.valtarex.dsview.server.webservices.macros.schema.AddMacrosResponseType addMacros(com.valtarex.dsview.server.webservices.macros.schema.AddMacros parameters) throws java.rmi.RemoteException
    {
        // Each operation passes the request through unchanged and returns the implementation's
        // result, including a null reply, with no further handling.
        com.valtarex.dsview.server.webservices.macros.schema.AddMacrosResponseType ret = impl.addMacros(parameters);
        return ret;
    }

    @Override
    public com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosResponseType modifyMacros(com.valtarex.dsview.server.webservices.macros.schema.ModifyMacros parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosResponseType ret = impl.modifyMacros(parameters);
        return ret;
    }

    @Override
    public com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosResponseType deleteMacro(com.valtarex.dsview.server.webservices.macros.schema.DeleteMacro parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosResponseType ret = impl.deleteMacro(parameters);
        return ret;
    }

    @Override
    public com.valtarex.dsview.server.webservices.macros.schema.QueryMacroResponseType queryMacro(com.valtarex.dsview.server.webservices.macros.schema.QueryMacro parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.macros.schema.QueryMacroResponseType ret = impl.queryMacro(parameters);
        return ret;
    }
}
