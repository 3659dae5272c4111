/*
 * Saves a unit's configuration template as either the current copy or the last-known-good (LKG)
 * copy. The task names its delegate class by string and caps its worker count from a system
 * property. It exposes the template type as its only non-unit property, and the delegate's
 * processProperty reads that same key and values. resourceOverride swaps four generic status
 * resource ids for template-specific ones. Only an exact "LKG" selects the LKG ids; any other type
 * gets the current ids.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.lib.debug.Trace;

import java.util.Properties;

public class SaveConfigurationTemplateTask extends UnitProcessingTask
{
	
	public static final String TASK_NAME = "$task.save.configuration.template$";
	
	private static final String TASK_DELEGATE = "com.valtarex.dsview.server.task.SaveConfigurationTemplateTaskDelegate";
    
    /**
     * Read once when the class loads, using the property name exactly as spelled here, with a
     * default of 1. A non-numeric value makes parseInt throw during class initialization.
     */
    private static final int SAVE_CONFIGURATION_TEMPLATE_MAX_WORKERS =
        Integer.parseInt(System.getProperty("SAVE_CONFIGURATION_TEMPALTE_MAX_WORKERS", Integer.toString(1)));

	static final long serialVersionUID = 6854206971177599984L;
	
	public static final String LAST_KNOWN_GOOD = "LKG";
	public static final String CURRENT = "CURRENT";
	
	/**
	 * Starts as CURRENT. The setter accepts any string without checking it. A null would make
	 * Properties.setProperty in getNonUnitProperties throw, and would also make the compareTo
	 * calls in resourceOverride throw.
	 */
	private String m_szTemplateType = CURRENT;
    
    /**
     * The same key is checked in SaveConfigurationTemplateTaskDelegate.processProperty, so the two
     * must match.
     */
    public static final String TEMPLATE_TYPE_INDICATOR = "SaveConfigurationTemplateIndicator";
    
    public SaveConfigurationTemplateTask()
    {
        setMaxWorkerLimit(SAVE_CONFIGURATION_TEMPLATE_MAX_WORKERS);
    }

	public String getTemplateType()
	{
		return m_szTemplateType;
	}
	
	public void setTemplateType(String szTemplateType)
	{
        Trace.logInfo("SaveConfigurationTemplateTask:setTemplateType()", "Template Type = "+szTemplateType);
		m_szTemplateType = szTemplateType;
	}
    	
    @Override
    protected String getDelegateName()
    {
        return TASK_DELEGATE;
    }

    @Override
    protected Properties getNonUnitProperties()
    {
        Properties properties = new Properties();
        
        properties.setProperty( TEMPLATE_TYPE_INDICATOR, m_szTemplateType );
        Trace.logInfo("SaveConfigurationTemplateTask:getNonUnitProperties()", "setting property to = "+m_szTemplateType);
        return properties;
    }
    
    /**
     * For example, with type "LKG" the id "$units.task.results.status.success$" becomes
     * "$task.save.lkg.successful$", and with "CURRENT" it becomes
     * "$task.save.current.successful$". Any other id is returned unchanged, and a null id throws.
     */
    public String resourceOverride(String szResourceId)
    {
      if (szResourceId.equals("$units.task.results.status.processingUnits$"))
      {
        if (m_szTemplateType.compareTo(LAST_KNOWN_GOOD) == 0)
        	return "$task.save.lkg.started$";
        else
        	return "$task.save.current.started$";
        
      }

      if (szResourceId.equals("$units.task.results.status.success$"))
      {
        if (m_szTemplateType.compareTo(LAST_KNOWN_GOOD) == 0)
          return "$task.save.lkg.successful$";
        else
            return "$task.save.current.successful$";
          
      }

      if (szResourceId.equals("$units.task.results.status.failed$"))
      {
  		if (m_szTemplateType.compareTo(LAST_KNOWN_GOOD) == 0)
  			return "$task.save.lkg.failed$";
  		else
            return "$task.save.current.failed$";
  		
      }

      if (szResourceId.equals("$units.task.results.status.terminated$"))
      {
    		if (m_szTemplateType.compareTo(LAST_KNOWN_GOOD) == 0)
    			return "$task.save.lkg.terminated$";
    		else
                return "$task.save.current.terminated$";
    		
      }

      return szResourceId;
    }

}
