package com.alvibex.massFWUpgrade.service.devicecomm.configure.constants;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.AbstractFileRecord;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.TypeOwner;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.file.OfflineFileRecordHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.ElementFile;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.FlashFileHeader;
import com.valtarex.lib.util.RPC1kHeader;
import com.alvibex.massFWUpgrade.util.MFWUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Transient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* This class allows access to the database table files for
* adding and reading firmware, configuration, user account files, and 
* template files.
*
*/

@Entity
@DiscriminatorValue("FileRecord")
@SuppressWarnings("unchecked")
public class FileRecord extends AbstractFileRecord
{
    static Logger logger = LoggerFactory.getLogger(FileRecord.class);
    
    public static final String outPath = MFWUtil.getCurrentRootPath()+"/configurations/";
	/**
	 * File type used to write the appliance configuration file.
	 */
	public static final int APPLIANCE_CONFIGURATION_TYPE = 1;
	
	/**
	 * File type used to write the appliance user configuration file.
	 */
	public static final int USER_ACCOUNT_TYPE = 2;
	
	/**
	 * File type used to write the appliance firmware file.
	 */
	public static final int APPLIANCE_FLASH_TYPE = 3;
	
    /**
     * File type used to write the appliance template file. This
     * contains templates of "last known good" and "current" 
     * templates.
     */
	public static final int APPLIANCE_TEMPLATE_TYPE = 4;

	/**
	 * Template type for the last known good template.
	 */
	public static final int LAST_KNOWN_GOOD_TEMPLATE_TYPE = 5;

	/**
	 * Template type for the current template.
	 */
	public static final int CURRENT_TEMPLATE_TYPE = 6;

	
	/**
	 * Directory for offline file saves, below the jetty home directory.
	 */
    public static final String OFFLINE_FILE_DIRECTORY = System.getProperty("jetty.home") + "/data/files/";
	
	/**
	 * Extension of non RPC files. 
	 */
	public static final String OFFLINE_NAME_EXTENSION = ".fr";  
    
	/**
	 * Extension used for Alvibex RPC offline file saves. 
	 */
	public static final String RPC_OFFLINE_NAME_EXTENSION = ".epm";
	
	/**
	 * Extension used to save offline template files. 
	 */
    public static final String OFFLINE_TEMPLATE_EXTENSION = ".xml";
    
    /**
     * The file type value when it does not apply (for example, while a template file is being written.)
     */
    public static final int FILE_TYPE_NONE = -1;

	/**
	 * Stream of the file data, written when the record is saved.
	 */
	@Transient
    private InputStream m_inputStream;
	
	/**
	 * The file on disk when the data is stored offline.
	 */
	@Transient
    private File m_offlineFile;	
    
	/** 
	 * The external file type corresponds to NMM element name value for that file type.
	 */
	@Transient
    private String m_szExternalFileType;
    
	/**
	 * For processing Alvibex RPC flash memory files. 
	 */
	@Transient
	private boolean isAlvibexRPC1kFW = false;


	/**
	 * Family code for DS1800
	 */
	public static final int FAMILY_DS1800 = 1;
	/**
	 * Family code for DSRX16X
	 */
	public static final int FAMILY_DSRX16X = 2;
	/**
	 * Family code for DSR800
	 */
	public static final int FAMILY_DSR800 = 4;
	/**
	 * Family code for DSRX10
	 */
	public static final int FAMILY_DSRX10 = 5;
	/**
	 * Family code for DSR102X
	 */
	public static final int FAMILY_DSR102X = 6;
	/**
	 * Family code for CPSX10
	 */
	public static final int FAMILY_CPSX10 = 7;
	/**
	 * Family code for DSR1024
	 */
	public static final int FAMILY_DSR1024 = 9;
	/**
	 * Family code for DSRX20
	 */
	public static final int FAMILY_DSRX20 = 10;
	/**
	 * Family code for DSI5100
	 */
	public static final int FAMILY_DSI5100 = 12;
	/**
	 * Family code for DSRX20B
	 */
	public static final int FAMILY_DSRX20B = 13;
	/**
	 * Family code for DSR8020
	 */
	public static final int FAMILY_DSR8020 = 14;
	/**
	 * Family code for DSRX30
	 */
	public static final int FAMILY_DSRX30 = 18;
	/**
	 * Family code for CCM4850
	 */
	public static final int FAMILY_CCM4850 = 19;
	/**
	 * Family code for CCMX50
	 */
	public static final int FAMILY_CCMX50 = 20;
	/**
	 * Family code for DSR1031
	 */
	public static final int FAMILY_DSR1031 = 22;
	/**
	 * Family code for DSRX35
	 */
	public static final int FAMILY_DSRX35 = 26;
	/**
	 * Family code for Cyclades PM
	 */
	public static final int FAMILY_CYCLADES_PM = 33;
	 
	/**
	 * File categories.  The mapping is an Object[n][2] where each 
	 * 		element is [[String category, Integer type]...]. 
	 */
    public static final Object[][] FileCategories = 
		{{"avctFirmware", new Integer(APPLIANCE_FLASH_TYPE)},
	    {"avctConfig", new Integer(APPLIANCE_CONFIGURATION_TYPE)},
	    {"avctUserConfig", new Integer(USER_ACCOUNT_TYPE)},
	    {"avctConfigTemplate", new Integer(APPLIANCE_TEMPLATE_TYPE)}};

    /**
     * Mapping of fileTypes to the elements and file categories.  
     * The mapping is an Object[n][3] where the each element is 
     * [[String elements, String fileCategories, Integer type]...]. 
     */
	public static final Object[][] InternalExternalMapping = 
      {{"avctCpsx10", "avctFirmware", new Integer(FAMILY_CPSX10)},
       {"avctCpsx10", "avctConfig", new Integer(FAMILY_CPSX10)},
       {"avctCpsx10", "avctUserConfig", new Integer(FAMILY_CPSX10)},
        
       {"avctDsrx16x", "avctFirmware", new Integer(FAMILY_DSRX16X)},
       {"avctDsrx16x", "avctConfig",new Integer(FAMILY_DSRX16X)},
       {"avctDsrx16x", "avctUserConfig",new Integer(FAMILY_DSRX16X)},
        
       {"avctDsrx10", "avctFirmware",new Integer(FAMILY_DSRX10)},
       {"avctDsrx10", "avctConfig", new Integer(FAMILY_DSRX10)},
       {"avctDsrx10", "avctUserConfig", new Integer(FAMILY_DSRX10)},
        
       {"avctDsr800", "avctFirmware", new Integer(FAMILY_DSR800)},
       {"avctDsr800", "avctConfig", new Integer(FAMILY_DSR800)},
                     
       {"avctDs1800", "avctFirmware", new Integer(FAMILY_DS1800)},
       {"avctDs1800", "avctConfig", new Integer(FAMILY_DS1800)},
        
       {"avctDsr102x", "avctFirmware", new Integer(FAMILY_DSR102X)},
       {"avctDsr102x", "avctConfig", new Integer(FAMILY_DSR102X)},
       {"avctDsr102x", "avctUserConfig", new Integer(FAMILY_DSR102X)},
        
       {"avctDsr1024", "avctFirmware", new Integer(FAMILY_DSR1024)},
       {"avctDsr1024", "avctConfig", new Integer(FAMILY_DSR1024)},
       {"avctDsr1024", "avctUserConfig", new Integer(FAMILY_DSR1024)},

       {"avctDsrx20", "avctFirmware", new Integer(FAMILY_DSRX20)},
       {"avctDsrx20", "avctConfig", new Integer(FAMILY_DSRX20)},
       {"avctDsrx20", "avctUserConfig", new Integer(FAMILY_DSRX20)},

       {"avctDsrx20b", "avctFirmware", new Integer(FAMILY_DSRX20B)},
       {"avctDsrx20b", "avctConfig", new Integer(FAMILY_DSRX20B)},
       {"avctDsrx20b", "avctUserConfig", new Integer(FAMILY_DSRX20B)},

       {"avctDsr8020", "avctFirmware", new Integer(FAMILY_DSR8020)},
       {"avctDsr8020", "avctConfig", new Integer(FAMILY_DSR8020)},
       {"avctDsr8020", "avctUserConfig", new Integer(FAMILY_DSR8020)},

       {"avctDsi5100", "avctFirmware", new Integer(FAMILY_DSI5100)},

       {"avctDsrx30", "avctFirmware", new Integer(FAMILY_DSRX30)},
       {"avctDsrx30", "avctConfig", new Integer(FAMILY_DSRX30)},
       {"avctDsrx30", "avctUserConfig", new Integer(FAMILY_DSRX30)},

       {"avctCcmx50", "avctFirmware", new Integer(FAMILY_CCMX50)},
       {"avctCcmx50", "avctConfig", new Integer(FAMILY_CCMX50)},
       {"avctCcmx50", "avctUserConfig", new Integer(FAMILY_CCMX50)},

       {"avctCcm4850", "avctFirmware", new Integer(FAMILY_CCM4850)},
       {"avctCcm4850", "avctConfig", new Integer(FAMILY_CCM4850)},
       {"avctCcm4850", "avctUserConfig", new Integer(FAMILY_CCM4850)},
       
       {"avctDsr1031", "avctFirmware", new Integer(FAMILY_DSR1031)},
       {"avctDsr1031", "avctConfig", new Integer(FAMILY_DSR1031)},
       {"avctDsr1031", "avctUserConfig", new Integer(FAMILY_DSR1031)},

       {"avctDsrx35", "avctFirmware", new Integer(FAMILY_DSRX35)},
       {"avctDsrx35", "avctConfig", new Integer(FAMILY_DSRX35)},
       {"avctDsrx35", "avctUserConfig", new Integer(FAMILY_DSRX35)},
       
       {"avctCycladesPM", "avctFirmware", new Integer(FAMILY_CYCLADES_PM)},
       {"avctCycladesPM", "avctConfig", new Integer(FAMILY_CYCLADES_PM)},
       {"avctCycladesPM", "avctUserConfig", new Integer(FAMILY_CYCLADES_PM)}
     };
    
	/**
	 * The generated oid for the file.
	 */
	@Transient
	private long m_lPreviousGeneratedOid = -1;
	
    /**
     * Adds a configuration, user account, firmware or template file to the database.
     * This file can be read by calling readFileRecord.
     * 
     * @param name the version name of the file.
     * @param fileCategory the type of the file.  
     * @param caller the user who owns the file.
     * @param unit the unit for which the file is created.
     * @param dataStream the stream of the file data.
     * @throws SQLException
     * @throws NmmOperationException 
     * @throws IOException 
     * @throws ExceptionInvalidArgument 
     * 
     */
	public void writeFileRecord(String name, int fileCategory, User caller, Unit unit, InputStream dataStream) 
		throws SQLException, IOException, ExceptionInvalidArgument, NmmOperationException
	{
	    try
		{
		    writeFileRecord(transaction, name, fileCategory, caller, unit, dataStream, null);
			save( transaction );
		}
		catch(SQLException throwFinallySQLException)
        {
            throw throwFinallySQLException;     
        }
	}

	/**
	 * Adds a configuration, user account, firmware or template file to the database.
	 * This file can be read by calling readFileRecord.
	 * 
	 * @param transaction the transaction
	 * @param name the version name of the file.
	 * @param fileCategory the type of the file.
	 * @param caller the user who owns the file.
	 * @param unit the unit for which the file is created.
	 * @param dataStream the stream of the file data.
	 * @param nameOfFile the original file name, used to detect RPC files.
	 * @throws SQLException
	 * @throws NmmOperationException
	 * @throws IOException
	 * @throws ExceptionInvalidArgument
	 */
    public void writeFileRecord(TransactionManager transaction, String name,
			int fileCategory, User caller, Unit unit,
			InputStream dataStream, String nameOfFile)
			throws SQLException, IOException, ExceptionInvalidArgument,
			NmmOperationException {
		// Runs before validation, so the RPC flag is set even if an exception follows.
		processNameOfFile(nameOfFile);
		// input validation
		if (name == null) {
			logger.info("The writeFileRecord file name is null.");
			throw new ExceptionInvalidArgument(
					"The writeFileRecord file name cannot be null.");
		}
		if (!isFileTypeValid(fileCategory)) {
			logger.info("The writeFileRecord fileCategory is invalid.");
			throw new ExceptionInvalidArgument(
					"The writeFileRecord fileCategory is invalid.  The category received is "
							+ fileCategory);
		}
		// These types are bound to a unit and require one. Firmware may have a null unit.
		if ((fileCategory == APPLIANCE_CONFIGURATION_TYPE)
				|| (fileCategory == USER_ACCOUNT_TYPE)
				|| (fileCategory == APPLIANCE_TEMPLATE_TYPE)
				|| (fileCategory == LAST_KNOWN_GOOD_TEMPLATE_TYPE)
				|| (fileCategory == CURRENT_TEMPLATE_TYPE)) {
			if (unit == null) {
				logger.info("The writeFileRecord unit is null.");
				throw new ExceptionInvalidArgument(
						"The writeFileRecord unit is required.");
			}
			super.setUnitName(unit.getName());
			super.setUnitId(unit.getOid());		
				// The create time is recorded in GMT. Firmware gets its create time from the file
				// header instead.
				Calendar createCalendar = Calendar
						.getInstance(TimeZone
								.getTimeZone("GMT"));
				super.setCreateDateTime(createCalendar.getTime());
		}
		this.setName(name);
		// The stream is only kept here. It is consumed and the data stored when save is called.
		m_inputStream = dataStream;
		// Goes to the superclass, because setType in this class always throws.
		super.setType(fileCategory);
		if (unit != null) {
			logger.info(unit.getIpAddress() + " configuration file created: " + name + ".xml");
		}
	}
	
	/**
	 * Checks the name of file to see if it is a RPC file.
	 * @param nameOfFile the file name.
	 * 
	 */
	private void processNameOfFile(String nameOfFile) {
		if (nameOfFile != null) {
			int beginPos = nameOfFile.length();
			String extension = "";
			// Needs more than 3 characters, so a bare "epm" is not treated as an RPC file. The
			// comparison ignores case, so "X.EPM" counts as one.
			if (beginPos > 3) {
				extension = nameOfFile.substring(beginPos - 3, beginPos);
				if ("epm".equals(extension
						.toLowerCase())) {
					isAlvibexRPC1kFW = true;
				}
			}
		}
	}
    

    /*
     *   APPLIANCE_CONFIGURATION_TYPE = 1;
     *   USER_ACCOUNT_TYPE = 2
     *   APPLIANCE_FLASH_TYPE = 3;
     */
    public static String getFileCategory( int fileType ){
    	String fileCategory = null;
    	if( fileType == APPLIANCE_CONFIGURATION_TYPE ){
    		fileCategory = "avctConfig";
    	}
    	if( fileType == USER_ACCOUNT_TYPE ){
    		fileCategory = "avctUserConfig";
    	}
    	if( fileType == APPLIANCE_FLASH_TYPE ){
    		fileCategory = "avctFirmware";
    	}
    	// All three template types share one category, so the mapping cannot be reversed to get
    	// the type back.
    	if( fileType == APPLIANCE_TEMPLATE_TYPE || 
    		fileType == LAST_KNOWN_GOOD_TEMPLATE_TYPE ||
    		fileType == CURRENT_TEMPLATE_TYPE ){
    		fileCategory = "avctConfigTemplate";
    	}
	    return fileCategory;
    }
    
    /**
     * For display on the update template list.  Table of template files.
     * 
     * @param familyCodes the family codes of selected units.
     * @return template file names mapped to their oids, with a "<DEFAULT>" entry
     */
    public static Hashtable<String, Long> getTemplateFiles(ArrayList<Integer> familyCodes)
    {
        Hashtable<String, Long> sortedTemplateTable = new Hashtable<String, Long>(); 
        // The "<DEFAULT>" entry with oid 0 is always present, even when familyCodes is null or
        // empty, or the query fails.
        sortedTemplateTable.put("<DEFAULT>", new Long(0));
       
        try
		{    		
			if( familyCodes != null ){
				for( Integer nextItem: familyCodes ){
					if( nextItem != null ){
					    int nFamilyCode = nextItem;
		
					    EntityManager entityMgr = tranz.getEntityManager();
					    String sql = "SELECT name, oid FROM avocentdatabase.files WHERE product_code=? AND type IN (?,?,?)";
					    Query query = entityMgr.createNativeQuery( sql );
					    query.setParameter( 1, nFamilyCode );
					    query.setParameter( 2, APPLIANCE_TEMPLATE_TYPE );
					    query.setParameter( 3, LAST_KNOWN_GOOD_TEMPLATE_TYPE );
					    query.setParameter( 4, CURRENT_TEMPLATE_TYPE );
					    List<Object[]> objectList = query.getResultList();
						for(Object[] objs: objectList){
						    Long oid = (Long)objs[1];
						    String name = objs[0] + "";
						    if(oid != null && name != null ){
					    	    // Names are keys, so a later row with the same name replaces the
					    	    // oid of an earlier one across all families.
					    	    sortedTemplateTable.put(name, oid);
						    }	// if
						}	// for
					}	// if
				} 	// for
			} // if	
		}
		catch( Exception genEx ){
			// Failures are swallowed, so the caller gets whatever entries were added before the
			// error.
			genEx.printStackTrace();
		}
		return sortedTemplateTable;	    
	}
	
	/**
	 * Used to add an update template file.
	 *
	 * @param tranz the transaction
	 * @param updateConfigFile
	 * @param fileName
	 * @throws NmmOperationException
	 * @throws SQLException
	 * @throws ExceptionInvalidArgument
	 */
	public  void writeUpdateTemplateFile(TransactionManager tranz, File updateConfigFile, String fileName )
			throws NmmOperationException, SQLException, ExceptionInvalidArgument
	{
		int dataStreamCount = 0;
		try
		{
			Unit unit = Unit.find( this.getUnitId() ); 
			Nmm nmm = unit.getNmm();

	        String nmmTmplt =  NmmService.getNmmVersion(nmm);
			NmmHelper.setFileNameProperties(updateConfigFile, nmmTmplt, fileName);

			super.setData( null );
		}
		catch(Exception writeException){
	         logger.info( " Exception: " + writeException.getMessage());        	        		
		}

		logger.info( "in writeTemplateFile." );

		// The size comes from the file on disk and is cast to int, so it overflows for files of 2
		// GiB or more.
		super.setSize( (int)updateConfigFile.length() );        		
		super.setName( fileName );        				
	} 
	
	
	private  void writeTemplateFile(TransactionManager transaction, InputStream dataStream) throws IOException, NmmOperationException, SQLException, ExceptionInvalidArgument
	{	  
		InputStreamReader finalInputStream = null;
		int dataStreamCount = 0;
		try
		{
			finalInputStream = new InputStreamReader(dataStream);			  			
		        // read in file
	        byte[] fileData = new byte[16385]; //16k plus 1
	        int nRead = dataStream.read( fileData );
	
	        // Each read fills the next free part of the buffer. The loop stops at end of stream or
	        // when the buffer is full, so the bytes already read are never overwritten.
	        while( nRead  != -1 && dataStreamCount < fileData.length ) {
	        	dataStreamCount += nRead;
	        	nRead = dataStream.read(  fileData, dataStreamCount, fileData.length - dataStreamCount);        	
	        }
							
			super.setData( null );
	        // templates are always stored on disk
			m_offlineFile = new File( outPath + this.getName() +OFFLINE_TEMPLATE_EXTENSION);
			if( !isInsideDirectory( m_offlineFile, outPath ) ){
				logger.info( "The template file name is invalid." );
				throw new ExceptionInvalidArgument( "The template file name is invalid." );
			}

	        // Writing replaces any earlier template that has the same name.
	        if( m_offlineFile.exists() ){
	        	m_offlineFile.delete();
	        }
	        FileOutputStream dataOutputStream = null;			        
	        try
	        {			        	
		        dataOutputStream = new FileOutputStream(m_offlineFile);
		        // Writes the buffered first part first, then copies the rest of the stream.
		        // dataStreamCount ends up as the total number of bytes written.
		        dataOutputStream.write(fileData,0,dataStreamCount);
				
		        nRead = dataStream.read(  fileData );
				while( nRead  != -1 ){	
					dataStreamCount += nRead;
	        		dataOutputStream.write( fileData, 0, nRead );
					nRead = dataStream.read( fileData );
				}
	        }
	        finally
	        {
	        	if (dataOutputStream != null) {
	        		dataOutputStream.close();
				}
	        }
		}
        finally{
        	try{
        		dataStream.close();
        		finalInputStream.close();
        	}catch(Exception ex){
        		logger.info( " An exception occured on dataStream.close() or finalInputStream.close().");
        	}
        }
		// Size is set even when data is null, because templates are only read back from disk.
		super.setSize( dataStreamCount );        		
	}
	
	private static boolean isInsideDirectory( File file, String directory ) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling
		// such as "configurations2" from matching the prefix "configurations".
		String base = new File( directory ).getCanonicalPath();
		if( !base.endsWith( File.separator ) ){
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith( base );
	}
	
	// for APPLIANCE_FLASH_TYPE
	private  void writeFile(TransactionManager transaction, InputStream dataStream) throws IOException, NmmOperationException, SQLException, ExceptionInvalidArgument
	{	  
		InputStream finalInputStream;
		int nSize = 0;
		try
		{
	        // read in file
	        byte[] fileData = new byte[16385]; //16k plus 1
	        int nRead = dataStream.read( fileData );
	        
	        logger.info( "Firmware inputstream file size (nRead)= " + nRead );
	        while( nRead != -1 && nSize < fileData.length ) 
	        {
	        	nSize += nRead;
	        	nRead = dataStream.read(  fileData, nSize, fileData.length - nSize );        	
	        }
	        
	        logger.info( "Firmware inputstream file size (nSize)= " + nSize );
	        
	        // if it did not reach end of stream, set file offline
	        if(nSize == fileData.length)
	        {
        		super.setData( null );                    

				if(isAlvibexRPC1kFW){
		            // The disk file name is the oid plus an extension, so the oid must already
		            // exist here. generateOid caches the oid so the name stays stable between
		            // calls.
		            m_offlineFile = new File(OFFLINE_FILE_DIRECTORY + this.getOid() + RPC_OFFLINE_NAME_EXTENSION);
				}
				else {                    	
		            m_offlineFile = new File(OFFLINE_FILE_DIRECTORY + this.getOid() + OFFLINE_NAME_EXTENSION);
				}     
				            
	            FileOutputStream dataOutputStream = null;
	            try
	            {
	            	dataOutputStream = new FileOutputStream(m_offlineFile);	            	
	            	dataOutputStream.write(fileData, 0, nSize);

	            	nRead = dataStream.read(  fileData );
	            	
					while( nRead  != -1 ){	
						nSize += nRead;
						dataOutputStream.write( fileData, 0, nRead );
						nRead = dataStream.read( fileData );
					}
	            }
	            finally
	            {
	                if (dataOutputStream != null) 
					{
		                dataOutputStream.close();
					}
	            }
	    		// The header is parsed from the file that was just written, because the original
	    		// stream has been consumed.
	    		finalInputStream = new FileInputStream( m_offlineFile );
	        }
	        else{
				// Copies only the bytes actually read. For example, a 1000-byte file gives a
				// 1000-byte array, not the whole 16385-byte buffer.
				byte[] offLineData = new byte[ nSize ];
				System.arraycopy(fileData, 0, offLineData, 0, nSize);
	    		finalInputStream = new ByteArrayInputStream( offLineData );	
	    		super.setData( offLineData);                               	 
	        }	           
		}
        finally{
        	try{
        		// reset can throw on streams without mark support. The catch below only logs that,
        		// and the close call is then skipped.
        		dataStream.reset();
        		dataStream.close();
        	}catch(Exception ex){
        		logger.info( " An exception occured on dataStream.close()");
        	}
        }
 		logger.info( " in writeOfflineFileRecord." );

		super.setSize( nSize );        		

		// Only firmware files carry a header. Config and user files written through this path keep
		// the version, product and OEM fields they already had.
		if(this.getType() == APPLIANCE_FLASH_TYPE ){
			try
			{
				setHeaderData( finalInputStream );
			}
			finally{
				try{
					finalInputStream.close();
				}catch(Exception ex){
					logger.info( " An exception occured on finalInputStream.close().");
				}  
			}
		}
	}

	/**
     * Reads a configuration, user account, or template file from the database or the disk.
     * 
     * @see #writeFileRecord(String, int, User, Unit, InputStream)
     * @return The InputStream using database or disk data. 
     * @throws IOException
     * @throws SQLException
     */
    public InputStream readFileRecord() 
    	throws IOException, SQLException
    {    	
        // if file is offline retrieve it from disk
        if( isFileOffline() ){
        	logger.info("File readFileRecord is not on ths server.  Calling readOfflineFile() instead.");
            // The oid and size locate and bound the disk copy written by writeFile.
            return OfflineFileRecordHelper.getOfflineFileInputStream(this.getOid(), this.getSize());
        }
           
    	// if it was not offline return the data directly
        logger.info("Returning readFileRecord data.");
         // getData in this class always throws, so the data is read through the superclass.
         return new ByteArrayInputStream( super.getData() );
    }

    @Override
    public String getUnitName()
    {
        logger.info( "getUnitName" );
        
        // Only unit-bound types look up the live unit. Firmware gets null, because it is not tied
        // to a unit.
        int fileType = getType();

        // See if this file is eligible to have data from it extracted from the Unit table
        if( fileType == APPLIANCE_CONFIGURATION_TYPE
        		|| fileType == USER_ACCOUNT_TYPE
				|| fileType == APPLIANCE_TEMPLATE_TYPE
				|| fileType == LAST_KNOWN_GOOD_TEMPLATE_TYPE
				|| fileType == CURRENT_TEMPLATE_TYPE ){

		    Unit unit = null;
            try
            {
                unit = Unit.find( getUnitId() );
            }
            catch( SQLException sqle )
            {
                logger.info( " An exception occured on getUnitName()." );
            }
            // fall back to the stored unit name when the unit is not found
            if(unit != null)
            {
                logger.info( "getUnitName: returning name from unit." );
                return unit.getName();
            }
        }
        else {
            logger.info( "The file type of getUnitName is incorrect.  Returning null.  File type = " + fileType + "." );
            return null;			
		}
        logger.info( "getUnitName: returning super.getUnitName()." );
        return super.getUnitName();
    }
    
    /**
     * Retrieves the firmware model name
     * 
     * @return The model name
     * @see #getProductCode()
     */
    public String getDisplayProductCode()
    {
        logger.info( "getDisplayProductCode" );
        return TypeUtil.getFileTypeDisplayString( this.getProductCode(), getFileCategory(this.getType()), false );
    }

    /**
     * Retrieves the flash type name
     * 
     * @return The flash type name
     * @see #getFlashType()
     */
    @SuppressWarnings("static-access")
    public String getDisplayFlashType() throws MissingResourceException
    {
        int flashType = this.getFlashType();
        logger.info( "for "+flashType );        
        return DSViewI18n.getResourceBundle().getString("firmwarefiles.flashtype."+flashType );

    }
    
    /**
     * Returns the country name
     * 
     * @return The country name
     * @see #getCountry()
     */
    public String getDisplayCountry() throws MissingResourceException
    {
        logger.info( "getDisplayCountry, for "+this.getCountry() );
        Locale mylocale = new Locale(this.getLanguage(), this.getCountry());
        return mylocale.getDisplayCountry();
    }
    
    /**
     * Returns the language name
     * 
     * @return The language name
     * @see #getLanguage()
     */
    @SuppressWarnings("static-access")
    public String getDisplayLanguage() throws MissingResourceException
    {
        String sTheLanguage = this.getLanguage();
        logger.info( "getDisplayLanguage, for "+sTheLanguage.toLowerCase() );
        try
        {
            return DSViewI18n.getResourceBundle().getString("firmwarefiles.language."+sTheLanguage.toLowerCase() );
        }
        catch( MissingResourceException mre )
        {
            logger.info( "No resource for "+sTheLanguage, mre );
        }
        return sTheLanguage;    	
    }
    
    /**
     * Retrieves the created date and time that has been formatted according to user's locale
     * 
     * @return The created date and time
     */
    public String getCreateDateTimeShortMed()
    {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, DSViewI18n.getLocale());
        df.setTimeZone( DSViewI18n.getTimeZone() );
        return df.format( this.getCreateDateTime() );
        
    }

    /**
     * Retrieves the last modified date and time that has been formatted according to user's locale
     * 
     * @return The last modified date and time
     */
    public String getLastModifiedShortMed()
    {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, DSViewI18n.getLocale());
        df.setTimeZone( DSViewI18n.getTimeZone() );
        return df.format( this.getLastModified() );
        
    }

 

	private static boolean isFileTypeValid(int fileCategory)
    {
        if( fileCategory == APPLIANCE_CONFIGURATION_TYPE ||
			fileCategory == USER_ACCOUNT_TYPE ||
            fileCategory == APPLIANCE_FLASH_TYPE ||
            fileCategory == APPLIANCE_TEMPLATE_TYPE ||
			fileCategory == LAST_KNOWN_GOOD_TEMPLATE_TYPE ||
			fileCategory == CURRENT_TEMPLATE_TYPE){
            return true;
        }
        return false;
    }

    /**
     * Whether the data was written to disk.
     * 
     * @return True if the data is offline, otherwise false
     * @see #writeFileRecord(String, int, User, Unit, InputStream)
     */
    private boolean isFileOffline()
    {
        // if data was stored directly in the database
        // then data array will not be null
        boolean retVal = false;
        
        // A null data array is the only marker of offline storage, so setting data to null
        // anywhere else makes readFileRecord look on disk.
        if( super.getData() == null ){
            retVal = true;
        }
	    logger.info("isFileOffline(), returning " + retVal);
        return retVal;
    }

    /**
     * Extracts header fields from the firmware file.
     */
	private void setHeaderData(InputStream finalInputStream)
		throws IOException, NmmOperationException, ExceptionInvalidArgument
	{
	    logger.info( "setHeaderData" );
		FlashFileHeader flashFileHeader = null;
		String message = null;
		String familyCode = null;
		int productOEMCode = -1;
		int fileInternalType = -1;

		// if Alvibex RPC-1000 firmware (with the ePM header)
		if (isAlvibexRPC1kFW) {
			// RPC files carry a different header, which RPC1kHeader parses instead of
			// FlashFileHeader.
			processRPC1kFW(finalInputStream);			
		}
		else {
			flashFileHeader = new FlashFileHeader(finalInputStream);
			
			// The header fields are stored before the signature check, so a rejected file still
			// has them set on this object.
			super.setVersion( flashFileHeader.getVersion() );
			super.setCreateDateTime( flashFileHeader.getCreateDateTime() );
			super.setCountry( flashFileHeader.getCountry() );
			super.setLanguage( flashFileHeader.getLanguage() );
	        // check the signature
	        if (!flashFileHeader.isDigitalSignatureOK())
	        {
	            logger.info( " Digital signature validation failed." );
	            message = flashFileHeader.getDigitalSignatureMsg();
	            throw new ExceptionInvalidArgument( message );
	        }
			familyCode = new Integer( flashFileHeader.getProductFamilyCode() ).toString();
			productOEMCode = flashFileHeader.getProductOEMCode();
	        
	        fileInternalType = TypeUtil.getFileTypeInternalValueforFirmware( familyCode, "" + productOEMCode );
			// -1 means no internal type matches the family and OEM code, so the firmware cannot be
			// typed.
			if ( fileInternalType == -1){
				logger.info( "Family code is -1. NMM is not loaded." );
				throw new NmmOperationException( "NMM is not loaded.  Cannot load firmware file." );
			}
	
			super.setProductCode( fileInternalType );
			super.setOemCode( flashFileHeader.getProductOEMCode() );
			super.setFlashType( flashFileHeader.getFlashFileType() );

		}
           
	}
	

	private void processRPC1kFW(InputStream finalInputStream) throws IOException, NmmOperationException, ExceptionInvalidArgument
	{		
    	RPC1kHeader thisRPC1000 = new RPC1kHeader( finalInputStream );
    
    	super.setVersion( thisRPC1000.getVersion() );
    	super.setCreateDateTime( thisRPC1000.getCreateDateTime() );
    	super.setCountry( thisRPC1000.getCountry() );
    	super.setLanguage( thisRPC1000.getLanguage() );
        // check the signature
        if (!thisRPC1000.isSignatureOK())
        {
            logger.info( " RPC-1000 signature validation failed." );
            String message = thisRPC1000.getSignatureMsg();
            throw new ExceptionInvalidArgument( message );
        }
		String familyCode = new Integer( thisRPC1000.getProductFamilyCode() ).toString();
		int productOEMCode = thisRPC1000.getProductOEMCode();
        
        int fileInternalType = TypeUtil.getFileTypeInternalValueforFirmware( familyCode, "" + productOEMCode );
		if ( fileInternalType == -1){
		    logger.info( " Family code is -1.  NMM is not loaded." );
			throw new NmmOperationException( "NMM is not loaded.  Cannot load firmware file." );
		}

		super.setProductCode( fileInternalType );
		super.setOemCode( thisRPC1000.getProductOEMCode() );
		super.setFlashType( thisRPC1000.getFlashFileType() );    		
	}

    public void modify( TransactionManager tranz ) throws SQLException
    {
        logger.info( "modify" );
        super.save( tranz );
    }
    
	@Override
	public void save( TransactionManager tranz ) throws SQLException 
	{
		// Does nothing unless writeFileRecord supplied a stream. The stream is cleared in the
		// finally block, so a second save does not write again.
		if( m_inputStream != null )
		{
            try
            {
        		if(this.getType() == APPLIANCE_TEMPLATE_TYPE)
        		{
        			writeTemplateFile( tranz, m_inputStream);
        		}
        		else
        		{
        			writeFile( tranz, m_inputStream);
        		}

            } 
            catch (Throwable th) {
            	logger.info("Exception occured on save.  Throwing RuntimeException" + th);
            	// A failed write deletes the record and rethrows unchecked, so the checked throws
            	// clause of save never carries this failure.
            	this.delete();
                throw new RuntimeException(th);
            } finally {
    			m_inputStream = null;
            }

		}
	}

    public void saveResult(TransactionManager tranz) throws SQLException
    {
        // ensure we have the minimum required before we can complete the save
        if( m_lOwnerId == -1 )
        {
            throw new IllegalArgumentException( "OwnerId cannot be null." );
        }
        if( m_szName == null )
        {
            throw new IllegalArgumentException( "Name cannot be null." );
        }
        if( m_szName != null && m_szName.length() > 64 )
        {
            throw new IllegalArgumentException( "The name cannot exceed 64 characters." );
        }
        if( m_szVersion != null && m_szVersion.length() > 32 )
        {
            throw new IllegalArgumentException( "The version cannot exceed 32 characters." );
        }
        if( m_szCountry != null && m_szCountry.length() > 2 )
        {
            throw new IllegalArgumentException( "The country cannot exceed 2 characters." );
        }
        //language is 3 chars long in DB
        if( m_szLanguage != null && m_szLanguage.length() > 3 )
        {
            throw new IllegalArgumentException( "The language cannot exceed 3 characters." );
        }
        if( m_szUnitName != null && m_szUnitName.length() > 64 )
        {
            throw new IllegalArgumentException( " The unit name cannot exceed 64 characters." );
        }        
        // 16384 matches the inline limit used by writeFile. Larger data must be stored offline.
        if( m_abyData != null && m_abyData.length > 16384 )
        {
            throw new IllegalArgumentException( "The data cannot exceed 16384 bytes." );
        }
        
        long lOriginalOid = m_lOid;
        try
        {
			tranz.begin();
			EntityManager em = tranz.getEntityManager();
	
			// -1 marks an object that was never persisted. Any other oid is merged only if the row
			// still exists, and otherwise nothing is saved.
			if( m_lOid == -1 )
			{
			    em.persist(this);
			    tranz.getEntityManagerWrapper().setMustFlush( true );
			}
			else
			{
				// get the old version of this object...check it against this version
				FileRecord origObj = em.find(FileRecord.class, m_lOid);
				if( origObj != null )
				{
				    // Takes the stored table version before the merge.
				    this.setVersion( origObj.getTableVersion() );
					m_lLastModified = System.currentTimeMillis();    							
				    em.merge(this);
					tranz.getEntityManagerWrapper().setMustFlush( true );
				}
			}
        }
        catch( Exception e )
        {
		    tranz.setRollbackOnly();
		    if( e instanceof SQLException )
			{
                // already the correct type of exception
			    throw (SQLException)e;
			}
			throw new SQLException( "Error saving: "+e.getMessage(), e );
		}
		finally
		{
            tranz.end();
		}
        m_lOid = getOid();
     }
    
	/**
	 * These overrides block direct changes. The write paths use the superclass setters instead, so
	 * the fields follow from the stream and the header only.
	 */
	public byte[] getData()
	{		
	    throw new UnsupportedOperationException("Cannot get data directly.  Use readFileRecord.");
	}

	public void setType( int v )
	{
	    throw new UnsupportedOperationException("Cannot set type directly.");
	}
	
    public void setData( byte[] v)
    {
        throw new UnsupportedOperationException("Cannot set data directly.  Use writeFileRecord.");
    }
    
    /**
     * @param v the NMM element name of the file type
     */
    public void setExternalFileType( String v)
    {
    	m_szExternalFileType = v;   
    }    
    
    public void setCountry( String v )
    {
        throw new UnsupportedOperationException("Cannot set country directly.");
    }

	public void setCreateDateTime( Date v )
	{
	    throw new UnsupportedOperationException("Cannot set date and time directly.");
	}

	public void setLanguage( String v )
	{
		throw new UnsupportedOperationException("Cannot set language directly.");
	}    

	public void setFlashType(int v)
	{
		throw new UnsupportedOperationException("Cannot set flash type directly.");
	}

	public void setOwnerId( long v )
	{
		throw new UnsupportedOperationException("Cannot set owner id directly.");
	}

    @Override
	public void setProductCode( int v )
	{
		throw new UnsupportedOperationException("Cannot set product code directly.");
	}

	public void setSize( int v )
	{
		throw new UnsupportedOperationException("Cannot set size directly.");
	}

	public void setUnitId( long v )
	{
		throw new UnsupportedOperationException("Cannot set unit id directly.");
	}

	public void setUnitName( String v )
	{
		throw new UnsupportedOperationException("Cannot set unit name directly.");
	}

	public void setVersion( String v )
	{
		throw new UnsupportedOperationException("Cannot set version directly.");
	}

    @Override
    public void setOemCode(int v) 
    {
		throw new UnsupportedOperationException("Cannot set oem code directly.");
    }
    
    public static List findAllByTypeAndProductCodeSetAndOemCodeAndOwnerId(
            int fileType, Set familySet, int oemCode, long ownerId) throws SQLException
    {
        return findAllByTypeAndProductCodeSetAndOemCodeAndOwnerId( tranz, fileType, familySet, oemCode, ownerId );    	
    }
    
    /**
     * Get the firmware files that are mapped to the unit's product family and OEM code
     *  
     * @param unit The unit requesting the files
     * @param ownerId the user for restricting the files to.
     * @return firmware files List mapped to the unit's family code and OEM code (can be empty)
     * @throws SQLException
     * @throws NmmOperationException 
     */
    public static List getFirmwareFiles(Unit unit, long ownerId)throws SQLException, NmmOperationException
    {
        logger.info( "getFirmwareFiles" );
        Nmm nmm = unit.getNmm();
        List fileList = new ArrayList();
   	     
	        // The files have a owner ID of the caller, either the admin or user.
	        Set familySet = TypeUtil.getProductFamilyCodeSet(unit);
	        // With an empty or null family set, the result is an empty list and no query runs.
	        if(familySet != null && familySet.size() > 0)
	        {		       
	            logger.info( "product families = " + familySet.toString() );
	             UpgradeFeatureInterface upgradeInterface = (UpgradeFeatureInterface)nmm.getFeatureInterface("Upgrade");		             

	             Object[] families = familySet.toArray();

	             int oem = -1;
	             String family = null;
	             // Uses the first family that reports an OEM code other than -1. If none does, the
	             // query runs with oem -1.
	             for(int i = 0; i < families.length; i++)
	             {
		             family = (String) families[i];

		             oem = upgradeInterface.getImageOemCode( TypeUtil.getFileTypeExternalValue( APPLIANCE_FLASH_TYPE, Integer.parseInt(family) ) );
		             logger.info( "product family = " + family + " oem = " + oem );
		             if(oem != -1)
		             {
		            	 break;		            	 
		             }
	             }
	             
	             logger.info( "oem = " + oem );
	             fileList = findAllByTypeAndProductCodeSetAndOemCodeAndOwnerId( APPLIANCE_FLASH_TYPE, 
	            		 	familySet, oem ,ownerId);
	            
	        }
        
        return fileList;
    }

    public static List findAllByTypeAndProductCodeSetAndOemCodeAndOwnerId(TransactionManager tranz, int fileType, Set familySet, int oemCode, long ownerId) 
    	throws SQLException
    {
        
        String wherePostfix = "m_nType = ? AND m_nOemCode = ? AND m_lOwnerId = ? AND ( ";        
        // Three fixed arguments, then one product code per family. For example, 2 families give
        // "... AND ( m_nProductCode = ? OR m_nProductCode = ? )" and an array of 5 arguments.
        Object[] conditionArgs = new Object[3+familySet.size()];
                                
        conditionArgs[0] = new Integer(fileType);
        conditionArgs[1] = new Integer(oemCode);
        conditionArgs[2] = new Long(ownerId);
        int index = 3;
        String familyCode = null;
        
        for(Iterator it = familySet.iterator(); it.hasNext();){
        	familyCode = (String)it.next();
            wherePostfix += "m_nProductCode = ?";
            // Each family code must be a numeric string. Otherwise a NumberFormatException is
            // thrown here.
            conditionArgs[index++]  = new Integer( familyCode );
            if(it.hasNext()){
                wherePostfix += " OR ";                
            }
            else
                wherePostfix += " )";            
        }
        return findAll(tranz, wherePostfix, conditionArgs);
    }

	
	public static void loadDSViewTypes(TransactionManager tranz) throws SQLException
    {
        int nCount1 = 0;
        
		List categories = new Vector();
		for(int i = 0; i < FileCategories.length; i++){
            int type = ((Integer)FileCategories[i][1]).intValue();
			TypeMapping category = TypeMapping.loadInternalTypeDefinition(tranz, TypeMapping.FILE_CATEGORY, (String)FileCategories[i][0], type);
			if(category != null){
				categories.add(category);
			}
		    // Called even when category is null. loadTypeOwner returns early in that case.
		    loadTypeOwner(tranz, category);
			nCount1++;
		}
		logger.info("Loading "+nCount1+" new categories");

		nCount1 = 0;
	    for(int i = 0; i < InternalExternalMapping.length; i++){
	        int nProdFamily = ((Integer)InternalExternalMapping[i][2]).intValue();
		    // The category oid is -1 when a category failed to load, so the type is then linked to
		    // no category.
		    TypeMapping typeMap = TypeMapping.loadInternalTypeDefinition(tranz, TypeMapping.FILE_TYPE, (String)InternalExternalMapping[i][0], 
		            getCategoryOid(categories, (String)InternalExternalMapping[i][1]), 
		            nProdFamily, ((Integer)InternalExternalMapping[i][2]).toString());
		    loadTypeOwner(tranz, typeMap);
		    nCount1++;		    
	    }
	    logger.info("Loading "+nCount1+" new types");
    }
	
    private static long getCategoryOid(List categories, String category){
        long oid = -1;
        for(Iterator it = categories.iterator(); it.hasNext();){
        	TypeMapping category1 = (TypeMapping)it.next();
        	// No break, so if categories repeat, the last match wins.
        	if(category.equals(category1.getExternalValue())){
        	    oid = category1.getOid();
        	}
        }
        return oid;
    }
    
    private static void loadTypeOwner( TransactionManager transaction, TypeMapping typeMapping ) throws SQLException
    {
        if(typeMapping == null)
            return;
        TypeOwner typeOwner = GlobalInjectService.getService( TypeOwner.class );
        typeOwner.setOwnerType( TypeOwner.DSVIEW_OWNER_TYPE );
        typeOwner.setType( typeMapping );
        typeOwner.add( transaction );
    }
    
    public static boolean isFileTypeCategorySupported(String fileCategory, Unit unit )  
    	throws NmmOperationException
    {
        boolean fileSupported = false;
        Nmm nmm = unit.getNmm();
    	if(nmm != null && fileCategory != null)
        {
    	    try {
                TypeMapping category = TypeMapping.findTypebyFileCategory(tranz, 0, fileCategory);
    	        if(category != null)
    	        { 	// check for dcf level support
    		        NmmIdentityFeatureInterface nmmIdentityFeatureInterface = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
    		        // Units without the NmmIdentity feature are checked through the productFamily
    		        // id mapping alone.
    		        if(nmmIdentityFeatureInterface == null)
    		        {
    		            Integer i = new Integer(nmm.getId("productFamily"));
    		            int nInternalProductCode = i.intValue();
    		        	TypeMapping typeMap = TypeMapping.findTypebyInternalValue(tranz, 
    		        	        TypeMapping.FILE_TYPE, nInternalProductCode, category.getOid());
    		            if(typeMap != null)
    		            	return true;
    		            else
    		            	return false;
    		        	
    		        }
    		        
                    int unitType = -1;
                    try{
                        // An unparsable unit type leaves -1 and goes on with the lookup.
                        unitType = Integer.parseInt(unit.getType());
                    }catch( NumberFormatException nfe ){
                        logger.info( " An exception occured on Integer.parseInt" );
                    }

                    ElementData unitData = NmmElementHelper.getUnitData(nmm, unitType );

                    if( unitData == null ){
                        return false;
                    }
                    
                    List supportedFiles = unitData.getSupportedFileTypes();
                    if( supportedFiles.size() > 0 )
                    {
                        
                        Map fileTypeElements = null;
                        Elements elements = (Elements) ((NmmAddOn)(Object)nmm).getXmlDataObject("elements");
                        if(elements != null)
                            fileTypeElements = elements.getElementTypes("avctFile");
                        for (Iterator it = supportedFiles.iterator(); it.hasNext();) 
                        {
                            ElementFile elementFile = (ElementFile)it.next();
                            String extFileType = elementFile.getType();
                            // Scope 0 file types are matched through the type mapping table. The
                            // others are matched by the "category" data of their avctFile element.
                            if(elementFile.getScope() == 0){
                                if( TypeMapping.findFileTypebyExternalValue(tranz, extFileType, category.getOid()) != null ){
                                    fileSupported = true;
                                    break;
                                }
                            } else if (fileTypeElements != null) {
                                ElementData ftElement = (ElementData) fileTypeElements.get(extFileType);
                                if (ftElement != null) {
                                    String fileCatType = (String) ftElement.getData( "category" );
                                    if( fileCatType != null && fileCatType.equals( fileCategory ) ) {
                                        fileSupported = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
    		        
    	        }
	        }
            catch (SQLException exTemp) {
            	logger.info(" An exception occured on is-file-suported-sql" );
            }
	        catch (NumberFormatException exTemp) {
	        	logger.info(" An exception occured on is-file-supported-n" );
            }
    	}
        
        return fileSupported;
    }
    
	@Override
	protected long generateOid( TransactionManager tranz ) throws SQLException
	{
		// Returns the same oid on every call before the record is persisted, so the offline file
		// name built from getOid matches the stored record.
		if( getOid() != -1 )
		{
			return getOid();
		}

		if(m_lPreviousGeneratedOid == -1)
		{
			m_lPreviousGeneratedOid = super.generateOid( tranz );	
		}

		return m_lPreviousGeneratedOid;
    }	
}
