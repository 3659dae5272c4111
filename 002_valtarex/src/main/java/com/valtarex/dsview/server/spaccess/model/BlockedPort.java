/*
 * Value object recording a group of ports with per-port SSL flags, the client address and user
 * name they belong to, and a start and expiry time. The constructor and setters are
 * package-private, so outside this package instances come from TableFactory.createBlockedPort and
 * can only be read. equals, hashCode and toString all work from the same seven fields.
 */
package com.valtarex.dsview.server.spaccess.model;

import java.util.Arrays;

public class BlockedPort {
	private String BlockedID;
	private int[] ports;
	/**
	 * Both times are epoch milliseconds. The factory sets expireTime to blockTime plus the limit
	 * in seconds times 1000.
	 */
	private long blockTime;
    private long expireTime;
	private String clientIp;
	private String userName;
	private boolean[] isSSL;
	/**
	 * This field is not part of equals, hashCode or toString, so two records that differ only here
	 * compare equal.
	 */
	private int sessionTimeOut;
	
	BlockedPort(){
		
	}
  
	public String getBlockedID() {
		return BlockedID;
	}
	void setBlockedID(String blockedID) {
		BlockedID = blockedID;
	}
	public int[] getPorts() {
		return ports;
	}
	void setPorts(int[] ports) {
		this.ports = ports;
	}
	public long getBlockTime() {
		return blockTime;
	}
	void setBlockTime(long blockTime) {
		this.blockTime = blockTime;
	}
	public long getExpireTime() {
		return expireTime;
	}
	void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public String getClientIp() {
		return clientIp;
	}
	void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	public String getUserName() {
		return userName;
	}
	void setUserName(String userName) {
		this.userName = userName;
	}


	public boolean[] getIsSSL() {
		return isSSL;
	}
	void setIsSSL(boolean[] isSSL) {
		this.isSSL = isSSL;
	}

	public int getSessionTimeOut() {
		return sessionTimeOut;
	}
	void setSessionTimeOut(int sessionTimeOut) {
		this.sessionTimeOut = sessionTimeOut;
	}
	public boolean equals(Object obj){

		if (obj instanceof BlockedPort){
			BlockedPort obj2=(BlockedPort)obj;
			// Nullable strings are compared null-safely: both null counts as equal and exactly one
			// null as unequal. Arrays go through Arrays.equals, so element order matters.
			if((this.BlockedID==null?obj2.getBlockedID()==null:(obj2.BlockedID==null)?false:this.BlockedID.equals(obj2.getBlockedID())) 
						&& blockTime==obj2.getBlockTime()
						&&(this.clientIp==null?obj2.getClientIp()==null:(obj2.getClientIp()==null?false:this.clientIp.equals(obj2.getClientIp()))) 
						&&expireTime==obj2.getExpireTime() 
						&&(this.userName==null?obj2.getUserName()==null:(obj2.getUserName()==null?false:this.userName.equals(obj2.getUserName()))) 
						&&Arrays.equals(this.isSSL, obj2.getIsSSL())
						&&Arrays.equals(this.ports,obj2.getPorts())){
				
             return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	  /**
	   * Hashes the toString text, which lists exactly the fields equals compares, so equal records
	   * get equal hashes. Changing any of those fields changes the hash.
	   */
	  public int hashCode()
	    {
	       return this.toString().hashCode();
	    }
	  
	  public String toString(){
		  String portstoString = Arrays.toString(ports);
		  String ssltoString=Arrays.toString(isSSL);
		  return "["
		  		+ "BlockedID:"+this.BlockedID+","
		  		+ "ports:"+portstoString+","
				+ "blockTime:"+this.blockTime+","
				+ "expireTime:"+this.expireTime+","
				+ "clientIp:"+this.clientIp+","
				+ "userName:"+this.userName+","
				+ "isSSL:"+ssltoString+""
				+ "]";
			
	  }
	 
	  
}
