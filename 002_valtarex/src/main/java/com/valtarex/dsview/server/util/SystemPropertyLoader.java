/*
 * When run, copies the entries of ../etc/system.properties, resolved against the process working
 * directory, into the JVM system properties, then logs each loaded entry sorted by key.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class SystemPropertyLoader
    implements Runnable
{

    @Override
    public void run()
    {
        File file = new File( "../etc/system.properties" );
        if ( file.exists() )
        {
            Trace.logInfo( "SystemPropertyLoader:run", "Loading Tweaks From " + file.getName() );

            Properties props = new Properties();
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream( file );
                props.load( fis );
                // Entries overwrite any system property of the same name. If load throws, this
                // line is never reached and no entry is applied.
                System.getProperties().putAll( props );

                Trace.logInfo( "SystemPropertyLoader:run", "The following tweaks were loaded:" );
                // The TreeMap sorts entries by key only for the log output.
                TreeMap tm = new TreeMap( props );
                for ( Iterator iter = tm.entrySet().iterator(); iter.hasNext(); )
                {
                    Map.Entry me = (Map.Entry) iter.next();
                    Trace.logInfo( "SystemPropertyLoader:run", "    " + me.getKey() + "=" + me.getValue() );
                }
                Trace.logInfo( "SystemPropertyLoader:run", "Tweak Loading Complete." );
            }
            catch ( IOException ioe )
            {
                Trace.logError( "SystemPropertyLoader:run", "Failed to load tweaks From " + file.getName(), ioe );
            }
            finally
            {
                try
                {
                    fis.close();
                }
                catch ( Exception e )
                {}
            }
        }
        else
        {
            // A missing file is not an error; the system properties stay unchanged.
            Trace.logInfo( "SystemPropertyLoader:run", "No Tweak File Was Found. Not Found: " + file.getName() );
        }
    }
}
