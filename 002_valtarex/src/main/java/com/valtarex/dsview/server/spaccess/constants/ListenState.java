package com.valtarex.dsview.server.spaccess.constants;

/**
 * Listen state of a port state; new port states start at STOPED, and the misspelled names are the
 * names in use.
 */
public interface ListenState {
    public static final int STOPED = 0;
    public static final int STOPING = 1;
    public static final int STARTING = 2;
    public static final int STARTED = 3;
}
