/*
 * Takes a posted XML-RPC document, picks the server that handles it, and writes that server's
 * reply document back as UTF-8. A request whose root element is "viewer-interface" runs as the
 * signed-in thread user. Any other request, including one that could not be parsed, must first
 * identify the calling server. Each failure ends with an HTTP error status and no body.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.common.xmlrpc.XmlRpcServer;
import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.delegate.TaskDelegateServer;
import com.valtarex.dsview.server.service.viewer.ViewerXmlRpcServer;
import com.valtarex.lib.debug.Trace;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The server's XML-RPC entry point (global forward "xml-rpc-action"). A posted request document
 * goes to the XmlRpcServer named by its root element: "viewer-interface" from a viewer, for the
 * signed-in user, and "task-delegate" from another server, identified by
 * DSViewServerAuthentication; the reply document is written back.
 */
public class XmlRpcAction extends Action
{
    /**
     * Names UTF-8 as the charset, which matches the writer used for the reply.
     */
    private static final String XMLRPC_RESPONSE = "text/vnd.valtarex-xml-rpc-response;charset=utf-8";

    /**
     * Created once and shared by every request and thread.
     */
    private static final XmlRpcServer VIEWER_SERVER = new ViewerXmlRpcServer();

    private static final XmlRpcServer TASK_DELEGATE_SERVER = new TaskDelegateServer();

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        Document docRequest = null;
        try
        {
            // The body is read as UTF-8. A parse failure is only logged, and docRequest stays
            // null.
            docRequest = XmlHelper.readDocument(new InputStreamReader(request.getInputStream(), "utf-8"));
        }
        catch (SAXException saxe)
        {
            Trace.logInfo("XmlRpcAction:execute", "No XML-RPC document: " + saxe.getMessage());
        }

        XmlRpcServer server;
        Object remoteUser;
        // The root element's tag alone chooses the server; a null document falls to the
        // task-delegate branch.
        if (docRequest != null && docRequest.getDocumentElement().getTagName().equals("viewer-interface"))
        {
            server = VIEWER_SERVER;
            remoteUser = User.getThreadUser();
        }
        else
        {
            // another server: the same answers as FilterDSViewServerAuthentication
            server = TASK_DELEGATE_SERVER;
            try
            {
                // A null result means the caller could not be identified, and that case is
                // rejected below.
                remoteUser = DSViewServerAuthentication.identifyServer(request);
            }
            catch (FileNotFoundException fnfe)
            {
                // These two exceptions map to distinct statuses, 404 and 505, rather than a
                // generic failure.
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
            catch (UnsupportedEncodingException uee)
            {
                response.sendError(HttpServletResponse.SC_HTTP_VERSION_NOT_SUPPORTED);
                return null;
            }
        }
        // For example, an unparsable body from an unidentified caller gets 401 here, not the 400
        // below.
        if (remoteUser == null)
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return null;
        }

        Document docResponse = null;
        if (docRequest != null)
        {
            // The remote address is passed as an InetAddress built from the request's address
            // string.
            docResponse = server.rpcRequest(InetAddress.getByName(request.getRemoteAddr()), remoteUser, docRequest);
        }
        if (docResponse == null)
        {
            // A missing request document or a null reply from the server both end as 400.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return null;
        }

        response.setContentType(XMLRPC_RESPONSE);
        Writer writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
        XmlHelper.writeDocument(docResponse, writer);
        // Returning null tells Struts that the response is already written, so no forward follows.
        return null;
    }
}
