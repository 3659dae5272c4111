package com.valtarex.dsview.server.task;

import java.util.Properties;

/**
 * Task wrapper that runs DisableSecureTaskDelegate over the selected units with a bounded number of
 * workers.
 */
public class DisableSecureTask extends UnitProcessingTask
{
	public static final String TASK_NAME = "$task.Disable.Secure$";
	
	private static final String TASK_DELEGATE = "com.valtarex.dsview.server.task.DisableSecureTaskDelegate";

	/**
	 * Worker count comes from the DISABLE_MAX_WORKERS system property, default 1; a non-numeric
	 * value makes class loading fail with NumberFormatException.
	 */
	private static final int DISABLE_MAX_WORKERS = Integer.parseInt(System.getProperty("DISABLE_MAX_WORKERS", Integer.toString(1)));
	
	static final long serialVersionUID = 6854206971177599984L;

    public DisableSecureTask()
    {
       super();

       setMaxWorkerLimit(DISABLE_MAX_WORKERS);
    }
	
	@Override
	protected String getDelegateName()
	{
		return TASK_DELEGATE;
	}

	@Override
	protected Properties getNonUnitProperties()
	{
		// This task has no settings besides the unit list, so an empty set is returned.
		return new Properties();
	}	
	
    /**
     * 
     * special processing for resource details since the same $units.task.results.status.processingUnits$ key is used in several
     * different contexts.
     */
    @Override
    public String resourceOverride(String szResourceId) {
        // Any id other than the four generic status keys is returned unchanged.
        if (szResourceId.equals("$units.task.results.status.processingUnits$")) {
            return "$task.DisableSecure.disabling$";
        } else if (szResourceId.equals("$units.task.results.status.success$")) {
            return "$task.DisableSecure.successful$";
        } else if (szResourceId.equals("$units.task.results.status.failed$")) {
            return "$task.DisableSecure.failed$";
        } else if (szResourceId.equals("$units.task.results.status.terminated$")) {
            return "$task.DisableSecure.terminated$";
        } else {
            return szResourceId;
        }
    }
}
