/*
 * Static builders for PortState, RelayInfo, UserSession and BlockedPort. These are the only way to
 * create those types outside the model package, since their constructors and setters are
 * package-private. Each builder makes a fresh instance and fills it from its arguments. Sessions
 * and blocked ports are also stamped with the current time.
 */
package com.valtarex.dsview.server.spaccess.model;

import com.valtarex.dsview.server.spaccess.relay.NetWork;

import java.security.cert.Certificate;
import java.util.Map;

public class TableFactory {
	public static PortState createPortState(String port ,int allocated_num,NetWork network,Map<String, UserSession> sessions,int isHttps,int listen){
		PortState portState=new PortState();
		portState.setPort(port);
		portState.setAllocated_num(allocated_num);
		portState.setNetwork(network);
		portState.setSessions(sessions);
		portState.setIsHttps(0);//初始创建时都是非SSL模式
		portState.setListen(listen);
		portState.setLastStopTime(0);//初始创建时都是未停止状态
		return portState;
		
	}
	public static RelayInfo createRelayInfo(String relayID,NetWork network,String sessionID){
		RelayInfo relayInfo=new RelayInfo();
		relayInfo.setRelayID(relayID);
		relayInfo.setNetwork(network);
		relayInfo.setSessionID(sessionID);
		return relayInfo;
		
	}
	public static UserSession createUserSession(String sessionID,String clientIp,String userName,int[] localPorts,int[] umgPorts,String umgIp,boolean[] ssl,Certificate cer,int sessionTimeOut){
		UserSession userSession = new UserSession();
		userSession.setSessionID(sessionID);
		userSession.setCer(cer);
		userSession.setClientIp(clientIp);
		userSession.setLocalPorts(localPorts);
		userSession.setSsl(ssl);
		userSession.setUmgIp(umgIp);
		userSession.setUmgPorts(umgPorts);
		userSession.setUserName(userName);
		// Last activity starts at creation time in epoch milliseconds. The state 0 set next equals
		// UserSession.NOCOMPLETE.
		long time=System.currentTimeMillis();
		userSession.setLastActTime(time);
		userSession.setState(0);//初始创建状态都是0
		userSession.setSessionTimeOut(sessionTimeOut);
		return userSession;
	}
    
	public static BlockedPort createBlockedPort(String BlockedID,String[] ports,long timelimit,String clientIp,String userName,boolean[] isSSL,int sessionTimeOut){
    	BlockedPort blockedPort=new BlockedPort();
    	blockedPort.setBlockedID(BlockedID);
    	int[] Iports=arrayConvertString2Int(ports);
    	blockedPort.setPorts(Iports);
    	long time=System.currentTimeMillis();
    	blockedPort.setBlockTime(time);
    	blockedPort.setClientIp(clientIp);
    	// timelimit is taken in seconds: a limit of 30 at time 1,000,000 ms gives an expiry of
    	// 1,030,000 ms.
    	blockedPort.setExpireTime(timelimit*1000+time);
    	blockedPort.setUserName(userName);
    	blockedPort.setIsSSL(isSSL);
    	blockedPort.setSessionTimeOut(sessionTimeOut);
    	return blockedPort;
    }
    
	/**
	 * Parses each entry with Integer.parseInt, so {"8080","8443"} becomes {8080,8443}. A null
	 * array gives null, and any non-numeric entry throws NumberFormatException out of
	 * createBlockedPort.
	 */
	private static int[] arrayConvertString2Int(String[] ports){
    	if(null!=ports){
    		int[] iports=new int[ports.length];
    		for(int i=0;i<ports.length;i++){
    		  iports[i]=Integer.parseInt(ports[i]);
    		}
    	    return iports;
    	}
    	return null;
    	
    }
}
