/*
 * Wraps an object loaded from an NMM add-on in a dynamic proxy so that every interface call runs
 * on a pooled daemon worker thread, while the calling thread waits up to a timeout. The worker
 * runs with the add-on's class loader and with the context state captured from the caller. It
 * hands back its return value or throwable through a per-call map and signals a shared flag. The
 * timeout is resolved from system properties first and the add-on's supportedInterfaces metadata
 * second. A timeout is reported as DSViewException 1003, and any add-on failure that is not a
 * DSViewException is wrapped as 1004. Per-handler counters log request totals, timeouts and
 * average duration.
 */
package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmRequirementsFeatureInterface;
import com.valtarex.dsview.server.util.nmm.metadata.SupportedInterface;
import com.valtarex.lib.debug.Trace;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NmmApiInvocationHandler implements InvocationHandler
{
    private static final String TRACE_CONTEXT =
        NmmApiInvocationHandler.class.getSimpleName();
    private static final String CNAME = NmmApiInvocationHandler.class.getSimpleName();
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

    /**
     * Prefix of every timeout system property key; the keys get more specific as unique id,
     * interface and method segments are appended.
     */
    private static String PROPERTY_BASE = "NmmApi.Timeout";
    /**
     * Last-resort timeout in milliseconds, used only when no property or metadata level gives a
     * value and the NMM is not treated as older than 3.4.
     */
    private static String DEFAULT_WAITTIME = "10000";
    /**
     * Keys into the per-call map that the worker thread fills and the calling thread reads after
     * completion.
     */
    private static String USERNAME_KEY = "username";
    private static String RESPONSE_KEY = "response";
    private static String THROWABLE_KEY = "throwable";

    /**
     * Maximum number of idle worker threads kept for reuse, read from the integer system property
     * "NmmApiInvocationHandler.POOL_SIZE" with a default of 10.
     */
    private static final int POOL_SIZE = Integer.getInteger(NmmApiInvocationHandler.class.getSimpleName() + ".POOL_SIZE", 10);

    // List of NmmThreads
    private static LinkedList m_pooledThreads = new LinkedList();

    private NmmAddOn m_nmmAddOn;
    private Object m_actualInterface;
    /**
     * Fully qualified name of the proxied interface; it decides whether the management and add-on
     * interfaces skip the readiness and support checks.
     */
    private String m_szInterfaceName;
    /**
     * Identity "uniqueId" of the add-on, or "Unknown"; it is embedded in the most specific timeout
     * property keys.
     */
    private String m_szUniqueId;

    // number of milliseconds this invocation handler has had to wait for the Nmm
    // to respond to requests.
    private long m_lTotalWaitTime = 0;

    // Number of requests handled by this invocation handler
    private long m_lRequestCount = 0;

    // Number of requests that timed out
    private long m_lTimedOutRequestCount = 0;

    /**
     * Method that will determine the appropriate amount of time this request
     * should wait to complete. Default is 10 sec.
     * 
     * The wait is determined by several system properties. The properties are
     * made up of the following: "NmmApi.Timeout" : This applies to all methods.
     * Example: -DNmmApi.Timeout=50000 will cause all requests to have a timeout
     * of 50 sec "NmmApi.Timeout.Interface.Method" : This applies to a specific
     * interface. Example:
     * -DNmmApi.Timeout.NmmRemoteSessionInterface.getComputerSession=60000 will
     * cause a Timeout of 60 sec on all calls of
     * NmmRemoteSessionInterface.getComputerSession() "NmmApi.Timeout.Interface"
     * : This applies to all methods of a specific interface
     * 
     * @param szNmmUniqueId
     * @param szInterface
     * @param szMethod
     */
    public long determineWaitTime(String szNmmUniqueId, String szInterface, String szMethod)
    {
        String szFullKey = PROPERTY_BASE + "." + szNmmUniqueId + "." + szInterface
            + "." + szMethod;

        // Metadata may be null, in which case only system properties and the built-in defaults can
        // supply a value.
        SupportedInterface si = (SupportedInterface) m_nmmAddOn
            .getXmlDataObject("supportedInterfaces");

        // The system property may not be defined so start with an invalid selection
        long lTmpWaitTime = -1;
        String szWaitTime = null;

        szWaitTime = System.getProperty(szFullKey, null);
        if (szWaitTime == null)
        {
            if (si != null)
            {
                lTmpWaitTime = si.getMethodTimeout(szInterface, szMethod);
            }
        }
        else
        {
            lTmpWaitTime = Long.parseLong(szWaitTime);
        }

        if (lTmpWaitTime == -1)
        {
            // Second level is keyed by interface with the unique id, "NmmApi.Timeout.U.I", falling
            // back to the metadata's interface timeout.
            szWaitTime = System.getProperty(PROPERTY_BASE + "." + szNmmUniqueId
                + "." + szInterface, null);
            if (szWaitTime == null)
            {
                if (si != null)
                {
                    lTmpWaitTime = si.getInterfaceTimeout(szInterface);
                }
            }
            else
            {
                lTmpWaitTime = Long.parseLong(szWaitTime);
            }

            if (lTmpWaitTime == -1)
            {
                // Nested defaults give this order: "NmmApi.Timeout.U", then "NmmApi.Timeout.I.m",
                // then "NmmApi.Timeout.I"; metadata is not consulted at this level.
                szWaitTime = System
                    .getProperty(
                        PROPERTY_BASE + "." + szNmmUniqueId,
                        System.getProperty(
                            PROPERTY_BASE + "." + szInterface + "." + szMethod,
                            System.getProperty(PROPERTY_BASE + "." + szInterface, null)));

                if (szWaitTime != null)
                {
                    lTmpWaitTime = Long.parseLong(szWaitTime);
                }

                if (lTmpWaitTime == -1)
                {
                    // Global "NmmApi.Timeout" property, then the metadata's default timeout.
                    szWaitTime = System.getProperty(PROPERTY_BASE, null);
                    if (szWaitTime == null)
                    {
                        if (si != null)
                        {
                            lTmpWaitTime = si.getDefaultTimeout();
                        }
                    }
                    else
                    {
                        lTmpWaitTime = Long.parseLong(szWaitTime);
                    }

                    if (lTmpWaitTime == -1)
                    {
                    	// Zero is returned for NMMs treated as older than 3.4, and invoke passes
                    	// it to Object.wait, where 0 means wait with no limit. For example, with
                    	// no properties, null metadata and a minimum version "3.3.1", the result
                    	// is 0; with minimum version "4.0" it is 10000.
                    	if(isVersionLowerThan34())
                    	{
                    		lTmpWaitTime = 0;
                    	}
                    	else
                    	{
	                        lTmpWaitTime = Long.parseLong(DEFAULT_WAITTIME);
                    	}
                    }
                }
            }
        }

        return lTmpWaitTime;
    }

    /**
     * Management and add-on interfaces return early so they remain usable on a disabled NMM; every
     * other interface is checked by NmmHelper.checkNmmDisabled, which invoke relies on to reject
     * disabled or failed NMMs.
     */
    public void isNmmReady() throws DSViewException
    {
        if (m_szInterfaceName.equals("com.valtarex.dsview.external.nmmapi.NmmManagementInterface") ||
        	m_szInterfaceName.equals("com.valtarex.dsview.external.nmmapi.NmmAddOnInterface"))
        {
            // These interfaces are usable without the Nmm being ready.
            return;
        }
        
        NmmHelper.checkNmmDisabled(m_nmmAddOn);
    }

    /**
     * Throws DSViewException 1005 when NmmInterfaceHelper reports the method unsupported.
     * Management and add-on interfaces, and NMMs treated as older than 3.4, skip the check.
     */
    public void isMethodSupported(String szMethod) throws DSViewException
    {
    	if(m_szInterfaceName.equals("com.valtarex.dsview.external.nmmapi.NmmManagementInterface") ||
    	   m_szInterfaceName.equals("com.valtarex.dsview.external.nmmapi.NmmAddOnInterface"))
    	{
    		return;
    	}

    	if(isVersionLowerThan34())
    	{
    		return;
    	}
    	
		boolean supported = NmmInterfaceHelper.isMethodSupported(m_nmmAddOn, m_szInterfaceName, szMethod);
		if(supported == false)
		{
			M_LOGGER.log(Level.INFO, " Method " + m_szInterfaceName + " " + szMethod + " is not supported by plugin " + m_nmmAddOn);
			throw new DSViewException(1005);
		}
    }

    /**
     * Method to allow caller to specify nmm, interface, and interface class. The
     * interfaceClass is the Interface that should be used. The Object of type
     * actual interface will be the class that implements the interface
     * interfaceClass and is loaded from the specified nmmAddOn.
     * 
     * @param nmmAddOn
     *            NmmAddOn specifies the nmm that this interface is from.
     * @param actualInterface
     *            Reference to the object implementing the interface
     *            interfaceClass that is loaded from the nmmAddOn nmm.
     * @param interfaceClass
     *            Interface that will be used
     * @return Object A reference to an invocation handler that will cast into
     *         the interface specified by interfaceClass.
     */
    public static Object wrapInterface(
        NmmAddOn nmmAddOn,
        Object actualInterface,
        Class interfaceClass)
    {
        // The proxy is defined in the class loader of the NmmAddOn implementation class, so
        // interfaceClass must be visible from that loader or Proxy.newProxyInstance throws
        // IllegalArgumentException.
        return (Proxy.newProxyInstance(nmmAddOn.getClass().getClassLoader(), new Class[] { interfaceClass }, new NmmApiInvocationHandler(nmmAddOn, actualInterface, interfaceClass.getName())));
    }

    /**
     * @param nmmAddOn
     * @param actualInterface
     * @param szInterfaceName
     */
    public NmmApiInvocationHandler(NmmAddOn nmmAddOn, Object actualInterface,
        String szInterfaceName)
    {
        m_nmmAddOn = nmmAddOn;
        m_actualInterface = actualInterface;
        m_szInterfaceName = szInterfaceName;

        // Identity metadata may be absent or lack "uniqueId"; the "Unknown" fallback below keeps
        // the timeout property keys well formed.
        Identity identity = (Identity) nmmAddOn.getXmlDataObject("identity");
        if (identity != null)
        {
            m_szUniqueId = identity.getProperty("uniqueId");
        }

        if (m_szUniqueId == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to determine unique id.");
            m_szUniqueId = "Unknown";
        }
    }

    /**
     * Returns true if the NMM requires a version lower than 3.4; such NMMs
     * run without a timeout.
     */
    private boolean isVersionLowerThan34()
    {
    	// The add-on interface is always treated as older than 3.4, which gives it an unlimited
    	// default timeout and skips the method support check.
    	if(m_szInterfaceName.equals("com.valtarex.dsview.external.nmmapi.NmmAddOnInterface"))
    	{
    		return true;
    	}

		// An NMM without the requirements feature, or with an empty minimum version or a failing
		// lookup, is treated as 3.4 or newer.
		NmmRequirementsFeatureInterface nrfi = (NmmRequirementsFeatureInterface)m_nmmAddOn.getFeatureInterface("NmmRequirements");
		if(nrfi == null)
		{
			Trace.logInfo(TRACE_CONTEXT, "Nmm " + m_nmmAddOn + " doesn't support " +
						  "NmmRequirementsFeatureInterface ");
			
			return false;
		}

		try
		{
			String szMinVersion = nrfi.getMinimumVersion();
			Trace.logInfo(TRACE_CONTEXT, "Nmm " + m_nmmAddOn + " min version " + szMinVersion);
			
			if (szMinVersion == null || szMinVersion.length() == 0)
			{
				Trace.logInfo(TRACE_CONTEXT, "Nmm " + m_nmmAddOn + " has no min version defined.");
				return false;
			}
			
			// Only a minimum version starting with "3.3" counts as lower: "3.3.2" gives true,
			// while "3.2" or "2.0" give false.
			return szMinVersion.startsWith("3.3");
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT, "Failure occurred while trying to get the NMM minimum version requirement");
			return false;
		}
    }
    
    /**
     * Returns the parsed int, or -1 when the text is not a valid integer; for example "42" gives
     * 42 and "abc" gives -1.
     */
    private int convertStringToNumber(String szString)
    {
    	int number = -1;
		try
		{
			number = Integer.parseInt(szString);
		}
		catch(NumberFormatException nfe)
		{
			// Ignore
		}
		
		return number;
    }
    
    /**
     * Checks readiness, captures caller-side state, hands a Runnable to a pooled worker and waits
     * for it under the threadCompleted lock. It then either throws the timeout error or returns
     * the response or throwable that the worker stored.
     */
    public Object invoke(Object proxy, final Method method, final Object[] args)
        throws Throwable
    {
        // Created fresh for each call; the worker writes it before signalling under
        // threadCompleted's lock, and this thread reads it only after seeing completion.
        final Map threadData = new HashMap();

        // fail if the Nmm is disabled or in error
        isNmmReady();
        
        // The user is looked up here because User.getThreadUser reads from the calling thread, and
        // the work runs on another thread.
        User user = User.getThreadUser();

        String szUsername = "";
        if (user != null)
        {
            szUsername = user.getName();
        }

        threadData.put(USERNAME_KEY, szUsername);

        // Captured on the calling thread and applied on the worker below, so the add-on call runs
        // with the caller's context state.
        final Object nmmCtxState = DSViewNmmAddonContextFactory.getInstance()
            .getContextState();

        // Installed as the worker's context class loader for the call and restored in the finally
        // block, so the pooled thread does not keep the add-on's loader.
        final ClassLoader classLoader = m_nmmAddOn.getClassLoader();

        // The one-element array is both the completion flag and the monitor; it is final so the
        // anonymous Runnable can set it.
        final boolean[] threadCompleted = { false };

        Runnable run = new Runnable()
        {
            public void run()
            {
                ClassLoader oldClassLoader = Thread.currentThread()
                    .getContextClassLoader();

                try
                {
                    Thread.currentThread().setContextClassLoader(classLoader);

                    Object oReturn = null;

                    DSViewNmmAddonContextFactory.getInstance()
                        .setContextState(nmmCtxState);

                    try
                    {
                        M_LOGGER
                            .log(Level.INFO,
                                m_nmmAddOn
                                    + " ("
                                    + CNAME
                                    + ".invoke): Calling "
                                    + m_szInterfaceName
                                    + "."
                                    + method.getName() + "()");

                        // The InvocationTargetException is unwrapped so that the add-on's own
                        // exception, not the reflection wrapper, is what gets stored and rethrown.
                        oReturn = method.invoke(m_actualInterface, args);
                    }
                    catch (InvocationTargetException e)
                    {
                        M_LOGGER
                            .log(Level.SEVERE,
                                m_nmmAddOn
                                    + " ("
                                    + CNAME
                                    + ".invoke) for "
                                    + m_szInterfaceName
                                    + "."
                                    + method.getName()
                                    + "()"
                                    + ": Invocation Exception: {0} ",
                                e.getTargetException().getMessage());
                        throw e.getTargetException();
                    }
                    threadData.put(RESPONSE_KEY, oReturn);
                }
                catch (Throwable t)
                {
                	Trace.logInfo(TRACE_CONTEXT, "Problem encountered when calling NMM method");
                    M_LOGGER.log(Level.SEVERE, m_nmmAddOn
                        + " (" + CNAME + ".invoke) for "
                        + m_szInterfaceName + "." + method.getName() + "()"
                        + ": Throwable: {0} ", t.getMessage());

                    threadData.put(THROWABLE_KEY, t);
                }
                finally
                {
                    Thread.currentThread().setContextClassLoader(
                        oldClassLoader);

                    // The flag is set under the lock so the caller can tell real completion apart
                    // from an expired wait.
                    synchronized (threadCompleted)
                    {
                        threadCompleted[0] = true;
                        threadCompleted.notifyAll();
                    }
                }
            }
        };

        long lStartTime = System.currentTimeMillis();
        long lWaitTime = determineWaitTime(m_szUniqueId, m_szInterfaceName,
            method.getName());

        // The lock is taken before the task is handed off, so the worker cannot notify before wait
        // starts and the signal cannot be missed; wait releases the lock while blocked.
        synchronized (threadCompleted)
        {
            execute(run);

            try
            {
            	
                // A wait time of 0 blocks until the worker finishes, with no limit.
                threadCompleted.wait(lWaitTime);
            }
            catch (InterruptedException interruptedException)
            {
                // Something bad occured, log it and fail the request
                Trace.logError(TRACE_CONTEXT, "Thread Interrupted...");

                // The worker is not stopped; it finishes on its own and returns to the pool.
                throw new NmmOperationException(interruptedException);
            }
        }

        // On timeout the worker keeps running in the background, and whatever it later stores in
        // threadData is discarded. The "+" in the logged duration marks it as a lower bound.
        if (!threadCompleted[0])
        {
            long lRequestTime = (System.currentTimeMillis() - lStartTime);
            m_lTotalWaitTime += lRequestTime;
            m_lRequestCount++;
            m_lTimedOutRequestCount++;

            M_LOGGER.log(Level.INFO, m_nmmAddOn + " (" + CNAME
                + ".invoke): " + m_szInterfaceName + " "
                + "Total Requests[" + m_lRequestCount + "] " + "Timed Out Requests["
                + m_lTimedOutRequestCount + "] " + "Average Duration["
                + (m_lTotalWaitTime / m_lRequestCount) + "] " + "Duration["
                + lRequestTime + "+]");

            Trace.logError(TRACE_CONTEXT, "Request exceeded timeout");

            M_LOGGER.log(Level.SEVERE, m_nmmAddOn + " (" + CNAME
                + ".invoke) for " + m_szInterfaceName + "." + method.getName()
                + "()" + ": Request exceeded timeout of " + lWaitTime);

            // Error code 1003 is what NmmExceptionHelper maps to REQUEST_EXCEEDED_TIMEOUT.
            throw new DSViewException("Operation exceeded timeout",
                1003);
        }

        // Calc time elapsed
        long lRequestTime = (System.currentTimeMillis() - lStartTime);
        // These unsynchronized counters feed the running average; for example, 3 requests
        // totalling 4500 ms log an average of 1500.
        m_lTotalWaitTime += lRequestTime;
        m_lRequestCount++;

        M_LOGGER.log(Level.INFO, m_nmmAddOn + " (" + CNAME
            + ".invoke): " + m_szInterfaceName + " "
            + "Total Requests[" + m_lRequestCount + "] " + "Timed Out Requests["
            + m_lTimedOutRequestCount + "] " + "Average Duration["
            + (m_lTotalWaitTime / m_lRequestCount) + "] " + "Duration["
            + lRequestTime + "]");

        // we're done.. so that return the response.
        Object oResponse = threadData.get(RESPONSE_KEY);
        // A DSViewException from the add-on is rethrown unchanged, and any other throwable is
        // wrapped as 1004; with no throwable the response is returned, and it is null for void
        // methods.
        Throwable caughtThrowable = (Throwable) threadData.get(THROWABLE_KEY);
        if (caughtThrowable != null)
        {
            Trace.logError(TRACE_CONTEXT, "Exception caught when calling Add-on", caughtThrowable);
            if (caughtThrowable instanceof DSViewException) {
                throw caughtThrowable;
            } else {
                throw new DSViewException("Unexpected exception", 1004, caughtThrowable);
            }
        }
        return oResponse;
    }

    /**
     * Takes the most recently pooled idle thread, or starts a new one when the pool is empty. The
     * number of busy threads is therefore unbounded; POOL_SIZE limits only the idle threads kept.
     */
    private static void execute(Runnable run)
    {
        NmmThread thread = null;
        synchronized (m_pooledThreads)
        {
            if (!m_pooledThreads.isEmpty())
            {
                thread = (NmmThread) m_pooledThreads.removeLast();
            }
        }

        if (thread == null)
        {
            thread = new NmmThread();
        }

        thread.execute(run);
    }

    /**
     * Daemon so the thread never keeps the JVM alive; it starts in the constructor and blocks in
     * run until a task arrives.
     */
    private static class NmmThread extends Thread
    {
        private Runnable m_runnable = null;

        private NmmThread()
        {
            super("Nmm Invocation Handler");
            setDaemon(true);
            start();
        }

        /**
         * A thread receives a task only when it is new or was just removed from the pool, so a
         * pending task is never overwritten.
         */
        private void execute(Runnable run)
        {
            synchronized (this)
            {
                m_runnable = run;
                notifyAll();
            }
        }

        public void run()
        {
            while (true)
            {
                Runnable run = null;

                synchronized (this)
                {
                    // The loop guards against spurious wakeups, and interrupts are ignored so an
                    // idle thread keeps waiting.
                    while (m_runnable == null)
                    {
                        try
                        {
                            wait();
                        }
                        catch (InterruptedException ie)
                        {
                            // Ignore
                        }
                    }

                    // The task is cleared before it runs so that the next pass waits for a new
                    // one.
                    run = m_runnable;
                    m_runnable = null;
                }

                // NOTE: The above synchronized block takes precedence over the
                // try below.
                // This means that the run runnable is no longer synchronized.
                try
                {
                    // The task runs outside this thread's monitor, so the add-on call holds no
                    // lock that execute needs.
                    run.run();
                }
                catch (Throwable thr)
                {
                    Trace.logError("NmmThread.run", "Unexcepted Throwable", thr);
                }

                // After each task the thread returns itself to the pool if fewer than POOL_SIZE
                // threads are idle; otherwise it leaves the loop and ends. With the default of 10,
                // a thread finishing while 10 are idle terminates.
                synchronized (m_pooledThreads)
                {
                    if (m_pooledThreads.size() < POOL_SIZE)
                    {
                        m_pooledThreads.add(this);
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }
    }
}
