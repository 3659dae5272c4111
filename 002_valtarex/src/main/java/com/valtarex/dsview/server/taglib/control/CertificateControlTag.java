/*
 * Renders a certificate fragment from a certificate expression and an optional collection of
 * errors. The certificate may evaluate to an X509Certificate, a model Certificate, or a Base64
 * string of an encoded certificate; the first and last are set into a Certificate obtained from
 * GlobalInjectService. The errors expression must yield a Collection or null, and an empty
 * collection is treated as null. Both values are published as the "cert" and "certErrors" request
 * attributes during the include, and the earlier values are restored afterward.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class CertificateControlTag extends AbstractControlTag
{
    private String m_szCert;
    private String m_szErrors;

    public void setCertificate(String szCert)
    {
        m_szCert = szCert;
    }

    public void setErrors(String szErrors)
    {
        m_szErrors = szErrors;
    }

    @Override
    public int doEndTag() throws JspException
    {
        // Each accepted type has its own branch; any other result, including null, ends in the
        // final JspException.
        Object oCert = ELEvaluator.evaluate(m_szCert, this.pageContext);
        Certificate cert;

        if(oCert instanceof X509Certificate)
        {
            cert = GlobalInjectService.getService(Certificate.class);
            cert.setX509Certificate((X509Certificate)oCert);
        }
        else if(oCert instanceof Certificate)
        {
            cert = (Certificate)oCert;
        }
        else if(oCert instanceof String)
        {
            String szEncodeBase64Cert = (String)oCert;
            X509Certificate x509Cert = getX509Certificate(szEncodeBase64Cert);

            // A string that can't be decoded or parsed ends here, because getX509Certificate
            // returns null instead of the cause.
            if(x509Cert == null)
                throw new JspException(m_szCert +
                    " did not evaluate to an X509Certificate object");

            cert = GlobalInjectService.getService(Certificate.class);
            cert.setX509Certificate(x509Cert);
        }
        else
            throw new JspException(m_szCert +
                " did not evaluate to a Certificate or X509Certificate object");

        Object oErrors = ELEvaluator.evaluate(m_szErrors, this.pageContext);

        // A null result skips both checks and leaves the errors absent.
        if(oErrors != null)
        {
            if(!(oErrors instanceof Collection))
                throw new JspException(m_szErrors +
                    " did not evaluate to a Collection object");

            // An empty collection becomes null, so certErrors is removed rather than set and the
            // fragment sees the same state as having no errors.
            if(((Collection)oErrors).size() == 0)
                oErrors = null;
        }

        // Both values are read before either attribute changes, so the finally block can restore
        // the outer state exactly.
        Object previousCert = pageContext.getAttribute("cert",
            PageContext.REQUEST_SCOPE);
        Object previousCertErrors = pageContext.getAttribute("certErrors",
            PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("cert", cert, PageContext.REQUEST_SCOPE);

        // The attribute is removed, not left alone, so the fragment never sees errors from an
        // enclosing certificate tag.
        if(oErrors == null)
            pageContext.removeAttribute("certErrors", PageContext.REQUEST_SCOPE);
        else
            pageContext.setAttribute("certErrors", oErrors,
                PageContext.REQUEST_SCOPE);

        try
        {
            inlineInclude("taglib.control.certificate");
        }
        catch(Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if(previousCert == null)
                pageContext.removeAttribute("cert", PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("cert", previousCert,
                    PageContext.REQUEST_SCOPE);

            if(previousCertErrors == null)
                pageContext.removeAttribute("certErrors",
                    PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("certErrors", previousCertErrors,
                    PageContext.REQUEST_SCOPE);
        }

        return EVAL_PAGE;
    }
    
    /**
     * Decodes the Base64 text with StringUtilities and parses the bytes with the standard X.509
     * CertificateFactory. Any exception from decoding, parsing or the cast returns null.
     */
    private X509Certificate getX509Certificate(String szEncodeBase64Cert)
    {
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            byte[] abyDecodeBase64Cert = StringUtilities.decodeBase64(szEncodeBase64Cert);
            ByteArrayInputStream bais = new ByteArrayInputStream(abyDecodeBase64Cert);

            X509Certificate x509Cert = (X509Certificate)cf.generateCertificate(bais);

            return x509Cert;
        }
        catch(Exception ex)
        {
            return null;
        }    
    }
}
