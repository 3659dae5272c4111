package com.valtarex.dsview.client.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.common.xmlrpc.XmlRpcClient;
import com.valtarex.dsview.common.xmlrpc.XmlRpcHttpsClient;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.socket.SSLHelper;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Viewer Interface Implementation
 */
public class InterfaceViewer3Impl implements InterfaceViewer3, ViewerConstants
{
  private static final long POLL_PERIOD = 150000L;
  private static final String POLL_URL = "/dsview/common/poll.do";
  
  /** The RPC portal used for all the Requests/Responses */
  private XmlRpcClient m_xmlRpcClient;
  
  /** The Client Console Type that will be composed in the requests */
  private String m_szType;
  
  /** The Client SubTool Type that will be composed in the requests */
  private String m_szSubToolType;
  
  /** The Periodic Poller instance */
  private PeriodicPoller m_poller;
  
  /**
   * Builds Up The Api From the Properties
   * 
   * @param configProperties The Configuration Parameters Used To Initialize The Api
   *  
   * @return The initialize status, <code>0</code> = <emp>success</emp> / <code>non-zero<code> = <emp>failure</emp>
   */
  public int init(Properties configProperties)
  {
    if (Trace.isTraceEnabled())
    {
      /* Keep the session cookie out of the trace log */
      Properties logProps = (Properties)configProperties.clone();
      logProps.remove("sessioncookie");
      Trace.logInfo("InterfaceViewer3Impl:init","properties: "+logProps.toString());
    }
    
    /* If the portal url is malformed we don't need to continue */
    try
    {
      URL url = new URL(configProperties.getProperty("url"));
      m_xmlRpcClient = XmlRpcClient.createClient(url);
    }
    catch (MalformedURLException mue)
    {
      Trace.logError("InterfaceViewer3Impl:init","Bad XmlRpc URL",mue);
      return 1;
    }
    
    /* The SSL Socket Factory For The Supplied Certificate, Shared With The Poller */
    SSLSocketFactory pollSslsf = null;
    
    try
    {
      /* Add the Cookie to All Requests On This Connection */
      String szCookie = configProperties.getProperty("sessioncookie");
      m_xmlRpcClient.addRequestProperty("cookie",szCookie);
      
      /* If we're using SSL Sockets Create the SSL Socket Factory */
      if (m_xmlRpcClient instanceof XmlRpcHttpsClient)
      {
        /* Create The Socket Factory
         * 
         * NOTE: This only applies if a certificate was supplied.
         */
        String szCert = configProperties.getProperty("httpsCertificate");
        if (szCert != null)
        {
          X509Certificate httpsCert = getCert(szCert);
          if (httpsCert == null)
            return 1;
          SSLSocketFactory sslsf = SSLHelper.getSSLSocketFactory(httpsCert);
          ((XmlRpcHttpsClient)m_xmlRpcClient).setSSLSocketFactory(sslsf);
          pollSslsf = sslsf;
          
          /* Host Names Are Not Checked */
          ((XmlRpcHttpsClient)m_xmlRpcClient).setHostnameVerifier(new
              HostnameVerifier() { public boolean verify(String szHost, SSLSession session)
                                   { return true; } });
        }
      }
    }
    catch (IOException ioe)
    {
      Trace.logError("InterfaceViewer3Impl:init","Bad XmlRpc URL",ioe);
      return 1;
    }
    
    /* Remember The ClientConsoleType & SubClientConsoleType That We Should Compose In The Requests */
    m_szType = configProperties.getProperty("viewerType");
    m_szSubToolType = configProperties.getProperty("subToolType");
    
    
    PeriodicPoller poller = null;
    synchronized (this)
    {
      poller = new PeriodicPoller(configProperties.getProperty("url"),
          configProperties.getProperty("sessioncookie"));
      poller.m_sslsf = pollSslsf;
      m_poller = poller;

    }

    /* Start The Periodic Poller */
    m_poller.start();

    return 0;
  }
  
  
  /**
   * Destroy Session
   */
  public void destroy()
  {
    PeriodicPoller poller = null;
    synchronized (this)
    {
      poller = m_poller;
      m_poller = null;
    }
    
    /* Stop The Periodic Poller */
    if (poller != null)
      poller.stop();
  }
  
  
  /**
   * Starts A New Single KVM Session
   * 
   * @param szTargetId The Broker TargetId of the Device to KVM To
   * 
   * @param nAdsapConnectionMode The Adsap Connection Mode Of the KVM Session
   * 
   * @return A SessionStatus Object
   */
  public SessionStatus startSession(String szTargetId, int nAdsapConnectionMode)
  {
    /* Create The Initial Request */
    String szCmd = "start-session";
    Element elem = createRequest(szCmd);
    if (Trace.isTraceEnabled())
    {
      Trace.logInfo("InterfaceViewer3Impl:startSession","request: "+elem.toString());
    }
    
    /* Add The DeviceID & Connection Mode To The Request */
    XmlHelper.createChildValue(elem,"td-id",szTargetId);
    XmlHelper.createChildValue(elem,"connect-mode",""+nAdsapConnectionMode);
    if (m_szSubToolType != null)
    {
      /* If We Have A Sub Tool Type Insert It Into the Request */
      XmlHelper.createChildValue(elem,"sub-tooltype",m_szSubToolType);
      
    }
    if (Trace.isTraceEnabled())
    {
      Trace.logInfo("InterfaceViewer3Impl:startSession","subToolType: "
          +(m_szSubToolType==null?"none":m_szSubToolType));
    }

    /* Send The Request, the element will be null on a transport error */
    Element resp = sendRequestAndReturnElement(elem,szCmd);
    if (resp == null)
    {
      if (Trace.isTraceEnabled())
      {
        Trace.logInfo("InterfaceViewer3Impl:startSession","response is null");
      }
      return null;
    }
    if (Trace.isTraceEnabled())
    {
      Trace.logInfo("InterfaceViewer3Impl:startSession","response is: "+resp.toString());
    }


    /* Create The Session Status From The Element */
    try
    {
      SessionStatus ss = new SessionStatusImpl(m_xmlRpcClient.getUrl().getHost(),resp);
      if (Trace.isTraceEnabled())
      {
        byte byRights = ss.getSpecialRights();
        Trace.logInfo("InterfaceViewer3Impl:startSession","specialrights: "
            +Integer.toBinaryString(byRights));
      }

      /* Trace the values of all public no-argument getters of the session status */
      if (Trace.isTraceEnabled())
      {
        Method[] meths = ss.getClass().getMethods();
        for (int x=0; x<meths.length; x++)
        {
          if (!meths[x].getReturnType().equals(Void.class))
          {
            if (meths[x].getParameterTypes()==null || meths[x].getParameterTypes().length==0)
            {
              if (Modifier.isPublic(meths[x].getModifiers()))
              {
                try
                {
                  Trace.logInfo("InterfaceViewer3Impl:startSession",meths[x].getName()
                     +": \""+meths[x].invoke(ss,null)+"\"");
                }
                catch (Exception e)
                {
                  Trace.logInfo("InterfaceViewer3Impl:startSession",meths[x].getName()
                     +": \""+"Exception Thrown "+e);    
                }
              }
            }
          }
        }
      }      
      return ss;
    }
    catch (RuntimeException re)
    {
      Trace.logError("InterfaceViewer3Impl:startSession","Error Parsing Response",re);
      return null;
    }
  }
  
  
  /**
   * Gets The Power State of a Device
   * 
   * @param szTargetId The Broker TargetId of the Device
   * 
   * @return The power state reported by the portal, or 0 on failure
   */
  public int getPowerState(String szTargetId)
  {
    Element elem = createRequest("get-power-state");
    XmlHelper.createChildValue(elem,"td-id",szTargetId);

    Element resp = sendRequestAndReturnElement(elem,"get-power-state");
    try
    {
      return Integer.parseInt(XmlHelper.getChildValue(resp,"power-state").trim());
    }
    catch (NumberFormatException nfe)
    {
      Trace.logError("InterfaceViewer3Impl:getPowerState","Bad Statuc In Reply",nfe);
    }
    catch (NullPointerException npe)
    {
      Trace.logError("InterfaceViewer3Impl:getPowerState","No Status In Reply",npe);
    }
    return 0;
    
  }
  
  
  /**
   * Returns the global preferences
   * 
   * @return global preferences in properties form
   */
  public Properties getGlobalPreferences()
  {
    Element elem = createRequest("get-global-prefs");
    Element resp = sendRequestAndReturnElement(elem,"get-global-prefs");
    if (resp != null)
    {
      Properties props = new Properties();
      Iterator iter = XmlHelper.getChildElements(resp,"property").iterator();
      while (iter.hasNext())
      {
        Element e = (Element)iter.next();
        String szKey = XmlHelper.getChildValue(e,"key");
        String szValue = XmlHelper.getChildValue(e,"value");
        if (szKey == null)
        {
          continue;
        }
        if (szValue == null)
        {
          szValue = "";
        }
        if (Trace.isTraceEnabled())
        {
          Trace.logInfo("InterfaceViewer3Impl:getGlobalPreferences","key: '"+szKey+"' value: '"+szValue+"'");
        }
        props.setProperty(szKey,szValue);
      }
      if (Trace.isTraceEnabled())
      {
        Trace.logInfo("InterfaceViewer3Impl:getGlobalPreferences","properties: "+props.toString());
      }
      return props;
    }
    Trace.logError("InterfaceViewer3Impl:getGlobalPreferences","no properties");
    return null;
  }
  
  
  /**
   * Returns a specific global preference
   * 
   * @return global preference value as a string
   */
  public String getGlobalPreference(String szKey)
  {
    Element elem = createRequest("get-global-prefs");
    XmlHelper.createChildValue(elem,"key",szKey);
    Element resp = sendRequestAndReturnElement(elem,"get-global-prefs");
    if (resp != null)
    {
      Iterator iter = XmlHelper.getChildElements(resp,"property").iterator();
      while (iter.hasNext())
      {
        Element e = (Element)iter.next();
        if (XmlHelper.getChildValue(e,"key").equals(szKey))
        {
          return XmlHelper.getChildValue(e,"value");
        }
      }
    }
    return null;
  }
  
  
  
  /**
   * Returns the current user's preferences
   * 
   * @return user preferences in properties form
   */
  public Properties getUserPreferences()
  {
    Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences","InterfaceViewer3Impl::getUserPreferences()");
    Element elem = createRequest("get-user-prefs");
    Element resp = sendRequestAndReturnElement(elem,"get-user-prefs");
    if (resp != null)
    {
      Properties props = new Properties();
      Iterator iter = XmlHelper.getChildElements(resp,"property").iterator();
      while (iter.hasNext())
      {
        Element e = (Element)iter.next();
        String szKey = XmlHelper.getChildValue(e,"key");
        String szValue = XmlHelper.getChildValue(e,"value");
        if (szKey == null)
        {
          continue;
        }
        if (szValue == null)
        {
          szValue = "";
        }
        if (Trace.isTraceEnabled())
        {
          Trace.logInfo("InterfaceViewer3Impl:getUserPreferences","key: '"+szKey+"' value: '"+szValue+"'");
        }
        props.setProperty(szKey,szValue);
      }
      if (Trace.isTraceEnabled())
      {
        Trace.logInfo("InterfaceViewer3Impl:getUserPreferences","properties: "+props.toString());
      }
      return props;
    }
    Trace.logError("InterfaceViewer3Impl:getUserPreferences","no properties");
    return null;
  }
  
  
  /**
   * Returns a specific user preference
   * 
   * @return user preference value as a string
   */
  public String getUserPreference(String szKey)
  {
    Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences","InterfaceViewer3Impl::getUserPreferences() szKey="+szKey);
    Element elem = createRequest("get-user-prefs");
    XmlHelper.createChildValue(elem,"key",szKey);
    Element resp = sendRequestAndReturnElement(elem,"get-user-prefs");
    if (resp != null)
    {
      Iterator iter = XmlHelper.getChildElements(resp,"property").iterator();
      while (iter.hasNext())
      {
        Element e = (Element)iter.next();
        if (XmlHelper.getChildValue(e,"key").equals(szKey))
        {
          return XmlHelper.getChildValue(e,"value");
        }
      }
    }
    return null;
  }


  /**
   * Returns the current user's device specific preferences
   * 
   * @param szTargetId The Broker TargetId of the Device
   * 
   * @return user device specific preferences in properties form
   */
  public Properties getUserDevicePreferences(String szTargetId)
  {
    Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences","InterfaceViewer3Impl::getUserPreferences() szTargetId="+szTargetId);
    Element elem = createRequest("get-device-prefs");
    XmlHelper.createChildValue(elem,"td-id",szTargetId);
    Element resp = sendRequestAndReturnElement(elem,"get-device-prefs");
    if (resp != null)
    {
      Properties props = new Properties();
      Iterator iter = XmlHelper.getChildElements(resp,"property").iterator();
      while (iter.hasNext())
      {
        Element e = (Element)iter.next();
        String szKey = XmlHelper.getChildValue(e,"key");
        String szValue = XmlHelper.getChildValue(e,"value");
        if (szKey == null)
        {
          continue;
        }
        if (szValue == null)
        {
          szValue = "";
        }
        if (Trace.isTraceEnabled())
        {
          Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences","key: '"+szKey+"' value: '"+szValue+"'");
        }
        props.setProperty(szKey,szValue);
      }
      if (Trace.isTraceEnabled())
      {
        Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences","properties: "+props.toString());
      }
      return props;
    }
    Trace.logError("InterfaceViewer3Impl:getUserDevicePreferences","no properties");
    return null;
  }
  
  
  /**
   * Returns a specific user device specific preference
   * 
   * @param szTargetId The Broker TargetId of the Device
   * 
   * @return user device specific preference value as a string
   */
  public String getUserDevicePreference(String szTargetId, String szKey)
  {
    Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences","InterfaceViewer3Impl::getUserPreferences() szTargetId="+szTargetId+" szKey="+szKey);
    Element elem = createRequest("get-device-prefs");
    XmlHelper.createChildValue(elem,"td-id",szTargetId);
    XmlHelper.createChildValue(elem,"key",szKey);
    Element resp = sendRequestAndReturnElement(elem,"get-device-prefs");
    if (resp != null)
    {
      Iterator iter = XmlHelper.getChildElements(resp,"property").iterator();
      while (iter.hasNext())
      {
        Element e = (Element)iter.next();
        if (XmlHelper.getChildValue(e,"key").equals(szKey))
        {
          return XmlHelper.getChildValue(e,"value");
        }
      }
    }
    return null;
  }
  
  
  /**
   * Returns a device-specific and user-specific kvm state
   * 
   * @return user device specific kvm state saved as a string.
   */
  public String getDeviceKVMSequence(String szTargetId, String szKey)
  {
    Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences","InterfaceViewer3Impl::getDeviceKVMSequence() szTargetId="+szTargetId+" szKey="+szKey);
    Element elem = createRequest("get-kvm-sequence");
    XmlHelper.createChildValue(elem,"td-id",szTargetId);
    XmlHelper.createChildValue(elem,"key",szKey);
    Element resp = sendRequestAndReturnElement(elem,"get-kvm-sequence");
    if (resp != null)
    {
      Iterator iter = XmlHelper.getChildElements(resp,"property").iterator();
      while (iter.hasNext())
      {
        Element e = (Element)iter.next();
        if (XmlHelper.getChildValue(e,"key").equals(szKey))
        {
          return XmlHelper.getChildValue(e,"value");
        }
      }
    }
    return null;
  }
  

  /**
   * Powers On A Device
   * 
   * @param szTargetId The Broker TargetId of the Device to Power On
   *  
   * @return The command status, 0 = Success, Non-Zero = Failure
   */
  public int powerOn(String szTargetId)
  {
    Element elem = createRequest("power-on");
    XmlHelper.createChildValue(elem,"td-id",szTargetId);
    return sendRequestAndReturnStatus(elem,"power-on");
  }
  
  
  /**
   * Powers Off A Device
   * 
   * @param szTargetId The Broker TargetId of the Device to Power Off
   *  
   * @return The command status, 0 = Success, Non-Zero = Failure
   */
  public int powerOff(String szTargetId)
  {
    Element elem = createRequest("power-off");
    XmlHelper.createChildValue(elem,"td-id",szTargetId);
    return sendRequestAndReturnStatus(elem,"power-off");
  }

  
  /**
   * Powers Cycles A Device
   * 
   * @param szTargetId The Broker TargetId of the Device to Power Cycle
   *  
   * @return The command status, 0 = Success, Non-Zero = Failure
   */
  public int powerCycle(String szTargetId)
  {
    Element elem = createRequest("power-cycle");
    XmlHelper.createChildValue(elem,"td-id",szTargetId);
    return sendRequestAndReturnStatus(elem,"power-cycle");
  }
  
  
  /**
   * Logs An Event With DsView
   * 
   * @param nEventId The Id of the event
   *  
   * @param aszParams The Array Of Parameter Strings To Attach to the event
   *  
   * @return The status of the operation, 0 = Success, Non-Zero = Failure
   */
  public int logEvent(int nEventId, String[] aszParams)
  {
    Element elem = createRequest("log-event");
    XmlHelper.createChildValue(elem,"event-id",""+nEventId);
    if (Trace.isTraceEnabled())
    {
      Trace.logInfo("InterfaceViewer3Impl:logEvent","request: "+elem.toString());
    }

    if (aszParams != null)
    {
      for (int x=0; x<aszParams.length; x++)
      {
        XmlHelper.createChildValue(elem,"value",aszParams[x]);
      }
    }
    if (Trace.isTraceEnabled())
    {
      Trace.logInfo("InterfaceViewer3Impl:logEvent","request: "+elem.toString());
    }

    return sendRequestAndReturnStatus(elem,"log-event");
  }
  
  
  /**
   * Sets a set of global preferences
   * 
   * @param preferences Global preferences in properties form
   * 
   * @return 0 on sucess
   */
  public int setGlobalPreferences(Properties preferences)
  {
    Element elem = createRequest("set-global-prefs");
    addProperties(elem,preferences);
    return sendRequestAndReturnStatus(elem,"set-global-prefs");
  }
  
  
  /**
   * Sets a single global preference
   * 
   * @param szKey The key/name of the preference
   * 
   * @param szValue The value of the preference
   * 
   * @return 0 on sucess
   */
  public int setGlobalPreference(String szKey, String szValue)
  {
    Element elem = createRequest("set-global-prefs");
    addProperty(elem,szKey,szValue);
    return sendRequestAndReturnStatus(elem,"set-global-prefs");
  }
  
  
  /**
   * Sets a set of user preferences
   * 
   * @param preferences User preferences in properties form
   * 
   * @return 0 on sucess
   */
  public int setUserPreferences(Properties preferences)
  {
    Element elem = createRequest("set-user-prefs");
    addProperties(elem,preferences);
    return sendRequestAndReturnStatus(elem,"set-user-prefs");
  }


  /**
   * Sets a single user preference
   * 
   * @param szKey The key/name of the preference
   * 
   * @param szValue The value of the preference
   * 
   * @return 0 on sucess
   */
  public int setUserPreference(String szKey, String szValue)
  {
    Element elem = createRequest("set-user-prefs");
    addProperty(elem,szKey,szValue);
    return sendRequestAndReturnStatus(elem,"set-user-prefs");
  }
  
  
  /**
   * Sets a set of user device specific preferences
   * 
   * @param szTargetId The Broker TargetId of the device
   *  
   * @param preferences User device specific preferences in properties form
   * 
   * @return 0 on sucess
   */
  public int setUserDevicePreferences(String szTargetId, Properties preferences)
  {
    Element elem = createRequest("set-device-prefs");
    XmlHelper.createChildValue(elem,"td-id",szTargetId);
    addProperties(elem,preferences);
    return sendRequestAndReturnStatus(elem,"set-device-prefs");
  }
  
  
  /**
   * sets a single user device specific preference
   * 
   * @param szTargetId The Broker TargetId of the device
   *  
   * @param szKey The key/name of the preferences
   * 
   * @param szValue The value of the preferences
   * 
   * @return 0 on sucess
   */
  public int setUserDevicePreference(String szTargetId, String szKey, String szValue)
  {
    Element elem = createRequest("set-device-prefs");
    XmlHelper.createChildValue(elem,"td-id",szTargetId);
    addProperty(elem,szKey,szValue);
    return sendRequestAndReturnStatus(elem,"set-device-prefs");
    
  }
  
  /**
   * adds properties to an xml element
   * 
   * @param elem the element to add the properties
   * @param props the properties to add
   * 
   */
  private void addProperties(Element elem, Properties props)
  {
    Iterator iter = props.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry me = (Map.Entry)iter.next();
      addProperty(elem,(String)me.getKey(),(String)me.getValue());
    }
  }
  
  
  /**
   * Registers a window with the system; this implementation does nothing.
   * 
   * @param window the window to register
   * @param szTitle the title of the window being registered
   * @param nType the modal type
   */
  public void registerWindow(Window window, String szTitle, int nType)
  {
    /* Do Nothing */
  }
  
  /**
   * adds a property to an xml element
   * 
   * @param elem the element to add the properties
   * @param szKey the property key
   * @param szValue the properties value, a null value causes the value inclusion to be skipped
   * 
   */
  private void addProperty(Element elem, String szKey, String szValue)
  {
    Element e = XmlHelper.createChildElement(elem,"property");
    XmlHelper.createChildValue(e,"key",szKey);
    if (szValue != null)
    {
      XmlHelper.createChildValue(e,"value",szValue);
    }
  }
  
  
  /**
   * Creates A Request Using the Specified Command
   * 
   * @param szCmd The Base Command
   *  
   * @return The request xml element
   */
  private Element createRequest(String szCmd)
  {
    Element rootRequestElement = XmlHelper.createDocument("viewer-interface").getDocumentElement();
    Element elem = XmlHelper.createChildElement(rootRequestElement,szCmd+"-request");
    elem.setAttribute("type",m_szType);
    return elem;
  }
  
  
  /**
   * Send A Request To The Portal And Return The Status Code From The Reply
   * 
   * @param elem The Request
   *  
   * @param szCmd The Base Command Name (used to validate the reply element)
   *  
   * @return The command status from the reply, or 1 on failure
   */
  private int sendRequestAndReturnStatus(Element elem, String szCmd)
  {
    try
    {
      Document response = m_xmlRpcClient.rpcRequest(elem.getOwnerDocument());
      elem = XmlHelper.getChildElement(response.getDocumentElement(),szCmd+"-reply");
      return Integer.parseInt(XmlHelper.getChildValue(elem,"status").trim());
    }
    catch (IOException ioe)
    {
      Trace.logError("InterfaceViewer3Impl:sendRequestAndReturnStatus","RPC Failure",ioe);
    }
    catch (NumberFormatException nfe)
    {
      Trace.logError("InterfaceViewer3Impl:sendRequestAndReturnStatus","Bad Statuc In Reply",nfe);
    }
    catch (NullPointerException npe)
    {
      Trace.logError("InterfaceViewer3Impl:sendRequestAndReturnStatus","No Status In Reply",npe);
    }
    return 1;
  }
  
  
  /**
   * Send A Request To The Portal And Returns The Reply Element
   * 
   * @param elem The Request
   *  
   * @param szCmd The Base Command Name (used to validate the reply element)
   *  
   * @return The reply element 
   */
  private Element sendRequestAndReturnElement(Element elem, String szCmd)
  {
    try
    {
      Document response = m_xmlRpcClient.rpcRequest(elem.getOwnerDocument());
      return XmlHelper.getChildElement(response.getDocumentElement(),szCmd+"-reply");
    }
    catch (IOException ioe)
    {
      Trace.logError("InterfaceViewer3Impl:sendRequestAndReturnElement","RPC Failure",ioe);
    }
    return null;
  }
  
  
  /**
   * Converts A b64 Formatted String To An X509Certificate Object Instance.
   * 
   * @param szCert The b64 Inlined Certificate Data
   *  
   * @return The Parsed Certificate Or null Due To Failure
   */
  private X509Certificate getCert(String szCert)
  {
    try
    {
      /* Decode The b64 Data Into A Byte[] */
      byte[] abyCert = StringUtilities.decodeBase64(szCert);
      
      /* Turn The Byte[] Into An InputStream */
      ByteArrayInputStream bais = new ByteArrayInputStream(abyCert);
      
      /* Create An X509Certificate Using Factory */
      CertificateFactory cf = CertificateFactory.getInstance("X509");
      return (X509Certificate)cf.generateCertificate(bais);
    }
    catch (CertificateException ce)
    {
      Trace.logError("InterfaceViewer3Impl:getCert","Could Not Decode Cert",ce);
    }
    catch (ExceptionInvalidArgument eia)
    {
      Trace.logError("InterfaceViewer3Impl:getCert","Invalid Base64",eia);
    }
    return null;
  }
  
  
  /**
   * The Keep Alive Poller
   */
  private static class PeriodicPoller implements Runnable
  {
    /** The url of the servers poll port */
    private URL m_url;
    
    /** The session cookie */
    private String m_szCookie;
    
    /** The thread that calls the run method */
    private Thread m_thread;
    
    /** The SSL socket factory for the supplied certificate, null to use the platform default */
    private SSLSocketFactory m_sslsf;
    
    /** Starts The Periodic Poller */
    public synchronized void start()
    {
      Trace.logInfo("PeriodicPoller","Starting Poller");
      if (m_thread == null)
      {
        m_thread = new Thread(this,"PeriodicPoller");
        m_thread.setDaemon(true);
        m_thread.start();
        Trace.logInfo("PeriodicPoller","Started Poller");
      }
    }
    
    
    /** Stops The Periodic Poller */
    public synchronized void stop()
    {
      Trace.logInfo("PeriodicPoller","Stopping Poller");
      if (m_thread != null)
      {
        Thread thr = m_thread;
        m_thread = null;
        thr.interrupt();
        try
        {
          wait(5000L);
        }
        catch (Exception e)
        {
          Trace.logError("PeriodicPoller","Stop Failed",e);
        }
        Trace.logInfo("PeriodicPoller","Stopped Poller");
      }
    }
    
    
    /**
     * Constructor
     * 
     * @param szUrl The portal url
     * 
     * @param szCookie The Cookie to send to the server that identifies this user's session
     */
    public PeriodicPoller(String szUrl, String szCookie)
    {
      m_szCookie = szCookie;
      try
      {
        URL baseUrl = new URL(szUrl);
        m_url = new URL(baseUrl.getProtocol(),baseUrl.getHost(),baseUrl.getPort(),POLL_URL);
      }
      catch (MalformedURLException mue)
      {
        Trace.logError("PeriodicPoller:<init>","Bad URL",mue);
      }
    }
    

    /**
     * Sends The Poll Request
     * 
     * Runs on the thread created by the start() method
     */
    public void run()
    {
      /* Let the thread keep running */
      while (true)
      {
        /* We Should Stop The Thread If We've Been Stopped */
        synchronized (this)
        {
          if (m_thread != Thread.currentThread())
          {
            Trace.logInfo("PeriodicPoller","Poller STOPPED!");
            notifyAll();
            break;
          }
        }
        
        /* Sleep */
        try
        {
          Thread.sleep(POLL_PERIOD);
        }
        catch (InterruptedException ie)
        {
          /* Do Nothing */
        }
        
        /* We Should Stop The Thread If We've Been Stopped */
        synchronized (this)
        {
          if (m_thread != Thread.currentThread())
          {
            Trace.logInfo("PeriodicPoller","Poller STOPPED!");
            notifyAll();
            break;
          }
        }
        
        /* Send The Poll Request */
        try
        {
          URLConnection urlc = m_url.openConnection();
          urlc.addRequestProperty("cookie",m_szCookie);
          if (urlc instanceof HttpsURLConnection && m_sslsf != null)
          {
            ((HttpsURLConnection)urlc).setSSLSocketFactory(m_sslsf);
            ((HttpsURLConnection)urlc).setHostnameVerifier(new
                HostnameVerifier() { public boolean verify(String szHost, SSLSession session)
                                     { return true; } });
          }
          urlc.setUseCaches(false);
          urlc.connect();
          urlc.getInputStream().close();
        }
        catch (IOException ioe)
        {
          Trace.logError("PeriodicPoller:run","Bad Access?",ioe);
        }
      }
    }
  }
}
