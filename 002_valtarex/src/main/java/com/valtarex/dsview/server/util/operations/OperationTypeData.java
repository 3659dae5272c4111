package com.valtarex.dsview.server.util.operations;

/**
 * <p>store all the data needed for an operation type, and other value needed to display the operation</p>
 */
public class OperationTypeData
{
    private static final String TRACE_CONTEXT = "OperationTypeData";

    /**
     * Defaults that apply only to fields the constructor does not set; the constructor sets all
     * five, so null arguments stay null.
     */
    String m_szId = "";
    int m_nDbaseValue = -1;
    String m_szDisplayValue = "";
    String m_szConfirmMsg = "";
    String m_szDeckId = "";

    /**
     * <p>Class constructor</p>
     */

    public OperationTypeData(String szId, int nDbaseValue, String szDisplayValue, String szConfirmMsg, String szDeckId)
    {
        this.m_szId = szId;
        this.m_nDbaseValue = nDbaseValue;
        this.m_szDisplayValue = szDisplayValue;
        this.m_szConfirmMsg = szConfirmMsg;
        this.m_szDeckId = szDeckId;
    }

    /**
     * <p>gets the id for the operation type</p>
     */

    public String getId()
    {
        return this.m_szId;
    }

    /**
     * <p>gets the int value for the operation type</p>
     */

    public int getDbaseValue()
    {
        return this.m_nDbaseValue;
    }

    /**
     * <p>gets the display string for the operation type</p>
     */

    public String getDisplayValue()
    {
        return this.m_szDisplayValue;
    }

    /**
     * <p>gets the confirm message for the operation type</p>
     */

    public String getConfirmMsg()
    {
        return this.m_szConfirmMsg;
    }

    /**
     * <p>gets the deck id for the operation type</p>
     */

    public String getDeckId()
    {
        return this.m_szDeckId;
    }

}
