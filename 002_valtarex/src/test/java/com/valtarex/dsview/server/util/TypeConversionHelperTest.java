package com.valtarex.dsview.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.lib.net.IpAddress;

import java.util.Properties;

import org.junit.Test;

/**
 * The property table round trip of PropertyTableSupport: a value is stored as the byte[] that
 * asObject(value, byte[].class) gives, and read back as the class getReturnTypeClazz names.
 */
public class TypeConversionHelperTest
{
    private static Object roundTrip(Object oValue, String szReturnType) throws ClassNotFoundException
    {
        byte[] aby = (byte[]) TypeConversionHelper.asObject(oValue, byte[].class);
        return TypeConversionHelper.asObject(aby, TypeConversionHelper.getReturnTypeClazz(szReturnType));
    }

    @Test
    public void storedValuesReadBackAsTheirType() throws Exception
    {
        assertEquals("r\u00e4ck 1", roundTrip("r\u00e4ck 1", "avctJavaString"));

        Properties prop = new Properties();
        prop.setProperty("outlet.1", "on");
        prop.setProperty("name", "PDU a=b");
        assertEquals(prop, roundTrip(prop, "avctJavaProperties"));

        Object ip = roundTrip(new IpAddress("10.1.2.3"), "avctIpAddress");
        assertTrue(ip instanceof IpAddress);
        assertEquals("10.1.2.3", ((IpAddress) ip).getString());

        // numbers are stored in one byte
        assertEquals(Integer.valueOf(3), roundTrip(Integer.valueOf(3), "avctJavaInteger"));
        assertEquals(Long.valueOf(-2), roundTrip(Long.valueOf(-2), "avctJavaLong"));
        // numeric text given directly is read as a number
        assertEquals(Long.valueOf(1234567), TypeConversionHelper.asObject("1234567", Long.class));
        assertEquals(Character.valueOf('x'), roundTrip("xyz", "avctJavaChar"));
        // a value that is no number gives the type's default
        assertEquals(Integer.valueOf(0), TypeConversionHelper.asObject("n/a", TypeConversionHelper.getReturnTypeClazz("avctJavaInteger")));

        // int arrays pack big-endian and read back as that number
        assertEquals(258, TypeConversionHelper.asInt(TypeConversionHelper.asByteArray(new int[] { 258 })));

        try
        {
            TypeConversionHelper.getReturnTypeClazz("avctJavaDate");
            fail("an unknown type name must be refused");
        }
        catch (ClassNotFoundException expected)
        {
            // PropertyTableSupport turns this into a DSViewException
        }
    }
}
