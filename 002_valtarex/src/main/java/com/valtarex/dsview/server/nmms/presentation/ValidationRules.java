/*
 * Field-level validation rules for card forms, each a static method that receives the controller
 * data, the validator action and the field being checked. Each rule reads the field's key as a
 * form property name and checks either its single value or its list of values. On failure a rule
 * records a localized message through ControllerData.addError and returns false. Messages come
 * from buildMessage, which picks a pattern from the field or the action, resolves it in the
 * resource bundle under a key qualified by the calling add-on's unique id when there is one, and
 * fills in up to four arguments through buildArg. Most rules accept a blank single value and most
 * reject a multi-valued property outright; the rule that evaluates an EL expression works on the
 * deck instead and records no error.
 */
package com.valtarex.dsview.server.nmms.presentation;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.DeckController;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.nmm.Identity;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.commons.validator.Arg;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericTypeValidator;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.ValidatorAction;

public class ValidationRules {

    /**
     * Private so the class, a holder of static rules, cannot be instantiated from outside.
     */
    private ValidationRules() {
    }

    /**
     * Evaluates the EL expression in the field's "when" variable against the deck, wrapped in a
     * CachingBeanWrapper that uses the i18n collator, and returns its boolean result. Unlike the
     * other rules it takes a DeckController, reads no form property and adds no error.
     */
    public static boolean validateWhen(
            DeckController deck,
            ValidatorAction action,
            Field field
        ) {
        String szEL = field.getVarValue("when");

        return ELEvaluator.evaluateBoolean(szEL, new CachingBeanWrapper(deck, DSViewI18n.getCollator()), false);
    }

    /**
     * Passes when the field's property equals the property whose name is stored in the field
     * variable named after this action. Both values are compared as strings after null becomes
     * empty, so two missing properties count as equal. A multi-valued property always fails.
     */
    public static boolean validateEquals(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue1 = form.getPropertyValue(szProperty);
            String szValue2 = form.getPropertyValue(field.getVarValue(action.getName()));

            // Without this mapping a missing first property would throw on equals, and a missing
            // second property would never match an empty first one.
            if (szValue1 == null) {
                szValue1 = "";
            }
            if (szValue2 == null) {
                szValue2 = "";
            }

            if (!szValue1.equals(szValue2)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Mirror of validateEquals: it fails when the two values match after null becomes empty, so
     * two absent properties fail here. Multi-valued input always fails.
     */
    public static boolean validateNotEqual(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue1 = form.getPropertyValue(szProperty);
            String szValue2 = form.getPropertyValue(field.getVarValue(action.getName()));

            if (szValue1 == null) {
                szValue1 = "";
            }
            if (szValue2 == null) {
                szValue2 = "";
            }

            if (szValue1.equals(szValue2)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Accepts a comma-separated list of e-mail addresses in a single value, or a list of addresses
     * in a multi-valued property. A blank single value passes, and in the list case an empty list
     * passes too because the loop never runs.
     */
    public static boolean validateEmailList(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue = form.getPropertyValue(szProperty);

            if (!GenericValidator.isBlankOrNull(szValue) && !GenericValidator.isBlankOrNull(szValue.trim())) {
                StringTokenizer st = new StringTokenizer(szValue, ",");
                while (st.hasMoreTokens()) {
                    String szToken = st.nextToken().trim();
                    if (GenericValidator.isBlankOrNull(szToken) || !GenericValidator.isEmail(szToken)) {
                        cdata.addError(szProperty, buildMessage(cdata, action, field));
                        return false;
                    }
                }
            }
        } else {
            // Each stored value is checked as one address and is not split on commas here; a null
            // or blank entry fails.
            Iterator iter = form.getPropertyValues(szProperty).iterator();
            while (iter.hasNext()) {
                String szEmail = (String) iter.next();

                if (GenericValidator.isBlankOrNull(szEmail) || !GenericValidator.isEmail(szEmail)) {
                    cdata.addError(szProperty, buildMessage(cdata, action, field));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks a single value with Utils.isValidIPv4 and lets a null or blank value pass, as opposed
     * to validateIPv6, which requires a value.
     */
    public static boolean validateIP(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue = form.getPropertyValue(szProperty);

            if (!GenericValidator.isBlankOrNull(szValue) && !Utils.isValidIPv4(szValue)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Requires a non-blank single value that Utils.isValidIPv6 accepts; a null or blank value
     * fails, so this rule also acts as a required check.
     */
    public static boolean validateIPv6(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue = form.getPropertyValue(szProperty);

            if (GenericValidator.isBlankOrNull(szValue) || !Utils.isValidIPv6(szValue)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Accepts a single value that Utils.isValidIPv4v6 accepts, or one that is null or of length
     * zero.
     */
    public static boolean validateIPv4v6(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue = form.getPropertyValue(szProperty);

			// An empty value is accepted.
			if(szValue == null || szValue.length() == 0)  {
                return true;				
			}

            // Only null and "" return early above; a whitespace-only value such as "   " has
            // length 3, reaches this check, is blank after trimming, and fails.
            if (GenericValidator.isBlankOrNull(szValue) || !Utils.isValidIPv4v6(szValue)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * As in validateIPv6, a blank value fails; otherwise Utils.isValidIPv6Prefix decides.
     */
    public static boolean validateIPv6Prefix(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue = form.getPropertyValue(szProperty);

            if (GenericValidator.isBlankOrNull(szValue) || !Utils.isValidIPv6Prefix(szValue)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Checks a single value with Utils.valIP4Range and lets a null or blank value pass.
     */
    public static boolean validateAddressRange(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue = form.getPropertyValue(szProperty);

            if (!GenericValidator.isBlankOrNull(szValue) && !Utils.valIP4Range(szValue)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * For a single value, null, empty or whitespace-only input fails. For a multi-valued property
     * only the count matters: an empty list fails, but a list that holds blank entries passes.
     */
    public static boolean validateRequired(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty))) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            if (form.getPropertyValues(szProperty).isEmpty()) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        }

        return true;
    }

    /**
     * The limit comes from the field variable named after this action and goes through
     * Integer.parseInt, so a missing or non-numeric variable throws NumberFormatException instead
     * of adding an error. A single value is measured in characters by GenericValidator.minLength.
     * A multi-valued property is measured in values: with a limit of 2, one selected value fails
     * because 1 < 2.
     */
    public static boolean validateMinLength(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        int nMinLength = Integer.parseInt(field.getVarValue(action.getName()));
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.minLength(form.getPropertyValue(szProperty), nMinLength)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            if (form.getPropertyValues(szProperty).size() < nMinLength) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        }

        return true;
    }

    /**
     * Same shape as validateMinLength: the limit from the action-named variable counts characters
     * for a single value and values for a list. For example, a limit of 3 with four values fails
     * because 4 > 3.
     */
    public static boolean validateMaxLength(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        int nMaxLength = Integer.parseInt(field.getVarValue(action.getName()));
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.maxLength(form.getPropertyValue(szProperty), nMaxLength)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            if (form.getPropertyValues(szProperty).size() > nMaxLength) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        }

        return true;
    }

    /**
     * Matches a non-blank single value against the regular expression in the field's "mask"
     * variable; blank values pass without the expression being applied.
     */
    public static boolean validateMask(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String mask = field.getVarValue("mask");

            if (!GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty)) && !GenericValidator.matchRegexp(form.getPropertyValue(szProperty), mask)) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * The numeric rules from here through validateDouble share one shape. A blank single value
     * passes; otherwise the matching GenericTypeValidator format method must return non-null,
     * which happens only when the string parses into that type. Multi-valued input always fails.
     * For example, "300" fails here because it lies outside the byte range.
     */
    public static boolean validateByte(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty)) && GenericTypeValidator.formatByte(form.getPropertyValue(szProperty)) == null) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Short variant of the pattern: "300" passes here, while "40000" lies outside the short range
     * and fails.
     */
    public static boolean validateShort(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty)) && GenericTypeValidator.formatShort(form.getPropertyValue(szProperty)) == null) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Int variant of the pattern: "3000000000" exceeds the int range and fails here, though it
     * fits a long.
     */
    public static boolean validateInteger(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty)) && GenericTypeValidator.formatInt(form.getPropertyValue(szProperty)) == null) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Long variant of the pattern, accepting any string that parses as a long.
     */
    public static boolean validateLong(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty)) && GenericTypeValidator.formatLong(form.getPropertyValue(szProperty)) == null) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Float variant of the pattern, using GenericTypeValidator.formatFloat.
     */
    public static boolean validateFloat(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty)) && GenericTypeValidator.formatFloat(form.getPropertyValue(szProperty)) == null) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Double variant of the pattern, using GenericTypeValidator.formatDouble.
     */
    public static boolean validateDouble(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty)) && GenericTypeValidator.formatDouble(form.getPropertyValue(szProperty)) == null) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * A non-blank single value must parse as a date, and a blank value passes. The "datePattern"
     * variable wins when it is set and is applied non-strictly. Otherwise "datePatternStrict" is
     * applied strictly. With neither variable, the current i18n locale's date format is used.
     */
    public static boolean validateDate(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty))) {
                Date result = null;
                String value = form.getPropertyValue(szProperty);
                String datePattern = field.getVarValue("datePattern");
                String datePatternStrict = field.getVarValue("datePatternStrict");
                Locale locale = DSViewI18n.getLocale();
                // Any exception thrown while parsing is swallowed, which leaves result null so the
                // input ends in the usual error below.
                try {
                    if (datePattern != null && datePattern.length() > 0) {
                        result = GenericTypeValidator.formatDate(value, datePattern, false);
                    } else if (datePatternStrict != null && datePatternStrict.length() > 0) {
                        result = GenericTypeValidator.formatDate(value, datePatternStrict, true);
                    } else {
                        result = GenericTypeValidator.formatDate(value, locale);
                    }
                } catch (Exception e) {
                    // result not set
                }
                if (result == null) {
                    cdata.addError(szProperty, buildMessage(cdata, action, field));
                    return false;
                }
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * For a non-blank single value, parses the value and the "min" and "max" variables as int and
     * checks min <= value <= max, both ends included. For example, min 1 and max 10 accept 10 and
     * reject 11. A non-numeric value or bound is not caught here: Integer.parseInt throws
     * NumberFormatException.
     */
    public static boolean validateIntRange(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue = form.getPropertyValue(szProperty);

            if (!GenericValidator.isBlankOrNull(szValue)) {
                int intValue = Integer.parseInt(szValue);
                int min = Integer.parseInt(field.getVarValue("min"));
                int max = Integer.parseInt(field.getVarValue("max"));
                if (!(GenericValidator.isInRange(intValue, min, max))) {
                    cdata.addError(szProperty, buildMessage(cdata, action, field));
                    return false;
                }
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Float counterpart of validateIntRange using Float.parseFloat, inclusive at both ends. As
     * there, an unparseable value or bound throws NumberFormatException rather than adding an
     * error.
     */
    public static boolean validateFloatRange(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            String szValue = form.getPropertyValue(szProperty);

            if (!GenericValidator.isBlankOrNull(szValue)) {
                float fValue = Float.parseFloat(szValue);
                float min = Float.parseFloat(field.getVarValue("min"));
                float max = Float.parseFloat(field.getVarValue("max"));
                if (!(GenericValidator.isInRange(fValue, min, max))) {
                    cdata.addError(szProperty, buildMessage(cdata, action, field));
                    return false;
                }
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Checks a non-blank single value with GenericValidator.isEmail. Unlike validateEmailList it
     * does not split on commas, so a comma-separated string is checked as one address.
     */
    public static boolean validateEmail(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szProperty = field.getKey();
        FormData form = cdata.getCardForm();

        if (!form.isPropertyMultiValued(szProperty)) {
            if (!GenericValidator.isBlankOrNull(form.getPropertyValue(szProperty)) && !GenericValidator.isEmail(form.getPropertyValue(szProperty))) {
                cdata.addError(szProperty, buildMessage(cdata, action, field));
                return false;
            }
        } else {
            cdata.addError(szProperty, buildMessage(cdata, action, field));
            return false;
        }

        return true;
    }

    /**
     * Produces the localized error text for a failed rule. The field's own message key for this
     * action is preferred. When the field has none, the action's default message key is looked up
     * in the bundle directly, and a missing key there is not caught. A field key is first
     * qualified with the calling add-on's unique id when one is found; if the bundle has no such
     * entry, the key itself becomes the pattern.
     */
    private static String buildMessage(
            ControllerData cdata,
            ValidatorAction action,
            Field field
        ) {
        String szNmmId = null;
        NmmAddOn nao = NmmHelper.getCallingNmmAddOn();

        // Outside an add-on call szNmmId stays null and keys are used unqualified; inside one, the
        // identity's "uniqueId" property becomes the qualifier.
        if (nao != null) {
            szNmmId = ((Identity) nao.getXmlDataObject("identity")).getProperty("uniqueId");
        }

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szPattern = field.getMsg(action.getName());

        if (szPattern == null) {
            // The action's default key is never qualified with the add-on id, unlike the field key
            // and resource args.
            szPattern = rb.getString(action.getMsg());
        } else {
            try {
                szPattern = rb.getString(szNmmId == null ? szPattern : NmmHelper.getUniqueDataId(szNmmId, szPattern));
            } catch (MissingResourceException mre) {
                // ignore error; use the pattern as a literal
            }
        }

        // The field's four args for this action fill {0} to {3}. An arg the field does not define
        // is passed as null, which MessageFormat renders as the text "null" if the pattern refers
        // to it.
        String szMessage = MessageFormat.format(szPattern, new Object[] { buildArg(rb, szNmmId, field.getArg0(action.getName())), buildArg(rb, szNmmId, field.getArg1(action.getName())), buildArg(rb, szNmmId, field.getArg2(action.getName())), buildArg(rb, szNmmId, field.getArg3(action.getName())) });

        return szMessage;
    }

    /**
     * Resolves one message argument. A null arg stays null. A resource arg is looked up in the
     * bundle under its key, qualified by the add-on id when present. Any other arg contributes its
     * key as literal text. A missing resource key here is not caught, unlike the field pattern
     * lookup in buildMessage.
     */
    private static String buildArg(
            ResourceBundle rb,
            String szNmmId,
            Arg arg
        ) {
        if (arg == null) {
            return null;
        }

        if (arg.getResource()) {
            return rb.getString(szNmmId == null ? arg.getKey() : NmmHelper.getUniqueDataId(szNmmId, arg.getKey()));
        }

        return arg.getKey();
    }

}
