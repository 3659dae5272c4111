/*
 * Client-side view of the event service: it reports the configured endpoint address and produces
 * EventPortTypes proxies, either for that address or for a given URL.
 */
package com.valtarex.dsview.server.webservices.events;

public interface EventServiceInterface extends javax.xml.rpc.Service {
    public java.lang.String getEventServiceApiAddress();

    public EventPortTypes getEventServiceApi() throws javax.xml.rpc.ServiceException;

    public EventPortTypes getEventServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
