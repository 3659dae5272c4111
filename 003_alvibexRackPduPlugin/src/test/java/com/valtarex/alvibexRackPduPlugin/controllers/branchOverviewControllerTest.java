/*
 * Builds two branch decks, each with its own branchOverviewController and dynamic-proxy
 * ControllerData and FormData, and feeds each a one-row branchList for branch 1.1 with a different
 * model. Only the first deck is used after the second has been built, so the test shows whether
 * building a later deck changes what the first one hides. Proxies dispatch on the method name
 * alone, and every call they do not handle returns null.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

/**
 * The branch deck of two users, each on the branch 1.1 of his own PDU.
 */
public class branchOverviewControllerTest {

    /** A user's deck on a PDU whose branch 1.1 is of that model: its controller and its form. */
    private static class Deck {
        final branchOverviewController controller = new branchOverviewController();
        final Map<String, String> form = new HashMap<>();
        /**
         * Card state of the deck: setCardId changes it and getFormId follows it, answering
         * branchOverview on the overview card and branchSettings on any other.
         */
        String card = "branchOverview";
        final FormData fd = proxy(FormData.class, (m, a) -> {
            // Writes are kept in form so the test can read what the controller set; every
            // getPropertyValues call selects branch 1.1.
            if (m.equals("setPropertyValue")) form.put((String) a[0], (String) a[1]);
            return m.equals("getPropertyValues") ? new ArrayList<>(Collections.singletonList("1.1")) : null;
        });
        final ControllerData cd = proxy(ControllerData.class, (m, a) -> {
            switch (m) {
            case "getControllerEntityMap": return Collections.singletonMap("AvctType", "liebertMPHNB2K");
            case "getCardId": return card;
            case "getFormId": return card.equals("branchOverview") ? card : "branchSettings";
            case "setCardId": card = (String) a[0]; return null;
            case "getTargetResourceList": return Collections.emptyList();
            // Every get...Form call returns the same FormData, so card and deck form are one
            // object.
            default: return m.startsWith("get") && m.endsWith("Form") ? fd : null;
            }
        });

        Deck(String szModel) {
            controller.setControllerData(cd);
            // 23 empty cells with the model at index 3 and "Metered" at index 8.
            ArrayList<Object> row = new ArrayList<>(Collections.nCopies(23, null));
            row.set(3, szModel);
            row.set(8, "Metered");
            Map<String, Object> values = new HashMap<>();
            values.put("branchList", new HashMap<>(Collections.singletonMap("1.1", row)));
            controller.manipulateDataBeforeDisplay(cd, fd, "", values);
        }
    }

    /**
     * Handler that gets only the method name and arguments, leaving proxy and Method objects out
     * of the test code.
     */
    interface Call { Object on(String szMethod, Object[] args); }

    private static <T> T proxy(Class<T> type, Call call) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> call.on(m.getName(), a)));
    }

    @Test
    public void eachUserSeesTheSwocpOfHisOwnBranch() {
        Deck mphr = new Deck("MPHR");
        new Deck("MPH2");
        // Runs the threshold action first, so hideFormFields sees the card it leaves behind.
        mphr.controller.executeThresholds();
        mphr.controller.hideFormFields(mphr.cd, mphr.fd, "1.1", new HashMap<>());
        // The first deck's form must hold no value for swocp.
        assertNull(mphr.form.get("swocp"));
    }
}
