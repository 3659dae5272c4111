/*
 * Converts loosely typed values (numbers, text, byte and primitive arrays, properties, IP and MAC
 * addresses) to a requested type, and returns a caller-given default when the conversion cannot be
 * made. The numeric converters all go through asNumber, and the text-based ones go through
 * asString. asObject picks one of these typed converters from a target class. getReturnTypeClazz
 * maps a type name from a fixed table to a class that can be handed to asObject. Every member is
 * static and no mutable state is shared.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.Properties;

public class TypeConversionHelper 
{
	/**
	 * Tag passed to DebugHelper when an unknown type name is reported.
	 */
	private static final String TRACE_CONTEXT = "TypeConversionHelper";
	
	private TypeConversionHelper()  {}
	
	public static byte asByte(Object obj) 					{ return asByte(obj, (byte)0); }
	/**
	 * Narrowing keeps only the low 8 bits, so asNumber("300") gives a BigInteger whose byteValue
	 * is 44. Text that BigInteger cannot parse, such as "1.5", makes asNumber return null, and
	 * byDefault is used.
	 */
	public static byte asByte(Object obj, byte byDefault)
	{
		Number num = asNumber(obj, null);
		if (num == null) {
			return byDefault;
		}
		return num.byteValue();
	}

	public static char asChar(Object obj) 					{ return asChar(obj, (char)0); }
	/**
	 * Takes the first character of the string form, so Integer 65 gives '6', not 'A'. Null or
	 * empty text yields cDefault.
	 */
	public static char asChar(Object obj, char cDefault)
	{
		String sz = asString(obj);
		if (sz == null || sz.length() == 0) return cDefault;
		return sz.charAt(0);
	}

	public static short asShort(Object obj) 				{ return asShort(obj, (short)0); }
	/**
	 * Same low-bit truncation as asByte, here to 16 bits.
	 */
	public static short asShort(Object obj, short sDefault)
	{
		Number num = asNumber(obj, null);
		if (num == null) {
			return sDefault;
		}
		return num.shortValue();
	}

	public static int asInt(Object obj) 					{ return asInt(obj, 0); }
	/**
	 * Out-of-range values wrap through intValue; for example, Long 4294967297 becomes 1.
	 */
	public static int asInt(Object obj, int nDefault)
	{
		Number num = asNumber(obj, null);
		if (num == null) {
			return nDefault;
		}
		return num.intValue();
	}

	public static boolean asBoolean(Object obj) 			{ return asBoolean(obj, false); }
	/**
	 * Only the first character decides, so "true", "T" and "False" are recognised. "yes", "1" and
	 * empty text all give bDefault.
	 */
	public static boolean asBoolean(Object obj, boolean bDefault)
	{
		String szValue = asString(obj);
		if (szValue == null || szValue.length() <= 0) return bDefault;
		switch (szValue.charAt(0)) {
			case 't':
			case 'T':
				return true;
			case 'f':
			case 'F':
				return false;
		}
		return bDefault;
	}

	public static long   asLong(Object obj) 				{ return asLong(obj, (long)0); }
	/**
	 * asNumber never parses decimals, so the text "2.9" falls back to lDefault, while a Double 2.9
	 * object is truncated to 2 by longValue.
	 */
	public static long   asLong(Object obj, long lDefault)
	{
		Number num = asNumber(obj, null);
		if (num == null) {
			return lDefault;
		}
		return num.longValue();
	}

	public static float  asFloat(Object obj) 				{ return asFloat(obj, (float)0); }
	/**
	 * Text input must be an integer in BigInteger syntax, so "0.5" returns fDefault even though it
	 * is a valid float.
	 */
	public static float  asFloat(Object obj, float fDefault)
	{
		Number num = asNumber(obj, null);
		if (num == null) {
			return fDefault;
		}
		return num.floatValue();
	}

	public static double asDouble(Object obj) 				{ return asDouble(obj, (double)0); }
	public static double asDouble(Object obj, double fDefault)
	{
		Number num = asNumber(obj, null);
		if (num == null) {
			return fDefault;
		}
		return num.doubleValue();
	}

	public static BigInteger   asBigInteger(Object obj) 				{ return asBigInteger(obj, BigInteger.ZERO); }
	public static BigInteger 	asBigInteger(Object obj, BigInteger biDefault)
	{
		Number num = asNumber(obj, null);
		if (num == null) {
			return biDefault;
		}
		return new BigInteger(num.toString());
	}

	public static BigDecimal   asBigDecimal(Object obj) 				{ return asBigDecimal(obj, BigDecimal.valueOf(0)); }
	/**
	 * Goes through toString, so Double 0.1 becomes BigDecimal 0.1 rather than the exact binary
	 * expansion of the double.
	 */
	public static BigDecimal 	asBigDecimal(Object obj, BigDecimal bdDefault)
	{
		Number num = asNumber(obj, null);
		if (num == null) {
			return bdDefault;
		}
		return new BigDecimal(num.toString());
	}

	public static String asString(Object obj) 				{ return asString(obj, (String) null); }
	/**
	 * Null input returns szDefault. A byte[] is decoded as UTF-8, and the address types use their
	 * getString form instead of toString.
	 */
	public static String asString(Object obj, String szDefault)
	{
		String szValue = szDefault;
		if (obj == null) {
			// Do nothing, we already have the default.
		} else if (obj instanceof String) {
			szValue = (String)obj;
		} else if (obj instanceof byte[]) {
			try {
				// UTF-8 is a charset every JVM must support, so the catch branch keeps szDefault
				// only in principle.
				szValue = new String((byte[])obj, "utf-8");
			} catch (UnsupportedEncodingException uee) {
				/* assume that szValue is still the szDefault value */
			}
		} else if (obj instanceof char[]) {
			szValue = new String((char[])obj);
		} else if (obj instanceof MacAddress) {
			szValue = ((MacAddress)obj).getString();
		} else if (obj instanceof IpAddress) {
			szValue = ((IpAddress)obj).getString();
		} else {
			szValue = obj.toString();
		}
		return szValue;
	}

	public static Properties asProperties(Object obj) 		{ return asProperties(obj, (Properties)null); }
	/**
	 * Byte arrays are parsed with Properties.load. If loading fails partway, the stack trace is
	 * printed and the partly filled, possibly empty, Properties is still returned instead of
	 * propDefault. Null and all other types return propDefault.
	 */
	public static Properties asProperties(Object obj, Properties propDefault)
	{
		if (obj instanceof Properties) {
			return (Properties)obj;
		} else if (obj instanceof byte[]) {
			Properties p = new Properties();
			try {
				p.load(new ByteArrayInputStream((byte[])obj));
			} 
			catch (Exception e) {
			    e.printStackTrace();
			}
			return p;
		}
		return propDefault;		
	}

	public static IpAddress asIpAddress(Object obj) 		{ return asIpAddress(obj, (IpAddress)null); }
	/**
	 * Any exception thrown while building the IpAddress is caught and iaDefault returned. A Number
	 * is passed as its long value; objects of unlisted types are passed as their string form.
	 */
	public static IpAddress asIpAddress(Object obj, IpAddress iaDefault)
	{
	    try {
            if (obj == null) {
                return iaDefault;
            } else if (obj instanceof IpAddress) {
                return (IpAddress)obj;
            } else if (obj instanceof InetAddress) {
                return new IpAddress(((InetAddress) obj).getAddress());
            } else if (obj instanceof byte[]) {
                return new IpAddress((byte[]) obj);
            } else if (obj instanceof Number) {
                return new IpAddress(((Number) obj).longValue());
            } else {
                // Assume that it's a String.
                return new IpAddress(asString(obj, ""));
            }
	    }

	    catch (Exception eia) {
	        // can't create the ipAddress, use the default
	        return iaDefault;
	    }
	}

	public static MacAddress asMacAddress(Object obj) 		{ return asMacAddress(obj, (MacAddress)null); }
	/**
	 * Works the same way for MAC addresses: a byte[] or the string form goes to the MacAddress
	 * constructor, and any exception yields maDefault.
	 */
	public static MacAddress asMacAddress(Object obj, MacAddress maDefault)
	{
	    try {
            if (obj == null) {
                return maDefault;
            } else if (obj instanceof MacAddress) {
                return (MacAddress)obj;
            } else if (obj instanceof byte[]) {
                return new MacAddress((byte[]) obj);
            } else {
                // Assume that it's a String.
                return new MacAddress(asString(obj, ""));
            }
	    }

	    catch (Exception eia) {
	        // can't create the macAddress, use the default
	        return maDefault;
	    }
	}

	public static byte[] asByteArray(Object obj) 			{ return asByteArray(obj, (byte[])null); }
	/**
	 * Primitive arrays are written element by element in ByteBuffer's default big-endian order, so
	 * char[] {'A'} becomes {0x00, 0x41} and int[] {1} becomes {0, 0, 0, 1}. A byte[] is returned
	 * as is, and null returns abyDefault.
	 */
	public static byte[] asByteArray(Object obj, byte[] abyDefault)
	{
		byte[] abyValue = abyDefault;
		byte[] numberByte = null;
		byte[] ret = null;
		if (obj != null) {
			if (obj instanceof byte[]) {
				abyValue = (byte[])obj;
			}
			else if (obj instanceof char[]) {
				// Two bytes per char, matching the width of the CharBuffer view, so put fills the
				// array exactly.
				ret = new byte[((char[])obj).length*2];
				ByteBuffer bBuf = ByteBuffer.wrap(ret);
				CharBuffer cBuf = bBuf.asCharBuffer();
				cBuf.put((char[])obj);
				abyValue = ret;
			}
			else if (obj instanceof short[]) {
				ret = new byte[((short[])obj).length*2];
				ByteBuffer bBuf = ByteBuffer.wrap(ret);
				ShortBuffer sBuf = bBuf.asShortBuffer();
				sBuf.put((short[])obj);
				abyValue = ret;
			}
			else if (obj instanceof int[]) {
				ret = new byte[((int[])obj).length*4];
				ByteBuffer bBuf = ByteBuffer.wrap(ret);
				IntBuffer iBuf = bBuf.asIntBuffer();
				iBuf.put((int[])obj);
				abyValue = ret;
			}
			else if (obj instanceof long[]) {
				ret = new byte[((long[])obj).length*8];
				ByteBuffer bBuf = ByteBuffer.wrap(ret);
				LongBuffer lBuf = bBuf.asLongBuffer();
				lBuf.put((long[])obj);
				abyValue = ret;
			}
			else if (obj instanceof float[]) {
				ret = new byte[((float[])obj).length*4];
				ByteBuffer bBuf = ByteBuffer.wrap(ret);
				FloatBuffer fBuf = bBuf.asFloatBuffer();
				fBuf.put((float[])obj);
				abyValue = ret;
			}
			else if (obj instanceof double[]) {
				ret = new byte[((double[])obj).length*8];
				ByteBuffer bBuf = ByteBuffer.wrap(ret);
				DoubleBuffer dBuf = bBuf.asDoubleBuffer();
				dBuf.put((double[])obj);
				abyValue = ret;
			}
			else if (obj instanceof InetAddress) {
				abyValue = ((InetAddress)obj).getAddress();
			}
			else if (obj instanceof IpAddress) {
				abyValue = ((IpAddress)obj).getBytes();
			}
			else if (obj instanceof MacAddress) {
				abyValue = ((MacAddress)obj).getBytes();
			} else if (obj instanceof Properties) {
				 ByteArrayOutputStream baos = null;
				 try {
					 // Properties.store writes header lines, including the "TypeConvert" comment,
					 // before the entries; asProperties can load the result back.
					 baos = new ByteArrayOutputStream();
					 ((Properties)obj).store(baos, "TypeConvert");
				 } catch (Exception e) {
				    e.printStackTrace();
				 }
				 // baos is assigned before store can throw, so a failed store still yields
				 // whatever bytes were written.
				 abyValue = baos.toByteArray();
			}
			else if (obj instanceof Number) {
				// Only the low byte is kept, so Integer 3 gives {3} and Integer 200 gives {-56}.
				// asNumber reads a one-byte array back as a signed BigInteger, so 200 round-trips
				// to -56.
				numberByte = new byte[1];
				numberByte[0] = ((Number)obj).byteValue();
				abyValue = numberByte;
			}
			else {
				// All remaining types fall back to the UTF-8 bytes of their string form.
				String szValue = asString(obj);
				if(szValue == null)
					return abyDefault;
				try {
					abyValue = szValue.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					return abyDefault;
				}
			}
		}
		return abyValue;
	}

	public static Number asNumber(Object obj) 				{ return asNumber(obj, BigInteger.ZERO); }
	/**
	 * A non-empty byte[] is read as a big-endian two's-complement BigInteger, and a Character
	 * becomes its char code as an Integer. Text must be a whole integer such as "-42". Any other
	 * text, and an empty byte[], keeps nDefault.
	 */
	public static Number asNumber(Object obj, Number nDefault)
	{
		Number numValue = nDefault;
		if (obj != null) {
			if (obj instanceof Number) {
				numValue = (Number)obj;
			} else if (obj instanceof byte[]) {
				if (((byte[])obj).length > 0) numValue = new BigInteger((byte[])obj);
			} else if (obj instanceof Character) {
				numValue = new Integer(((Character)obj).charValue());
			} else {
				// I assume it's a String then.
				String szValue = asString(obj);
				if (szValue != null){
					try { numValue = new BigInteger(szValue); }
					catch (NumberFormatException nfe) { /* assume that numValue is still the nDefault value */ }
				}
			}
		}
		return numValue;
	}

	public static Object asObject(Object obj, Class clazz) 	{ return asObject(obj, (Object)null, clazz); }
	/**
	 * Returns obj unchanged when it is already a clazz instance. Primitive classes such as
	 * Integer.TYPE never match isInstance, so they take the same branch as their wrapper and get a
	 * boxed result. oDefault is first run through the one-argument converter of the target type,
	 * so a null default becomes that converter's own default, e.g. 0 for Integer or
	 * BigInteger.ZERO for Number.
	 */
	public static Object asObject(Object obj, Object oDefault, Class clazz)
	{
		if (clazz.isInstance(obj)) {
			return obj;
		} 

		if (clazz.equals(BigDecimal.class)) {
			return asBigDecimal(obj, asBigDecimal(oDefault));
		} else if (clazz.equals(BigInteger.class)) {
			return asBigInteger(obj, asBigInteger(oDefault));
		} else if (clazz.equals(Boolean.class) || clazz.equals(Boolean.TYPE)) {
			return asBoolean(obj, asBoolean(oDefault));
		} else if (clazz.equals(Byte.class) || clazz.equals(Byte.TYPE)) {
			return new Byte(asByte(obj, asByte(oDefault)));
		} else if (clazz.equals(byte[].class)) {
			return asByteArray(obj, asByteArray(oDefault));
		} else if (clazz.equals(Character.class) || clazz.equals(Character.TYPE)) {
			return new Character(asChar(obj, asChar(oDefault)));
		} else if (clazz.equals(Double.class) || clazz.equals(Double.TYPE)) {
			return new Double(asDouble(obj, asDouble(oDefault)));
		} else if (clazz.equals(Float.class) || clazz.equals(Float.TYPE)) {
			return new Float(asFloat(obj, asFloat(oDefault)));
		} else if (clazz.equals(Integer.class) || clazz.equals(Integer.TYPE)) {
			return new Integer(asInt(obj, asInt(oDefault)));
		} else if (clazz.equals(Long.class) || clazz.equals(Long.TYPE)) {
			return new Long(asLong(obj, asLong(oDefault)));
		} else if (clazz.equals(IpAddress.class)) {
			return(asIpAddress(obj, asIpAddress(oDefault)));
		} else if (clazz.equals(MacAddress.class)) {
			return(asMacAddress(obj, asMacAddress(oDefault)));
		} else if (clazz.equals(Number.class)) {
			return asNumber(obj, asNumber(oDefault));
		} else if (clazz.equals(Short.class) || clazz.equals(Short.TYPE)) {
			return new Short(asShort(obj, asShort(oDefault)));
		} else if (clazz.equals(String.class)) {
			return asString(obj, asString(oDefault));
		} else if (clazz.equals(Properties.class)) {
			return asProperties(obj, asProperties(oDefault));
		}
		// Unsupported class: a null default stays null.
		if (oDefault == null) {
			// For an unsupported clazz, the recursive call below returns oDefault when it is
			// already a clazz instance. Otherwise it reaches this test again with a null default
			// and returns null.
			return null;
		}
		// Otherwise, convert the default to the desired class.
		return asObject(oDefault, clazz);
	}
	
	/**
	 * Maps the type names accepted by getReturnTypeClazz to classes asObject can convert to.
	 * Primitive types, Number, BigInteger and BigDecimal have no entry here.
	 */
	private static final Object TypeConversionClassTypes[][] = {
		{"avctJavaString", 		String.class},
		{"avctJavaProperties", 		Properties.class},
		{"avctJavaByteArray", 		byte[].class},
		{"avctJavaByte", 	Byte.class},
		{"avctJavaChar", 	Character.class},
		{"avctJavaDouble", 	Double.class},
		{"avctJavaFloat", 	Float.class},
		{"avctJavaInteger",	Integer.class},
		{"avctJavaLong", 	Long.class},
		{"avctJavaShort",	Short.class},
		{"avctIpAddress",	IpAddress.class},
		{"avctMacAddress",	MacAddress.class}
	};
	
	/**
	 * Searches the table in order and stops at the first entry whose name equals szReturnType. A
	 * null or unknown name is logged through DebugHelper and then thrown as
	 * ClassNotFoundException.
	 */
	public static Class getReturnTypeClazz(String szReturnType)  throws ClassNotFoundException
	{
		Class clazz = null;
		for (int index = 0; index < TypeConversionClassTypes.length; index ++){
			Object aType[] = TypeConversionClassTypes[index];
			if (aType[0].equals(szReturnType)) {
				clazz = (Class)aType[1];
				break;
			}
		}
		if (clazz == null) {
			DebugHelper.showErrorMsg(TRACE_CONTEXT,"Class type "+szReturnType+" isn't supported." );
			throw new ClassNotFoundException ("Class type "+szReturnType+" isn't supported." );
		}
		return clazz;
	}	
	
	/**
	 * Runs conversion round trips on the console: a string to bytes, Properties to bytes and back,
	 * and Integer 3 and Long 2 through a single byte and back to their wrapper types.
	 */
	public static void main(String[] args) {
		System.out.println(" Test TypeConversion.");
		
		String testString = "test String.";
		Object returnObj = null;
		Class clazzType = null;
		try {
			clazzType = getReturnTypeClazz("avctJavaByteArray");
			 
			returnObj = asObject(testString, clazzType);
			System.out.println(" return Object length = "+((byte[])returnObj).length);
				
			String value = "value";
			String name = "name";
			Properties prop = new Properties();
			prop.setProperty(name, value);
			byte []obj = TypeConversionHelper.asByteArray(prop);
			System.out.println(" obj is byte[] size =  "+obj.length+" prop = "+prop);
			
			returnObj = TypeConversionHelper.asObject(obj, Properties.class);
			
			if(returnObj instanceof Properties) {
				System.out.println(" returnObj is Properties. "+returnObj);
				Object result = ((Properties)returnObj).get(name);
				System.out.println(" result = "+result);
				
			} else {
				System.out.println(" returnObj is not Properties."+returnObj);
			}
		
			Integer integer = new Integer(3);
			byte[] integerByteArray = asByteArray(integer);
			// Printing the array shows its identity string, not its contents.
			System.out.println(" integerByteArray is "+integerByteArray);
			Object returnInteger = asObject(integerByteArray, Integer.class);
			System.out.println("returnInteger is "+returnInteger);
			
			Long l = new Long(2);
			byte[] longByteArray = asByteArray(l);
			Object returnLong = asObject(longByteArray, Long.class);
			System.out.println("returnLong is "+returnLong);
		}
		catch (ClassNotFoundException cnfe){
			cnfe.printStackTrace();
		}
	}
}
