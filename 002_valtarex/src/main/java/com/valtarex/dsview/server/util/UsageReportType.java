/*
 * Stores a usage report's type code, with USAGE_ constants for the known choices, and a day count;
 * the setters accept any int unchecked.
 */
package com.valtarex.dsview.server.util;

public class UsageReportType
{
    // usage report type defines
    public static final int USAGE_TODAY = 0;
    public static final int USAGE_LAST7_DAYS = 1;
    public static final int USAGE_LAST30_DAYS = 2;
    public static final int USAGE_LAST90_DAYS = 3;
    public static final int USAGE_LASTNN_DAYS = 4;


	int m_nType = USAGE_LAST7_DAYS;
    /**
     * The default day count of 1 is independent of the default type of last 7 days, since nothing
     * here links the two fields.
     */
    int m_nDays = 1;
	public int getType()
	{
		return m_nType;
	}
	public void setType(int nType)
	{
		this.m_nType = nType;
	}

    public int getDays()
    {
        return m_nDays;
    }

    public void setDays(int mDays)
    {
        this.m_nDays = mDays;
    }

}
