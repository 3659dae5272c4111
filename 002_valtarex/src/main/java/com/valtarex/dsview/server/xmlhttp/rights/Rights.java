/*
 * Answers a rights request by reading a comma-separated list of oids from the "sourceOids"
 * parameter and handing the same parameters to UserRights.request. useUserHandler checks whether
 * any oid names an existing user or user group, but both branches delegate identically, so the
 * check only decides whether an error is logged. A SQLException from the lookup or the delegate
 * does not propagate: it becomes an XML error element with code 3 and the localized "errors.db"
 * message.
 */
package com.valtarex.dsview.server.xmlhttp.rights;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.servlet.XmlHttpServlet;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.xmlhttp.users.user.UserRights;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Element;

public class Rights
{
    /** trace constant */
    private static final String TRACE_CONTEXT = "Rights";
    public static final String KEY_SOURCE_OIDS = "sourceOids";

    /**
     * Returns whatever element UserRights builds, or the database error element; a null eParams
     * leaves the oid string null, which counts as a user request.
     */
    public static Element request(Element eParams) throws CredentialException, IOException
    {
        Trace.logInfo(TRACE_CONTEXT, "Entry.");

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();
        try
        {
            String szSourceOids = null;
            Element returnElement = null;
            if (eParams != null)
            {
                Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
                szSourceOids = XmlHelper.getChildValue(eParams, KEY_SOURCE_OIDS);
            }

            // This lookup runs inside the try so its SQLException is turned into the error element
            // too.
            if (useUserHandler(szSourceOids))
            {
                returnElement = UserRights.request(eParams);
            }
            else
            {
                // unknown source oids are handled the same way as users
                Trace.logError(TRACE_CONTEXT, "Unknown Source OIDs " + szSourceOids);
                returnElement = UserRights.request(eParams);
            }

            Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with results for request");

            return returnElement;
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "SQL ERROR " + sqle.getMessage());
            // The error code 3 and the resource key are the only signal the caller gets; the SQL
            // message itself goes to the trace log.
            return XmlHttpServlet.createXmlError(
                3,
                rb.getString("errors.db"), null);
        }
    }
    
    /**
     * Returns true at the first token that matches a user or a group, without checking the rest;
     * for "12,40", where 12 matches neither and 40 is a group, it answers true on the second
     * token. Tokens are not trimmed, so " 40" makes Long.parseLong throw NumberFormatException,
     * which request does not catch.
     */
    protected static boolean useUserHandler(String szOids) throws SQLException
    {
        List<User> listUsers = null;

        listUsers = new ArrayList<User>();
        if (szOids == null || szOids.length() == 0)
        {
            // no oids have been passed to us.  Return the currently loggedin user's rights
            return true;
        }
        StringTokenizer st = new StringTokenizer(szOids, ",");
        while (st.hasMoreTokens())
        {
            long lOid = Long.parseLong(st.nextToken());
            User user = User.find(lOid);
            if (user != null)
                return true;
            UserGroup ug = UserGroup.find (lOid);
            if (ug != null)
                return true;
        }
        return false;
    }
}
