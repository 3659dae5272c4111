/*
 * Checks when two FindKey values built the way findAll builds them are equal. key fixes the where
 * clause and the value 5, so only the QueryFilter varies between keys. A thread user is set before
 * the keys are built and cleared after each test, so it does not carry over to later tests on the
 * same thread.
 */
package com.valtarex.dsview.server.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valtarex.dsview.common.cache.FindKey;

import org.junit.After;
import org.junit.Test;

/**
 * The find cache keys that findAll builds from a where clause, its values and a QueryFilter.
 */
public class EmailNotificationExtensionTest
{
    @After
    public void tearDown()
    {
        User.setThreadUser(null);
    }

    private static FindKey key(AbstractEmailNotificationExtension.QueryFilter filter)
    {
        return new FindKey(EmailNotificationExtension.WHERE_NOTIFICATION_ID, Long.valueOf(5), filter,
                FindKey.FindKeyType.Multiple);
    }

    /**
     * Two fresh KeepAll instances differ only in identity, so their equal keys show that filters
     * are compared by class and page, not by instance.
     */
    private static class KeepAll extends AbstractEmailNotificationExtension.QueryFilter
    {
        public int filter(EmailNotificationExtension bean)
        {
            return EmailNotificationExtension.FILTER_KEEP_CONTINUE;
        }
    }

    @Test
    public void onlyAFilterOfTheSameClassAndPageSharesTheCachedOids()
    {
        User user = new User();
        user.setOid(1);
        User.setThreadUser(user);
        KeepAll secondPage = new KeepAll();
        secondPage.setFirstResult(50);

        assertEquals(key(new KeepAll()), key(new KeepAll()));
        // secondPage starts at result 50 and the other filter at the default, so the keys must
        // differ.
        assertFalse(key(new KeepAll()).equals(key(secondPage)));
        assertFalse(key(new KeepAll()).equals(key(new AbstractEmailNotificationExtension.QueryFilter()
        {
            public int filter(EmailNotificationExtension bean)
            {
                return EmailNotificationExtension.FILTER_SKIP_CONTINUE;
            }
        })));
    }
}
