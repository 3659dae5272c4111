package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;

import java.io.IOException;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import sun.security.pkcs10.PKCS10;

/**
 * This class implements the code to return the csr.
 */
public class GetCsrAction
    extends Action
{
    /**
     * Writes a certificate signing request for this server to the response.
     * @param mapping ActionMapping object
     * @param form ActionForm object
     * @param request Request for the action
     * @param response Response for the action, the CSR is written to it
     * @exception IOException
     * @return null when the CSR was written, otherwise the error forward
     */
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException
    {
        ActionErrors ae = new ActionErrors();
        
        try
        {
            // Check rights
            User user = User.getThreadUser();
            if (!user.getDomainRights().hasRight(0) || 
                !user.isTopLevelDomainMember())
            {
                Trace.logInfo("GetCsrAction:execute", "Unauthorized user");
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                saveErrors(request, ae);
                return mapping.findForward("genericError");
            }
            
            
            Trace.logInfo("GetCsrAction:execute", "Creating PKCS10 object using public key of existing certificate");
            
            // We need to find out what the encryption level on the server is
            DSViewServer dsvsThisServer = DSViewServer.getThisServer();
            
            // TODO: Modify this to be safe in the case that an admin changes the encryption level
            // before generating a new csr.
            int sslEncryptSize = 2048;
            Settings set = 
            	(Settings) request.getAttribute("clientsslsettings");
            if(set != null)
            {
            	sslEncryptSize =  Integer.parseInt(set.getProperties().getProperty("sslEncryptSize"));
            }
             
            long serverOid = dsvsThisServer.getOid();
            Certificate certificate = DSViewServer.getThisServer().getCertificateByLength(serverOid, sslEncryptSize);
            X509Certificate x509c = certificate.getX509Certificate();

            PKCS10 pkcs10Request = null;
            
            // Generate the CSR with a reference to the existing public key
            try
            {
            	 pkcs10Request = PKIHelper.generateCSR(x509c, certificate.getPrivateKey());
            }
            catch (IOException ex)
            {
                Trace.logError("GetCsrAction:execute", "IOException creating PKCS10 request", ex);
                throw new GeneralSecurityException(ex.getMessage());
            }
            
            // Prepare download response
            Trace.logInfo("GetCsrAction:execute", "Setting Content Type and Header in response");
            String szFileName = dsvsThisServer.getName() + ".p10";
            response.setContentType("application/pkcs10");
            response.setHeader("content-disposition", "attachment;filename="+szFileName);
            
            // Write output
            Trace.logInfo("GetCsrAction:execute", "Writing CSR to OutputStream of response");
            ServletOutputStream sos = response.getOutputStream();
            PrintStream ps = new PrintStream(sos);
            pkcs10Request.print(ps);
            ps.flush();
            ps.close();
        }
        catch (SQLException ex)
        {
            Trace.logError("GetCsrAction:execute", "Failed: Database error", ex);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (GeneralSecurityException ex)
        {
            Trace.logError("GetCsrAction:execute", "Security exception", ex);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.certificate.csrError"));
        }

        // Check for errors
        if( ae.size() != 0 )
        {
            saveErrors(request, ae);
            return mapping.findForward("genericError");
        }
        
        // Do not return a forward because the response has already been written
        return null;
    }
}
