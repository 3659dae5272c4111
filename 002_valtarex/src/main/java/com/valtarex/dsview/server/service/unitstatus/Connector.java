/*
 * Connector identity is a numeric type code plus an id string. Text names map both ways through
 * the two convertType overloads, and the single-string constructor reads back the "type:id" form
 * that toString writes. Equality and hashing use both the code and the id, so instances can serve
 * as map keys or set members. Text lookup ignores case, and both directions fall back to the lan
 * name or code, so a round trip can change the type: "SSH:x" parses to code 4 and prints as
 * "lan:x".
 */
package com.valtarex.dsview.server.service.unitstatus;

public class Connector
{
    private final static String TRACE_CONTEXT = "Connector";

    /**
     * Each code is paired with its _TEXT constant. A new pair has to be added to both convertType
     * methods, or the new code reads and prints as lan.
     */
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
    public static final int DIRECT_CMD_TYPE = 8;
    public static final String  DIRECT_CMD_DEFINED_TEXT = "directCmd";
    public static final int SPACCESS_BROWSER_TYPE = 9;
    public static final String SPACCESS_BROWSER_TYPE_TEXT = "spAccessBrowser";
    public static final int SPACCESS_AUTOLOGIN_TYPE = 10;
    public static final String SPACCESS_AUTOLOGIN_TYPE_TEXT = "spAccessAutologin";
    public static final int SPACCESS_KVM_TYPE = 11;
    public static final String SPACCESS_KVM_TYPE_TEXT = "spAccessVKVM";
    public static final String RDP_TYPE_TEXT = "rdp";
    public static final int RDP_TYPE = 12;
    public static final String VNC_TYPE_TEXT= "vnc";
    public static final int VNC_TYPE = 13;

    private int m_nType = 0;
    private String m_szConnId = null;

    /**
     * The code is stored as given without checking. getType returns it unchanged, while toString
     * prints any value outside 1 to 13 as "lan".
     */
    public Connector(int nType, String szConnId)
    {
        m_nType = nType;
        m_szConnId = szConnId;
    }

    /**
     * The text goes through convertType, so a null or unknown name becomes LAN_TYPE.
     */
    public Connector(String szType, String szConnId)
    {
        m_nType = convertType(szType);
        m_szConnId = szConnId;
    }

    public Connector(String szConnector)
    {
        // Expects "type:id" and throws NullPointerException on null input. With no colon, the
        // split yields one element and reading index 1 throws ArrayIndexOutOfBoundsException. Only
        // the text between the first and second colon becomes the id. Example: "KVM:port1" gives
        // code 1 and id "port1", which toString writes back as "kvm:port1".
        String aszConnector[] = szConnector.split(":");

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

    @Override
    public int hashCode()
    {
        // The hash is the id's hash plus the type code. Equal connectors have equal ids and codes,
        // so they get equal sums, as equals requires. A null id adds nothing, so a kvm connector
        // with a null id hashes to 1.
        int nHashCode = 0;
        
        if (getId() != null)
        {
            nHashCode += getId().hashCode();
        }
        
        nHashCode += getType();
        
        return nHashCode;
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Also rejects null, since instanceof is false for null.
        if (!(o instanceof Connector))
        {
            return false;
        }
        
        Connector connector = (Connector)o;
        
        if (getType() != connector.getType())
        {
            return false;
        }
        
        // Two null ids count as equal, and a null id never equals a non-null one.
        if (getId() == null)
        {
            return (connector.getId() == null);
        }

        return (getId().equals(connector.getId()));
    }

    @Override
    public String toString()
    {
        // Reverse of the string constructor. A null id prints as "null", e.g. "rip:null".
        return convertType(getType()) + ":" + getId();
    }

    /**
     * Case-insensitive lookup. Null or unrecognised text maps to LAN_TYPE.
     */
    public static int convertType(String szType)
    {
        if (szType == null)
        {
            return LAN_TYPE;
        }
        
        // The names are all distinct, so the order of these tests does not change the result.
        if (szType.compareToIgnoreCase(KVM_TYPE_TEXT) == 0)
        {
            return KVM_TYPE;
        }

        if (szType.compareToIgnoreCase(VM_TYPE_TEXT) == 0)
        {
            return VM_TYPE;
        }

        if (szType.compareToIgnoreCase(RIP_TYPE_TEXT) == 0)
        {
            return RIP_TYPE;
        }

        if (szType.compareToIgnoreCase(SERIAL_TYPE_TEXT) == 0)
        {
            return SERIAL_TYPE;
        }

        if (szType.compareToIgnoreCase(SOL_TYPE_TEXT) == 0)
        {
            return SOL_TYPE;
        }

        if (szType.compareToIgnoreCase(LAN_TYPE_TEXT) == 0)
        {
            return LAN_TYPE;
        }

        if (szType.compareToIgnoreCase(DIRECT_CMD_DEFINED_TEXT) == 0)
        {
            return DIRECT_CMD_TYPE;
        }
        
        if (szType.compareToIgnoreCase(PLUGIN_DEFINED_TEXT) == 0)
        {
            return PLUGIN_DEFINED_TYPE;
        }

        if (szType.compareToIgnoreCase(SPACCESS_BROWSER_TYPE_TEXT) == 0)
        {
            return SPACCESS_BROWSER_TYPE;
        }

        if (szType.compareToIgnoreCase(SPACCESS_AUTOLOGIN_TYPE_TEXT) == 0)
        {
            return SPACCESS_AUTOLOGIN_TYPE;
        }

        if (szType.compareToIgnoreCase(SPACCESS_KVM_TYPE_TEXT) == 0)
        {
            return SPACCESS_KVM_TYPE;
        }

        if (szType.compareToIgnoreCase(RDP_TYPE_TEXT) == 0)
        {
            return RDP_TYPE;
        }

        if (szType.compareToIgnoreCase(VNC_TYPE_TEXT) == 0)
        {
            return VNC_TYPE;
        }

        return LAN_TYPE;
    }


    /**
     * Unknown codes yield "lan".
     */
    public static String convertType(int nType)
    {
        String szType = null;

        switch(nType)
        {
            case RIP_TYPE:
                szType = RIP_TYPE_TEXT;
                break;
            case KVM_TYPE:
                szType = KVM_TYPE_TEXT;
                break;
            case VM_TYPE:
                szType = VM_TYPE_TEXT;
                break;
            case SERIAL_TYPE:
                szType = SERIAL_TYPE_TEXT;
                break;
            case SOL_TYPE:
                szType = SOL_TYPE_TEXT;
                break;
            case LAN_TYPE:
                szType = LAN_TYPE_TEXT;
                break;
            case DIRECT_CMD_TYPE:
                szType = DIRECT_CMD_DEFINED_TEXT;
                break;
            case PLUGIN_DEFINED_TYPE:
                szType = PLUGIN_DEFINED_TEXT;
                break;
            case SPACCESS_BROWSER_TYPE:
                szType = SPACCESS_BROWSER_TYPE_TEXT;
                break;
            case SPACCESS_AUTOLOGIN_TYPE:
                szType = SPACCESS_AUTOLOGIN_TYPE_TEXT;
                break;
            case SPACCESS_KVM_TYPE:
                szType = SPACCESS_KVM_TYPE_TEXT;
                break;
            case RDP_TYPE:
                szType = RDP_TYPE_TEXT;
                break;
            case VNC_TYPE:
                szType = VNC_TYPE_TEXT;
                break;
            // Catches 0 and every code outside 1 to 13; for example, convertType(0) returns "lan".
            default:
                szType = LAN_TYPE_TEXT;
                break;
        }

        return szType;
    }


}
