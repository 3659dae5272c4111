package com.valtarex.dsview.server.service.notification;

public interface Evaluator
{
	/**
	 * Gets the data Id for this notification set. This should match the name of the class that is being
	 * evaluated.
	 * @return the unique data id
	 */
	public String getDataId();

	/**
	 * Checks to make sure the specified filter is valid for this data id
	 *
	 * @param filter
	 * @return true if filter is valid for this notification set
	 */
	public boolean isValidFilter( Filter filter);

}
