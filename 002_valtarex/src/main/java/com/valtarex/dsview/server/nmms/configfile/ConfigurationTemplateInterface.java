/*
 * Loads a stored configuration template or backup file for a unit, then either validates it as a
 * template (save) or pushes it to the unit's NMM (apply or replace). ConfigureUnit reads the file
 * record through the shared transaction manager, opens its data stream and branches on the
 * operation code. createFileCategoryMap builds the base file description sent with a push, and
 * checkNmmDisabled stops pushes to a disabled NMM. The map returned on success holds the file OID
 * and the push result message, which stays null when no push happened.
 */
package com.valtarex.dsview.server.nmms.configfile;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.ConfigTemplateIdentity;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class ConfigurationTemplateInterface implements DSViewConstantsInterface {

	/**
	 * Shared by all instances; used both for the file record lookup and for the transaction around
	 * a template save.
	 */
	@Inject
	protected static TransactionManager transaction;

	private static final String TRACE_CONTEXT = "ConfigurationTemplateInterface";

	/**
	 * Operation codes compared against nOper in ConfigureUnit; any code other than save or apply,
	 * the unsupported one included, takes the push path with a replacement reason.
	 */
	public static int OPERATION_SAVE = 1;
	public static int OPERATION_APPLY = 2;
	public static int OPERATION_REPLACE = 3;
	public static int OPERATION_UNSUPP = 4;

	/**
	 * Throws FileNotFoundException when no record matches nFileOid, or when a save needs an
	 * offline XML file that is absent.
	 */
	public Map ConfigureUnit(Unit unit, long nFileOid, int nOper)
			throws NmmOperationException, FileNotFoundException,
			DSViewException, Exception {
		Trace.logInfo(
				TRACE_CONTEXT,
				"configuring unit with a template file unit=" + unit.getName()
						+ " file=" + nFileOid + " Operation=" + nOper);

		Map fileOperationMap = null;

		// Find the File record with the backup/template in it
		FileRecord fileRecord = null;

		fileRecord = FileRecord.find(transaction, nFileOid);

		if (fileRecord == null) {
			throw new FileNotFoundException();
		}

		InputStream is = null;
		String szFileName = null;
		String szFilePath = null;
		long lFileLen = 0;
		Map resultMap = new HashMap();

		try {
			// Types 5 and 6 are read straight from the record; every other type goes through the
			// branch below, which for a save first refreshes the record from the offline XML file.
			if (fileRecord.getType() == 5
					|| fileRecord.getType() == 6) {
				is = fileRecord.readFileRecord();
				szFileName = fileRecord.getName();
				lFileLen = fileRecord.getSize();
			} else {

				if (nOper == OPERATION_SAVE) {
					// For example, a record named lab1 is looked for at OFFLINE_FILE_DIRECTORY
					// followed by lab1.xml.
					szFilePath = FileRecord.OFFLINE_FILE_DIRECTORY
							+ fileRecord.getName() + ".xml";
					File file = new File(szFilePath);
					if (!file.exists()) {
						Trace.logError(TRACE_CONTEXT,
								"file record is null or file not found");
						throw new FileNotFoundException();
					}
					try {
						transaction.begin();
						fileRecord.writeUpdateTemplateFile(transaction, file,
								fileRecord.getName());
						fileRecord.save(transaction);
					} catch (SQLException ex) {
						// Marks the transaction rollback-only before rethrowing; end() in finally
						// runs on success and failure alike.
						transaction.setRollbackOnly();
						throw ex;
					} finally {
						transaction.end();
					}
				}

				is = fileRecord.readFileRecord();
				szFileName = fileRecord.getName();
				lFileLen = fileRecord.getSize();
			}

			// check the data inputstream and make sure the XML is valid.
			if (nOper == OPERATION_SAVE) {
				// A save is accepted only if the stream parses and yields an identity element that
				// ConfigTemplateIdentity accepts; otherwise the record is deleted and
				// MISSING_XML_DATA is thrown, whatever the underlying exception was.
				try {
					Element IDelement = NmmHelper.parseXMLconfigtemplate(is,
							szFileName, "identity");
					new ConfigTemplateIdentity(IDelement);
				} catch (Exception ex) {
					Trace.logError(TRACE_CONTEXT, "A Exception:"
							+ ex.getMessage());
					fileRecord.delete();
					throw new NmmOperationException(NmmErrorCode.MISSING_XML_DATA);
				}

			} else {

				// Category 4 is both checked against the unit here and sent as the file category;
				// if the unit does not support it, nothing is pushed and no error is raised.
				String szFileCategory = TypeUtil
						.getFileCategoryExternalValue(4);

				if (FileRecord.isFileTypeCategorySupported(szFileCategory, unit)) {
					Nmm m_nmm = unit.getNmm();
					// checkNmmDisabled lets a null NMM through, so the null case is reported just
					// below as an unsupported interface.
					checkNmmDisabled(m_nmm, unit);
					if (m_nmm == null
							|| !m_nmm
									.isFeatureSupported("ConfigFile")) {
						throw new NmmOperationException(NmmErrorCode.NMM_INTERFACE_NOT_SUPPORTED);
					}

					String szExternalFileType = TypeUtil
							.getFileTypeExternalValue(
									4,
									fileRecord.getProductCode());
					int nFileCategory = 4;

					try {
						ConfigManagementInterface addOnConfigManagement = NmmInterfaceHelper
								.getConfigManagementInterface(m_nmm);

						Map fileMap = createFileCategoryMap(m_nmm,
								nFileCategory, "avctFile");
						fileMap.put("AvctFileDataInputstream", is);
						fileMap.put("AvctFileType", szExternalFileType);
						if (nOper == OPERATION_APPLY) {
							fileMap.put("AvctFilePushReason",
									"avctFilePushReasonProvisioning");
						} else {
							fileMap.put("AvctFilePushReason",
									"avctFilePushReasonReplacement");
						}
						if (addOnConfigManagement != null) {
							// The same controller map is passed as controller and target; when the
							// config management interface is null no push happens and
							// fileOperationMap stays null.
							Map controllerMap = NmmConnectionPathHelper
									.getControllerMap(m_nmm, unit, unit);
							Map targetMap = controllerMap;
							fileOperationMap = addOnConfigManagement.pushFile(
									controllerMap, targetMap, fileMap);
						}

						// A null result skips this check; a result not classified as
						// avctFileOperation is rejected with WRONG_CLASSIFICATION.
						if (fileOperationMap != null) {
							boolean bExpectedClass = MapHelper
									.isExpectedClassification(
											fileOperationMap,
											"avctFileOperation");

							if (bExpectedClass == false) {
								String szMsg = "The expected classification type must be of type: avctFileOperation";
								DebugHelper.showErrorMsg(m_nmm,
										TRACE_CONTEXT, szMsg);
								throw new NmmOperationException(NmmErrorCode.WRONG_CLASSIFICATION);
							}
						}

					} catch (NmmOperationException nmmoe) {
						// RE-THROW IF NMM OPERATION EXCEPTION
						throw new NmmOperationException(
								nmmoe.getErrorCodeString());
					} catch (DSViewException de) {
						// A DSViewException from the push is logged with the unit OID and
						// converted to an NmmOperationException.
						String szMsg = "Unable to restore file for unit "
								+ "OID=" + unit.getOid();
						DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg,
								de);
						throw NmmExceptionHelper.nmmException(de);
					}

				}
			}

			String szTemplateResult = null;
			// After a save, an unsupported category or a missing config management interface,
			// fileOperationMap is null; the exception this raises is caught and logged, leaving
			// the message null.
			try {
				szTemplateResult = (String) fileOperationMap
						.get("avctFilePushResultMessage");
			} catch (Exception ex) {
				Trace.logInfo(TRACE_CONTEXT,
						"Result Message Exception: " + ex.getMessage());
			}
			resultMap.put("AvctFileOid", fileRecord.getOid());
			resultMap.put("avctFilePushResultMessage", szTemplateResult);
		} finally {
			// Close failures are ignored so they cannot replace the result or an earlier
			// exception.
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
		}
		return resultMap;
	}

	/**
	 * Builds the base push map: AvctClassification set to the given value and AvctFileCategory set
	 * to the external name TypeUtil gives the category, e.g. avctFile plus the name for 4. A
	 * category with no external name throws.
	 */
	private Map createFileCategoryMap(Nmm m_nmm, int nFileCategory,
			String szClassification) throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "createFileTypeMap()");
		Map fileMap = new HashMap();
		fileMap.put("AvctClassification", szClassification);

		String szFileCategory = TypeUtil
				.getFileCategoryExternalValue(nFileCategory);

		if (szFileCategory == null) {

			String szMsg = "Unable to determine file type for DSView file type: "
					+ nFileCategory;
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(szMsg);
		}

		fileMap.put("AvctFileCategory", szFileCategory);

		return fileMap;
	}

	/**
	 * Throws NMM_NOT_ACTIVE only when a non-null NMM reports itself disabled; a null NMM passes.
	 */
	private void checkNmmDisabled(Nmm m_nmm, Unit unit)
			throws NmmOperationException {
		Trace.logInfo(TRACE_CONTEXT, "checkNmmDisabled()");
		if (m_nmm != null && m_nmm.isNmmDisabled()) {
			String szMsg = "The unit " + unit.getName() + " is disabled.";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(NmmErrorCode.NMM_NOT_ACTIVE);
		}
	}

}
