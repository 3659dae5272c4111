/*
 * Writes progress-indicator markup into an HTTP response by including two JSPs. Each instance
 * takes a number from a class-wide counter, and show and hide both pass that number to the JSPs as
 * the "progressScreenId" request attribute. The hide page can therefore address the element that
 * the show page wrote. show must run before hide on the same response.
 */
package com.valtarex.dsview.server.util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProgressScreen {

    private static final String PROGRESS_SHOW = "/common/progress_show.jsp";
    private static final String PROGRESS_HIDE = "/common/progress_hide.jsp";

    /**
     * Shared by all instances in the JVM and incremented in the constructor; ids start at 0.
     */
    private static int m_nNextId = 0; // global divid counter

    private HttpServletRequest m_request;

    private HttpServletResponse m_response;

    private int m_nDivId;

    public ProgressScreen(HttpServletRequest request,
            HttpServletResponse response)
    {
        this.m_request = request;
        this.m_response = response;
        this.m_nDivId = m_nNextId++;
    }

    public void show() throws IOException, ServletException
    {
        // The attribute is set again before each include, because another ProgressScreen on the
        // same request may have overwritten it.
        this.m_request.setAttribute("progressScreenId", m_nDivId + "");
        this.m_request.getRequestDispatcher(PROGRESS_SHOW).include(m_request,
                m_response);
        // Flushing sends the included markup to the client at once instead of leaving it in the
        // buffer; it also commits the response.
        this.m_response.flushBuffer();
    }

    public void hide() throws IOException, ServletException
    {
        // Reuses the id from show, so the hide page targets the same element.
        this.m_request.setAttribute("progressScreenId", m_nDivId + "");
        this.m_request.getRequestDispatcher(PROGRESS_HIDE).include(m_request,
                m_response);
        this.m_response.flushBuffer();
    }

}
