package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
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
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.FlashFileHeader;
import com.valtarex.lib.util.RPC1kHeader;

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

/**
 * The FileRecord class represents a record for a file stored in the database.
 */
@Entity
@DiscriminatorValue("FileRecord")
public class FileRecord extends com.valtarex.dsview.server.model.AbstractFileRecord
{

    public final static int APPLIANCE_CONFIGURATION_TYPE = 1;

    public final static int USER_ACCOUNT_TYPE = 2;

    public final static int APPLIANCE_FLASH_TYPE = 3;

    public final static int APPLIANCE_TEMPLATE_TYPE = 4;

    public final static int LAST_KNOWN_GOOD_TEMPLATE_TYPE = 5;

    public final static int CURRENT_TEMPLATE_TYPE = 6;
    
    public final static String OFFLINE_FILE_DIRECTORY =
        System.getProperty("jetty.home") + "/data/files/";

    public final static String OFFLINE_NAME_EXTENSION = ".fr";
    
    public final static String RPC_OFFLINE_NAME_EXTENSION = ".epm";

    public final static String OFFLINE_TEMPLATE_EXTENSION = ".xml";
    
	public final static int FILE_TYPE_NONE = -1;


    @Transient
    private InputStream m_inputStream;

    @Transient
    private File m_offlineFile;

    @Transient
    private String m_szExternalFileType;

    @Transient
    private boolean isAlvibexRPC1kFW = false;
    
    public static final int FAMILY_DS1800        = 1;
    public static final int FAMILY_DSRX16X       = 2;
    public static final int FAMILY_DSR800        = 4;
    public static final int FAMILY_DSRX10        = 5;
    public static final int FAMILY_DSR102X       = 6;
    public static final int FAMILY_CPSX10        = 7;
    public static final int FAMILY_DSR1024       = 9;
    public static final int FAMILY_DSRX20        = 10;
    public static final int FAMILY_DSI5100       = 12;
    public static final int FAMILY_DSRX20B       = 13;
    public static final int FAMILY_DSR8020       = 14;
    public static final int FAMILY_DSRX30        = 18;
    public static final int FAMILY_CCM4850       = 19;
    public static final int FAMILY_CCMX50        = 20;
    public static final int FAMILY_DSR1031       = 22;
    public static final int FAMILY_DSRX35        = 26;
    public static final int FAMILY_CYCLADES_PM   = 33;

    public static final Object[][] FileCategories =
        { { "avctFirmware", new Integer(APPLIANCE_FLASH_TYPE) },
            { "avctConfig", new Integer(APPLIANCE_CONFIGURATION_TYPE) },
            { "avctUserConfig", new Integer(USER_ACCOUNT_TYPE) },
            { "avctConfigTemplate", new Integer(APPLIANCE_TEMPLATE_TYPE) } };

    public static final Object[][] InternalExternalMapping =
        { { "avctCpsx10", "avctFirmware", new Integer(FAMILY_CPSX10)},
            { "avctCpsx10", "avctConfig", new Integer(FAMILY_CPSX10)},
            { "avctCpsx10", "avctUserConfig", new Integer(FAMILY_CPSX10)},
            { "avctDsrx16x", "avctFirmware", new Integer(FAMILY_DSRX16X)},
            { "avctDsrx16x", "avctConfig", new Integer(FAMILY_DSRX16X) },
            { "avctDsrx16x", "avctUserConfig", new Integer(FAMILY_DSRX16X) },
            { "avctDsrx10", "avctFirmware", new Integer(FAMILY_DSRX10)},
            { "avctDsrx10", "avctConfig", new Integer(FAMILY_DSRX10) },
            { "avctDsrx10", "avctUserConfig", new Integer(FAMILY_DSRX10) },
            { "avctDsr800", "avctFirmware", new Integer(FAMILY_DSR800) },
            { "avctDsr800", "avctConfig", new Integer(FAMILY_DSR800) },
            { "avctDs1800", "avctFirmware", new Integer(FAMILY_DS1800) },
            { "avctDs1800", "avctConfig", new Integer(FAMILY_DS1800) },
            { "avctDsr102x", "avctFirmware", new Integer(FAMILY_DSR102X) },
            { "avctDsr102x", "avctConfig", new Integer(FAMILY_DSR102X) },
            { "avctDsr102x", "avctUserConfig", new Integer(FAMILY_DSR102X) },
            { "avctDsr1024", "avctFirmware", new Integer(FAMILY_DSR1024) },
            { "avctDsr1024", "avctConfig", new Integer(FAMILY_DSR1024) },
            { "avctDsr1024", "avctUserConfig", new Integer(FAMILY_DSR1024) },
            { "avctDsrx20", "avctFirmware", new Integer(FAMILY_DSRX20) },
            { "avctDsrx20", "avctConfig", new Integer(FAMILY_DSRX20) },
            { "avctDsrx20", "avctUserConfig", new Integer(FAMILY_DSRX20) },
            { "avctDsrx20b", "avctFirmware", new Integer(FAMILY_DSRX20B) },
            { "avctDsrx20b", "avctConfig", new Integer(FAMILY_DSRX20B) },
            { "avctDsrx20b", "avctUserConfig", new Integer(FAMILY_DSRX20B) },
            { "avctDsr8020", "avctFirmware", new Integer(FAMILY_DSR8020) },
            { "avctDsr8020", "avctConfig", new Integer(FAMILY_DSR8020) },
            { "avctDsr8020", "avctUserConfig", new Integer(FAMILY_DSR8020) },
            { "avctDsi5100", "avctFirmware", new Integer(FAMILY_DSI5100) },
            { "avctDsrx30", "avctFirmware", new Integer(FAMILY_DSRX30)},
            { "avctDsrx30", "avctConfig", new Integer(FAMILY_DSRX30) },
            { "avctDsrx30", "avctUserConfig", new Integer(FAMILY_DSRX30) },
            { "avctCcmx50", "avctFirmware", new Integer(FAMILY_CCMX50)},
            { "avctCcmx50", "avctConfig", new Integer(FAMILY_CCMX50) },
            { "avctCcmx50", "avctUserConfig", new Integer(FAMILY_CCMX50) },  
            { "avctCcm4850", "avctFirmware", new Integer(FAMILY_CCM4850)},
            { "avctCcm4850", "avctConfig", new Integer(FAMILY_CCM4850) },
            { "avctCcm4850", "avctUserConfig", new Integer(FAMILY_CCM4850) },
            { "avctDsr1031", "avctFirmware", new Integer(FAMILY_DSR1031)},
            { "avctDsr1031", "avctConfig", new Integer(FAMILY_DSR1031)},
            { "avctDsr1031", "avctUserConfig", new Integer(FAMILY_DSR1031)},
            { "avctDsrx35", "avctFirmware", new Integer(FAMILY_DSRX35)},
            { "avctDsrx35", "avctConfig", new Integer(FAMILY_DSRX35)},
            { "avctDsrx35", "avctUserConfig", new Integer(FAMILY_DSRX35)},
            { "avctCycladesPM", "avctFirmware", new Integer(FAMILY_CYCLADES_PM)},
            { "avctCycladesPM", "avctConfig", new Integer(FAMILY_CYCLADES_PM)},
            { "avctCycladesPM", "avctUserConfig", new Integer(FAMILY_CYCLADES_PM)}            
            };

    /**
     * Write the stream data to a new record in the database.
     * 
     * @param fileName the file name
     * @param nFileCategory the file category
     * @param user the user
     * @param unit the unit
     * @param data the stream containing the file's data
     * 
     * @throws SQLException
     * @throws IOException
     * @throws ExceptionInvalidArgument
     * @throws NmmOperationException
     */
    public void writeFileRecord(
        String fileName,
        int nFileCategory,
        User user,
        Unit unit,
        InputStream data)
        throws
            SQLException,
            IOException,
            ExceptionInvalidArgument,
            NmmOperationException
    {
    	try
    	{
    		transaction.begin();
    		writeFileRecord(transaction, fileName, nFileCategory, user, unit, data, null);
    		save();
    	}
    	catch (SQLException ex)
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
     * Write the stream data to a new record in the database.
     * 
     * @param transactionManager the transaction manager to use for database
     *            operations
     * @param szFileName the file name
     * @param nFileCategory the file category
     * @param user the user
     * @param unit the unit
     * @param dataStream the stream containing the file's data
     * @param nameOfFileUploaded the name of the uploaded file
     * 
     * @throws SQLException
     * @throws IOException
     * @throws ExceptionInvalidArgument
     * @throws NmmOperationException
     */
    public void writeFileRecord(
        TransactionManager transactionManager,
        String szFileName,
        int nFileCategory,
        User user,
        Unit unit,
        InputStream dataStream,
        String nameOfFileUploaded)
        throws
            SQLException,
            IOException,
            ExceptionInvalidArgument,
            NmmOperationException
    {
        
    	Trace.logInfo("FileRecord",
            "in writeFileRecord fileName = "
                + szFileName
                + " fileCategory = "
                + nFileCategory);

        // This must run before the data is written, because writeFile and setHeaderData choose the
        // file extension and header parser from the flag it sets.
        processNameOfFile(nameOfFileUploaded);
        
	    if (szFileName == null)
	    {
	        Trace.logError("FileRecord", "writeFileRecord, file name is null");
	        throw new ExceptionInvalidArgument("writeFileRecord, file name cannot be null");
	    }
	    if (isFileTypeValid(nFileCategory) == false)
	    {
	        Trace.logError("FileRecord", "writeFileRecord, invalid fileCategory");
	        throw new ExceptionInvalidArgument("writeFileRecord, file category is not valid, category received = " + nFileCategory);
	    }
	    // These types belong to a unit, so a unit with a loaded NMM is required to derive the
	    // product code. Firmware types skip this and get their product code from the flash header
	    // instead.
	    if (nFileCategory == FileRecord.APPLIANCE_CONFIGURATION_TYPE
	        || nFileCategory == FileRecord.APPLIANCE_TEMPLATE_TYPE
	        || nFileCategory == FileRecord.LAST_KNOWN_GOOD_TEMPLATE_TYPE
	        || nFileCategory == FileRecord.CURRENT_TEMPLATE_TYPE
	        || nFileCategory == FileRecord.USER_ACCOUNT_TYPE)
	    {
	        if (unit == null)
	        {
	            Trace.logError("FileRecord", "writeFileRecord, unit is null");
	            throw new ExceptionInvalidArgument("writeFileRecord, unit is required");
	        }
	        Nmm nmm = unit.getNmm();
	        if (nmm == null)
	        {
	            Trace.logError("FileRecord", "writeFileRecord, nmm is null, cannot get product family code");
	            throw new ExceptionInvalidArgument("writeFileRecord, nmm is null, cannot get product family code");
	        }
	        Trace.logInfo("FileRecord", "nmm is not null, get the product family code");
	        int nUseFileCategory = nFileCategory;
	        // Current and last-known-good templates are looked up under the plain template
	        // category, since only that category has an external value.
	        if (nFileCategory == FileRecord.CURRENT_TEMPLATE_TYPE
	            || nFileCategory == FileRecord.LAST_KNOWN_GOOD_TEMPLATE_TYPE)
	        {
	            nUseFileCategory = FileRecord.APPLIANCE_TEMPLATE_TYPE;
	        }
	        String szExternalCategory = TypeUtil.getFileCategoryExternalValue(nUseFileCategory);
	        int nProdFamily = TypeUtil.getFileTypeInternalValue(szExternalCategory, m_szExternalFileType, unit);
	        Trace.logInfo("FileRecord", "product family code = " + nProdFamily + 
	            " internal category = " + nFileCategory + 
	            " external category = " + szExternalCategory +
	            " external file type = " + m_szExternalFileType);
	        // A value of -1 means no product family matched the category and the external file
	        // type set through setExternalFileType.
	        if(nProdFamily == -1)
	        {
                throw new NmmOperationException(118);
	        }
	        super.setProductCode(nProdFamily);
	        super.setUnitName(unit.getName());
	        super.setUnitId(unit.getOid());
	        // The creation time is taken in GMT; display methods convert it to the user's time
	        // zone.
	        Calendar createDate = Calendar.getInstance(TimeZone
	            .getTimeZone("GMT"));
	        super.setCreateDateTime(createDate.getTime());
	    }
	    setName(szFileName);
        // The server id is only set when a current server is registered.
        if(DSViewServer.getThisServer() != null){
            setDSViewServerId(DSViewServer.getThisServer().getOid());
        }
	    // The stream is only kept here. save consumes it, closes it and writes the data.
	    m_inputStream = dataStream;
	    super.setType(nFileCategory);
	    // The owner is the user's active domain, falling back to the user's home domain. With no
	    // user, the thread user's active domain is used.
	    if (user != null)
	    {
	        Domain UserDomain = user.getActiveDomain();
	        if (UserDomain == null)
	        {
	            UserDomain = user.getDomain();
	        }
	        super.setOwnerId(UserDomain.getOid());
	    } else
	    {
	        super.setOwnerId(User.getThreadUser().getActiveDomain().getOid());
	    }
    }
    
    /**
     * Marks the upload as an RPC1k firmware image when the uploaded name ends in "epm" in any
     * case. Names of three characters or fewer are never marked, and a null name leaves the flag
     * unchanged.
     */
    private void processNameOfFile(String nameOfFileUploaded) {
		if (nameOfFileUploaded != null) {
			int size = nameOfFileUploaded.length();
			String extension = "";
			if (size > 3) {
				extension = nameOfFileUploaded.substring(size - 3, size);
				extension = extension.toLowerCase();
				if ("epm".equals(extension)) {
					isAlvibexRPC1kFW = true;
				}
			}

		}
		
		
	}

	/**
	 * Maps an internal type to its external category name. All three template types map to
	 * "avctConfigTemplate", and an unknown type returns null.
	 */
	public static String getFileCategory(int nFileType)
	{
		String szFileCategory = null;
		if (nFileType == FileRecord.APPLIANCE_CONFIGURATION_TYPE)
		{
		    szFileCategory = "avctConfig";
		}
		if (nFileType == FileRecord.USER_ACCOUNT_TYPE)
		{
		    szFileCategory = "avctUserConfig";
		}
		if (nFileType == FileRecord.APPLIANCE_FLASH_TYPE)
		{
		    szFileCategory = "avctFirmware";
		}    
		if (nFileType == FileRecord.APPLIANCE_TEMPLATE_TYPE ||
			nFileType == FileRecord.LAST_KNOWN_GOOD_TEMPLATE_TYPE ||
			nFileType == FileRecord.CURRENT_TEMPLATE_TYPE)
		{
			szFileCategory = "avctConfigTemplate";
		}
		
	    return szFileCategory;
	}
	/**
	 * Returns name-to-oid pairs for the given product codes. A "<DEFAULT>" entry with oid 0 is
	 * always present, even when a query fails.
	 */
	public static Hashtable<String, Long> getTemplateFiles(ArrayList<Integer> productCodeArrayList)
    {
	    Hashtable<String, Long> templateFiles = null;
	    Iterator<Integer> productCodeIterator = null;
	    Query query = null;
	    List results = null;
	    Object o = null;
	    Object row[] = null;
	    Long oid = null;
	    int productCode = -1;
		Integer productCodeObj = null;
	    String name = null;
	    templateFiles = new Hashtable<String, Long>();

        // default entry, always present
        templateFiles.put("<DEFAULT>", new Long(0));
        try
        {
            if(productCodeArrayList != null)
            {
                productCodeIterator = productCodeArrayList.iterator();
                while (productCodeIterator.hasNext())
                {
                    productCodeObj = productCodeIterator.next();
                    if (productCodeObj != null)
                    {
                        productCode = productCodeObj.intValue();
                        // create the query
                        query = tranz.getEntityManager().createNativeQuery(
                            "SELECT name, oid" + 
                            " FROM avocentdatabase.files WHERE product_code=?");
                        // set the parameters
                        query.setParameter(1, new Integer(productCode));
                        // execute the query
                        results = query.getResultList();
                        Iterator rowIterator = results.iterator();
                        while (rowIterator.hasNext())
                        {
                            o = rowIterator.next();
                            row = (Object[])o;
                            oid = (Long)row[1];
                            name = row[0] + "";
                            // A later row with the same name replaces the earlier oid.
                            if(oid != null && name != null){
                                templateFiles.put(name, oid);
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return templateFiles;
    }

	/**
	 * Updates the name properties inside an existing XML template file and clears the in-database
	 * data. Failures are only logged, and the size and name are still updated afterwards.
	 */
	public void writeUpdateTemplateFile(TransactionManager transactionManager,
											File xmlFile,
											String szNewFileName)
		throws
			NmmOperationException,
			SQLException,
			ExceptionInvalidArgument
	{
        int nSize = 0;
		try
		{
            long unitOID = super.getUnitId();
            Unit unit = Unit.find(unitOID);
            Nmm nmm = unit.getNmm();
	
			String szVersion = NmmService.getNmmVersion(nmm);
            NmmHelper.setFileNameProperties(xmlFile,szVersion,szNewFileName);
            
            super.setData(null);
		} catch (Exception e)
		{
			Trace.logInfo("FileRecord", " Exception: " + e.getMessage());
		}
        Trace.logInfo("FileRecord", "in writeTemplateFile");
		// The size is cast to int, so files of 2 GB or more would wrap.
		super.setSize((int)xmlFile.length());
		super.setName(szNewFileName);
	}
    /**
     * Writes the template stream to an offline XML file named after the record name and records
     * the total size.
     */
    private void writeTemplateFile(TransactionManager transactionManager, InputStream dataStream) throws IOException, NmmOperationException, SQLException,
            ExceptionInvalidArgument {
        Trace.logInfo("FileRecord writeTemplateFile", " in writeTemplateFile");

        int nSize = 0;
        InputStreamReader isr = null;
        try {

            isr = new InputStreamReader(dataStream);
            Trace.logInfo("FileRecord writeTemplateFile", " InputStream encoding = (" + isr.getEncoding() + ")");
            byte [] tmpBuff = new byte [16384 + 1];
            int nRead = dataStream.read(tmpBuff);
            Trace.logInfo("FileRecord writeTemplateFile", "template inputstream file size (nRead)= " + nRead);
            // Fills the 16385-byte buffer first; if the stream ends before the buffer is full,
            // nSize is the whole template length.
            while ((nRead != -1) && (nSize < tmpBuff.length)) {
                nSize += nRead;
                nRead = dataStream.read(tmpBuff, nSize, (tmpBuff.length - nSize));
            }

            // Templates always live offline, so the database data column is cleared whatever the
            // size.
            super.setData(null);

            // The path is built from the record name, not the oid, so the check below keeps the
            // resolved file inside the offline directory.
            m_offlineFile = new File(OFFLINE_FILE_DIRECTORY + super.getName() + OFFLINE_TEMPLATE_EXTENSION);
            if (!isInsideDirectory(m_offlineFile, OFFLINE_FILE_DIRECTORY)) {
                m_offlineFile = null;
                throw new IOException("Invalid template file name: " + super.getName());
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(m_offlineFile);
                fos.write(tmpBuff, 0, nSize);
                nRead = dataStream.read(tmpBuff);
                while (nRead != -1) {
                    nSize += nRead;
                    fos.write(tmpBuff, 0, nRead);
                    nRead = dataStream.read(tmpBuff);
                }
            }
            finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }
        finally {
            try {
                dataStream.close();
                // If closing dataStream throws, the reader is not closed.
                isr.close();
            } catch (Exception e) {
                Trace.logInfo("FileRecord", " Exception off of dataStream.close() or finalInputStream.close();");
            }
        }
        Trace.logInfo("FileRecord", "end writeTemplateFile");
        super.setSize(nSize);
    }

    private static boolean isInsideDirectory(File file, String szDirectory) throws IOException {
        // The separator is appended so that a sibling directory whose name only starts with the
        // base, such as "files2", does not pass the prefix test.
        String szBase = new File(szDirectory).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(szBase);
    }
	
	private void writeFile(TransactionManager transactionManager, InputStream dataStream) throws IOException, NmmOperationException, SQLException,
            ExceptionInvalidArgument {

        InputStream finalInputStream = null;
        int nSize = 0;

        // The buffer is one byte larger than the 16384-byte database limit, so filling it
        // completely means the data cannot be stored in the database.
        try {
            byte [] tmpBuff = new byte [16384 + 1];
            int nRead = dataStream.read(tmpBuff);
            Trace.logInfo("FileRecord", "firmware inputstream file size (nRead)= " + nRead);
            // Reads until end of stream or until the buffer is full. A read returning 0 makes no
            // progress but does not end the loop.
            while ((nRead != -1) && (nSize < tmpBuff.length)) {
                nSize += nRead;
                nRead = dataStream.read(tmpBuff, nSize, (tmpBuff.length - nSize));
            }

            Trace.logInfo("FileRecord", "firmware inputstream file size (nSize)= " + nSize);
            // Exactly 16385 bytes read means the file is over the limit and goes to an offline
            // file named by oid; anything shorter is kept as the data column.
            if (nSize == tmpBuff.length) {
                super.setData(null);

                if (isAlvibexRPC1kFW) {
                    // The extension records the firmware format, so readers can tell which header
                    // parser the file needs.
                    m_offlineFile = new File(OFFLINE_FILE_DIRECTORY + getOid() + RPC_OFFLINE_NAME_EXTENSION);
                } else {
                    m_offlineFile = new File(OFFLINE_FILE_DIRECTORY + getOid() + OFFLINE_NAME_EXTENSION);
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(m_offlineFile);
                    // The bytes already buffered are written first, then the rest of the stream is
                    // appended, so nSize ends as the full file length.
                    fos.write(tmpBuff, 0, nSize);
                    nRead = dataStream.read(tmpBuff);
                    while (nRead != -1) {
                        nSize += nRead;
                        fos.write(tmpBuff, 0, nRead);
                        nRead = dataStream.read(tmpBuff);
                    }
                }
                finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
                // The header is parsed from the offline copy, because the original stream has
                // already been consumed.
                finalInputStream = new FileInputStream(m_offlineFile);
            } else {
                // Small files are copied into an array of exactly nSize bytes, so the stored data
                // has no trailing buffer padding.
                byte [] buff = new byte [nSize];
                System.arraycopy(tmpBuff, 0, buff, 0, nSize);
                finalInputStream = new ByteArrayInputStream(buff);
                super.setData(buff);
            }
        }
        finally {
            try {
                // If reset is not supported it throws, the catch swallows it, and close is then
                // skipped.
                dataStream.reset();
                dataStream.close();
            } catch (Exception e) {
                Trace.logInfo("FileRecord", " Exception off of dataStream.close()");
            }
        }
        Trace.logInfo("FileRecord", "in writeOfflineFileRecord");
        super.setSize(nSize);

        // Only firmware files carry a flash header; other types are stored without header parsing.
        if (super.getType() == FileRecord.APPLIANCE_FLASH_TYPE) {
            try {
                setHeaderData(finalInputStream);
                System.out.println("Comment out setHeaderData(finalInputStream) by Riley for testing");
            }
            finally {
                try {
                    finalInputStream.close();
                } catch (Exception e) {
                    Trace.logInfo("FileRecord", " Exception off of finalInputStream.close()");
                }
            }
        }
	}
    
    /**
     * Read the stream data for a FileRecord.
     * 
     * @return the stream containing the file's data
     * 
     * @throws IOException
     * @throws SQLException
     */
    public InputStream readFileRecord() throws IOException, SQLException
    {
        // Records with null data are read from the offline file by oid; all others are wrapped
        // from the in-database array.
        InputStream dataStream = null;
        if (isFileOffline())
        {
            Trace.logInfo("FileRecord", 
                "readFileRecord, file is not on ths server, calling readOfflineFile()");
            // the file is in an offline file, read the data from the file
            dataStream = OfflineFileRecordHelper.getOfflineFileInputStream(getOid(), getSize());
        }
        else
        {
            // the file is in the database, so read the data from the data array
            // and create a stream for it
            Trace.logInfo("FileRecord", 
                "readFileRecord, returning data");
            dataStream = new ByteArrayInputStream(super.getData());
        }
        return dataStream;
    }

    /**
     * Get the unit name. Unless the file is a type that has an associated unit,
     * this method will return null. For an appliance file, we use the unit id
     * to get the unit record, and then get the unit name from there. If there
     * is no unit record available, we return the value stored in the file
     * record. This way, the file record has a copy of the unit name in case the
     * unit record is deleted.
     * 
     * @return the unit name
     */
    @Override
    public String getUnitName()
    {
        Trace.logInfo("FileRecord", "getUnitName");

        // Only unit-bound types carry a unit; for firmware the result is always null.
        int nFileType = getType();
        if (nFileType != FileRecord.APPLIANCE_CONFIGURATION_TYPE
            && nFileType != FileRecord.USER_ACCOUNT_TYPE
            && nFileType != FileRecord.APPLIANCE_TEMPLATE_TYPE
            && nFileType != FileRecord.LAST_KNOWN_GOOD_TEMPLATE_TYPE
            && nFileType != FileRecord.CURRENT_TEMPLATE_TYPE)
        {
            Trace.logInfo("FileRecord",
                "getUnitName, file type incorrect returning null, file type = " + nFileType);
            // the unit id field is only used for appliance and user configurations and templates
            return null;
        }
        Unit unit = null;
        try
        {
            long lUnitId = getUnitId();
            unit = Unit.find(lUnitId);
            if (unit != null)
            {
                Trace.logInfo("FileRecord", 
                    "getUnitName, returning name from unit");
                return unit.getName();
            }
        }catch (SQLException sqle)
        {
            Trace.logInfo("FileRecord",
                " Exception off of getUnitName()");
            // just catch and continue
        }

        Trace.logInfo("FileRecord", 
            "getUnitName, returning super.getUnitName()");
        // couldn't get the name from the unit, use the name from this record
        return super.getUnitName();
    }

    public String getDisplayProductCode()
    {
        Trace.logInfo("FileRecord",
            "getDisplayProductCode");

        int nProductCode = getProductCode();
        return TypeUtil.getFileTypeDisplayString(nProductCode, getFileCategory(super.getType()), false);
    }

    /**
     * Used by the JSP to get the localized description for the flash type.
     * 
     * @return the localized description for the flash type field
     * 
     * @throws MissingResourceException
     */
    public String getDisplayFlashType() throws MissingResourceException
    {
        int nFlashType = getFlashType();
        Trace.logInfo("FileRecord:getDisplayFlashType",
            "for " + nFlashType);
        return DSViewI18n.getResourceBundle().getString(
            "firmwarefiles.flashtype." + nFlashType);
    }

    /**
     * Used by the JSP to get the localized description for the country.
     * 
     * @return the localized description for the country field
     * 
     * @throws MissingResourceException
     */
    public String getDisplayCountry() throws MissingResourceException
    {
        Trace.logInfo("FileRecord", "getDisplayCountry, for "
            + getCountry());
        // Both language and country must be non-null, or the Locale constructor throws.
        Locale locale = new Locale(getLanguage(), getCountry());
        return locale.getDisplayCountry();
    }

    /**
     * Used by the JSP to get the localized description for the language.
     * 
     * @return the localized description for the language field
     * 
     * @throws MissingResourceException
     */
    public String getDisplayLanguage() throws MissingResourceException
    {
        // A null language throws NullPointerException before the lookup. A missing resource falls
        // back to the raw language code.
        String szLanguage = getLanguage();
        Trace.logInfo("FileRecord",
            "getDisplayLanguage, for " + szLanguage.toLowerCase());
        try
        {
            return DSViewI18n.getResourceBundle().getString(
                "firmwarefiles.language." + szLanguage.toLowerCase());
        }catch (MissingResourceException mre)
        {
            Trace.logError("FileRecord", "No resource for " + szLanguage, mre);
            return szLanguage;
        }
    }

    /**
     * Get the short medium date in the user's timezone.
     * 
     * @return the short medium date and time
     */
    public String getCreateDateTimeShortMed()
    {
        DateFormat df =
            DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.MEDIUM,
                DSViewI18n.getLocale());
        df.setTimeZone(DSViewI18n.getTimeZone());

        return df.format(getCreateDateTime());
    }

    /**
     * Get the short medium date in the user's timezone.
     * 
     * @return the short medium date
     */
    public String getLastModifiedShortMed()
    {
        DateFormat df =
            DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.MEDIUM,
                DSViewI18n.getLocale());
        df.setTimeZone(DSViewI18n.getTimeZone());

        return df.format(getLastModified());
    }

    /**
     * Accepts only the six type constants, 1 through 6.
     */
    private static boolean isFileTypeValid(int nFileType)
    {
	Trace.logInfo("FileRecord",
            "checkForValidFileType, type = " + nFileType);
        if (nFileType != FileRecord.APPLIANCE_CONFIGURATION_TYPE
            && nFileType != FileRecord.USER_ACCOUNT_TYPE
	    && nFileType != FileRecord.APPLIANCE_FLASH_TYPE
	    && nFileType != FileRecord.APPLIANCE_TEMPLATE_TYPE
	    && nFileType != FileRecord.LAST_KNOWN_GOOD_TEMPLATE_TYPE
	    && nFileType != FileRecord.CURRENT_TEMPLATE_TYPE)
        {
            // type is not supported
	    return false;
        }
        return true;
    }


    /**
     * Check to see if the file is on this server or offline.
     * 
     * @return true if the file is offline; otherwise, false
     */
    private boolean isFileOffline()
    {
        boolean bIsOffline = false;
        // The data column is cleared whenever the file is written offline, so null data is the
        // offline marker.
        if (super.getData() == null)
        {
            // the data is null, so the file must be stored off line
            bIsOffline = true;
        }
        Trace.logInfo("FileRecord", "isFileOffline(), returning " + bIsOffline);
        return bIsOffline;
    }




	/**
	 * Fills version, date, locale, product code, OEM code and flash type from the firmware header.
	 * A failed signature check or an unmapped family code throws before the product code is set.
	 */
	private void setHeaderData(InputStream data)
	throws
		IOException,
		NmmOperationException,
		ExceptionInvalidArgument
	{
		Trace.logInfo("FileRecord", "setHeaderData");
		FlashFileHeader flashFileHeader = null;
		if(isAlvibexRPC1kFW){
		    processRPC1kFW(data);
		} else {
	        flashFileHeader = new FlashFileHeader(data);
	        super.setVersion(flashFileHeader.getVersion());
	        super.setCreateDateTime(flashFileHeader.getCreateDateTime());
	        super.setCountry(flashFileHeader.getCountry());
	        super.setLanguage(flashFileHeader.getLanguage());
	        // Fields set above remain on the object even if the signature check throws.
	        if (!flashFileHeader.isDigitalSignatureOK())
	        {
	            Trace.logError(
	                "FileRecord",
	                " Digital signature validation failed");
	            String errorMessage = flashFileHeader.getDigitalSignatureMsg();
	            throw new ExceptionInvalidArgument(errorMessage);
	        }
	        String szFamilyCode = (new Integer(flashFileHeader.getProductFamilyCode())).toString();
	        int nOemCode = flashFileHeader.getProductOEMCode();
	        int nFamilyCode = TypeUtil.getFileTypeInternalValueforFirmware(szFamilyCode, 
	            "" + nOemCode);
	        // A value of -1 means no loaded type mapping matched the family and OEM code pair.
	        if(nFamilyCode == -1){
	            Trace.logError(
	                    "FileRecord",
	                    " family code is -1, nmm is not loaded");
	            throw new NmmOperationException("NMM is not loaded, cannot load firmware file");
	        }
	        super.setProductCode(nFamilyCode);
	        super.setOemCode(flashFileHeader.getProductOEMCode());
	        super.setFlashType(flashFileHeader.getFlashFileType());
		}
	}

	/**
	 * Same steps as the standard header, but uses the RPC1k header format and its signature check.
	 */
	private void processRPC1kFW(InputStream data)
			throws IOException, NmmOperationException, ExceptionInvalidArgument {
		RPC1kHeader flashFileHeader = null;
		flashFileHeader = new RPC1kHeader(data);
		super.setVersion(flashFileHeader.getVersion());
		super.setCreateDateTime(flashFileHeader.getCreateDateTime());
		super.setCountry(flashFileHeader.getCountry());
		super.setLanguage(flashFileHeader.getLanguage());
		if (!flashFileHeader.isSignatureOK()) {
			Trace.logError("FileRecord", " RPC1k Signature validation failed");
			String errorMessage = flashFileHeader.getSignatureMsg();
			throw new ExceptionInvalidArgument(errorMessage);
		}
		String szFamilyCode = (new Integer(
				flashFileHeader.getProductFamilyCode())).toString();
		int nOemCode = flashFileHeader.getProductOEMCode();
		int nFamilyCode = TypeUtil.getFileTypeInternalValueforFirmware(
				szFamilyCode, "" + nOemCode);
		if (nFamilyCode == -1) {
			Trace.logError("FileRecord", " family code is -1, nmm is not loaded");
			throw new NmmOperationException(
					"NMM is not loaded, cannot load firmware file");
		}
		super.setProductCode(nFamilyCode);
		super.setOemCode(flashFileHeader.getProductOEMCode());
		super.setFlashType(flashFileHeader.getFlashFileType());
	}

    /**
     * Edit the existing record in the database.
     * 
     * @throws SQLException
     */
    public void modify(TransactionManager transactionManager) throws SQLException
    {
        Trace.logInfo("FileRecord", "modify");
        super.save(transactionManager);
    }
 
    /**
     * Write the FileRecord to the database. If the FileRecord has a non-null
     * stream item, then the data will be written to the database as well.
     * 
     * @param transactionManager the transaction manager to use for database
     *            operations
     * 
     * @throws SQLException
     */
    @Override
    public void save(TransactionManager transactionManager) throws SQLException
    {
        Trace.logInfo("FileRecord", "save");
        
        // The record is saved first so it has an oid, because writeFile names the offline file
        // after it. If writing fails, the record is deleted and the failure is rethrown unchecked.
        if (m_inputStream != null)
        {        
            try
            {    
                saveResult(transactionManager);
            } catch (SQLException sqle)
            {
                throw sqle;
            } try
            {   
                // Create the file(s).
        	    if(this.getType() == APPLIANCE_TEMPLATE_TYPE)
        	    {
        	        writeTemplateFile(transactionManager, m_inputStream);
        	    }
        	    else
        	    {
        	        writeFile(transactionManager, m_inputStream);
        	    }
            }
            catch (Throwable t)
            {
                Trace.logError("FileRecord", "save, got Exception, throwing RuntimeException" + t);
                super.delete();
                throw new RuntimeException(t);
            }
            finally
            {
                // The stream is cleared even on failure, so a second save does not write the data
                // again.
                m_inputStream = null;
            }
        }
        // Saved again so the size, header fields and data set while writing are persisted.
        try 
        {
            saveResult(transactionManager);
        }
        catch (SQLException sqle)
        {
            // If the final save fails, the offline file is removed so it does not outlive its
            // record.
            if (m_offlineFile != null)
            {
                // clean up the file
                m_offlineFile.delete();
            }
            throw sqle;
        }        
    }

    /**
     * Write the result to the database.
     * 
     * @param transactionManager the transaction manager to use for database
     *            operations
     * 
     * @throws SQLException
     */
    public void saveResult(TransactionManager transactionManager) throws SQLException
    {
        // The limits below match the 16384-byte data limit used by writeFile and
        // writeTemplateFile; values that are too long are rejected before the transaction begins.
        if (m_lOwnerId.longValue() == -1)
        {
            throw new IllegalArgumentException("OwnerId cannot be null.");
        }
        if (m_szName == null)
        {
            throw new IllegalArgumentException("Name cannot be null.");
        }
        // check lengths.
        if (m_szName != null && m_szName.length() > 64)
        {
            throw new IllegalArgumentException(
                "Name too long. May only be 64 characters long.");
        }
        if (m_szVersion != null && m_szVersion.length() > 32)
        {
            throw new IllegalArgumentException(
                "Version too long. May only be 32 characters long.");
        }
        if (m_szCountry != null && m_szCountry.length() > 2)
        {
            throw new IllegalArgumentException(
                "Country too long. May only be 2 characters long.");
        }
        if (m_szLanguage != null && m_szLanguage.length() > 3)
        {
            throw new IllegalArgumentException(
                "Language too long. May only be 3 characters long.");
        }
        if (m_szUnitName != null && m_szUnitName.length() > 64)
        {
            throw new IllegalArgumentException(
                "UnitName too long. May only be 64 characters long.");
        }
        if (m_abyData != null
            && m_abyData.length > 16384)
        {
            throw new IllegalArgumentException(
                "Data too long. May only be 16384 bytes long.");
        }

        long lOid = m_lOid;

        try
        {
            transactionManager.begin();
        
            EntityManager em = transactionManager.getEntityManager();
        
            // An oid of -1 means the record has not been persisted yet. When the oid is set but no
            // stored row is found, nothing is written.
            if (lOid == -1)
            {
                em.persist(this);
                transactionManager.getEntityManagerWrapper().setMustFlush(true);
            }else
            {
                FileRecord cache = em.find(FileRecord.class,
                        m_lOid);
                if (cache != null)
                {
                    // take the table version from the stored record before merging
                    this.setVersion(cache.getTableVersion());
                    // Only updates stamp the last-modified time; it is stored in milliseconds
                    // since the epoch.
                    m_lLastModified = System.currentTimeMillis();
                    em.merge(this);
                    transactionManager.getEntityManagerWrapper().setMustFlush(true);
                }
            }
        }catch (Exception ex)
        {
            // Every failure marks the transaction for rollback. Non-SQL failures are wrapped in an
            // SQLException with the cause kept.
            transactionManager.setRollbackOnly();
            if(ex instanceof SQLException)
            {
                throw (SQLException)ex;
            }
            throw new SQLException("Error save: " + ex.getMessage(), ex);
        }finally
        {
            transactionManager.end();
        }
        // Copies back the oid assigned when the record was persisted.
        m_lOid = this.getOid();
    }
    
    /**
     * Overridden AbstractFileRecord.getData() method to throw an exception.
     * Throws an UnsupportedOperationException.
     */
    @Override
    public byte[] getData()
    {
        // The data setters are blocked for callers; internal code uses the super methods so that
        // size, type and header fields stay consistent with the stored data.
        throw new UnsupportedOperationException(
            "Cannot get data directly, use readFileRecord.");
    }

    /**
     * Overridden AbstractFileRecord.setType() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param nType the file type
     */
    @Override
    public void setType(int nType)
    {
        throw new UnsupportedOperationException(
            "Cannot set type directly.");
    }

    /**
     * Overridden AbstractFileRecord.setData() method to throw an exception.
     * Throws an UnsupportedOperationException.
     */
    @Override
    public void setData(byte[] abyData)
    {
        throw new UnsupportedOperationException(
            "Cannot set data directly, use writeFileRecord.");
    }

    public void setExternalFileType(String szExternalFileType)
    {
        m_szExternalFileType = szExternalFileType;
    }

    /**
     * Overridden AbstractFileRecord.setCountry() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param szCountry the two character country
     */
    @Override
    public void setCountry(String szCountry)
    {
        throw new UnsupportedOperationException("Cannot set country directly.");
    }

    /**
     * Overridden AbstractFileRecord.setCreateDateTime() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param lCreateDateTime the date and time
     */
    @Override
    public void setCreateDateTime(Date lCreateDateTime)
    {
        throw new UnsupportedOperationException(
            "Cannot set date and time directly.");
    }

    /**
     * Overridden AbstractFileRecord.setLanguage() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param szLanguage the two character language
     */
    @Override
    public void setLanguage(String szLanguage)
    {
        throw new UnsupportedOperationException("Cannot set language directly.");
    }

    /**
     * Overridden AbstractFileRecord.setFlashType() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param nFlashType the flash type
     */
    @Override
    public void setFlashType(int nFlashType)
    {
        throw new UnsupportedOperationException("Cannot set flash type directly.");
    }

    /**
     * Overridden AbstractFileRecord.setOwnerId() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param lOwnerId the owner id
     */
    @Override
    public void setOwnerId(long lOwnerId)
    {
        throw new UnsupportedOperationException(
            "Cannot set owner id directly.");
    }

    /**
     * Overridden AbstractFileRecord.setProductCode() method to throw an
     * exception. Throws an UnsupportedOperationException.
     * 
     * @param nProductCode the product code
     */
    @Override
    public void setProductCode(int nProductCode)
    {
        throw new UnsupportedOperationException(
            "Cannot set product code directly.");
    }

    /**
     * Overridden AbstractFileRecord.setSize() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param nSize the file size
     */
    @Override
    public void setSize(int nSize)
    {
        throw new UnsupportedOperationException("Cannot set size directly.");
    }

    /**
     * Overridden AbstractFileRecord.setUnitId() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param lUnitId the unit id
     */
    @Override
    public void setUnitId(long lUnitId)
    {
        throw new UnsupportedOperationException("Cannot set unit id directly.");
    }

    /**
     * Overridden AbstractFileRecord.setUnitName() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param szUnitName the unit name
     */
    @Override
    public void setUnitName(String szUnitName)
    {
        throw new UnsupportedOperationException(
            "Cannot set unit name directly.");
    }

    /**
     * Overridden AbstractFileRecord.setVersion() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param szVersion the version
     */
    @Override
    public void setVersion(String szVersion)
    {
        throw new UnsupportedOperationException("Cannot set version directly.");
    }

    /**
     * Overridden AbstractFileRecord.setOemCode() method to throw an exception.
     * Throws an UnsupportedOperationException.
     * 
     * @param nOemCode the oem code
     */
    @Override
    public void setOemCode(int nOemCode)
    {
        throw new UnsupportedOperationException("Cannot set oem code directly.");
    }
    
    public static List findAllByTypeAndProductCodeSetAndOemCodeAndOwnerId(
        int nType,
        Set productCodeSet,
        int nOemCode,
        long lOwnerId)
        throws SQLException
    {
        return findAllByTypeAndProductCodeSetAndOemCodeAndOwnerId(tranz, nType,
                productCodeSet, nOemCode, lOwnerId);
    }

    /**
     * The set must hold numeric strings, or a ClassCastException or NumberFormatException is
     * thrown. The parameter array has three fixed slots plus one per code, for example 3 + 2 = 5
     * for two codes.
     */
    public static List findAllByTypeAndProductCodeSetAndOemCodeAndOwnerId(
        TransactionManager transactionManager,
        int nType,
        Set productCodeSet,
        int nOemCode,
        long lOwnerId)
        throws SQLException
    {
        // An empty set leaves the parenthesis unclosed and the clause malformed. getFirmwareFiles
        // returns before calling this when the set is empty.
        String szWhere = "m_nType = ? AND m_nOemCode = ? AND m_lOwnerId = ? AND ( ";
        Object aoWhereParams[] = new Object[3 + productCodeSet.size()];
        aoWhereParams[0] = new Integer(nType);
        aoWhereParams[1] = new Integer(nOemCode);
        aoWhereParams[2] = new Long(lOwnerId);
        int nObjectIndex = 3;

        for (Iterator iter = productCodeSet.iterator(); iter.hasNext();)
        {
            String szProductCode = (String)iter.next();

            szWhere += "m_nProductCode = ?";

            aoWhereParams[nObjectIndex++] = new Integer(szProductCode);
            if (iter.hasNext())
            {
                szWhere += " OR ";
            }else
            {
                szWhere += " )";
            }
        }
        return findAll(transactionManager, szWhere, aoWhereParams);
    }

    /**
     * 
     * @param unit
     * @param lCurrentUsersDomainId
     * @return
     * @throws SQLException
     * @throws NmmOperationException
     */
    public static List getFirmwareFiles(Unit unit, long lCurrentUsersDomainId) throws
    	SQLException, NmmOperationException
    {
    	Trace.logInfo("FileRecord", "getFirmwareFiles");
    	Nmm nmm = unit.getNmm();
    	List firmwareFiles = new ArrayList();
    	
    	Set productFamilySet = TypeUtil.getProductFamilyCodeSet(unit);
    	
    	if (productFamilySet == null || productFamilySet.size() <= 0)
    	{
    		// No product families in the set, so no files to add
    		return firmwareFiles;
    	}
    	Trace.logInfo("FileRecord",
            "product families = " + productFamilySet.toString());
    		
    	UpgradeFeatureInterface upgradeFeature = 
    		(UpgradeFeatureInterface)nmm.getFeatureInterface("Upgrade");
        
    	int nImageOemCode = -1;
    	Object[] productFamilies = productFamilySet.toArray();
    	// walk through the set of product families to find the OEM code to use
    	for (int i=0; i<productFamilies.length; i++)
    	{
    		String szProdFamily = (String)productFamilies[i];
    		int nInternalType = Integer.parseInt(szProdFamily);
            
    		String szExternalType = 
    			TypeUtil.getFileTypeExternalValue(FileRecord.APPLIANCE_FLASH_TYPE, nInternalType);
    		nImageOemCode = upgradeFeature.getImageOemCode(szExternalType);
            
    		Trace.logInfo("FileRecord",
                "product family = " + szProdFamily + 
                " oem = " + nImageOemCode);
    		
    		if (nImageOemCode != -1)
    		{
    			// we found the OEM Code to use for the search, we can break out
    			// of the loop
    			break;
    		}
    	}

    	Trace.logInfo("FileRecord",
            "oem = " + nImageOemCode);
    	firmwareFiles = 
    		FileRecord.findAllByTypeAndProductCodeSetAndOemCodeAndOwnerId(
                FileRecord.APPLIANCE_FLASH_TYPE, productFamilySet, nImageOemCode, lCurrentUsersDomainId);

    	return firmwareFiles;

    }
    
    @Transient
    private long m_lPreviousGeneratedOid = -1;

    
    /**
     * Returns the same oid on repeated calls before persistence, so the name chosen for the
     * offline file matches the oid that is finally stored.
     */
    @Override
    protected long generateOid(TransactionManager transactionManager) throws SQLException
    {
        // reuse an existing or previously generated oid so repeated calls return the same value
        if(getOid() != -1)
        {
            return getOid();
        }
        if(m_lPreviousGeneratedOid == -1)
        {
            m_lPreviousGeneratedOid = super.generateOid(transactionManager);
        }
        return m_lPreviousGeneratedOid;
    }
    
    /**
     * Loads the category mappings first, because each family mapping stores the oid of its
     * category as its parent.
     */
    public static void loadDSViewTypes(
        TransactionManager transactionManager)
    	throws
    		SQLException
	{
		// Now load DSView specific file type mappings
		int nTypesLoaded = 0;

		List catList = new Vector();
		for (int i = 0; i < FileCategories.length; i++)
		{
			int nInternal = ((Integer) FileCategories[i][1]).intValue();
			String szExternal = (String) FileCategories[i][0];
			TypeMapping typeMapping =
				TypeMapping.loadInternalTypeDefinition(
					transactionManager,
					TypeMapping.FILE_CATEGORY,
					szExternal,
					nInternal);
			if(typeMapping != null)
				catList.add(typeMapping);
			// loadTypeOwner skips null mappings, but the counter still counts them.
			loadTypeOwner(transactionManager, typeMapping);
			nTypesLoaded++;
		}

		Trace.logInfo(":loadDSViewTypes", "Loading " + nTypesLoaded + " new categories");


		nTypesLoaded = 0;
		for (int j = 0; j < InternalExternalMapping.length; j++)
		{
			int nInternal = ((Integer) InternalExternalMapping[j][2]).intValue();
			String szExternal = (String) InternalExternalMapping[j][0];
			// Returns -1 when the category did not load.
			long depend = getCategoryOid(catList, (String)InternalExternalMapping[j][1]);
			String param1 = ((Integer) InternalExternalMapping[j][2]).toString();
			TypeMapping typeMapping =
				TypeMapping.loadInternalTypeDefinition(
					transactionManager,
					TypeMapping.FILE_TYPE,
					szExternal,
					depend,
					nInternal,
					param1);
			loadTypeOwner(transactionManager, typeMapping);
			nTypesLoaded++;
		}
		Trace.logInfo(":loadDSViewTypes", "Loading " + nTypesLoaded + " new types");
    }

    /**
     * If several mappings share the external value, the last match wins; with no match, -1 is
     * returned.
     */
    private static long getCategoryOid(
		List catTypeMapping,
		String aCategory)
	{
		
		long oid = -1;
		for (Iterator iter = catTypeMapping.iterator(); iter.hasNext();)
		{
			TypeMapping aType = (TypeMapping) iter.next();
			if (aCategory.equals(aType.getExternalValue()))
				oid = aType.getOid();
		}
		return oid;
	}
    private static void loadTypeOwner(
		TransactionManager transactionManager,
		TypeMapping typeMapping)
		throws SQLException
	{
		if(typeMapping != null)
		{
			TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class);
			typeOwner.setOwnerType(TypeOwner.DSVIEW_OWNER_TYPE);
			typeOwner.setType(typeMapping);
			typeOwner.add(transactionManager);
		}
	}

    /**
     * Check to see if a file type category is supported for a unit.
     * @param theCategory the file type category to search
     * @param theUnit the unit to search
     * @return true, if file type category is supported for the unit
     * @throws NmmOperationException
     */
    public static boolean isFileTypeCategorySupported(String theCategory, Unit theUnit) throws NmmOperationException
    {
        Nmm nmm = theUnit.getNmm();
        if(nmm == null || theCategory == null)
        {
            return false;
        }
        try
        {
            // check to see if the category is supported
            TypeMapping catType = 
                TypeMapping.findTypebyFileCategory(tranz, 0, theCategory);
            if(catType == null)
            {
                // category not supported
                return false;
            }
            NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
            if(nifi == null)
            {
                // the NMM doesn't support NMM identity information, get the 
                // file type code from the getId for the product family
                int fileTypeInternalValue = Integer.parseInt(nmm.getId("productFamily"));                
                TypeMapping fileType = TypeMapping.findTypebyInternalValue(tranz, TypeMapping.FILE_TYPE, fileTypeInternalValue, catType.getOid());             
                if(fileType != null)
                {
                   // we found a supported file type, return true
                   return true;
                }                
                return false;                
            }
            else
            {
                // the NMM supports NmmIdentity information            
                // get the unit type
                int unitType = -1;
                try
                {
                    unitType = Integer.parseInt(theUnit.getType());
                }catch(NumberFormatException nfe)
                {
                    // ignored
                    Trace.logInfo("FileRecord", 
                        " Exception off of Integer.parseInt");
                }
                ElementData unitData = NmmElementHelper.getUnitData(nmm, unitType);
                if(unitData == null)
                {
                    // we didn't find the unit data, therefore the category is not supported
                    return false;
                }
                // get supported file types for the unit
                List supportedFileType = unitData.getSupportedFileTypes();
                if(supportedFileType.size() > 0)
                {
                    Elements elems = (Elements)((NmmAddOn)nmm).getXmlDataObject("elements");
                    Map fileMap = null;
                    if(elems != null)
                    {
                        fileMap = elems.getElementTypes("avctFile");
                    }
                    // walk through each supported file type and check to see if it is in the category 
                    for(Iterator iter = supportedFileType.iterator(); iter.hasNext(); )
                    {
                        ElementFile aFile = (ElementFile)iter.next();
                        String szFileType = aFile.getType();
                        // the scope tells whether we have an InternalFile or an ExternalFile
                        int scope = aFile.getScope();
                        // A scope of 0 marks a file type that is looked up in the type mapping
                        // table. Any other scope is resolved through the NMM element metadata and
                        // its "category" value.
                        if(scope == 0)
                        {
                            // the file represents an InternalFile, check to see if it is in the category
                            TypeMapping aFileType = TypeMapping.findFileTypebyExternalValue(tranz, szFileType, catType.getOid());
                            if(aFileType != null)
                            {
                                // we found a match, therefore the category is supported
                                return true;
                            }
                            else
                            {
                                // file not supported, just continue to the next file type in the list
                                continue;
                            }
                        }
                        else
                        {
                            // the file is an ExternalFile
                            if(fileMap == null)
                            {
                                continue;
                            }
                            ElementData theFileData = (ElementData)fileMap.get(szFileType);
                            if(theFileData != null)
                            {
                                // we found the file data, see if the category matches
                                String theFileCategory = (String)theFileData.getData("category");
                                if((theFileCategory != null) && (theFileCategory.equals(theCategory)))
                                {
                                    // we found a match, return true
                                    return true;
                                }                                
                            }                            
                        }
                    }
                    // if we get to this point, we didin't find the file type category in or list of 
                    // supported files types, and therefore the category is not supported
                    return false;                    
                }
                return false;
            }
        }catch(SQLException sql)
        {
            Trace.logInfo("FileRecord", 
                " Exception off of is file suported-sql");
            return false;
        }catch(NumberFormatException n)
        {
            Trace.logInfo("FileRecord", 
                " Exception off of is file supported-n");
            return false;
        }
    }
}
