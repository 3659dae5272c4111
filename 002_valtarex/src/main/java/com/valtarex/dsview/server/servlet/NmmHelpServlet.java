/*
 * Serves a file stored inside a plug-in add-on, but only for request paths that contain "help".
 * The path info is split into a leading id, which NmmFactory resolves to an NmmAddOn, and the
 * rest, which is the resource path inside that add-on's JarResources. The bytes are streamed to
 * the response, and the content type comes from the servlet context's MIME mapping. init must run
 * first, because loadResource reads the stored context.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.util.JarResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NmmHelpServlet extends HttpServlet
{

	/**
	 * Set once in init and used by loadResource for MIME lookups.
	 */
	private ServletContext servletContext = null;
	
    public NmmHelpServlet()
    {
    }

    public void init(ServletConfig cnf) throws ServletException
    {
        super.init(cnf);        
        this.servletContext = cnf.getServletContext();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        OutputStream outs = null;   
        String path = req.getPathInfo();        
        // Matches "help" anywhere in the path, for example "/abc/help/index.html" or
        // "/helpdesk/x"; any other request returns with nothing written.
        if( path == null || path.indexOf("help") < 0)
        {
        	return;
        }
        else
        {
        	loadResource(req, resp);
        }
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        doGet(req, resp);
    }
    
    private void loadResource(HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException
    {
    	OutputStream outs = null;
    	InputStream is = null;
        JarURLConnection conn = null;
        byte buffer[] = null;       

        String path = req.getPathInfo();
        if(path == null)
        {
        	return;
        }
        if(path.length() == 0)
        {
        	return;
        }

        // set content type
        resp.setContentType(servletContext.getMimeType(path));

        // strip of starting slash (/)
        path = path.substring(1);

        try
        {
        	// The stream is obtained before the lookup, so each early return below still closes it
        	// in the finally block, which ends the response with an empty body.
        	outs = resp.getOutputStream();

            NmmAddOn nmm = findNmm( path);
            String srcPath = getFilePath( path);
            if(nmm == null || srcPath == null)
            {
            	return;
            }

            JarResources jarRes = nmm.getJarResources();
            URL resourceURL = jarRes.getUrlOfResource( srcPath);        	
            if(resourceURL == null)
            {
                return;            	
            }
            conn = JarResources.getConnection( resourceURL);
            is = conn.getInputStream();
                                    
            buffer = new byte[ 2048 ];
            // Copies in 2048-byte chunks and flushes after each write, so the client receives data
            // while the copy runs.
            int nRead = is.read( buffer );
            while( nRead != -1 )
            {
            	outs.write( buffer, 0, nRead );
            	outs.flush();
                nRead = is.read( buffer );
            }
        }
        finally
        {
        	try
        	{
        		// Close failures are swallowed so they cannot replace an exception thrown by the
        		// copy; the connection is released through JarResources only when its stream was
        		// opened.
        		if ( outs != null)
        		{
        			try
        			{
        				outs.close();
        			}
        			catch ( IOException ioe)
        			{
        				
        			}
        		}
        		if (is != null)
        		{
        			try
        			{
        				is.close();
        			}
        			catch ( IOException ioe)
        			{
        				
        			}
        			is = null;
        			JarResources.close( conn);
        			conn = null;
        		}
        	}
        	catch(Exception e)
        	{
        		
        	}
        }
    }

    private NmmAddOn findNmm(String path) throws IOException
    {
        String nmmUniqueId = null;
        
        StringTokenizer token = new StringTokenizer( path, "/");
    	// For "abc/help/index.html" the first token, "abc", is used as the add-on's uniqueId.
    	nmmUniqueId = token.nextToken();
    	NmmAddOn nmm = (NmmAddOn)NmmFactory.getNmm("uniqueId", nmmUniqueId);
		return nmm;    	
    }

    private String getFilePath( String path)
    {
    	String filePath = null;
    	
        StringTokenizer token = new StringTokenizer( path, "/");
    	String nmmId = token.nextToken();
    	
        // Drops the id and its slash, so "abc/help/index.html" becomes "help/index.html" through
        // substring(4); for "abchelp", with no slash, the start index 8 is past the end and
        // substring throws StringIndexOutOfBoundsException.
        filePath = path.substring( nmmId.length() + 1);
    	return filePath;
    }
}
