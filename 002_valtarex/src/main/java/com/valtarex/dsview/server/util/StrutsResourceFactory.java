/*
 * Makes Struts message lookups read from the application's DSViewI18n bundle instead of per-config
 * property files.
 */
package com.valtarex.dsview.server.util;

import java.util.Locale;
import java.util.MissingResourceException;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.PropertyMessageResourcesFactory;

public class StrutsResourceFactory
    extends PropertyMessageResourcesFactory
{
    public StrutsResourceFactory()
    {
    }

    @Override
    public MessageResources createResources( String config )
    {
        return new StrutsMessageResources( this, config );
    }

    private class StrutsMessageResources
        extends MessageResources
    {
        public StrutsMessageResources( PropertyMessageResourcesFactory pmrf, String cfg )
        {
            super( pmrf, cfg );
        }

        /**
         * Both the locale and the config name are ignored, and the key is looked up in the bundle
         * that DSViewI18n returns. A missing key yields null when returnNull is set, and otherwise
         * the key wrapped as "???key???".
         */
        public String getMessage( Locale locale, String key )
        {
            try
            {
                return DSViewI18n.getResourceBundle().getString( key );
            }
            catch ( MissingResourceException mre )
            {
                if ( getReturnNull() )
                {
                    return null;
                }

                return "???" + key + "???";
            }
        }
    }
}
