package com.valtarex.dsview.server.service.viewer;

import com.valtarex.dsview.client.viewer.ViewerConstants;

import java.net.InetAddress;

import org.w3c.dom.Element;

/** 
 * Standard interface for ViewerCmd. A ViewerCmd is a serial or video session 
 * command that is executed via the viewer-interface.
 */
public interface ViewerCmd extends ViewerConstants
{
    /** 
     * the execute method 
     * @param remoteAddr remote receiver address 
     * @param request request xml
     * @param response response xml
     */
    public void execute(InetAddress remoteAddr, Element request, Element response);
}
