package com.valtarex.osa.ipmi;

import static org.junit.Assert.assertEquals;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Localization;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/**
 * A SEL timestamp close to the epoch is shown as the time since the BMC started, with the
 * milliseconds of the English text in WEB-INF/res.
 */
public class IPMITimestampTest
{
    @After
    public void clearLocalization()
    {
        DSViewI18n.setLocalization(null);
    }

    @Test
    public void timeSinceBmcStartShowsItsMilliseconds() throws Exception
    {
        Localization localization = new Localization();
        localization.setLocale(Locale.ENGLISH);
        localization.setTimeZone(TimeZone.getTimeZone("GMT"));
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/res/messages_en.properties"))
        {
            localization.setResourceBundle(new PropertyResourceBundle(in));
        }
        DSViewI18n.setLocalization(localization);

        assertEquals("5.500 seconds after the BMC started", new IPMITimestamp(5500).toString());
    }
}
