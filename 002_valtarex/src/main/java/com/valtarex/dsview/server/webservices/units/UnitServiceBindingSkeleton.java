/*
 * Server-side Apache Axis skeleton for the unit service. A static initializer builds one operation
 * descriptor per remote method, recording its request element, request type, Java class, response
 * element, return type and SOAP action. It stores each descriptor both in a flat list and in a map
 * from operation name to a list of descriptors, and both are exposed through the two static
 * getters. The tables are filled once when the class loads and are shared by all instances. Each
 * instance forwards every call unchanged to a UnitPortTypes delegate and returns its response.
 */
package com.valtarex.dsview.server.webservices.units;

import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.units.schema.DoAction;
import com.valtarex.dsview.server.webservices.units.schema.DoActionResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetPowerSettings;
import com.valtarex.dsview.server.webservices.units.schema.GetPowerSettingsResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetRequestStatus;
import com.valtarex.dsview.server.webservices.units.schema.GetRequestStatusResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetail;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitDetailResponseType;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitList;
import com.valtarex.dsview.server.webservices.units.schema.GetUnitListResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperation;
import com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperationResponseType;
import com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperation;
import com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperationResponseType;

public class UnitServiceBindingSkeleton implements UnitPortTypes, org.apache.axis.wsdl.Skeleton {
    /**
     * Target of every forwarded call. It is set once by a constructor and never reassigned, so a
     * skeleton built with a null delegate throws NullPointerException on its first call.
     */
    private UnitPortTypes impl;
    /**
     * Maps each operation name to a List of its descriptors. A list rather than a single entry
     * lets several descriptors share one name, although the static block registers exactly one per
     * name; the Hashtable makes individual lookups synchronized.
     */
    private static java.util.Map _myOperations = new java.util.Hashtable();
    /**
     * Holds every descriptor in registration order, getVersion first and getPowerSettings last.
     */
    private static java.util.Collection _myOperationsList = new java.util.ArrayList();

    /**
    * Returns List of OperationDesc objects with this name
    */
    public static java.util.List getOperationDescByName(java.lang.String methodName) {
        // Returns null for a name that was never registered, and a one-element list for each of
        // the eight registered names; names are matched case-sensitively against the Java method
        // names.
        return (java.util.List)_myOperations.get(methodName);
    }

    /**
    * Returns Collection of OperationDescs
    */
    public static java.util.Collection getOperationDescs() {
        // Returns the same static collection on each call, holding eight descriptors once the
        // class has loaded.
        return _myOperationsList;
    }

    static {
        // Both locals are reused by every operation below. Each block overwrites them, builds its
        // descriptor and only then registers it, so a block must finish before the next one
        // reassigns them.
        org.apache.axis.description.OperationDesc _oper;
        org.apache.axis.description.ParameterDesc [] _params;
        // Describes one IN parameter: its element QName, the ">getVersion" type QName that Axis
        // uses for an element's anonymous type, the Java class the body is deserialized into, and
        // false, false meaning the parameter travels in neither the request header nor the
        // response header.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersion"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", ">getVersion"), com.valtarex.dsview.server.webservices.common.GetVersion.class, false, false), 
        };
        // The descriptor's name is the Java method invoked on this class, and the third argument
        // is the QName of the response element.
        _oper = new org.apache.axis.description.OperationDesc("getVersion", _params, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersionResponse"));
        // Both getVersion QNames use the common namespace, while the seven blocks below use the
        // units schema namespace.
        _oper.setReturnType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "GetVersionResponseType"));
        // The element QName has an empty namespace, unlike the namespaced parameter QName built
        // above.
        _oper.setElementQName(new javax.xml.namespace.QName("", "getVersion"));
        // The SOAP action is the units service URN plus "#" and the operation name for all eight
        // operations, including getVersion, whose types live in the common namespace.
        _oper.setSoapAction("urn:units:webservices:server:dsview:valtarex:com#getVersion");
        // Each descriptor is added to the flat list first and then under its name in the map.
        _myOperationsList.add(_oper);
        // The per-name list is created only on first use, so a second descriptor with the same
        // name would be appended instead of replacing the first.
        if (_myOperations.get("getVersion") == null) {
            _myOperations.put("getVersion", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getVersion")).add(_oper);
        // getUnitDetail follows the getVersion pattern, with its parameter, response and return
        // QNames in the units schema namespace and an empty-namespace element QName.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getUnitDetail"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">getUnitDetail"), com.valtarex.dsview.server.webservices.units.schema.GetUnitDetail.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getUnitDetail", _params, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getUnitDetailResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetUnitDetailResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getUnitDetail"));
        _oper.setSoapAction("urn:units:webservices:server:dsview:valtarex:com#getUnitDetail");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getUnitDetail") == null) {
            _myOperations.put("getUnitDetail", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getUnitDetail")).add(_oper);
        // getUnitList descriptor, built and registered the same way.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getUnitList"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">getUnitList"), com.valtarex.dsview.server.webservices.units.schema.GetUnitList.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getUnitList", _params, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getUnitListResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetUnitListResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getUnitList"));
        _oper.setSoapAction("urn:units:webservices:server:dsview:valtarex:com#getUnitList");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getUnitList") == null) {
            _myOperations.put("getUnitList", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getUnitList")).add(_oper);
        // doAction descriptor; DoAction is the Java class that incoming doAction request bodies
        // are deserialized into.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "doAction"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">doAction"), com.valtarex.dsview.server.webservices.units.schema.DoAction.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("doAction", _params, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "doActionResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "DoActionResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "doAction"));
        _oper.setSoapAction("urn:units:webservices:server:dsview:valtarex:com#doAction");
        _myOperationsList.add(_oper);
        if (_myOperations.get("doAction") == null) {
            _myOperations.put("doAction", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("doAction")).add(_oper);
        // performPowerOperation descriptor, built and registered the same way.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "performPowerOperation"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">performPowerOperation"), com.valtarex.dsview.server.webservices.units.schema.PerformPowerOperation.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("performPowerOperation", _params, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "performPowerOperationResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "PerformPowerOperationResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "performPowerOperation"));
        _oper.setSoapAction("urn:units:webservices:server:dsview:valtarex:com#performPowerOperation");
        _myOperationsList.add(_oper);
        if (_myOperations.get("performPowerOperation") == null) {
            _myOperations.put("performPowerOperation", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("performPowerOperation")).add(_oper);
        // performTDPowerOperation descriptor. It is registered before getRequestStatus, which
        // fixes its place in the flat list, while lookup by name in the map does not depend on
        // order.
        _params = new org.apache.axis.description.ParameterDesc [] {
                new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "performTDPowerOperation"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">performTDPowerOperation"), com.valtarex.dsview.server.webservices.units.schema.PerformTDPowerOperation.class, false, false), 
            };
            _oper = new org.apache.axis.description.OperationDesc("performTDPowerOperation", _params, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "performTDPowerOperationResponse"));
            _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "PerformTDPowerOperationResponseType"));
            _oper.setElementQName(new javax.xml.namespace.QName("", "performTDPowerOperation"));
            _oper.setSoapAction("urn:units:webservices:server:dsview:valtarex:com#performTDPowerOperation");
            _myOperationsList.add(_oper);
            if (_myOperations.get("performTDPowerOperation") == null) {
                _myOperations.put("performTDPowerOperation", new java.util.ArrayList());
            }
            ((java.util.List)_myOperations.get("performTDPowerOperation")).add(_oper);
        // getRequestStatus descriptor, built and registered the same way.
        _params = new org.apache.axis.description.ParameterDesc [] {
                new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getRequestStatus"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">getRequestStatus"), com.valtarex.dsview.server.webservices.units.schema.GetRequestStatus.class, false, false), 
            };
            _oper = new org.apache.axis.description.OperationDesc("getRequestStatus", _params, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getRequestStatusResponse"));
            _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetRequestStatusResponseType"));
            _oper.setElementQName(new javax.xml.namespace.QName("", "getRequestStatus"));
            _oper.setSoapAction("urn:units:webservices:server:dsview:valtarex:com#getRequestStatus");
            _myOperationsList.add(_oper);
            if (_myOperations.get("getRequestStatus") == null) {
                _myOperations.put("getRequestStatus", new java.util.ArrayList());
            }
            ((java.util.List)_myOperations.get("getRequestStatus")).add(_oper);
            // getPowerSettings is the last of the eight descriptors; after this block both tables
            // hold exactly one entry for each method of UnitPortTypes.
            _params = new org.apache.axis.description.ParameterDesc [] {
            		new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getPowerSettings"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">getPowerSettings"), com.valtarex.dsview.server.webservices.units.schema.GetPowerSettings.class, false, false), 
                };
                _oper = new org.apache.axis.description.OperationDesc("getPowerSettings", _params, new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getPowerSettingsResponse"));
                _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetPowerSettingsResponseType"));
                _oper.setElementQName(new javax.xml.namespace.QName("", "getPowerSettings"));
                _oper.setSoapAction("urn:units:webservices:server:dsview:valtarex:com#getPowerSettings");
                _myOperationsList.add(_oper);
                if (_myOperations.get("getPowerSettings") == null) {
                    _myOperations.put("getPowerSettings", new java.util.ArrayList());
                }
                ((java.util.List)_myOperations.get("getPowerSettings")).add(_oper);

    }

    /**
     * The default delegate is a new UnitServiceBindingImpl, so calls end up in UnitServiceHelper.
     */
    public UnitServiceBindingSkeleton() {
        this.impl = new UnitServiceBindingImpl();
    }

    /**
     * Lets any other UnitPortTypes implementation receive the calls; the argument is stored as
     * given, without a null check.
     */
    public UnitServiceBindingSkeleton(UnitPortTypes impl) {
        this.impl = impl;
    }
    /**
     * Each method below passes the request unchanged to the delegate and returns its response
     * unchanged, and exceptions from the delegate propagate to the caller.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException
    {
        // The local variable adds no processing; the returned object is the delegate's own
        // response.
        GetVersionResponseType ret = impl.getVersion(parameters);
        return ret;
    }

    public GetUnitDetailResponseType getUnitDetail(GetUnitDetail parameters) throws java.rmi.RemoteException
    {
        GetUnitDetailResponseType ret = impl.getUnitDetail(parameters);
        return ret;
    }

    public GetUnitListResponseType getUnitList(GetUnitList parameters) throws java.rmi.RemoteException
    {
        GetUnitListResponseType ret = impl.getUnitList(parameters);
        return ret;
    }

    public DoActionResponseType doAction(DoAction parameters) throws java.rmi.RemoteException
    {
        DoActionResponseType ret = impl.doAction(parameters);
        return ret;
    }

    public PerformPowerOperationResponseType performPowerOperation(PerformPowerOperation parameters) throws java.rmi.RemoteException
    {
        PerformPowerOperationResponseType ret = impl.performPowerOperation(parameters);
        return ret;
    }
    
    public PerformTDPowerOperationResponseType performTDPowerOperation(PerformTDPowerOperation parameters) throws java.rmi.RemoteException
    {
        PerformTDPowerOperationResponseType ret = impl.performTDPowerOperation(parameters);
        return ret;
    }

    public GetRequestStatusResponseType getRequestStatus(GetRequestStatus parameters) throws java.rmi.RemoteException
    {
    	GetRequestStatusResponseType ret = impl.getRequestStatus(parameters);
        return ret;
    }
    
    public GetPowerSettingsResponseType getPowerSettings(GetPowerSettings parameters) throws java.rmi.RemoteException
    {
    	GetPowerSettingsResponseType ret = impl.getPowerSettings(parameters);
        return ret;
    }

}
