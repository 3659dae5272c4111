/*
 * Loads MIB files from one directory when run, choosing a loader by file extension: ".xml" files
 * go to MibXmlLoader and ".asn" files to MibbleLoader. Names ending in ".svn" are skipped
 * silently, and any other file is logged as an unknown type. The directory is fixed at
 * construction and read only in run().
 */
package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;
import com.valtarex.protocols.snmp.MibbleLoader;

import java.io.File;

/**
 * Reads a directory and loads all mibs found in it
 */
public class BulkMibLoader implements Runnable {
    private String resourcePath;

    public BulkMibLoader(String resourcePath)
    {
        this.resourcePath = resourcePath;
    }

    public void run( ) 
    {
        String szPath = resourcePath;
        
        File[] files;
        File fPath = new File(szPath);
        files = fPath.listFiles();
        // listFiles() gives null when the path is missing or not a directory
        if (files == null) {
            return;
        }
        
        // Files are handled in the order listFiles() returns, which is unspecified.
        for (int nIdx = 0; nIdx < files.length; nIdx++) {
            try {
                // The extension test is case-insensitive, so "IF-MIB.XML" also goes to the XML
                // loader.
                if(files[nIdx].getName().toLowerCase().endsWith(".xml")) {
                    MibXmlLoader.loadMib(files[nIdx]);
                    Trace.logInfo("BulkMibLoader:run", "Loaded Mib Using MibXml: " + files[nIdx].getName() );
                } else if (files[nIdx].getName().toLowerCase().endsWith(".asn")) {
                    MibbleLoader.loadMib(files[nIdx]);
                    Trace.logInfo("BulkMibLoader:run", "Loaded Mib Using Mibble: " + files[nIdx].getName() );
                } else if (!files[nIdx].getName().toLowerCase().endsWith(".svn")){
                    Trace.logError("BulkMibLoader:run", "Unknown MIB File Type: " + files[nIdx].getName() );
                }
            } catch(Throwable throwable) {
                // Catching Throwable per file lets one bad MIB be logged without stopping the
                // remaining files.
                Trace.logError("BulkMibLoader:run", "Failed to Load Mib: " + files[nIdx].getName(), throwable);
            }
        }
    }
}
