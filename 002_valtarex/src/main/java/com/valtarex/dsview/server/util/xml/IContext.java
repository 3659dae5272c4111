/*
 * String constants: four attribute keys, three group names and three role values.
 */
package com.valtarex.dsview.server.util.xml;

public interface IContext
{
    public static final String ID = "id";
    public static final String KIND = "kind";
    public static final String ROLE = "role";
    public static final String TYPE = "type";
    
    public static final String TYPEMAPS = "typemaps";
    public static final String MESSENGERS = "messengers";
    public static final String HANDLERS = "handlers";
    

    public static final String ROLE_MSGR = "messenger"; 
    public static final String ROLE_LSTNR = "listener"; 
    public static final String ROLE_HNDLR = "handler"; 

}
