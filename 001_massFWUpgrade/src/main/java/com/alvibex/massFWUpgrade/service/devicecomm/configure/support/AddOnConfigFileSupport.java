/*
 * Handles configuration files for one unit: it reports which file-tool categories the unit
 * supports, pulls a file from a device and saves it as a FileRecord, and pushes a file back to a
 * unit to report whether a reboot was requested. Instances built by createFeature hold the Nmm,
 * and the support checks and restoreFile consult it before doing any work. retrieveFile does not
 * use the Nmm: it builds its own unit map from UnitMassFM fields and sends it through a
 * PluginConfigManagement, while restoreFile goes through the Nmm's configuration management
 * interface and controller map.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.support;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.FileRecord;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.plugin.PluginConfigManagement;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class AddOnConfigFileSupport implements ConfigFileFeatureInterface, DSViewConstantsInterface {
    static Logger logger = LoggerFactory.getLogger(AddOnConfigFileSupport.class);

    public static final String TRACE_CONTEXT = "AddOnConfigFileSupport";

    /**
     * Set only by the private constructor that createFeature calls; checkNmmDisabled and
     * restoreFile both read it.
     */
    private Nmm m_nmm;

    public AddOnConfigFileSupport() {
    }

    public void init(Nmm nmm, Element element) throws ExceptionRequestFailed {
        logger.info("AddOnConfigFileSupport", "init()");
    }

    public boolean isConfigurationToolSupport(Unit unit) throws NmmOperationException {
        logger.info("AddOnConfigFileSupport", "isConfigurationToolSupport()");
        // The check runs before the category lookup, so a disabled Nmm raises code 130 even for a
        // category the unit supports.
        checkNmmDisabled(unit);
        return isToolSupported(unit, 1);
    }

    public boolean isConfigurationTemplateToolSupport(Unit unit) throws NmmOperationException {
        logger.info("AddOnConfigFileSupport", "isConfigurationTemplateToolSupport()");
        checkNmmDisabled(unit);
        return isToolSupported(unit, 4);
    }

    public boolean isUserDBToolSupport(Unit unit) throws NmmOperationException {
        logger.info("AddOnConfigFileSupport", "isUserDBToolSupport()");
        checkNmmDisabled(unit);
        return isToolSupported(unit, 2);
    }

    /**
     * Returns the oid of the stored FileRecord; the unit must be a UnitMassFM, because the cast
     * below fails for any other Unit type.
     */
    public long retrieveFile(Unit unit, int type, String fileName) throws NmmOperationException {
        int fileCategory = type;

        // build a shell unit for the CL client and the file params
        Map fileUnitMap = new HashMap();
        UnitMassFM massMgmt = (UnitMassFM) unit;

        fileUnitMap.put("AvctClassification", "avctUnit");
        fileUnitMap.put("AvctAddress", massMgmt.getIpAddress());
        fileUnitMap.put("AvctName", massMgmt.getName());
        fileUnitMap.put("AvctOid", new Long(massMgmt.getOid()));
        fileUnitMap.put("AvctReadCommunity", massMgmt.getReadCommunity());
        fileUnitMap.put("AvctWriteCommunity", massMgmt.getWriteCommunity());
        fileUnitMap.put("OBWIUserName", massMgmt.getObwiUsername());
        fileUnitMap.put("OBWIPassword", massMgmt.getObwiPassword());
        fileUnitMap.put("AvctType", massMgmt.getDeviceType());
        Map extendedProperties = new HashMap();
        extendedProperties.put("AvctReadCommunity", massMgmt.getReadCommunity());
        extendedProperties.put("AvctWriteCommunity", massMgmt.getWriteCommunity());
        extendedProperties.put("OBWIUserName", massMgmt.getObwiUsername());
        extendedProperties.put("OBWIPassword", massMgmt.getObwiPassword());
        // The protocol string must not be null; any value containing "SNMPv3", such as
        // "SNMPv3-auth", adds the seven v3 credential entries, otherwise only communities and OBWI
        // credentials are sent.
        if (massMgmt.getSnmpProtocol().contains("SNMPv3")) {
            extendedProperties.put("AvctSNMPversion", "SNMPv3");
            extendedProperties.put("AvctAuthPassword", massMgmt.getSnmpv3AuthPassword());
            extendedProperties.put("AvctAuthProtocol", massMgmt.getSnmpv3AuthProtocol());
            extendedProperties.put("AvctPrivPassword", massMgmt.getSnmpv3PrivPassword());
            extendedProperties.put("AvctPrivProtocol", massMgmt.getSnmpv3PrivProtocol());
            extendedProperties.put("AvctSecurityLevel", massMgmt.getSnmpv3SecurityLevel());
            extendedProperties.put("AvctUserName", massMgmt.getSnmpv3UserName());
        }
        // The extended properties go in as a nested map under one key, next to the flat copies of
        // the same credentials.
        fileUnitMap.put("AvctExtendedProperties", extendedProperties);

        // build a shell file map for the CL client upload request
        Map fileParamsMap = createFileCategoryMap(type, "avctFile");

        PluginConfigManagement cmc = new PluginConfigManagement(null);

        Map resultMap = null;
        try {
            // The same shell map is passed as both unit arguments; a DSViewException becomes an
            // NmmOperationException carrying the unable-to-upload message and the cause.
            resultMap = cmc.pullFile(fileUnitMap, fileUnitMap, fileParamsMap);
        } catch (DSViewException e) {
            throw NmmExceptionHelper.nmmException(SysErrorMsg.unableToUpload(), e);
        }

        // Relies on pullFile returning a map; the file arrives as a stream under this key.
        InputStream inputStream = (InputStream) resultMap.get("AvctFileDataInputstream");
        if (null != inputStream) {
            // The caller's type becomes the stored category with external type "4"; colons in the
            // name become dots, so "unit:cfg" is saved as "unit.cfg".
            return writeFileToDSView(unit, inputStream, fileCategory,
                    "4", fileName.replace(":", "."));
        }

        // A result without a stream is reported as an upload failure with code 134.
        throw new NmmOperationException(SysErrorMsg.unableToUpload(), 134);
    }

    public boolean restoreFile(Unit unit, byte[] fileBytes, int type, String fileType) throws NmmOperationException {
        logger.info("AddOnConfigFileSupport", "restoreFile()");
        // Wraps the bytes in a stream and delegates, so both overloads follow the same push path.
        return restoreFile(unit, new ByteArrayInputStream(fileBytes), type, fileType);
    }

    /**
     * Returns true only when the device's reply carries AvctReboot set to true; in every other
     * non-error case it returns false.
     */
    public boolean restoreFile(Unit unit, InputStream inputStream, int type, String fileType)
            throws NmmOperationException {
        logger.info("AddOnConfigFileSupport", "restoreFile()");
        checkNmmDisabled(unit);

        try {
            // Do the command
            ConfigManagementInterface cmi = NmmInterfaceHelper.getConfigManagementInterface(m_nmm);

            Map fileMap = createFileCategoryMap(type, "avctFile");
            fileMap.put("AvctFileDataInputstream", inputStream);
            fileMap.put("AvctFileType", fileType);

            Map controllerMap = null;
            Map resultMap = null;

            // With no configuration management interface nothing is pushed, resultMap stays null
            // and the method returns false without raising an error.
            if (null != cmi) {
                // The unit is passed as both arguments, and the resulting controller map is
                // likewise passed twice to pushFile.
                controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, unit);
                resultMap = cmi.pushFile(controllerMap, controllerMap, fileMap);
            }

            boolean rebootRequested = false;
            if (null != resultMap) {
                // A reply of any other classification is rejected with code 133 before the reboot
                // flag is read.
                boolean isAssured = MapHelper.isExpectedClassification(resultMap,
                        "avctFileOperation");
                if (!isAssured) {
                    throw new NmmOperationException(
                            "The expected classification type must be of type: "
                                    + "avctFileOperation",
                            133);
                }

                // A missing flag leaves the result false; a present one must hold a Boolean, or
                // the cast fails.
                if (resultMap.containsKey("AvctReboot")) {
                    rebootRequested = ((Boolean) resultMap.get(
                            "AvctReboot")).booleanValue();
                }
            }

            logger.info("AddOnConfigFileSupport", "reboot requested = " + rebootRequested);

            return rebootRequested;

        } catch (DSViewException e) {
            // Wraps the DSViewException with the unit's OID in the message so the failing unit can
            // be identified.
            throw NmmExceptionHelper.nmmException("Unable to restore file for unit OID=" + unit.getOid(), e);
        }
    }

    /**
     * Maps the internal category number to its external value and lets FileRecord decide support
     * for this unit.
     */
    private boolean isToolSupported(Unit unit, int category) throws NmmOperationException {
        return FileRecord.isFileTypeCategorySupported(
                TypeUtil.getFileCategoryExternalValue(category), unit);
    }

    /**
     * Creates a file map of the command to tell the attribute is a file
     *  
     */
    private Map createFileCategoryMap(int cmdType, String classificationValue) throws NmmOperationException {
        // The command type is stored boxed as an Integer under AvctFileCategory next to the
        // classification tag.
        Map fileMap = new HashMap();
        fileMap.put("AvctClassification", classificationValue);
        fileMap.put("AvctFileCategory", cmdType);
        return fileMap;
    }

    private long writeFileToDSView(Unit unit, InputStream inputStream, int type, String fileType,
            String fileName) throws NmmOperationException {
        FileRecord fileRecord = new FileRecord();

        fileRecord.setExternalFileType(fileType);

        try {
            // The record is written under the current thread's user; the stream is read here.
            fileRecord.writeFileRecord(fileName, type, User.getThreadUser(), unit, inputStream);
        } catch (SQLException exc) {
            // Each checked failure maps to its own code, 119 for SQL, 120 for IO and 121 for an
            // invalid argument; the cause is not attached.
            String error = "Unable to access DSView database to save file.  OID=" + unit.getOid();
            throw new NmmOperationException(error, 119);
        } catch (IOException exc) {
            String error = "An IO error occured while saving file to database.  OID=" + unit.getOid();
            throw new NmmOperationException(error, 120);
        } catch (ExceptionInvalidArgument exc) {
            String error = "An invalid argument occured while saving file to database.  OID="
                    + unit.getOid();
            throw new NmmOperationException(error, 121);
        }

        return fileRecord.getOid();
    }

    private void checkNmmDisabled(Unit unit) throws NmmOperationException {
        // The disabled flag comes from the Nmm, not the unit; the unit supplies only the name in
        // the message.
        if (m_nmm.isNmmDisabled()) {
            String message = "The unit " + unit.getName() + " is disabled.";
            throw new NmmOperationException(message, 130);
        }
    }

    private AddOnConfigFileSupport(Nmm nmm) {
        logger.info("AddOnConfigFileSupport", "AddOnConfigFileSupport()");
        m_nmm = nmm;
    }

    /**
     * Returns null after a debug message when the Nmm lacks the AddOn feature or does not support
     * the configuration management interface, so callers must check for null; the AddOn feature is
     * checked first.
     */
    public static ConfigFileFeatureInterface createFeature(Nmm nmm) {
        logger.info("AddOnConfigFileSupport", "createFeature()");
        AddOnFeatureInterface addOnInterface = (AddOnFeatureInterface) nmm.getFeatureInterface("AddOn");
        if (addOnInterface == null) {
            DebugHelper.showInfoMsg(nmm, "AddOnConfigFileSupport",
                    "Unable to create configuration feature interface.");
            return null;
        }

        if (!NmmInterfaceHelper.isInterfaceSupported(nmm, ConfigManagementInterface.class.getName())) {
            DebugHelper
                    .showInfoMsg(nmm, "AddOnConfigFileSupport", "The configuration management interface is not supported.");
            return null;
        }

        return new AddOnConfigFileSupport(nmm);
    }
}
