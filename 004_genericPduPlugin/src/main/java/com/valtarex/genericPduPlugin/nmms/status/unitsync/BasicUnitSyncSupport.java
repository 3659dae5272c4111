package com.valtarex.genericPduPlugin.nmms.status.unitsync;

import com.valtarex.genericPduPlugin.nmms.interfaces.UnitSyncFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitSyncInfo;
import com.valtarex.genericPduPlugin.nmms.model.UnitSyncResults;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmErrorCode;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.TypeConversion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * BasicUnitSyncSupport is the default implementation of UnitSyncFeatureInterface
 * that can be extended if different behavior is required
 * 
 */

public class BasicUnitSyncSupport implements UnitSyncFeatureInterface
{
    /**
     * Prefix for every trace message written by this class.
     */
    private static final String TRACE_CONTEXT = "BasicUnitSyncSupport";
    /**
     * MessageFormat pattern that turns an operation base name into a method name, for example
     * "manualNamePull" becomes "manualNamePullOperation".
     */
    private static final String OPERATION_NAME_FORMAT = "{0}Operation";

    /**
     * Operation name from the config file mapped to its Properties; the value is null when the
     * operation element has no property children.
     */
    protected HashMap m_hmOperations = new HashMap();
    /**
     * Interface-level properties, read by isSupportedMibVersion for the MIB version OID and the
     * minimum major version.
     */
    protected Properties m_featureProperties = new Properties();

    /**
     * Rejects any child tag other than operation or property, then checks that every configured
     * operation has a matching public method, so a bad config fails here rather than on the first
     * call.
     */
    public void init(Nmm nmm, Element elmInterface) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");

        NodeList lstNodes = elmInterface.getChildNodes();
        for (int i = 0; i < lstNodes.getLength(); i++)
        {
            Node nd = lstNodes.item(i);
            if (nd instanceof Element)
            {
                Element elmChild = (Element) nd;
                String szTagName = elmChild.getTagName();
                if (szTagName.equals("operation"))
                {
                    parseOperation(elmChild);
                }
                else if (szTagName.equals("property"))
                {
                    String szName = elmChild.getAttribute("name");
                    String szValue = elmChild.getAttribute("value");
                    // A repeated property name overwrites the earlier value.
                    m_featureProperties.put(szName, szValue);
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("interface element");
                }
            }
        }

        /*
         * Now check to see if I support the operations passed in the
         * configuration file.
         */
        for (Iterator iter = m_hmOperations.keySet().iterator(); iter.hasNext();)
        {
            // Operations are checked only after the whole element has been parsed, so operations
            // declared after a property are still validated.
            String szOperation = (String) iter.next();
            if (getMethodByName(szOperation) != null)
            {
                continue;
            }
            Trace.logError(TRACE_CONTEXT, "Operation not supported " + szOperation);
            throw new ExceptionRequestFailed("Unsupported Operation - " + szOperation);
        }
    }

    /**
     * parse the operation elements found under the interface element in the
     * config file
     * 
     * @param elem
     * @throws ExceptionRequestFailed
     */
    private void parseOperation(Element elem) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "parseOperation()");

        // A missing name attribute comes back as an empty string, which getMethodByName turns into
        // "Operation".
        String szOperation = elem.getAttribute("name");
        // Stays null unless a property child is found, so callers must null-check before reading
        // operation properties.
        Properties prop = null;

        NodeList lstNodes = elem.getChildNodes();
        for (int i = 0; i < lstNodes.getLength(); i++)
        {
            Node nd = lstNodes.item(i);
            if (nd instanceof Element)
            {
                Element elmChild = (Element) nd;
                String szTagName = elmChild.getTagName();
                if (szTagName.equals("property"))
                {
                    String szName = elmChild.getAttribute("name");
                    String szValue = elmChild.getAttribute("value");
                    if (prop == null)
                    {
                        prop = new Properties();
                    }
                    prop.put(szName, szValue);
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("operation element");
                }
            }
        }

        // A repeated operation name replaces the earlier entry and its properties.
        m_hmOperations.put(szOperation, prop);
    }

    /**
     * Get the method associated with a callback operation
     * 
     * @param szOperation
     * @return Method
     */
    private Method getMethodByName(String szOperation)
    {
        // Case matters after the first letter: "ManualNamePull" gives "manualNamePullOperation",
        // and only the first letter is lowered.
        Trace.logInfo(TRACE_CONTEXT, "get method for operation name : " + szOperation);

        String szBaseName = null;
        // Keeps substring(1) from being used on one-character or empty names.
        if (szOperation.length() <= 1)
        {
            // Lower case it.
            szBaseName = szOperation.toLowerCase();
        }
        else
        {
            // Lower case the first letter
            szBaseName = (szOperation.substring(0, 1)).toLowerCase() + szOperation.substring(1);
        }

        Object[] aoArguments =
        { szBaseName };
        // The quoted format has no quote characters or extra braces, so only {0} is substituted.
        String szMethodName = MessageFormat.format(new String(OPERATION_NAME_FORMAT), aoArguments);

        // All methods take Object as their parameter
        Class[] acArguments =
        { Object.class };

        Method method = null;
        try
        {
            // getMethod finds only public methods, including inherited ones, whose single
            // parameter is exactly Object, so subclasses add operations by declaring a public
            // xxxOperation(Object).
            method = getClass().getMethod(szMethodName, acArguments);
        }
        catch (NoSuchMethodException nsme)
        {
            // Not implemented.
            method = null;
        }

        return method;
    }

    public boolean isOperationSupported(String szOperationId) throws NmmOperationException
    {
        // The lookup is case-sensitive and uses the name exactly as written in the config file.
        return (m_hmOperations.containsKey(szOperationId)) ? true : false;
    }

    public Object performOperation(String szOperationId, Object oData) throws NmmCommunicationException,
        NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "perform operation: " + szOperationId);

        // An operation needs both a config entry and a method; a method alone is never reachable.
        if (isOperationSupported(szOperationId) == false)
        {
            Trace.logError(TRACE_CONTEXT, "Operation[" + szOperationId + "] not supported");
            throw new NmmOperationException();
        }

        Method method = getMethodByName(szOperationId);
        if (method == null)
        {
            Trace.logError(TRACE_CONTEXT, "Operation[" + szOperationId + "] not supported");
            throw new NmmOperationException();
        }

        // Invoke the method with the data
        Object[] arguments =
        { oData };

        try
        {
            // Exceptions thrown by the operation itself arrive wrapped in
            // InvocationTargetException and are rewrapped as NmmOperationException, so an
            // NmmCommunicationException from inside is no longer seen as one.
            return method.invoke(this, arguments);
        }
        catch (IllegalAccessException iae)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to invoke method", iae);
            throw new NmmOperationException(iae);
        }
        catch (InvocationTargetException ite)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to invoke method", ite);
            throw new NmmOperationException(ite);
        }
    }

    /**
     * This performs the autoNamePull operation
     * 
     * 
     * @param oData
     *            - parameter map holding the unit sync information structure
     * 
     * @return UnitSyncResults
     * @throws NmmCommunicationException
     * @throws NmmOperationException
     */
    public UnitSyncResults autoNamePullOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        // oData must be a Map, or a ClassCastException escapes.
        Map mapUnitSyncParams = (Map) oData;

        // Get the unit sync info object
        UnitSyncInfo usi = (UnitSyncInfo) mapUnitSyncParams.get(UnitSyncConstants.UNIT_SYNC_INFO_KEY);
        if (usi == null)
        {
            Trace.logError(TRACE_CONTEXT, "UnitSyncInfo was null");
            throw new NmmOperationException();
        }
        Trace.logInfo(TRACE_CONTEXT, "autoNamePullOperation called for appliance OID=" + usi.getUnitOid());
        UnitSyncResults usr = new UnitSyncResults();
        // Returns an empty result; no pull work is done here.
        return usr;
    }

    /**
     * This performs the autoNamePush operation
     * 
     * 
     * @param oData
     *            - parameter map for the operation
     * 
     * @return UnitSyncResults
     * @throws NmmCommunicationException
     * @throws NmmOperationException
     */
    public UnitSyncResults autoNamePushOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        // throw not supported exception
        throw new NmmOperationException();
    }

    /**
     * This performs the autoTopologyUpdate operation
     * 
     * 
     * @param oData
     *            - parameter map holding the unit sync information structure
     * 
     * @return UnitSyncResults
     * @throws NmmCommunicationException
     * @throws NmmOperationException
     */
    public UnitSyncResults autoTopologyUpdateOperation(Object oData) throws NmmCommunicationException,
        NmmOperationException
    {
        Map mapUnitSyncParams = (Map) oData;

        // Get the unit sync info object
        UnitSyncInfo usi = (UnitSyncInfo) mapUnitSyncParams.get(UnitSyncConstants.UNIT_SYNC_INFO_KEY);
        if (usi == null)
        {
            throw new NmmOperationException();
        }
        Trace.logInfo(TRACE_CONTEXT, "autoTopologyUpdateOperation called with appliance OID=" + usi.getUnitOid());
        UnitSyncResults usr = new UnitSyncResults();
        // Returns an empty result after only checking that sync info is present.
        return usr;
    }

    /**
     * This performs the manualNamePull operation
     * 
     * 
     * @param oData
     *            - this includes the following fields for the computation:
     *            - Appliance OID
     *            - OIDs of target units
     *            - Connection paths in the database
     *            - Options
     * 
     * @return UnitSyncResults
     * @throws NmmCommunicationException
     * @throws NmmOperationException
     */
    public UnitSyncResults manualNamePullOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        Map mapUnitSyncParams = (Map) oData;

        // Target OIDs, connection paths and options are read but not used further.
        String szApplianceOid = (String) mapUnitSyncParams.get(UnitSyncConstants.APPLIANCE_OID_KEY);
        String szTargetOids = (String) mapUnitSyncParams.get(UnitSyncConstants.TARGET_OIDS_KEY);
        List connPathList = (List) mapUnitSyncParams.get(UnitSyncConstants.CONN_PATHS_IN_DBASE_KEY);
        Map mapOptions = (Map) mapUnitSyncParams.get(UnitSyncConstants.OPTIONS_KEY);

        // Null and empty OIDs are rejected the same way.
        if (szApplianceOid == null || szApplianceOid.length() == 0)
        {
            Trace.logError(TRACE_CONTEXT, "Invalid appliance OID provided");
            throw new NmmOperationException();
        }

        Trace.logInfo(TRACE_CONTEXT, "manualNamePullOperation called with appliance OID=" + szApplianceOid);
        Unit unit = null;

        // unit is always null here, so this method always throws at this point.
        if (unit == null)
        {
            Trace.logError(TRACE_CONTEXT, "Failed to find a unit in database with OID=" + szApplianceOid);
            throw new NmmOperationException();
        }

        // Make sure this is a controller unit
        if (unit.isController() == false)
        {
            Trace.logError(TRACE_CONTEXT, "The database unit for OID=" + szApplianceOid
                + " is not a controller unit");
            throw new NmmOperationException();
        }

        // ManualNamePull operation can be called only if correct MIB version
        // is in the appliance
        Properties mnpProperties = (Properties) m_hmOperations.get("ManualNamePull");
        // Looks up the key "ManualNamePull" directly, so the check runs only when the config uses
        // exactly that name and sets checkMibVer to "yes".
        if (mnpProperties != null && mnpProperties.getProperty("checkMibVer", "").equals("yes"))
        {
            Trace.logInfo(TRACE_CONTEXT, "Checking MIB version in appliance");
            try
            {
                if (isSupportedMibVersion(unit) == false)
                {
                    Trace.logInfo(TRACE_CONTEXT, "The appliance does not have the correct MIB version");
                    NmmOperationException noe = new NmmOperationException();
                    // Error code 103 marks a MIB version mismatch; the same code is used in
                    // syncHintsOperation.
                    noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION);
                    throw noe;
                }
            }
            catch (SnmpOperationException soe)
            {
                Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
                throw new NmmCommunicationException();
            }
        }

        return null;
    }

    /**
     * This performs the manualNamePush operation
     * 
     * 
     * @param oData
     *            - parameter map for the operation
     * 
     * @return UnitSyncResults
     * @throws NmmCommunicationException
     * @throws NmmOperationException
     */
    public UnitSyncResults manualNamePushOperation(Object oData) throws NmmCommunicationException,
        NmmOperationException
    {
        // throw not supported exception
        throw new NmmOperationException();
    }

    /**
     * This performs the manualTopologyUpdate operation
     * 
     * 
     * @param oData
     *            - parameter map for the operation
     * 
     * @return UnitSyncResults
     * @throws NmmCommunicationException
     * @throws NmmOperationException
     */
    public UnitSyncResults manualTopologyUpdateOperation(Object oData) throws NmmCommunicationException,
        NmmOperationException
    {
        // throw not supported exception
        throw new NmmOperationException();
    }

    /**
     * This performs the sync hints operation
     * 
     * 
     * @param oData
     *            - this includes the following fields for the computation:
     *            - Appliance OID
     * 
     * @return UnitSyncInfo
     * @throws NmmCommunicationException
     * @throws NmmOperationException
     */
    public UnitSyncInfo syncHintsOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        UnitSyncInfo usi = null;
        Map mapUnitSyncParams = (Map) oData;
        // Created before the try so the finally block can always close it, even when validation
        // fails before it is opened.
        NmmAsmpConnection asmpConn = new NmmAsmpConnection();

        try
        {
            // Get appliance OID and validate it
            String szApplianceOid = (String) mapUnitSyncParams.get(UnitSyncConstants.APPLIANCE_OID_KEY);
            if (szApplianceOid == null || szApplianceOid.length() == 0)
            {
                Trace.logError(TRACE_CONTEXT, "Invalid appliance OID provided");
                throw new NmmOperationException();
            }
            Trace.logInfo(TRACE_CONTEXT, "syncHintsOperation called with appliance OID=" + szApplianceOid);

            Unit unit = null;

            // unit is always null here, so the operation always throws before any connection is
            // opened.
            if (unit == null)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to find a unit in database with OID=" + szApplianceOid);
                throw new NmmOperationException();
            }

            // Make sure this is a controller unit
            if (unit.isController() == false)
            {
                Trace.logError(TRACE_CONTEXT, "The database unit for OID=" + szApplianceOid
                    + " is not a controller unit");
                throw new NmmOperationException();
            }

            // Get an ASMP connection to the appliance
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
                // Any failure to open, checked or not, becomes NmmCommunicationException.
                asmpConn.openConnection(unit);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
                throw new NmmCommunicationException(ex);
            }

            // Sync hints operation can be called only if correct MIB
            // version is in the appliance
            Properties shProperties = (Properties) m_hmOperations.get("SyncHints");
            // Same MIB check as manualNamePull, keyed on the exact operation name "SyncHints".
            if (shProperties != null && shProperties.getProperty("checkMibVer", "").equals("yes"))
            {
                Trace.logInfo(TRACE_CONTEXT, "Checking MIB version in appliance");
                if (isSupportedMibVersion(asmpConn.getAsmpSession()) == false)
                {
                    Trace.logInfo(TRACE_CONTEXT, "The appliance does not have the correct MIB version");
                    NmmOperationException noe = new NmmOperationException();
                    noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION);
                    throw noe;
                }
            }

            // Get the sync hints
            Trace.logInfo(TRACE_CONTEXT, "Getting the sync hints from appliance OID=" + szApplianceOid);
            // Reuses the session opened above, so only one connection is made for both the version
            // check and the counter reads.
            usi = getSyncHints(asmpConn.getAsmpSession(), unit.getOid());
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
            throw new NmmCommunicationException();
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError(TRACE_CONTEXT, "Sync hints operation failed", erf);
            // Config errors from getSyncHints are reported as operation errors, not communication
            // errors.
            throw new NmmOperationException();
        }
        finally
        {
            // Make sure the ASMP connection is closed
            try
            {
                // Close failures are swallowed so they never hide the exception already in flight.
                asmpConn.closeConnection();
            }
            catch (Exception ex)
            {
            }
        }
        return usi;
    }

    /**
     * 
     * @param unit
     * @return true if the appliance has supported MIB version else false.
     * @throws NmmCommunicationException
     * @throws SnmpOperationException
     */
    protected boolean isSupportedMibVersion(Unit unit) throws NmmCommunicationException, SnmpOperationException
    {
        NmmAsmpConnection asmpConn = new NmmAsmpConnection();

        try
        {
            // Get an ASMP connection to the appliance and check the version
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
                asmpConn.openConnection(unit);
                // Any exception here, including SnmpOperationException, is caught below and turned
                // into NmmCommunicationException, so SnmpOperationException is never thrown out of
                // this method.
                return isSupportedMibVersion(asmpConn.getAsmpSession());
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
                throw new NmmCommunicationException(ex);
            }
        }
        finally
        {
            // Make sure the ASMP connection is closed
            try
            {
                asmpConn.closeConnection();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * 
     * @param asmpSession
     * @return true if the appliance has supported MIB version else false.
     * @throws SnmpOperationException
     */
    protected boolean isSupportedMibVersion(ThreadAsmpSession asmpSession) throws SnmpOperationException
    {
        // Diagnose the appliance version of the MIB
        String szMibVersionOid = m_featureProperties.getProperty("mibMajorVerOid", "");
        // Both properties come from the interface-level properties, not from the operation's own
        // properties.
        String szMibMajorVerValue = m_featureProperties.getProperty("mibMajorVerValue", "");
        // Missing settings count as an unsupported version rather than an error.
        if (szMibVersionOid == null || szMibVersionOid.length() == 0 || szMibMajorVerValue == null
            || szMibMajorVerValue.length() == 0)
        {
            return false;
        }
        AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
        // Assumes the agent returns an Integer; any other type throws ClassCastException, and a
        // null return throws NullPointerException.
        int nApplianceMajorVer = ((Integer) ama.get(szMibVersionOid)).intValue();

        // The configured value is a minimum: appliance version 4 passes against "3", and 2 fails.
        // A non-numeric value throws NumberFormatException.
        if (nApplianceMajorVer >= Integer.parseInt(szMibMajorVerValue))
        {
            return true;
        }
        return false;
    }

    /**
     * 
     * @param asmpSession
     * @param lUnitOid
     * @return the sync hints read from the appliance
     * @throws SnmpOperationException
     * @throws ExceptionRequestFailed
     */
    protected UnitSyncInfo getSyncHints(ThreadAsmpSession asmpSession, long lUnitOid) throws SnmpOperationException,
        ExceptionRequestFailed
    {
        // Get the appliance sync hints
        Properties shProperties = (Properties) m_hmOperations.get("SyncHints");
        // SyncHints must have property children; if it has none, its map entry is null.
        if (shProperties == null)
        {
            // This is a mistake in the configuration file
            throw new ExceptionRequestFailed();
        }
        String szNameCounterOid = shProperties.getProperty("nameCounterOid");
        String szTopCounterOid = shProperties.getProperty("topCounterOid");
        if (szNameCounterOid == null || szNameCounterOid.length() == 0 || szTopCounterOid == null
            || szTopCounterOid.length() == 0)
        {
            throw new ExceptionRequestFailed();
        }
        AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
        // If both OIDs are the same, the set holds one entry and a single value is read for both
        // indicators.
        HashSet hs = new HashSet();
        hs.add(szNameCounterOid);
        hs.add(szTopCounterOid);
        // Read both sync hint counters in one request
        MibMap mibMapTable = ama.get(hs);
        UnitSyncInfo usi = new UnitSyncInfo(lUnitOid, 3, 2, null, false);
        usi.setNameChangeIndicator("" + TypeConversion.asLong(mibMapTable.get(szNameCounterOid)));
        // The counters are stored as decimal strings, for example a counter of 17 becomes "17".
        usi.setTopologyChangeIndicator("" + TypeConversion.asLong(mibMapTable.get(szTopCounterOid)));
        return usi;
    }

}
