/*
 * Handles a viewer-interface XML request by running each child command in turn and collecting
 * their replies in one viewer-interface reply document. rpcRequest checks the user and the root
 * tag, strips "-request" from each child tag, creates a matching "-reply" element and hands both
 * to executeRequest. executeRequest turns the command name into a class name in this package,
 * creates that ViewerCmd and runs it. Any command that leaves no status in its reply is marked
 * with status 1.
 */
package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.client.viewer.ViewerConstants;
import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.common.xmlrpc.XmlRpcServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The viewer-interface xml rpc.
 * This class process a request of the viewer-interface xml.
 */
public class ViewerXmlRpcServer implements XmlRpcServer, ViewerConstants
{
    /** processes a viewer-interface xml request */
    public Document rpcRequest(InetAddress remoteAddr, Object remoteUser, Document request)
    {
        final User user = (User)remoteUser;
        if(user == null)
        {
            // Without a user no reply document is produced at all.
            return null;
        }
        
        Element rootRequestElement = request.getDocumentElement();
        if(!rootRequestElement.getTagName().equals("viewer-interface"))
        {
            return null;
        }
        
        if(Trace.isTraceEnabled())
        {
            Trace.logInfo("ViewerXmlRpcServer:rpcRequest", "Request: " + rootRequestElement);
        }
        
        // create the viewer-interface reply
        Element rootResponseElement = XmlHelper.createDocument("viewer-interface").getDocumentElement();
        
        NodeList children = rootRequestElement.getChildNodes();
        for(int x = 0; x < children.getLength(); x++)
        {
            Node node = children.item(x);
            // Text, comments and other non-element nodes between commands are skipped.
            if(node instanceof Element)
            {
                String szCmd = ((Element)node).getTagName();
                // One badly named child discards the whole reply, even though the commands before
                // it have already run.
                if(!szCmd.endsWith("-request"))
                    return null;
                
                // Example: "set-prefs-request" becomes "set-prefs", and its reply element is
                // "set-prefs-reply".
                szCmd = szCmd.substring(0, szCmd.length() - "-request".length());
                
                // create the service response
                Element responseElement = XmlHelper.createChildElement(rootResponseElement, szCmd + "-reply");
                
                // execute the command
                executeRequest(szCmd, user, remoteAddr, (Element)node, responseElement);
                
                // report failure if the command set no status
                if(XmlHelper.getChildValue(responseElement, "status") == null)
                    XmlHelper.createChildValue(responseElement, "status", "1");
            }
        }
        
        if(Trace.isTraceEnabled())
        {
            Trace.logInfo("ViewerXmlRpcServer:rpcRequest", "Response: " + rootResponseElement);
        }

        // The reply element was created as the root of its own new document, so that document is
        // what is returned.
        return rootResponseElement.getOwnerDocument();
    }
    
    /** delegates to the commands in this package to parse the viewer-interface xml request */
    private void executeRequest(String szCmd, User user, InetAddress remoteAddr, Element request, Element response)
    {
        // format the class name to the command
        for(int nIdx = szCmd.indexOf('-'); nIdx != -1; nIdx = szCmd.indexOf('-'))
        {
            // Each dash is removed and the letter after it upper-cased, then the first letter is
            // upper-cased; example: "set-global-prefs" becomes "setGlobalPrefs" and then
            // "SetGlobalPrefs", so the class looked up is SetGlobalPrefsCmd in this package.
            szCmd = szCmd.substring(0, nIdx) + szCmd.substring(nIdx+1, nIdx+2).toUpperCase() + szCmd.substring(nIdx+2);
        }
        szCmd = szCmd.substring(0, 1).toUpperCase() + szCmd.substring(1);
        
        try
        {
            Class clazz = Class.forName(getClass().getPackage().getName() + "." + szCmd + "Cmd");
            // StartSessionCmd is obtained from the injection service, and every other command is
            // built by its no-argument constructor through newInstance.
            if (clazz.getName().equals(StartSessionCmd.class.getName()))
            {
                ((ViewerCmd)GlobalInjectService.getService(clazz)).execute(
                        remoteAddr, request, response);
            }
            else 
            {
                ((ViewerCmd)clazz.newInstance()).execute(
                        remoteAddr, request, response);
            }
        }
        catch(ClassNotFoundException cnfe)
        {
            // Unknown commands and ones that cannot be created are only logged, and the caller
            // then adds status 1 to their reply.
            Trace.logError("ViewerXmlRpcServer:executeRequest", "No Such Class Exception?", cnfe);
        }
        catch(InstantiationException ie)
        {
            Trace.logError("ViewerXmlRpcServer:executeRequest", "Instantiation Exception?", ie);
        }
        catch(IllegalAccessException iae)
        {
            Trace.logError("ViewerXmlRpcServer:executeRequest", "Illegal Access Exception?", iae);
        }
    }
}
