/*
 * Holds the settings read from a DSView 2.x configuration so the importer can look them up by key.
 * Every key lives under the single "Global" category of an IniProperties store. The no-argument
 * constructor seeds each known key with a default string, and the stream constructor reads the
 * stream only after those defaults are in place. setProperty and both getProperty overloads only
 * reach the "Global" category, while dump logs every category the store reports.
 */
package com.valtarex.dsview.server.service.importer.dsview2x;

import com.valtarex.dsview.server.util.IniProperties;
import com.valtarex.lib.debug.Trace;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * DSView 2.x parameters
 */
public class DSView2xParameters
{
    /**
     * Context tag passed to Trace so that lines logged by dump can be told apart from other trace
     * output.
     */
    private static final String TRACE_CONTEXT = "DSView2xParameters";

    /**
     * Category name used by every set and get call in this class. Values that a loaded stream
     * places under any other category can be seen only through dump.
     */
    public static final String GLOBAL_CATEGORY = "Global";

    public static final String SESSION_TIMEOUT_PROPERTY = "SessionTimeout";
    public static final String CA_SERIAL_PROPERTY = "CASerial";
    public static final String SNMP_INSTALL_PROPERTY = "SNMPinstall";
    public static final String DSR_LOCALPORT_TERM_PROPERTY = "DSRLocalPortTerminationEnabled";
    public static final String VIEW_IN_USE_PROPERTY = "ViewInUse";
    public static final String DELETE_OLD_LOGS_PROPERTY = "DeleteLogsOlderThan";
    public static final String AUDIT_FILE_LOC_PROPERTY = "DSAuditFileLocation";
    public static final String SNMP_COMMUNITY_PROPERTY = "SNMPCommunity";
    public static final String ALLOW_AUTO_SHARE_PROPERTY = "AllowSharedConnectionsAuto";
    public static final String AUTH_POLL_PROPERTY = "DSAuthPollFreq";
    public static final String VIEW_POLL_PROPERTY = "DSViewPollFreq";
    public static final String TFTP_SERVER_PROPERTY = "DSTftpServerIP";
    public static final String INSTALL_VER_PROPERTY = "DSInstallFileVersion";
    public static final String INSTALL_MANDATORY_PROPERTY = "DSInstallFileMandatory";
    public static final String LOG_TRAP_PROPERTY = "DSLogTraps";
    public static final String LOOKUP_SID_PROPERTY = "LookupSID";
    public static final String EXPORT_FILENAME_PROPERTY = "ExportDataFile";
    public static final String INCLUDE_EXPORT_PROPERTY = "IncludeExport";
    public static final String OVERWRITE_EXPORT_PROPERTY = "OverwriteFile";
    public static final String AUTH_CACHE_NAMES_PROPERTY = "DSAuthCacheNames";
    public static final String ADDING_APPLIANCE_PROPERTY = "AddingAppliance";

    /**
     * Backing store for all values, created in the no-argument constructor. No other code in this
     * class replaces it.
     */
    private IniProperties m_properties;

    /**
     * Property Constructor.
     */
    public DSView2xParameters()
            throws Exception
    {
        // The store has to exist before the setProperty calls below, because each of them writes
        // into it.
        m_properties = new IniProperties();

        // set default values
        setProperty(SESSION_TIMEOUT_PROPERTY, "15");
        setProperty(CA_SERIAL_PROPERTY, "1");
        setProperty(SNMP_INSTALL_PROPERTY, "0");
        setProperty(DSR_LOCALPORT_TERM_PROPERTY, "0");
        setProperty(VIEW_IN_USE_PROPERTY, "0");
        setProperty(DELETE_OLD_LOGS_PROPERTY, "7");
        setProperty(AUDIT_FILE_LOC_PROPERTY, "");
        setProperty(SNMP_COMMUNITY_PROPERTY, "public");
        setProperty(ALLOW_AUTO_SHARE_PROPERTY, "0");
        setProperty(AUTH_POLL_PROPERTY, "0");
        setProperty(VIEW_POLL_PROPERTY, "0");
        setProperty(TFTP_SERVER_PROPERTY, "");
        setProperty(INSTALL_VER_PROPERTY, "");
        setProperty(INSTALL_MANDATORY_PROPERTY, "0");
        setProperty(LOG_TRAP_PROPERTY, "0");
        setProperty(LOOKUP_SID_PROPERTY, "");
        setProperty(EXPORT_FILENAME_PROPERTY, "");
        setProperty(INCLUDE_EXPORT_PROPERTY, "0");
        setProperty(OVERWRITE_EXPORT_PROPERTY, "0");
        setProperty(AUTH_CACHE_NAMES_PROPERTY, "1");
        setProperty(ADDING_APPLIANCE_PROPERTY, "0");
    }

    /**
     * Property Constructor.
     * 
     * @param inStream
     *            input stream
     */
    public DSView2xParameters(InputStream inStream)
            throws Exception
    {
        // Runs the default-seeding constructor first, so the store already holds a value for each
        // known key when the stream is read.
        this();

        loadProperties(inStream);
    }

    /**
     * Method called to read properties from input stream.
     * 
     * @param inStream
     *            input stream
     */
    public void loadProperties(InputStream inStream)
            throws Exception
    {
        // Reads into the same store that holds the defaults and that the setters write to. An
        // exception from the read is passed on to the caller.
        m_properties.load(inStream);
    }

    /**
     * Method called to set property.
     * 
     * @param szKey
     *            the property key
     * @param szValue
     *            the property value
     */
    public void setProperty(String szKey, String szValue)
    {
        // Writes to the "Global" category only. A key that is set again keeps just the latest
        // value.
        m_properties.setProperty(GLOBAL_CATEGORY, szKey, szValue);
    }

    /**
     * Method called to get property.
     * 
     * @param szKey
     *            the property key
     * @return the property value
     */
    public String getProperty(String szKey)
    {
        // Passes a null default, so a key missing from "Global" gives null rather than an empty
        // string.
        return getProperty(szKey, null);
    }

    /**
     * Method called to get property.
     * 
     * @param szKey
     *            the property key
     * @param szDefault
     *            default value if key does not exist
     * @return the property value
     */
    public String getProperty(String szKey, String szDefault)
    {
        // szDefault is returned when "Global" has no entry for szKey. For example,
        // getProperty("Unknown", "x") gives "x".
        return m_properties.getProperty(GLOBAL_CATEGORY, szKey, szDefault);
    }

    /**
     * Method called to dump content to trace
     */
    public void dump()
    {
        // Goes through every category in the store, not just "Global". Each one is logged as a
        // header line, followed by one "[key]=[value]" line per entry.
        Iterator iter = m_properties.categoryIterator();

        while(iter.hasNext()) {
            String szCategory = (String) iter.next();
            Properties properties = m_properties.getProperties(szCategory);

            Trace.logInfo(TRACE_CONTEXT, "Category=[" + szCategory + "]");

            // Properties is a Hashtable, so these lines come out in hash order rather than in the
            // order the keys were set or loaded.
            Iterator propIter = properties.entrySet().iterator();
            while(propIter.hasNext()) {
                Map.Entry propEntry = (Map.Entry) propIter.next();
                String szKey = (String) propEntry.getKey();
                String szValue = (String) propEntry.getValue();

                Trace.logInfo(TRACE_CONTEXT, "[" + szKey + "]=[" + szValue + "]");
            }
        }
    }
}
