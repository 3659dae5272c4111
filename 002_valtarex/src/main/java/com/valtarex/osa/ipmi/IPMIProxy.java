/*
 * Declares the remote operations of the IPMI proxy service as an RMI remote interface. Every
 * method throws RemoteException, which IPMIHelper.lookupError maps onto its error codes. The unit
 * info and SEL methods, along with the power on, off, cycle and identify calls, take an Axis
 * UnsignedInt port. The discovery status, cancel and result calls take a task ID string.
 * UnsignedInt, UnsignedShort and UnsignedByte are Axis wrappers for XML Schema unsigned types.
 */
package com.valtarex.osa.ipmi;

import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedShort;

public interface IPMIProxy extends java.rmi.Remote {

    /**
     * Both setup calls address a port by its UnsignedInt number, with the remaining values passed
     * as plain strings apart from the web port.
     */
    void setPort(UnsignedInt port, String szMAC, String szAppType) throws java.rmi.RemoteException;
    void updateOOBParam(UnsignedInt port, String szAddress, String szWebServer, UnsignedShort usWebPort) throws java.rmi.RemoteException;

    // IPMI ports methods
    UnsignedInt getPortByAlias(String alias) throws java.rmi.RemoteException;
    void cleanPort(UnsignedInt port) throws java.rmi.RemoteException;
    
    /**
     * getAllPorts and getInitializedPorts return Port records, while getUnusedPorts returns only
     * port numbers.
     */
    Port[] getAllPorts() throws java.rmi.RemoteException;
    Port[] getInitializedPorts() throws java.rmi.RemoteException;
    UnsignedInt[] getUnusedPorts() throws java.rmi.RemoteException;

    // Unit control methods
    String getVersion(UnsignedShort type) throws java.rmi.RemoteException;
    
    /**
     * The file calls name files only by path string and take no port.
     */
    void chmod(UnsignedShort owner, UnsignedShort group, UnsignedShort permission, String filename) throws java.rmi.RemoteException;
    void chown(String szOwner, String szGroup, String szFilename)  throws java.rmi.RemoteException;
    String md5Sum(String szFilename) throws java.rmi.RemoteException;
    void move(String szSource, String szDestination) throws java.rmi.RemoteException;
    void reboot() throws java.rmi.RemoteException;
    
    int getFlashStatus() throws java.rmi.RemoteException;
    void flash(UnsignedShort nImageType, String szFilename) throws java.rmi.RemoteException;
    
    // Discovery methods
    StartDiscoveryRes startDiscovery(String szStartIP, String szEndIP, String szOptions) throws java.rmi.RemoteException;
    QueryDiscoveryStatusRes queryDiscoveryStatus(String szTaskID) throws java.rmi.RemoteException;
    void cancelDiscovery(String szTaskID) throws java.rmi.RemoteException;
    String[] getDiscoveryResult(String szTaskID) throws java.rmi.RemoteException;
    
    // Unit info methods
    BMCInfo[] getBMCInfo(UnsignedInt port) throws java.rmi.RemoteException;
    LANConfInfo[] getLANConfInfo(UnsignedInt port) throws java.rmi.RemoteException;
    FRUInfo[] getFRUInfo(UnsignedInt port) throws java.rmi.RemoteException;
    
    /**
     * Sensor data comes in pairs, a map array and an info array, each fetched separately for
     * numeric and discrete sensors and for one port per call.
     */
    NumericSensormapInfo[] getNumericSensormapInfo(UnsignedInt port) throws java.rmi.RemoteException;
    NumericSensorInfo[] getNumericSensorInfo(UnsignedInt port) throws java.rmi.RemoteException;
    DiscreteSensormapInfo[] getDiscreteSensormapInfo(UnsignedInt port) throws java.rmi.RemoteException;
    DiscreteSensorInfo[] getDiscreteSensorInfo(UnsignedInt port) throws java.rmi.RemoteException;
    
    // SEL Methods
    SELRecordmap[] getSELRecordmap(UnsignedInt port, UnsignedShort entityId, UnsignedShort entityInstance) throws java.rmi.RemoteException;
    /**
     * getSELRecord filters by record type and mask, while getSELRecordmap filters by entity ID and
     * instance.
     */
    SELRecord[] getSELRecord(UnsignedInt port, UnsignedShort recordType, UnsignedShort recordMask) throws java.rmi.RemoteException;
    int getSELCount(UnsignedInt port) throws java.rmi.RemoteException;
    void clearSELLog(UnsignedInt port) throws java.rmi.RemoteException;
    
    // Power control methods
    void power(UnsignedInt port, UnsignedInt action) throws java.rmi.RemoteException;
    void powerOn(UnsignedInt port) throws java.rmi.RemoteException;
    void powerOff(UnsignedInt port) throws java.rmi.RemoteException;
    void powerCycle(UnsignedInt port) throws java.rmi.RemoteException;
    void identify(UnsignedInt port,  UnsignedInt intervalSeconds, UnsignedInt forceSeconds) throws java.rmi.RemoteException;
    boolean getPowerStatus(UnsignedInt port) throws java.rmi.RemoteException;
    /**
     * The LAN alert calls take no port; the destination and configuration status are addressed by
     * channel.
     */
    void setLanAlertDestination(String szIP, UnsignedShort channel) throws java.rmi.RemoteException;
    LanAlertDestination getLanAlertDestination() throws java.rmi.RemoteException;
    /**
     * A filter's configuration is an array of shorts per filter index, the same shape that
     * getLanAlertFilter returns.
     */
    void setLanAlertFilter(UnsignedByte pefIndex, short[] pefConfig) throws java.rmi.RemoteException;
    short[] getLanAlertFilter(UnsignedByte pefIndex) throws java.rmi.RemoteException;
    boolean getLanAlertConfigurationStatus(UnsignedByte channel) throws java.rmi.RemoteException;
    void setLanAlertConfigurationStatus(UnsignedByte alertstatus,  UnsignedByte channel) throws java.rmi.RemoteException;    
    
}
