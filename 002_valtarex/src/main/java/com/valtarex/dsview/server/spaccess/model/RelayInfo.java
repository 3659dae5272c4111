/*
 * Value object linking a relay ID and a session ID to a relay network. It is built through
 * TableFactory.createRelayInfo because its constructor and setters are package-private.
 */
package com.valtarex.dsview.server.spaccess.model;

import com.valtarex.dsview.server.spaccess.relay.NetWork;

public class RelayInfo {
	private String relayID;
	private NetWork network;
	private String sessionID;
	RelayInfo(){
		
	}
	public String getRelayID() {
		return relayID;
	}
	void setRelayID(String relayID) {
		this.relayID = relayID;
	}
	public NetWork getNetwork() {
		return network;
	}
	void setNetwork(NetWork network) {
		this.network = network;
	}
	public String getSessionID() {
		return sessionID;
	}
	void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public boolean equals(Object obj){
		if(obj instanceof RelayInfo){
			RelayInfo obj2=(RelayInfo)obj;
			// Each field is compared null-safely: both null is a match, and exactly one null is a
			// mismatch.
			if(this.relayID==null?obj2.getRelayID()==null:(obj2.getRelayID()==null?false:this.relayID.equals(obj2.getRelayID()))
					&&(this.network==null?obj2.getNetwork()==null:(obj2.getNetwork()==null?false:this.network.equals(obj2.getNetwork())))
					&&(this.sessionID==null?obj2.getSessionID()==null:(obj2.getSessionID()==null?false:this.sessionID.equals(obj2.getSessionID())))){
				
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}
	
	  public int hashCode()
	    {
	       return this.toString().hashCode();
	    }
	  public String toString(){
		  // The network appears only as "null" or "object". hashCode, which hashes this text,
		  // therefore depends only on whether a network is present, while equals compares the
		  // networks themselves.
		  String net= this.network==null? "null" : "object";
		
			return "["+"relayID: "+this.relayID+","
					+"sessionID:"+this.sessionID+","
					+"network:"+net
					+"]";
	  }
	
	
}
