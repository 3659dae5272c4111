/*
 * Listens on one local port and hands each accepted connection to a relay toward the UMG address
 * of the client's session. run opens the server socket through a CreateListenSocketVisitor, so the
 * shared port state tracks the listener, and then accepts connections until the socket is closed.
 * stop closes the socket through a CloseListenSocketVisitor, which ends the accept loop.
 * Connections are matched to sessions by client IP and this local port.
 */
package com.valtarex.dsview.server.spaccess.relay;

import com.valtarex.dsview.server.service.proxy.UmgProxyServer;
import com.valtarex.dsview.server.spaccess.dao.TableService;
import com.valtarex.dsview.server.spaccess.dao.UserSessionDAO;
import com.valtarex.dsview.server.spaccess.exception.CannotAddException;
import com.valtarex.dsview.server.spaccess.exception.NotFoundException;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.porthandle.CloseListenSocketVisitor;
import com.valtarex.dsview.server.spaccess.porthandle.CreateListenSocketVisitor;
import com.valtarex.dsview.server.spaccess.porthandle.PortVisitor;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class ListenNetWorker implements NetWork {

static Logger logger = Logger.getLogger(ListenNetWorker.class);
    
	private String localPort;
	/**
	 * Lets stop close the socket only on the first call; later calls return at once.
	 */
	private transient boolean manualStopped = false;
	private boolean isSSL = false;
	private ServerSocket ss;
	
	ListenNetWorker(boolean ifSSL, String localP){
		localPort = localP;
		isSSL = ifSSL;
	}

	ListenNetWorker(String localP){
		this.localPort = localP;
	}

	public void run() {
		// When the proxy server status is anything other than 1, no socket is opened and run
		// returns at once.
		if(UmgProxyServer.getStatus() == 1)
		{
			Socket relaySocket = null;
			createServerSocket();
			handleListenTask(relaySocket);
		}
	}
	private void handleListenTask(Socket relaySocket) {
		// If creating the socket failed, ss is null and no accept ever happens; once stop closes
		// ss, the loop ends.
		while(null != ss && !ss.isClosed())
		{
		    try 
		    {
				// Closing ss from stop makes a blocked accept throw an IOException. That exception
				// is swallowed, and the loop condition then sees the socket closed and exits.
				relaySocket = ss.accept();
				logger.trace("Connection from==>"+relaySocket.getInetAddress().getHostAddress());

				String clientIP = relaySocket.getInetAddress().getHostAddress();
	
		        UserSessionDAO userSessionDAO = TableService.getUserSessionDAO();
		        UserSession userSession = userSessionDAO.getUserSession(clientIP, localPort);				
                // A connection whose session is in state 3 is closed without being relayed.
                if (null != userSession && userSession.getState() == 3)
                {
                    if (null != relaySocket && !relaySocket.isClosed())
                    {
                        relaySocket.close();
                    }
                    continue;
                }

                // Connections from an IP with no session on this port are not relayed and are
                // closed here.
                if (null != userSession)
                {
					RemoteAddress umgAddress = new RemoteAddress();
					umgAddress.setIp(userSession.getUmgIp());
					umgAddress.setSSL(isSSL);
					umgAddress.setCer(userSession.getCer());
					
					// A result of -1 means no UMG port is mapped for this local port and session,
					// so no relay is started.
					int umgPort = userSessionDAO.getUmgPortByLocalPort(localPort,userSession);
					if(umgPort != -1){
						umgAddress.setPort(umgPort);
						// startRelay registers the relay and starts it on its own thread, so this
						// loop goes straight back to accepting.
						NetWorkManager.startRelay(umgAddress , userSession, relaySocket);
					}
                }
                else
                {
                    relaySocket.close();
                }
            } 
            catch (IOException e) 
			{
				;
			}
			catch (NotFoundException nfe){
				logger.error("NotFoundException from ListenNetWork: session not found "+nfe.getMessage());
			}
			catch (CannotAddException e) 
			{
				logger.error("CannotAddException from ListenNetWork: "+e.getMessage());
			}		
		}
	}

	private void createServerSocket() {
		CreateListenSocketVisitor createVisitor = new CreateListenSocketVisitor(localPort , isSSL);
		createVisitor = (CreateListenSocketVisitor)TableService.getPortStateDAO().handle(createVisitor);
		// Only a positive code means the socket was created; otherwise ss stays null and run ends
		// without accepting.
		if(createVisitor.getResultCode() > 0){
			ss = createVisitor.getServerSocket();
			String mode = (isSSL()? "ssl" : "normal");
			logger.info("port("+createVisitor.getPort()+") listened in "+mode+" mode!!!");
		}
		else{
			logger.info("port("+createVisitor.getPort()+") listened failed!!!");
		}
	}

	private void closeSockets() {
		PortVisitor closeVisitor = new CloseListenSocketVisitor(localPort , ss);
		closeVisitor = TableService.getPortStateDAO().handle(closeVisitor);
		if(closeVisitor.getResultCode() < 0){
		}
	}

	public void stop() {
		if(manualStopped)
			return;
		manualStopped = true; 
		logger.trace("Manually closing DSV port: " + localPort +" now");
		closeSockets();
	}

	public boolean isSSL() {
		return isSSL;
	}
}
