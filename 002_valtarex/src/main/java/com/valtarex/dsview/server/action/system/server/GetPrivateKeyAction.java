package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.lib.util.StringUtilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class implements the code to return the PrivateKey
 */
public class GetPrivateKeyAction
    extends Action
{
    /**
     * Writes the Base64 encoded private key of this server to the response.
     * @param mapping ActionMapping object
     * @param form ActionForm object
     * @param request Request for the action
     * @param response Response for the action, the key is written to it
     * @return null, the response is written directly
     */
    public final ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
    	try
    	{
    		String szPK = StringUtilities.encodeAsBase64( DSViewServer.getThisServer().getCertificate().getPrivateKey().getEncoded() );
    	
    		response.getWriter().write( szPK );
    	}
    	catch (Exception sqle)
    	{
    	    //unable to retrieve Private key
    	}    	
        return null;
    }
    
}
