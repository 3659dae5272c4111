package com.valtarex.dsview.server.service.importer.generic;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * Error / Exception object for the import wizard.  Stores enough information to create a human text string
 * for both UI and CSV output, without extensive effort required.
 *
 */
public class ImportError {
	
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_UNIT = 1;
	public static final int TYPE_UNITGROUP = 2;
	public static final int TYPE_USER = 3;
	public static final int TYPE_USERGROUP = 4;
	public static final int TYPE_AUTHSERVER = 5;
	public static final int TYPE_SYSTEM = 6;
	public static final int TYPE_ACCESSRIGHTS = 7;
	/**
	 * Null, so an unnamed item is detected by reference comparison in getCSV.
	 */
	public static final String NAME_UNKNOWN = null;
	
	private int m_nItemType = TYPE_UNKNOWN;
	private String m_szItemName = "";
	private String m_szExplanationKey = "";
	private Object [] m_ExplanationParams = null;
	
	private ImportError(int type, String itemName, String explanationKey, Object [] params) {
		
		m_nItemType = type;
		m_szItemName = itemName;
		m_szExplanationKey = explanationKey;
		m_ExplanationParams = params;
	}
	
	/**
	 * Produces one CSV row: item type name, quoted item name, and quoted explanation. The type
	 * column itself is not quoted, so its resource text must not contain commas or quotes.
	 */
	public String getCSV() {
		
		StringBuffer buff = new StringBuffer();
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		
		String displayType = null;

		// we have a known type, look up its display name
		if (m_nItemType > TYPE_UNKNOWN && m_nItemType <= TYPE_ACCESSRIGHTS) {
			StringBuffer keyBuff = new StringBuffer();
			keyBuff.append("importer.generic.item.type.");
			keyBuff.append(m_nItemType);
			displayType = rb.getString(keyBuff.toString());
						
		} else {
			// we do not know what type of object, use a generic one
			displayType = rb.getString("importer.generic.item.type.0");
		}
			
		// build the CSV data
		buff.append(displayType);
		buff.append(","); // column separator
		
		// see if the name has not been established
		String itemName = m_szItemName;
		// Identity check against null; an empty name is kept as an empty string, not replaced.
		if (m_szItemName == NAME_UNKNOWN) {
			itemName =  rb.getString("importer.generic.item.name.unknown");
		}
		buff.append(prepareText(itemName));
		buff.append(","); // column separator
		
		// add the explaination of the error/exception
		buff.append(prepareText(getExplanation(rb)));

		return buff.toString();
	}

	
	/**
	 * Two lines: a message with the current time in the server's locale, then the column heading
	 * line.
	 */
	public static String getCSVHeader() {
		
		StringBuffer headerBuff = new StringBuffer();
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DateFormat dfDateTime = SimpleDateFormat
				.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.DEFAULT, DSViewI18n.getLocale());
		String timeStamp = dfDateTime.format(new Date());

		// produce a standard header which indicates when the errors
		// were produced and indicates the columns
		headerBuff.append(rb.getString("importer.generic.csv.header.message"));
		headerBuff.append(' ');
		headerBuff.append(timeStamp);
		headerBuff.append('\n');
		headerBuff.append(rb.getString("importer.generic.csv.header.columns"));
		
		return headerBuff.toString();
	}
	
	
	private String prepareText(String raw) {
		
		// ensure all embedded text is properly escaped and quotes added around the data
		StringBuffer textBuffer = new StringBuffer();
		
		textBuffer.append("\"");
		// Doubling each quote follows CSV escaping, so a"b becomes "a""b". A null raw text throws
		// here.
		textBuffer.append(Pattern.compile("\"").matcher(raw).replaceAll("\"\""));
		textBuffer.append("\"");
		
		return textBuffer.toString();
	}
	
	private String getExplanation(ResourceBundle rb) {
		
		String explanation = null;
		// A missing key makes ResourceBundle throw MissingResourceException.
		String explanationValue = rb.getString(m_szExplanationKey);
		
		// see if we actualy have parameters to format
		if (m_ExplanationParams == null) {
			explanation = explanationValue;
		} else {
			// MessageFormat treats single quotes in the resource text as escapes, so literal
			// apostrophes there must be doubled.
			MessageFormat mf = new MessageFormat(explanationValue);
			explanation = mf.format(m_ExplanationParams);
		}
		
		return explanation;
	}
	
	public int getType() {
		return m_nItemType;
	}
	
	public static void addImportError(List errorList, int type, String itemName, String explanationKey, Object [] params) {
		errorList.add(new ImportError(type, itemName, explanationKey, params));
	}
	
	public static void addImportError(List errorList, int type, String itemName, String explanationKey) {
		errorList.add(new ImportError(type, itemName, explanationKey, null));
	}
}
