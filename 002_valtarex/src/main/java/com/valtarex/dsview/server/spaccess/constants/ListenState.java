package com.valtarex.dsview.server.spaccess.constants;

/**
 * Listen state of a port state; new port states start at STOPPED.
 */
public interface ListenState {
    public static final int STOPPED = 0;
    public static final int STOPPING = 1;
    public static final int STARTING = 2;
    public static final int STARTED = 3;
}
