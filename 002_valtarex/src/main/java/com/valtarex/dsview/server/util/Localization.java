/*
 * Holds the resource bundle, locale and time zone for a user or request, and can be cloned so that
 * a copy can be changed separately.
 */
package com.valtarex.dsview.server.util;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

public class Localization implements Cloneable {

    private ResourceBundle rb;

    private Locale locale;

    private TimeZone tz;

    public ResourceBundle getResourceBundle()
    {
        return rb;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public String getCountry()
    {
        // Gives the locale's country code in lower case, such as "US" to "us"; it throws
        // NullPointerException if setLocale was never called.
        return locale.getCountry().toLowerCase();
    }

    public TimeZone getTimeZone()
    {
        return tz;
    }

    public void setTimeZone(TimeZone tz)
    {
        this.tz = tz;
    }

    public void setResourceBundle(ResourceBundle rb)
    {
        this.rb = rb;
    }

    public void setLocale(Locale l)
    {
        this.locale = l;
    }

    public Object clone()
    {
        try
        {
            // Object.clone copies field references, so the clone shares the same bundle, locale
            // and time zone objects; only a later setter call separates them.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // cannot happen, the class is Cloneable
            return null;
        }
    }

}
