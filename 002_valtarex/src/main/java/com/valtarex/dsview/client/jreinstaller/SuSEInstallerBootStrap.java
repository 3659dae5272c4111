/*
 * On Linux, copies the bundled fontconfig.SuSE.properties resource into a fixed "jre1.5.0_02/lib"
 * folder under the JNLP extension installer's install path. The copy is skipped if the file
 * already exists. main runs this font step first and then calls another class's static main
 * through reflection, passing the same arguments.
 */
package com.valtarex.dsview.client.jreinstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jnlp.ExtensionInstallerService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class SuSEInstallerBootStrap {

    private static final String SERVICE_KEY = "javax.jnlp.ExtensionInstallerService";

    public static void insertSuSEFonts() {
        // The lowercased name is matched anywhere, so any OS name containing "linux" qualifies; on
        // other systems main still delegates.
        if (System.getProperty("os.name").toLowerCase().indexOf("linux") == -1)
            return;

        ExtensionInstallerService eis = null;
        try {
            eis = (ExtensionInstallerService)ServiceManager.lookup(SERVICE_KEY);
        } catch(UnavailableServiceException e) {
            System.err.println("Couldn't find jnlp service to find Java Install Dir.");
            return;
        }

        if(eis == null)
            System.err.println("Couldn't find jnlp service to find Java Install Dir.");

        File dir = new File(new File(new File(eis.getInstallPath()), "jre1.5.0_02"), "lib");
        // Creates the folder along with any missing parents, so the FileOutputStream below can
        // open the target.
        dir.mkdirs();

        File suseFonts = new File(dir, "fontconfig.SuSE.properties");

        // Leaves an existing file untouched, so repeated runs do not overwrite it.
        if(!suseFonts.exists()) {

            OutputStream os = null;
            InputStream is = null;

            try {
                is = SuSEInstallerBootStrap.class.getResourceAsStream("fontconfig.SuSE.properties");
                os = new FileOutputStream(suseFonts);

                byte[] buf = new byte[1024];

                int x = is.read(buf);
                while(x != -1) {
                    os.write(buf, 0, x);
                    x = is.read(buf);
                }
            } catch (IOException ioe) {
                System.err.println("Failed to insert SuSE Fonts: " + ioe.getMessage());
            } finally {
                // A stream that never opened is null here; the resulting exception is swallowed by
                // the empty catch.
                try { is.close(); } catch (Exception e) {}
                try { os.close(); } catch (Exception f) {}
            }
        }

    }

    public static void main (String args[]) throws Exception{
        insertSuSEFonts();
        Class mainClass = Class.forName("jnlp.sample.JreInstaller.Main");
        // The args array is wrapped in an Object array so invoke passes it as the single String[]
        // parameter.
        mainClass.getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { args });
    }
}
