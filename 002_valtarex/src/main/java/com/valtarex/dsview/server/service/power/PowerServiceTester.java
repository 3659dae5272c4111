/*
 * Drives PowerService by hand for load tests, starting one low-priority daemon thread per
 * PowerTestObject in a vector. Operation threads turn each unit id into controller and target maps
 * from the unit's power connections, then submit every listed operation. They sleep after each
 * submission and keep the ids of accepted requests. Status threads poll getRequestStatus for a
 * list of request ids. Both kinds write one "::"-delimited line per call to the log and, when a
 * path is given, append it to a file; each thread makes one pass over its iteration count and then
 * exits.
 */
package com.valtarex.dsview.server.service.power;

import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This is a test class which can be used to perform operations on PowerService
 * and controller implementation
 */

public class PowerServiceTester
{
	private final String TRACE_CONTEXT = "PowerServiceTester::";
	private static final Logger logger = Logger.getLogger("com.valtarex.PowerService");

	public PowerServiceTester()
	{
	}
	
	/**
	 * Test getInstance of PowerService and sending perform operation for the given unit
	 * @param lOid
	 * @param opType
	 * @return the created request, or null if the service is not available
	 */
	public PowerRequest sendPerformOperationRequest( long lOid, String opType )
	{
		PowerRequest retVal = null;
		PowerService pService = PowerService.getInstance();
		if ( pService != null )
		{
			// This overload returns a PowerRequest that PowerService builds itself from the
			// operation and a millisecond-clock request id. The request is not passed to the
			// controller.
			retVal = pService.performPowerOperation( lOid, opType, null );
		}
		return retVal;
	}
	
	
	public PowerRequest sendPerformOperationRequest(String sOid, String opType)
	{
		PowerRequest retVal = null;
		try
		{
			// A non-numeric or null sOid makes Long.valueOf throw. The catch turns that into a
			// null result instead of an exception.
			long lOid = (Long.valueOf( sOid )).longValue();
			retVal = sendPerformOperationRequest( lOid, opType);
		}
		catch ( Exception e )
		{
			retVal = null;		
		}
		return retVal;
	}

	public void sendPerformOperationRequest(Vector<PowerTestObject> vPto )
	{
		// Starts one thread per test object without waiting for any of them, so this method
		// returns while requests are still being sent.
		for ( int i = 0; i < vPto.size(); i++ )
		{

			PowerTestObject pto = vPto.get( i );
			String sThreadName = pto.getThreadName();
			if ( sThreadName == null || sThreadName.equals( "" ) )
			{
				// The default name joins the vector index, iteration count and delay. For example,
				// index 2 with 5 iterations and a 1000 ms delay gives "Thread-2-5-1000".
				sThreadName = "Thread-" + i + "-" + pto.getIterations() + "-" + pto.getDelay();
			}

			PerformOperationThread performThread = new PerformOperationThread(sThreadName, pto);
			performThread.start();
		}
	}

	public void sendPowerRequestStatus(Vector<PowerTestObject> vPto )
	{
		for ( int i = 0; i < vPto.size(); i++ )
		{

			PowerTestObject pto = vPto.get( i );
			String sThreadName = pto.getThreadName();
			if ( sThreadName == null || sThreadName.equals( "" ) )
			{
				sThreadName = "Thread-" + i + "-" + pto.getIterations() + "-" + pto.getDelay();
			}

			PerformRequestStatusThread performThread = new PerformRequestStatusThread(sThreadName, pto);
			performThread.start();
		}
	}
	
	public PowerResult sendPowerRequestStatus( String requestID )
	{
		logger.info( TRACE_CONTEXT + "sendPowerRequestStatus() Get single status" );
		PowerResult retVal = null;
		PowerService _pService = PowerService.getInstance();
		if ( _pService != null )
		{
			// Returns whatever the controller reports, which may be null. PowerService does not
			// put an error result in its place here, unlike for operations.
			retVal = _pService.getRequestStatus( requestID );
		}
		return retVal;
	}


	
	public final class PerformOperationThread implements Runnable
	{

		private PowerService _pService = null;
		private String _sThreadName = "";
		private PowerTestObject _sPto = null;
		private Thread _localThread;
		/**
		 * run sets this flag true at start and false after one full pass. shutdown clears it and
		 * interrupts the thread, which cuts short the sleep inside submitRequest.
		 */
		boolean _bRunning = false;
		private Vector<String>_vRequestIDs = new Vector<String>();

		private String TRACE_CONTEXT = "PerformOperationThread::";

		public PerformOperationThread(String threadName, PowerTestObject pto)
		{
			_sThreadName = threadName;
			_sPto = pto;
		}

		/**
		 * Creates a new thread only when none exists or the previous one has finished, so a call
		 * while one is running only logs. It is synchronized so two callers cannot both see no
		 * live thread and start two.
		 */
		synchronized void start()
		{
			if ( _localThread != null )
			{
				logger.info( TRACE_CONTEXT + "start the thread is not null, but is alive? : "
						+ _localThread.isAlive() );
			}
			if ( _localThread == null || !_localThread.isAlive() )
			{
				logger.info( TRACE_CONTEXT + "Start Starting PerformOperationThread request thread." );
				_localThread = new Thread( this, _sThreadName );
				_localThread.setPriority( Thread.MIN_PRIORITY );
				// Daemon status lets the JVM exit without waiting for these test threads to
				// finish.
				_localThread.setDaemon( true );
				_localThread.start();
			}
		}

		public void shutdown()
		{
			logger.info( TRACE_CONTEXT + "shutdown Ending thread " + _sThreadName );
			_bRunning = false;
			_localThread.interrupt();
		}

		public void run()
		{
			logger.info( TRACE_CONTEXT + "run() Thread " + _sThreadName + " Getting instance of power service" );
			_bRunning = true;
			_pService = PowerService.getInstance();
			if ( _pService == null )
			{
				logger.info( TRACE_CONTEXT + " run() PowerService Instance not available. Name:" 
								+ _sThreadName );

				return;
			}

			try
			{
				while ( _bRunning )
				{
					// Settings are read from the test object at the start of each pass.
					int nCount = _sPto.getIterations();
					long lDelay = _sPto.getDelay();
					Vector<Long> vOids = _sPto.getIDsAsLong();
					Vector<String> vOperations = _sPto.getOperations();
					String filePath = _sPto.getFilePath();

					// Order is iteration, then unit, then operation inside submitRequest. For
					// example, 2 iterations, 3 units and 2 operations give 12 submissions, each
					// followed by the delay.
					for ( int i = 0; i < nCount; i++ )
					{
						
						for ( int j = 0; j < vOids.size(); j++ )
						{
							Long lOid = vOids.get( j );
							submitRequest( lOid, vOperations, lDelay, filePath );
						}						
					}

					_bRunning = false;
					logger.info( TRACE_CONTEXT + "run() Exiting Thread:" + _sThreadName );
				}
			}
			catch ( Exception e )
			{
				logger.error( TRACE_CONTEXT + "run() Exception: ", e );
			}
		}
		
		
		public Vector<String> getRequestIds()
		{
			// Returns the live vector rather than a copy, and this thread keeps adding to it while
			// it runs. Vector synchronizes each add and get.
			return _vRequestIDs;
		}

		private String buildLogStr( int state, String reqID, 
				String op, String pwrStatus, long lOid, String threadName)
		{
			String sRetVal = "";
			String sDelimiter = "::";

			// Builds time::state::requestId::operation::powerStatus::unitOid::threadName::REQUEST,
			// where time is the moment the line is built.
			sRetVal = System.currentTimeMillis() + sDelimiter + state 
					+ sDelimiter + reqID + sDelimiter + op + sDelimiter
					+ pwrStatus  + sDelimiter + lOid + sDelimiter
					+ threadName + sDelimiter + "REQUEST";

			return sRetVal;
		}

		private void submitRequest(long lOid, Vector<String> operations,
				long lDelay, String filePath )
		{
			boolean bLogFile = false;
			
			if ( filePath != null && !filePath.equals( "" ) )
			{
				bLogFile = true;
			}
			
			PrintWriter out = null;
			try
			{
				if ( bLogFile )
				{
					// Opens the file in append mode on every call and closes it in finally, so
					// lines from successive calls and threads add up in one file. Each line is
					// flushed right after printing.
					out = new PrintWriter( new FileOutputStream( filePath, true ), true );
				}
				
				Unit unit = Unit.find( lOid );
				
				Nmm nmm = unit.getNmm();
				
				Map controllerMap = null; 
				Map targetMap = null;
				
				// With power connections, each connection gives maps from its first connection
				// path only. A later connection overwrites the maps of an earlier one, so the last
				// connection that has any path decides. If no connection has a path, the maps stay
				// null and no operation is sent.
				List lPowerConn = UnitHelper.getPowerConn( unit );
				if ( lPowerConn != null && lPowerConn.size() > 0 )
				{
					for ( Iterator iterPowerConn = lPowerConn.iterator(); iterPowerConn.hasNext(); )
					{
						UnitConnection uc = (UnitConnection) iterPowerConn.next();
						List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint( uc );
						// Only the first connection path of each power connection is used
						for ( Iterator iterConnPaths = listConnPaths.iterator(); iterConnPaths.hasNext(); )
						{
							ConnectionPath cp = (ConnectionPath) iterConnPaths.next();
							controllerMap = NmmConnectionPathHelper.getControllerMap( nmm, cp );
							targetMap = NmmConnectionPathHelper.getTargetMap( nmm, cp );
							break;
						}
					}				
				}
				else
				{
					// When the unit has no power connections, it is passed as both ends of the
					// mapping.
					controllerMap = NmmConnectionPathHelper.
						getControllerMap( nmm, unit, unit );
					targetMap = NmmConnectionPathHelper.
						getTargetMap( nmm, unit, unit );
				}
				
				if ( controllerMap != null && targetMap != null )
				{				
					for ( int i = 0; i < operations.size(); i++ )
					{
						String sOp = operations.get( i );
						logger.info( TRACE_CONTEXT + "submitRequest " + _sThreadName 
								+ " submitting operation " + sOp
								+ " Unit:" + lOid);
						
						PowerResult pwrResult = _pService.performPowerOperation( controllerMap, 
								targetMap, sOp, null);
						String sLogStr = "";
						int reqState = pwrResult.getRequestStatus();
	
						// Only pending or completed results have their request id kept for later
						// status polling. Any other state, including the error status 8 that
						// PowerService sets, is logged with "NA" in place of the id.
						if ( reqState == PowerConstants.REQUEST_STATE_PENDING || reqState == PowerConstants.REQUEST_STATE_COMPLETED )
						{
							String sReqId = pwrResult.getRequestId();
							_vRequestIDs.add( sReqId );						
							sLogStr = buildLogStr( reqState, sReqId, sOp, pwrResult.getPowerStatus(),
												lOid, _sThreadName );
						}
						else
						{
							sLogStr = buildLogStr( reqState, "NA", sOp, pwrResult.getPowerStatus(),
									lOid, _sThreadName );
						}
	
						logger.info(TRACE_CONTEXT + "sendRequest() LogInfo: " + sLogStr );
	
						if ( bLogFile )
						{
							out.println( sLogStr );
							out.flush();
						}
							
						// Sleeps after every operation, including the last one for a unit, so the
						// delay also separates consecutive units.
						Thread.sleep(  lDelay );
					}
				}

			} 
			catch ( Exception e )
			{
				// An exception, including an interrupt during the sleep, skips the rest of this
				// unit's operations but does not end the thread. run then goes on to the next
				// unit.
				logger.error( TRACE_CONTEXT + "SubmitRequest() Exception: " + e.toString() );			}
			finally
			{
				if ( out != null )
				{
					try
					{
						out.close();
					}
					catch ( Exception e1 ) {}
				}
			}
		}	
	}
	
	
	/**
	 * Polls the status of each request id listed in its test object, using the same start,
	 * shutdown and single-pass pattern as the operation thread.
	 */
	public final class PerformRequestStatusThread implements Runnable
	{

		private PowerService _pService = null;
		private String _sThreadName = "";
		private PowerTestObject _sPto = null;
		private Thread _localThread;
		boolean _bRunning = false;

		private String TRACE_CONTEXT = "PerformRequestStatusThread::";

		public PerformRequestStatusThread(String threadName, PowerTestObject pto)
		{
			_sThreadName = threadName;
			_sPto = pto;
		}

		synchronized void start()
		{
			if ( _localThread != null )
			{
				logger.info( TRACE_CONTEXT + "start() The thread is not null, but is alive? : " 
									+ _localThread.isAlive() );
			}
			if ( _localThread == null || !_localThread.isAlive() )
			{
				logger.info( TRACE_CONTEXT + "Start() Starting PerformRequestStatusThread request thread." );
				_localThread = new Thread( this, _sThreadName );
				_localThread.setPriority( Thread.MIN_PRIORITY );
				_localThread.setDaemon( true );
				_localThread.start();
			}
		}

		
		public void shutdown()
		{
			logger.info( TRACE_CONTEXT + "shutdown() Ending thread " + _sThreadName );
			_bRunning = false;
			_localThread.interrupt();
		}

		public void run()
		{
			logger.info( TRACE_CONTEXT + "run() Thread " + _sThreadName 
					+ " Getting instance of power service" );
			_bRunning = true;
			_pService = PowerService.getInstance();
			if ( _pService == null )
			{
				logger.info( TRACE_CONTEXT + "run() PowerService Instance not available. Name:" 
					+ _sThreadName );

				return;
			}

			try
			{
				while ( _bRunning )
				{
					int nCount = _sPto.getIterations();
					long lDelay = _sPto.getDelay();
					// Ids are taken as plain strings and passed unchanged to getRequestStatus.
					Vector<String> vRequestIds = _sPto.getIDs();					
					String filePath = _sPto.getFilePath();
					for ( int i = 0; i < nCount; i++ )
					{
						
						for ( int j = 0; j < vRequestIds.size(); j++ )
						{
							String sId =  vRequestIds.get( j );
							submitRequestStatus( sId, filePath );
							
							// This sleep sits in run's try block, so an interrupt from shutdown
							// ends the whole pass through run's catch. In the operation thread, an
							// interrupt only ends the current unit.
							Thread.sleep( lDelay );
						}				
					}

					_bRunning = false;
					logger.info( TRACE_CONTEXT + "run() Exiting Thread:" + _sThreadName );
				}
			}
			catch ( Exception e )
			{
				logger.error( TRACE_CONTEXT + "run() Exception: ", e );
			}
		}

		private String buildLogStr( PowerResult pwrResult , String reqID, String threadName)
		{
			String sRetVal = "";
			String sDelimiter = "::";

			// Builds
			// time::requestStatus::requestId::NA::powerStatus::operationId::oid::threadName::STATUS::executionTimestamp,
			// with "NA" in the slot that REQUEST lines use for the operation.
			sRetVal = System.currentTimeMillis() + sDelimiter 
					+ pwrResult.getRequestStatus() + sDelimiter
					+ reqID + sDelimiter + "NA" + sDelimiter
					+ pwrResult.getPowerStatus() + sDelimiter
					+ pwrResult.getOperationId() + sDelimiter
					+ pwrResult.getOid() + sDelimiter
					+ threadName + sDelimiter + "STATUS" + sDelimiter
					+ pwrResult.getExecutionTimestamp();

			return sRetVal;
		}

		private void submitRequestStatus( String requestID, String filePath )
		{
			boolean bLogFile = false;
			
			if ( filePath != null && !filePath.equals( "" ) )
			{
				bLogFile = true;
			}
			
			PrintWriter out = null;
			try
			{
				if ( bLogFile )
				{
					out = new PrintWriter( new FileOutputStream( filePath, true ), true );
				}

				// A null result makes buildLogStr throw NullPointerException. The empty catch
				// below absorbs it, so no line is written for that id.
				PowerResult pwrResult = _pService.getRequestStatus(requestID );

				String sLogStr = buildLogStr(pwrResult, requestID, _sThreadName);
				logger.info( TRACE_CONTEXT + "submitRequestStatus() LogInfo: " + sLogStr );

				if ( bLogFile )
				{
					out.println( sLogStr );
					out.flush();
				}
			} 
			catch ( Exception e )
			{
			}
			finally
			{
				if ( out != null )
				{
					try
					{
						out.close();
					}
					catch ( Exception e1 ) {}
				}
			}
		}	
	}
}
