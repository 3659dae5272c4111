/*
 * Exposes a user and user-group management SOAP service through Apache Axis by pairing operation
 * metadata with calls that pass straight through to a delegate. A static initializer runs once per
 * class load and builds an OperationDesc for each of 15 operations, storing each in an ordered
 * list and in a map keyed by operation name. The two static getters hand those shared structures
 * to callers that need to match incoming messages to operations. Each instance holds one
 * UserPortTypes delegate fixed at construction, and every operation method passes its request
 * object to it and returns its response unchanged.
 */
package com.valtarex.dsview.server.webservices.users;

/**
 * Implements the same UserPortTypes interface as its delegate, so it can be used anywhere the port
 * type is expected. It adds the Axis Skeleton marker and the static operation metadata, and
 * contributes no logic of its own to any call.
 */
public class UserServiceBindingSkeleton implements UserPortTypes, org.apache.axis.wsdl.Skeleton {
    /**
     * Delegate that receives every operation call; assigned once in a constructor and never
     * reassigned. Neither constructor checks it, so a skeleton built with null fails with a
     * NullPointerException on its first forwarded call rather than at construction.
     */
    private UserPortTypes impl;
    /**
     * Maps each operation name to a List of OperationDesc, so one name could carry several
     * overloads. After class loading each of the 15 names holds exactly one entry. Hashtable
     * rejects null keys and values, which the static block never supplies.
     */
    private static java.util.Map _myOperations = new java.util.Hashtable();
    /**
     * Holds every OperationDesc in the order the static block registers them, starting with
     * getVersion and ending with queryAllLocalUsers. These are the same objects stored in the
     * map's lists.
     */
    private static java.util.Collection _myOperationsList = new java.util.ArrayList();

    /**
    * Returns List of OperationDesc objects with this name
    */
    public static java.util.List getOperationDescByName(java.lang.String methodName) {
        // Looks the name up in the shared map, so an unknown name returns null rather than an
        // empty list. The list returned is the one stored in the map, so a caller that adds or
        // removes entries changes what later lookups for that name see.
        return (java.util.List)_myOperations.get(methodName);
    }

    /**
    * Returns Collection of OperationDescs
    */
    public static java.util.Collection getOperationDescs() {
        // Returns the shared collection itself, holding 15 descriptors once class initialization
        // has finished; changes made through it affect every caller.
        return _myOperationsList;
    }

    static {
        // The same two locals are reused by every block below. Each block rebinds _params, builds
        // a new OperationDesc from it, finishes configuring that desc, and only then registers it,
        // so a block's setters always act on its own desc.
        org.apache.axis.description.OperationDesc _oper;
        org.apache.axis.description.ParameterDesc [] _params;
        // Each operation takes a single IN parameter carried in the SOAP body, since the two
        // trailing false flags of this ParameterDesc constructor mark it as not in an inbound or
        // outbound header. The type QName starts with '>', the Axis form for the anonymous type of
        // the element with that name, and the Java class is the bean the XML body binds to.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersion"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", ">getVersion"), com.valtarex.dsview.server.webservices.common.GetVersion.class, false, false), 
        };
        // The third argument names the response element. For getVersion the parameter, response
        // and return types all come from the common namespace and the common Java package, while
        // the SOAPAction set below still uses the users URN like every other operation here.
        _oper = new org.apache.axis.description.OperationDesc("getVersion", _params, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersionResponse"));
        // Records the XML schema type of the response so Axis can serialize the delegate's return
        // value; it matches the Java return type of getVersion below.
        _oper.setReturnType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "GetVersionResponseType"));
        // The element QName uses an empty namespace with the bare operation name, so it differs
        // from the namespaced parameter element above.
        _oper.setElementQName(new javax.xml.namespace.QName("", "getVersion"));
        // Builds the SOAPAction as the users URN, a '#', and the operation name. Every block
        // follows this pattern, so each operation gets a distinct action string.
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#getVersion");
        // Adding to the flat list first and to the per-name map second keeps both structures
        // holding the same desc; after this block both report one operation, getVersion.
        _myOperationsList.add(_oper);
        // Creates the per-name list only on first use of a name, so a later registration under the
        // same name would append to it instead of replacing the earlier desc.
        if (_myOperations.get("getVersion") == null) {
            _myOperations.put("getVersion", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getVersion")).add(_oper);
        // From here on every operation uses the users schema namespace and the users.schema Java
        // package for its parameter and return types, instead of the common ones used by
        // getVersion.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "addUserToUserGroups"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">addUserToUserGroups"), com.valtarex.dsview.server.webservices.users.schema.AddUserToUserGroups.class, false, false), 
        };
        // Second registration; after it the flat list holds two descriptors and the map has two
        // keys, each with a one-element list.
        _oper = new org.apache.axis.description.OperationDesc("addUserToUserGroups", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "addUserToUserGroupsResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "AddUserToUserGroupsResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "addUserToUserGroups"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#addUserToUserGroups");
        // Registration order here decides the order of getOperationDescs, so moving a block
        // changes the sequence callers iterate over but not what lookup by name returns.
        _myOperationsList.add(_oper);
        if (_myOperations.get("addUserToUserGroups") == null) {
            _myOperations.put("addUserToUserGroups", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("addUserToUserGroups")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "removeUserFromUserGroups"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">removeUserFromUserGroups"), com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromUserGroups.class, false, false), 
        };
        // The response element name is always the operation name plus "Response", and the return
        // type is the capitalized name plus "ResponseType"; the forwarding methods below rely on
        // the same pairing in their signatures.
        _oper = new org.apache.axis.description.OperationDesc("removeUserFromUserGroups", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "removeUserFromUserGroupsResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "RemoveUserFromUserGroupsResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "removeUserFromUserGroups"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#removeUserFromUserGroups");
        _myOperationsList.add(_oper);
        if (_myOperations.get("removeUserFromUserGroups") == null) {
            _myOperations.put("removeUserFromUserGroups", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("removeUserFromUserGroups")).add(_oper);
        // Shares the removal shape of the block above but binds a different request class, so a
        // message is told apart by its element and SOAPAction, not by the parameter count, which
        // is always one.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "removeUserFromAllUserGroups"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">removeUserFromAllUserGroups"), com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromAllUserGroups.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("removeUserFromAllUserGroups", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "removeUserFromAllUserGroupsResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "RemoveUserFromAllUserGroupsResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "removeUserFromAllUserGroups"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#removeUserFromAllUserGroups");
        _myOperationsList.add(_oper);
        if (_myOperations.get("removeUserFromAllUserGroups") == null) {
            _myOperations.put("removeUserFromAllUserGroups", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("removeUserFromAllUserGroups")).add(_oper);
        // The two query blocks that follow read membership in opposite directions, one keyed from
        // a user and one from a user group, yet they are registered the same way as the write
        // operations.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "getUserGroupsAssignedToUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">getUserGroupsAssignedToUser"), com.valtarex.dsview.server.webservices.users.schema.GetUserGroupsAssignedToUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getUserGroupsAssignedToUser", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "getUserGroupsAssignedToUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "GetUserGroupsAssignedToUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getUserGroupsAssignedToUser"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#getUserGroupsAssignedToUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getUserGroupsAssignedToUser") == null) {
            _myOperations.put("getUserGroupsAssignedToUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getUserGroupsAssignedToUser")).add(_oper);
        // After this block the list holds six descriptors, counting getVersion and the five
        // group-membership operations before it.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "getUsersAssignedToUserGroup"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">getUsersAssignedToUserGroup"), com.valtarex.dsview.server.webservices.users.schema.GetUsersAssignedToUserGroup.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getUsersAssignedToUserGroup", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "getUsersAssignedToUserGroupResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "GetUsersAssignedToUserGroupResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getUsersAssignedToUserGroup"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#getUsersAssignedToUserGroup");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getUsersAssignedToUserGroup") == null) {
            _myOperations.put("getUsersAssignedToUserGroup", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getUsersAssignedToUserGroup")).add(_oper);
        // Seventh and last of the group-membership operations; the rights operations start with
        // the next block.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "modifyUserToUserGroups"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">modifyUserToUserGroups"), com.valtarex.dsview.server.webservices.users.schema.ModifyUserToUserGroups.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("modifyUserToUserGroups", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "modifyUserToUserGroupsResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "ModifyUserToUserGroupsResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "modifyUserToUserGroups"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#modifyUserToUserGroups");
        _myOperationsList.add(_oper);
        if (_myOperations.get("modifyUserToUserGroups") == null) {
            _myOperations.put("modifyUserToUserGroups", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("modifyUserToUserGroups")).add(_oper);
        // Rights operations: add, delete, modify and query each get their own request bean and
        // response type, registered in that order.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "addRightsToUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">addRightsToUser"), com.valtarex.dsview.server.webservices.users.schema.AddRightsToUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("addRightsToUser", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "addRightsToUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "AddRightsToUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "addRightsToUser"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#addRightsToUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("addRightsToUser") == null) {
            _myOperations.put("addRightsToUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("addRightsToUser")).add(_oper);
        // The name here uses "From" where the other rights operations use "To", and the map key,
        // SOAPAction suffix and Java method all repeat that exact spelling, so a lookup must use
        // it as written.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "deleteRightsFromUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">deleteRightsFromUser"), com.valtarex.dsview.server.webservices.users.schema.DeleteRightsFromUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("deleteRightsFromUser", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "deleteRightsFromUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "DeleteRightsFromUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "deleteRightsFromUser"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#deleteRightsFromUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("deleteRightsFromUser") == null) {
            _myOperations.put("deleteRightsFromUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("deleteRightsFromUser")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "modifyRightsToUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">modifyRightsToUser"), com.valtarex.dsview.server.webservices.users.schema.ModifyRightsToUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("modifyRightsToUser", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "modifyRightsToUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "ModifyRightsToUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "modifyRightsToUser"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#modifyRightsToUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("modifyRightsToUser") == null) {
            _myOperations.put("modifyRightsToUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("modifyRightsToUser")).add(_oper);
        // Eleventh registration; the remaining four cover getVersion-independent local user
        // records.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "queryRightsToUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">queryRightsToUser"), com.valtarex.dsview.server.webservices.users.schema.QueryRightsToUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("queryRightsToUser", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "queryRightsToUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "QueryRightsToUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "queryRightsToUser"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#queryRightsToUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("queryRightsToUser") == null) {
            _myOperations.put("queryRightsToUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("queryRightsToUser")).add(_oper);
        // Local user operations begin here; like the rest, each registers its name once, so its
        // list in the map has a single element.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "deleteLocalUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">deleteLocalUser"), com.valtarex.dsview.server.webservices.users.schema.DeleteLocalUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("deleteLocalUser", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "deleteLocalUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "DeleteLocalUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "deleteLocalUser"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#deleteLocalUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("deleteLocalUser") == null) {
            _myOperations.put("deleteLocalUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("deleteLocalUser")).add(_oper);
        // The map key string must match the first OperationDesc argument exactly, because
        // getOperationDescByName looks descriptors up by that literal name.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "addLocalUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">addLocalUser"), com.valtarex.dsview.server.webservices.users.schema.AddLocalUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("addLocalUser", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "addLocalUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "AddLocalUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "addLocalUser"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#addLocalUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("addLocalUser") == null) {
            _myOperations.put("addLocalUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("addLocalUser")).add(_oper);
        // Fourteenth registration; only queryAllLocalUsers remains after it.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "modifyLocalUserDetail"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">modifyLocalUserDetail"), com.valtarex.dsview.server.webservices.users.schema.ModifyLocalUserDetail.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("modifyLocalUserDetail", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "modifyLocalUserDetailResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "ModifyLocalUserDetailResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "modifyLocalUserDetail"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#modifyLocalUserDetail");
        _myOperationsList.add(_oper);
        if (_myOperations.get("modifyLocalUserDetail") == null) {
            _myOperations.put("modifyLocalUserDetail", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("modifyLocalUserDetail")).add(_oper);
        // Final block: once it runs the flat list holds 15 descriptors and the map holds 15 keys,
        // each mapped to a one-element list.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "queryAllLocalUsers"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">queryAllLocalUsers"), com.valtarex.dsview.server.webservices.users.schema.QueryAllLocalUsers.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("queryAllLocalUsers", _params, new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "queryAllLocalUsersResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "QueryAllLocalUsersResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "queryAllLocalUsers"));
        _oper.setSoapAction("urn:users:webservices:server:dsview:valtarex:com#queryAllLocalUsers");
        _myOperationsList.add(_oper);
        if (_myOperations.get("queryAllLocalUsers") == null) {
            _myOperations.put("queryAllLocalUsers", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("queryAllLocalUsers")).add(_oper);
    }

    /**
     * Builds its own new UserServiceBindingImpl, so skeletons made with this constructor never
     * share a delegate instance.
     */
    public UserServiceBindingSkeleton() {
        this.impl = new UserServiceBindingImpl();
    }

    /**
     * Uses whatever delegate the caller supplies, which lets one implementation back several
     * skeletons or be swapped out; the reference is stored as given.
     */
    public UserServiceBindingSkeleton(UserPortTypes impl) {
        this.impl = impl;
    }
    /**
     * Passes the request object through untouched and returns whatever the delegate returns,
     * including null; any RemoteException or unchecked exception from the delegate propagates to
     * the caller uncaught.
     */
    @Override
    public com.valtarex.dsview.server.webservices.common.GetVersionResponseType getVersion(com.valtarex.dsview.server.webservices.common.GetVersion parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.common.GetVersionResponseType ret = impl.getVersion(parameters);
        return ret;
    }

    /**
     * Same pass-through pattern as getVersion; the response type here matches the
     * AddUserToUserGroupsResponseType return type registered for this name in the static block.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.AddUserToUserGroupsResponseType addUserToUserGroups(com.valtarex.dsview.server.webservices.users.schema.AddUserToUserGroups parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.AddUserToUserGroupsResponseType ret = impl.addUserToUserGroups(parameters);
        return ret;
    }

    /**
     * Adds no checks of its own around the delegate call, so any validation of the request, such
     * as an empty group list, happens only in the delegate.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromUserGroupsResponseType removeUserFromUserGroups(com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromUserGroups parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromUserGroupsResponseType ret = impl.removeUserFromUserGroups(parameters);
        return ret;
    }

    /**
     * The parameter type matches the RemoveUserFromAllUserGroups class named in its ParameterDesc,
     * which is the type Axis builds from the request body.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromAllUserGroupsResponseType removeUserFromAllUserGroups(com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromAllUserGroups parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromAllUserGroupsResponseType ret = impl.removeUserFromAllUserGroups(parameters);
        return ret;
    }

    /**
     * Read-style operation forwarded exactly like the write operations; the skeleton keeps no
     * cache, so each call reaches the delegate.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.GetUserGroupsAssignedToUserResponseType getUserGroupsAssignedToUser(com.valtarex.dsview.server.webservices.users.schema.GetUserGroupsAssignedToUser parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.GetUserGroupsAssignedToUserResponseType ret = impl.getUserGroupsAssignedToUser(parameters);
        return ret;
    }

    /**
     * The result is returned as the delegate produced it, with no copying or wrapping.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.GetUsersAssignedToUserGroupResponseType getUsersAssignedToUserGroup(com.valtarex.dsview.server.webservices.users.schema.GetUsersAssignedToUserGroup parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.GetUsersAssignedToUserGroupResponseType ret = impl.getUsersAssignedToUserGroup(parameters);
        return ret;
    }

    /**
     * Keeping this signature in step with the registered parameter and return QNames matters:
     * changing one without the other leaves the metadata describing a different type than the
     * method handles.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.ModifyUserToUserGroupsResponseType modifyUserToUserGroups(com.valtarex.dsview.server.webservices.users.schema.ModifyUserToUserGroups parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.ModifyUserToUserGroupsResponseType ret = impl.modifyUserToUserGroups(parameters);
        return ret;
    }

    /**
     * Forwards unchanged; the first of the four rights methods, declared in the same order as
     * their registration above.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.AddRightsToUserResponseType addRightsToUser(com.valtarex.dsview.server.webservices.users.schema.AddRightsToUser parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.AddRightsToUserResponseType ret = impl.addRightsToUser(parameters);
        return ret;
    }

    /**
     * The method name uses the same "From" spelling as its registered operation name and
     * SOAPAction.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.DeleteRightsFromUserResponseType deleteRightsFromUser(com.valtarex.dsview.server.webservices.users.schema.DeleteRightsFromUser parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.DeleteRightsFromUserResponseType ret = impl.deleteRightsFromUser(parameters);
        return ret;
    }

    /**
     * Holds no state between calls, so concurrent requests share only the delegate and whatever
     * state it keeps.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.ModifyRightsToUserResponseType modifyRightsToUser(com.valtarex.dsview.server.webservices.users.schema.ModifyRightsToUser parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.ModifyRightsToUserResponseType ret = impl.modifyRightsToUser(parameters);
        return ret;
    }

    /**
     * Exceptions declared as RemoteException pass through unchanged, since there is no try block
     * here or in any other forwarding method.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.QueryRightsToUserResponseType queryRightsToUser(com.valtarex.dsview.server.webservices.users.schema.QueryRightsToUser parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.QueryRightsToUserResponseType ret = impl.queryRightsToUser(parameters);
        return ret;
    }

    /**
     * Passes the request bean to the delegate untouched; whatever happens to the named user is
     * decided entirely by the delegate.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.DeleteLocalUserResponseType deleteLocalUser(com.valtarex.dsview.server.webservices.users.schema.DeleteLocalUser parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.DeleteLocalUserResponseType ret = impl.deleteLocalUser(parameters);
        return ret;
    }

    /**
     * Same single-argument forwarding; the argument is the AddLocalUser bean bound from the
     * request element.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.AddLocalUserResponseType addLocalUser(com.valtarex.dsview.server.webservices.users.schema.AddLocalUser parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.AddLocalUserResponseType ret = impl.addLocalUser(parameters);
        return ret;
    }

    /**
     * Returns the delegate's ModifyLocalUserDetailResponseType directly, matching the return type
     * QName registered for this operation.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.ModifyLocalUserDetailResponseType modifyLocalUserDetail(com.valtarex.dsview.server.webservices.users.schema.ModifyLocalUserDetail parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.ModifyLocalUserDetailResponseType ret = impl.modifyLocalUserDetail(parameters);
        return ret;
    }

    /**
     * Last of the 15 forwarding methods, paired one-for-one with the 15 static registrations;
     * adding an operation needs both a new block there and a new method here.
     */
    @Override
    public com.valtarex.dsview.server.webservices.users.schema.QueryAllLocalUsersResponseType queryAllLocalUsers(com.valtarex.dsview.server.webservices.users.schema.QueryAllLocalUsers parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.users.schema.QueryAllLocalUsersResponseType ret = impl.queryAllLocalUsers(parameters);
        return ret;
    }

}
