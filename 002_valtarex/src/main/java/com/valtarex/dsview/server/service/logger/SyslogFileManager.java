/*
 * Runs a low-priority background loop that, once a minute by default, rotates this server's open
 * syslog files into zip archives on a daily, weekly or monthly schedule, marks the oldest archives
 * of each unit for deletion once a unit exceeds the configured number of versions, and launches a
 * delayed task that reconciles offline files. Directory, credentials, version count and schedule
 * arrive through updateEvent and are read by the loop, by the sync task and by the synchronized
 * file-access methods. Archiving runs in updateCatalog threads that first mark catalog records and
 * then zip each file, save the record and push the change to peer servers through SyslogFileSync.
 * Registered listeners receive a TargetEvent for each file being archived.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.file.SyslogFileHelper;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SyslogFileManager implements Runnable,InterfaceSysLogFileMgr{

	private static final String TRACE_CONTEXT = "SyslogFileManager";
	private Thread m_thread = null;
	/**
	 * Pause between loop passes in milliseconds, 60000 (one minute) unless the system property
	 * overrides it; Long.parseLong throws on a non-numeric property, which fails class
	 * initialization.
	 */
	private static final long SYSLOG_FILE_MESSAGE_SLEEP = Long.parseLong(System.getProperty("SYSLOG_FILE_MESSAGE_SLEEP", Long.toString(60000)));
	
	// schedule file synchronization every 5mins
	private static final long SYSLOG_FILE_SYNC_SLEEP = Long.parseLong(System.getProperty("SYSLOG_FILE_SYNC_SLEEP", Long.toString(5 * 60 * 1000)));
	
    private ThreadPool m_threadpoolStatusPollers = null;
    
	private Long m_lQuietTime = new Long(0);
	
	/**
	 * Storage directory and its credentials; empty until the first updateEvent, which also appends
	 * a trailing separator to the directory.
	 */
	private String szSyslogDirectory = "";
	private String szSyslogDirectoryUsername = "";
	private String szSyslogDirectoryPassword = "";
	/**
	 * Highest number of archives per unit name that archiveVersions keeps before marking the
	 * oldest ones.
	 */
	private int nVersions = 5;
	/**
	 * Set from the "maxFilesize" key of updateEvent.
	 */
	private int nSize = 5;
	public static final int DAILY_SCHEDULE = 0;
	public static final int WEEKLY_SCHEDULE = 1;
	public static final int MONTHLY_SCHEDULE = 2;
	/**
	 * Expected to hold one of the three schedule constants; updateEvent stores any integer it is
	 * given, and a value outside 0 to 2 matches no branch in archiveSchedule, so nothing rotates.
	 */
	private int nSchedule = SyslogFileManager.DAILY_SCHEDULE;
	/**
	 * Synchronized set, so adding the same listener twice keeps one entry; the fire methods skip
	 * any entry that is not an InterfaceSysLogFileMgrEventL.
	 */
	private Set m_listeners = Collections.synchronizedSet(new HashSet());
	/**
	 * True only while verifySyslogFileSign or getFileInputStream is reading a file; the sync task
	 * passes the current value to syncOfflineFiles.
	 */
	private boolean bVerifyReadActive = false;
	
	/**
	 * Set by the run loop before it starts a sync thread and cleared by that thread when it
	 * finishes, so the loop starts another sync only after the previous one has ended.
	 */
	private boolean bFileSyncTaskRunning = false;
	
	/**
	 * Time of the previous archiveSchedule pass; starting it at construction means a manager
	 * created after midnight does not rotate on its first pass that day.
	 */
	private long m_lLastScheduleCheck = System.currentTimeMillis();
		
	/**
	 * Registering with SyslogFileSync happens here, but no background work begins until start() is
	 * called.
	 */
	public SyslogFileManager() {
		Trace.logInfo(TRACE_CONTEXT, "Object Created.");
		SyslogFileSync.addListener(this);
	}
	
	/**
     * Starts a new thread to manage the Syslog File Manager.
     */

	public synchronized void start() {
		Trace.logInfo(TRACE_CONTEXT + ":start", "Start Thread.");
        // Each call creates a new thread; because run() claims m_thread for itself, a second
        // start() makes the first thread's loop condition fail on its next check, so only the
        // newest thread keeps looping.
        m_thread = new Thread(this, "Syslog File Archive Service");
        m_thread.setPriority(Thread.MIN_PRIORITY);
        m_thread.setDaemon(true);
        m_thread.start();
    }
	
	public void run() {
		Trace.logInfo(TRACE_CONTEXT + ":run", "Run Thread.");
		
		// The loop runs only while m_thread still refers to this thread; stop() sets it to null,
		// which ends the loop after the current pass and sleep.
		m_thread = Thread.currentThread();
		 while (m_thread == Thread.currentThread()) {			
			 try{
				 // Until the server object exists the pass does nothing but sleep, since every
				 // query below needs its Oid.
				 if(DSViewServer.getThisServer() != null)
				 {
					 // archiveSchedule hands its work to a separate updateCatalog thread, so files
					 // it archives may only be counted by archiveVersions on a later pass.
					 archiveSchedule();
					 archiveVersions();
					 Trace.logInfo(TRACE_CONTEXT + ":run", "File Sync Task running? " + bFileSyncTaskRunning);
					 // A sync thread is started only when none is pending; with the default values
					 // a new sync runs roughly every five to six minutes.
					 if(!bFileSyncTaskRunning)
					 {
						 // mark the sync task as running; the task clears the flag when done
						 bFileSyncTaskRunning = true;
						 FileSyncTask();
					 }
					 
				 }
				 
			 }catch(Exception sle){
				 // A failure in either step ends this pass, including the sync launch when
				 // archiveSchedule throws, and the loop resumes after the usual sleep.
				 Trace.logError(TRACE_CONTEXT + ":run","Exception when checking schedule and versions: " + sle.getMessage());
			 }
			 
			 try {
				Thread.sleep(SYSLOG_FILE_MESSAGE_SLEEP);
			} catch (InterruptedException ie) {
				Trace.logError(TRACE_CONTEXT + ":run", "Interrupted Exception:" + ie.getMessage());
				// stop() nulls m_thread and re-interrupts this thread; either way the loop
				// condition is now false and the thread ends.
				stop();
			}
		 }
	}
	
	/**
	 * Starts a one-shot thread that waits SYSLOG_FILE_SYNC_SLEEP, then syncs offline files, clears
	 * offline files and refreshes file sizes, in that order. The directory, credentials and verify
	 * flag are read when those calls run, not when the task is created, so a configuration change
	 * made during the wait is used.
	 */
	private void FileSyncTask()
	{
		Trace.logInfo(TRACE_CONTEXT + ":FileSyncTask", "Enter method.");
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				Trace.logInfo(TRACE_CONTEXT + ":FileSyncTask", "Run Thread.");
				try
				{
					try
					{
						Trace.logInfo(TRACE_CONTEXT + ":FileSyncTask", "Sleep for " + SYSLOG_FILE_SYNC_SLEEP + "msec.");
						
						Thread.sleep(SYSLOG_FILE_SYNC_SLEEP);
						
				    } 
					catch(InterruptedException ie)
					{
						// An interrupt only cuts the wait short; the three sync steps still run.
						Trace.logError(TRACE_CONTEXT + ":FileSyncTask", "Interruption of Archive Thread: " + ie.getMessage());
					}
					
					Trace.logInfo(TRACE_CONTEXT + ":FileSyncTask", "Checking for missing files.");
					// bVerifyReadActive is read at this moment, so a verification or stream read
					// in progress is visible to the sync.
					SyslogFileHelper.syncOfflineFiles(szSyslogDirectory,szSyslogDirectoryUsername,szSyslogDirectoryPassword,bVerifyReadActive);
					SyslogFileHelper.clearOfflineFiles(szSyslogDirectory,szSyslogDirectoryUsername,szSyslogDirectoryPassword);
					SyslogFileHelper.refreshFileSize(szSyslogDirectory,szSyslogDirectoryUsername,szSyslogDirectoryPassword);
					
				}catch(Exception sle){
					 Trace.logError(TRACE_CONTEXT + ":FileSyncTask", "Exception: " + sle.getMessage());
				}
				
				// Reached after both normal completion and a caught exception, letting the run
				// loop start the next sync.
				bFileSyncTaskRunning = false;
				
			}
		});
		
		thread.start();
	}
	
	public void addEventListener(InterfaceSysLogFileMgrEventL l)
	{
		// l.toString() runs before the add, so a null listener throws NullPointerException and is
		// never stored.
		Trace.logInfo(TRACE_CONTEXT + ":addEventListener", "Enter Method. Listener=" + l.toString());
		m_listeners.add(l);
    }
  
    public void removeEventListener(InterfaceSysLogFileMgrEventL l)
    {
    	Trace.logInfo(TRACE_CONTEXT + ":removeEventListener", "Enter Method. Listener=" + l.toString());
    	// Removal uses the set's equality, so a listener that was never added is ignored apart
    	// from the trace.
    	m_listeners.remove(l);
    }
	
	 /** 
     * Fire an archive event to all the registered listeners.
     */

    private void firearchiveEvent(long Oid)
    {
    	// Builds one TargetEvent from the catalog: type "DLA" with pid -1 by default, or "DLS"
    	// with the connection's user port when the record has a connection id of 0 or more. The IP
    	// comes from the user-side unit. For example, a record with connection id -1 gives ("DLA",
    	// ip, -1). A missing record, connection or unit, or a failed lookup, returns without
    	// notifying anyone.
    	Trace.logInfo(TRACE_CONTEXT + ":firearchiveEvent", "Enter method. Oid=" + Oid);
    	String szType = "DLA";
    	String szIp = null;
    	int nPid = -1;
    	
    	try {
    		SyslogFileRecord syslogrec  = SyslogFileRecord.find(Oid);    		
    		// find may return null or a record with a negative Oid; both are treated as not found.
    		if(syslogrec == null || syslogrec.getOid() < 0)
    		{
    			Trace.logError(TRACE_CONTEXT + ":firearchiveEvent", "There is not record in catalog with Oid=" + Oid);
    			return;
    		}else{
    			// check if connection id is populated, indicating port was logged into.
    			if(syslogrec.getConnectionId() > -1)
    			{
    				szType = "DLS";
    				UnitConnection  unitConn = UnitConnection.find(syslogrec.getConnectionId());
    				if(unitConn == null)
    				{
    					Trace.logError(TRACE_CONTEXT + ":firearchiveEvent", "Unit Connection with Oid = " + syslogrec.getConnectionId() + " was not found.");
    					return;
    				}
    				nPid = unitConn.getUserPort();
    			}
    		}
    		
    		Unit unt = Unit.find(syslogrec.getUserSideUnitId());
    		if(unt == null)
    		{
    			Trace.logError(TRACE_CONTEXT + ":firearchiveEvent", "Unit with Oid = " + syslogrec.getUserSideUnitId() + " was not found.");
				return;
    		}
    		
    		szIp = unt.getIpAddress();
    		try
			{
    			// InetAddress.getByName returns a literal IP unchanged and resolves a host name
    			// through the resolver, so listeners receive a numeric address.
    			InetAddress ia = InetAddress.getByName(szIp);
    			szIp = ia.getHostAddress();
			}catch(Exception ex){
				Trace.logError(TRACE_CONTEXT + ":firearchiveEvent", "Exception resolving host name= " + ex.getMessage());
				// An unresolvable address drops the event rather than sending the unresolved name.
				return;
			}
    		
    		
    	} catch (Exception ex) {
    		Trace.logError(TRACE_CONTEXT + ":firearchiveEvent", "Exception getting syslog record = " + ex.getMessage());
			return;
    	}
     
    	TargetEvent teo = new TargetEvent(szType,szIp,nPid);
    	Trace.logInfo(TRACE_CONTEXT + ":firearchiveEvent", "Target event created with Type=" + szType + " Ip Address=" + szIp + " Pid=" + nPid);
    	    	
    	// A SysLogException from one listener ends the loop, so the listeners after it do not
    	// receive this event.
    	Iterator it = m_listeners.iterator();
    	try{
	        while (it.hasNext()) {
	            Object each = it.next(); 
	            if (each instanceof InterfaceSysLogFileMgrEventL) {
	            	((InterfaceSysLogFileMgrEventL) each).archiveEvent(teo);
	            }
	        }
    	}catch (SysLogException sle) {
    		Trace.logError(TRACE_CONTEXT + ":firearchiveEvent", "Syslog Exception",sle);
        } 
    }
    
    private void firesynchEvent()
    {
    	Trace.logInfo(TRACE_CONTEXT + ":firesynchEvent", "Enter method.");
    	// Calls synchEvent on every listener in the set's iteration order; an exception from a
    	// listener propagates to the caller.
    	Iterator it = m_listeners.iterator();
        while (it.hasNext()) {
            Object each = it.next(); 
            if (each instanceof InterfaceSysLogFileMgrEventL) {
            	((InterfaceSysLogFileMgrEventL) each).synchEvent();
            }
        }
    }
    
    public void errorEvent(SysLogException slException)
    {
	    // Only traces the call; no state changes.
	    Trace.logInfo(TRACE_CONTEXT + ":errorEvent", "Enter method.");
    	
    }
    
    public void statusEvent(int nStatus,java.util.Map mInfo)
    {
    	// Only traces the call; the status and map are ignored.
    	Trace.logInfo(TRACE_CONTEXT + ":statusEvent", "Enter method.");
    	
    }
    
    public void updateEvent(java.util.Map mapCtx) throws SysLogException
    {
    	// Only keys present in the map change configuration. The numeric keys are parsed with
    	// Integer.valueOf, so a non-numeric value throws NumberFormatException after the earlier
    	// keys have already been applied. When the location changes, the open files in the old
    	// location are archived using the old directory and credentials.
    	Trace.logInfo(TRACE_CONTEXT + ":updateEvent", "Enter method.");
    	//If the location was changed, the old location has at least one char and it differs from the
    	//default syslog file directory, the opened files in the old location need to be zipped
		String szOldSyslogDirectory = szSyslogDirectory;
		// Old credentials are kept so the archive thread can reach the previous location after the
		// fields are overwritten.
		String szOldSyslogDirectoryUsername = szSyslogDirectoryUsername;
		String szOldSyslogDirectoryPassword = szSyslogDirectoryPassword;
		boolean bZipOldLocation = false;

		if (mapCtx.containsKey("location")) 
		{
			szSyslogDirectory = mapCtx.get("location").toString();
			// The stored directory carries a trailing separator added at the end of the previous
			// call, so the second test treats the same path without it as unchanged: old
			// "/data/syslog/" and new "/data/syslog" give false and nothing is zipped.
			bZipOldLocation = !szSyslogDirectory.equals(szOldSyslogDirectory) && !(szSyslogDirectory + File.separator).equals(szOldSyslogDirectory);

		}
		if (mapCtx.containsKey("username")) 
		{
			szSyslogDirectoryUsername = mapCtx.get("username").toString();

		}
		if (mapCtx.containsKey("password")) 
		{
			szSyslogDirectoryPassword = mapCtx.get("password").toString();

		}
		if (mapCtx.containsKey("versions")) 
		{
			nVersions = Integer.valueOf(mapCtx.get("versions").toString()).intValue();

		}
		if (mapCtx.containsKey("maxFilesize")) 
		{
			nSize = Integer.valueOf(mapCtx.get("maxFilesize").toString()).intValue();

		}
		if (mapCtx.containsKey("rotation")) 
		{
			nSchedule = Integer.valueOf(mapCtx.get("rotation").toString()).intValue();

		}
		
		// Zipping needs this server's Oid for the query below, so it is skipped while no server
		// object exists.
		if(bZipOldLocation && DSViewServer.getThisServer()!=null)
		{
			// An empty old location or the helper's default directory is never zipped.
			if(szOldSyslogDirectory.length()>0 && szOldSyslogDirectory!=null)
			{
				if(!szOldSyslogDirectory.equals(SyslogFileHelper.getSyslogFileDirectory()))
				{
					Trace.logInfo(TRACE_CONTEXT + ":updateEvent", "Location was changed from " + szOldSyslogDirectory + " to " + szSyslogDirectory);

					List syslogOpen = null;
					try{
						// Type 0 records of this server, the same set archiveSchedule rotates.
						syslogOpen = SyslogFileRecord.findAll("m_nType = ? AND m_lDSViewServerId = ?", new Object[]{new Integer(0),new Long(DSViewServer.getThisServer().getOid())});
						
					}catch(Exception ex){
						Trace.logError(TRACE_CONTEXT + ":updateEvent", "Exception when getting current files=" + ex.getMessage());
					}

					if(syslogOpen.size()>0)
					{
						List oidsList = new ArrayList();
						Iterator iter = syslogOpen.iterator();
						while(iter.hasNext())
						{
							SyslogFileRecord syslogrec = (SyslogFileRecord)iter.next();
							oidsList.add(Long.toString(syslogrec.getOid()));
						}
												
						// create thread to do the work
						Trace.logInfo(TRACE_CONTEXT + ":updateEvent", "Update catalog to archive files in old location: " + szOldSyslogDirectory);

						// The constructor starts the thread itself; passing the old directory and
						// credentials makes the files be zipped where they were written.
						new updateCatalog(oidsList, 1, szOldSyslogDirectory, szOldSyslogDirectoryUsername, szOldSyslogDirectoryPassword);
					}
				}
			}
		}
		
		// add seperator
		if (!szSyslogDirectory.endsWith("/") && !szSyslogDirectory.endsWith(File.separator))
			szSyslogDirectory = szSyslogDirectory + File.separator;
		
    	// The password is masked in the trace.
    	Trace.logInfo(TRACE_CONTEXT + ":updateEvent", "New Syslog configuration. dir: " + szSyslogDirectory + " user: " + szSyslogDirectoryUsername + " password: ******** version: " + nVersions + " size: " + nSize + " schedule: " + nSchedule);

    }
    
    /**
     *  Based on the schedule retrieve all the opened files of this server created before today
     *	and start an updateCatalog thread to archive them.
     * @throws SysLogException
     */
    private void archiveSchedule() throws SysLogException
    {
    	// Runs on every loop pass but acts only on the first pass of a new day, and then only if
    	// the schedule matches: monthly on day 1, weekly on the locale's first day of the week,
    	// daily every day. It then collects this server's type 0 records created before the cutoff
    	// time and passes their Oids to an updateCatalog thread with type 1.
    	Trace.logInfo(TRACE_CONTEXT + ":archiveSchedule", "Enter Method.");
    	try
    	{
    		GregorianCalendar currentdate = new GregorianCalendar();
    		// Seconds and milliseconds are cleared so the cutoff passed to the query is not tied
    		// to the exact second of the pass.
    		currentdate.clear(GregorianCalendar.SECOND);
    		currentdate.clear(GregorianCalendar.MILLISECOND);
    		
    		// The first day of the week depends on the default locale, for example Calendar.SUNDAY
    		// in the US locale, so weekly rotation moves with it.
    		int nFirstDOW =  currentdate.getFirstDayOfWeek();
    		int nCurrentDOW = currentdate.get(GregorianCalendar.DAY_OF_WEEK);
    		int nCurrentDay = currentdate.get(GregorianCalendar.DAY_OF_MONTH);
    		int nCurrentHour = currentdate.get(GregorianCalendar.HOUR_OF_DAY);
    		int nCurrentMin = currentdate.get(GregorianCalendar.MINUTE);
    		// Built from year, month and day only, so it is 00:00:00.000 local time of the current
    		// day.
    		GregorianCalendar midnight = new GregorianCalendar(currentdate.get(GregorianCalendar.YEAR), currentdate.get(GregorianCalendar.MONTH), nCurrentDay);
    		// Example: last check at 23:59:30 and now 00:00:30 the next day makes the last check
    		// earlier than midnight, so bNewDay is true; on the next pass at 00:01:30 the last
    		// check is 00:00:30, so it is false.
    		boolean bNewDay = m_lLastScheduleCheck < midnight.getTimeInMillis();
    		// Updated before the schedule test, so a day whose schedule does not match still
    		// consumes its new-day flag; a weekly rotation fires only if a pass runs on the first
    		// day of the week.
    		m_lLastScheduleCheck = System.currentTimeMillis();
    		currentdate.clear(GregorianCalendar.HOUR_OF_DAY);
         
    		Trace.logInfo(TRACE_CONTEXT + ":archiveSchedule", "Time values - First Day of the Week=" + nFirstDOW + " ,Current Day of the Week=" + nCurrentDOW + " ,Current Day=" + nCurrentDay + " ,Current Hour=" + nCurrentHour + " ,Current Minutes=" + nCurrentMin);

    		// Monthly rotation fires on day 1, weekly on the locale's first day of the week and
    		// daily on every day, each only on the first pass after 00:00.
    		if((nSchedule == SyslogFileManager.MONTHLY_SCHEDULE && nCurrentDay == 1 && bNewDay) || 
    		   (nSchedule == SyslogFileManager.WEEKLY_SCHEDULE && nFirstDOW == nCurrentDOW  && bNewDay )||
    		   (nSchedule == SyslogFileManager.DAILY_SCHEDULE && bNewDay) )
    		{
    			
    			Trace.logInfo(TRACE_CONTEXT + ":archiveSchedule", "Find all the files with dates prior to today that need to be archived.");
    			    		
       			// currentdate, with hour, seconds and milliseconds cleared, is the cutoff; only
       			// records of this server in type 0 qualify.
       			List syslogDate = SyslogFileRecord.findAll("m_lCreateDateTime < ? AND m_nType = ? AND m_lDSViewServerId = ?", new Object[]{currentdate.getTime(), new Integer(0), new Long(DSViewServer.getThisServer().getOid())});
    			
    			if(syslogDate.size()>0)
    			{
        			List oidsList = new ArrayList();
        			Iterator iter = syslogDate.iterator();
        			while(iter.hasNext())
        			{
        				SyslogFileRecord syslogrec = (SyslogFileRecord)iter.next();
        				// Oids travel as strings; updateCatalog parses each back with
        				// Long.valueOf.
        				oidsList.add(Long.toString(syslogrec.getOid()));
        				Trace.logInfo(TRACE_CONTEXT + ":archiveSchedule", "File to be archived: " + syslogrec.getFileName() );
        			}

        			// create thread to do the work
            		 new updateCatalog(oidsList, 1,szSyslogDirectory, szSyslogDirectoryUsername, szSyslogDirectoryPassword);

    			}
    			
    		}
    	}catch(SQLException sqle){
			 Trace.logError(TRACE_CONTEXT + ":archiveSchedule", "SQL Exception=" + sqle.getMessage());
			 // Only SQL errors are wrapped, with code 1000; other exceptions reach run()'s catch
			 // unchanged.
			 throw new SysLogException("SQLException in archiveSchedule:"+sqle.getMessage(),1000);
    	}
    }

    /**
     * Retrieve the unit names of all the archived files of this server and, for each unit whose number
	 * of archives exceeds the configured number of versions, mark the oldest archives to be deleted.
     * @throws SysLogException
     */
    private void archiveVersions() throws SysLogException
    {
    	// Two stages: first collect the distinct unit names among this server's type 1 records,
    	// then for each name count all type 1 records and, when the count exceeds nVersions, set
    	// the surplus to type 2, save it and push it to peer servers.
    	Trace.logInfo(TRACE_CONTEXT + ":archiveVersions", "Enter Method.");
    	GregorianCalendar curr = new GregorianCalendar();
        Date currentdate = curr.getTime();

        try
        {
       		List uniqueNameList = SyslogFileRecord.findAll("m_nType = ? AND m_lDSViewServerId = ?", new Object[]{new Integer(1), new Long(DSViewServer.getThisServer().getOid())});
			
    		Trace.logInfo(TRACE_CONTEXT + ":archiveVersions", "Place unique names into vector.");
    		// Vector.contains keeps each unit name once, in first-seen order.
    		Vector vectorNames = new Vector();
			Iterator iter = uniqueNameList.iterator();
    		while(iter.hasNext())
			{
    			SyslogFileRecord syslogrec = (SyslogFileRecord)iter.next();
    			if(!(vectorNames.contains(syslogrec.getUnitName())))
    				vectorNames.add(syslogrec.getUnitName());
    			
       		}
    		
    		// Go through each unit name, retrieve all the record from the database and
			// determine if the number of archives has been exceeded. If it has, change the type so it will be deleted.
    		for(int nvec=0;nvec<vectorNames.size();nvec++)
    		{
        		// This query filters by unit name and type only, so the count covers every type 1
        		// record with that unit name, not only this server's.
        		List nNameList = SyslogFileRecord.findAll("m_nType = ? AND m_szUnitName = ?", new Object[]{new Integer(1), vectorNames.elementAt(nvec)});
    			
    			int nSizeDiff = 0;
    			int nVer = 0;
    			
    			// Example: nVersions 5 and 7 archives give nSizeDiff 2, so up to two records are
    			// marked.
    			if(nNameList.size()>nVersions)
    			{
    				Trace.logInfo(TRACE_CONTEXT + ":archiveVersions", "Number of archives=" + nNameList.size() + " have exceeded what is allowed. Value=" + nVersions);

    				// Version dates sorted ascending, so szVersion[0] is the oldest archive.
    				Date[] szVersion = new Date[nNameList.size()];
    				nVer = 0;
        			Iterator iter1 = nNameList.iterator();
        			while(iter1.hasNext())
        			{
        				SyslogFileRecord syslogver = (SyslogFileRecord)iter1.next();
               			szVersion[nVer++] = syslogver.getVersion();

        			}
        			
        			// sort the array
        			Arrays.sort(szVersion);
        			nSizeDiff = nNameList.size() - nVersions;

					Trace.logInfo(TRACE_CONTEXT + ":archiveVersions", "Check the archived records.");
        			nVer = 0;
        			Iterator iter2 = nNameList.iterator();
	       			while(iter2.hasNext())
	        		{
	        				SyslogFileRecord syslogrec = (SyslogFileRecord)iter2.next();

	        				// A record is marked only when its version equals szVersion[nVer] and
	        				// fewer than nSizeDiff have been marked, so marking walks the oldest
	        				// dates in the order the query returns the records; with records
	        				// returned oldest first, the example above marks the two oldest.
	        				if(syslogrec.getVersion().compareTo(szVersion[nVer])==0 && (nVer < nSizeDiff))
	        				{
	            				// Type 2 is the state this method logs as "to be deleted"; the
	            				// record is saved before peers are told.
	            				syslogrec.setType(2);
	           					syslogrec.setModifiedDateTime(currentdate);
	            				syslogrec.save();
	            				
	            				Trace.logInfo(TRACE_CONTEXT + ":archiveVersions", "Set File " + syslogrec.getFileName() + " to be deleted.");

	            				// send message to the domain servers
	            				SyslogFileSync.updateSyslogFile(syslogrec.getFileName(), syslogrec.getUnitName(), syslogrec.getHashCode(), syslogrec.getDSViewServerId(),  syslogrec.getDomainId(), syslogrec.getConnectionId(), syslogrec.getUserSideUnitId(), syslogrec.getTargetSideUnitId(), syslogrec.getSize(), 2,  syslogrec.getCreateDateTime(), currentdate, syslogrec.getOid());
	            				
	            				// Advances to the next-oldest date only after a match, so each
	            				// sorted date is consumed once.
	            				nVer++;
	       					}
		       		}
        			
    			}
    		}
        }catch(SQLException sqle){
			 Trace.logError(TRACE_CONTEXT + ":archiveVersions", "SQL Exception=" + sqle.getMessage());
			 // Wrapped with code 1000, like archiveSchedule; DSViewServer.getThisServer() is only
			 // reached from run() after its null check.
			 throw new SysLogException("SQLException in archiveVersions:"+sqle.getMessage(),1000);
   		}

    }
    
    public synchronized void updateSyslogFileRecord(String fileName, String unitName, String hashCode,long DSViewId,
			long domainId, long connectionId, long userUnitId, long targetUnitId, long size, int Type, Date createDate, Date modifiedDate, long sysoid, boolean bSendMessage) throws SysLogException
    {
    	// For a type 1 update of a file owned by this server, the file is zipped first and the
    	// record is updated under the ".zip" name; if zipping fails the record is left as it is.
    	// Any other update goes straight to the catalog. Example: "unit_a.log" has length 10,
    	// substring(0, 6) gives "unit_a", stored as "unit_a.zip".
    	Trace.logInfo(TRACE_CONTEXT + ":updateSyslogFileRecord", "Enter method. File=" + fileName );
    	String szNewFileName = fileName;
    	int sizeFileName = szNewFileName.length();
    	// Stays true for every update except a failed archive of a local file.
    	boolean bUpdate = true;
    	Unit unit = null;
    	
    	// check if is located on this server and is being archived
    	if(DSViewId == DSViewServer.getThisServer().getOid() && Type==1){
    		
    		// replace the 4-character extension of the file name with .zip
    		szNewFileName = szNewFileName.substring(0,(sizeFileName - 4));
			szNewFileName = szNewFileName + ".zip";
			
			try
    		{
    			// get unit 
    			SyslogFileRecord sysrec = GlobalInjectService.getService(SyslogFileRecord.class);
    			// A failed unit lookup only leaves unit null, which makes logEvent write the audit
    			// entry without a unit.
    			unit = sysrec.getUnit(fileName, DSViewId);			
    		
    		}catch(Exception ex)
    		{
    			Trace.logError(TRACE_CONTEXT + ":updateSyslogFileRecord", "Exception getting database record=" +  ex.getMessage());
    		}
    		
			// Archive file
    		if(SyslogFileHelper.ArchiveSyslogFile(fileName,szSyslogDirectory, szSyslogDirectoryUsername, szSyslogDirectoryPassword))
    		{
    			Trace.logInfo(TRACE_CONTEXT + ":updateSyslogFileRecord", "File " + fileName + " archived.");

    			// log audit event 
    			logEvent(AuditEvent.EVENT_DLS_FILE_ARCHIVED, unit, new String[] {fileName});
    			
    		}else{
    			// if archive fails, the database record is left unchanged
    			bUpdate = false; 
    			Trace.logError(TRACE_CONTEXT + ":updateSyslogFileRecord", "File " + fileName + " failed to be archived.");

    			// log audit event
    			logEvent(AuditEvent.EVENT_DLS_FILE_ARCHIVED_FAILED, unit, new String[] {fileName});
    		}
    		
		 }
    	
		try
		{
			// get catalog 
			if(bUpdate)
			{
				SyslogFileRecord syslogrec  = GlobalInjectService.getService(SyslogFileRecord.class);
				// Exceptions here are logged and not rethrown, so the caller is not told that the
				// catalog update failed.
				syslogrec.updateSyslogFileRecord(szNewFileName, unitName, hashCode, DSViewId, domainId, connectionId, userUnitId, targetUnitId, size, Type, createDate,modifiedDate, sysoid, bSendMessage);
				Trace.logInfo(TRACE_CONTEXT + ":updateSyslogFileRecord", "Update database record for File " + szNewFileName);
			}
		}catch(Exception ex)
		{
			Trace.logError(TRACE_CONTEXT + ":updateSyslogFileRecord", "Exception="+  ex.getMessage());
		}
			
	}
	
	public synchronized String getOpenFileName(String unitName, long DSViewId, long connectionId, long userUnitId, long targetUnitId, long domainID) throws SysLogException{
		// Delegates to the catalog service, asking for a type 0 record; any failure is rethrown as
		// SysLogException with code 1000.
		Trace.logInfo(TRACE_CONTEXT + ":getOpenFileName", "Enter method. Unit Name=" + unitName + " ,DSViewId=" + DSViewId + " ,connectionId=" + connectionId + " ,userUnitId=" + userUnitId + " ,targetUnitId=" + targetUnitId + "domainID= " + domainID);

		String szFileName = null;
		
		try
		{
			// get catalog 
			SyslogFileRecord syslogrec  = GlobalInjectService.getService(SyslogFileRecord.class);
			szFileName = syslogrec.getFileName(unitName, DSViewId, connectionId, userUnitId, targetUnitId, domainID, 0);
		}catch(Exception ex)
		{
    		Trace.logError(TRACE_CONTEXT + ":getOpenFileName", "Could not find file for unit Name=" + unitName + " - Exception=" +  ex.getMessage());
    		throw new SysLogException("Exception getOpenFileName:"+ex.getMessage(),1000);

		}
		
		Trace.logInfo(TRACE_CONTEXT + ":getOpenFileName", "Got file " + szFileName + " for unit Name=" + unitName);

		return szFileName;

	}
	
	public synchronized long getFileSize(String fileName, String unitName, long DSViewId, long connectionId, long userUnitId, long targetUnitId) throws SysLogException 
	{
		Trace.logInfo(TRACE_CONTEXT + ":getFileSize", "Enter method. File Name= " + fileName + "Unit Name=" + unitName + " ,DSViewId=" + DSViewId + " ,connectionId=" + connectionId + " ,userUnitId=" + userUnitId + " ,targetUnitId=" + targetUnitId);

		String szFileName = null;	
		
		try
		{
			// get catalog 
			SyslogFileRecord syslogrec  = GlobalInjectService.getService(SyslogFileRecord.class);
			// The catalog's size is returned as is; any exception becomes SysLogException with
			// code 1000.
			return syslogrec.getFileSize(fileName,unitName, DSViewId, connectionId, userUnitId, targetUnitId);			
		}catch(Exception ex)
		{
    		Trace.logError(TRACE_CONTEXT + ":getFileSize", "Could not get size for file " + fileName + " - Exception=" +  ex.getMessage());
    		throw new SysLogException("Exception getFileSize:"+ex.getMessage(),1000);

		}
		
	}
	
	/* (non-Javadoc)
     * @see com.valtarex.dsview.server.service.logger.InterfaceSysLogFileMgr#getFileOid(java.lang.String, java.lang.String, long, long, long, long)
     */
    public synchronized long getFileOid(String fileName, String unitName, long DSViewId, long connectionId, long userUnitId, long targetUnitId) throws SysLogException 
    {
        Trace.logInfo(TRACE_CONTEXT + ":getFileOid", "Enter method. File Name= " + fileName + "Unit Name=" + unitName + " ,DSViewId=" + DSViewId + " ,connectionId=" + connectionId + " ,userUnitId=" + userUnitId + " ,targetUnitId=" + targetUnitId);
        
        try
        {
            // get catalog 
            SyslogFileRecord syslogrec  = GlobalInjectService.getService(SyslogFileRecord.class);
            // Same delegation pattern as getFileSize, returning the catalog Oid or throwing
            // SysLogException with code 1000.
            return syslogrec.getFileOid(fileName,unitName, DSViewId, connectionId, userUnitId, targetUnitId);         
        }catch(Exception ex)
        {
            Trace.logError(TRACE_CONTEXT + ":getFileSize", "Could not get Oid for file " + fileName + " - Exception=" +  ex.getMessage());
            throw new SysLogException("Exception getFileOid:"+ex.getMessage(),1000);

        }
        
    }
	
	public synchronized boolean verifySyslogFileSign(String szFileName){
		// Synchronized like getFileInputStream, so the two never overlap and bVerifyReadActive is
		// true only for the call in progress. The result of the signature check decides between
		// the passed and failed audit events; a unit lookup failure only drops the unit from the
		// audit.
		Trace.logInfo(TRACE_CONTEXT + ":verifySyslogFileSign", "Enter method. File Name= " + szFileName);
		
		boolean isVerified = false;
		Unit unit = null;

		// set flag no verify read 
		bVerifyReadActive = true;
		// The flag is set before the read so a sync task running meanwhile receives true.
		isVerified = SyslogFileHelper.verifySyslogFileSign(szFileName,szSyslogDirectory, szSyslogDirectoryUsername, szSyslogDirectoryPassword);
		
		try
		{
			// get unit 
			SyslogFileRecord sysrec = GlobalInjectService.getService(SyslogFileRecord.class);
			unit = sysrec.getUnit(szFileName, DSViewServer.getThisServer().getOid());			
		}catch(Exception ex)
		{
			Trace.logError(TRACE_CONTEXT + ":verifySyslogFileSign", "Exception=" + ex.getMessage());
		}

		if(isVerified)
			logEvent(AuditEvent.EVENT_DLS_VERIFICATION_PASSED, unit, new String[] {szFileName});
		else
			logEvent(AuditEvent.EVENT_DLS_VERIFICATION_FAILED, unit, new String[] {szFileName});
		
		// end of verification 
		bVerifyReadActive = false;
		
		Trace.logInfo(TRACE_CONTEXT + ":verifySyslogFileSign", "File Name= " + szFileName + " - Passed verification? " + isVerified);
		
		return isVerified;
	}
	
	public synchronized InputStream getFileInputStream(String szFileName) throws SysLogException {
		// The verify flag is cleared on both the failure and the success path, but on success that
		// happens as soon as the stream is returned, before the caller reads from it. Failures are
		// rethrown as SysLogException with code 1006.
		Trace.logInfo(TRACE_CONTEXT + ":getFileInputStream", "Enter method. File Name= " + szFileName);
		
		InputStream returnStream = null;
	
		// set flag to do not verify read 
		bVerifyReadActive = true;
		
		try{
			returnStream = SyslogFileHelper.getFileInputStream(szFileName,szSyslogDirectory, szSyslogDirectoryUsername, szSyslogDirectoryPassword);
		}catch (Exception ex) {
			// end of verification 
			bVerifyReadActive = false;
			
			Trace.logError(TRACE_CONTEXT + ":getFileInputStream", "Exception=" + ex.getMessage());
			throw new SysLogException (ex.getMessage(), 1006);
       } 

		// end of verification 
		bVerifyReadActive = false;
		
		Trace.logInfo(TRACE_CONTEXT + ":getFileInputStream", "Returning stream for File " + szFileName);

		return returnStream;
	}
	
	/**
	 * Create thread to update the catalog on files that will be archived.
	 * 
	 */
	private class updateCatalog extends Thread{
		
		/**
		 * Record type this thread applies; 1 takes the two-pass archive path, other values are
		 * applied directly.
		 */
		private int newType;
		private List newOidList;
		private String sz_SyslogDirectory;
		private String sz_SyslogUsername;
		private String sz_SyslogPassword;
		/**
		 * Captured when the thread object is built, so every record this thread touches gets the
		 * same modified time.
		 */
		GregorianCalendar curr = new GregorianCalendar();
		Date currentdate = curr.getTime();
              
		/**
		 * The constructor starts the thread itself, after all fields are assigned, so callers only
		 * need to create the object.
		 */
		public updateCatalog(List oidList,int Type,String szSyslogDirectory, String szSyslogUsername, String szSyslogPassword)
		{
			Trace.logInfo(TRACE_CONTEXT + "$updateCatalog", "start Thread.");
			newOidList = oidList;
			newType = Type;
			sz_SyslogDirectory = szSyslogDirectory;
			sz_SyslogUsername = szSyslogUsername;
			sz_SyslogPassword = szSyslogPassword;
			
			start();
		}

		/**
		 * First pass: records already in type 3, type 2 or the target type are skipped. For type 1
		 * each record is announced to listeners and saved as type 3; for other types the record is
		 * saved with the new type and pushed to peers. Second pass: each type 3 record is
		 * announced again, zipped and either saved as archived under its ".zip" name or reset to
		 * type 0.
		 */
		public void run()
		{
			boolean bFilesToChange = false;
			boolean bUpdateDSViewServers = false;
			
			Trace.logInfo(TRACE_CONTEXT + "$updateCatalog:run", "Enter method. Type=" + newType);

			Iterator iter = newOidList.iterator();

			//Go through the Oids in the list to check their status and update it in the catalog. 
			// Files to be archived are only marked here and archived in the second loop,
			// other type changes are saved and sent to the domain servers right away
			
			while(iter.hasNext())
			{
				// Each Oid string is parsed with Long.valueOf; a malformed entry throws
				// NumberFormatException outside the try and ends the thread.
				long OidValue = Long.valueOf(iter.next().toString()).longValue();

				try{
					// A null result would throw inside the try and only be logged, moving on to
					// the next Oid.
					SyslogFileRecord syslogtrec  = SyslogFileRecord.find(OidValue);
					if(syslogtrec.getOid() != -1)
					{
						// Skipping type 3 and type 2 means a record already awaiting archiving, or
						// already marked for deletion, is not changed again.
						if(syslogtrec.getType() != 3 && syslogtrec.getType() != newType &&  syslogtrec.getType() != 2)
						{
							if(newType == 1)
							{
								Trace.logInfo(TRACE_CONTEXT + "$updateCatalog:run", "Ready to archive file " + syslogtrec.getFileName());

								// firing the change to the catalog will only occur in the second foreach statement
								bFilesToChange = true;
								// Listeners hear about the file before it is zipped;
								// bFilesToChange makes the second pass run.
								firearchiveEvent(OidValue);
								
								//mark the types so they can be changed after event is fired.
								syslogtrec.setType(3);
							}else{
								// generate log only if file was opened
								if(newType == 2 && syslogtrec.getType() == 0 )
								{
									// The event is sent only when the record moves from type 0 to
									// type 2.
									Trace.logInfo(TRACE_CONTEXT + "$updateCatalog:run", "Ready to delete file " + syslogtrec.getFileName());

									firearchiveEvent(OidValue);
								}
								
								// The direct path sets bUpdateDSViewServers, so only these changes
								// are pushed to peers in this pass; type 3 marks stay local.
								syslogtrec.setType(newType); 
								bUpdateDSViewServers = true;
							}
							
							syslogtrec.setModifiedDateTime(currentdate);
							syslogtrec.save();
							
							// send message to the domain servers
							if(bUpdateDSViewServers)
							{
								// reset flag
								bUpdateDSViewServers = false;
								// Peers receive newType and this thread's creation time as the
								// modified date.
								SyslogFileSync.updateSyslogFile(syslogtrec.getFileName(), syslogtrec.getUnitName(), syslogtrec.getHashCode(), syslogtrec.getDSViewServerId(), syslogtrec.getDomainId(), syslogtrec.getConnectionId(), syslogtrec.getUserSideUnitId(), syslogtrec.getTargetSideUnitId(), syslogtrec.getSize(), newType, syslogtrec.getCreateDateTime(), currentdate, syslogtrec.getOid());
							}
						}
					}
				}catch(Exception ex){
					Trace.logError(TRACE_CONTEXT + "$updateCatalog:run", " Exception when changing file status=" + ex.getMessage());
				}
			}
 	
			// Archive the files
			if(!bFilesToChange){
				// Ends the thread when nothing was marked, so the second pass never runs for a
				// non-archive type.
				Trace.logInfo(TRACE_CONTEXT + "$updateCatalog:run", "No files to be changed.");
				return;
			}
			
			Trace.logInfo(TRACE_CONTEXT + "$updateCatalog:run", "Files on list marked.");
			// The second pass reloads each record, so it sees the type 3 saved above.
			Iterator iter1 = newOidList.iterator();

			while(iter1.hasNext())
			{
				long OidValue = Long.valueOf(iter1.next().toString()).longValue();

				try{
					SyslogFileRecord syslogrec  = SyslogFileRecord.find(OidValue);
					if(syslogrec.getOid() != -1)
					{
						if(syslogrec.getType() == 3)
						{
							Trace.logInfo(TRACE_CONTEXT + "$updateCatalog:run", "File " + syslogrec.getFileName() + " to be archived."); 	
							
							// notify the listeners
							firearchiveEvent(syslogrec.getOid());
                            
							// The version date is the moment of archiving; archiveVersions sorts
							// archives by it.
							GregorianCalendar versiondate = new GregorianCalendar();
							
							// set files as old files
							String szOrigFileName = syslogrec.getFileName() ;						
							int sizeFileName = szOrigFileName.length();
							// Same four-character extension replacement as updateSyslogFileRecord:
							// "unit_a.log" becomes "unit_a.zip".
							szOrigFileName = szOrigFileName.substring(0,(sizeFileName - 4));
							szOrigFileName = szOrigFileName + ".zip";

							// archive the file
					   		if(SyslogFileHelper.ArchiveSyslogFile(syslogrec.getFileName(),sz_SyslogDirectory, sz_SyslogUsername, sz_SyslogPassword))
		            		{
					   			// The audit names the user-side unit when the record has no
					   			// target-side unit (id below 0), otherwise the target-side unit.
					   			Trace.logInfo(TRACE_CONTEXT + "$updateCatalog:run", "File " + syslogrec.getFileName() + " succesfully archived."); 

					   			// generate audit when a user is present
					   			if(syslogrec.getTargetSideUnitId() < 0)
					   				logEvent(AuditEvent.EVENT_DLS_FILE_ARCHIVED, syslogrec.getUserSideUnit(), new String[] {syslogrec.getFileName()});
					   			else
					   				logEvent(AuditEvent.EVENT_DLS_FILE_ARCHIVED, syslogrec.getTargetSideUnit(), new String[] {syslogrec.getFileName()});

								// Update database records for this file and send messages to other servers.
								syslogrec.setVersion(versiondate.getTime());
								// Name, version, type and modified time are saved together before
								// peers are sent the ".zip" name.
								syslogrec.setFileName(szOrigFileName);
								syslogrec.setType(newType); 
								syslogrec.setModifiedDateTime(currentdate);
								syslogrec.save();

								// send messages to peer domain servers
								SyslogFileSync.updateSyslogFile(szOrigFileName, syslogrec.getUnitName(), syslogrec.getHashCode(), syslogrec.getDSViewServerId(), syslogrec.getDomainId(), syslogrec.getConnectionId(), syslogrec.getUserSideUnitId(), syslogrec.getTargetSideUnitId(), syslogrec.getSize(), newType, syslogrec.getCreateDateTime(), currentdate, syslogrec.getOid());
		          	
		            		}else{
		            			// reset values in database to open/opened since it waas not archived
		            			Trace.logInfo(TRACE_CONTEXT + "$updateCatalog:run", "File " + syslogrec.getFileName() + " could not be archived."); 
		            			
		            			// generate audit when a user is present
					   			if(syslogrec.getTargetSideUnitId() < 0)
					   				logEvent(AuditEvent.EVENT_DLS_FILE_ARCHIVED_FAILED, syslogrec.getUserSideUnit(), new String[] {syslogrec.getFileName()});
					   			else
					   				logEvent(AuditEvent.EVENT_DLS_FILE_ARCHIVED_FAILED, syslogrec.getTargetSideUnit(), new String[] {syslogrec.getFileName()});

		            			// reset values since we will postpone archiving
		            			syslogrec.setType(0); 
		            			// Type 0 makes the file eligible again, so a later scheduled pass
		            			// selects it if it was created before that pass's cutoff; peers
		            			// are not sent this reset.
		            			syslogrec.setModifiedDateTime(currentdate);
		            			syslogrec.save();
		            			
		            		}
						}
					}
				}catch(Exception ex){
					// A failure is logged and the loop continues with the next Oid.
					Trace.logError(TRACE_CONTEXT + "$updateCatalog:run", "Exception=" +  ex.getMessage());
				}
			}
		}
	}
	
	/**
     * Update the catalog to reflect the updated type on the files.
     */
	public synchronized void updateSyslogFile(List oidList, int Type) throws SysLogException{
		// Only types 0 to 2 are accepted; the work runs in an updateCatalog thread using the
		// current directory and credentials, so this returns before any record changes. Any other
		// type throws SysLogException with code 1002.
		Trace.logInfo(TRACE_CONTEXT + ":updateSyslogFile", "Enter method. Type=" + Type);
		if(Type >= 0 && Type <= 2)
		{

			// Update in a seperate thread.
			Trace.logInfo(TRACE_CONTEXT + ":updateSyslogFile", "Update Catalog");
			new updateCatalog(oidList, Type, szSyslogDirectory, szSyslogDirectoryUsername, szSyslogDirectoryPassword);
		}else{
			Trace.logError(TRACE_CONTEXT + ":updateSyslogFile", "Incorrect Type Specified");
			throw new SysLogException("Incorrect Type Specified.", 1002);
		}
	}
	
	 /**
     * Stops the manager's thread.
     */
	public synchronized void stop() {
		// Clearing m_thread first is what ends the run loop; the interrupt only wakes it from
		// sleep. When run() calls this from its own catch it interrupts itself, which does no harm
		// because its loop exits next.
		Trace.logInfo(TRACE_CONTEXT + ":stop", "Enter method.");

        if (m_thread != null) {
            Thread thread = m_thread;
            m_thread = null;
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
        }
    }
	
	
	private void logEvent(AuditEvent auditEvent, Unit unit, String[] szParams) {
        // Records with a unit are logged against that unit; without one the general log is called
        // with a null first argument and null third argument.
        if(unit!=null) {
            AuditLogService.logUnit(auditEvent, unit, szParams);
        } else {
            AuditLogService.log(null, auditEvent, null, szParams);
        }
    }
	
}
