/*
 * Describes the user-group SOAP operations to Apache Axis and forwards each call to a backing
 * UserGroupPortTypes implementation. A static initializer runs once, when the class is loaded, and
 * builds one OperationDesc per operation. Each records the request element, the Java parameter
 * class, the response element and type, and the SOAP action. Each description is appended to a
 * shared ordered collection and also filed under its name in a map of lists, and the two static
 * accessors expose both. Each instance holds the implementation chosen at construction, and every
 * port method passes its one request object straight to it and returns the result unchanged, with
 * no checks or conversion of its own.
 */
package com.valtarex.dsview.server.webservices.usergroups;

/**
 * Implementing the same UserGroupPortTypes interface it delegates to lets the skeleton and its
 * delegate be used interchangeably. The operation metadata is static and shared by all instances,
 * while impl belongs to each instance.
 */
public class UserGroupServiceBindingSkeleton implements com.valtarex.dsview.server.webservices.usergroups.UserGroupPortTypes, org.apache.axis.wsdl.Skeleton {
    /**
     * Target of every port call; it is set once by a constructor and never reassigned here. If a
     * constructor stored null, every port method throws NullPointerException at the delegation
     * call.
     */
    private com.valtarex.dsview.server.webservices.usergroups.UserGroupPortTypes impl;
    /**
     * Keys are operation names and values are lists of OperationDesc, so one name could carry
     * several descriptions. The static initializer is the only code that fills it, and it
     * registers each name once, so every list holds exactly one element. Hashtable rejects null
     * keys, so a lookup with a null name throws NullPointerException.
     */
    private static java.util.Map _myOperations = new java.util.Hashtable();
    /**
     * Holds every OperationDesc in registration order, eleven in all after class initialization,
     * from getVersion first to getUserGroupsFromLDAP last.
     */
    private static java.util.Collection _myOperationsList = new java.util.ArrayList();

    /**
    * Returns List of OperationDesc objects with this name
    */
    public static java.util.List getOperationDescByName(java.lang.String methodName) {
        // Returns the map's own list, not a copy, so a caller that changes it also changes what
        // later lookups see. A name never registered, for example "getVersions" with a trailing s,
        // gives null.
        return (java.util.List)_myOperations.get(methodName);
    }

    /**
    * Returns Collection of OperationDescs
    */
    public static java.util.Collection getOperationDescs() {
        // Every caller receives the same live collection, so additions or removals by one caller
        // are visible to all.
        return _myOperationsList;
    }

    static {
        // These two locals are reused by every block below. Each block overwrites them with a
        // fresh array and description only after the previous OperationDesc has been stored in
        // both the list and the map, so nothing registered is lost.
        org.apache.axis.description.OperationDesc _oper;
        org.apache.axis.description.ParameterDesc [] _params;
        // The ParameterDesc arguments are: the request element QName, IN mode (the value travels
        // only in the request), the schema type QName, the Java class the incoming XML maps to,
        // and two false flags that keep the parameter out of SOAP headers. In Axis notation, the
        // '>' prefix on the type's local name names the anonymous type declared inside the element
        // of the same name.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersion"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", ">getVersion"), com.valtarex.dsview.server.webservices.common.GetVersion.class, false, false), 
        };
        // The OperationDesc name is the same string as the Java method below and as the map key
        // used further down. The third argument is the QName of the response element that wraps
        // the return value. This operation lives in the common namespace, while the other ten use
        // the usergroups schema namespace.
        _oper = new org.apache.axis.description.OperationDesc("getVersion", _params, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersionResponse"));
        // The return type QName names the schema type of the response element, here
        // GetVersionResponseType in the common namespace.
        _oper.setReturnType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "GetVersionResponseType"));
        // Unlike the parameter and response QNames, the element QName has an empty namespace URI
        // and only the operation name as its local part.
        _oper.setElementQName(new javax.xml.namespace.QName("", "getVersion"));
        // getVersion's SOAP action starts with the usergroups service URN, even though its
        // parameter and return types sit in the common namespace.
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#getVersion");
        // Adding to the list before touching the map keeps the list in the same order as the
        // blocks in this initializer.
        _myOperationsList.add(_oper);
        // The list is created the first time a name is seen and is then appended to. A second
        // registration under the same name would add a second entry to the existing list rather
        // than replace it.
        if (_myOperations.get("getVersion") == null) {
            _myOperations.put("getVersion", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getVersion")).add(_oper);
        // Each block from here repeats the getVersion pattern for one operation. It sets the
        // parameter array, the OperationDesc with its response element, the return type, the
        // empty-namespace element QName and the SOAP action, then registers the description in the
        // list and the map. Only the names and classes differ.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "addUserGroupRights"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">addUserGroupRights"), com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRights.class, false, false), 
        };
        // For example, the request element addUserGroupRights in the schema namespace binds to
        // AddUserGroupRights.class. The response element addUserGroupRightsResponse is typed
        // AddUserGroupRightsResponseType, matching the return type of the Java method
        // addUserGroupRights below.
        _oper = new org.apache.axis.description.OperationDesc("addUserGroupRights", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "addUserGroupRightsResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "AddUserGroupRightsResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "addUserGroupRights"));
        // The SOAP action is the service URN followed by '#' and the operation name, for example
        // ...valtarex:com#addUserGroupRights.
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#addUserGroupRights");
        // After this add the list holds two descriptions, with getVersion at index 0.
        _myOperationsList.add(_oper);
        if (_myOperations.get("addUserGroupRights") == null) {
            _myOperations.put("addUserGroupRights", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("addUserGroupRights")).add(_oper);
        // Same pattern for getListUserGroupRights; its request binds to
        // GetListUserGroupRights.class.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "getListUserGroupRights"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">getListUserGroupRights"), com.valtarex.dsview.server.webservices.usergroups.schema.GetListUserGroupRights.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getListUserGroupRights", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "getListUserGroupRightsResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "GetListUserGroupRightsResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getListUserGroupRights"));
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#getListUserGroupRights");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getListUserGroupRights") == null) {
            _myOperations.put("getListUserGroupRights", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getListUserGroupRights")).add(_oper);
        // Same pattern for deleteUserGroupRights.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "deleteUserGroupRights"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">deleteUserGroupRights"), com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRights.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("deleteUserGroupRights", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "deleteUserGroupRightsResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "DeleteUserGroupRightsResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "deleteUserGroupRights"));
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#deleteUserGroupRights");
        _myOperationsList.add(_oper);
        if (_myOperations.get("deleteUserGroupRights") == null) {
            _myOperations.put("deleteUserGroupRights", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("deleteUserGroupRights")).add(_oper);
        // Same pattern for modifyUserGroupRights, the last of the four operations whose names end
        // in Rights.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "modifyUserGroupRights"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">modifyUserGroupRights"), com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRights.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("modifyUserGroupRights", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "modifyUserGroupRightsResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "ModifyUserGroupRightsResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "modifyUserGroupRights"));
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#modifyUserGroupRights");
        _myOperationsList.add(_oper);
        if (_myOperations.get("modifyUserGroupRights") == null) {
            _myOperations.put("modifyUserGroupRights", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("modifyUserGroupRights")).add(_oper);
        // Same pattern for addUserGroup. Its map key "addUserGroup" is distinct from
        // "addUserGroupRights" because keys are compared as whole strings, so each keeps its own
        // single-entry list.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "addUserGroup"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">addUserGroup"), com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroup.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("addUserGroup", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "addUserGroupResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "AddUserGroupResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "addUserGroup"));
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#addUserGroup");
        _myOperationsList.add(_oper);
        if (_myOperations.get("addUserGroup") == null) {
            _myOperations.put("addUserGroup", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("addUserGroup")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "deleteUserGroup"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">deleteUserGroup"), com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroup.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("deleteUserGroup", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "deleteUserGroupResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "DeleteUserGroupResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "deleteUserGroup"));
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#deleteUserGroup");
        _myOperationsList.add(_oper);
        if (_myOperations.get("deleteUserGroup") == null) {
            _myOperations.put("deleteUserGroup", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("deleteUserGroup")).add(_oper);
        // Same pattern for modifyUserGroup.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "modifyUserGroup"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">modifyUserGroup"), com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroup.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("modifyUserGroup", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "modifyUserGroupResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "ModifyUserGroupResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "modifyUserGroup"));
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#modifyUserGroup");
        _myOperationsList.add(_oper);
        if (_myOperations.get("modifyUserGroup") == null) {
            _myOperations.put("modifyUserGroup", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("modifyUserGroup")).add(_oper);
        // Same pattern for queryUserGroup.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "queryUserGroup"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">queryUserGroup"), com.valtarex.dsview.server.webservices.usergroups.schema.QueryUserGroup.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("queryUserGroup", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "queryUserGroupResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "QueryUserGroupResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "queryUserGroup"));
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#queryUserGroup");
        _myOperationsList.add(_oper);
        if (_myOperations.get("queryUserGroup") == null) {
            _myOperations.put("queryUserGroup", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("queryUserGroup")).add(_oper);
        // Same pattern for listExternalAuthService.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "listExternalAuthService"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">listExternalAuthService"), com.valtarex.dsview.server.webservices.usergroups.schema.ListExternalAuthService.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("listExternalAuthService", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "listExternalAuthServiceResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "ListExternalAuthServiceResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "listExternalAuthService"));
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#listExternalAuthService");
        _myOperationsList.add(_oper);
        if (_myOperations.get("listExternalAuthService") == null) {
            _myOperations.put("listExternalAuthService", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("listExternalAuthService")).add(_oper);
        // Same pattern for getUserGroupsFromLDAP, the last operation registered.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "getUserGroupsFromLDAP"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">getUserGroupsFromLDAP"), com.valtarex.dsview.server.webservices.usergroups.schema.GetUserGroupsFromLDAP.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getUserGroupsFromLDAP", _params, new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "getUserGroupsFromLDAPResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "GetUserGroupsFromLDAPResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getUserGroupsFromLDAP"));
        _oper.setSoapAction("urn:usergroups:webservices:server:dsview:valtarex:com#getUserGroupsFromLDAP");
        // After this add the collection holds all eleven descriptions, and the initializer ends
        // with the map holding eleven keys.
        _myOperationsList.add(_oper);
        if (_myOperations.get("getUserGroupsFromLDAP") == null) {
            _myOperations.put("getUserGroupsFromLDAP", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getUserGroupsFromLDAP")).add(_oper);
    }

    /**
     * Each skeleton created this way gets its own new UserGroupServiceBindingImpl as its delegate.
     */
    public UserGroupServiceBindingSkeleton() {
        this.impl = new com.valtarex.dsview.server.webservices.usergroups.UserGroupServiceBindingImpl();
    }

    /**
     * Accepts any UserGroupPortTypes and stores it as given, with no null check.
     */
    public UserGroupServiceBindingSkeleton(com.valtarex.dsview.server.webservices.usergroups.UserGroupPortTypes impl) {
        this.impl = impl;
    }
    /**
     * Passes the request to impl and returns its result unchanged, including null. A
     * RemoteException or unchecked exception thrown by impl propagates to the caller.
     */
    public com.valtarex.dsview.server.webservices.common.GetVersionResponseType getVersion(com.valtarex.dsview.server.webservices.common.GetVersion parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.common.GetVersionResponseType ret = impl.getVersion(parameters);
        return ret;
    }

    /**
     * The request object is handed over without copying or validation, so impl sees exactly what
     * the caller passed.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRightsResponseType addUserGroupRights(com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRights parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRightsResponseType ret = impl.addUserGroupRights(parameters);
        return ret;
    }

    /**
     * Pass-through: nothing happens between impl's return and this method's return, so the
     * response object is the one impl built.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.GetListUserGroupRightsResponseType getListUserGroupRights(com.valtarex.dsview.server.webservices.usergroups.schema.GetListUserGroupRights parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.GetListUserGroupRightsResponseType ret = impl.getListUserGroupRights(parameters);
        return ret;
    }

    /**
     * Delegates deleteUserGroupRights; exceptions from impl reach the caller unchanged.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRightsResponseType deleteUserGroupRights(com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRights parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRightsResponseType ret = impl.deleteUserGroupRights(parameters);
        return ret;
    }

    /**
     * Delegates modifyUserGroupRights in the same way.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRightsResponseType modifyUserGroupRights(com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRights parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRightsResponseType ret = impl.modifyUserGroupRights(parameters);
        return ret;
    }

    /**
     * Delegates addUserGroup; the skeleton keeps no state between calls, so concurrent calls share
     * only impl.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupResponseType addUserGroup(com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroup parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupResponseType ret = impl.addUserGroup(parameters);
        return ret;
    }

    /**
     * Delegates deleteUserGroup unchanged.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupResponseType deleteUserGroup(com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroup parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupResponseType ret = impl.deleteUserGroup(parameters);
        return ret;
    }

    /**
     * Delegates modifyUserGroup unchanged.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupResponseType modifyUserGroup(com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroup parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupResponseType ret = impl.modifyUserGroup(parameters);
        return ret;
    }

    /**
     * Delegates queryUserGroup; any result, including null, is returned as is.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.QueryUserGroupResponseType queryUserGroup(com.valtarex.dsview.server.webservices.usergroups.schema.QueryUserGroup parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.QueryUserGroupResponseType ret = impl.queryUserGroup(parameters);
        return ret;
    }

    /**
     * Delegates listExternalAuthService unchanged.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.ListExternalAuthServiceResponseType listExternalAuthService(com.valtarex.dsview.server.webservices.usergroups.schema.ListExternalAuthService parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.ListExternalAuthServiceResponseType ret = impl.listExternalAuthService(parameters);
        return ret;
    }

    /**
     * Delegates getUserGroupsFromLDAP, the last of the eleven operations registered above.
     */
    public com.valtarex.dsview.server.webservices.usergroups.schema.GetUserGroupsFromLDAPResponseType getUserGroupsFromLDAP(com.valtarex.dsview.server.webservices.usergroups.schema.GetUserGroupsFromLDAP parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.usergroups.schema.GetUserGroupsFromLDAPResponseType ret = impl.getUserGroupsFromLDAP(parameters);
        return ret;
    }

}
