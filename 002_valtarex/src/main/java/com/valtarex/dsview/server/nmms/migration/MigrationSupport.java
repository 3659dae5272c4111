/*
 * Reads a device descriptor's interface element into an ordered list of firmware images and a map
 * of TFTP pull parameters, then migrates one unit by flashing those images, enrolling it, marking
 * it migrated in the database and resyncing its discovered properties and connections. init must
 * run before anything else, because migrate, getDefaultMigrationImages and the flash helpers all
 * read m_ImageList and m_hmTftpPullParameters. Flashing walks the caller's image list by index,
 * and each step returns the next index, so a failed image can be retried over ASMP or can jump
 * forward to a named later image. Failures while flashing, enrolling or updating settings set a
 * status message on the task delegate and throw NmmOperationException, which ends the migration. A
 * failed resync only changes the final status message.
 */
package com.valtarex.dsview.server.nmms.migration;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.AVWorksMigrationTaskDelegate;
import com.valtarex.dsview.server.task.FirmwareReference;
import com.valtarex.dsview.server.task.MigrationTaskDelegate;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MigrationSupport implements MigrationFeatureInterface, DSViewConstantsInterface
{
	/**
	 * Injected; only enrollUnit uses it, to wrap the enrollment call in one begin/end pair.
	 */
	@Inject
	protected TransactionManager transaction;
	private static final String TRACE_CONTEXT = "MigrationSupport";
	
	//=====================================================================
	//================== DEVICE SPECIFIC CONFIGURATION PARAMETERS =================
	//=====================================================================
	//TODO: look up values from server.
	// Image types
	protected static final String BOOT_IMAGE_TYPE = "boot";
	/**
	 * Matched case-insensitively against the image tag's type attribute; "boot" becomes image type
	 * 0 and "app" becomes 1.
	 */
	protected static final String APP_IMAGE_TYPE = "app";
	// Tranfer type
	protected static final String AASP_TFTP_TRANSFER_MODE = "aaspTftp";
	/**
	 * Values of the tfxMode attribute: "aaspTftp" maps to transfer mode 1 and "asmpTftp" maps to
	 * 0. Any other value rejects the descriptor.
	 */
	protected static final String ASMP_TFTP_TRANSFER_MODE = "asmpTftp";
	// TFT Failure Action
	protected static final String STOP_FAIL_ACTION = "stop";
	/**
	 * Values of the failAction attribute: "stop" maps to 0 and "asmpTftpTfx" maps to 1. Any other
	 * value is kept as an image name (action 2).
	 */
	protected static final String ASMP_TFTP_FAIL_ACTION = "asmpTftpTfx";
	// Keywords for parameters for TFTP Pulls
	protected static final String INDEX_OID = "indexOid";
	/**
	 * These strings are both the attribute names read from the tftppull tag and the keys stored in
	 * m_hmTftpPullParameters.
	 */
	protected static final String INDEX_BOOT_IMAGE_VALUE = "indexBootImageValue";
	protected static final String INDEX_APP_IMAGE_VALUE = "indexAppImageValue";
	protected static final String FILE_NAME_OID = "fileNameOid";
	protected static final String TFTP_ADDRESS_OID = "tftpAddressOid";
	protected static final String CONTROL_OID = "controlOid";
	protected static final String CONTROL_NO_REBOOT_VALUE = "controlNoRebootValue";
	protected static final String REBOOT_OID = "rebootOid";
	protected static final String REBOOT_VALUE = "rebootValue";
	protected static final String STATUS_OID = "statusOid";
	protected static final String STATUS_READY_VALUE = "statusReadyValue";
	protected static final String STATUS_IN_PROGRESS_VALUE = "statusInProgressValue";
	protected static final String STATUS_SUCCEEDED_VALUE = "statusSucceededValue";
	protected static final String STATUS_FAILED_VALUE = "statusFailedValue";
	protected static final String FAIL_REASON_OID = "failedReasonOid";
	protected static final String APP_STATUS_OID = "appStatusOid";
	protected static final String APP_STATUS_READY_VALUE = "appStatusReadyValue";
	protected static final String APP_STATUS_STARTING_UP_VALUE = "appStatusStartupInProgressValue";
	protected static final String APP_STATUS_UPGRADING_VALUE = "appStatusUpgradingValue";
	protected static final String APP_STATUS_KB_MOUSE_FAILURE = "appStatusKbMouseFailureValue";
	protected static final String APP_STATUS_VIDEO_FAILURE = "appStatusVideoFailureValue";
	//=====================================================================	
	//=====================================================================
	//=====================================================================
	
	
	protected ArrayList m_ImageList = new ArrayList();
	/**
	 * Filled only by parseTftpPullElement and passed unchanged to AsmpHelper and AaspHelper on
	 * every flash attempt; m_ImageList above holds the FirmwareReference entries parsed from image
	 * tags, in document order.
	 */
	protected HashMap m_hmTftpPullParameters = new HashMap();

	/**
	 * Only direct child elements are examined; text and comment nodes are skipped. Nothing clears
	 * the list or the map, so each call to init adds to what earlier calls stored.
	 */
	@Override
	public void init( Nmm nmm, Element interfaceElement )
		throws ExceptionRequestFailed
	{
		Trace.logInfo(TRACE_CONTEXT, "init()");
		NodeList interfaceNodes = interfaceElement.getChildNodes();
		for ( int n = 0; n < interfaceNodes.getLength(); n++ )
		{
			Node interfaceNode = interfaceNodes.item(n);
			if ( interfaceNode instanceof Element )
			{
				Element element = (Element)interfaceNode;
				String szTagName = element.getTagName();
				if ( szTagName.equals("image") )
				{
					parseImageElement(element);
				}
				else if ( szTagName.equals("tftppull") )
				{
					parseTftpPullElement(element);
				}
				else
				{
					Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName );
					// Any child tag other than image or tftppull rejects the whole descriptor,
					// even when valid images came before it.
					throw new ExceptionRequestFailed("interface element");
				}
			}
		}
		// A tftppull tag is optional, but a descriptor with no image tag is rejected because the
		// flashing loop needs at least one image.
		if (m_ImageList.size() <= 0)
		{
			Trace.logError(TRACE_CONTEXT, "Must be at least one image for migration");
			throw new ExceptionRequestFailed("interface image missing");
		}
	}
	
	//=====================================================================
	protected void parseTftpPullElement( Element elem )
			throws ExceptionRequestFailed
	{
		// Per DOM, getAttribute returns an empty string for an absent attribute, so the length
		// test is what actually detects absence.
		String szIndexOid = elem.getAttribute(INDEX_OID);
		// The index group is stored only when indexOid is non-empty; once it is present, all
		// thirteen companion attributes must be present too (checked below).
		if (szIndexOid != null && szIndexOid.length() > 0)
		{
			//TFTP Pull support
			m_hmTftpPullParameters.put(INDEX_OID, szIndexOid);
			m_hmTftpPullParameters.put(INDEX_BOOT_IMAGE_VALUE,  elem.getAttribute(INDEX_BOOT_IMAGE_VALUE));
			m_hmTftpPullParameters.put(INDEX_APP_IMAGE_VALUE,  elem.getAttribute(INDEX_APP_IMAGE_VALUE));
			m_hmTftpPullParameters.put(FILE_NAME_OID,  elem.getAttribute(FILE_NAME_OID));
			m_hmTftpPullParameters.put(TFTP_ADDRESS_OID,  elem.getAttribute(TFTP_ADDRESS_OID));
			m_hmTftpPullParameters.put(CONTROL_OID,  elem.getAttribute(CONTROL_OID));
			m_hmTftpPullParameters.put(CONTROL_NO_REBOOT_VALUE,  elem.getAttribute(CONTROL_NO_REBOOT_VALUE));
			m_hmTftpPullParameters.put(REBOOT_OID,  elem.getAttribute(REBOOT_OID));
			m_hmTftpPullParameters.put(REBOOT_VALUE,  elem.getAttribute(REBOOT_VALUE));
			m_hmTftpPullParameters.put(STATUS_OID,  elem.getAttribute(STATUS_OID));
			m_hmTftpPullParameters.put(STATUS_READY_VALUE,  elem.getAttribute(STATUS_READY_VALUE));
			m_hmTftpPullParameters.put(STATUS_IN_PROGRESS_VALUE,  elem.getAttribute(STATUS_IN_PROGRESS_VALUE));
			m_hmTftpPullParameters.put(STATUS_SUCCEEDED_VALUE,  elem.getAttribute(STATUS_SUCCEEDED_VALUE));
			m_hmTftpPullParameters.put(STATUS_FAILED_VALUE,  elem.getAttribute(STATUS_FAILED_VALUE));
			m_hmTftpPullParameters.put(FAIL_REASON_OID,  elem.getAttribute(FAIL_REASON_OID));
		}
		
		// The application-status group is independent of the index group: either group, both or
		// neither may appear on one tag.
		String szAppStatusOid = elem.getAttribute(APP_STATUS_OID);
		if (szAppStatusOid != null && szAppStatusOid.length() > 0)
		{
			//TFTP Pull support
			m_hmTftpPullParameters.put(APP_STATUS_OID, szAppStatusOid);
			m_hmTftpPullParameters.put(APP_STATUS_READY_VALUE,  elem.getAttribute(APP_STATUS_READY_VALUE));
			m_hmTftpPullParameters.put(APP_STATUS_STARTING_UP_VALUE,  elem.getAttribute(APP_STATUS_STARTING_UP_VALUE));
			m_hmTftpPullParameters.put(APP_STATUS_UPGRADING_VALUE,  elem.getAttribute(APP_STATUS_UPGRADING_VALUE));
			m_hmTftpPullParameters.put(APP_STATUS_KB_MOUSE_FAILURE,  elem.getAttribute(APP_STATUS_KB_MOUSE_FAILURE));
			m_hmTftpPullParameters.put(APP_STATUS_VIDEO_FAILURE,  elem.getAttribute(APP_STATUS_VIDEO_FAILURE));
		}
		// Every value in the map is checked, including values stored by earlier tftppull tags.
		// Example: indexOid="x" with no statusOid stores "" for statusOid, so containsValue("")
		// throws. A tag carrying neither group adds nothing and passes.
		if (m_hmTftpPullParameters.containsValue(null) || m_hmTftpPullParameters.containsValue("") )
		{
			Trace.logError(TRACE_CONTEXT, "missing or empty tftppull parameter");
			throw new ExceptionRequestFailed("missing or empty tftppull parameter");
		}
	}
	
	//=====================================================================
	@Override
	public void migrate(
			MigrationTaskDelegate taskDelegate,
			Unit unit,
			String szTftpServer,
			List imageList,
			boolean bSecureMode )
		throws NmmOperationException
	{
		String szMsg = null;
		
		// Migration status 1 means the unit still needs migrating; any other value skips every
		// stage and reports success without contacting the device.
		Trace.logInfo(TRACE_CONTEXT, "migrate(" + unit.getName() + ")");
		// Status 1 means the unit still needs to be migrated
		if (unit.getMigrationStatus() != 1)
		{
			//This unit already has been migrated.
			Trace.logInfo(TRACE_CONTEXT, "Unit does not need to be migrated.");
			
			// <status>Migration succeded. This unit does not need to be migrated.</status>
			szMsg = Utils.formatMessage( "task.migrate.status.succeeded.alreadydone", null );
			
			// Only this early return reports success without flashing. On the normal path the
			// stages run in a fixed order, and a throw from flashing, enrolling or the settings
			// update stops the later stages.
			taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
			return;
		}
		
		// Upgrade firmware.
		upgradeFirmware( taskDelegate, unit, szTftpServer, imageList );

		//enroll
		enrollUnit(taskDelegate, unit, bSecureMode);
		
		// update settings
		updateUnitSettings(taskDelegate, unit);
		
		// resync
		boolean bResyncCompleted = resyncUnit(taskDelegate, unit);
		// By this point updateUnitSettings has already marked the unit migrated, so a failed
		// resync still counts as success, just with a message that asks for a resync.
		if (bResyncCompleted)
		{
			// <status>Migration succeded.</status>
			szMsg = Utils.formatMessage( "task.migrate.status.succeeded", null );
		}
		else
		{
			// <status>Migration succeded. This unit requires resync</status>
			szMsg = Utils.formatMessage( "task.migrate.status.succeeded.needresync", null );
		}
		taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
	}

	//=====================================================================
	protected void upgradeFirmware(
		MigrationTaskDelegate taskDelegate,
		Unit unit,
		String szTftpServer,
		List imageList )
		throws NmmOperationException
	{
		String szMsg = null;
		// Precondition: init has filled m_ImageList, and imageList holds FirmwareReference objects
		// in the order they are to be flashed.
		Trace.logInfo(TRACE_CONTEXT, "Starting firmware upgrade(s) on unit=" + unit.getName() );

		//Check the TFTP server address and convert to IP address if needed
		if(!Utils.isValidIPv4(szTftpServer)) {
			// Only a dotted IPv4 string skips this step. A host name is resolved once to its
			// address text, and that text is what the helpers receive; if it can't be resolved,
			// the unit status is set and the migration stops before any flashing.
			try	{
				InetAddress iaTftpServer = InetAddress.getByName(szTftpServer);
				szTftpServer = iaTftpServer.getHostAddress();
			} catch (UnknownHostException uhe)
			{
				Trace.logError(TRACE_CONTEXT, "Could not resolve TFTP server address=" + szTftpServer);
				// <statusFailed>Unable to resolve TFTP server address</statusFailed>
				szMsg = Utils.formatMessage( "task.migrate.status.failed.tftpAddress", null );
				taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
				throw new NmmOperationException();
			}
		}
		
		///Check to see if the provided imageList is different than the one specified in
		// the devices descriptor file.
		///TODO: this will have to be expanded in the future to support different
		// types of boot (a.k.a. DukeImage & Boot, etc)
		if ( imageList.size() != m_ImageList.size() )
		{
			// Only the counts are compared, not the names or the order. Example: a descriptor with
			// two images and a caller list of three fails here with the database message.
			Trace.logError(TRACE_CONTEXT, "Invalid number of images files ("  +
					imageList.size() + ") expected ("  +  m_ImageList.size() + ")");
			// <statusFailed>Unable to start.</statusFailed>
			szMsg = Utils.formatMessage( "task.migrate.status.failed.database", null );
			taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
			throw new NmmOperationException();
		}

		// Now, process firmware in unit specific order
		for ( int nNextImage = 0 ; nNextImage < imageList.size() ; )
		{
			// The loop has no increment of its own. Each call either throws or returns an index
			// greater than the current one (current+1, or a named image at a higher position), so
			// the loop always ends. A return equal to the list size finishes it.
			nNextImage = upgradeFirmwareFile(
				taskDelegate,
				unit,
				szTftpServer,
				imageList,
				nNextImage);
		}
		Trace.logInfo(TRACE_CONTEXT, "Done upgrading the firmware for unit=" + unit.getName() );
		// Reached only after every image has been processed or deliberately skipped by a
		// continue-with-file failure action.
		szMsg = Utils.formatMessage( "task.migrate.status.flash.firmwareAll.success", null );
		taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
	}

	//=====================================================================
	protected int upgradeFirmwareFile(
			MigrationTaskDelegate taskDelegate,
			Unit unit,
			String szTftpServer,
			List imageList,
			int nImageIndex )
			throws NmmOperationException
	{
		String szMsg = null;
		// Every path that doesn't throw overwrites this, so the size value is never returned as it
		// stands.
		int nNextIndex = imageList.size();
		
		FirmwareReference firmwareImage =  (FirmwareReference)imageList.get(nImageIndex);
		Trace.logInfo(TRACE_CONTEXT, "Processing firmware file=" + firmwareImage.getImageName() );
		boolean bFinalUpgrade = false;
		// Marks the last position in the list. Example: with three images, only index 2 sets
		// bFinalUpgrade, which is passed on to whichever helper runs.
		if (nImageIndex+1 >= imageList.size())
		{
			bFinalUpgrade = true;
		}

		//Let user know that we are working on flashing this file.
		// <statusBusy>Currently attempting to flash: {0}</statusBusy>
		szMsg = Utils.formatMessage( "task.migrate.status.flash.busy", new String[]{firmwareImage.getImageName()} );
		taskDelegate.updateUnitStatus( unit.getOid(), szMsg );

		MigrationOperationStatus migrationStatus = null;
		
		// Use asmp (0) or aasp (1) depending on transfer method selected.
		switch(firmwareImage.getTransferMode())
		{
		// Transfer mode 0 comes from tfxMode="asmpTftp" in parseImageElement.
		case 0:
			migrationStatus = AsmpHelper.performFlashUpgrade(
					taskDelegate,
					unit,
					firmwareImage,
					szTftpServer,
					m_hmTftpPullParameters,
					bFinalUpgrade );
			break;
			
		// Transfer mode 1 comes from tfxMode="aaspTftp".
		case 1:
			migrationStatus = AaspHelper.performFlashUpgrade(
					taskDelegate,
					unit,
					firmwareImage,
					szTftpServer,
					m_hmTftpPullParameters,
					bFinalUpgrade );
			break;
			
		// parseImageElement only produces 0 or 1, but the list comes from the caller and may carry
		// other values; those stop the migration.
		default:
			Trace.logError(TRACE_CONTEXT, "Unsupported transfer mode=" + firmwareImage.getTransferMode() );
			//TODO: how can we be more specific here....
			// <statusFailed>Flash operation failed.</statusFailed>
			szMsg = Utils.formatMessage( "task.migrate.status.flash.failed.noreason",
					new String[]{firmwareImage.getImageName()} );
			taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
			throw new NmmOperationException();
		}
		
		// A helper that returns no status is treated as a failed flash, using the same message as
		// an unsupported mode.
		if (migrationStatus == null)
		{
			Trace.logError(TRACE_CONTEXT, "No migration status" );
			//TODO: how can we be more specific here....
			// <statusFailed>Flash operation failed.</statusFailed>
			szMsg = Utils.formatMessage( "task.migrate.status.flash.failed.noreason",
					new String[]{firmwareImage.getImageName()} );
			taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
			throw new NmmOperationException();
		}
		
		// 1 = success, 2 = failed
		switch(migrationStatus.getResultSummarization())
		{
		// Result 1 moves on to the next position in the caller's list.
		case 1:
			nNextIndex = nImageIndex + 1;
			break;
		
		// Result 2 applies the image's configured failure action, which chooses the next index or
		// throws.
		case 2:
			nNextIndex = handleFirmwareFailure( 
					taskDelegate,
					unit,
					szTftpServer,
					imageList,
					nImageIndex,
					migrationStatus );
			break;
		
		// Any other result stops the migration and shows the helper's own message.
		default:
			Trace.logError(TRACE_CONTEXT, "Firmware transfer failed=" + migrationStatus );
			taskDelegate.updateUnitStatus( unit.getOid(), migrationStatus.getMessage() );
			throw new NmmOperationException();
		}
		return nNextIndex;
	}

	//=====================================================================
	protected int handleFirmwareFailure(
		MigrationTaskDelegate taskDelegate,
		Unit unit,
		String szTftpServer,
		List imageList,
		int nImageIndex,
		MigrationOperationStatus migrationStatus )
		throws NmmOperationException
	{
		String szMsg = null;
		// Every non-throwing branch below overwrites this default.
		int nNextIndex = imageList.size();

		//Handle the failure depending on action.
		FirmwareReference firmwareImage =  (FirmwareReference)imageList.get(nImageIndex);
		Trace.logInfo(TRACE_CONTEXT, "Handling firmware failure for firmware file=" + firmwareImage.getImageName() );
		MigrationOperationStatus secondMigrationStatus;
		
		// 1 = retry with ASMP TFTP, 2 = continue with a later file, otherwise stop
		switch( firmwareImage.getFailureAction() )
		{
		// Failure action 1 retries the same image through AsmpHelper, whatever transfer mode the
		// first attempt used.
		case 1:
		{
			Trace.logError(TRACE_CONTEXT, "Firmware transfer failed=" + migrationStatus + " Trying ASMP TFTP." );
			//We already tried asmp transfer, mostlikely, but give a go anyway
			boolean bFinalUpgrade = false;
			// Same rule as in upgradeFirmwareFile: only the last position in the list is flagged
			// as final.
			if (nImageIndex+1 >= imageList.size())
			{
				bFinalUpgrade = true;
			}
			secondMigrationStatus = AsmpHelper.performFlashUpgrade(
					taskDelegate,
					unit,
					firmwareImage,
					szTftpServer,
					m_hmTftpPullParameters,
					bFinalUpgrade );
			// Anything other than result 1 on the retry stops the migration; there is no third
			// attempt.
			if (secondMigrationStatus.getResultSummarization() != 1)
			{
				Trace.logError(TRACE_CONTEXT, "Firmware transfer failed=" + secondMigrationStatus );
				//If the first transfer was rejected, tell the user.  Otherwist
				// tell them about the ASMP error.
				if (migrationStatus.isCommunicationError() )
				{
					// The retry's message is shown when the first attempt was a communication
					// error; otherwise the first attempt's message is kept.
					taskDelegate.updateUnitStatus( unit.getOid(), secondMigrationStatus.getMessage() );
				}
				else
				{
					taskDelegate.updateUnitStatus( unit.getOid(), migrationStatus.getMessage() );
				}
				throw new NmmOperationException();
			}
			// A successful retry continues with the image right after the failed one.
			nNextIndex = nImageIndex + 1;
		}
		break;
		
		// Failure action 2 continues at the image whose name equals the failAction text saved by
		// parseImageElement.
		case 2:
		{
			//Find the specified file for the loop.
			int nFailureFile = -1;
			// The search runs over the descriptor list, but the index it finds is used as a
			// position in the caller's imageList; this relies on the two lists having the same
			// count, which upgradeFirmware checks, and the same order.
			for(int i = 0; i < m_ImageList.size() ; ++i )
			{
				if ( ((FirmwareReference)m_ImageList.get(i)).getImageName().equals(firmwareImage.getFailureActionFile()))
				{
					// The first image with a matching name wins when names repeat.
					nFailureFile = i;
					break;
				}
			}
			//File index must be greater than the current image, otherwise we could 
			// be in an infinite loop.
			if ( nFailureFile <= nImageIndex)
			{
				// Reached when the name is not found (index -1) or points at the current or an
				// earlier image, which would loop forever. Example: if index 0 fails and the named
				// image is at 2, image 1 is skipped; if the named image is at 0, the migration
				// stops.
				Trace.logError(TRACE_CONTEXT, "Firmware transfer failed (no Loops)=" + migrationStatus );
				taskDelegate.updateUnitStatus( unit.getOid(), migrationStatus.getMessage() );
				throw new NmmOperationException();
			}
			nNextIndex = nFailureFile;
		}
		break;
		
		// Failure action 0 ("stop"), and any other value, ends the migration with the first
		// attempt's message.
		default:
			Trace.logError(TRACE_CONTEXT, "Firmware transfer failed=" + migrationStatus );
			taskDelegate.updateUnitStatus( unit.getOid(), migrationStatus.getMessage() );
			throw new NmmOperationException();
		}
		return nNextIndex;
	}

	//=====================================================================
	// DSView 3 features
	//=====================================================================
    private void enrollUnit(
    	MigrationTaskDelegate taskDelegate,
    	Unit unit,
        boolean bSecureMode )
        throws NmmOperationException
    {
        // Uses the unit's Nmm "Enrollment" feature inside a transaction and reports busy, then
        // either failed or done.
        Trace.logInfo(TRACE_CONTEXT, "Enrolling unit(" + unit.getName() + ")");
		
		// <statusBusy>Enrolling...</statusBusy>
		String szMsg = Utils.formatMessage( "task.migrate.status.enroll.busy", null );
		taskDelegate.updateUnitStatus( unit.getOid(), szMsg );

		// When the unit has no Nmm, or the Nmm has no Enrollment feature, nothing is enrolled and
		// the done message is still posted.
		try
		{
	        Nmm nmm = unit.getNmm();
			if(nmm != null)
			{
				EnrollmentFeatureInterface enrollmentFeature = (EnrollmentFeatureInterface)nmm.getFeatureInterface("Enrollment");
				if(enrollmentFeature != null)
				{
					try
					{
						transaction.begin();
						
						Map configMap = new HashMap();
						// The configuration passed to enroll holds a classification entry and the
						// secure-mode flag from migrate's caller.
						configMap.put( "AvctClassification", "avctUnitProperties" );
						configMap.put( "avctSecureMode", new Boolean( bSecureMode ) );
						
						enrollmentFeature.enroll( transaction, unit, configMap );
					}catch(Exception sqle)
					{
						transaction.setRollbackOnly();
						throw new NmmOperationException( "Failed to Enroll!", sqle);
					}
					finally
					{
						// Runs on success and on failure, so each begin is paired with an end
						// after any setRollbackOnly.
						transaction.end();
					}
				}
			}
		} catch (NmmOperationException noException )
		{
			// <statusFailed>Enrolling FAILED.</statusFailed>
			szMsg = Utils.formatMessage( "task.migrate.status.enroll.failed", null );
			// Posts the failure status and rethrows, which stops migrate before the settings
			// update and the resync.
			taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
			throw noException;
		}
		// <statusSuccess>Enrolling...Done.</statusSuccess>
		szMsg = Utils.formatMessage( "task.migrate.status.enroll.success", null );
		taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
    }

	private boolean resyncUnit(
        MigrationTaskDelegate taskDelegate,
		Unit unit )
	{
        // Returns false instead of throwing, so migrate can still finish with a needs-resync
        // message.
        Trace.logInfo(TRACE_CONTEXT, "Resyncing unit(" + unit.getName() + ")");

		// <statusBusy>Resyncing...</statusBusy>
        String szMsg = Utils.formatMessage("task.migrate.status.resync.busy",null);
		taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
        
		// The SQL errors raised while saving inside updateUnitProperties and updateUnitConnections
		// are caught and logged there, so only a failing discover call reaches this catch.
		try
		{
	        Nmm nmm = unit.getNmm();
			if(nmm != null)
			{
				DiscoverFeatureInterface discoverFeature = (DiscoverFeatureInterface)nmm.getFeatureInterface("Discover");
				if(discoverFeature != null)
				{
					DiscoveredUnit du;
					du = discoverFeature.discover( unit );
					// A null discovery result skips both updates but still reports the resync as
					// done.
					if (du != null)
					{
						// Properties are saved before connections; the two updates don't depend on
						// each other.
						updateUnitProperties(taskDelegate, unit, du);
						updateUnitConnections(taskDelegate, unit, du);
					}
				}
			}
		} catch (NmmOperationException noException )
		{
			// <statusFailed>Resyncing FAILED.</statusFailed>
			szMsg = Utils.formatMessage( "task.migrate.status.resync.failed", null );
			taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
			// not a throw, but still failed
			return false;
		}
		// <statusSuccess>Resyncing...Done.</statusSuccess>
		szMsg = Utils.formatMessage( "task.migrate.status.resync.success", null );
		taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
		return true;
	}

	//=====================================================================
	private boolean updatingFieldOk(String szCurrentDbValue, String szDiscoveredValue)
	{
		// True only when the discovered value is non-blank and the current database value is null
		// or blank, so an existing value is never overwritten. Example: db "  " with discovered
		// "A1" gives true; db "X" gives false. The trimming affects only this test: callers store
		// the untrimmed discovered value.
		if (szDiscoveredValue == null)
		{
			return false;
		}
		szDiscoveredValue = szDiscoveredValue.trim();
		if (szDiscoveredValue.length() <= 0)
		{
			return false;
		}
		if (szCurrentDbValue == null)
		{
			return true;
		}

		szCurrentDbValue = szCurrentDbValue.trim();
		if (szCurrentDbValue.length() <= 0)
		{
			return true;
		}
		
		return false;
	}

	//=====================================================================
	private void updateUnitProperties(
		        MigrationTaskDelegate taskDelegate,
	        Unit unit,
	        DiscoveredUnit du )
	{
		String szDiscoveredValue;
		
		// Each property is filled in only when the database field is empty, following
		// updatingFieldOk.
		szDiscoveredValue = du.getProperty("assetTag");
		if ( szDiscoveredValue != null &&
			 updatingFieldOk(unit.getAssetTagNumber(),szDiscoveredValue) )
		{
			unit.setAssetTagNumber(szDiscoveredValue);
		}
		
		szDiscoveredValue = du.getProperty("modelNumber");
		if ( szDiscoveredValue != null &&
			 updatingFieldOk(unit.getModelNumber(),szDiscoveredValue) )
		{
			unit.setModelNumber(szDiscoveredValue);
		}
		
		szDiscoveredValue = du.getProperty("partNumber");
		if ( szDiscoveredValue != null &&
			 updatingFieldOk(unit.getPartNumber(),szDiscoveredValue) )
		{
			unit.setPartNumber(szDiscoveredValue);
		}
		
		szDiscoveredValue = du.getProperty("serialNumber");
		if ( szDiscoveredValue != null &&
			 updatingFieldOk(unit.getSerialNumber(),szDiscoveredValue) )
		{
			unit.setSerialNumber(szDiscoveredValue);
		}
		
		// The contact text is written to the contact name only when both the contact name and the
		// contact phone are empty; the phone itself is never set.
		szDiscoveredValue = du.getProperty("sysContact");
		if ( szDiscoveredValue != null &&
			 updatingFieldOk(unit.getFirstContactName(),szDiscoveredValue) &&
		     updatingFieldOk(unit.getFirstContactPhone(),szDiscoveredValue) )
		{
			unit.setFirstContactName(szDiscoveredValue);
		}
		
		// so, the discovered description probably should only be used if its
		// non-null && if the db value is empty..but is this ok?  seems random,
		// but it what the existing codes does.
		
		szDiscoveredValue = du.getProperty("sysDescr");
		if ( szDiscoveredValue != null &&
		     updatingFieldOk(unit.getDescription(),szDiscoveredValue) )
		{
			unit.setDescription(szDiscoveredValue);
		}
		
		// One save covers all the setters above. A SQL failure is only logged, so the resync still
		// reports success.
		try
		{
			unit.save();
		}
		catch (SQLException sqlException)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to save propery updates", sqlException);
		}
	}
	
	//=====================================================================
	private void updateUnitSettings(
		        MigrationTaskDelegate taskDelegate,
	        Unit unit)
	        throws NmmOperationException //See if we need a different type of exception
	{
		// Sets migration status 2 so that a later migrate call takes its early already-done
		// return.
		Trace.logInfo(TRACE_CONTEXT, "Updating DB Settings(" + unit.getName() + ")");

		try
		{
			// Status 2 marks the unit as migrated
			unit.setMigrationStatus(2);
			// Saved before resync runs, so a unit whose resync fails is still recorded as
			// migrated.
			unit.save();

			// Deletes the "DSView2xMig" settings in which the unit is both owner and target.
			Settings.deleteAllByOwnerAndTargetAndName(unit, unit, "DSView2xMig" );

			//TODO: do we need to copy the keys into the new setting table
			// and are they backward compatible?
		}
		catch (SQLException sqlException)
		{
			// <statusFailed>Migration Failed. An error occurred during operation.</statusFailed>
			String szMsg = Utils.formatMessage( "task.migrate.status.failed.database", null );
			// A database failure here stops migrate before the resync, although the flashing and
			// enrollment have already happened.
			taskDelegate.updateUnitStatus( unit.getOid(), szMsg );
			throw new NmmOperationException(sqlException);
		}

	}
		
	//=====================================================================
	// CONFIG PARSING FUNCTIONS
	//=====================================================================
	protected void parseImageElement( Element elem )
		throws ExceptionRequestFailed
	{
		// Name is required because it is what the continue-with-file failure action matches
		// against.
		String szImageName = elem.getAttribute("name");
		// Per DOM, an absent attribute gives "", so that case is caught by the equals test.
		if (szImageName == null || szImageName.equals(""))
		{
			Trace.logError(TRACE_CONTEXT, "No image name specified");
			throw new ExceptionRequestFailed("image name attribute");
		}
		
		// 0 = boot image, 1 = application image
		String szImageType = elem.getAttribute("type");
		// The initial 0 is always replaced or the method throws.
		int nImageType = 0;
		// An absent type attribute gives "", which matches neither constant and fails in the else
		// branch below.
		if (szImageType == null)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid value for type attribute of image tag");
			throw new ExceptionRequestFailed("type attribute null");
		}
		if (BOOT_IMAGE_TYPE.equalsIgnoreCase(szImageType))
		{
			nImageType = 0;
		}
		else if (APP_IMAGE_TYPE.equalsIgnoreCase(szImageType))
		{
			nImageType = 1;
		}
		else
		{
			Trace.logError(TRACE_CONTEXT, "Invalid value for type attribute of image tag");
			throw new ExceptionRequestFailed("image type attribute");
		}
	
		// 1 = AASP TFTP, 0 = ASMP TFTP
		String szTransferMode = elem.getAttribute("tfxMode");
		// Overwritten by the branches below; an absent or unknown tfxMode throws.
		int nTransferMode = 1;
		if (szTransferMode == null)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid value for tfxMode attribute of image tag");
			throw new ExceptionRequestFailed("tfxMode attribute null");
		}
		// The order of these tests doesn't matter; the two constants are distinct.
		if (AASP_TFTP_TRANSFER_MODE.equalsIgnoreCase(szTransferMode))
		{
			nTransferMode = 1;
		}
		else if (ASMP_TFTP_TRANSFER_MODE.equalsIgnoreCase(szTransferMode))
		{
			nTransferMode = 0;
		}
		else
		{
			Trace.logError(TRACE_CONTEXT, "Invalid value for tfxMode attribute of image tag");
			throw new ExceptionRequestFailed("tfxMode attribute");
		}
	
		// 0 = stop, 1 = retry with ASMP TFTP, 2 = continue with named file
		String szFailAction = elem.getAttribute("failAction");
		// Stays null unless the failure action is 2.
		String szFailActionFile = null;
		int nFailAction = 0;
		if (szFailAction == null)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid value for failAction attribute of image tag");
			throw new ExceptionRequestFailed("failAction attribute null");
		}
		// "stop" maps to 0, which handleFirmwareFailure treats like any unknown action: the
		// migration ends.
		if (STOP_FAIL_ACTION.equalsIgnoreCase(szFailAction))
		{
			nFailAction = 0;
		}
		else if (ASMP_TFTP_FAIL_ACTION.equalsIgnoreCase(szFailAction))
		{
			nFailAction = 1;
		}
		else
		{
			//Check to see if this is a file
			nFailAction = 2;
			// The name is resolved only when a failure actually happens. An absent failAction
			// gives "", and image names are never empty, so such an image stops the migration on
			// failure.
			szFailActionFile = szFailAction; //We have to handle this type later on
		}

		// Entries are appended in document order, which is the flashing order expected of the
		// caller's list.
		m_ImageList.add( new FirmwareReference( 
				szImageName,
				nImageType,
				nTransferMode,
				nFailAction,
				szFailActionFile ) );
	}

	//=====================================================================
	@Override
	public List getDefaultMigrationImages() throws NmmOperationException
	{
		// Returns a new list filled with whatever clone returns for each entry, so adding to or
		// removing from the result leaves m_ImageList unchanged.
		Trace.logInfo(TRACE_CONTEXT, "getDefaultMigrationImages()");
		ArrayList newList = new ArrayList();
		
		Iterator iter = m_ImageList.iterator();
		while ( iter.hasNext() )
		{
			FirmwareReference firmwareRef = (FirmwareReference)iter.next();
			newList.add(firmwareRef.clone());
		}
		
		return newList;
	}
	
	//=====================================================================
	protected void updateUnitConnections(
		MigrationTaskDelegate taskDelegate, 
		Unit unit, DiscoveredUnit du)
	{
		// A SQLException from any save ends the whole loop, so later paths keep their old
		// connection ids while earlier saves stay in place.
		try
		{
			// Paths whose user-side segment is missing or has a type other than 1 are skipped
			// without any lookup.
			List connPaths = ConnectionPathHelper.getConnectionPaths(unit);
			Iterator iter = connPaths.iterator();
			while(iter.hasNext())
			{
				ConnectionPath connPath = (ConnectionPath)iter.next();
				
				Trace.logInfo(TRACE_CONTEXT, "Processing " + connPath );
				// Only port connections (type 1) are processed
				if (connPath.getUserSideSegment() != null &&
					 connPath.getUserSideSegment().getType() == 1 )
				{
					// Looks up the discovered connection with the same user port and segment type.
					DiscoveredConnection dc1 = du.findConnection(
							connPath.getUserPort(),
							connPath.getUserSideSegment().getType() );
					// Missing connections are skipped quietly, as the existing comment explains.
					if ( dc1 == null )
					{
						//TODO: for now, without logging, but we may need
						// to change this later.  Not finding a connection
						// isn't an error, since the discovered unit (in theory)
						// could have fewer ports on it than this DSView 2
						continue;
					}
					
					// A path of length 0 or 1 is treated as a direct connection.
					if (connPath.getLength() <= 1)
					{
						//make sure we don't need to add a cascade path.					
						if (dc1.getTargetSideUnit()==null ||
							 dc1.getTargetSideUnit().getConnections().size()<= 0)
						{
							// The id is written only when the discovered connection leads to no
							// unit, or to a unit with no connections; otherwise the direct path is
							// left unchanged.
							UnitConnection unitConn = connPath.getUserSideSegment();
							unitConn.setConnectionId(dc1.getConnectionId());
							unitConn.save();
						}
					}
					else
					{
						// redirected path
						if ( dc1.getTargetSideUnit() != null &&
								connPath.getTargetSideSegment() != null )
						{
							// For a longer path, the second hop is looked up on the discovered
							// target-side unit, using the stored target segment's port and type.
							DiscoveredConnection dc2 = 
								dc1.getTargetSideUnit().findConnection(
										connPath.getTargetSideSegment().getUserPort(),
										connPath.getTargetSideSegment().getType() );
							if ( dc2 == null )
							{
								//TODO: for now, without logging, but we may need
								// to change this later.  Not finding a connection
								// isn't an error, since the discovered unit (in theory)
								// could have fewer ports on it than this DSView 2
								continue;
							}
							// Both segments are updated only after both lookups succeed, and the
							// user side is saved first; if the second save fails, the first save
							// remains.
							UnitConnection unitConn = connPath.getUserSideSegment();
							unitConn.setConnectionId(dc1.getConnectionId());
							unitConn.save();
							
							unitConn = connPath.getTargetSideSegment();
							unitConn.setConnectionId(dc2.getConnectionId());
							unitConn.save();
						}
						else
						{
							//TODO: for now, without logging, but we may need
							// to change this later.  Not finding a connection
							// isn't an error, since the discovered unit (in theory)
							// could have fewer ports on it than this DSView 2
							//TODO: For test phase, add back in a reason to stop
							// the resync??
							continue;
						}
					}
				}
			}
		}
		catch (SQLException sqlException)
		{
			// This may occur more than once (& for multiple units), so it is
			// only logged and not reported as a task error.
			Trace.logError(TRACE_CONTEXT, "Unable to save connection updates", sqlException);
		}
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface#migratingFrom()
	 */
	@Override
	public Integer migratingFrom()
	{
		// Always returns the same constant from MigrationFeatureInterface.
		return MigrationFeatureInterface.DSVIEW_COMPATIBLE;
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface#migrate(com.valtarex.dsview.server.task.AVWorksMigrationTaskDelegate, com.valtarex.dsview.server.model.Unit, com.valtarex.dsview.server.model.User, java.util.List, boolean, boolean, boolean, java.lang.String, java.lang.String)
	 */
	@Override
	public void migrate(
			AVWorksMigrationTaskDelegate taskDelegate,
			Unit unit,
			User user,
			List imageList,
			boolean bSecureMode,
			boolean bDefaultNames,
			boolean bMergeNames,
			String szUsername, 
			String szPassword )
		throws NmmOperationException
	{
		// This overload always throws; only the MigrationTaskDelegate form of migrate does any
		// work here.
		throw new NmmOperationException("In DSView 2 migration support class, this method is not supported" );
	}
}
