/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpBadConversionException (no
 * registry serves joesnmp): thrown when an SNMP value cannot be converted.
 */
package org.opennms.protocols.snmp;

public class SnmpBadConversionException extends Exception
{
    public SnmpBadConversionException()
    {
        super();
    }

    public SnmpBadConversionException(String why)
    {
        super(why);
    }
}
