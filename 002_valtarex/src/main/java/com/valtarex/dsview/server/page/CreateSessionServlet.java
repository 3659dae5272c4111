/*
 * Handles a GET that authenticates or validates the caller through PageHelper.prepareSession and,
 * on success, includes the session-created message with an OK status.
 */
package com.valtarex.dsview.server.page;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CreateSessionServlet extends HttpServlet
{
  private static final Logger m_logger = Logger
      .getLogger("dsview.sdk.guiaccess");

  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
  {
    m_logger.log(Level.FINE, "- Create Session Request -");
    // On false, prepareSession has already redirected, sent a status message or started login, so
    // nothing more is sent here.
    if (PageHelper.prepareSession(req, resp))
    {
      m_logger.log(Level.FINE, "Session Created Successfuly");

      PageHelper.sendMessage(PageHelper.ERROR_OK, PageHelper.MSG_SESSION_CREATED, req, resp);
    }
  }
}
