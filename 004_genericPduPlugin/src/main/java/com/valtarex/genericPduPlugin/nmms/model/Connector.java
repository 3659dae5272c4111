package com.valtarex.genericPduPlugin.nmms.model;

/**
 * A connection type paired with an id; equality and hashing use both.
 */
public class Connector
{
    private static final String TRACE_CONTEXT = "Connector";
    
	// types
	public static final int KVM_TYPE = 1;
	public static final String KVM_TYPE_TEXT = "kvm";
	public static final int RIP_TYPE = 2;
	public static final String RIP_TYPE_TEXT = "rip";
	public static final int SERIAL_TYPE = 3;
	public static final String SERIAL_TYPE_TEXT = "serial";
	public static final int LAN_TYPE = 4;
	public static final String LAN_TYPE_TEXT = "lan";
	public static final int VM_TYPE = 5;
	public static final String VM_TYPE_TEXT = "virtualMedia";
	public static final int SOL_TYPE = 6;
	public static final String SOL_TYPE_TEXT = "sol";
        public static final int PLUGIN_DEFINED_TYPE = 7;
        public static final String PLUGIN_DEFINED_TEXT = "plugin_defined";
	
	private int m_nType;
	private String m_szConnId;
	
	public Connector(int nType, String szConnId)
	{
		m_nType = nType;
		m_szConnId = szConnId;
	}
	
	public Connector(String szType, String szConnId)
	{
		m_nType = convertType(szType);
		m_szConnId = szConnId;
	}
	
	//Parse the a Connector given the type and id
	//Fomat  type:id
	// Example: plugin_defined:GPM-1:3
	// The id may itself contain colons, so only the first colon separates the type.
	public Connector(String szConnector)
	{			
		// Limit 2 keeps any further colons in the id, e.g. "plugin_defined:GPM-1:3" gives id
		// "GPM-1:3". Input without a colon throws ArrayIndexOutOfBoundsException.
		String[] aszConnector = szConnector.split(":", 2);
		// "plugin_defined" is resolved by convertType to PLUGIN_DEFINED_TYPE here.
		m_nType = convertType(aszConnector[0]);
		m_szConnId = aszConnector[1];
	}
	
	public int getType()
	{
		return m_nType;
	}
	
	public String getId()
	{
		return m_szConnId;
	}
	
	public int hashCode() 
	{
		int nHashCode = 0;
		if (getId() != null) {
			nHashCode += getId().hashCode();
		}
		// Consistent with equals: equal connectors share an id (or both null) and a type.
		nHashCode += getType();
		return nHashCode;
	}
	
	public boolean equals(Object o)
	{	
		if (!(o instanceof Connector)) { return false; }
		Connector connector = (Connector) o;
		if (getType() != connector.getType()) { return false; }
		if (getId() == null) { 
			if (connector.getId() == null) { 
				return true;
			}
			return false;
		}
		return (getId().equals(connector.getId()));
	}
	
	public String toString()
	{
		// Types without a text mapping print as "lan", so parsing this string back may not give
		// the same type.
		return new StringBuilder(convertType(getType())).append(":").append(getId()).toString();
	}


	/** Convert from the type string to the connector type integer.
	 * 
	 * @param szType
	 * @return One of the defined connector types.
	 */
	public static int convertType(String szType)
	{
	    // Null and any unknown text both fall back to LAN_TYPE, so a typo is never reported.
	    if (szType == null) return LAN_TYPE;
	    // convert to the connector type (int)
	    if (szType.compareToIgnoreCase(KVM_TYPE_TEXT) == 0)
	    {
	        return KVM_TYPE;
	    }
	    else if (szType.compareToIgnoreCase(VM_TYPE_TEXT) == 0)
	    {
	        return VM_TYPE;
	    }
	    else if (szType.compareToIgnoreCase(RIP_TYPE_TEXT) == 0)
	    {
	        return RIP_TYPE;		        
	    }
	    else if (szType.compareToIgnoreCase(SERIAL_TYPE_TEXT) == 0)
	    {
	        return SERIAL_TYPE;		        
	    }
	    else if (szType.compareToIgnoreCase(SOL_TYPE_TEXT) == 0)
	    {
	        return SOL_TYPE;
	    }
	    else if (szType.compareToIgnoreCase(PLUGIN_DEFINED_TEXT) == 0)
	    {
	        return PLUGIN_DEFINED_TYPE;
	    }
	    else if (szType.compareToIgnoreCase(LAN_TYPE_TEXT) == 0)
	    {
	        return LAN_TYPE;	        	        
	    }
	    else 
	    {
            return LAN_TYPE;
	    }
	}
	
	public static String convertType(int nType)
	{
		String szType = null;
		switch(nType)
		{
			case KVM_TYPE: szType = KVM_TYPE_TEXT; break;
			case VM_TYPE: szType = VM_TYPE_TEXT; break;
			case RIP_TYPE: szType =  RIP_TYPE_TEXT; break;
			case SERIAL_TYPE: szType = SERIAL_TYPE_TEXT; break;
			case SOL_TYPE: szType = SOL_TYPE_TEXT; break;
			case LAN_TYPE: szType = LAN_TYPE_TEXT; break;
			case PLUGIN_DEFINED_TYPE: szType = PLUGIN_DEFINED_TEXT; break;
			default: szType = LAN_TYPE_TEXT;
		}
		return szType;
	}
	
}
