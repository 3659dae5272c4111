/*
 * Parses a zipped export archive into in-memory nodes, users, LDAP services, NT domains, token
 * values and certificate bytes, then writes appliances, unit groups and access rights into the
 * database. The constructor fills the node type tables and then loadFile reads each archive entry
 * in a fixed order. Permissions come first because they build the node tree and the user map, and
 * every later entry attaches its data to nodes or users found through those maps. Nodes are shared
 * through two maps, one keyed by lowercased full path and one by internal id. The public import
 * methods run afterwards: importAppliances stores each created or matched unit's id on its node as
 * DSView3xUnitId, and importUnitGroups and importAccessRights skip nodes that lack that id, so
 * they only do work once importAppliances has run.
 */
package com.valtarex.dsview.server.service.importer.dsview2x;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerHelper;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.db.DbConsistency;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.RightsFeatureInterface;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.IniProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One instance covers one archive file and is fully loaded by the time the constructor returns.
 * The import methods take a TransactionManager and do all database writes through it, so the
 * caller decides when the work is committed.
 */
public class DSView2xArchive
{
    private static final String TRACE_CONTEXT = "DSView2xArchive";

    // Entry Description(File name in archive)
    private static final String DSAUTH_INI_ENTRY_ID = "DSAuth.ini";
    /**
     * Each of the twelve entry names here is looked up with ZipFile.getEntry by one of the
     * loaders, and every one of those loaders throws when its entry is absent, so an archive
     * lacking any of them cannot be constructed.
     */
    private static final String DSAUTH_CERT_ENTRY_ID = "DSAuth.pfx";
    private static final String ADDRESS_DAT_ENTRY_ID = "Address.dat";
    private static final String LINKS_DAT_ENTRY_ID = "Links.dat";
    private static final String TOKEN_DAT_ENTRY_ID = "Token.dat";
    private static final String DSPERM_TXT_ENTRY_ID = "DSPermissions.txt";
    private static final String MIGRATION_NODEPROP_ENTRY_ID = "DSMigrationInfoDB.dat";
    private static final String MIGRATION_PROPS_ENTRY_ID = "DSMigrationProperties.dat";
    private static final String MIGRATION_USERS_OR_GROUPS_ENTRY_ID = "DSMigrationUsersOrGroups.dat";
    private static final String MIGRATION_LDAP_SERVICES_ENTRY_ID = "DSMigrationLDAPServices.dat";
    private static final String MIGRATION_LDAP_USERS_ENTRY_ID = "DSMigrationLDAPUsers.dat";
    private static final String MIGRATION_AUTH_SVCS_ENTRY_ID = "DSMigrationAuthServices.dat";

    /**
     * Keys of the Settings record that importAppliances saves for each imported appliance that is
     * not added as generic; that record is named DSView2xMig and both its owner id and target id
     * are the new unit's id.
     */
    public static final String SETTINGS_MACHINE_GUID_PROPERTY = "MachineGUID";
    public static final String SETTINGS_INSTALL_DATE_PROPERTY = "Install Date";
    public static final String SETTINGS_SESSION_PROPERTY = "Session";
    public static final String SETTINGS_CERTIFICATE_PROPERTY = "Certificate";

    // Results of matching a discovered connection against an existing connection path
    private static final int NO_MATCH = -1;
    /**
     * connectionMatch returns one of these and processConnection ranks them across all paths:
     * MATCH and PARTIAL_MATCH_NOADD stop the search at once, ADD_TARGET and ADD_SWITCH replace any
     * earlier candidate, and ADD_SWITCH_SEGMENT is kept only if neither of those two has been
     * seen.
     */
    private static final int MATCH = 0;
    private static final int PARTIAL_MATCH_NOADD = 1;
    private static final int PARTIAL_MATCH_ADD_TARGET = 2;
    private static final int PARTIAL_MATCH_ADD_SWITCH = 3;
    private static final int PARTIAL_MATCH_ADD_SWITCH_SEGMENT = 4;

    /**
     * Both parsed files are kept as fields after loading; only the Addresses section of the first
     * and the Links and COMMAND sections of the second are read here.
     */
    private IniProperties m_AddressDatProperties;
    private IniProperties m_LinksDatProperties;

    /**
     * Set from the first node record of the permissions file; removeNodes sets it to null when
     * that root is among the ignored names.
     */
    private DSView2xNode m_Topology; // The root node
    /**
     * Holds every node from the permissions file, keyed by its FullName property lowercased so
     * findNode ignores case; a later node with the same full path replaces the earlier one.
     */
    private Map m_NodeMap = new HashMap();

    /**
     * The same nodes keyed by the decimal string of their internal id; saveOffUnitId uses it to
     * map discovered units back to nodes, and removeNodes prunes it so removed nodes cannot be
     * found by id.
     */
    private Map m_NodeIdMap = new HashMap();
    /**
     * Keyed by the user name exactly as written in the permissions file, so the LDAP matching and
     * external typing passes find users only on an exact, case-sensitive match.
     */
    private Map m_UserMap = new HashMap(); // Map of DSView2xUser
    /**
     * LDAP services keyed by their ServiceId field; a repeated id replaces the earlier service,
     * together with the users already attached to it.
     */
    private Map m_LdapServiceMap = new HashMap();
    private DSView2xParameters m_Parameters = new DSView2xParameters();
    /**
     * Type lookups by id string, used by createName for link and command records, and by
     * lowercased type text, used by loadPermissionTxt; both are filled in the constructor before
     * any entry is read.
     */
    private Map m_NodeTypeMap = new HashMap();
    private Map m_NodeTypeTextMap = new HashMap();
    private DSView2xToken m_Token = new DSView2xToken();
    /**
     * Raw bytes of the certificate entry; null until loadDSAuthCert runs, which loadFile always
     * does before returning.
     */
    private byte[] m_abyKeyStore = null;
    /**
     * Domains in file order, plus one BUILTIN entry when internal users exist; the map indexes the
     * same objects by DomainName with exact case.
     */
    private List m_NtDomains = new ArrayList();
    private Map m_NtDomainMap = new HashMap();

    /**
     * Filled from the migration properties entry; matchLdapUsersWith2xUsers reads its Domain Name
     * property.
     */
    private DSView2xComputer m_dsv2xComputer = new DSView2xComputer();

    /**
     * Used as a plain map from counter name to Integer; the keys are the public constants below,
     * and each lookup miss or record read during loading adds one.
     */
    private Properties m_Counters = new Properties();
    public static final String ADDRESS_COUNTER = "TotalAddresses";
    public static final String NOT_FOUND_ADDRESS_COUNTER = "AddressesNotFound";
    public static final String LINK_RECORD_COUNTER = "LinkRecords";
    public static final String SOURCE_NOT_FOUND_LINK_COUNTER = "SourceNotFoundLinkRecords";
    public static final String TARGET_NOT_FOUND_LINK_COUNTER = "TargetNotFoundLinkRecords";
    public static final String CMD_RECORD_COUNTER = "CommandRecords";
    public static final String NODE_NOT_FOUND_CMD_RECORD_COUNTER = "NodeNotFoundCommandRecords";

    /**
     * Matches names that begin with "port", a space and digits, such as "port 7"; it is handed to
     * DSView2xNodeType in the port rows of the type table.
     */
    private static final String DEFAULT_PORTNAME_REGEXP = "^port \\d+";

    /**
     * Decoded once when the class loads and shared by all instances; it stays null if decoding
     * failed.
     */
    private static final X509Certificate m_x509cValtarexCA;

    static
    {
        // Base64 text of a DER certificate; StringUtilities.decodeBase64 turns it into the bytes
        // handed to the X.509 certificate factory below.
        String szValtarexCACertificate = "MIIDDzCCAnigAwIBAgIBADANBgkqhkiG9w0BAQUFADBpMQswCQYD" +
                                        "VQQGEwJVUzELMAkGA1UECBMCRkwxEDAOBgNVBAcTB1N1bnJpc2Ux" +
                                        "EDAOBgNVBAoTB0F2b2NlbnQxFDASBgNVBAsTC0VuZ2luZWVyaW5n" +
                                        "MRMwEQYDVQQDEwpBdm9jZW50IENBMB4XDTAzMDUwODEzMTEwMFoX" +
                                        "DTEzMDUwNTEzMTEwMFowaTELMAkGA1UEBhMCVVMxCzAJBgNVBAgT" +
                                        "AkZMMRAwDgYDVQQHEwdTdW5yaXNlMRAwDgYDVQQKEwdBdm9jZW50" +
                                        "MRQwEgYDVQQLEwtFbmdpbmVlcmluZzETMBEGA1UEAxMKQXZvY2Vu" +
                                        "dCBDQTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAtvUAxMI2" +
                                        "IDPNDVkvBuCeRfQe7qhmkwjJSL66McTKjUBuFuqWq7WUJjxdW35V" +
                                        "JGI/cohJ2xB0eUM5uKAAyX9vzRFVwpokL2BsAv0T5DgnLQd7CIWW" +
                                        "qgkTNF/qzwfuxQDMNYUe+LU/xPLZEluuoEM/BYEXw1LQ1vNiF0IV" +
                                        "hflMGesCAwEAAaOBxjCBwzAdBgNVHQ4EFgQU525Vv0rYaKeBmfiQ" +
                                        "o/je7XT2u6IwgZMGA1UdIwSBizCBiIAU525Vv0rYaKeBmfiQo/je" +
                                        "7XT2u6KhbaRrMGkxCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJGTDEQ" +
                                        "MA4GA1UEBxMHU3VucmlzZTEQMA4GA1UEChMHQXZvY2VudDEUMBIG" +
                                        "A1UECxMLRW5naW5lZXJpbmcxEzARBgNVBAMTCkF2b2NlbnQgQ0GC" +
                                        "AQAwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQUFAAOBgQBGe1r5" +
                                        "xvvOhBf06m6GgSJShsAz8SPfe3vjTR5XJZEU56AvgS098yPZxrOZ" +
                                        "/9sdvoUIV+b87WPCUznj+w48ihbVGEPW2w8dxCMqy/RZAyEO93RR" +
                                        "FPDAlSgYGHR8daN+saAG4pZy4GiAa7y1jSJpNgC0IufD/Qc/DDBq" +
                                        "VOSTwhXh6w==";
        X509Certificate x509cValtarexCA = null;
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The CA certificate is decoded once; on failure it stays null and
            // getValtarexCACertificate returns null.
            x509cValtarexCA = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(StringUtilities.decodeBase64(szValtarexCACertificate)));
        }
        catch(Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Failed Initialization", e);
        }

        // The value goes through a local so the static final field is assigned exactly once,
        // whether decoding succeeded or the catch block ran.
        m_x509cValtarexCA = x509cValtarexCA;
    }

    /**
     * All parsing happens here. A missing entry, a malformed record or an unknown type id throws
     * out of the constructor, so callers never receive a partly loaded archive.
     */
    public DSView2xArchive(File fImportFile, Properties properties) throws Exception
    {
        // One row per node type id, each handed whole to DSView2xNodeType. This class reads the
        // id, the type text, the supported-appliance flag and the add-as-generic flag from the
        // result. Ids run from 0 to 50 with none skipped, so createName rejects any other id.
        String [][] aszNodeTypeData =
            new String[][]
            {
                { "0",  "Unknown",                      "false", "false", "",               "false", "false", "false", ""},
                { "1",  "Group",                        "false", "false", "",               "false", "false", "false", ""},
                { "2",  "DS1800",                       "true",  "true",  "",               "true",  "false", "true", "11" },
                { "3",  "Port",                         "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "4",  "Switch",                       "false", "false", "",               "false", "false", "false", ""},
                { "5",  "Channel",                      "false", "true",  "^channel \\d+|^outlet \\d+", "false", "false", "false", ""},
                { "6",  "Link",                         "false", "false", "",               "false", "false", "false", ""},
                { "7",  "Topology",                     "false", "false", "",               "false", "false", "false", ""},
                { "8",  "Cps800",                       "true",  "true",  "",               "true",  "true",  "false", "1" },
                { "9",  "Cps810",                       "true",  "true",  "",               "true",  "false", "true", "1" },
                { "10", "Cps1600",                      "true",  "true",  "",               "true",  "true",  "false", "2" },
                { "11", "Cps1610",                      "true",  "true",  "",               "true",  "false", "true", "2" },
                { "12", "Port_Cps",                     "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "13", "DSR1161",                      "true",  "true",  "",               "true",  "false", "true", "3" },
                { "14", "DSR1161_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "15", "DSR2161",                      "true",  "true",  "",               "true",  "false", "true", "4" },
                { "16", "DSR2161_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "17", "DSR4160",                      "true",  "true",  "",               "true",  "false", "true", "5" },
                { "18", "DSR4160_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "19", "DSR800",                       "true",  "true",  "",               "true",  "false", "true", "10" },
                { "20", "DSR800_Port",                  "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "21", "DSR1010",                      "true",  "true",  "",               "true",  "false", "true", "6" },
                { "22", "DSR1010_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "23", "DSR2010",                      "true",  "true",  "",               "true",  "false", "true", "7" },
                { "24", "DSR2010_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "25", "DSR4010",                      "true",  "true",  "",               "true",  "false", "true", "8" },
                { "26", "DSR4010_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "27", "Port_CpsX10",                  "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "28", "EVR1500",                      "true",  "true",  "",               "true",  "false", "false","13" },
                { "29", "DSR1021",                      "true",  "true",  "",               "true",  "false", "true", "12" },
                { "30", "DSR1021_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "31", "GenericAppliance",             "true",  "true",  "",               "true",  "false", "false","26" },
                { "32", "GenericWebAppliance",          "true",  "true",  "",               "true",  "false", "false","26" },
                { "33", "GenericTelnetAppliance",       "true",  "true",  "",               "true",  "false", "false","26" },
                { "34", "GenericCommandAppliance",      "true",  "true",  "",               "true",  "false", "false","26" },
                { "35", "DSR1024",                      "true",  "true",  "",               "true",  "true",  "false","19" },
                { "36", "DSR1024_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "37", "DSR1020",                      "true",  "true",  "",               "true",  "true",  "false","14" },
                { "38", "DSR1020_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "39", "DSR2020",                      "true",  "true",  "",               "true",  "true",  "false","15" },
                { "40", "DSR2020_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "41", "DSR4020",                      "true",  "true",  "",               "true",  "true",  "false","16" },
                { "42", "DSR4020_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "43", "DSR8020",                      "true",  "true",  "",               "true",  "true",  "false","17" },
                { "44", "DSR8020_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "45", "Cps820",                       "true",  "true",  "",               "true",  "true",  "false","20" },
                { "46", "Cps1620",                      "true",  "true",  "",               "true",  "true",  "false","21" },
                { "47", "Cps4820",                      "true",  "true",  "",               "true",  "true",  "false","22" },
                { "48", "Port_CpsX20",                  "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""},
                { "49", "DSR1022",                      "true",  "true",  "",               "true",  "true",  "false","18" },
                { "50", "DSR1022_Port",                 "false", "true",  DEFAULT_PORTNAME_REGEXP, "false", "false", "false", ""}
            };

        // Type texts are lowercased as keys because loadPermissionTxt lowercases the name it looks
        // up; both maps must be filled before loadFile, since createName and loadPermissionTxt
        // read them.
        for(int i = 0; i < aszNodeTypeData.length; ++i)
        {
            DSView2xNodeType nodeType = new DSView2xNodeType(aszNodeTypeData[i]);
            m_NodeTypeMap.put(nodeType.m_szTypeId, nodeType);
            m_NodeTypeTextMap.put(nodeType.m_szTypeText.toLowerCase(), nodeType);
        }

        loadFile(fImportFile, properties);
    }

    /**
     * Returns null when the static initializer could not decode the built-in certificate.
     */
    public static X509Certificate getValtarexCACertificate()
    {
        return m_x509cValtarexCA;
    }

    /**
     * The order of loaders matters: later loaders find nodes by name, so the permissions file that
     * creates them comes first, and the LDAP and external-user passes at the end need the users,
     * LDAP records and computer domain loaded above.
     */
    private void loadFile(File fImportFile, Properties properties) throws Exception
    {
        ZipFile zipArchive = null;
        try
        {
            zipArchive = new ZipFile(fImportFile);

            // Builds the node tree, both node maps and the user map, and hands out per-node
            // permissions; every later loader depends on this data.
            loadPermissionTxt(zipArchive);

            // These names should be removed from the data structures
            removeNodes((String)properties.get("NamesToIgnore"));

            // Runs after removeNodes, so an address line for an ignored node finds nothing and
            // only raises the not-found counter.
            loadAddressDat(zipArchive);

            // Node descriptions, account and contact data are read here and only applied to units
            // later by the second pass of importAppliances.
            loadNodeProperties(zipArchive);

            // Services are read before their users, because processLdapUserRecords throws for a
            // user whose service id is unknown.
            loadLdapServices(zipArchive);

            loadDSAuthIni(zipArchive);
            // A link record whose node id is malformed throws out of createName and aborts the
            // whole load, while ids that are well formed but name removed or unknown nodes are
            // only counted.
            loadLinksDat(zipArchive);
            loadTokenDat(zipArchive);
            loadDSAuthCert(zipArchive);
            // Must follow loadPermissionTxt, because the BUILTIN domain is added only when the
            // user map already holds internal users or groups.
            loadNtDomains(zipArchive);
            loadHostingComputerInfo(zipArchive);

            // Needs the Domain Name from loadHostingComputerInfo and the LDAP users from
            // loadLdapServices, so it cannot move above them.
            matchLdapUsersWith2xUsers();
            // Runs after LDAP matching, so users already retyped to LdapUser no longer read as
            // External and keep that type; only their AD user name is updated.
            updateExternalUsersWithType(zipArchive);
        }
        finally
        {
            // The ZipFile is closed in finally so it is released even when a loader throws partway
            // through.
            if(zipArchive != null)
            {
                zipArchive.close();
            }
        }
    }

    // This function removes specific nodes from the data structures
    private void removeNodes(String szRemoveNodes)
    {
        // A missing NamesToIgnore property or a malformed list gives null, and a blank one gives
        // an empty list; both leave the data untouched.
        List nodeNameList = parseNames(szRemoveNodes);
        if( nodeNameList == null || nodeNameList.size() <= 0 )
            return;

        // Only the keys are used, as a case-insensitive set; names are compared with each node's
        // UnitName property, not with its full path.
        Map nodeNameMap = new HashMap();

        // Move the values to a map for simple find functionality
        for(int i = 0; i < nodeNameList.size(); ++i)
        {
            String szName = ((String)nodeNameList.get(i)).toLowerCase();
            nodeNameMap.put(szName, szName);
        }

        // Remove check each node and remove any that match.  By removing
        // the parent we remove any children automatically.
        Iterator nodeIterator = m_NodeMap.entrySet().iterator();
        // Nodes whose parent was removed earlier in this loop are marked removed and dropped the
        // next time the iterator reaches them.
        while(nodeIterator.hasNext())
        {
            Map.Entry nodeEntry = (Map.Entry) nodeIterator.next();
            DSView2xNode node = (DSView2xNode)nodeEntry.getValue();

            if(node.isRemoved())
            {
                // Nodes will be marked as removed if their parent has been removed
                nodeIterator.remove();
                continue;
            }

            // A node without UnitName compares as an empty string, so only an empty entry in the
            // list, as produced by input like "a,,b", can match it.
            String szName = node.getProperty("UnitName", "").toLowerCase();

            if(nodeNameMap.get(szName) != null)
            {
                // removing a node in the middle requires that the children also be removed
                node.removeFromTree();
                // Removal goes through the iterator because changing the map directly while
                // iterating its entry set would throw ConcurrentModificationException.
                nodeIterator.remove();
            }
        }

        // Remove any children that might have
        // been linked to multiple nodes
        Iterator removedNodeIterator = m_NodeMap.entrySet().iterator();
        // HashMap order is arbitrary, so a descendant can be visited before its ancestor matched
        // and was removed; that descendant is marked removed but still in the map, and this second
        // pass drops it.
        while(removedNodeIterator.hasNext())
        {
            Map.Entry nodeEntry = (Map.Entry) removedNodeIterator.next();
            DSView2xNode node = (DSView2xNode)nodeEntry.getValue();

            if(node.isRemoved())
            {
                removedNodeIterator.remove();
                continue;
            }
        }

        // Update the id map
        Iterator nodeIdIterator = m_NodeIdMap.entrySet().iterator();
        // Cleaned so findNodeById and saveOffUnitId never reach a node that has left the tree.
        while(nodeIdIterator.hasNext())
        {
            Map.Entry nodeEntry = (Map.Entry) nodeIdIterator.next();
            DSView2xNode node = (DSView2xNode)nodeEntry.getValue();

            if(node.isRemoved())
            {
                nodeIdIterator.remove();
            }
        }

        // With the root gone the whole tree is gone, so getTopLevelNode returns null from then on.
        if(m_Topology.isRemoved())
            m_Topology = null;

        // Update the per user permissions
        Iterator userIterator = m_UserMap.entrySet().iterator();
        // Permissions were handed to users while the permissions file was read, before any
        // removal, so each user gets clearRemovedNodes once the node maps are final.
        while( userIterator.hasNext() )
        {
            Map.Entry userEntry = (Map.Entry)userIterator.next();

            DSView2xUser user = (DSView2xUser)userEntry.getValue();

            user.clearRemovedNodes();
        }
    }

    private void updateExternalUsersWithType(ZipFile zipArchive) throws Exception
    {
        // This entry is required; without it the load fails even though it only refines user types
        // and AD names.
        ZipEntry zipEntry = zipArchive.getEntry(MIGRATION_USERS_OR_GROUPS_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + MIGRATION_USERS_OR_GROUPS_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry(ExternalUsersWithType)");
        }

        BufferedReader buffReader = new BufferedReader(new InputStreamReader(zipArchive.getInputStream(zipEntry)));

        String szLine = null;

        // Format of line
        // "username","USER|GROUP","ad_user_name"
        // ad_user_name may be empty string
        // The actual type of the user may not reflect the type in this field.
        while((szLine = buffReader.readLine()) != null)
        {
            // Lines are trimmed first, so leading or trailing spaces outside the quotes do not
            // reach the split.
            szLine = szLine.trim();

            // Skip over blank lines
            if(szLine.length() <= 0 )
                continue;

            // This splits on quote-comma-quote, so commas inside a quoted field do not split it;
            // a token count other than three fails the load.
            String [] aszTokens = szLine.split("\",\"");

            // Example: "bob","USER","" splits into "bob, USER and a lone quote, and trimQuotes
            // turns them into bob, USER and an empty AD name. Any line that does not give exactly
            // three parts aborts the load.
            if( aszTokens.length != 3 )
            {
                throw new Exception("Invalid format in file[" + MIGRATION_USERS_OR_GROUPS_ENTRY_ID + "]");
            }

            String szUserName = trimQuotes(aszTokens[0]);
            String szUserType = trimQuotes(aszTokens[1]);
            String szAdUserName = trimQuotes(aszTokens[2]);

            // Only users already created from the permissions file are updated; names that are not
            // there exactly as written are skipped.
            DSView2xUser user = (DSView2xUser)m_UserMap.get(szUserName);
            if(user != null)
            {
                String szCurrentType = user.getProperty("UserType", "");

                // The AD name is stored for every known user, whatever its current type.
                user.setAdUserName(szAdUserName);

                // 'External' means we could not tell if it is an external
                // group or external user previously.
                if( szCurrentType != null && szCurrentType.equals("External"))
                {
                    if( szUserType.equalsIgnoreCase("GROUP"))
                    {
                        user.setProperty("UserType", "ExternalGroup");

                    }
                    else if( szUserType.equalsIgnoreCase("USER"))
                    {
                        user.setProperty("UserType", "ExternalUser");
                    }
                }
            }
        }
    }

    // Rule for associating ldap users with users read from permissions.txt
    // 1. If ldap username matches username read from permissions then user is assumed to be that user
    // 2. Otherwise the ldap username prefixed with the hosting computer's domain name
    //    ("domain\name") is searched for in permissions users records
    //
    private void matchLdapUsersWith2xUsers()
    {
        List userList = new ArrayList();
        userList.addAll(m_UserMap.values());

        // An empty default means the fallback lookup key below becomes a backslash followed by the
        // user name.
        String sz2xComputerDomainName = getComputer().getProperty("Domain Name", "");
        Iterator ldapIterator = m_LdapServiceMap.entrySet().iterator();
        while(ldapIterator.hasNext())
        {
            Map.Entry ldapEntry = (Map.Entry) ldapIterator.next();
            DSView2xLdapService ldapService = (DSView2xLdapService)ldapEntry.getValue();

            Iterator ldapUserIterator = ldapService.getUserList().iterator();
            while(ldapUserIterator.hasNext())
            {
                DSView2xLdapUser dsv2xLdapUser = (DSView2xLdapUser)ldapUserIterator.next();
                String szLdapUserName = dsv2xLdapUser.getProperty("UserName");

                // The first try uses the LDAP name exactly as stored, with no domain.
                DSView2xUser dsv2xUser = (DSView2xUser)m_UserMap.get(szLdapUserName);
                if( dsv2xUser == null)
                {
                    // Example: with Domain Name CORP and LDAP name alice not found directly, the
                    // second lookup is for the key CORP\alice.
                    szLdapUserName = sz2xComputerDomainName + "\\" + szLdapUserName;
                    dsv2xUser = (DSView2xUser)m_UserMap.get(szLdapUserName);
                }

                // If a user is found then ensure it is tagged as an ldap user
                // This must be in a seperate 'if' from above because the found user
                // may have been found the second time around with a new user name not
                // the one in the ldap user record.
                if( dsv2xUser != null )
                {
                    // Overrides any earlier type, including External, and links the LDAP record to
                    // the user, so the external typing pass that runs later leaves this user's
                    // type alone.
                    dsv2xUser.setProperty("UserType", "LdapUser");
                    dsv2xLdapUser.set2xUser(dsv2xUser);
                }
            }
        }
    }

    /**
     * Parses comma seperated list of names where comma are allowed if the name
     * is enclosed in quotes.
     * example
     * test,test2,"test3,test4","test5,test6",test7
     * Output
     *   test
     *   test2
     *   test3,test4
     *   test5,test6
     *   test7
     * @param szRemoveNodes List of node names to remove
     * @return list of tokens found in string, null if bad format
     */
    public static List parseNames(String szRemoveNodes)
    {
        // A null list means the caller has nothing to parse, which removeNodes treats the same as
        // an empty list.
        if( szRemoveNodes == null )
            return null;

        List list = new ArrayList();
        // Blank input trims to an empty string, the loop never runs, and an empty list is
        // returned.
        String szNext = szRemoveNodes.trim();
        while( szNext != null && szNext.length() > 0 )
        {
            // Quoted name found
            if( szNext.charAt(0) == '"' )
            {
                // An opening quote with no closing quote makes the whole list invalid and null is
                // returned.
                int nEndQuote = szNext.indexOf('"', 1);
                if( nEndQuote == -1 )
                    return null;

                // Text inside quotes is trimmed too, so " a , b " in quotes becomes the single
                // name "a , b".
                String szNewName = szNext.substring(1, nEndQuote).trim();
                list.add(szNewName);

                szNext = szNext.substring(nEndQuote + 1).trim();

                // After a closing quote only a comma or the end of input may follow; for example
                // "x"y returns null.
                if( szNext.length() > 0 )
                {
                    if( szNext.charAt(0) != ',' )
                       return null;

                    szNext = szNext.substring(1).trim();
                }
            }
            else
            {
                // look for a seperator
                int nSeperator = szNext.indexOf(',');
                // No more seperators == last name in list
                if( nSeperator == -1 )
                {
                    list.add(szNext.trim());
                    szNext = null;
                }
                else
                {
                    // Grab a new name
                    String szNewName = szNext.substring(0, nSeperator).trim();
                    list.add(szNewName);

                    // Another name may follow this one
                    szNext = szNext.substring(nSeperator + 1).trim();
                }
            }
        }

        return list;
    }

    /**
     * Compares types ignoring case; a user with no UserType compares as an empty string and
     * matches only an empty type.
     */
    public List getUsersByType(String szType)
    {
        List users = new ArrayList();

        Iterator userIterator = m_UserMap.entrySet().iterator();
        while(userIterator.hasNext())
        {
            Map.Entry userEntry = (Map.Entry) userIterator.next();
            DSView2xUser user = (DSView2xUser)userEntry.getValue();

            int nCompare = szType.compareToIgnoreCase(user.getProperty("UserType", ""));
            if( nCompare == 0 )
                users.add(user);
        }
        return users;
    }

    /**
     * The iterator works on the live map, so removing through it removes nodes from the archive;
     * entries are keyed by lowercased full path.
     */
    public Iterator getNodeIterator()
    {
        return m_NodeMap.entrySet().iterator();
    }

    public DSView2xNode getTopLevelNode()
    {
        return m_Topology;
    }

    /**
     * Returns a new list each time, so callers can change it without affecting the map; the nodes
     * in it are the archive's own objects.
     */
    public List getNodes()
    {
        List list = new ArrayList();
        list.addAll(m_NodeMap.values());
        return list;
    }

    public List getUsers()
    {
        List list = new ArrayList();
        list.addAll(m_UserMap.values());
        return list;
    }

    public DSView2xParameters getParameters()
    {
        return m_Parameters;
    }

    public DSView2xComputer getComputer()
    {
        return m_dsv2xComputer;
    }

    public List getLdapServices()
    {
        List list = new ArrayList();
        list.addAll(m_LdapServiceMap.values());
        return list;
    }

    /**
     * Counts users whose DomainNamePart matches the given domain ignoring case; users without that
     * property are not counted.
     */
    public int getUserCountForNtDomain(String szDomain)
    {
        int nCount = 0;
        Iterator userIterator = m_UserMap.entrySet().iterator();
        while(userIterator.hasNext())
        {
            Map.Entry userEntry = (Map.Entry) userIterator.next();
            DSView2xUser user = (DSView2xUser)userEntry.getValue();

            String szUserDomain = user.getProperty("DomainNamePart");
            if( szUserDomain != null && szUserDomain.equalsIgnoreCase(szDomain))
                ++nCount;
        }
        return nCount;
    }

    /**
     * The first pass adds or matches each supported appliance and records its new unit id on the
     * node. The second pass fills empty descriptive fields on those units. Nodes, token and
     * certificate are read from the archive argument, while saveOffUnitId writes ids through this
     * instance's id map.
     */
    public List importAppliances(TransactionManager tzm,
                                 DSView2xArchive archive,
                                 Properties properties) throws SQLException,
                                                               ExceptionRequestFailed,
                                                               NmmOperationException,
                                                               Exception
    {
        ArrayList unitsAddedList = new ArrayList();

        // new Boolean(String) is true only for "true" in any case, so a missing or misspelled
        // property counts as false.
        boolean bMergeNames = (new Boolean((String)properties.get("MergeNames"))).booleanValue();
        boolean bAllowDefaultNames = (new Boolean((String)properties.get("AllowDefaultNames"))).booleanValue();

        //
        // The session and machine guid are saved off for each appliance
        // using the settings class.  The client certificate is base64 encoded.
        //
        DSView2xToken dsview2xToken = archive.getToken();
        if(dsview2xToken == null)
        {
            Trace.logError(TRACE_CONTEXT, "No token information");
            throw new Exception("No token information");
        }

        byte[] abyCertificateBytes = archive.getClientCertBytes();
        if(abyCertificateBytes == null)
        {
            Trace.logError(TRACE_CONTEXT, "No client certificate information");
            throw new Exception("No client certificate information");
        }

        // First pass: one appliance per node whose type is known and flagged as supported; ports,
        // groups, switches and unknown types are skipped.
        Iterator nodeIterator = archive.getNodeIterator();
        while(nodeIterator.hasNext())
        {
            Map.Entry nodeEntry = (Map.Entry) nodeIterator.next();
            DSView2xNode node = (DSView2xNode)nodeEntry.getValue();

            DSView2xNodeType nodeType = node.getNodeType();
            if(nodeType == null || nodeType.m_bDSView3xSupportedAppliance == false)
                continue;

            Trace.logInfo(TRACE_CONTEXT, "Adding Appliance: " + node.toString());
            DiscoveredUnit du = node.createDiscoveredUnit(properties);
            boolean bAddConnections = true;

            // Generic appliances are added without their connections; for those whose
            // add-as-generic flag is set, the discovered unit's type property is also overwritten
            // with 26.
            if( nodeType.addAsGeneric() )
                bAddConnections = false;

            if(nodeType.m_bAddAsGeneric)
                du.setProperty("type", String.valueOf(26));

            // An address that is already in the database is not inserted again;
            // processDuplicateAddress merges the node's connections into the existing unit.
            if(DSView2xUnitHelper.checkDbForUnitByAddress(du.getAddress(), tzm))
            {
                processDuplicateAddress(tzm, archive, properties, unitsAddedList, du, node, bAllowDefaultNames, bMergeNames, bAddConnections);
            }
            else
            {
                // Here is where we try to determine if there would be a name conflict
                Unit dbUnit = null;
                // The name check is an exact query on the unit name; on a clash,
                // UnitHelper.generateNewName picks a different name before the unit is added.
                dbUnit = Unit.find(tzm, "m_szName = ?", new Object[] { du.getName() });
                if( dbUnit != null )
                {
                    String szNewName = UnitHelper.generateNewName(du.getName(), tzm);
                    du.setProperty("name", szNewName);
                }

                // The helper adds the appliance together with the devices connected to it and is
                // expected to write DSView3xUnitId back onto the discovered unit, which is read on
                // the next line.
                DSView2xUnitHelper.addConnectedDevices(du, null, tzm, unitsAddedList, bAllowDefaultNames, bMergeNames, true, true, true, bAddConnections);
                // Need to get the DSView3x Id from the unit
                String szDSView3xId = du.getProperty("DSView3xUnitId");
                // Without that id nothing more can be attached to the unit, but saveOffUnitId
                // still runs so any ids set on connected units reach their nodes.
                if(szDSView3xId != null)
                {
                    long lDSView3xId = Long.parseLong(szDSView3xId);

                    // The token values and the base64 text of the certificate bytes are stored per
                    // appliance; generic appliances get no Settings record.
                    if(!nodeType.addAsGeneric())
                    {
                        Settings settings = GlobalInjectService.getService(Settings.class);
                        settings.setProperty(SETTINGS_MACHINE_GUID_PROPERTY, dsview2xToken.getProperty("MachineGUID"));
                        settings.setProperty(SETTINGS_INSTALL_DATE_PROPERTY, dsview2xToken.getProperty("Install Date"));
                        settings.setProperty(SETTINGS_SESSION_PROPERTY, dsview2xToken.getProperty("Session"));
                        settings.setProperty(SETTINGS_CERTIFICATE_PROPERTY, StringUtilities.encodeAsBase64(abyCertificateBytes));
                        settings.setOwnerId(lDSView3xId);
                        settings.setTargetId(lDSView3xId);
                        settings.setName("DSView2xMig");
                        settings.save(tzm);
                    }

                    // Add the command information if it supported.
                    if(nodeType.isGenericCommandAppliance() && node.getCommand() != null )
                    {
                        Unit applianceUnit = Unit.find( tzm, lDSView3xId);
                        if( applianceUnit != null)
                        {
                            applianceUnit.setNotes(node.getCommand());
                            applianceUnit.save(tzm);
                        }
                    }
                    else if( nodeType.isGenericTelnetAppliance())
                    {
                        Unit applianceUnit = Unit.find( tzm, lDSView3xId);
                        if( applianceUnit != null)
                        {
                            applianceUnit.setTelnetPort(23);
                            applianceUnit.save(tzm);
                        }
                    }
                    else if( nodeType.isGenericWebAppliance() && node.getCommand() != null )
                    {
                        Unit applianceUnit = Unit.find( tzm, lDSView3xId);
                        if( applianceUnit != null)
                        {
                            // The URL is cut to its first 256 characters; for example, a 300
                            // character command keeps characters 0 to 255.
                            String szCommand = node.getCommand().trim();
                            if( szCommand.length() >= 256 )
                                szCommand = szCommand.substring(0, 256);
                            applianceUnit.setBrowserUrl(szCommand);
                            applianceUnit.save(tzm);
                        }
                    }
                }

                // Copies the unit ids from the discovered unit tree back onto the archive nodes,
                // which the second pass and the group and rights imports read.
                saveOffUnitId(du);
            }
        }

        // This section will be used to add any data required to the appliances
        // Nothing should be removed from an appliance
        nodeIterator = archive.getNodeIterator();
        while(nodeIterator.hasNext())
        {
            Map.Entry nodeEntry = (Map.Entry) nodeIterator.next();
            DSView2xNode node = (DSView2xNode)nodeEntry.getValue();

            // Need to get the DSView3x Id from the unit
            String szDSView3xId = node.getProperty("DSView3xUnitId");
            if(szDSView3xId != null)
            {
                long lDSView3xId = Long.parseLong(szDSView3xId);

                // Set the Unit information and account information
                String szUnitDesc       = node.getProperty("UnitDesc", 64);
                // The second argument is passed with each field; a null result means there is
                // nothing to apply for that field.
                String szAcctInfo       = node.getProperty("UnitAcctInfo", 64);
                String szContactName1   = node.getProperty("UnitContactName1", 64);
                String szContactPhone1  = node.getProperty("UnitContactPhone1", 64);
                String szContactName2   = node.getProperty("UnitContactName2", 64);
                String szContactPhone2  = node.getProperty("UnitContactPhone2", 64);

                if( szUnitDesc != null || szAcctInfo != null ||
                    szContactName1 != null || szContactPhone1 != null ||
                    szContactName2 != null || szContactPhone2 != null )
                {
                    Unit unit = Unit.find(tzm, lDSView3xId);
                    // A unit id that no longer resolves skips only this node; the rest of the pass
                    // continues.
                    if( unit == null )
                        continue;

                    // Values already set on the unit are kept; an imported value is written only
                    // where the unit's field is null or blank.
                    if( szUnitDesc != null && (unit.getDescription() == null || unit.getDescription().trim().length() <= 0) )
                        unit.setDescription(szUnitDesc);
                    if( szAcctInfo != null && (unit.getAcctInfo() == null || unit.getAcctInfo().trim().length() <= 0))
                        unit.setAcctInfo(szAcctInfo);
                    // Each contact's name and phone are treated as a pair and filled only when
                    // both are empty on the unit, so an imported name is never paired with an
                    // existing phone number.
                    if( (szContactName1 != null || szContactPhone1 != null) &&
                        (unit.getFirstContactName() == null || unit.getFirstContactName().trim().length() <= 0) &&
                        (unit.getFirstContactPhone() == null || unit.getFirstContactPhone().trim().length() <=0))
                    {
                        if(szContactName1 != null)
                            unit.setFirstContactName(szContactName1);
                        if(szContactPhone1 != null)
                            unit.setFirstContactPhone(szContactPhone1);
                    }
                    if( (szContactName2 != null || szContactPhone2 != null) &&
                        (unit.getSecondContactName() == null || unit.getSecondContactName().trim().length() <= 0) &&
                        (unit.getSecondContactPhone() == null || unit.getSecondContactPhone().trim().length() <= 0))
                    {
                        if(szContactName2 != null)
                            unit.setSecondContactName(szContactName2);
                        if(szContactPhone2 != null)
                            unit.setSecondContactPhone(szContactPhone2);
                    }
                    unit.save(tzm);
                }
            }
        }
        return unitsAddedList;
    }

    private void processDuplicateAddress(TransactionManager tzm,
                                         DSView2xArchive archive,
                                         Properties properties,
                                         ArrayList unitsAddedList,
                                         DiscoveredUnit du,
                                         DSView2xNode node,
                                         boolean bAllowDefaultNames,
                                         boolean bMergeNames,
                                         boolean bAddConnections) throws SQLException, Exception
    {
        // checkDbForUnitByAddress found this address a moment ago, so a null here aborts the
        // import with an exception.
        Unit unit = Unit.findByIpAddress(tzm, du.getAddress());
        if(unit == null)
        {
            Trace.logError(TRACE_CONTEXT, "Unexpected, unit was in DB, not it cant be found??");
            throw new Exception("Unable to find unit again");
        }

        // Recording the existing unit's oid on the node lets the second pass and the group and
        // rights imports treat it as imported.
        String szDSView3xId = String.valueOf(unit.getOid());
        node.setProperty("DSView3xUnitId", szDSView3xId);

        // An appliance with no discovered connections needs nothing else; its node already holds
        // the id set just above.
        if(du.getConnections() == null)
        {
            return;
        }

        Iterator connIterator = du.getConnections().iterator();
        while(connIterator.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)connIterator.next();
            // A connection either ends at a unit with no further connections, passed with a null
            // second connection, or reaches a switch whose own connections are each paired with it
            // as a two-level path.
            DiscoveredUnit duSwitch = dc.getTargetSideUnit();
            if(duSwitch == null || duSwitch.getConnections() == null || duSwitch.getConnections().size() <= 0)
            {
                // Paths are read again before every call because processConnection may have added
                // paths or units that the next comparison must see.
                List connPaths = ConnectionPathHelper.getApplianceConnectionPaths(tzm, unit);
                processConnection(tzm, properties, unit, unitsAddedList, dc, null, connPaths, bAllowDefaultNames, bMergeNames, bAddConnections);
            }
            else
            {
                Iterator switchConnIterator = duSwitch.getConnections().iterator();
                while(switchConnIterator.hasNext())
                {
                    DiscoveredConnection dcSwitch = (DiscoveredConnection)switchConnIterator.next();
                    List connPaths = ConnectionPathHelper.getApplianceConnectionPaths(tzm, unit);
                    processConnection(tzm, properties, unit, unitsAddedList, dc, dcSwitch, connPaths, bAllowDefaultNames, bMergeNames, bAddConnections);
                }
            }
        }

        saveOffUnitId(du);
    }

    private void processConnection(TransactionManager tzm,
                                   Properties properties,
                                   Unit unit,
                                   ArrayList unitsAddedList,
                                   DiscoveredConnection dc1,
                                   DiscoveredConnection dc2,
                                   List connPaths,
                                   boolean bAllowDefaultNames,
                                   boolean bMergeNames,
                                   boolean bAddConnections) throws Exception
    {
        // Every path is scored. MATCH or PARTIAL_MATCH_NOADD ends the scan, an ADD_TARGET or
        // ADD_SWITCH result replaces the earlier candidate, and ADD_SWITCH_SEGMENT is kept only if
        // neither of those two has been seen.
        int nMatchResults = NO_MATCH;
        ConnectionPath matchingCp = null;
        Iterator connIterator = connPaths.iterator();
        while(connIterator.hasNext())
        {
            ConnectionPath cp = (ConnectionPath)connIterator.next();
            int nNewMatchResults = connectionMatch(tzm, dc1, dc2, cp);

            if(nNewMatchResults == MATCH || nNewMatchResults == PARTIAL_MATCH_NOADD)
            {
                nMatchResults = nNewMatchResults;
                matchingCp = cp;
                break;
            }
            else if(nNewMatchResults == PARTIAL_MATCH_ADD_TARGET ||
                    nNewMatchResults == PARTIAL_MATCH_ADD_SWITCH)
            {
                nMatchResults = nNewMatchResults;
                matchingCp = cp;
            }
            else if(nNewMatchResults == PARTIAL_MATCH_ADD_SWITCH_SEGMENT)
            {
                // Only set this if nothing better has been found
                if(nMatchResults != PARTIAL_MATCH_ADD_TARGET &&
                   nMatchResults != PARTIAL_MATCH_ADD_SWITCH     )
                {
                    nMatchResults = nNewMatchResults;
                    matchingCp = cp;
                }
            }
        }

        // The existing path disagrees in a way that cannot be merged, so the far-end unit is added
        // on its own, with no connection, unless it is a cascade unit.
        if(nMatchResults == PARTIAL_MATCH_NOADD)
        {
            DiscoveredUnit target = null;
            if(dc2 != null)
                target = dc2.getTargetSideUnit();
            else
                target = dc1.getTargetSideUnit();

            if(target != null)
            {
                // Guard against creating two nodes for cascade ports
                if( ! DSView2xUnitHelper.isCascade(target) )
                {
                    DSView2xUnitHelper.addUnit(target,
                                               tzm,
                                               unitsAddedList,
                                               bAllowDefaultNames,
                                               bMergeNames,
                                               true,
                                               true,
                                               true,
                                               false);
                }
            }
        }
        else if((nMatchResults != PARTIAL_MATCH_ADD_TARGET &&
                 nMatchResults != PARTIAL_MATCH_ADD_SWITCH &&
                 nMatchResults != PARTIAL_MATCH_ADD_SWITCH_SEGMENT &&
                 nMatchResults != NO_MATCH) ||
                unit.getMigrationStatus() == 1 )
        {
            if(nMatchResults == MATCH)
            {
                // This is just a double check for valid owner id, if not valid
                // then we will just create an add a new unit.
                String szTargetUnitId = String.valueOf(matchingCp.getTargetSideSegment().getTargetSideUnitId());

                DiscoveredUnit dcTarget = null;
                if(dc2 != null)
                    dcTarget = dc2.getTargetSideUnit();
                else
                    dcTarget = dc1.getTargetSideUnit();

                // The path already exists, so only the far-end unit may be missing; it is added
                // when the discovered unit has no DSView3xUnitId yet.
                if(dcTarget != null)
                {
                    if( ! DSView2xUnitHelper.isCascade(dcTarget) )
                    {
                        // Check to see if the target has a connection with an owner, if not add a new unit
                        String szCurrentValue = dcTarget.getProperty("DSView3xUnitId");
                        if( szCurrentValue == null || szCurrentValue.trim().length() <= 0 )
                        {
                            DSView2xUnitHelper.addUnit(dcTarget,
                                                       tzm,
                                                       unitsAddedList,
                                                       bAllowDefaultNames,
                                                       bMergeNames,
                                                       true,
                                                       true,
                                                       true,
                                                       false);
                        }
                    }
                }
            }
            else if(nMatchResults == NO_MATCH)
            {
                // No path on this appliance port matches, so the first-level connection is added
                // as a new one on the existing unit.
                List conns = new ArrayList();
                conns.add(dc1);
                DSView2xUnitHelper.addConnections(unit,
                                                  conns.iterator(),
                                                  tzm,
                                                  unitsAddedList,
                                                  bAllowDefaultNames,
                                                  bMergeNames,
                                                  true,
                                                  true,
                                                  true,
                                                  bAddConnections);
            }
            else if(nMatchResults == PARTIAL_MATCH_ADD_TARGET)
            {
                // Without a second level, the connection is added under the matched path's
                // user-side segment. With one, it is added from the unit on the far side of that
                // segment, under the target-side segment.
                if(dc2 == null)
                {
                    DSView2xUnitHelper.addConnections(unit,
                                                      dc1,
                                                      tzm,
                                                      matchingCp.getUserSideSegment(),
                                                      unitsAddedList,
                                                      bAllowDefaultNames,
                                                      bMergeNames,
                                                      true,
                                                      true,
                                                      true,
                                                      bAddConnections);
                }
                else
                {
                    DSView2xUnitHelper.addConnections(matchingCp.getUserSideSegment().getTargetSideUnit(tzm),
                                                      dc2,
                                                      tzm,
                                                      matchingCp.getTargetSideSegment(),
                                                      unitsAddedList,
                                                      bAllowDefaultNames,
                                                      bMergeNames,
                                                      true,
                                                      true,
                                                      true,
                                                      bAddConnections);
                }
            }
            else if(nMatchResults == PARTIAL_MATCH_ADD_SWITCH)
            {
                // The path reaches the port directly while a switch was discovered there, so the
                // first-level connection is added under the user-side segment.
                DSView2xUnitHelper.addConnections(unit,
                                                  dc1,
                                                  tzm,
                                                  matchingCp.getUserSideSegment(),
                                                  unitsAddedList,
                                                  bAllowDefaultNames,
                                                  bMergeNames,
                                                  true,
                                                  true,
                                                  true,
                                                  bAddConnections);
            }
            else if(nMatchResults == PARTIAL_MATCH_ADD_SWITCH_SEGMENT)
            {
                // The cascade port differs, so only the far-end unit is added; unlike the other
                // branches, no cascade check is made here.
                DiscoveredUnit target = null;
                if(dc2 != null)
                    target = dc2.getTargetSideUnit();
                else
                    target = dc1.getTargetSideUnit();

                if(target == null)
                    return;

                DSView2xUnitHelper.addUnit(target,
                                           tzm,
                                           unitsAddedList,
                                           bAllowDefaultNames,
                                           bMergeNames,
                                           true,
                                           true,
                                           true,
                                           false);
            }
        }
        else
        {
            // The final fallback adds only the far-end unit, without a connection, and skips
            // cascade units to avoid duplicate nodes.
            DiscoveredUnit target = null;
            if(dc2 != null)
                target = dc2.getTargetSideUnit();
            else
                target = dc1.getTargetSideUnit();

            if(target != null && ! DSView2xUnitHelper.isCascade(target))
            {
                DSView2xUnitHelper.addUnit(target,
                                           tzm,
                                           unitsAddedList,
                                           bAllowDefaultNames,
                                           bMergeNames,
                                           true,
                                           true,
                                           true,
                                           false);
            }
        }
    }

    /**
     * Compares structure only: the appliance port, the segment type against the connection type,
     * and for two-level paths the cascade port. The unit ids on the path are used only to decide
     * whether a target must be added.
     */
    private int connectionMatch(TransactionManager tzm,
                                DiscoveredConnection dc1,
                                DiscoveredConnection dc2,
                                ConnectionPath connPath)
    {
        // We will base this on structure not ids
        // Also we will use ports not channels for now
        if( connPath.getUserPort() != dc1.getUserSidePort() )
            return NO_MATCH;

        // The segment type must agree with the discovered connection type
        switch(connPath.getUserSideSegment().getType())
        {
            case 1:
                if(dc1.getConnectionType() != 1 )
                {
                    if( dc1.getConnectionType() == 4)
                        return NO_MATCH;
                    else
                        return PARTIAL_MATCH_NOADD;
                }
                break;
            case 2:
                if( dc1.getConnectionType() != 2 )
                {
                    // A type 4 connection is accepted on a type 2 segment only when the path has
                    // no cascade port and its user-side segment has no owner, id -1; otherwise the
                    // result is PARTIAL_MATCH_NOADD.
                    if( dc1.getConnectionType() != 4 ||
                        connPath.getCascadePort() != 0 ||
                        connPath.getUserSideSegment().getTargetSideUnitId() != -1)
                    {
                        return PARTIAL_MATCH_NOADD;
                    }
                }
                break;
            case 3:
                if( dc1.getConnectionType() != 3 )
                    return PARTIAL_MATCH_NOADD;
                break;
            case 4:
                if( dc1.getConnectionType() != 4 )
                {
                    if( dc1.getConnectionType() == 1 )
                        return NO_MATCH;
                    else
                        return PARTIAL_MATCH_NOADD;
                }
                break;
            default:
                return PARTIAL_MATCH_NOADD;
        }

        // Match found at switch level
        if( connPath.getCascadePort() == 0 && dc2 == null )
        {
            if( connPath.getUserSideSegment().getTargetSideUnitId() == -1 )
                return PARTIAL_MATCH_ADD_TARGET;  // No owner, add the target
            else
                return MATCH;   // Owner id
        }
        else if( connPath.getCascadePort() != 0 )
        {
            // There is a cascade port, if dc2 does not exist then
            // nothing is added
            if( dc2 == null )
            {
                return PARTIAL_MATCH_NOADD;
            }
            else
            {
                // Example: a path with cascade port 5 and a second-level connection on port 5
                // gives MATCH, or ADD_TARGET if the target-side owner is -1; the same path with a
                // connection on port 6 gives ADD_SWITCH_SEGMENT.
                if( connPath.getCascadePort() == dc2.getUserSidePort() )
                {
                    if( connPath.getTargetSideSegment().getTargetSideUnitId() == -1 )
                    {
                        return PARTIAL_MATCH_ADD_TARGET;  // No owner, add the cascade target
                    }
                    else
                    {
                        return MATCH;  // Check for owner, add if none
                    }
                }
                else
                    return PARTIAL_MATCH_ADD_SWITCH_SEGMENT;
            }
        }
        else // No cascade port on the path but a switch connection was discovered
            return PARTIAL_MATCH_ADD_SWITCH;
    }

    /**
     * Walks the discovered unit and, recursively, the units at the target side of its connections,
     * copying DSView3xUnitId onto the node with the same internal id; a unit missing either id
     * ends that branch of the walk.
     */
    private void saveOffUnitId(DiscoveredUnit du)
    {
        if(du == null )
            return;

        // First save off the unit id with the network connection
        String szDSView2xId = du.getProperty("DSView2xInternalId");
        String szDSView3xId = du.getProperty("DSView3xUnitId");

        if( szDSView2xId == null || szDSView3xId == null )
            return;

        // The internal id must parse as a long, or NumberFormatException stops the import.
        long lDSView2xId = Long.parseLong(szDSView2xId);
        DSView2xNode node = findNodeById(lDSView2xId);
        node.setProperty("DSView3xUnitId", szDSView3xId);

        if( du.getConnections() != null )
        {
            Iterator connIterator = du.getConnections().iterator();
            while(connIterator.hasNext())
            {
                DiscoveredConnection dc = (DiscoveredConnection)connIterator.next();
                saveOffUnitId(dc.getTargetSideUnit());
            }
        }
    }

    public List importUnitGroups(TransactionManager tzm,
                                 DSView2xArchive archive,
                                 Properties properties) throws SQLException,
                                                               ExceptionRequestFailed
    {
        ArrayList groupsAddedList = new ArrayList();

        Map unitGroupMap = new HashMap();
        UserGroup dsviewAdminUserGroup = null;
        UserGroup appAdminUserGroup = null;
        // The built-in admin groups are found by role name within the thread user's active domain
        // and passed on to getUnitGroup.
        List builtInUserGroups = UserGroup.findAllByDomainAndType(tzm, User.getThreadUser().getActiveDomain(), 1);
        Iterator iter = builtInUserGroups.iterator();
        while ( iter.hasNext() )
        {
            UserGroup userGroup = (UserGroup) iter.next();
            if ( userGroup.getRole().equals( "usergroups.built-in.dsview.admin" ) )
                dsviewAdminUserGroup = userGroup;
            else if ( userGroup.getRole().equals( "usergroups.built-in.appliance.admin" ) )
                appAdminUserGroup = userGroup;
        }

        Iterator nodeIterator = archive.getNodeIterator();
        while(nodeIterator.hasNext())
        {
            Map.Entry nodeEntry = (Map.Entry) nodeIterator.next();

            DSView2xNode node = (DSView2xNode)nodeEntry.getValue();

            // Nodes that importAppliances did not add or match have no unit id and get no group.
            if( node.getProperty("DSView3xUnitId", null) == null )
            {
                Trace.logInfo(TRACE_CONTEXT, "Node Not Added: " + node.getName());
                continue;
            }

            int nNodeUnitType = node.getUnitType();
            // Nodes for which isKvmSwitch or isSpc is true are left out of the unit groups.
            if( DSView2xNode.isKvmSwitch(nNodeUnitType) ||
                DSView2xNode.isSpc(nNodeUnitType)         )
            {
                Trace.logInfo(TRACE_CONTEXT, "Node (Switch) Not Added: " + node.getName());
                continue;
            }

            long lUnitOid = Long.parseLong(node.getProperty("DSView3xUnitId"));

            // createGroupName gives a slash-separated path such as A/B; nodes for which it returns
            // null are left out of any group.
            String szGroupName = node.createGroupName();
            if(szGroupName == null)
                continue;

            // unitGroupMap is shared across every node in this call, so a group path is resolved
            // or created only once per import.
            DSView2xUnitGroup unitGroup2x = getUnitGroup(tzm, groupsAddedList, unitGroupMap, szGroupName, dsviewAdminUserGroup, appAdminUserGroup);
            if(unitGroup2x == null)
                continue;
            long lGroupOid = Long.parseLong(unitGroup2x.getProperty("DSView3xId", String.valueOf(-1)));

            // One mapping row per unit and group; a missing DSView3xId on the group gives group id
            // -1.
            UnitGroupMapping unitGroupMapping = GlobalInjectService.getService(UnitGroupMapping.class);
            unitGroupMapping.setUnitId(lUnitOid);
            unitGroupMapping.setUnitGroupId(lGroupOid);
            unitGroupMapping.save(tzm);
        }
        return groupsAddedList;
    }

    /**
     * Returns the group for a full slash path, creating missing levels from the top down, and
     * caches each result in unitGroupMap under its full path.
     */
    private DSView2xUnitGroup getUnitGroup(TransactionManager tzm,
                                           ArrayList groupsAddedList,
                                           Map unitGroupMap,
                                           String szFullGroupName,
                                           UserGroup dsviewAdminUserGroup,
                                           UserGroup appAdminUserGroup) throws SQLException, ExceptionRequestFailed
    {
        DSView2xUnitGroup unitGroup2x = null;

        // If the group already exists then we will just use
        // what ever was added.
        unitGroup2x = (DSView2xUnitGroup)unitGroupMap.get(szFullGroupName);
        if(unitGroup2x != null )
            return unitGroup2x;

        // Get the top level root
        UnitGroup globalRoot = UnitGroup.getGlobalRoot(tzm, User.getThreadUser().getActiveDomain());
        UnitGroup unassigned = UnitGroup.getUnassigned(tzm, User.getThreadUser().getActiveDomain());

        // Check for top level
        UnitGroup parentUg = globalRoot;

        // Example: A/B/C splits at the last slash into parent A/B and name C, and the recursion
        // resolves A under the global root first, then B under A.
        int nSeperator = szFullGroupName.lastIndexOf("/");
        String szParentGroup = null;
        String szCurGroupName = szFullGroupName;
        // This is a top level group
        if( nSeperator == -1 )
        {
            parentUg = globalRoot;
        }
        else
        {
            szParentGroup = szFullGroupName.substring(0, nSeperator);
            szCurGroupName = szFullGroupName.substring(nSeperator + 1);

            DSView2xUnitGroup parentUnitGroup2x = getUnitGroup(tzm, groupsAddedList, unitGroupMap, szParentGroup, dsviewAdminUserGroup, appAdminUserGroup);
            if(parentUnitGroup2x != null)
            {
                long lParentId = Long.parseLong(parentUnitGroup2x.getProperty("DSView3xId", String.valueOf(-1)));
                // If the parent cannot be resolved, parentUg stays the global root, so the group
                // is created at top level.
                parentUg = UnitGroup.find(tzm, lParentId);
            }
        }

        // Now that we have a parent unit group we need to lookup the children
        // of the unit group to see if the unit group already exists
        // Then we will compare the names
        List lGroupChildren = parentUg.getUnitGroups(tzm);
        UnitGroup match = null;
        Iterator iter = lGroupChildren.iterator();
        while( iter.hasNext() )
        {
            UnitGroup child = (UnitGroup)iter.next();
            if(child.getName().compareToIgnoreCase(szCurGroupName) == 0 )
            {
                match = child;
                break;
            }
        }

        // A name that matches the unassigned group is never reused; a new group is created
        // instead.
        if( match != null && match.getOid() != unassigned.getOid() )
        {
            Trace.logInfo(TRACE_CONTEXT, "Using existing Group[" + szCurGroupName + "]");
            unitGroup2x = new DSView2xUnitGroup();
            unitGroup2x.setProperty("FullName", szFullGroupName );
            unitGroup2x.setProperty("NameUsed", szCurGroupName);
            unitGroup2x.setProperty("DSView3xId", String.valueOf(match.getOid()));
            unitGroupMap.put(szFullGroupName, unitGroup2x);
        }

        if( unitGroup2x == null )
        {
            Trace.logInfo(TRACE_CONTEXT, "Creating Group[" + szCurGroupName + "] length=" + szCurGroupName.length());

            UnitGroup unitGroup = GlobalInjectService.getService(UnitGroup.class);
            unitGroup.setName(szCurGroupName);
            // match is non-null here only when the name collided with the unassigned group, so the
            // name is mangled to a 64 character limit to tell the two apart.
            if ( match != null )
                unitGroup.setName(DbConsistency.mangleName(szCurGroupName, 64));
            unitGroup.setDomain(User.getThreadUser().getActiveDomain());
            unitGroup.save(tzm);

            // The new group is placed under its parent by a UnitGroupMapping whose unit id is the
            // group's own oid.
            UnitGroupMapping unitGroupMapping = GlobalInjectService.getService(UnitGroupMapping.class);
            unitGroupMapping.setUnitId(unitGroup.getOid());
            unitGroupMapping.setUnitGroupId(parentUg.getOid());
            unitGroupMapping.save(tzm);

            unitGroup2x = new DSView2xUnitGroup();
            unitGroup2x.setProperty("FullName", szFullGroupName );
            unitGroup2x.setProperty("NameUsed", szCurGroupName);
            unitGroup2x.setProperty("DSView3xId", String.valueOf(unitGroup.getOid()));
            unitGroupMap.put(szFullGroupName, unitGroup2x);
            // Only newly created groups are reported; groups reused from the database or from the
            // cache are not.
            groupsAddedList.add(unitGroup);

            // A new group created under the global root gets the rights of the
            // unassigned group when there are no rights on the global root.
            if(parentUg.equals(globalRoot))
            {
                AuthorizerHelper.setRightsOfUnassigned(globalRoot, unassigned, unitGroup);
            }
        }
                                                                
        return unitGroup2x;
    }

    public List importAccessRights(TransactionManager tzm,
                                   DSView2xArchive archive,
                                   Properties properties) throws SQLException,
                                                                 ExceptionRequestFailed
    {
        // Each user needs a DSView3xId property, set elsewhere, to receive rights; roles 1 and 3
        // are skipped by the check below.
        List userList = archive.getUsers();
        long lDomainId = User.getThreadUser().getActiveDomainId();

        AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(lDomainId);

        Iterator userIterator = userList.iterator();
        while(userIterator.hasNext())
        {
            DSView2xUser user = (DSView2xUser)userIterator.next();

            // Rights are not added for users/groups with role 1 or 3
            // or for users/groups that were not added to DSView 3.x
            int nUserRole = user.determineDSView3xUserRole(archive);
            if(    nUserRole == 3
                || nUserRole == 1
                || user.getProperty("DSView3xId", null) == null )
                continue;

            Long lUserOid = new Long(user.getProperty("DSView3xId"));

            // Rights are written through the authorization group that belongs to the user or group
            // oid; users without one are logged and skipped.
            AuthorizationGroup ag = AuthorizerHelper.getAuthorizationGroup(tzm, lUserOid);
            if(ag == null)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to get authorization group for " + lUserOid);
                continue;
            }
            // We should be able to set all the rights on the group before moving to the next group
            AuthorizationGroup[] authGroups = { ag };

            // Lets deal with admin access first
            List unitList = user.getAdminAccessUnits();
            Iterator unitIterator = unitList.iterator();
            while(unitIterator.hasNext())
            {
                DSView2xNode node = (DSView2xNode)unitIterator.next();

                // This happens if the target unit is no longer associated with a valid owner.
                if(node.getProperty("DSView3xUnitId", null) == null)
                    continue;

                long lUnitOid = Long.parseLong(node.getProperty("DSView3xUnitId"));
                Unit unit = Unit.find(tzm, lUnitOid);
                if( unit == null )
                {
                    Trace.logError(TRACE_CONTEXT, "Unable to find unit " + lUnitOid );
                    continue;
                }

                Trace.logInfo(TRACE_CONTEXT, "Adding Admin Rights for user/group[" + user.getProperty("UserName", "") + "] of unit[" + unit.getName() + "]");
                // Starting from the rights already stored means existing allow flags are kept;
                // only supported rights are switched on.
                Rights rights = ai.getRights(authGroups, unit);
                // Turn on each right that is supported by the unit
                updateAccessRights(rights, 0, unit);
                updateAccessRights(rights, 1, unit);
                updateAccessRights(rights, 2, unit);
                updateAccessRights(rights, 3, unit);
                updateAccessRights(rights, 4, unit);
                updateAccessRights(rights, 5, unit);
                updateAccessRights(rights, 6, unit);
                updateAccessRights(rights, 7, unit);
                updateAccessRights(rights, 8, unit);

                ai.setRights(ag, unit, rights);
            }

            // User access rights
            unitList = user.getUserAccessUnits();
            Iterator userUnitIterator = unitList.iterator();
            while(userUnitIterator.hasNext())
            {
                DSView2xNode node = (DSView2xNode)userUnitIterator.next();

                // This happens if the target unit is no longer associated with a valid owner.
                if(node.getProperty("DSView3xUnitId", null) == null)
                    continue;

                long lUnitOid = Long.parseLong(node.getProperty("DSView3xUnitId"));
                Unit unit = Unit.find(tzm, lUnitOid);
                if( unit == null )
                {
                    Trace.logError(TRACE_CONTEXT, "Unable to find unit " + lUnitOid );
                    continue;
                }

                Trace.logInfo(TRACE_CONTEXT, "Adding User Rights for user/group[" + ag.getOid() + "][" + user.getProperty("UserName", "") + "] of unit[" + unit.getName() + "]");
                Rights rights = ai.getRights(authGroups, unit);

                // Turn on each right that is supported by the unit
                updateAccessRights(rights, 0, unit);
                updateAccessRights(rights, 5, unit);
                ai.setRights(ag, unit, rights);
            }
        }
        // Rights are written straight through the authorizer, so the returned list is always
        // empty.
        return new ArrayList();
    }

    // Internal function to set rights
    private void updateAccessRights(Rights rights, int nRight, Unit unit)
    {
        // Only rights that are valid for this appliance type
        if( isRightValidForUnit(nRight, unit) )
            rights.setAllowFlag(nRight, true);
    }

    // Only allow rights that are valid for this appliance type
    private boolean isRightValidForUnit(int nRight, Unit unit)
    {
        // A unit with no Nmm or no Rights feature supports no rights, so no flag is set for it.
        Nmm nmm = unit.getNmm();
        if( nmm == null )
            return false;
          
        RightsFeatureInterface rfi = (RightsFeatureInterface)nmm.getFeatureInterface("Rights");
        if(rfi == null) 
            return false;

        // A type that is not numeric is passed as -1, and the Rights feature decides what that
        // means.
        int nUnitType = -1;
        try
        {
            nUnitType = Integer.parseInt(unit.getType());
        }
        catch(NumberFormatException nfe) { }

        return rfi.isRightSupported(nRight, nUnitType);
    }

    private void incrementCounter(String szCounter)
    {
        // The first call for a counter stores 1; each later call replaces the Integer with one
        // that is a single step higher.
        Integer counter = (Integer)m_Counters.get(szCounter);
        if(counter == null)
        {
            counter = new Integer(0);
        }

        counter = new Integer(counter.intValue() + 1);

        m_Counters.put(szCounter, counter);
    }

    private void loadDSAuthIni(ZipFile zipArchive) throws Exception
    {
        ZipEntry zipEntry = zipArchive.getEntry(DSAUTH_INI_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + DSAUTH_INI_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        // The ini entry is parsed by DSView2xParameters, which getParameters exposes.
        m_Parameters.loadProperties(zipArchive.getInputStream(zipEntry));
    }

    private void loadHostingComputerInfo(ZipFile zipArchive) throws Exception
    {
        ZipEntry zipEntry = zipArchive.getEntry(MIGRATION_PROPS_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + MIGRATION_PROPS_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        // Fills the computer properties, including the Domain Name used for LDAP user matching.
        m_dsv2xComputer.loadProperties(zipArchive.getInputStream(zipEntry));
    }

    private void loadDSAuthCert(ZipFile zipArchive) throws Exception
    {
        ZipEntry zipEntry = zipArchive.getEntry(DSAUTH_CERT_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + DSAUTH_CERT_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The whole entry is copied in 4 KB chunks so its size need not be known in advance; the
        // bytes are kept raw and base64-encoded only when stored in Settings.
        byte[] buff = new byte[4096];
        InputStream is = zipArchive.getInputStream(zipEntry);
        int nBytes;
        while((nBytes = is.read(buff)) != -1)
        {
            baos.write(buff, 0, nBytes);
        }

        m_abyKeyStore = baos.toByteArray();
    }

    private void loadAddressDat(ZipFile zipArchive) throws Exception
    {
        ZipEntry zipEntry = zipArchive.getEntry(ADDRESS_DAT_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + ADDRESS_DAT_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        m_AddressDatProperties = new IniProperties();
        m_AddressDatProperties.load(zipArchive.getInputStream(zipEntry));

        // An archive with no Addresses section is accepted; only a log line is written.
        Properties addressProperties = m_AddressDatProperties.getProperties("Addresses");
        if(addressProperties == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "No addresses found in Archive [" + ADDRESS_DAT_ENTRY_ID + "]");
            return;
        }

        Enumeration e = addressProperties.propertyNames();
        while(e.hasMoreElements())
        {
            // Each key is a full node path, matched ignoring case through findNode, and its value
            // is stored as the node's UnitAddress.
            String szNodeName = (String)e.nextElement();
            String szIpAddress = (String)addressProperties.get(szNodeName);
            incrementCounter(ADDRESS_COUNTER);

            DSView2xNode node = findNode(szNodeName);
            if(node == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "Unable to find node for ip address[" + szNodeName + "]");
                incrementCounter(NOT_FOUND_ADDRESS_COUNTER);
            }
            else
                node.setProperty("UnitAddress", szIpAddress);
        }
    }

    private void loadLinksDat(ZipFile zipArchive) throws Exception
    {
        ZipEntry zipEntry = zipArchive.getEntry(LINKS_DAT_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + LINKS_DAT_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        m_LinksDatProperties = new IniProperties();
        m_LinksDatProperties.load(zipArchive.getInputStream(zipEntry));

        // Link records are optional; a missing section leaves all nodes unlinked.
        Properties links = m_LinksDatProperties.getProperties("Links");
        if(links != null)
        {
            Iterator linksIter = links.entrySet().iterator();
            while(linksIter.hasNext())
            {
                Map.Entry propEntry = (Map.Entry)linksIter.next();
                String szKey = (String)propEntry.getKey();
                String szValue = (String)propEntry.getValue();

                incrementCounter(LINK_RECORD_COUNTER);

                Trace.logInfo(TRACE_CONTEXT, "[" + szKey + "]=[" + szValue + "]");

                // Keys and values hold node ids rather than paths; createName rebuilds the path
                // that loadPermissionTxt stored as FullName.
                String szSourceName = createName(szKey);
                Trace.logInfo(TRACE_CONTEXT, "Source [" + szSourceName + "]");
                DSView2xNode sourceNode = findNode(szSourceName);
                if(sourceNode == null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Unable to find node for link");
                    incrementCounter(SOURCE_NOT_FOUND_LINK_COUNTER);
                }
                else
                {
                    // There may be more than one node
                    String [] aszTargetName = szValue.split("::");
                    for(int nCnt = 0; nCnt < aszTargetName.length; ++nCnt)
                    {
                        
                        String szTargetName = createName(aszTargetName[nCnt]);
                        Trace.logInfo(TRACE_CONTEXT, "Target [" + szTargetName + "]");
                        DSView2xNode targetNode = findNode(szTargetName);
                        if(targetNode == null)
                        {
                            Trace.logInfo(TRACE_CONTEXT, "Unable to find node for link");
                            incrementCounter(TARGET_NOT_FOUND_LINK_COUNTER);
                        }
                        else
                            sourceNode.addLink(targetNode);
                    }
                }
            }
        }

        // The COMMAND section uses the same id format; its value becomes the node's command, which
        // importAppliances later uses for generic command and web appliances.
        links = m_LinksDatProperties.getProperties("COMMAND");
        if(links != null)
        {
            Iterator linksIter = links.entrySet().iterator();
            while(linksIter.hasNext())
            {
                Map.Entry propEntry = (Map.Entry)linksIter.next();
                String szKey = (String)propEntry.getKey();
                String szValue = (String)propEntry.getValue();

                incrementCounter(CMD_RECORD_COUNTER);

                Trace.logInfo(TRACE_CONTEXT, "[" + szKey + "]=[" + szValue + "]");

                String szSourceName = createName(szKey);
                Trace.logInfo(TRACE_CONTEXT, "Source [" + szSourceName + "]");
                DSView2xNode sourceNode = findNode(szSourceName);
                if(sourceNode == null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Unable to find node for command");
                    incrementCounter(NODE_NOT_FOUND_CMD_RECORD_COUNTER);
                }
                else
                {
                    sourceNode.setCommand(szValue);
                }
            }
        }

    }

    /**
     * Converts a five-field id into the node's full path. The base name, short name, type id and
     * ordinal are used and the fourth field is ignored. A wrong field count, an unknown type id or
     * an ordinal longer than three digits throws.
     */
    private String createName(String szPhillyNodeId) throws Exception
    {
        String szNodeName = null;
        StringTokenizer st = new StringTokenizer(szPhillyNodeId, "|");
        // StringTokenizer skips empty fields, so a|b||c|d counts as four tokens and is rejected.
        if(st.countTokens() != 5)
        {
            Trace.logError(TRACE_CONTEXT, "Invalid philly node id [" + szPhillyNodeId + "]");
            throw new Exception("Invalid philly node id");
        }

        String szBaseName = st.nextToken();
        String szShortName = st.nextToken();
        String szNodeTypeId = st.nextToken();
        st.nextToken(); // Not used
        String szOrdinal = st.nextToken();


        DSView2xNodeType nodeType = (DSView2xNodeType)m_NodeTypeMap.get(szNodeTypeId);
        if(nodeType == null)
        {
            Trace.logError(TRACE_CONTEXT, "Invalid Node Type Id [" + szNodeTypeId + "]");
            throw new Exception("Invalid Node Type Id");
        }

        // Pad the ordinal with leading zeros to three digits
        switch(szOrdinal.length())
        {
            case 1: szOrdinal = "00" + szOrdinal; break;
            case 2: szOrdinal = "0" + szOrdinal; break;
            case 3: break;
            default:
                Trace.logError(TRACE_CONTEXT, "Invalid Ordinal [" + szOrdinal + "]");
                throw new Exception("Invalid Ordinal");
        }

        // Example: Root|Srv|8|x|7 becomes Root\007.Srv.!Cps800, since type id 8 has the text
        // Cps800 and ordinal 7 is padded to three digits.
        szNodeName = szBaseName + "\\" + szOrdinal + "." + szShortName + ".!" + nodeType.m_szTypeText;

        return szNodeName;
    }

    private void loadNtDomains(ZipFile zipArchive) throws Exception
    {
        ZipEntry zipEntry = zipArchive.getEntry(MIGRATION_AUTH_SVCS_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + MIGRATION_AUTH_SVCS_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        // The stream form exists so the line parsing can be driven from any input, not only a zip
        // entry.
        loadNtDomains(zipArchive.getInputStream(zipEntry));
    }

    private void loadNtDomains(InputStream is) throws Exception
    {
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(is));

        String szLine = null;
        while((szLine = buffReader.readLine()) != null)
        {
            szLine = szLine.trim();

            // Skip over blank lines
            if(szLine.length() <= 0 )
                continue;

            // Format of line
            // "AuthName","type","fqdn"
            // fqdn may be empty string

            String [] aszTokens = szLine.split("\",\"");
            // Lines are split on the quote-comma-quote between fields; anything other than three
            // fields aborts the load.
            if( aszTokens.length != 3 )
                throw new Exception("Invalid format in file[" + MIGRATION_AUTH_SVCS_ENTRY_ID + "]");

            String szDomain = trimQuotes(aszTokens[0]);
            String szType = trimQuotes(aszTokens[1]);
            String szFQDN = trimQuotes(aszTokens[2]);

            // If we already have the domain then
            // dont add it again
            if(m_NtDomainMap.get(szDomain) != null)
                continue;

            // Ignore unknown domain types
            if(!szType.equalsIgnoreCase("NT") && !szType.equalsIgnoreCase("AD"))
            {
                Trace.logInfo(TRACE_CONTEXT, "Ignoring unknown domain type=" + 
                        szType + " found in " +
                        "[" + MIGRATION_AUTH_SVCS_ENTRY_ID + "]" + " for domain="+
                        szDomain);
                continue;
            }

            DSView2xNtDomain ntDomain = new DSView2xNtDomain();
            ntDomain.setProperty("DomainName", szDomain);
            // The fully qualified name from the third field is kept as AdDomainName and may be
            // empty.
            ntDomain.setProperty("AdDomainName", szFQDN);

            m_NtDomains.add(ntDomain);
            m_NtDomainMap.put(ntDomain.getProperty("DomainName"), ntDomain);
        }

        // If we have local to the host computer internal users
        // then we need to add a buildtin(local to computer) domain manually
        // since it is not a part of the authentication services data we were given.
        Iterator userIterator = m_UserMap.entrySet().iterator();
        // The loop stops at the first internal user or group, so at most one BUILTIN domain is
        // added here.
        while(userIterator.hasNext())
        {
            Map.Entry userEntry = (Map.Entry) userIterator.next();

            DSView2xUser user = (DSView2xUser)userEntry.getValue();
            String szUserType = user.getProperty("UserType");
            // We need to add the built in domain
            if( szUserType != null &&
                (szUserType.equalsIgnoreCase("InternalUser") ||
                 szUserType.equalsIgnoreCase("InternalGroup")  ) )
            {
                // Builtin is the only valid internal domain
                DSView2xNtDomain ntDomain = new DSView2xNtDomain();
                ntDomain.setProperty("DomainName", "BUILTIN");
                m_NtDomains.add(ntDomain);
                m_NtDomainMap.put(ntDomain.getProperty("DomainName"), ntDomain);
                break;
            }
        }
    }

    private void loadTokenDat(ZipFile zipArchive) throws Exception
    {
        ZipEntry zipEntry = zipArchive.getEntry(TOKEN_DAT_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + TOKEN_DAT_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        // Lines have the form property=value; the value may itself contain = signs, since only the
        // first one separates.
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(zipArchive.getInputStream(zipEntry)));

        String szLine = null;
        while((szLine = buffReader.readLine()) != null)
        {
            szLine = szLine.trim();

            // Skip over blank lines
            if(szLine.length() <= 0 )
                continue;

            // Format of line
            // property=value

            int nSepIndex = szLine.indexOf('=');
            // A line with no = aborts the load with an IOException.
            if(nSepIndex <= -1)
                throw new IOException("Missing Separator");

            // Only the whole line is trimmed, so for the line Session = x the key is "Session "
            // and the value " x"; a line ending in = stores an empty value.
            String szProperty = szLine.substring(0, nSepIndex);
            String szValue = "";
            if(nSepIndex < szLine.length() - 1)
                szValue = szLine.substring(nSepIndex + 1);
            m_Token.setProperty(szProperty, szValue);
        }
    }

    //
    // This function will process lines from permissions.txt one at a time.
    // Lines with three fields are node records, lines with two fields are
    // user permissions.  The permission lines that follow a node record are
    // collected and given to that node when the next node record or the end
    // of the file is reached.
    //
    private void loadPermissionTxt(ZipFile zipArchive) throws Exception
    {
        // m_Topology is null when this runs from loadFile, so the first node record becomes the
        // root.
        DSView2xNode curNode = m_Topology;
        Properties permissions = new Properties();

        ZipEntry zipEntry = zipArchive.getEntry(DSPERM_TXT_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + DSPERM_TXT_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        BufferedReader buffReader = new BufferedReader(new InputStreamReader(zipArchive.getInputStream(zipEntry)));

        String szLine = null;
        // Set by each node record and cleared by the first permission line after it. The
        // permission set is emptied only then, so a node record with no permission lines of its
        // own receives the same set as the node before it.
        boolean bNewNode = false;
        while((szLine = buffReader.readLine()) != null)
        {
            szLine = szLine.trim();

            // Skip over blank lines
            if(szLine.length() <= 0 )
                continue;

            // Format of line
            // "nodetype","treelevel","nodename"
            // nodetype and treelevel are integers
            // nodename can contain legal printable characters
            // if the count of strings is 2 then its a permission line
            // if the count is 3 then its a node line

            String [] aszTokens = szLine.split("\",\"");
            // Every user named on a permission line is created here, even one that later gets no
            // node, so the user map lists all names in the file.
            if( aszTokens.length == 2 )
            {
                String szUserName = trimQuotes(aszTokens[0]);
                String szAdminPrivileges = trimQuotes(aszTokens[1]);

                // Add the user to the map if it is not there yet
                DSView2xUser user = (DSView2xUser)m_UserMap.get(szUserName);
                if(user == null)
                {
                    user = new DSView2xUser(szUserName);
                    m_UserMap.put(szUserName, user);
                }

                if(bNewNode)
                {
                    bNewNode = false;
                    permissions.clear();
                }

                // Store the data but do not give the permissions to the node yet.
                permissions.put(szUserName, szAdminPrivileges);
            }
            else if( aszTokens.length == 3 )
            {
                // The permissions collected since the previous node record belong to that node and
                // are handed to it before the new node takes over.
                if( curNode != null )
                {
                    // Before processing the new node we need to add the permissions
                    // found above for the previous node.
                    addPermissions(curNode, permissions);
                }

                // process the node
                bNewNode = true;
                String szNodeType = trimQuotes(aszTokens[0]);
                String szTreeLevel = trimQuotes(aszTokens[1]);
                String szNodeName = trimQuotes(aszTokens[2]);

                // The node type comes from the UnitType property when set, else from the node
                // name, lowercased for the text map; an unknown text leaves the type null, and
                // importAppliances skips such nodes.
                DSView2xNode newNode = new DSView2xNode(szNodeName, szNodeType, szTreeLevel);

                // Look up the node type by the UnitType property, falling back to the node name
                DSView2xNodeType nodeType = (DSView2xNodeType)m_NodeTypeTextMap.get(newNode.getProperty("UnitType", szNodeName).toLowerCase());
                newNode.setNodeType(nodeType);
                
                // If there is no current node then this one becomes the
                // root and we remember the local name           
                if(curNode == null)
                {
                    newNode.setProperty("FullName", szNodeName);
                    curNode = newNode;
                    m_Topology = curNode;

                }
                else
                {
                    // The level difference decides placement: 0 makes a sibling, 1 a child, more
                    // than 1 is rejected, and a negative value climbs the tree.
                    int nDiff = levelCompare(szTreeLevel, curNode.getProperty("Level"));
                    if(nDiff == 0)
                    {
                        // Assumes we should go up one
                        curNode = curNode.getParent(); 
                        if(curNode == null)
                        {
                            Trace.logError(TRACE_CONTEXT, "Unsupported record entry [" + szLine + "]");
                            throw new Exception("Unsupported record entry - No parent found");
                        }

                        newNode.setProperty("FullName", curNode.getProperty("FullName") + "\\" + szNodeName);
                        newNode.setParent(curNode);
                        curNode.addChild(newNode);
                    }
                    else if(nDiff == 1)  // This is a child
                    {
                        newNode.setProperty("FullName", curNode.getProperty("FullName") + "\\" + szNodeName);
                        newNode.setParent(curNode);
                        curNode.addChild(newNode);
                    }
                    else if(nDiff > 1)
                    {
                        Trace.logError(TRACE_CONTEXT, "Unsupported record entry [" + szLine + "]");
                        throw new Exception("Unsupported record entry - Too many level differences");
                    }
                    else // Diff < 1
                    {
                        // The loop climbs 1 - nDiff times. Example: with the current node at level
                        // 4 and a new record at level 2, nDiff is -2, so it climbs three times to
                        // the level 1 node and attaches the new node as its child.
                        for(int nUp = nDiff; nUp < 1; ++nUp)
                        {
                            curNode = curNode.getParent();
                            if(curNode == null)
                            {
                                Trace.logError(TRACE_CONTEXT, "Unsupported record entry [" + szLine + "]");
                                throw new Exception("Unsupported record entry - No parent found");
                            }
                        }
                                                
                        newNode.setProperty("FullName", curNode.getProperty("FullName") + "\\" + szNodeName);
                        newNode.setParent(curNode);
                        curNode.addChild(newNode);
                    }

                }
                // The new node becomes current, and addNode registers it in both maps, so later
                // records and later loaders can find it.
                curNode = newNode;
                addNode(newNode);
            }
            else
            {
                Trace.logError(TRACE_CONTEXT, "Unsupported record entry [" + szLine + "]");
                throw new Exception("Unsupported record entry");
            }
        }

        // The final node gets the permissions collected after it, since no later node record
        // triggers that hand-off.
        if(curNode != null)
            addPermissions(curNode, permissions);
    }

    // Gives each known user in the permissions its privileges for the node
    private void addPermissions(DSView2xNode node, Properties permissions)
    {
        // Permissions are looked up by exact user name; every name here was added to the map when
        // its line was read.
        Enumeration e = permissions.propertyNames();
        while(e.hasMoreElements())
        {
            String szUserName = (String)e.nextElement();
            String szAdminPrivileges = (String)permissions.get(szUserName);
            DSView2xUser user = (DSView2xUser)m_UserMap.get(szUserName);
            if(user != null)
                user.addPermission(node, szAdminPrivileges);
        }
    }

    // Returns the difference between the two values
    private int levelCompare(String szLevel1, String szLevel2)
    {
        int nLevel1 = 0;
        int nLevel2 = 0;
        // A missing level on either side counts as equal, so the new node is placed as a sibling.
        if( szLevel1 == null || szLevel2 == null )
        {
            return 0;
        }
        // A level that is not an integer throws NumberFormatException out of the load.
        nLevel1 = Integer.parseInt(szLevel1);
        nLevel2 = Integer.parseInt(szLevel2);
        return nLevel1 - nLevel2;
    }

    // Removes leading and trailing quotes from a string
    private String trimQuotes(String szData)
    {
        if(szData == null)
            return szData;

        // One quote is stripped at each end after trimming; a lone quote becomes an empty string,
        // and inner quotes are kept.
        String szReturn = szData.trim();
        if(szReturn.length() > 0 && szReturn.charAt(0) == '"')
            szReturn = szReturn.substring(1);
        if(szReturn.length() > 0 && szReturn.charAt(szReturn.length() - 1) == '"')
            szReturn = szReturn.substring(0, szReturn.length() - 1);
        return szReturn;
    }

    private void loadNodeProperties(ZipFile zipArchive) throws Exception
    {
        ZipEntry zipEntry = zipArchive.getEntry(MIGRATION_NODEPROP_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + MIGRATION_NODEPROP_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        // Nodes are matched by full path, ignoring case; records for unknown or removed nodes are
        // logged and skipped.
        processNodeProperties(zipArchive.getInputStream(zipEntry));
    }

    private void processNodeProperties(InputStream is) throws Exception
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        String [] aszTokens = null;
        // A record may span several lines, because readLineOfTokens keeps joining lines until the
        // split yields exactly eight fields.
        while((aszTokens = readLineOfTokens(br, "\",\"", 8)) != null)
        {
            String szNodeName       = trimQuotes(aszTokens[0]);
            String szNodeDesc       = trimQuotes(aszTokens[1]);
            String szAcctInfo       = trimQuotes(aszTokens[2]);
            String szContactName1   = trimQuotes(aszTokens[3]);
            String szContactPhone1  = trimQuotes(aszTokens[4]);
            String szContactName2   = trimQuotes(aszTokens[5]);
            String szContactPhone2  = trimQuotes(aszTokens[6]);

            int nInactivity = 0;
            try
            {
                // A non-numeric inactivity field aborts the load, even for a record whose node
                // name is empty, since it is parsed before that check.
                nInactivity = Integer.parseInt(trimQuotes(aszTokens[7]));
            }
            catch(NumberFormatException nfe)
            {
                throw new Exception("Invalid format in file[" + MIGRATION_NODEPROP_ENTRY_ID + "]");
            }

            if( szNodeName.equals( "" ) )
                continue;

            DSView2xNode node = findNode(szNodeName);
            if( node == null )
            {
                Trace.logInfo(TRACE_CONTEXT, "Unable to find node for properties[" + szNodeName + "]");
                continue;
            }

            Trace.logInfo(TRACE_CONTEXT, "Found node for properties[" + szNodeName + "]");
            // Set all the properties
            node.setProperty("UnitDesc", szNodeDesc);
            node.setProperty("UnitAcctInfo", szAcctInfo);
            node.setProperty("UnitContactName1", szContactName1);
            node.setProperty("UnitContactPhone1", szContactPhone1);
            node.setProperty("UnitContactName2", szContactName2);
            node.setProperty("UnitContactPhone2", szContactPhone2);
            // Any nonzero inactivity value is stored as UnitInactivity=true; zero leaves the
            // property unset.
            if ( nInactivity != 0 )
                node.setProperty("UnitInactivity", "true");
        }
    }

    /**
     * Joins trimmed, non-blank lines with a newline until the joined text splits into exactly the
     * requested number of fields. A field value that spans lines therefore keeps its line breaks,
     * but any blank lines inside it are lost.
     */
    private String [] readLineOfTokens(BufferedReader br, String szSplitExpr, int nNumTokens) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        String szLine = null;
        while((szLine = br.readLine()) != null)
        {
            szLine = szLine.trim();

            // Skip over blank lines
            if(szLine.length() <= 0 )
                continue;

            sb.append(szLine);
            String [] aszTokens = sb.toString().split(szSplitExpr);
            // Once the text has more fields than requested, it never drops back to the right
            // count, so lines keep being added until end of input, where null ends the caller's
            // loop.
            if( aszTokens.length == nNumTokens )
            {
                return aszTokens;
            }
            else
            {
                // Account for the \n we dropped in the readline call
                sb.append('\n');
            }
        }

        return null;
    }

    private void loadLdapServices(ZipFile zipArchive) throws Exception
    {
        ZipEntry zipEntry = zipArchive.getEntry(MIGRATION_LDAP_SERVICES_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + MIGRATION_LDAP_SERVICES_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        // Services must be loaded first, since each LDAP user record is attached to an already
        // loaded service by id.
        processLdapServiceRecords(zipArchive.getInputStream(zipEntry));

        zipEntry = zipArchive.getEntry(MIGRATION_LDAP_USERS_ENTRY_ID);
        if(zipEntry == null)
        {
            Trace.logError(TRACE_CONTEXT, "Archive entry not found [" + MIGRATION_LDAP_USERS_ENTRY_ID + "]");
            throw new Exception("Unable to find archive entry");
        }

        processLdapUserRecords(zipArchive.getInputStream(zipEntry));
    }

    private void processLdapServiceRecords(InputStream is) throws Exception
    {
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(is));

        String szLine = null;
        while((szLine = buffReader.readLine()) != null)
        {
            szLine = szLine.trim();

            // Skip over blank lines
            if(szLine.length() <= 0 )
                continue;

            // Format of line
            // "serviceId","name","hostnameOrIP","tcpPort",
            // "SSL(T|F)","Anonymous(T|F)","UserName","password",
            // "KeyAttr","KeyDesc","ObjectClass","BaseDN"
            // Almost all of these can have no text

            String [] aszTokens = szLine.split("\",\"");
            // Each line must split into exactly twelve fields; the quote left on the first and
            // last fields is removed by trimQuotes.
            if( aszTokens.length != 12 )
                throw new Exception("Invalid format in file[" + MIGRATION_LDAP_SERVICES_ENTRY_ID + "]");

            DSView2xLdapService ldapService = new DSView2xLdapService();
            ldapService.setProperty("ServiceId", trimQuotes(aszTokens[0]));
            ldapService.setProperty("Name", trimQuotes(aszTokens[1]));
            ldapService.setProperty("HostName", trimQuotes(aszTokens[2]));
            ldapService.setProperty("TcpPort", trimQuotes(aszTokens[3]));
            ldapService.setProperty("SSL", trimQuotes(aszTokens[4]));
            ldapService.setProperty("Anonymous", trimQuotes(aszTokens[5]));
            ldapService.setProperty("UserName", trimQuotes(aszTokens[6]));
            ldapService.setProperty("Password", trimQuotes(aszTokens[7]));
            ldapService.setProperty("KeyAttr", trimQuotes(aszTokens[8]));
            ldapService.setProperty("KeyDesc", trimQuotes(aszTokens[9]));
            ldapService.setProperty("ObjectClass", trimQuotes(aszTokens[10]));
            ldapService.setProperty("BaseDn", trimQuotes(aszTokens[11]));

            // Later records with the same ServiceId replace earlier ones in the map.
            m_LdapServiceMap.put(ldapService.getProperty("ServiceId"), ldapService);
        }
    }

    private void processLdapUserRecords(InputStream is) throws Exception
    {
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(is));

        String szLine = null;
        while((szLine = buffReader.readLine()) != null)
        {
            szLine = szLine.trim();

            // Skip over blank lines
            if(szLine.length() <= 0 )
                continue;

            // Format of line
            // "userId","userName","UserDesc","servicedId"
            // Almost all of these can have no text

            String [] aszTokens = szLine.split("\",\"");
            // Four fields are required per user; anything else aborts the load.
            if( aszTokens.length != 4 )
                throw new Exception("Invalid format in file[" + MIGRATION_LDAP_USERS_ENTRY_ID + "]");

            DSView2xLdapUser ldapUser = new DSView2xLdapUser();
            ldapUser.setProperty("UserId", trimQuotes(aszTokens[0]));
            ldapUser.setProperty("UserName", trimQuotes(aszTokens[1]));
            ldapUser.setProperty("UserDesc", trimQuotes(aszTokens[2]));
            ldapUser.setProperty("ServiceId", trimQuotes(aszTokens[3]));

            DSView2xLdapService ldapService = (DSView2xLdapService)m_LdapServiceMap.get(ldapUser.getProperty("ServiceId"));
            // A user whose ServiceId names no loaded service aborts the whole load rather than
            // being skipped.
            if(ldapService == null)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to find service for user");
                throw new Exception("Unable to find service for user");
            }
            ldapService.addUser(ldapUser);
        }
    }

    private DSView2xNode findNode(String szNodeName)
    {
        // Lowercasing here matches the keys written by addNode, so lookups ignore case.
        return (DSView2xNode)m_NodeMap.get(szNodeName.toLowerCase());
    }

    private DSView2xNode findNodeById(long lInternalId)
    {
        // Ids are stored as decimal strings, so the long is converted the same way before the
        // lookup.
        return (DSView2xNode)m_NodeIdMap.get(String.valueOf(lInternalId));
    }

    private void addNode(DSView2xNode node)
    {
        // The FullName property must be set before this call, which loadPermissionTxt does for
        // every node it creates.
        m_NodeMap.put(node.getProperty("FullName").toLowerCase(), node);
        m_NodeIdMap.put(String.valueOf(node.getInternalId()), node);
    }

    public List getNtDomainList()
    {
        // Returns the live list; changes made by a caller affect the archive.
        return m_NtDomains;
    }

    public DSView2xNtDomain findNtDomain(String szDomainName)
    {
        // The lookup is exact and case-sensitive, unlike findNode.
        return (DSView2xNtDomain)m_NtDomainMap.get(szDomainName);
    }

    public DSView2xToken getToken()
    {
        return m_Token;
    }

    public byte[] getClientCertBytes()
    {
        // Returns the stored array itself rather than a copy.
        return m_abyKeyStore;
    }
}
