/*
 * XML-RPC entry point that passes each request document, with the caller's address and user, to
 * the TaskDelegateService singleton and returns its reply.
 */
package com.valtarex.dsview.server.service.delegate;

import com.valtarex.dsview.common.xmlrpc.XmlRpcServer;

import java.net.InetAddress;

import org.w3c.dom.Document;

public class TaskDelegateServer implements XmlRpcServer 
{
    public Document rpcRequest(InetAddress remoteAddr, Object remoteUser, Document request) 
    {
        return TaskDelegateService.getInstance().rpcRequest(remoteAddr, remoteUser, request);
    }
}
