package com.valtarex.dsview.common.xmlrpc;

import java.net.InetAddress;

import org.w3c.dom.Document;

public interface XmlRpcServer
{
  /**
   * Handles an XML-RPC request document.
   * session - Object that represents a session, or null.
   */
  public Document rpcRequest(InetAddress iaClient, Object session, Document document);
}
