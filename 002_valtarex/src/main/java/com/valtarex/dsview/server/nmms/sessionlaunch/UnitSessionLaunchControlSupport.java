/*
 * Launches a session to a unit connection by trying each upstream connection path that offers a
 * SessionLaunch feature, and it stops at the first launch that reports status 0. Before trying any
 * path it checks for a target-side unit and for the thread user's right 5 on that unit. Failed
 * launches are compared by pickPreferredFailure, which scores them with getUserOptions against the
 * user's effective preemption level and domain right 12. The best failure seen is returned.
 */
package com.valtarex.dsview.server.nmms.sessionlaunch;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionInfo;
import com.valtarex.dsview.server.service.nmm.SessionLaunchControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.SessionLaunchFeatureInterface;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class UnitSessionLaunchControlSupport implements
        SessionLaunchControlFeatureInterface
{
    private static final String TRACE_CONTEXT = "UnitSessionLaunchControlSupport";
    
    // failure status codes, most preferred first
    private static final int[] FAILURE_PREFERENCE = {2, 1, 4, 7, 6, 3, 5};

    /**
     * Only logs; the Nmm and element arguments are not used.
     */
    public void init(Nmm nmm, Element ndi) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT + ":init", "init called");
    }

    public SessionInfo launchSession(UnitConnection connection, int nMode,
            int nType)
    {
        // Returned as is when no path yields a SessionInfo, and it is also the starting failure
        // that every later failure is compared against.
        SessionInfo siReturn = new FailedSessionInfo(5);
        
        try
        {
            Unit unit = connection.getTargetSideUnit();
            if (unit == null)
            {
                return new FailedSessionInfo(6);
            }
            
            // Without right 5 on the target unit the launch ends with status 3, before any path is
            // tried.
            if (!User.getThreadUser().getTargetRights(unit).hasRight(5))
            {
                return new FailedSessionInfo(3);
            }
            
            // Get users eff PL & stealth mode
            int nPL = User.getThreadUser().getEffectivePreemptionLevel();
            boolean bStealth = User.getThreadUser().getDomainRights().hasRight(12);
            
            // get all of the upstream connections
            List list = ConnectionPathHelper.getConnectionPathsToEndPoint(connection);
            Iterator iter = list.iterator();
            while (iter.hasNext())
            {
                ConnectionPath cp = (ConnectionPath) iter.next();
                
                // if the intermediate unit has launch session feature, call it
                SessionLaunchFeatureInterface slfi = 
                    (SessionLaunchFeatureInterface) ConnectionPathHelper.getFeatureInterface(cp, "SessionLaunch");
                if (slfi == null)
                {
                    // just carry on
                    continue;
                }
                
                // ask the unit to launch a session to our target; no port is passed
                SessionInfo si = null;
                // An NmmOperationException is logged and leaves si null, so this path is skipped
                // and the loop moves on.
                try
                {
                    si = slfi.launchSession(cp, nMode, nType, -1);
                }
                catch (NmmOperationException noe)
                {
                    Trace.logError("PowerService:getPowerState", "Nmm Operation Exception", noe);
                }
                if (si != null)
                {
                    // if the launch succeeded, then we're done
                    int nStatus = si.getStatus(); 
                    // The first success is returned at once, so later paths are not tried.
                    if (nStatus == 0)
                    {
                        return si;
                    }
                    else
                    {
                        siReturn = pickPreferredFailure(siReturn, si, nPL, bStealth);
                    }
                }
            }
        } catch (SQLException sqle) {
            // A database failure ends the search, and the failure preferred so far is returned.
            Trace.logError("SessionLaunchControl:launchSession", "Database Failure", sqle);
        }

        // no path launched a session; return the most preferred failure
        return siReturn;        
    }
    
    /**
     * The higher getUserOptions score wins; on equal scores FAILURE_PREFERENCE decides, and at
     * each position the current failure is checked first, so equal statuses keep the current one.
     * Example: current status 5 and new status 1, both scoring 0: status 1 sits at index 1 and
     * status 5 at index 6, so the new failure is returned.
     */
    private SessionInfo pickPreferredFailure(SessionInfo curFailure,
            SessionInfo newFailure, int nPL, boolean bStealth)
    {
        int nCurCnt = getUserOptions(curFailure, nPL, bStealth);
        int nNewCnt = getUserOptions(newFailure, nPL, bStealth);
        if (nNewCnt > nCurCnt)
        {
            return newFailure;
        }
        else if (nCurCnt > nNewCnt)
        {
            return curFailure;
        }
        
        // see which class of the failure is most preferred
        for (int x = 0; x < FAILURE_PREFERENCE.length; x++)
        {
            if (curFailure.getStatus() == FAILURE_PREFERENCE[x])
            {
                return curFailure;
            }
            if (newFailure.getStatus() == FAILURE_PREFERENCE[x])
            {
                return newFailure;
            }
        }
        return curFailure;
    }

    /**
     * Scores from 0 to 7: it adds 4 if the existing session's preemption level is at or below the
     * user's, 2 if state bit 1 is clear, and 1 if the user has stealth and state bit 2 is clear.
     * Example: level 3 against user level 5, state 1, stealth on gives 4 + 0 + 1 = 5; a
     * non-ExistingSessionInfo scores 0.
     */
    private int getUserOptions(SessionInfo si, int nPL, boolean bStealth)
    {
        int nCnt = 0;
        if (si instanceof ExistingSessionInfo)
        {
            ExistingSessionInfo esi = (ExistingSessionInfo) si;
            if (esi.getPreemptionLevel() <= nPL) 
            {
                nCnt += 4;
            }
            
            // if active session doesn't block this user
            int nState = esi.getSessionState();
            if ((nState & 1) == 0)
            {
                nCnt += 2;
            }

            // if the active session won't stealth and this user wants to launch
            if (bStealth && (nState & 2) == 0)
            {
                nCnt++;
            }
        }
        return nCnt;
    }
    
    /**
     * Carries only the status given at construction, for the failures launchSession detects itself
     * and for its default result.
     */
    private static class FailedSessionInfo implements SessionInfo
    {
        private int m_nStatus;
        
        private FailedSessionInfo(int nStatus)
        {
            m_nStatus = nStatus;
        }
        
        public int getStatus()
        {
            return m_nStatus;
        }        
    }

}
