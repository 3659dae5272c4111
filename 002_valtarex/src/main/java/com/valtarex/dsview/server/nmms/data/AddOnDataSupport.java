package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * This acts as a bridge for add-on plugins that are implemented as generic add-ons.<br>
 * The data retrieved through generic plugins is limited.
 * The data is accessed over the ConfigManagementInterface getData() method.
 */
public class AddOnDataSupport implements DataFeatureInterface
{
    /** trace context */
    private static final String TRACE_CONTEXT = "AddOnDataSupport";

    protected Nmm m_nmm;

    /**
     * constructor
     */
    private AddOnDataSupport()
    {
        // nothing todo
    }

    /**
     * constructor
     * @param nmm
     */
    private AddOnDataSupport( Nmm nmm )
    {
        this.m_nmm = nmm;
    }

    /**
     * Initialize the feature.
     */
    @Override
    public void init(Nmm nmm, Element interfaceElement)
        throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
        // nothing to configure
    }

    /**
     * This method is called to create a
     * <code>DataFeatureInterface</code> object.<br>
     * If generic add-on does not support the <code>getData()</code> method,
     * null is returned
     * @param nmm The NMM that holds this feature
     */
    public static DataFeatureInterface createFeature( Nmm nmm )
    {
        // The feature is only created when the add-on's ConfigManagementInterface supports
        // getData(), so callers get null instead of an object whose every read would fail.
        if (!NmmInterfaceHelper.isMethodSupported(nmm,
                                                  ConfigManagementInterface.class,
                                                  "getData"))
        {
            // method is not supported...leave
            String szMsg = "The getData method is not supported";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);

            return null;
        }

        // The constructor is private, so this factory is the only way to build the feature and
        // m_nmm is always set from here.
        return new AddOnDataSupport(nmm);
    }

    /**
     * This gets the current value object for the specified
     * named attribute and on the specified unit.
     * This method is suitable for scalar attribute to prevent some complex return structure.
     * @param unit The unit used to access the attribute.
     * @param szName The name of the requested field.
     * @return The requested field value as scalar attribute
     */
    @Override
    public Object get( Unit unit, String szName )
        throws NmmOperationException
    {
        // "rebootRequired" is the only single field answered here; any other name falls through to
        // the "Not Supported" exception.
        if (szName.equals("rebootRequired"))
        {
            String szRebootRequired = getRebootRequired(unit, szName);
            return szRebootRequired;
        }

        // ops...call where not checked correctly by framework
        throw new NmmOperationException("Not Supported");
    }

    /**
     * This gets the rebootRequired flag requested from the
     * AddOn plug-in.
     * @param unit - The unit to get the reboot info.
     * @param szName szName - The MIB element name for the data
     * @return A string holding a reboot flag "yes" or "no"
     * @throws NmmOperationException
     */
    private String getRebootRequired( Unit unit, String szName )
        throws NmmOperationException
    {
        try
        {
            ConfigManagementInterface addOnConfigMgmt =
                    NmmInterfaceHelper.getConfigManagementInterface(m_nmm);

            // A missing interface gives a null value instead of an exception, unlike the
            // multi-field get, which throws on a missing map.
            if (addOnConfigMgmt == null)
            {
                return null;
            }

            NmmUnitInfo unitInfo = new NmmUnitInfo(m_nmm, unit);
            Map unitMap = unitInfo.getData();

            List lDataKeys = new ArrayList();
            // The plug-in is asked only for the "AvctRebootRequired" key; the unit map is passed
            // as both of the first two getData() arguments.
            lDataKeys.add("AvctRebootRequired");

            // get 'AvctRebootRequired' Map from getData()
            Map pluginDataMap = addOnConfigMgmt.getData(unitMap, unitMap, lDataKeys);
            // A null map from the plug-in also yields null, so callers of get() must accept a null
            // "rebootRequired" value.
            if (pluginDataMap == null)
            {
                return null;
            }

            // read reboot value
            Boolean bRebootRequired =
                    MapHelper.getMapValueAsBoolean(pluginDataMap, "AvctRebootRequired", Boolean.FALSE);

            // An absent or unreadable flag defaults to FALSE, so the plug-in must report the key
            // explicitly for the result to be "yes".
            return (bRebootRequired.booleanValue() ? "yes" : "no");
        } catch (DSViewException de)
        {
            String szMsg = "Unable to retreive reboot data info from plug-in";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT,  szMsg , de);

            // Plug-in failures are logged and rethrown as NmmOperationException, so
            // DSViewException never leaves this class.
            throw NmmExceptionHelper.nmmException(szMsg, de);
        }
    }

    /**
     * This gets the values for a set of named fields for
     * the specified unit. The values are returned in
     * a <code>Map</code> where the field name is used
     * as the index into the <code>Map</code>
     * @param unit The unit used to access the fields.
     * @param setOfNames A <code>Set</code> of <code>String</code>s
     *                     that contain the names of the fields to get.
     * @return A <code>Map</code> containing the requested values,
     *         the map could be empty.
     * @throws NmmOperationException
     */
    @Override
    public Map get( Unit unit, Set setOfNames )
        throws NmmOperationException
    {
        Map dataMap = new HashMap();
        boolean bVersionRequest = false;

        // first, check which data is required
        for (Iterator iter = setOfNames.iterator(); iter.hasNext(); )
        {
            String szName = (String)iter.next();
            // Only the three version fields trigger a plug-in call; other names in the set are
            // ignored and never appear in the result.
            if (szName.equals("versionBootIndex")
                || szName.equals("versionApplicationIndex")
                || szName.equals("versionVersion[]"))
            {
                bVersionRequest = true;
            }
        }

        // With no version field requested, the plug-in is not called at all and an empty map comes
        // back.
        if (!bVersionRequest)
        {
            return dataMap;
        }

        List lDataKeys = new ArrayList();
        lDataKeys.add("AvctVersions");

        // build UnitInfo for call
        NmmUnitInfo unitInfo = new NmmUnitInfo(m_nmm, unit);
        try
        {
            ConfigManagementInterface addOnConfigMgmt =
                    NmmInterfaceHelper.getConfigManagementInterface(m_nmm);

            // get data map
            Map pluginDataMap = null;
            Map unitMap = unitInfo.getData();
            // A missing config interface leaves the map null and is then reported through the same
            // null-map exception below.
            if (addOnConfigMgmt != null)
            {
                pluginDataMap = addOnConfigMgmt.getData(unitMap, unitMap, lDataKeys);
            }
            if (pluginDataMap == null)
            {
                String szMsg = "Null map returned from plug-in for data request";
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);

                throw new NmmOperationException("AddOnDataSupport " + szMsg);
            }

            // The returned map must carry a data classification; any other classification is
            // rejected before its contents are read.
            if (!MapHelper.isDataClassification(pluginDataMap))
            {
                String szMsg = "Invalid classification in map returned for getData()";
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);

                throw new NmmOperationException("AddOnDataSupport " + szMsg);
            }

            // get version map and set data from returned map/map
            Map pluginVersionMap = MapHelper.getMapValueAsMap(pluginDataMap, "AvctVersions", null);
            // An absent or empty "AvctVersions" entry yields an empty map, not an error, even
            // though the version fields were requested.
            if ((pluginVersionMap == null) || (pluginVersionMap.size() <= 0))
            {
                return dataMap;
            }

            // Indexes are handed out in the order app, then boot, starting at 1. With both
            // versions present the app version is "[1]" and the boot version "[2]"; with only the
            // boot version it is "[1]".
            int nVersionIndex = 0;
            Map versionMap = new HashMap();
            String szVersion = null;

            // fill in version info
            szVersion = MapHelper.getMapValueAsString(pluginVersionMap, "AvctVersionApp", null);
            if (szVersion != null)
            {
                ++nVersionIndex;
                Integer versionIndex = new Integer(nVersionIndex);
                // Each index key in versionMap matches the Integer stored under the matching
                // "version...Index" entry, so the two stay linked.
                versionMap.put("["+nVersionIndex+"]", szVersion);

                // put in main dataMap
                dataMap.put("versionApplicationIndex", versionIndex);
            }

            szVersion = MapHelper.getMapValueAsString(pluginVersionMap, "AvctVersionBoot", null);
            if (szVersion != null)
            {
                ++nVersionIndex;
                Integer versionIndex = new Integer(nVersionIndex);
                versionMap.put("["+nVersionIndex+"]", szVersion);

                // put in main dataMap
                dataMap.put("versionBootIndex", versionIndex);
            }

            // "versionVersion[]" is added only if at least one version string was found, so the
            // result is either empty or has the list plus at least one index.
            if (versionMap.size() > 0)
            {
                // attach map (versionVersion[]) to main dataMap
                dataMap.put("versionVersion[]", versionMap);
            }

            return dataMap;
        } catch (DSViewException de)
        {
            String szMsg = "Unable to retreive data info from plug-in";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT,  szMsg , de);

            throw NmmExceptionHelper.nmmException(szMsg, de);
        }
    }

    /**
     * This sets a new value for the requested field on a specified unit.
     * @param unit The unit used to access the field.
     * @param szName The name of the field that will be set.
     * @param value The new value that will be set.
     * @throws NmmOperationException
     */
    @Override
    public void set( Unit unit, String szName, Object value )
        throws NmmOperationException
    {
        // ops...call where not checked correctly by framework
        throw new NmmOperationException("Not Supported");
    }

    /**
     * This sets a new value for a set of named fields on a unit.
     * @param unit The unit used to access the field.
     * @param mapOfValues A <code>Map</code> that contains a
     *            set of named fields and their associated values.
     *            The field name is used as the index into the Map.
     * @throws NmmOperationException
     */
    @Override
    public void set( Unit unit, Map mapOfValues )
        throws NmmOperationException
    {
        // ops...call where not checked correctly by framework
        throw new NmmOperationException("Not Supported");
    }

    /**
     * This gets information for a field from a specific unit. The
     * information contained in the <code>DataFieldInfo</code> includes
     * the type of field (tagged list, editable, ...), the type of value
     * (integer, string, list, ...) and the valid range of values for the
     * field (only valid for integer fields).
     * @param unit The unit used to access the field.
     * @param szName The name of the field.
     * @return A <code>DataFieldInfo</code> objects that describes the metadata associated with that field.
     * @throws NmmOperationException
     */
    @Override
    public DataFieldInfo getFieldInfo( Unit unit, String szName )
        throws NmmOperationException
    {
        // ops...call where not checked correctly by framework
        throw new NmmOperationException("Not Supported");
    }

}
