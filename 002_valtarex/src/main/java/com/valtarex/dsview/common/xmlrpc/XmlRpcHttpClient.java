/*
 * Sends an XML-RPC request document over HTTP and returns the parsed response document. The
 * constructor runs once per client and clears the JVM-wide default cookie handler. transport sets
 * up the connection, posts the document as UTF-8, and checks the response Content-Type. It then
 * reads the whole body into memory, parses it, and always closes the stream and disconnects. Parse
 * failures come back as IOException, so callers handle only one exception type.
 */
package com.valtarex.dsview.common.xmlrpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML-RPC client that transports requests over HTTP.
 */
public class XmlRpcHttpClient extends XmlRpcClient
{
    /**
     * Label sent as the request Content-Type; its UTF-8 charset matches the writer used in
     * transport.
     */
    private static final String XMLRPC_REQUEST = "text/vnd.valtarex-xml-rpc-request;charset=utf-8";
    /**
     * The response Content-Type must equal this exactly, ignoring case and including the charset
     * parameter, or transport fails.
     */
    private static final String XMLRPC_RESPONSE = "text/vnd.valtarex-xml-rpc-response;charset=utf-8";
    
    /**
     * Constructor.  See XmlRpcClient.
     */
    protected XmlRpcHttpClient(URL urlServer)
    {
      super(urlServer);
      
      // Sets the default CookieHandler to null, looked up via reflection.
      try 
      {
        // The lookup and call are reflective, so any failure only prints a stack trace and the
        // client is still built. The cleared handler is process-wide and affects every
        // URLConnection in the JVM.
        Class clazz = Class.forName("java.net.CookieHandler");
        Method meth = clazz.getMethod("setDefault", new Class[]{clazz});
        meth.invoke(null, new Object[]{null});
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    /** 
     * Implementation - see parent class.
     */
    @Override
    protected Document transport(URLConnection urlc, Document document)
           throws IOException
    {
      // The caller must pass an HTTP or HTTPS connection; any other URLConnection throws
      // ClassCastException here.
      HttpURLConnection hurlc = (HttpURLConnection) urlc;
          
      hurlc.setDoOutput(true);
      hurlc.setDoInput(true);
      hurlc.setAllowUserInteraction(true);
      // Zero means no If-Modified-Since header is sent, so the server always returns a full
      // response.
      hurlc.setIfModifiedSince(0);
      // This is a static setting and applies to every HttpURLConnection created afterwards.
      // Redirect responses come back as they are.
      HttpURLConnection.setFollowRedirects(false);
      hurlc.setUseCaches(false);
      hurlc.setRequestMethod("POST");
      hurlc.setRequestProperty("Content-Type", XMLRPC_REQUEST);
        
      // Every request property must be set before this call; changing one after connecting throws
      // IllegalStateException.
      hurlc.connect();
    
      /* Write the request */
      OutputStream outputStream = hurlc.getOutputStream();
      // Encodes as UTF-8 to match the charset declared in XMLRPC_REQUEST.
      Writer writer = new OutputStreamWriter(outputStream, "utf-8");
      XmlHelper.writeDocument(document, writer);
      outputStream.close();
    
      /* Read the response */
      String szContentType = hurlc.getHeaderField("Content-Type");
      // Reading a header blocks until the response arrives. A missing header also fails, and the
      // message then starts with "null".
      if (szContentType == null || !szContentType.equalsIgnoreCase(XMLRPC_RESPONSE))
        throw new IOException(szContentType + " is not a valid XML-RPC Content Type");
    
      // Throws IOException when the server answers with an HTTP error status.
      InputStream is = hurlc.getInputStream();
      try
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] abyBuf = new byte[1024];
        // read returns -1 at end of stream; each pass copies only the x bytes actually read.
        for(int x = is.read(abyBuf); x != -1; x = is.read(abyBuf))
          baos.write(abyBuf, 0, x);
        
        // The buffer variable is reused to hold the complete response body.
        abyBuf = baos.toByteArray();
        
        // Decodes as UTF-8, the charset required by XMLRPC_RESPONSE.
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(abyBuf), "utf-8");
        return XmlHelper.readDocument(isr);
      }
      catch (SAXException saxe)
      {
        // The parse error text is kept in the message, but the SAXException is not chained as a
        // cause.
        throw new IOException(" SAX Exception " + saxe);
      }
      finally
      {   
        /* Properly close the streams and connection */
        try { is.close(); } catch(Exception e) { }
        // Errors while closing or disconnecting are swallowed so they cannot hide the returned
        // document or an earlier exception.
        try { hurlc.disconnect(); } catch(Exception e) { }

      }
    }
}
