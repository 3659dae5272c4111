package com.valtarex.dsview.server.service.dialup;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.Writer;

public final class ExecUtil {

	// system property naming an ExecUtilWrapper class that takes over the exec method
	public static final String EXEC_UTIL_WRAPPER = "com.valtarex.dsview.server.service.dialup.ExecUtil.EXEC_UTIL_WRAPPER";
	
	/**
	 * When set, these words are placed before every command run by exec, e.g. prefix {"sudo"}
	 * turns {"ls"} into {"sudo","ls"}.
	 */
	private static String[] cmdPrefix;
	
	private ExecUtil() {
	}
		
	public static void setCommandPrefix(String[] prefix) {
		cmdPrefix=prefix;
	}
	/**
	 * @param t
	 *            - may be null if <code>p</code> is not.
	 * @param p
	 *            - may be null if <code>t</code> is not.
	 * @param timeout
	 *            - max allowable expected running time for this command.
	 * @param cmd
	 * @param expectsInterruption
	 *            - indicate if the caller expects its thread to be interrupted.
	 *            If an InterruptedException occurs and expectsInterruption is
	 *            true, a new ExecInterruptedException will be thrown (if
	 *            expectsInterruption is false, a new ExecException).
	 * @throws ExecException
	 */
	private static void join(Thread t, Process p, long timeout, String[] cmd,
			boolean expectsInterruption) throws ExecException {
		try {
			if (t != null) {
				// Waits on the stdout reader thread because it ends only when the process closes
				// its output; a timeout of 0 waits forever.
				t.join(timeout);
			}
			if (p != null) {
				p.waitFor();
			}
		} catch (InterruptedException ex) {
			if (expectsInterruption) {
				throw new ExecInterruptedException(cmd, ex);
			}

			Trace.logInfo("ExecUtil:join", "unexpected InterruptedException");
			throw new ExecException(cmd, "unexpected InterruptedException", ex);
		}
	}

	/**
	 * Example: prefix length 2 and cmd length 3 give a 5-word array with the prefix first.
	 */
	private static String[] prefixCmd(String[] cmd) {
		String ncmd[] = new String[cmd.length + cmdPrefix.length];
		for(int i=0;i<cmdPrefix.length;++i){
			ncmd[i] = cmdPrefix[i];
		}
		for(int i=0;i<cmd.length;++i){
			ncmd[i+cmdPrefix.length] = cmd[i];
		}
		return ncmd;
	}
	
	private static void closeStreams(Process p) {
		try {
			p.getInputStream().close();
		} catch (IOException ex) {
			Trace.logInfo("ExecUtil:closeStreams", "error closing input stream");
		}
		try {
			p.getErrorStream().close();
		} catch (IOException ex) {
			Trace.logInfo("ExecUtil:closeStreams", "error closing error stream");
		}
	}
	
	private static void killProcess(Process p,
			ExecInterruptedException interruptedException, InputWaiter outw,
			InputWaiter errw, String[] cmd) throws ExecException {
		// Closing the streams first ends the reader threads, which would otherwise block on reads
		// from the dead process.
		closeStreams(p);
		p.destroy();
		// An interrupt takes priority over the timeout and is rethrown before collecting any
		// output.
		if (interruptedException != null) {
			throw interruptedException;
		}
		ExecResponse r = null;
		// Polls exitValue up to 5 times, one second apart, because destroy does not wait for the
		// process to end.
		for (int i = 0; i < 5; i++) {
			try {
				// exitValue is read first so that polling goes on until the process is dead.
				int exitValue = p.exitValue();
				// getResponse throws IllegalStateException if an external Writer was passed; r
				// then stays null.
				r = new ExecResponse(outw.getResponse(), errw.getResponse(), exitValue);
			} catch (IllegalStateException ex) {
				// output went to an external Writer, so there is no response to collect
			} catch (IllegalThreadStateException ex) {
				// the IllegalThreadStateException will be raised by exitValue
				// if the process is still thinking that it isn't dead.
				if (i == 4) {
					Trace.logInfo("ExecUtil:KillProcess", "process did not die in 5 seconds");
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex2) {
					// swallow this, it is trivial
				}
			}
		}
		// Always ends in a timeout exception, even when the process did exit; r stays null if it
		// never did.
		throw new ExecTimeoutException(cmd, r);
	}
	
	/**
	 * Simple version of exec.
	 **/
	public static ExecResponse exec(String[] cmd) throws ExecException {
		// A timeout of 0 means no limit.
		return exec(cmd, 0l);
	}

	/**
	 * exec with maximum execution time; in milliseconds.
	 **/
	public static ExecResponse exec(int timeout, String[] cmd) throws ExecException {
		// The int timeout widens to long milliseconds; only the argument order differs from
		// exec(String[], long).
		return exec(cmd, timeout);
	}

	public static String[] concatenate(String[] a, String[] b) {
		String[] str = new String[a.length + b.length];
		for (int i = 0; i < a.length; i++) {
			str[i] = a[i];
		}
		for (int i = 0; i < b.length; i++) {
			str[a.length + i] = b[i];
		}
		return str;
	}

	/**
	 * Simple version with environment.
	 **/
	public static ExecResponse exec(String[] cmd, String[] envp)
			throws ExecException {
		return exec(cmd, envp, 0l);
	}

	/**
	 * exec with maximum execution time; time is in milliseconds.
	 */
	public static ExecResponse exec(String[] cmd, long timeout) throws ExecException {
		return exec(cmd, timeout, null, null);
	}

	/**
	 * Version with environment and max exec time
	 **/
	public static ExecResponse exec(String[] cmd, String[] envp, long timeout)
			throws ExecException {
		return exec(cmd, envp, timeout, null, null);
	}

	/**
	 * Take the out and err streams to be sent to an external Writer handler.
	 * 
	 **/
	public static ExecResponse exec(String[] cmd, long timeout, Writer outSb, Writer errSb)
	throws ExecException {
		
		return exec(cmd, null, timeout, outSb, errSb);
		
	}
	
	

	/**
	 * Take the out and err streams to be sent to an external Writer handler.
	 * 
	 **/
	public static ExecResponse exec(String[] cmd, String[] envp, long timeout, Writer outSb, Writer errSb)
			throws ExecException {
		//if there is an override class, defer to it
		if (System.getProperty(EXEC_UTIL_WRAPPER) != null) {
			// With the property set, the prefix and all local process handling below are bypassed.
			String className = System.getProperty(EXEC_UTIL_WRAPPER);
			return execWrapper(className, cmd, envp, timeout, outSb, errSb);
		}
		if ( cmdPrefix!=null )
			cmd = prefixCmd(cmd);
		
		Process p;
		try {
			p = Runtime.getRuntime().exec(cmd, envp);
		} catch (IOException ex) {
			throw new ExecException(cmd, ex.getMessage(), ex);
		}

		// When outSb or errSb is given, output goes there and the matching getResponse call is
		// skipped, since it would throw IllegalStateException.
		InputWaiter outw = new InputWaiter(p.getInputStream(), outSb);
		InputWaiter errw = new InputWaiter(p.getErrorStream(), errSb);

		Thread stdout = new Thread(outw, "external command out - " + generateMessage(cmd));
		// Daemon readers keep a stuck child process from holding the JVM open.
		stdout.setDaemon(true);

		Thread stderr = new Thread(errw, "external command err - " + generateMessage(cmd));
		stderr.setDaemon(true);

		stdout.start();
		stderr.start();

		ExecInterruptedException interruptedException = null;
		try {
			// An expected interrupt is recorded instead of thrown, so the process can still be
			// killed below.
			join(stdout, null, timeout, cmd, true);
		} catch (ExecInterruptedException ex) {
			interruptedException = ex;
		}

		if (stdout.isAlive()) {
			// With timeout 0 and no interrupt the command is never killed, and the joins below
			// wait indefinitely.
			if ((timeout > 0) || (interruptedException != null)) {
				killProcess(p, interruptedException, outw, errw, cmd);
			}
		}
		// Waits for the process exit first, then for both readers, so all output is written before
		// the response is built.
		join(null, p, 0l, cmd, false);
		join(stdout, null, 0l, cmd, false);
		join(stderr, null, 0l, cmd, false);

		return new ExecResponse(outSb == null ? outw.getResponse() : null,
				errSb == null ? errw.getResponse() : null, p.exitValue());
	}

	/**
	 * Each word is wrapped as ['word'] with a trailing space, e.g. {"ls","-l"} gives "['ls']
	 * ['-l'] ".
	 */
	public static String generateMessage(String[] cmd) {
		if (cmd == null) {
			return "";
		}
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < cmd.length; i++) {
			str.append("['").append(cmd[i]).append("'] ");
		}
		return str.toString();
	}

	private static ExecResponse execWrapper(String className, String[] cmd, String[] envp, long timeout, Writer outSb, Writer errSb) throws ExecException {
	
		ExecUtilWrapper wrapper=null;
		
		Class clazz;
		try {
			// A missing or uninstantiable wrapper class is turned into a RuntimeException rather
			// than an ExecException.
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Trace.logInfo("ExecUtil:ExecResponse", e.getMessage());
			throw new RuntimeException(e);			
		}
		
		try {
			wrapper = (ExecUtilWrapper) clazz.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}			
		
		return wrapper.exec(cmd, envp, timeout, outSb, errSb);
		
	}
	
}
