package com.valtarex.dsview.server.service.notification;

//Base class for all filter
public abstract class Filter
{
    // Filter Id
    private String m_szId = null;

    /**
     * Sets the id for this filter
     *
     * @param szId
     */
    protected void setId(String szId)
    {
        m_szId = szId;
    }

    /**
     * Gets the id for this filter
     *
     * @return id
     */
    public String getId()
    {
    	return m_szId;
    }

	/**
	 * Get the data id for filter
	 *
	 * @return the data id for filter
	 */
	public abstract String getDataId();

	/**
	 * Is the specified data matches this filter
	 *
	 * @param data
	 * @return
	 */
	public abstract boolean match(Object data);

	/**
	 * Gets the listener for filter
	 *
	 * @return listener for this filter
	 */
	public abstract NotificationListener getListener();
}
