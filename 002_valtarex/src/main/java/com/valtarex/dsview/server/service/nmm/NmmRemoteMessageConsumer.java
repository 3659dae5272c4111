/*
 * Forwards one NmmMessage to a remote collector and reports the outcome to the message's receiver.
 * run turns the message's server id into a DSViewServer GUID, passes the message's controller,
 * entity and info maps to CollectorMsgListener.requestData with a five-minute timeout, then calls
 * notifyOfResult with a status string and the response map.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.collector.CollectorMsgListener;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Map;

public class NmmRemoteMessageConsumer implements NmmMessageConsumerInterface
{
    private final static String TRACE_CONTEXT = "NmmRemoteMessageConsumer";

    /**
     * timeout for remote communications.
     */
    public final static long COMMUNICATION_TIMEOUT = 1000 * 60 * 5; // 5 minutes

    private NmmMessage m_message;

    /**
     * Only the message is kept; it supplies every input of run and the receiver of the result.
     */
    public NmmRemoteMessageConsumer(NmmMessage message, NmmService nmmService)
    {
        m_message = message;
    }

    public void run()
    {
        // Starts as the failure status and switches to success only when a response map comes
        // back.
        String status = "avctFailure";

        // retrieve the parameters for making the call for a remote collector.
        String szDest = String.valueOf(m_message.getServerId());
        Map requestMap = m_message.getInfoMap();
        Map controllerMap = m_message.getControllerMap();
        Map entityMap = m_message.getEntityMap();
        long timeOut = COMMUNICATION_TIMEOUT;

        String szDestGuid = "";
        // Any lookup failure is only logged, and the remote call still runs with szDestGuid left
        // at its initial value.
        try
        {
            DSViewServer destination = DSViewServer.find(Long.parseLong(szDest));
            szDestGuid = destination.getGuid();
        }
        catch (NumberFormatException e)
        {
            Trace.logError(TRACE_CONTEXT + ":run",
                "Failed to parse server oid", e);
        }
        catch (SQLException e)
        {
            Trace.logError(TRACE_CONTEXT + ":run",
                "Failed to find server", e);
        }
        catch (NullPointerException e)
        {
            Trace.logError(TRACE_CONTEXT + ":run",
                "Found Server is probably null", e);
        }

        // make the remote call
        Map responseMap = CollectorMsgListener.requestData(
            szDestGuid, controllerMap, entityMap, requestMap, timeOut);

        // A null response leaves the status at avctFailure; the receiver is notified either way
        // and gets the response map even when it is null.
        if (responseMap != null)
        {
            status = "avctSuccess";
        }
        // do the callback
        m_message.getReceiver().notifyOfResult(m_message, status, responseMap);
    }
}
