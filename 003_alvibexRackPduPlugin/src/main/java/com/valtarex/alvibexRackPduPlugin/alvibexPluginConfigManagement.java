/*
 * Handles file transfers, enrolment and IPv6 range discovery for these rack PDUs. Each public
 * method first builds a Unit from the incoming map and wraps NMM failures in DSViewException.
 * pushFile sends template files to ConfigTemplateSupport and sends firmware to UpgradeFirmHelper
 * after getHttpPort confirms over SNMP that the agent's web server runs plain HTTP. pullFile
 * returns template, configuration or user-database bytes as a stream in the result map. enroll and
 * deenroll manage certificates through EnrollmentHelper and skip cascaded units, while
 * discoveryByRange finds devices by AIDP multicast and passes each recognised model to the
 * inherited discovery method.
 */
package com.valtarex.alvibexRackPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.genericPduPlugin;
import com.valtarex.genericPduPlugin.genericPduPluginConfigInterface;
import com.valtarex.genericPduPlugin.helpers.EnrollmentHelper;
import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;
import com.valtarex.genericPduPlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.alvibexRackPduPlugin.helpers.UpgradeFirmHelper;
import com.valtarex.alvibexRackPduPlugin.nmms.configtemplates.ConfigTemplateSupport;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.MibMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Config-file plugin for the Alvibex rack PDUs: pushes templates and firmware, pulls config,
 * user-database and template files, handles enrolment and runs IPv6 range discovery over AIDP.
 */
public class alvibexPluginConfigManagement
        extends genericPduPluginConfigInterface {
    /**
     * The comparison with lgpAgentWebServerMode is exact and case-sensitive, so only the value
     * "http" lets a firmware upload go ahead.
     */
    private static final String HTTPWEBSERVERMODE = "http";

    public alvibexPluginConfigManagement(genericPduPlugin plugInAddOn) {
        super(plugInAddOn);
    }

    /**
     * For a template or firmware category the result carries AvctClassification=avctFileOperation;
     * any other category gets back an empty map, after the Unit has been built.
     */
    @Override
    public Map pushFile(Map controllerMap, Map targetMap, Map fileMap)
            throws DSViewException {
        String fileCategory = (String) fileMap.get("AvctFileCategory");
        Trace.logInfo("ConfigFileManagement:pushFile", "fileCategory = " + fileCategory);
        boolean isFirmware = "avctFirmware".equals(fileCategory);
        boolean isTemplateConfig = "avctConfigTemplate".equals(fileCategory);
        InputStream istream = (InputStream) fileMap.get("AvctFileDataInputstream");

        // If the Unit cannot be built, the push is refused with a DSViewException before either
        // the template or the firmware branch runs.
        Unit cUnit = null;
        try {
            cUnit = new Unit(controllerMap);
        } catch (NmmOperationException e1) {
            Trace.logError("pushFile", "Unable to build unit", e1);
            throw new DSViewException("Caught NOE on pushFile", e1);
        }

        Map<String, String> resultMap = new HashMap<String, String>();
        // If the push reason is neither provisioning nor replacement, resultMap keeps its initial
        // empty HashMap, so only the classification comes back.
        if (isTemplateConfig) {
            ConfigTemplateSupport tsupp = new ConfigTemplateSupport();

            String szReason = (String) fileMap.get("AvctFilePushReason");
            try {
                if ("avctFilePushReasonProvisioning".equals(szReason)) {
                    // Arrays.asList gives a fixed-size view, so copying it hands provisionUnit a
                    // resizable list that holds only this unit.
                    resultMap = tsupp.provisionUnit(new ArrayList<Unit>(Arrays.asList(cUnit)), istream);
                } else if ("avctFilePushReasonReplacement".equals(szReason)) {
                    resultMap = tsupp.replaceUnit(cUnit, istream);
                }
            } catch (NmmOperationException noe) {
                Trace.logError("genericPduPluginConfigInterface",
                        "AlvibexPluginConfigManagementInterface.pullFile() called",
                        noe);
                throw new DSViewException("Caught NOE on pushFile", noe);
            } catch (Exception e) {
                Trace.logError("pushFile", e.getMessage(), e);
                throw new DSViewException("Caught exception on pushFile", e);
            }
            // This is set after the support call, so it replaces any AvctClassification the
            // returned map already held.
            resultMap.put("AvctClassification", "avctFileOperation");
            return resultMap;
        } else if (isFirmware) {
            String updateResult = "";
            resultMap.put("AvctClassification", "avctFileOperation");
            // The port is checked before any upload: a negative value means the mode was not
            // "http" or the SNMP query failed, and the result.6 status is returned without
            // contacting the device further.
            int nHttpPort = getHttpPort(controllerMap);
            if (nHttpPort < 0) {
                resultMap.put("AvctFileStatus", "task.migrate.status.flash.result.6");
                return resultMap;
            }
            try {
                // the port the agent's web server listens on (lgpAgentWebServerHTTPPort)
                UpgradeFirmHelper upgradeFirmHelper = new UpgradeFirmHelper(cUnit.getIpAddress(), nHttpPort,
                        cUnit.getOBWIUserName(), cUnit.getOBWIPassword());
                // A thrown exception is only logged, so updateResult stays "" and the checks below
                // report failed.noreason.
                updateResult = upgradeFirmHelper.upgradeUnit(istream);
            } catch (Exception e) {
                Trace.logError("pushFile", e.getMessage(), e);
            }
            // UNAUTHORIZED and INPROGRESS must match exactly, but COMPLETE only has to appear
            // somewhere in the string; on that success path AvctFileStatus is left unset. For
            // example, "" reaches the final else.
            if (updateResult.equals(UpgradeFirmHelper.UPGRADE_STATUS.UNAUTHORIZED.name())) {
                resultMap.put("AvctFileStatus", "task.migrate.status.flash.result.43");
            } else if (updateResult.equals(UpgradeFirmHelper.UPGRADE_STATUS.INPROGRESS.name())) {
                resultMap.put("AvctFileStatus", "task.upgrade.upgrade.upgrading");
            } else if (updateResult.contains(UpgradeFirmHelper.UPGRADE_STATUS.COMPLETE.name())) {// upgrade successful.
            } else {// upgrade failed.
                resultMap.put("AvctFileStatus", "task.migrate.status.flash.failed.noreason");
            }
            return resultMap;
        }
        return resultMap;

    }

    /**
     * Reads lgpAgentWebServerMode and lgpAgentWebServerHTTPPort over SNMP and returns the port
     * only when the mode equals "http", else -1. Any exception, including a missing value causing
     * a NullPointerException, gives -1.
     */
    private int getHttpPort(Map controllerMap) {
        // The read community is taken from AvctReadCommunity in controllerMap, then from the
        // extended properties, then from the fixed default. Whichever value is used is written
        // back into the caller's controllerMap, so later calls with the same map skip this lookup.
        ApplianceSnmpSession session = null;
        String szAddress = (String) controllerMap.get("AvctAddress");
        String szCommunity = (String) controllerMap.get("AvctReadCommunity");
        if (szCommunity == null) {
            Map extProps = (Map) controllerMap.get("AvctExtendedProperties");
            if (extProps != null && extProps.containsKey("AvctReadCommunity")) {
                szCommunity = (String) extProps.get("AvctReadCommunity");
                controllerMap.put("AvctReadCommunity", szCommunity);
            } else {
                // No read community configured; fall back to the default one
                szCommunity = "ENPRackPDU";
                controllerMap.put("AvctReadCommunity", szCommunity);
            }
        }

        try {
            session = new ApplianceSnmpSession(szAddress, szCommunity, false, true, controllerMap);

            HashSet<String> hs = new HashSet<String>();
            hs.add("lgpAgentWebServerMode");
            hs.add("lgpAgentWebServerHTTPPort");

            // Both objects are requested in one get, so a single SNMP exchange supplies the mode
            // and the port.
            MibMap mibMap = session.get(hs);

            String lgpAgentWebServerMode = (String) mibMap.get("lgpAgentWebServerMode");
            // For example, a mode of "https" returns -1 even when a port value is present.
            if (!lgpAgentWebServerMode.equals(HTTPWEBSERVERMODE)) {
                return -1;
            }
            // Casting through Number accepts whatever numeric type the MibMap holds for the port.
            return ((Number) mibMap.get("lgpAgentWebServerHTTPPort")).intValue();
        } catch (NmmOperationException e) {
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public Map pullFile(Map controllerMap, Map targetMap, Map fileMap)
            throws DSViewException {

        // Every successful return carries AvctClassification=avctFile and echoes the requested
        // AvctFileCategory.
        Map fileData = new HashMap();
        fileData.put("AvctClassification", "avctFile");

        boolean isConfig = "avctConfig".equals(fileMap.get("AvctFileCategory"));
        boolean isUserConfig = "avctUserConfig".equals(fileMap.get("AvctFileCategory"));
        boolean isTemplateConfig = "avctConfigTemplate".equals(fileMap.get("AvctFileCategory"));
        try {
            Unit unit = new Unit(controllerMap);
            Nmm nmm = unit.getNmm();
            // The template branch returns early with its own type id, so the config/userdb type
            // logic below is never reached for templates.
            if (isTemplateConfig) {
                ConfigTemplateSupport tsupp = new ConfigTemplateSupport();
                Map mibInfo = null;
                byte[] data = tsupp.retrieveTemplate(unit);
                String content = new String(data);
                fileData.put("AvctFileDataInputstream", new ByteArrayInputStream(data));
                fileData.put("AvctFileCategory", (String) fileMap.get("AvctFileCategory"));
                fileData.put("AvctFileType", nmm.getId("configTemplateFile"));
                return fileData;
            }

            if (isConfig || isUserConfig) {
                ConfigFileFeatureInterface cfi =
                        (ConfigFileFeatureInterface) nmm
                                .getFeatureInterface("ConfigFile");
                // This DSViewException is raised directly; the catch below handles only
                // NmmOperationException.
                if (cfi == null) {
                    throw new DSViewException("Unable to find Configuration Feature interface for " + unit.getName());
                }
                // 1 = configuration file, 2 = user database
                byte[] data = cfi.retrieveFile(unit, isConfig ? 1 : 2);
                fileData.put("AvctFileDataInputstream", new ByteArrayInputStream(data));
            }

            // Both ids are looked up on every non-template pull, whichever one ends up being used.
            String sConfigFileType = nmm.getId("configFile");
            String sDbFileType = nmm.getId("userdbFile");

            // Any non-config category, the user database included, gets the userdbFile id, because
            // only isConfig chooses the configFile id.
            fileData.put("AvctFileType", isConfig ? sConfigFileType : sDbFileType);

        } catch (NmmOperationException noe) {
            Trace.logError("genericPduPluginConfigInterface",
                    "LeibertPluginConfigManagementInterface.pullFile() called", noe);
            throw new DSViewException("Caught NOE on pullFile", noe);
        }

        fileData.put("AvctFileCategory", (String) fileMap.get("AvctFileCategory"));

        return fileData;
    }

    /**
     * Generates certificates for a non-cascaded unit, writes them into entityMap and returns them
     * in a map classified avctUnit. A cascaded unit gets back only the classification.
     */
    @Override
    public Map enroll(Map entityMap, Map configMap) throws DSViewException {
        Trace.logInfo("dsrPluginConfigManagementInterface:enroll", "called");

        Map map = new HashMap();
        map.put("AvctClassification", "avctUnit");
        // A cascaded PDU is reached through its controller, which holds the certificates: it has
        // nothing of its own to enrol.
        if (new Unit(null, entityMap).isCascadeDevice()) {
            return map;
        }

        String szClassification = (String) entityMap.get("AvctClassification");
        szClassification = (String) configMap.get("AvctClassification");
        // configMap must carry avctSecureMode as a Boolean, because it is unboxed directly.
        boolean bSecure = ((Boolean) configMap.get("avctSecureMode")).booleanValue();

        EnrollmentHelper helper = null;
        Map newCerts = null;
        try {
            // The security mode is set on the helper before setCertificates runs, so the
            // certificates are generated for the requested mode; any failure in these steps is
            // wrapped in DSViewException.
            helper = new EnrollmentHelper(m_pluginMain.getDSViewInterface(), entityMap, bSecure);

            helper.setSecurityMode(bSecure);
            newCerts = helper.setCertificates();
        } catch (Exception ex) {
            throw new DSViewException(ex);
        }
        helper.updateCerts(newCerts);

        // The same certificates go into the caller's entityMap and into the returned map, so both
        // carry them.
        entityMap.putAll(newCerts);
        map.putAll(newCerts);

        return map;
    }

    /**
     * Cascaded units are skipped, as in enroll. For other units the secure mode is turned off and
     * the certificates are cleared.
     */
    @Override
    public void deenroll(Map entityMap) throws DSViewException {
        Trace.logInfo("dsrPluginConfigManagementInterface:deenroll", "called");

        Map map = new HashMap();
        map.put("AvctClassification", "avctUnit");

        String szClassification = (String) entityMap.get("AvctClassification");
        if (new Unit(null, entityMap).isCascadeDevice()) {
            return;
        }

        EnrollmentHelper helper = null;
        try {
            helper = new EnrollmentHelper(m_pluginMain.getDSViewInterface(), entityMap);
        } catch (Exception ex) {
            throw new DSViewException(ex);
        }
        // A failure to switch off secure mode is ignored, so clearCertificates still runs.
        try {
            helper.setSecurityMode(false);
        } catch (Exception ex) {
        }
        helper.clearCertificates();
    }

    /**
     * Returns null when AIDP discovery gives back no array, and returns an empty list when devices
     * answer but none is a recognised model or none can be mapped to an NMM.
     */
    @SuppressWarnings( { "unchecked", "rawtypes" })
    @Override
    public List discoveryByRange(Map entityMap, Map discoveryInfoMap)
            throws DSViewException {
        Trace.logInfo("alvibexRackPduDiscoverSupport:discoverByRange", "Entered for dsrPlugin");

        String ipV6Net = (String) entityMap
                .get("AvctDiscoverIpv6Network");
        if (ipV6Net == null || ipV6Net.length() == 0) {
            // IPV6 Network not entered
            Trace.logInfo("alvibexRackPduDiscoverSupport:discoverByRange", "No IPV6 Address entered");
            throw new DSViewException("No IPV6 Range passed");
        }

        String prefixLen = (String) entityMap
                .get("AvctDiscoverIpv6Bits");
        if (prefixLen == null || prefixLen.length() == 0) {
            // IPV6 prefix length not entered
            Trace.logInfo("alvibexRackPduDiscoverSupport:discoverByRange", "No IPV6 Prefix Length entered");
            throw new DSViewException("No IPV6 Prefix Length entered");
        }

        // Only a non-numeric prefix falls back to 64; for example "abc" gives 64, while a numeric
        // value such as "200" is passed on unchanged.
        int prefixLength = 64; // default to 64 if the prefix is invalid
        try {
            prefixLength = Integer.parseInt(prefixLen);
        } catch (NumberFormatException ex) {
            Trace.logInfo("alvibexRackPduDiscoverSupport:discoverByRange", "Invalid IPV6 Prefix, defaulting to prefix= 64");
        }

        InetAddress ia = null;
        try {
            ia = InetAddress.getByName(ipV6Net);
        } catch (UnknownHostException uhe) {
            Trace.logInfo("alvibexRackPduDiscoverSupport:discoverByRange", "Could not convert " + ipV6Net + " to an InetAddress ");
            throw new DSViewException("Could not convert address");
        }

        // Pick the multicast scope from the network address
        String mcAddr = "ff0E::ffff:3211"; // Default to Global
        if (Utils.isOrgLocalAddress(ia.getAddress()[0])) {
            mcAddr = "ff08::ffff:3211"; // Organization Local
        } else if (ia.isLinkLocalAddress()) {
            mcAddr = "ff02::ffff:3211"; // Link Local
        }

        AidpDiscoverInfo[] adi = null;
        try {
            // The session is built for the chosen multicast group, and discoverIPV6 then searches
            // the given network and prefix through it.
            AidpSession sess = new AidpSession(InetAddress.getByName(mcAddr));
            adi = sess.discoverIPV6(ia, prefixLength);
        } catch (UnknownHostException uhe) {
            Trace.logInfo("alvibexRackPduDiscoverSupport:discoverByRange", "Could not convert " + mcAddr + " to an InetAddress ");
            throw new DSViewException("Could not convert address");
        } catch (IOException ioe) {
            Trace.logInfo("alvibexRackPduDiscoverSupport:discoverByRange", "Received an IOException on the discoverIPV6 call");
            throw new DSViewException(ioe.getMessage());
        }

        if (adi != null) {
            ArrayList duList = new ArrayList();
            // The ids are compared as strings, so the model is turned into a string before the
            // lookup.
            Set ids = NmmService.getInstance().getIds("aidp");
            for (int i = 0; i < adi.length; i++) {
                String aidpType = adi[i].getModel() + "";
                if (ids.contains(aidpType)) {
                    // We handle this model. Find the NMM
                    Map newMap = new HashMap();
                    // Each device gets its own copy of entityMap, so its address and type never
                    // leak into the caller's map or into the next device.
                    newMap.putAll(entityMap);

                    newMap.put("AvctAddress", adi[i].getIpAddress().toString());
                    try {
                        Nmm nmm = NmmService.getInstance().findNmmByAidpType(aidpType);
                        newMap.put("AvctType", nmm.getId("nmmApiType"));
                    } catch (NmmOperationException noe) {
                        // Cant find an Nmm for this type
                        continue;
                    }

                    // The inherited discovery method handles each device, and its results are
                    // added to the list; a null result adds nothing.
                    List dl = discovery(newMap, discoveryInfoMap);
                    if (dl != null) {
                        duList.addAll(dl);
                    }
                }
            }
            Trace.logInfo("alvibexRackPduDiscoverSupport:discoverByRange", "Leaving for dsrPlugin returning List");
            return duList;
        }
        Trace.logInfo("alvibexRackPduDiscoverSupport:discoverByRange", "Leaving for dsrPlugin, returning NULL");
        return null;
    }
}
