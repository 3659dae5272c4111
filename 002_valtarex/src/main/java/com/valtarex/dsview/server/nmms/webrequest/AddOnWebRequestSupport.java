/*
 * Forwards servlet GET and POST requests to a web request interface exposed by an Nmm, and answers
 * URL and protocol filter checks for it. The static factory checks that the Nmm offers the AddOn
 * feature interface and supports WebRequestInterface before building an instance bound to that
 * Nmm. doGet and doPost reject work when the Nmm is disabled. Otherwise they pack the servlet
 * request and response into a map with a classification entry and pass it to webRequest, turning
 * any throwable into an NmmOperationException. The filter checks read filter data stored on the
 * Nmm as an XML data object and answer false when none is stored.
 */
package com.valtarex.dsview.server.nmms.webrequest;

import com.valtarex.dsview.external.nmmapi.WebRequestInterface;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.WebRequestFeatureInterface;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.metadata.WebRequestFilterData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class AddOnWebRequestSupport implements WebRequestFeatureInterface
{
  private static final String TRACE_CONTEXT = "AddOnWebRequestSupport";
  private static final String CNAME = "AddOnWebRequestSupport";
  private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
  /**
   * Set only by the one-argument constructor; the no-argument constructor leaves it null, and all
   * four request and filter methods dereference it.
   */
  private Nmm m_nmm;

  private AddOnWebRequestSupport()
  {
  }

  private AddOnWebRequestSupport(Nmm par_nmm)
  {
    this.m_nmm = par_nmm;
  }

  /**
   * The Nmm passed here is not stored, so an instance gets its Nmm only from createFeature.
   */
  public void init(Nmm par_nmm, Element par_eleInterface)
    throws ExceptionRequestFailed
  {
    Trace.logInfo("AddOnWebRequestSupport", "init()");
  }

  /**
   * Returns null rather than throwing when either prerequisite is missing, so callers must check
   * for null. The AddOn feature interface is checked before interface support.
   */
  public static AddOnWebRequestSupport createFeature(Nmm par_nmm)
  {
    AddOnFeatureInterface aofi = 
      (AddOnFeatureInterface)par_nmm.getFeatureInterface(
      "AddOn");

    if (aofi == null) {
      Trace.logInfo("AddOnWebRequestSupport", 
        "Unable to create feature. Add-On Feature Interface not available.");

      return null;
    }

    if (!NmmInterfaceHelper.isInterfaceSupported(par_nmm, 
      "com.valtarex.dsview.external.nmmapi.WebRequestInterface")) {
      Trace.logInfo("AddOnWebRequestSupport", 
        "Unable to create feature. NMM Mangement Interface not available.");

      return null;
    }

    return new AddOnWebRequestSupport(par_nmm);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse response)
    throws NmmOperationException
  {
    checkNmmDisabled();

    // These keys and values are what the webRequest implementation receives; the raw map mixes a
    // String with the servlet request and response objects.
    Map requestMap = new HashMap();
    requestMap.put("AvctClassification", "avctWebRequest");
    requestMap.put("AvctWebRequestServletRequest", req);
    requestMap.put("AvctWebRequestServletResponse", response);
    try
    {
      WebRequestInterface addOnWebRequest = 
        NmmInterfaceHelper.getWebRequestInterface(this.m_nmm);
      // When no interface is returned, the method returns normally without forwarding the request
      // or writing to the response.
      if (addOnWebRequest != null) {
        Trace.logInfo("AddOnWebRequestSupport", 
          "calling doPost(): requestMap " + requestMap);
        addOnWebRequest.webRequest(requestMap);
      }
    } catch (Throwable te) {
      Trace.logError("AddOnWebRequestSupport", "got exception:" + te);
      String szMsg = "Unable to send doPost requst to nmm  = " + this.m_nmm;
      throw new NmmOperationException(szMsg);
    }
  }

  public void doGet(HttpServletRequest req, HttpServletResponse response)
    throws NmmOperationException
  {
    checkNmmDisabled();

    Map requestMap = new HashMap();
    requestMap.put("AvctClassification", "avctWebRequest");
    requestMap.put("AvctWebRequestServletRequest", req);
    requestMap.put("AvctWebRequestServletResponse", response);
    Trace.logInfo("AddOnWebRequestSupport", "entering doGet()");
    try {
      WebRequestInterface addOnWebRequest = 
        NmmInterfaceHelper.getWebRequestInterface(this.m_nmm);
      if (addOnWebRequest != null) {
        Trace.logInfo("AddOnWebRequestSupport", 
          "calling doGet(): requestMap " + requestMap);
        addOnWebRequest.webRequest(requestMap);
      }
    } catch (Throwable te) {
      Trace.logError("AddOnWebRequestSupport", "got exception:" + te);
      String szMsg = "Unable to send doGet requst to nmm  = " + this.m_nmm;
      throw new NmmOperationException(szMsg, te);
    }
  }

  private void checkNmmDisabled() throws NmmOperationException
  {
    // Runs before the map is built, so a disabled Nmm fails with NMM_NOT_ACTIVE before any
    // interface lookup.
    if (this.m_nmm.isNmmDisabled()) {
      String szMsg = "The nmm in AddOnDialupSupport is disabled";
      Trace.logError("AddOnWebRequestSupport", szMsg);
      throw new NmmOperationException(NmmErrorCode.NMM_NOT_ACTIVE);
    }
  }

  public boolean isURLSupported(String szURI)
  {
    // The cast requires m_nmm to be an NmmAddOn; any other Nmm type throws ClassCastException
    // here.
    WebRequestFilterData data = 
      (WebRequestFilterData)((NmmAddOn)this.m_nmm).getXmlDataObject(
      "webRequestFilter");

    DebugHelper.showInfoMsg("AddOnWebRequestSupport", 
      "WebRequestFilterData" + data);
    if (data != null) {
      return data.isUrlSupported(szURI);
    }

    // With no filter data stored, no URL is claimed as supported.
    return false;
  }

  public boolean isProtocolSupported(String szProtocol)
  {
    WebRequestFilterData data = 
      (WebRequestFilterData)((NmmAddOn)this.m_nmm).getXmlDataObject(
      "webRequestFilter");

    DebugHelper.showInfoMsg("AddOnWebRequestSupport", 
      "webrequestfilterdata " + data);
    if (data != null) {
      return data.isProtocolSupported(szProtocol);
    }

    // With no filter data stored, no protocol is claimed as supported.
    return false;
  }
}
