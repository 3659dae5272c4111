/*
 * Stand-in for the Java Web Start API's javax.jnlp.ServiceManager (no registry serves javax.jnlp):
 * only the member the JRE installer calls. There is no Web Start client in this build, so no
 * service is ever available and every lookup fails as it does outside a JNLP launch.
 */
package javax.jnlp;

public final class ServiceManager
{
    private ServiceManager()
    {
    }

    /**
     * Looks a JNLP service up by name.
     *
     * @throws UnavailableServiceException always: the program was not launched by a JNLP client
     */
    public static Object lookup(String name) throws UnavailableServiceException
    {
        throw new UnavailableServiceException("No JNLP client: service " + name + " is unavailable");
    }
}
