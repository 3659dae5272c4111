/*
 * Bridges trap configuration between the server and an add-on's FaultManagementInterface.
 * Instances come only from the static createFeature, which requires an "AddOn" feature and support
 * for getConfigurableTraps, and stores a unique NMM id built from the add-on's identity; init
 * reads nothing. getConfigurableTraps asks the add-on for trap maps for a unit and turns those
 * classified as trap configuration into TrapConfig objects. configureTraps turns a Properties of
 * unique id to state code into maps for the add-on. Both methods check method support, the
 * interface and a non-empty unit info map on every call, and rethrow DSViewException as
 * NmmOperationException.
 */
package com.valtarex.dsview.server.nmms.trapconfig;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.redirection.AvctWebStartRedirection;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapConfigFeatureInterface;
import com.valtarex.dsview.server.service.trap.TrapConfig;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.nmm.metadata.ToolData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class AddOnTrapConfigSupport implements TrapConfigFeatureInterface, DSViewConstantsInterface {

    private static final String TRACE_CONTEXT = "AddOnTrapConfigSupport";

    /**
     * The NMM passed to createFeature; every FaultManagementInterface lookup and support check
     * goes through it.
     */
    protected Nmm m_nmm;
    /**
     * Unique NMM id taken from the add-on's "nmmId" and "domain" identity properties; getResource
     * uses it as the prefix of resource keys.
     */
    protected String m_szUniqueNmmId;

    // No default construction allowed
    private AddOnTrapConfigSupport() {
        // Empty Body, prevent creation by nature of private definition.
    }

    /**
     * Reached only from createFeature, after the AddOn feature and identity checks have passed.
     */
    private AddOnTrapConfigSupport(Nmm nmm, String id) {
        if (Trace.isTraceEnabled()) {
            Trace.logInfo(TRACE_CONTEXT, "AddOnTrapConfigSupport()");
        }

        m_nmm = nmm;
        m_szUniqueNmmId = id;
    }

    /**
     * The init takes in the NMM (for context) and the portion of the dsm xml
     * for this support. Nothing is read here; the support is set up by
     * createFeature.
     * 
     * @param nmm
     *            the Nmm with which this support object is associated
     * @param interfaceElement
     *            the XML element that describes the execution object needed to
     *            perform the method calls for this support
     * @throws ExceptionRequestFailed
     *             an exception that indicates a failure in the implementation
     *             of the init method.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
        // This empty but required
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    /**
     * Returns null, after logging a message, when the NMM has no "AddOn" feature, when
     * getConfigurableTraps is not supported, or when the identity data cannot be read; callers
     * must handle a null result.
     */
    public static TrapConfigFeatureInterface createFeature(Nmm nmm) {
        if (Trace.isTraceEnabled()) {
            Trace.logInfo(TRACE_CONTEXT, "createFeature()");
        }

        String nmmId = null;
        String szMsg;

        // The AddOnFeatureInterface is Required
        AddOnFeatureInterface aofi = (AddOnFeatureInterface) nmm.getFeatureInterface("AddOn");
        if (aofi == null) {
            szMsg = "Unable to create Add-On Trap Config Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        // Only getConfigurableTraps is checked here; configureTraps support is checked separately
        // on each call to it.
        if (!NmmInterfaceHelper.isMethodSupported(nmm, "FaultManagementInterface", "getConfigurableTraps")) {
            szMsg = "The Trap Config Feature Interface is not supported";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        try {
            // The identity's own nmmId and domain form the unique id, so it can differ from the id
            // used by the NMM element.
            Identity identity = aofi.getIdentityData();
            // The scheme used by the add-on is a unique name space - not
            // necessarily the scheme
            // used by the nmm element
            nmmId = NmmHelper.getUniqueNmmId(identity.getProperty("nmmId"), identity.getProperty("domain"));

        } catch (NmmOperationException noe) {
            szMsg = "Unable to get NMM identity information";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, noe);
            // Traced above - no need to do it over again
            return null;
        }

        return new AddOnTrapConfigSupport(nmm, nmmId);
    }

    /**
     * Returns an empty list when the method is not supported, the fault interface is null or the
     * unit info map is empty; otherwise it returns one TrapConfig for each returned map that is
     * classified as trap configuration and carries a unique id.
     */
    public List getConfigurableTraps(Unit unit) throws NmmOperationException {

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        try {
            // Support is checked again on each call, not only in createFeature.
            if (NmmInterfaceHelper.isMethodSupported(m_nmm, "FaultManagementInterface", "getConfigurableTraps")) {
                FaultManagementInterface fi = NmmInterfaceHelper.getFaultManagementInterface(m_nmm);

                List<TrapConfig> trapList = new ArrayList<TrapConfig>();
                if (fi != null) {
                    NmmUnitInfo unitInfo = new NmmUnitInfo(m_nmm, unit);
                    Map unitInfoMap = unitInfo.getData();
                    // An empty unit info map skips the add-on call and falls through to the empty
                    // list at the end.
                    if (!unitInfoMap.isEmpty()) {
                        List traps = fi.getConfigurableTraps(unitInfoMap);

                        ListIterator ti = traps.listIterator();
                        while (ti.hasNext()) {
                            Map trapMap = (Map) ti.next();

                            // Maps with any other classification are skipped without being logged.
                            if (MapHelper.isTrapConfigurationClassification(trapMap)) {
                                TrapConfig tr = new TrapConfig();
                                tr.setChange(0);
                                // Each entry has change 0 and is marked plugin-defined, so it is
                                // keyed by the unique id rather than by a config id from a
                                // TrapInfo.
                                tr.setPluginDefined(true);

                                // Without AvctTrapConfigUniqueId the map is dropped entirely; the
                                // enterprise OID, trap id and label are all optional.
                                if (trapMap.containsKey("AvctTrapConfigUniqueId")) {
                                    tr.setUniqueKey(trapMap.get("AvctTrapConfigUniqueId").toString());
                                    if (trapMap.containsKey("AvctTrapConfigEnterpriseOid")) {
                                        tr.setEnterpriseId(trapMap.get("AvctTrapConfigEnterpriseOid").toString());
                                    }
                                    if (trapMap.containsKey("AvctTrapConfigTrapId")) {
                                        String configID = (String) trapMap.get("AvctTrapConfigTrapId");
                                        // The trap id arrives as a String; a non-numeric value
                                        // throws NumberFormatException, which the DSViewException
                                        // handler below does not catch.
                                        tr.setTrapId(Integer.parseInt(configID));
                                    }
                                    if (trapMap.containsKey("AvctTrapConfigLabel")) {
                                        String res = (String) trapMap.get("AvctTrapConfigLabel");
                                        // The resource key is built from the NMM's "uniqueId" id
                                        // and the label; when the bundle has no such key, the raw
                                        // label is used as the display text.
                                        String szUniqueId = m_nmm.getId("uniqueId");
                                        try {
                                            String szResource = rb.getString(NmmHelper.getUniqueDataId(szUniqueId, res));
                                            tr.setPluginResource(szResource);
                                        } catch (MissingResourceException mre) {
                                            tr.setPluginResource(res);
                                        }
                                    }

                                    trapList.add(tr);
                                }
                            }
                        }

                        return trapList;

                    } else {
                        // No unit info
                    }
                } else {
                    // No FaultManagementInterface
                }

            } else {
                // No method
            }

        } catch (DSViewException de) {
            // The add-on error is logged and then rethrown as an NmmOperationException that keeps
            // the original as its cause.
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, de.getMessage(), de);
            throw NmmExceptionHelper.nmmException(de.getMessage(), de);
        }

        return new ArrayList();
    }

    /**
     * Each property key is sent as a trap's unique id and each value as a state code; for example
     * {"a"="1", "b"="2", "c"="5"} sends enabled for "a" and disabled for "b" and drops "c". When
     * the method is unsupported or no unit info exists, nothing is sent and no error is raised.
     */
    @SuppressWarnings("unchecked")
    public void configureTraps(Unit unit, Properties trapConfigProps) throws NmmOperationException {

        try {
            if (NmmInterfaceHelper.isMethodSupported(m_nmm, "FaultManagementInterface", "configureTraps")) {

                FaultManagementInterface fi = NmmInterfaceHelper.getFaultManagementInterface(m_nmm);

                if (fi != null) {
                    NmmUnitInfo unitInfo = new NmmUnitInfo(m_nmm, unit);
                    Map unitInfoMap = unitInfo.getData();

                    if (!unitInfoMap.isEmpty()) {
                        ArrayList al = new ArrayList();
                        Iterator iter = trapConfigProps.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            String value = trapConfigProps.getProperty(key);
                            Map trapMap = new HashMap();
                            trapMap.put("AvctClassification", "avctTrapConfiguration");
                            trapMap.put("AvctTrapConfigUniqueId", key);

                            // 1 = enable, 2 = disable; other values are skipped
                            switch (Integer.parseInt(value)) {
                            // A value that is not an integer throws NumberFormatException out of
                            // this method before the add-on is called.
                            case 1:
                                trapMap.put("AvctTrapConfigState", "AvctTrapConfigStateEnabled");
                                break;
                            case 2:
                                trapMap.put("AvctTrapConfigState", "AvctTrapConfigStateDisabled");
                                break;
                            default:
                                // Inside the switch, continue moves to the next property, so the
                                // map is never added to the list.
                                continue;
                            }

                            al.add(trapMap);

                        }

                        // The list is sent even when every value was skipped, in which case it is
                        // empty.
                        fi.configureTraps(unitInfoMap, al);

                    } else {
                        // No unit info
                    }

                }

            } else {
                // No method
            }

        } catch (DSViewException de) {
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, de.getMessage(), de);
            throw NmmExceptionHelper.nmmException(de.getMessage(), de);
        }

    }

    private static String MIB_II_ENTERPRISE_ID = "1.3.6.1.6.3.1.1.5.";

    /**
     * Maps the tool data's type to an internal value for the given unit through TypeUtil.
     */
    private int getType(Unit unit, ToolData toolData) throws NmmOperationException {
        int type = TypeUtil.getToolInternalValue(toolData.getType(), unit);

        return type;
    }

    /**
     * Accepts only a map whose AvctClassification equals "avctNmmToolData"; a missing key or any
     * other value is logged and thrown as NmmOperationException.
     */
    private void validateMap(Map toolMap) throws NmmOperationException {
        // The "toolMap" has to be of classification "avctNmmToolData"
        String szMsg;
        if (toolMap.containsKey("AvctClassification")
                && "avctNmmToolData".equals(toolMap.get("AvctClassification"))) {
            return;
        } else {
            szMsg = "The expected classification must be of type: avctNmmToolData";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
    }

    /**
     * Returns null for a null label; otherwise the label is looked up as a resource key prefixed
     * with the unique NMM id.
     */
    private String getDisplayType(ToolData viewer) {
        String baseKey = viewer.getLabel();

        if (baseKey == null) {
            return null;
        }

        // Note: This assumes that the NMM for support has the same ID as the
        // provider of the data
        // This is a problem for simple xml NMMs!!!

        return (getResource(baseKey));
    }

    private String getResource(String key) {
        // Note - This assumes that the key is based upon the m_szUniqueNmmId of
        // the NMM associated with the data
        // This may not be the case for an AddOn using an xml NMM.

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // ResourceBundle.getString throws MissingResourceException for an unknown key, and unlike
        // the label lookup in getConfigurableTraps, this method does not fall back to the raw key.
        String val = rb.getString(NmmHelper.getUniqueDataId(m_szUniqueNmmId, key));
        return val;

    }

    /**
     * Builds one line naming the redirection's class name, jar name, title key and arguments;
     * msgBuff only copies that text.
     */
    private String getWebStartTrace(AvctWebStartRedirection wsRedir) {
        StringBuffer traceBuff = new StringBuffer();
        StringBuffer msgBuff = new StringBuffer();

        traceBuff.append("AvcWebStartRedirection - className: ");
        traceBuff.append(wsRedir.getClassName());
        traceBuff.append("; jarName: ");
        traceBuff.append(wsRedir.getJarName());
        traceBuff.append("; titleKey: ");
        traceBuff.append(wsRedir.getTitleKey());
        traceBuff.append("; arguments: ");
        traceBuff.append(wsRedir.getArguments());

        msgBuff.append(traceBuff.toString());
        return (msgBuff.toString());
    }
}
