/*
 * Holds every form property in one HashMap and registers each property in a LazyDynaClass the
 * first time it is set. The registered type is List, Map or String, chosen by which setter is used
 * or by the first value given. Getters read the map directly. The indexed and mapped getters
 * return null for missing properties or indexes instead of throwing. getMap exposes that same live
 * map.
 */
package com.valtarex.dsview.server.action.generic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.LazyDynaClass;
import org.apache.struts.action.DynaActionForm;

/**
 * Action form support for presentation wrappers
 */
public class PresentationPageGenericActionForm extends DynaActionForm
{

    /**
     * Properties are added as they are first set and are never removed, so the declared type stays
     * fixed after the first registration.
     */
    private LazyDynaClass m_dynaClass = new LazyDynaClass();
    private Map           m_values = new HashMap();


    public Map getMap()
    {
        return m_values;
    }

    /**
     * A new property is registered as a Map, and its HashMap is created on first use. For example,
     * set("p", "k", v) leaves "p" mapped to {k=v}. A property already holding a non-Map value
     * fails the cast.
     */
    public void set( String property, String key, Object value )
    {
        if( !m_dynaClass.isDynaProperty( property ))
        {
            m_dynaClass.add( property,  Map.class );
        }

        Map map = (Map)get( property );
        if( map == null )
        {
            map = new HashMap();
            this.set( property, map );
        }

        map.put( key, value );
    }

    /**
     * A new property is registered as a List. The list is padded with nulls up to the index, so
     * set("p", 2, v) on an empty list gives [null, null, v].
     */
    public void set( String property, int i,  Object value )
    {
        if( !m_dynaClass.isDynaProperty( property ))
        {
            m_dynaClass.add( property,  List.class );
        }

        List list = (List)get( property );
        if( list == null )
        {
            list = new ArrayList();
            this.set( property, list );
        }

        while( list.size() <= i )
        {
            list.add( null );
        }
        list.set( i, value );
    }

    /**
     * The type is chosen only on first registration. A null value for an unregistered property is
     * dropped without being stored, while a null value for a registered property is stored.
     */
    public void set( String property, Object value )
    {
        if( !m_dynaClass.isDynaProperty( property ))
        {
            if( value instanceof List )
            {
                m_dynaClass.add( property,  List.class );
            }
            else if( value instanceof Map )
            {
                m_dynaClass.add( property,  Map.class );
            }
            else if( value == null )
            {
                return;
            }
            else
            {
                m_dynaClass.add( property,  String.class );
            }
        }
        m_values.put( property, value );
    }

    public Object get( String property )
    {
        return m_values.get( property );
    }

    /**
     * Returns null when the property has no value or the index is past the end.
     */
    public Object get( String property, int i )
    {
        Object val = get( property );
        if( val == null )
        {
            return null;
        }

        List list = (List) val;
        if( list.size() > i )
        {
            return list.get( i );
        }
        return null;
    }

    public Object get( String property, String key )
    {
        Object val = get( property );
        if( val == null )
        {
            return null;
        }

        Map map = (Map) val;
        return map.get( key );
    }

    public void remove( String property, String key )
    {
        Object val = get( property );
        if( val == null )
        {
            return;
        }

        Map map = (Map) val;
        map.remove( key );
    }

    public DynaClass getDynaClass()
    {
        return (m_dynaClass);
    }

    /**
     * Reports false when the property has no value. Otherwise it checks the key in the stored Map.
     */
    public boolean contains( String property, String key )
    {
        Object val = get( property );
        if( val == null )
        {
            return false;
        }

        Map map = (Map) val;
        return map.containsKey( key );
    }

}
