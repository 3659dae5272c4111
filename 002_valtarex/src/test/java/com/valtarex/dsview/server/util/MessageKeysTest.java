package com.valtarex.dsview.server.util;

import static org.junit.Assert.assertEquals;

import com.valtarex.dsview.server.nmms.migration.MigrationOperationStatus;
import com.valtarex.dsview.server.service.audit.AuditEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every message key that the server's Java code names by a literal (an ActionError, a getString
 * on the server's bundle, Utils.formatMessage, a "$key$" reference stored in a task or an audit
 * entry) has an English text in WEB-INF/res, read as StandardResourceProvider reads it: every
 * file of the locale, keys prefixed with their subfolder. A key without a text throws in the code
 * or shows as ???key??? on the page. The navigation labels (nav.*) go with nav.xml. A key given in
 * two files of the locale gets either text, as the provider merges the files in no set order.
 */
public class MessageKeysTest
{
    private static final Pattern[] KEY_USES = {
        Pattern.compile("new\\s+ActionError\\(\\s*\"([^\"]+)\"\\s*[,)]"),
        Pattern.compile("(?:getResourceBundle\\(\\)|\\brb|\\bRES|\\bres|\\bresourceBundle|\\bm_rb|getUtilResource\\(\\)"
            + "|\\bbundle|\\brbResourceBundle)\\s*\\.\\s*getString\\(\\s*\"([^\"]+)\"\\s*\\)"),
        Pattern.compile("Utils\\.formatMessage\\(\\s*\"([^\"]+)\"\\s*,"),
        Pattern.compile("\"\\$([A-Za-z][\\w.-]*\\.[\\w.-]+)\\$\"") };

    @Test
    public void everyKeyTheCodeNamesHasAText() throws IOException
    {
        Set<String> texts = new HashSet<String>();
        Set<String> twice = new TreeSet<String>();
        readTexts(new File("src/main/webapp/WEB-INF/res"), "", texts, twice);
        assertEquals("keys given in two files", "[]", twice.toString());
        Set<String> missing = new TreeSet<String>();
        scan(new File("src/main/java/com/valtarex/dsview/server"), texts, missing);
        scan(new File("src/main/java/com/valtarex/osa"), texts, missing);
        assertEquals("keys without a text", "[]", missing.toString());
    }

    /** a failed firmware update shows its result's text (MigrationOperationStatus.getMessage) */
    @Test
    public void everyFirmwareUpdateResultHasAText() throws Exception
    {
        Set<String> texts = new HashSet<String>();
        readTexts(new File("src/main/webapp/WEB-INF/res"), "", texts, new TreeSet<String>());
        Set<String> missing = new TreeSet<String>();
        for (java.lang.reflect.Field field : MigrationOperationStatus.class.getFields())
        {
            if (field.getName().startsWith("RES_") && field.getInt(null) != MigrationOperationStatus.RES_SUCCESS
                && !texts.contains("task.migrate.status.flash.result." + field.getInt(null)))
            {
                missing.add(field.getName());
            }
        }
        assertEquals("results without a text", "[]", missing.toString());
    }

    /**
     * An entry's page and its e-mail describe the entry by its event's long text (audit.c.e.long,
     * AuditLogEntry.getLongDescription), which MessageFormat fills with the entry's values. The
     * IPMI events (category 11) have names only.
     */
    @Test
    public void everyEventHasALongText() throws Exception
    {
        Properties texts = new Properties();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/res/messages_en.properties"))
        {
            texts.load(in);
        }
        Set<String> missing = new TreeSet<String>();
        for (AuditEvent ae : AuditEvent.getAuditEventsArray())
        {
            String szKey = "audit." + ae.getCategory() + "." + ae.getEventId() + ".long";
            if (ae.getCategory() != 11 && texts.getProperty(szKey) == null)
            {
                missing.add(szKey);
            }
            else if (texts.getProperty(szKey) != null)
            {
                new MessageFormat(texts.getProperty(szKey));
            }
        }
        assertEquals("events without a long text", "[]", missing.toString());
    }

    private static void readTexts(File dir, String szPrefix, Set<String> texts, Set<String> twice)
        throws IOException
    {
        for (File file : dir.listFiles())
        {
            if (file.isDirectory())
            {
                readTexts(file, szPrefix + file.getName() + ".", texts, twice);
            }
            else if (file.getName().endsWith("_en.properties"))
            {
                Properties props = new Properties();
                try (InputStream in = new FileInputStream(file))
                {
                    props.load(in);
                }
                for (String szKey : props.stringPropertyNames())
                {
                    if (!texts.add(szPrefix + szKey))
                    {
                        twice.add(szPrefix + szKey);
                    }
                }
            }
        }
    }

    private static void scan(File dir, Set<String> texts, Set<String> missing) throws IOException
    {
        for (File file : dir.listFiles())
        {
            String szName = file.getName();
            if (file.isDirectory())
            {
                scan(file, texts, missing);
            }
            // pieces (A.2.java) are out of the build; the backup tool reads its own bundle
            else if (szName.endsWith(".java") && !szName.matches(".*\\.\\d+\\.java")
                && !szName.equals("DSViewBackupRestore.java"))
            {
                String szCode = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                    .replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*//.*$", "");
                for (Pattern pattern : KEY_USES)
                {
                    Matcher m = pattern.matcher(szCode);
                    while (m.find())
                    {
                        String szKey = m.group(1);
                        if (!texts.contains(szKey) && !szKey.startsWith("nav."))
                        {
                            missing.add(szKey);
                        }
                    }
                }
            }
        }
    }
}
