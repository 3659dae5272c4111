/*
 * Installs an HTTPS URL stream handler that, for hosts approved by a reflectively loaded checkHost
 * method, wraps the platform connection in a delegating HttpsURLConnection. setContext must run
 * first: it looks up three static methods on an authentication class through the thread's context
 * class loader and stores them in static fields shared by every handler and wrapper.
 * openConnection resolves the host, asks checkHost, and on approval installs this handler as
 * hostname verifier and returns the wrapper. The wrapper forwards its overridden methods to the
 * inner connection, calls setHeaders once before the first request-related call, and reports each
 * response code or mapped failure code through setLastError.
 */
package com.valtarex.dsview.server.auth.https;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * Acts both as the https protocol handler, reusing the platform handler's connection creation, and
 * as the hostname verifier installed on approved connections.
 */
public class Handler extends sun.net.www.protocol.https.Handler implements HostnameVerifier
{
    private URLStreamHandler            m_handler = null;

    /**
     * Reflective handles filled by setContext; they stay null until it succeeds, and each use sits
     * inside a catch for Exception, so a null handle surfaces as a logged NullPointerException
     * rather than a failure of the caller.
     */
    private static Method m_mCheckHost = null;
    private static Method m_mSetHeaders = null;
    private static Method m_mSetLastError = null;

    /**
     * Must be called on a thread whose context class loader can see the authentication class,
     * before connections are opened; the lookups run in order, so a missing method leaves its own
     * handle and every later one null while earlier ones stay set.
     */
    public static void setContext()
    {
        try
        {
            Class  clazz = Thread.currentThread().getContextClassLoader().loadClass("com.valtarex.dsview.server.auth.DSViewServerAuthentication");
            // Each lookup needs a public method with exactly the named parameter type, and the
            // later invocations pass null as target, so only static methods work.
            m_mCheckHost = clazz.getMethod("checkHost",  new Class[] {String.class});
            m_mSetHeaders = clazz.getMethod("setHeaders",  new Class[] {HttpsURLConnection.class});
            m_mSetLastError = clazz.getMethod("setLastError",  new Class[] {Integer.class});
        }
        catch (Exception e)
        {
            Trace.logError("Handler:setContext", "Exception Finding Class or Methods", e);
        }
    }

    // Hands host name checks over to the platform's default verifier.
    public boolean verify(String szHostname, SSLSession sslSession)
    {
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // Returning false when the default is this handler itself stops verify from calling itself
        // without end, which would happen if this handler were ever installed as the default.
        if (verifier == null || verifier == this)
        {
            return false;
        }
        return verifier.verify(szHostname, sslSession);
    }

    protected URLConnection  openConnection(URL url)
    throws IOException
    {
        Object       result;
        InetAddress  ia;
        URLConnection c;

        // URLStreamHandler.getHostAddress yields null when the host cannot be resolved; the
        // dereference below then throws inside the try, and the unwrapped connection is returned.
        ia = getHostAddress(url);

        // Only HTTPS connections from the platform handler are candidates for wrapping; anything
        // else is returned as is.
        if ((c=super.openConnection(url)) instanceof HttpsURLConnection)
        {
            try
            {
                result = m_mCheckHost.invoke(null, new Object[] { ia.getHostAddress()});
                if (!((Boolean)result).booleanValue() )
                {
                    return c;
                }
                ((HttpsURLConnection)c).setHostnameVerifier(this);
                return new AuthHttpsURLConnection((HttpsURLConnection)c);
            }
            catch (Exception e)
            {
                // Any failure here, including an unset checkHost handle or a non-Boolean result,
                // falls through to returning the plain connection.
                Trace.logError("Handler:openConnection", "Error Checking Host", e);
            }
        }
        return c;
    }

    /**
     * Inner class so each wrapper belongs to a Handler; the superclass state set by the
     * constructor serves only methods not overridden here, while each override works on m_hurlc.
     */
    private class AuthHttpsURLConnection extends HttpsURLConnection
    {
        private HttpsURLConnection  m_hurlc;
        /**
         * Guards setHeaders so the reflective call happens at most once per wrapper.
         */
        private boolean             m_bHeadersSet = false;

        private AuthHttpsURLConnection(HttpsURLConnection hurlc)
        throws IOException
        {
            super(hurlc.getURL());
            m_hurlc = hurlc;
        }

        
        /**
         * The flag is set before the invoke, so a failing call is not retried and a callback that
         * calls back into this wrapper cannot recurse. The wrapper itself is passed, so request
         * properties the callback sets reach m_hurlc through the delegating setters.
         */
        private void setHeaders()
        {
            if (!m_bHeadersSet)
            {
                m_bHeadersSet = true;
                try
                {
                    m_mSetHeaders.invoke(null, new Object[] { this });
                }
                catch (Exception e)
                {
                    Trace.logError("Handler$AuthHttpsURLConnection", "Could Not Set Headers", e);
                }
            }
        }

        /**
         * Reports a status code to the authentication class; failures are logged without the
         * exception and never thrown to the caller.
         */
        private void setLastError(Integer nError)
        {
            try
            {
                Trace.logInfo("Handler$AuthHttpsURLConnection:setLastError", "Setting last error to " + nError);
                m_mSetLastError.invoke(null, new Object[] { nError });
            }
            catch (Exception e)
            {
                Trace.logError("Handler$AuthHttpsURLConnection:setLastError", "Could Not Set Last Error to " + nError);
            }
        }

        /**
         * Most getters call setHeaders first, so the first call of any kind fixes the request
         * headers before the inner connection sends them.
         */
        public String getCipherSuite()
        {
            setHeaders();
            return m_hurlc.getCipherSuite();
        }
        
        public Certificate[] getLocalCertificates() 
        {
            setHeaders();
            return m_hurlc.getLocalCertificates();
        }
        
        public Certificate[] getServerCertificates() 
        throws SSLPeerUnverifiedException
        {
            setHeaders();
            return m_hurlc.getServerCertificates();
        }

        /**
         * Every successful call records the code again through setLastError; HttpURLConnection
         * keeps its response after the first call, so repeated calls do not resend the request.
         */
        public int  getResponseCode()
        throws IOException
        {
            setHeaders();
            int nResponseCode;
            try
            {
                nResponseCode = m_hurlc.getResponseCode();
                Trace.logInfo("Handler$AuthHttpsURLConnection:getResponseCode", "Response Code is " + m_hurlc.getResponseCode());
                setLastError(new Integer(nResponseCode));
            }
            catch (IOException ioe)
            {
                Trace.logError("Handler$AuthHttpsURLConnection:getResponseCode", "IOException", ioe);
                // Maps the failure to a status: a CertificateException cause, or an
                // SSLHandshakeException whose own cause is a CertificateException, records 401;
                // any other IOException, such as a refused connection, records 500. The original
                // exception is rethrown either way.
                if ((ioe.getCause() != null) && (ioe.getCause() instanceof CertificateException))
                {
                    Trace.logInfo("Handler$AuthHttpsURLConnection:getResponseCode", "Make HTTP Response Code HTTP_UNAUTHORIZED");
                    setLastError(new Integer(HttpURLConnection.HTTP_UNAUTHORIZED));
                }
                else if ((ioe.getCause() != null) && (ioe.getCause() instanceof SSLHandshakeException) && (ioe.getCause().getCause() != null) && (ioe.getCause().getCause() instanceof CertificateException))
                {
                    Trace.logInfo("Handler$AuthHttpsURLConnection:getResponseCode", "Make HTTP Response Code HTTP_UNAUTHORIZED");
                    setLastError(new Integer(HttpURLConnection.HTTP_UNAUTHORIZED));
                }
                else
                {
                    Trace.logInfo("Handler$AuthHttpsURLConnection:getResponseCode", "Make HTTP Response Code HTTP_INTERNAL_ERROR");
                    setLastError(new Integer(HttpURLConnection.HTTP_INTERNAL_ERROR));
                }
                throw ioe;
            }
            return nResponseCode;
        }
        
        public String getResponseMessage() 
        throws IOException
        {
            setHeaders();
            // getResponseCode runs first so the status is recorded, and its IOException reaches
            // the caller.
            getResponseCode();
            return m_hurlc.getResponseMessage();
        }

        public long getHeaderFieldDate(String szName, 
                                       long   lDefault)
        {
            setHeaders();
            // Header and metadata getters cannot throw IOException, so they run getResponseCode
            // only for its side effect of recording the status, ignore its failure, and leave the
            // inner connection to answer.
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getHeaderFieldDate(szName, lDefault);
        }

        public boolean usingProxy() 
        {
            setHeaders();
            return m_hurlc.usingProxy();
        }

        public InputStream getErrorStream() 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getErrorStream();
        }

        /**
         * Uses the same failure mapping as getResponseCode, so a certificate error at connect time
         * records 401 before the caller sees the exception.
         */
        public void connect() 
        throws IOException
        {
            try
            {
                Trace.logInfo("Handler$AuthHttpsURLConnection:connect", "Connecting.");
                setHeaders();
                m_hurlc.connect();
            }
            catch (IOException ioe)
            {
                Trace.logError("Handler$AuthHttpsURLConnection:connect", "IOException", ioe);
                if ((ioe.getCause() != null) && (ioe.getCause() instanceof CertificateException))
                {
                    Trace.logInfo("Handler$AuthHttpsURLConnection:connect", "Make HTTP Response Code HTTP_UNAUTHORIZED");
                    setLastError(new Integer(HttpURLConnection.HTTP_UNAUTHORIZED));
                }
                else if ((ioe.getCause() != null) && (ioe.getCause() instanceof SSLHandshakeException) && (ioe.getCause().getCause() != null) && (ioe.getCause().getCause() instanceof CertificateException))
                {
                    Trace.logInfo("Handler$AuthHttpsURLConnection:connect", "Make HTTP Response Code HTTP_UNAUTHORIZED");
                    setLastError(new Integer(HttpURLConnection.HTTP_UNAUTHORIZED));
                }
                else
                {
                    Trace.logInfo("Handler$AuthHttpsURLConnection:getResponseCode", "Make HTTP Response Code HTTP_INTERNAL_ERROR");
                    setLastError(new Integer(HttpURLConnection.HTTP_INTERNAL_ERROR));
                }
                throw ioe;
            }
        }
        
        public int  getContentLength() 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getContentLength();
        }

        public String getContentType() 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getContentType();
        }

        public String getContentEncoding() 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getContentEncoding();
        }
        
        public long  getExpiration() 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getExpiration();
        }
        
        public long  getDate() 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getDate();
        }
        
        public long  getLastModified() 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getLastModified();
        }

        public String getHeaderField(String name) 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getHeaderField(name);
        }

        public Map getHeaderFields() 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getHeaderFields();
        }
        
        public int getHeaderFieldInt(String name, 
                                      int  Default) 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getHeaderFieldInt(name, Default);
        }

        public String getHeaderFieldKey(int n) 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getHeaderFieldKey(n);
        }

        public String getHeaderField(int n) 
        {
            setHeaders();
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getHeaderField(n);
        }
        
        /**
         * Unlike the header getters, content and stream access let a getResponseCode failure
         * propagate, so the mapped status is recorded and the caller gets the IOException.
         */
        public Object getContent() 
        throws IOException
        {
            setHeaders();
            getResponseCode();
            return m_hurlc.getContent();
        }
        
        public Object getContent(Class[] classes) 
        throws IOException
        {
            setHeaders();
            getResponseCode();
            return m_hurlc.getContent(classes);
        }
        
        public InputStream getInputStream() 
        throws IOException
        {
            setHeaders();
            getResponseCode();
            return m_hurlc.getInputStream();
        }
        /**
         * No getResponseCode here: reading the response first would send the request and end the
         * chance to write a body.
         */
        public OutputStream getOutputStream() 
        throws IOException
        {
            setHeaders();
            return m_hurlc.getOutputStream();
        }
        /**
         * Replaces, on the inner connection, the Handler verifier installed by openConnection. The
         * remaining delegations, except getIfModifiedSince, go straight to m_hurlc without
         * setHeaders, so configuring the request does not trigger the header callback.
         */
        public void setHostnameVerifier(HostnameVerifier v)
        {
            m_hurlc.setHostnameVerifier(v);
        }
        
        public HostnameVerifier getHostnameVerifier()
        {
            return m_hurlc.getHostnameVerifier();
        }
        
        public void setSSLSocketFactory(javax.net.ssl.SSLSocketFactory sf)
        {
            m_hurlc.setSSLSocketFactory(sf);
        }
        public javax.net.ssl.SSLSocketFactory getSSLSocketFactory()
        {
            return m_hurlc.getSSLSocketFactory();
        }
        public void setInstanceFollowRedirects(boolean followRedirects)
        {
            m_hurlc.setInstanceFollowRedirects(followRedirects);
        }
        public boolean getInstanceFollowRedirects()
        {
            return m_hurlc.getInstanceFollowRedirects();
        }
        public void setRequestMethod(String method) 
        throws ProtocolException
        {
            m_hurlc.setRequestMethod(method);
        }
        public String getRequestMethod()
        {
            return m_hurlc.getRequestMethod();
        }
        public void disconnect()
        {
            m_hurlc.disconnect();
        }
        public Permission getPermission() 
        throws IOException
        {
            return m_hurlc.getPermission();
        }
        public URL getURL()
        {
            return m_hurlc.getURL();
        }
        public String toString()
        {
            return m_hurlc.toString();
        }
        public void setDoInput(boolean doinput)
        {
            m_hurlc.setDoInput(doinput);
        }
        public boolean getDoInput()
        {
            return m_hurlc.getDoInput();
        }
        public void setDoOutput(boolean dooutput)
        {
            m_hurlc.setDoOutput(dooutput);
        }
        public boolean getDoOutput()
        {
            return m_hurlc.getDoOutput();
        }
        public void setAllowUserInteraction(boolean allowuserinteraction)
        {
            m_hurlc.setAllowUserInteraction(allowuserinteraction);
        }
        public boolean getAllowUserInteraction()
        {
            return m_hurlc.getAllowUserInteraction();
        }
        public void setUseCaches(boolean usecaches)
        {
            m_hurlc.setUseCaches(usecaches);
        }
        public boolean getUseCaches()
        {
            return m_hurlc.getUseCaches();
        }
        public void setIfModifiedSince(long ifmodifiedsince)
        {
            m_hurlc.setIfModifiedSince(ifmodifiedsince);
        }
        /**
         * Runs getResponseCode, which itself calls setHeaders, and ignores its failure before
         * reading the inner value.
         */
        public long getIfModifiedSince()
        {
            try
            {
                getResponseCode();
            }
            catch (Exception e){}
            return m_hurlc.getIfModifiedSince();
        }
        public boolean getDefaultUseCaches()
        {
            return m_hurlc.getDefaultUseCaches();
        }
        public void setDefaultUseCaches(boolean defaultusecaches)
        {
            m_hurlc.setDefaultUseCaches(defaultusecaches);
        }
        public void setConnectTimeout(int timeout)
        {
            m_hurlc.setConnectTimeout(timeout);
        }
        public int getConnectTimeout()
        {
            return m_hurlc.getConnectTimeout();
        }
        public void setReadTimeout(int timeout)
        {
            m_hurlc.setReadTimeout(timeout);
        }
        public int getReadTimeout()
        {
            return m_hurlc.getReadTimeout();
        }
        /**
         * Request properties go straight to the inner connection; HttpURLConnection rejects them
         * once connected, so they must be set before connect or any getter that triggers
         * getResponseCode.
         */
        public void setRequestProperty(String key, String value)
        {
            m_hurlc.setRequestProperty(key, value);
        }
        public void addRequestProperty(String key, String value)
        {
            m_hurlc.addRequestProperty(key, value);
        }
        public String getRequestProperty(String key)
        {
            return m_hurlc.getRequestProperty(key);
        }
        public Map getRequestProperties()
        {
            return m_hurlc.getRequestProperties();
        }
    }
}
