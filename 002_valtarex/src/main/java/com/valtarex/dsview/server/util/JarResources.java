/*
 * Builds an index of a jar file and reads its entries back by name or by regular expression. The
 * constructor opens the jar once and stores each entry name with a "jar:" URL that points at that
 * entry, and then closes the file. Later lookups use only this index. Reading an entry opens a new
 * uncached JarURLConnection from the stored URL, copies the bytes, and then closes that
 * connection's jar file through the static helpers. loadProperties can then parse bytes that
 * getResource returned.
 */
package com.valtarex.dsview.server.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class JarResources {

    private static final String TRACE_CONTEXT = "JarResources";

    private String m_szUrl = "";
    // jar resource mapping table
    private Map m_mapJarContents = new Hashtable();

    private File m_jarFile;

    /**
     * Throws IOException when the file cannot be opened as a jar.
     */
    public JarResources( String jarFileName ) throws IOException {
        init( new File( jarFileName ) );
    }

    public JarResources( File jarFile ) throws IOException {
        init( jarFile );
    }

    /**
     * The pattern must match the whole trimmed entry name, because matches() is used:
     * ".*\\.properties" matches "conf/a.properties", but "properties" alone does not. The URL is
     * then looked up with the untrimmed key. An invalid pattern throws PatternSyntaxException.
     */
    public List getUrlOfResources( String szPattern ) throws IOException {
        List list = new ArrayList();
        Pattern pattern = Pattern.compile( szPattern );
        Iterator iter = m_mapJarContents.entrySet().iterator();
        while ( iter.hasNext() ) {
            String key = (String) ( (Map.Entry) iter.next() ).getKey();
            if ( key != null && pattern.matcher( key.trim() ) .matches() ) {
                URL url = getUrlOfResource( key );
                if ( url != null ) {
                    list.add( url );
                }
            }
        }
        return list;
    }

    /**
     * Uses the same whole-name matching as getUrlOfResources, but reads each matching entry into
     * memory; every match opens and closes its own connection.
     */
    public Map getResources( String szPattern ) throws IOException {
        Map map = new HashMap();
        Pattern pattern = Pattern.compile( szPattern );
        Iterator iter = this.m_mapJarContents.entrySet().iterator();
        while ( iter.hasNext() ) {
            String key = (String) ( (Map.Entry) iter.next() ).getKey();
            if ( key != null && pattern.matcher( key.trim() ) .matches() ) {
                byte[] abyResource = getResource( key );
                if ( abyResource != null ) {
                    map.put( key, abyResource );
                }
            }
        }
        return map;
    }

    /**
     * Exact-name lookup in the index; returns null for a name that is not in the jar.
     */
    public URL getUrlOfResource( String szName ) throws IOException {
        return (URL) this.m_mapJarContents.get( szName );
    }

    /**
     * Returns null for an unknown name; for a known one it reads the entry in 4096-byte chunks
     * until the stream ends. Exceptions from opening the connection or reading it propagate to the
     * caller after the finally block runs.
     */
    public byte[] getResource( String szName ) throws IOException {
        URL resourceURL = getUrlOfResource( szName );
        if ( resourceURL == null )
            return null;
        JarURLConnection conn = null;
        InputStream is = null;
        byte[] buffer = null;
        try {
            conn = getConnection( resourceURL );
            is = conn.getInputStream();
            // read the contents to buffer
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // the buffer used to read file
            byte[] abyData = new byte[4096];
            int nRead = 0;
            while ( ( nRead = is.read( abyData ) ) > 0 ) {
                bos.write( abyData, 0, nRead );
            }
            // copy to the buffer
            buffer = bos.toByteArray();
        }
        finally {
            if ( is != null ) {
                try {
                    is.close();
                }
                catch ( IOException ioe ) {
                }
                is = null;
                // Closes the jar file held by this uncached connection, so each read leaves no
                // file open.
                close( conn );
                conn = null;
            }
        }
        return buffer;
    }

    private void init( File jarFile ) throws IOException {
        // Each key is the entry name exactly as it appears in the jar, and its URL is the prefix
        // plus that name; if a name repeats, the later entry replaces the earlier one.
        this.m_jarFile = jarFile;
        // initialize the url
        this.m_szUrl = "jar:" + m_jarFile.toURL().toString() + "!/";
        // open jar file
        JarFile jarFileObject = new JarFile( jarFile );
        try {
            Enumeration enumer = jarFileObject.entries();
            while ( enumer.hasMoreElements() ) {
                JarEntry jarEntry = (JarEntry) enumer.nextElement();
                URL resourceURL = new URL( this.m_szUrl + jarEntry.getName() );
                // put to resource container
                this.m_mapJarContents.put( jarEntry.getName(), resourceURL );
            }
        }
        finally {
            if ( jarFileObject != null ) {
                try {
                    jarFileObject.close();
                    jarFileObject = null;
                }
                catch ( IOException ioe ) {
                }
            }
        }

    }
    
    /**
     * Example: a deflated file "a/b.txt" with size 120 and compressed size 80 gives "file:
     * deflated a/b.txt\t/size:120/compressed:80". Any method other than STORED is labelled
     * "deflated", and getSize returns -1 when the size is unknown.
     */
    public String getJarEntryDescription(JarEntry jarEntry)
    {
        StringBuffer sb = new StringBuffer();
        if (jarEntry.isDirectory())
        {
            sb.append("dir: ");
        } else {
            sb.append("file: ");
        }
        if (jarEntry.getMethod() == JarEntry.STORED)
        {
            sb.append("stored   ");
        } else {
            sb.append("deflated ");
        }
        
        sb.append(jarEntry.getName());
        sb.append("\t");
        sb.append("/size:"+jarEntry.getSize());
        if (jarEntry.getMethod() == JarEntry.DEFLATED)
        {
            sb.append("/compressed:"+jarEntry.getCompressedSize());
        }
        
        return sb.toString();
    }

    /**
     * The cast fails with ClassCastException for a URL that is not a "jar:" URL.
     */
    public static JarURLConnection getConnection( URL url ) throws IOException {
        // open connection
        JarURLConnection conn = (JarURLConnection) url.openConnection();
        // Without caching, the connection gets its own JarFile rather than the shared cached one,
        // so close() can shut it without affecting other users.
        conn.setUseCaches( false );

        return conn;
    }

    /**
     * Does nothing for null and swallows any failure, so it can be called from finally blocks.
     */
    public static void close( JarURLConnection conn ) {
        if ( conn == null )
            return;
        try {
            conn.getJarFile().close();
        }
        catch ( Exception ex ) {
        }
    }

    public File getFile() {
        return m_jarFile;
    }

    /**
     * Parses the bytes with Properties.load(InputStream), that is as ISO-8859-1 text with escapes;
     * a null buffer throws NullPointerException when the stream is built.
     */
    public static Properties loadProperties(byte[] abyBuffer) throws IOException
    {
        Properties props = new Properties();
        BufferedInputStream fis = null;
        try {
            fis = new BufferedInputStream(new ByteArrayInputStream(abyBuffer));
            props.load(fis);
        }  finally
        {
            if (fis!=null)
            {
                try
                {
                    fis.close();
                } catch (Exception e){}
            }
        }
        
        return props;
    }
}
