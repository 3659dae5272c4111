/*
 * Runs SQL-like where clauses against DSViewLinkedCacheV2 over Unit beans kept in a fresh
 * in-memory ehcache. setUp builds a named CacheManager with one cache called Unit, wraps it and
 * loads three units. tearDown shuts the manager down, so each test starts from the same data.
 * Results are reduced to sorted oid lists, so the order in which the cache returns them does not
 * matter.
 */
package com.valtarex.dsview.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.dsview.server.model.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The cache query the model classes run (find/findAll through m_lhmPKCache.query and qualified)
 * over Unit beans held in an ehcache.
 */
public class DSViewLinkedCacheV2Test
{
    private CacheManager m_cacheManager;

    private DSViewLinkedCacheV2<Long, Unit> m_cache;

    @Before
    public void setUp()
    {
        m_cacheManager = new CacheManager(new Configuration().name("DSViewLinkedCacheV2Test"));
        // The cache name must equal the one given to DSViewLinkedCacheV2 below; it holds 100
        // entries in memory, has no disk overflow and is eternal, so no entry expires during a
        // test.
        m_cacheManager.addCache(new Cache("Unit", 100, false, true, 0, 0));
        m_cache = new DSViewLinkedCacheV2<Long, Unit>("Unit", m_cacheManager);
        // Units 1 and 2 share domain 7, units 1 and 3 share the name rack-a, and only unit 3 has a
        // null address, so each query below picks a different subset.
        m_cache.putValues(Arrays.asList(
                unit(1, 7, "rack-a", "10.0.0.1"),
                unit(2, 7, "rack-b", "10.0.0.2"),
                unit(3, 8, "rack-a", null)));
    }

    @After
    public void tearDown()
    {
        m_cacheManager.shutdown();
    }

    private static Unit unit(long lOid, long lDomainId, String szName, String szIpAddress)
    {
        Unit unit = new Unit();
        unit.setOid(lOid);
        unit.setDomainId(lDomainId);
        unit.setName(szName);
        unit.setIpAddress(szIpAddress);
        return unit;
    }

    private static List<Long> oids(List<Unit> units)
    {
        List<Long> l = new ArrayList<Long>();
        for (Unit unit : units)
        {
            l.add(Long.valueOf(unit.getOid()));
        }
        java.util.Collections.sort(l);
        return l;
    }

    /** Where clauses like those of the AbstractUnit finders and of DynamicUnitGroup.isMember. */
    @Test
    public void queryMatchesTheModelsWhereClauses() throws Exception
    {
        // Domain 7 gives units 1 and 2, and the name rack-a gives units 1 and 3, so the AND leaves
        // only unit 1.
        assertEquals(Arrays.asList(1L), oids(m_cache.query("m_lDomainId = ? AND m_szName = ?",
                new Object[] { new Long(7), "rack-a" })));
        assertEquals(Arrays.asList(2L), oids(m_cache.query("m_szIpAddress = ?", new Object[] { "10.0.0.2" })));
        // A lone parameter may be passed without wrapping it in an array.
        assertEquals(Arrays.asList(1L, 2L), oids(m_cache.query("m_lDomainId = ?", new Long(7))));
        // the dynamic group form: a user's clause in brackets, then the unit's oid
        assertEquals(Arrays.asList(3L), oids(m_cache.query("(m_szName LIKE ? OR m_szIpAddress IS NULL) AND OID = ?",
                new Object[] { "rack-%", new Long(3) })));
        assertEquals(Arrays.asList(3L), oids(m_cache.query("m_szIpAddress IS NULL", new Object[0])));
        // A quoted literal needs no parameters and matches units 1 and 3.
        assertEquals(Arrays.asList(1L, 3L), oids(m_cache.query("m_szName = 'rack-a'", new Object[0])));
        // no clause: every value
        assertEquals(Arrays.asList(1L, 2L, 3L), oids(m_cache.query(null, null)));
    }

    @Test
    public void qualifiedLimitsTheClauseToOneOid() throws Exception
    {
        // Unit 2 is in domain 7 and unit 3 is in domain 8, so only the first call qualifies.
        assertTrue(m_cache.qualified("m_lDomainId = ?", new Long(7), 2));
        assertFalse(m_cache.qualified("m_lDomainId = ?", new Long(7), 3));
        // a clause that does not parse qualifies nothing
        assertFalse(m_cache.qualified("m_lDomainId = = ?", new Long(7), 2));
        try
        {
            m_cache.query("m_lDomainId = = ?", new Long(7));
            fail("a syntax error must throw");
        }
        catch (Exception expected)
        {
            // the parser refuses it before the cache is searched
        }
    }
}
