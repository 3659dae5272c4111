package com.valtarex.dsview.server.nmms.migration;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.task.FirmwareReference;
import com.valtarex.dsview.server.task.MigrationTaskDelegate;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Drives an AASP flash upgrade of one appliance: it sends the command with retries, then polls
 * until the upgrade completes, fails or times out.
 */
public class AaspHelper 
{
    private static final String TRACE_CONTEXT = "AaspHelper";
    
    /**
     * Passed to the native calls as an int, in milliseconds.
     */
    protected static final long AASP_CONNECT_TIMEOUT = 20000;   // 20 seconds timeout

    /**
     * These three are read from system properties once, when the class loads. A non-numeric value
     * makes the class fail to initialize. With the defaults, the upgrade wait is 900000 ms (15
     * minutes), there are 5 retries, and retries are 3000 ms apart.
     */
    private final static long FLASH_UPGRADE_TIMEOUT = Long.parseLong(System.getProperty("FLASH_UPGRADE_TIMEOUT", Long.toString(900000)));
    private final static int FLASH_COMMAND_RETRIES = Integer.parseInt(System.getProperty("FLASH_COMMAND_RETRIES", Integer.toString(5)));
    private final static long DELAY_BETWEEN_FLASH_COMMAND_RETRY = Long.parseLong(System.getProperty("DELAY_BETWEEN_FLASH_COMMAND_RETRY", Long.toString(3000)));
    /**
     * With the default timeout this gives about 30 status polls.
     */
    private final static long DELAY_BETWEEN_STATUS_POLLS = 30000;    // 30 seconds delay
    
    
    /*
     * Error codes 
     */
    private final static int PORT_IN_USE = 1;
    private final static int PORT_NUMBER = 2;
    private final static int CHANNEL_NUMBER = 3;
    private final static int CHANNEL_NOT_OPERATIONAL = 4;
    private final static int SOCKET_OPEN_ERROR = 5;
    private final static int UNKNOWN_COMMAND = 6;
    private final static int KEYBOARD_OFFLINE = 7;
    private final static int SWITCH_TIMEOUT = 8;
    private final static int INVALID_AUTH_SERVER = 9;
    private final static int UNKNOWN_ERROR = 10;
    private final static int PORT_NOT_IN_USE = 11;
    private final static int SIGNATURE_REJECTED = 12;
    private final static int NO_PORTS_AVAILABLE = 13;
    private final static int PORT_IN_USE_BY_LOCAL = 14;
    private final static int SHARE_DENIED = 15;
    private final static int EXCLUSIVE_CONN_DENIED = 16;
    private final static int SHARE_TIMEOUT = 17;
    private final static int PORT_IN_USE_BY_STEALTH_USER = 18;
    private final static int SHARE_CHANNEL_BLOCKED = 19;
    private final static int PORT_IN_USE_BY_EXCL_USER = 20;
    private final static int INVALID_IP_ADDRESS = 21;
    private final static int NETWORK_UNREACHABLE = 22;
    private final static int FILE_NOT_FOUND = 23;
    private final static int FILE_XFER_ERROR = 24;
    private final static int INVALID_FILE_SIGNATURE = 25;
    private final static int FILE_CHECKSUM_MISMATCH = 26;
    private final static int FLASH_CHECKSUM_MISMATCH = 27;
    private final static int FLASH_PENDING = 28;
    private final static int PORT_UPGRADING = 29;
    private final static int INVALID_COMMAND = 30;
    private final static int NO_RESPONSE = 31;
    private final static int ACCESS_DENIED = 32;
    private final static int UPGRADE_OUT_OF_SEQUENCE = 33;
    private final static int DSRIQ_BEING_FLASHED = 34;
    private final static int APC_CREDENTIALS_ALREADY_EXIST = 35;
    private final static int APC_CREDENTIALS_WRITE_FAILED = 36;
    private final static int DSC_CREDENTIALS_ALREADY_EXIST = 37;
    private final static int DSC_CREDENTIALS_WRITE_FAILED = 38;
    private final static int DSC_CREDENTIALS_INVALID_INDEX = 39;
    private final static int PORT_IN_USE_BY_PPP = 40;
   
    private AaspHelper()
    {
        // do nothing
    }
    
    
    /**
     * The unit status message is updated before the library check, so it shows the busy message
     * even when nothing is sent. The returned status carries the last stage reached (nOperation)
     * and that stage's result.
     */
    public static MigrationOperationStatus performFlashUpgrade(MigrationTaskDelegate taskDelegate, Unit unit, FirmwareReference firmwareImage, String szTftpServer, HashMap hmParameters, boolean bFinalUpgrade)
    {
        String szMsg = Utils.formatMessage("task.migrate.status.flash.busy", 
                                           new String[] { firmwareImage.getImageName() } );
        
        taskDelegate.updateUnitStatus(unit.getOid(), szMsg);   // if updating multiple images then update the status message to reflect the image id 
            
        int nOperation = 1;
        int nResult = 4;
        // Without the native library, no AASP call can be made, so the method returns before
        // sending.
        if (!AaspCommands.isLibraryLoaded())
        {
            return new MigrationOperationStatus(nOperation, nResult, firmwareImage.getImageName());
        }
        
        // send flash upgrade command
        nOperation = 3;
        nResult = sendFlashUpgradeCommandWithRetries(unit, firmwareImage, szTftpServer, hmParameters);
        if (nResult == 0)
        {
            // flash upgrade command successfully sent, wait for responses until success/failure
            nOperation = 4;
            // The wait is entered only after the command was accepted. A send failure is returned
            // with the send stage.
            nResult = waitForFlashUpgradeToComplete(unit, bFinalUpgrade, hmParameters);
            if (nResult == 0)
            {
                // flash upgrade success, process next firmware image
                nOperation = 8;
            }
        }
        
        return new MigrationOperationStatus(nOperation, nResult, firmwareImage.getImageName());
    }
 
    
    /*
     * The AASP flash upgrade commands will be tried several times (configurable via system property) if failure occurs
     * and the failure is with the actual sending of the command so only Unknown Command (UNKNOWN_COMMAND) 
     * failures are retried, all other failures will stop retries.
     * OUT: an error code from MigrationOpeartionStatus class, e.g. RESULT_XYZ
     */
    private static int sendFlashUpgradeCommandWithRetries(Unit unit, FirmwareReference firmwareImage, String szTftpServer, HashMap hmParameters)
    {
        // try first time
        int nResult = sendFlashUpgradeCommand(unit, firmwareImage, szTftpServer, hmParameters);
        
        // retry if result indicates an unknown command
        int nRetryCount = 1;
        // One first attempt plus up to FLASH_COMMAND_RETRIES retries. With the default of 5, that
        // is up to 6 sends and 5 waits of 3000 ms, about 15 s of delay. Any result other than
        // UNKNOWN_COMMAND, including 0, ends the loop.
        while ((nResult == UNKNOWN_COMMAND) && (nRetryCount <= FLASH_COMMAND_RETRIES))
        {
            // delay a few seconds before retrying
            try
            {
                // An interrupt only cuts the delay short. The retry still runs, and the interrupt
                // flag is not restored.
                Thread.sleep(DELAY_BETWEEN_FLASH_COMMAND_RETRY);
            }
            catch (InterruptedException ie)
            {
                // do nothing, ok to continue
            }
            
            // retry sending the flash upgrade command
            nResult = sendFlashUpgradeCommand(unit, firmwareImage, szTftpServer, hmParameters);
            nRetryCount++;
        }
        
        return nResult;
    }
    
    
    /*
     * Sends the initial AASP flash upgrade command
     * IN: unit
     *     the appliance to upgrade
     * IN: firmwareImage
     *     the firmware image
     * IN: szTftpServer
     *     the tftp server
     * IN: hmParameters
     *     hash map of store parameters for the appliance type
     * OUT: an error code from MigrationOpeartionStatus class, e.g. RESULT_XYZ
     */
    private static int sendFlashUpgradeCommand(Unit unit, FirmwareReference firmwareImage, String szTftpServer, HashMap hmParameters)
    {
        // generate the token
        byte[] abyToken = getToken(unit);
        // A missing token is reported as SOCKET_OPEN_ERROR, which does not count as
        // UNKNOWN_COMMAND and so is never retried.
        if (abyToken == null)
        {
            return SOCKET_OPEN_ERROR;
        }
        Trace.logInfo(TRACE_CONTEXT, "Sending flash upgrade command to unit=" + unit.getName());
        int nResult = AaspCommands.flashUpgrade(unit.getIpAddress(), abyToken, 
                                                (int)AASP_CONNECT_TIMEOUT, szTftpServer, firmwareImage.getImageName()); 
        // Only a -1 native result is treated as failure. It maps to UNKNOWN_COMMAND, so it is
        // retried.
        if (nResult == -1)
        {
            Trace.logError(TRACE_CONTEXT, "AASP FLASH upgrade command failed to unit=" + unit.getName());
            return UNKNOWN_COMMAND;
        }
        
        Trace.logInfo(TRACE_CONTEXT, "AASP FLASH upgrade command successfully sent to unit=" + unit.getName());
        
        return 0;
    }
    
    
    /*
     * If this is the last firmware image then keep calling get version until timeout, an error is indicated in the return
     * value or the appliance status indicates != starting and then an error is indicated in the return value (ex. out of sync).
     * It is possible that get version will work during the appliance boot-up cycle so use the appliance status as the indicator
     * that upgrade completed. The upgrade is only complete when the status is ready.
     * If this is not the last firmware image for the appliance then treat each call to get version as an indication that the upgrade
     * completed for that image, even though the appliance is not fully up (e.g. kernel), this allows the next firmware image in the
     * list for the appliance to be upgraded. In this case a response indicates success and a failure is indicated by the return value.
     * IN: unit
     *     the appliance
     * IN: bFinalUpgrade
     *     boolean indicating if this is the final firmware image for the appliance
     * IN: hmParameters
     *     the stored parameters for the appliance type
     * OUT: an error code from MigrationOpeartionStatus class, e.g. RESULT_XYZ
     */
    private static int waitForFlashUpgradeToComplete(Unit unit, boolean bFinalUpgrade, HashMap hmParameters)
    {
        // These values come from the stored appliance parameters. If one is absent it is null, and
        // equalsIgnoreCase(null) is false. A null starting or upgrading value therefore never
        // holds the loop, and a null ready value never yields success.
        String szReadyValue = (String)hmParameters.get("appStatusReadyValue");
        String szStartingValue = (String)hmParameters.get("appStatusStartupInProgressValue");
        String szUpgradingValue = (String)hmParameters.get("appStatusUpgradingValue");
        
        // The deadline is checked only after a poll that did not end the wait. The loop therefore
        // always polls at least once, and can run past the deadline by one poll delay plus the
        // getVersion time.
        long lTimeoutTime = System.currentTimeMillis() + FLASH_UPGRADE_TIMEOUT;
        boolean bTimeout = false;
        // The token is created once and reused for every poll.
        byte[] abyToken = getToken(unit);
        while (!bTimeout)
        {
            try
            {
                Thread.sleep(DELAY_BETWEEN_STATUS_POLLS);
            }
            catch (InterruptedException ie)
            {
                // do nothing, ok to continue
            }
            
            // check with getversion if we encounter a failure
            String szVersion = AaspCommands.getVersion(unit.getIpAddress(), abyToken, (int)AASP_CONNECT_TIMEOUT);
            // A flash upgrade error in the reply ends the wait at once, whether or not this is the
            // final image.
            if (AaspCommands.isFlashUpgradeError(szVersion))
            {
                String szError = AaspCommands.getErrorCodeString(szVersion);
                return AaspHelper.translateFlashUpgradeError(szError);
            }
            
            // verify that the status is ready and not starting
            if (bFinalUpgrade)
            {
                // get version did not report a flash upgrade error
                String szStatus = AsmpHelper.getApplianceStatus(unit, hmParameters);
                // A "failed", starting or upgrading status keeps the loop polling until the
                // deadline. Any other status ends the wait.
                if (!szStatus.equalsIgnoreCase("failed") && 
                    !szStatus.equalsIgnoreCase(szStartingValue) &&
                    !szStatus.equalsIgnoreCase(szUpgradingValue))
                {
                    // Only the ready value counts as success. Any other settled status is
                    // translated into a result code.
                    if (szStatus.equalsIgnoreCase(szReadyValue))
                    {
                        return 0;
                    }
                    
                    // map the asmp status value to the migration operation result values, e.g. RESULT_XYZ
                    return AsmpHelper.translateApplianceStatus(szStatus);
                } 
                else if (System.currentTimeMillis() > lTimeoutTime)
                {
                    bTimeout = true;
                }
            }
            else
            {
                // 3x appliances, version info does not display version info until up, it does display error 
                if (AaspCommands.isVersionInfo(szVersion))
                {
                    // Before the final image, any reply that looks like version info counts as
                    // completion of this image.
                    return 0;
                }
                else if (System.currentTimeMillis() > lTimeoutTime)
                {
                    bTimeout = true;
                }
            }
        }
        
        // Returned only when the deadline has passed without a decision.
        return 2;
    }
    
    
    /*
     * Gets a token generated based on the local machine
     * IN: unit
     *     the unit to get the token for
     * OUT: returns the generated token or null if error
     */
    private static byte[] getToken(Unit unit)
    {
        // Looks up the settings named "DSView2xMig" with the unit as both owner and target.
        Trace.logInfo(TRACE_CONTEXT, "Getting the Migration Settings from database");
        
        // use unit as owner and target
        Settings settings = null;
        try
        {
            settings = Settings.findByOwnerAndTargetAndName(unit, unit, 
                                                            "DSView2xMig");
        }
        catch (SQLException sqle)
        {
            // A database error is logged and then handled the same way as missing settings.
            Trace.logError(TRACE_CONTEXT, "Database error occurred getting Settings", sqle);
        }
        
        if (settings == null)
        {
            Trace.logError(TRACE_CONTEXT, "Migration Settings were not found");
            return null;
        }
        
        // A missing property becomes "", so the token is still created from whatever values exist.
        String szMachineGuid = settings.getProperty("MachineGUID", "");
        String szInstallDate = settings.getProperty("Install Date", "");
        String szSession = settings.getProperty("Session", "");
        
        // create the AASP communication token
        Trace.logInfo(TRACE_CONTEXT, "Creating the AASP communication token");
        byte[] abyToken = AaspCommands.createToken(szMachineGuid, szInstallDate, szSession);
        
        return abyToken;
    }
    
    
    /*
     * Translates AASP flash upgrade error to MigrationOperationStatus result
     * IN: szError
     *     the error string returned from the appliance
     * OUT: result code of the MigrationOperationStatus class
     */
    static int translateFlashUpgradeError(String szError)
    {
        // Any code not listed below, including "" from getErrorCodeString, yields 1. The strings
        // checked must stay the same as AaspCommands' flash upgrade code list.
        int nError = 1;
        if  (szError.equals(AaspCommands.ERR_UNKNOWN_ERROR))
        {
            nError = 12;
        }
         else if (szError.equals(AaspCommands.ERR_INVALID_IP_ADDRESS))
        {
            nError = 31;
        }
        else if (szError.equals(AaspCommands.ERR_NETWORK_UNREACHABLE))
        {
            nError = 32;
        }
        else if (szError.equals(AaspCommands.ERR_FILE_NOT_FOUND))
        {
            nError = 26;
        }
        else if (szError.equals(AaspCommands.ERR_FILE_XFER_ERROR))
        {
            nError = 33;
        }
        else if (szError.equals(AaspCommands.ERR_INVALID_FILE_SIGNATURE))
        {
            nError = 34;
        }
        else if (szError.equals(AaspCommands.ERR_FILE_CHECKSUM_MISMATCH))
        {
            nError = 35;
        }
        else if (szError.equals(AaspCommands.ERR_FLASH_CHECKSUM_MISMATCH))
        {
            nError = 36;
        }
        else if (szError.equals(AaspCommands.ERR_PORT_UPGRADING))
        {
            nError = 37;
        }
        else if (szError.equals(AaspCommands.ERR_INVALID_COMMAND))
        {
            nError = 38;
        }
        else if (szError.equals(AaspCommands.ERR_NO_RESPONSE))
        {
            nError = 39;
        }
        else if (szError.equals(AaspCommands.ERR_ACCESS_DENIED))
        {
            nError = 40;
        }
        else if (szError.equals(AaspCommands.ERR_UPGRADE_OUT_OF_SEQUENCE))
        {
            nError = 41;
        }
        else if (szError.equals(AaspCommands.ERR_DSRIQ_BEING_FLASHED))
        {
            nError = 42;
        }
        return nError;
    }
}
