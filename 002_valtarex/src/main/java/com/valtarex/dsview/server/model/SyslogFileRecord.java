/*
 * Keeps the database record for one syslog file from a unit's logging session and the lookups over
 * those records. The file's name, unit, server, domain, connection and unit ids, size, type and
 * dates are stored here. updateSyslogFileRecord is the main entry: it validates input, finds rows
 * that match the text or compressed form of the name, then creates, replaces or updates one. When
 * the change comes from this server, it passes the result to SyslogFileSync. Records received from
 * another server keep that server's oid through the transient lRemoteOid, which generateOid reads
 * when the record is first saved.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.service.logger.SyslogFileSync;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("SyslogFileRecord")
public class SyslogFileRecord extends AbstractSyslogFileRecord {
	/**
	 * File type codes stored in the record; the write, update and lookup methods accept only
	 * values 0 to 4 and reject anything outside that range.
	 */
	public final static int FILE_OPEN_TYPE = 0;
	public final static int FILE_CLOSE_TYPE = 1;
	public final static int FILE_DELETED_TYPE = 2;
	public final static int FILE_BUSY_TYPE = 3; // File is being compressed	
	public final static int FILE_MISSING_TYPE = 4;

	/**
	 * Only the .txt and .zip extensions are used in this class, to build the two name forms one
	 * file can have. Every extension here is four characters, so stripping
	 * OFFLINE_NAME_EXTENSION's length also strips ".zip".
	 */
	public final static String OFFLINE_NAME_EXTENSION = ".txt";
	public final static String OFFLINE_SIGNATURE_EXTENSION = ".sig";
	public final static String OFFLINE_VIEWING_NAME_EXTENSION = ".vxt";
	public final static String OFFLINE_VIEWING_SIGNATURE_EXTENSION = ".vsi";
	public final static String OFFLINE_COMPRESSION_NAME_EXTENSION = ".zip";	
	
	/**
	 * Oid assigned by the server that created the record, or -1 when none was given; it is not
	 * persisted and is read only by generateOid.
	 */
	@Transient
	private long lRemoteOid = -1;

	private final static String TRACE_CONTEXT = "SyslogFileRecord";

	//-----------------------------------------------------------------------------------------------------
	// Construction
	//-----------------------------------------------------------------------------------------------------

	public SyslogFileRecord() {
		Trace.logInfo(TRACE_CONTEXT, "Object Created.");
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Methods overridden from the Parent class
	//-----------------------------------------------------------------------------------------------------	

	public void modify(TransactionManager transaction) throws SQLException {
		Trace.logInfo(TRACE_CONTEXT + ":modify", "Enter method.");
		super.save(transaction);
	}	

	@Override
	public void save(TransactionManager transaction) throws SQLException {
		Trace.logInfo(TRACE_CONTEXT + ":save", "Enter method.");
		super.save(transaction);
	}

	/**
	 * Direct changes to the create date and the ids below are blocked; writeSyslogFileRecord sets
	 * them through the parent with super calls, so they change only together with the rest of a
	 * record's fields.
	 */
	@Override
	public void setCreateDateTime(Date nCreateDateTime)
	{
		throw new UnsupportedOperationException("Cannot set date and time directly.");
	}

	public void setDSViewServerId(int nType)
	{
		throw new UnsupportedOperationException("Cannot set DSView Server Id directly.");
	}

	public void setDomainId(int nType)
	{
		throw new UnsupportedOperationException("Cannot set Domain Id directly.");
	}

	public void setTargetSideUnitId(int nType)
	{
		throw new UnsupportedOperationException("Cannot set Unit Id directly.");
	}

	public void setUserSideUnitId(int nType)
	{
		throw new UnsupportedOperationException("Cannot set Unit Id directly.");
	}

	/**
	 * Maps the type code to a translated label: 1, 3 and 4 have their own keys, while 0, 2 and any
	 * other value fall through to the "current" label. An exception from the first three lookups
	 * yields "Unknown"; the last lookup is outside the try.
	 */
	public String getDisplayType() {
		Trace.logInfo(TRACE_CONTEXT + ":getDisplayType", "Enter method.");
		
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		try{
		
		// Get Translated Status
		if ( this.getType() == 1 )
			return rb.getString("units.dataloggingsession.reports.filearchived");
		else if ( this.getType() == 3 )
			return rb.getString("units.dataloggingsession.reports.filearchiving");
		else if ( this.getType() == 4 )
			return rb.getString("units.dataloggingsession.reports.filenotfound");
		
		}catch(Exception e){
			Trace.logError(TRACE_CONTEXT + ":getDisplayType", "Encountered an error while retrieving status for " +  this.getFileName() + "].Exception= " + e.getMessage());
			return "Unknown";
		}   
		   
		return rb.getString("units.dataloggingsession.reports.filecurrent");
	}

	/**
	 * Converts the byte size to megabytes with three decimals, rounding away from zero. For
	 * example, 1572864 bytes gives "1.500", and a 1-byte file gives "0.001" rather than "0.000".
	 * Sizes below 1 return "0.000" without dividing.
	 */
	public String getMBSize() {
		Trace.logInfo(TRACE_CONTEXT + ":getMBSize", "Enter method.");
			
		// No need to convert if zero
		if (this.getSize()<1) {
			Trace.logInfo(TRACE_CONTEXT + ":getMBSize", "File size is zero for " + this.getFileName());
			return "0.000";
        }
        else 
			
			Trace.logInfo(TRACE_CONTEXT + ":getMBSize", "File size is " + this.getSize() + " for " + this.getFileName());
        	BigDecimal fileSize = new BigDecimal(""+this.getSize());
     		StringBuffer sb = new StringBuffer();
     		//Divide Bytes by 1048576
     		BigDecimal MB = new BigDecimal("1048576.00");
     		BigDecimal Megs = fileSize.divide(MB,3,BigDecimal.ROUND_UP);
     		return Megs.toString();

	}
	
	/**
	 * Formats with a short date and a medium time in the application's locale and time zone.
	 * Because the zone is set on the formatter, the text depends on the configured zone, not the
	 * JVM default.
	 */
	public String getLastModifiedShortMed()
	{
		Trace.logInfo(TRACE_CONTEXT + ":LastModifiedShortMed", "Enter method.");
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, DSViewI18n.getLocale());
		df.setTimeZone(DSViewI18n.getTimeZone());		
		return df.format(this.getModifiedDateTime());
	}
	
	public String getCreateDateTimeShortMed()
	{
		Trace.logInfo(TRACE_CONTEXT + ":getCreateDateTimeShortMed", "Enter method.");
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, DSViewI18n.getLocale());
		df.setTimeZone(DSViewI18n.getTimeZone());		
		return df.format(this.getCreateDateTime());
	}
	public void setRemoteOid(long lOid) {
		Trace.logInfo(TRACE_CONTEXT + ":setRemoteOid", "Enter method.");
		lRemoteOid = lOid;
	}

	/**
	 * A record that belongs to another server keeps the oid that server sent, when setRemoteOid
	 * supplied one, so both servers refer to the same file by one oid. Local records, and remote
	 * records with no remote oid (-1), get a newly generated oid.
	 */
	@Override
	protected long generateOid(TransactionManager transaction) throws SQLException {
		Trace.logInfo(TRACE_CONTEXT + ":generateOid", "Enter method.");
		DSViewServer thisDS = DSViewServer.getThisServer();
		DSViewServer ds = this.getDSViewServer();
		if(ds.equals(thisDS)) {
			return super.generateOid(transaction);
		}
		if(lRemoteOid != -1) {
			return lRemoteOid;
		}
		return super.generateOid(transaction);
	}

	//-----------------------------------------------------------------------------------------------------
	// Generated Log file Handling Methods
	//-----------------------------------------------------------------------------------------------------

	public void writeSyslogFileRecord(String szFileName, String szUnitName, String szHashCode, long nDSViewId, long nDomain, long nConnection, long nUserUnitId, long nTargetUnitId, long nSize, int nType, Date createDate, Date modifiedDate, long sysOid) throws SQLException, IOException, ExceptionInvalidArgument
	{
		Trace.logInfo(TRACE_CONTEXT + ":writeSyslogFileRecord", "Enter method.");
		try
		{
			// The argument order differs between the two overloads: this call passes the unit name
			// before the file name, matching the other overload's parameter list.
			transaction.begin();
			writeSyslogFileRecord(transaction, szUnitName, szFileName, szHashCode, nDSViewId, nDomain, nConnection, nUserUnitId, nTargetUnitId, nSize, nType, createDate, modifiedDate, sysOid);
			this.save(transaction);
			Trace.logInfo(TRACE_CONTEXT + ":writeSyslogFileRecord","Finish writing record with Oid = " + this.getOid());
		}
		catch(SQLException ex)
		{
			transaction.setRollbackOnly();
			throw ex;
		}
		finally
		{
			transaction.end();
		}
	}

	/**
	 * Validates the arguments and copies them into this object without saving. Null file or unit
	 * names, a negative size, or a type outside 0 to 4 raise ExceptionInvalidArgument before any
	 * field is set.
	 */
	public void writeSyslogFileRecord(TransactionManager tzm, String szUnitName, String szFileName, String szHashCode, long nDSViewId, long nDomain, long nConnection, long nUserUnitId, long nTargetUnitId, long nSize, int nType, Date createDate, Date modifiedDate, long nSysOid) throws SQLException, IOException, ExceptionInvalidArgument
	{
		Trace.logInfo(TRACE_CONTEXT + ":writeSyslogFileRecord", "Enter method with DB connection.  " + "fileName = " + szFileName + " szUnitName = " + szUnitName + " szHashCode = " + szHashCode + " nDSViewId = " + nDSViewId + " nDomain = " + nDomain + " nConnection = " + nConnection + " nUserUnitId = " + nUserUnitId + " nTargetUnitId = " + nTargetUnitId + " nType = " + nType + " size = " + nSize + " SysOid = " + nSysOid);

		if (szFileName == null)
		{
			Trace.logError(TRACE_CONTEXT + ":writeSyslogFileRecord", "File name is null.");
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":writeSyslogFileRecord, file name cannot be null");
		}

		if (szUnitName == null)
		{
			Trace.logError(TRACE_CONTEXT + ":writeSyslogFileRecord", "Unit name is null.");
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":writeSyslogFileRecord, unit name cannot be null");
		}

		if (nSize < 0)
		{
			Trace.logError(TRACE_CONTEXT + ":writeSyslogFileRecord", "Invalid file size. = " + nSize);
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":writeSyslogFileRecord, size invalid, size received = " + nSize);
		}

		// The remote oid is recorded only when the server id is not this server's own, so
		// generateOid reuses it for records that originate elsewhere.
		if ((nType >=0) && (nType <= 4))
		{
			if (nDSViewId != DSViewServer.getThisServer().getOid())
			{
				this.setRemoteOid(nSysOid);
			}
			// 	Set create date time
			super.setCreateDateTime(createDate);
			super.setModifiedDateTime(modifiedDate);
			super.setDSViewServerId(nDSViewId);
			super.setDomainId(nDomain);
			super.setTargetSideUnitId(nTargetUnitId);
			super.setUserSideUnitId(nUserUnitId);
			super.setConnectionId(nConnection);
			super.setSize(nSize);
			super.setType(nType);

			// Set Version date for closed files only
			if ( nType == 1 ) {
				GregorianCalendar versiondate = new GregorianCalendar();
				super.setVersion(versiondate.getTime());
			}
			
			super.setFileName(szFileName);
			super.setUnitName(szUnitName);
			super.setHashCode(szHashCode);
		}
		else
		{
			Trace.logError(TRACE_CONTEXT + ":writeSyslogFileRecord", "Invalid file type. =" + nType);
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":writeSyslogFileRecord, size invalid, type received = " + nType);
		}
	}

	/**
	 * Brings the stored record for a file in line with the given state. The date, name, id, size
	 * and type checks must all pass before the database is read. The bSendMessage flag controls
	 * whether a local change is forwarded to the other servers.
	 */
	public void updateSyslogFileRecord(String szFileName, String szUnitName, String szHashCode, long nDSViewId, long nDomain, long nConnection, long nUserUnitId, long nTargetUnitId, long nSize, int Type, Date createDate, Date modifiedDate, long sysOid, boolean bSendMessage) throws SQLException, IOException, ExceptionInvalidArgument
	{
			Trace.logInfo(TRACE_CONTEXT + ":updateSyslogFileRecord", "Enter method. Size = " + nSize + " Type = " + Type + " Send Message? " + bSendMessage);

			boolean bThisServer = false;
			boolean bGetOid = false;
			Date newDate = null;
			Date newMDate = null;
			long newsysOid = -1;
			long newSize = nSize;
			
			GregorianCalendar versiondate = new GregorianCalendar();

			// For changes made on this server, the create and modified dates are both the current
			// time. For changes received from another server, the sender's dates are kept so both
			// copies agree.
			if (nDSViewId == DSViewServer.getThisServer().getOid())
			{
				bThisServer = true;
			}
			if (bThisServer)
			{
				newDate = versiondate.getTime();
				newMDate = newDate;
			}
			else
			{
				newDate = createDate;
				newMDate = modifiedDate;
			}

			if (szFileName == null)
			{
				Trace.logError(TRACE_CONTEXT + ":updateSyslogFileRecord", "File name is null.");
				throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":updateSyslogFileRecord, file name cannot be null");
			}

			if (nDSViewId <= 0)
			{
				Trace.logError(TRACE_CONTEXT + ":updateSyslogFileRecord", "Invalid DSView Id value. = " + nDSViewId);
				throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":updateSyslogFileRecord, Invalid nDSViewId = " + nDSViewId + " nDomain=" + nDomain + " nUserUnitId=" + nUserUnitId + " nTargetUnitId=" + nTargetUnitId);
			}

			if ( (nSize < 0) || (Type < 0) || (Type > 4) ) {
				Trace.logError(TRACE_CONTEXT + ":updateSyslogFileRecord", "invalid File type or size values. Type=" + Type + " ,Size="+ nSize );
				throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":updateSyslogFileRecord, Invalid nSize = " + nSize + " Type=" + Type);
			}

			// Match the record under either its text or its compressed name
			int sizeFileName=szFileName.length();
			String szOrigFileName = "";
			String szTxtFileName = "";
			String szZipFileName = "";

			// The last four characters are removed to get the base name. For example, "unit7.txt"
			// or "unit7.zip" both give "unit7", and both forms are searched. Names shorter than
			// four characters make substring throw.
			szOrigFileName = szFileName.substring(0, sizeFileName-OFFLINE_NAME_EXTENSION.length() );

			szZipFileName = szOrigFileName + OFFLINE_COMPRESSION_NAME_EXTENSION ;
			szTxtFileName = szOrigFileName + OFFLINE_NAME_EXTENSION ;

			List syslogs = this.findAll("( m_szFileName = ? OR m_szFileName = ? ) AND m_szUnitName = ? AND m_lDSViewServerId = ? AND m_lDomainId = ? AND m_lConnectionId = ? AND m_lUserSideUnitId = ? AND m_lTargetSideUnitId = ?", new Object[]{szTxtFileName, szZipFileName, szUnitName, new Long(nDSViewId), new Long(nDomain), new Long(nConnection), new Long(nUserUnitId), new Long(nTargetUnitId)});

			// With no match, a new record is written in its own transaction, and its oid must be
			// looked up afterwards through bGetOid.
			if (syslogs.size() < 1) {
				Trace.logInfo(TRACE_CONTEXT + ":updateSyslogFileRecord", "No Records found. Create one.");
				writeSyslogFileRecord(szFileName, szUnitName, szHashCode, nDSViewId, nDomain, nConnection, nUserUnitId, nTargetUnitId, nSize, Type, newDate, newMDate, sysOid);
				bGetOid = true;
			}
			else if (syslogs.size() > 1) {
			 	Trace.logInfo(TRACE_CONTEXT + ":updateSyslogFileRecord", "More than one record found. Delete them all and create a new one.");
			 	this.deleteAll("( m_szFileName = ? OR m_szFileName = ? ) AND m_szUnitName = ? AND m_lDSViewServerId = ? AND m_lDomainId = ? AND m_lConnectionId = ? AND m_lUserSideUnitId = ? AND m_lTargetSideUnitId = ?", new Object[]{szTxtFileName, szZipFileName, szUnitName, new Long(nDSViewId), new Long(nDomain), new Long(nConnection), new Long(nUserUnitId), new Long(nTargetUnitId)});
			 	// create a new one
				writeSyslogFileRecord(szFileName, szUnitName, szHashCode, nDSViewId, nDomain, nConnection, nUserUnitId, nTargetUnitId, nSize, Type, newDate, newMDate, sysOid);
				bGetOid = true;
			}
			else
			{
			 	Trace.logInfo(TRACE_CONTEXT + ":updateSyslogFileRecord", "One record found. Update it.");
				Iterator iter = syslogs.iterator();
				SyslogFileRecord syslogrec = (SyslogFileRecord) iter.next();

				// A closed file is not reopened by an open-type update
				if ( syslogrec.getType() == 1 && Type == 0 )
					return;

				syslogrec.setSize(newSize);
				syslogrec.setType(Type);
				syslogrec.setHashCode(szHashCode);
				syslogrec.setFileName(szFileName);
				syslogrec.setModifiedDateTime(newMDate);
				
				if ( Type == 1 ) {
					syslogrec.setVersion(versiondate.getTime());
				}

				// In the update case, the stored create date and the existing oid are what get
				// forwarded, not the values passed in.
				newDate = syslogrec.getCreateDateTime();
				newsysOid = syslogrec.getOid();

				// A remote update carries the sender's oid. Whether it is used depends on
				// generateOid being reached during save, which happens only for records without an
				// oid.
				if (!bThisServer)   // Record not updated by creator
				{
					syslogrec.setRemoteOid(sysOid);
				}
				syslogrec.save();
			}
			// Only changes made on this server are forwarded to other servers, which avoids
			// sending a received update back out again.
			if (bThisServer) // Only update list if record updated by creator
			{
				if (bGetOid)
				{
					// For a new record the oid is read back by matching name, ids and the create
					// date that was just written. Any lookup failure leaves newsysOid at -1.
					newsysOid = getNewOid(szFileName, szUnitName, nDSViewId, nConnection, nUserUnitId, nTargetUnitId, newDate);
				}
				Trace.logInfo("updateSyslogFileRecord", "updateSyslogFileRecord newsysOid=" + newsysOid);
				
				if (bSendMessage){
					SyslogFileSync.updateSyslogFile(szFileName, szUnitName, szHashCode, nDSViewId, nDomain, nConnection, nUserUnitId, nTargetUnitId, newSize, Type, newDate, newMDate, newsysOid);
				}
			}

	}

	/**
	 * Finds one record by name, unit, server, connection, unit ids and exact create date, and
	 * returns its oid. If the lookup throws, or finds nothing (the following getOid then fails on
	 * null), the exception is logged and -1 is returned.
	 */
	public long getNewOid(String szFileName, String szUnitName, long nDSViewId, long nConnection, long nUserUnitId, long nTargetUnitId, Date createDate)
	{
		Trace.logInfo(TRACE_CONTEXT + ":getNewOid", "Enter method.");
		long newOid = -1;
		try
		{
			SyslogFileRecord  syslog = this.find("m_szFileName = ? AND m_szUnitName = ? AND m_lDSViewServerId = ? AND m_lConnectionId = ? AND m_lUserSideUnitId = ? AND m_lTargetSideUnitId = ? AND m_lCreateDateTime = ?", new Object[] {szFileName, szUnitName, new Long(nDSViewId), new Long(nConnection), new Long(nUserUnitId), new Long(nTargetUnitId), createDate });
			newOid = syslog.getOid();  // overwrite oid
		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT + ":getNewOid", "Exception=" + ex.getMessage());
		}

		Trace.logInfo(TRACE_CONTEXT + ":getNewOid", "Return new Oid=" + newOid);
		return newOid;
	}

	/**
	 * Deletes every record handled by this entity through the parent's deleteAll, with no filter.
	 */
	public void clearSyslogFileRecords() throws SQLException
	{
		Trace.logInfo(TRACE_CONTEXT + ":clearSyslogFileRecords", "Enter method.");
		this.deleteAll();
	}

	/**
	 * Removes all records for the given server id inside the inherited transaction. Failures are
	 * logged and marked for rollback but not rethrown, so callers cannot tell whether the delete
	 * took effect.
	 */
	public void deleteDSViewServer(long sysOid)
	{
		Trace.logInfo(TRACE_CONTEXT + ":deleteDSViewServer", "Enter method.");
		try
		{
			transaction.begin();
			this.deleteAllByDSViewServerId(transaction, sysOid);
			this.save(transaction);
		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT + ":deleteDSViewServer", "Exception=" + ex.getMessage());
			transaction.setRollbackOnly();
		}
		finally
		{
			transaction.end();
		}
	}

	/**
	 * Returns the name of the first record matching the unit, server, connection, unit ids, domain
	 * and type, or null when none match. Which record is first when several match depends on
	 * findAll's ordering.
	 */
	public String getFileName(String szUnitName, long nDSViewId, long nConnection, long nUserUnitId, long nTargetUnitId, long nDomainID, int Type) throws SQLException, IOException, ExceptionInvalidArgument
	{
		Trace.logInfo(TRACE_CONTEXT + ":getFileName", "Enter method. Unit Name = " + szUnitName + " ,DSView Id = " + nDSViewId + " ,Connection Id = " + nConnection + " ,User Unit Id = " + nUserUnitId + " ,Target Unit Id = " + nTargetUnitId + " ,Unit domain Id = " + nDomainID + " ,Type = " + Type);

		if (nDSViewId <= 0)
		{
			Trace.logError(TRACE_CONTEXT + ":getFileName", "Invalid DSView id =" + nDSViewId);
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":getFileName. Invalid nDSViewId = " + nDSViewId + " nConnection=" + nConnection + " nUserUnitId=" + nUserUnitId + " nTargetUnitId=" + nTargetUnitId);
		}

		if ((Type < 0) || (Type > 4))
		{
			Trace.logError(TRACE_CONTEXT + ":getFileName", "invalid Type =" + Type);
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":getFileName, Invalid Type=" + Type);
		}

		List syslogs = this.findAll("m_szUnitName = ? AND m_lDSViewServerId = ? AND m_lConnectionId = ? AND m_lUserSideUnitId = ? AND m_lTargetSideUnitId = ? AND m_lDomainId = ? AND m_nType = ?",
			new Object[]{szUnitName, new Long(nDSViewId), new Long(nConnection), new Long(nUserUnitId), new Long(nTargetUnitId), new Long(nDomainID), new Integer(Type)});
		if (syslogs.size() < 1)
		{
			Trace.logError(TRACE_CONTEXT + ":getFileName", "File not found.");
			return null;
		}
		else
		{
			Iterator iter = syslogs.iterator();
			SyslogFileRecord syslogrec = (SyslogFileRecord) iter.next();
			Trace.logInfo(TRACE_CONTEXT + ":getFileName", "File found. Name=" + syslogrec.getFileName());
			return syslogrec.getFileName();
		}
	}

	/**
	 * Looks up the exact file name for the given unit and connection. A missing record returns 0,
	 * which callers cannot tell apart from an empty file.
	 */
	public long getFileSize(String szFileName, String szUnitName, long nDSViewId, long nConnection, long nUserUnitId, long nTargetUnitId) throws SQLException, IOException, ExceptionInvalidArgument
	{
		Trace.logInfo(TRACE_CONTEXT + ":getFileSize", "Enter method. File Name = " + szFileName + " ,Unit Name = " + szUnitName + " ,DSView Id = " + nDSViewId + " ,Connection Id = " + nConnection + " ,User Unit Id = " + nUserUnitId + " ,Target Unit Id = " + nTargetUnitId);

		if (nDSViewId <= 0)
		{
			Trace.logError(TRACE_CONTEXT + ":getFileSize", "Invalid DSView id =" + nDSViewId);
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":getFileSize, Invalid nDSViewId = " + nDSViewId + " nConnection=" + nConnection + " nUserUnitId=" + nUserUnitId + " nTargetUnitId=" + nTargetUnitId);
		}

		SyslogFileRecord sysrec = this.find("m_szFileName = ? AND m_szUnitName = ? AND m_lDSViewServerId = ? AND m_lConnectionId = ? AND m_lUserSideUnitId = ? AND m_lTargetSideUnitId = ?",
			new Object[]{szFileName, szUnitName, new Long(nDSViewId), new Long(nConnection), new Long(nUserUnitId), new Long(nTargetUnitId)});
		if (sysrec == null)
		{
			Trace.logError(TRACE_CONTEXT + ":getFileSize", "Record not found.");
			return 0;
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT + ":getFileSize", "Record found. Size=" + sysrec.getSize());
			return sysrec.getSize();
		}
	}

	/**
	 * Matches either the .txt or the .zip form of the name, filtered only by server id. The name
	 * is stripped before the server id is checked, so a short or null name fails before the id
	 * validation runs.
	 */
	public long getFileSize(String szFileName, long nDSViewId) throws SQLException, IOException, ExceptionInvalidArgument
	{
		Trace.logInfo(TRACE_CONTEXT + ":getFileSize - DSView Id", "Enter method. szFileName = " + szFileName + " ,DSView Id = " + nDSViewId);

		int sizeFileName=szFileName.length();
		String szOrigFileName = "";
		String szTxtFileName = "";
		String szZipFileName = "";

		szOrigFileName = szFileName.substring(0, sizeFileName-OFFLINE_NAME_EXTENSION.length() );

		szZipFileName = szOrigFileName + OFFLINE_COMPRESSION_NAME_EXTENSION ;
		szTxtFileName = szOrigFileName + OFFLINE_NAME_EXTENSION ;

		if (nDSViewId <= 0)
		{
			Trace.logError(TRACE_CONTEXT + ":getFileSize - DSView Id", "Invalid DSView id value = " + nDSViewId);
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":getFileSize - DSView Id, Invalid nDSViewId = " + nDSViewId);
		}

		SyslogFileRecord sysrec = this.find("( m_szFileName = ? OR m_szFileName = ? ) AND m_lDSViewServerId = ?", new Object[]{szZipFileName, szTxtFileName, new Long(nDSViewId)});
		if (sysrec == null)
		{
			Trace.logError(TRACE_CONTEXT + ":getFileSize - DSView Id", "Record not found.");
			return 0;
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT + ":getFileSize - DSView Id", "Record found. Size=" + sysrec.getSize());
			return sysrec.getSize();
		}
	}

	/**
	 * Uses the same two-name match as the server-only getFileSize. It returns the user-side unit
	 * when the target-side id is negative, otherwise the target-side unit, and null when no record
	 * matches.
	 */
	public Unit getUnit(String szFileName, long nDSViewId) throws SQLException, IOException, ExceptionInvalidArgument
	{
		Trace.logInfo(TRACE_CONTEXT + ":getUnit", "Enter method. szFileName = " + szFileName + " ,DSView Id = " + nDSViewId);

		int sizeFileName=szFileName.length();
		String szOrigFileName = "";
		String szTxtFileName = "";
		String szZipFileName = "";

		szOrigFileName = szFileName.substring(0, sizeFileName-OFFLINE_NAME_EXTENSION.length() );

		szZipFileName = szOrigFileName + OFFLINE_COMPRESSION_NAME_EXTENSION ;
		szTxtFileName = szOrigFileName + OFFLINE_NAME_EXTENSION ;

		if (nDSViewId <= 0)
		{
			Trace.logError(TRACE_CONTEXT + ":getUnit", "Invalid DSView id value = " + nDSViewId);
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":getUnit, Invalid nDSViewId = " + nDSViewId);
		}

		SyslogFileRecord sysrec = this.find("( m_szFileName = ? OR m_szFileName = ? ) AND m_lDSViewServerId = ?", new Object[]{szZipFileName, szTxtFileName, new Long(nDSViewId)});
		if (sysrec == null)
		{
			Trace.logError(TRACE_CONTEXT + ":getUnit", "Record not found.");
			return null;
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT + ":getUnit", "Record found.");

			//return either the user unit or the target unit
			if (sysrec.getTargetSideUnitId() < 0)
			{
				return sysrec.getUserSideUnit();
			}
			else
			{
				return sysrec.getTargetSideUnit();
			}
		}
	}

	/**
	 * Returns the oid of the record with this exact file name and ids, or -1 when none exists, the
	 * same marker lRemoteOid uses for "no oid".
	 */
	public long getFileOid(String szFileName, String szUnitName, long nDSViewId, long nConnection, long nUserUnitId, long nTargetUnitId) throws SQLException, IOException, ExceptionInvalidArgument
	{
		Trace.logInfo(TRACE_CONTEXT + ":getFileOid", "Enter method. File Name = " + szFileName + " ,Unit Name = " + szUnitName + " ,DSView Id = " + nDSViewId + " ,Connection Id = " + nConnection + " ,User Unit Id = " + nUserUnitId + " ,Target Unit Id = " + nTargetUnitId);

		if (nDSViewId <= 0)
		{
			Trace.logError(TRACE_CONTEXT + ":getFileOid", "Invalid DSView id value = " + nDSViewId);
			throw new ExceptionInvalidArgument(TRACE_CONTEXT + ":getFileOid, Invalid nDSViewId = " + nDSViewId);
		}

		SyslogFileRecord sysrec = this.find("m_szFileName = ? AND m_szUnitName = ? AND m_lDSViewServerId = ? AND m_lConnectionId = ? AND m_lUserSideUnitId = ? AND m_lTargetSideUnitId = ?",
			new Object[]{szFileName, szUnitName, new Long(nDSViewId), new Long(nConnection), new Long(nUserUnitId), new Long(nTargetUnitId)});
		if (sysrec == null)
		{
			Trace.logError(TRACE_CONTEXT + ":getFileOid", "Record not found.");
			return -1;
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT + ":getFileOid", "Record found. Oid=" + sysrec.getOid());
			return sysrec.getOid();
		}
	}
}
