package com.valtarex.dsview.server.service.messaging;

import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code>MessagingServlet</code> services client requests to open messaging links with
 * local client applications.
 */
public class MessagingServlet extends HttpServlet {
    /** The map of the property message identifier to configuration object */
    private HashMap m_mTypeMap = new HashMap();

    /** The context key for the configuration */
    private String CONTEXT_KEY = "config";

    /**
     * Initializes the servlet.
     */
    public void init() {
        // Nothing to do here
    }

    /**
     * Performs the work of opening the link to the remote client that authenticates.
     *
     * @param hsrRequest the HTTP servlet request
     * @param hsrResponse the HTTP servlet response
     * @throws IOException if a socket error occurs
     */
    public void doGet(HttpServletRequest hsrRequest, HttpServletResponse hsrResponse)
        throws IOException {
        // Authenticate the request
        DSViewServer dsvs = DSViewServerAuthentication.identifyServer(hsrRequest);

        // Make sure the identified server is the opposite role
        int nType = DSViewDatabase.getDatabaseType();
        if (dsvs == null || (nType == 1 && dsvs.getRole() != 2) ||
            (nType == 2 && dsvs.getRole() != 1) ||
            (nType == 0)) {
            dsvs = null;
        }

        // Close the link if the server did not authenticate
        if (dsvs == null) {
            hsrResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }

        // Register this remote server with the messaging client.  This allows the object
        // input & output streams to be kept open versus one per file request.
        MessagingSvc.getInstance().registerServer(dsvs, hsrResponse.getOutputStream());
    }

    /**
     * Performs servlet destruction.
     */
    public void destroy() {
        // Nothing to do here
    }
}
