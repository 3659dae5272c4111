/*
 * Checks that a condition-added trap whose var bindings carry only the condition id, description
 * and time still yields five arguments.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.traps;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Arguments of the condition traps.
 */
public class alvibex2KRackPduTrapSupportTest {

    @Test
    public void aConditionTrapWithoutTableReferenceKeepsItsFiveArguments() throws Exception {
        Map<String, Object> varBindings = new HashMap<>();
        varBindings.put(alvibex2KRackPduTrapSupport.CONDITION_ID, "7");
        varBindings.put(alvibex2KRackPduTrapSupport.CONDITION_DESCR, "Over current");
        varBindings.put(alvibex2KRackPduTrapSupport.CONDITION_TIME, "1200");
        String[] args = new alvibex2KRackPduTrapSupport().getArgsFromTraps(new HashMap<>(),
                alvibex2KRackPduTrapSupport.lgpEventConditionEntryAdded, varBindings);
        // Five arguments, with the description at index 1 and an empty string at index 4, where
        // the missing table reference would go.
        assertEquals(5, args.length);
        assertEquals("Over current", args[1]);
        assertEquals("", args[4]);
    }
}
