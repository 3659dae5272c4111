package com.valtarex.dsview.server.service.power;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implements the methods to perform the power operations and to get operation,
 * request or power status
 * 
 */

public class PowerService
{
  private static final String TRACE_CONTEXT = "PowerService::";
  private static final Logger logger = Logger.getLogger("com.valtarex.PowerService");
  /**
   * Built eagerly when the class loads. getInstance never returns null.
   */
  private static final PowerService m_PowerService = new PowerService();
  
  /**
   * Created lazily by isPowerControllerAvailable. Access is not synchronized, so two threads that
   * check at once may each build a controller.
   */
  private static PowerController m_PowerController = null;
  
  private PowerService()
  {
  }

  /**
   * Creates the controller on first use. A constructor call never yields null, so this returns
   * true unless the constructor throws, and then the exception propagates.
   */
  static boolean isPowerControllerAvailable()
  {
    logger.info( TRACE_CONTEXT + "isPowerControllerAvailable()-->Checking Power Controller state" );
    boolean bRetVal = true;
    if ( m_PowerController == null )
    {
      logger.info( TRACE_CONTEXT + "isPowerControllerAvailable-->PowerController not available, Initializing" );
      m_PowerController = new PowerController();
      if ( m_PowerController == null )
      {
        logger.info( TRACE_CONTEXT + "isPowerControllerAvailable()-->Initialization Failed" );
        bRetVal = false;
      }
    }
    logger.info( TRACE_CONTEXT + "isPowerControllerAvailable()-->Available:" + bRetVal );
    return bRetVal;
  }

  /**
   * 
   * @return The singleton PowerService instance.
   */
  public static PowerService getInstance()
  {
	  logger.info( TRACE_CONTEXT  + "getInstance()-->Get instance of Power Service class" );
	  if(isPowerControllerAvailable())
	  {
		  logger.info( TRACE_CONTEXT  + "getInstance()-->Power Controller initialized" );
	  }
	  return m_PowerService;
  }

  public void shutdown()
  {
	logger.info( TRACE_CONTEXT + "shutdown()-->Start Shutdown" );
  }

  /**
   * Create a power request for the given Unit.
   * 
   * @param unitOid
   *            The oid of the Unit.
   * @param sOperationType
   *            The power operation to request.
   * @return A request holding the operation and a time-based request id.
   */
  public PowerRequest performPowerOperation( long unitOid, String sOperationType, Object object )
  {
	logger.info( TRACE_CONTEXT + "performPowerOperation-->Oid: " + unitOid + " OperationType: " + sOperationType );
    PowerRequest pwrRequest = null;
   
    pwrRequest = new PowerRequest(); 
    pwrRequest.setPwrOperation( sOperationType );
    String szRequestId = ( Long.valueOf(System.currentTimeMillis())).toString();
    pwrRequest.setRequestId( szRequestId );
   
    return pwrRequest;
  }
  
  /**
   * Never returns null. A missing controller or a null controller result becomes a PowerResult
   * with request status 8.
   */
  public PowerResult performPowerOperation( Map controllerMap, Map targetMap, 
		  	String sOperationType, Object object )
  {
    logger.info( TRACE_CONTEXT + "performPowerOperation-->OperationType: " + sOperationType );
    PowerResult pwrResult = null;

    if(isPowerControllerAvailable())
    {
        logger.info( TRACE_CONTEXT + "performPowerOperation-->PowerController is available to perform operation" );
    	pwrResult = m_PowerController.performOperation( controllerMap, 
    			targetMap, sOperationType, object );
    	if ( pwrResult == null )
    	{
        	logger.info( TRACE_CONTEXT + "performPowerOperation-->Error performing operation. Null result returnedn" );
        	pwrResult = createPowerResultError( 8 );
    	}
    }
    else
    {
    	logger.info( TRACE_CONTEXT + "performPowerOperation-->Power Controller couldn't be created" );
    	pwrResult = createPowerResultError( 8 );
    }
    
    return pwrResult;
  }
  
  
  /**
   * Uses the same null handling as performPowerOperation. Both failure paths yield request status
   * 8.
   */
  public PowerResult performPowerCycle( List<Map> lPowerCycle )
  {
    logger.info( TRACE_CONTEXT + "performPowerCycle-->START" );
    PowerResult pwrResult = null;

    if(isPowerControllerAvailable())
    {
        logger.info( TRACE_CONTEXT + "performPowerCycle-->PowerController is available to perform operation" );
    	pwrResult = m_PowerController.performPowerCycle( lPowerCycle );
    	if ( pwrResult == null )
    	{
        	logger.info( TRACE_CONTEXT + "performPowerCycle-->Error performing operation. Null result returnedn" );
        	pwrResult = createPowerResultError( 8 );
    	}
    }
    else
    {
    	logger.info( TRACE_CONTEXT + "performPowerCycle-->Power Controller couldn't be created" );
    	pwrResult = createPowerResultError( 8 );
    }

    logger.info( TRACE_CONTEXT + "performPowerCycle-->FINISH" );
    return pwrResult;
  }

  /**
   * Retrieve the status of a previously submitted power operation request.
   * 
   * @param reqId
   *            The unique identifier of a power operation for which the caller
   *            wants status.
   * @return The status from the power controller, or null if it is not available.
   */
  public PowerResult getRequestStatus( String reqId )
  {
	logger.info( TRACE_CONTEXT + "getRequestStatus()-->Request Id: " + reqId );
    PowerResult pwrResult = null;

    if(isPowerControllerAvailable())
    {
    	pwrResult = m_PowerController.getRequestStatus( reqId );
    }
    
    return pwrResult;
  }

  /**
   * Get the configurable settings associated a power operation on the given
   * Unit.
   */

  public List getPowerSettings( long unitOid )
  {
    logger.info( TRACE_CONTEXT + "getPowerSettings()-->Oid: " + unitOid );
    List lPowerSettings = null;

    if(isPowerControllerAvailable())
    {
    	lPowerSettings = m_PowerController.getPowerSettings( unitOid );
    }
    
    return lPowerSettings;
  }

  /**
   * The result carries only the status and a fresh timestamp. Request id and power status remain
   * null.
   */
  private PowerResult createPowerResultError( int errorState )
  {
	  PowerResult powerResult = new PowerResult();
	  powerResult.setRequestStatus( errorState );
	  return powerResult;
  }
}
