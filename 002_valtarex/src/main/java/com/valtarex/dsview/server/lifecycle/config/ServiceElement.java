/*
 * Holds the settings of one lifecycle service: its name, class name, execution plan, display and
 * failure flags, named dependencies and named resource paths. The copy constructor builds new maps
 * and Boolean objects, so a copy can change without touching its source. createDependentService
 * turns a stored dependency class name into a Runnable by reflection. Equality and hashing use
 * only name and class name, so elements that differ only in dependencies or resources count as
 * equal.
 */
package com.valtarex.dsview.server.lifecycle.config;

import com.valtarex.dsview.server.lifecycle.IDSViewCoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceElement
{
    private String name;
    private String className;
    /**
     * Defaults to the name of the sync constant, so an element whose plan is never set still
     * resolves through ExecutionPlan.valueOf.
     */
    private String executionPlan = IDSViewCoreService.ExecutionPlan.sync.name();
    private Boolean displayStatus = new Boolean(true);
    private Boolean allowedToFail = new Boolean(false);

    /**
     * Maps each dependency service name to its class name. The skip-list map keeps the keys
     * sorted, so getDependentServiceNames lists them in ascending order, for example "db" before
     * "mail".
     */
    private ConcurrentSkipListMap<String, String> dependencies = new ConcurrentSkipListMap<String, String>();
    private ConcurrentHashMap<String, String> resources = new ConcurrentHashMap<String, String>();

    public ServiceElement()
    {
    }

    public ServiceElement(ServiceElement service)
    {
        this.name = service.name;
        this.className = service.className;
        // Dependencies are copied entry by entry into a new map. Resources go through addResource,
        // which keeps the first path stored under each name.
        dependencies = new ConcurrentSkipListMap<String, String>();
        Set<Entry<String, String>> depEntries = service.dependencies.entrySet();
        for (Entry<String, String> entry : depEntries)
        {
            dependencies.put(entry.getKey(), entry.getValue());
        }
        resources = new ConcurrentHashMap<String, String>();
        Set<Entry<String, String>> resEntries = service.getResources().entrySet();
        for (Entry<String, String> entry : resEntries)
        {
            addResource(entry.getKey(), entry.getValue());
        }
        this.executionPlan = service.executionPlan;
        this.displayStatus = new Boolean(service.displayStatus.booleanValue());
        this.allowedToFail = new Boolean(service.allowedToFail.booleanValue());
    }

    public String getClassName()
    {
        return this.className;
    }

    public String getName() {
        return name;
    }

    public String getExecutionPlan()
    {
        return executionPlan;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setExecutionPlan(String executionType)
    {
        this.executionPlan = executionType;
    }

    public Boolean getDisplayStatus()
    {
        return this.displayStatus;
    }

    public void setDisplayStatus(Boolean displayStatus)
    {
        this.displayStatus = displayStatus;
    }

    public Boolean getAllowedToFail()
    {
        return this.allowedToFail;
    }

    public void setAllowedToFail(Boolean allowedToFail)
    {
        this.allowedToFail = allowedToFail;
    }

    public void addDependentService(ServiceElement service)
    {
        // Only the first class registered under a dependency name is kept; a later service with
        // the same name but another class is ignored.
        dependencies.putIfAbsent(service.getName(), service.getClassName());
    }

    public List<String> getDependentServiceNames()
    {
        List<String> serviceNames = new ArrayList<String>();
        Set<String> keys = dependencies.keySet();
        for (String serviceName : keys)
        {
            serviceNames.add(serviceName);
        }
        return serviceNames;
    }

    public void addResource(String name, String path)
    {
        resources.putIfAbsent(name, path);
    }

    public Map<String, String> getResources()
    {
        // Returns a read-only view over the live map, so resources added later still show through
        // it, but callers cannot change it.
        return Collections.unmodifiableMap(resources);
    }

    public String getDependentServiceClass(String dependentServiceName)
    {
        return dependencies.get(dependentServiceName);
    }

    /**
     * Loads the class by name and builds it through its no-argument constructor. A missing class
     * reaches the caller as ClassNotFoundException. Instantiation or access failures are logged at
     * SEVERE and the method returns null.
     */
    public Runnable createDependentService(String className) throws ClassNotFoundException
    {
        Runnable runnable = null;
        try
        {
            runnable = (Runnable) Class.forName(className).newInstance();
        }
        catch (InstantiationException e)
        {
            Logger.getLogger(ServiceElement.class.getName()).log(Level.SEVERE, "Cannot instantiate: " + className, e);
        }
        catch (IllegalAccessException e)
        {
            Logger.getLogger(ServiceElement.class.getName()).log(Level.SEVERE, "Illegal Access to class: " + className, e);
        }
        return runnable;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ServiceElement other = (ServiceElement) obj;
        if (!this.name.equals(other.name))
        {
            return false;
        }
        if (!this.className.equals(other.className))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts from 13*27 = 351, then folds in each field multiplied by 13, using -1 for a null
        // field; with both fields null the result is (351*13-1)*13-1 = 59305.
        int hash = 13;
        hash = 27 * hash;
        hash = hash * 13 + (null != name ? name.hashCode() : -1);
        hash = hash * 13 + (null != className ? className.hashCode() : -1);
        return hash;
    }
}
