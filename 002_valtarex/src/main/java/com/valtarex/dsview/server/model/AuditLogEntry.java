/*
 * Stores one audit or trap event and renders its stored parameters as localized text. setParams
 * packs a string array into a byte block (a count, then length-prefixed modified UTF-8 strings)
 * and shortens the longest shortenable string until the block fits in 16384 bytes; decodeParams
 * reverses that layout for the getters. The description getters choose a message pattern by event
 * type. getFormattedMessage then expands NUL-separated lists, $key$ resource codes and $#TIME...#$
 * timestamps before MessageFormat fills in the pattern. Static helpers register the built-in event
 * categories and read or rewrite the server ids in the Audit_Log table.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Query;

/*
 * The AuditLogEntry entity holds
 * audit log information
 */
@Entity 
@DiscriminatorValue("AuditLogEntry") 
public class AuditLogEntry extends AbstractAuditLogEntry 
{
	/**
	 * getLongDescription compares getType() against these two values to choose where the message
	 * pattern comes from.
	 */
	public static final int TYPE_AUDIT = 0;
	public static final int TYPE_TRAP = 1;
	
	/**
	 * Each severity is a distinct single bit (1, 2, 4 up to 32), so severities can be OR-ed into a
	 * mask; getSeverityName builds its key from the stored number, e.g. "audit.severity.16" for
	 * critical.
	 */
	public static final int SEVERITY_MONITOR = 0x01;
	public static final int SEVERITY_INFORMATION = 0x02;
	public static final int SEVERITY_OK = 0x04;
	public static final int SEVERITY_NONCRITICAL = 0x08;
	public static final int SEVERITY_CRITICAL = 0x10;
	public static final int SEVERITY_NONRECOVERABLE = 0x20;

	public static final int CATEGORY_TRAPS = 1;
	public static final int CATEGORY_SYSTEM = 2;
	public static final int CATEGORY_AUTHENTICATION = 3;
	public static final int CATEGORY_USERS = 4;
	public static final int CATEGORY_UNITS = 5;
	public static final int CATEGORY_SCHEDULER = 6;
	public static final int CATEGORY_UNIT_STATUS = 7;
	public static final int CATEGORY_ACCESS_CONTROL = 8;
	public static final int CATEGORY_SESSION = 9;
	public static final int CATEGORY_EXTERNAL = 10;
	public static final int CATEGORY_IPMI = 11;
	public static final int CATEGORY_DLS = 12;
	public static final int CATEGORY_MODEM = 13;
	public static final int CATEGORY_SSH_PASSTHROUGH = 14;
	public static final int CATEGORY_DOMAINS = 15;
	
	// exclude acknowledged event query conditions
	public static final String EXCLUDE_ACKNOWLEDGED_EVENT = " and  m_nEventState < 2";

	/**
	 * Each row pairs an internal category number with its external name;
	 * loadDSViewTypesEventCategory registers exactly these rows, which cover categories 1 to 11.
	 */
	public static final Object[][] InternalExternalMapping = {
		{ new Integer(CATEGORY_TRAPS),          "avctTraps" },
		{ new Integer(CATEGORY_SYSTEM),         "avctSystem" },
		{ new Integer(CATEGORY_AUTHENTICATION), "avctAuthentication" },
		{ new Integer(CATEGORY_USERS),          "avctUsers" },
		{ new Integer(CATEGORY_UNITS),          "avctUnits" },
		{ new Integer(CATEGORY_SCHEDULER),      "avctScheduler" },
		{ new Integer(CATEGORY_UNIT_STATUS),    "avctUnitStatus" },
		{ new Integer(CATEGORY_ACCESS_CONTROL), "avctAccessControl" },
		{ new Integer(CATEGORY_SESSION),        "avctSession" },
		{ new Integer(CATEGORY_EXTERNAL),       "avctExternal" },
		{ new Integer(CATEGORY_IPMI),           "avctIpmi" } };

	
	
	/* Constructor */
	public AuditLogEntry() {
		// Every new entry starts with the current time as its event date.
		setEventDate(new Date());
	}

	/*
	 * Get Last modified date in short medium format
	 */
	public String getLastModifiedShortMed() {
		// Uses a short date with a medium time, and formats it in the configured locale and time
		// zone rather than the JVM defaults.
		DateFormat df=DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM,DSViewI18n.getLocale());
		df.setTimeZone( DSViewI18n.getTimeZone());
		return df.format(getEventDate());
	}
	
	/*
	 * Get short description 
	 */
	public String getShortDescription() {		
		
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		
		try {
			
			// A missing pattern or message resource is caught below, and the localized
			// "event.unknown" text is returned instead.
			String szPattern = TypeUtil.getEventDisplayString(getCategory(), getEventId(), 
					getVariantId(), "short", false);
			return getFormattedMessage(szPattern, getParameterValues());
		} catch(MissingResourceException mre) {
			return rb.getString("event.unknown");
		}
	}
	
	/*
	 * Get long description 
	 */
	public String getLongDescription() {
		
		ResourceBundle rb = DSViewI18n.getResourceBundle();
				
		try {
			String szPattern = null;
			// Audit entries use the long event pattern. Traps whose trap type is not 6 use a
			// generic bundle key, e.g. trap type 2 gives "trap.v1.generic.2.long". Anything else
			// is looked up by enterprise and specific trap code.
			if(this.getType() == TYPE_AUDIT) {
				szPattern = TypeUtil.getEventDisplayString(getCategory(), getEventId(), 
						getVariantId(), "long", false);
					
			} else if(getType() == TYPE_TRAP && getTrapType() != 6) {
				String szKey = "trap.v1.generic." + getTrapType() + ".long";

				szPattern=rb.getString(szKey);
			} else {
				
				szPattern = TypeUtil.getTrapDisplayString(getCategory(), getEventId(), 
						getEnterprise(), getSpecificTrapCode());
			}
			return getFormattedMessage(szPattern, getParameterValues());
		} catch(MissingResourceException mre) {
			// Falls back to the short description, which has its own fallback for missing
			// resources.
			return getShortDescription();
		}
	
	}

	/*
	 * Get formatted message
	 */
	private String getFormattedMessage(String szPattern, String[] aszParams) {
		
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		// These keys are looked up on every call; if either is missing, a MissingResourceException
		// is thrown, which the description getters catch.
		String szListSeparator = rb.getString("list.separator");
		String szListSeparatorLast = rb.getString("list.separator.last");
		
		for(int n=0;n<aszParams.length;n++) {
			String szParam = aszParams[n];
			// The limit of -1 keeps trailing empty items, so a trailing NUL becomes an empty last
			// item that is drawn as "...". With separator S and last separator L, "a\0b\0c"
			// becomes "aSbLc" and "a\0b\0" becomes "aSb...".
			String[] aszListItems = szParam.split("\0", -1);
			szParam = "";
			for(int nListIdx=0; nListIdx<aszListItems.length; nListIdx++) {
				String szItem = aszListItems[nListIdx];
				if ( nListIdx > 0 
						&& nListIdx == aszListItems.length-1 ) {
					if ( szItem.length() == 0 ) {
						szParam+="...";
						continue;
					} else {
						szParam+=szListSeparatorLast;
					}
				} else if ( nListIdx > 0 ) {
					szParam+=szListSeparator;
				}
				// Check for special resource code '$xxx.xxx.xxx$'
				if(szItem.length() > 3 
						&& szItem.charAt(0) == '$' 
						&& szItem.charAt(1) != '#' 
						&& szItem.charAt(szItem.length()-1) == '$') {
					// The key is the text between the dollar signs, e.g. "$audit.x$" looks up
					// "audit.x". Requiring a length above 3 means at least one character sits
					// between them, and a '#' in second place is left for the TIME form.
					String szRes = DSViewI18n.getStringOrKey(rb, szItem.substring(1,szItem.length()-1));
					
					if(szItem.length() > 0) {
						szItem = szRes;
					}
				}
				// Check for special resource code '$#TIME<millis since 1970>#$'
				else if( szItem.length() > 8 
						&& szItem.substring(0,6).equalsIgnoreCase("$#TIME") 
						&& szItem.substring(szItem.length()-2).equals("#$") ) {
					try {
						// For "$#TIME1000#$" the digits "1000" lie between index 6 and two
						// characters before the end; requiring a length above 8 guarantees at
						// least one digit. Non-numeric text leaves the item unchanged.
						String szTimeValue = szItem.substring(6, szItem.length()-2);
						long lTime = Long.parseLong(szTimeValue);

						DateFormat dfDate = SimpleDateFormat.getDateInstance(DateFormat.LONG, DSViewI18n.getLocale());
						dfDate.setTimeZone( DSViewI18n.getTimeZone());
						String szFormattedDate = dfDate.format(new Date(lTime));

						DateFormat dfTime = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, DSViewI18n.getLocale());
						dfTime.setTimeZone( DSViewI18n.getTimeZone());
						String szFormattedTime = dfTime.format(new Date(lTime));

						// TODO: Make this locale sensitive
						szItem = szFormattedDate + " " + szFormattedTime;
					} catch(NumberFormatException nfe) {
					// TODO: do nothing for now.  We could return an empty string
								
					}
				}
				szParam+=szItem;
			}
			// The result is written back into the caller's array, and getParameters depends on
			// that in-place rewrite.
			aszParams[n] = szParam;
		}
		
		// Placeholders {0}, {1} and so on take the rewritten parameters by position.
		MessageFormat mf = new MessageFormat(szPattern, locale);
		return mf.format(aszParams, new StringBuffer(), null).toString();
	}	
	
	/*
	 * Gets severity name 
	 */
	public String getSeverityName() {
		
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		return rb.getString("audit.severity." + getSeverity());
	}

	/*
	 *  Get event state name
	 */
	public String getEventStateName() {
		
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		// The key is built from the stored state number, and a missing key throws
		// MissingResourceException to the caller.
		return rb.getString("audit.view.title.state." + getEventState());
	}	
	
	public String getCategoryName() {
		
		return TypeUtil.getEventCategoryDisplayString(getCategory(), false);
	}

	public String getEventIdName() {
		// Category 5 with event 12 gives "5:12".
		return getCategory() + ":" + getEventId();
	}

	/*
	 * Decode parameters
	 */
	private String[] decodeParams(byte[] abyData) throws IOException {

		// The layout mirrors setParams: a 4-byte big-endian count, then for each parameter a
		// 2-byte big-endian length followed by that many bytes of writeUTF's modified UTF-8.
		int nParamLen = ((abyData[0] & 0xff) << 24) | ((abyData[1] & 0xff) << 16) | 
			((abyData[2] & 0xff) << 8) | (abyData[3] & 0xff);
		
		int nOff = 4;
		
		String[] aszReturn = new String[nParamLen];
		
		for(int nIdx=0; nIdx < nParamLen; nIdx++) {
			int nLen = ((abyData[nOff] & 0xff) << 8 | (abyData[nOff+1] & 0xff));
			nOff += 2;
			// readUTF expects its own 2-byte prefix, so the stream starts at nOff - 2 and spans
			// nLen + 2 bytes. Example: the bytes 00 00 00 01 00 03 61 62 63 give a count of 1,
			// nLen 3, a stream over offsets 4 to 8, the string "abc", and a final nOff of 9.
			aszReturn[nIdx] = new DataInputStream(new ByteArrayInputStream(abyData, nOff - 2, nLen + 2)).readUTF();
			nOff += nLen;
		}
		
		return aszReturn;
	}
	
	
	public void setParams(String[] aszParams) {
		
		if(aszParams == null) {
			// A null array is stored as a count of zero, which is just four bytes.
			aszParams = new String[0];
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int nMaxLen = 0;
		for(;;) {
			// Reset on every pass, so only parameters of at least 7 characters can become trim
			// candidates. Because the test is >=, a later string of equal length replaces an
			// earlier one.
			nMaxLen = 7;
			int nMaxLenIdx = -1;
			boolean bForceResize = false;

			
			DataOutputStream dos = new DataOutputStream(baos);
			
			try {
				dos.writeInt(aszParams.length);
				for(int nIdx=0; nIdx<aszParams.length; nIdx++) {
					String szParam = aszParams[nIdx];
					// Null elements are encoded as the literal text "null".
					if(szParam == null) szParam = "null";
					
					// Disallow writeUTF() failure (it only supports 64k)
					if(szParam.length() > 32767) { // 65535/2
						// Make sure we are the longest string
						nMaxLen = szParam.length();
						// Mark the index of the offending string
						nMaxLenIdx = nIdx;
						// Force a resize
						bForceResize = true;
						// Break out of write out and resize the largest string
						break;
					}
					
					try {
						dos.writeUTF(szParam);
					} catch(UTFDataFormatException ue) {
						// Encoded form exceeds 64k; resize this string
						nMaxLen = szParam.length();
						nMaxLenIdx = nIdx;
						bForceResize = true;
						break;
					}
					
					// A string that starts or ends with '$' is kept intact unless it contains a
					// NUL list separator.
					if ( szParam.length() >= nMaxLen ) {
						if ( szParam.charAt(0) != '$'
								&& szParam.charAt(szParam.length()-1) != '$'
								|| szParam.indexOf(0) != -1 ) {
							// not a resource code, so it can be shortened when resizing
							nMaxLen = szParam.length();
							nMaxLenIdx = nIdx;
						}
					}
					
				}
				
				dos.flush();
				
			} catch(IOException ioe) {
				// this should never happen
			}

			// The whole block is limited to 16384 bytes. If the block is too large but no
			// parameter qualified as a candidate, the loop ends and the oversized block is stored
			// as is.
			int nOverBy = baos.size() - 16384;
			if(bForceResize || (nOverBy > 0 && nMaxLenIdx != -1)) {
				// Discards the partial output; the next pass rewrites every parameter from the
				// start. Each pass shortens one string, and the loop repeats until nothing more
				// needs trimming.
				baos.reset();
				String szParam = aszParams[nMaxLenIdx];
				// "a\0b\0c" becomes "a\0b\0", and "a\0b\0" becomes "a\0". The kept trailing NUL
				// makes getFormattedMessage show "...". A 40000-character string with no NUL
				// becomes its first 20000 characters plus "...".
				int nIdxLast = szParam.lastIndexOf(0);// assume list items are separated by \0
				if(nIdxLast == -1) {
					// no separators.  Just trim the main item
					szParam = szParam.substring(0, szParam.length() / 2) + "...";
				} else if(nIdxLast == szParam.length() - 1) {
					// last is separator, need second to last as well
					int nIdxNextToLast = szParam.lastIndexOf(0, nIdxLast - 1);
					if(nIdxNextToLast == -1) {
						// can't find the second to last.  Just trim the whole thing
						szParam = szParam.substring(0, szParam.length() / 2) + "...";
					} else {
						// trim to last separator
						szParam = szParam.substring(0, nIdxNextToLast + 1);
					}
				} else {
					// trim to last separator
					szParam = szParam.substring(0, nIdxLast + 1);
				}
				aszParams[nMaxLenIdx] = szParam;
			} else {
				break;
			}
		}
		
		byte[] abyOut = baos.toByteArray();

		super.setParams(abyOut);
	}

	
	public String[] getParameterValues() {

		String[] aszParams= new String[0];
		
		try {
			aszParams = decodeParams(getParams());

			// Remove keys
			for(int n=0; n<aszParams.length; n++) {
				// Removes everything up to the first '=': "user=bob" gives "bob", and "a=b=c"
				// gives "b=c". If decoding fails, the error is logged and an empty array is
				// returned.
				int nEqualsIdx = aszParams[n].indexOf('=');
				if(nEqualsIdx != -1) {
					aszParams[n] = aszParams[n].substring(nEqualsIdx+1);
				}
			}
		} catch(IOException ioe) {
			Trace.logError("AuditLogEntry:getParameterValues", "Database Error", ioe);
		}
		
		return aszParams;
	}

	public String[] getParameterKeys() {

		String[] aszParams= new String[0];
		
		try {
			aszParams = decodeParams(getParams());

			// Keep keys, or use the index when there is none
			for(int n=0; n<aszParams.length; n++) {
				// ["user=bob", "x"] gives ["user", "1"], because an entry without a key is named
				// by its position.
				int nEqualsIdx = aszParams[n].indexOf('=');
				if(nEqualsIdx != -1) {
					aszParams[n] = aszParams[n].substring(0,nEqualsIdx);
				} else {
					aszParams[n] = Integer.toString(n);
				}
			}
		} catch(IOException ioe) {
			Trace.logError("AuditLogEntry:getParameterValues", "Database Error", ioe);
		}
		
		return aszParams;
	}
	
	
	public String getParameters() {

		String[] aszParams= new String[0];
		
		try {
			// Unlike getParameterValues, any "key=" prefix is kept. The empty pattern makes the
			// return value meaningless, so the call is made only for its in-place rewrite of the
			// array.
			aszParams = decodeParams(getParams());
			// the values as the description reads them: $key$ codes, times and lists resolved
			getFormattedMessage("", aszParams);

		    StringBuffer sbParameters = new StringBuffer();
		    
			sbParameters.append("{ ");

			// Two parameters give "{ a, b }"; no parameters give "{  }".
			for(int n=0; n<aszParams.length; n++) {
				sbParameters.append(aszParams[n]);
				if (n != aszParams.length-1)
				{
					sbParameters.append(", ");
				}
			}
			sbParameters.append(" }");
			return sbParameters.toString();	
			
		} catch(IOException ioe) {
			Trace.logError("AuditLogEntry:getParameterValues", "Database Error", ioe);
		}
		
		return "";
	}

	public static void loadDSViewTypesEventCategory(TransactionManager tzm) throws SQLException {

		int nTypesLoaded=0;
		
		Trace.logInfo("AuditLogEntry:loadDSViewTypes",
				"Loading system defined event categories");
		
		// For each row, the TypeMapping is loaded, then a fresh TypeOwner from the injection
		// service marks it as DSView-owned and adds it through tzm. The counter counts every row
		// processed.
		for(int i=0;i<InternalExternalMapping.length;i++) {
			int        nInternal = ((Integer)(InternalExternalMapping[i][0])).intValue();
			String     szExternal = (String)(InternalExternalMapping[i][1]);
			TypeMapping typeMapping = TypeMapping.loadInternalTypeDefinition(tzm,
				TypeMapping.EVENT_CATEGORY, szExternal, nInternal);
			TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class);
			typeOwner.setOwnerType(TypeOwner.DSVIEW_OWNER_TYPE);
			typeOwner.setType(typeMapping);
			typeOwner.add(tzm);
			nTypesLoaded+=1;
		}

		Trace.logInfo("AuditLogEntry:loadDSViewTypes",
				"Loading " + nTypesLoaded + " new types");
	}
	
	public static List getDSViewServerIds(TransactionManager tzm) throws SQLException{
		List lSrvOid = new ArrayList(); 
	    Query ps=null;
		List rs=null;
	    try {
	        String szSQL;
	        szSQL = "SELECT DISTINCT DSView_server_id FROM avocentdatabase.Audit_Log";
	        ps = tzm.getEntityManager().createNativeQuery (szSQL);
			// Each row is converted with toString and then parsed, so whatever numeric type the
			// query returns ends up as a Long. An empty table gives an empty list.
			rs = ps.getResultList();
	        Iterator iterator = rs.iterator();
	        while (iterator.hasNext()) {
	            Object row = iterator.next();
	            lSrvOid.add(Long.parseLong(row.toString()));
	        }
	        return lSrvOid;
	    } finally {
	    }
	}
	
	public static void changeServerOidValue(long lOldOid, long lNewOid) {
        Query ps=null;
		try {
			// begin must precede the query. The finally block ends the transaction on both paths,
			// including after setRollbackOnly. Any exception is logged and swallowed, so callers
			// cannot tell whether the update succeeded.
			tranz.begin();	
			String 	szSQL;
			szSQL = "UPDATE avocentdatabase.Audit_Log" +
					" SET DSView_server_id = ?"+
					"WHERE  DSView_server_id = ?";							
			ps = tranz.getEntityManager().createNativeQuery(szSQL);		
			// Parameter 1 is the new id and parameter 2 the old one, matching the SET-then-WHERE
			// order of the statement.
			ps.setParameter(1, lNewOid);
			ps.setParameter(2, lOldOid);
			ps.executeUpdate();
		}  catch (Exception ex) {
			Trace.logError("BackupServerListAction:completeAction",
					"Database error", ex);
			tranz.setRollbackOnly();
			return;
		}finally {
			ps=null;
			tranz.end();
		}
	}

}
