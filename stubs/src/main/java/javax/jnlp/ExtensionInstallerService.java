/*
 * Stand-in for the Java Web Start API's javax.jnlp.ExtensionInstallerService (no registry serves
 * javax.jnlp): the members the JRE installer calls. Only a JNLP client implements it.
 */
package javax.jnlp;

public interface ExtensionInstallerService
{
    String getInstallPath();

    void setStatus(String message);

    void setJREInfo(String platformVersion, String jrePath);

    void installSucceeded(boolean needsReboot);

    void installFailed();
}
