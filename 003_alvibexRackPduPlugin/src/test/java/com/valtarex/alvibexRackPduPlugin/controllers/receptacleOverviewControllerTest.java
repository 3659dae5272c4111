/*
 * Covers three receptacle-deck cases: how dashAlphaComparator orders labels, two decks that differ
 * only in receptacle capability, and a threshold save for a unit type no plug-in serves.
 * Controller and forms are dynamic proxies that answer by method name and return null for anything
 * unhandled. The decks get a one-row receptacleList for 1.1.1 through manipulateDataBeforeDisplay
 * before any action runs. The last test also loads the receptacleSettings panel from the plug-in's
 * folder and installs a NmmAddonContextFactory if there is none yet.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.Test;

import com.valtarex.alvibexRackPduPlugin.alvibexRackPduPlugin;
import com.valtarex.dsview.external.nmmapi.NmmAddonContext;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

/**
 * Ordering of receptacle labels when thresholds are saved, the receptacle decks of two users, and a
 * threshold save that cannot read the unit.
 */
public class receptacleOverviewControllerTest {

    @Test
    public void labelsWithFewerPartsSortFirstInEitherOrder() {
        receptacleOverviewController controller = new receptacleOverviewController();
        // Both argument orders are checked, so the shorter label sorts first whichever side it is
        // on.
        assertTrue(controller.dashAlphaComparator.compare("1-2", "1-2-1") < 0);
        assertTrue(controller.dashAlphaComparator.compare("1-2-1", "1-2") > 0);
    }

    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> call) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> call.apply(m.getName(), a)));
    }

    /** A user's deck showing receptacle 1.1.1 of his own PDU, of the given capability, selected. */
    private static receptacleOverviewController user(String szCapability, Map<String, String> form) {
        // Writes go into the caller's map; every getPropertyValues call selects receptacle 1.1.1.
        FormData fd = proxy(FormData.class, (m, a) -> {
            if (m.equals("setPropertyValue")) form.put((String) a[0], (String) a[1]);
            return m.equals("getPropertyValues") ? Collections.singletonList("1.1.1") : null;
        });
        // Only form id, entity map (type MPH2) and card form are answered; every other call
        // returns null.
        ControllerData cd = proxy(ControllerData.class, (m, a) ->
                m.equals("getFormId") ? "receptacleOverview"
                : m.equals("getControllerEntityMap") ? Collections.singletonMap("AvctType", "MPH2")
                : m.equals("getCardForm") ? fd : null);
        receptacleOverviewController controller = new receptacleOverviewController();
        controller.setControllerData(cd);
        // 20 empty cells, label at index 0, name at 1 and capability at 9.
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
        // A second user with a metered receptacle is built after the switched one and then
        // dropped.
        user("Metered", new HashMap<>());
        switched.checkCapabilities();
        // A ControllerData answering "receptacleSettings" to every call puts the call on the
        // settings form, while the fields come from the switched user's own card form.
        switched.hideFormFields(proxy(ControllerData.class, (m, a) -> "receptacleSettings"),
                switched.getControllerData().getCardForm(), "1.1.1", new HashMap<>());
        // The switched user's form must hold no value for swotp.
        assertNull(form.get("swotp"));
    }

    /** A DSView whose services answer null, where the error card reads its messages. */
    private static Object dsView(Class<?> type) {
        // A method returning an interface gets another such proxy and any other method returns
        // null, so chained service calls only end in null at a non-interface value.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> m.getReturnType().isInterface() ? dsView(m.getReturnType()) : null);
    }

    @Test
    public void aThresholdSaveForAUnitWithNoPluginGoesToTheErrorCard() throws Exception {
        // the settings panel, read from the plug-in's folder as a started plug-in reads it
        Field path = PanelDefinition.class.getDeclaredField("PANEL_PATH");
        path.setAccessible(true);
        // PANEL_PATH is a static field set by reflection, so the panel is read from the plug-in's
        // panels folder.
        path.set(null, new alvibexRackPduPlugin().getPluginBaseDir() + "panels/");
        PanelDefinition.loadXmlPanel("receptacleSettings");
        // A factory is only created when none is set yet; the new object is not stored here.
        if (NmmAddonContextFactory.getNmmAddonContextFactory() == null) {
            new NmmAddonContextFactory() {
                public NmmAddonContext getNmmAddonContext() {
                    return (NmmAddonContext) dsView(NmmAddonContext.class);
                }
            };
        }
        // The form knows only selectedItems, which holds "1.1.1".
        FormData fd = proxy(FormData.class, (m, a) -> m.equals("getPropertyNames") ? Collections.singleton("selectedItems")
                : m.equals("getPropertyValue") && a[0].equals("selectedItems") ? "1.1.1" : null);
        // Element 0 is the form id the proxy answers and element 1 records the last card id set.
        String[] formAndCard = {"receptacleOverview", null};
        // No plug-in serves the unit's type "MPH2" here, so the unit cannot be built.
        ControllerData cd = proxy(ControllerData.class, (m, a) -> {
            if (m.equals("setCardId")) formAndCard[1] = (String) a[0];
            // An error count of 0 lets validation pass; both the controller and the target entity
            // map give type MPH2.
            return m.equals("getFormId") ? formAndCard[0] : m.equals("getErrorCount") ? 0
                    : m.endsWith("EntityMap") ? Collections.singletonMap("AvctType", "MPH2")
                    : m.endsWith("Form") ? fd : null;
        });
        receptacleOverviewController controller = new receptacleOverviewController();
        controller.setControllerData(cd);
        // Every cell of the row holds "1-1-1".
        ArrayList<Object> row = new ArrayList<>(Collections.nCopies(20, "1-1-1"));
        controller.manipulateDataBeforeDisplay(cd, fd, "",
                new HashMap<>(Collections.singletonMap("receptacleList", new HashMap<>(Collections.singletonMap("1.1.1", row)))));
        // From here on the deck is on the settings form, as after opening the settings card.
        formAndCard[0] = "receptacleSettings";
        controller.executeSaveThresholds();
        // The save ends on the error card instead of returning to the overview.
        assertEquals("errorGeneral", formAndCard[1]);
    }
}
