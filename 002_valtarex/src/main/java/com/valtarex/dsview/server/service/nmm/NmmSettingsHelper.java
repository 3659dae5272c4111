package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Helper for managing settings for NMMs.
 * 
 */
public class NmmSettingsHelper
{
    /**
     * Injected statically, so every overload without a TransactionManager argument shares this one
     * instance and depends on injection having run first.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * The Trace context.
     */
    public static final String              TRACE_CONTEXT      = "NmmSettingsHelper";

    // constants used for dialup keys and parameter maps
    private static final String UNIT_DIAL_PREFIX = "AvctUnitModem";
    /**
     * Keys with this prefix are server-wide dial settings and are dropped by
     * getPropertiesWithNmmId, so they are never stored per NMM.
     */
    private static final String SERVER_DIAL_PREFIX = "AvctServerDial";
    /**
     * Compared against the Integer parsed from AvctUnitModemMode, so a stored mode string of "1"
     * means dialup is enabled.
     */
    private static final int DIALUP_ENABLED = 1;
    
    /**
     * Update the Nmm extended settings in the database.
     * 
     * @param unit
     *            The unit.
     * @param mapExtendedProp
     *            The minimal set of map entries to be updated.
     * @throws NmmOperationException
     *             If there's an error during the update.
     */
    public static void updateUnitExtendedSettingsInDB(Unit unit, Map mapExtendedProp) throws NmmOperationException
    {
        try
        {
            // Begins a transaction owned by this method; the finally block always ends it, and any
            // exception first marks it rollback-only.
            tranz.begin();
            updateUnitExtendedSettingsInDB(tranz, unit, mapExtendedProp);
        }
        catch (Exception sqle)
        {
            // Trace the error
            Trace.logError(TRACE_CONTEXT, "Got SQLException in updateUnitExtendedSettingsInDB: " + sqle);
            // Marking rollback-only before end() keeps the partial property writes from being
            // committed.
            tranz.setRollbackOnly();
            // Every failure, not only SQLException, is rethrown as NmmOperationException carrying
            // just the message text, so the original stack trace is lost here.
            throw new NmmOperationException("Got SQLException in updateUnitExtendedSettingsInDB: " + sqle);
        }
        finally
        {
            tranz.end();
        }
    }

    /**
     * Update the Nmm extended settings in the database.
     * 
     * @param unit
     *            The unit.
     * @param mapExtendedProp
     *            The minimal set of map entries to be updated.
     * @throws NmmOperationException
     *             If there's an error during the update.
     */
    public static void updateUnitExtendedSettingsInDB(TransactionManager tzm, 
                                                      Unit unit,
                                                      Map mapExtendedProp) throws NmmOperationException
    {
        // Runs inside the caller's transaction and never begins, ends or rolls it back; that is
        // left to tzm's owner.
        try
        {
            // Get the addon nmm settings for the units.
            Settings addOnSettings = getAddOnNmmSettingsForUnit(tzm, unit);

            // A null map is logged and ignored rather than treated as an error.
            if (null != mapExtendedProp)
            {
                Iterator iter = mapExtendedProp.entrySet().iterator();

                while (iter.hasNext())
                {
                    Map.Entry me = (Map.Entry) iter.next();
                    String szPropKey = (String) me.getKey();
                    // Values are stored through toString(), so an Integer 4 or a Boolean true are
                    // saved as "4" and "true"; a null value throws NullPointerException.
                    String szPropValue = me.getValue().toString();
                    addOnSettings.setProperty(szPropKey, szPropValue);
                }

                // Update the database if we actually have new values to be set.
                if (mapExtendedProp.size() > 0)
                {
                    // An empty map skips the save, so a new Settings object built by
                    // getAddOnNmmSettingsForUnit is not written to the database.
                    addOnSettings.save(tzm);
                }
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT, "map is null, no update performed");
            }
        }
        catch (SQLException sqle)
        {
            throw new NmmOperationException("Unable to save Settings for unit: " + sqle);
        }
    }

    /**
     * Update connection extended settings to the database.
     * 
     * @param tzm
     *            the transaction manager.
     * @param uc
     *            The unit connection.
     * @param mapExtendedProp
     *            The minimal set of map entries to be updated.
     * @throws NmmOperationException
     *             if there's an error during the update.
     */
    public static void updateConnectionExtendedSettingsInDB(TransactionManager tzm,
                                                            UnitConnection uc, 
                                                            Map mapExtendedProp) throws NmmOperationException
    {
        // Unlike the unit variant this has no null check, so a null map throws
        // NullPointerException.
        try
        {
            // Get the addon nmm settings for the units.
            Settings addOnSettings = NmmSettingsHelper.getAddOnNmmSettingsForConnection(tzm, uc);

            Iterator iter = mapExtendedProp.entrySet().iterator();

            while (iter.hasNext())
            {
                Map.Entry me = (Map.Entry) iter.next();
                String szPropKey = (String) me.getKey();
                // Values are cast rather than converted, so any non-String value throws
                // ClassCastException.
                String szPropValue = (String) me.getValue();
                addOnSettings.setProperty(szPropKey, szPropValue);
            }

            // Update the database if we actually have new values to be set.
            if (mapExtendedProp.size() > 0)
            {
                addOnSettings.save(tzm);
            }
        }
        catch (SQLException sqle)
        {
            throw new NmmOperationException("Unable to save extended properties for unit: " + sqle);
        }
    }

    /**
     * Get extended settings for a particular unit. This is now a public method and performs a db
     * lookup for every query. Plugins should use this to get settings and then do a local search
     * through the returned object, as opposed to doing multiple queries through this API to
     * increase performance.
     * 
     * @param unit
     *            The unit of interest.
     * @return The addOn Settings object which will contain settings information for the given unit
     *         for this addOn.
     * @throws java.sql.SQLException
     *             if there's an error getting the data from the db.
     */
    public static Settings getAddOnNmmSettingsForUnit(Unit unit) throws java.sql.SQLException
    {
        Settings set = null;
        
        // Every Throwable is rethrown unchanged; the try/catch adds no handling.
        try
        {
            set = getAddOnNmmSettingsForUnit(tranz, unit);
        }
        catch(Throwable e)
        {
            throw e;
        }
        return(set);
    }
    
    /**
     * Get extended settings for a particular unit. This is now a public method and performs a db
     * lookup for every query. Plugins should use this to get settings and then do a local search
     * through the returned object, as opposed to doing multiple queries through this API to
     * increase performance.
     * 
     * @param unit
     *            The unit of interest.
     * @return The addOn Settings object which will contain settings information for the given unit
     *         for this addOn.
     * @throws java.sql.SQLException
     *             if there's an error getting the data from the db.
     */
    public static Settings getAddOnNmmSettingsForUnit(TransactionManager tzm, Unit unit) throws java.sql.SQLException
    {
        // Get settings
        Settings set = Settings.findByOwnerAndTargetAndName(tzm, unit, unit, "addOnNmm");

        // When no row exists yet, an unsaved Settings owned by and targeting the unit is returned,
        // so callers never receive null.
        if (null == set)
        {
            set = GlobalInjectService.getService(Settings.class);
            set.setName("addOnNmm");
            set.setUnit(unit);
            set.setTargetUnit(unit);
        }
        
        return set;
    }

    /**
     * Get the server dialup settings formatted for plugins.
     * 
     * Get settings from db, populate dialup parameter map with values, return map.
     * 
     * @throws SQLException if there's an error getting the values from the db.
     * 
     * @return parameters The dialup parameters.
     */
    public static Map getDialupMapForServer() throws SQLException
    {
        // Get the server for this API instance.
        DSViewServer thisServer = DSViewServer.getThisServer();
        // Resolves the local server, then delegates the map building to the overload.
        Map serverMap = getDialupMapForServer(thisServer);
        
        Trace.logInfo(TRACE_CONTEXT, "returning = " + serverMap);
        return(serverMap);
    }
    
    /**
     * Get the server dialup settings formatted for plugins.
     * 
     * Get settings from db, populate dialup parameter map with values, return map.
     * 
     * @throws SQLException if there's an error getting the values from the db.
     * 
     * @return parameters The dialup parameters.
     */
    public static Map getDialupMapForServer(DSViewServer server) throws SQLException
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering getDialupMapForServer(), server");

        Map serverMap = new HashMap();

        // This lookup uses no TransactionManager, unlike the unit lookups.
        Settings set = Settings.findByOwnerAndTargetAndName(server, server, "SystemServer");

        // Populate the returned parameter map
        if(set != null)
        {
            // Keys are added only when the SystemServer settings exist; otherwise the returned map
            // is empty, not null.
            serverMap.put("AvctServerName", server.getName());
            serverMap.put("AvctServerOid", new Long(server.getOid()));
            
           String szDialPrefix = set.getProperty("dialupPrefix");
           populateServerMap(serverMap, "AvctServerDialupPrefix", szDialPrefix, "");

           String szDialbackPhoneNumber = set.getProperty("dialbackPhone");
           populateServerMap(serverMap, "AvctServerDialbackAnalogNumber", szDialbackPhoneNumber, "");
           
           String szDigDialbackPhoneNumber = set.getProperty("dialbackPhoneDigital");
           populateServerMap(serverMap, "AvctServerDialbackDigitalNumber", szDigDialbackPhoneNumber, "");
   
           String szAnalogDialbackOnHook = set.getProperty("dialbackOnHook");
           // A stored value that is not numeric makes new Integer throw NumberFormatException. The
           // default of 4 is applied both before parsing and in populateServerMap.
           populateServerMap(serverMap, "AvctServerDialbackAnalogOnHook", new Integer(
                   (szAnalogDialbackOnHook == null) ? "4"
                           : szAnalogDialbackOnHook), new Integer("4"));
           
           String szDigitalDialbackOnHook = set.getProperty("dialbackOnHookDigital");
           // Same pattern as above with a default of 2.
           populateServerMap(serverMap, "AvctServerDialbackDigitalOnHook", new Integer(
                   (szDigitalDialbackOnHook == null) ? "2"
                           : szDigitalDialbackOnHook), new Integer("2"));
           
            // The same stored map is emitted twice: comma-joined for plugins and space-joined for
            // workers.
            String szDigitalControllerMap = set.getProperty("dialbackDigitalControllerMap");
           // Need to convert to a comma-delimited format for plugins
           populateServerMap(serverMap, "AvctServerDigitalMsnPool", 
                   convertControllerMapForPlugins(szDigitalControllerMap), "");
            
            //duplicate convert controller map and add to the parameter map for the worker
            populateServerMap(serverMap, "isdnControllerMap", 
                   convertControllerMapForWorkers(szDigitalControllerMap), "");
   
           // local ip addr range
           String szFromIp = set.getProperty("dialupFromIp");
           // Missing IP bounds fall back to the range reported by DialupService.
           populateServerMap(serverMap, "AvctServerDialFromIpAddr", szFromIp, DialupService.getInstance().getStartIPRange());
           
           String szToIp = set.getProperty("dialupToIp");
           populateServerMap(serverMap, "AvctServerDialToIpAddr", szToIp, DialupService.getInstance().getEndIPRange());
           
           String szDialupTimeout = set.getProperty("dialupTimeout");
           // The timeout and both attempt values default to 120 when unset; non-numeric stored
           // text throws NumberFormatException.
           populateServerMap(serverMap, "AvctServerDialupInactivity",  new Integer(
                   (szDialupTimeout == null) ? "120"
                           : szDialupTimeout), new Integer("120"));
            
           String szDialupAttempt = set.getProperty("dialupAttempt");
           populateServerMap(serverMap, "AvctServerDialupAttempt",  new Integer(
                   (szDialupAttempt == null) ? "120"
                           : szDialupAttempt), new Integer("120"));
           
           String szDialbackAttempt = set.getProperty("dialbackAttempt");
           populateServerMap(serverMap, "AvctServerDialbackAttempt",  new Integer(
                   (szDialbackAttempt == null) ? "120"
                           : szDialbackAttempt), new Integer("120"));
        }

        Trace.logInfo(TRACE_CONTEXT, "returning = " + serverMap);
        return(serverMap);
    }
    
    /**
     * Puts value under key, or defaultValue when value is null, so the key is always present. The
     * stored value may still be null if defaultValue is null.
     */
    private static void populateServerMap(Map serverMap, String key, Object value, Object defaultValue)
    {
        if (null != value)
        {
            serverMap.put(key, value);
        }
        else
        {
            serverMap.put(key, defaultValue);
        }
    }

    /**
     * Convert a controller map from newline-delimited to space-delimited.
     */
    private static String convertControllerMapForWorkers(String szControllerMap)
    {
        Trace.logInfo(TRACE_CONTEXT, "in convertControllerMapForWorkers: original controller map = " + szControllerMap);
        String szConverted = null;
        
        // A null map yields null, and populateServerMap then substitutes its default. Example:
        // lines "a \n b" become "a b".
        if(szControllerMap != null)
        {
            // The format is space-delimited.
            szConverted = new String();
            Scanner scanner = new Scanner(szControllerMap);

            while(scanner.hasNextLine())
            {
                String s = scanner.nextLine();
    
                // Each line is trimmed before joining; blank lines still contribute an empty entry
                // and a separating space.
                szConverted = szConverted.concat(s.trim());
                
                // If there is another line add a space.
                if(scanner.hasNextLine())
                {
                    szConverted = szConverted.concat(" ");
                }
            }
        }
        
        Trace.logInfo(TRACE_CONTEXT, "converted controller map = " + szConverted);
        
        return(szConverted);
    }
    
    /**
     * Convert a controller map from newline-delimited hybrid to a comma-delimited non-hybrid.
     */
    public static String convertControllerMapForPlugins(String szControllerMap)
    {
        // Example: the lines "1:100" and "200" become "100,200". Entries containing ':' keep only
        // the text after the first ':'.
        Trace.logInfo(TRACE_CONTEXT, "in convertControllerMapForPlugins: original controller map = " + szControllerMap);
 
        String szConverted = null;
        
        if(szControllerMap != null)
        {
            // Save the new msn pool in the db format for plugins.
            // The format is comma-delimited.
            szConverted = new String();

            // Scan through this a space-delimited string at a time.
            String szOneLine = convertControllerMapForWorkers(szControllerMap);
            // Splits on single spaces, so consecutive spaces would produce empty tokens.
            Scanner s = new Scanner(szOneLine).useDelimiter(" ");

            while(s.hasNext())
            {
                String s1 = s.next();
                // Check for hybrid.
                int i = s1.indexOf(":");
        
                if(i == -1)
                {
                    // No ':' found, keep the entry as it is.
                    szConverted = szConverted.concat(s1);
                }
                else
                {
                    // If hybrid, keep the part after the ':'.
                    i = i + 1;
                    szConverted = szConverted.concat(s1.substring(i));
                }

                if(s.hasNext())
                {
                    szConverted = szConverted.concat(",");
                }
            }
        }
        
        Trace.logInfo(TRACE_CONTEXT, "converted controller map = " + szConverted);
        
        return(szConverted);
    }
 
    /**
     * Check to see if dialback is enabled.
     * 
     * @param unit The unit.
     * @return A boolean indicating if dialback is enabled on the unit.
     */
    public static boolean isDialbackEnabled(Unit unit) throws SQLException
    {
        // The map holds a Boolean only when a value was stored, so a missing key or a false value
        // both count as disabled.
        Map dialMap = getDialupMapForUnit(unit);
        
        if((null != dialMap) && dialMap.containsKey("AvctUnitModemDialbackEnable"))
        {   
            Boolean dialbackEnabled = (Boolean) dialMap.get("AvctUnitModemDialbackEnable");
            // Unboxes the Boolean; the null check keeps that unboxing from throwing.
            if((null != dialbackEnabled) && (dialbackEnabled == true))
            {
                Trace.logInfo(TRACE_CONTEXT, "dialback is enabled");
                return true;
            }
        }

        Trace.logInfo(TRACE_CONTEXT, "dialback is disabled");
        return false;
    }
    
    /**
     * Check to see if dialup is enabled.
     * 
     * @param unit The unit.
     * @return A boolean indicating if dialup is enabled on the unit.
     */
    public static boolean isDialupEnabled(Unit unit) throws SQLException
    {
        Map dialMap = getDialupMapForUnit(unit);
        
        // Dialup is enabled if the unit's modem mode is DIALUP_ENABLED.
        if((null != dialMap) && dialMap.containsKey("AvctUnitModemMode"))
        {   
            Integer dialUpMode = (Integer) dialMap.get("AvctUnitModemMode");
            // Unboxes the Integer for the comparison; the preceding null check keeps that from
            // throwing.
            if((null != dialUpMode) && (dialUpMode == DIALUP_ENABLED))
            {
                Trace.logInfo(TRACE_CONTEXT, "dialup is enabled");
                return true;
            }
        }
        
        Trace.logInfo(TRACE_CONTEXT, "dialup is disabled");
        return false;
    }
    
    /**
     * Get the unit Dialup setting parameter map.
     * 
     * The following parameters are fetched from the db and put into a parameter map:
     * <ul>
     * <li>AvctUnitModemMode - Integer
     * <li>AvctUnitModemType - Integer.
     * <li>AvctUnitModemDialbackPrefix - String
     * <li>AvctUnitModemNumber1 - String
     * <li>AvctUnitModemNumber2 - String
     * <li>AvctUnitModemNumber3 - String
     * <li>AvctUnitModemNumber4 - String
     * <li>AvctUnitModemSessionIp - String
     * <li>AvctUnitModemSessionRemoteIp - String
     * <li>AvctUnitModemPPPUsername - String
     * <li>AvctUnitModemPPPPassword - String
     * <li>AvctUnitModemPPPAuth - Integer
     * <li>AvctUnitModemDialbackEnable - Boolean
     * <li>AvctUnitModemOtpEnable - Boolean
     * <li>AvctUnitModemOtpPrevEnable - Boolean
     * <li>AvctUnitModemOtpAutoRefresh - Boolean
     * <li>AvctUnitModemOtpPendingRefresh - Boolean
     * <li>AvctUnitModemOtpUsername
     * <li>AvctUnitModemOtpPrevUsername
     * <li>AvctUnitModemOtpPassword
     * <li>AvctUnitModemOtpPrevPassword
     * </ul>
     * 
     * @param unit The unit to query.
     */
    public static Map getDialupMapForUnit(Unit unit) throws SQLException
    {
        Map map = null;

        try
        {
            // Any Throwable from the lookup propagates unchanged.
            map = getDialupMapForUnit(tranz, unit);
        }
        catch(Throwable e)
        {
            throw e;
        }
        // Only the keys are logged, the values contain passwords.
        Trace.logInfo(TRACE_CONTEXT, "returning = " + (map == null ? null : map.keySet()));
        return(map);
    }

    /**
     * Always returns a non-null map. Keys are present only for properties actually stored for this
     * unit's NMM instance.
     */
    public static Map getDialupMapForUnit(TransactionManager tzm, Unit unit) throws SQLException
    {
        Map dialMap = new HashMap();

        Settings settings = getAddOnNmmSettingsForUnit(tzm, unit);

        // Always true, because getAddOnNmmSettingsForUnit never returns null.
        if (null != settings)
        {
            Nmm nmm = unit.getNmm();
            // Strips the NMM unique-id qualifier from stored keys, leaving plain AvctUnitModem*
            // names.
            Map mapExtendedProp = getPropertiesWithOutNmmId(nmm, settings.getProperties());

            // Mode Integer value
            String szDialupEnable = (String) mapExtendedProp.get("AvctUnitModemMode");
            if(null != szDialupEnable)
            {
                // Non-numeric stored text throws NumberFormatException out of this method; the
                // same holds for Type and PPPAuth.
                dialMap.put("AvctUnitModemMode", new Integer(szDialupEnable));
            }

            // Type Integer value
            String szType = (String) mapExtendedProp.get("AvctUnitModemType");
            if(null != szType)
            {
                dialMap.put("AvctUnitModemType", new Integer(szType));
            }
            
            // Dialback prefix String value
            String szDialbackPrefix =
                (String) mapExtendedProp.get("AvctUnitModemDialbackPrefix");
            if(null != szDialbackPrefix)
            {
                dialMap.put("AvctUnitModemDialbackPrefix", szDialbackPrefix);
            }
            
            // Number1 String value
            String szNum1 = (String) mapExtendedProp.get("AvctUnitModemNumber1");
            if(null != szNum1)
            {
                dialMap.put("AvctUnitModemNumber1", szNum1);
            }
            
            // Number2 String value
            String szNum2 = (String) mapExtendedProp.get("AvctUnitModemNumber2");
            if(null != szNum2)
            {
                dialMap.put("AvctUnitModemNumber2", szNum2);
            }
            
            // Number3 String value
            String szNum3 = (String) mapExtendedProp.get("AvctUnitModemNumber3");
            if(null != szNum3)
            {
                dialMap.put("AvctUnitModemNumber3", szNum3);
            }
            
            // Number4 String value
            String szNum4 = (String) mapExtendedProp.get("AvctUnitModemNumber4");
            if(null != szNum4)
            {
                dialMap.put("AvctUnitModemNumber4", szNum4);
            }
            
            // Static IP address, local (Dvs) side String value
            String szlocalIpAddr =
                (String) mapExtendedProp.get("AvctUnitModemSessionIp");
            if(null != szlocalIpAddr)
            {
                dialMap.put("AvctUnitModemSessionIp", szlocalIpAddr);
            }
           
            // Static IP address, remote(Client) side String value
            String szIpAddr =
                (String) mapExtendedProp.get("AvctUnitModemSessionRemoteIp");
            if(null != szIpAddr)
            {
                dialMap.put("AvctUnitModemSessionRemoteIp", szIpAddr);
            }
            
           // PPP username String value
           String szPppUser = (String) mapExtendedProp.get("AvctUnitModemPPPUsername");
           if(null != szPppUser)
           {
               dialMap.put("AvctUnitModemPPPUsername", szPppUser);
           }
           
           // PPP password String value
           String szPppPwd = (String) mapExtendedProp.get("AvctUnitModemPPPPassword");
           if(null != szPppPwd)
           {
               dialMap.put("AvctUnitModemPPPPassword", szPppPwd);
           }
           
           // PPP authentication type Integer value
           String szPppAuth = (String) mapExtendedProp.get("AvctUnitModemPPPAuth");
           if(null != szPppAuth)
           {
               dialMap.put("AvctUnitModemPPPAuth", new Integer(szPppAuth));
           }
           
           // Dialback enable boolean value
           String szDialbackEnable = (String) mapExtendedProp.get("AvctUnitModemDialbackEnable");
           if(null != szDialbackEnable)
           {
               // new Boolean is true only for "true" ignoring case; any other text gives false.
               dialMap.put("AvctUnitModemDialbackEnable", new Boolean(szDialbackEnable));
           }
           
           // OTP enable boolean value
           String szOtpEnable = (String) mapExtendedProp.get("AvctUnitModemOtpEnable");
           if(null != szOtpEnable)
           {
               dialMap.put("AvctUnitModemOtpEnable", new Boolean(szOtpEnable));
           }

           // OTP previous enable boolean value
           String szOtpPrevEnable = (String) mapExtendedProp.get("AvctUnitModemOtpPrevEnable");
           if(null != szOtpPrevEnable)
           {
               dialMap.put("AvctUnitModemOtpPrevEnable", new Boolean(szOtpPrevEnable));
           }

           // OTP auto refresh boolean value
           String szOtpRefresh = (String) mapExtendedProp.get("AvctUnitModemOtpAutoRefresh");
           if(null != szOtpRefresh)
           {
               dialMap.put("AvctUnitModemOtpAutoRefresh", new Boolean(szOtpRefresh));
           }

           // OTP pending refresh boolean value
           String szOtpPending = (String) mapExtendedProp.get("AvctUnitModemOtpPendingRefresh");
           if(null != szOtpPending)
           {
               dialMap.put("AvctUnitModemOtpPendingRefresh", new Boolean(szOtpPending));
           }

           // OTP username String value
           String szOtpUser = (String) mapExtendedProp.get("AvctUnitModemOtpUsername");
           if(null != szOtpUser)
           {
               dialMap.put("AvctUnitModemOtpUsername", szOtpUser);
           }

           // OTP previous username String value
           String szOtpPrevUser = (String) mapExtendedProp.get("AvctUnitModemOtpPrevUsername");
           if(null != szOtpPrevUser)
           {
               dialMap.put("AvctUnitModemOtpPrevUsername", szOtpPrevUser);
           }

           // OTP password String value
           String szOtpPwd = (String) mapExtendedProp.get("AvctUnitModemOtpPassword");
           if(null != szOtpPwd)
           {
               dialMap.put("AvctUnitModemOtpPassword", szOtpPwd);
           }

           // OTP previous password String value
           String szOtpPrevPwd = (String) mapExtendedProp.get("AvctUnitModemOtpPrevPassword");
           if(null != szOtpPrevPwd)
           {
               dialMap.put("AvctUnitModemOtpPrevPassword", szOtpPrevPwd);
           }
        }
        
        // Only the keys are logged, the values contain passwords.
        Trace.logInfo(TRACE_CONTEXT, "returning = " + dialMap.keySet());
        return(dialMap);
    }
    
    /**
     * Set the unit Dialup setting parameter map in the db.
     * 
     * The following parameters are set in the db from a parameter map:
     * <ul>
     * <li>AvctUnitModemMode - Integer
     * <li>AvctUnitModemType - Integer.
     * <li>AvctUnitModemDialbackPrefix - String
     * <li>AvctUnitModemNumber1 - String
     * <li>AvctUnitModemNumber2 - String
     * <li>AvctUnitModemNumber3 - String
     * <li>AvctUnitModemNumber4 - String
     * <li>AvctUnitModemSessionIp - String
     * <li>AvctUnitModemSessionRemoteIp - String
     * <li>AvctUnitModemPPPUsername - String
     * <li>AvctUnitModemPPPPassword - String
     * <li>AvctUnitModemPPPAuth - Integer
     * <li>AvctUnitModemDialbackEnable - Boolean
     * <li>AvctUnitModemOtpEnable - Boolean
     * <li>AvctUnitModemOtpPrevEnable - Boolean
     * <li>AvctUnitModemOtpAutoRefresh - Boolean
     * <li>AvctUnitModemOtpPendingRefresh - Boolean
     * <li>AvctUnitModemOtpUsername
     * <li>AvctUnitModemOtpPrevUsername
     * <li>AvctUnitModemOtpPassword
     * <li>AvctUnitModemOtpPrevPassword
     * </ul>
     * 
     * @param unit The unit to update.
     * @param dialMap The settings to update.
     */
    public static void setDialupMapForUnit(Unit unit, Map dialMap) throws SQLException
    {
        try
        {
            // Owns the shared transaction: rollback-only on SQLException, and it is always ended
            // in finally.
            tranz.begin();

            setDialupMapForUnit(tranz, unit, dialMap);
        }
        catch(SQLException ex)
        {
            tranz.setRollbackOnly();
            throw ex;
        }
        finally
        {
            tranz.end();
        }
    }

    public static void setDialupMapForUnit(TransactionManager tzm, Unit unit, Map dialMap) throws SQLException
    {
        // A unit without an NMM makes this a silent no-op and nothing is saved.
        Nmm nmm = unit.getNmm();

        if (null != nmm)
        {
            Map unitDialMap = new HashMap();
            // Strip any non-unit settings from the param map.
            Iterator iter = dialMap.entrySet().iterator();
    
            while (iter.hasNext())
            {
                Map.Entry me = (Map.Entry) iter.next();
    
                String szPropKey = (String) me.getKey();
                // A null value in dialMap throws NullPointerException here.
                String szPropValue = me.getValue().toString();
                // Password values are not written to the log.
                String szLogValue = szPropKey.endsWith("Password") ? "****" : szPropValue;
    
                // Only copy unit settings.
                if(szPropKey.startsWith(UNIT_DIAL_PREFIX))
                {
                    Trace.logInfo(TRACE_CONTEXT, "adding setting for unit, key = " + szPropKey
                        + " value = " + szLogValue);
                    unitDialMap.put(szPropKey, szPropValue);
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT, "setting not for a unit, key = " + szPropKey
                        + " value = " + szLogValue);                    
                }
            }
    
            // add the nmm unique to the unit settings map to distinguish between settings for
            // and NMM type and it's instances
            Map mapExtPropWithNmmId = getPropertiesWithNmmId(nmm, unitDialMap);
    
            // Update the unit settings
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "updating settings to = " + mapExtPropWithNmmId.keySet());
                updateUnitExtendedSettingsInDB(tzm, unit, mapExtPropWithNmmId);
            }
            catch (NmmOperationException noe)
            {
                // Converted to SQLException to match this method's signature; only the message
                // text is kept.
                throw new SQLException("Got NmmOperationException updating dialup: " + noe);
            }
        }
    }
    
    public static Settings getAddOnNmmSettingsForConnection(TransactionManager tzm, UnitConnection uc) throws SQLException
    {
        Settings set = Settings.findByOwnerAndTargetAndName(tzm, uc, uc,
                "addOnNmm");

        // Same create-if-missing rule as for units, but owned by and targeting the connection.
        if (null == set)
        {
            set = GlobalInjectService.getService(Settings.class);
            set.setName("addOnNmm");
            set.setUnitConnection(uc);
            set.setTargetUnitConnection(uc);
        }
        
        return set;
    }

    /**
     * Get the NMM instance specific version of the property name.
     * 
     * @param nmm
     *            The Nmm instance.
     * @param mapProperties
     *            The properties and their values;
     * @return An updated map of the folded properties sets for all the keys that are "nmm id" specific.
     * 
     */
    public static Map getPropertiesWithNmmId(Nmm nmm, Map mapProperties)
    {
        Map mapPropertiesWithNmmId = new HashMap();
        // With no NMM the id stays empty, and keys are still qualified with it.
        String szNmmUniqueId = "";

        if (null != nmm)
            szNmmUniqueId = nmm.getId("uniqueId");
            
        Iterator iter = mapProperties.entrySet().iterator();

        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();

            String szPropKey = (String) me.getKey();
            
            // Skip the server dial attributes.
            if(szPropKey.startsWith(SERVER_DIAL_PREFIX))
            {
                // Server dial keys never get an NMM-qualified form.
                continue;
            }
                
            String szPropValue = me.getValue().toString();

            String szKeyWithNmmId = NmmHelper.getUniqueDataId(szNmmUniqueId, szPropKey);

            mapPropertiesWithNmmId.put(szKeyWithNmmId, szPropValue);
        }

        return mapPropertiesWithNmmId;
    }
    
    /**
     * Get the NMM instance specific version of the property name without the nmm id.
     * 
     * @param nmm
     *            The Nmm instance.
     * @param mapProperties
     *            The properties and their values;
     * @return Return a map that has been updated that refelects any "nmm id" specific keys.
     * 
     */
    public static Map getPropertiesWithOutNmmId(Nmm nmm, Map mapProperties)
    {
        Map mapPropertiesWithOutNmmId = new HashMap();
        String szNmmUniqueId = "";

        if (null != nmm)
            szNmmUniqueId = nmm.getId("uniqueId");

        // A null unique id returns an empty map, so no properties are visible for that NMM.
        if (null == szNmmUniqueId)
        {
            return mapPropertiesWithOutNmmId;
        }

        Iterator iter = mapProperties.entrySet().iterator();

        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();

            String szPropKey = (String) me.getKey();
            String szPropValue = (String) me.getValue();
            // Only grab those settings that match this nmm
            if (szNmmUniqueId.equals(NmmHelper.getUniqueIdFromUniqueDataId(szPropKey)))
            {
                String szKeyWithOutNmmId = NmmHelper.getDataIdFromUniqueDataId(szPropKey);

                mapPropertiesWithOutNmmId.put(szKeyWithOutNmmId, szPropValue);
            }
        }

        return mapPropertiesWithOutNmmId;
    }
}
