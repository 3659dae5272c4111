/*
 * Mutable per-port record tying a port string to a relay network, a map of UserSession objects, an
 * allocation counter, and int flags for HTTPS and listening. The constructor and setPort are
 * package-private, so other packages get instances from TableFactory.createPortState. An internal
 * ReentrantLock is exposed through lock() and unlock(). The counter and setter methods take no
 * lock themselves, so any guarding has to wrap them in that pair.
 */
package com.valtarex.dsview.server.spaccess.model;

import com.valtarex.dsview.server.spaccess.relay.NetWork;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PortState {
	private String port;// 端口号

	private int allocated_num;

	private NetWork network;

	private Map<String, UserSession> sessions;// sessionID用户会话

	/**
	 * Final and left out of equals, hashCode and simpleClone, so every instance, clones included,
	 * has a lock of its own.
	 */
	private final Lock locked = new ReentrantLock();// 锁

	private int isHttps;

	private int listen;// 是否监听

	private long lastStopTime;// 上次停止时间

	public int getListen() {
		return listen;
	}

	public void setListen(int listen) {
		this.listen = listen;
	}

	public long getLastStopTime() {
		return lastStopTime;
	}

	public void setLastStopTime(long lastStopTime) {
		this.lastStopTime = lastStopTime;
	}

	public void increaseAllocatednum() {
		this.allocated_num++;
	}

	public void decreaseAllocatednum() {
		this.allocated_num--;
	}

	/**
	 * Blocks until the lock is free. Because the lock is reentrant, the same thread may call this
	 * again, but it must then call unlock once per lock.
	 */
	public void lock() {
		this.locked.lock();
	}

	/**
	 * Throws IllegalMonitorStateException if the calling thread does not hold the lock.
	 */
	public void unlock() {
		this.locked.unlock();
	}

	PortState() {

	}

	public String getPort() {
		return port;
	}

	void setPort(String port) {
		this.port = port;
	}

	public NetWork getNetwork() {
		return network;
	}

	public void setNetwork(NetWork network) {
		this.network = network;
	}

	public Map<String, UserSession> getSessions() {
		return this.sessions;
	}

	public void setSessions(Map<String, UserSession> sessions) {
		this.sessions = sessions;
	}

	public boolean equals(Object obj) {

		if (obj instanceof PortState) {
			PortState obj2 = (PortState) obj;
			if (((this.port == null ? obj2.getPort() == null : (obj2.port == null) ? false
					: this.port.equals(obj2.getPort())))
					&& ((this.network == null ? obj2.getNetwork() == null
							: (obj2.network == null) ? false : this.network.equals(obj2.getNetwork())))
					&& ((this.sessions == null ? obj2.getSessions() == null
							: (obj2.sessions == null) ? false : this.sessions.equals(obj2.getSessions()))
							&& allocated_num == obj2.getAllocated_num() && isHttps == obj2.getIsHttps()
							&& lastStopTime == obj2.getLastStopTime() && listen == obj2.getListen())) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Hashes toString, which covers the port, counter, session keys and flags but not the network.
	 * States that differ only in network may share a hash while equals still tells them apart.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * Copies only port, allocated_num and isHttps. Network and sessions stay null, and listen and
	 * lastStopTime stay 0, so the copy equals the original only when those fields are unset there
	 * too.
	 */
	public PortState simpleClone() {

		PortState simpleCloneState = new PortState();
		simpleCloneState.port = this.port;
		simpleCloneState.allocated_num = this.allocated_num;
		simpleCloneState.isHttps = this.isHttps;

		return simpleCloneState;
	}

	public int getAllocated_num() {
		return allocated_num;
	}

	public void setAllocated_num(int allocated_num) {
		this.allocated_num = allocated_num;
	}

	public int getIsHttps() {
		return isHttps;
	}

	public void setIsHttps(int isHttps) {
		this.isHttps = isHttps;
	}

	public String toString() {

		String ses = this.sessions == null ? "null" : this.sessions.keySet().toString();

		return "[" + "port:" + this.port + ","

				+ "allocated_num:" + this.allocated_num + "," + "sessions:" + ses + "," + "isHttps:" + this.isHttps
				+ "," + "listen:" + this.listen + "," + "lastStopTime:" + this.lastStopTime + "]";

	}

}
