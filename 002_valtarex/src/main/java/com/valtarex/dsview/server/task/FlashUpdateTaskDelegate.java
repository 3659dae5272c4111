package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
* This is the class that handles Flash Update task logic.
* <p>
* This class implements the unit specific processing of the tasks.
* The UnitProcessingTask class extends AbsTask and this class
* implements specific logic required to handle dispatching of tasks
* to units.
*
**/
public class FlashUpdateTaskDelegate extends UnitProcessingTaskDelegate
{
	/**
	 * Built lazily from m_fileRecordsProperties on the first unit processed, then reused for later
	 * units handled by this delegate.
	 */
	private List m_fileRecordsOidList = null;		// list of the Oids of the file records
	private Properties m_fileRecordsProperties = null;
	private final String DELEGATE_CLASS = "com.valtarex.dsview.server.task.FlashUpdateTaskDelegate";

	/**
	* Upgrades the firmware on a unit.
	* @param unit - the unit to perform the operation against
	* @param user - the user performing the operation
	* @return true - upgrade succeeded, false - upgrade failed
	**/
	protected boolean processUnit(Unit unit, User user)
	{
		Trace.logInfo("FlashUpdateTaskDelegate:processUnits", "entering");
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		FileRecord firmwareFile = null;
		Nmm nmm = null;

		try
		{
			nmm = getNmmSupportsFlashUpdate(unit);
			if (nmm == null) 
			{	
				Trace.logError("FlashUpdateTaskDelegate:processUnits", "nmm is null or no nmm of the Unit " + unit.getName() + " supports flash upgrade task.");
				updateUnitStatus(unit.getOid(), rb.getString("task.upgrade.error.not.supported"));
				return false;
			}
			// Rights are checked on the unit first, then on the user-side unit of its appliance
			// connection; the task is refused only if both checks fail.
			if (checkRights(unit, user, 2) != true)
			{
				// if upgrading appliance overview page device, check rights on the server
				UnitConnection uc = getApplianceConnection(unit);
				if(uc == null || uc.getUserSideUnit() == null || checkRights(uc.getUserSideUnit(), user, 2) != true)
				{
					Trace.logError("FlashUpdateTaskDelegate:processUnits", "user " + user.getName() + " not authorized.");
					updateUnitStatus(unit.getOid(), rb.getString("task.upgrade.upgrade.not.authorized"));
					return false;
				}
			}

			ControlFeatureInterface controlFeature;
			if(m_fileRecordsOidList == null)
			{
				// Assumes every collected property is a numbered FileRecord key. A gap in the
				// numbering adds a null entry, which makes new Long fail later and is caught as
				// Throwable.
				int nFirmwareFiles = m_fileRecordsProperties.size();
				m_fileRecordsOidList = new ArrayList(nFirmwareFiles);
				String szFirmwareFile;
				for(int i = 0; i < nFirmwareFiles; i++)
				{
					szFirmwareFile = (String) m_fileRecordsProperties.get (FlashUpdateTask.PROPERTY_IMAGE_NAME_BASE + String.valueOf(i + 1));
					Trace.logInfo("FlashUpdateTaskDelegate:processUnit","adding = " + szFirmwareFile);
					m_fileRecordsOidList.add(szFirmwareFile);
				}
			}

			Iterator iterf = null;
			// Never true right after the block above; an empty property set gives an empty list,
			// so no file is upgraded and the unit is still reported complete.
			if(m_fileRecordsOidList == null)
			{
				Trace.logError("FlashUpdateTaskDelegate:processUnit", "no firmware files defined");
				updateUnitStatus(unit.getOid(), rb.getString("task.upgrade.error.no.firmwarefile"));
				return false;
			}

			String szFileRecordOid = null;
			Long lFileRecordOid = null;

			iterf = m_fileRecordsOidList.iterator();
			// Files are applied in key order. The first failure stops the remaining files for this
			// unit and returns false.
			while (iterf.hasNext())
			{
				szFileRecordOid = (String) iterf.next();
				lFileRecordOid = new Long(szFileRecordOid);

				Trace.logInfo("FlashUpdateTaskDelegate:processUnits", "Processing Firmware File Oid = " + lFileRecordOid);
				firmwareFile = FileRecord.find(lFileRecordOid.longValue());
				if (firmwareFile == null) {
					Trace.logError("FlashUpdateTaskDelegate:processUnits", "file record is null");
					updateUnitStatus(unit.getOid(), rb.getString("task.upgrade.error.no.firmwarefilefound"));
					return false;
				}

				UpgradeFeatureInterface upgradeFeature =
					(UpgradeFeatureInterface) nmm.getFeatureInterface("Upgrade");
				// The nmmException message text is displayed back
				// as-is in the unit status.

				updateUnitStatus(unit.getOid(),rb.getString("task.upgrade.current.file.upgrade") + " " + firmwareFile.getName());
				Map fileOperationMap = upgradeFeature.upgrade(unit, user, lFileRecordOid);

				boolean bRebootRequired = false;
				if(fileOperationMap != null)
				{
					// we got some card specific status values
					if(fileOperationMap.containsKey("AvctFileStatus"))
					{	
						// A non-null AvctFileStatus value is the failure reason and is shown
						// as-is.
						String szFailedReason = (String)fileOperationMap.get("AvctFileStatus");
						if(szFailedReason != null)
						{
							// could not "complete" the transfer, return here:
							updateUnitStatus(unit.getOid(), szFailedReason);
							return false;
						}
					}
					
					if(fileOperationMap.containsKey("AvctReboot"))
					{	
						// A non-Boolean value throws ClassCastException and is reported as a
						// generic failure.
						bRebootRequired = ((Boolean)fileOperationMap.get("AvctReboot")).booleanValue();
					}
				}

				if(bRebootRequired)
				{
					controlFeature =(ControlFeatureInterface)nmm.getFeatureInterface("Control");
					if (controlFeature == null) {
						updateUnitStatus(unit.getOid(),rb.getString("task.upgrade.error.control.not.supported"));
						return false;
					}
					
					updateUnitStatus(unit.getOid(),MessageFormat.format(rb.getString("task.upgrade.current.file.reboot"), new String[]{firmwareFile.getName()}));

					// Reboots before the next file, so each file is installed on its own reboot
					// cycle.
					controlFeature.performOperation(unit, "RebootAndWait", user);
				}
				
				updateUnitStatus(unit.getOid(), rb.getString("task.upgrade.current.upgrade.complete") + " " + firmwareFile.getName());
			}   // while more firmware files left

			updateUnitStatus(unit.getOid(), rb.getString("task.upgrade.upgrade.complete"));
			return true;
		} 
		catch (SQLException sqlException)
		{
			Trace.logError("FlashUpdateTaskDelete:processUnit", "Got SQLException " + sqlException);
			updateUnitStatus(unit.getOid(), rb.getString("task.upgrade.error.unit.not.defined"));
			return false;
		}
		catch (NmmOperationException nmmException)
		{
			Trace.logError("FlashUpdateTaskDelete:processUnit", "Got NmmOperationException " + nmmException);
			String szMsg = null;
			// The NMM message is shown to the user unchanged; the generic text is used only when
			// it is null.
			if (nmmException.getMessage() != null)
			{
				szMsg = nmmException.getMessage();
			}
			else
			{
				szMsg = rb.getString("task.upgrade.error.flash.upgrade.failed");
			}
			updateUnitStatus(unit.getOid(), szMsg);
			return false;
		}
		catch (Throwable e)
		{
			Trace.logError("FlashUpdateTaskDelete:processUnit", "Got Throwable " + e);
			updateUnitStatus(unit.getOid(), rb.getString("task.upgrade.error.flash.upgrade.failed"));
			return false;
		}
		
	}

	/**
	 * Returns an NMM that supports the Flash update feature by checking if the action to be performed is supported.
	 *  
	 * @return an NMM that supports flash update if such a card exists. Null otherwise.
	 */
	private Nmm getNmmSupportsFlashUpdate(Unit unit)
	{
		/* Check if get device/ upgrade is supported by the existing configured Nmm.*/
		Nmm nmm = unit.getNmm();
		if (nmm != null && isFlashUpgradeSupported(nmm, unit))
		{
			return nmm;
		}
		/* If the configured nmm doesn't support flash update, get the nmms of the unit to see if they support flash update feature */
		Nmm[] nmms = unit.getNmms();
		if (nmms != null && nmms.length > 0)
		{
			Nmm aNmm;
			for (int nIndex = 0; nIndex < nmms.length; nIndex++)
			{
				aNmm = nmms[nIndex];
				if (aNmm != null && aNmm != nmm)
				{
					if (isFlashUpgradeSupported(aNmm, unit))
					{
						return aNmm;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Check whether the flash upgrade action of the input Nmm is supported.
	 * @param nmm the nmm to check if flash upgrade is supported
	 * @param unit the unit to check if flash upgrade of the nmm is supported
	 * @return true if the action is supported. false otherwise.
	 */
	private boolean isFlashUpgradeSupported(Nmm nmm, Unit unit)
	{
		boolean isUpgradeSupported = false;
		
		UpgradeFeatureInterface upgradeFeature =
			(UpgradeFeatureInterface) nmm.getFeatureInterface("Upgrade");
		if (upgradeFeature != null)
		{
			if (upgradeFeature.isUpgradeSupported(unit)){
				isUpgradeSupported = true;
			}
		}
		return isUpgradeSupported;
	}

	/**
	* This method is used to handle the storage of non-system properties.
	* This method allows classes that have extended the UnitPorcessingTask
	* to handle non-system properties. This differs from system properties
	* they should be persisted to storage but ignored during processing.
	*
	* @param szKey is the key specified in java.util.Properties
	* @param szValue is the value specified by the user
	*/
	protected void processProperty(String szKey, String szValue)
	{
		Trace.logInfo("FlashUpdateTaskDelegate:processProperty", " key = "+szKey+" value = "+ szValue);

		if (m_fileRecordsProperties == null)
		{
			m_fileRecordsProperties = new Properties();
		}
		// Collects every non-system property, which are expected to be the numbered FileRecord
		// keys.
		m_fileRecordsProperties.put (szKey, szValue);  

	}
	/**
	 * Returns an appliance connection
	 * @param unit - a target unit of a connection
	 * @return  An appliance connection to the target unit or null if none
	 */
	private UnitConnection getApplianceConnection(Unit unit)
	{
		try
		{
			List unitConnections = UnitConnection.findAllByTargetSideUnit(unit);
			for(Iterator iter = unitConnections.iterator(); iter.hasNext();)
			{
				UnitConnection unitConnection = (UnitConnection)iter.next();
				if(unitConnection.getType() == 4)
				{
					return unitConnection;
				}
			}

			for(Iterator iter = unitConnections.iterator(); iter.hasNext();)
			{
				UnitConnection unitConnection = (UnitConnection)iter.next();
				if(unitConnection.getType() == 11)
				{
					return unitConnection;
				}
			}
			return unitConnections.size() > 0 ? (UnitConnection)unitConnections.get(0) : null;
		}
		catch(SQLException sqle)
		{
			Trace.logError("CascadeOverviewAction:getApplianceConnection", "Failed To Access UnitConnections", sqle);
		}
		return null;
	}
}
