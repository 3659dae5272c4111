package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.delegate.InterfaceTaskDelegate;
import com.valtarex.dsview.server.service.delegate.TaskDelegateService;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.dsview.server.util.nmm.NmmRight;
import com.valtarex.dsview.server.util.nmm.metadata.OperationMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Operations;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This (abstract) class provides a framework for the various tasks being executed and processed. It is structured very much like 
 * a thread pool, except instead of working with threads, this class works with 'units'. Each unit represents an individual
 * task for each device that is being managed/operated on by a task. Subclasses must implement processUnit() and processProperty().
 */
public abstract class UnitProcessingTaskDelegate implements InterfaceTaskDelegate
{
	/** debug name */
	private static final String TRACE_CONTEXT = "UnitProcessingTaskDelegate";

	/** amount of time to nap in millisecs when the 'monitor' thread waits before checking for activity */
    private static final long UNIT_TASK_DELEGATE_SLEEP = 
    	Long.parseLong(System.getProperty("UNIT_TASK_DELEGATE_SLEEP", Long.toString(1 * 1000))); 
	
	private long m_lTaskOid;
	
	// 1 = running, 2 = successful, 3 = interrupted
	protected int m_nStatus = 1;
	protected List m_unitOidList = new ArrayList();
	private int m_nMaxWorkerLimit = 1;
	private HashMap m_hmProcessUnit = new HashMap();
    
    /**
	 * Sees if a given user has the requested right on the specified object.
	 * 
	 * @param unit
	 *            The object (device, ...)
	 * @param user
	 *            The user entity bean.
	 * @param right
	 *            The right.
	 * @return A boolean to indicate whether or not the user has the right.
	 */
	protected boolean checkRights(Unit unit, User user, int right)
	{
		//If there is no saved creator, deny the right;
		//the built-in user (oid -1) has every right
		if(user == null)
		{
			user = GlobalInjectService.getService(User.class); 
			user.setSuspicious(true);
			user.setName("empty user");
			return false;
		}
		else if (user.getOid() == -1 )
		{
			return true;
		}
		try
		{
			if(user.getTargetRights(unit).hasRight(right))
			{
				return true;
			}
		}
		catch (SQLException sx)
		{
			return false;
		}
		return false;
	}

	/**
	 * Sees if a given user has the right required by an add-on operation on the specified object.
	 * 
	 * @param unit
	 *            The object (device, ...)
	 * @param user
	 *            The user entity bean.
	 * @param nmmAddOn
	 *            The add-on providing the operation.
	 * @param operationId
	 *            The operation id.
	 * @return A boolean to indicate whether or not the user has the right.
	 */
	protected boolean checkAddOnRights(Unit unit, User user, NmmAddOn nmmAddOn, String operationId)
	{
		Operations operations = (Operations) nmmAddOn.getXmlDataObject("operations");
		String externalOperId = null;
		try
		{
			externalOperId = TypeMapping.getTypeExtValue(TypeMapping.OPERATION_TYPE, new Integer(operationId).intValue());
		} 
		catch(SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, "Got SQLException getting nmm operation id: " + sqle);
			return false;
		}
		OperationMetaData operData = operations.getOperationData(externalOperId);
		String operationRight = operData.getRightsRule();
		NmmRight nmmRight = NmmRight.getInstance(nmmAddOn, operationRight);
		int dsviewRight = nmmRight.getDSViewRightId();
		Trace.logInfo(TRACE_CONTEXT, "checking rights for dsview right = " + dsviewRight 
				+" for operation = " +externalOperId);
		return checkRights(unit, user, dsviewRight);	
	}
		
	protected String getDelegateName()
	{
		return this.getClass().getName();
	}
	
	protected abstract boolean processUnit(Unit unit, User user);
	protected abstract void processProperty(String szKey, String szValue);

	
    @Override
    public int runDelegate(long lTaskOid, long lUserOid, Properties props)
    {
    	Trace.logInfo(TRACE_CONTEXT, "Unit Processing Delegate running.");

    	m_lTaskOid = lTaskOid;
    	
    	// Process the task properties
    	Trace.logInfo(TRACE_CONTEXT, "Processing configuration properties...");

    	
    	Iterator iter = props.entrySet().iterator();
		while(iter.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry)iter.next();
            String szKey = (String)mapEntry.getKey();
            String szValue = (String)mapEntry.getValue();

    		if (szKey.startsWith("UnitOid"))
    		{
    			m_unitOidList.add(new Long(szValue));
    		}
    		else if(szKey.equals("WorkerLimit"))
    		{
    			m_nMaxWorkerLimit = Integer.parseInt(szValue);
    		}
    		else
    		{
    			processProperty(szKey, szValue);
    		}
        }

		Trace.logInfo(TRACE_CONTEXT,"Creating thread pool to process units." +
				" Max[" + m_nMaxWorkerLimit + "]");
    	
    	ThreadPool threadpoolUnitProcessors = new ThreadPool("UnitProcessor", 
    			m_nMaxWorkerLimit);
    	
		if(this instanceof PowerControlTaskDelegate) 
		{
			//Don't perform power mgt operation on units with same device server port at the same time
			m_unitOidList = UnitConnection.sortUnitOidByUserSideUnitAndUserPort(m_unitOidList);
		}
    	
    	iter = m_unitOidList.iterator();
    	while(iter.hasNext())
    	{
    		long lUnitOid = ((Long)iter.next()).longValue();
    		Trace.logInfo(TRACE_CONTEXT,"Creating runnable object for [" + lUnitOid + "]");
    		ProcessUnit processUnit = new ProcessUnit(lUnitOid, lUserOid);
    		m_hmProcessUnit.put(String.valueOf(lUnitOid), processUnit);
    		threadpoolUnitProcessors.queueRunnableTask(processUnit);    		
    	}
    	
    	while((m_nStatus == 1) &&
    			 (threadpoolUnitProcessors != null) && 
    			 ((threadpoolUnitProcessors.getQueueSize() > 0) || (threadpoolUnitProcessors.getActiveTasks() > 0)))
    	{
        	try
        	{
        		synchronized(this)
        		{
        			wait(UNIT_TASK_DELEGATE_SLEEP);
        		}
        	}
        	catch(InterruptedException interruptedException)
        	{
    			Trace.logInfo(TRACE_CONTEXT, "Interrupted from nap," +
    					" time to stop process");
        	}
    	}
    	if(threadpoolUnitProcessors != null)
    	{
    		threadpoolUnitProcessors.close();
    	}
    	m_hmProcessUnit.clear();
    	//Override status only if the delegate original status was running
    	if(m_nStatus == 1)
    	{
    		m_nStatus = 2;
    	}
    	Trace.logInfo(TRACE_CONTEXT,"Delegate done running. Status[" + 
    			m_nStatus + "]");
    	return m_nStatus;
    	
    }
    
    @Override
    public void stop()
    {
    	Trace.logInfo(TRACE_CONTEXT,"Stopping Unit Processing Deletate Task");
    	m_nStatus = 3;
    	
    	synchronized(this)
    	{
    		notifyAll();
    	}
    }
    
    public boolean isStopped()
    {
    	if(m_nStatus == 3)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    public void updateUnitStatus(long lUnitOid, String szStatus)
    {
    	ProcessUnit processUnit = (ProcessUnit)m_hmProcessUnit.get(
    			String.valueOf(lUnitOid));
		Trace.logInfo(TRACE_CONTEXT, "Status of Unit in task Updated [" 
				+ lUnitOid + "] [" + szStatus + "]");
		if(processUnit == null)
		{
			Trace.logError(TRACE_CONTEXT, "Unit not registered for processing "
					+ lUnitOid);
			return;
		}
		
		processUnit.updateStatus(szStatus);	
    }
    
    public void updateUnitStatus(long lUnitOid, String szStatus, Properties properties)
    {
    	ProcessUnit processUnit = (ProcessUnit)m_hmProcessUnit.get(
    			String.valueOf(lUnitOid));
		Trace.logInfo(TRACE_CONTEXT, "Results updated of Unit in task Updated [" + lUnitOid + "]");
		if(processUnit == null)
		{
			Trace.logError(TRACE_CONTEXT, "Unit not registered for processing "
					+ lUnitOid);
			return;
		}
		
		processUnit.updateStatus(szStatus, properties);	
    }

    private class ProcessUnit implements Runnable
    {
        private long m_lUnitOid;
        private long m_lUserOid;
        private Unit m_unit = null;
        private User m_user = null;
        private long m_lStartTime = 0;
        private long m_lEndTime = 0;
        private String m_szStatus = "";
    	
    	public ProcessUnit(long lUnitOid, long lUserOid)
    	{
    		m_lUnitOid = lUnitOid;
    		m_lUserOid = lUserOid;
    	}
    	
    	@Override
    	public void run()
    	{
    		m_lStartTime = new Date().getTime();
    		
    		// Access the unit
    		try
    		{
    			m_unit = Unit.find(m_lUnitOid);
    		}
    		catch (SQLException sqlException)
    		{
    			Trace.logError(TRACE_CONTEXT, "Problem access DB for unit information", sqlException);
    		}
    		
    		m_user = getCreatorUser(m_lUserOid);

    		boolean bProcessedSuccessfully = false;
    		if(m_unit == null)
    		{
    			bProcessedSuccessfully = false;
    			m_szStatus = "$units.task.results.object.status.unitFailed$";
    		}
    		else 
    		{
    			try
    			{
    				bProcessedSuccessfully = processUnit(m_unit, m_user);
    			}
    			catch (Throwable t)
    			{
    				Trace.logError(TRACE_CONTEXT+"$ProcessUnit.run", "processUnit threw exception", t);
    			}
    		}

    		m_lEndTime = new Date().getTime();
    		
    		//Overriding status will still allow custom non-null status'.
    		if(m_szStatus.equals(""))
    		{
	    		if(bProcessedSuccessfully)
				{
	    			m_szStatus = "$units.task.results.object.status.unitSuccess$";
				}
				else
				{
					m_szStatus = "$units.task.results.object.status.unitFailed$";
				}
    		}
			if (UnitProcessingTaskDelegate.this instanceof ShowVersionTaskDelegate){
				m_szStatus = "";
				
			}
			else 
			{
				updateStatus(m_szStatus);
			}
    		updateSummaryStatus(bProcessedSuccessfully);
    	}
    	
        protected void updateStatus(String szStatus, Properties properties)
        {
        	m_szStatus = szStatus;
        	if (properties == null)
        	{
        		properties = new Properties();
        	}
        	// If failed, make sure certs does not display weird data
        	if (szStatus.indexOf("fail") >= 0 || szStatus.indexOf("Fail") >= 0)
        	{
        		properties.setProperty("Appliance", "---");
        		properties.setProperty("Boot", "---");
        	}
        	
        	// Fill the generic result fields.
        	properties.setProperty("ResultsType", "UnitResults");
        	properties.setProperty("ResultsOID", String.valueOf(m_lUnitOid));
        	if (m_unit == null)
        	{
        		properties.setProperty("ResultsName", "");
        	}
        	else
        	{
        		properties.setProperty("ResultsName", m_unit.getName());
        		if (m_unit.getDisplayType() == null)
        		{
        			properties.setProperty("ResultsDisplayType", " ");
        		}
        		else
        		{
        			properties.setProperty("ResultsDisplayType", m_unit.getDisplayType());
        		}
        	}
        	properties.setProperty("ResultsStartTime", String.valueOf(m_lStartTime));
        	properties.setProperty("ResultsEndTime", String.valueOf(m_lEndTime));
        	properties.setProperty("ResultsStatus", m_szStatus);
        	
        	TaskDelegateService.getInstance().updateResults(m_lTaskOid, 
        			DSViewServer.getThisServer().getGuid(), 
        			getDelegateName(),
        			properties);
        }
        
        protected void updateStatus(String szStatus)
        {
        	updateStatus(szStatus, null);
        }
        
        private void updateSummaryStatus(boolean bProcessedSuccessfully)
        {
    		Properties properties = new Properties();
    		properties.setProperty("ResultsType", "SummaryResults");
    		if(bProcessedSuccessfully)
        	{
        		properties.setProperty("ResultsSummaryStatus", "Success");
        	}
    		else
    		{
        		properties.setProperty("ResultsSummaryStatus", "Fail");
    		}
        	
        	TaskDelegateService.getInstance().updateResults(m_lTaskOid, 
        			DSViewServer.getThisServer().getGuid(), 
        			getDelegateName(),
        			properties);
        }
        
        private User getCreatorUser(long lUserOid)
        {
        	User currentUser = null;
        	
			if (lUserOid == -1)
			{
				currentUser = GlobalInjectService.getService(User.class); 
			}
			else
			{
				try
		        {
					currentUser = User.find(lUserOid);
		        }
		        catch (SQLException sqx)
		        {
		            
		        }
			}
			
			return currentUser;
        }
    }
}
