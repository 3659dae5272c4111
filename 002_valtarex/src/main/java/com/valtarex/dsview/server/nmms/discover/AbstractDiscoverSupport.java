/*
 * Discovers an appliance over SNMP and turns what its tables report into a tree of DiscoveredUnit
 * and DiscoveredConnection objects, as the shared base for appliance-specific discoverers. init
 * reads an XML interface element into the protected fields: column OIDs, minimum MIB versions and
 * default-name regex hints. Every later query and name check depends on those fields. The public
 * discover methods open an ApplianceSnmpSession, hand it to the subclass's abstract discover and
 * always clean it up. Subclasses then call the get*Info methods to read server, RIP, SPC, socket,
 * cascade switch and entity tables into info objects, and the create*Connections methods to attach
 * those objects as connections and target units under the appliance unit.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.TypeConversion;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses supply only the per-appliance discover(session, info) step; everything else is
 * reusable helper code that reads the protected configuration fields, so init must run before any
 * discovery call.
 */
public abstract class AbstractDiscoverSupport implements
        DiscoverFeatureInterface
{
    /**
     * Module handle stored by init; getValidSysObjIds and isFullDiscoveryNeeded read its snmp IDs
     * from it, so it must be set before discovery starts.
     */
    protected Nmm m_nmm;
    /**
     * Regex hints from the defaultnamehints element; an empty pattern makes doesNameMatchPattern
     * return false, so no name is then treated as a default name for that kind of unit.
     */
    protected String m_szApplianceNamePattern = "";
    /**
     * Numbered power target-device patterns keyed by attribute name (powerTd1, powerTd2, ...); a
     * name counts as default if any one value accepts it.
     */
    protected Properties m_powerTdNamePatterns = new Properties();
    protected String m_szSerialTdNamePattern = "";
    protected Properties m_cascadePowerNamePatterns = new Properties();
    protected String m_szSolTdNamePattern = "";
    /**
     * Character offsets at which the last three MAC bytes appear inside a default name; -1 is kept
     * when the attribute is absent and makes isDefaultName skip the MAC test, so the pattern alone
     * decides.
     */
    protected int m_nApplianceMacIndex = -1;
    protected int m_nPowerTdMacIndex = -1;
    protected int m_nSerialTdMacIndex = -1;
    protected int m_nCascadePowerMacIndex = -1;
    protected int m_nSolTdMacIndex = -1;
    protected String m_szVideoTdNamePattern = "";
    protected String m_szCascadedVideoTdNamePattern = "";
    /**
     * SPC table column OIDs from the spcTable element; queries append '[]' to ask for a whole
     * column and a row key to address one cell. An empty string means the attribute was absent
     * from the configuration.
     */
    protected String m_szSpcTableIndexOid = "";
    protected String m_szSpcTableStatusOid = "";
    protected String m_szSpcTablePortsInstalledOid = "";
    protected String m_szSpcTablePortNumberOid = "";
    protected String m_szSpcTableSpcNumberOid = "";
    protected String m_szSpcTableSpcNameOid = "";
    protected String m_szSpcTableVendorOid = "";
    protected String m_szSpcTableModelOid = "";
    /**
     * Minimum appliance MIB major version, as a decimal string, from which socket labels are read
     * from the appliance instead of the resource bundle.
     */
    protected String m_szPmdSupportMibMajorVerValue = "";
    /**
     * Joined with a dot in front of the SPC index to form connection IDs in getSpcAndPmdInfo; when
     * empty the bare index is used.
     */
    protected String m_szConnectionIdPrefix = "";
    protected String m_szSpcSocketTableSocketIndexOid = "";
    protected String m_szSpcSocketTableNameOid = "";
    protected String m_szSpcSocketTableLabelOid = "";
    protected String m_szServerTableIndexOid = "";
    protected String m_szServerTableInputPortOid = "";
    protected String m_szServerTableSwitchChannelOid = "";
    /**
     * Optional RIP ID column of the server table; getServerInfo requests and reads it only when
     * non-empty, leaving each server's RIP ID as an empty string otherwise.
     */
    protected String m_szServerTableRipOid = "";
    protected String m_szServerTableNameOid = "";
    protected String m_szServerTablePowerStatusOid = "";
    protected String m_szRipTableIndexOid = "";
    protected String m_szRipTableInputPortOid = "";
    protected String m_szRipTableIdOid = "";
    protected String m_szRipTableConnectionLevelOid = "";
    protected String m_szRipTableSwitchChannelsOid = "";
    protected String m_szRipTableSwitchTypeOid = "";
    protected String m_szRipTableStatusOid = "";
    /**
     * Minimum MIB major version, as a decimal string, that the appliance must report before the
     * cascade switch table counts as supported; see isCsTableSupported.
     */
    protected String m_szCsTableMibMajorVerValue = "";
    protected String m_szCsTableIndexOid = "";
    protected String m_szCsTableInputPortOid = "";
    protected String m_szCsTableRipIdOid = "";
    /**
     * Type column OID of the cascade switch table, read from the typeOid attribute.
     */
    protected String m_szCsTableType = "";
    protected String m_szCsTableChannelsOid = "";
    protected String m_szCsTableStatusOid = "";
    protected String m_szCsTableNameOid = "";
    /**
     * Minimum MIB major version for the entity table, compared by isEntityTableSupported.
     */
    protected String m_szEntityTableMibMajorVerValue = "";
    protected String m_szEntityTableIndexOid = "";
    protected String m_szEntityTableTypeOid = "";
    protected String m_szEntityTableNameOid = "";
    protected String m_szEntityTableLayeredOnOid = "";


    /**
     * Implemented by subclasses to build the appliance unit from an open session. Both public
     * callers release the session in a finally block afterwards, so implementations need not clean
     * it up themselves.
     */
    abstract protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info) throws NmmOperationException;


    /**
     * Must be called before any discover method: it stores the module and fills the OID, version
     * and name-hint fields from the child elements of interfaceElement.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo("AbstractDiscoverSupport:init", "init called");

        m_nmm = nmm;

        // Only direct children are examined; text and comment nodes fail the Element test below
        // and are skipped.
        NodeList interfaceNodes = interfaceElement.getChildNodes();

        for (int n = 0; n < interfaceNodes.getLength(); ++n)
        {
            Node interfaceNode = interfaceNodes.item(n);

            if (interfaceNode instanceof Element)
            {
                Element element = (Element) interfaceNode;
                String szTagName = element.getTagName();

                // Tag names are matched case-sensitively; a repeated tag runs its parser again and
                // overwrites the values set by the earlier element.
                if (szTagName.equals("defaultnamehints"))
                {
                    parseDefaultNameHints(element);
                }
                else if (szTagName.equals("serverTable"))
                {
                    parseServerTableOids(element);
                }
                else if (szTagName.equals("ripTable"))
                {
                    parseRipTableOids(element);
                }
                else if (szTagName.equals("spcTable"))
                {
                    parseSpcTableOids(element);
                }
                else if (szTagName.equals("spcSocketTable"))
                {
                    parseSpcSocketTableOids(element);
                }
                else if (szTagName.equals("csTable"))
                {
                    parseCsTableOids(element);
                }
                else if (szTagName.equals("entityTable"))
                {
                    parseEntityTableOids(element);
                }
                else
                {
                    // Unknown tags are only logged, so extra elements in the configuration do not
                    // make init fail.
                    Trace.logInfo("AbstractDiscoverSupport:init",
                            "Ignoring tag=" + szTagName);
                }
            }
        }
    }

    public DiscoveredUnit discover(Map map, Map info)
            throws NmmOperationException
    {
        // to prevent the discovery on unsupported appliances, check the discoverInfo first.
        // if the sysObjID reported in the discoverInfo matched the valid sysObjIDs it supports,
        // go ahead creating an ApplianceSnmpSession and perform other full discovery process.
        String szAddress = (String) map.get("AvctAddress");
        // Address and community come from fixed keys of the caller's map and are reused for both
        // the sysObjectID lookup and the session.
        String szCommunity = (String) map.get("AvctReadCommunity");

        // The sysObjectID is obtained through DiscoverHelper using the discovery info before any
        // SNMP session exists, so appliances this module does not handle cost no session setup.
        String szSysObjectId = DiscoverHelper.getSysObjectIdViaAsmp(szAddress,
                szCommunity, info);

        // The set of IDs accepted by this module; subclasses can change it by overriding
        // getValidSysObjIds.
        Set setSupportedSysObjectIds = getValidSysObjIds();

        // Full discovery runs only when both the ID and the set are non-null and the set contains
        // the ID; every other case returns null, which callers must read as not handled by this
        // module.
        if (szSysObjectId != null && setSupportedSysObjectIds != null
                && setSupportedSysObjectIds.contains(szSysObjectId))
        {
            Trace.logInfo("AbstractDiscoverSupport:discover",
                    "called with address=" + szAddress);

            Trace.logInfo("AbstractDiscoverSupport:discover",
                    "Establishing a network session to " + szAddress);

            ApplianceSnmpSession session = null;

            // A failure to open the session reaches the caller as the same NmmOperationException;
            // no session exists yet, so nothing has to be released.
            try
            {
                session = new ApplianceSnmpSession(szAddress, szCommunity, true, false);
            }
            catch (NmmOperationException e)
            {
                throw e;
            }

            DiscoveredUnit du;

            // The subclass step runs inside try so that the finally below releases the session
            // whether it returns a unit or throws.
            try
            {
                du = discover(session, info);
            }
            finally
            {
                // cleanup runs on both normal return and exception, so no session stays open after
                // discover.
                session.cleanup();
            }

            return du;

        }
        else
        {
            return null;
        }
    }

    /**
     * Subclasses may override this to narrow or widen the accepted IDs; returning null makes the
     * map-based discover return null for every appliance.
     */
    protected Set getValidSysObjIds()
    {
        // get all the sysObjIDs it supports
        Set setSupportedSysObjectIds = m_nmm.getIds("snmp");

        return setSupportedSysObjectIds;
    }

    /**
     * Rediscovers a unit that is already known: the session is built from the unit itself and
     * there is no sysObjectID filter, so the subclass receives an empty info map and cannot rely
     * on keys present only at discovery time.
     */
    public DiscoveredUnit discover(Unit unit) throws NmmOperationException
    {
        Trace.logInfo("AbstractDiscoverSupport:discover",
                "called with unit name=" + unit.getName());

        Trace.logInfo("AbstractDiscoverSupport:discover",
                "Establishing a network session to " + unit.getName());

        ApplianceSnmpSession session = new ApplianceSnmpSession(unit);
        DiscoveredUnit du;

        try
        {
            du = discover(session, new HashMap());
        }
        finally
        {
            // As in the map-based variant, the session is released even when the subclass throws.
            session.cleanup();
        }

        return du;
    }

    public List<DiscoveredUnit> discoverByRange(Map entityMap, Map discoverInfo) throws NmmOperationException
    {
        // Not supported, so there is nothing to do here.
        return null;
    }


    // Checks whether the name is a generated default name
    protected boolean isDefaultName(String szMacAddress, String szPattern,
                                    String szName, int nMacIndexInName)
    {
        // first check if the name will match the the passed regular expression (szPattern)
        boolean bIsDefaultName = doesNameMatchPattern(szPattern, szName);

        // if the pattern matched, further check by seeing if the passed
        // MAC address is in passed name (szName)
        if (bIsDefaultName == true && nMacIndexInName != -1 && szMacAddress != null)
        {
            // The MAC test runs only when the pattern matched, an index is configured and a MAC is
            // known. Example: a pattern accepting '33-44-55 SW', index 0 and MAC 00:11:22:33:44:55
            // give true, while MAC 00:11:22:33:44:56 turns the result to false.
            bIsDefaultName = isMacAddressInName(szMacAddress, szName, nMacIndexInName);
        }

        // A null MAC or index -1 leaves the pattern result as the answer; the KVM callers rely on
        // this by passing an empty MAC and -1 for pattern-only checks.
        return bIsDefaultName;
    }


    /**
     * Tries every configured numbered pattern in the Properties' iteration order and stops at the
     * first one that, together with the MAC test, accepts the name; an empty Properties returns
     * false.
     */
    protected boolean isDefaultName(String szMacAddress, Properties patterns,
                                    String szName, int nMacIndexInName)
    {
        // the name is a default name if any of the patterns matches
        Collection collection = patterns.values();

        Iterator iter = collection.iterator();

        while (iter.hasNext())
        {
            // Values are the regex strings stored by getNumberedAttributes, so the cast to String
            // holds for configuration read by init.
            String szPattern = (String) iter.next();
            if (isDefaultName(szMacAddress, szPattern, szName, nMacIndexInName))
            {
                return true;
            }
        }

        return false;
    }

    // get the MAC address of the appliance's first ethernet interface
    protected String getMacAddress(ApplianceSnmpSession session)
    {
        // Columns of the standard MIB-II interfaces table addressed by name; 6 is the IANA ifType
        // for ethernetCsmacd.
        String IF_TYPE = "mib-2.interfaces.ifTable.ifEntry.ifType";
        String IF_PHYS_ADDRESS = "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress";
        int IF_TYPE_ETHERNET = 6;

        try
        {
            // Parsed once so that each OID returned by the walk can be tested for still lying
            // inside the ifType column.
            AsnObjectIdentifier aoiIfType = Mib.NameToOid(IF_TYPE);
            VarBind vbSend = new VarBind(IF_TYPE);

            // Walks the ifType column with repeated GETNEXT requests, each starting from the name
            // returned last, until it meets an Ethernet row, an SNMP error or the end of the
            // column. Every failure path returns an empty string rather than throwing.
            while (true)
            {
                SnmpResponse response = session.getNext(vbSend);

                if (response.hasError())
                {
                    // Some error occurred
                    Trace.logError("AbstractDiscoverSupport:getMacAddress",
                            "SNMP Request failed with error code=" +
                            response.getErrorStatus());
                    return "";
                }

                VarBindList vbListReturned = response.getVarBindList();
                AsnObjectIdentifier aoiNext =
                        Mib.NameToOid(vbListReturned.varbindAt(0).getName());

                // Leaves the walk once the returned OID no longer shares the whole ifType column
                // prefix or has more than one component beyond it; e.g. the column plus '.3'
                // continues, while the first OID of the following column ends the search.
                if (Mib.OidCompare(aoiIfType, aoiNext) != aoiIfType.getOidValue().length ||
                    aoiIfType.getOidValue().length + 1 != aoiNext.getOidValue().length)
                {
                    // Walked out of all the interface entries
                    Trace.logInfo("AbstractDiscoverSupport:getMacAddress",
                            "Could not find an ethernet interface in the ifTable");
                    return "";
                }

                // A value that is not an integer raises ExceptionVarBindIncompatibleSyntax, which
                // is caught below and turned into an empty result.
                int nIfType = vbListReturned.varbindAt(0).getIntegerValue();
                if (nIfType == IF_TYPE_ETHERNET)
                {
                    // We found an ethernet interface, get its MAC address
                    int nIndex = aoiNext.getOidValue()[aoiNext.getOidValue().length - 1];

                    vbSend = new VarBind(IF_PHYS_ADDRESS + "." + nIndex);
                    response = session.get(vbSend);
                    if (response.hasError())
                    {
                        Trace.logError(
                                "AbstractDiscoverSupport:getMacAddress",
                                "SNMP Request failed with error code=" +
                                response.getErrorStatus());
                        return "";
                    }

                    vbListReturned = response.getVarBindList();
                    // Only the first Ethernet interface in walk order is reported; any later
                    // Ethernet interfaces are never read.
                    String szMacAddress = MacAddress.getString(vbListReturned.varbindAt(0)
                            .
                            getOctetStringValue());

                    return szMacAddress;
                }
                else
                {
                    // Not the interface we are looking for, check if the next entry is
                    vbSend = vbListReturned.varbindAt(0);
                }
            }

        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError("AbstractDiscoverSupport:getMacAddress",
                    "Invalid argument", eia);
        }
        catch (ExceptionUnknownMibName eumn)
        {
            Trace.logError("AbstractDiscoverSupport:getMacAddress",
                    "Unknown MIB name", eumn);
        }
        catch (ExceptionVarBindIncompatibleSyntax evbis)
        {
            Trace.logError("AbstractDiscoverSupport:getMacAddress",
                    "Incompatible syntax", evbis);
        }
        catch (ExceptionInvalidIndex eii)
        {
            Trace.logError("AbstractDiscoverSupport:getMacAddress",
                    "Invalid index", eii);
        }

        // Reached only after one of the catch blocks above has logged the error; the empty string
        // matches the other failure returns of this method.
        return "";
    }

    /**
     * Reads the server table in one request and returns one ServerInfo per row of the index
     * column, in that column's iteration order. Any SNMP failure is logged and rethrown as
     * NmmCommunicationException, so callers get either the full list or an exception.
     */
    protected List getServerInfo(ApplianceSnmpSession session)
            throws NmmCommunicationException
    {
        List serverInfoList = new ArrayList();

        // Put together the servers info table
        try
        {
            // Get the table data from the appliance
            HashSet set = new HashSet();

            // The '[]' suffix asks for a whole column; the result maps each such key to a sub-map
            // of that column's rows, while single cells are found in the same map under the column
            // OID plus a row key.
            set.add(m_szServerTableIndexOid + "[]");
            set.add(m_szServerTableInputPortOid + "[]");
            set.add(m_szServerTableSwitchChannelOid + "[]");
            set.add(m_szServerTableNameOid + "[]");
            set.add(m_szServerTablePowerStatusOid + "[]");

            // The RIP column is optional configuration, so it is requested only when an OID was
            // given; the read below repeats the same test so no lookup is made for a column that
            // was never fetched.
            if (m_szServerTableRipOid != null &&
                m_szServerTableRipOid.length() != 0)
            {
                set.add(m_szServerTableRipOid + "[]");
            }

            Trace.logInfo("AbstractDiscoverSupport:getServerInfo",
                    "Sending SNMP request to get server information");

            MibMap mibMapTable = session.get(set);

            // The index column decides which rows exist; its keys are row suffixes that are
            // appended to every other column OID to read that row's cells.
            MibMap mibMapIndexes =
                    (MibMap) mibMapTable.get(m_szServerTableIndexOid + "[]");

            // Walk the indexes to retrieve the data from each column
            Trace.logInfo("AbstractDiscoverSupport:getServerInfo",
                    "Evaluating the data returned...");

            Iterator iter = mibMapIndexes.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();

                // Get the objects so we can create the server info data object
                String szKey = (String) mapEntry.getKey();
                // Input port and switch channel are unboxed straight to int, so both columns must
                // hold an integer for every indexed row.
                int nPort = (Integer)
                            mibMapTable.get(m_szServerTableInputPortOid + szKey);
                int nChannel = (Integer)
                               mibMapTable.get(m_szServerTableSwitchChannelOid +
                        szKey);
                // An empty RIP ID stands for no RIP column; combineServerInfoAndRipInfo still
                // looks it up like any other ID.
                String szRipId = "";

                if (m_szServerTableRipOid != null &&
                    m_szServerTableRipOid.length() != 0)
                {
                    // The rip column is read only when it is configured
                    szRipId = (String)
                              mibMapTable.get(m_szServerTableRipOid + szKey);
                }

                String szServerName =
                        (String) mibMapTable.get(m_szServerTableNameOid + szKey);
                int nPowerStatus = 0;

                Object oPowerStatus = mibMapTable.get(
                        m_szServerTablePowerStatusOid + szKey);

                // TypeConversion yields the empty string when the value is absent; 'off' maps to
                // 1, 'on' to 2 and anything else, including empty, to 0.
                // createCascadedKvmConnection tests for 1 to flag a powered-off server.
                String szPowerStatus = TypeConversion.asString(oPowerStatus,
                        "");

                if (szPowerStatus.equalsIgnoreCase("off"))
                {
                    nPowerStatus = 1;
                }
                else if (szPowerStatus.equalsIgnoreCase("on"))
                {
                    nPowerStatus = 2;
                }
                else
                {
                    nPowerStatus = 0;
                }

                // Create a new server info data object and add it to the list
                ServerInfo si = new ServerInfo(nPort, szRipId, nChannel,
                        szServerName);

                // set the connection's power status so we can retrive it later on.
                si.setPowerStatus(nPowerStatus);

                // Rows keep the index column's iteration order and are not de-duplicated.
                serverInfoList.add(si);

                Trace.logInfo("AbstractDiscoverSupport:getServerInfo",
                        "Discovered server name=" + szServerName + " Port=" +
                        nPort + " RIP ID=" + szRipId + " Channel=" + nChannel +
                        " Power Status=" + nPowerStatus);
            }

        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("AbstractDiscoverSupport:getServerInfo",
                    "Mib Access failed", soe);
            // The partly built list is dropped; callers see only the wrapped communication
            // exception.
            throw new NmmCommunicationException(soe);
        }

        return serverInfoList;
    }

    /**
     * Reads the RIP table in one request and returns RipInfo objects keyed by RIP ID, the key
     * combineServerInfoAndRipInfo uses to attach each server's RIP. When two rows share a RIP ID
     * only the later one stays in the map.
     */
    protected HashMap getRipInfo(ApplianceSnmpSession session)
            throws NmmCommunicationException
    {
        HashMap hmRips = new HashMap();

        // Put together the rip table information
        try
        {
            // Get the table data from the appliance
            HashSet set = new HashSet();

            set.add(m_szRipTableIndexOid + "[]");
            set.add(m_szRipTableInputPortOid + "[]");
            set.add(m_szRipTableIdOid + "[]");
            set.add(m_szRipTableSwitchTypeOid + "[]");
            set.add(m_szRipTableConnectionLevelOid + "[]");
            set.add(m_szRipTableSwitchChannelsOid + "[]");
            set.add(m_szRipTableStatusOid + "[]");

            Trace.logInfo("AbstractDiscoverSupport:getRipInfo",
                    "Sending SNMP request to get the RIP information");

            MibMap mibMapTable = session.get(set);

            MibMap mibMapIndexes =
                    (MibMap) mibMapTable.get(m_szRipTableIndexOid + "[]");

            // Walk through the table to process the data for each column
            Trace.logInfo("AbstractDiscoverSupport:getRipInfo",
                    "Evaluating the data returned...");

            Iterator iter = mibMapIndexes.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();

                // Get the objects so we can create the rip info data object
                String szKey = (String) mapEntry.getKey();
                int nPort = (Integer)
                            mibMapTable.get(m_szRipTableInputPortOid + szKey);
                String szRipId = (String)
                                 mibMapTable.get(m_szRipTableIdOid + szKey);
                Object oSwitchType =
                        mibMapTable.get(m_szRipTableSwitchTypeOid + szKey);

                // 'none' maps to 1, 'autoview2000' to 3, the two Dell names to 4 and any other
                // value, including empty, to 2; getCascadeSwitchUnitType turns 3 and 4 into unit
                // types and leaves the rest to be sized by channel count.
                String szSwitchType = TypeConversion.asString(oSwitchType, "");
                int nSwitchType;

                if (szSwitchType.equalsIgnoreCase("none"))
                {
                    nSwitchType = 1;
                }
                else if (szSwitchType.equalsIgnoreCase("autoview2000"))
                {
                    nSwitchType = 3;
                }
                else if (szSwitchType.equalsIgnoreCase("dellGlacierA") ||
                        szSwitchType.equalsIgnoreCase("dellBlade")) 
                {
                    nSwitchType = 4;
                }
                else
                {
                    nSwitchType = 2;
                }

                Object oConnLevel = mibMapTable.get(
                        m_szRipTableConnectionLevelOid + szKey);

                String szConnLevel = TypeConversion.asString(oConnLevel, "");
                int nConnLevel;

                // 'levelOne' is 1 and 'levelTwo' is 2; everything else, empty included, becomes 3,
                // which the connection builders treat the same way as level 1.
                if (szConnLevel.equalsIgnoreCase("levelOne"))
                {
                    nConnLevel = 1;
                }
                else if (szConnLevel.equalsIgnoreCase("levelTwo"))
                {
                    nConnLevel = 2;
                }
                else
                {
                    nConnLevel = 3;
                }

                int nSwitchChannels = (Integer)
                                      mibMapTable.get(
                        m_szRipTableSwitchChannelsOid + szKey);

                Object oRipStatus =
                        mibMapTable.get(m_szRipTableStatusOid + szKey);

                String szRipStatus = TypeConversion.asString(oRipStatus, "");
                int nStatus;

                // Only 'offline' maps to 1; every other status, unknown ones included, is taken as
                // online (2). The connection builders mark connections offline when the status is
                // not 2.
                if (szRipStatus.equalsIgnoreCase("offline"))
                {
                    nStatus = 1;
                }
                else
                {
                    nStatus = 2;
                }

                // Create a new rip info data object and add it to the list
                RipInfo ri = new RipInfo(nPort, szRipId, nSwitchType,
                        nConnLevel, nSwitchChannels, nStatus);

                // The map key is the RIP ID stored in the RipInfo, the same value later read from
                // each server's RIP ID column.
                hmRips.put(ri.getRipId(), ri);

                Trace.logInfo("AbstractDiscoverSupport:getRipInfo",
                        "Discovered RIP ID=" + szRipId + " Port=" + nPort +
                        " Switch Type=" + szSwitchType + " Connection Level=" +
                        szConnLevel + " Channels=" + nSwitchChannels +
                        " Status=" + szRipStatus);
            }

        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("AbstractDiscoverSupport:getRipInfo",
                    "Mib Access failed", soe);
            throw new NmmCommunicationException(soe);
        }

        return hmRips;
    }

    /**
     * Builds SpcInfo objects from the three-column SPC table and takes each SPC's name and
     * connection ID from the serial port whose number equals the SPC index. getSpcAndPmdInfo
     * differs by reading name, vendor and numbering from the appliance itself.
     */
    protected List getSpcInfo(ApplianceSnmpSession session,
                              List serialPortInfoList,
                              Properties applianceProperties)
            throws NmmCommunicationException
    {
        List spcInfoList = new ArrayList();

        // Put together the SPC table information
        try
        {
            // Get the table data from the appliance
            HashSet set = new HashSet();

            set.add(m_szSpcTableIndexOid + "[]");
            set.add(m_szSpcTableStatusOid + "[]");
            set.add(m_szSpcTablePortsInstalledOid + "[]");

            Trace.logInfo("AbstractDiscoverSupport:getSpcInfo",
                    "Sending SNMP request to get the SPC information");

            MibMap mibMapTable = session.get(set);

            MibMap mibMapIndexes =
                    (MibMap) mibMapTable.get(m_szSpcTableIndexOid + "[]");

            // Walk through the table to process the data for each column
            Trace.logInfo("AbstractDiscoverSupport:getSpcInfo",
                    "Evaluating the data returned...");

            Iterator iter = mibMapIndexes.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();

                // Get the objects so we can create the spc info data object
                String szKey = (String) mapEntry.getKey();
                // The entry value of the index column is the SPC index, which also serves as the
                // serial port number searched for below.
                Integer integerIndex = (Integer) mapEntry.getValue();
                Object oStatus = mibMapTable.get(m_szSpcTableStatusOid + szKey);
                String szStatus = TypeConversion.asString(oStatus, "");
                int nStatus;

                // 'pending' is 1, 'online' is 3, and both 'loginerr' and any unknown value become
                // 2, so only an explicit online status counts as online later on.
                if (szStatus.equalsIgnoreCase("pending"))
                {
                    nStatus = 1;
                }
                else if (szStatus.equalsIgnoreCase("loginerr"))
                {
                    nStatus = 2;
                }
                else if (szStatus.equalsIgnoreCase("online"))
                {
                    nStatus = 3;
                }
                else
                {
                    nStatus = 2;
                }

                int nPortsInstalled = (Integer)
                                      mibMapTable.get(
                        m_szSpcTablePortsInstalledOid + szKey);

                // find the serial port info in the list passed
                // in and copy its information into spcInfo object
                SerialPortInfo portInfo = findSerialPort(serialPortInfoList,
                        integerIndex);

                String szName;
                String szConnectionId;

                // Without a matching serial port the SPC is still listed, named after its index
                // (e.g. index 5 gives '5') and with a null connection ID.
                if (portInfo != null)
                {
                    szName = portInfo.getName();
                    szConnectionId = portInfo.getConnectionId();

                }
                else
                {
                    szName = integerIndex.toString();
                    szConnectionId = null; // no connection ID in this case
                    Trace.logError("AbstractDiscoverSupport:getSpcInfo",
                            "No serial port info was found for SPC device=" +
                            integerIndex.intValue());
                }

                // Create a new spc info data object and add it to the list
                SpcInfo spcInfo = new SpcInfo(integerIndex.intValue(), szName,
                        nStatus, nPortsInstalled, szConnectionId);

                // Get the list of sockets for the SPC only if it is online
                if (nStatus == 3)
                {
                    // One extra SNMP request is made per online SPC to fetch its sockets.
                    Trace.logInfo("AbstractDiscoverSupport:getSpcInfo",
                            "Getting socket info for the SPC=" + szName);

                    List spcSocketInfoList = getSpcSocketInfo(session, spcInfo,
                            applianceProperties);

                    spcInfo.setSocketInformation(spcSocketInfoList);

                }
                else
                {
                    Trace.logInfo("AbstractDiscoverSupport:getSpcInfo",
                            "SPC=" + szName +
                            " is offline so socket info is not available");

                    // if SPC is offline, set the socket count to 0.
                    // this count will be used to determine the type of unit
                    spcInfo.setSocketCount(0);
                }

                Trace.logInfo("AbstractDiscoverSupport:getSpcInfo",
                        "Discovered SPC name=" + szName + " on Port=" + integerIndex.intValue() + " Socket total=" + nPortsInstalled + " Status=" + nStatus + " Connection ID=" + szConnectionId);

                spcInfoList.add(spcInfo);
            }
        }
        catch (SnmpOperationException soe)
        {
            // Any socket query failure for one SPC also ends up here, as getSpcSocketInfo throws
            // the same NmmCommunicationException type, which passes through this catch untouched.
            Trace.logError("AbstractDiscoverSupport:getSpcInfo",
                    "Mib Access failed", soe);
            throw new NmmCommunicationException(soe);
        }

        return spcInfoList;
    }

    /**
     * Reads the extended SPC table with eight columns, so each entry carries its own port, device
     * number, name, model and vendor. Rows with an unknown vendor are skipped entirely, socket
     * query included.
     */
    protected List getSpcAndPmdInfo(ApplianceSnmpSession session, Properties applianceProperties)
            throws NmmCommunicationException
    {
        List spcInfoList = new ArrayList();

        // Put together the SPC table information
        try
        {
            // Get the table data from the appliance
            HashSet set = new HashSet();

            set.add(m_szSpcTableIndexOid + "[]");
            set.add(m_szSpcTableStatusOid + "[]");
            set.add(m_szSpcTablePortsInstalledOid + "[]");
            set.add(m_szSpcTablePortNumberOid + "[]");
            set.add(m_szSpcTableSpcNumberOid + "[]");
            set.add(m_szSpcTableSpcNameOid + "[]");
            set.add(m_szSpcTableVendorOid + "[]");
            set.add(m_szSpcTableModelOid + "[]");

            Trace.logInfo("AbstractDiscoverSupport:getSpcAndPmdInfo",
                    "Sending SNMP request to get the SPC information");

            MibMap mibMapTable = session.get(set);

            MibMap mibMapIndexes =
                    (MibMap) mibMapTable.get(m_szSpcTableIndexOid + "[]");

            // Walk through the table to process the data for each column
            Trace.logInfo("AbstractDiscoverSupport:getSpcAndPmdInfo",
                    "Evaluating the data returned...");

            Iterator iter = mibMapIndexes.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();

                // Get the objects so we can create the spc info data object
                String szKey = (String) mapEntry.getKey();
                // Unlike getSpcInfo, the index is read from the index column's cell through the
                // row key instead of from the entry value.
                int nIndex = ((Integer)
                             mibMapTable.get(m_szSpcTableIndexOid + szKey)).intValue();

                Object oStatus = mibMapTable.get(m_szSpcTableStatusOid + szKey);
                String szStatus = TypeConversion.asString(oStatus, "");
                int nStatus;

                if (szStatus.equalsIgnoreCase("pending"))
                {
                    nStatus = 1;
                }
                else if (szStatus.equalsIgnoreCase("loginerr"))
                {
                    nStatus = 2;
                }
                else if (szStatus.equalsIgnoreCase("online"))
                {
                    nStatus = 3;
                }
                else
                {
                    nStatus = 2;
                }

                int nPortsInstalled = ((Integer)
                                      mibMapTable.get(m_szSpcTablePortsInstalledOid + szKey)).intValue();

                int nPortNumber = ((Integer)
                                   mibMapTable.get(m_szSpcTablePortNumberOid + szKey)).intValue();

                int nDeviceNumber = ((Integer)
                                   mibMapTable.get(m_szSpcTableSpcNumberOid + szKey)).intValue();

                String szName = (String) mibMapTable.get(m_szSpcTableSpcNameOid + szKey);

                // Use the name from the device if valid, otherwise create one
                if(!isValidName(szName))
                {
                    // Blank or missing names reported by the appliance are replaced by a generated
                    // one; e.g. port 3, device 1 and MAC AA:BB:CC:DD:EE:FF give 'DD-EE-FF SPC3 1'.
                    szName = createSpcName(applianceProperties,
                                           nPortNumber,
                                           nDeviceNumber);
                }

                String szModel = (String) mibMapTable.get(m_szSpcTableModelOid + szKey);

                Object oVendor = mibMapTable.get(m_szSpcTableVendorOid + szKey);
                String szVendor = TypeConversion.asString(oVendor, "");
                int nVendor;
                int nType;

                // check for valid vendor constant, assign the type here as well
                if (szVendor.equalsIgnoreCase("valtarex"))
                {
                    // Vendor code and device type are chosen together: type 1 for the valtarex and
                    // cyclades vendors, type 2 for serverTechnology and bayTech. getSpcUnitType
                    // and createCascadeAndPowerConnections both branch on this type, type 2
                    // becoming a PMD connection.
                    nVendor = 1;
                    nType = 1;
                }
                else if (szVendor.equalsIgnoreCase("serverTechnology"))
                {
                    nVendor = 2;
                    nType = 2;
                }
                else if (szVendor.equalsIgnoreCase("bayTech"))
                {
                    nVendor = 3;
                    nType = 2;
                }
                else if (szVendor.equalsIgnoreCase("cyclades"))
                {
                    nVendor = 4;
                    nType = 1;
                }
                else
                {
                    Trace.logError("AbstractDiscoverSupport:getSpcAndPmdInfo",
                                   "Invalid vendor=" + szVendor +
                                   " for entity ID=" + nIndex +
                                   " ,skipping this entry");

                    // Skipping here happens before any SpcInfo exists, so the device gets neither
                    // a connection nor a socket query.
                    continue;
                }

                // Example: prefix 'p' and index 7 give 'p.7'; an empty prefix leaves '7'.
                String szConnectionId = Integer.toString(nIndex);

                // prepend the prefix to the connection ID
                if (m_szConnectionIdPrefix != null && m_szConnectionIdPrefix.length() != 0)
                {
                    szConnectionId = m_szConnectionIdPrefix + "." + szConnectionId;
                }

                // Create a new spc info data object and add it to the list
                SpcInfo spcInfo = new SpcInfo(nIndex, nPortNumber,
                                              nDeviceNumber, nVendor, nType,
                                              szName, szModel, nStatus,
                                              nPortsInstalled, szConnectionId);

                // Get the list of sockets for the SPC only if it is online
                if (nStatus == 3)
                {
                    Trace.logInfo("AbstractDiscoverSupport:getSpcAndPmdInfo",
                                  "Getting socket info for the SPC=" + szName);

                    List spcSocketInfoList = getSpcSocketInfo(session, spcInfo, applianceProperties);
                    spcInfo.setSocketInformation(spcSocketInfoList);

                }
                else
                {
                    Trace.logInfo("AbstractDiscoverSupport:getSpcAndPmdInfo",
                            "SPC=" + szName +
                            " is offline so socket info is not available");

                    // if SPC is offline, set the socket count to 0.
                    // this count will be used to determine the type of unit
                    spcInfo.setSocketCount(0);
                }

                Trace.logInfo("AbstractDiscoverSupport:getSpcAndPmdInfo",
                              "Discovered SPC name=" + szName +
                              " ,port number=" + nPortNumber +
                              " ,device number=" + nDeviceNumber +
                              " ,vendor=" + nVendor +
                              " ,model=" + szModel +
                              " ,index=" + nIndex +
                              " socket total=" + nPortsInstalled +
                              " status=" + nStatus +
                              " connection ID=" + szConnectionId);

                spcInfoList.add(spcInfo);
            }
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("AbstractDiscoverSupport:getSpcAndPmdInfo",
                    "Mib Access failed", soe);
            throw new NmmCommunicationException(soe);
        }

        return spcInfoList;
    }

    /**
     * Reads the sockets of one SPC from a two-level socket table whose first index is the SPC
     * index. Names and labels are normalised so every returned SpcSocketInfo has a non-blank name
     * and label.
     */
    protected List getSpcSocketInfo(ApplianceSnmpSession session,
                                    SpcInfo spcInfo,
                                    Properties applianceProperties)
            throws NmmCommunicationException
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        try
        {
            // Walk the SPC socket table looking for sockets that are on the SPC
            List spcSocketInfoList = new ArrayList();
            int nDeviceIndex = spcInfo.getIndex();
            HashSet set = new HashSet();

            // '[n][]' fixes the first index to this SPC and asks for all sockets under it, so the
            // row keys returned below are only the socket part and are appended after '[n]' to
            // reach the other columns.
            set.add(m_szSpcSocketTableSocketIndexOid + "[" + nDeviceIndex + "][]");
            set.add(m_szSpcSocketTableNameOid + "[" + nDeviceIndex + "][]");

            // The label column is requested only when the appliance's MIB version supports PMD;
            // the same test decides below where each label comes from, so the lookup only reads a
            // column that was fetched.
            if (isPmdSupported(applianceProperties))
            {
                set.add(m_szSpcSocketTableLabelOid + "[" + nDeviceIndex + "][]");
            }

            Trace.logInfo("AbstractDiscoverSupport:getSpcSocketInfo",
                    "Sending SNMP request to get SPC socket information");

            MibMap mibMapTable = session.get(set);

            MibMap mibMapIndexes = (MibMap)
                    mibMapTable.get(m_szSpcSocketTableSocketIndexOid + "[" +
                            nDeviceIndex + "][]");

            Trace.logInfo("AbstractDiscoverSupport:getSpcSocketInfo",
                    "Evaluating the data returned...");

            Iterator iter = mibMapIndexes.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();

                // Get the objects so we can create the SPC socket info data object
                String szKey = (String) mapEntry.getKey();
                Integer integerIndex = (Integer) mapEntry.getValue();

                String szName = (String)
                                mibMapTable.get(
                        m_szSpcSocketTableNameOid + "[" + nDeviceIndex + "]" +
                        szKey);

                Trace.logInfo("AbstractDiscoverSupport:getSpcSocketInfo",
                        "Discovered Socket=" + integerIndex.intValue() +
                        " Name=" + szName + " For SPC=" + spcInfo.getName());

                // Blank or missing names get a generated one; e.g. socket 2 on MAC
                // 00:11:22:AA:BB:CC becomes 'AA-BB-CC S2'.
                if (!isValidName(szName))
                {
                    szName = createSpcSocketName(applianceProperties,
                            integerIndex.intValue());

                    Trace.logInfo("AbstractDiscoverSupport:getSpcSocketInfo",
                            "Replaced invalid socket name with name=" + szName);

                }

                String szLabel = "";
                if (isPmdSupported(applianceProperties))
                {
                    szLabel = (String)
                              mibMapTable.get(
                            m_szSpcSocketTableLabelOid + "[" + nDeviceIndex +
                            "]" + szKey);

                }
                else
                {
                    // Appliances below the PMD version take labels from the localised bundle key
                    // 'units.spc.socket.label.' plus the socket number; a missing key is only
                    // logged, leaving the empty label for the fallback below.
                    try
                    {
                        szLabel =
                                rb.getString("units.spc.socket.label." + integerIndex.intValue());
                    }
                    catch (MissingResourceException mre)
                    {
                        Trace.logError(
                                "AbstractDiscoverSupport:getSpcSocketInfo",
                                "Failed to get socket label", mre);
                    }
                }

                // Don't allow label to be null or empty string
                if(!isValidName(szLabel))
                {
                    // Example: socket 4 with no usable label is labelled '4'.
                    szLabel = Integer.toString(integerIndex.intValue());
                }

                // Create a socket info data object and add it to the list
                SpcSocketInfo socketInfo =
                        new SpcSocketInfo(integerIndex, szName, szLabel);

                spcSocketInfoList.add(socketInfo);
            }

            return spcSocketInfoList;
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("AbstractDiscoverSupport:getSpcSocketInfo",
                    "Mib Access failed", soe);

            // Sockets gathered so far are discarded; the caller receives only the exception.
            throw new NmmCommunicationException(soe);
        }
    }

    /**
     * Reads the cascade switch table into CsInfo objects, one per index row in the index column's
     * order; createCascadeSwitch later takes switch names from this list by appliance port.
     */
    protected List getCsInfo(ApplianceSnmpSession session)
            throws NmmCommunicationException
    {
        List csInfoList = new ArrayList();

        try
        {
            HashSet set = new HashSet();

            set.add(m_szCsTableIndexOid + "[]");
            set.add(m_szCsTableInputPortOid + "[]");
            set.add(m_szCsTableRipIdOid + "[]");
            set.add(m_szCsTableType + "[]");
            set.add(m_szCsTableChannelsOid + "[]");
            set.add(m_szCsTableStatusOid + "[]");
            set.add(m_szCsTableNameOid + "[]");

            Trace.logInfo("AbstractDiscoverSupport:getCsInfo",
                    "Sending SNMP request to get cascade switch information");

            MibMap mibMapTable = session.get(set);

            MibMap mibMapIndexes =
                    (MibMap) mibMapTable.get(m_szCsTableIndexOid + "[]");

            Trace.logInfo("AbstractDiscoverSupport:getCsInfo",
                    "Evaluating the data returned...");

            Iterator iter = mibMapIndexes.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();

                String szKey = (String) mapEntry.getKey();
                int nPort = (Integer)
                            mibMapTable.get(m_szCsTableInputPortOid + szKey);

                String szRipId = (String)
                                 mibMapTable.get(m_szCsTableRipIdOid + szKey);

                Object oType = mibMapTable.get(m_szCsTableType + szKey);
                String szType = TypeConversion.asString(oType, "");
                int nType;

                // There is no 'none' case here: anything other than autoview2000 or the two Dell
                // names maps to 2, the same default as in getRipInfo.
                if (szType.equalsIgnoreCase("autoview2000"))
                {
                    nType = 3;
                }
                else if (szType.equalsIgnoreCase("dellGlacierA") ||
                        szType.equalsIgnoreCase("dellBlade"))
                {
                    nType = 4;
                }
                else
                {
                    nType = 2;
                }

                int nChannels = (Integer)
                                mibMapTable.get(m_szCsTableChannelsOid + szKey);

                Object oStatus = mibMapTable.get(m_szCsTableStatusOid + szKey);
                String szStatus = TypeConversion.asString(oStatus, "");
                int nStatus;

                // Only 'offline' gives 1; every other value, empty included, is treated as online
                // (2).
                if (szStatus.equalsIgnoreCase("offline"))
                {
                    nStatus = 1;
                }
                else
                {
                    nStatus = 2;
                }

                String szSwitchName =
                        (String) mibMapTable.get(m_szCsTableNameOid + szKey);

                CsInfo ci = new CsInfo(nPort, szRipId, nType, nChannels,
                        nStatus, szSwitchName);

                csInfoList.add(ci);

                Trace.logInfo("AbstractDiscoverSupport:getCsInfo",
                        "Discovered switch name=" + szSwitchName + " Port=" +
                        nPort + " RIP ID=" + szRipId + " Type=" + nType +
                        " Channels=" + nChannels + " Status=" + nStatus);
            }
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("AbstractDiscoverSupport:getCsInfo",
                    "Mib Access failed", soe);

            throw new NmmCommunicationException(soe);
        }

        return csInfoList;
    }

    /**
     * Reads the entity table; each entity records the ID of the entity it is layered on, and
     * createSolConnections keeps only the type 3 entries.
     */
    protected List getEntityInfo(ApplianceSnmpSession session)
            throws NmmCommunicationException
    {
        List entityInfoList = new ArrayList();

        try
        {
            HashSet set = new HashSet();

            set.add(m_szEntityTableIndexOid + "[]");
            set.add(m_szEntityTableTypeOid + "[]");
            set.add(m_szEntityTableNameOid + "[]");
            set.add(m_szEntityTableLayeredOnOid + "[]");

            Trace.logInfo("AbstractDiscoverSupport:getEntityInfo",
                    "Sending SNMP request to get entity information");

            MibMap mibMapTable = session.get(set);

            MibMap mibMapIndexes =
                    (MibMap) mibMapTable.get(m_szEntityTableIndexOid + "[]");

            Trace.logInfo("AbstractDiscoverSupport:getEntityInfo",
                    "Evaluating the data returned...");

            Iterator iter = mibMapIndexes.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();

                String szKey = (String) mapEntry.getKey();
                int nId = (Integer)
                          mibMapTable.get(m_szEntityTableIndexOid + szKey);

                int nLayeredOnId = (Integer)
                                   mibMapTable.get(m_szEntityTableLayeredOnOid +
                        szKey);

                String szName = (String)
                                mibMapTable.get(m_szEntityTableNameOid + szKey);

                Object oType = mibMapTable.get(m_szEntityTableTypeOid + szKey);
                String szType = TypeConversion.asString(oType, "");
                int nType;

                // Convert the string entity type to its corresponding int type
                if (szType.equalsIgnoreCase("dedicatedCli"))
                {
                    // Mapping: dedicatedCli 1, serialPort 2, sol 3, spc 4, pmd 5, and any other
                    // value, empty included, 0.
                    nType = 1;
                }
                else if (szType.equalsIgnoreCase("serialPort"))
                {
                    nType = 2;
                }
                else if (szType.equalsIgnoreCase("sol"))
                {
                    nType = 3;
                }
                else if (szType.equalsIgnoreCase("spc"))
                {
                    nType = 4;
                }
                else if (szType.equalsIgnoreCase("pmd"))
                {
                    nType = 5;
                }
                else
                {
                    nType = 0;
                }

                EntityInfo ei = new EntityInfo(nId, nLayeredOnId, szName,
                        nType);

                entityInfoList.add(ei);

                Trace.logInfo("AbstractDiscoverSupport:getEntityInfo",
                        "Discovered entity name=" + szName + " ID=" + nId +
                        " Layered On ID=" + nLayeredOnId + " Type=" + nType);
            }
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("AbstractDiscoverSupport:getEntityInfo",
                    "Mib Access failed", soe);

            throw new NmmCommunicationException(soe);
        }

        return entityInfoList;
    }

    /**
     * Linear search that returns the first entry with the given port number, or null when none
     * matches or the list is empty.
     */
    protected SerialPortInfo findSerialPort(List serialPortInfoList,
                                            int nPortNumber)
    {
        SerialPortInfo portInfoReturn = null;
        Iterator iter = serialPortInfoList.iterator();

        while (iter.hasNext())
        {
            SerialPortInfo portInfo = (SerialPortInfo) iter.next();

            if (portInfo.getPortNumber() == nPortNumber)
            {
                portInfoReturn = portInfo;
                break;

            }
        }

        return portInfoReturn;
    }

    /**
     * Picks a unit type code, returned as a decimal string, from device type, vendor and socket
     * count; any combination not listed falls back to '68'.
     */
    protected String getSpcUnitType(SpcInfo spcInfo)
    {
        String szUnitType;

        if (spcInfo.getType() == 1)
        {
            // Type 1 from vendor 4 is sized by socket count 8, 10, 20 or 42, other type 1 vendors
            // by 4, 8 or 16. An offline SPC has socket count 0 and lands in the default. Example:
            // vendor 1 with 8 sockets gives '24', vendor 4 with 8 sockets gives '87'.
            if (spcInfo.getVendor() == 4)
            {
                switch (spcInfo.getSocketCount())
                {
                    case 8:
                        szUnitType = Integer.toString(87);
                        break;
                    case 10:
                        szUnitType = Integer.toString(88);
                        break;
                    case 20:
                        szUnitType = Integer.toString(89);
                        break;
                    case 42:
                        szUnitType = Integer.toString(90);
                        break;
                    default:

                        szUnitType = Integer.toString(68);
                        break;
                }
            }
            else
            {
                switch (spcInfo.getSocketCount())
                {
                    case 4:
                        szUnitType = Integer.toString(23);
                        break;
                    case 8:
                        szUnitType = Integer.toString(24);
                        break;
                    case 16:
                        szUnitType = Integer.toString(25);
                        break;
                    default:
                        szUnitType = Integer.toString(68);
                        break;
                }
            }
        }
        else if (spcInfo.getType() == 2)
        {
            // PMDs (type 2) are typed by vendor alone: vendor 2 gives '69', vendor 3 gives '70',
            // others '68'.
            switch (spcInfo.getVendor())
            {
                case 2:
                    szUnitType = Integer.toString(69);
                    break;
                case 3:
                    szUnitType = Integer.toString(70);
                    break;
                default:
                    szUnitType = Integer.toString(68);
                    break;
            }
        }
        else
        {
            szUnitType = Integer.toString(68);
        }

        Trace.logInfo("AbstractDiscoverSupport:getSpcUnitType",
                "Unit type=" + szUnitType + " for SPC name=" +
                spcInfo.getName() + " with socket count=" +
                spcInfo.getSocketCount());

        return szUnitType;
    }

    /**
     * Switch types 3 and 4 map to fixed unit types; every other type returns an empty string,
     * which setUnitTypeForCascadeSwitches later replaces with a type chosen from the switch's
     * channel count.
     */
    protected String getCascadeSwitchUnitType(RipInfo ripInfo)
    {
        String szUnitType;

        switch (ripInfo.getSwitchType())
        {
            case 3:
                szUnitType = Integer.toString(28);
                break;
            case 4:
                szUnitType = Integer.toString(120);
                break;
            default:
                szUnitType = "";
                break;
        }

        Trace.logInfo("AbstractDiscoverSupport:getSwitchUnitType",
                "Unit type=" + szUnitType + " for the switch connected to RIP="
                + ripInfo.getRipId() + " on appliance port=" +
                ripInfo.getPortNumber());

        return szUnitType;
    }

    /**
     * Must run after every KVM connection of every switch exists, because it counts them;
     * createCascadeAndKvmConnections calls it as its last step for that reason.
     */
    protected void setUnitTypeForCascadeSwitches(DiscoveredUnit duAppliance)
    {
        List dcList = duAppliance.getCascadeKvmConnections();
        Iterator iterConnections = dcList.iterator();

        while (iterConnections.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection) iterConnections.
                    next();

            DiscoveredUnit duSwitch = dc.getTargetSideUnit();

            String szUnitType = duSwitch.getType();

            // Switches already typed from RIP info keep their type; only null or empty types are
            // filled in.
            if (szUnitType == null || szUnitType.length() == 0)
            {

                // Required unit type for the switch is not set from RIP info so
                // now set it based on the number of channels discovered
                int nChannels = duSwitch.getKvmConnections().size();

                // Example: 16 channels give '48'; counts other than 8, 10, 16, 24 and 32, such as
                // 12, fall back to '49', the same as 24.
                switch (nChannels)
                {
                    case 8:
                        szUnitType = Integer.toString(47);
                        break;
                    case 10:
                        szUnitType = Integer.toString(71);
                        break;
                    case 16:
                        szUnitType = Integer.toString(48);
                        break;
                    case 24:
                        szUnitType = Integer.toString(49);
                        break;
                    case 32:
                        szUnitType = Integer.toString(97);
                        break;
                    default:
                        szUnitType = Integer.toString(49);
                        break;
                }

                duSwitch.setProperty("type", szUnitType);
            }
        }
    }

    /**
     * Adds one serial connection per type 1 port except the CLI port. The appliance property
     * cliPortNumber must hold an integer; a missing or non-numeric value makes Integer.parseInt
     * throw NumberFormatException before any connection is made.
     */
    protected void createSerialAndCliConnections(
            DiscoveredUnit duAppliance, List serialPortInfoList)
    {

        // Get the port number on which CLI port is present
        int nCliPort = Integer.parseInt(duAppliance.getProperty("cliPortNumber"));

        Iterator iterPorts = serialPortInfoList.iterator();

        while (iterPorts.hasNext())
        {
            SerialPortInfo portInfo = (SerialPortInfo) iterPorts.next();

            // Only type 1 entries become connections; ports of other types are passed over without
            // logging.
            if (portInfo.getType() == 1)
            {
                int nConnectionType = 2;
                DiscoveredUnit duTargetDevice = null;

                if (portInfo.getPortNumber() == nCliPort)
                {

                    // No connection is created for the CLI port
                    nConnectionType = 10;
                    Trace.logInfo(
                            "AbstractDiscoverSupport:createSerialAndCliConnections"
                            ,
                            "Found CLI port=" + nCliPort +
                            " no connection will be created");

                    // continue skips the rest of the loop body, so no target unit and no
                    // connection exist for the CLI port.
                    continue;

                }
                else
                {
                    // Target devices are created with category 2 and named after the port; the
                    // default-name test uses the serial pattern and serial MAC index from the
                    // configuration.
                    duTargetDevice =
                            new DiscoveredUnit(portInfo.getName(), 2);

                    // set the default name flag on the target device
                    String szMacAddress = duAppliance.getMacAddress();
                    boolean bIsDefaultName = isDefaultName(szMacAddress, m_szSerialTdNamePattern,
                            duTargetDevice.getFullName(), m_nSerialTdMacIndex);

                    duTargetDevice.setIsDefaultName(bIsDefaultName);

                    Trace.logInfo("AbstractDiscoverSupport:createSerialAndCliConnections"
                            ,
                            "Serial TD name=" + duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());
                }

                int nAppliancePort = portInfo.getPortNumber();

                // Connection type 2 links the appliance port to the new device, with the port
                // number as user-side label and the port's own connection ID.
                DiscoveredConnection serialConnection =
                        new DiscoveredConnection(duAppliance, nAppliancePort,
                                "" + nAppliancePort, duTargetDevice,
                                -1,
                                "", portInfo.getConnectionId(),
                                nConnectionType, null);

                duAppliance.addConnection(serialConnection);
            }
        }

        Trace.logInfo("AbstractDiscoverSupport:createSerialAndCliConnections",
                "Total serial connections=" +
                duAppliance.getSerialConnections().size());
    }

    /**
     * For each SpcInfo builds a cascade unit (category 3, sub-category 2) on the appliance, then
     * hangs a power connection off it for each socket. Type, vendor, socket count and status set
     * by getSpcInfo or getSpcAndPmdInfo drive the unit type and the link status.
     */
    protected void createCascadeAndPowerConnections(
            DiscoveredUnit duAppliance, List spcInfoList)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Iterator iterSpcs = spcInfoList.iterator();

        // Now check for SPC and PMD
        while (iterSpcs.hasNext())
        {
            SpcInfo spcInfo = (SpcInfo) iterSpcs.next();
            DiscoveredUnit duSpc =
                    new DiscoveredUnit(spcInfo.getName(), 3);

            String szUnitType = getSpcUnitType(spcInfo);

            duSpc.setProperty("type", szUnitType);
            duSpc.setProperty("cascadeDeviceSubCategory", "2");
            duSpc.setProperty("modelNumber", spcInfo.getModel());

            // Set the default name flag on the spc unit
            String szMacAddress = duAppliance.getMacAddress();
            // Cascade names are tested against all numbered cascadeDevPower patterns together with
            // the cascade MAC index.
            boolean bIsDefaultName = isDefaultName(szMacAddress, m_cascadePowerNamePatterns,
                        duSpc.getFullName(), m_nCascadePowerMacIndex);
            duSpc.setIsDefaultName(bIsDefaultName);

            Trace.logInfo("AbstractDiscoverSupport:createCascadeAndPowerConnections"
                    ,
                    "Cascade name=" + duSpc.getFullName() + " isDefaultName=" + duSpc.isDefaultName());

            int nAppliancePort = spcInfo.getPortNumber();

            String szUserSidePortLabel = "";

            // Look up the user side label in the resource bundle,
            // falling back to the port number
            try
            {
                // The key combines appliance type and port, e.g. type 12 with port 3 looks up
                // 'units.spc.userlabel.12.3'; a missing key falls back to the label '3'.
                String szResourceKey = "units.spc.userlabel." +
                                       duAppliance.getType() + "." +
                                       nAppliancePort;
                szUserSidePortLabel = rb.getString(szResourceKey);
            }
            catch (MissingResourceException mre)
            {
                szUserSidePortLabel = Integer.toString(nAppliancePort);
            }

            // 4 is the SPC connection type; type 2 devices switch it to 11 below.
            int nConnectionType = 4;

            // Change the connection type in case of PMD device

            if(spcInfo.getType() == 2)
            {
                nConnectionType = 11;
            }

            DiscoveredConnection dcSpc =
                    new DiscoveredConnection(duAppliance, nAppliancePort,
                            szUserSidePortLabel, duSpc,
                            -1,
                            "", spcInfo.getConnectionId(),
                            nConnectionType, null);

            // Any status other than online (3) marks the link offline (1), pending and login error
            // included.
            if (spcInfo.getStatus() != 3)
            {
                dcSpc.setConnectionStatus(1);
            }

            // Add a connection to the appliance object.
            duAppliance.addConnection(dcSpc);

            // Socket connections are attached to the SPC unit, not to the appliance.
            List socketInfoList = spcInfo.getSocketInformation();
            createPowerConnections(duAppliance, duSpc, socketInfoList);
        }

        Trace.logInfo("AbstractDiscoverSupport:createCascadeAndPowerConnections"
                ,
                "Total cascade connections=" +
                duAppliance.getCascadeConnections().size());
    }

    /**
     * Creates a category 2 target device per socket, flags default names against the numbered
     * power patterns, and connects each device to the SPC with connection type 3.
     */
    private void createPowerConnections(
            DiscoveredUnit duAppliance, DiscoveredUnit duSpc,
            List socketInfoList)
    {

        Iterator iterSockets = socketInfoList.iterator();

        while (iterSockets.hasNext())
        {

            // Process the power connections for the spc
            SpcSocketInfo spcSocketInfo = (SpcSocketInfo) iterSockets.next();

            // Create the target device for the socket
            DiscoveredUnit duTargetDevice = new DiscoveredUnit(spcSocketInfo.
                    getName(), 2);

            // set the default name flag on the target device
            String szMacAddress = duAppliance.getMacAddress();
            boolean bIsDefaultName = isDefaultName(szMacAddress, m_powerTdNamePatterns,
                        duTargetDevice.getFullName(), m_nPowerTdMacIndex);
            duTargetDevice.setIsDefaultName(bIsDefaultName);

            Trace.logInfo("AbstractDiscoverSupport:createPowerConnections",
                    "Power TD name=" + duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());

                // The socket label becomes the user-side port label; the socket number serves both
                // as port and as connection ID, e.g. socket 5 gives the ID '5'.
                String szUserSidePortLabel = spcSocketInfo.geLabel();
                int nSocketNumber = spcSocketInfo.getSocketNumber();

                DiscoveredConnection dcPower =
                new DiscoveredConnection(duSpc, nSocketNumber,
                			szUserSidePortLabel, duTargetDevice,
                            -1, "",
                            nSocketNumber + "",
                            3, null);

                duSpc.addConnection(dcPower);

        }

        // Read only for the log line below.
        String szSpcName = duSpc.getProperty("name");

        Trace.logInfo("AbstractDiscoverSupport:createPowerConnections",
                "SPC name=" + szSpcName + " total power connections=" +
                duSpc.getPowerConnections().size());
    }

    /**
     * Attaches to each server the RipInfo whose ID equals the server's RIP ID, changing the
     * ServerInfo objects in place, and returns the servers that found no match. Servers read
     * without a RIP column have an empty RIP ID and match only a RIP keyed by the empty string.
     */
    protected List combineServerInfoAndRipInfo(List serverInfoList, HashMap hmRipInfo)
    {
        List serverInfoNoRipFoundList = new ArrayList();
        Iterator iterServers = serverInfoList.iterator();

        while (iterServers.hasNext())
        {
            ServerInfo serverInfo = (ServerInfo) iterServers.next();
            RipInfo ripInfo = (RipInfo) hmRipInfo.get(serverInfo.getRipId());

            if (ripInfo != null)
            {
                serverInfo.setRipInfo(ripInfo);
            }
            else
            {
                serverInfoNoRipFoundList.add(serverInfo);
            }
        }

        return serverInfoNoRipFoundList;
    }

    /**
     * Creates direct and cascaded KVM connections for every server, then settles the status of
     * switch links without a connection ID, then types the switches. hmSwitches, keyed by
     * appliance port as a string, lives for this one call so servers on the same port share one
     * switch and one switch link.
     */
    protected void createCascadeAndKvmConnections(
            DiscoveredUnit duAppliance, List serverInfoList,
            List csInfoList)
    {
        HashMap hmSwitches = new HashMap();
        Iterator iterServers = serverInfoList.iterator();

        while (iterServers.hasNext())
        {
            ServerInfo serverInfo = (ServerInfo) iterServers.next();

            // Channel 0 means the server sits directly on the appliance port; any other value is
            // its channel on a cascaded switch.
            if (serverInfo.getChannelNumber() == 0)
            {

                // Create a direct KVM connection between the appliance port and target device
                createDirectKvmConnection(duAppliance, serverInfo);

            }
            else
            {

                // Create a cascade connection, create a KVM connection between
                // the cascade switch and target device
                createCascadedKvmConnection(duAppliance, serverInfo, hmSwitches, csInfoList);
            }
        }

        Trace.logInfo("AbstractDiscoverSupport:createCascadeAndKvmConnections",
                "Updating connection status of directly attached switches");

        // All switches have been created and their KVM connections have been made.
        // Now find out if any of the switches have some online KVM connections
        // and if they do, change the switch connection status to ONLINE
        Iterator iterApplianceConnections =
                duAppliance.getCascadeKvmConnections().iterator();

        while (iterApplianceConnections.hasNext())
        {
            DiscoveredConnection dcCascadeKvm = (DiscoveredConnection)
                                                iterApplianceConnections.next();

            // Only links created with a null ID reach this branch, which createCascadeSwitch
            // produces for level 2 RIPs; such a link starts offline (1) and becomes online (2) as
            // soon as one KVM connection on its switch is online.
            if (dcCascadeKvm.getConnectionId() == null)
            {
                // switch connections without a connection ID take their
                // status from the KVM connections of the switch
                int nConnectionStatus = 1;
                // A null target unit leaves the status at offline.
                DiscoveredUnit duCascadeKvm = dcCascadeKvm.getTargetSideUnit();

                if (duCascadeKvm != null)
                {
                    Iterator iterSwitchConnections =
                            duCascadeKvm.getConnections().iterator();

                    while (iterSwitchConnections.hasNext())
                    {
                        DiscoveredConnection dcCascadeSwitch = (DiscoveredConnection)
                                iterSwitchConnections.next();

                        if (dcCascadeSwitch.getConnectionStatus() == 2)
                        {
                            nConnectionStatus = 2;
                            break;
                        }
                    }
                }

                dcCascadeKvm.setConnectionStatus(nConnectionStatus);

                Trace.logInfo(
                        "AbstractDiscoverSupport:createCascadeAndKvmConnections",
                        "Updated connection status for the switch on appliance port=" + dcCascadeKvm.getUserSidePort() + " to status=" + nConnectionStatus);
            }
        }

        // Runs last so the channel counts it uses include every KVM connection created above.
        setUnitTypeForCascadeSwitches(duAppliance);
    }

    /**
     * KVM target names are checked against the video pattern alone: the empty MAC and index -1
     * make isDefaultName skip the MAC test.
     */
    protected void createDirectKvmConnection(
            DiscoveredUnit duAppliance, ServerInfo serverInfo)
    {
        DiscoveredUnit duTargetDevice = new DiscoveredUnit(serverInfo.getName(),
                2);

        // indicate if the name is a generated default or not
        boolean bIsDefaultName = isDefaultName("", m_szVideoTdNamePattern,
            duTargetDevice.getFullName(), -1);

        duTargetDevice.setIsDefaultName(bIsDefaultName);

        Trace.logInfo("AbstractDiscoverSupport:createDirectKvmConnection",
            "KVM TD name=" + duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());

        int nAppliancePort = serverInfo.getPortNumber();

        // Direct attached devices use the rip ID as connection ID when it is available
        String szConnectionId;
        RipInfo ripInfo = serverInfo.getRipInfo();

        // Example: a RIP with ID 'R1' makes the connection ID 'R1'; without RIP info, port 4 gives
        // '4'.
        if (ripInfo != null)
        {
            szConnectionId = ripInfo.getRipId();
        }
        else
        {
            // Without rip information the port number is the connection ID
            szConnectionId = Integer.toString(nAppliancePort);
        }

        // Connection type 1 is the KVM type, the same type used for cascaded KVM links and for
        // switch links.
        DiscoveredConnection dcKvmConnection =
                new DiscoveredConnection(duAppliance, nAppliancePort,
                        "" + nAppliancePort, duTargetDevice,
                        -1, "",
                        szConnectionId,
                        1, null);

        // mark the connection offline if the rip is not online
        if (ripInfo != null)
        {
            // A RIP status other than online (2) marks the connection offline (1); without RIP
            // info the status is left as the constructor set it.
            if (ripInfo.getStatus() != 2)
            {
                dcKvmConnection.setConnectionStatus(1);

            }
        }

        duAppliance.addConnection(dcKvmConnection);
    }

    /**
     * Connects a server to its switch channel, creating the switch and its appliance link for the
     * first server seen on that port. The KVM connection belongs to the switch unit, not to the
     * appliance.
     */
    protected void createCascadedKvmConnection(
            DiscoveredUnit duAppliance, ServerInfo serverInfo,
            HashMap hmSwitches, List csInfoList)
    {
        DiscoveredUnit duTargetDevice = new DiscoveredUnit(serverInfo.getName(),
                2);

        // indicate if the name is a generated default or not
        boolean bIsDefaultName = isDefaultName("", m_szCascadedVideoTdNamePattern,
            duTargetDevice.getFullName(), -1);

        duTargetDevice.setIsDefaultName(bIsDefaultName);

        Trace.logInfo("AbstractDiscoverSupport:createCascadedKvmConnection",
            "KVM TD name=" + duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());

        // The cascade switch on which the target device is connected may not have been created
        // so check if it has been created and use it for creating the connection.
        // All cascade switches discovered, including the new one are added to the hashmap
        DiscoveredUnit duSwitch = (DiscoveredUnit) hmSwitches.get(serverInfo.
                getPortNumber() + "");

        // Null value indicates no switch has been created for this port yet
        if (duSwitch == null)
        {
            // Storing the new switch under the port key makes later servers on that port reuse it
            // instead of adding a second switch and link.
            duSwitch = createCascadeSwitch(duAppliance, serverInfo, csInfoList);
            hmSwitches.put(serverInfo.getPortNumber() + "", duSwitch);

        }

        String szTdConnectionId;
        RipInfo ripInfo = serverInfo.getRipInfo();

        if (ripInfo != null)
        {
            // Example: a level 1 RIP with channel 5 gives the ID '5'; a level 2 RIP with ID 'R9'
            // gives 'R9'.
            if (ripInfo.getConnectionLevel() == 1 ||
                ripInfo.getConnectionLevel() == 3)
            {
                // For 1st or 3rd level switches, the rip id will be the same for all KVM connections on the switch.
                // set the connection id to be switch channel id.
                szTdConnectionId = Integer.toString(serverInfo.getChannelNumber());
            }

            else // second level switch, the rip id will be different for each KVM connection
            {
                szTdConnectionId = ripInfo.getRipId();
            }
        }
        else // no rip information
        {
            szTdConnectionId = Integer.toString(serverInfo.getChannelNumber());
        }

        int nSwitchChannel = serverInfo.getChannelNumber();
        DiscoveredConnection dcKvmConnection =
                new DiscoveredConnection(duSwitch, nSwitchChannel,
                        "" + nSwitchChannel, duTargetDevice,
                        -1, "",
                        szTdConnectionId,
                        1, null);

        // mark the connection offline if the rip is not online
        if (ripInfo != null)
        {
            // An offline RIP marks the KVM link offline; an online level 1 or 3 RIP with server
            // power status 1, which getServerInfo derives from 'off', flags the target unit
            // instead.
            if (ripInfo.getStatus() != 2)
            {
                dcKvmConnection.setConnectionStatus(1);
            }
            else
            {
                // first or third level rip online while the server is powered off
                if (((ripInfo.getConnectionLevel() == 1) ||
                        (ripInfo.getConnectionLevel() == 3)) &&
                        (serverInfo.getPowerStatus() == 1))
                {
                    // set the unit's property powerStatus to off so the unit's power settings can be updated later
                    duTargetDevice.setProperty("powerStatus", "off");
                }
            }
        }

        // Added to the switch, so setUnitTypeForCascadeSwitches and the status pass in
        // createCascadeAndKvmConnections count it.
        duSwitch.addConnection(dcKvmConnection);
    }

    /**
     * Turns each type 3 entity into a category 2 target device and a type 12 connection on the
     * appliance; other entities are ignored.
     */
    protected void createSolConnections(
            DiscoveredUnit duAppliance, List entityInfoList)
    {
        Iterator iterEntities = entityInfoList.iterator();

        while (iterEntities.hasNext())
        {
            EntityInfo entityInfo = (EntityInfo) iterEntities.next();

            if (entityInfo.getType() == 3)
            {
                DiscoveredUnit duTargetDevice =
                        new DiscoveredUnit(entityInfo.getName(), 2);

                // set the default name flag on the target device
                String szMacAddress = duAppliance.getMacAddress();
                boolean bIsDefaultName = isDefaultName(szMacAddress, m_szSolTdNamePattern,
                        duTargetDevice.getFullName(), m_nSolTdMacIndex);

                duTargetDevice.setIsDefaultName(bIsDefaultName);
                Trace.logInfo("AbstractDiscoverSupport:createSolConnections",
                        "SoL TD name=" + duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());

                // Create a sol connection. Use the ID of the entity as the
                // port, label and connection ID of the connection.
                int nId = entityInfo.getId();
                DiscoveredConnection dcSol =
                        new DiscoveredConnection(duAppliance, nId, "" + nId,
                                duTargetDevice,
                                -1, "",
                                "" + nId,
                                12, null);

                duAppliance.addConnection(dcSol);
            }
        }

        Trace.logInfo("AbstractDiscoverSupport:createSolConnections",
                "Total SoL connections=" +
                duAppliance.getSolConnections().size());
    }

    /**
     * Creates the switch unit for one appliance port, named from the cascade switch table when
     * that port is listed with a name, otherwise by createCascadeSwitchName. csInfoList may be
     * null when the table was not read.
     */
    protected DiscoveredUnit createCascadeSwitch(
            DiscoveredUnit duAppliance,
            ServerInfo serverInfo, List csInfoList)
    {
        int nAppliancePort = serverInfo.getPortNumber();
        String szSwitchName = "";

        if(csInfoList != null)
        {
            szSwitchName = getCsNameByPort(nAppliancePort, csInfoList);
        }

        // getCsNameByPort returns an empty string both when the port is absent and when its name
        // is null, so either case falls back to a generated name such as '01-02-03 P2 SW' for MAC
        // 00:AA:BB:01:02:03.
        if (szSwitchName.length() == 0)
        {
            szSwitchName = createCascadeSwitchName(
                    duAppliance.getProperties(), nAppliancePort);
        }

        DiscoveredUnit duSwitch = new DiscoveredUnit(szSwitchName, 3);

        duSwitch.setProperty("cascadeDeviceSubCategory", "1");
        RipInfo ripInfo = serverInfo.getRipInfo();
		// A switch without RIP info gets no type here and is typed later by channel count.
		if (ripInfo != null)
		{
		    // Set the unit type for the switch when the RIP info is available.
		    String szType = getCascadeSwitchUnitType(ripInfo);
		    duSwitch.setProperty("type", szType);
		}

		// for 1st or 3rd level switches, rip id is same for all channels, which means that rip id can be used as connection id;
		// for 2nd level switches, the cascade link's connection id is null
        String szSwitchConnectionId;

        // Example: a level 1 RIP 'R3' gives 'R3', a level 2 RIP gives null, settled later by
        // createCascadeAndKvmConnections, and no RIP gives the port number.
        if (ripInfo != null)
        {
            if (ripInfo.getConnectionLevel() == 1 ||
                ripInfo.getConnectionLevel() == 3)
            {
                szSwitchConnectionId = ripInfo.getRipId();
            }
            else
            {
                szSwitchConnectionId = null;
            }
        }
        else
        {
            // Without rip information the port number is the connection ID
            szSwitchConnectionId = Integer.toString(nAppliancePort);
        }

        DiscoveredConnection dcSwitch =
                new DiscoveredConnection(duAppliance, nAppliancePort,
                        "" + nAppliancePort, duSwitch,
                        -1, "",
                        szSwitchConnectionId,
                        1, null);

        // mark a first or third level switch connection offline if its rip is not online
        if (ripInfo != null && ripInfo.getStatus() != 2
                && (ripInfo.getConnectionLevel() == 1 ||
                    ripInfo.getConnectionLevel() == 3))
        {
            // Only level 1 or 3 links are marked here; level 2 links get their status later from
            // the switch's KVM connections.
            dcSwitch.setConnectionStatus(1);
        }

        duAppliance.addConnection(dcSwitch);

        return duSwitch;
    }

    /**
     * Returns the name of the first CsInfo on the port, or an empty string when the port is
     * missing or its name is null; later entries on the same port are never examined.
     */
    protected String getCsNameByPort(int nAppliancePort, List csInfoList)
    {
        Iterator iter = csInfoList.iterator();

        while(iter.hasNext())
        {
            CsInfo ci = (CsInfo) iter.next();

            if(ci.getPortNumber() == nAppliancePort)
            {
                String szName = ci.getName();

                if (szName != null)
                {
                    return szName;
                }

                return "";

            }
        }

        return "";
    }

    /**
     * macAddress1 must be at least nine characters long, otherwise substring(9) throws
     * StringIndexOutOfBoundsException. Without macAddress1, the ipAddress1 property takes the
     * place of the MAC part.
     */
    protected String createCascadeSwitchName(
            Properties applianceProperties, int nAppliancePort)
    {
        String szSwitchName = "";

        String szMacAddress = applianceProperties.getProperty("macAddress1");

        if (szMacAddress != null)
        {
            // Take the last 8 characters and replace : with -, then append the port #,
            // for example 00:11:22:33:44:55 -> 33-44-55 P3 SW
            szMacAddress = szMacAddress.substring(9);
            szMacAddress = szMacAddress.replace(':', '-');
            szSwitchName = szMacAddress + " P" + nAppliancePort + " SW";
        }
        else
        {
            szSwitchName = applianceProperties.getProperty("ipAddress1") + " P" +
                          nAppliancePort + " SW";
        }

        return szSwitchName;
    }

    /**
     * Same MAC shortening as createCascadeSwitchName with an 'S' socket suffix, and the same
     * nine-character minimum for macAddress1.
     */
    protected String createSpcSocketName(
            Properties applianceProperties, int nSocketNumber)
    {
        String szSocketName = "";

        String szMacAddress = applianceProperties.getProperty("macAddress1");

        if (szMacAddress != null)
        {
            // Take the last 8 characters and replace : with -, then append the socket #,
            // for example 00:11:22:33:44:55 -> 33-44-55 S3
            szMacAddress = szMacAddress.substring(9);
            szMacAddress = szMacAddress.replace(':', '-');
            szSocketName = szMacAddress + " S" + nSocketNumber;

        }
        else
        {
            szSocketName = applianceProperties.getProperty("ipAddress1") + " S" +
                          nSocketNumber;
        }

        return szSocketName;
    }

    /**
     * Same MAC shortening with ' SPC' plus port, then a space and the device number, so two
     * devices on one port get distinct names.
     */
    protected String createSpcName(Properties applianceProperties,
                                   int nPortNumber,
                                   int nDeviceNumber)
    {
        String szSpcName = "";

        String szMacAddress = applianceProperties.getProperty("macAddress1");

        if (szMacAddress != null)
        {
            // Take the last 8 characters and replace : with -, then append "SPC",
            // the port # and device #,
            // for example 00:11:22:33:44:55 -> 33-44-55 SPC3 1
            szMacAddress = szMacAddress.substring(9);
            szMacAddress = szMacAddress.replace(':', '-');
            szSpcName = szMacAddress + " SPC" + nPortNumber + " " + nDeviceNumber;
        }
        else
        {
            szSpcName = applianceProperties.getProperty("ipAddress1") + " SPC" +
                        nPortNumber + " " + nDeviceNumber;
        }

        return szSpcName;
    }

    /**
     * Same MAC shortening with a ' P' port suffix, like createCascadeSwitchName but without ' SW'.
     */
    protected String createPortName(Properties applianceProperties,
                                    int nPortNumber)
    {
        String szPortName = "";

        String szMacAddress = applianceProperties.getProperty("macAddress1");

        if (szMacAddress != null)
        {
            // Take the last 8 characters and replace : with -, then append the port #,
            // for example 00:11:22:33:44:55 -> 33-44-55 P3
            szMacAddress = szMacAddress.substring(9);
            szMacAddress = szMacAddress.replace(':', '-');
            szPortName = szMacAddress + " P" + nPortNumber;
        }
        else
        {
            szPortName = applianceProperties.getProperty("ipAddress1") + " P" + nPortNumber;
        }

        return szPortName;
    }

    /**
     * Null, empty and all-space names are invalid; only the space character counts as blank, so '
     * ' is invalid while a name made only of a tab is valid.
     */
    protected boolean isValidName(String szName)
    {
        if(szName == null || szName.length() == 0)
        {
            return false;
        }

        boolean bIsValid = false;

        // Name must contain at least one character that is not space
        for (int nIndex = 0; nIndex < szName.length(); nIndex++)
        {
            if (szName.charAt(nIndex) != ' ')
            {
                bIsValid = true;
                break;
            }
        }

        return bIsValid;
    }

    /**
     * Requires a configured index OID and minimum version, plus an appliance mibMajorVer at or
     * above it; e.g. required '3' accepts appliance '3' or '4' and rejects '2'. Unparsable numbers
     * on either side are logged and count as unsupported.
     */
    protected boolean isCsTableSupported(Properties applianceProperties)
    {
        if (m_szCsTableIndexOid == null ||
            m_szCsTableIndexOid.length() == 0)
        {
            // No table index OID configured
            return false;
        }

        if (m_szCsTableMibMajorVerValue == null ||
            m_szCsTableMibMajorVerValue.length() == 0)
        {
            // No required MIB major version configured
            return false;
        }

        // Get the MIB major version of the appliance
        String szMibMajorVer = applianceProperties.getProperty("mibMajorVer");

        if (szMibMajorVer == null ||
            szMibMajorVer.length() == 0)
        {
            // MIB major version of the appliance is unknown
            return false;
        }

        // Now check if the appliance supports this MIB major version
        try
        {
            if(Integer.parseInt(szMibMajorVer) < Integer.parseInt(m_szCsTableMibMajorVerValue))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch(NumberFormatException nfe)
        {
            Trace.logError("AbstractDiscoverSupport:isCsTableSupported",
                           "Invalid value for MIB version",
                           nfe);

            return false;
        }
    }

    /**
     * Same test as isCsTableSupported against the entity table's index OID and minimum version.
     */
    protected boolean isEntityTableSupported(Properties applianceProperties)
    {
        if (m_szEntityTableIndexOid == null ||
            m_szEntityTableIndexOid.length() == 0)
        {
            // No table index OID configured
            return false;
        }

        if (m_szEntityTableMibMajorVerValue == null ||
            m_szEntityTableMibMajorVerValue.length() == 0)
        {
            // No required MIB major version configured
            return false;
        }

        // Get the MIB major version of the appliance
        String szMibMajorVer = applianceProperties.getProperty("mibMajorVer");

        if (szMibMajorVer == null ||
            szMibMajorVer.length() == 0)
        {
            // MIB major version of the appliance is unknown
            return false;
        }

        // Now check if the appliance supports this MIB major version
        try
        {
            if(Integer.parseInt(szMibMajorVer) < Integer.parseInt(m_szEntityTableMibMajorVerValue))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch(NumberFormatException nfe)
        {
            Trace.logError("AbstractDiscoverSupport:isEntityTableSupported",
                           "Invalid value for MIB version",
                           nfe);

            return false;
        }
    }

    /**
     * Same version test without an OID check; getSpcSocketInfo calls it when building the request
     * and again per socket, and both answers must agree since the label cell is read only when its
     * column was fetched.
     */
    protected boolean isPmdSupported(Properties applianceProperties)
    {
        if (m_szPmdSupportMibMajorVerValue == null ||
            m_szPmdSupportMibMajorVerValue.length() == 0)
        {
            // No required MIB major version configured
            return false;
        }

        // Get the MIB major version of the appliance
        String szMibMajorVer = applianceProperties.getProperty("mibMajorVer");

        if (szMibMajorVer == null ||
            szMibMajorVer.length() == 0)
        {
            // MIB major version of the appliance is unknown
            return false;
        }

        // Now check if the appliance supports this MIB major version
        try
        {
            if(Integer.parseInt(szMibMajorVer) < Integer.parseInt(m_szPmdSupportMibMajorVerValue))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch(NumberFormatException nfe)
        {
            Trace.logError("AbstractDiscoverSupport:isPmdSupported",
                           "Invalid value for MIB version",
                           nfe);

            return false;
        }
    }

    /**
     * find() succeeds on a match anywhere in the name, so a pattern needs anchors to match the
     * whole name; e.g. 'SW$' accepts '01-02-03 P2 SW'. The pattern is compiled on every call, and
     * a syntax error is logged and counts as no match.
     */
    private boolean doesNameMatchPattern(String szPattern, String szName)
    {
        try
        {
            if (szPattern == null || szPattern.length() == 0)
            {
                return false;
            }

            Pattern pattern = Pattern.compile(szPattern);

            Matcher matcher = pattern.matcher(szName);

            if(!matcher.find())
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch(PatternSyntaxException pse)
        {
            Trace.logError("AbstractDiscoverSupport:doesNameMatchPattern",
                            "Invalid regular expression",
                            pse);

            return false;
        }
    }

    // check if the last three bytes of a MAC address are present in the name
    private boolean isMacAddressInName(String szMacAddress, String szName, int nMacIndexInName)
    {
        // A name or MAC too short for either substring, or a negative index, ends in the caught
        // IndexOutOfBoundsException and returns false.
        try
        {
            // for example, 00:11:22:33:44:55 -> 33:44:55
            String szMacAddressSubstring = szMacAddress.substring(9);

            // for example, 33-44-55 from the name "33-44-55 SW"
            String szNameSubstring = szName.substring(nMacIndexInName, nMacIndexInName + 8);

            // convert the name part to MAC address form, for example, 33-44-55 -> 33:44:55
            szNameSubstring = szNameSubstring.replace('-', ':');

            // The comparison is case-sensitive, so hex digits must use the same case in MAC and
            // name; 'aa' does not equal 'AA'.
            boolean bIsMacInName = szMacAddressSubstring.equals(szNameSubstring);

            return bIsMacInName;
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            return false;
        }
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, leaving patterns empty, so
     * they never match, and MAC indexes at -1. A non-numeric index aborts init with
     * ExceptionRequestFailed after the fields read before it have already been set.
     */
    private void parseDefaultNameHints(Element element)
           throws ExceptionRequestFailed
    {
        m_szApplianceNamePattern = element.getAttribute("appliance");
        m_szSerialTdNamePattern = element.getAttribute("serialTd");
        m_szVideoTdNamePattern = element.getAttribute("videoTd");
        m_szCascadedVideoTdNamePattern = element.getAttribute("cascadedVideoTd");
        m_szSolTdNamePattern = element.getAttribute("solTd");

        // Numbered patterns are added to the existing Properties, so a repeated element adds keys
        // or overwrites earlier ones rather than replacing the set.
        getNumberedAttributes(m_cascadePowerNamePatterns, "cascadeDevPower", element);
        getNumberedAttributes(m_powerTdNamePatterns, "powerTd", element);


        try
        {
            // Indexes are character offsets into the target name; other negative values still
            // parse, and isMacAddressInName then returns false for them.
            String szApplianceMacIndex = element.getAttribute("applianceMacAddrIndex");

            if (szApplianceMacIndex != null && szApplianceMacIndex.length() != 0)
            {
                m_nApplianceMacIndex = Integer.parseInt(szApplianceMacIndex);
            }

            String szSerialMacIndex = element.getAttribute("serialTdMacAddrIndex");

            if (szSerialMacIndex != null && szSerialMacIndex.length() != 0)
            {
                m_nSerialTdMacIndex = Integer.parseInt(szSerialMacIndex);
            }

            String szSolMacIndex = element.getAttribute("solTdMacAddrIndex");

            if (szSolMacIndex != null && szSolMacIndex.length() != 0)
            {
                m_nSolTdMacIndex = Integer.parseInt(szSolMacIndex);
            }

            String szCascadeMacAddress = element.getAttribute("cascadeDevPowerMacAddrIndex");

            if (szCascadeMacAddress != null && szCascadeMacAddress.length() != 0)
            {
                m_nCascadePowerMacIndex = Integer.parseInt(szCascadeMacAddress);
            }

            String szPowerMacAddress = element.getAttribute("powerTdMacAddrIndex");

            if (szPowerMacAddress != null && szPowerMacAddress.length() != 0)
            {
                m_nPowerTdMacIndex = Integer.parseInt(szPowerMacAddress);
            }

        }
        catch (NumberFormatException nfe)
        {
            Trace.logError("AbstractDiscoverSupport:parseDefaultNameHints",
                    "Invalid MAC address index", nfe);

            throw new ExceptionRequestFailed();
        }
    }

    /**
     * ripIdOid may be left out, which getServerInfo treats as no RIP column.
     */
    private void parseServerTableOids(Element element)
    {
        m_szServerTableIndexOid = element.getAttribute("indexOid");
        m_szServerTableInputPortOid = element.getAttribute("inputPortOid");
        m_szServerTableRipOid = element.getAttribute("ripIdOid");
        m_szServerTableSwitchChannelOid = element.getAttribute(
                "switchChannelOid");
        m_szServerTableNameOid = element.getAttribute("nameOid");
        m_szServerTablePowerStatusOid =
                element.getAttribute("powerStatusOid");

    }

    private void parseRipTableOids(Element element)
    {
        m_szRipTableIndexOid = element.getAttribute("indexOid");
        m_szRipTableInputPortOid = element.getAttribute("inputPortOid");
        m_szRipTableIdOid = element.getAttribute("ripIdOid");
        m_szRipTableSwitchChannelsOid = element.getAttribute("switchChannelsOid");
        m_szRipTableConnectionLevelOid = element.getAttribute("connectionLevelOid");
        m_szRipTableSwitchTypeOid = element.getAttribute("switchTypeOid");
        m_szRipTableStatusOid = element.getAttribute("statusOid");
    }

    private void parseSpcTableOids(Element element)
    {
        // Besides column OIDs, this element carries the PMD version threshold and the connection
        // ID prefix.
        m_szSpcTableIndexOid = element.getAttribute("indexOid");
        m_szSpcTableStatusOid = element.getAttribute("statusOid");
        m_szSpcTablePortsInstalledOid = element.getAttribute("portsInstalledOid");
        m_szPmdSupportMibMajorVerValue = element.getAttribute("pmdSupportMibMajorVerValue");
        m_szSpcTablePortNumberOid  = element.getAttribute("portNumberOid");
        m_szSpcTableSpcNumberOid  = element.getAttribute("deviceNumberOid");
        m_szSpcTableSpcNameOid  = element.getAttribute("nameOid");
        m_szSpcTableVendorOid  = element.getAttribute("vendorOid");
        m_szConnectionIdPrefix = element.getAttribute("connectionIdPrefix");
        m_szSpcTableModelOid  = element.getAttribute("modelOid");
    }

    private void parseSpcSocketTableOids(Element element)
    {
        m_szSpcSocketTableSocketIndexOid = element.getAttribute("socketIndexOid");
        m_szSpcSocketTableNameOid = element.getAttribute("nameOid");
        m_szSpcSocketTableLabelOid = element.getAttribute("labelOid");
    }

    private void parseCsTableOids(Element element)
    {
        // The version threshold and index OID read here are the two values isCsTableSupported
        // requires to be non-empty.
        m_szCsTableMibMajorVerValue = element.getAttribute("mibMajorVerValue");
        m_szCsTableIndexOid = element.getAttribute("indexOid");
        m_szCsTableInputPortOid = element.getAttribute("inputPortOid");
        m_szCsTableRipIdOid = element.getAttribute("ripIdOid");
        m_szCsTableType = element.getAttribute("typeOid");
        m_szCsTableChannelsOid = element.getAttribute("channelsOid");
        m_szCsTableStatusOid = element.getAttribute("statusOid");
        m_szCsTableNameOid = element.getAttribute("nameOid");
    }

    private void parseEntityTableOids(Element element)
    {
        // The version threshold and index OID read here are the two values isEntityTableSupported
        // requires to be non-empty.
        m_szEntityTableMibMajorVerValue = element.getAttribute("mibMajorVerValue");
        m_szEntityTableIndexOid = element.getAttribute("indexOid");
        m_szEntityTableTypeOid = element.getAttribute("typeOid");
        m_szEntityTableNameOid = element.getAttribute("nameOid");
        m_szEntityTableLayeredOnOid = element.getAttribute("layeredOnOid");
    }

    private void getNumberedAttributes(Properties props,
                                       String szAttrName,
                                       Element element)
    {
        // Reads szAttrName1, szAttrName2, and so on until the first missing or empty one; e.g.
        // powerTd1, powerTd2 and powerTd4 yield only the first two.
        int nAttrNum = 1;

        while (true)
        {
            String szName = szAttrName + nAttrNum;
            String szValue = element.getAttribute(szName);

            if (szValue == null || szValue.length() == 0)
            {
                return;
            }

            // The key keeps its number suffix, so isDefaultName sees each pattern as a separate
            // value.
            props.put(szName, szValue);

            nAttrNum++;
        }
    }

    private boolean isFullDiscoveryNeeded(Map discoverInfo)
    {
        // default to perform full discovery process
        boolean bFullNeeded = true;

        // Defaults to true, so missing status or type keys never block discovery.
        String protoStatus = (String) discoverInfo.get("AvctAsmpStatus");

        if (protoStatus != null)
        {
            // A responding appliance is rejected only when it reports a type different from this
            // module's snmp ID; 'avctNotResponding' always gives false, and any other status keeps
            // the default.
            if (protoStatus.equals("avctResponding"))
            {
                String protoType = (String) discoverInfo.get("AvctAsmpType");
                String nmmId = m_nmm.getId("snmp");

                // if the protoType is available in the discoverInfo, compare it with the nmm id;
                // if it is different, don't discover the appliance

                if (protoType != null && !protoType.equals(nmmId))
                {
                    bFullNeeded = false;
                }
            }
            else if (protoStatus.equals("avctNotResponding"))
            {
                bFullNeeded = false;
            }
        }

        return bFullNeeded;
    }
}
