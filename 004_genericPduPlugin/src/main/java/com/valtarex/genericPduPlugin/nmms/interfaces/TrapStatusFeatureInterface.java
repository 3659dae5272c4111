package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.TrapEvent;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.nmms.model.UnitSyncInfo;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

/**
 * Turns trap events into status and sync records; the FromTrap methods route each trap to the
 * standard or enterprise variant.
 */
public interface TrapStatusFeatureInterface extends FeatureInterface
{
    public static final String FEATURE_NAME = "TrapStatus";

    /*
     * getStatusInfoFromStandardTrap (UnitStatus) This method processes
     * an SNMPv2Trap to build a UnitStatus object with information from the
     * trap. A UnitStatus has a type associated with it for fast processing.
     * The process of determining the type might vary per plugin
     * implementation, so most implementations will build the UnitStatus object
     * calling proper mWebApplication methods. The plugin will only need to
     * determine what the type of the SnmpMessage is. If a SMI value is needed
     * and that SMI OID is not defined in the PluginConstantInterface, then the
     * plugin can use the SmiMibDatabase to map an already defined field to the
     * needed OID.
     * Determining the x and y parts of a device port should be calculated using
     * an application specific method call.
     * For Example:
     *      If the passed CommandLineType is CommandLineType.ZERO_BASED,
     *      then the x part should be 1 based. If there are two ports in the
     *      message, x will be 1. If the number of ports to the node is 256, then
     *      the y part will 256.
     *      If the passed CommandLineType is CommandLineType.NONE,
     *      then the x part will be 0. If there are two ports in the
     *      message, x will still be 0. If the number of ports to the node is 256,
     *      then the y part will still be 256.
     */
    public UnitStatus getStatusInfoFromStandardTrap(TrapEvent event)
            throws NmmOperationException;

    /*
     * getStatusInfoFromEnterpriseTrap
     * This method processes an SNMPv2Trap to build a UnitStatus
     * object with information from the trap.
     * A UnitStatus has a type associated with it for fast processing.
     *      The process of determining the type might vary per plugin
     *      implementation, so most implementations will build the UnitStatus
     *      object calling proper mWebApplication methods. The plugin will only
     *      need to determine what the type of the SnmpMessage is.
     *      If a SMI value is needed and that SMI OID is not defined
     *      in the PluginConstantInterface, then the plugin can use the
     *      SmiMibDatabase to map an already defined field to the needed OID.
     */
    public UnitStatus getStatusInfoFromEnterpriseTrap(TrapEvent event)
            throws NmmOperationException;

    /*
     * getStatusInfoFromTrap
     * This method will determine if the trap is an SNMPv2 Standard Trap or
     * and Enterprise Trap. If it is an enterprise trap, the method
     * getStatusInfoFromEnterpriseTrap is called. Otherwise the method
     * getStatusInfoFromStandardTrap is called.
     */
    public UnitStatus getStatusInfoFromTrap(TrapEvent event)
            throws NmmOperationException;

    /*
     * getUnitSyncInfoFromStandardTrap (UnitSyncInfo)
     * This method processes an SNMPv2Trap to build a UnitSyncInfo object with information from
     * the trap. A UnitSyncInfo has a type associated with it for fast processing.
     *      The process of determining the type might vary per plugin implementation, so most
     *      implementations will build the UnitSyncInfo object calling proper mWebApplication methods.
     *      The plugin will only need to determine what the type of the SnmpMessage is.
     *      If a SMI value is needed and that SMI OID is not defined in the PluginConstantInterface,
     *      then the plugin can use the SmiMibDatabase to map an already defined field to the needed OID.
     *      Determining the x and y parts of a device port should be calculated using an application
     *      specific method call.
     *      For Example:
     *          If the passed CommandLineType is CommandLineType.ZERO_BASED, then the x part
     *          should be 1 based. If there are two ports in the message, x will be 1.
     *          If the number of ports to the node is 256, then the y part will 256.
     *          If the passed CommandLineType is CommandLineType.NONE, then the x part
     *          will be 0. If there are two ports in the message, x will still be 0.
     *          If the number of ports to the node is 256, then the y part will still be 256.
     */

    public UnitSyncInfo getUnitSyncInfoFromStandardTrap(TrapEvent event)
            throws NmmOperationException;

    /*
     * getUnitSyncInfoFromEnterpriseTrap (UnitSyncInfo)
     * This method processes an SNMPv2Trap to build a UnitSyncInfo object with information from
     * the trap. A UnitSyncInfo has a type associated with it for fast processing.
     *      The process of determining the type might vary per plugin implementation, so most
     *      implementations will build the UnitSyncInfo object calling proper mWebApplication methods.
     *      The plugin will only need to determine what the type of the SnmpMessage is.
     *      If a SMI value is needed and that SMI OID is not defined in the PluginConstantInterface,
     *      then the plugin can use the SmiMibDatabase to map an already defined field to the needed OID.
     */
    public UnitSyncInfo getUnitSyncInfoFromEnterpriseTrap(TrapEvent event)
            throws NmmOperationException;

    /*
     * getUnitSyncInfoFromTrap (UnitSyncInfo) This method will determine if the
     * trap is an SNMPv2 Standard Trap or and Enterprise Trap. If it is an
     * enterprise trap, the method getUnitSyncInfoFromEnterpriseTrap is called.
     * Otherwise the method getUnitSyncInfoFromStandardTrap is called.
     */
    public UnitSyncInfo getUnitSyncInfoFromTrap(TrapEvent event)
            throws NmmOperationException;
}
