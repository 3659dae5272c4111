/*
 * Runs PostgreSQL command-line tools and keeps the database connection settings in two properties
 * files. Tool and file paths are built once, when the class loads, from static paths in
 * DSViewBackupRestore. GetPostgresSetting and setPostgresSetting read and change the JDBC URL, the
 * user and the password. BuildPostGreCmdLine and CreateDropDB build the argument lists, and
 * CmdExcutor runs every tool with the password passed through the environment. The integer command
 * codes select both the tool and its arguments.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.common.helper.DBConnHelper;
import com.valtarex.dsview.server.util.backupRestore.DSViewBackupRestore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PostGreHelper {
    /**
     * BACKUP_COMMAND and RESTORE_COMMAND must stay adjacent, because PerformPostgresOperation
     * accepts the range between them.
     */
    public static final int BACKUP_COMMAND     = 101;
    public static final int RESTORE_COMMAND    = 102;
    public static final int BACKUP_ACTION      = 103;
    public static final int RESTORE_ACTION     = 104;
    public static final int CREATEDB_COMMAND   = 105;
    public static final int DROPDB_COMMAND     = 106;
        
    /**
     * Environment variable that the PostgreSQL client tools read for the password, so they do not
     * prompt for it.
     */
    public static final String PGPASSWORD      = "PGPASSWORD";
    public static final String DBFILENAME      = "postgresbackup.tar";
    public static final String DATASOURCEPROPERTIES = "DataSource.properties";
    public static final String SYMMETRIC_DS         = "../symmetric/WEB-INF/classes/symmetric.properties";

    public static String m_strDsviewPath = DSViewBackupRestore.m_strDsviewPath;
    public static String m_strPathSep    = System.getProperty("file.separator");
    /**
     * These static fields are computed once, when the class loads, so later changes to the
     * DSViewBackupRestore paths have no effect here.
     */
    public static String m_strPgBinPath  = DSViewBackupRestore.m_strPostgresPath + m_strPathSep + "bin" + m_strPathSep;
    
    
    /**
     * Builds "<bin>/createdb -U usr dbname" or the dropdb equivalent; any other code returns false
     * without running anything.
     */
    public boolean CreateDropDB(int command, String dbname, String usr, String pwd)
    {
        List<String> cmd = new ArrayList<String>();
        switch (command)
        {
            case CREATEDB_COMMAND:
                cmd.add(m_strPgBinPath + "createdb");
                break;
            case DROPDB_COMMAND:
                cmd.add(m_strPgBinPath + "dropdb");
                break;
            default:
                return false;
        }
        cmd.add("-U");
        cmd.add(usr);
        cmd.add(dbname);
        return CmdExcutor(cmd, pwd);
    }
    
    public String GetBackupFileName4Postgres()
    {
        String szFilePath = m_strDsviewPath + m_strPathSep + "bin" + 
                                              m_strPathSep + 
                                              DBFILENAME;
        return szFilePath;
    }
    
    /**
     * Returns null when the file cannot be read or loaded, and also when the key is absent.
     */
    public String getValue(String filePath, String key)
    {
        Properties props = new Properties();
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(filePath));    
            props.load(in);
            String value = props.getProperty(key);            
            return value;
        } catch (Exception e) {      
            return null;    
        }
    }
    
    public boolean GetPostgresSetting(List<String> postgresCfg)
    {       
        boolean result = false;
        String cfgFilePath = m_strDsviewPath + m_strPathSep + "bin" + m_strPathSep;
        cfgFilePath += DATASOURCEPROPERTIES;
        if (!cfgFilePath.isEmpty())
        {
            String usr = getValue(cfgFilePath, "javax.persistence.jdbc.user");
            String encPwd = getValue(cfgFilePath, "javax.persistence.jdbc.password");
            String pwd = DBConnHelper.decryptConnPassword(encPwd);
            String url = getValue(cfgFilePath, "javax.persistence.jdbc.url");
            int hostStart = url.indexOf("//");
            int lastSlash = url.lastIndexOf("/");
            String hostAndPort = url.substring(hostStart+2, lastSlash);
            String host = "";
            String port = "";
            int colon = hostAndPort.indexOf(":");
            if (colon < 0)
            {
                host = hostAndPort;                
            }
            else
            {
                host = hostAndPort.substring(0, colon);
                port = hostAndPort.substring(colon+1);
            }
            String dbname = url.substring(lastSlash+1);
            postgresCfg.add(host);
            postgresCfg.add(port);
            postgresCfg.add(dbname);
            postgresCfg.add(usr);
            postgresCfg.add(pwd);
          
            result = true;
        }
        return result;
    }
    
    public boolean setPostgresSetting(String settings)
    {
        boolean result = false;
        String cfgFilePath = m_strDsviewPath + m_strPathSep + "bin" + m_strPathSep;
        cfgFilePath += DATASOURCEPROPERTIES;
        if (!cfgFilePath.isEmpty())
        {
            String[] attrArray = settings.split("!!");
            String url = getValue(cfgFilePath, "javax.persistence.jdbc.url");
            int hostStart = url.indexOf("//");
            int lastSlash = url.lastIndexOf("/");
            String jdbcInfo = url.substring(0, hostStart+2);
            String dbname = url.substring(lastSlash);
            url = jdbcInfo + attrArray[0] + dbname;
            System.out.println("the url is: " + url);
            // The returned result reflects the final setValue call.
            result = setValue(DATASOURCEPROPERTIES,  "javax.persistence.jdbc.url",      url);
            result = setValue(SYMMETRIC_DS,          "db.url",                          url);
            System.out.println("the user is: " + attrArray[1]);
            result = setValue(DATASOURCEPROPERTIES,  "javax.persistence.jdbc.user",     attrArray[1]);
            result = setValue(SYMMETRIC_DS,          "db.user",                         attrArray[1]);
            String encryptedPassword = DBConnHelper.encryptConnPassword(attrArray[2]);
            System.out.println("the password is updated");
            result = setValue(DATASOURCEPROPERTIES,  "javax.persistence.jdbc.password", encryptedPassword);
            result = setValue(SYMMETRIC_DS,          "db.password",                     attrArray[2]);            
        }
        return result;
    }
    
    /**
     * Rewrites the whole file, so comments and key order in it are lost. Returns false when the
     * file cannot be read or written.
     */
    public boolean setValue(String fileName, String key, String value) {
        boolean writeOK = true;
        Properties p = new Properties();
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
                in = new FileInputStream(fileName);
                p.load(in);		//Read all Properties to,p
                in.close();
                p.setProperty(key, value);
                out = new FileOutputStream(fileName);
                p.store(out, "");
                out.flush();
                out.close();
        } catch (Exception e) {
                e.printStackTrace();
                writeOK = false;
        } finally {
                try { if (in != null) in.close(); } catch (IOException e) { }
                try { if (out != null) out.close(); } catch (IOException e) { writeOK = false; }
        }
        return writeOK;
    }
    
    
    /**
     * Backup example: "<bin>/pg_dump -Ft -b -f file -h db1 -p 5432 -U admin dsview"; -Ft selects
     * tar format and -b includes large objects. Restore example: "<bin>/pg_restore -h db1 -p 5432
     * -U admin -d dsview file". Any other command code returns an empty list.
     */
    public List<String> BuildPostGreCmdLine(int command,
                                            String szHost,
                                            String szPort,
                                            String szDbName,
                                            String szUsr,
                                            String szPwd,
                                            String szBkFilePath)
    {
        List<String> baseCmds = new ArrayList<String>();
        List<String> hostAndUser = new ArrayList<String>();
        
        // For an empty host, -h is left out, so the tool uses its own default connection.
        if ((!szHost.isEmpty()) && (szHost != "localhost"))
        {
            hostAndUser.add("-h");
            hostAndUser.add(szHost);
        }
        if (!szPort.isEmpty())
        {
            hostAndUser.add("-p");
            hostAndUser.add(szPort);
        }
        hostAndUser.add("-U");
        hostAndUser.add(szUsr);
        
        switch (command)
        {
            case BACKUP_COMMAND:
                baseCmds.add(m_strPgBinPath + "pg_dump");
                baseCmds.add("-Ft");
                baseCmds.add("-b");
                baseCmds.add("-f");
                baseCmds.add(szBkFilePath);
                for (int i=0; i<hostAndUser.size(); i++)
                {
                    baseCmds.add(hostAndUser.get(i));
                }
                baseCmds.add(szDbName);
                break;
            case RESTORE_COMMAND:
                baseCmds.add(m_strPgBinPath + "pg_restore");
                for (int i=0; i<hostAndUser.size(); i++)
                {
                    baseCmds.add(hostAndUser.get(i));
                }
                baseCmds.add("-d");
                baseCmds.add(szDbName);  
                baseCmds.add(szBkFilePath);                
                break;
              default:
                  break;
        }
        return baseCmds;
    }
    
    
    public boolean PerformPostgresOperation( int command,
                                             String szHost,
                                             String szPort,
                                             String szDbName,
                                             String szUsr,
                                             String szPwd,
                                             String szBkFilePath)
    {
        boolean result = true;
        
        // Only codes 101 and 102 pass this check. All four of database, user, password and file
        // must be non-empty, while host and port may be empty. A null argument throws
        // NullPointerException on isEmpty.
        if ((command >= BACKUP_COMMAND) && (command <= RESTORE_COMMAND))
        {
            if (szDbName.isEmpty())
            {
                System.out.println("Database name is missing");
                return false;
            }
            
            if (szUsr.isEmpty())
            {
                System.out.println("User name is missing");
                return false;
            }
            if (szPwd.isEmpty())
            {
                System.out.println("User password is missing");
                return false;
            }
            if (szBkFilePath.isEmpty())
            {
                System.out.println("Backup file name is missing");
                return false;
            }
        }
        else
        {
            System.out.println("Command is not allowed");
            return false;
        }
        
        List<String> cmdLine = BuildPostGreCmdLine(command, szHost, szPort, szDbName, szUsr, szPwd, szBkFilePath);
        result  = CmdExcutor(cmdLine, szPwd); 
        
        return result;
    }
    
    public boolean CmdExcutor(List<String> cmdLine, String szPwd)
    {
        ProcessBuilder pb = new ProcessBuilder(cmdLine); 
        Map<String,String> env = pb.environment();   
        // Passing the password through the environment keeps it off the command line.
        env.put(PGPASSWORD, szPwd); 
        try 
        {
            Process process = pb.start();
            BufferedReader r = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Reading stderr to the end blocks until the tool closes the stream; waitFor then
            // supplies the exit code.
            String line = r.readLine();
            // Every line on stderr is echoed; the result is taken from the exit code.
            while (line != null) {
                System.err.println(line);
                line = r.readLine();
            }
            r.close();
            return process.waitFor() == 0;
          } catch (IOException e) {
              System.out.println(e.getMessage());         
              return false;
          } catch (InterruptedException ie) {
              System.out.println(ie.getMessage());
              return false;
          }
    }
}
