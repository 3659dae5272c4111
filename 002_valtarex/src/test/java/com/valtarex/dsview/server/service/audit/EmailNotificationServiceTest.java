/*
 * Calls the private static getEmailBody through reflection with an audit entry whose enterprise is
 * set. The localization in force maps the body key to "{15}" and every other key to itself, so the
 * body that comes back is only whatever getEmailBody puts in place of {15}, and that must equal
 * the entry's enterprise. The global localization is installed just before the call and cleared in
 * finally.
 */
package com.valtarex.dsview.server.service.audit;

import static org.junit.Assert.assertEquals;

import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Localization;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The body of a notification email sent for an audit entry.
 */
public class EmailNotificationServiceTest
{
    @Test(timeout = 10000)
    public void enterpriseFieldShowsTheEntrysEnterprise() throws Exception
    {
        Localization localization = new Localization();
        localization.setLocale(Locale.ENGLISH);
        // The bundle lists no keys but answers every lookup, so no lookup during the body's
        // construction fails for a missing resource.
        localization.setResourceBundle(new ResourceBundle()
        {
            protected Object handleGetObject(String szKey)
            {
                // the body shows only the enterprise value
                return szKey.equals("emailnotifications.service.email.body") ? "{15}" : szKey;
            }

            public Enumeration<String> getKeys()
            {
                return Collections.emptyEnumeration();
            }
        });
        // The overridden getters fix the other values the body reads, and getDSViewServer returns
        // null.
        AuditLogEntry ale = new AuditLogEntry()
        {
            public DSViewServer getDSViewServer() { return null; }
            public String getCategoryName() { return "category"; }
            public String getSeverityName() { return "severity"; }
            public String getLongDescription() { return "description"; }
        };
        ale.setUnitName("rack-7");
        ale.setEnterprise("1.3.6.1.4.1.10418");
        // getDeclaredMethod and setAccessible are needed because the method is not public; invoke
        // with a null target works only because it is static.
        Method getEmailBody = EmailNotificationService.class.getDeclaredMethod("getEmailBody", AuditLogEntry.class);
        getEmailBody.setAccessible(true);
        DSViewI18n.setLocalization(localization);
        try
        {
            assertEquals("1.3.6.1.4.1.10418", getEmailBody.invoke(null, ale));
        }
        finally
        {
            // Clearing the localization keeps this stub bundle away from tests that run later.
            DSViewI18n.setLocalization(null);
        }
    }
}
