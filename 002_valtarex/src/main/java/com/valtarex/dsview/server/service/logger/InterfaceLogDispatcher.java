/*
 * Contract for a runnable log dispatcher that takes packets through dispatch and can be stopped,
 * suspended and resumed. StateTable maps each state constant to its name for logging.
 */
package com.valtarex.dsview.server.service.logger;

import java.util.Hashtable;

public interface InterfaceLogDispatcher extends InterfaceSysLogEventL, Runnable
{
  public void dispatch( LogPacket pkt );
  public void stop();
  public void suspend();
  public void resume();

  public static class StateTable
  {
    public final static Integer STATE_SUSPEND = new Integer ("100");
    public final static Integer STATE_RESUME = new Integer ("200");
    public final static Integer STATE_STOP = new Integer ("300");
    public final static Integer STATE_INTERRUPT = new Integer ("400");
    public final static Integer STATE_RUN = new Integer ("500");
    private static Hashtable _stateTable = null;

    static {
      _stateTable = new Hashtable();
      _stateTable.put(STATE_SUSPEND, "STATE_SUSPEND");
      _stateTable.put(STATE_RESUME, "STATE_RESUME");
      _stateTable.put(STATE_STOP, "STATE_STOP");
      _stateTable.put(STATE_INTERRUPT, "STATE_INTERRUPT");
      _stateTable.put(STATE_RUN, "STATE_RUN");
    }

    /**
     * Returns null for any Integer that is not one of the five constants. Hashtable lookup uses
     * equals, so a separately built Integer with the same value still finds its name.
     */
    public static String getState(Integer state) {
      return (String)_stateTable.get(state);
    }
  }
}
