/*
 * Relays bytes in both directions between a client socket and a UMG endpoint. run opens the
 * outbound socket, plain or TLS as the address says. It then looks up the relay record and its
 * user session by relay ID and starts a second thread that copies client bytes to the UMG, while
 * the calling thread copies UMG bytes back to the client. The shared stopped flag lets destroy
 * close both sockets and remove the relay record once, whichever side ends first. The relay ID
 * given through setRelayID is the key for both the lookup and the removal.
 */
package com.valtarex.dsview.server.spaccess.relay;

import com.valtarex.dsview.server.service.proxy.UmgProxyServer;
import com.valtarex.dsview.server.spaccess.dao.TableService;
import com.valtarex.dsview.server.spaccess.exception.NotFoundException;
import com.valtarex.dsview.server.spaccess.model.RelayInfo;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.utils.Logger;
import com.valtarex.dsview.server.spaccess.utils.ProxyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

class RelayNetWorker implements NetWork {
    static Logger logger = Logger.getLogger(RelayNetWorker.class);
    private RemoteAddress umgAddr;
    /**
     * Stored and exposed through the accessors only; the relay logic in this class never reads it.
     */
    private boolean isFirstRequest = false;
    /**
     * Set once by destroy through compare-and-set; both relay threads read it to tell a
     * shutdown-driven socket error from a real one.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    private Socket socket2UMG;
    private Socket socketFromClient;
    private String relayID;

    /**
     * The client-reading thread is the only one that sets or reads this, so the value counts
     * client writes since the last session activity refresh.
     */
    private ThreadLocal<Integer> vkvmStreamCount = new ThreadLocal<Integer>();

    RelayNetWorker(RemoteAddress remoteAddr, Socket relaySocket, boolean isFirstReq) {
        this.umgAddr = remoteAddr;
        this.socketFromClient = relaySocket;
        setFirstRequest(isFirstReq);
    }

    /**
     * Leaves isFirstRequest at its default of false.
     */
    RelayNetWorker(RemoteAddress remoteAddress, Socket relaySocket) {
        this.umgAddr = remoteAddress;
        this.socketFromClient = relaySocket;
    }

    /**
     * Does nothing unless the proxy server has started. If the UMG connection cannot be opened,
     * the client socket is closed and the relay record is removed.
     */
    public void run() {
        if (!UmgProxyServer.isStarted())
            return;
        // create UMG Socket
        try {
            createSocket2UMG();
        } catch (Exception e1) {
            logger.error(e1);
            try {
                socketFromClient.close();
            } catch (IOException e) {
                logger.error(e);
            }
            // destroy is never reached on this early-return path, so the relay record must be
            // removed here.
            try {
                TableService.getRelayInfoDAO().removeRelayInfo(this.getRelayID());
            } catch (NotFoundException e) {
                logger.error(e);
            }
            return;
        }

        // run a loop to get data from client and umg, then send them to opposite.
        try {
            // Blocks until the UMG stream ends, the timeout check returns or an exception is
            // thrown. A SocketException is expected when the peer or destroy closes a socket, so
            // it is not logged.
            runRelayTask();
        } catch (SocketException e1) {
        } catch (Exception e) {
            // Closing sockets during shutdown makes pending reads throw, so only errors while both
            // sockets are still open and no stop has begun are logged.
            if (!stopped.get() && !socketFromClient.isClosed() && !socket2UMG.isClosed()) {
                logger.debug("error in runRelayTask.", e);
            }
        } finally {
            // Closing the client socket here also ends the blocked read on the client-reading
            // thread.
            destroy();
        }
    }

    private void createSocket2UMG() throws KeyManagementException, CertificateException,
            NoSuchAlgorithmException, UnknownHostException, IOException {
        if (umgAddr.isSSL()) {
            this.socket2UMG = SocketFactory.createSSLClientSocket(umgAddr);
        } else {
            this.socket2UMG = SocketFactory.createClientSocket(umgAddr);
        }
    }

    private void runRelayTask() throws IOException,
            SocketException {
        try {
            InputStream umg_in = socket2UMG.getInputStream();
            OutputStream umg_out = socket2UMG.getOutputStream();
            // The relay record's session ID locates the user session, which the client-reading
            // thread refreshes as traffic flows.
            RelayInfo relayInfo = TableService.getRelayInfoDAO().getRelayInfoByRelayInfoID(relayID);
            UserSession userSession = TableService.getUserSessionDAO().getUserSessionByUserSessionID(relayInfo.getSessionID());
            NetWorkManager.startThread(new ReadClientRequestData(umg_out, userSession));
            // Runs on the current thread, so run does not return until this direction of the relay
            // ends.
            forwardResponse2Client(umg_in);
        } catch (NotFoundException ex) {
            java.util.logging.Logger.getLogger(RelayNetWorker.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void forwardResponse2Client(InputStream umg_in) throws SocketException, IOException {
        // read response from UMG and forward them to client.
        int count = 0;

        int responseBufferSize = socket2UMG.getReceiveBufferSize();
        byte[] responseBuf = new byte[responseBufferSize];

        OutputStream client_out = socketFromClient.getOutputStream();
        long startReadTime = System.currentTimeMillis();
        // read blocks until at least one byte arrives and returns -1 only at end of stream, which
        // ends the loop.
        while ((count = umg_in.read(responseBuf)) != -1) {
            client_out.write(responseBuf, 0, count);
            // check if time out.
            if ((System.currentTimeMillis() - startReadTime) >= ProxyInfo.getRequestTimeout())
                return;
        }
    }

    private void destroy() {
        // Only the first caller passes; later calls from stop, run or the reader thread return at
        // once.
        if (!stopped.compareAndSet(false, true))
            return;
        // close client socket
        if (null != socketFromClient && !socketFromClient.isClosed()) {
            try {
                socketFromClient.close();
                // The reader thread checks for null here to recognise a shutdown in progress.
                socketFromClient = null;
                // The relay record is removed only when the client socket was still open and
                // closed without an IOException.
                TableService.getRelayInfoDAO().removeRelayInfo(this.getRelayID());
            } catch (IOException e) {
                logger.error("close relay socket between client and proxy failed!!!");
                logger.error(e);
            } catch (NotFoundException e) {
                logger.error("RelayNetWork remove related RelayInfo failed: " + e.getMessage());
            }

        }

        // close UMG socket
        if (null != socket2UMG && !socket2UMG.isClosed()) {
            try {
                socket2UMG.close();
                socket2UMG = null;
            } catch (IOException e) {
                logger.error("close relay socket between proxy and UMG failed!!!", e);
            }
        }
    }

    /**
     * Used by outside callers and by the reader thread when a client-to-UMG write fails.
     */
    public void stop() {
        destroy();
    }

    public void setFirstRequest(boolean isFirstRequest) {
        this.isFirstRequest = isFirstRequest;
    }

    public boolean isFirstRequest() {
        return isFirstRequest;
    }

    private String getRelayID() {
        return relayID;
    }

    public void setRelayID(String relayID) {
        this.relayID = relayID;
    }

    public boolean isSSL() {
        return this.umgAddr.isSSL();
    }

    /**
     * Runs on its own thread and copies client bytes to the UMG output stream until the client
     * stream ends or fails.
     */
    private class ReadClientRequestData implements Runnable {
        private OutputStream _umg_out;
        private UserSession userSession;

        public ReadClientRequestData(OutputStream umg_out) {
            _umg_out = umg_out;
        }

        public ReadClientRequestData(OutputStream umg_out, UserSession userSession) {
            _umg_out = umg_out;
            this.userSession = userSession;
        }

        public void run() {
            try {
                readClientRequest(_umg_out);
            } catch (Throwable e) {
                // A failure after shutdown has begun is the expected result of the sockets
                // closing, so it ends the thread without logging.
                if (stopped.get() || socketFromClient == null || socket2UMG == null || socketFromClient.isClosed() || socket2UMG.isClosed()) {
                    return;
                }
                logger.debug("failed when write from proxy to umg!!!", e);
                // Stops the whole relay so the UMG-to-client side also ends.
                RelayNetWorker.this.stop();
            }
        }

        private void readClientRequest(OutputStream umg_out) throws SocketException, IOException {
            // read request from client, then send it to UMG
            int requestBufferSize = socketFromClient.getReceiveBufferSize();
            byte[] requestBuf = new byte[requestBufferSize];

            int len = socketFromClient.getInputStream().read(requestBuf);
            vkvmStreamCount.set(0);
            // Ends when read returns -1 at end of stream.
            while (len > 0) {
                //set user session expired time
                if (vkvmStreamCount.get() > 30) {
                    userSession.updateLastActTime();
                    vkvmStreamCount.set(0);
                }
                vkvmStreamCount.set(vkvmStreamCount.get() + 1);
                umg_out.write(requestBuf, 0, len);

                len = socketFromClient.getInputStream().read(requestBuf);

            }
        }
    }
}
