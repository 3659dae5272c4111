/*
 * Adds five unit groups to one ImportElement, each with a mapping path made of its ancestors'
 * names, each followed by "/". It then checks that the hierarchy under "Lab" is only "Lab.Rack".
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The unit group hierarchy that the import file's unit groups give, as ImportFactory reads it.
 */
public class ImportElementTest
{
    private static UnitGroupElement group(String szPath, String szName)
    {
        UnitGroupElement group = new UnitGroupElement();
        group.setMappingPath(szPath);
        group.setName(szName);
        return group;
    }

    @Test
    public void aRootsHierarchyHoldsOnlyTheGroupsBelowIt()
    {
        ImportElement root = new ImportElement();
        root.addUnitGroupElement(group("", "Lab"));
        root.addUnitGroupElement(group("Lab/", "Rack"));
        root.addUnitGroupElement(group("", "Site"));
        // "Site/Lab" reuses the name Lab under another parent, so neither it nor its Shelf may
        // appear in the top-level Lab's hierarchy.
        root.addUnitGroupElement(group("Site/", "Lab"));
        root.addUnitGroupElement(group("Site/Lab/", "Shelf"));

        assertEquals(Arrays.asList("Lab.Rack"), root.getUnitGroupHierarchy("Lab"));
    }
}
