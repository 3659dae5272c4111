/*
 * Builds the response a client needs to open a virtual machine console for one unit. It looks the
 * unit up by the "sourceOid" parameter and asks VirtualizationBrowserLaunchAction for its tool
 * map. Unless that map holds an "avctError" entry, it copies the host address, config path, auth
 * port, ticket and token into children of a fresh root element. A SQLException and any unexpected
 * exception are rethrown as IOException naming the oid, while CredentialException and IOException
 * pass through unchanged.
 */
package com.valtarex.dsview.server.xmlhttp.units.units;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.action.util.VirtualizationBrowserLaunchAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UnitMksSettings
{
    /** trace constant */
    private static final String TRACE_CONTEXT = "UnitMksSettings";

    /**
     * Element names used both for the incoming oid and for the response children.
     */
    public static final String KEY_SOURCE_OID = "sourceOid";
    public static final String KEY_HOST_ADDRESS = "hostAddress";
    public static final String KEY_VM_AUTH_PORT = "vmAuthPort";
    public static final String KEY_VM_TICKET = "vmTicket";
    public static final String KEY_VM_TOKEN = "vmToken";
    public static final String KEY_VM_CONFIG_PATH = "vmConfigPath";

    public static Element request(Element eParams) throws CredentialException, IOException
    {
        Trace.logInfo(TRACE_CONTEXT, "Entry.");

        String szOid = "";
        Element element = null;
        Document statusDoc = null;
        try
        {
            Trace.logInfo(TRACE_CONTEXT, "Checking parameters");

            // The document is created before the parameters are read, so a request without
            // parameters still returns an empty root element.
            statusDoc = XmlHelper.createDocument("root");
            statusDoc.setXmlVersion("1.0");
            statusDoc.createProcessingInstruction("xml", 
                "version=\"1.0\" encoding=\"UTF-8\"");
            element = statusDoc.getDocumentElement();

            if (eParams != null)
            {
                Trace.logInfo(TRACE_CONTEXT, "Received parameters");
                szOid = XmlHelper.getChildValue(eParams, KEY_SOURCE_OID);
                Trace.logInfo(TRACE_CONTEXT, "Oid= " + szOid);

                // A missing or non-numeric oid makes parseLong throw NumberFormatException, which
                // the general handler below wraps in an IOException naming the oid.
                Unit unit = Unit.find(Long.parseLong(szOid));
                VirtualizationBrowserLaunchAction act = new VirtualizationBrowserLaunchAction();
                // Setup the REQUEST details
                Map toolMap = act.getToolMap(unit);
                if (toolMap != null && toolMap.isEmpty())
                {
                }
                // An "avctError" entry suppresses every response child, so the caller gets an
                // empty root instead of an error.
                String szError = (String)toolMap.get("avctError");
                if (szError == null)
                {
                    // Any failure while adding children is ignored, so the response can hold only
                    // the children written before the failure; the oid is written first.
                    try
                    {
                        XmlHelper.createChildValue(element, KEY_SOURCE_OID, szOid);
                        String szHostAddress = (String)toolMap.get("avctHostAddress");
                        XmlHelper.createChildValue(element, KEY_HOST_ADDRESS,
                            szHostAddress);
                        String szConfigPath = (String)toolMap.get("avctCfgPath");
                        XmlHelper.createChildValue(element, KEY_VM_CONFIG_PATH,
                            szConfigPath);
                        String szPort = (String)toolMap.get("avctAuthPort");
                        XmlHelper.createChildValue(element, KEY_VM_AUTH_PORT,
                            szPort);
                        String szTicket = (String)toolMap.get("avctTicket");
                        XmlHelper.createChildValue(element, KEY_VM_TICKET, 
                            szTicket);
                        String szToken = (String)toolMap.get("avctToken");
                        XmlHelper.createChildValue(element, KEY_VM_TOKEN, 
                            szToken);
                    }
                    catch (Exception ee)
                    {
                        // no action
                    }
                }
            }
        }
        catch (SQLException sqle)
        {
            throw new IOException("Unit lookup failed for oid " + szOid, sqle);
        }
        catch (Exception ee)
        {
            if (ee instanceof CredentialException)
            {
                throw (CredentialException)ee;
            }
            if (ee instanceof IOException)
            {
                throw (IOException)ee;
            }
            throw new IOException("Unit settings request failed for oid " + szOid, ee);
        }
        // Equivalent to returning element, since it is the same root; it is empty when no
        // parameters came or the tool map reported an error.
        return statusDoc.getDocumentElement();
    }
}
