/*
 * Runs a test harness for power operations that is driven by XML requests: request() reads the
 * requestType child and sends it to one of four handlers, and each handler builds a root document
 * or returns an error element with code 3. The execute handler stores iteration, concurrency and
 * delay settings in static fields and hands PowerTestObject batches to PowerServiceTester,
 * pointing each one at a shared results text file. The request-status handler reads that file
 * back, and the power-status handler asks PowerServiceTester for each request id. The static
 * opsList is cleared by getPowerOptions and filled as a side effect of the two unit-lookup
 * methods, so it depends on their calls in between.
 */
package com.valtarex.dsview.server.xmlhttp.units.units.operations;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerServiceTester;
import com.valtarex.dsview.server.service.power.PowerTestObject;
import com.valtarex.dsview.server.servlet.XmlHttpServlet;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestPowerService
{
    /**
     * Prefix for every log message; it is joined with no separator, so messages read like
     * "TestPowerServicerequest() ...".
     */
    private static final String TRACE_CONTEXT = "TestPowerService";
    private static final Logger logger = Logger.getLogger(
            "com.valtarex.PowerService");

    /**
     * Child element name that selects the handler, and the four values request() accepts for it.
     */
    public static final String KEY_REQUEST_TYPE = "requestType";
    public static final String GET_AVAILABLE_OPTIONS_TYPE = "getAvailableOptions";
    public static final String EXECUTE_REQUEST_TYPE = "executeRequest";
    public static final String GET_REQUEST_STATUS_TYPE = "getRequestStatus";
    public static final String GET_POWER_STATUS_TYPE = "getPowerStatus";

    /**
     * Child element names read from the incoming parameters of the execute and status requests.
     */
    public static final String UNIT_TYPE = "unitType";
    public static final String TOTAL_UNITS = "numberOfUnits";
    public static final String TOTAL_ITERATIONS = "numberOfIterations";
    public static final String CONCURRENT_REQUESTS = "numberOfRequests";
    public static final String RQT_DELAY = "requestDelay";
    public static final String OPERATION_TYPE = "operationType";
    public static final String RQT_STATUS_IDS = "requestIds";

    /**
     * Element names written into the response documents; RQT_OPERATION and OPERATION share the
     * value "operation".
     */
    public static final String ROOT = "root";
    public static final String TOTAL_VM = "totalVMs";
    public static final String TOTAL_POWER_UNITS = "totalPowerUnits";
    public static final String OPERATIONS_AVAILABLE = "availableOperations";
    public static final String OPERATION = "operation";
    public static final String RESULTS = "results";
    public static final String RESULT = "result";
    public static final String RQT_STATE = "state";
    public static final String RQT_STATUS = "status";
    public static final String RQT_OPERATION = "operation";
    public static final String RQT_ID = "id";
    public static final String RQT_OID = "oid";
    public static final String RQT_TIMESTAMP = "timeStamp";
    public static final String RQT_EXEC_TIMESTAMP = "execTimestamp";

    /**
     * Response element that echoes the client's row index, so a power-status result can be matched
     * to the row that asked for it.
     */
    public static final String ROW_IDX = "rowIndex";

    /**
     * Operation names offered to the client. The unit-lookup methods append to it whenever they
     * find units, and getPowerOptions clears it first, so its contents reflect the last lookups
     * made by any caller.
     */
    public static Vector<String> opsList = new Vector<String>();
    /**
     * Relative path, so java.io.File resolves it against the process working directory;
     * performRequest deletes it, test objects are given it, and performStatusRequest reads it.
     */
    public static String m_resultsFileName = "TestPowerServiceResults.txt";

    /**
     * Set by performRequest from the request; these static fields are shared by all callers and
     * keep their last values for later requests.
     */
    private static int totalUnits; // default value
    private static int totalIterations; // default value
    private static int noOfConcurrency; // default value

    /**
     * Delay handed to each PowerTestObject; it starts at 2000 and is replaced by the requestDelay
     * value of each execute request.
     */
    private static long delay = 2000L; // default value

    /**
     * Dispatches on the requestType child and returns the handler's element. When eParams is null
     * no handler runs and null is returned. An unknown or missing type throws an IOException that
     * the catch below turns into an error element, so callers get an error element rather than an
     * exception for any failure raised in this block.
     */
    public static Element request(Element eParams) throws IOException
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        Element returnElement = null;
        String szRequestType = null;
        try
        {
            if (eParams != null)
            {
                logger.info(TRACE_CONTEXT + "request() Parameters were passed.");
                szRequestType = XmlHelper.getChildValue(eParams, KEY_REQUEST_TYPE);
                logger.info(TRACE_CONTEXT + "Request Type=" + szRequestType);

                if (szRequestType != null
                        && (szRequestType.equals(GET_AVAILABLE_OPTIONS_TYPE)))
                {
                    returnElement = getPowerOptions(eParams);
                }
                else if (szRequestType != null
                        && (szRequestType.equals(EXECUTE_REQUEST_TYPE)))
                {
                    returnElement = performRequest(eParams);
                }
                else if (szRequestType != null
                        && (szRequestType.equals(GET_REQUEST_STATUS_TYPE)))
                {
                    returnElement = performStatusRequest(eParams);
                }
                else if (szRequestType != null
                        && (szRequestType.equals(GET_POWER_STATUS_TYPE)))
                {
                    returnElement = performPowerStatusRequest(eParams);
                }
                else
                {
                    logger.error(TRACE_CONTEXT + "request() Unsupported Request " + szRequestType);
                    throw new IOException("Unsupported Request " + szRequestType);
                }
            }
            logger.info(TRACE_CONTEXT + "request() Returning XML Document with results for request");
        }
        catch (Exception e)
        {
            logger.error(TRACE_CONTEXT + "request()ERROR " + e.getMessage());
            // Any failure is reported with code 3 and the localized "errors.db" message; the
            // exception text reaches only the log.
            return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(
                3,
                rb.getString("errors.db"),
                null);
        }

        return returnElement;
    }

    /**
     * Returns the VM count, the power-unit count and the operations those lookups make available.
     * For example, with two VMs and no power units the response holds totalVMs 2, totalPowerUnits
     * 0 and the six VM operation names.
     */
    private static Element getPowerOptions(Element eParams) throws IOException
    {
        logger.info(TRACE_CONTEXT + "Entering getPowerOptions()");

        // Needed because the lookups below only append; without it, every options request would
        // repeat the names from earlier calls.
        opsList.clear(); //start with a new list.

        Document doc = XmlHelper.createDocument(ROOT);

        doc.setXmlVersion("1.0");
        doc.createProcessingInstruction("xml", "version=\"1.0\" enconding=\"UTF-8\"");

        try
        {
            Element elementRoot = doc.getDocumentElement();
            if (eParams == null)
            {
                logger.info(TRACE_CONTEXT + "getPowerOptions() Parameters not found.");
                return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(3,
                        "Missing Parameters", "no parameters received");
            }
            logger.info(TRACE_CONTEXT + "getPowerOptions() Parameters were passed.");

            // Get the total unit lists from database
            XmlHelper.createChildValueElement(elementRoot, TOTAL_VM, getTotalVMs().size() + "");
            // This second lookup runs after getTotalVMs has already added its names, so VM
            // operations come before power operations in the list written below.
            XmlHelper.createChildValueElement(elementRoot, TOTAL_POWER_UNITS,
                getTotalPowerUnits().size() + "");

            Element operations = XmlHelper.createChildElement(elementRoot,
                    OPERATIONS_AVAILABLE); // Operation available
            for (Iterator<String> opsIter = opsList.iterator(); opsIter.hasNext();)
            {
                XmlHelper.createChildValueElement(operations, OPERATION,
                    opsIter.next().toString());
            }
        }
        catch (Exception e)
        {
            logger.error(TRACE_CONTEXT + "getPowerOptions() Exception " + e.getMessage());
            return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(3,
                    "Failed to read parameters", e.getMessage());
        }

        logger.info(TRACE_CONTEXT + "getPowerOptions() Returning XML Document with results for Request");
        return doc.getDocumentElement();

    }

    /**
     * Reads the run settings, clears the old results and starts the test threads, then returns a
     * root that holds only an empty results element. A non-numeric or absent count or delay makes
     * the parse throw, and the catch returns a "Failed to read parameters" error before any
     * threads start.
     */
    private static Element performRequest(Element eParams) throws IOException
    {
        logger.info(TRACE_CONTEXT + "Entering performRequest()");

        String opsType = "";
        String unitType = "";

        Document doc = XmlHelper.createDocument(ROOT);
        doc.setXmlVersion("1.0");
        doc.createProcessingInstruction("xml", "version=\"1.0\" enconding=\"UTF-8\"");

        try
        {
            Element elementRoot = doc.getDocumentElement();
            if (eParams == null)
            {
                logger.info(TRACE_CONTEXT + "Parameters not found.");
                return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(3,
                        "Missing Parameters", "no parameters received");
            }
            logger.info(TRACE_CONTEXT + "performREquest() Parameters were passed.");

            // REQUEST Parameters
            totalIterations = Integer.parseInt(XmlHelper.getChildValue(eParams,
                    TOTAL_ITERATIONS));

            noOfConcurrency = Integer.parseInt(XmlHelper.getChildValue(eParams,
                    CONCURRENT_REQUESTS));

            delay = Long.parseLong(XmlHelper.getChildValue(eParams, RQT_DELAY));

            opsType = XmlHelper.getChildValue(eParams, OPERATION_TYPE);

            unitType = XmlHelper.getChildValue(eParams, UNIT_TYPE);

            Element results = XmlHelper.createChildElement(elementRoot, RESULTS);

            // Delete file results
            File resultsFile = new File(m_resultsFileName);
            // Deleting the file before the run means a later status request reads only lines from
            // this run.
            if (resultsFile.exists())
                resultsFile.delete();

            // Only these three keywords select random units, and only then is numberOfUnits read.
            // Any other unitType value is taken as a comma-separated list of unit ids.
            if ("Power Targets".equalsIgnoreCase(unitType)
                    || "Virtual Machine".equalsIgnoreCase(unitType)
                    || "Both".equalsIgnoreCase(unitType))
            {
                totalUnits = Integer.parseInt(XmlHelper.getChildValue(eParams,
                        TOTAL_UNITS));

                performRequestByType(results, opsType, unitType);
            }
            else
            {
                performRequestByUnit(results, opsType, unitType);
            }

        }
        catch (Exception e)
        {
            logger.error(TRACE_CONTEXT + "performRequest() Exception " + e.getMessage());
            return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(3,
                    "Failed to read parameters", e.getMessage());
        }

        logger.info(TRACE_CONTEXT + "Returning XML Document with results for Request");
        return doc.getDocumentElement();
    }

    /**
     * Starts noOfConcurrency test objects, each picking units at random. The unitType maps to the
     * lookup type: "Power Targets" gives 3, "Virtual Machine" gives 0, and "Both" keeps -1, which
     * getRandomOids treats as both kinds together.
     */
    private static void performRequestByType(Element results, String opsType, String unitType)
    {
        PowerServiceTester pst = new PowerServiceTester();

        Vector<String> vOperations = new Vector<String>();
        // opsType is split on commas with no trimming, so "avctPowerOn, avctPowerOff" yields a
        // second name that starts with a space.
        String[] ops = opsType.split(",");
        for (int i = 0; i < ops.length; i++)
        {
            vOperations.add(ops[i]);
        }

        int type = -1;
        if ("Power Targets".equalsIgnoreCase(unitType))
            type = 3;
        else if ("Virtual Machine".equalsIgnoreCase(unitType))
            type = 0;

        // Random list of oids
        Vector<String> vIds = getRandomOids(totalUnits, type);

        Vector<PowerTestObject> vPto = new Vector<PowerTestObject>();
        // Every object gets the same id vector, operation vector, iteration count and delay; only
        // the thread name differs. For example, 3 concurrent requests give threads
        // "PerformOperationThread #0" to "#2", and 0 sends an empty vector.
        for (int iter = 0; iter < noOfConcurrency; iter++)
        {
            PowerTestObject currObj = new PowerTestObject(vIds, totalIterations, delay, vOperations);
            //set thread name
            currObj.setThreadName("PerformOperationThread" + " #" + iter);
            //the File path is used to write and read the to/from during the test
            currObj.setFilePath(m_resultsFileName);
            vPto.add(currObj);
        }
        pst.sendPerformOperationRequest(vPto);
    }

    /**
     * Same as performRequestByType, except that the unit ids come straight from unitType. For
     * example, "101,102" gives two ids, and every thread works on both of them.
     */
    private static void performRequestByUnit(Element results, String opsType, String unitType)
    {
        PowerServiceTester pst = new PowerServiceTester();

        Vector<String> vOperations = new Vector<String>();
        String[] ops = opsType.split(",");
        for (int i = 0; i < ops.length; i++)
        {
            vOperations.add(ops[i]);
        }

        // Unit ids given as a comma separated list
        Vector<String> vIds = new Vector<String>();
        String[] oids = unitType.split(",");
        for (int y = 0; y < oids.length; y++)
        {
            vIds.add(oids[y]);
        }

        Vector<PowerTestObject> vPto = new Vector<PowerTestObject>();
        for (int iter = 0; iter < noOfConcurrency; iter++)
        {
            PowerTestObject currObj = new PowerTestObject(vIds, totalIterations, delay, vOperations);
            //set thread name
            currObj.setThreadName("PerformOperationThread" + " #" + iter);
            //the File path is used to write and read the to/from during the test
            currObj.setFilePath(m_resultsFileName);
            vPto.add(currObj);
        }
        pst.sendPerformOperationRequest(vPto);
    }

    /**
     * Picks total ids with replacement from the units of the given type, so duplicates are
     * possible. For example, 5 picks from 2 units give five ids drawn from those two. If no units
     * are found, the result is empty whatever total is.
     */
    private static Vector<String> getRandomOids(int total, int type)
    {
        Vector<String> vIds = new Vector<String>();

        List listUC = new ArrayList();
        if (3 == type)
        {
            // Every lookup here also appends to opsList as a side effect, just as it does in
            // getPowerOptions.
            listUC = getTotalPowerUnits();
        }
        else if (type == -1)
        {
            // For -1, the VM connections are appended to the power-unit list, so one draw covers
            // both kinds.
            listUC = getTotalPowerUnits();
            List listVMs = getTotalVMs();
            for (int i = 0; i < listVMs.size(); i++)
            {
                listUC.add(listVMs.get(i));
            }
        }
        else
        {
            listUC = getTotalVMs();
        }

        if (listUC.size() > 0)
        {
            // The seed is the list size, so two runs with the same number of units make the same
            // sequence of picks.
            Random random = new Random(Long.parseLong(listUC.size() + ""));
            for (int i = 0; i < total; i++)
            {
                int idx = random.nextInt(listUC.size());
                UnitConnection uc = (UnitConnection) listUC.get(idx);
                // The id sent to the tester is the connection's target-side unit id, not the index
                // into the list.
                vIds.add(uc.getTargetSideUnitId() + "");

            }
        }
        return vIds;
    }

    /**
     * Returns a result element for each results-file line whose id is requested. Any value
     * containing "all" (for example "all", or a list holding "installer" as a substring) or a
     * blank value selects every line. If requestIds is null, the trim in the debug log throws and
     * the outer catch returns an error element.
     */
    private static Element performStatusRequest(Element eParams) throws IOException
    {
        logger.info(TRACE_CONTEXT + "Entering performStatusRequest()");

        boolean all = false;
        Document doc = XmlHelper.createDocument(ROOT);
        doc.setXmlVersion("1.0");
        doc.createProcessingInstruction("xml", "version=\"1.0\" enconding=\"UTF-8\"");
        try
        {
            Element elementRoot = doc.getDocumentElement();
            if (eParams == null)
            {
                logger.info(TRACE_CONTEXT + "performStatusRequest() Parameters not found.");
                return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(3,
                        "Missing Parameters", "no parameters received");
            }
            logger.info(TRACE_CONTEXT + "performStatusRequest() Parameters were passed.");

            // get parameters
            String requestIds = XmlHelper.getChildValue(eParams, RQT_STATUS_IDS);
            Element resultsElement = XmlHelper.createChildElement(elementRoot,
                    RESULTS);

            logger.debug(TRACE_CONTEXT + "performStatusRequest() requestIds = '"
                    + requestIds.trim() + "' is it equal to all ? " +
                    ("all".equalsIgnoreCase(requestIds)));

            if (requestIds.indexOf("all") != -1 || requestIds.trim().length() < 1)
            {
                all = true;
            }

            /**
             * The results are stored in a text file.
             * Read the text file and return the results for the requested ids.
             **/
            try
            {
                // A missing results file, for example before any execute request, makes this open
                // throw, and the inner catch returns "Failed to read results" instead of an empty
                // list.
                FileInputStream fstream = new FileInputStream(m_resultsFileName);

                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                //Read File Line By Line
                while ((strLine = br.readLine()) != null)
                {
                    // Send results from file
                    String[] dataInput = strLine.split("::");
                    // The third "::" field is the request id. A line with fewer than three fields
                    // throws here unless all is set, and that ends the whole read with the error
                    // below.
                    if (all
                            || containsId(requestIds, dataInput[2]))
                    {
                        buildResultsElement(resultsElement, dataInput);
                    }
                }

                //Close the input stream
                in.close();
            }
            catch (Exception e)
            {
                logger.error(TRACE_CONTEXT + "performStatusRequest() Failed to read results from file "
                        + m_resultsFileName);
                return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(
                        3,
                        "Failed to read results", "Error reading results from file. Error: " +
                        e.getMessage());
            }

            logger.debug(TRACE_CONTEXT + "performStatusRequest() current Date(ms) "
                    + System.currentTimeMillis());

        }
        catch (Exception e)
        {
            logger.error(TRACE_CONTEXT + "performRequest() Exception " + e.getMessage());
            return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(3,
                    "Failed to read parameters", e.getMessage());
        }

        logger.info(TRACE_CONTEXT + "performStatusRequest() Returning XML Document with results for Request");
        return doc.getDocumentElement();
    }

    /**
     * Looks up the live status of each listed request through PowerServiceTester and echoes each
     * row index. For example, "2::17,5::18" gives two result elements, for row 2 with id 17 and
     * for row 5 with id 18. Entries without "::" are skipped with no result.
     */
    private static Element performPowerStatusRequest(Element eParams) throws IOException
    {
        logger.info(TRACE_CONTEXT + "Entering performPowerStatusRequest()");
        Document doc = XmlHelper.createDocument(ROOT);
        doc.setXmlVersion("1.0");
        doc.createProcessingInstruction("xml", "version=\"1.0\" enconding=\"UTF-8\"");
        try
        {
            Element elementRoot = doc.getDocumentElement();
            if (eParams == null)
            {
                logger.info(TRACE_CONTEXT + "performPowerStatusRequest() Parameters not found.");
                return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(3,
                        "Missing Parameters", "no parameters received");
            }
            logger.info(TRACE_CONTEXT + "performPowerStatusRequest() Parameters were passed.");

            // get parameters
            String requestIds = XmlHelper.getChildValue(eParams, RQT_STATUS_IDS);

            Element resultsElement = XmlHelper.createChildElement(elementRoot,
                    RESULTS);

            logger.info(TRACE_CONTEXT + "performPowerStatusRequest() requestIds = "
                    + requestIds);

            // Unlike performStatusRequest, an empty id list is an error here rather than a request
            // for everything.
            if (requestIds == null || requestIds.equals(""))
            {
                logger.info(TRACE_CONTEXT + "performPowerStatusRequest() Parameters not found.");
                return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(3,
                        "Missing Parameters", "no parameters received");
            }

            /**
             * Read the requestIds and send it over to the power service tester
             */
            PowerServiceTester pst = new PowerServiceTester();

            // Request ids are passed as rowIndx1::requestId1,rowIndx2::requestId2,...,rowIndxN::requestIdN
            String[] aReqIds = requestIds.split(",");
            for (int i = 0; i < aReqIds.length; i++)
            {
                String sIdxId = aReqIds[i];

                String[] aIdxId = sIdxId.split("::");

                if (aIdxId.length > 1)
                {
                    String sRowIdx = aIdxId[0];
                    String sRequestId = aIdxId[1];
                    // Each status is fetched one after another on this request's thread, so the
                    // response time grows with the number of ids.
                    PowerResult pResult = pst.sendPowerRequestStatus(sRequestId);
                    buildPowerResultsElement(resultsElement, sRowIdx, sRequestId,
                            pResult);
                }
            }
        }
        catch (Exception e)
        {
            logger.error(TRACE_CONTEXT + "performPowerStatusRequest() Exception " + e.getMessage());
            return com.valtarex.dsview.server.servlet.XmlHttpServlet.createXmlError(3,
                    "Failed to read parameters", e.getMessage());
        }

        logger.info(TRACE_CONTEXT + "performPowerStatusRequest() Returning XML Document with results for Request");
        return doc.getDocumentElement();
    }

    /**
     * Appends one result. With a PowerResult it writes status, the numeric state and the execution
     * timestamp; without one, status and state both read "Not Available". The id and row index are
     * always added last, so the client can match every row.
     */
    private static void buildPowerResultsElement(Element parent,
            String sRowIdx, String sRequestId, PowerResult pwrResult)
    {
        Element result = XmlHelper.createChildElement(parent, RESULT);

        if (pwrResult != null)
        {
            int nState = pwrResult.getRequestStatus();

            // RQT_STATUS
            XmlHelper.createChildValueElement(result, "status", pwrResult.getPowerStatus());

            // RQT_STATE
            XmlHelper.createChildValueElement(result, RQT_STATE, Integer.toString(nState));

            // RQT_EXEC_TIMESTAMP
            try
            {
                // If the timestamp is absent or getTime fails, the exception is only logged and
                // the result simply has no execTimestamp child.
                long lTimestamp = pwrResult.getExecutionTimestamp().getTime();
                XmlHelper.createChildValueElement(result, RQT_EXEC_TIMESTAMP,
                        Long.toString(lTimestamp));
            }
            catch (Exception e)
            {
                logger.error(TRACE_CONTEXT + "performPowerStatusRequest() Exception " + e.getMessage());
            }
        }
        else
        {
            XmlHelper.createChildValueElement(result, RQT_STATUS, "Not Available");
            XmlHelper.createChildValueElement(result, RQT_STATE, "Not Available");
        }

        XmlHelper.createChildValueElement(result, RQT_ID, sRequestId);
        XmlHelper.createChildValueElement(result, ROW_IDX, sRowIdx);
    }

    /**
     * Maps one results-file line onto a result element. Field 0 is the timestamp, 1 the state, 2
     * the request id, 3 the operation and 4 the oid. The line must have at least 7 fields, even
     * though fields 5 and 6 are not written.
     */
    private static void buildResultsElement(Element parent, String[] data)
    {

        if (data.length < 7)
        {
            // Lines that are too short are skipped rather than failing the request; the log shows
            // the array reference, not its contents.
            logger.info(TRACE_CONTEXT + "invalid data for results element: " + data.toString());
            return;
        }

        Element result = XmlHelper.createChildElement(parent, RESULT);

        // RQT_STATE
        XmlHelper.createChildValueElement(result, RQT_STATE, data[1]);
        // RQT_ID
        XmlHelper.createChildValueElement(result, RQT_ID, data[2]);
        // RQT_OPERATION
        XmlHelper.createChildValueElement(result, RQT_OPERATION, data[3]);
        // RQT_TIMESTAMP
        XmlHelper.createChildValueElement(result, RQT_TIMESTAMP, data[0]);
        //RQT_OID
        XmlHelper.createChildValueElement(result, RQT_OID, data[4]);
    }

    /**
     * Returns true when any comma-separated entry, or the part after its last "::", equals id
     * after trimming. For example, with "4::abc, def", both "abc" and "def" match, while "4" does
     * not.
     */
    private static boolean containsId(String requestIds, String id)
    {
        String[] ids = requestIds.split(",");
        for (int i = 0; i < ids.length; i++)
        {
            // an entry may also be rowIndx::requestId, as for the power status request
            String[] idxId = ids[i].split("::");
            if (idxId.length > 0 && idxId[idxId.length - 1].trim().equals(id.trim()))
                return true;
        }
        return false;
    }

    /**
     * Returns the connections whose type is the internal type that the virtualization module
     * reports for "virtualConnection", and adds the six VM operations to opsList when there is at
     * least one. If the module is not found, or a lookup throws, the result is an empty list.
     */
    private static List getTotalVMs()
    {
        List listUC = new ArrayList();

        NmmHelper.getUniqueNmmIdFromExternalId("virtualization");
        Nmm nmm = NmmFactory.getNmm("uniqueId",
            "valtarex.com|virtualization");
        if (nmm != null)
        {
            try
            {
                // The VM connection type number is not fixed; it is resolved through the module on
                // each call, unlike the constant used by getTotalPowerUnits.
                int VMConntype = NmmElementHelper.getInternalType(nmm,
                        "avctConnection",
                        "virtualConnection");
                listUC = UnitConnection.findAll("m_nType = ?", new Object[] { VMConntype });
                if (listUC.size() > 0)
                {
                    opsList.add("powerOnOperation");
                    opsList.add("powerOffOperation");
                    opsList.add("suspendOperation");
                    opsList.add("forcedVmShutdownOperation");
                    opsList.add("forcedVmResetOperation");
                    opsList.add("resetOperation");
                }
            }
            catch (NmmOperationException e)
            {
                logger.error(TRACE_CONTEXT + "getTotalVMs() Failed to get VM total units. Exception "
                        + e.getMessage(), e);
            }
            catch (SQLException e)
            {
                logger.error(TRACE_CONTEXT + "getTotalVMs() Failed to get VM total units. Exception "
                        + e.getMessage(), e);
            }
        }

        return listUC;
    }

    /**
     * Returns the connections whose m_nType is 3, the same value performRequestByType uses for
     * "Power Targets". When any are found it adds the eight power operations to opsList, and a
     * database error gives an empty list.
     */
    private static List getTotalPowerUnits()
    {
        List listUC = new ArrayList();
        try
        {
            listUC = UnitConnection.findAll(
                    "m_nType = ?",
                    new Object[] { 3 });
            if (listUC.size() > 0)
            {
                opsList.add("avctPowerLock");
                opsList.add("avctPowerOn");
                opsList.add("avctPowerOff");
                opsList.add("avctPowerCycle");
                opsList.add("avctPowerUnlock");
                opsList.add("avctWallPowerOn");
                opsList.add("avctWallPowerOff");
                opsList.add("avctWallPowerCycle");
            }
        }
        catch (SQLException e)
        {
            logger.error(TRACE_CONTEXT + "getTotalPowerUnits() Failed to get power units. Exception " +
                    e.getMessage(), e);
        }

        return listUC;
    }

}
