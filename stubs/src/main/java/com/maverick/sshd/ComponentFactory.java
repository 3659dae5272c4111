/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.ComponentFactory (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.sshd;

import java.util.LinkedHashMap;
import java.util.Map;

/** The channel types the server supports, by name, with the class that serves each. */
public class ComponentFactory
{
    private final Map m_components = new LinkedHashMap();

    ComponentFactory()
    {
    }

    /** @param cls a LocalForwardingChannel subclass with a public no-argument constructor */
    public void add(String name, Class cls)
    {
        m_components.put(name, cls);
    }

    Map getComponents()
    {
        return m_components;
    }
}
