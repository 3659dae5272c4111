/*
 * When run, registers a JVM shutdown hook that waits for application threads to end and then halts
 * the process. The hook logs a server-stopped audit event and takes a snapshot of the threads in
 * its own thread group. It then polls every 100 ms until none of those threads is still being
 * waited for, or until MAX_SHUTDOWN_TIME has passed. Daemon threads and threads with JVM default
 * names are not waited for. The exit status is 0 when all tracked threads finished and 1 when some
 * were still running.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class FailsafeShutdown implements Runnable
{
    /**
     * Read from the system property shutdown.timeout, defaulting to 30000 ms; the value is fixed
     * once at class load.
     */
    public static final long MAX_SHUTDOWN_TIME = Long.getLong(
            "shutdown.timeout", 30000L).longValue();

    private Pattern m_defaultThreadPattern;

    public void run()
    {
        Thread hookThread = new Thread(new ForceShutdown());

        // Built from the default name of a fresh thread before that thread is renamed: "Thread-7"
        // becomes "Thread-", giving the pattern ^Thread-\d*$, which matches names of the form
        // Thread- followed by digits.
        m_defaultThreadPattern = Pattern.compile("^"
                + hookThread.getName().replaceAll("-.*", "-") + "\\d*$");

        hookThread.setName("Failsafe Shutdown Monitor");
        // Because the hook thread is a daemon, removeDead also drops it, so the hook never waits
        // on itself.
        hookThread.setDaemon(true);

        Runtime.getRuntime().addShutdownHook(hookThread);
    }

    private class ForceShutdown implements Runnable
    {
        public void run()
        {
            long lStart = System.currentTimeMillis();
            Trace.logInfo("FailsafeShutdown:run", "Shutdown Began At "
                    + new Date(lStart));
            {
                // The localized local server name is used when no server model is available.
                DSViewServer dsvs = DSViewServer.getThisServer();
                String szServerName;
                if (dsvs == null)
                {
                    szServerName = DSViewI18n.getResourceBundle().getString(
                            "local.server.name");
                }
                else
                {
                    szServerName = dsvs.getName();
                }
                AuditLogService
                        .log(AuditEvent.EVENT_SERVER_STOPPED_SUCCESSFUL, null,
                                new String[] { szServerName });
            }
            ThreadGroup tg = Thread.currentThread().getThreadGroup();
            int nCnt = tg.activeCount();

            // this will not gaurantee we don't miss a thread, a thread could
            // start between the call of activeCount() and enumerate(). In
            // practicality, this won't happen. If we needed a guarantee, we
            // could move the call to start this monitoring thread earlier. We
            // could then call activeCount() and then enumerate checking each
            // count with activeCount(), looping until the active count becomes
            // stable. This would guarantee we get all threads.
            Thread[] thr = new Thread[nCnt];
            nCnt = tg.enumerate(thr);
            // enumerate may fill fewer slots than activeCount reported, so the list is cut to the
            // count actually filled, which drops trailing null entries.
            List threads = new ArrayList(Arrays.asList(thr).subList(0, nCnt));

            long lCur = System.currentTimeMillis();
            removeDead(threads);
            // The loop ends once every tracked thread is dead or excluded, or when the timeout
            // elapses; an interrupted sleep simply continues polling.
            while (((lCur - lStart) < MAX_SHUTDOWN_TIME) && (threads.size() > 0))
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie)
                {
                }
                removeDead(threads);
                lCur = System.currentTimeMillis();
            }
            long lEnd = System.currentTimeMillis();
            if (threads.size() > 0)
            {
                Trace.logInfo("FailsafeShutdown:run", "Shutdown Forced At "
                        + new Date(lEnd) + " (" + (lEnd - lStart) + " ms).");
                Trace.logInfo("FailsafeShutdown:run",
                        "Shutdown Threads Alive At Shutdown: " + threads);
                // halt stops the JVM immediately, without waiting for any other shutdown hooks
                // that are still in progress.
                Runtime.getRuntime().halt(1);
            }
            else
            {
                Trace.logInfo("FailsafeShutdown:run", "Proper Shutdown At "
                        + new Date(lEnd) + " (" + (lEnd - lStart) + " ms).");
                Runtime.getRuntime().halt(0);
            }
        }

        /**
         * Prunes the list in place with Iterator.remove; calling it once before the loop lets a
         * shutdown with nothing left to wait for halt without sleeping.
         */
        private void removeDead(List threads)
        {
            for (Iterator iter = threads.iterator(); iter.hasNext();)
            {
                Thread thr = (Thread) iter.next();
                boolean bIsAlive = thr.isAlive();
                boolean bIsDefaultThread = m_defaultThreadPattern.matcher(
                        thr.getName()).matches();
                boolean bIsDaemon = thr.isDaemon();
                // only live, non-daemon, non-default-named threads are waited for
                if (!bIsAlive || bIsDaemon || bIsDefaultThread)
                {
                    iter.remove();
                }
            }
        }
    }
}
