/*
 * Describes a topology update task over a set of units. It passes an options Properties object as
 * its non-unit properties, names a topology delegate class to run it, and swaps the generic status
 * resource ids for topology-specific ones.
 */
package com.valtarex.dsview.server.task;

import java.util.Properties;

/**
 * Update topology task.
 *
 */
public class UpdateTopologyTask extends UnitProcessingTask
{
    /** Name definition for this task */
	public static final String TASK_NAME = "$task.update.topology$";
	
    /**
     * Read once at class load from a system property, defaulting to one worker; a non-numeric
     * value makes Integer.parseInt throw during class initialization.
     */
    private static final int UPDATE_TOPOLOGY_MAX_WORKERS = 
    	Integer.parseInt(System.getProperty("UPDATE_TOPOLOGY_MAX_WORKERS", Integer.toString(1))); 

    /** The serialVersionUID */
	static final long serialVersionUID = 4465382300648370511L; 
	private Properties m_propOptions = new Properties();
	
	
	
	public Properties getOptions()
	{
		return m_propOptions;
	}
	
	public void setOptions(Properties propOptions)
	{
		this.m_propOptions = propOptions;
	}
		
	public UpdateTopologyTask()
    {
        super();
        setMaxWorkerLimit(UPDATE_TOPOLOGY_MAX_WORKERS);

    }
     
	@Override
	protected Properties getNonUnitProperties()
	{
		// Returns the options object itself rather than a copy, so later changes to it by a caller
		// appear in these properties.
		Properties properties = m_propOptions;
		return properties;
	}
	
	@Override
	protected String getDelegateName()
	{
		return "com.valtarex.dsview.server.task.UpdateTopologyTaskDelegate" ;
	}
	
    /*
     * @see com.valtarex.dsview.server.task.UnitProcessingTask#resourceOverride(java.lang.String)
     * Some properties are different for the task.
     */
    @Override
	public String resourceOverride(String szResourceId)
    {
        // Maps the four generic unit task status ids to topology wording, so the success id
        // becomes "$task.update.topology.successful$"; any other id is returned unchanged.
        if(szResourceId.equals("$units.task.results.status.processingUnits$"))
        {
            return "$task.update.topology.configuring$";
        }
        else if(szResourceId.equals("$units.task.results.status.success$"))
        {
            return "$task.update.topology.successful$";
        }
        else if(szResourceId.equals("$units.task.results.status.failed$"))
        {
            return "$task.update.topology.failed$";
        }
        else if (szResourceId.equals("$units.task.results.status.terminated$"))
        {
            return "$task.update.topology.terminated$";
        }
        return szResourceId;
    }
    
    

}
