/*
 * Stand-in for the Java Web Start API's javax.jnlp.UnavailableServiceException (no registry serves
 * javax.jnlp): thrown when a JNLP service cannot be had.
 */
package javax.jnlp;

public class UnavailableServiceException extends Exception
{
    public UnavailableServiceException()
    {
        super();
    }

    public UnavailableServiceException(String message)
    {
        super(message);
    }
}
