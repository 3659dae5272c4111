/*
 * Moves configuration files between a managed device and the DSView file store. retrieveFile pulls
 * a file through the device's config management interface, checks the reply, and saves it as a
 * file record; the restoreFile overloads push stored data back and report whether the device wants
 * a reboot. Instances come only from createFeature, which returns null unless the NMM has an
 * "AddOn" feature interface and supports ConfigManagementInterface. The operations share the
 * single Nmm given at construction. Each retrieve, restore and tool check first calls
 * checkNmmDisabled.
 */
package com.valtarex.dsview.server.nmms.configfile;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class AddOnConfigFileSupport implements ConfigFileFeatureInterface,
			DSViewConstantsInterface
{
	/**
	 * Tag passed to every Trace and DebugHelper call in this class, so its log lines can be
	 * grouped.
	 */
	public static final String TRACE_CONTEXT = "AddOnConfigFileSupport";

	/* private constructor */
	private AddOnConfigFileSupport() {
	}

	/**
	 * Reached only from createFeature, after the NMM has passed both interface checks.
	 */
	private AddOnConfigFileSupport(Nmm nmm) {
		Trace.logInfo(TRACE_CONTEXT, "AddOnConfigFileSupport()");
		m_nmm = nmm;
	}

	/**
	 * Sets up the feature interface for config files
	 *
	 * @param nmm NMM associated with this feature
	 * @return The new ConfigFileFeatureInterface feature object if all interfaces are available
	 */
	public static ConfigFileFeatureInterface createFeature(Nmm nmm) {
		Trace.logInfo(TRACE_CONTEXT, "createFeature()");

		/* Get the add-on feature interface */
		AddOnFeatureInterface aofi =
				(AddOnFeatureInterface) nmm
						.getFeatureInterface("AddOn");

		// Returns null instead of throwing, so callers must treat a null result as the feature
		// being unavailable for this NMM.
		if (aofi == null) {
			String szMsg = "Unable to create Configuration Feature Interface";
			DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);

			return null;
		}

		/* Get and verify the config management interface */
		if (!NmmInterfaceHelper.isInterfaceSupported(nmm,
				ConfigManagementInterface.class.getName())) {
			String szMsg =
					"The Configuration Management Interface is not supported";
			DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);

			return null;
		}
		return new AddOnConfigFileSupport(nmm);
	}

	/**
	 * Does nothing beyond logging; both arguments are ignored because the constructor already
	 * fixed the only state.
	 */
	public void init(Nmm nmm, Element elem) throws ExceptionRequestFailed {
		Trace.logInfo(TRACE_CONTEXT, "init()");
	}

	public boolean isConfigurationToolSupport(Unit unit)
			throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "isConfigurationToolSupport()");
		checkNmmDisabled(unit);

		// The three tool checks differ only in the DSView file category number passed: 1 here, 4
		// for templates, 2 for the user database.
		return isToolSupported(unit, 1);
	}

	public boolean isConfigurationTemplateToolSupport(Unit unit)
			throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "isConfigurationTemplateToolSupport()");
		checkNmmDisabled(unit);

		return isToolSupported(unit, 4);
	}

	public boolean isUserDBToolSupport(Unit unit) throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "isUserDBToolSupport()");
		checkNmmDisabled(unit);

		return isToolSupported(unit, 2);
	}

	public long retrieveFile(Unit unit, int nFileCategory, String szDescription)
			throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "retrieveFile(), file type = "
				+ nFileCategory + " description = " + szDescription);
		checkNmmDisabled(unit);

		/* categories 5 and 6 are requested from the device as category 4 */
		int nUseFileCategory = nFileCategory;
		// Only the request uses the substituted category; the original nFileCategory still reaches
		// writeFileToDSView. For example, a request for 6 asks the device for category 4, but the
		// record is saved as category 6.
		if (nFileCategory == 5
				|| nFileCategory == 6) {
			nUseFileCategory = 4;
		}

		/* Create a request map to send */
		Map fileMap =
				createFileCategoryMap(nUseFileCategory,
						"avctFile");
		Map fileDataMap = null;

		try {
			ConfigManagementInterface addOnConfigManagement =
					NmmInterfaceHelper.getConfigManagementInterface(m_nmm);

			Trace.logInfo(TRACE_CONTEXT, "calling nmm pullFile");
			// A missing interface is an error here (NMM_NOT_READY), whereas restoreFile skips the
			// push and returns false.
			if (addOnConfigManagement == null) {
				String szMsg =
						"The unit " + unit.getName() + " doesn't support "
								+ "ConfigManagementInterface.";

				DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
				throw new NmmOperationException(NmmErrorCode.NMM_NOT_READY);
			}
			// The unit is passed as both endpoints, and the resulting map serves as both
			// controller and target, so the request addresses the unit itself.
			Map controllerMap =
					NmmConnectionPathHelper.getControllerMap(m_nmm, unit, unit);

			/* Get the configuration file from the device */
			Map targetMap = controllerMap;
			fileDataMap =
					addOnConfigManagement
							.pullFile(controllerMap, targetMap, fileMap);
		} catch (DSViewException de) {
			String szMsg = "Unable to pull file based on the provided information";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
			// Any DSViewException from the pull is logged and converted, so callers only have to
			// handle NmmOperationException.
			throw NmmExceptionHelper.nmmException(de);
		}

		/* Verify the expected classification */
		boolean bExpectedClass =
				MapHelper.isExpectedClassification(fileDataMap,
						"avctFile");

		// The reply must be classified as "avctFile" before any of its file keys are trusted.
		if (!bExpectedClass) {
			String szMsg =
					"The expected classification type must be of type: avctFile";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(NmmErrorCode.WRONG_CLASSIFICATION);
		}

		/* Get the inputstream */
		InputStream inputStreamOfFileData =
				(InputStream) fileDataMap
						.get("AvctFileDataInputstream");

		if (inputStreamOfFileData == null) {
			String szMsg = "Unable to get the file stream data";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);

			throw new NmmOperationException(NmmErrorCode.INPUTSTREAM_MISSING);
		}

		/* Get the values that we need */
		String szSentCategory =
				(String) fileMap.get("AvctFileCategory");
		String szCategory =
				(String) fileDataMap
						.get("AvctFileCategory");
		// A missing or mismatched category in the reply is reported as WRONG_FILE_CATEGORY, and
		// nothing is written.
		if (szCategory != null && szSentCategory.equals(szCategory)) {
			String szFileExternalType =
					(String) fileDataMap
							.get("AvctFileType");

			// The external file type is required because writeFileToDSView stores it on the
			// record.
			if (szFileExternalType == null) {
				String szMsg =
						"The given file type is invalid: "
								+ szFileExternalType;
				DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
				throw new NmmOperationException(NmmErrorCode.NMM_WRONG_FILE_TYPE);
			}
			// The caller gets the OID of the newly written file record.
			return writeFileToDSView(unit, inputStreamOfFileData, nFileCategory,
					szFileExternalType, szDescription);
		} else {
			String szMsg =
					"The given file category is invalid: " + szCategory;
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(NmmErrorCode.WRONG_FILE_CATEGORY);
		}
	}

	public boolean restoreFile(Unit unit, byte[] fileData, int nFileCategory,
			String szExternalFileType) throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "restoreFile()");
		// Wraps the bytes in a stream so both overloads share one push path, including the
		// disabled check.
		return restoreFile(unit, new ByteArrayInputStream(fileData),
				nFileCategory, szExternalFileType);
	}

	public boolean restoreFile(Unit unit, InputStream is, int nFileCategory,
			String szExternalFileType) throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "restoreFile()");
		checkNmmDisabled(unit);

		try {
			ConfigManagementInterface addOnConfigManagement =
					NmmInterfaceHelper.getConfigManagementInterface(m_nmm);

			/* build a file map and send it */
			Map fileMap =
					createFileCategoryMap(nFileCategory,
							"avctFile");
			// The data stream and the external type travel in the same map as the classification
			// and category.
			fileMap.put("AvctFileDataInputstream", is);
			fileMap.put("AvctFileType", szExternalFileType);

			Map fileOperationMap = null;

			// Without the interface, no push happens; fileOperationMap stays null and the method
			// returns false instead of failing.
			if (addOnConfigManagement != null) {
				Map controllerMap =
						NmmConnectionPathHelper.getControllerMap(m_nmm, unit,
								unit);

				Map targetMap = controllerMap;
				fileOperationMap =
						addOnConfigManagement.pushFile(controllerMap, targetMap,
								fileMap);
			}
			boolean bRebootFlag = false;

			// A null reply also yields false, so false can mean no reboot needed or nothing was
			// pushed.
			if (fileOperationMap != null) {

				/* Verify the expected classification */
				boolean bExpectedClass =
						MapHelper
								.isExpectedClassification(
										fileOperationMap,
										"avctFileOperation");

				if (!bExpectedClass) {
					String szMsg =
							"The expected classification type must be of type: avctFileOperation";
					DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
					throw new NmmOperationException(NmmErrorCode.WRONG_CLASSIFICATION);
				}
				// An absent "AvctReboot" key leaves the flag false.
				if (fileOperationMap
						.containsKey("AvctReboot")) {
					Boolean doReboot =
							(Boolean) fileOperationMap
									.get("AvctReboot");
					bRebootFlag = doReboot.booleanValue();
				}
			}

			Trace.logInfo(TRACE_CONTEXT, "reboot requested = " + bRebootFlag);
			// The result tells the caller whether the device asked to reboot after applying the
			// file.
			return bRebootFlag;
		} catch (DSViewException de) {
			String szMsg =
					"Unable to restore file for unit OID=" + unit.getOid();
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
			throw NmmExceptionHelper.nmmException(de);
		}
	}

	/**
	 * Checks to see if a device supports a given tool
	 *
	 * @param unit    Unit representing the device
	 * @param nFileType File type to check
	 * @return true if supported
	 */
	private boolean isToolSupported(Unit unit, int nFileType)
			throws NmmOperationException {
		// Converts the DSView category number to its external string, then asks FileRecord whether
		// the unit supports that category.
		String szFileCategory =
				TypeUtil.getFileCategoryExternalValue(nFileType);
		boolean isToolSupported =
				FileRecord.isFileTypeCategorySupported(szFileCategory, unit);
		return isToolSupported;
	}

	/**
	 * Creates a map that contains the file classification and the external file
	 * category
	 *
	 * @return map of file info
	 */
	private Map createFileCategoryMap(int nFileCategory,
			String szClassification) throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "createFileTypeMap()");

		// The map carries two keys, the classification and the external category; callers add
		// further keys such as the stream and file type.
		Map fileMap = new HashMap();

		fileMap.put("AvctClassification",
				szClassification);
		String szFileCategory =
				TypeUtil.getFileCategoryExternalValue(nFileCategory);

		// An unknown category number fails here with a message-based exception rather than an
		// error code, before any device call is made.
		if (szFileCategory == null) {
			String szMsg =
					"Unable to determine file type for DSView file type: "
							+ nFileCategory;
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(szMsg);
		}
		fileMap.put("AvctFileCategory", szFileCategory);

		return fileMap;
	}

	/**
	 * Writes a file to the DSView database
	 *
	 * @param unit         Unit related to the file
	 * @param inputStream      File information
	 * @param nFileCategory    DSView file category
	 * @param szExternalFileType External file type
	 * @param szDesc       Description of the file
	 * @return The file OID
	 * @throws NmmOperationException if the file record cannot be saved
	 */
	private long writeFileToDSView(Unit unit, InputStream inputStream,
			int nFileCategory, String szExternalFileType, String szDesc)
			throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "writeFileToDSView()");

		// The external type is set on the record before writeFileRecord runs, so it is in place
		// when the record is written.
		FileRecord fr = GlobalInjectService.getService(FileRecord.class);
		fr.setExternalFileType(szExternalFileType);

		/* store the data in a file record */
		try {
			// The record is tied to the user bound to the current thread; the database, IO and
			// argument failures each map to their own error code.
			fr.writeFileRecord(szDesc, nFileCategory, User.getThreadUser(),
					unit, inputStream);
		} catch (SQLException sqle) {
			String szMsg =
					"Unable to access DSView database to save file for unit OID="
							+ unit.getOid();
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
			throw new NmmOperationException(NmmErrorCode.NMM_SQL_ERROR_FILE_TYPE);
		} catch (IOException ioe) {
			String szMsg =
					"There was an IO error while saving file to DSView database for unit OID="
							+ unit.getOid();
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, ioe);
			throw new NmmOperationException(NmmErrorCode.NMM_IO_ERROR_FILE_TYPE);
		} catch (ExceptionInvalidArgument eia) {
			String szMsg =
					"There was an invalid argument while saving file to DSView database for unit OID="
							+ unit.getOid();
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, eia);
			throw new NmmOperationException(NmmErrorCode.NMM_INVALID_ARG_FILE_TYPE);
		}
		// The OID is read only after a successful write.
		return fr.getOid();
	}

	/**
	 * Helper to throw an exception if the NMM is disabled
	 *
	 * @param unit Unit associated with the NMM
	 * @throws NmmOperationException if NMM is disabled
	 */
	private void checkNmmDisabled(Unit unit) throws NmmOperationException {
		// A disabled NMM rejects the operation with NMM_NOT_ACTIVE, and the message names the
		// unit.
		if (m_nmm.isNmmDisabled()) {
			String szMsg = "The unit " + unit.getName() + " is disabled.";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);

			throw new NmmOperationException(NmmErrorCode.NMM_NOT_ACTIVE);
		}
	}

	/**
	 * Set only by the constructor and used by every method for logging, the disabled check and
	 * interface lookup.
	 */
	private Nmm m_nmm;
}
