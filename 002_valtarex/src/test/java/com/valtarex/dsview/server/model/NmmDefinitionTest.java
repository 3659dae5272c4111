/*
 * Checks that an unsaved NmmDefinition equals itself, so ArrayList.remove, which matches by
 * equals, finds it and returns true.
 */
package com.valtarex.dsview.server.model;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Equality of NmmDefinition beans, which lists and sets rely on.
 */
public class NmmDefinitionTest
{
    @Test
    public void anUnsavedDefinitionCanBeRemovedFromAList()
    {
        NmmDefinition definition = new NmmDefinition();
        List<NmmDefinition> definitions = new ArrayList<NmmDefinition>();
        definitions.add(definition);

        assertTrue(definitions.remove(definition));
    }
}
