/*
 * A runnable network task that can be stopped and reports its SSL mode.
 */
package com.valtarex.dsview.server.spaccess.relay;

public interface NetWork extends Runnable {
	public void stop();
	public boolean isSSL();
}
