/*
 * Moves device MIB values between the plugin's management connection and a card's FormData, and
 * checks what the user enters before it is written back. Reading runs populateCard, which fetches
 * values with PluginSnmpHelper.getMibData for the panel chosen by the form id and the selected
 * resource index, then passes them through manipulateDataBeforeDisplay, mibDataToForm and
 * hideFormFields. Saving runs executeSave: default and additional validation first, then
 * formDataToMibValues builds a map keyed by MIB name and index, manipulateDataBeforeSet may change
 * it, and PluginSnmpHelper.setMibData writes it to the target entity. Failures on either path go
 * to handleException, which switches to the errorGeneral card with a localized message. The other
 * members are field range checks, threshold ordering checks, prompt hiding, index splitting and
 * fixed-point formatting of readings.
 */
package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.DeckController;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.data.EnumDataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Subclasses change the read and save flows by overriding four hooks: manipulateDataBeforeDisplay,
 * hideFormFields, performAdditionalValidation and manipulateDataBeforeSet. The defaults here
 * either return the map they are given or do nothing, so a subclass that overrides none of them
 * gets a plain read of the panel's fields and a plain write back.
 */
public abstract class BaseController extends DeckController {

    /**
     * Prefix for Trace calls; methods append ":methodName" to it so log lines show which check
     * ran.
     */
    private static final String TRACE_CONTEXT = "BaseController";

    private static final String MIBII_UPTIME = "mib-2.system.sysUpTime";

    public final String CARD_ID_UNSUPPORTED_FEATURE = "unsupportedFeature";

    /**
     * A single shared ResourceHandler instance; checkThreshold uses it to look up localized error
     * texts.
     */
    private static ResourceHandler rh = ResourceHandler.getInstance();

    /**
     * The three lookaheads each need at least one digit, one lowercase and one uppercase letter
     * somewhere in the string. The main group then limits the whole string to 5 to 16 ASCII
     * letters, digits or hyphens, and the ^ and $ anchors make find() test the entire input. For
     * example "Abc12" passes, "abc12" fails (no uppercase) and "Abc_12" fails (underscore). The
     * pattern is compiled again on every call, and a null password throws from matcher().
     */
    public static boolean isAdvancedPassword(String password) {
        Pattern pattern = Pattern.compile("^(?=.*\\d)(?=.*\\p{javaLowerCase})(?=.*\\p{javaUpperCase})"
                + "([a-zA-Z0-9-]){5,16}$");
        return pattern.matcher(password).find();
    }

    public static boolean isValidIPv4Address(String iPaddress) {
        Pattern pattern = Pattern
                .compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?).){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");
        return pattern.matcher(iPaddress).matches();

    }

    /**
     * Validate an IP address. If it is invalid, add an error message to card
     * data.
     * 
     * @param cd
     *            The DeckController card data.
     * @param property
     *            The form data property containing the address.
     * @param szErrorMessage
     *            The message to use if the validation fails.
     */
    protected void checkIpAddress(ControllerData cd, String property, String szErrorMessage) {
        // The card id is read before validating so it can be put back after an error is added,
        // which keeps the same card selected.
        FormData fd = cd.getCardForm();
        String value = fd.getPropertyValue(property);
        String szCardId = cd.getCardId();

        Trace.logInfo(TRACE_CONTEXT + ":checkIpAddress", "ip = " + value);

        if (value == null || value.equals("")) {
            fd.setPropertyValue(property, "0.0.0.0");
            value = "0.0.0.0";
        }

        if (!Utils.isValidIPv4v6(value)) {
            // A null message is replaced by "" so an error is still recorded against the property
            // and the error count goes up.
            cd.addError(property, szErrorMessage == null ? "" : szErrorMessage);
            cd.setCardId(szCardId);
        }
    }

    protected void checkName(ControllerData cd, String property, String szErrorMessage) {
        FormData fd = cd.getCardForm();
        String value = fd.getPropertyValue(property);
        String szCardId = cd.getCardId();

        Trace.logInfo(TRACE_CONTEXT + ":checkName", "name = " + value);

        // Only null or a length over 24 fails. An empty string passes, and a 25-character name is
        // rejected.
        if (value == null || value.length() > 24) {
            cd.addError(property, szErrorMessage == null ? "" : szErrorMessage);
            cd.setCardId(szCardId);
        }
    }

    protected void checkPowerOnOffDelay(ControllerData cd, String property, String szErrorMessage) {
        FormData fd = cd.getCardForm();
        String value = fd.getPropertyValue(property);
        String szCardId = cd.getCardId();

        Trace.logInfo(TRACE_CONTEXT + ":checkPowerOnOffDuration", "Delay = " + value);

        // A null or empty field stays 0, which falls outside 1..7200 and is therefore reported as
        // an error. A non-numeric value throws NumberFormatException from parseInt; it is not
        // caught here.
        int nValue = 0;
        if (value != null && value.length() != 0) {
            nValue = Integer.parseInt(value);
        }

        // The allowed delay is 1 to 7200 inclusive. For example "0" and "7201" both add an error,
        // while "7200" passes.
        if (nValue < 1 || nValue > 7200) {
            cd.addError(property, szErrorMessage == null ? "" : szErrorMessage);
            cd.setCardId(szCardId);
        }
    }

    protected void checkRebootDuration(ControllerData cd, String property, String szErrorMessage) {
        FormData fd = cd.getCardForm();
        String value = fd.getPropertyValue(property);
        String szCardId = cd.getCardId();

        Trace.logInfo(TRACE_CONTEXT + ":checkRebootDuration", "RebootDuration = " + value);

        int nValue = 0;
        // skip the range check when the field shows the "multiple values" placeholder
        String m_szMultipleValues = ResourceHandler.getInstance().getResource("form.thresholds.multiplevalues");
        // The comparison ignores case, so the placeholder text matches however it was typed. When
        // it matches, the method returns without adding any error.
        if (value != null && value.equalsIgnoreCase(m_szMultipleValues)) {
            return;
        }
        // An empty string leaves nValue at 0 and fails the range below. A non-numeric value throws
        // from parseInt.
        if (value != null && value.length() != 0) {
            nValue = Integer.parseInt(value);
        }

        // The allowed range is 5 to 60 inclusive. A null value is rejected explicitly, "4" fails
        // and "60" passes.
        if (value == null || nValue < 5 || nValue > 60) {
            cd.addError(property, szErrorMessage == null ? "" : szErrorMessage);
            cd.setCardId(szCardId);
        }
    }

    protected void reverseIpAddress(FormData fd, String szProperty) {
        String szValue = fd.getPropertyValue(szProperty);
        String szEmptyIp = "0.0.0.0";
        if (szValue == null || szEmptyIp.equals(szValue)) {
            szValue = "";
        }
        fd.setPropertyValue(szProperty, szValue);
    }

    public static String getShortClassName(Object obj) {
        // Removes the package prefix, so "a.b.Foo" becomes "Foo" and a nested "a.b.Outer$Inner"
        // becomes "Outer$Inner". The > 0 test leaves a name that has no dot unchanged.
        String className = obj.getClass().getName();
        if (className.lastIndexOf('.') > 0)
            className = className.substring(className.lastIndexOf('.') + 1);

        return className;
    }

    public void populateCard() {
        ControllerData cd = this.getControllerData();
        cd.getCardForm();
        // The panel definition is looked up by the card's form id. checkThreshold, by contrast,
        // looks it up by the deck id.
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getFormId());

        String idx = getSelectedItemIndex(cd);
        // getSelectedItemIndex in this class never returns null, but a subclass override could, so
        // the index is normalised to "" before use.
        if (idx == null) {
            idx = "";
        }

        populateCard(idx, panel);
    }

    /**
     * Same as populateCard() except that the caller supplies the resource index instead of taking
     * it from the target resource list.
     */
    public void populateCard(String idx) {
        ControllerData cd = this.getControllerData();
        cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getFormId());
        populateCard(idx, panel);
    }

    public void populateCard(String idx, PanelDefinition panel) {
        ControllerData cd = this.getControllerData();
        FormData fd = cd.getCardForm();

        try {
            // Reads from the controller entity map, while executeSave and checkThreshold write to
            // the target entity map. A null result skips every later step, so the form keeps its
            // current values.
            Map mibValues = PluginSnmpHelper.getMibData(cd.getControllerEntityMap(), panel, idx);

            if (mibValues != null) {
                mibValues = manipulateDataBeforeDisplay(cd, fd, idx, mibValues);
                mibDataToForm(mibValues, fd);
                hideFormFields(cd, fd, idx, mibValues);
            }
        } catch (Exception exception) {
            // Any failure, including one thrown from a subclass hook, goes to handleException,
            // which switches the card to errorGeneral.
            this.handleException(exception);
        }
    }

    /**
     * The map returned here replaces the fetched one for both mibDataToForm and hideFormFields, so
     * an override can add, rename or reformat entries before they reach the form.
     */
    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
        return mibValues;
    }

    protected void mibDataToForm(Map data, FormData fd) {
        // The loop runs over the form's properties rather than over the data. Entries in data that
        // have no matching form property are ignored, and properties with no entry are left as
        // they were.
        Iterator iter = fd.getPropertyNames().iterator();
        while (iter.hasNext()) {
            String szPropertyName = (String) iter.next();
            if (data.containsKey(szPropertyName)) {
                Object valueObj = data.get(szPropertyName);

                // Plain strings and numbers are copied as text. Value types not covered by any
                // branch below are skipped without any message.
                if (valueObj instanceof String) {
                    fd.setPropertyValue(szPropertyName, (String) valueObj);
                } else if (valueObj instanceof Long || valueObj instanceof Integer) {
                    fd.setPropertyValue(szPropertyName, valueObj.toString());
                } else if (!(valueObj instanceof ArrayList)
                        && valueObj instanceof HashMap) {
                    // A HashMap value (LinkedHashMap included) describes an enumerated field. It
                    // carries the current symbol under "SelectedValue" and, when present, parallel
                    // lists of symbols and their display texts.
                    String promptType = fd.getPromptClassification(szPropertyName);
                    String value = (String) ((HashMap) valueObj).get("SelectedValue");
                    ArrayList enumList = (ArrayList) ((HashMap) valueObj).get("EnumeratedValues");
                    ArrayList transList = (ArrayList) ((HashMap) valueObj).get("TranslatedValues");

                    // The combo branch needs an existing options map and both lists. Otherwise the
                    // code falls through to the last else and stores only the raw selected value.
                    if (promptType.equalsIgnoreCase("combo") && fd.getPropertyOptionsMap(szPropertyName) != null
                            && enumList != null && transList != null) {

                        fd.setPropertyValue(szPropertyName, value);

                        // Symbols and translations are paired by position, so transList must be at
                        // least as long as enumList. The TreeMap orders the new options by symbol,
                        // and putAll overwrites any existing option that has the same key.
                        TreeMap newMap = new TreeMap();

                        Iterator enumIter = enumList.iterator();
                        Iterator transIter = transList.iterator();

                        while (enumIter.hasNext()) {
                            String key = (String) enumIter.next();
                            String trans = (String) transIter.next();
                            newMap.put(key, trans);
                        }

                        // add the enumerated options to the combo box.
                        fd.getPropertyOptionsMap(szPropertyName).putAll(newMap);
                    } else if (promptType.equalsIgnoreCase("checkbox") && enumList != null) {
                        // map the selected value onto true or false
                        if (value.equalsIgnoreCase("enabled") || value.equalsIgnoreCase("true")
                                || value.equalsIgnoreCase("yes")) {
                            // Matching ignores case, so "Enabled" becomes "true" and "NO" becomes
                            // "false".
                            fd.setPropertyValue(szPropertyName, "true");
                        } else if (value.equalsIgnoreCase("disabled") || value.equalsIgnoreCase("false")
                                || value.equalsIgnoreCase("no")) {
                            fd.setPropertyValue(szPropertyName, "false");
                        }
                    } else {
                        // This branch also covers a checkbox whose enumList is missing. In that
                        // case the raw symbol, such as "enabled", is stored unchanged. A checkbox
                        // value outside the six known symbols leaves the property untouched in the
                        // branch above.
                        fd.setPropertyValue(szPropertyName, value);
                    }
                } else if (valueObj instanceof TreeMap) {
                    // A TreeMap value is a ready-made option list that is merged into the
                    // property's options. The property must already have an options map, because
                    // the result is used without a null check.
                    Map mapListData = fd.getPropertyOptionsMap(szPropertyName);
                    mapListData.putAll((Map) valueObj);
                }
            }
        }
    }

    /**
     * This method is called by populateCard to hide fields from the user via the panel definitions. The subclasses
     * should override this method if they wish to use this functionality.
     * 
     * @param cd
     *            The controller data.
     * @param fd
     *            The Form data.
     * @param idx
     *            The index of the resource.
     * @param mibValues
     *            The MIB values retrieved from the plugin.
     */

    public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues) {
    }

    public void executeSave() {
        ControllerData cd = this.getControllerData();
        FormData fd = cd.getCardForm();

        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getFormId());

        // The index comes from the last entry of the target resource list, so a save goes to the
        // same table row the card was populated from.
        String idx = getSelectedItemIndex(cd);
        if (idx == null) {
            idx = "";
        }

        // Order matters: the framework's default validation runs first, then the subclass hook,
        // and both add to the same error count. Values are converted and written only when that
        // count is still zero.
        cd.performDefaultCardValidation();
        performAdditionalValidation(cd, fd);
        if (cd.getErrorCount() == 0) {
            Map mibValueMap = formDataToMibValues(cd, panel, fd, idx);
            // A null map means the conversion failed and handleException has already switched to
            // the error card, so nothing is written.
            if (mibValueMap == null) {
                return;
            }

            mibValueMap = manipulateDataBeforeSet(cd, fd, idx, mibValueMap);

            try {
                // Every entry of the map is sent in one setMibData call. A failure logs the error
                // and shows the generic or communications error card.
                PluginSnmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
            } catch (Exception exc) {
                Trace.logError(TRACE_CONTEXT, "execute card failed to load.");
                this.handleException(exc);
            }

        }
    }

    /**
     * Hook for additional validation. This method is called by executeSave() after the default card validation and
     * before the values are saved; subclasses may add errors to the controller data.
     * 
     * @param cd
     *            The controller data.
     * @param fd
     *            The Form data.
     */

    public void performAdditionalValidation(ControllerData cd, FormData fd) {

    }

    /**
     * The map returned here is the one written by executeSave. An override can drop entries or add
     * derived ones, and returning the map unchanged keeps the default behaviour.
     */
    public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap) {
        return mibValueMap;
    }

    private Long getLongStatus(PluginAsmpConnection conn, String statusOid) throws SnmpOperationException {
        // Opens a fresh ASMP MIB accessor on the connection's session for a single get. The cast
        // requires the agent to return a Long; any other type throws ClassCastException.
        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
        Object returnObj = ama.get(statusOid);
        Trace.logInfo("BasicControlSupport:getLongStatus", "returning = " + (Long) returnObj);
        return (Long) returnObj;
    }

    /**
     * formDataToMibValues for the card's target, or null once its failure went to the error card.
     */
    protected Map formDataToMibValues(ControllerData cd, PanelDefinition panel, FormData fd, String idx) {
        try {
            // Only NmmOperationException is turned into the error card here. Any other runtime
            // exception from the conversion reaches the caller.
            return formDataToMibValues(cd.getTargetEntityMap(), panel, fd, idx);
        } catch (NmmOperationException exc) {
            this.handleException(exc);
            return null;
        }
    }

    public static Map formDataToMibValues(Map entityMap, PanelDefinition panel, FormData fd, String idx)
            throws NmmOperationException {

        // A LinkedHashMap keeps the form's property order, so values are written in the order the
        // form lists them. A null panel gives an empty map, and saving it writes nothing.
        HashMap map = new LinkedHashMap();
        if (panel == null) {
            return map;
        }
        Unit unit = null;
        try {
            // The Unit is built once from the entity map and then used for every field's type
            // lookup.
            unit = new Unit(entityMap);
            Iterator iter = fd.getPropertyNames().iterator();
            while (iter.hasNext()) {
                String szProperty = (String) iter.next();
                String promptType = fd.getPromptClassification(szProperty);
                String dataValue = fd.getPropertyValue(szProperty);
                // Only form properties that the panel maps to a MIB field are converted. Other
                // properties, such as labels or hidden helpers, are skipped.
                String dataName = (String) panel.getFields().get(szProperty);
                String[] values = null;
                if (dataName != null) {
                    // values[0] is the MIB variable name and values[1] is its index, which is
                    // empty for a scalar.
                    values = PluginSnmpHelper.getFieldInfo(dataName, idx);
                    DataFieldInfo dfinfo = PluginSnmpHelper.getDataFieldInfo(unit, values[0]);
                    if (dfinfo == null) {
                        // If the plain name is not known, the name with "[]" appended is tried,
                        // which covers fields registered under that form. When neither lookup
                        // finds the field, the property is not written.
                        dfinfo = PluginSnmpHelper.getDataFieldInfo(unit, values[0] + "[]");
                    }
                    // A checkbox holds "true" or "false", but the device expects one of its own
                    // enum symbols. The first symbol found in the order enabled, yes, true (or
                    // disabled, no, false) is used. For a symbol set {enabled, disabled}, "true"
                    // becomes "enabled". If none of them is present, the value stays "true" or
                    // "false".
                    if (dfinfo != null && promptType.equalsIgnoreCase("checkbox") && dfinfo instanceof EnumDataFieldInfo
                            && dataValue != null) {
                        if (dataValue.equalsIgnoreCase("true")) {
                            Set symSet = ((EnumDataFieldInfo) dfinfo).getValues();
                            if (symSet.contains("enabled")) {
                                dataValue = "enabled";
                            } else if (symSet.contains("yes")) {
                                dataValue = "yes";
                            } else if (symSet.contains("true")) {
                                dataValue = "true";
                            }
                        } else if (dataValue.equalsIgnoreCase("false")) {
                            Set symSet = ((EnumDataFieldInfo) dfinfo).getValues();
                            if (symSet.contains("disabled")) {
                                dataValue = "disabled";
                            } else if (symSet.contains("no")) {
                                dataValue = "no";
                            } else if (symSet.contains("false")) {
                                dataValue = "false";
                            }
                        }
                    }
                    // an empty combo selection is not written
                    if (dfinfo != null && promptType.equalsIgnoreCase("combo") && dfinfo instanceof EnumDataFieldInfo
                            && dataValue != null && dataValue.equals("")) {
                        dataValue = null;
                    }

                    // A value is written only when the field is writeable, non-null and not the
                    // "---" placeholder, so read-only fields shown on the same form are never
                    // sent.
                    if (dfinfo != null && dfinfo.isWriteable() && dataValue != null && !dataValue.equals("---")) {
                        // A scalar is keyed by its bare name. A table column gets its index in
                        // brackets, so field "outletName" with index "3" becomes the key
                        // "outletName[3]".
                        if (values[1].equalsIgnoreCase("")) {
                            map.put(values[0], dataValue);
                        } else {
                            map.put(values[0] + "[" + values[1] + "]", dataValue);
                        }
                    }
                }
            } // end while

        } catch (NmmOperationException e) {
            throw e;
        }

        return map;
    }

    public final DSViewInterface getDsViewInstance() {
        // Resolves the DSView interface through the add-on context factory on every call instead
        // of caching it. The method is final, so subclasses cannot redirect it.
        return NmmAddonContextFactory.getNmmAddonContextFactory().getNmmAddonContext().getDSView();
    }

    public static String getDataSymbol(String mibVar, String enumValue) {
        return PluginSnmpHelper.getDataSymbol(mibVar, enumValue);
    }

    protected void handleException(Exception exception) {
        ControllerData cd = this.getControllerData();
        // The error card is selected before any message lookup, so the card changes even if a
        // lookup below fails.
        cd.setCardId("errorGeneral");
        FormData fd = cd.getDeckForm();
        String errorMessage = null;

        try {
            // UnknownHostException is a subclass of IOException, so the second test already covers
            // it. Any of these three types selects the communications message.
            if ((exception instanceof UnknownHostException) || (exception instanceof IOException)
                    || (exception instanceof NmmCommunicationException)) {
                String junk = getDsViewInstance().getUtilityService()
                        .getResource("form.errorGeneral.communicationserror.label");
                errorMessage = getDsViewInstance().getUtilityService()
                        .getResource("form.errorGeneral.communications.label");
                // The second resource text is stored in the deck form under the property name
                // "junk", alongside errorMessage.
                fd.setPropertyValue("junk", junk);
            } else {
                errorMessage = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.generic.label");
            }
            fd.setPropertyValue("errorMessage", errorMessage);
            // The exception thrown here is caught by the catch just below. The net effect is a
            // printed stack trace that carries the message and the original cause, and the method
            // never throws. A DSViewException from getResource ends up in the same catch, which
            // leaves errorMessage unset.
            throw new DSViewException(errorMessage, exception);
        } catch (DSViewException dsvex) {
            dsvex.printStackTrace();
        }
    }

    protected void hidePrompt(final FormData fd, final String szProperty) {
        final String szHidePrompt = "HIDE_PROMPT";

        // For a prompt with an options map, the marker is added as an option key and value, so the
        // selected value stays as it is. For a prompt without options, the marker replaces the
        // property value.
        Map mapOptions = fd.getPropertyOptionsMap(szProperty);

        if (mapOptions != null)
            mapOptions.put(szHidePrompt, szHidePrompt);
        else
            fd.setPropertyValue(szProperty, szHidePrompt);
    }

    protected void hidePromptAndSectionLabel(final FormData fd, final String szProperty) {
        final String szHidePrompt = "HIDE_PROMPT_AND_SECTION_LABEL";

        // Works like hidePrompt but uses the marker that also hides the section label.
        Map mapOptions = fd.getPropertyOptionsMap(szProperty);
        if (mapOptions != null)
            mapOptions.put(szHidePrompt, szHidePrompt);
        else
            fd.setPropertyValue(szProperty, szHidePrompt);
    }

    public static String getMibVersion(PluginAsmpConnection conn) throws NmmOperationException {
        final String szMinor = "dsrMibMinorVersion";
        final String szMajor = "dsrMibMajorVersion";

        // Both scalars are requested in one get. The returned MibMap keys them with the scalar
        // index "[0]".
        HashSet mibValueSet = new HashSet();
        mibValueSet.add(szMajor);
        mibValueSet.add(szMinor);

        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());

        try {
            MibMap map = ama.get(mibValueSet);

            Integer szMinorVersion = (Integer) map.get(szMinor + "[0]");
            Integer szMajorVersion = (Integer) map.get(szMajor + "[0]");

            // The version is built as "major.minor"; for example 2 and 5 give "2.5". A missing
            // entry prints as "null".
            return szMajorVersion + "." + szMinorVersion;
        } catch (SnmpOperationException soe) {
            // The failure is logged and wrapped in NmmOperationException, which callers must
            // handle.
            Trace.logError("apcIpduPlugin", "BaseController getMibVersion called", soe);
            throw new NmmOperationException(soe);
        }

    }

    protected void checkThreshold(ControllerData cd, int nMaxLoad) {
        FormData fd = cd.getCardForm();

        // Unlike populateCard and executeSave, the panel here is looked up by the deck id.
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());

        String idx = getSelectedItemIndex(cd);
        if (idx == null) {
            idx = "";
        }

        cd.performDefaultCardValidation();

        if (cd.getErrorCount() == 0) {
            // The conversion runs before the cross-checks. If it fails, handleException has
            // already shown the error card and no threshold check runs.
            Map mibValueMap = formDataToMibValues(cd, panel, fd, idx);
            if (mibValueMap == null) {
                return;
            }

            // check the cross relationships between the three values
            String szCardId = cd.getCardId();

            // The three fields must contain integers. A blank or non-numeric value throws
            // NumberFormatException from parseInt, and it is not caught here.
            int nLowLoad = Integer.parseInt(fd.getPropertyValue("lowLoadThreshold"));
            int nNearOverLoad = Integer.parseInt(fd.getPropertyValue("nearOverLoadThreshold"));
            int nOverLoad = Integer.parseInt(fd.getPropertyValue("overLoadThreshold"));

            // All five checks run before returning, so several errors can be reported at once.
            // Together they require 0 <= low < nearOver <= over <= nMaxLoad. For example low 10,
            // near 80, over 90 with max 100 passes. low 80, near 80 fails both the nearOverLoad
            // and the lowLoad checks.
            if (nOverLoad < nNearOverLoad) {
                String szErrorMessage = rh.getResource("error.overload");
                cd.addError("overLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                cd.setCardId(szCardId);
            }

            if (nOverLoad > nMaxLoad) {
                String szErrorMessage = rh.getResource("error.overloadMax");
                cd.addError("overLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                cd.setCardId(szCardId);
            }

            if ((nNearOverLoad <= nLowLoad) || (nNearOverLoad > nOverLoad)) {
                String szErrorMessage = rh.getResource("error.nearOverload");
                cd.addError("nearOverLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                cd.setCardId(szCardId);
            }

            if (nLowLoad >= nNearOverLoad) {
                String szErrorMessage = rh.getResource("error.lowLoad");
                cd.addError("lowLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                cd.setCardId(szCardId);
            }

            if (nLowLoad < 0) {
                String szErrorMessage = rh.getResource("error.lowLoadMin");
                cd.addError("lowLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                cd.setCardId(szCardId);
            }

            // The converted values are written only when every cross-check passed.
            if (cd.getErrorCount() > 0)
                return;

            try {
                PluginSnmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
            } catch (Exception exc) {
                this.handleException(exc);
            }
        }
    }

    public String getSelectedItemIndex(ControllerData cd) {
        // The selected item is the last entry of the target resource list.
        List indices = cd.getTargetResourceList();

        String index = "";
        try {
            // An empty list makes get(-1) throw, and a null list throws too. Both are caught and
            // leave the index as "".
            index = (String) indices.get(indices.size() - 1);
        } catch (Exception e) {
            // do nothing
        }

        // A null entry is normalised to "", so this method never returns null.
        if (index == null) {
            index = "";
        }
        return index;
    }

    public String getResourceStringValue(String szResource) {
        String szResourceValue = "";
        try {
            // A failed lookup is logged and returns "". If getResource itself returns null, null
            // is passed through.
            szResourceValue = getDsViewInstance().getUtilityService().getResource(szResource);
        } catch (DSViewException ex) {
            Trace.logError(TRACE_CONTEXT, "Unable to get resource string: " + szResource, ex);
        }
        return szResourceValue;
    }

    public ArrayList<String> splitMibIndex(String mibIndex) {
        ArrayList<String> al = new ArrayList<String>();
        // Input without a dot, including "", is returned as a single element. A null mibIndex
        // throws here.
        if (mibIndex.indexOf(".") < 0) {
            al.add(mibIndex);
            return al;
        }
        // StringTokenizer drops empty tokens, so "1.2.3" gives [1, 2, 3] and "1..2" gives [1, 2].
        StringTokenizer st = new StringTokenizer(mibIndex, ".");
        while (st.hasMoreTokens()) {
            al.add(st.nextToken());
        }
        return al;
    }

    public static String convertReadingTenths(Integer value) {
        // Unboxes through longValue(), so a null value throws NullPointerException.
        return convertReadingTenths(value.longValue());
    }

    public static String convertReadingTenths(Long value) {
        long i = value;
        // The input is a reading in tenths. Multiplying the remainder by 10 and then dividing by
        // 10 gives back i % 10, and abs makes it a single digit. For example 123 gives "12.3".
        long decimal = Math.abs(i % 10 * 10 / 10);
        // i / 10 truncates toward zero, so for -9..-1 the integer part is 0 and the sign must be
        // added by hand: -5 gives "-0.5". Below -9 the quotient carries the sign: -15 gives
        // "-1.5".
        return (i < 0 && i > -10 ? "-" : "") + (i / 10) + "." + decimal;
    }

    public static String convertReadingHund(Integer value) {
        return convertReadingHund(value.longValue());
    }

    public static String convertReadingHund(Long value) {
        // The input is a reading in hundredths. It is divided through float and rounded half-up to
        // two decimals, so 12345 gives "123.45" and 5 gives "0.05".
        BigDecimal bd = new BigDecimal(value.floatValue() / 100d);
        return bd.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * threshold rule check at setting
     * 
     * @return boolean, true:allowed/false:error
     */
    protected boolean thresholdRuleCheck() {

        ControllerData cd = this.getControllerData();
        FormData fd = cd.getCardForm();

        String currentOverAlarm = fd.getPropertyValue("currentOverAlarm");
        String currentOverWarn = fd.getPropertyValue("currentOverWarn");
        String currentUnderAlarm = fd.getPropertyValue("currentUnderAlarm");
        // The defaults form a strictly falling series 0, -1, -2. A blank or unparseable field
        // therefore fits the ordering, and for example a form with all three blank passes.
        float OverAlarm = 0;
        float OverWarn = -1;
        float UnderAlarm = -2;

        if (currentOverAlarm != null) {
            try {
                OverAlarm = Float.parseFloat(currentOverAlarm);
            } catch (NumberFormatException e) {
                // keep the default value
            }
        }
        if (currentOverWarn != null) {
            try {
                OverWarn = Float.parseFloat(currentOverWarn);
            } catch (NumberFormatException e) {
                // keep the default value
            }
        }
        if (currentUnderAlarm != null) {
            try {
                UnderAlarm = Float.parseFloat(currentUnderAlarm);
            } catch (NumberFormatException e) {
                // keep the default value
            }
        }

        // The then-branch is empty. Only the else branch acts, and it runs when the strict
        // ordering OverAlarm > OverWarn > UnderAlarm fails. For example 80, 90, 10 fails because
        // 80 is not above 90, and equal values also fail.
        if (((OverAlarm > OverWarn) && (OverWarn > UnderAlarm) && (OverAlarm > UnderAlarm)))
            ;
        else {
            // On failure the card switches to setThresholds. The current selectedItems are carried
            // over to the deck form so the same items stay selected, and a fixed English message
            // is shown.
            cd.setCardId("setThresholds");
            String selectedItems = fd.getPropertyValue("selectedItems");
            cd.getDeckForm().setPropertyValue("selectedItems", selectedItems);
            fd.setPropertyValue("warning", "Threshold setting error occured");
            cd.getDeckForm().setPropertyValue("errorMessage",
                    "Over Current Alarm Threshold (%) > Over Current Warning Threshold (%) > Low Current Alarm Threshold (%)");
            return false;
        }

        return true;
    }

    /**
     * sensor rule check at setting
     * 
     * @return boolean, true:allowed/false:error
     */
    protected boolean sensorRuleCheck() {

        ControllerData cd = this.getControllerData();
        FormData fd = cd.getCardForm();

        String tempFOverAlarm = fd.getPropertyValue("tempFOverAlarm");
        String tempFOverWarning = fd.getPropertyValue("tempFOverWarning");
        String tempFUnderWarning = fd.getPropertyValue("tempFUnderWarning");
        String tempFUnderAlarm = fd.getPropertyValue("tempFUnderAlarm");

        String tempCOverAlarm = fd.getPropertyValue("tempCOverAlarm");
        String tempCOverWarning = fd.getPropertyValue("tempCOverWarning");
        String tempCUnderWarning = fd.getPropertyValue("tempCUnderWarning");
        String tempCUnderAlarm = fd.getPropertyValue("tempCUnderAlarm");

        String humidityOverAlarm = fd.getPropertyValue("humidityOverAlarm");
        String humidityOverWarning = fd.getPropertyValue("humidityOverWarning");
        String humidityUnderWarning = fd.getPropertyValue("humidityUnderWarning");
        String humidityUnderAlarm = fd.getPropertyValue("humidityUnderAlarm");

        String diffPressureOverAlarm = fd.getPropertyValue("diffPressureOverAlarm");
        String diffPressureOverWarning = fd.getPropertyValue("diffPressureOverWarning");
        String diffPressureUnderWarning = fd.getPropertyValue("diffPressureUnderWarning");
        String diffPressureUnderAlarm = fd.getPropertyValue("diffPressureUnderAlarm");

        // The groups are checked in the order Fahrenheit, Celsius, humidity, differential
        // pressure. The first failing group returns false, so only that group's message is shown,
        // and later groups are not checked or cleaned.
        if (!thresholdscheck(cd, fd, tempFOverAlarm, tempFOverWarning, tempFUnderWarning, tempFUnderAlarm, "tempF"))
            return false;

        if (!thresholdscheck(cd, fd, tempCOverAlarm, tempCOverWarning, tempCUnderWarning, tempCUnderAlarm, "tempC"))
            return false;

        if (!thresholdscheck(cd, fd, humidityOverAlarm, humidityOverWarning, humidityUnderWarning, humidityUnderAlarm,
                "Humidity"))
            return false;

        if (!thresholdscheck(cd, fd, diffPressureOverAlarm, diffPressureOverWarning, diffPressureUnderWarning,
                diffPressureUnderAlarm, "diffPressure"))
            return false;

        return true;
    }

    private boolean thresholdscheck(ControllerData cd, FormData fd, String sOverAlarm, String sOverWarning,
            String sUnderWarning, String sUnderAlarm, String type) {
        // The defaults 0, -1, -2, -3 fall strictly, so a missing or unparseable threshold never
        // breaks the ordering by itself.
        float OverAlarm = 0;
        float OverWarn = -1;
        float UnderWarning = -2;
        float UnderAlarm = -3;

        if (sOverAlarm != null) {
            try {
                OverAlarm = Float.parseFloat(sOverAlarm);
            } catch (NumberFormatException e) {
                // An unparseable value is cleared from the form and the default is kept, with no
                // error shown for the parse failure. Only the four known type strings map to a
                // property to clear.
                if (type.equals("tempF")) {
                    fd.setPropertyValue("tempFOverAlarm", null);
                }
                if (type.equals("tempC")) {
                    fd.setPropertyValue("tempCOverAlarm", null);
                }
                if (type.equals("Humidity")) {
                    fd.setPropertyValue("humidityOverAlarm", null);
                }
                if (type.equals("diffPressure")) {
                    fd.setPropertyValue("diffPressureOverAlarm", null);
                }
                // do not display error
            }
        }
        if (sOverWarning != null) {
            try {
                OverWarn = Float.parseFloat(sOverWarning);
            } catch (NumberFormatException e) {
                if (type.equals("tempF")) {
                    fd.setPropertyValue("tempFOverWarning", null);
                }
                if (type.equals("tempC")) {
                    fd.setPropertyValue("tempCOverWarning", null);
                }
                if (type.equals("Humidity")) {
                    fd.setPropertyValue("humidityOverWarning", null);
                }
                if (type.equals("diffPressure")) {
                    fd.setPropertyValue("diffPressureOverWarning", null);
                }
                // do not display error
            }
        }
        if (sUnderWarning != null) {
            try {
                UnderWarning = Float.parseFloat(sUnderWarning);
            } catch (NumberFormatException e) {
                if (type.equals("tempF")) {
                    fd.setPropertyValue("tempFUnderWarning", null);
                }
                if (type.equals("tempC")) {
                    fd.setPropertyValue("tempCUnderWarning", null);
                }
                if (type.equals("Humidity")) {
                    fd.setPropertyValue("humidityUnderWarning", null);
                }
                if (type.equals("diffPressure")) {
                    fd.setPropertyValue("diffPressureUnderWarning", null);
                }
                // do not display error
            }
        }
        if (sUnderAlarm != null) {
            try {
                UnderAlarm = Float.parseFloat(sUnderAlarm);
            } catch (NumberFormatException e) {
                if (type.equals("tempF")) {
                    fd.setPropertyValue("tempFUnderAlarm", null);
                }
                if (type.equals("tempC")) {
                    fd.setPropertyValue("tempCUnderAlarm", null);
                }
                if (type.equals("Humidity")) {
                    fd.setPropertyValue("humidityUnderAlarm", null);
                }
                if (type.equals("diffPressure")) {
                    fd.setPropertyValue("diffPressureUnderAlarm", null);
                }
                // do not display error
            }
        }

        // The four values must fall strictly: OverAlarm > OverWarn > UnderWarning > UnderAlarm.
        // For example 40, 35, 10, 5 passes, while 40, 35, 35, 5 fails because equal warning levels
        // are not allowed.
        if (((OverAlarm > OverWarn) && (OverAlarm > UnderWarning) && (OverAlarm > UnderAlarm)
                && (OverWarn > UnderWarning) && (OverWarn > UnderAlarm) && (UnderWarning > UnderAlarm)))
            ;
        else {
            // The card switches and selectedItems are kept as in thresholdRuleCheck. The message
            // text is then chosen by type, and an unknown type sets no errorMessage.
            cd.setCardId("setThresholds");
            String selectedItems = fd.getPropertyValue("selectedItems");
            cd.getDeckForm().setPropertyValue("selectedItems", selectedItems);
            fd.setPropertyValue("warning", "Threshold setting error occured");
            if (type.equals("tempF")) {
                cd.getDeckForm().setPropertyValue("errorMessage",
                        "Temp. Over Alarm (F) > Temp. Over Warning (F) >Temp. Under Warning (F) > Temp. Under Alarm (F) ");
            }
            if (type.equals("tempC")) {
                cd.getDeckForm().setPropertyValue("errorMessage",
                        "Temp. Over Alarm (C) > Temp. Over Warning (C) >Temp. Under Warning (C) > Temp. Under Alarm (C) ");
            }
            if (type.equals("Humidity")) {
                cd.getDeckForm().setPropertyValue("errorMessage",
                        "Humidity Over Alarm (%) > Humidity Over Warning (%) >Humidity Under Warning (%) > Humidity Under Alarm (%) ");
            }
            if (type.equals("diffPressure")) {
                cd.getDeckForm().setPropertyValue("errorMessage",
                        "diffPressure Over Alarm (%) > diffPressure Over Warning (%) >diffPressure Under Warning (%) > diffPressure Under Alarm (%) ");
            }
            return false;
        }

        return true;
    }
}
