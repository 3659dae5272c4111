/*
 * Declares the client-side service factory that reports the endpoint address and creates
 * SessionMgmtPortTypes proxies, either for that address or for a given URL.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface SessionMgmtServiceInterface extends Service {
    public String getSessionMgmtServiceApiAddress();

    public SessionMgmtPortTypes getSessionMgmtServiceApi() throws ServiceException;

    public SessionMgmtPortTypes getSessionMgmtServiceApi(URL portAddress) throws ServiceException;
}
