/*
 * Serves file pushes and pulls for one unit, choosing the work from the AvctFileCategory entry of
 * the file parameters. A push either hands a config template to ConfigTemplateSupport or sends a
 * firmware image through UpgradeFirmHelper over port 80. A pull returns a config template, or a
 * config or user file from the unit's ConfigFile feature. Both methods first build a Unit from the
 * unit parameters and turn its NmmOperationException into DSViewException. Both return a plain Map
 * whose keys are the Avct* names used here.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.device;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.genericPduPlugin;
import com.valtarex.genericPduPlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.alvibexRackPduPlugin.helpers.UpgradeFirmHelper;
import com.valtarex.alvibexRackPduPlugin.nmms.configtemplates.ConfigTemplateSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class alvibexPluginConfigManagement extends genericPduPluginConfigInterface {

	Logger logger = LoggerFactory.getLogger(alvibexPluginConfigManagement.class);

	public alvibexPluginConfigManagement(genericPduPlugin pduPlugin) {
		super(pduPlugin);
	}

	/**
	 * Only avctConfigTemplate and avctFirmware do work; for any other category the Unit is still
	 * built and an empty map is returned.
	 */
	public Map pushFile(Map unitParams, Map context, Map fileParams)
			throws DSViewException {
		String fileCategory = (String) fileParams.get("AvctFileCategory");
		logger.info("fileCategory = " + fileCategory);
		boolean isFirmware = "avctFirmware".equals(fileCategory);
		boolean isConfigTemplate = "avctConfigTemplate".equals(fileCategory);
		final InputStream fileClient = (InputStream) fileParams
				.get("AvctFileDataInputstream");
		Unit unit = null;
		// If the unit can't be built, the push is refused before the template or firmware
		// branch runs.
		try {
			unit = new Unit(unitParams);
		} catch (NmmOperationException e1) {
			this.logger.info("pushFile", e1.getMessage(), e1);
			throw new DSViewException("Caught NOE on pushFile", e1);
		}

		Map outParams = new HashMap();
		if (isConfigTemplate) {
			ConfigTemplateSupport configTemplateSupport = new ConfigTemplateSupport();

			// A push reason other than provisioning or replacement calls neither method, so the
			// result holds only the classification entry added below.
			String fileUploadType = (String) fileParams.get("AvctFilePushReason");
			try {
				if ("avctFilePushReasonProvisioning"
						.equals(fileUploadType)) {
					// provisionUnit takes a list of units, so the single unit is wrapped in a
					// one-element list.
					ArrayList units = new ArrayList<>(Arrays.asList(unit));
					outParams = configTemplateSupport.provisionUnit(units,
							fileClient);
				} else if ("avctFilePushReasonReplacement"
						.equals(fileUploadType)) {
					outParams = configTemplateSupport.replaceUnit(unit,
							fileClient);
				}
			} catch (NmmOperationException e) {
				this.logger.info("genericPduPluginConfigInterface",
						"AlvibexPluginConfigManagementInterface.pullFile() called",
						e);
				throw new DSViewException("Caught NOE on pushFile", e);
			} catch (Exception e) {
				this.logger.info("pushFile", e.getMessage(), e);
				throw new DSViewException("Caught exception on pushFile", e);
			}

			// Added after the support call so it lands in whatever map that call returned.
			outParams.put("AvctClassification", "avctFileOperation");
		} else if (isFirmware) {
			String strOutput = "";
			// Set before the upgrade so the classification is present even when the upgrade fails.
			outParams.put("AvctClassification", "avctFileOperation");

			try {
				UpgradeFirmHelper upgradeFirmHelper = new UpgradeFirmHelper(
						unit.getIpAddress(), 80, unit.getOBWIUserName(),
						unit.getOBWIPassword());
				// upgradeUnit consumes the pushed stream; if it throws, the exception is only
				// logged and strOutput stays "".
				strOutput = upgradeFirmHelper.upgradeUnit(fileClient);
			} catch (Exception e) {
				this.logger.info("pushFile", e.getMessage(), e);
			}
			// UNAUTHORIZED and INPROGRESS need an exact match, while success only needs COMPLETE
			// somewhere in the text; a success leaves AvctFileStatus unset. For example, an empty
			// strOutput after an exception matches neither name and lacks COMPLETE, so the
			// no-reason failure status is set.
			if (strOutput.equals(UpgradeFirmHelper.UPGRADE_STATUS.UNAUTHORIZED
					.name()))
				outParams.put("AvctFileStatus",
						"task.migrate.status.flash.result.43");
			else if (strOutput
					.equals(UpgradeFirmHelper.UPGRADE_STATUS.INPROGRESS.name()))
				outParams.put("AvctFileStatus",
						"task.upgrade.upgrade.upgrading");
			else if (!strOutput
					.contains(UpgradeFirmHelper.UPGRADE_STATUS.COMPLETE.name()))
				outParams.put("AvctFileStatus",
						"task.migrate.status.flash.failed.noreason");
		}

		return outParams;
	}

	public Map pullFile(Map unitParams, Map context, Map fileParams)
			throws DSViewException {
		Map outMap = new HashMap();
		outMap.put("AvctClassification", "avctFile");

		boolean isConfig = "avctConfig".equals(fileParams
				.get("AvctFileCategory"));
		boolean isUserConfig = "avctUserConfig".equals(fileParams
				.get("AvctFileCategory"));
		boolean isConfigTemplate = "avctConfigTemplate".equals(fileParams
				.get("AvctFileCategory"));
		try {
			byte[] inputStream;
			// A failing Unit constructor throws NmmOperationException, which the catch below turns
			// into DSViewException.
			Unit unit = new Unit(unitParams);
			Nmm nmm = unit.getNmm();
			if (isConfigTemplate) {
				ConfigTemplateSupport configTemplateSupport = new ConfigTemplateSupport();

				byte[] buffer = null;
				byte[] trimmedBuffer = configTemplateSupport
						.retrieveTemplate(unit);
				String configStr = new String(trimmedBuffer);
				inputStream = trimmedBuffer;
				outMap.put("AvctFileDataInputstream",
						new ByteArrayInputStream(inputStream));
				outMap.put("AvctFileCategory",
						(String) fileParams.get("AvctFileCategory"));
				outMap.put("AvctFileType", nmm.getId("configTemplateFile"));
				// Returns early so the config and user-db type and category handling below does
				// not overwrite the template entries.
				return outMap;
			}

			if ((isConfig) || (isUserConfig)) {
				ConfigFileFeatureInterface configFileFeature = (ConfigFileFeatureInterface) nmm
						.getFeatureInterface("ConfigFile");
				if (configFileFeature == null) {
					throw new DSViewException(
							"Unable to find Configuration Feature interface for "
									+ unit.getName());
				}
				// Selector 1 fetches the avctConfig file and 2 the avctUserConfig file.
				inputStream = configFileFeature.retrieveFile(unit,
						isConfig ? 1 : 2);

				outMap.put("AvctFileDataInputstream",
						new ByteArrayInputStream(inputStream));
			}

			String FILE_TYPE_CONFIG = nmm.getId("configFile");
			String FILE_TYPE_DB = nmm.getId("userdbFile");

			// Any category other than avctConfig gets the userdbFile id, including categories that
			// added no data stream above.
			outMap.put("AvctFileType", isConfig ? FILE_TYPE_CONFIG
					: FILE_TYPE_DB);
		} catch (NmmOperationException e) {
			this.logger.info("genericPduPluginConfigInterface",
					"LeibertPluginConfigManagementInterface.pullFile() called",
					e);
			throw new DSViewException("Caught NOE on pullFile", e);
		}
		// The requested category is echoed back unchanged.
		outMap.put("AvctFileCategory",
				(String) fileParams.get("AvctFileCategory"));

		return outMap;
	}
}
