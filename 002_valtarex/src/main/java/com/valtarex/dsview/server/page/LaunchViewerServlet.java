/*
 * Launches a session of a fixed type. The sessionType init parameter read in init replaces any
 * sessionType the request carries, by wrapping the request before delegating to
 * LaunchSessionServlet.doGet; every other parameter passes through unchanged.
 */
package com.valtarex.dsview.server.page;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class LaunchViewerServlet extends LaunchSessionServlet
{
  private String m_szSessionType;

  private static final Logger m_logger = Logger
      .getLogger("dsview.sdk.guiaccess");

  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    m_szSessionType = config.getInitParameter("sessionType");
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
  {
    req = new HttpServletRequestWrapper(req)
    {
      public String getParameter(String szKey)
      {
        // Only getParameter is overridden, so getParameterValues and getParameterMap still expose
        // the client's own sessionType value.
        if (szKey.equals("sessionType"))
        {
          return m_szSessionType;
        }
        else
        {
          return super.getParameter(szKey);
        }
      }
    };

    super.doGet(req, resp);
  }
}
