package com.valtarex.dsview.server.servlet.tests;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// To add a new test you do the following:
// - Name the new test's java file as XXXXXTest.java e.g. MessageTest.java
// - Create a constructor that takes a single reference to TestServlet as a parameter.
//      e.g. MessageTest(TestServlet testServlet) { ...
// - Add a recognition of its name to the if/else block in the performTest function.

public class TestServlet extends HttpServlet {
	/**
	 * Resolved through the web application's real path, so it lies at the root of the deployed
	 * application.
	 */
	static final String PROPERTY_FILE = "/test-servlet.properties";
	static final String NAME_PARAM = "name";
	static final String HTML_HEAD = "<html><body><h2>DSView 3 Test Servlet</h2><p>";
	static final String HTML_FOOT = "<p><br><big><b>==Test Complete==</b></big></body></html>";
	final static String START_WARN = "<font color=\"red\">";
	final static String END_WARN = "</font>";

	private ServletContext m_context = null;
    private Properties m_properties = new Properties();
	private PrintWriter m_out = null;
	private HttpServletRequest m_request = null;

	/**
	 * The writer and request are stored in fields for the test classes to use, so concurrent
	 * requests to this servlet overwrite each other's state.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		m_out = resp.getWriter();
		m_request = req;
		m_context = getServletContext();
		String testName= req.getParameter(NAME_PARAM);
		
		m_out.println(HTML_HEAD);
		
        // Properties are cleared and reloaded on every request, so edits to the file take effect
        // without a restart.
        loadProperties();
        try {
			performTest(testName);
		} catch (Exception ex) {
			println("Exception thrown. ");
			ex.printStackTrace(m_out);
		}
		
        m_out.println(HTML_FOOT);
		m_out.close();
	}

	private void loadProperties() {
        m_properties.clear();
        // getRealPath can return null when the application is not unpacked, in which case no
        // config file is reported.
        String configFileName = context().getRealPath(PROPERTY_FILE);
        File configFile = (configFileName == null) ? null : new File(configFileName);
        println("Config file name: " + configFileName);

        if ((configFile == null) || ! configFile.exists()) {
        	println("No config file present. ");
        	return;
        }
        
        FileReader reader = null;
        try {
            reader = new FileReader(configFile);
			m_properties.load(reader);
        } catch(Exception ex) {
        	println("Error opening config file.");
        	ex.printStackTrace(m_out);
        } finally {
            if (reader != null) {
            	try {
            		reader.close();
            	} catch(Exception ex) {
            		// Ignore
            	}
            }
        }
        println("Properties:");
        // Values are echoed into the HTML unescaped, so the properties file must not contain
        // markup that should show literally.
        for(Enumeration keys = m_properties.keys();  keys.hasMoreElements();  ) {
        	Object key = keys.nextElement();
        	Object value = m_properties.get(key);
        	println("&nbsp;&nbsp;" + key + "=" + value);
        }
        println("");
	}
	
	// Perform the named test.
	private void performTest(String testName) throws Exception {
		
		if ((testName == null) || (testName.equals(""))) {
			println("<font color=\"red\">You must supply a testname in the URL: ?name=display|message</font>");
			return;
		}
		println("<b><u>Test: " + escapeHtml(testName) + "</u></b><br>");
		
		// New tests must be added to this chain; the class name alone does not register a test.
		if (testName.equals("display")) {
			new DisplayTest(this);
		}
		else if (testName.equals("message")) {
			new MessageTest(this);
		}
		else {
			println("<font color=\"red\">no such test as: " + escapeHtml(testName) + "</font>");
		}
	}

	// Escape request text before echoing it into the HTML page.
	private static String escapeHtml(String text) {
		// Escapes the five HTML-significant characters, e.g. a<b becomes a&lt;b; a null input
		// returns null.
		if (text == null) {
			return(null);
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0;  i < text.length();  i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return(sb.toString());
	}
	
	/**
	 * Every line ends with a <br> because the page is HTML, not plain text.
	 */
	public void println(String msg) {    out().println(msg + "<br>");   }
	public ServletContext context() {    return(m_context);   }
	public PrintWriter out() {    return(m_out);   }
	public HttpServletRequest request() {    return(m_request);   }
	public Properties properties() {    return(m_properties);   }
}
