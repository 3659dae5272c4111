/*
 * Builds an absolute URL from a scheme, host, port and path and stores it as a page attribute
 * named by var. Any part not given as an attribute is taken from the current request, and for
 * https a missing port comes from the server's stored settings. A host value may carry a port,
 * including in bracketed IPv6 form, and splitPortFromHost separates the two before the port is
 * chosen.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.net.URI;
import java.net.URISyntaxException;

import javax.el.ValueExpression;
import javax.el.VariableMapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * URLTag
 * Tag to generate a uniform resource locator (URL).
 *
 * Syntax:
 *  <tags:URL var="" path="" />
 */
public class URLTag
    extends TagSupport
{
    private String  m_szVar;
    private String  m_szPath;
    private String  m_szScheme;
    private String  m_szPort;
    private String  m_szHost;

    private boolean pathSpecified;

    enum SchemeType
    {
        http,
        https
    }

    public URLTag()
    {
        super();
        init();
    }

    public int doEndTag() throws JspException
    {
        HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

        String szScheme;
        // Without a scheme attribute the request's scheme is used, with https as the fallback when
        // the request reports none.
        if (isEmpty(m_szScheme))
        {
            szScheme = req.getScheme();
            if (szScheme == null)
                szScheme = SchemeType.https.toString();
        }
        else
        {
            szScheme = ELEvaluator.evaluateString(m_szScheme, super.pageContext);
        }

        String szHost;
        if (isEmpty(m_szHost))
        {
            // The Host header keeps the name and port the client used, which can differ from the
            // server's own name; the server name is the fallback.
            szHost = req.getHeader("Host");
            if (szHost == null)
                szHost = req.getServerName();
        }
        else
        {
            szHost = ELEvaluator.evaluateString(m_szHost, super.pageContext);
        }

        String[] szHostPort = splitPortFromHost(szHost);
        szHost = szHostPort[0];
        String szPort = m_szPort;
        // Port precedence is the port attribute, then a port inside the host value, then a default
        // chosen by scheme.
        if (isEmpty(szPort))
            szPort = szHostPort[1];

        if (isEmpty(szPort))
        {
            // Any scheme other than http or https makes valueOf throw IllegalArgumentException
            // here.
            SchemeType scheme = SchemeType.valueOf(szScheme.toLowerCase());
            if (scheme == SchemeType.https)
            {
                try
                {
                        // For https, the netPort property of this server's settings is used first,
                        // then the server's own port; any failure in the settings lookup becomes a
                        // JspException.
                        Settings serverSettings = Settings.findByOwner(DSViewServer.getThisServer());
                        if (serverSettings != null) {
                            szPort = serverSettings.getProperty("netPort");
                        }
                }
                catch (Exception e)
                {
                    throw new JspException(e);
                }

                if (szPort == null)
                    szPort = String.valueOf(DSViewServer.getThisServer().getPort());
            }
            else
            {
                // For http, the port the request arrived on is used.
                szPort = String.valueOf(req.getServerPort());
            }
        }
        else
        {
            // An explicit or host-supplied port is evaluated as EL, so the port attribute may be
            // an expression.
            szPort = ELEvaluator.evaluateString(szPort, super.pageContext);
        }

        m_szPath = ELEvaluator.evaluateString(m_szPath, pageContext);

        URI uri = null;
        try
        {
            // The multi-argument URI constructor quotes characters that are illegal in a path. A
            // port that is not a number makes Integer.valueOf throw NumberFormatException.
            uri = new URI(szScheme, null, szHost, Integer.valueOf(szPort).intValue(), m_szPath, null, null);
        }
        catch (URISyntaxException e)
        {
            throw new JspException(e);
        }

        Object result = null;
        if (uri != null)
        {
            result = uri.toString();
        }
        else if (pathSpecified == true)
        {
            result = null;
        }

        if (m_szVar != null)
        {
            if (result != null)
            {
                if (result instanceof ValueExpression)
                {
                    VariableMapper vm = pageContext.getELContext().getVariableMapper();

                    if (vm != null)
                    {
                        vm.setVariable(m_szVar, (ValueExpression) result);
                    }
                }
                else
                {
                    // The variable mapper entry for var is cleared so that EL lookups of the name
                    // find the page attribute set next.
                    VariableMapper vm = pageContext.getELContext().getVariableMapper();

                    if (vm != null)
                    {
                        vm.setVariable(m_szVar, null);
                    }
                    pageContext.setAttribute(m_szVar, result);
                }
            } else
            {
                pageContext.removeAttribute(m_szVar);
            }
        }
        else
        {
            // var is required; without it the result cannot be stored and the tag fails.
            throw new JspTagException();
        }

        return EVAL_PAGE;
    }

    public void setVar(String szVar)
    {
        this.m_szVar = szVar;
    }

    public void setPath(String szPath)
    {
        this.m_szPath = szPath;
    }

    public void setScheme(String szScheme)
    {
        this.m_szScheme = szScheme;
    }

    public void setPort(String szPort)
    {
        this.m_szPort = szPort;
    }

    public void setHost(String szHost)
    {
        this.m_szHost = szHost;
    }

    public void release()
    {
        super.release();
        init();
    }

    private void init()
    {
        m_szHost = null;
        m_szPort = null;
        m_szScheme = null;
        m_szHost = null;
        m_szPath = null;
        pathSpecified = false;
    }

    private boolean isEmpty(String arg)
    {
        return (arg == null || arg.trim().length() == 0);
    }

    /**
     * Example: [::1]:8080 gives [::1] and 8080, and host:8080 gives host and 8080. An unbracketed
     * fe80::1 is treated as IPv6 without a port, since only ]: marks a port in that form.
     */
    private String[] splitPortFromHost(String host)
    {
        String[] result = new String[2];

        if (containsPort(host))
        {
            if (isIPv6Host(host))
            {
                result[0] = host.substring(0, host.indexOf("]:") + 1);
                result[1] = host.substring(host.indexOf("]:") + 2, host.length());
            }
            else
            {
                result[0] = host.substring(0, host.indexOf(":"));
                result[1] = host.substring(host.indexOf(":") + 1, host.length());
            }
        }
        else
        {
            result[0] = host;
            result[1] = null;
        }
        return result;
    }

    private boolean containsPort(String host)
    {
        if (isIPv6Host(host))
        {
            return host.indexOf("]:") > 0;
        }
        else
        {
            return host.indexOf(":") > 0;
        }
    }

    /**
     * True for a bracketed address, or for any value with at least two colons. [::1]:8080 does not
     * end in ], but it splits into four parts, so it still counts as IPv6.
     */
    private boolean isIPv6Host(String host)
    {
        boolean result = host.startsWith("[") && host.endsWith("]");

        if (!result)
        {
            String[] segm = host.split(":");

            return (segm != null && segm.length > 2);
        }

        return result;
    }
}
