/*
 * Splits a wizard form's properties in two by name: any property whose name starts with "_deck_"
 * is kept in a private map, and every other name goes to the inherited WizardActionForm. Each
 * getter, setter, remove and contains checks the prefix first and routes on it. getMap hands out a
 * live AggregateMap that routes writes, lookups and removals the same way. Its key, value and
 * entry views chain the base map and the deck map, base entries first. getDynaClass merges the
 * parent's declared properties with the deck entries that exist at the moment of the call.
 */
package com.valtarex.dsview.server.action.generic;

import com.valtarex.dsview.server.action.WizardActionForm;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaClass;

/**
 * A wizard page based upon a deck form
 */
public class DeckExtensibleWizardActionForm extends WizardActionForm
{
    /**
     * Keyed by the full prefixed property name. The Lists and Maps created by the indexed and
     * mapped setters are stored here as the property's value.
     */
    private Map m_values = new HashMap();  // deck values

    /**
     * A live view rather than a copy, so writes made through it land in m_values or in the base
     * class map.
     */
    private Map m_mapView;   // aggregate view to values and base class

    public DeckExtensibleWizardActionForm()
    {
        super();
        // AggregateMap is an inner class, so it reads the outer fields on every call instead of
        // taking a snapshot at construction.
        m_mapView = new AggregateMap();
    }

    /**
     * Override getMap to return a combined view of the deck values and the base class values.
     */
    public Map getMap()
    {
        return m_mapView;
    }

    /**
     * For a deck property with no value yet, a new HashMap is stored before the put. For example,
     * set("_deck_a", "k", v) leaves m_values holding "_deck_a" mapped to {k=v}.
     */
    public void set( String property, String key, Object value )
    {
        if( property.startsWith( "_deck_" ))
        {
            Map map = (Map)get( property );
            if( map == null )
            {
                map = new HashMap();
                this.set( property, map );
            }
            map.put( key, value );
        }
        else
        {
            super.set( property, key, value );
        }
    }

    /**
     * Pads the list with nulls up to the index. For example, set("_deck_a", 3, v) on an empty list
     * gives [null, null, null, v]. A negative index skips the padding, and list.set then throws
     * IndexOutOfBoundsException.
     */
    public void set( String property, int i,  Object value )
    {
        if( property.startsWith( "_deck_" ))
        {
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
        else
        {
            super.set( property, i, value );
        }
    }

    /**
     * A deck value is stored as given, with no type check. The indexed and mapped accessors later
     * cast it to List or Map.
     */
    public void set( String property, Object value )
    {
        if( property.startsWith( "_deck_" ))
        {
            m_values.put( property, value );
        }
        else
        {
            super.set( property, value );
        }
    }

    public Object get( String property )
    {
        if( property.startsWith( "_deck_" ))
        {
            return m_values.get( property );
        }
        return super.get( property );
    }

    /**
     * An index past the end gives null rather than an exception. A stored value that is not a List
     * fails the cast.
     */
    public Object get( String property, int i )
    {
        if( property.startsWith( "_deck_" ))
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
        return super.get( property, i );
    }

    public Object get( String property, String key )
    {
        if( property.startsWith( "_deck_" ))
        {
            Object val = get( property );
            if( val == null )
            {
                return null;
            }

            Map map = (Map) val;
            return map.get( key );
        }
        return super.get( property, key );
    }

    /**
     * Removing from a deck property that has no value does nothing.
     */
    public void remove( String property, String key )
    {
        if( property.startsWith( "_deck_" ))
        {
            Object val = get( property );
            if( val == null )
            {
                return;
            }

            Map map = (Map) val;
            map.remove( key );
        }
        else
        {
            super.remove( property, key );
        }
    }

    public boolean contains( String property, String key )
    {
        if( property.startsWith( "_deck_" ))
        {
            Object val = get( property );
            if( val == null )
            {
                return false;
            }

            Map map = (Map) val;
            return map.containsKey( key );
        }
        return super.contains( property, key );
    }

    /**
     * Clears only the deck values and leaves the base class values in place.
     */
    protected void resetDeckValues()
    {
        m_values.clear();
    }

    /**
     * Rebuilt on every call, so a deck property appears only while it holds a value. The type
     * comes from the current value: List, then Map, otherwise String, which includes a null value.
     */
    public DynaClass getDynaClass()
    {
        DynaClass parent = super.getDynaClass();

        LazyDynaClass ldc = new LazyDynaClass( parent.getName(), parent.getDynaProperties() );

        Iterator iter = m_values.entrySet().iterator();

        while( iter.hasNext() )
        {
            Map.Entry me = (Map.Entry) iter.next();

            Class type;
            if( me.getValue() instanceof List )
            {
                type = List.class;
            }
            else if ( me.getValue() instanceof Map )
            {
                type = Map.class;
            }
            else
            {
                type = String.class;
            }

            ldc.add( (String) me.getKey(), type );
        }

        return ( ldc );
    }

    /**
     * Looks the name up in the merged class so that deck properties resolve as well as the
     * parent's.
     */
    protected DynaProperty getDynaProperty( String property )
    {
        return getDynaClass().getDynaProperty( property );
    }

    /**
     * Yields every element of each collection, in array order.
     */
    private static class AggregateIterator implements Iterator
    {
        private Collection[] m_collections;

        private int          m_nOff = 0;

        /**
         * Kept apart from m_nextIterator because a hasNext call made after next may already have
         * moved on to the next collection, and remove must act on the iterator that produced the
         * last element.
         */
        private Iterator     m_lastIterator;

        private Iterator     m_nextIterator;

        private AggregateIterator( Collection[] collections )
        {
            m_collections = collections;
        }

        public void remove()
        {
            m_lastIterator.remove();
        }

        public Object next()
        {
            // Moves m_nextIterator onto a collection that still has elements. Once every
            // collection is used up, the call goes to the last iterator, and that iterator's next
            // throws.
            hasNext();
            m_lastIterator = m_nextIterator;
            return m_nextIterator.next();
        }

        public boolean hasNext()
        {
            // Empty collections are skipped. For example, with a first collection [] and a second
            // [x], the loop opens the first iterator, finds it empty, opens the second and returns
            // true.
            while(( m_nextIterator == null ) || !m_nextIterator.hasNext() )
            {
                if( m_nOff == m_collections.length )
                {
                    return false;
                }
                m_nextIterator = m_collections[m_nOff++].iterator();
            }
            return true;
        }

    }

    private static class AggregateCollection extends AbstractCollection
    {
        private Collection m_collection1;

        private Collection m_collection2;

        private AggregateCollection( Collection collection1, Collection collection2 )
        {
            m_collection1 = collection1;
            m_collection2 = collection2;
        }

        /**
         * The sum of both sizes, with no check for elements that appear in both.
         */
        public int size()
        {
            return (m_collection1.size() + m_collection2.size());
        }

        public Iterator iterator()
        {
            return (new AggregateIterator( new Collection[] { m_collection1, m_collection2 }));
        }
    }

    private static class AggregateSet extends AbstractSet
    {
        private Set m_set1;

        private Set m_set2;

        private AggregateSet( Set set1, Set set2 )
        {
            m_set1 = set1;
            m_set2 = set2;
        }

        public int size()
        {
            return (m_set1.size() + m_set2.size());
        }

        public Iterator iterator()
        {
            return (new AggregateIterator( new Collection[] { m_set1, m_set2 } ));
        }
    }

    /**
     * Any String key starting with "_deck_" is sent to m_values. Every other key, including keys
     * that are not Strings, goes to the base class map.
     */
    private class AggregateMap implements Map
    {
        public Collection values()
        {
            return new AggregateCollection( DeckExtensibleWizardActionForm.super.getMap().values(), DeckExtensibleWizardActionForm.this.m_values.values() );
        }

        public Set keySet()
        {
            return new AggregateSet( DeckExtensibleWizardActionForm.super.getMap().keySet(), DeckExtensibleWizardActionForm.this.m_values.keySet() );
        }

        public Set entrySet()
        {
            return new AggregateSet( DeckExtensibleWizardActionForm.super.getMap().entrySet(), DeckExtensibleWizardActionForm.this.m_values.entrySet() );
        }

        public int size()
        {
            return (DeckExtensibleWizardActionForm.this.m_values.size()+DeckExtensibleWizardActionForm.super.getMap().size());
        }

        public Object put( Object key, Object value )
        {
            if(( key instanceof String) && ((String) key).startsWith( "_deck_" ))
            {
                return DeckExtensibleWizardActionForm.this.m_values.put( key, value);
            }
            return DeckExtensibleWizardActionForm.super.getMap().put( key, value );
        }

        public boolean isEmpty()
        {
            return DeckExtensibleWizardActionForm.this.m_values.isEmpty() && DeckExtensibleWizardActionForm.super.getMap().isEmpty();
        }

        public void clear()
        {
            DeckExtensibleWizardActionForm.super.getMap().clear();
            DeckExtensibleWizardActionForm.this.m_values.clear();
        }

        public Object remove( Object key )
        {
            if(( key instanceof String) && ((String) key).startsWith( "_deck_" ))
            {
                return DeckExtensibleWizardActionForm.this.m_values.remove( key );
            }
            return DeckExtensibleWizardActionForm.super.getMap().remove( key );
        }

        /**
         * Each entry goes through put one at a time, so a mixed map is split between the two
         * stores.
         */
        public void putAll( Map t )
        {
            Iterator iter = t.entrySet().iterator();
            while( iter.hasNext() )
            {
                Map.Entry me = (Map.Entry)iter.next();
                this.put( me.getKey(), me.getValue() );
            }
        }

        public Object get( Object key )
        {
            if(( key instanceof String) && ((String) key).startsWith( "_deck_" ))
            {
                return DeckExtensibleWizardActionForm.this.m_values.get( key );
            }
            return DeckExtensibleWizardActionForm.super.getMap().get( key );
        }

        public boolean containsValue( Object value )
        {
            return (DeckExtensibleWizardActionForm.this.m_values.containsValue( value ) || DeckExtensibleWizardActionForm.super.getMap().containsValue( value ));
        }

        public boolean containsKey( Object key )
        {
            if(( key instanceof String) && ((String) key).startsWith( "_deck_" ))
            {
                return DeckExtensibleWizardActionForm.this.m_values.containsKey( key );
            }
            return (DeckExtensibleWizardActionForm.super.getMap().containsKey( key ));
        }
    }

}
