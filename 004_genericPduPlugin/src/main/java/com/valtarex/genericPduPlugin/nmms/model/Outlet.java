package com.valtarex.genericPduPlugin.nmms.model;

public class Outlet
{
	protected int m_pduNo;
	protected String m_index;
	protected int m_nOutletNumber;
	protected String m_szName;
	protected String m_status;
	
	// no support for phases and banks... publish them for completeness sake, but store them in strings
	protected String m_phase;
	protected String m_bank;
	
	/** Constructor for an Outlet object.
	 * 
	 * @param nOutletNumber	Number of the outlet.
	 * @param szName	Name of the outlet.
	 * @param status	Status of the outlet (on, off, invalid for now).
	 * @param phase	String representing phase.
	 * @param bank	String representing bank.
	 */
	public Outlet(int nOutletNumber, String szName, String status, String phase, String bank)
	{
		m_nOutletNumber = nOutletNumber;
		m_szName = szName;
		m_status = status;		
		m_phase = phase;
		m_bank = bank;
		
		// This form assumes PDU 1 and uses the outlet number, as text, for the index.
		m_pduNo = 1;
		m_index = Integer.toString(nOutletNumber);
	}
	
	
	/**
	 * Constructor
	 * @param index
	 * @param pduNo
	 * @param phaseOrBank
	 * @param nOutletNumber
	 * @param szName
	 * @param status
	 */
	public Outlet(  String index,
					        int pduNo,
					        int  phaseOrBank,
					        int nOutletNumber,
					        String szName,
					        String status
					       )
	{ 
		m_index = index;
		m_pduNo = pduNo;
		m_szName = szName;
		m_nOutletNumber = nOutletNumber;
		m_status = status;		
		// Phase and bank both take the same value in this form.
		m_phase = Integer.toString(phaseOrBank);
		m_bank  = Integer.toString(phaseOrBank);
	}
	
	public String getIndex()
	{
		return m_index;
	}
	
	public int getPduNo()
	{
		return m_pduNo;
	}
	
	public String getName()
	{
		return m_szName;
	}
	
	public int getOutletNumber()
	{
		return m_nOutletNumber;
	}
	
	public String getStatus()
	{
		return m_status;
	}

	public boolean isOutletOn()
	{
		// Substring test on the lowercased status: any status containing "on" counts, and a null
		// status throws NullPointerException.
		if ( m_status.toLowerCase().indexOf("on") >-1 )
			return true;
		else
			return false;
	}

}
