/*
 * Points user.dir at a temporary folder and registers two dial-up entries through DialupService's
 * private static addRequestingDialupConnectionEntry: one with OTP enabled and a pass phrase, and
 * an otherwise identical one with OTP disabled. Each test then drives OtpCommand.execute with a
 * request map of type, csname and challenge, and reads what it writes. A valid challenge must
 * yield the one-time password in hex, and any request it must refuse must write nothing. tearDown
 * restores user.dir and removes the files.
 */
package com.valtarex.dsview.server.service.dialup.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.server.service.dialup.DialupConstants;
import com.valtarex.dsview.server.service.dialup.DialupEntry;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.service.dialup.LinuxDialupWorker;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dial-up OTP request as DialupService.requestHandler passes it to OtpCommand: the answer to
 * an S/KEY challenge (RFC 2289 test vectors, pass phrase "This is a test.", seed "TeSt"), computed
 * from the unit's stored OTP pass phrase.
 */
public class OtpCommandTest
{
    /**
     * The working folder from before setUp, put back in tearDown.
     */
    private static String s_szUserDir;

    /**
     * The temporary root. It is deleted last in tearDown, because File.delete removes only an
     * empty folder.
     */
    private static File s_fileRoot;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // The database key file is made under the working folder: point it at a temp folder.
        s_szUserDir = System.getProperty("user.dir");
        s_fileRoot = Files.createTempDirectory("otp").toFile();
        new File(s_fileRoot, "scripts").mkdir();
        System.setProperty("user.dir", s_fileRoot.getAbsolutePath());
        // Guards that the relative key-file path now resolves under the temporary root, so the
        // test stops before it can write into the real working folder. The message shows the path.
        assertTrue(DialupConstants.DATABASE_ENCRYPTION_KEY, new File(DialupConstants.DATABASE_ENCRYPTION_KEY)
                .getAbsolutePath().startsWith(s_fileRoot.getAbsolutePath()));

        Map unitSettings = new HashMap();
        unitSettings.put("AvctUnitModemOtpEnable", "true");
        unitSettings.put("AvctUnitModemOtpUsername", "otpuser");
        unitSettings.put("AvctUnitModemOtpPassword", "This is a test.");
        addEntry(new DialupEntry("unit-otp", new LinuxDialupWorker(new HashMap(), unitSettings), 0));
        // The copy differs only in the enable flag, so "unit-off" is refused for that flag alone.
        Map offSettings = new HashMap(unitSettings);
        offSettings.put("AvctUnitModemOtpEnable", "false");
        addEntry(new DialupEntry("unit-off", new LinuxDialupWorker(new HashMap(), offSettings), 0));
    }

    /**
     * The registering method is private and static, hence reflection and a null target.
     */
    private static void addEntry(DialupEntry entry) throws Exception
    {
        Method m = DialupService.class.getDeclaredMethod("addRequestingDialupConnectionEntry", DialupEntry.class);
        m.setAccessible(true);
        m.invoke(null, entry);
    }

    @AfterClass
    public static void tearDown()
    {
        System.setProperty("user.dir", s_szUserDir);
        new File(DialupConstants.DATABASE_ENCRYPTION_KEY).delete();
        new File(s_fileRoot, "scripts").delete();
        s_fileRoot.delete();
    }

    /**
     * Wraps each request value in a one-element String array, runs the command with an empty first
     * argument, and returns everything written. An empty string means the command wrote nothing.
     */
    private static String answer(String szCsName, String szChallenge)
    {
        StringMap otpMap = new StringMap(new HashMap());
        otpMap.put("type", new String[] { "otp" });
        otpMap.put("csname", new String[] { szCsName });
        otpMap.put("challenge", new String[] { szChallenge });
        StringWriter sw = new StringWriter();
        new OtpCommand().execute("", otpMap, new PrintWriter(sw));
        return sw.toString();
    }

    @Test
    public void answersTheChallengeWithTheOneTimePassword()
    {
        // The same seed with counts 1 and 99 under both md5 and md4, so both hash choices and the
        // iteration count are exercised.
        assertEquals("7965E05436F5029F", answer("unit-otp", "otp-md5 1 TeSt"));
        assertEquals("50FE1962C4965880", answer("unit-otp", "otp-md5 99 TeSt"));
        assertEquals("63473EF01CD0B444", answer("unit-otp", "otp-md4 1 TeSt"));
        assertEquals("C5E612776E6C237A", answer("unit-otp", "otp-md4 99 TeSt"));
    }

    @Test
    public void answersNothingToARequestItMustRefuse()
    {
        // The refusals are, in order: OTP disabled, a unit never registered, count 0, an
        // unsupported algorithm, and a challenge without its seed.
        assertEquals("", answer("unit-off", "otp-md5 1 TeSt"));
        assertEquals("", answer("unit-none", "otp-md5 1 TeSt"));
        assertEquals("", answer("unit-otp", "otp-md5 0 TeSt"));
        assertEquals("", answer("unit-otp", "otp-sha1 1 TeSt"));
        assertEquals("", answer("unit-otp", "otp-md5 1"));
    }
}
