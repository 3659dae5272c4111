/*
 * Replacement for the maker's com.valtarex.lib.util.ExecuteCmd (not served by any registry):
 * starts an external program with java.lang.ProcessBuilder and waits for it to end. Only the
 * members the parts call.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a program and returns its exit code.
 */
public final class ExecuteCmd
{
    private ExecuteCmd()
    {
    }

    /**
     * Runs the program with the arguments and waits until it ends.
     *
     * @param szCmd the program: a path, or a name looked up in the PATH directories
     * @param szArgs the arguments, separated by blanks; double quotes group an argument that holds
     *        blanks
     * @param bConsole on Windows, run the program in a console window of its own
     * @param bShowOutput true to pass the program's output on to this process's output; false to
     *        discard it
     * @return the program's exit code
     * @throws ExceptionFileNotFound if there is no such program
     * @throws ExceptionNotAFile if the path names a directory or other non-file
     * @throws ExceptionFileNotReadable if the program file may not be read or run
     */
    public static int execute(String szCmd, String szArgs, boolean bConsole, boolean bShowOutput)
        throws ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable, IOException,
            InterruptedException
    {
        File file = findProgram(szCmd);
        if (!file.isFile())
        {
            throw new ExceptionNotAFile(file.getPath() + " is not a file");
        }
        if (!file.canRead() && !file.canExecute())
        {
            throw new ExceptionFileNotReadable(file.getPath() + " cannot be read");
        }

        List command = new ArrayList();
        if (bConsole && OS.isWindows())
        {
            command.add("cmd.exe");
            command.add("/c");
            command.add("start");
            command.add("\"" + file.getName() + "\"");
            command.add("/wait");
        }
        command.add(file.getPath());
        command.addAll(splitArgs(szArgs));

        ProcessBuilder pb = new ProcessBuilder(command);
        pb.redirectErrorStream(true);
        if (bShowOutput)
        {
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        }
        else
        {
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        return pb.start().waitFor();
    }

    private static File findProgram(String szCmd) throws ExceptionFileNotFound
    {
        if (szCmd == null || szCmd.trim().length() == 0)
        {
            throw new ExceptionFileNotFound("no program given");
        }
        File file = new File(szCmd.trim());
        if (file.getParent() != null || file.isAbsolute())
        {
            if (!file.exists())
            {
                throw new ExceptionFileNotFound(file.getPath() + " not found");
            }
            return file;
        }
        List extensions = new ArrayList();
        extensions.add("");
        if (OS.isWindows())
        {
            String szExts = System.getenv("PATHEXT");
            for (String szExt : (szExts == null ? ".EXE;.COM;.BAT;.CMD" : szExts).split(";"))
            {
                extensions.add(szExt);
            }
        }
        String szPath = System.getenv("PATH");
        if (szPath != null)
        {
            for (String szDir : szPath.split(File.pathSeparator))
            {
                for (Object ext : extensions)
                {
                    File candidate = new File(szDir, file.getName() + ext);
                    if (candidate.exists())
                    {
                        return candidate;
                    }
                }
            }
        }
        if (file.exists())
        {
            return file;
        }
        throw new ExceptionFileNotFound(szCmd + " not found");
    }

    private static List splitArgs(String szArgs)
    {
        List args = new ArrayList();
        if (szArgs == null)
        {
            return args;
        }
        StringBuilder sb = new StringBuilder();
        boolean bQuoted = false;
        boolean bInArg = false;
        for (int i = 0; i < szArgs.length(); i++)
        {
            char ch = szArgs.charAt(i);
            if (ch == '"')
            {
                bQuoted = !bQuoted;
                bInArg = true;
            }
            else if (Character.isWhitespace(ch) && !bQuoted)
            {
                if (bInArg)
                {
                    args.add(sb.toString());
                    sb.setLength(0);
                    bInArg = false;
                }
            }
            else
            {
                sb.append(ch);
                bInArg = true;
            }
        }
        if (bInArg)
        {
            args.add(sb.toString());
        }
        return args;
    }
}
