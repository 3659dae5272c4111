/*
 * Boots the server's services when the web application starts and stops them when it is destroyed.
 * contextInitialized validates the services XML against its schema, parses it with Digester rules
 * into core and auxiliary lists, and exits the JVM with status 7 on any configuration failure.
 * Both start methods queue work on one single-thread executor, so the core task runs first: it
 * waits on a static latch until startDSViewServices is called, starts core services in list order
 * and exits with status 5 on failure; only after that are aux services started in parallel.
 * Shutdown stops aux services, then core services in reverse.
 */
package com.valtarex.dsview.server.lifecycle;

import com.valtarex.dsview.common.cache.CacheHandler;
import com.valtarex.dsview.server.auth.TargetHiearchy;
import com.valtarex.dsview.server.lifecycle.config.ServicesConfigurationElement;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.FromXmlRuleSet;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class DSViewServicesConfigurationListener implements
        ServletContextListener
{
    /**
     * Copy-on-write lists let startup threads iterate safely while the context thread holds them;
     * core order is startup order and, reversed, shutdown order.
     */
    private final CopyOnWriteArrayList<IDSViewService> coreServices = new CopyOnWriteArrayList<IDSViewService>();
    private final CopyOnWriteArrayList<IDSViewService> auxServices = new CopyOnWriteArrayList<IDSViewService>();
    /**
     * One thread, so the core startup task and the aux launcher task run strictly one after the
     * other in submission order.
     */
    private final ExecutorService executor = Executors
            .newSingleThreadExecutor();
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Static, so it is shared by every listener instance and, once counted down, stays open; core
     * startup cannot begin before startDSViewServices is called.
     */
    private static final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void contextInitialized(ServletContextEvent arg0)
    {
        try
        {
            initializeConfiguration(arg0.getServletContext());
        }
        catch (Exception e)
        {
            // Prefers the wrapped cause when there is one, so the trace points at the underlying
            // parse or I/O problem.
            Throwable cause = (null == e.getCause() ? e : e.getCause());
            Logger log = Logger.getLogger("dsview.startup");
            log.setLevel(Level.SEVERE);
            log.severe("=================================================");
            log.severe("ERROR STARTING DSVIEW");
            log.severe("=================================================");
            log.severe("The following exception occured: " + e.getMessage());
            Trace.logError(this.getClass().getSimpleName(), "Exception during context initialization", cause);

            e.printStackTrace();
            // Status 7 here for configuration failure, distinct from status 5 used when a core
            // service fails to start.
            System.exit(7);
            return;
        }
        // Runs only after successful configuration; both calls return at once after queueing their
        // work.
        startCoreServices();
        startAuxServices();
    }

    @Override
    public void contextDestroyed(ServletContextEvent arg0)
    {

        // shut down aux services first, then core services in reverse order,
        // then the thread pools

        Trace.logInfo(this.getClass().getName(),
                "Shutting down DSView auxillary services");
        for (IDSViewService auxService : auxServices)
        {
            Trace.logInfo(this.getClass().getName(),
                    "Invoke shutdown on aux service: "
                            + auxService.getServiceName());
            auxService.shutdown();
        }

        // Reverses the list in place so services started last stop first; the list keeps this
        // reversed order afterwards.
        Collections.reverse(coreServices);
        Trace.logInfo(this.getClass().getName(),
                "Shutting down DSView core services in reverse order");
        for (IDSViewService coreService : coreServices)
        {
            Trace.logInfo(this.getClass().getName(),
                    "Invoke shutdown on core service: "
                            + coreService.getServiceName());
            coreService.shutdown();
        }

        try
        {
            threadPool.shutdown();

            // Waits at most one second per pool; tasks still running then are left behind, and an
            // interrupt is ignored.
            threadPool.awaitTermination(1000, TimeUnit.MILLISECONDS);
            executor.shutdown();
            executor.awaitTermination(1000, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException ie)
        {
        }

        // Closes the Proxool connection pools last, after every service has had its shutdown call.
        ProxoolFacade.shutdown();
    }

    private URL getResource(String resource) throws IOException
    {
        // Turns the filesystem path from getRealPath into a file URL for the schema factory and
        // the Digester rule set.
        return new URL("file", null, resource);
    }

    private void initializeConfiguration(ServletContext context)
            throws SAXException, IOException, DSViewServiceException
    {

        // resources obtained as web resources, not via classloader
        String configFile = context
                .getInitParameter("dsview_service_config");
        String schemaFile = context
                .getInitParameter("dsview_service_schema");
        String rulesFile = context
                .getInitParameter("dsview_service_digester_rules");

        ServicesConfigurationElement config = null;

        try
        {
            SchemaFactory sf = SchemaFactory
                    .newInstance("http://www.w3.org/2001/XMLSchema");
            Schema schema = sf.newSchema(getResource(context
                    .getRealPath(schemaFile)));
            Validator validator = schema.newValidator();
            // The config is opened twice because validation consumes the first stream; the second
            // one feeds the Digester.
            InputSource source = new InputSource(
                    context.getResource(configFile).openStream());
            validator.validate(new SAXSource(source));

            XMLReader parser = XMLReaderFactory.createXMLReader();
            Digester digester = new Digester(parser);

            // The element-to-object mapping comes from the XML rules file, not from code here.
            digester.addRuleSet(new FromXmlRuleSet(getResource(context.getRealPath(rulesFile))));

            source = new InputSource(context.getResource(configFile)
                    .openStream());

            config = (ServicesConfigurationElement) digester.parse(source);
            config.setServletContext(context);
        }
        catch (SAXException e)
        {
            if (e instanceof SAXParseException)
            {
                SAXParseException spe = (SAXParseException) e;
                // Adds the config file name and failing line number to the message while keeping
                // the original exception as cause.
                throw new SAXException(configFile
                        + " contains invalid xml at line#: "
                        + spe.getLineNumber(), e);
            }

            throw new SAXException(configFile + " contains invalid xml", e);
        }

        // A failure creating core services propagates and ends in exit status 7; a failure
        // creating aux services is only audited, and the aux list stays empty.
        coreServices.addAll(config.createCoreServices());
        try
        {
            auxServices.addAll(config.createAuxServices());
        }
        catch (DSViewServiceException e)
        {

            AuditLogService.log(AuditEvent.EVENT_SERVICE_STARTED_ERROR,
                    null, new String[] { e.getServiceName() });
        }
    }

    /*
     * provides a mechanism for other components to kick off the DSView
     * services provided by this class
     */
    public static void startDSViewServices()
    {
        // Releases the core startup task waiting in startCoreServices; later calls leave the latch
        // open but record a new start time.
        latch.countDown();
        InitializationHelper.setServicesStartTime();
    }

    /*
     * start each auxiliary service in its own pooled thread so that they do
     * not block one another. Failures are logged and audited but do not stop
     * startup
     */
    private void startAuxServices()
    {
        // Queued behind the core startup task on the single-thread executor, so aux services start
        // only after every core service has started, and not at all if core startup exits the JVM.
        executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                for (final IDSViewService auxService : auxServices)
                {
                    // Each aux service gets its own pooled thread, so a slow or failing one does
                    // not hold back the others.
                    threadPool.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                auxService.startup();
                            }
                            catch (DSViewServiceException e)
                            {
                                Trace.logError(
                                        DSViewServicesConfigurationListener.class
                                                .getSimpleName(),
                                        "Exception starting auxillary service: "
                                                + auxService.getServiceName(),
                                        e.getCause());
                                AuditLogService.log(
                                        AuditEvent.EVENT_SERVICE_STARTED_ERROR,
                                        null, new String[] { auxService
                                                .getServiceName() });
                            }
                        }
                    });
                }
            }
        });
    }

    /*
     * start core services in a new thread. For each core service, invoke each
     * dependent service startup method. These will initialize asynchonously (or
     * synchronously), and block until all dependent services have completed
     * initializing before continuing the the next service
     */
    private void startCoreServices()
    {
        executor.submit(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    // Blocks this executor thread, and with it the queued aux task, until
                    // startDSViewServices is called.
                    latch.await();

                    // bootstrap the CacheHandler so that its' caching regions
                    // are initialized
                    CacheHandler.getInstance();

                    for (IDSViewService service : coreServices)
                    {
                        // One service at a time in configuration order; each core startup returns
                        // only after its dependents finish, and the first exception skips the
                        // rest.
                        service.startup();
                    }

                    // load hierarchy
                    TargetHiearchy.getInstance();

                    // complete
                    logSuccess();

                }
                catch (Exception e)
                {
                    Throwable cause = (null == e.getCause() ? e : e.getCause());
                    Logger log = Logger.getLogger("dsview.startup");
                    log.setLevel(Level.SEVERE);
                    log.severe("=================================================");
                    log.severe("ERROR STARTING DSVIEW");
                    log.severe("=================================================");
                    // For a DSViewServiceException getMessage returns the service name, so this
                    // line names the failing service.
                    log.severe("The following exception occured: " + e.getMessage());
                    if (e instanceof DSViewServiceException)
                    {
                        Trace.logError(
                                DSViewServicesConfigurationListener.class.getSimpleName(),
                                "Exception starting service: "
                                        + ((DSViewServiceException) e)
                                                .getServiceName(), cause);
                    }

                    e.printStackTrace();
                    // Any failure in this task, including CacheHandler or TargetHiearchy
                    // initialization, ends the JVM with status 5.
                    System.exit(5);
                }
            }

            private void logSuccess()
            {
                // Uses the localized "local.server.name" text when getThisServer returns null.
                DSViewServer dsvs = DSViewServer.getThisServer();
                String szServerName;
                if (dsvs == null)
                {
                    szServerName = DSViewI18n.getResourceBundle().getString(
                            "local.server.name");
                } else
                {
                    szServerName = dsvs.getName();
                }
                AuditLogService.log(
                        AuditEvent.EVENT_SERVER_STARTED_SUCCESSFUL,
                        null,
                        new String[] { szServerName });
            }
        });
    }
}
