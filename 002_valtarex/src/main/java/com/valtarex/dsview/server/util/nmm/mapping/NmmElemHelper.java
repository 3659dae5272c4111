/*
 * Builds a text key for a connection path and uses it to pick a matching path from a list. The key
 * is avctRoot followed by one entry per segment, each made of the user port, the external
 * connection type and the connection id, with "|" between entries. getConnectionPath compares
 * these keys as strings.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.util.Iterator;
import java.util.List;

public class NmmElemHelper {

    private static final String TRACE_CONTEXT = "NmmElemHelper";
    
    public static String getConnPathElemIds(ConnectionPath cp) {
        String szElemIds = "";
        String szDelim = "|";

        // start with the root.
        szElemIds += "avctRoot" + szDelim;

        // now append the connIds.
        int nLevels = cp.getLength();
        // nToken advances in step with nLevel, so the delimiter goes after every segment except
        // the last; two segments give avctRoot|A|B with no trailing bar.
        int nToken = 0;
        for (int nLevel = 0; nLevel < nLevels; nLevel++) {
            UnitConnection uc = cp.getSegment(nLevel);
            int nLastToken = nLevels - 1;

            String szElemConnId = getElementConnId(uc);
            szElemIds += szElemConnId;
            if (nToken++ != nLastToken) {
                szElemIds += szDelim;
            }
        }

        return szElemIds;
    }

    /**
     * Returns the first path whose rebuilt key equals the given string, or null when none matches;
     * each key is recomputed on every call.
     */
    public static ConnectionPath getConnectionPath(List listConnPaths, String szConnElemIds) {
        for(Iterator iter=listConnPaths.iterator();iter.hasNext();) {
            ConnectionPath cp = (ConnectionPath) iter.next();
            String szConnPathElemIds = getConnPathElemIds(cp);
            if (szConnPathElemIds.equals(szConnElemIds)) {
                return cp;
            }
        }

        return null;
    }

    public static String getElementConnId(UnitConnection uc) {
        String szElementConnId = "";
        try {
            String szUserSidePort = "" + uc.getUserPort();            
            // When the type has no external value, the segment contributes an empty string, which
            // leaves two adjacent bars in the path key.
            String szConnType = TypeUtil.getConnectionTypeExternalValue(uc.getType());
            if (szConnType != null) {
                String szConnId = uc.getConnectionId();
                // A null, empty or single-space id all become one space, so the entry always has
                // three comma fields; port 3, type T and no id give "3,T, ".
                if ((szConnId == null) || (szConnId.length() == 0) || (szConnId.equals(" "))) {
                    szConnId = " ";
                }

                szElementConnId = szUserSidePort + "," + szConnType + "," + szConnId;
            }
        } catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "Unable to retrieve connection information from database", noe);
        }
        
        return szElementConnId;
    }
}
