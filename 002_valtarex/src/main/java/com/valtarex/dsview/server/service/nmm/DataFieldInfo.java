package com.valtarex.dsview.server.service.nmm;

public interface
    DataFieldInfo
{
    /**
     * Field type codes returned by getType.
     */
    public final static int TYPE_INT = 0;
    public final static int TYPE_STRING = 1;
    public final static int TYPE_ENUM = 2;
    public final static int TYPE_IP_ADDR = 3;   // the type that should be used
    // for all sorts of IP addresses
    public final static int TYPE_MAC_ADDR = 4;
    public final static int TYPE_BINARY = 5;    // used when the appliance has a
    // set of bytes, instead of a
    // string. Trying to store a binary
    // data as a string, we might run
    // into problems when parsing an
    // invalid string format
    public final static int TYPE_OBJECT = 6;    // used when the data in the
    // appliance is an object

    public boolean validate( Object value );

    public int getType();

    public String getName();

    public boolean isReadable();

    public boolean isWriteable();
}
