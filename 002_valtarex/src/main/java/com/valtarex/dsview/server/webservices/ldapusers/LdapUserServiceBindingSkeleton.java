/*
 * Exposes the LDAP user SOAP operations to Apache Axis on the server side by pairing a table of
 * operation descriptors with thin delegating methods. A static initializer runs once when the
 * class loads and builds one OperationDesc per operation. It records each descriptor twice: in an
 * ordered collection, and in a map from operation name to a list of descriptors. The two static
 * lookups hand out these collections. Each instance holds a LdapUserPortTypes implementation and
 * forwards every call to it unchanged, so all behaviour beyond the metadata lives in that
 * implementation. The descriptor table and the delegating methods cover the same eleven operations
 * by name.
 */
package com.valtarex.dsview.server.webservices.ldapusers;

import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddRightsToLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddRightsToLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.DeleteLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.DeleteLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalAuthServices;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalAuthServicesResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetRightsFromLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetRightsFromLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyRightsForLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyRightsForLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.RemoveRightsFromLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.RemoveRightsFromLDAPUserResponseType;

public class LdapUserServiceBindingSkeleton implements LdapUserPortTypes, org.apache.axis.wsdl.Skeleton {
    /**
     * Target of every delegating method. It is set only by the constructors and is never checked
     * for null, so a null passed to the second constructor shows up as a NullPointerException on
     * the first call, not at construction.
     */
    private LdapUserPortTypes impl;
    /**
     * Maps an operation name to a java.util.List of OperationDesc, so one name could carry several
     * descriptors. Because it is a Hashtable, a null name passed to getOperationDescByName throws
     * NullPointerException instead of returning null.
     */
    private static java.util.Map _myOperations = new java.util.Hashtable();
    /**
     * Every OperationDesc in registration order, getVersion first and getExternalLDAPUsers last.
     * It is filled only by the static initializer and shared by all instances.
     */
    private static java.util.Collection _myOperationsList = new java.util.ArrayList();

    /**
    * Returns List of OperationDesc objects with this name
    */
    public static java.util.List getOperationDescByName(java.lang.String methodName) {
        // Returns the list stored in the map itself, not a copy, so a caller that adds to it
        // changes what later lookups see. An unknown name yields null rather than an empty list.
        // With the current table, each known name maps to a one-element list.
        return (java.util.List)_myOperations.get(methodName);
    }

    /**
    * Returns Collection of OperationDescs
    */
    public static java.util.Collection getOperationDescs() {
        // Hands out the shared ArrayList itself, not a copy or an unmodifiable view, so iteration
        // follows the order in which the static initializer added the descriptors.
        return _myOperationsList;
    }

    static {
        // Runs once at class load, before any instance exists or any static lookup can run, so
        // both collections are complete before anyone reads them. The two locals are reused for
        // every operation: each block builds a new array and a new descriptor, stores the
        // descriptor, and only then overwrites the locals, so the stored objects stay distinct.
        org.apache.axis.description.OperationDesc _oper;
        org.apache.axis.description.ParameterDesc [] _params;
        // Each operation takes exactly one IN parameter, a wrapper element named after the
        // operation. The type QName starting with '>' is the Axis form for the anonymous type of
        // that element, bound here to the request class. The two false flags mark the parameter as
        // carried in neither the request header nor the response header.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersion"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", ">getVersion"), GetVersion.class, false, false), 
        };
        // The OperationDesc arguments are the operation name, its parameters and the QName of the
        // reply element. getVersion is the only operation whose request and reply elements come
        // from the common namespace, with Java types from the common package.
        _oper = new org.apache.axis.description.OperationDesc("getVersion", _params, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersionResponse"));
        // XML type of the reply element, matching GetVersionResponseType, which the getVersion
        // method below returns.
        _oper.setReturnType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "GetVersionResponseType"));
        // The element QName carries only the local name with an empty namespace, unlike the
        // namespaced parameter element declared above.
        _oper.setElementQName(new javax.xml.namespace.QName("", "getVersion"));
        // The SOAP action is the ldapusers service namespace plus '#' and the operation name.
        // getVersion uses it too, even though its types come from the common namespace.
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#getVersion");
        // Appending here fixes the position this descriptor takes in getOperationDescs.
        _myOperationsList.add(_oper);
        // Creates the per-name list the first time a name appears, so a second descriptor
        // registered under the same name would be added beside the first instead of replacing it.
        if (_myOperations.get("getVersion") == null) {
            _myOperations.put("getVersion", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getVersion")).add(_oper);
        // From here on, the parameter element, reply element and return type all sit in the
        // ldapusers schema namespace; otherwise the pattern is identical to getVersion.
        // addLDAPUsers opens the four user operations, registered second through fifth.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "addLDAPUsers"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">addLDAPUsers"), AddLDAPUsers.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("addLDAPUsers", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "addLDAPUsersResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "AddLDAPUsersResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "addLDAPUsers"));
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#addLDAPUsers");
        _myOperationsList.add(_oper);
        if (_myOperations.get("addLDAPUsers") == null) {
            _myOperations.put("addLDAPUsers", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("addLDAPUsers")).add(_oper);
        // deleteLDAPUsers is registered third. Its descriptor names DeleteLDAPUsers as the Java
        // type of the parameter, the same class the deleteLDAPUsers method below accepts.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "deleteLDAPUsers"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">deleteLDAPUsers"), DeleteLDAPUsers.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("deleteLDAPUsers", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "deleteLDAPUsersResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "DeleteLDAPUsersResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "deleteLDAPUsers"));
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#deleteLDAPUsers");
        _myOperationsList.add(_oper);
        if (_myOperations.get("deleteLDAPUsers") == null) {
            _myOperations.put("deleteLDAPUsers", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("deleteLDAPUsers")).add(_oper);
        // modifyLDAPUsers is registered fourth, with the same single-parameter shape and a reply
        // element named after the operation plus Response.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "modifyLDAPUsers"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">modifyLDAPUsers"), ModifyLDAPUsers.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("modifyLDAPUsers", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "modifyLDAPUsersResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ModifyLDAPUsersResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "modifyLDAPUsers"));
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#modifyLDAPUsers");
        _myOperationsList.add(_oper);
        if (_myOperations.get("modifyLDAPUsers") == null) {
            _myOperations.put("modifyLDAPUsers", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("modifyLDAPUsers")).add(_oper);
        // getLDAPUsers is registered fifth and closes the user operations.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getLDAPUsers"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">getLDAPUsers"), GetLDAPUsers.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getLDAPUsers", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getLDAPUsersResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "GetLDAPUsersResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getLDAPUsers"));
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#getLDAPUsers");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getLDAPUsers") == null) {
            _myOperations.put("getLDAPUsers", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getLDAPUsers")).add(_oper);
        // The rights operations follow as sixth through ninth entries, starting with
        // addRightsToLDAPUser.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "addRightsToLDAPUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">addRightsToLDAPUser"), AddRightsToLDAPUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("addRightsToLDAPUser", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "addRightsToLDAPUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "AddRightsToLDAPUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "addRightsToLDAPUser"));
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#addRightsToLDAPUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("addRightsToLDAPUser") == null) {
            _myOperations.put("addRightsToLDAPUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("addRightsToLDAPUser")).add(_oper);
        // removeRightsFromLDAPUser is registered seventh. Its reply type
        // RemoveRightsFromLDAPUserResponseType is the return type of the matching method below.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "removeRightsFromLDAPUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">removeRightsFromLDAPUser"), RemoveRightsFromLDAPUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("removeRightsFromLDAPUser", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "removeRightsFromLDAPUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "RemoveRightsFromLDAPUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "removeRightsFromLDAPUser"));
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#removeRightsFromLDAPUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("removeRightsFromLDAPUser") == null) {
            _myOperations.put("removeRightsFromLDAPUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("removeRightsFromLDAPUser")).add(_oper);
        // modifyRightsForLDAPUser is registered eighth.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "modifyRightsForLDAPUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">modifyRightsForLDAPUser"), ModifyRightsForLDAPUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("modifyRightsForLDAPUser", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "modifyRightsForLDAPUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ModifyRightsForLDAPUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "modifyRightsForLDAPUser"));
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#modifyRightsForLDAPUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("modifyRightsForLDAPUser") == null) {
            _myOperations.put("modifyRightsForLDAPUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("modifyRightsForLDAPUser")).add(_oper);
        // getRightsFromLDAPUser is registered ninth and closes the rights operations.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getRightsFromLDAPUser"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">getRightsFromLDAPUser"), GetRightsFromLDAPUser.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getRightsFromLDAPUser", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getRightsFromLDAPUserResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "GetRightsFromLDAPUserResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getRightsFromLDAPUser"));
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#getRightsFromLDAPUser");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getRightsFromLDAPUser") == null) {
            _myOperations.put("getRightsFromLDAPUser", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getRightsFromLDAPUser")).add(_oper);
        // getExternalAuthServices is registered tenth, with the same shape as the others.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getExternalAuthServices"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">getExternalAuthServices"), GetExternalAuthServices.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getExternalAuthServices", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getExternalAuthServicesResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "GetExternalAuthServicesResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getExternalAuthServices"));
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#getExternalAuthServices");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getExternalAuthServices") == null) {
            _myOperations.put("getExternalAuthServices", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getExternalAuthServices")).add(_oper);
        // getExternalLDAPUsers is the eleventh and last descriptor, so it ends getOperationDescs.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getExternalLDAPUsers"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">getExternalLDAPUsers"), GetExternalLDAPUsers.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getExternalLDAPUsers", _params, new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getExternalLDAPUsersResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "GetExternalLDAPUsersResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getExternalLDAPUsers"));
        // Unlike every other entry, the SOAP action fragment here is getExternalUsers rather than
        // the operation name. The descriptor name, the element name and the map key all remain
        // getExternalLDAPUsers.
        _oper.setSoapAction("urn:ldapusers:webservices:server:dsview:valtarex:com#getExternalUsers");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getExternalLDAPUsers") == null) {
            _myOperations.put("getExternalLDAPUsers", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getExternalLDAPUsers")).add(_oper);
    }

    /**
     * Default construction wires in a fresh LdapUserServiceBindingImpl, so each skeleton made this
     * way has its own implementation object while sharing the static descriptor table.
     */
    public LdapUserServiceBindingSkeleton() {
        this.impl = new LdapUserServiceBindingImpl();
    }

    /**
     * Lets a caller supply any LdapUserPortTypes implementation, stored exactly as given.
     */
    public LdapUserServiceBindingSkeleton(LdapUserPortTypes impl) {
        this.impl = impl;
    }
    /**
     * Every method from here down follows one pattern: pass the request object to impl unchanged
     * and return its reply as is. Any checking or error handling therefore happens in the
     * implementation, and a RemoteException thrown there propagates to the caller untouched.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException
    {
        GetVersionResponseType ret = impl.getVersion(parameters);
        return ret;
    }

    /**
     * Serves the addLDAPUsers descriptor. A null request reaches impl as null, and whatever impl
     * returns, null included, becomes the reply.
     */
    public AddLDAPUsersResponseType addLDAPUsers(AddLDAPUsers parameters) throws java.rmi.RemoteException
    {
        AddLDAPUsersResponseType ret = impl.addLDAPUsers(parameters);
        return ret;
    }

    /**
     * Serves the deleteLDAPUsers descriptor by forwarding to impl.
     */
    public DeleteLDAPUsersResponseType deleteLDAPUsers(DeleteLDAPUsers parameters) throws java.rmi.RemoteException
    {
        DeleteLDAPUsersResponseType ret = impl.deleteLDAPUsers(parameters);
        return ret;
    }

    /**
     * Serves the modifyLDAPUsers descriptor by forwarding to impl.
     */
    public ModifyLDAPUsersResponseType modifyLDAPUsers(ModifyLDAPUsers parameters) throws java.rmi.RemoteException
    {
        ModifyLDAPUsersResponseType ret = impl.modifyLDAPUsers(parameters);
        return ret;
    }

    /**
     * Serves the getLDAPUsers descriptor; the reply object comes entirely from impl.
     */
    public GetLDAPUsersResponseType getLDAPUsers(GetLDAPUsers parameters) throws java.rmi.RemoteException
    {
        GetLDAPUsersResponseType ret = impl.getLDAPUsers(parameters);
        return ret;
    }

    /**
     * From here the four rights methods forward one to one to the matching impl methods, in the
     * same order as their descriptors.
     */
    public AddRightsToLDAPUserResponseType addRightsToLDAPUser(AddRightsToLDAPUser parameters) throws java.rmi.RemoteException
    {
        AddRightsToLDAPUserResponseType ret = impl.addRightsToLDAPUser(parameters);
        return ret;
    }

    public RemoveRightsFromLDAPUserResponseType removeRightsFromLDAPUser(RemoveRightsFromLDAPUser parameters) throws java.rmi.RemoteException
    {
        RemoveRightsFromLDAPUserResponseType ret = impl.removeRightsFromLDAPUser(parameters);
        return ret;
    }

    public ModifyRightsForLDAPUserResponseType modifyRightsForLDAPUser(ModifyRightsForLDAPUser parameters) throws java.rmi.RemoteException
    {
        ModifyRightsForLDAPUserResponseType ret = impl.modifyRightsForLDAPUser(parameters);
        return ret;
    }

    public GetRightsFromLDAPUserResponseType getRightsFromLDAPUser(GetRightsFromLDAPUser parameters) throws java.rmi.RemoteException
    {
        GetRightsFromLDAPUserResponseType ret = impl.getRightsFromLDAPUser(parameters);
        return ret;
    }

    /**
     * Serves the getExternalAuthServices descriptor by forwarding to impl.
     */
    public GetExternalAuthServicesResponseType getExternalAuthServices(GetExternalAuthServices parameters) throws java.rmi.RemoteException
    {
        GetExternalAuthServicesResponseType ret = impl.getExternalAuthServices(parameters);
        return ret;
    }

    /**
     * Reached through the descriptor whose SOAP action ends in getExternalUsers; the Java method
     * name still matches the descriptor name getExternalLDAPUsers.
     */
    public GetExternalLDAPUsersResponseType getExternalLDAPUsers(GetExternalLDAPUsers parameters) throws java.rmi.RemoteException
    {
        GetExternalLDAPUsersResponseType ret = impl.getExternalLDAPUsers(parameters);
        return ret;
    }

}
