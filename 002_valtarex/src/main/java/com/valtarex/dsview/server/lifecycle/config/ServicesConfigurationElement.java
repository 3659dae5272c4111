/*
 * Collects core and auxiliary service elements and turns them into service objects by reflection.
 * Each element is added at most once, with duplicates judged by ServiceElement.equals on name and
 * class name. The getters hand out deep copies, so callers cannot alter the stored configuration.
 * Call setServletContext before either create method, because each service receives whatever
 * context is stored at that moment. Both create methods build services in insertion order and stop
 * at the first reflection failure.
 */
package com.valtarex.dsview.server.lifecycle.config;

import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.dsview.server.lifecycle.IDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.IDSViewService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;

public class ServicesConfigurationElement
{
    /**
     * Copy-on-write lists let elements be added while another thread iterates them; each loop
     * works on a snapshot.
     */
    private final CopyOnWriteArrayList<ServiceElement> coreServices = new CopyOnWriteArrayList<ServiceElement>();
    private final CopyOnWriteArrayList<ServiceElement> auxServices = new CopyOnWriteArrayList<ServiceElement>();
    private ServletContext servletContext;

    public ServicesConfigurationElement()
    {
    }

    public void addCoreService(ServiceElement service)
    {
        coreServices.addIfAbsent(service);
    }

    public List<ServiceElement> getCoreServices()
    {
        // create new array list initialized with deep copies
        List<ServiceElement> services = new LinkedList<ServiceElement>();
        for (ServiceElement service : coreServices)
        {
            services.add(new ServiceElement(service));
        }
        // The copies pass through a LinkedList and are returned in a new ArrayList that the caller
        // owns and may change freely.
        return new ArrayList<ServiceElement>(services);
    }

    public void addAuxService(ServiceElement service)
    {
        auxServices.addIfAbsent(service);
    }

    public List<ServiceElement> getAuxServices()
    {
        // create new array list initialized with deep copies
        List<ServiceElement> services = new LinkedList<ServiceElement>();
        for (ServiceElement service : auxServices)
        {
            services.add(new ServiceElement(service));
        }
        return new ArrayList<ServiceElement>(services);
    }

    public List<IDSViewCoreService> createCoreServices() throws DSViewServiceException
    {
        List<IDSViewCoreService> services = new LinkedList<IDSViewCoreService>();
        IDSViewCoreService service = null;
        for (ServiceElement element : coreServices)
        {
            try
            {
                // Needs a public no-argument constructor, and the instance is cast to
                // IDSViewCoreService before any setter runs.
                service = (IDSViewCoreService) Class.forName(element.getClassName()).newInstance();
                service.setServiceName(element.getName());
                service.setServletContext(servletContext);
                // valueOf must match a constant name exactly; an unmatched plan string raises
                // IllegalArgumentException, which is not caught here.
                service.setExecutionPlan(IDSViewCoreService.ExecutionPlan.valueOf(element.getExecutionPlan()));
                service.setAllowedToFail(element.getAllowedToFail());
                for (Map.Entry<String, String> resource : element.getResources().entrySet())
                {
                    service.addResource(resource.getKey(), resource.getValue());
                }
                for (String dependentServiceName : element.getDependentServiceNames())
                {
                    // Each dependency is built through createDependentService, which passes null
                    // to the service when that class could not be instantiated.
                    service.addDependentService(dependentServiceName,
                            element.createDependentService(element.getDependentServiceClass(dependentServiceName)));
                }
                services.add(service);
                // The service joins the result list before registration, and only elements whose
                // display status is true are registered.
                if( element.getDisplayStatus())
                    service.register();
            }
            catch (InstantiationException e)
            {
                // Services already built in this call are dropped along with the local list. The
                // core path reports the class name, while the auxiliary path reports the element
                // name.
                throw new DSViewServiceException(element.getClassName(), e);
            }
            catch (IllegalAccessException e)
            {
                throw new DSViewServiceException(element.getClassName(), e);
            }
            catch (ClassNotFoundException e)
            {
                throw new DSViewServiceException(element.getClassName(), e);
            }
        }
        return Collections.unmodifiableList(services);
    }

    public List<IDSViewService> createAuxServices() throws DSViewServiceException
    {
        List<IDSViewService> services = new LinkedList<IDSViewService>();
        IDSViewService service = null;
        for (ServiceElement element : auxServices)
        {
            try
            {
                // Auxiliary services receive only a name, the servlet context and resources;
                // execution plan, failure flag, dependencies and registration apply to core
                // services alone.
                service = (IDSViewService) Class.forName(element.getClassName()).newInstance();
                service.setServiceName(element.getName());
                service.setServletContext(servletContext);
                for (Map.Entry<String, String> resource : element.getResources().entrySet())
                {
                    service.addResource(resource.getKey(), resource.getValue());
                }
                services.add(service);
            }
            catch (InstantiationException e)
            {
                throw new DSViewServiceException(element.getName(), e);
            }
            catch (IllegalAccessException e)
            {
                throw new DSViewServiceException(element.getName(), e);
            }
            catch (ClassNotFoundException e)
            {
                throw new DSViewServiceException(element.getName(), e);
            }
        }
        return Collections.unmodifiableList(services);
    }

    public void setServletContext(ServletContext context)
    {
        servletContext = context;
    }
}
