/*
 * Backs up or restores an installation from the command line. main parses the arguments into
 * static fields, and every later method reads them. getFileSet collects the files named by
 * regular-expression entries in backuplist.properties, plus the Postgres dump file. Backup dumps
 * the database and then writes those files into a zip stamped with the running version. Restore
 * checks that stamp, extracts the files into the install directory, optionally applies new
 * datasource settings, then drops, recreates and reloads the database. Each archive outcome is
 * appended to an audit log file.
 */
package com.valtarex.dsview.server.util.backupRestore;

import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.util.PostGreHelper;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.dsview.server.util.ZipArchiveWrapper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.dsview.server.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * All options live in static fields that main fills and that the instance method and the static
 * helpers read. Code that calls performBackupRestore, saveToZip or restoreZip directly must set
 * those fields first, and nothing resets them between calls.
 */
public class DSViewBackupRestore {

	public final static String CNAME = "dsviewBackupRestore";
	
	/**
	 * Every user-facing message is looked up through this manager, whose base name is this package
	 * plus CNAME.
	 */
	static ResourceManager res = ResourceManager.getManager(
			"com.valtarex.dsview.server.util.backupRestore." + CNAME);

	/**
	 * Set by -backup. main rejects a run where neither or both of this and m_bRestoreAction are
	 * set.
	 */
	public static boolean m_bBackupAction = false;
	public static boolean m_bRestoreAction = false;
	/**
	 * Set by any argument starting with -overwrite. In backup it allows an existing archive to be
	 * replaced. In restore it moves existing files to .tmp instead of a numbered .bck.N copy.
	 */
	public static boolean m_bOverwrite = false;
	/**
	 * The argument that follows -archive. It stays null when that flag is absent, and main rejects
	 * that case.
	 */
	public static String m_strArchiveName = null;
	/**
	 * The argument that follows -passwd. When non-null it is applied to the archive both when
	 * writing and when reading.
	 */
	public static String m_strPassword = null;
	/**
	 * The install directory, derived from args[0] in main. Listed files and restore targets are
	 * resolved under it.
	 */
	public static String m_strCurrDir = null;
	/**
	 * The platform file separator, read in main. getFileSet and restoreZip build paths with it, so
	 * it must be set before they run.
	 */
	public static String m_strPathSep = null;

	/**
	 * This path is relative to the process working directory, not to the install directory.
	 * logMessage appends to it.
	 */
	public final static String LOG_FILE_NAME = "../etc/audit.log";
	/**
	 * Read from the bin directory under the install directory. restoreZip never extracts an entry
	 * ending in this name, so the current list stays in place.
	 */
	public final static String FILESET_FILE = "backuplist.properties";
    /**
     * Holds the last command-line argument.
     */
    public static String m_strPostgresPath = null;
	public static String m_strDsviewPath = null;
	public static StringBuffer m_newDataSourceInfo = new StringBuffer();

	/**
	 * Expects the install directory as args[0] and the Postgres path as the last argument, with
	 * flags in between. Usage errors print help and exit with 1, and an unreadable file list exits
	 * with 2. A completed run exits with 0 whether it printed Success or Failed.
	 */
	public static void main(String args[]) {

		if (args.length < 1) {
			printHelp(res.getString("dsviewBackupRestore_noCommandLineError"));
			System.exit(1);
		}

		// arguments checking
		for(int i = 1; i < (args.length); i++) {
			// The value of -passwd protects the archive; it is not one of the new datasource's
			// arguments, which stand just before the Postgres path.
			boolean bPasswdValue = args[i - 1].startsWith("-passwd");

			if (i == args.length - 4 && !bPasswdValue && (!args[i].startsWith("-") &&  args[i].indexOf(".zip") == - 1 && (args[i] != "" || args[i].length() > 1))) {
				m_newDataSourceInfo.append(args[i] + "!!");
				System.out.println("#################" + "New datasource ipaddress is: " + args[i]);
			}
			if (i == args.length - 3 && !bPasswdValue && (!args[i].startsWith("-") &&  args[i].indexOf(".zip") == - 1 && (args[i] != "" || args[i].length() > 1))) {
				m_newDataSourceInfo.append(args[i] + "!!");
				System.out.println("#################" + "New datasource username is: " + args[i]);
			}
			// The password is the last piece, so no "!!" follows it, and it is masked on the
			// console.
			if (i == args.length - 2 && !bPasswdValue &&(!args[i].startsWith("-") &&  args[i].indexOf(".zip") == - 1 && (args[i] != "" || args[i].length() > 1))) {
				m_newDataSourceInfo.append(args[i]);
				System.out.println("#################" + "New datasource password is: " + "********");

			}
			// The last argument ends the loop here, so it is never checked as a flag even if it
			// starts with "-".
			if (i == args.length - 1) {
				m_strPostgresPath = args[i];
				break;
			} else if (args[i].compareToIgnoreCase("-help") == 0) {
				printHelp(null);
				System.exit(1);
			} else if (args[i].compareToIgnoreCase("-backup") == 0) {
				m_bBackupAction = true;
			} else if (args[i].compareToIgnoreCase("-restore") == 0) {
				m_bRestoreAction = true;
			} else if (args[i].startsWith("-archive")) {
				try {
					m_strArchiveName = args[i + 1];
				} catch (Exception ex) {
				};

				if (m_strArchiveName != null) {
					// An archive name starting with "-" means the value was left out and another
					// flag follows, so the run ends with a usage message.
					if (m_strArchiveName.startsWith("-")) {

						printHelp(res.getString("dsviewBackupRestore_consoleerr6"));
						System.exit(1);
					}
				}
			} else if (args[i].startsWith("-passwd")) {
				try {
					m_strPassword = args[i + 1];
				} catch (Exception ex) {
					Trace.logError("BackupManager:main", "Password paramter exception.", ex);
				};
				// An empty value or a following flag means no real password was given. Each case
				// ends the run with its own message.
				if (m_strPassword == null || m_strPassword.equals("")) {
					Trace.logError("BackupManager:main", "Empty password.");
				
					printHelp(res.getString("dsviewBackupRestore_consoleerr4"));
					System.exit(1);
				} else if (m_strPassword.startsWith("-")) {
					Trace.logError("BackupManager:main", "Password begins with -.");
				
					printHelp(res.getString("dsviewBackupRestore_consoleerr5"));
					System.exit(1);
				}
			} else if (args[i].startsWith("-overwrite")) {

				m_bOverwrite = true;
			} else if (args[i].startsWith("-")) {
				// Any other argument starting with "-" is unknown, and its text is formatted into
				// the error. Arguments without "-" that reach the chain, such as flag values, fall
				// through and are ignored.
				Object[] vals = new Object[1];
				vals[0] = new String(args[i]);
				String msg = res.getString("dsviewBackupRestore_consoleerr7");
				printHelp(MessageFormat.format(msg, vals));
				System.exit(1);
			}
		}

		// verify that the args are consistent
		if (!m_bBackupAction && !m_bRestoreAction) {
			// A run needs exactly one of -backup and -restore, plus an archive name. A password is
			// optional.
			printHelp(res.getString("dsviewBackupRestore_consoleerr1"));
			System.exit(1);
		} else if (m_bBackupAction && m_bRestoreAction) {
			printHelp(res.getString("dsviewBackupRestore_consoleerr2"));
			System.exit(1);
		} else if (m_strArchiveName == null) {

			printHelp(res.getString("dsviewBackupRestore_consoleerr3"));
			System.exit(1);
		}

		Trace.startLogging(null);
		
		System.out.println();
		System.out.println(res.getString("dsviewBackupRestore_consoletitle"));
		System.out.println();

		m_strPathSep = System.getProperty("file.separator");
		// Appending bin and then cutting at the last separator leaves args[0] itself: /opt/ds
		// becomes /opt/ds/bin and then /opt/ds again.
		m_strCurrDir = args[0] + m_strPathSep + "bin";
		m_strDsviewPath = args[0];
		int idx = m_strCurrDir.lastIndexOf(m_strPathSep);
		if (idx > -1) {
			m_strCurrDir = m_strCurrDir.substring(0, idx);
		}
		
		// Build the file list from properties
		ArrayList fileList = getFileSet(m_strCurrDir);
		if (fileList.isEmpty()) {
			System.err
					.println(res.getString("dsviewBackupRestore_nofilelist3"));
			System.exit(2);
		}
		
		boolean result = false;
		// performBackupRestore reads the static fields set above and builds the file list again on
		// its own.
		DSViewBackupRestore backupRestore = new DSViewBackupRestore();
		if(m_bBackupAction)
		{
			result = backupRestore.performBackupRestore(ActionType.ACTION_BACKUP);
		}
		else
		{
			result = backupRestore.performBackupRestore(ActionType.ACTION_RESTORE);
		}

		if (result == true) {
			System.out.println("Success!!!");
		} else {
			System.out.println("Failed!!!");
		}

		System.exit(0);
	}

	/**
	 * Prints the title and nine help lines, then the error text when one is given. It never exits,
	 * so every caller calls System.exit after it.
	 */
	private static void printHelp(String error) {

		System.out.println();
		System.out.println(res.getString("dsviewBackupRestore_consoletitle"));
		System.out.println();

		System.out.println("   "
				+ res.getString("dsviewBackupRestore_consolehelp1"));
		System.out.println("   "
				+ res.getString("dsviewBackupRestore_consolehelp2"));
		System.out.println("   "
				+ res.getString("dsviewBackupRestore_consolehelp3"));
		System.out.println("   "
				+ res.getString("dsviewBackupRestore_consolehelp4"));
		System.out.println("   "
				+ res.getString("dsviewBackupRestore_consolehelp5"));
		System.out.println("   "
				+ res.getString("dsviewBackupRestore_consolehelp6"));
		System.out.println();
		System.out.println("   "
				+ res.getString("dsviewBackupRestore_consolehelp7"));
		System.out.println("   "
				+ res.getString("dsviewBackupRestore_consolehelp8"));
		System.out.println("   "
				+ res.getString("dsviewBackupRestore_consolehelp9"));

		if (error != null) {
			System.out.println();
			System.out.println(error);
			System.out.println();
			System.out.println();
		}
	}

	/**
	 * Each property value is a relative directory and a regular expression, split at the last '/'.
	 * Every entry of that directory whose whole name matches the expression is added as a full
	 * path. E.g. with install dir /opt/ds, a value conf/.*xml lists /opt/ds/conf and adds
	 * /opt/ds/conf/server.xml. Keys only serve to enumerate the values.
	 */
	static ArrayList getFileSet(String m_strCurrDir) {
		// The parameter has the same name as the static field, and main and performBackupRestore
		// both pass that field.
		String filepath = m_strCurrDir + m_strPathSep + "bin" + m_strPathSep + FILESET_FILE;
		File f = new File(filepath);
		Properties prop = new Properties();
		FileInputStream fis = null;
		try {
			// A missing file and a read error each print their own message and exit with code 2,
			// so the loop below only runs on a loaded property set.
			fis = new FileInputStream(f);
			prop.load(fis);
		} catch (FileNotFoundException fne) {
			System.err
					.println(res.getString("dsviewBackupRestore_nofilelist1"));
			System.exit(2);
		} catch (IOException ioe) {
			System.err
					.println(res.getString("dsviewBackupRestore_nofilelist2"));
			System.exit(2);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
				};
			}
		}

		ArrayList fileList = new ArrayList();
		for (Enumeration e = prop.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String propValue = prop.getProperty(name);
			// A value with no '/' adds nothing.
			int idx = propValue.lastIndexOf('/');
			if (idx > -1) {
				String partPath = propValue.substring(0, idx);
				String regEx = propValue.substring(idx + 1);
				// Check the specified directory for matching files
				File dir = new File(m_strCurrDir + m_strPathSep + partPath);
				String[] children = dir.list();
				if (children == null) {
					// Either dir does not exist or is not a directory
				} else {
					for (int i = 0; i < children.length; i++) {
						// Get filename of file or directory
						String filename = children[i];
						// String.matches needs the whole name to match, so a pattern of xml would
						// not match server.xml.
						if (filename.matches(regEx)) {
							fileList.add(new String(m_strCurrDir + m_strPathSep
									+ partPath + m_strPathSep + filename));
						}
					}
				}
			}
		}
		//add the Postgres backup file to the list
		PostGreHelper pgh = new PostGreHelper();
		// The Postgres dump file is added last whether or not it exists yet. Backup creates it
		// before zipping, and restore takes it out of the archive.
		fileList.add(pgh.GetBackupFileName4Postgres());
		return fileList;
	}
	
	/**
	 * Takes ActionType.ACTION_BACKUP or ACTION_RESTORE. Any other value skips both branches and
	 * returns false. Returns true only when every step of the chosen path succeeds.
	 */
	public boolean performBackupRestore(int command)
	{
		boolean result = false;

		// Build the file list from properties
		ArrayList fileList = getFileSet(m_strCurrDir);
		if (fileList.isEmpty()) {
			System.err
					.println(res.getString("dsviewBackupRestore_nofilelist3"));
			System.exit(2);
		}
		// GetPostgresSetting fills this list, which is read by position as host, port, database
		// name, user and password.
		List<String> postgresCfg = new ArrayList<String>();
		PostGreHelper pgh = new PostGreHelper();

		// Set Jetty Evn Home
		System.setProperty("jetty.home", m_strDsviewPath);

		switch (command) {
				case ActionType.ACTION_BACKUP:
				{
					//backup Postgres
					if(pgh.GetPostgresSetting(postgresCfg))
					{
						String host = postgresCfg.get(0);
						String port = postgresCfg.get(1);
						String dbname = postgresCfg.get(2);
						String usr = postgresCfg.get(3);
						String pwd = postgresCfg.get(4);
						String postgresBkFileName = pgh.GetBackupFileName4Postgres();

						if(pgh.PerformPostgresOperation(ActionType.ACTION_BACKUP_POSTGRES, host, port, dbname, usr, pwd, postgresBkFileName))
						{
							result = DSViewBackupRestore.saveToZip(m_strArchiveName, m_strCurrDir, fileList);
						}
					}
				}
					break;
				case ActionType.ACTION_RESTORE:
				{
					// Extraction comes first because it puts the dump file back in place. Only
					// then are new datasource values applied and the settings read again, so the
					// database steps below use the values given on the command line.
					if (DSViewBackupRestore.restoreZip(m_strArchiveName, m_strCurrDir, fileList) == true) {
						System.out.println("###########" + "m_newDataSourceInfo is: " + "********");
						System.out.println("###########" + "m_newDataSourceInfo is: " + m_newDataSourceInfo.length());

						// Any datasource text collected by main replaces the stored settings
						// before they are read back.
						if(m_newDataSourceInfo.length() > 1) {
							pgh.setPostgresSetting(m_newDataSourceInfo.toString());
						}
						if(pgh.GetPostgresSetting(postgresCfg))
						{
							String host = postgresCfg.get(0);
							String port = postgresCfg.get(1);
							String dbname = postgresCfg.get(2);
							String usr = postgresCfg.get(3);
							String pwd = postgresCfg.get(4);
							String postgresBkFileName = pgh.GetBackupFileName4Postgres();

							// The && runs the create step only after the drop has succeeded. The
							// dump is then loaded into the newly created database.
							if (pgh.CreateDropDB(ActionType.ACTION_DROPDB, dbname, usr, pwd) == true && pgh.CreateDropDB(ActionType.ACTION_CREATEDB, dbname, usr, pwd) == true) {
								if (pgh.PerformPostgresOperation(ActionType.ACTION_RESTORE_POSTGRES, host, port, dbname, usr, pwd, postgresBkFileName)) {
									result = true;
								}
							}
						}
					}
				}
					break;
			}

		//reset the jetty env var
		System.setProperty("jetty.home", "");

		return result;
	}
	/**
	 * Writes every file in fileList into a new archive at szZipFileName and records the outcome in
	 * the audit log. Returns false when the native zip library cannot be loaded, when the archive
	 * exists and -overwrite was not given, or when writing throws.
	 */
	public static boolean saveToZip(String szZipFileName,
            String szDirectory, ArrayList fileList)
    {
            Trace.logInfo("BackupManager:saveToZip", "Installation dir: " + szDirectory);    

            File installDir = new File(szDirectory);
            ZipArchiveWrapper zaw = new ZipArchiveWrapper();

            if (ZipArchiveWrapper.loadNativeLibrary(null)) {

                    boolean zipFileBackedUp = false;
                    try {
                            Trace.logInfo("BackupManager:saveToZip", "archive: " + szZipFileName);
                            System.out.println(res.getString("dsviewBackupRestore_archiveopen") + " " + szZipFileName);

                            File oldZip = new File(szZipFileName);
                            // Without -overwrite an existing archive is left untouched. With it,
                            // the archive is moved to name.tmp so it can be put back if writing
                            // fails.
                            if (oldZip.exists()) {
                                    if (m_bOverwrite == false) {
                                            Object[] names = new Object[1];
                                            names[0] = new String(oldZip.getCanonicalPath());
                                            String msg = res.getString(
                                                            "dsviewBackupRestore_archiveExists");
                                            System.out.println(MessageFormat.format(msg, names));

                                            // Each failure path writes EVENT_DB_BACKUP_FAILED with
                                            // the same text it printed before returning false.
                                            logMessage(AuditEvent.EVENT_DB_BACKUP_FAILED, MessageFormat.format(msg, names));
                                            return false;    
                                    } else {
                                            // save the effected file for backup
                                            boolean bSave = false;
                                            File oldZipTmp =
                                                            new File(szZipFileName + ".tmp");
                                            try {
                                                    oldZip.renameTo(oldZipTmp);
                                                    zipFileBackedUp = true;
                                                    bSave = true;
                                            } catch (Exception ex) {
                                                    bSave = false;
                                                    // failed to rename the file
                                            }
                                            if (!bSave) {
                                                    Object[] names = new Object[2];
                                                    names[0] = new String(
                                                                    oldZip.getCanonicalPath());
                                                    names[1] = new String(
                                                                    oldZipTmp.getCanonicalPath());
                                                    String msg =
                                                                    res.getString(
                                                                                    "dsviewBackupRestore_archiveFailedTmp");
                                                    System.out.println(MessageFormat.format(
                                                                    msg, names));

                                                    logMessage(AuditEvent.EVENT_DB_BACKUP_FAILED, MessageFormat.format(
                                                                    msg, names));
                                                    return false;
                                            }
                                    }
                            }

                            // mode 1: create a new archive
                            zaw.openZipArchive(szZipFileName, 1);

                            if (m_strPassword != null) {
                                    Trace.logInfo("BackupManager:saveToZip", "Backup will be password protected.");
                                    zaw.setPassword(m_strPassword);
                            }

                            // The global comment "DS" plus the running version is what restoreZip
                            // checks before it extracts anything.
                            String version = VersionHelper.getVersion();
                            zaw.setGlobalComment("DS" + version);

                            Iterator it = fileList.iterator();
                            while (it.hasNext()) {
                                    String filename = (String) it.next();
                                    File file = new File(filename);
                                    // Each path is made relative to the install directory and then
                                    // rebuilt under it. E.g. /opt/ds/conf/server.xml gives
                                    // conf/server.xml and then /opt/ds/conf/server.xml again. A
                                    // file outside the directory keeps its leading ../ parts.
                                    String relativePath = getRelativePath(file,
                                                    installDir);
                                    Trace.logInfo("BackupManager:saveToZip", "releative file path: " + relativePath);

                                    String absolutePath = installDir + File.separator + relativePath;
                                    Trace.logInfo("BackupManager:saveToZip", "absolute file path: " + absolutePath);

                                    String rootPath = szDirectory + File.separator;
                                    Trace.logInfo("BackupManager:saveToZip", "root path: " + rootPath);

                                    // The root path given to the wrapper is the install directory
                                    // plus a trailing separator, and it is set again before each
                                    // file is added.
                                    zaw.setRootPath(rootPath);

                                    zaw.addNewFile(absolutePath, false);
                                    System.out.println(res.getString("dsviewBackupRestore_archivefile") + " " + filename);
                            }
                            zaw.closeZipArchive();

                            // The saved .tmp copy is deleted only after closeZipArchive has
                            // returned without an exception.
                            if (zipFileBackedUp) {
                                    zipFileBackedUp = false;
                                    File zipFileTmp = new File(szZipFileName
                                                    + ".tmp");
                                    zipFileTmp.delete();
                            }

                            System.out.println(res.getString(
                                            "dsviewBackupRestore_archiveclose") + " " + szZipFileName);

                    } catch (Exception ex) {

                            Trace.logError("BackupManager:saveToZip", "Writing to zip has failed", ex);
                            System.err.println(res.getString("dsviewBackupRestore_archiveFailed"));

                            // On failure the saved .tmp copy is renamed back to the archive name
                            // before the failure is logged.
                            if (zipFileBackedUp) {
                                    File zipFileTmp = new File(szZipFileName + ".tmp");
                                    File zipFile = new File(szZipFileName);
                                    zipFileTmp.renameTo(zipFile);
                            }

                            logMessage(AuditEvent.EVENT_DB_BACKUP_FAILED,
                                            res.getString("dsviewBackupRestore_archiveFailed"));
                            return false;

                    }

                    logMessage(AuditEvent.EVENT_DB_BACKUP_SUCCESS, null);
                    return true;
            } else {
                Trace.logError("BackupManager:saveToZip", "Could not load Native Library for ZIP!");
                System.err.println(res.getString("dsviewBackupRestore_noLib"));
                logMessage(AuditEvent.EVENT_DB_BACKUP_FAILED,
                                res.getString("dsviewBackupRestore_noLib"));
                return false;
            }
    }

    /**
     * Splits both absolute paths at the separator, dropping "." and resolving ".." by removing the
     * previous token. Each work-dir token that equals the file's current first token consumes it.
     * Any other token adds "../", except that a mismatch on the very first token (another root or
     * drive) returns the file's absolute path. E.g. file /opt/pg/dump.sql with work dir /opt/ds:
     * opt matches, ds does not and adds ../, giving ../pg/dump.sql.
     */
    public static String getRelativePath(File fCurFile, File fWorkDir)
    {
            ArrayList alFile = new ArrayList();
            StringTokenizer st = new StringTokenizer(fCurFile.getAbsolutePath(),
                            File.separator);
            while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (token.equals("..")) {
                            alFile.remove(alFile.size() - 1);
                    } else if (!token.equals(".")) {
                            alFile.add(token);
                    }
            }

            ArrayList alWork = new ArrayList();
            StringTokenizer st1 = new StringTokenizer(fWorkDir.getAbsolutePath(),
                            File.separator);
            while (st1.hasMoreTokens()) {
                    String token = st1.nextToken();
                    if (token.equals("..") && alWork.size() > 0) {
                            alWork.remove(alWork.size() - 1);
                    } else if (!token.equals(".")) {
                            alWork.add(token);
                    }
            }

            String szNewPath = "";    
            boolean matches = true;
            boolean firstLoop = true;
            Iterator it = alWork.iterator();
            while (it.hasNext()) {
                    String token = (String) it.next();
                    if (matches && !alFile.isEmpty() && token.equals(alFile.get(0))) {
                            alFile.remove(0);
                    } else {
                            if (firstLoop) {
                                    return fCurFile.getAbsolutePath();                        
                            }
                            szNewPath += ".." + File.separator;
                    }
                    firstLoop = false;    
            }

            // The file tokens that remain are joined with the separator, with no trailing
            // separator.
            Iterator it1 = alFile.iterator();
            while (it1.hasNext()) {
                    szNewPath += it1.next();
                    if (it1.hasNext()) {
                            szNewPath += File.separator;
                    }
            }
            return szNewPath;
    }
    /**
     * Extracts the archive into szDirectory after checking its comment and version. Any file it
     * would replace, and any listed file the archive lacks, is first renamed aside. On an unsafe
     * entry or a failed extraction those renames are undone. After full success the set-aside
     * copies are deleted. The outcome goes to the audit log.
     */
    public static boolean restoreZip(String szZipFileName, String szDirectory, ArrayList fileList)
    {
            Trace.logInfo("dsviewBackupRestore:restoreZip", "Installation dir: " + szDirectory);    

            File installDir = new File(szDirectory);
            ZipArchiveWrapper zaw = new ZipArchiveWrapper();

            if (ZipArchiveWrapper.loadNativeLibrary(null)) {
                    try {
                            Trace.logInfo("dsviewBackupRestore:restoreZip", "archive: " + szZipFileName);
                            // mode 2: open an existing archive; 0 means success
                            int nErrorCode = zaw.openZipArchive(szZipFileName, 2);
                            if (nErrorCode != 0) {
                                    System.out.println(res.getString("dsviewBackupRestore_archiveopenfailed") + " " + szZipFileName);
                                    logMessage(AuditEvent.EVENT_DB_RESTORE_FAILED,
                                                     res.getString("dsviewBackupRestore_archiveopenfailed") + " " + szZipFileName);
                                    return false;
                            }
                            
                            System.out.println(res.getString("dsviewBackupRestore_archiveopen") + " " + szZipFileName);
                            
                            if (m_strPassword != null) {
                                    Trace.logInfo("BackupManager:restoreZip", "Using password to restore backup.");
                                    zaw.setPassword(m_strPassword);
                            }
                            String comment = zaw.getGlobalComment();
                            Trace.logInfo("dsviewBackupRestore:restoreZip", "Zip comment: " + comment);
                            // The comment must be "DS" followed by at least one character. E.g.
                            // "DS1.0" passes and yields archive version "1.0".
                            if (comment == null || comment.startsWith("DS") == false
                                            || comment.length() < 3) {
                                    Trace.logError("BackupManager:restoreZip", "Can not verify Comment");
                                    System.err.println(res.getString("dsviewBackupRestore_commentNoValid"));
                                    logMessage(AuditEvent.EVENT_DB_RESTORE_FAILED,
                                                     res.getString("dsviewBackupRestore_commentNoValid"));
                                    return false;
                            }
                            String archiveVersion = comment.substring(2);
                            Trace.logInfo("dsviewBackupRestore:restoreZip", "Zip version: " + archiveVersion);
                            String dsviewVersion = VersionHelper.getVersion();
                            Trace.logInfo("dsviewBackupRestore:restoreZip", "DSView system version: " + dsviewVersion);
                            try {
                                    // A positive result from compareToDSView rejects the archive,
                                    // and both versions appear in the message. A
                                    // NumberFormatException from the comparison is reported like
                                    // an invalid comment.
                                    if (VersionHelper.compareToDSView(
                                                            archiveVersion) > 0) {
                                            Object[] versions = new Object[2];
                                            versions[0] = archiveVersion;
                                            versions[1] = dsviewVersion;
                                            String msg =
                                                            res.getString(
                                                                            "dsviewBackupRestore_versionMismatch");
                                            System.out.println(MessageFormat.format(msg,
                                                            versions));
                                            logMessage(AuditEvent.EVENT_DB_RESTORE_FAILED,
                                                            MessageFormat.format(msg, versions));
                                            Trace.logError("BackupManager:restoreZip", "Version level mismatch.");
                                            return false;
                                    }
                            } catch (NumberFormatException nx) {
                                    Trace.logError("BackupManager:restoreZip", "Version numbers not valid.");
                                    System.err.println(res.getString("dsviewBackupRestore_commentNoValid"));
                                    logMessage(AuditEvent.EVENT_DB_RESTORE_FAILED,
                                                     res.getString("dsviewBackupRestore_commentNoValid"));
                                    return false;
                            }

                            // Indices of the archive entries that match *.*. Both passes below
                            // walk this array.
                            int[] indices = zaw.FindMatches("*.*", false);

                            ArrayList restoreFileList = new ArrayList();
                            /** Rename the listed files that are not contained in the archive
                             *      to .bck.N, so no file of a different version is left behind
                             */
                            Iterator iter = fileList.iterator();
                            while( iter.hasNext()) {
                                    boolean matched = false;
                                    String fileNameInDir = (String)iter.next();
                                    for (int i = 0; i < indices.length; i++) {
                                            String fileName = zaw.GetFileName(indices[i]);
                                            // A listed file counts as present when any entry name
                                            // occurs anywhere in its full path, e.g. entry
                                            // conf/server.xml matches /opt/ds/conf/server.xml.
                                            if( fileNameInDir.indexOf(fileName) >= 0 ) {
                                                    matched = true;
                                                    break;
                                            }
                                    }
                                    if( !matched ) {
                                            File file = new File(fileNameInDir);
                                            // The first free name from .bck.1 to .bck.30 is used.
                                            // If all thirty exist, the file keeps its name and is
                                            // not recorded.
                                            for(int nCount = 1; nCount >= 0 && nCount <= 30; nCount++) {
                                                    File renFile = new File(
                                                            fileNameInDir + ".bck." + Integer.toString(nCount));
                                                    if (renFile.exists() == false) {
                                                            file.renameTo(renFile);

                                                            Object[] names = new Object[2];
                                                            names[0] = new String(file.getCanonicalPath());
                                                            names[1] = new String(renFile.getCanonicalPath());
                                                            String msg = res.getString(
                                                                            "dsviewBackupRestore_archiverename");
                                                            System.out.println(MessageFormat.format(msg, names));
                                                            // Recording the new name lets restoreFiles undo the
                                                            // rename on failure and deleteFiles remove the copy
                                                            // on success.
                                                            restoreFileList.add(renFile);
                                                            break;
                                                    }
                                            }
                                    }
                            }

                            /**
                             *      Restore the files contained in the archive
                             */
                            for (int i = 0; i < indices.length; i++) {
                                    String fileName = zaw.GetFileName(indices[i]);

                                    // skip backuplist.properties file
                                    if(fileName.endsWith("/" + DSViewBackupRestore.FILESET_FILE) ||
                                                    fileName.endsWith("\\" + DSViewBackupRestore.FILESET_FILE)) {
                                            continue;
                                    }
                                    File file = new File(szDirectory + m_strPathSep + fileName);

                                    // An entry whose resolved path leaves the install directory,
                                    // e.g. one named ../x, stops the whole restore before it is
                                    // extracted. Earlier renames are undone, the archive is closed
                                    // and false is returned.
                                    if (!isWithinDirectory(installDir, file)) {
                                            Object[] names = new Object[1];
                                            names[0] = new String(fileName);
                                            String msg = res.getString(
                                                            "dsviewBackupRestore_archiverestorefail");
                                            System.err.println(MessageFormat.format(msg, names));
                                            logMessage(AuditEvent.EVENT_DB_RESTORE_FAILED, MessageFormat
                                                            .format(msg, names));
                                            restoreFiles(restoreFileList);
                                            restoreFileList.clear();
                                            zaw.closeZipArchive();
                                            System.out.println(res.getString(
                                                            "dsviewBackupRestore_archiveclose") + " " + szZipFileName);
                                            return false;
                                    }

                                    if (file.exists() && m_bOverwrite == false) {
                                            // keep the existing file under the first free .bck.N name
                                            for (int nCount = 1;
                                                            nCount >= 0 && nCount <= 8;
                                                            nCount++) {
                                                    // Names are tried from .bck.1 to .bck.8. When all
                                                    // eight exist, the existing file is neither renamed
                                                    // nor recorded.
                                                    File renFile = new File(szDirectory
                                                                    + m_strPathSep + fileName + ".bck." + Integer
                                                                                    .toString(nCount));
                                                    if (renFile.exists() == false) {
                                                            file.renameTo(renFile);

                                                            Object[] names = new Object[2];
                                                            names[0] = new String(file.getCanonicalPath());
                                                            names[1] = new String(renFile
                                                                            .getCanonicalPath());
                                                            String msg =
                                                                            res.getString(
                                                                                            "dsviewBackupRestore_archiverename");
                                                            System.out.println(MessageFormat.format(
                                                                            msg, names));
                                                            restoreFileList.add(renFile);
                                                            break;
                                                    }
                                            }
                                    } else if (file.exists() && m_bOverwrite == true) {
                                            // save the effected file for backup
                                            File renFile = new File(szDirectory
                                                            + m_strPathSep + fileName + ".tmp");
                                            // With -overwrite the existing file goes to name.tmp
                                            // instead, and restoreFiles strips .tmp to undo this.
                                            file.renameTo(renFile);
                                            Object[] names = new Object[2];
                                            names[0] = new String(file.getCanonicalPath());
                                            names[1] =
                                                            new String(renFile.getCanonicalPath());
                                            String msg = res.getString(
                                                            "dsviewBackupRestore_archiverename");
                                            System.out.println(MessageFormat.format(msg, names));
                                            restoreFileList.add(renFile);
                                    }

                                    System.out.println(res.getString(
                                                    "dsviewBackupRestore_archiverestore") + " " + file.getCanonicalPath());

                                    // The index passed here is the archive index indices[i], the
                                    // same entry that was named and checked above.
                                    if (!zaw.ExtractFile(indices[i], szDirectory, true)) {
                                            // A failed extraction is handled like an unsafe entry:
                                            // renames are undone, the archive is closed and the
                                            // restore stops.
                                            Object[] names = new Object[1];
                                            names[0] = new String(fileName);
                                            String msg = res.getString(
                                                            "dsviewBackupRestore_archiverestorefail");
                                            System.err.println(MessageFormat.format(msg, names));
                                            logMessage(AuditEvent.EVENT_DB_RESTORE_FAILED, MessageFormat
                                                            .format(msg, names));
                                            restoreFiles(restoreFileList);
                                            restoreFileList.clear();
                                            zaw.closeZipArchive();
                                            System.out.println(res.getString(
                                                            "dsviewBackupRestore_archiveclose") + " " + szZipFileName);
                                            return false;
                                    }
                            }
                            zaw.closeZipArchive();
                            System.out.println(res.getString("dsviewBackupRestore_archiveclose") + " " + szZipFileName);

                            // Only after every entry is extracted are the set-aside .bck.N and
                            // .tmp files deleted. This holds with or without -overwrite, so the
                            // earlier copies do not survive a successful restore.
                            deleteFiles(restoreFileList);

                    } catch (Exception ex) {
                            // Any exception ends here, including an IOException from a canonical
                            // path, and the failure event is logged without message text.
                            Trace.logError("dsviewBackupRestore:restoreZip", "Reading from zip has failed", ex);
                            logMessage(AuditEvent.EVENT_DB_RESTORE_FAILED, null);
                            return false;
                    }
                    logMessage(AuditEvent.EVENT_DB_RESTORE_SUCCESS, res
                                    .getString("dsviewBackupRestore_archiveclose") + " " + szZipFileName);
                    return true;
            } else {
                Trace.logError("BackupManager:saveToZip", "Could not load Native Library for ZIP!");
                System.err.println(res.getString("dsviewBackupRestore_noLib"));
                logMessage(AuditEvent.EVENT_DB_RESTORE_FAILED,
                                res.getString("dsviewBackupRestore_noLib"));
                return false;    
            }
    }

    /**
     * Compares canonical paths, which resolve "." and "..". The added trailing separator makes
     * /opt/ds2/x fail the test for /opt/ds, which a plain prefix check on /opt/ds would pass.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException
    {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                    base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Renames each recorded file back by cutting its name at the last ".bck." or, if there is
     * none, the last ".tmp". E.g. /opt/ds/conf/server.xml.bck.2 becomes /opt/ds/conf/server.xml.
     * Names with neither marker are left alone, and an exception on one file does not stop the
     * others.
     */
    public static void restoreFiles(ArrayList list)
    {
            for (int i = 0; i < list.size(); i++) {

                    File file = (File)list.get(i);
                    try {
                            String fileName = file.getCanonicalPath();
                            String orgFileName = fileName;
                            int idx = fileName.lastIndexOf(".bck.");
                            // Requiring idx > 0 keeps a name that starts with the marker from
                            // being cut to an empty path.
                            if (idx > 0) {
                                    fileName = fileName.substring(0, idx);
                            } else {
                                    idx = fileName.lastIndexOf(".tmp");
                                    if (idx > 0) {
                                            fileName = fileName.substring(0, idx);
                                    }
                            }
                            if (fileName.compareTo(orgFileName) != 0) {
                                    File renFile = new File(fileName);
                                    file.renameTo(renFile);

                                    Object[] names = new Object[2];
                                    names[0] = new String(file.getCanonicalPath());
                                    names[1] = new String(renFile.getCanonicalPath());
                                    String msg = res.getString("dsviewBackupRestore_archiverename");
                                    System.out.println(
                                                    MessageFormat.format(msg, names));
                            }
                    } catch (Exception ex) {
                            // nothing to be done
                    }
            }    
    }

    /**
     * Deletes each recorded file and prints a message for it whether or not the delete took
     * effect. Errors while building that message are ignored.
     */
    public static void deleteFiles(ArrayList list)
    {
            for (int i = 0; i < list.size(); i++) {
                    File file = (File)list.get(i);
                    file.delete();
                    try {
                            Object[] names = new Object[1];
                            names[0] = new String(file.getCanonicalPath());
                            String msg = res.getString("dsviewBackupRestore_archivedeleted");
                            System.out.println(MessageFormat.format(msg, names));
                    } catch (Exception ex) {
                            // nothing to be done
                    }
            }
    }

    /**
     * Appends one UTF-8 line: epoch milliseconds, a tab, the event's category and id, then a tab
     * and the message when one is given. Write errors are ignored, so logging never changes a
     * backup or restore result.
     */
    private static void logMessage(AuditEvent ae, String szMessage) {
            FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(LOG_FILE_NAME, true);
            String szOut = System.currentTimeMillis() + "\t" + ae.getCategoryAndId()
                            + (szMessage == null ? "\n" : ("\t" + szMessage + "\n"));
            fos.write(szOut.getBytes("utf-8"));
        } catch (IOException ioe) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
            }
        }
    }
    
	 /**
	  * Integer action codes. ACTION_BACKUP and ACTION_RESTORE select the branch in
	  * performBackupRestore. The other four are passed to PostGreHelper for the dump, load, create
	  * and drop steps.
	  */
	 public static class ActionType {
	    	public final static int ACTION_BACKUP = 103;
	    	public final static int ACTION_RESTORE = 104;
	    	public final static int ACTION_BACKUP_POSTGRES = 101;
	    	public final static int ACTION_RESTORE_POSTGRES = 102;
	    	public final static int ACTION_CREATEDB = 105;
	    	public final static int ACTION_DROPDB = 106;
	    }
     
}
