/*
 * Starts listening on every local port of a user session after checking each port with the
 * port-state store. handle builds one listener and one ConfirmVisitor per port, pairing port i
 * with SSL flag i. confirm then polls the store until every visitor is settled or the confirm
 * timeout passes. Result code 1 starts the listener on its own thread, codes 2 and 3 drop the
 * visitor without starting it, and other codes leave it for the next pass.
 */
package com.valtarex.dsview.server.spaccess.relay;

import com.valtarex.dsview.server.spaccess.dao.TableService;
import com.valtarex.dsview.server.spaccess.exception.ErrorSecurityModeException;
import com.valtarex.dsview.server.spaccess.exception.Exceptions;
import com.valtarex.dsview.server.spaccess.exception.RepeatListeningException;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.porthandle.ConfirmVisitor;
import com.valtarex.dsview.server.spaccess.utils.Logger;
import com.valtarex.dsview.server.spaccess.utils.ProxyInfo;

import java.util.ArrayList;
import java.util.List;

class StartSession {
    static Logger logger = Logger.getLogger(StartSession.class);
    private UserSession userSession;
    /**
     * Visitors whose ports are not settled yet; confirm removes each one once the store settles
     * it.
     */
    private List<ConfirmVisitor> todoVisitors;

    public boolean handle() throws ErrorSecurityModeException, RepeatListeningException {
        //confirm all the local ports of the session
        int[] localPorts = userSession.getLocalPorts();
        for (int i = 0; i < localPorts.length; i++) {
            String port = String.valueOf(localPorts[i]);
            // The SSL flag array must be at least as long as the port array.
            boolean ssl = userSession.getSsl()[i];
            ListenNetWorker listener = NetWorkFactory.createListenNetWork(ssl, port);
            todoVisitors.add(new ConfirmVisitor(port, listener, userSession));
        }
        confirm();
        // Returns true even when confirm gave up on timeout with ports still pending.
        return true;
    }

    private void confirm() throws ErrorSecurityModeException, RepeatListeningException {
        long cur = System.currentTimeMillis();
        while (todoVisitors.size() > 0) {
            // Iterating from the end keeps remove(i) from shifting entries not yet visited;
            // removing index 2 of 3 leaves indices 0 and 1 in place.
            for (int i = todoVisitors.size() - 1; i >= 0; i--) {
                ConfirmVisitor visitor = todoVisitors.get(i);
                int code = TableService.getPortStateDAO().handle(visitor).getResultCode();
                // Codes not listed below keep the visitor pending for the next pass.
                switch (code) {
                    case -2:
                        Exceptions.errorSecurityMode(visitor.getPort(), visitor.getNetwork().isSSL());
                        // falls through
                    case -3:
                        Exceptions.repeatListening(visitor.getPort(), userSession.getClientIp());
                        // falls through
                    case 1:
                        todoVisitors.remove(i);
                        // The thread is named after the port, e.g. "Proxy-Listening-8080".
                        new Thread(visitor.getNetwork(), "Proxy-Listening-" + visitor.getPort()).start();
                        break;
                    case 2:
                    case 3:
                        todoVisitors.remove(i);
                        break;
                    default:
                        break;
                }
            }

            // confirm time out for port
            long nCurrentTime = System.currentTimeMillis();
            // The timeout is read again on each pass and measured from the start of confirm. It is
            // checked only after a full pass, and visitors still pending at that point are never
            // started.
            long nConfirmTimeout = ProxyInfo.confirmCheckTimeout();
            if ((nCurrentTime - cur) > nConfirmTimeout) {
                logger.debug("session time out in confirm stage.");
                return;
            }
        }
    }

    public StartSession(UserSession userSession) {
        this.userSession = userSession;
        // Capacity matches the port count, since handle adds one visitor per port.
        todoVisitors = new ArrayList<ConfirmVisitor>(userSession.getLocalPorts().length);
    }
}
