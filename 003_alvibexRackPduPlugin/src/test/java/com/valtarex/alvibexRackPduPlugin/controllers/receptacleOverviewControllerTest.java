package com.valtarex.alvibexRackPduPlugin.controllers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.Test;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

/**
 * Ordering of receptacle labels when thresholds are saved, and the receptacle decks of two users.
 */
public class receptacleOverviewControllerTest {

    @Test
    public void labelsWithFewerPartsSortFirstInEitherOrder() {
        receptacleOverviewController controller = new receptacleOverviewController();
        assertTrue(controller.dashAlphaComparator.compare("1-2", "1-2-1") < 0);
        assertTrue(controller.dashAlphaComparator.compare("1-2-1", "1-2") > 0);
    }

    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> call) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> call.apply(m.getName(), a)));
    }

    /** A user's deck showing receptacle 1.1.1 of his own PDU, of the given capability, selected. */
    private static receptacleOverviewController user(String szCapability, Map<String, String> form) {
        FormData fd = proxy(FormData.class, (m, a) -> {
            if (m.equals("setPropertyValue")) form.put((String) a[0], (String) a[1]);
            return m.equals("getPropertyValues") ? Collections.singletonList("1.1.1") : null;
        });
        ControllerData cd = proxy(ControllerData.class, (m, a) ->
                m.equals("getFormId") ? "receptacleOverview"
                : m.equals("getControllerEntityMap") ? Collections.singletonMap("AvctType", "MPH2")
                : m.equals("getCardForm") ? fd : null);
        receptacleOverviewController controller = new receptacleOverviewController();
        controller.setControllerData(cd);
        ArrayList<Object> row = new ArrayList<>(Collections.nCopies(20, null));
        row.set(0, "1-1-1");
        row.set(1, "Receptacle 1");
        row.set(9, szCapability);
        Map<String, Object> values = new HashMap<>();
        values.put("receptacleList", new HashMap<>(Collections.singletonMap("1.1.1", row)));
        controller.manipulateDataBeforeDisplay(cd, fd, "", values);
        return controller;
    }

    @Test
    public void eachUserSeesThePowerSettingsOfHisOwnSwitchedReceptacle() {
        Map<String, String> form = new HashMap<>();
        receptacleOverviewController switched = user("Switched", form);
        user("Metered", new HashMap<>());
        switched.checkCapabilities();
        switched.hideFormFields(proxy(ControllerData.class, (m, a) -> "receptacleSettings"),
                switched.getControllerData().getCardForm(), "1.1.1", new HashMap<>());
        assertNull(form.get("swotp"));
    }
}
