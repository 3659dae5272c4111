/*
 * Holds the data for one power request: a creation time, an id, an operation name, an integer
 * state, target and controller maps and an end-point object, each set and read through accessors.
 * The timestamp is taken at construction and can later be replaced from a Date or raw
 * milliseconds. The timestamp, id and operation accessors log every read and write at debug level
 * to a shared logger.
 */
package com.valtarex.dsview.server.service.power;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class PowerRequest {
	private static final String TRACE_CONTEXT = "PowerRequest:: ";
	private static final Logger logger = Logger.getLogger("com.valtarex.PowerService");
	
	private long   timestamp;
	private String requestId;
	private String pwrOperation;
	/**
	 * Stays 0 until setRequestState is called.
	 */
	private int    requestState;
	
	private Map _targetMap;
	private Map _controllerMap;
	private Object endPointObj;
	
	public PowerRequest() {
		// Stamping here means every request has a timestamp even if no setter is ever called.
		setTimestamp();
	}
	
	public void setTimestamp(){
		// Milliseconds since the epoch, the same value setTimestamp(Date) would store for the
		// current time.
		timestamp = new Date().getTime();
		logger.debug(TRACE_CONTEXT + "setTimestamp() - " + timestamp );
	}
	
	public void setTimestamp(Date date){
		timestamp = date.getTime();
		logger.debug(TRACE_CONTEXT + "setTimestamp(date) - " + timestamp );
	}
	
	public void setTimestamp(long lTimestamp){
		timestamp = lTimestamp;
		logger.debug(TRACE_CONTEXT + "setTimestamp(long) - " + timestamp );
	}
	public long getTimestamp(){
		logger.debug(TRACE_CONTEXT + "getTimestamp() - " + timestamp );
		return this.timestamp;
	}
	
	public void setRequestId(String requestIdSet){
		requestId = requestIdSet;
		logger.debug(TRACE_CONTEXT + "setRequestId() - " + requestId );
	}
	public String getRequestId(){
		logger.debug(TRACE_CONTEXT + "getRequestId() - " + requestId);
		return requestId;
	}
	
	public void setTargetMap(Map targetMap){
		_targetMap = targetMap;
	}
	public Map getTargetMap() {
		return _targetMap;
	}
	
	public void setControllerMap(Map controllerMap){
		_controllerMap = controllerMap;
	}
	public Map getControllerMap() {
		return _controllerMap;
	}
	
	public void setPwrOperation(String pwrOperationSet){
		pwrOperation = pwrOperationSet;
		logger.debug(TRACE_CONTEXT + "setPwrOperation() - " + pwrOperation  );
	}
	
	public String getPwrOperation(){
		logger.debug(TRACE_CONTEXT + "getPwrOperation() - " + pwrOperation);
		return this.pwrOperation;
	}
	
	public void setRequestState(int reqState){
		requestState = reqState;
	}
	
	public int getRequestState(){
		return this.requestState;
	}
	
	public void setEndPointObj(Object endPointObjSet){
		endPointObj = endPointObjSet;
	}
	
	public Object getEndPointObj(){
		return endPointObj;
	}
	
	public String toString(){
		logger.debug(TRACE_CONTEXT + "toString() - called");
		
		// Both maps and the end-point object must be set first, since each is dereferenced, and a
		// null one throws NullPointerException.
		String returnStr = "Timestamp ="+timestamp + "    " + "RequestId ="+requestId + "    " + "Power Operation = " +pwrOperation + "    " + 
						   "Request State = " + requestState + "    "  + "TargetMap = " + _targetMap.toString() + "    " + 
						   "ControllerMap = " + _controllerMap.toString() + "   " + "End Point Object = " + endPointObj.toString();
		return returnStr;
	}
}
