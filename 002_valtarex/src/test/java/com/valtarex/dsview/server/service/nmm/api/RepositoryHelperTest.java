/*
 * Builds a unit-query filter whose attributes hold AvctName followed by AvctCategory, and checks
 * that the where clause produced is only the name term.
 */
package com.valtarex.dsview.server.service.nmm.api;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class RepositoryHelperTest
{
    @Test
    public void categoryAfterNameAddsNoTermToTheWhereClause() throws Exception
    {
        // LinkedHashMap keeps insertion order, so the category is seen after the name; a HashMap
        // would leave that order unfixed.
        Map attributes = new LinkedHashMap();
        attributes.put("AvctName", "pdu1");
        attributes.put("AvctCategory", Collections.singletonList("avctCategoryTargetDevice"));
        Map filter = new HashMap();
        filter.put("AvctQueryAttributes", attributes);
        Map result = RepositoryHelper.getWhereClauseForUnitQuery(null, filter);
        assertEquals("m_szName = ?", result.get(RepositoryHelper.WHERE_CLAUSE_KEY));
    }
}
