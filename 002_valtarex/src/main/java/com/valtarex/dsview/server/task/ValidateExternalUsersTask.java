/*
 * Scheduled task that re-checks users bound to external authentication servers and sets each
 * user's suspicious flag to match what the server reports. run looks up its own ScheduledTask
 * record to get a domain id, then walks the auth servers returned by AuthServer.findAll and asks
 * each server's authenticator whether each in-domain user still exists. A user record is saved
 * only when its flag actually changes. stop only writes a trace line and does not interrupt a run
 * in progress.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.sched.AbsTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Task for validating all external users on all authServers
 */
public class ValidateExternalUsersTask extends AbsTask
{
    public static final String TASK_NAME = "$task.validate.external.users$";

    /**
     * The version id for serialization
     */
    static final long serialVersionUID = -2395292887767343841L;

    public ValidateExternalUsersTask()
    {
        super();
    }

    /**
     * Basic implementation of the run method for running the task.
     */
    public void run()
    {
        try
        {
            Trace.logInfo("ValidateExternalUsersTask", "Validate external users task started");

            // Both branches below reassign this flag for every checked user, so no value carries
            // over from one user to the next.
            boolean bSuspicious = false;

            // Loop through all users of each authServer and check that they still exist there;
            // users that no longer exist are marked suspicious

            ScheduledTask task = ScheduledTask.find(getOid());
            // Only users in the domain of this task are validated
            long taskDomainId = task.getDomainId();
            // The query leaves out servers of type 1, and the loop below also skips types 6, 7 and
            // 4, so only the remaining server types are validated.
            Iterator iter = AuthServer.findAll("type != ?",
                    new Integer(1)).iterator();
            while (iter.hasNext())
            {
                AuthServer as = (AuthServer) iter.next();
                if (6 == as.getType()
                        || 7 == as.getType()
                        || 4 == as.getType())
                {
                    // These server types are skipped
                    continue;
                }
                long lasOid = as.getOid();
                Trace.logInfo("ValidateExternalUsersTask", "Validating users on auth server "
                        + as.getName());
                // If a server has no authenticator, its users are left unchanged and the trace at
                // the end reports zero suspicious users for it.
                AuthenticatorInterface auth = as.getAuthenticator();
                int nNumberSuspicious = 0;
                if (auth != null)
                {
                    List listUsers = User.findAllByAuthServerId(lasOid);
                    if (listUsers != null)
                    {
                        Trace.logInfo("ValidateExternalUsersTask", "Validating "
                                + listUsers.size() + " users(s) on auth server " + as.getName());
                        Iterator iter2 = listUsers.iterator();
                        while (iter2.hasNext())
                        {
                            User u = (User) iter2.next();
                            // Users of other domains are neither checked, counted nor saved.
                            if (u.getDomainId() == taskDomainId)
                            {
                                // A disabled server counts as a failed lookup, so every in-domain
                                // user of a disabled server becomes suspicious. Because of the
                                // short-circuit, userExists is not called in that case.
                                if (!as.isDisabled() && auth.userExists(u.getName(), null))
                                {
                                    bSuspicious = false;
                                }
                                else
                                {
                                    bSuspicious = true;
                                    nNumberSuspicious++;
                                }
                                // The flag is written back only on a change. A user who is already
                                // suspicious and still missing causes no save. A user who is found
                                // again is cleared and saved.
                                if ((bSuspicious && !u.isSuspicious())
                                        || (!bSuspicious && (u.isSuspicious())))
                                {
                                    u.setSuspicious(bSuspicious);
                                    u.save();
                                }
                            }
                        }
                    }
                }
                Trace.logInfo("ValidateExternalUsersTask", "Done validating users on "
                        + as.getName() + " found " + nNumberSuspicious + " suspicious user(s)");
            }
        }
        catch (SQLException ex)
        {
            // A database error ends the whole run. Servers not yet visited are skipped, and users
            // already saved keep their new flags.
            Trace.logError("ValidateExternalUsersTask:run", "Database access failed!");
        }
    }

    /**
     * Basic implementation of the stop method for running the task.
     */
    public void stop()
    {
        Trace.logInfo("ValidateExternalUsersTask:stop", "Stopping Validate Users Task");
    }
}
