package com.valtarex.dsview.server.util;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

/**
 * Console handler of the "dsview" loggers: every level the loggers let through is written, in
 * the DsConsoleFormatter form.
 */
public class DsConsoleHandler extends ConsoleHandler
{
	public DsConsoleHandler()
	{
		super();
		setFormatter(new DsConsoleFormatter());
		setLevel(Level.ALL);
	}
}
