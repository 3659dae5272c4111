package com.valtarex.dsview.server.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The backup and restore take a PostgreSQL tool's result from its exit code: a notice on stderr
 * of a tool that succeeds is no failure, and a tool that fails without a word is no success.
 */
public class PostGreHelperTest
{
    @Test
    public void resultIsTheToolsExitCode()
    {
        PostGreHelper pgh = new PostGreHelper();
        assertTrue(pgh.CmdExcutor(Arrays.asList("sh", "-c", "echo 'pg_dump: notice' >&2; echo done >&2"), "pw"));
        assertFalse(pgh.CmdExcutor(Arrays.asList("sh", "-c", "exit 1"), "pw"));
    }
}
