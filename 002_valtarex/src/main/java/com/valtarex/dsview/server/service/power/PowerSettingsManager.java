package com.valtarex.dsview.server.service.power;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class manages the Power Service configuration settings The task are: load and save
 */

public class PowerSettingsManager
{
    private final static String TRACE_CONTEXT = "PowerSettingsManager::";
    public static final String MAX_POWER_OPR_TIME_OUT = "MAX_POWER_OPR_TIME_OUT";
    public static final String MAX_POWER_CYCLE_OFF_WAIT_TIME = "MAX_POWER_CYCLE_OFF_WAIT_TIME";
    public static final String POWER_RESULT_RETENTION_TIME = "POWER_RESULT_RETENTION_TIME";
    public static final String DELAY_BETWEEN_POWER_STATUS_REQUEST = "DELAY_BETWEEN_POWER_STATUS_REQUEST";
    public static final String MAX_NUMBER_OF_WORKERS = "MAX_NUMBER_OF_WORKERS";

    /** name of the file */
    private String systemPropertiesFiles = "../etc/system.properties";

    public PowerSettingsManager()
    {
        super();

    }

    /**
     * Set the File Name.
     * 
     * @param systemPropertiesFiles the full file name
     */
    public void setSystemPropertiesFiles(String systemPropertiesFiles)
    {
        this.systemPropertiesFiles = systemPropertiesFiles;
    }

    /**
     * Load the current power settings
     * 
     * @return Properties the properties<br>
     * <b>Properties: {MAX_POWER_OPR_TIME_OUT, MAX_POWER_CYCLE_OFF_WAIT_TIME,<br>
     * POWER_RESULT_RETENTION_TIME, DELAY_BETWEEN_POWER_STATUS_REQUEST}</b><br>
     * @throw Exception exception thrown
     */
    public Properties loadPowerSettings() throws Exception
    {
        Trace.logInfo(TRACE_CONTEXT, "START loadPowerSettings()");

        Properties powerSettings = new Properties();
        try
        {

            // Values are kept in milliseconds and shown here in whole seconds; the same keys are
            // read back by savePowerSettings, which multiplies by 1000.
            powerSettings.setProperty(MAX_POWER_OPR_TIME_OUT, convertToSeconds(PowerConstants.MAX_POWER_OPR_TIME_OUT));

            powerSettings.setProperty(MAX_POWER_CYCLE_OFF_WAIT_TIME, convertToSeconds(PowerConstants.MAX_POWER_CYCLE_OFF_WAIT_TIME));

            powerSettings.setProperty(POWER_RESULT_RETENTION_TIME, convertToSeconds(PowerConstants.POWER_RESULT_RETENTION_TIME));

            powerSettings.setProperty(DELAY_BETWEEN_POWER_STATUS_REQUEST, convertToSeconds(PowerConstants.DELAY_BETWEEN_POWER_STATUS_REQUEST));

        }
        catch (Exception e)
        {
            // The error is logged and rethrown, so callers never receive a partly filled
            // Properties object.
            Trace.logError(TRACE_CONTEXT, "loadPowerSettings(): Error getting settings: ", e);
            throw e;
        }

        Trace.logInfo(TRACE_CONTEXT, "END loadPowerSettings()");
        return powerSettings;
    }

    /**
     * Convert from milliseconds to Seconds
     * 
     * @param lMilliseconds time in milliseconds
     * @return String time in second
     */
    private String convertToSeconds(long lMilliseconds)
    {
        int iReturn = 0;
        try
        {

            // The cast binds before the division, so the long is narrowed to int first and then
            // divided; e.g. 90500 ms becomes "90", dropping the fraction.
            iReturn = (int) lMilliseconds / 1000;

        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT + "convertToSeconds()", "Unable to convert milliseconds to seconds:" + lMilliseconds, e);
        }
        return String.valueOf(iReturn);
    }

    /**
     * Convert time in seconds to Milliseconds
     * 
     * @param sTime time in seconds
     * @param iDefaultValue value returned when no time is given
     * @return long time in milliseconds
     */
    private long convertToMilliseconds(String sTime, long iDefaultValue)
    {

        long iReturn = 0;
        try
        {

            // Null, empty or blank input keeps the current default, which is already in
            // milliseconds and is returned unchanged.
            if (sTime == null || sTime.trim().length() <= 0)
                return iDefaultValue;

            // Seconds are parsed as an int and multiplied in int arithmetic, e.g. "30" gives
            // 30000; text that does not parse is logged and rejected.
            iReturn = new Integer(sTime).intValue() * 1000;
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT + "convertToSeconds()", "Unable to convert seconds to milliseconds:" + sTime, e);
            throw new IllegalArgumentException("Unable to convert seconds to milliseconds:" + sTime, e);
        }
        return iReturn;
    }

    /**
     * Save the power settings
     * 
     * @param powerSettingsProperties the properties that contains the power systems
     * @return Properties unmodified properties
     * @throw Exception is an error happened
     */
    public Properties savePowerSettings(Properties powerSettingsProperties) throws Exception
    {
        Trace.logInfo(TRACE_CONTEXT, "START savePowerSettings()");

        // loads the existing properties
        Properties properties = loadProperties();
        // Each missing or blank key falls back to the value now held in PowerConstants, so a
        // partial map updates only the keys it contains.
        long lMaxPowerOprTimeOut = convertToMilliseconds(powerSettingsProperties.getProperty(MAX_POWER_OPR_TIME_OUT), PowerConstants.MAX_POWER_OPR_TIME_OUT);
        long lMaxPowerCycleOffWaitTime = convertToMilliseconds(powerSettingsProperties.getProperty(MAX_POWER_CYCLE_OFF_WAIT_TIME), PowerConstants.MAX_POWER_CYCLE_OFF_WAIT_TIME);
        long lPowerResultRetentionTime = convertToMilliseconds(powerSettingsProperties.getProperty(POWER_RESULT_RETENTION_TIME), PowerConstants.POWER_RESULT_RETENTION_TIME);
        long lDelayBetweenPowerStatusRequest = convertToMilliseconds(powerSettingsProperties.getProperty(DELAY_BETWEEN_POWER_STATUS_REQUEST), PowerConstants.DELAY_BETWEEN_POWER_STATUS_REQUEST);

        /*
         * Make sure that at least one value is valid. If No valid value is found then we exit with error
         */
        if ((lMaxPowerOprTimeOut < 0) && (lMaxPowerCycleOffWaitTime < 0) && (lPowerResultRetentionTime < 0) && (lDelayBetweenPowerStatusRequest < 0))
        {
            // no valid values were entered so an exception is thrown
            Trace.logError(TRACE_CONTEXT + "savePowerSettings()", "Unable to save settings. The input value has to be greater than zero");
            throw new Exception("Unable to save settings. The input values has to be greater than zero");
        }

        // Existing keys in the file are kept, and only these four are overwritten, in
        // milliseconds.
        properties.setProperty(MAX_POWER_OPR_TIME_OUT, String.valueOf(lMaxPowerOprTimeOut));

        properties.setProperty(MAX_POWER_CYCLE_OFF_WAIT_TIME, String.valueOf(lMaxPowerCycleOffWaitTime));

        properties.setProperty(POWER_RESULT_RETENTION_TIME, String.valueOf(lPowerResultRetentionTime));

        properties.setProperty(DELAY_BETWEEN_POWER_STATUS_REQUEST, String.valueOf(lDelayBetweenPowerStatusRequest));

        // The file is written before the in-memory values change, so a write failure leaves the
        // running settings untouched.
        saveSystemProperties(properties);

        // updates the system properties
        System.setProperty(MAX_POWER_OPR_TIME_OUT, String.valueOf(lMaxPowerOprTimeOut));
        // Updating the static field applies the new value to later waits in PowerUtil without a
        // restart.
        PowerConstants.MAX_POWER_OPR_TIME_OUT = lMaxPowerOprTimeOut;

        System.setProperty(MAX_POWER_CYCLE_OFF_WAIT_TIME, String.valueOf(lMaxPowerCycleOffWaitTime));
        PowerConstants.MAX_POWER_CYCLE_OFF_WAIT_TIME = lMaxPowerCycleOffWaitTime;

        System.setProperty(POWER_RESULT_RETENTION_TIME, String.valueOf(lPowerResultRetentionTime));
        PowerConstants.POWER_RESULT_RETENTION_TIME = lPowerResultRetentionTime;

        System.setProperty(DELAY_BETWEEN_POWER_STATUS_REQUEST, String.valueOf(lDelayBetweenPowerStatusRequest));
        PowerConstants.DELAY_BETWEEN_POWER_STATUS_REQUEST = lDelayBetweenPowerStatusRequest;

        Trace.logInfo(TRACE_CONTEXT, "END savePowerSettings()");
        // The caller's map is returned as given, still in seconds.
        return powerSettingsProperties;
    }

    /**
     * Loads the System Properties from a file
     * 
     * @return Properties new prassed properties
     * @throws Exception IOException thrown during the load properties
     */
    private Properties loadProperties() throws Exception
    {
        Properties properties = new Properties();
        // Create a File Object
        File file = new File(systemPropertiesFiles);

        // A missing file is not an error; an empty set is returned and the save then creates the
        // file.
        if (file.exists())
        {
            // Trace load properties from file
            Trace.logInfo(TRACE_CONTEXT + "loadProperties", "Loading properties From " + file.getName());

            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(file);
                properties.load(fis);
            }
            catch (IOException ioe)
            {
                Trace.logError(TRACE_CONTEXT + "loadProperties", "Failed to load file:" + file.getName(), ioe);
                // Throw a new exception
                throw ioe;
            }
            finally
            {
                // IF no exception was found the file is close. If an exception was found then
                // must made sure that the file is close
                try
                {
                    // Exceptions from close, including the case where the stream was never opened,
                    // are ignored so the load error is the one reported.
                    fis.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        else
        {
            // Trace file dose not exist
            Trace.logInfo(TRACE_CONTEXT + "loadProperties", "No File Was Found: " + file.getName());
        }
        return properties;
    }

    /**
     * Writes the system configurations to a file
     * 
     * @param properties the properties passed
     * @throws Exception the exception
     */
    private void saveSystemProperties(Properties properties) throws Exception
    {
        FileOutputStream fis = null;
        try
        {
            // The file is fully rewritten, and any comments or ordering in the old file are
            // replaced by the store output.
            fis = new FileOutputStream(systemPropertiesFiles);
            properties.store(fis, "DSView Tweaks");
        }
        finally
        {
            try
            {
                // Close errors are ignored, and a failure to open the stream still reaches the
                // caller from the try block.
                fis.close();
            }
            catch (Exception e)
            {
            }
        }
    }
}
