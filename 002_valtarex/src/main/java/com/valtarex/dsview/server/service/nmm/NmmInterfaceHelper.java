package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.WebRequestInterface;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.metadata.SupportedInterface;

/**
 * This is a helper class that will allow NMM Interfaces (specificlly those affecting
 * DSVIEW functionality) to be searched for and validated. This is used for the
 * NMM framework in the core DSVIEW code. This is not to be used by developers or
 * used within the SDK.
 */
public class NmmInterfaceHelper
{
    /**
     * Tracing context
     */
    public static final String TRACE_CONTEXT = "NmmInterfaceHelper";

    /**
     * Names of the various interfaces supported by the Add-in framework
     */
    public static final String OPERATION_INTERFACE = "OperationInterface";
    public static final String TOOL_INTERFACE = "ToolInterface";

    /**
     * Names of the various operation interface methods
     */
    public static final String OPERATION_SUPPORTED_BY_ELEMENT =
         "isOperationSupportedByElement";
    public static final String OPERATION_SUPPORTED = "isOperationSupported";
    public static final String PERFORM_OPERATION_WITH_STATUS =
         "performOperationWithStatus";
    public static final String PERFORM_OPERATION = "performOperation";

    /**
     * Names of the various tool interface methods
     */
    public static final String TOOL_SUPPORTED = "isToolSupported";
    public static final String TOOL_SUPPORTED_BY_TARGET =
         "isToolSupportedByTarget";
    public static final String GET_EXTENDED_DATA = "getExtendedData";


    /**
     * Name of the Fault Management Interface
     */
    public static final String FAULT_MANAGEMENT_INTERFACE = "FaultManagementInterface";

    /**
     * Names of the Fault Management configurable traps method
     */
    public static final String GET_CONFIG_TRAPS = "getConfigurableTraps";
    public static final String SET_CONFIG_TRAPS = "configureTraps";


    /**
     * Get the fault management interface from the specified nmm
     *
     * @param nmm The nmm in which to search for this interface
     * @return the fault management interface, or null if one is not
     * found or the interface is not supported.
     */
    public static FaultManagementInterface getFaultManagementInterface(Nmm nmm)
    {
        // See if it is an add on nmm by casting the feature interface
        AddOnFeatureInterface afi =
            (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");

        // A null result means the Nmm has no "AddOn" feature, for example a built-in Nmm. The cast
        // assumes any feature registered under that name implements AddOnFeatureInterface.
        if (afi == null)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On" +
                " Feature Interface");
            return null;
        }

        // Get the Add-On Fault Management Feature Interface
        FaultManagementInterface fmi = null;

        try
        {
            // An NmmOperationException is logged and turned into null, so callers cannot tell an
            // unsupported interface from a missing add-on feature.
            fmi = afi.getFaultManagementInterface();
        }
        catch(NmmOperationException noe)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On NMM" +
                              " Fault Management Feature Interface");
            return null;
        }

        return fmi;
    }


    /**
     * Get the config management interface from the specified nmm
     *
     * @param nmm The nmm in which to search for this interface
     * @return the config management interface, or null if one is not
     * found or the interface is not supported.
     */
    public static ConfigManagementInterface getConfigManagementInterface(Nmm nmm)
    {
        // See if it is an add on nmm by casting the feature interface
        AddOnFeatureInterface afi =
            (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");

        // This follows the same pattern as getFaultManagementInterface: no AddOn feature means
        // null is returned.
        if (afi == null)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On" +
                " Feature Interface");
            return null;
        }

        // Get the Add-On Config Management Feature Interface
        ConfigManagementInterface cmi = null;

        try
        {
            // Failure here is also reported only as a null return.
            cmi = afi.getConfigManagementInterface();
        }
        catch(NmmOperationException noe)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On NMM" +
                              " Config Management Feature Interface");
            return null;
        }

        return cmi;
    }


    /**
     * Get the dialup management interface from the specified nmm
     *
     * @param nmm The nmm in which to search for this interface
     * @return the Dialup management interface, or null if one is not
     * found or the interface is not supported.
     */
    public static DialupManagementInterface getDialupManagementInterface(Nmm nmm)
    {
        // See if it is an add on nmm by casting the feature interface
        AddOnFeatureInterface afi =
            (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");

        // This follows the same pattern: without an AddOn feature the result is null.
        if (afi == null)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On" +
                " Feature Interface");
            return null;
        }

        // Get the Add-On Dialup Management Feature Interface
        DialupManagementInterface dmi = null;

        try
        {
            // An NmmOperationException from the add-on becomes null.
            dmi = afi.getDialupManagementInterface();
        }
        catch(NmmOperationException noe)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On NMM" +
                              " Dialup Management Feature Interface");
            return null;
        }

        return dmi;
    }


    /**
     * Get the operation interface from the specified nmm
     *
     * @param nmm The nmm in which to search for this interface
     * @return the operation interface, or null if one is not
     * found or the interface is not supported.
     */
    public static OperationInterface getOperationInterface(Nmm nmm)
    {
        // See if it is an add on nmm by casting the feature interface
        AddOnFeatureInterface afi =
            (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");

        // This follows the same pattern: without an AddOn feature the result is null.
        if (afi == null)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On" +
                " Feature Interface");
            return null;
        }

        // Get the Add-On Opeartion Feature Interface
        OperationInterface oi = null;

        try
        {
            // An NmmOperationException from the add-on becomes null.
            oi = afi.getOperationInterface();
        }
        catch(NmmOperationException noe)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On" +
                                    " Operation Feature Interface");
            return null;
        }

        return oi;
    }


    /**
     * Get the NMM management interface from the specified nmm
     *
     * @param nmm The nmm in which to search for this interface
     * @return the Nmm Mangagement interface, or null if one is not
     * found or the interface is not supported.
     */
    public static NmmManagementInterface getNmmManagementInterface(Nmm nmm)
    {
        // See if it is an add on nmm by casting the feature interface
        AddOnFeatureInterface afi =
            (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");

        // This follows the same pattern: without an AddOn feature the result is null.
        if (afi == null)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On" +
                " Feature Interface");
            return null;
        }

        // Get the Add-On Nmm Mangagement Feature Interface
        NmmManagementInterface mmi = null;

        try
        {
            // An NmmOperationException from the add-on becomes null.
            mmi = afi.getNmmManagementInterface();
        }
        catch(NmmOperationException noe)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On NMM" +
                              " Nmm Management Feature Interface");
            return null;
        }

        return mmi;
    }


    /**
     * Get the web request interface from the specified nmm
     *
     *
     * @param nmm The nmm in which to search for this interface
     * @return the web request interface, or null if one is not
     * found or the interface is not supported.
     */
    public static WebRequestInterface getWebRequestInterface(Nmm nmm)
    {
        // See if it is an add on nmm by casting the feature interface
        AddOnFeatureInterface afi =
            (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");

        // This follows the same pattern: without an AddOn feature the result is null.
        if (afi == null)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On" +
                " Feature Interface");
            return null;
        }

        // Get the Add-On Web Request Feature Interface
        WebRequestInterface wri = null;

        try
        {
            // An NmmOperationException from the add-on becomes null.
            wri = afi.getWebRequestInterface();
        }
        catch(NmmOperationException noe)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On NMM" +
                              " WebRequestInterface");
            return null;
        }

        return wri;
    }


    /**
     * Get the tool interface from the specified nmm
     *
     * @param nmm The nmm in which to search for this interface
     * @return the tool interface, or null if one is not
     * found or the interface is not supported.
     */
    public static ToolInterface getToolInterface(Nmm nmm)
    {
        // See if it is an add on nmm by casting the feature interface
        AddOnFeatureInterface afi =
            (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");

        // This follows the same pattern: without an AddOn feature the result is null.
        if (afi == null)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On" +
                " Feature Interface");
            return null;
        }

        // Get the Add-On Tool Feature Interface
        ToolInterface ti = null;

        try
        {
            // An NmmOperationException from the add-on becomes null.
            ti = afi.getToolInterface();
        }
        catch(NmmOperationException noe)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Unable to find Add-On NMM" +
                              " Tool Feature Interface");
            return null;
        }

        return ti;
    }


    /**
     * This method will return a boolean to indicate whether or not the
     * specified interface and method in the specified Nmm are marked as
     * 'supported'.
     *
     * @param nmm the nmm in which to search
     * @param interfaceClass the interface class name being looked for
     * @param methodName the method name being looked for
     * @return true if the interface/method combination is supported in
     * this nmm, otherwise false.
     */
    public static boolean isMethodSupported(Nmm nmm, Class interfaceClass,
                                            String methodName)
    {
        // Only add-on Nmms carry the supportedInterfaces metadata, so any other Nmm is reported as
        // unsupported.
        if (nmm instanceof NmmAddOn)
        {
            // Get the supported interface data from the nmm
            NmmAddOn nmmAddOn = (NmmAddOn)nmm;
            // The object stored under "supportedInterfaces" is cast to SupportedInterface. If it
            // is absent, the result is false.
            SupportedInterface si = (SupportedInterface)nmmAddOn.getXmlDataObject(
                "supportedInterfaces");

            if (si != null)
            {
                String szIntName = interfaceClass.getName();
                if (szIntName != null)
                {
                    // The package is stripped because the metadata is keyed by simple interface
                    // name. For example "a.b.ToolInterface" becomes "ToolInterface".
                    int index = szIntName.lastIndexOf(".");
                    if(index > -1)
                        szIntName = szIntName.substring(index + 1);
                }

                // The method name is passed through as given. It is expected to match names such
                // as TOOL_SUPPORTED or PERFORM_OPERATION.
                return si.isCapabilitySupported(szIntName, methodName);
            }
        }

        return false;
    }


    /**
     * This method will return a boolean to indicate whether or not the
     * specified interface and method in the specified Nmm are marked as
     * 'supported'.
     *
     * @param nmm the nmm in which to search
     * @param szInterfaceName the interface class name being looked for
     * @param methodName the method name being looked for
     * @return true if the interface/method combination is supported in
     * this nmm, otherwise false.
     */
    public static boolean isMethodSupported(Nmm nmm, String szInterfaceName,
                                            String methodName)
    {
        // Unlike the Class overload, the name is used exactly as given with no package stripping,
        // so a fully qualified name will not match simple-name metadata.
        if (nmm instanceof NmmAddOn)
        {
            // Get the supported interface data from the nmm
            NmmAddOn nmmAddOn = (NmmAddOn)nmm;
            SupportedInterface si = (SupportedInterface)nmmAddOn.getXmlDataObject(
                "supportedInterfaces");

            if (si != null)
                return si.isCapabilitySupported(szInterfaceName, methodName);
        }

        return false;
    }

    /**
     * This method will return a boolean to indicate whether or not the
     * specified interface is listed as 'supported' in the the specified Nmm.
     *
     * @param nmm The nmm in which to search.
     * @param interfaceName The interface class name being looked for
     * @return True if the interface is supported in this nmm, otherwise false.
     */
    public static boolean isInterfaceSupported(Nmm nmm, String interfaceName)
    {
        // Strip the package name just to be safe.
        String szIntName = interfaceName;
        // Here the package is stripped, for example "x.y.OperationInterface" becomes
        // "OperationInterface". A null name is passed on unchanged to the lookup.
        if(interfaceName != null)
        {
            int index = interfaceName.lastIndexOf(".");
            if(index > -1)
                szIntName = interfaceName.substring(index + 1);
        }

        // Non-add-on Nmms and add-ons without supportedInterfaces metadata always give false.
        if (nmm instanceof NmmAddOn)
        {
            // Get the supported interface data from the nmm
            NmmAddOn nmmAddOn = (NmmAddOn)nmm;
            SupportedInterface si = (SupportedInterface)nmmAddOn.getXmlDataObject(
                "supportedInterfaces");

            if (si != null)
                return si.isInterfaceSupported(szIntName);
        }

        return false;
    }

}
