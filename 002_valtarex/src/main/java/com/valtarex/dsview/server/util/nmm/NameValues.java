/*
 * Stores named values in a synchronized HashMap keyed by name. The overloaded add methods fill it
 * from parallel arrays, lists or arrays of NameValueEntry, maps, single pairs, or a delimited
 * string parsed by PresentationPagesHelper.parseParamsString. The set methods clear the map and
 * then reuse the matching add path. Reads come back as a read-only map view, fresh arrays of names
 * or values, a fresh list or iterator of NameValueEntry objects, or a delimited string. Every
 * output follows HashMap iteration order, not insertion order.
 */
package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.server.util.nmm.pres.info.PageConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**Class NameValues
 *  Represents a collection of named values.
 *  Each named value consists of a String name and an Integer/Boolean/String/Float/etc. Object value.
 *
 */
public final class NameValues implements Serializable, PageConstants
{
    /**
     * Only a starting size for the HashMap; the map grows past it as entries are added.
     */
    public final static int INITIAL_CAPACITY = 17;

    // private class global variables
    private Map _nameValues;

    public NameValues()
    {
        _nameValues = Collections.synchronizedMap( new HashMap(INITIAL_CAPACITY));
    }

    /**
     * Pairs names[n] with values[n], skipping any pair where either side is null. The loop runs
     * over names.length, so values must be at least as long or an ArrayIndexOutOfBoundsException
     * is thrown. A repeated name keeps its last value.
     */
    public NameValues(String[] names, Object[] values)
    {
        this();
        // A null array on either side leaves the object empty rather than failing.
        if(names == null || values == null)
        {
            return;
        }

        for (int n = 0; n < names.length; n++)
        {
            String name = names[n];
            Object value = values[n];
            if(name != null && value != null)
            {
               this.add( name, value);
            }
        }
    }

    public NameValues(NameValueEntry[] nameVals)
    {
        this();
        add(nameVals);
    }

    public NameValues(List nameVals)
    {
        this();
        add(nameVals);
    }

    public NameValues(Map nameVals)
    {
        this();
        add(nameVals);
    }

    /**
     * Only non-null NameValueEntry elements are used; elements of any other type are skipped
     * without error.
     */
    public void add(List nameVals)
    {
        if(nameVals != null && nameVals.size() > 0)
        {
            Iterator iter = nameVals.iterator();
            while(iter.hasNext())
            {
                Object obj = iter.next();
                if(obj != null)
                {
                    if(obj instanceof NameValueEntry)
                    {
                         NameValueEntry nameVal = (NameValueEntry) obj;
                         this.add(nameVal);
                    }
                }
            }
        }
    }

    /**
     * putAll copies the entries unchanged. Unlike add(String, Object), it does not filter null
     * names and does not check that keys are Strings.
     */
    public void add(Map nameVals)
    {
        if(nameVals != null && nameVals.size() > 0)
        {
           _nameValues.putAll(nameVals);
        }
    }

    public void add(NameValueEntry[] nameVals)
    {
        if(nameVals == null) return;
        for (int n = 0; n < nameVals.length; n++)
        {
            if(nameVals[n] != null)
            {
                this.add( nameVals[n]);
            }
        }
    }

    /**
     * A null name is ignored, but a null value is stored; after that, contains(name) is true while
     * getValue(name) returns null.
     */
    public void add(String name, Object value)
    {
        if(name != null)
        {
            _nameValues.put(name, value);
        }
    }

    /**
     * Delegates to add(String, Object), so an entry with a null name is dropped there.
     */
    public void add(NameValueEntry entry)
    {
        if(entry != null) this.add( entry.getName(), entry.getValue());
    }

    /**
     * Parses the string into a map and merges it through add(Map), so parsed names overwrite
     * existing entries of the same name and other entries are kept. The two characters are passed
     * to the parser in the same order they are received.
     */
    public void addAsFormattedString(String paramsString, char separator, char nvInterSetSeparator, boolean setNamesToLowerCase)
    {
        Map vals = PresentationPagesHelper.parseParamsString(paramsString, separator, nvInterSetSeparator, setNamesToLowerCase);
        this.add(vals);
    }

    /**
     * Same as the four-argument form, with ':' passed as the separator and ',' as
     * nvInterSetSeparator.
     */
    public void addAsFormattedString(String paramsString, boolean setNamesToLowerCase)
    {
        Map vals = PresentationPagesHelper.parseParamsString(paramsString, ':', ',',  setNamesToLowerCase);
        this.add(vals);
    }

    /**
     * Replaces all contents; a null or empty map leaves the object empty.
     */
    public void set(Map map)
    {
        _nameValues.clear();
        this.add(map);
    }

    /**
     * Clears before parsing, so input that parses to nothing leaves the object empty.
     */
    public void setAsFormattedString(String paramsString, char separator, char nvInterPairSeparator, boolean setNamesToLowerCase)
    {
        this.clear();
        this.addAsFormattedString(paramsString, separator, nvInterPairSeparator, setNamesToLowerCase);
    }

    public void setAsFormattedString(String paramsString, boolean setNamesToLowerCase)
    {
        this.clear();
        this.addAsFormattedString(paramsString, setNamesToLowerCase);
    }

    /**
     * A null name or an absent name leaves the map unchanged.
     */
    public void removeEntry(String name)
    {
        if(name != null)
        {
            _nameValues.remove(name);
        }
    }

    public void clear()
    {
        _nameValues.clear();
    }

    /**
     * A null name returns false without consulting the map.
     */
    public boolean contains(String name)
    {
        boolean rt = false;
        if(name != null)
        {
           rt = _nameValues.containsKey(name);
        }
        return rt;
    }

    /**
     * Both an absent name and a stored null value give null; use contains to tell them apart.
     */
    public Object getValue(String name)
    {
        return _nameValues.get( name);
    }

    /**
     * A read-only view over the live map, so later adds and removes show through it.
     */
    public Map getNameValuesMap()
    {
        return Collections.unmodifiableMap(_nameValues);
    }

    /**
     * Builds a new list on each call, so changes to the list do not touch the map. An entry whose
     * key cast or NameValueEntry construction throws is left out, so the list can be shorter than
     * size().
     */
    public List getNameValuesList()
    {
        List  holder = new ArrayList(_nameValues.size());
        Set set = _nameValues.entrySet();
        Iterator it = set.iterator();
        while(it.hasNext())
        {
            Map.Entry en = (Map.Entry) it.next();
            try
            {
                NameValueEntry entry = new NameValueEntry((String) en.getKey(), en.getValue());
                holder.add(entry);
            }
            catch(Exception e)
            {
                //just continue
            }
        }
        return holder;
    }

    public String[] getNames()
    {
        // toArray with a zero-length String array returns a freshly sized String array of all
        // names.
        return (String[] ) _nameValues.keySet().toArray(new String[0]);
    }

    public int size()
    {
        return _nameValues.size();
    }

    public Object[] getValues()
    {
        // Returns a fresh array, so changing its elements does not change the map.
        return _nameValues.values().toArray();
    }

    public Iterator getIterator()
    {
        // Each next() yields a NameValueEntry built from the current entry; see NameValueIter for
        // the null and remove behaviour.
        return new NameValueIter(_nameValues);

    }

    public String getAsFormattedString()
    {
        // Uses "," between pairs and ":" between name and value. For example, a map holding a=1
        // and b=2 gives "a:1,b:2" or "b:2,a:1", depending on hash order.
        return this.getAsFormattedString(",", ":");
    }

    /**
     * Null delimiters fall back to the defaults; an empty map returns an empty string.
     */
    public String getAsFormattedString(String interNVSetDelimiter, String betweenNandVDelimiter)
    {
        if(interNVSetDelimiter == null) interNVSetDelimiter = ",";
        if(betweenNandVDelimiter == null) betweenNandVDelimiter = ":";
        Iterator it = _nameValues.entrySet().iterator();
        StringBuffer buff = new StringBuffer();
        boolean firstTime = true;
        while(it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            try
            {
                // Only the first pair that is actually appended gets no leading delimiter. A null
                // value prints as "null" through string concatenation.
                buff.append((firstTime ? "" : interNVSetDelimiter) + entry.getKey() + betweenNandVDelimiter + entry.getValue());
                if(firstTime) firstTime = false;
            }
            catch(Exception e)
            {
                //just continue
            }
        }
        return buff.toString();
    }

    public String toString()
    {
        // The header reports the raw map size; the entries follow, joined by ";" and written as
        // "Name=x/Value=y".
        StringBuffer buff = new StringBuffer("Name/Value size: " + _nameValues.size() + " & contains:\n");
        Iterator it = _nameValues.entrySet().iterator();
        boolean first = true;
        while(it.hasNext())
        {
            Map.Entry en = (Map.Entry) it.next();
            try
            {
                if(first)
                {
                    first = false;
                }
                else
                {
                    buff.append(";");
                }
                NameValueEntry entry = new NameValueEntry((String) en.getKey(), en.getValue());
                buff.append("Name=" + entry.getName() + "/Value=" + entry.getValue());
            }
            catch(Exception e)
            {
                //just continue
            }
        }
        return buff.toString();
    }

    /**
     * Wraps the entry-set iterator in an unmodifiable set, so no removal can reach the map through
     * it. next() turns each Map.Entry into a NameValueEntry and returns null when that conversion
     * throws, so callers may see null elements.
     */
    private final class NameValueIter implements Iterator
    {
        private Iterator iter;

        public NameValueIter(Map map)
        {
            Set set = Collections.unmodifiableSet(_nameValues.entrySet());
            iter = set.iterator();
        }

        public boolean hasNext(){return iter.hasNext();}

        /**
         *
         * @see java.util.Iterator#next()
         */
        public Object next()
        {
            Map.Entry en = (Map.Entry) iter.next();
            try
            {
                return new NameValueEntry((String) en.getKey(), en.getValue());
            }
            catch(Exception e)
            {
                return null;
            }
        }

        /**
         * A no-op: calling it neither removes the entry nor throws.
         */
        public void remove(){}
    }

    /**
     * Demonstration run that exercises each constructor, the iterator, the accessors and the
     * formatted parse and print paths, printing to standard output; any Throwable is printed
     * rather than thrown.
     */
    public static void main(String[] args)
    {
        System.out.println("ABOUT TO START"); System.out.flush();
        try
        {
              String[] names = {"one", "two"};
              Integer[] vals =  {new Integer(1), new Integer(2)};
              NameValues nv = new NameValues(names, vals);
              Iterator iter = nv.getIterator();
              System.out.println("Just created NameValue with 2 names and 2 objects & an iterator"); System.out.flush();
              while(iter.hasNext())
              {
                 NameValueEntry entry = (NameValueEntry) iter.next();
                 System.out.println("In Interator Loop and name = " + entry.getName() + " & val = " + entry.getValue());
              }

              NameValueEntry[] nameVals = {new NameValueEntry("One", new Float(1.0)), new NameValueEntry("Two", new Float(2.0))};
              nv = new NameValues(nameVals);
              iter = nv.getIterator();
              System.out.println("Just created ANOTHER NameValue with 2 names and 2 objects & an iterator"); System.out.flush();
              while(iter.hasNext())
              {
                 NameValueEntry entry = (NameValueEntry) iter.next();
                 System.out.println("In Interator Loop and name = " + entry.getName() + " & val = " + entry.getValue());
              }

              List list = new ArrayList(2);
              NameValueEntry en =  new NameValueEntry("ONE", new Float(1.1) );
              list.add(en);
              en =  new NameValueEntry("TWO", new Float(2.2) );
              list.add(en);
              nv = new NameValues(list);
              iter = nv.getIterator();
              System.out.println("Just created YET ANOTHER NameValue with 2 names and 2 objects & an iterator"); System.out.flush();
              while(iter.hasNext())
              {
                 NameValueEntry entry = (NameValueEntry) iter.next();
                 System.out.println("In Interator Loop and name = " + entry.getName() + " & val = " + entry.getValue());
              }

              nv = new NameValues();
              nv.add("ONE", new Float(1.1));
              nv.add("TWO", new Float(2.2));
              iter = nv.getIterator();
              while(iter.hasNext())
              {
                 NameValueEntry entry = (NameValueEntry) iter.next();
                 System.out.println(entry);
              }
              Object[] va = nv.getValues();
              System.out.println("Just obtained the Values");
              for (int n = 0; n < va.length; n++)
              {
                 System.out.println("Value = " + va[n]);
              }
              Object[] sa = nv.getNames();
              System.out.println("Just obtanied the Names");
              for (int n = 0; n < sa.length; n++)
              {
                 System.out.println("Name = " + sa[n]);
              }
              List nvl = nv.getNameValuesList();
              Iterator nve = nvl.iterator();
              System.out.println("Just obtanied the Name Value Entries");
              while(nve.hasNext()) System.out.println("Entry From List = " + nve.next());
              System.out.println("Direct size = " + nv.size() + ", list size = " +  nvl.size()  + ", map size = " + nv.getNameValuesMap().size() + " contents = " + nv);
              String sep = ";";
              System.out.println("Formatted = " + nv.getAsFormattedString(",", "="));



              // Empty arrays give an empty object, so both the list and the map report size 0.
              nv = new NameValues(new String[0], new Integer[0]);
              nvl = nv.getNameValuesList();
              System.out.println("Just obtained the List; size = " + nvl.size());
              Map map = nv.getNameValuesMap();
              System.out.println("Just obtanied the Map; size = " + map.size());

              map  = new HashMap();
              map.put("One", new Long(1L));
              map.put("Two", new Long(2L));
              map.put("Three", new Long(3L));
              map.put("Four", new Long(4L));

             // set clears the empty object and loads the four Long entries.
             nv.set( map);
             System.out.println("Direct size = " + nv.size() + ", list size = " +  nv.getNameValuesList().size()  + ", map size = " + nv.getNameValuesMap().size() + " contents = " + nv);
             char sepc = ';';
             // Sample input with a quoted value holding both separator characters and a trailing
             // name with no value; how it splits is decided by parseParamsString.
             String paramString = "param1 = value; param2 = \"anything goes; really a=b,c=d\"; param3";

            // Merges the parsed names into the four Long entries, keeping name case as given.
            nv.addAsFormattedString(paramString, sepc,'=', false);
            System.out.println("Direct size = " + nv.size() + ", list size = " +  nv.getNameValuesList().size()  + ", map size = " + nv.getNameValuesMap().size() + " contents = " + nv);
            System.out.println("FORMATTED output" + nv.getAsFormattedString(",", ":") );
            // Clears the four Long entries first, then stores only the parsed pairs, with names
            // lower-cased.
            nv.setAsFormattedString(paramString, sepc, '=', true);
            System.out.println("Direct size = " + nv.size() + ", list size = " +  nv.getNameValuesList().size()  + ", map size = " + nv.getNameValuesMap().size() + " contents = " + nv);
            System.out.println("FORMATTED output" + nv.getAsFormattedString("$", ":") );
        }
        catch(Throwable  be)
        {
            System.out.println("OOPS Got Exception = " + be); System.out.flush();
        }

    }

}
