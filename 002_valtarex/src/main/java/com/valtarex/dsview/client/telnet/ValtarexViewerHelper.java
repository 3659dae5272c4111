/*
 * Reaches the built-in serial viewer class com.valtarex.ssh2.SerialConsoleViewer only through
 * reflection, calling its static methods by name. When a reflective call fails, the error is
 * logged and the caller's default value is returned instead.
 */
package com.valtarex.dsview.client.telnet;

import com.valtarex.lib.debug.Trace;

import java.lang.reflect.Method;

public class ValtarexViewerHelper {
  private ValtarexViewerHelper() {
    // static helper only
  }

  /**
   *
   * @param aszArgs <code>String[]</code>
   */
  static void launch(final String[] aszArgs) {
    // The viewer's main runs on a separate thread named "Valtarex Viewer", so launch returns
    // immediately.
    new Thread(new Runnable() {
      public void run() {
        call( "main", String[].class, aszArgs, null);
      }
    }, "Valtarex Viewer").start(); //$NON-NLS-1$
  }

  /**
   *
   * @param szSessionId String
   * @return boolean
   */
  static boolean focusWindow(final String szSessionId) {
    return ((Boolean) call( "focusWindow", String.class, szSessionId, Boolean.FALSE)).booleanValue();
  }

  static void killAll() {
    call( "closeAllSerialSessions", null, null, null);
  }

  /**
   *
   * @return boolean
   */
  static boolean hasAnyActive() {
    return ((Boolean) call( "activeSessions", null, null, Boolean.FALSE)).booleanValue();
  }

  /**
   *
   * @param szMethod String
   * @param argType Class
   * @param arg Object
   * @param def Object
   * @return <code>Object</code>
   */
  private static Object call(final String szMethod, final Class argType,
      final Object arg, final Object def) {
    // Looks up a public static method taking no parameter (when argType is null) or one parameter,
    // and invokes it. A failed lookup or invocation returns def, which is Boolean.FALSE for
    // focusWindow.
    try {
      final Class clazz = Class.forName( "com.valtarex.ssh2.SerialConsoleViewer"); //$NON-NLS-1$
      final Method method = clazz.getMethod( szMethod, argType == null ? null
          : new Class[] {argType});
      return method.invoke( null, argType == null ? null : new Object[] {arg});
    } catch (final Exception e) {
      Trace.logError( "ValtarexViewerHelper:call", "REFLECTION FAILED", e); //$NON-NLS-1$ //$NON-NLS-2$
      e.printStackTrace();
      return def;
    }
  }

}
