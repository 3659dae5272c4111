/*
 * Drives TemplateDataValidator in two steps: validationTypeRequired sorts a key name into the kind
 * of check it needs, and isValidKeyValue judges a value once loadParameters has set the unit, key
 * and value. The helpers build a bare unit with only a type, so the tests vary just the unit type,
 * key and value.
 */
package com.valtarex.genericPduPlugin.nmms.configtemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.valtarex.genericPduPlugin.nmms.configtemplates.TemplateDataValidator.DATA_VALIDATION_TYPE;
import com.valtarex.genericPduPlugin.nmms.model.Unit;

/**
 * The rules a configuration template's values pass before they are pushed to a unit.
 */
public class TemplateDataValidatorTest {

    /**
     * The unit gets a null first argument and a property map holding only its type under
     * "AvctType" and an empty "AvctExtendedProperties" map.
     */
    private static Unit unitOfType(String szType) {
        Map<String, Object> map = new HashMap<>();
        map.put("AvctType", szType);
        map.put("AvctExtendedProperties", new HashMap<>());
        return new Unit(null, map);
    }

    /**
     * A fresh validator per call, with loadParameters always run before isValidKeyValue, the order
     * every test here follows.
     */
    private static boolean valid(String szType, String szKey, String szValue, DATA_VALIDATION_TYPE type) throws Exception {
        TemplateDataValidator validator = new TemplateDataValidator();
        validator.loadParameters(unitOfType(szType), szKey, szValue);
        return validator.isValidKeyValue(type);
    }

    @Test
    public void keysAreSortedIntoTheirValidationTypes() {
        assertEquals(DATA_VALIDATION_TYPE.ACTIV, TemplateDataValidator.validationTypeRequired("SnmpControl"));
        assertEquals(DATA_VALIDATION_TYPE.LAN, TemplateDataValidator.validationTypeRequired("networkLanSpeed"));
        assertEquals(DATA_VALIDATION_TYPE.LANG, TemplateDataValidator.validationTypeRequired("keyboardLanguage"));
        assertEquals(DATA_VALIDATION_TYPE.NOT_REQUIRED, TemplateDataValidator.validationTypeRequired("sysName"));
    }

    @Test
    public void activationSettingsTakeOnlyEnabledOrDisabled() throws Exception {
        assertTrue(valid("avctDsr1020", "SnmpControl", "disabled", DATA_VALIDATION_TYPE.ACTIV));
        assertFalse(valid("avctDsr1020", "SnmpControl", "on", DATA_VALIDATION_TYPE.ACTIV));
    }

    @Test
    public void anIndexedKeyIsCheckedAgainstItsColumnsValues() throws Exception {
        // A bracketed index such as [2] names one entry of a table key; "ldaps" is expected to
        // pass for ldapServerAccess and "ftp" to fail, as does "minOnOffTime16" for socket 7.
        assertTrue(valid("avctDsr1020", "ldapServerAccess[2]", "ldaps", DATA_VALIDATION_TYPE.LDAP));
        assertFalse(valid("avctDsr1020", "ldapServerAccess[2]", "ftp", DATA_VALIDATION_TYPE.LDAP));
        assertFalse(valid("avctDsr1020", "spcSocketMinOn[7]", "minOnOffTime16", DATA_VALIDATION_TYPE.SPC));
    }

    @Test
    public void advancedEncryptionAtIndexFourOnlyOnTheListedUnitTypes() throws Exception {
        // Same key and value pass at index 4 on avctDsr1020 but fail on avctDsr1010, while index 2
        // passes on avctDsr1010, so only index 4 depends on unit type.
        assertTrue(valid("avctDsr1020", "KMEncryption[4]", "enabled", DATA_VALIDATION_TYPE.AES));
        assertFalse(valid("avctDsr1010", "KMEncryption[4]", "enabled", DATA_VALIDATION_TYPE.AES));
        assertTrue(valid("avctDsr1010", "KMEncryption[2]", "enabled", DATA_VALIDATION_TYPE.AES));
    }
}
