package com.valtarex.dsview.server.nmms.migration;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xArchive;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.FirmwareReference;
import com.valtarex.dsview.server.task.MigrationTaskDelegate;
import com.valtarex.dsview.server.util.DSViewGlobalCertificates;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This is the flash upgrade module, which manages the process of pulling a firmware image from
 * DSView onto a 2.x/3.x appliance using the ASMP protocol.
 */
public class AsmpHelper
{
    private static final String TRACE_CONTEXT = "AsmpHelper"; //$NON-NLS-1$

    /**
     * Flash upgrade operation result strings. These are the failure reasons as returned by an
     * appliance that is performing a firmware upgrade.
     */
    private static final String TFTP_SUCCESS = "success"; //$NON-NLS-1$

    private static final String TFTP_NO_SOCKET = "tftpNoSocket"; //$NON-NLS-1$

    private static final String TFTP_CONNECT_FAILURE = "tftpConnectFailure"; //$NON-NLS-1$

    private static final String TFTP_REQUEST_DENIED = "tftpRequestDenied"; //$NON-NLS-1$

    private static final String TFTP_BAD_PACKET = "tftpBadPacket"; //$NON-NLS-1$

    private static final String TFTP_OOS = "tftpOOS"; //$NON-NLS-1$

    private static final String TFTP_TOO_BIG = "tftpTooBig"; //$NON-NLS-1$

    private static final String TFTP_TIMEOUT = "tftpTimeout"; //$NON-NLS-1$

    private static final String TFTP_ALREADY_IN_PROGRESS = "alreadyInProgress"; //$NON-NLS-1$

    private static final String TFTP_CANNOT_START = "cannotStart"; //$NON-NLS-1$

    private static final String TFTP_MEMORY_ERROR = "memoryError"; //$NON-NLS-1$

    private static final String TFTP_PROTOCOL_ERROR = "tftpProtocolError"; //$NON-NLS-1$

    private static final String TFTP_BAD_TYPE = "badType"; //$NON-NLS-1$

    private static final String TFTP_INVLD_APP_DOWNGRADE = "invalidAppDowngrade"; //$NON-NLS-1$

    private static final String TFTP_CHECKSUM_ERROR = "checksumError"; //$NON-NLS-1$

    private static final String TFTP_FLASH_ERROR = "flashError"; //$NON-NLS-1$

    private static final String TFTP_FILE_NOT_FOUND = "fileNotFound"; //$NON-NLS-1$

    private static final String TFTP_BAD_HEADER = "badHeader"; //$NON-NLS-1$

    private static final String TFTP_INTERNAL_ERROR = "internalError"; //$NON-NLS-1$

    private static final String TFTP_INCOMPATIBLE_HEADER = "incompatibleHeader"; //$NON-NLS-1$

    private static final String TFTP_NO_UPGRADE_INFO = "noUpgradeInfo"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_NO_SOCKET = "imageUpgradeTftpNoSocket"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_CONNECT_FAILURE = "imageUpgradeTftpConnectFailure"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_REQUEST_DENIED = "imageUpgradeTftpRequestDenied"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_BAD_PACKET = "imageUpgradeTftpBadPacket"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_OOS = "imageUpgradeTftpOOS"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_TOO_BIG = "imageUpgradeTftpTooBig"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_TIMEOUT = "imageUpgradeTftpTimeout"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_ALREADY_IN_PROGRESS = "imageUpgradeAlreadyInProgress"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_CANNOT_START = "imageUpgradeCannotStart"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_MEMORY_ERROR = "imageUpgradeMemoryError"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_PROTOCOL_ERROR = "imageUpgradeTftpProtocolError"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_BAD_TYPE = "imageUpgradeBadType"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_INVLD_APP_DOWNGRADE = "imageUpgradeInvalidAppDowngrade"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_CHECKSUM_ERROR = "imageUpgradeChecksumError"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_FLASH_ERROR = "imageUpgradeFlashError"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_INTERNAL_ERROR = "imageUpgradeInternalError"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_FILE_NOT_FOUND = "imageUpgradeFileNotFound"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_BAD_HEADER = "imageUpgradeBadHeader"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_INCOMPATIBLE_HEADER = "imageUpgradeIncompatibleHeader"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_XFER_FAIL = "imageUpgradeTftpXferFail"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_SVR_NO_RESPONSE = "imageUpgradeTftpSvrNoResponse"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_NETWORK_UNREACHABLE = "imageUpgradeNetworkUnreachable"; //$NON-NLS-1$

    private static final String IMG_UPGRD_TFTP_NO_UPGRADE_INFO = "imageUpgradeNoStatus"; //$NON-NLS-1$

    /**
     * This delay comes before every reboot poll, including the first.
     */
    private static final long DELAY_BETWEEN_REBOOT_POLLS = 30 * 1000; // 30 seconds (in millis)
    private static final long DELAY_BETWEEN_STATUS_POLLS = 15 * 1000; // 15 seconds (in millis)

    // 10 minutes to wait for the upgrade file to be pulled from the TFTP server
    private static final long ASMP_TFTP_PULL_TIMEOUT = Long.parseLong(System.getProperty(
            "ASMP_TFTP_PULL_TIMEOUT", //$NON-NLS-1$
            Long.toString(10 * 60 * 1000)));

    // 15 minutes to wait for the appliance to come back up after a successful software upgrade
    private static final long ASMP_REBOOT_TIMEOUT = Long.parseLong(System.getProperty(
            "ASMP_REBOOT_TIMEOUT", //$NON-NLS-1$
            Long.toString(15 * 60 * 1000)));


    private static final String ASMP_APPLIANCE_STATUS_KBD_MOUSE_FAILURE = "keyboardMouseSubsystemFailure"; //$NON-NLS-1$

    private static final String ASMP_APPLIANCE_STATUS_VIDEO_FAILURE = "videoSubsystemFailure"; //$NON-NLS-1$

    // Mapping to translate a flash upgrade operation result string back to
    // a MigrationOperationStatus result code.
    private static HashMap m_tftpErrorTranslationMap = new HashMap();
    static {
        // "success" maps to 0, so a success reason read after a failed status still yields the
        // success code.
        m_tftpErrorTranslationMap.put(TFTP_SUCCESS, new Integer(0));
        m_tftpErrorTranslationMap.put(TFTP_NO_SOCKET, new Integer(11));
        m_tftpErrorTranslationMap.put(TFTP_CONNECT_FAILURE, new Integer(12));
        m_tftpErrorTranslationMap.put(TFTP_REQUEST_DENIED, new Integer(13));
        m_tftpErrorTranslationMap.put(TFTP_BAD_PACKET, new Integer(14));
        m_tftpErrorTranslationMap.put(TFTP_OOS, new Integer(15));
        m_tftpErrorTranslationMap.put(TFTP_TOO_BIG, new Integer(16));
        m_tftpErrorTranslationMap.put(TFTP_TIMEOUT, new Integer(17));
        m_tftpErrorTranslationMap.put(TFTP_ALREADY_IN_PROGRESS, new Integer(18));
        m_tftpErrorTranslationMap.put(TFTP_CANNOT_START, new Integer(19));
        m_tftpErrorTranslationMap.put(TFTP_MEMORY_ERROR, new Integer(20));
        m_tftpErrorTranslationMap.put(TFTP_PROTOCOL_ERROR, new Integer(21));
        m_tftpErrorTranslationMap.put(TFTP_BAD_TYPE, new Integer(22));
        m_tftpErrorTranslationMap.put(TFTP_INVLD_APP_DOWNGRADE, new Integer(23));
        m_tftpErrorTranslationMap.put(TFTP_CHECKSUM_ERROR, new Integer(24));
        m_tftpErrorTranslationMap.put(TFTP_FLASH_ERROR, new Integer(25));
        m_tftpErrorTranslationMap.put(TFTP_FILE_NOT_FOUND, new Integer(26));
        m_tftpErrorTranslationMap.put(TFTP_BAD_HEADER, new Integer(27));
        m_tftpErrorTranslationMap.put(TFTP_INTERNAL_ERROR, new Integer(28));
        m_tftpErrorTranslationMap.put(TFTP_INCOMPATIBLE_HEADER, new Integer(29));
        m_tftpErrorTranslationMap.put(TFTP_NO_UPGRADE_INFO, new Integer(30));

        // Both naming families of the reason strings map to the same codes, because appliances may
        // report either form. Only the image-upgrade family also reports codes 32, 33 and 39. The
        // order of the puts does not matter.
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_NO_SOCKET, new Integer(11));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_CONNECT_FAILURE, new Integer(12));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_REQUEST_DENIED, new Integer(13));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_BAD_PACKET, new Integer(14));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_OOS, new Integer(15));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_TOO_BIG, new Integer(16));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_TIMEOUT, new Integer(17));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_ALREADY_IN_PROGRESS, new Integer(18));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_CANNOT_START, new Integer(19));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_MEMORY_ERROR, new Integer(20));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_PROTOCOL_ERROR, new Integer(21));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_BAD_TYPE, new Integer(22));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_INVLD_APP_DOWNGRADE, new Integer(23));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_CHECKSUM_ERROR, new Integer(24));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_FLASH_ERROR, new Integer(25));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_INTERNAL_ERROR, new Integer(28));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_FILE_NOT_FOUND, new Integer(26));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_BAD_HEADER, new Integer(27));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_INCOMPATIBLE_HEADER, new Integer(29));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_XFER_FAIL, new Integer(33));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_SVR_NO_RESPONSE, new Integer(39));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_NETWORK_UNREACHABLE, new Integer(32));
        m_tftpErrorTranslationMap.put(IMG_UPGRD_TFTP_NO_UPGRADE_INFO, new Integer(30));
    }

    /**
     * Only static methods are provided, so the class is never instantiated.
     */
    private AsmpHelper()
    {

    }

    /**
     * Performs a flash upgrade on a specific 2.x/3.x unit.
     *
     * @param taskDelegate a pointer to the calling object, allowing us to report back status
     * @param unit the unit to be upgraded
     * @param firmwareImage the image to send down
     * @param szTftpServer the IP address of the server that hosts the image
     * @param hmParameters the properties for the appliance model being migrated
     * @param bFinalUpgrade indicates whether the FlashUpgrade operation is for the last system in the migration process
     *
     * @return a MigrationOperationStatus object indicating the result of this operation
     */
    public static MigrationOperationStatus performFlashUpgrade(MigrationTaskDelegate taskDelegate,
                                                                Unit unit,
                                                                FirmwareReference firmwareImage,
                                                                String szTftpServer,
                                                                HashMap hmParameters,
                                                                boolean bFinalUpgrade)
    {
        ThreadAsmpSession session = null;

        try
        {
            // First, we need to pull the new image from the TFTP server...
            String szMsg = Utils.formatMessage("task.migrate.status.flash.pulling", //$NON-NLS-1$
                                               new String[]{firmwareImage.getImageName()});
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);

            // Establish an ASMP session
            int nOperation = 2;
            // 3 is the default failure code for each step. The catch blocks below return it
            // unchanged unless they set another.
            int nResult = 3;

            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Establishing 2.x ASMP session");
                // The session saved during a 2.x migration is tried first. The global DSView
                // certificates are used only if that returns null.
                session = establish2xAsmpSession(unit, 0, 0);

                if (session == null)
                {
                    // Try with DSView 3.x certificates
                    session = establishAsmpSession(unit, 0, 0);
                    if(session == null)
                    {
                        return new MigrationOperationStatus(nOperation, nResult, firmwareImage.getImageName());
                    }

                }
            }
            catch (NmmOperationException noe)
            {
                // Missing certificates or an address that cannot be resolved are reported with the
                // same code as a failed connection.
                return new MigrationOperationStatus(nOperation, nResult, firmwareImage.getImageName());
            }
            catch (SQLException sqle)
            {
                // The unit's settings could not be read from the database.
                nResult = 7;
                return new MigrationOperationStatus(nOperation, nResult, firmwareImage.getImageName());
            }

            // Issue the upgrade command...
            try
            {
                // The operation code names the step that failed: 2 connect, 3 upgrade command, 5
                // TFTP pull, 6 reboot command, 7 waiting for the reboot, 8 done.
                nOperation = 3;
                nResult = 3;

                sendFlashUpgradeCommand(session, unit, firmwareImage, szTftpServer, hmParameters);
            }
            catch (SnmpOperationException soe)
            {
                return new MigrationOperationStatus(nOperation, nResult, firmwareImage.getImageName());
            }

            // Now we need to wait for the TFTP image-pull to be complete
            try
            {
                nOperation = 5;
                // A non-zero result here is the translated reason reported by the appliance, or 2
                // on timeout.
                nResult = waitForTftpPullToComplete(session, unit, firmwareImage, hmParameters);

                if (nResult != 0)
                {
                    return new MigrationOperationStatus(nOperation, nResult, firmwareImage.getImageName());
                }
            }
            catch (SnmpOperationException soe)
            {
                // A transport error while polling replaces any partial result with the generic
                // code 3.
                nResult = 3;
                return new MigrationOperationStatus(nOperation, nResult, firmwareImage.getImageName());
            }

            /*
             * The TFTP pull was successful. Now we will attempt to issue a reboot of
             * the appliance (which will install the new firmware image).
             */
            try
            {
                szMsg = Utils.formatMessage("task.migrate.status.flash.rebooting", //$NON-NLS-1$
                                            new String[]{firmwareImage.getImageName()});
                taskDelegate.updateUnitStatus(unit.getOid(), szMsg);

                nOperation = 6;
                nResult = 3;
                // The reboot is what installs the image. It is sent on the same session that
                // issued the upgrade.
                issueRebootCommand(session, unit, hmParameters);
            }
            catch (SnmpOperationException sne)
            {
                return new MigrationOperationStatus(nOperation, nResult,
                                                    firmwareImage.getImageName());
            }

            // Now wait for the appliance to come back from the reboot
            nOperation = 7;
            // The reboot wait opens its own sessions with the global certificates, because the
            // session above does not survive the reboot.
            nResult = waitForRebootToComplete(unit, hmParameters);

            if (nResult == 0)
            {
                // 8 replaces 7 only on success, so a failed reboot wait keeps operation 7 with its
                // failure code.
                nOperation = 8;
            }

            return new MigrationOperationStatus(nOperation, nResult, firmwareImage.getImageName());
        }
        finally
        {
            // The session is null here if it was never established; terminateAsmpSession ignores
            // null.
            terminateAsmpSession(session);
        }
    }

    /**
     * Issues the flash upgrade command to the designated appliance.
     * Does not wait for the TFTP pull to complete.
     *
     * @param session - an open ASMP session with the unit.
     * @param unit - the unit to send the upgrade command to.
     * @param firmwareImage - the firmware image to send
     * @param szTftpServer - the address of the TFTP server
     * @param modelData - installation specific data relative to the migration task.
     * @throws SnmpOperationException - on ASMP operation failure.
     */
    private static void sendFlashUpgradeCommand(ThreadAsmpSession session,
                                                Unit unit,
                                                FirmwareReference firmwareImage,
                                                String szTftpServer,
                                                HashMap modelData) throws SnmpOperationException
    {
        // The index selects the application-image or boot-image row. The same index must be used
        // here and when polling status, or the poll reads the wrong row.
        String szTableIndex = getImageTableIndex(firmwareImage, modelData);

        // Build our ASMP command. The requested image table entry needs to be
        // appended to the base oid for each of these commands
        String szControlOid = modelData.get("controlOid") + szTableIndex; //$NON-NLS-1$
        String szFileNameOid = modelData.get("fileNameOid") + szTableIndex; //$NON-NLS-1$
        String szTftpAddressOid = modelData.get("tftpAddressOid") + szTableIndex; //$NON-NLS-1$

        // All three values go in one set, so the control value, file name and server address reach
        // the appliance in a single request.
        HashMap hm = new HashMap(3);
        // The no-reboot control value is used, so the image is only pulled here. The reboot is
        // issued separately once the pull succeeds.
        hm.put(szControlOid, modelData.get("controlNoRebootValue")); //$NON-NLS-1$
        hm.put(szFileNameOid, firmwareImage.getImageName());
        hm.put(szTftpAddressOid, szTftpServer);

        // Issue the control command
        AsmpMibAccess ama = new AsmpMibAccess(session);
        ama.set(hm);

    }

    /**
     * Attempts to generate an open and authenticated ASMP session with a unit, using the
     * certificate saved for the unit during a 2.x migration. Returns <code>null</code> if the
     * connection cannot be established.
     *
     * @param unit
     *            - The unit to establish the ASMP session with.
     * @param nRetries
     *            - The number of times to retry a failed connection.
     * @param nRetryDelay
     *            - The delay between retry attempts.
     * @return an established ASMP session.
     * @throws NmmOperationException if no CA certificate or saved unit certificate is available,
     *             or the certificate or unit address is invalid.
     * @throws SQLException
     *             if the Database call failed
     */
    private static ThreadAsmpSession establish2xAsmpSession(Unit unit, int nRetries, int nRetryDelay)
                                                                                              throws SQLException,
                                                                                              NmmOperationException
    {
        ThreadAsmpSession asmpConnection = null;

        // Establish an ASMP connection
        Trace.logInfo(TRACE_CONTEXT, "Establishing ASMP Session"); //$NON-NLS-1$

        X509Certificate caCertificate = DSView2xArchive.getValtarexCACertificate();

        // Without the CA certificate no 2.x session can be built, so this throws instead of
        // returning null.
        if (caCertificate == null)
        {
            Trace.logError(TRACE_CONTEXT, "No CA certificate available."); //$NON-NLS-1$
            throw new NmmOperationException();
        }

        Settings settings = Settings.findByOwnerAndTargetAndName(unit, unit, "DSView2xMig"); //$NON-NLS-1$

        byte[] abyCertificate = null;
        InetAddress iaAddress = null;

        try
        {
            String szCertificate = settings.getProperty("Certificate", null); //$NON-NLS-1$
            // A unit with no saved certificate throws, so the caller gets an exception here rather
            // than a null session and does not fall back to the global certificates.
            if(szCertificate == null)
            {
              Trace.logError(TRACE_CONTEXT, "No certificate info available.");
              throw new NmmOperationException();
            }
            abyCertificate = StringUtilities.decodeBase64(szCertificate);
            iaAddress = InetAddress.getByName(unit.getIpAddress());
        }
        catch (ExceptionInvalidArgument iaException)
        {
            Trace.logError(TRACE_CONTEXT, "Invalid argument for decoding cert.", iaException);
            throw new NmmOperationException(iaException);
        }
        catch (UnknownHostException uhException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable determine unit address.", uhException);
            throw new NmmOperationException(uhException);
        }

        Trace.logInfo(TRACE_CONTEXT, "Calling ThreadAsmpSession()..."); //$NON-NLS-1$
        asmpConnection = new ThreadAsmpSession(iaAddress, true, true, 5000, 5000, 30000,
                                               "ValtarexSoftware", //$NON-NLS-1$
                                               abyCertificate, caCertificate, nRetries,
                                               nRetryDelay, false);

        try
        {
            // A false return is handled like an I/O failure: the half-open session is torn down
            // and null is returned.
            if (!asmpConnection.startSession())
            {
                Trace.logInfo(TRACE_CONTEXT, "User cancelled connection request.");
                throw new IOException();
            }
            else
                Trace.logInfo(TRACE_CONTEXT, "ASMP Connection Established Successfully");
        }
        catch (IOException ioException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to establish connection.");
            // The session is stopped even when startSession failed, so its thread is not left
            // running.
            terminateAsmpSession(asmpConnection);
            asmpConnection = null;
        }
        // Null here means the connection failed, not that an exception occurred.
        return asmpConnection;
    }

    /**
     * Attempts to generate an open and authenticated ASMP session with a unit, using the
     * global DSView system certificates. Returns <code>null</code> if the connection cannot
     * be established.
     *
     * @param unit
     *            - The unit to establish the ASMP session with.
     * @param nRetries
     *            - The number of times to retry a failed connection.
     * @param nRetryDelay
     *            - The delay between retry attempts.
     * @return an established ASMP session.
     * @throws NmmOperationException if the unit address cannot be resolved.
     * @throws SQLException
     *             if the Database call failed
     */
    private static ThreadAsmpSession establishAsmpSession(Unit unit, int nRetries, int nRetryDelay)
                                                                                              throws SQLException,
                                                                                              NmmOperationException
    {
        ThreadAsmpSession asmpConnection = null;

        // Establish an ASMP connection
        Trace.logInfo(TRACE_CONTEXT, "Establishing ASMP Session"); //$NON-NLS-1$


        InetAddress iaAddress = null;

        try
        {
            iaAddress = InetAddress.getByName(unit.getIpAddress());
        }
        catch (UnknownHostException uhException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable determine unit address.", uhException);
            throw new NmmOperationException(uhException);
        }

        Trace.logInfo(TRACE_CONTEXT, "Calling ThreadAsmpSession()..."); //$NON-NLS-1$
        asmpConnection = new ThreadAsmpSession(iaAddress, true, true, 5000, 5000, 30000,
                                               DSViewGlobalCertificates.getGlobalDSViewSystemPrivateKey(),
                                               DSViewGlobalCertificates.getGlobalDSViewSystemCertificate(),
                                               DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate(),
                                               nRetries,
                                               nRetryDelay,
                                               false);
        try
        {
            // Same contract as the 2.x path: a failed start returns null after cleanup.
            if (!asmpConnection.startSession())
            {
                Trace.logInfo(TRACE_CONTEXT, "User cancelled connection request.");
                throw new IOException();
            }
            else
                Trace.logInfo(TRACE_CONTEXT, "ASMP Connection Established Successfully");
        }
        catch (IOException ioException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to establish connection.");
            terminateAsmpSession(asmpConnection);
            asmpConnection = null;
        }
        return asmpConnection;
    }

    /**
     * Terminates an ASMP session.
     *
     * @param asmpConnection the session to terminate
     */
    private static void terminateAsmpSession(ThreadAsmpSession asmpConnection)
    {
        // Terminate our ASMP Connection Session
        if (asmpConnection != null)
        {
            try
            {
                asmpConnection.logout();
            }
            catch (ExceptionRequestFailed erfException)
            {
                Trace.logInfo(TRACE_CONTEXT, "Failed to logout of ASMP Connection");
            }
            finally
            {
                // The thread is stopped even when logout fails.
                asmpConnection.stopThread();
            }
        }
    }

    /**
     * Returns a string indicating an endpoint's current appliance status, or "failed" on operation failure.
     */
    static String getApplianceStatus(Unit unit, HashMap modelData)
    {
        ThreadAsmpSession session = null;

        try
        {
            InetAddress iaAddress = InetAddress.getByName(unit.getIpAddress());
            // This session is opened without certificates, unlike the two establish methods.
            session = new ThreadAsmpSession(iaAddress, false, 0, 0, 0);

            if (session.startSession())
            {
                // The string is returned as read, so callers compare it against the model's status
                // values.
                return getApplianceStatus(session, modelData);
            }
            else
                return "failed"; //$NON-NLS-1$

        }
        catch (IOException ioe)
        {
            return "failed"; //$NON-NLS-1$
        }
        finally
        {
            terminateAsmpSession(session);
        }
    }

    /**
     * Queries the appliance and returns its current appliance status.
     *
     * @param session - an open ASMP session with the unit.
     * @param modelData - installation specific data relative to the migration task.
     * @return a String representing the element's current appliance status value.
     */
    private static String getApplianceStatus(ThreadAsmpSession session, HashMap modelData)
    {
        try
        {
            AsmpMibAccess ama = new AsmpMibAccess(session);
            String szOid = (String)modelData.get("appStatusOid"); //$NON-NLS-1$
            return (String)ama.get(szOid);
        }
        catch (SnmpOperationException soe)
        {
            // "failed" is the marker that waitForRebootToComplete retries on.
            return "failed"; //$NON-NLS-1$
        }
    }

    /**
     * Returns the index value for the specific image that is being targeted
     * by an ASMP PDU.
     *
     * @param firmwareImage - the image that is being requested.
     * @param modelData - installation specific data relative to the migration task.
     */
    private static String getImageTableIndex(FirmwareReference firmwareImage, HashMap modelData)
    {
        String szTableIndex = ""; //$NON-NLS-1$

        // Image type 1 is the application image, anything else the boot image
        if (firmwareImage.getImageType() == 1)
            szTableIndex = (String)modelData.get("indexAppImageValue"); //$NON-NLS-1$
        else
            szTableIndex = (String)modelData.get("indexBootImageValue"); //$NON-NLS-1$

        // The index is wrapped in brackets, e.g. "1" becomes "[1]". A missing key gives "[null]".
        return "[" + szTableIndex + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Waits for the TFTP pull to complete on the designated unit. If this step is completed
     * within the designated timeout period and is successful, the result is the success
     * code. Else, it will return a failure code indicating the nature of the error.
     *
     * @param session - an open ASMP session with the unit.
     * @param unit - the unit to query
     * @param firmwareImage - the image that is being uploaded
     * @param modelData - installation specific data relative to the migration task.
     *
     * @return a result code from MigrationOperationStatus
     * @throws SnmpOperationException
     */
    private static int waitForTftpPullToComplete(ThreadAsmpSession session, Unit unit,
                                                 FirmwareReference firmwareImage, HashMap modelData)
                                                                                                    throws SnmpOperationException
    {
        // The deadline is fixed once, before the first poll. With the defaults of 10 minutes and
        // 15 seconds between polls, that allows about 40 status reads.
        long lTimeoutTime = System.currentTimeMillis() + ASMP_TFTP_PULL_TIMEOUT;
        // This literal only seeds the loop so it runs at least once. If a model's failed or
        // succeeded value were this same text, the loop would be skipped and the result would rest
        // on this seed.
        String szStatus = "statusReadyValue"; //$NON-NLS-1$
        boolean bTimeout = false;
        String szStatusFailedValue = (String)modelData.get("statusFailedValue"); //$NON-NLS-1$
        String szStatusSucceededValue = (String)modelData.get("statusSucceededValue"); //$NON-NLS-1$

        // Now lets go into a polling loop until we fail, succeed, or timeout
        while ((!szStatus.equalsIgnoreCase(szStatusFailedValue))
               && (!szStatus.equalsIgnoreCase(szStatusSucceededValue)) && (!bTimeout))
        {
            try
            {
                // Every poll, including the first, waits first. An interrupted sleep is ignored
                // and the poll goes ahead early, so interrupts do not cancel the wait.
                Thread.sleep(DELAY_BETWEEN_STATUS_POLLS);
            }
            catch (InterruptedException ie)
            {}

            szStatus = getTftpPullStatus(session, unit, firmwareImage, modelData);

            // The timeout is checked after the status read. The status read on the poll that
            // passes the deadline still counts, so a success seen there is reported as success.
            if (System.currentTimeMillis() > lTimeoutTime)
            {
                bTimeout = true;
            }
        }

        // Now figure out status...
        if (!szStatus.equalsIgnoreCase(szStatusSucceededValue))
        {
            if (bTimeout)
            {
                // 2 is the timeout result code, also used by waitForRebootToComplete.
                return 2;
            }
            else
            {
                // The failure reason is read only when the appliance itself reported the failed
                // value, not on timeout.
                String szReason = getTftpPullFailReason(session, unit, firmwareImage, modelData);
                return translateTftpFailReason(szReason);
            }
        }
        else
            return 0;
    }

    /**
     * Returns the last-reported flash upgrade status of the target unit.
     *
     * @param session - an open ASMP session with the unit.
     * @param unit - the unit to query
     * @param firmwareImage - the image that is being uploaded
     * @param modelData - installation specific data relative to the migration task.
     * @return Returns a string indicating the element's current upgrade status.
     * @throws SnmpOperationException
     */
    private static String getTftpPullStatus(ThreadAsmpSession session, Unit unit,
                                            FirmwareReference firmwareImage, HashMap modelData)
                                                                                               throws SnmpOperationException
    {
        String szStatusOid = modelData.get("statusOid") + //$NON-NLS-1$
                             getImageTableIndex(firmwareImage, modelData);
        AsmpMibAccess ama = new AsmpMibAccess(session);

        return (String)ama.get(szStatusOid);
    }

    /**
     * Returns the error code reported from a flash upgrade operation.
     * @param session - an open ASMP session with the unit.
     * @param unit - the unit to query
     * @param firmwareImage - the image that is being uploaded
     * @param modelData - installation specific data relative to the migration task.
     * @return a String reflecting the upgrade error response.
     * @throws SnmpOperationException if something fails downstream.
     */
    private static String getTftpPullFailReason(ThreadAsmpSession session, Unit unit,
                                                FirmwareReference firmwareImage, HashMap modelData)
                                                                                                   throws SnmpOperationException
    {
        String szFailureReasonOid = modelData.get("failedReasonOid") + //$NON-NLS-1$
                                    getImageTableIndex(firmwareImage, modelData);
        AsmpMibAccess ama = new AsmpMibAccess(session);

        return (String)ama.get(szFailureReasonOid);
    }

    /**
     * Issues a reboot command to the designated appliance.
     *
     * @param session - an open ASMP session with the unit.
     * @param unit - the unit to query
     * @param modelData - installation specific data relative to the migration task.
     *
     */
    private static void issueRebootCommand(ThreadAsmpSession session, Unit unit, HashMap modelData)
                                                                                                    throws SnmpOperationException
    {
        AsmpMibAccess ama = new AsmpMibAccess(session);
        ama.set((String)modelData.get("rebootOid"), (String)modelData.get("rebootValue")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Waits for the unit to reboot and to report the model's ready appliance status value.
     * When this value is received, the method returns the success code. If this value is not
     * received within the designated timeout period, the method will return a failure code
     * indicating the nature of the error.
     *
     * @param unit the unit to query
     * @param modelData - installation specific data relative to the migration task.
     *
     * @return a result code from MigrationOperationStatus
     */
    private static int waitForRebootToComplete(Unit unit, HashMap modelData)
    {
        String szReadyValue = (String)modelData.get("appStatusReadyValue"); //$NON-NLS-1$
        String szStartingValue = (String)modelData.get("appStatusStartupInProgressValue"); //$NON-NLS-1$
        String szUpgradingValue = (String)modelData.get("appStatusUpgradingValue"); //$NON-NLS-1$
        long lTimeoutTime = System.currentTimeMillis() + ASMP_REBOOT_TIMEOUT;

        ThreadAsmpSession session = null;

        try
        {
            while (true)
            {
                // Wait at least 30 seconds before each poll,
                // since the device cannot possibly be ready earlier than this.
                try
                {
                    Thread.sleep(DELAY_BETWEEN_REBOOT_POLLS);
                }
                catch (InterruptedException ie)
                {}

                try
                {
                    session = establishAsmpSession(unit, 0, 0);

                    if (session != null)
                    {
                        // If the model defines no ready value, any session that can be opened
                        // after the reboot counts as success and no status is read.
                        if ((String)modelData.get("appStatusReadyValue") == null) //$NON-NLS-1$
                            return 0;

                        String szStatus = getApplianceStatus(session, modelData);

                        // If we failed to get the status, or the appliance is still starting
                        // or upgrading, try again on the next poll.
                        if ((szStatus.equalsIgnoreCase("failed")) || (szStatus.equalsIgnoreCase(szStartingValue)) //$NON-NLS-1$
                            || (szStatus.equalsIgnoreCase(szUpgradingValue)))
                        {
                            // Close out this Asmp Session before the next poll
                            terminateAsmpSession(session);
                            // The session is cleared so the finally block does not terminate it a
                            // second time.
                            session = null;
                        }
                        // This means that our ASMP session accepted the connection and
                        // properly closed down. We now need to evaluate the returned
                        // status to determine
                        // whether the system is ready.
                        else if (szStatus.equalsIgnoreCase(szReadyValue))
                        {
                            return 0;
                        }
                        // Otherwise, what we report back now will be dependent upon
                        // the value that we have seen here.
                        else
                        {
                            // Any other status is final: the loop stops and the status is mapped
                            // to 8, 9 or 10.
                            return translateApplianceStatus(szStatus);
                        }
                    }

                    // We've timed out while waiting for the appliance to come back from the reboot,
                    // indicate a failure result.
                    if (System.currentTimeMillis() > lTimeoutTime)
                        return 2;

                }
                catch (Exception ex)
                {
                    /* keep trying until we reach the total timeout period. */
                    if (System.currentTimeMillis() > lTimeoutTime)
                        return 2;
                }
            }
        }
        finally
        {
            // A session left open by a return inside the loop is closed here. A null session is
            // ignored.
            terminateAsmpSession(session);
        }
    }

    /**
     * Converts from a flash upgrade operation result to the unified migration error code.
     *
     * @param szReason a string reported by the appliance corresponding to an operation error code
     * @return the converted error code
     */
    static int translateTftpFailReason(String szReason)
    {
        // An unknown reason maps to 1, the generic failure code. So does a null reason, because
        // HashMap accepts a null key and returns null for it.
        Integer integer = (Integer)m_tftpErrorTranslationMap.get(szReason);

        if (integer != null)
            return integer.intValue();

        return 1;
    }

    /**
     * Returns a unified migration error code for failures corresponding to a given appliance status.
     */
    static int translateApplianceStatus(String szStatus)
    {
        // The match is case-insensitive. Any status other than the two known failures gives 10.
        if (szStatus.equalsIgnoreCase(ASMP_APPLIANCE_STATUS_KBD_MOUSE_FAILURE))
        {
            return 8;
        }
        else if (szStatus.equalsIgnoreCase(ASMP_APPLIANCE_STATUS_VIDEO_FAILURE))
        {
            return 9;
        }
        else
        {
            return 10;
        }
    }
}
