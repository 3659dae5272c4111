/*
 * A class loader that refuses every class, including JDK classes, because both loadClass entry
 * points throw before any delegation to a parent.
 */
package com.valtarex.dsview.server.util;

public class NoLoadingClassLoader extends ClassLoader {
    
    public Class loadClass(String name) throws ClassNotFoundException
    {
        return loadClass(name, false);
    }
        
    public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        // Overriding this overload blocks the parent delegation that ClassLoader would normally
        // perform here.
        throw new ClassNotFoundException();
    }
    
}
