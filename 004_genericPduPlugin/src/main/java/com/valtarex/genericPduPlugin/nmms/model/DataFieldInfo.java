package com.valtarex.genericPduPlugin.nmms.model;

/**
 * Describes one attribute of a unit: its type code, name, access rights and value check.
 */
public interface DataFieldInfo
{
	/**
	 * Type codes used by getType; the comments give the expected value form for each code.
	 */
	final public static int TYPE_INT = 0; // used for Integer or Long Object
	final public static int TYPE_STRING = 1; // For String
	final public static int TYPE_ENUM = 2; // For now, an enumerated type is an int
	final public static int TYPE_IP_ADDR = 3; // string of form nn.nn.nn.nn
	final public static int TYPE_MAC_ADDR = 4; // string of form aa:aa:aa:aa:aa:aa
	final public static int TYPE_BINARY = 5; // binary data
	final public static int TYPE_OBJECT = 6; // for a generic object type; use toString to get its value

	/**
	 * Validate the value is proper for this type of Unit attribute
	 * 
	 * @param value
	 * @return
	 */
	public boolean validate(Object value);
	
	public int getType();

	public String getName();
	
	public boolean isReadable();
	
	public boolean isWriteable();
	
}
