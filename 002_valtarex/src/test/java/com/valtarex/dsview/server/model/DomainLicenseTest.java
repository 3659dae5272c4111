/*
 * Checks that an UPDATE event for a licence whose domain id changed clears the licence list cached
 * on the domain it left. Both caches are reset with Initialized events, and the domain and licence
 * are registered through INSERT invalidations. A one-element list is then planted in the domain's
 * cache array by reflection. UPDATE is fired with a copy pointing at domain 9002, and the cached
 * slot is expected to be null.
 */
package com.valtarex.dsview.server.model;

import static org.junit.Assert.assertNull;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.event.DBEventType;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The model events that keep a domain's cached licence list in line with the licences.
 */
public class DomainLicenseTest
{
    @Test
    public void aLicenceMovedToAnotherDomainClearsTheOldDomainsList() throws Exception
    {
        // invalidate only needs the beans to hold a transaction manager, not to use it
        TransactionManager tzm = (TransactionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { TransactionManager.class }, (proxy, method, args) -> null);
        Domain.fireDBChangeEvent(DBEventType.Initialized);
        DomainLicense.fireDBChangeEvent(DBEventType.Initialized);
        Domain domain = new Domain();
        domain.setOid(9001);
        domain.transaction = tzm;
        Domain.invalidate(CRUDEventType.INSERT, domain);
        DomainLicense licence = new DomainLicense();
        licence.setOid(9101);
        licence.setDomainId(9001);
        licence.transaction = tzm;
        DomainLicense.invalidate(CRUDEventType.INSERT, licence);

        // The cache is a private array field of AbstractDomain; slot 0 is filled by hand, so a
        // null afterwards can only come from the invalidation.
        Field field = AbstractDomain.class.getDeclaredField("m_lRFKCacheDomainLicenses");
        field.setAccessible(true);
        List[] cachedLicences = (List[]) field.get(domain);
        cachedLicences[0] = new ArrayList(List.of(licence));

        // The moved licence is a copy given domain id 9002, while the domain whose slot must clear
        // is 9001.
        DomainLicense moved = licence.trueCopy();
        moved.setDomainId(9002);
        DomainLicense.invalidate(CRUDEventType.UPDATE, moved);

        assertNull(cachedLicences[0]);
    }
}
