/*
 * Turns each logging record into one tab-separated console line of time, localized level, logger
 * name and message, ended by the platform line separator.
 */
package com.valtarex.dsview.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats console output for root console
 */
public class DsConsoleFormatter extends Formatter
{
	public String format (LogRecord record)
	{
		StringBuffer sbConsoleMessage = new StringBuffer();

		// The time formatter is built on first use and then kept in a static field shared by every
		// instance.
		if (m_sdfTimeFormatter == null)
		{
			// "hh" is a 12-hour clock with no AM/PM marker, so 1 AM and 1 PM both print as 01.
			m_sdfTimeFormatter = new SimpleDateFormat("hh:mm:ss.SSS", Locale.getDefault());
		}

		Date dateRecord = new Date(record.getMillis());
		sbConsoleMessage.append(m_sdfTimeFormatter.format(dateRecord));
		sbConsoleMessage.append("\t");
		sbConsoleMessage.append(record.getLevel().getLocalizedName());
		sbConsoleMessage.append("\t");
		sbConsoleMessage.append(record.getLoggerName());
		sbConsoleMessage.append("\t");
		sbConsoleMessage.append(formatMessage(record));
		sbConsoleMessage.append(System.getProperty("line.separator"));
		return sbConsoleMessage.toString();
	}
	
	private static SimpleDateFormat m_sdfTimeFormatter = null;
}
