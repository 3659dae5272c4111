/*
 * Serves XML-over-HTTP calls. doGet hands off to doPost, which parses the request body into a DOM
 * document and checks that a user is bound to the current thread. It then turns the last URL path
 * segment into a class name and reflectively calls that class's static request(Element) with the
 * body's root element. The returned element is written as UTF-8 XML behind an XML declaration. The
 * handled failures go through sendError, which builds an error element with createXmlError and
 * writes it the same way, so the client gets an XML error body, not an HTTP error status.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ResourceBundle;

import javax.security.auth.login.CredentialException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Routes each request to a static request(Element) method on a class under
 * com.valtarex.dsview.server.xmlhttp, named by the last URL path segment, and always answers with
 * an XML document.
 */
public class XmlHttpServlet extends HttpServlet
{
 /**
  * Codes written into the error's code child: 1 when there is no thread user or the handler throws
  * CredentialException; 2 when the URL cannot be mapped, or the handler cannot be found, accessed
  * or fails in another way; 3 for other exceptions during dispatch.
  */
 public static final int ERROR_UNAUTHORIZED = 1;
 public static final int ERROR_INVALID_REQUEST = 2;
 public static final int ERROR_PROCESSING = 3;
 
// XmlHttpServlet.TRACE_XML_HTTP_MESSAGES is configured from a system property, and defaults to false.
 private static final boolean TRACE_XML_HTTP_MESSAGES = Boolean.parseBoolean(System.getProperty("TRACE_XML_HTTP_MESSAGES", "false"));
 
 /**
  * GET is handled exactly like POST, so a handler can be reached with no body and then receives
  * the root of the empty placeholder document.
  */
 protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,IOException
 {
  Trace.logInfo("XmlHttpServlet:doGet","Entry. Calling doPost");
  doPost(req,resp);
 }
 protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,IOException
 {
  Trace.logInfo("XmlHttpServlet:doPost","Entry.");
  Trace.logInfo("XmlHttpServlet:doPost","Remote Addr=" + req.getRemoteAddr());
  Trace.logInfo("XmlHttpServlet:doPost","Request Scheme=" + req.getScheme());
  Trace.logInfo("XmlHttpServlet:doPost","Request URL=" + req.getRequestURL());
  // Expires: 0 marks the response as already stale, so caches should not reuse it for a later
  // call.
  resp.setHeader("Expires", "0");
  ResourceBundle rb = DSViewI18n.getResourceBundle();
  DSViewI18n.getLocale();  
  Document doc;
  Trace.logInfo("XmlHttpServlet:doPost","Parse Request Body (if any)");
  try
  {
   // With tracing on, the body is read fully into a string so it can be logged before parsing. The
   // request reader can be consumed only once, so the parse runs over a new StringReader on the
   // saved text. readLine strips line terminators and each line is re-joined with \n.
   if (TRACE_XML_HTTP_MESSAGES)
   {
    BufferedReader reader = req.getReader();
    String szLine = null;
    StringBuffer sbInput = new StringBuffer();
    while ((szLine = reader.readLine()) != null)
    {
     sbInput.append(szLine + "\n");
    }
    String szInput = sbInput.toString();
    Trace.logInfo("XmlHttpServlet:doPost","Raw Input Request: " + szInput);
    StringReader sr = new StringReader(szInput);
    BufferedReader br = new BufferedReader(sr);
    doc = XmlHelper.readDocument(new BufferedReader(new StringReader(szInput)));
   }
   else
   {
    doc = XmlHelper.readDocument(req.getReader());
   }
   Trace.logInfo("XmlHttpServlet:doPost","HTTP Body parsed as valid XML");
  }
  catch(Exception e)
  {
   // A missing or malformed body is not an error here: the request goes on with a document whose
   // root element is named empty, so handlers must accept that root.
   Trace.logInfo("XmlHttpServlet:doPost","Either No Body Given or unable to parse");
   Trace.logInfo("XmlHttpServlet:doPost","Error Message was "  + e.getMessage());
   Trace.logInfo("XmlHttpServlet:doPost","Creating Empty Document for arguments");
   doc = XmlHelper.createDocument("empty");
  }
  // The thread user is set by code outside this class. Without one, no handler is resolved and the
  // else branch answers with ERROR_UNAUTHORIZED.
  User user = User.getThreadUser();
  if (user != null)
  {
   Trace.logInfo("XmlHttpServlet:doPost","User=" + user.getName()); 
   String szURL = req.getRequestURL().toString();
   Trace.logInfo("XmlHttpServlet:doPost","Look for final Slash in URL");
   // getRequestURL excludes the query string, so the text after the last slash is the handler
   // name. For example, .../unit.Foo?x=1 yields unit.Foo.
   int nLastSlash = szURL.lastIndexOf('/');
   if (nLastSlash == -1) // could not find last slash
   {
    Trace.logError("XmlHttpServlet:doPost","COULD NOT FIND LAST SLASH");    
    sendError(resp,ERROR_INVALID_REQUEST,rb.getString("errors.xmlhttp.invalid.request.msg"),rb.getString("errors.xmlhttp.invalid.request.details"));
    return;
   }
   Trace.logInfo("XmlHttpServlet:doPost","Last Slash is at index "  + nLastSlash);
   String szEnd = szURL.substring(nLastSlash + 1);
   Trace.logInfo("XmlHttpServlet:doPost","End=" + szEnd);
   
   String szClass = "";
   String szFullClassName;
   
   // A dotted last segment becomes a subpackage plus class, e.g. "unit.Foo" maps to
   // com.valtarex.dsview.server.xmlhttp.unit.Foo, and szClass becomes "Foo"; an undotted one maps
   // directly into the base package and leaves szClass empty.
   int nLastDot = szEnd.lastIndexOf('.');
   if (nLastDot == -1)
   {
    // A URL ending in a slash leaves szEnd empty, so the name ends in a dot, Class.forName fails
    // and the request is reported as invalid.
    szFullClassName = "com.valtarex.dsview.server.xmlhttp." + szEnd;
   }
   else
   {
    szClass = szEnd.substring(nLastDot + 1);
    String szScope = szEnd.substring(0,nLastDot);
    szFullClassName = "com.valtarex.dsview.server.xmlhttp." + szScope + "." + szClass;
   }
   
   Trace.logInfo("XmlHttpServlet:doPost","Full Class Name=" + szFullClassName); 
   try
   {
    Trace.logInfo("XmlHttpServlet:doPost","Finding class " + szFullClassName);
    Class clazz = Class.forName(szFullClassName);
    Class[] parameterTypes = {Element.class};
    // getMethod finds only public methods, so the handler must declare a public request taking
    // exactly one Element. invoke is given a null target, so an instance method would throw
    // NullPointerException and fall to the generic catch as ERROR_PROCESSING.
    Method methodRequest = clazz.getMethod("request",parameterTypes);

    Element eRequest = doc.getDocumentElement();
    if (TRACE_XML_HTTP_MESSAGES)
    {
     Writer writer = new StringWriter();
     XmlHelper.writeElement(eRequest,writer);
     Trace.logInfo("XmlHttpServlet:doPost REQUEST",writer.toString());
    }     
    Trace.logInfo("XmlHttpServlet:doPost","Calling request method for class");    
    // Exceptions thrown inside the handler arrive wrapped in InvocationTargetException. A return
    // value that is not an Element fails the cast and is reported as ERROR_PROCESSING.
    Element eResponse = (Element)methodRequest.invoke(null,eRequest);
    Trace.logInfo("XmlHttpServlet:doPost","Request method completed");    
    if (TRACE_XML_HTTP_MESSAGES)
    {
     Writer writer = new StringWriter();
     XmlHelper.writeElement(eResponse,writer);
     Trace.logInfo("XmlHttpServlet:doPost RESPONSE",writer.toString());
    }
    // szClass is non-empty only for dotted names, so text/xml is set only for a class part of
    // UnitMksSettings; other responses get no content type here.
    if (szClass.equals("UnitMksSettings"))
    {
     resp.setContentType("text/xml");
    }
    Trace.logInfo("XmlHttpServlet:doPost","Writing to response stream");
    // The bytes are encoded as UTF-8 to match the declaration written first. The writer is flushed
    // but not closed, so the servlet stream stays with the container.
    Writer writer = new BufferedWriter(new OutputStreamWriter(resp.getOutputStream(),Charset.forName("UTF-8")));
    writer.write("<?xml version='1.0' encoding='utf-8'?>");
    XmlHelper.writeElement(eResponse,writer);
    Trace.logInfo("XmlHttpServlet:doPost","Flushing writer");
    writer.flush();    
    Trace.logInfo("XmlHttpServlet:doPost","Returning");
    return;
   }
   catch(ClassNotFoundException cnfe)
   {
    Trace.logError("XmlHttpServlet:doPost","COULD NOT FIND CLASS " + cnfe.getMessage());
    sendError(resp,ERROR_INVALID_REQUEST,rb.getString("errors.xmlhttp.invalid.request.msg"),rb.getString("errors.xmlhttp.invalid.request.details"));
    return;
   }
   catch(NoSuchMethodException nsme)
   {
    Trace.logError("XmlHttpServlet:doPost","COULD NOT FIND REQUEST METHOD " + nsme.getMessage());
    sendError(resp,ERROR_INVALID_REQUEST,rb.getString("errors.xmlhttp.invalid.request.msg"),rb.getString("errors.xmlhttp.invalid.request.details"));
    return;
   }
   catch(InvocationTargetException ite)
   {
    Trace.logError("XmlHttpServlet:doPost","ERROR INVOKING METHOD " + ite.getMessage());
    Trace.logError("XmlHttpServlet:doPost","ERROR INVOKING METHOD (TARGET EXCEPTION)",ite.getTargetException());
    try
    {
     // Rethrowing the wrapped cause lets the catch clauses tell a credential failure apart from
     // every other handler failure.
     throw ite.getTargetException();
    }
    catch(CredentialException ce)
    {
     Trace.logError("XmlHttpServlet:doPost","UNAUTHORIZED " + ce.getMessage());
     sendError(resp,ERROR_UNAUTHORIZED,rb.getString("errors.xmlhttp.auth.failure.msg"),rb.getString("errors.xmlhttp.auth.failure.details"));
    }
    catch(Throwable t)
    {
     // Any other throwable from the handler, Errors included, is reported as an invalid request,
     // not as ERROR_PROCESSING.
     sendError(resp,ERROR_INVALID_REQUEST,rb.getString("errors.xmlhttp.invalid.request.msg"),rb.getString("errors.xmlhttp.invalid.request.details"));
    }
    return;
   }
   catch(IllegalAccessException iae)
   {
    Trace.logError("XmlHttpServlet:doPost","ERROR INVOKING METHOD " + iae.getMessage());
    sendError(resp,ERROR_INVALID_REQUEST,rb.getString("errors.xmlhttp.invalid.request.msg"),rb.getString("errors.xmlhttp.invalid.request.details"));    
    return;
   }
   catch(Exception e)
   {
    // Reached by failures that are not reflective lookup or access errors, such as a bad return
    // type or a failed write, and answered with ERROR_PROCESSING.
    Trace.logError("XmlHttpServlet:doPost","ERROR PROCESISNG REQUEST " + e.getMessage());
    sendError(resp,ERROR_PROCESSING,rb.getString("errors.xmlhttp.error.processing.msg"),rb.getString("errors.xmlhttp.error.processing.details"));    
    return;
   }
  }
  else
  {   
   // With no thread user, the answer is an auth-failure body and the handler is never looked up.
   sendError(resp,ERROR_UNAUTHORIZED,rb.getString("errors.xmlhttp.auth.failure.msg"),rb.getString("errors.xmlhttp.auth.failure.details"));    
  }
 }
 /**
  * Uses the same UTF-8 declaration and writer setup as a successful reply and sets no HTTP status.
  * An IOException from the output stream propagates to doPost's caller.
  */
 protected void sendError(HttpServletResponse resp,int nErrorCode,String szMsg,String szDetails) throws IOException
 {
  Trace.logError("XmlHttpServlet:sendError","CODE="+nErrorCode + "MESSAGE=" +szMsg.toUpperCase());    
  Element errorElement = createXmlError(nErrorCode,szMsg,szDetails);
  Trace.logInfo("XmlHttpServlet:doPost","Writing to response stream");
  Writer writer = new BufferedWriter(new OutputStreamWriter(resp.getOutputStream(),Charset.forName("UTF-8")));
  writer.write("<?xml version='1.0' encoding='utf-8'?>");
  XmlHelper.writeElement(errorElement,writer);
  Trace.logInfo("XmlHttpServlet:doPost","Flushing writer");
  writer.flush();
  Trace.logInfo("XmlHttpServlet:doPost","Returning");
 }
 /**
  * Builds root, then error, then code, message and optional details. Details are left out when
  * szDetails is null; for example, code 2 becomes the text 2. Message and details pass through
  * escapeText first. szMsg must not be null, because it is upper-cased for the log.
  */
 public static Element createXmlError(int nErrorCode,String szMsg,String szDetails) throws IOException
 {
  Trace.logError("XmlHttpServlet:createXmlError","CODE="+nErrorCode + "MESSAGE=" +szMsg.toUpperCase());    
  
  Document doc = XmlHelper.createDocument("root");
  Element elementRoot = doc.getDocumentElement();
  Element elementError = XmlHelper.createChildElement(elementRoot,"error");
  XmlHelper.createChildValue(elementError,"code",String.valueOf(nErrorCode));
  XmlHelper.createChildValue(elementError,"message",XmlHelper.escapeText(szMsg));
  if (szDetails != null)
  {
   XmlHelper.createChildValue(elementError,"details",XmlHelper.escapeText(szDetails));
  }
  return(doc.getDocumentElement());
 }
}
