/*
 * Renders a tree of maps and collections as indented text. Each node starts a new line indented by
 * its depth in spaces, and depth grows by four at each nesting level. Maps recurse once per entry,
 * using the key's string form as the name. Collections recurse once per element with an empty
 * name, and any other value is printed through its toString. Both public write methods start at
 * depth 0 and default a null name to "Top Level"; one returns the text, the other writes it into
 * the caller's PrintWriter.
 */
package com.valtarex.dsview.server.util.nmm;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class NestedCollectionsWriter
 *
 * Writes nested maps and collections recursively, either to a String or to the passed
 * in PrintWriter.
 *
 */
public class NestedCollectionsWriter
{
    /**
     * Number of spaces added per nesting level; getOffset returns it for each recursive call.
     */
    public static final int DEFAULT_OFFSET = 4;

    public static int getOffset() { return DEFAULT_OFFSET; }

    /** Public static String write(String name, Object objects)
     *
     * Method that writes all of the passed in objects using recursive/nested strings.
     *
     */
    public static String write(String name, Object objects)
    {
        // A null root yields an empty string rather than a "Top Level" line.
        if(objects == null) return "";
        if(name == null)
        {
            name = "Top Level";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        listNodes(pw, name, objects, 0);
        String rt = sw.toString();
        try
        {
            sw.close();
        }
        catch(IOException ioe)
        {
            // NA since the StringWriter does NOT actually perform any action
        }
        return rt;
    }


    /** Public static void write(PrintWriter pw, String name, Object objects)
     *
     * Method that writes all of the passed in objects using recursive/nested strings into the passed
     * in Writer,
     *
     */
    public static void write(PrintWriter pw, String name, Object objects)
    {
        // A null writer or null root writes nothing. The writer is neither flushed nor closed
        // here, so the caller keeps ownership of it.
        if(pw == null || objects == null)
        {
            return;
        }
        if(name == null)
        {
            name = "Top Level";
        }
        listNodes(pw, name, objects, 0);
    }

    /**
     * Every call begins with a newline and then depth spaces, so the output always starts with a
     * line break. For example, root "r" holding map {k1=v1} gives "\nName: r ; Class => class
     * java.util.Hashtable", then "\n    Name: k1; String Value: v1". An empty name prints no
     * "Name:" label.
     */
    private static void listNodes(PrintWriter pw, String name,  Object object, int depth)
    {
        pw.print("\n");
        printSpaces(pw, depth);
        if(name != null && name.length() > 0)
        {
            pw.print("Name: " + ((name == null) ? "" : name.trim()));
        }
        if(object == null)
        {
            // Null is printed right after the label followed by a line end, and recursion stops
            // there.
            pw.println( "Is Null");
            return;
        }
        if(object instanceof Map)
        {
            pw.print(" ; Class => " + object.getClass().toString());
            Map element = (Map) object;
            Iterator iterator = element.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry e = (Map.Entry) iterator.next();
                // Map keys are written using their string form; a null key prints no label.
                listNodes(pw, (e.getKey() == null) ? null : e.getKey().toString(), e.getValue(), depth + getOffset());
            }
        }
        else if(object instanceof Collection)
        {
            pw.print(" ; Class => " + object.getClass().toString());
            Collection element = (Collection) object;
            Iterator iterator = element.iterator();
            while (iterator.hasNext())
            {
                Object child = iterator.next();
                listNodes(pw,"", child, depth + getOffset());
            }
        }
        else if(object instanceof String)
        {
            pw.print("; String Value: " + object);
        }
        else if(object instanceof Object)
        {
            // Any other non-null value is printed through its toString.
            pw.print("; Scalar Value: " + object);
        }
        else
        {
           pw.println("Unexpected Value: " + object);
        }
    }


    private static void printSpaces(PrintWriter pw, int n)
    {
        for (int i = 0; i < n; i++) pw.print(" ");
    }


    /**
     * Demonstration that builds a Hashtable holding a nested Hashtable and a list, then dumps it
     * through listNodes and both write methods.
     */
    public static void main (String[] args)
    {
        try
        {
            Map m1 = new Hashtable();
            m1.put("k1", "v1");
            Map m2 = new Hashtable();
            m2.put("k3","V3");
            m1.put("m2",m2);
            List list  = new ArrayList();
            list.add("list item 1");
            list.add("list item 2");
            list.add(new Long(44));
            m2.put("list", list);
            m1.put("test", "tvalue");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            listNodes(pw, "test 1 root", m1, 0);
            System.out.println("Inner Dump: \n" + sw.getBuffer().toString());
            // Emptying the StringWriter's buffer lets the same PrintWriter be reused, so the next
            // dump starts from blank output.
            sw.getBuffer().delete(0,sw.getBuffer().length());
            System.out.println("Current Buffer: \n" + sw.getBuffer().toString());
            write(pw,"test 2 root", m1);
            System.out.println("Return Writer Dump: \n" + sw.getBuffer().toString());
            sw.getBuffer().delete(0,sw.getBuffer().length());
            System.out.println("Current Buffer: \n" + sw.getBuffer().toString());
            System.out.println("Return String Dump: \n" + write("test 3 root", m1));
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }
}
