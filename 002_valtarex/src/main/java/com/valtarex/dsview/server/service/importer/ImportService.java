/*
 * Static entry point for imports: hands the import file and properties straight to a new
 * DSView2xArchive and returns it.
 */
package com.valtarex.dsview.server.service.importer;

import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xArchive;

import java.io.File;
import java.util.Properties;

public class ImportService 
{
    private static final String TRACE_CONTEXT = "ImportService";

    /**
     * Private, so other classes can't create instances.
     */
    private ImportService( )
    {
    }
    public static DSView2xArchive importDSView2xArchive( File fImportFile, Properties properties ) throws Exception
    {
        return new DSView2xArchive( fImportFile, properties );
    }

}
