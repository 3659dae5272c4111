/*
 * Record of one session: session ID, client address, user name, paired local and umg port arrays
 * with per-port SSL flags, the umg address, an optional certificate and a timeout. Outside the
 * package, only state (through setState) and the activity time (through updateLastActTime) can
 * change after creation. equals and hashCode look only at identity and addressing fields, so
 * changes to state, activity time, certificate or timeout leave equality untouched.
 */
package com.valtarex.dsview.server.spaccess.model;

import java.security.cert.Certificate;
import java.util.Arrays;

public class UserSession {
	
	private String sessionID;
	private int state;
	private String clientIp;
	private String userName;
	private int[] localPorts;
	private int[] umgPorts;
	private String umgIp;
	/**
	 * volatile, so a time written by updateLastActTime on one thread is seen by threads calling
	 * getLastActTime without a lock.
	 */
	private volatile long lastActTime;
	private boolean[] ssl;
	private Certificate cer;
	private int sessionTimeOut;
	
	/**
	 * Values for state. TableFactory starts every session at 0, NOCOMPLETE.
	 */
	public final static int NOCOMPLETE=0;
	public final static int SUCCESS=1;
	public final static int FAILED=2;
	public final static int DESTROYED=3;
	
	UserSession(){
		
	}
	public String getSessionID() {
		return sessionID;
	}
	void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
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
	public int[] getLocalPorts() {
		return localPorts;
	}
	void setLocalPorts(int[] localPorts) {
		this.localPorts = localPorts;
	}
	public int[] getUmgPorts() {
		return umgPorts;
	}
	void setUmgPorts(int[] umgPorts) {
		this.umgPorts = umgPorts;
	}
	public String getUmgIp() {
		return umgIp;
	}
	void setUmgIp(String umgIp) {
		this.umgIp = umgIp;
	}
	public long getLastActTime() {
		return lastActTime;
	}
	void setLastActTime(long lastActTime) {
		this.lastActTime = lastActTime;
	}
	public boolean[] getSsl() {
		return ssl;
	}
	void setSsl(boolean[] ssl) {
		this.ssl = ssl;
	}
	public Certificate getCer() {
		return cer;
	}
	void setCer(Certificate cer) {
		this.cer = cer;
	}
	public int getSessionTimeOut() {
		return sessionTimeOut;
	}
	void setSessionTimeOut(int sessionTimeOut) {
		this.sessionTimeOut = sessionTimeOut;
	}
	public boolean equals(Object obj){
			
				if(obj instanceof UserSession){
					UserSession obj2=(UserSession)obj;						
						// Compares sessionID, clientIp, localPorts, ssl, umgIp, umgPorts and
						// userName, null-safely for strings and with Arrays.equals for arrays.
						// state, lastActTime, cer and sessionTimeOut are ignored.
						if((this.sessionID==null?obj2.getSessionID()==null:(obj2.getSessionID()==null?false:this.sessionID.equals(obj2.getSessionID())))
								&&(this.clientIp==null?obj2.getClientIp()==null:(obj2.getClientIp()==null?false:this.clientIp.equals(obj2.getClientIp())))
								&&Arrays.equals(this.localPorts,obj2.getLocalPorts())
								&&Arrays.equals(this.ssl,obj2.getSsl())
								&&(this.umgIp==null?obj2.getUmgIp()==null:(obj2.getUmgIp()==null?false:this.umgIp.equals(obj2.getUmgIp())))
								&&Arrays.equals(this.umgPorts,obj2.getUmgPorts())
								&&(this.userName==null?obj2.getUserName()==null:(obj2.getUserName()==null?false:this.userName.equals(obj2.getUserName())))
								){
							return true;
						}else{
							return false;
					}
			}else{
				return false;
			}
			
		}
	
		  /**
		   * Hashes a string built from the equality fields minus ssl. Equal sessions still hash
		   * equally, and sessions differing only in ssl share a hash.
		   */
		  public int hashCode()
		    {
		    	String localPortstoString = Arrays.toString(localPorts);
		    	String umgPortstoString = Arrays.toString(umgPorts);
				String str ="[sessionID:"+this.sessionID+","
		  				+"clientIp:"+this.clientIp+","
		  				+"userName:"+this.userName+","
		  				+"localPorts:"+localPortstoString+","
		  				+"umgPorts:"+umgPortstoString+","
		  				+"umgIp:"+this.umgIp
		  				+"]";
		    	
		       return str.hashCode();
		    }
		  
		  public void updateLastActTime(){
			 
			  // Epoch milliseconds. This is a plain volatile write, so when calls overlap, the
			  // last one to run wins.
			  this.lastActTime=System.currentTimeMillis();
		  }
		  /**
		   * Unlike hashCode, this text includes state and lastActTime, so it changes as the
		   * session progresses.
		   */
		  public String toString(){
			  String ssltoString=Arrays.toString(ssl);
			  String localPortstoString = Arrays.toString(localPorts);
			  String umgPortstoString = Arrays.toString(umgPorts);
				return "["
						+ "sessionID:"+this.sessionID+","
						+ "state:"+this.state+","
						+ "clientIp:"+this.clientIp+","
						+ "userName:"+this.userName+","
						+ "localPorts:"+localPortstoString+","
						+ "umgPorts:"+umgPortstoString+","
						+ "umgIp:"+this.umgIp+","
						+ "lastActTime:"+this.lastActTime+","
						+ "ssl:"+ssltoString+""
						+ "]";
				
		  }
		
}
