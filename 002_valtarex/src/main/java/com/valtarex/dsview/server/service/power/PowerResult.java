/*
 * Holds the outcome of one power request: a creation time in epoch milliseconds, request id,
 * numeric request status, power status text, execution time, delay, object id and operation id.
 * Every getter and setter writes the value it reads or stores to the shared power-service debug
 * log. PowerService builds its error results by creating an instance and setting only the request
 * status.
 */
package com.valtarex.dsview.server.service.power;

import java.util.Date;

import org.apache.log4j.Logger;

public class PowerResult
{
	private static final String TRACE_CONTEXT = "PowerResult:: ";
	/**
	 * Uses the same logger name as PowerService and PowerServiceTester, so all power output goes
	 * to one log category.
	 */
	private static final Logger logger = Logger.getLogger("com.valtarex.PowerService");
	  
	private long timestamp;
	private String powerStatus;
	private String requestId;
	private int requestStatus;
	private Date executionTimestamp;
	private long delayTime;
	/**
	 * Oid and operation id start as empty strings. The other string fields and executionTimestamp
	 * stay null until they are set.
	 */
	private String m_Oid = "";
	private String m_OperationId = "";

	/**
	 * Stamps the result with the current time, so even an error result made by PowerService
	 * records when it was created.
	 */
	public PowerResult()
	{
		setTimestamp();
	}

	public void setTimestamp()
	{	
		timestamp = new Date().getTime();
		logger.debug( TRACE_CONTEXT + "setTimestamp() - " + timestamp );
	}

	/**
	 * Keeps only the millisecond value, so later changes to the passed Date do not affect
	 * timestamp. A null date throws NullPointerException.
	 */
	public void setTimestamp( Date date )
	{
		timestamp = date.getTime();
		logger.debug( TRACE_CONTEXT + "setTimestamp(date) - " + timestamp );
	}
	
	/**
	 * Takes epoch milliseconds unchanged; for example, 1000 means one second after the epoch.
	 */
	public void setTimestamp( long lTimestamp )
	{
		timestamp = lTimestamp;
		logger.debug( TRACE_CONTEXT +"setTimestamp(long) - " + timestamp );
	}

	public long getTimestamp()
	{
		logger.debug( TRACE_CONTEXT + "getTimestamp() - " + timestamp );
	  	return timestamp;
	}
	
	public void setPowerStatus( String powerStatusSet )
	{
		powerStatus = powerStatusSet;
		logger.debug( TRACE_CONTEXT +"setPowerStatus() - " + powerStatus );
	}

	public String getPowerStatus()
	{
		logger.debug( TRACE_CONTEXT + "getPowerStatus() - " + powerStatus );
		return powerStatus;
	}

	public void setRequestId( String requestIdSet )
	{
		requestId = requestIdSet;
		logger.debug( TRACE_CONTEXT +"setRequestId() - " + requestId );
	}

	public String getRequestId()
	{
		logger.debug( TRACE_CONTEXT +"getRequestId() - " + requestId );
		return requestId;
	}
	
	public void setRequestStatus( int requestStatusSet )
	{
		requestStatus = requestStatusSet;
		logger.debug( TRACE_CONTEXT +"setRequestStatus() - " + requestStatus );
	}

	public int getRequestStatus()
	{
		logger.debug( TRACE_CONTEXT +"getRequestStatus() - " + requestStatus );
		return requestStatus;
	}

	public void setDelayTime( long delayTimeSet )
	{
		delayTime = delayTimeSet;
		logger.debug( TRACE_CONTEXT +"setDelayTimeSet() - " + delayTimeSet );
	}

	public long getDelayTime()
	{
		logger.debug( TRACE_CONTEXT +"getDelayTime - " + delayTime );
		return delayTime;
	}

	public void setExecutionTimestamp( Date executionTimestampSet )
	{
		executionTimestamp = executionTimestampSet;
		logger.debug( TRACE_CONTEXT +"setExecutionTimestamp() - " + executionTimestamp );
	}

	public Date getExecutionTimestamp()
	{
		logger.debug( TRACE_CONTEXT +"getExecutionTimestamp() - " + executionTimestamp );
		return executionTimestamp;
	}
	
	public void setOid( String oid )
	{
		m_Oid = oid;
		logger.debug( TRACE_CONTEXT +"setOid() - " + oid );
	}
	
	public String getOid()
	{
	  logger.debug( TRACE_CONTEXT + "getOid() - " + m_Oid );
	  return m_Oid;
	}

	public void setOperationId( String opId )
	{
	  m_OperationId = opId;
	  logger.debug( TRACE_CONTEXT +"setOperationId() - " + opId );
	}

	public String getOperationId()
	{
	  logger.debug( TRACE_CONTEXT +"getOperationId() - " + m_OperationId );
	  return m_OperationId;
	}

	@Override
	public String toString()
	{
		logger.debug( TRACE_CONTEXT + "toString() - called" );
		// Leaves out executionTimestamp and delayTime. It appends "Oid = " right after the request
		// status with no spacing, so status 8 and oid 42 read "Request Status = 8Oid = 42".
		String returnStr = "Timestamp =" + timestamp + "    " + "RequestId =" + requestId 
		   + "    " + "Power Status = " + powerStatus + "    " + "Request Status = " + requestStatus
		   + "Oid = " + m_Oid + "OperationID = " + m_OperationId;
		return returnStr;
	}
}
