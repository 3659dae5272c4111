/*
 * Installs a zip of web help files on this server and switches the server's help setting to the
 * local copy. On the location-selection page, init offers a help version derived from the server
 * version. On Next, navigate copies the zip into a temporary file, either from a URL built from
 * the "olh.url" resource or from the uploaded form file. It then hands the file to unzipHelpFile,
 * removes it, and on success records the new location through updateServerHelpLocation.
 * unzipHelpFile moves the current help directory aside as oldhelp, extracts the zip, and moves the
 * old copy back if extraction or the availability check fails.
 */
package com.valtarex.dsview.server.action.system.server.help;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.dialup.DialupConstants;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.lib.debug.Trace;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.upload.FormFile;

public class HelpLocationCompleteWizardPage extends WizardPage 
{

    /**
     * These are values of the form's selectLocation field. navigate downloads only for 0 and
     * treats every other value, including 1, as an upload.
     */
    private final int VALTAREX_WEBSITE = 0;
    private final int LOCAL_DIRECTORY = 1;
    /**
     * Size in bytes of the copy buffer used by copyFileContents.
     */
    private final int MAX_DATA_LENGTH = 1024;
    private final String TEMP_DIR = DialupConstants.ROOT_DIR + "/data/files/";
    private final String TEMP_FILENAME = "olhupdate_";
    private final String TEMP_FILENAME_EXT = ".zip";


    /**
     * This is the extraction root, and zip entry names are resolved against it. An entry therefore
     * reaches the help directory only if its name starts with "help/".
     */
    private final String ROOT_HELP_DIR = DialupConstants.ROOT_DIR+"/webapp/";
    private final String WEB_HELP_ZIP = "help.zip";



    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        String page = waf.getPageName();
        if("sellocation".equals(page))
        {
            StringBuilder helpVersion = new StringBuilder();
            String serverVersion = VersionHelper.getVersion();
            if(serverVersion == null)
            {
               helpVersion.append("3.5");
            }
            else
            {
               // get the version except the build number
               int lastSeg = serverVersion.lastIndexOf(".");
               if(lastSeg >= 5)
               {
                   helpVersion.append(serverVersion.substring(0, lastSeg));
               }
               else
               {
                   helpVersion.append("3.5");
               }
            }

            // Set only for the sellocation page; other pages get no helpVersion attribute.
            request.setAttribute("helpVersion", helpVersion.toString());
        }
   
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request, WizardActionForm afb, ActionErrors ae)  
    {
        Trace.logInfo("HelpLocationCompleteWizardPage:navigate", "In navigate");
        String errorMsgKey = "system.help.addwizard.failed.text";

        // All the work happens on Next; every other direction goes straight to the base wizard
        // navigation.
        if(szDir.equals(NAV_NEXT))
        {
            int nSelectionLocation = ((Integer)afb.get("selectLocation")).intValue();
            InputStream inputStream = null;
            afb.getPageName();
            boolean fileready = false;

            // The file name is keyed to the session's creation time. When no file already exists
            // at this path, a file of the same key under the JVM temp directory is used instead.
            File tempFile = new File(FileRecord.OFFLINE_FILE_DIRECTORY + TEMP_FILENAME + request.getSession().getCreationTime() + TEMP_FILENAME_EXT);

            if(!tempFile.exists())
            {
                tempFile = new File(System.getProperty("java.io.tmpdir") + File.separatorChar + request.getSession().getCreationTime() + TEMP_FILENAME_EXT);

                Trace.logInfo("HelpLocationCompleteWizardPage:navigate", "Directory '" + FileRecord.OFFLINE_FILE_DIRECTORY + "' does not exists, using temp directory '" + System.getProperty("java.io.tmpdir"));

            }
            // If the download helper returns null, copyFileContents throws. That exception lands
            // in the catch below, which selects the download-failure message.
            if(nSelectionLocation == VALTAREX_WEBSITE )
            {
        	Trace.logInfo("HelpLocationCompleteWizardPage:navigate", " get file from Valtarex website");

                try
                {
		    copyFileContents(getLatestValtarexFile(), new FileOutputStream(tempFile));
                    fileready = true;
		    
                }
                catch(Exception exc)
		

                {

              	
		      Trace.logError("HelpLocationCompleteWizardPage:navigate", " failed to get " + WEB_HELP_ZIP + " from valtarex website input stream.Error :  " + exc.getMessage());
		
			errorMsgKey = "errors.webbasedhelp.website.download.failure.msg";
                }
            }
            else
            {
        	 FormFile fileToImport = (FormFile)afb.get("fileToImport");
		 Trace.logInfo("HelpLocationCompleteWizardPage:navigate", " file to import = " + fileToImport.getFileName() + " of size " + fileToImport.getFileSize());	

                try{
		copyFileContents(fileToImport.getInputStream(), new FileOutputStream(tempFile));
                fileready = true;
                }catch (Exception exc)
		{
		     Trace.logError("HelpLocationCompleteWizardPage:navigate", " failded to get FormFile input stream.Error :  " + exc.getMessage());
                     errorMsgKey = "errors.webbasedhelp.localserver.download.failure.msg";
		
		}


               
            }


	    // Extraction runs only when the copy succeeded, and its result decides this step.
	    // errorMsgKey keeps its default text when only extraction failed.
	    if (fileready)
	    {
	        fileready = unzipHelpFile(request, tempFile);	
	    }

	    // The temp file is removed on every path, before the result is checked.
	    removeTempFile(tempFile);

            if(!fileready)	
	    { 	
		ae.add("org.apache.struts.action.GLOBAL_ERROR",
			new ActionError(errorMsgKey));
                // Returning "failed" skips super.navigate, as does the settings failure below.
                return "failed";
	    } 
	    // update the settings to now use this location.
	    if(!updateServerHelpLocation())
	    {
               ae.add("org.apache.struts.action.GLOBAL_ERROR",
                        new ActionError("errors.webbasedhelp.location.update.failure.msg"));
                return "failed";
            }
 
        }

        return super.navigate(szDir, request, afb, ae);
    }




    private InputStream getLatestValtarexFile() 
	{
		StringBuilder helpUrl = new StringBuilder();
		try
                {
                      
                 	helpUrl.append(DSViewI18n.getResourceBundle().getString("olh.url")).append("/zip/" );
			helpUrl.indexOf("http://");
                  
                   	String serverVersion = VersionHelper.getVersion();
            		if(serverVersion == null)
            		{
                           serverVersion = "3.5.0.0";
            		}

                	String[] version = serverVersion.split("\\.");
        		
	 		if(version.length > 3){
        		     helpUrl.append("v_").append(version[0]).append(".");
                     	     helpUrl.append(version[1]).append(".").append(version[2]);
                		}
            		else
            		{
                	     helpUrl.append("v_3.5.0");
            		}

            		helpUrl.append("/")   ;
	
                      URL url = new URL(helpUrl.toString() + WEB_HELP_ZIP);
                 
                     // The caller owns this open stream; copyFileContents closes it after copying.
                     return url.openStream();
                }
                catch(MalformedURLException murle)
                {
                        Trace.logError("HelpLocationCompleteWizardPage:", 
                             "Unabled to get latest " + WEB_HELP_ZIP +
                             " from " + helpUrl.toString() + ".Error: " + murle);
                }
                catch(Exception ioe)
                {
                        Trace.logError("HelpLocationCompleteWizardPage:", 
                                  "Unabled to get latest " + WEB_HELP_ZIP +
                                  " from " + helpUrl.toString() + ". Error: " + ioe);
                }


		// Every failure is logged and yields null rather than an exception.
		return null;
		}

        private boolean unzipHelpFile(HttpServletRequest request, File tempFile)
	{
            	boolean success = false;

            	// unzip the file 
            	Trace.logInfo("HelpLocationCompleteWizardPage:unzipHelpFile",
                    "updating help files under directory " + ROOT_HELP_DIR);

            	// helpDir is the live help directory under the webapp root, and oldhelp is its
            	// sibling backup.
            	File helpDir = new File(ROOT_HELP_DIR+"help");
            	File oldHelpDir = new File(helpDir.getParentFile() + "/oldhelp");

            	// Any earlier backup is deleted first, so the current help can be renamed into the
            	// oldhelp name.
            	if(helpDir.exists()){

                	if (oldHelpDir.exists()) 
                    	{ emptyDirectory(oldHelpDir); }

                	helpDir.renameTo(new File(helpDir.getParentFile(), "oldhelp"));
                	emptyDirectory(helpDir);
            	}
            

            	// A fresh help directory receives the extracted files.
            	helpDir.mkdir();

            	ZipFile helpZipFile = null;
            	ZipEntry entry = null;
            	try
            	{
                    	helpZipFile = new ZipFile(tempFile);

                    	// An empty archive counts as a failure, which leads to the backup being
                    	// restored below.
                    	if(helpZipFile.size() < 1)
                    	{ throw new Exception("Source zip File has no contents"); } 

                    	Enumeration entries = helpZipFile.entries();

                    	while(entries.hasMoreElements())
                    	{
                        	entry = (ZipEntry)entries.nextElement();
                        	// Only entries whose name contains "help" anywhere are extracted; all
                        	// other entries are ignored.
                        	if(entry.getName().contains("help"))
                        	{
                            		// reject entries that would be written outside the help root
                            		File target = new File(ROOT_HELP_DIR + entry.getName());
                            		if(!target.getCanonicalPath().startsWith(new File(ROOT_HELP_DIR).getCanonicalPath() + File.separator))
                            		{ throw new Exception("Invalid zip entry " + entry.getName()); }

                            		// A directory entry creates its path, including any parents. A
                            		// file entry opens its output file directly, so its parent
                            		// directory must already exist.
                            		if(entry.isDirectory())
                            		{
                               			File subHelpDir = new File(ROOT_HELP_DIR + entry.getName());
                                   		if(!subHelpDir.exists() && !(subHelpDir.mkdirs()))
                                   		{
                                        		throw new Exception("Failed to create sub help directory " 
                                              			+ subHelpDir.getAbsolutePath());
                                    		}
                            		}
                            		else
                            		{
                                		Trace.logInfo("HelpLocationCompleteWizardPage:unzipHelpFile", "copyFile: " + entry.getName());
                                		// copyFileContents closes both the entry stream and the
                                		// output file.
                                		copyFileContents(helpZipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(ROOT_HELP_DIR+entry.getName())));
                            		}

                        	}
 
                    	}
          
                        // Extraction counts as a success only if the page named by the help.url
                        // resource is now on disk. Otherwise success stays false and the backup is
                        // restored below.
                        if(isLocalHelpAvailable(request)){

			    // The backup's nmmhelp-index.jsp is carried into the new help tree when it exists.
			    File jspPage = new File(helpDir.getParentFile() + "/oldhelp/nmmhelp-index.jsp");
			    if(jspPage.exists())
				{ jspPage.renameTo(new File(helpDir.getAbsoluteFile(), "nmmhelp-index.jsp")); }		       	
	
			    //but keep the eula.txt page and licAgreement.jsp - but only if they exist. 

			    File eulaPage = new File(helpDir.getParentFile() + "/oldhelp/en/eula.txt");
			    if(eulaPage.exists())
			    	{ eulaPage.renameTo(new File(helpDir.getAbsoluteFile(), "/en/eula.txt")); }
	
			    File licPage = new File(helpDir.getParentFile() + "/oldhelp/licAgreement.jsp");
                            if(licPage.exists())
                      		{ licPage.renameTo(new File(helpDir.getAbsoluteFile(), "/licAgreement.jsp")); }
	
                    		success = true;

                        }
                
            	}
            	catch(IOException ioe)
            	{
                	// Both catch branches only log, leaving success false so the backup is
                	// restored.
                	Trace.logInfo("HelpLocationCompleteWizardPage:unzipHelpFile", "Error updating help files under directory"
                    		+ (entry == null ? "" : " while extracting saving file " + entry.getName())
                    		+ ROOT_HELP_DIR + ".Error: " + ioe.getMessage());
            	}
            	catch(Exception ex)
            	{
                	Trace.logInfo("HelpLocationCompleteWizardPage:unzipHelpFile", "Error updating help files under directory "
                    		+ ROOT_HELP_DIR + ".Error: " + ex.getMessage());
            	}
            	finally
            	{
                	// The archive is closed on every path, before navigate removes the temp file.
                	if(helpZipFile != null)
                	{
                    		try{
                        		helpZipFile.close();
                    		}
                    		catch(IOException zioe)
                    		{
                        		Trace.logInfo("HelpLocationCompleteWizardPage:unzipHelpFile", 
                                                        "Error closing temp help zip file " + tempFile.getAbsolutePath() +".Error: " + zioe.getMessage());
                    		}
                	}
               }

               // if any part of the operation failed, try to restore the old help if its backup exists. 
               if(!success && oldHelpDir.exists())
               {
                	// The partly extracted tree is deleted, and the backup is renamed back to
                	// help, which restores the previous help content.
                	if (helpDir.exists())
                            { emptyDirectory(helpDir); }


                	oldHelpDir.renameTo(helpDir);
                	emptyDirectory(oldHelpDir);
                	Trace.logInfo("HelpLocationCompleteWizardPage", "MARTA: Restored help folder");
               }      

                return success;

	}
	
	
	public void copyFileContents(InputStream in, OutputStream out) throws IOException
	{
	 	// Reads until read returns -1, then closes both streams, even when the input held no data.
	 	byte[] buffer = new byte[MAX_DATA_LENGTH];
            	int len;

            	while((len=in.read(buffer)) >= 0)
            	{
               		out.write(buffer, 0, len);
            	}

            	in.close();
            	out.close();
	}
	

	private void removeTempFile(File tempFile)
	{
		// A missing file is ignored. A failed delete is only logged and never reaches the wizard's
		// errors.
		if(tempFile != null && tempFile.exists())
                {
                     Trace.logInfo("HelpLocationCompleteWizardPage:removeTempFile",
                                        "removing temp help.zip file " + tempFile.getAbsoluteFile());
                     if(!tempFile.delete())
                       { Trace.logError("HelpLocationCompleteWizardPage:removeTempFile",
                                        "Failed to remove temp help.zip file " + tempFile.getAbsoluteFile()); }
		     else
		       { Trace.logInfo("HelpLocationCompleteWizardPage:removeTempFile",
                                  "removed temp help.zip file " + tempFile.getAbsoluteFile());	
                       }


                }

	}


	// Traverse contents and delete all files and sub directories first. Then
    	// delete the directory at hand also.
    	private boolean emptyDirectory(final File tempFile)
    	{
        	boolean success = false;

        	if (tempFile.isDirectory())
        	{
            		File[] children = tempFile.listFiles();
            		// A subdirectory that is not fully deleted does not stop the loop. A file that
            		// cannot be deleted returns false at once, leaving the remaining children and
            		// the directory itself in place.
            		for (int i = 0; i< children.length; i++)
            		{
                		if (children[i].isDirectory())
                		{ emptyDirectory(children[i]); }
                		else if(!children[i].delete())
                		{ return success; }
			
			}
		}

        	// For a plain file, only this delete runs.
        	return(tempFile.delete());	

    	}


      private boolean updateServerHelpLocation()
      {
            try
            {
                  // The settings row owned by and targeting this server, named "SystemServer",
                  // holds the helpLocation property.
                  Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
                  
                  Trace.logInfo("HelpLocationCompleteWizardPage", "Setting property: helpLocation to localServer");
              	  set.setProperty("helpLocation", "localServer");
                  set.save();
                    
            } catch (SQLException sqle) {
        	Trace.logError("OnlineHelpConfigurationAction:init", " Failed to update help location", sqle);
                // A database error is logged and returned as false, which navigate turns into the
                // location-update error.
                return false;
            }

	
                return true;
      }


    private boolean isLocalHelpAvailable(HttpServletRequest req)
    {

        req.getLocale().getLanguage();

        String helpUrl = DSViewI18n.getResourceBundle().getString("help.url");
	String dsviewString ="/dsview/help/";
	// The "/dsview/help/" prefix is stripped so the rest can be found on disk. For example,
	// "/dsview/help/en/index.html" is checked as webapp/help/en/index.html under the root
	// directory.
	if((helpUrl != null) && helpUrl.startsWith(dsviewString)){
		helpUrl = helpUrl.substring(dsviewString.length());
		}

        java.io.File helpCheck = new java.io.File(DialupConstants.ROOT_DIR + "/webapp/help/" + helpUrl);
        if(helpCheck.exists())
        {
            return true;
        }
        else
        {
            return false;
        }
    }




}
