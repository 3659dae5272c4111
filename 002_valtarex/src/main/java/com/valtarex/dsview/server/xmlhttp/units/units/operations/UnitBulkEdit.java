/*
 * Serves the bulk-edit feature for units over an XML request: request reads a requestType child
 * from the parameter element and picks one of five branches, each of which fills a "root" element
 * for the reply. One branch loads units by a comma-separated oid list, sorts them by name and
 * writes each as a flat record. Two branches read the user's "views" settings to work out which
 * columns to show and what labels they get. The save branch parses a CSV text whose header row
 * names unit properties and whose last column is the oid, then updates each unit in its own
 * transaction.
 */
package com.valtarex.dsview.server.xmlhttp.units.units.operations;

import static com.valtarex.dsview.common.xmlrpc.XmlHelper.createChildElement;
import static com.valtarex.dsview.common.xmlrpc.XmlHelper.createChildValue;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.action.units.units.FlexUnit;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.servlet.XmlHttpServlet;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.security.auth.login.CredentialException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All members are static, so the class holds no per-request state apart from the injected
 * transaction manager that every save shares.
 */
public class UnitBulkEdit {
    /**
     * Static field injection: Guice fills this only when static injection is requested for the
     * class, and importUnitsAsCSV uses it without a null check.
     */
    @Inject protected static TransactionManager tranz;
    private static final String TRACE_CONTEXT = "UnitBulkEdit";
    private static final String EMPTY_STRING = "";
    /**
     * Values that the requestType child must carry, compared case-sensitively in request; any
     * other value, or none, yields an empty root element.
     */
    public static final String REQUEST_TYPE_GET_UNITS_LIST = "getUnitsList";
    public static final String REQUEST_TYPE_GET_COLUMNS = "getColumns";
    public static final String REQUEST_TYPE_GET_CUSTOM_FIELD_LABELS = "getCustomFieldLabels";
    public static final String REQUEST_TYPE_SAVE_UNITS = "saveUnits";
    public static final String REQUEST_TYPE_REFRESH_TIMEOUT = "refreshTimeOut";
    /**
     * Names of the child elements read from the parameter element.
     */
    public static final String KEY_REQUEST_TYPE = "requestType";
    public static final String KEY_SOURCE_OIDS = "sourceOids";
    public static final String KEY_SOURCE_USER = "user";
    /**
     * The client must send the CSV under exactly this element name for a save to find it.
     */
    public static final String KEY_SOURCE_CSV_UNITS_LIST = "csvUnistList";
    
    /**
     * Returns the filled root element, or an error element with code 3 if any exception reaches
     * the catch below, whichever branch raised it.
     */
    public static Element request(Element eParams) throws CredentialException, IOException
    {
        Trace.logInfo(TRACE_CONTEXT,"Entry.");
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Document doc = XmlHelper.createDocument("root");
        Element elementRoot = doc.getDocumentElement();
        
        try
        {
            String reqType = XmlHelper.getChildValue(eParams, KEY_REQUEST_TYPE);
            
            // This branch adds nothing, so the reply is an empty root element.
            if (StringUtils.equals(reqType, REQUEST_TYPE_REFRESH_TIMEOUT))
            {
                // refresh the timeout - do nothing here
            }
            else if (StringUtils.equals(reqType, REQUEST_TYPE_GET_UNITS_LIST))
            {
                String szSourceOids = null; 
                if (eParams != null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
                    szSourceOids= XmlHelper.getChildValue(eParams, KEY_SOURCE_OIDS);
                    // Unknown or unparsable oids are not reported back; the reply only lists the
                    // units that were found.
                    List<FlexUnit> unitsList = getUnitProperties(szSourceOids);
                    
                    // Sorts by name with the locale-aware collator from DSViewI18n rather than
                    // plain String order, so accents and case follow the locale's rules.
                    Collections.sort(unitsList, new Comparator<FlexUnit>() 
                    {
                            // One collator is created per comparator and reused for every
                            // comparison during this sort.
                            private Collator m_collator = DSViewI18n.getCollator();
                            
                            @Override
                            public int compare(FlexUnit o1, FlexUnit o2) 
                            {
                                return m_collator.compare(o1.getName(), o2.getName());
                            }
                    });
                    
                    // Each unit becomes one "unit" element with twenty child values in a fixed
                    // order; the client reads them by element name.
                    Element elementUnits = createChildElement(elementRoot, "units");
                    for (FlexUnit unit : unitsList)
                    {
                        Element elementUnit = createChildElement(elementUnits,"unit");                       
                        // Null properties are sent as empty strings so that every unit element
                        // always has the same set of children.
                        createChildValue(elementUnit, "name", replaceNullWithEmptyString(unit.getName()));
                        createChildValue(elementUnit, "modelNumber", replaceNullWithEmptyString(unit.getModelNumber()));
                        createChildValue(elementUnit, "serialNumber", replaceNullWithEmptyString(unit.getSerialNumber()));
                        createChildValue(elementUnit, "partNumber", replaceNullWithEmptyString(unit.getPartNumber()));
                        createChildValue(elementUnit, "assetTagNumber", replaceNullWithEmptyString(unit.getAssetTagNumber()));
                        createChildValue(elementUnit, "firstContactName", replaceNullWithEmptyString(unit.getFirstContactName()));
                        createChildValue(elementUnit, "firstContactPhone", replaceNullWithEmptyString(unit.getFirstContactPhone()));
                        createChildValue(elementUnit, "secondContactName", replaceNullWithEmptyString(unit.getSecondContactName()));
                        createChildValue(elementUnit, "secondContactPhone", replaceNullWithEmptyString(unit.getSecondContactPhone()));
                        createChildValue(elementUnit, "custom0", replaceNullWithEmptyString(unit.getCustom0()));
                        createChildValue(elementUnit, "custom1", replaceNullWithEmptyString(unit.getCustom1()));
                        createChildValue(elementUnit, "custom2", replaceNullWithEmptyString(unit.getCustom2()));
                        createChildValue(elementUnit, "custom3", replaceNullWithEmptyString(unit.getCustom3()));
                        createChildValue(elementUnit, "custom4", replaceNullWithEmptyString(unit.getCustom4()));
                        createChildValue(elementUnit, "custom5", replaceNullWithEmptyString(unit.getCustom5()));
                        createChildValue(elementUnit, "custom6", replaceNullWithEmptyString(unit.getCustom6()));
                        createChildValue(elementUnit, "custom7", replaceNullWithEmptyString(unit.getCustom7()));
                        createChildValue(elementUnit, "custom8", replaceNullWithEmptyString(unit.getCustom8()));
                        createChildValue(elementUnit, "custom9", replaceNullWithEmptyString(unit.getCustom9()));
                        // The oid needs no null guard because getUnitProperties fills it through
                        // String.valueOf, which never returns null; it is also the column
                        // importUnitsAsCSV later expects last.
                        createChildValue(elementUnit, "oid", unit.getOid());
                    }
                }
            }
            else if (StringUtils.equals(reqType, REQUEST_TYPE_GET_COLUMNS))
            {
                if (eParams != null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
                    String userName = XmlHelper.getChildValue(eParams, KEY_SOURCE_USER);
                    // Column names come back in the order they appear in the stored setting or the
                    // resource-bundle default.
                    List<String> columnsList = getUnitColumns(userName);
                    Element elementColumns = createChildElement(elementRoot, "columns");
                    for (String columnName : columnsList)
                    {
                        createChildValue(elementColumns, "column", columnName);
                    }
                }
            }
            else if (StringUtils.equals(reqType, REQUEST_TYPE_GET_CUSTOM_FIELD_LABELS))
            {
            	// Labels are looked up by property name; a column missing from the user's setting
            	// gives a null label, which becomes an empty string below.
            	Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
            	String userName = XmlHelper.getChildValue(eParams, KEY_SOURCE_USER);
            	HashMap<String, String> customFieldLabels = getUnitColumnsForDisplay(userName);
            	Element columnheaders = createChildElement(elementRoot, "columnheaders");
            	createChildValue(columnheaders, "name",  replaceNullWithEmptyString(customFieldLabels.get("name")));
                createChildValue(columnheaders, "modelNumber",  replaceNullWithEmptyString(customFieldLabels.get("modelNumber")));
                createChildValue(columnheaders, "assetTagNumber",  replaceNullWithEmptyString(customFieldLabels.get("assetTagNumber")));
                createChildValue(columnheaders, "partNumber",  replaceNullWithEmptyString(customFieldLabels.get("partNumber")));
                createChildValue(columnheaders, "serialNumber",  replaceNullWithEmptyString(customFieldLabels.get("serialNumber")));
                createChildValue(columnheaders, "firstContactName",  replaceNullWithEmptyString(customFieldLabels.get("firstContactName")));
                createChildValue(columnheaders, "firstContactPhone",  replaceNullWithEmptyString(customFieldLabels.get("firstContactPhone")));
                createChildValue(columnheaders, "secondContactName",  replaceNullWithEmptyString(customFieldLabels.get("secondContactName")));
                createChildValue(columnheaders, "secondContactPhone",  replaceNullWithEmptyString(customFieldLabels.get("secondContactPhone")));
                // The ten custom labels share one element name, so their order carries their
                // meaning: the first is custom0, the last custom9, and empty ones are still
                // written to keep the positions.
                Element elementCustomFields = createChildElement(elementRoot, "customfields");
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom0")));
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom1")));
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom2")));
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom3")));
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom4")));
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom5")));
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom6")));
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom7")));
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom8")));
                createChildValue(elementCustomFields, "customlabel",  replaceNullWithEmptyString(customFieldLabels.get("custom9")));
            }
            else if (StringUtils.equals(reqType, REQUEST_TYPE_SAVE_UNITS))
            {
                if (eParams != null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
                    String csvUnitsList = XmlHelper.getChildValue(eParams, KEY_SOURCE_CSV_UNITS_LIST);
                    // A false result means at least one row hit an SQLException; rows before and
                    // after it may still have been saved.
                    boolean saveResult = importUnitsAsCSV(csvUnitsList);
                    String returnMsg = EMPTY_STRING;
                    if (saveResult)
                    {
                        returnMsg = rb.getString("units.tools.bulkEdit.save.success");
                    }
                    else
                    {
                        returnMsg = rb.getString("units.tools.bulkEdit.save.error");
                    }
                    // The message is a localized success or error text from the resource bundle,
                    // not a status code.
                    createChildValue(elementRoot, "saveResultMsg", returnMsg);
                }
            }
        }
        catch (Exception e)
        {
            // Every failure, including a NumberFormatException from a bad oid or a missing
            // resource key, is reported to the client as the same database error.
            Trace.logError(TRACE_CONTEXT, "ERROR "+ e.getMessage());
            return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
        }
        
        return elementRoot;
    }
    
    /**
     * Keeps the XML output free of nulls; any non-null input is returned unchanged.
     */
    private static String replaceNullWithEmptyString(String input)
    {
        if (input == null)
        {
            return EMPTY_STRING;
        }
        return input;
    }
    
    /**
     * Loads each listed unit and copies its editable properties into a FlexUnit; a null oid string
     * yields an empty list.
     */
    public static List<FlexUnit> getUnitProperties(String szOids)
    {
        ArrayList<String> listOids = new ArrayList<String>();

        if (szOids != null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
            Trace.logInfo(TRACE_CONTEXT + "getUnitProperties","Action Rquest szOid= :" + szOids);
            listOids = parseOids(szOids);
        }
        else
        {
            Trace.logInfo(TRACE_CONTEXT, "Parameters not found.");
        }

        Unit unit = null;
        List<FlexUnit> unitList = new ArrayList<FlexUnit>();
        
        for (String szOid : listOids)
        {
            try
            {
                // A non-numeric token throws NumberFormatException here, which the SQLException
                // catch does not handle, so it propagates to request.
                unit = Unit.find(new Long(szOid));
            }
            catch (SQLException e)
            {
                // TODO: handle
            }

            if (unit != null)
            {
                // The oid is stored as a string because the client sends it back as text in the
                // CSV on save.
                FlexUnit funit = new FlexUnit();
                funit.setOid(String.valueOf(unit.getOid()));
                funit.setName(unit.getName());
                funit.setModelNumber(unit.getModelNumber());
                funit.setSerialNumber(unit.getSerialNumber());
                funit.setAssetTagNumber(unit.getAssetTagNumber());
                funit.setPartNumber(unit.getPartNumber());
                funit.setFirstContactName(unit.getFirstContactName());
                funit.setFirstContactPhone(unit.getFirstContactPhone());
                funit.setSecondContactName(unit.getSecondContactName());
                funit.setSecondContactPhone(unit.getSecondContactPhone());
                funit.setCustom0(unit.getCustom0());
                funit.setCustom1(unit.getCustom1());
                funit.setCustom2(unit.getCustom2());
                funit.setCustom3(unit.getCustom3());
                funit.setCustom4(unit.getCustom4());
                funit.setCustom5(unit.getCustom5());
                funit.setCustom6(unit.getCustom6());
                funit.setCustom7(unit.getCustom7());
                funit.setCustom8(unit.getCustom8());
                funit.setCustom9(unit.getCustom9());
                unitList.add(funit);
            }
        }

        return unitList;
    }
    
    /**
     * Updates existing units from CSV text whose first non-empty line holds property names and
     * each later line holds values; csvString must not be null. For example header
     * "\"name\",\"oid\"" and row "\"Rack%201\",\"42\"" give names [name, oid] and values [Rack 1,
     * 42], so unit 42 is renamed to "Rack 1".
     */
    public static boolean importUnitsAsCSV(String csvString)
    {
        boolean result = true;
        // StringTokenizer skips empty tokens, so blank lines and empty fields between commas are
        // dropped rather than kept as empty values, which shifts later values to earlier column
        // names.
        StringTokenizer lineItemTokenizer = new StringTokenizer(csvString, "\n");
        boolean isFirstRow = true;
        
        ArrayList<String> columnNames = new ArrayList<String>();
                
        while(lineItemTokenizer.hasMoreTokens())
        {
            String lineItem = lineItemTokenizer.nextToken();
            StringTokenizer unitPropertiesTokenizer = new StringTokenizer(lineItem, ",");
            
            ArrayList<String> columnValues = new ArrayList<String>();
            
            // The header's names are kept for every later row; values are matched to names by
            // position.
            if(isFirstRow)
            {                
                while(unitPropertiesTokenizer.hasMoreTokens())
                {
                    columnNames.add(stripDoubleQuotes(unitPropertiesTokenizer.nextToken()));
                }
                
              isFirstRow = false;   
            }

            else
            {
                while(unitPropertiesTokenizer.hasMoreTokens())
                {
                    columnValues.add(stripDoubleQuotes(unitPropertiesTokenizer.nextToken()));
                }
                //oid should be last Column
                long oid = new Long(columnValues.get(columnValues.size()-1));
                
                // Each data row gets its own begin/end pair, so one failing row is rolled back
                // without undoing rows already saved.
                tranz.begin();
                try 
                {              
                    int index = 0;
                    Unit unit = Unit.find(new Long(oid));
                    
                    // Each value at position i is applied to header name i, so a row needs no more
                    // values than the header has names.
                    for(String columnValue: columnValues)
                    { 
                        setUnitProperty(columnNames.get(index), columnValue, unit);
                        index++;
                    }
                    
                    unit.save(tranz);
                } 
                catch (SQLException e)
                {
                    // Marks only this row's transaction for rollback and keeps processing the
                    // remaining rows.
                    result = false;
                    tranz.setRollbackOnly();          
                }           
                finally
                {
                    // Runs whether or not the row failed, closing the transaction begun for this
                    // row.
                    tranz.end();
                }
            }
        }
        
        // True only when no row raised an SQLException.
        return result;
    }    
    
    /**
     * Matches the column name exactly and case-sensitively; unknown names, including "oid", are
     * ignored, so the oid column never overwrites a property.
     */
    private static void setUnitProperty(String colName, String value, Unit unit)
    {
        if("modelNumber".equals(colName)){
            unit.setModelNumber(value);
        }
        else if("name".equals(colName)){
            unit.setName(value);
        }
        else if("serialNumber".equals(colName)){
            unit.setSerialNumber(value);
        }
        else if("partNumber".equals(colName)){
            unit.setPartNumber(value);
        }
        else if("assetTagNumber".equals(colName)){
            unit.setAssetTagNumber(value);
        }
        else if("firstContactName".equals(colName)){
            unit.setFirstContactName(value);
        }
        else if("firstContactPhone".equals(colName)){
            unit.setFirstContactPhone(value);
        }
        else if("secondContactName".equals(colName)){
            unit.setSecondContactName(value);
        }
        else if("secondContactPhone".equals(colName)){
            unit.setSecondContactPhone(value);
        }
        else if("custom0".equals(colName)){
            unit.setCustom0(value);
        }
        else if("custom1".equals(colName)){
            unit.setCustom1(value);
        }
        else if("custom2".equals(colName)){
            unit.setCustom2(value);
        }
        else if("custom3".equals(colName)){
            unit.setCustom3(value);
        }
        else if("custom4".equals(colName)){
            unit.setCustom4(value);
        }
        else if("custom5".equals(colName)){
            unit.setCustom5(value);
        }
        else if("custom6".equals(colName)){
            unit.setCustom6(value);
        }
        else if("custom7".equals(colName)){
            unit.setCustom7(value);
        }
        else if("custom8".equals(colName)){
            unit.setCustom8(value);
        }
        else if("custom9".equals(colName)){
            unit.setCustom9(value);
        }
    }
    
    /**
     * Removes the first and last characters without checking that they are quotes, then
     * URL-decodes the rest as UTF-8.
     */
    private static String stripDoubleQuotes(String input)
    {
        String result = EMPTY_STRING;
        // Inputs of two characters or fewer, such as an empty quoted value, give an empty string;
        // so does null.
        if (!StringUtils.isEmpty(input) && input.length()>2)
        {
            result = input.substring(1, (input.length() - 1));
            try
            {
                // Decoding runs after comma splitting, so an encoded comma such as "%2C" survives
                // as a comma in the value; a plus sign decodes to a space.
                result = URLDecoder.decode(result, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // TODO: handle
            }
        }
        return result;
    }
    
    /**
     * Splits on commas without trimming, so "1, 2" yields "1" and " 2"; also reused to split
     * column-name lists.
     */
    private static ArrayList<String> parseOids(String szOids)
    {
        ArrayList<String> listOids = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(szOids, ",");

        while (st.hasMoreTokens())
        {
            listOids.add(st.nextToken());
        }

        return listOids;
    }
    
    /**
     * Returns the user's saved bulk-edit columns, or the resource-bundle default list when there
     * are no settings or no such property.
     */
    public static List<String> getUnitColumns(String userName) throws SQLException
    {
        List<String> listColumns = new ArrayList<String>();
        String szAvailColumns = EMPTY_STRING;
        Settings settings;
        ResourceBundle m_rb = DSViewI18n.getResourceBundle();
        
        try
        {
            // An SQLException during these lookups is swallowed, which leaves the column string
            // empty and makes the result an empty list.
            User user = User.findByName(userName);
            settings = Settings.findByOwnerAndTargetAndName(user, user, "views");
            if (settings != null)
            {
                // The property is read twice; a stored value wins over the default even when it is
                // an empty string.
                if (settings.getProperty("bulkEditColumns") != null)
                {
                    szAvailColumns = settings.getProperty("bulkEditColumns");
                }
                else
                {
                    szAvailColumns = m_rb.getString("units.view.select.available.columns");
                }
            }
            else
            {
                szAvailColumns = m_rb.getString("units.view.select.available.columns");
            }

        }
        catch (SQLException se)
        {
            // TODO: handle
        }

        // An empty column string gives an empty list because the tokenizer returns no tokens.
        listColumns = parseOids(szAvailColumns);

        return listColumns;
    }
    
    /**
     * Resolves the same column string as getUnitColumns, but lets SQLExceptions propagate to the
     * caller instead of swallowing them.
     */
    public static HashMap<String, String> getUnitColumnsForDisplay(String userName)
            throws SQLException
    {
        HashMap<String, String>  listColumns = new HashMap<String, String>();
        String szAvailColumns = EMPTY_STRING;
        Settings settings;
        ResourceBundle m_rb = DSViewI18n.getResourceBundle();

        User user = com.valtarex.dsview.server.model.User.findByName(userName);
        settings = Settings.findByOwnerAndTargetAndName(user, user, "views");
        if (settings != null)
        {
            if (settings.getProperty("bulkEditColumns") != null)
            {
                szAvailColumns = settings.getProperty("bulkEditColumns");
            }
            else
            {
                szAvailColumns = m_rb.getString("units.view.select.available.columns");
            }
        }
        else
        {
            szAvailColumns = m_rb.getString("units.view.select.available.columns");
        }
        // Turns the column string into a map from property name to display label.
        listColumns =  parseColumns(szAvailColumns, userName);
        
        return listColumns;
    }
    
    /**
     * Maps each comma-separated column name to the label stored under "units.view.column." plus
     * that name; a name without such a key makes getString throw MissingResourceException.
     */
    private static HashMap<String, String> parseColumns(String szOids, String userName)
    {
        HashMap<String, String> listCols = new HashMap<String, String>();
        ResourceBundle m_rb = DSViewI18n.getResourceBundle();
        StringTokenizer st = new StringTokenizer(szOids, ",");

        while (st.hasMoreTokens())
        {
            String szColumn = st.nextToken();
            // A repeated column name simply overwrites the same map entry with the same label.
            listCols.put(szColumn, m_rb.getString("units.view.column." + szColumn));
        }
        // The name label is always added, so the name header is present even when the column list
        // leaves it out.
        listCols.put("name", m_rb.getString("units.view.column.name"));

        return listCols;
    }
}
