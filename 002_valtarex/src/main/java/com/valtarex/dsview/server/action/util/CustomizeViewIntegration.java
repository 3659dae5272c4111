/*
 * Connects a deck's form tables to saved column choices for a customizable table view, stored per
 * user and per domain. The first form table that carries a customize-view attribute defines the
 * view. Its column properties, the deck ids and the domain build a unique view name, and every
 * settings key starts with that name. Reads look in the user's "views" settings first and fall
 * back to the active domain's "default.views" settings, then pick out the fixed and chosen
 * columns. Writes fill a map of prefixed properties, copy it into a Settings object and save it,
 * logging SQL errors instead of throwing them.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.DeckExecutor;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.nmm.metadata.FormColumn;
import com.valtarex.dsview.server.util.nmm.metadata.FormMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.FormTable;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds no instance fields beyond constants. The settings methods read the user and domain bound
 * to the calling thread, so their results depend on which thread calls them.
 */
public class CustomizeViewIntegration
{    
    /**
     * Context tag passed to Trace.logError for each SQL failure logged in this class.
     */
    public static final String TRACE_CONTEXT = "CustomizeViewIntegration";
        
    /**
     * Suffix of the user-level key where the built-in view kept its columns; only the migration
     * methods read it.
     */
    public static final String BUILT_IN_DISPLAY_COLUMN_NAMES_KEY = "Columns";
    /**
     * Suffix of the domain-level key for built-in default columns, also read only during
     * migration; unlike the plug-in suffixes it begins with a dot.
     */
    public static final String BUILT_IN_DEFAULT_DISPLAY_COLUMN_NAMES_KEY = ".view.default.columns";
    /**
     * Plug-in suffixes are appended directly to the unique view name to form a key; for example,
     * name N gives key NDisplayColumnNames, whose value is a comma-terminated list such as
     * host,status,.
     */
    public static final String PLUG_IN_DISPLAY_COLUMN_NAMES_KEY = "DisplayColumnNames";
    public static final String PLUG_IN_DISPLAY_COLUMN_LABELS_KEY = "DisplayColumnLabels";
    /**
     * The available-column pair is written on every initialize or save. The presence of the names
     * key is what isAvailableColumnsForUserExist treats as "this view is already set up".
     */
    public static final String PLUG_IN_AVAILABLE_COLUMN_NAMES_KEY = "AvailableColumnNames";
    public static final String PLUG_IN_AVAILABLE_COLUMN_LABELS_KEY = "AvailableColumnLabels";
    
    
    /**
     * Only the entry's value is read. It must be a List holding at least one value per form
     * column, in column order.
     */
    public List getTableColumnsForRow(FormTable formTable, int nRowIndex, Map.Entry meRow)
    {
        List listAllColValuesForRow = (List)meRow.getValue();
        return getTableColumns(formTable, listAllColValuesForRow);
    }
        
    /**
     * Gets the list of columns for display: the fixed columns followed by the chosen display columns.
     * 
     * @param listTableColumns  List containing table column information
     * @param deckExec Deck executor used for accessing table metadata
     * @return List of columns for display.
     */
    public List getDisplayTableColumns(List listTableColumns, DeckExecutor deckExec)
    {
        // Stays empty when the deck has no customize-view table, so callers then get no columns at
        // all rather than every column.
        List listDisplayTableColumns = new ArrayList();
        String szCustomizeView = getCustomizeView(deckExec);
        if (szCustomizeView != null)
        {    
            // The name must be built exactly as it was when the settings were saved, otherwise the
            // stored keys will not match.
            String szUniqueCustomizeViewName = getUniqueCustomizeViewName(szCustomizeView, deckExec);            
            // Fixed columns always come first, in table order, whatever the saved choice says.
            listDisplayTableColumns.addAll(getFixedTableColumns(listTableColumns));
            List listDisplayColumns = getDisplayColumnNames(szUniqueCustomizeViewName);
            // Looping over the saved names on the outside makes the output follow the user's
            // chosen order. For example, saved status,host, yields the fixed columns, then status,
            // then host. A name matching no non-fixed column is dropped, and a name matching two
            // columns adds both.
            Iterator iterDisplayColumns = listDisplayColumns.iterator();
            while (iterDisplayColumns.hasNext())
            {
                String szDisplayColumnName = (String)iterDisplayColumns.next();
                Iterator iterTableColumns = listTableColumns.iterator();
                while (iterTableColumns.hasNext())
                {
                    TableColumn tableColumn = (TableColumn)iterTableColumns.next();
                    // Fixed columns were already added above. Skipping them here keeps a saved
                    // name that equals a fixed column from adding it a second time.
                    if (tableColumn.getFormColumn().isFixed() == false)
                    {
                        String szColumnName = tableColumn.getFormColumn().getProperty();
                        if (szColumnName.equals(szDisplayColumnName))
                        {
                            listDisplayTableColumns.add(tableColumn);
                        }
                    }
                }
            }           
        }

        return listDisplayTableColumns;
    }
    
    /**
     * Convenience method to access the customize view name from table metadata.
     * 
     * @param deckExec Deck executor used for accessing table metadata
     * @return Customize view name as defined by plugin 
     */
    public String getCustomizeView(DeckExecutor deckExec)
    {
        // Find the table with "Customize View" attribute
        FormTable formTable = getTableWithCustomizeView(deckExec);
        // The search only returns tables whose customize view is non-null, so this yields that
        // non-null value, or null when no table has one.
        if (formTable != null)
        {
            return formTable.getCustomizeView();
        }
        return null;       
    }
        
    /**
     * Convenience method used to get unique customize view name
     * 
     * @param szCustomizeView Customize view name as defined by plugin
     * @param dExec Deck executor used for accessing deck and table metadata
     * @return Unique customize view name
     */
    public String getUniqueCustomizeViewName(String szCustomizeView, DeckExecutor dExec)
    {
        // Every column property of the customize-view table goes into the name, in table order.
        // Adding, removing or reordering columns therefore produces a new name, and settings saved
        // under the old name stop matching.
        String szDisplayColumnNames = getDisplayColumnNames(dExec);
        String szNmmId = dExec.getDeckMetaData().getNmmId();
        String szDeckId = dExec.getDeckMetaData().getDeckId();
        // The domain id comes from the thread's active domain and is fed into the unique NMM id,
        // which keeps views in different domains apart.
        String szDomainId = "" + Domain.getThreadActiveDomain().getOid();
        // Example: deck d1, view Hosts and columns host and status give Plugin,<unique NMM
        // id>,d1,Hosts,host,status, with a trailing comma. A settings key is this string followed
        // directly by a suffix such as DisplayColumnNames.
        String szViewName = "Plugin" + "," + NmmHelper.getUniqueNmmId(szNmmId, szDomainId) + "," + 
        szDeckId + "," + szCustomizeView + "," + szDisplayColumnNames;
        return szViewName;
    }
    
    /**
     * Convenience method used for getting only those table columns that are fixed
     * 
     * @param listTableColumns List containing all table columns
     * @return List containing fixed table columns
     */
    public List getFixedTableColumns(List listTableColumns)
    {
        List listFixedTableColumns = new ArrayList();
        Iterator iter = listTableColumns.iterator();
        while (iter.hasNext())
        {
            TableColumn tableColumn = (TableColumn)iter.next();
            // Keeps the input order; the result is an empty list when no column is fixed.
            if (tableColumn.getFormColumn().isFixed() == true)
            {
                listFixedTableColumns.add(tableColumn);
            }
        }
        return listFixedTableColumns;
    }
    
    /**
     * Returns comma delineated list of table column names
     * 
     * @param deckExec Deck executor used for accessing table metadata
     */
    public String getDisplayColumnNames(DeckExecutor deckExec)
    {
        // Each property is followed by a comma, so columns host and status give host,status,. A
        // table with no columns, or a deck with no customize-view table, gives an empty string.
        String szTableColumnNames = "";
        
        //find the table with "Customize View" attribute
        FormTable formTable = getTableWithCustomizeView(deckExec);
        if (formTable != null)        
        {            
            List listTableColumns = getTableColumns(formTable);
            Iterator iter = listTableColumns.iterator();
            while (iter.hasNext())
            {
                TableColumn tableColumn = (TableColumn)iter.next();
                String szColumnName = tableColumn.getFormColumn().getProperty();
                szTableColumnNames += szColumnName + ",";
            }
        }

        return szTableColumnNames;
        
    }
    
    /**
     * Utility method to get list of column names that are "currently" displayed for the customize view.
     * <p>
     * If the user has no saved column names, the domain default column names are used instead.
     * 
     * @param szUniqueCustomizeViewName Unique customize view name
     * @return List containing table column names
     */
    public List getDisplayColumnNames(String szUniqueCustomizeViewName)
    {
        // Names come back in stored order. The list is empty when neither the user nor the domain
        // holds a value.
        List listDisplayColumnNames = new ArrayList();
        
        String szDisplayColumnNames = getCustomizeViewValueFromDbase(szUniqueCustomizeViewName, PLUG_IN_DISPLAY_COLUMN_NAMES_KEY);
        // Only a missing user key falls back to the domain default; a user value that is an empty
        // string still wins and yields no names.
        if (szDisplayColumnNames == null)
        {
            String szDefaultDisplayColumnNames = getCustomizeViewDefaultValueFromDbase(szUniqueCustomizeViewName, PLUG_IN_DISPLAY_COLUMN_NAMES_KEY);            
            if (szDefaultDisplayColumnNames != null)
            {
                szDisplayColumnNames = szDefaultDisplayColumnNames;
            }
        }
                
        if (szDisplayColumnNames != null)
        {
            // StringTokenizer skips empty tokens, so the trailing comma and doubled commas add no
            // blank names; host,status, gives [host, status].
            StringTokenizer st = new StringTokenizer(szDisplayColumnNames, ",");
            while (st.hasMoreTokens())
            {
                String szColumnName = st.nextToken();
                listDisplayColumnNames.add(szColumnName);
            }
        }
        
        return listDisplayColumnNames;
    }
    
    
    /**
     * Gets a customize view setting value saved for the current user.
     * 
     * @param szUniqueCustomizeViewName Customize view name for which we are getting the setting
     * @param szPropertyKey Key of the property setting we want to value for
     * @return Value for the property setting
     */
    public String getCustomizeViewValueFromDbase(String szUniqueCustomizeViewName, String szPropertyKey)
    {
        try
        {
            // Looks only at the settings that the thread's user both owns and targets under the
            // name views. When no such record exists the method returns null without error.
            User user = User.getThreadUser();
            Settings settings = Settings.findByOwnerAndTargetAndName(user, user, "views");
            if (settings != null)
            {
                Properties props = settings.getProperties();
                Iterator iter = props.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry me = (Map.Entry)iter.next();
                    String szKey = (String)me.getKey();
                    // A prefix match followed by an exact compare of the remainder means only the
                    // key equal to view name plus suffix can match. A key from a longer view name
                    // that shares the prefix leaves a different remainder and is skipped.
                    if (szKey.startsWith(szUniqueCustomizeViewName))
                    {
                        // extract customize designator
                        szKey = szKey.substring(szUniqueCustomizeViewName.length());
                        String szValue = (String)me.getValue();
                        if (szKey.equals(szPropertyKey))
                        {
                            // Properties keys are unique, so at most one key can equal prefix plus
                            // suffix; the unspecified iteration order does not change the result.
                            return szValue;
                        }
                    }
                }
            }
        }
        catch (SQLException sqle)
        {
            // A SQL failure is logged and reported as null, which every caller here treats the
            // same as "no saved value".
            Trace.logError(TRACE_CONTEXT, "Unable to get setting value for customize view", sqle);
        }

        return null;
    }
    
    
    /**
     * Gets a customize view default setting value saved for the user's active domain.
     * 
     * @param szUniqueCustomizeViewName The unique customize view name.
     * @param szPropertyKey The key of the property name we want the value for.
     * @return Value for the property name.
     */
    public String getCustomizeViewDefaultValueFromDbase(String szUniqueCustomizeViewName, String szPropertyKey)
    {
        try
        {
            // Reads the active domain's own default.views record, so all users whose active domain
            // is this domain share these values.
            Settings settings = Settings.findByOwnerAndTargetAndName(User.getThreadUser().getActiveDomain(), User.getThreadUser().getActiveDomain(), "default.views");
            if (settings != null)
            {              
                Properties props = settings.getProperties();
                Iterator iter = props.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry me = (Map.Entry)iter.next();
                    String szKey = (String)me.getKey();
                    if (szKey.startsWith(szUniqueCustomizeViewName))
                    {                            
                        // extract customize designation
                        szKey = szKey.substring(szUniqueCustomizeViewName.length());
                        String szValue = (String)me.getValue();
                        if (szKey.equals(szPropertyKey))
                        {
                            return szValue;
                        }
                    }                        
                }
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get default setting value for customize view", sqle);
        }

        return null;
    }
    
    
    /**
     * Convenience method used to extract the table columns for a particular row
     * 
     * @param formTable Form table that contains the column information
     * @param listColValues A row containing all the table column values
     * @return List of table columns for one row
     */
    public List getTableColumns(FormTable formTable, List listColValues)
    {
        // Assumes listColValues is indexed like the form columns; a list shorter than the column
        // count throws IndexOutOfBoundsException.
        List listFormColumns = (List)formTable.getColumns().getChildren();
        List listTableColumns = new ArrayList();
        for (int nColIndex = 0; nColIndex < listFormColumns.size(); nColIndex++)
        {
            FormColumn formColumn = (FormColumn)listFormColumns.get(nColIndex);
            // Each TableColumn keeps its position in the form table together with the column
            // metadata.
            TableColumn tableColumn = new TableColumn(nColIndex, formColumn);
            // String concatenation turns a null value into the text "null" and any other object
            // into its toString result.
            tableColumn.setColValue("" + listColValues.get(nColIndex));
            listTableColumns.add(tableColumn);
        }
        return listTableColumns;
    }
    
    public List getTableColumns(FormTable formTable)
    {
        // Same construction as above but without values, for callers that only need properties,
        // labels and fixed flags.
        List listFormColumns = (List)formTable.getColumns().getChildren();
        List listTableColumns = new ArrayList();
        for (int nColIndex = 0; nColIndex < listFormColumns.size(); nColIndex++)
        {
            FormColumn formColumn = (FormColumn)listFormColumns.get(nColIndex);
            TableColumn tableColumn = new TableColumn(nColIndex, formColumn);
            listTableColumns.add(tableColumn);
        }
        return listTableColumns;
    }
    
    public FormTable getTableWithCustomizeView(DeckExecutor dExec)
    {
        // Scans the current card's form tables in list order and returns the first that has a
        // customize view. Any later table that also has one is ignored by every method here that
        // works from the deck metadata.
        FormMetaData formMetaData = dExec.getCardMetaData().getFormMetaData();
        List listTables = formMetaData.getTableList();
        Iterator iter = listTables.iterator();
        while (iter.hasNext())
        {
            FormTable formTable = (FormTable)iter.next();
            String szCustomizeView = formTable.getCustomizeView();
            if (szCustomizeView != null)
            {
                return formTable; 
            }
        }

        return null;
    }
    
    public String getInitialColumnHeaders(Map mapCustomAttributes, DeckExecutor deckExec)
    {
        // The result is a comma-terminated label list: fixed labels first, then the chosen labels.
        // It is empty when the deck has no customize view.
        String szTableColumnHeaders = "";
        
        String szCustomizeView = getCustomizeView(deckExec);
        if (szCustomizeView != null)
        {        
            String szUniqueCustomizeViewName = getUniqueCustomizeViewName(szCustomizeView, deckExec);
            // Fixed headers lead the string, matching getDisplayTableColumns, which also puts the
            // fixed columns first.
            szTableColumnHeaders = getFixedColumnHeaders(deckExec);
            
            String szDisplayColumnNames = getCustomizeViewValueFromDbase(szUniqueCustomizeViewName, PLUG_IN_DISPLAY_COLUMN_NAMES_KEY);
            // Uses the same user-then-domain fallback as getDisplayColumnNames(String), but keeps
            // the raw comma string so it can be passed on for labels.
            if (szDisplayColumnNames == null)
            {
                String szDefaultDisplayColumnNames = getCustomizeViewDefaultValueFromDbase(szUniqueCustomizeViewName, PLUG_IN_DISPLAY_COLUMN_NAMES_KEY);            
                if (szDefaultDisplayColumnNames != null)
                {
                    szDisplayColumnNames = szDefaultDisplayColumnNames;
                }
            }
                        
            if (szDisplayColumnNames != null)
            {    
                // Names are turned into labels through the deck metadata, so a saved name with no
                // current column contributes no header.
                String szDisplayColumnLabels = getDisplayColumnLabels(szDisplayColumnNames, deckExec);
                // Splitting and re-appending keeps each label followed by exactly one comma and
                // drops empty labels.
                StringTokenizer st = new StringTokenizer(szDisplayColumnLabels, ",");
               
                while (st.hasMoreTokens())
                {                    
                    String szColumnLabel = st.nextToken();
                    szTableColumnHeaders += szColumnLabel + ",";
                }
            }
            
        }
        return szTableColumnHeaders;
    }
        
    public String getDisplayColumnLabels(String szDisplayColumnNames, DeckExecutor deckExec)
    {   
        // Labels follow the order of the given names, not table order. For example, names
        // status,host, give the status label, then the host label, each followed by a comma.
        String szTableColumnLabels = "";
        
        // find the table with "Customize View" attribute
        FormTable formTable = getTableWithCustomizeView(deckExec);
        
        if (formTable != null)
        {    
            List listTableColumns = getTableColumns(formTable);
            
            StringTokenizer st = new StringTokenizer(szDisplayColumnNames, ",");
            while (st.hasMoreTokens())
            {                
                // get column name 
                String szColumnName = st.nextToken();
                // search table column list for column name
                Iterator iter = listTableColumns.iterator();
                while (iter.hasNext())
                {
                    TableColumn tableColumn = (TableColumn)iter.next();
                    String szColumnProperty = tableColumn.getFormColumn().getProperty();
                    // Every column whose property matches adds its label; a name that matches
                    // nothing adds nothing.
                    if (szColumnProperty.equals(szColumnName))
                    {
                        String szColumnLabel = tableColumn.getFormColumn().getLabel();
                        szTableColumnLabels += szColumnLabel + ",";
                    }
                    
                }
            }
        }
        
        return szTableColumnLabels;
    }
    
    public String getFixedColumnHeaders(DeckExecutor deckExec)
    {
        // Labels of the fixed columns in table order, each followed by a comma. Empty when there
        // is no customize-view table.
        String szTableColumnHeaders = "";
        
        //find the table with "Customize View" attribute
        FormTable formTable = getTableWithCustomizeView(deckExec);
        
        if (formTable != null)
        {    
            List listTableColumns = getTableColumns(formTable);
            Iterator iter = listTableColumns.iterator();
            while (iter.hasNext())
            {
                TableColumn tableColumn = (TableColumn)iter.next();
                if (tableColumn.getFormColumn().isFixed() == true)
                {
                    String szButtonText = tableColumn.getFormColumn().getLabel();
                    szTableColumnHeaders += szButtonText + ",";
                }
            }
        }
        
        return szTableColumnHeaders;
    }
               
    /**
     * Method that handles migrating built-in customize view data to plug-in customize view data
     * 
     * @param mapCustomAttributes Customize view attributes
     * @param dExec Deck executor used for accessing table metadata
     */
    public void migrateExistingCustomizeViews(Map mapCustomAttributes, DeckExecutor dExec)
    {
        // The view name comes from the map built by getCustomizeViewAttributes.
        // CustomizeViewMigration uses it to decide whether a built-in counterpart needs migrating.
        String szCustomizeViewName = getCustomizeViewName(mapCustomAttributes);
        CustomizeViewMigration cvm = new CustomizeViewMigration(szCustomizeViewName);
        if (cvm.isMigrationNeeded())
        {    
            String szBuiltInCustomizeViewName = cvm.getBuiltInCustomizeViewName();
            // User data is migrated only when the plug-in key is still absent and a built-in value
            // exists. Once saved, the plug-in key blocks any repeat, and a choice the user already
            // made in the plug-in view is never overwritten.
            if (getCustomizeViewValueFromDbase(szCustomizeViewName, PLUG_IN_DISPLAY_COLUMN_NAMES_KEY) == null)
            {
                if (getCustomizeViewValueFromDbase(szBuiltInCustomizeViewName, BUILT_IN_DISPLAY_COLUMN_NAMES_KEY) != null)                
                {
                    migrateBuiltInDisplayColumns(mapCustomAttributes, dExec, cvm);
                }
            }
            
            // The domain defaults are checked independently of the user data, so either level can
            // be migrated without the other.
            if (getCustomizeViewDefaultValueFromDbase(szCustomizeViewName, PLUG_IN_DISPLAY_COLUMN_NAMES_KEY) == null)
            {
                if (getCustomizeViewDefaultValueFromDbase(szBuiltInCustomizeViewName, BUILT_IN_DEFAULT_DISPLAY_COLUMN_NAMES_KEY)!= null)
                {
                    migrateBuiltInDefaultDisplayColumns(mapCustomAttributes, dExec, cvm);
                }
            }
        }
    }
    
    /**
     * Method used to convert data from an existing built-in customize view to data used by plugin customize view.
     * 
     * @param mapCustomAttributes Customize view attributes
     * @param deckExec Deck executor used for accessing table metadata
     * @param cvm Migration helper for the customize view
     */
    public void migrateBuiltInDisplayColumns(Map mapCustomAttributes, DeckExecutor deckExec, CustomizeViewMigration cvm)
    {
        String szBuiltInCustomizeViewName = cvm.getBuiltInCustomizeViewName();
        // Re-reads the built-in value instead of relying on the caller's check, so a direct call
        // does nothing when no value is stored.
        String szBuiltInDisplayColumnNames = getCustomizeViewValueFromDbase(szBuiltInCustomizeViewName, BUILT_IN_DISPLAY_COLUMN_NAMES_KEY);
        if (szBuiltInDisplayColumnNames != null)
        {
            // The migration helper converts the built-in list into plug-in column names before it
            // is saved.
            String szDisplayColumnNames = cvm.getDisplayColumnNamesFromPlugin(szBuiltInDisplayColumnNames);
            saveDisplayColumnNames(mapCustomAttributes, deckExec, szDisplayColumnNames);
        }
    }
    
    /**
     * Method used to convert data from an existing built-in default customize view to data used by plugin customize view.
     * 
     * @param mapCustomAttributes Customize view attributes
     * @param deckExec Deck executor used for accessing table metadata
     * @param cvm Migration helper for the customize view
     */
    public void migrateBuiltInDefaultDisplayColumns(Map mapCustomAttributes, DeckExecutor deckExec, CustomizeViewMigration cvm)
    {
        String szBuiltInCustomizeViewName = cvm.getBuiltInCustomizeViewName();
        // Uses the domain-level built-in key, whose suffix differs from the user-level one.
        String szBuiltInDefaultDisplayColumnNames = getCustomizeViewDefaultValueFromDbase(szBuiltInCustomizeViewName, BUILT_IN_DEFAULT_DISPLAY_COLUMN_NAMES_KEY);
        if (szBuiltInDefaultDisplayColumnNames != null)
        {
            String szDisplayColumnNames = cvm.getDisplayColumnNamesFromPlugin(szBuiltInDefaultDisplayColumnNames);
            saveDefaultDisplayColumnNames(mapCustomAttributes, deckExec, szDisplayColumnNames);
        }
    }
    
    /**
     * Method that saves display column information in the current user's settings
     * 
     * @param mapCustomAttributes Customize view attributes
     * @param deckExec Deck executor used for accessing table metadata
     * @param szDisplayColumnNames Comma delineated list of display column names
     */
    public void saveDisplayColumnNames(Map mapCustomAttributes, DeckExecutor deckExec, String szDisplayColumnNames)
    {
        String szCustomizeViewName = getCustomizeViewName(mapCustomAttributes);
        // May return a new, not yet stored Settings for a user who has none; the save below then
        // persists it.
        Settings settings = getCustomizeViewSettingsForUser(szCustomizeViewName);            
        if (settings != null)
        {
            // All four keys share the view-name prefix, so later reads that use the same unique
            // name find them.
            Map mapProperties = new HashMap();
            
            String szKey = szCustomizeViewName + PLUG_IN_AVAILABLE_COLUMN_NAMES_KEY;
            // The available names and labels are refreshed from the attribute map on every save,
            // along with the chosen columns.
            String szAvailableColumnNames = getAvailableColumnNames(mapCustomAttributes);
            mapProperties.put(szKey, szAvailableColumnNames);
            
            szKey = szCustomizeViewName + PLUG_IN_AVAILABLE_COLUMN_LABELS_KEY;
            String szAvailableColumnLabels = getAvailableColumnLabels(mapCustomAttributes);
            mapProperties.put(szKey, szAvailableColumnLabels);
            
            szKey = szCustomizeViewName + PLUG_IN_DISPLAY_COLUMN_NAMES_KEY;
            mapProperties.put(szKey, szDisplayColumnNames);
            
            szKey = szCustomizeViewName + PLUG_IN_DISPLAY_COLUMN_LABELS_KEY;
            // Labels are looked up in the deck metadata in the order of the given names. The two
            // display keys therefore line up position by position when each name matches exactly
            // one column.
            String szDisplayColumnLabels = getDisplayColumnLabels(szDisplayColumnNames, deckExec);
            mapProperties.put(szKey, szDisplayColumnLabels);
            
            // Values are set before the save; a failed save is logged and not reported to the
            // caller.
            updateSettingsProperties(settings, mapProperties);
            
            try
            {
                settings.save();
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to save customize view information", sqle);
            }
        }
        
    }
    
    /**
     * Method that saves default display column information in the active domain's settings
     * 
     * @param mapCustomAttributes Customize view attributes
     * @param dExec Deck executor used for accessing table metadata
     * @param szDisplayColumnNames Comma delineated list of display column names
     */
    public void saveDefaultDisplayColumnNames(Map mapCustomAttributes, DeckExecutor dExec, String szDisplayColumnNames)
    {
        // Mirrors saveDisplayColumnNames but writes to the active domain's default.views, changing
        // the fallback seen by every user who has no own value.
        String szCustomizeViewName = getCustomizeViewName(mapCustomAttributes);
        
        Settings settings = getCustomizeViewDefaultSettingsForDomain(szCustomizeViewName);
        if (settings != null)                   
        {
            Map mapProperties = new HashMap();
            
            String szKey = szCustomizeViewName + PLUG_IN_AVAILABLE_COLUMN_NAMES_KEY;
            String szAvailableColumnNames = getAvailableColumnNames(mapCustomAttributes);
            mapProperties.put(szKey, szAvailableColumnNames);
            
            szKey = szCustomizeViewName + PLUG_IN_AVAILABLE_COLUMN_LABELS_KEY;
            String szAvailableColumnLabels = getAvailableColumnLabels(mapCustomAttributes);
            mapProperties.put(szKey, szAvailableColumnLabels);
            
            szKey = szCustomizeViewName + PLUG_IN_DISPLAY_COLUMN_NAMES_KEY;
            mapProperties.put(szKey, szDisplayColumnNames);
            
            szKey = szCustomizeViewName + PLUG_IN_DISPLAY_COLUMN_LABELS_KEY;
            String szDisplayColumnLabels = getDisplayColumnLabels(szDisplayColumnNames, dExec);
            mapProperties.put(szKey, szDisplayColumnLabels);
            
            updateSettingsProperties(settings, mapProperties);
            
            try
            {
                settings.save();
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to save customize default view information", sqle);
            }
        }
    }
    
    /**
     * Prepares both settings levels for a view. It seeds the user's chosen columns on first use
     * and refreshes the available column lists on every call.
     */
    public void initializeCustomizeViewAttributes(Map mapCustomAttributes, DeckExecutor dExec)
    {        
        String szCustomizeViewName = getCustomizeViewName(mapCustomAttributes);
        
        Settings settingsUser = getCustomizeViewSettingsForUser(szCustomizeViewName);
        Settings defaultSettingsUserActiveDomain = getCustomizeViewDefaultSettingsForDomain(szCustomizeViewName);
        
        // Seed the user's display columns only when neither the user settings nor the domain defaults
        // hold available columns for this view yet
        if (settingsUser != null && 
            isAvailableColumnsForUserExist(settingsUser, szCustomizeViewName) == false &&
            defaultSettingsUserActiveDomain != null &&
            isAvailableColumnsForUserExist(defaultSettingsUserActiveDomain, szCustomizeViewName) == false)
        {
            // Seeding fills the display keys from the columns that TableColumnInfo reports as
            // customizable in the attribute map.
            saveCustomizeViewSettingsForUser(settingsUser, mapCustomAttributes);
        }
        
        // Must run after the seeding check, because it writes the AvailableColumnNames key, which
        // would make that check treat the view as already set up. When seeding just happened, the
        // user settings are saved a second time with the same available values.
        if (settingsUser != null)
        {
            saveAvailableColumnSettings(settingsUser, mapCustomAttributes);
        }
        
        // Domain defaults receive only the available lists here; their display columns are written
        // only by saveDefaultDisplayColumnNames or by migration.
        if (defaultSettingsUserActiveDomain != null)
        {
            saveAvailableColumnSettings(defaultSettingsUserActiveDomain, mapCustomAttributes);
        }
    }
    
    /**
     * Returns the stored views record for the thread's user, or a new one that is not yet stored.
     * Returns null only when the lookup throws SQLException.
     */
    public Settings getCustomizeViewSettingsForUser(String szCustomizeViewName)
    {
        User user = User.getThreadUser();
        
        Settings settings = null;
        try
        {
            settings = Settings.findByOwnerAndTargetAndName(user, user, "views");
            if (settings == null)
            {
                // The new instance from the injection service gets owner, target and name, so a
                // later save creates the user's views record.
                settings = GlobalInjectService.getService(Settings.class);
                settings.setUser(user);
                settings.setTargetUser(user);
                settings.setName("views");
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to save customize view information", sqle);
            // A null result makes callers skip both the save and the property updates.
            return null;
        }
        return settings;
    }
    
    public Settings getCustomizeViewDefaultSettingsForDomain(String szCustomizeViewName)
    {
        User user = User.getThreadUser();
        
        Settings defaultSettings = null;
        try
        {
            Domain domain = user.getActiveDomain();
            // The domain both owns and targets its default.views record, matching the key used by
            // the default reads.
            defaultSettings = Settings.findByOwnerAndTargetAndName(domain, domain, "default.views");
            if (defaultSettings == null)
            {    
                // As for users, a missing record is replaced by an unsaved instance bound to the
                // domain, which a later save stores.
                defaultSettings = GlobalInjectService.getService(Settings.class);
                defaultSettings.setDomain(domain);
                defaultSettings.setTargetDomain(domain);
                defaultSettings.setName("default.views");
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get default customize view information", sqle);
            return null;
        }
        return defaultSettings;
    }
    
    /**
     * Returns true when the settings hold the key "view name plus AvailableColumnNames", whatever
     * its value, even an empty string. The settings argument must not be null.
     */
    public boolean isAvailableColumnsForUserExist(Settings settings, String szCustomizeViewName)
    {
        Properties props = settings.getProperties();
        Iterator iter = props.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szKey = (String)me.getKey();
            if (szKey.startsWith(szCustomizeViewName))
            {
                szKey = szKey.substring(szCustomizeViewName.length());
                String szValue = (String)me.getValue();
                //if there exist a PLUG_IN_AVAILABLE_COLUMN_NAMES_KEY for the view then assume attributes exist
                if (szKey.equals(PLUG_IN_AVAILABLE_COLUMN_NAMES_KEY))
                {                    
                    return true;                    
                }
            }
        }
        return false;
    }
    
    public void saveCustomizeViewSettingsForUser(Settings settings, Map mapCustomAttributes)
    {
        // Unlike saveDisplayColumnNames, the display names and labels here come from the attribute
        // map's column list rather than from given names and deck metadata.
        String szCustomizeViewName = getCustomizeViewName(mapCustomAttributes);
        List listTableColumns = (List)mapCustomAttributes.get("listTableColumns");
                        
        Map mapProperties = new HashMap();
        
        String szKey = szCustomizeViewName + PLUG_IN_AVAILABLE_COLUMN_NAMES_KEY;
        String szAvailableColumnNames = getAvailableColumnNames(mapCustomAttributes);
        mapProperties.put(szKey, szAvailableColumnNames);
        
        szKey = szCustomizeViewName + PLUG_IN_AVAILABLE_COLUMN_LABELS_KEY;
        String szAvailableColumnLabels = getAvailableColumnLabels(mapCustomAttributes);
        mapProperties.put(szKey, szAvailableColumnLabels);
        
        szKey = szCustomizeViewName + PLUG_IN_DISPLAY_COLUMN_NAMES_KEY;
        // Names of the customizable columns in list order, comma-terminated.
        String szDisplayColumnNames = getDisplayColumnNames(listTableColumns);
        mapProperties.put(szKey, szDisplayColumnNames);
        
        szKey = szCustomizeViewName + PLUG_IN_DISPLAY_COLUMN_LABELS_KEY;
        // The labels may be replaced by a domain default value; see getDisplayColumnLabels(List).
        String szDisplayColumnLabels = getDisplayColumnLabels(listTableColumns);
        mapProperties.put(szKey, szDisplayColumnLabels);

        updateSettingsProperties(settings, mapProperties);
        
        try
        {
            settings.save();
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to save customize view information", sqle);
        }            
    }
    
    public void saveAvailableColumnSettings(Settings settings, Map mapCustomAttributes)
    {
        // Writes only the two available keys and leaves any saved display choice untouched.
        String szCustomizeViewName = getCustomizeViewName(mapCustomAttributes);
        List listTableColumns = (List)mapCustomAttributes.get("listTableColumns");
        
        Map mapProperties = new HashMap();
        
        String szKey = szCustomizeViewName + PLUG_IN_AVAILABLE_COLUMN_NAMES_KEY;
        String szAvailableColumnNames = getAvailableColumnNames(mapCustomAttributes);
        mapProperties.put(szKey, szAvailableColumnNames);
        
        szKey = szCustomizeViewName + PLUG_IN_AVAILABLE_COLUMN_LABELS_KEY;
        String szAvailableColumnLabels = getAvailableColumnLabels(mapCustomAttributes);
        mapProperties.put(szKey, szAvailableColumnLabels);
                        
        updateSettingsProperties(settings, mapProperties);
        
        try
        {
            settings.save();
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to save available column settings", sqle);
        }
    }
    
    public void updateSettingsProperties(Settings settings, Map mapProperties)
    {
        // Each map entry is passed to setProperty. Keys are distinct, so HashMap iteration order
        // does not affect the outcome, and properties not in the map are not touched here.
        Iterator iter = mapProperties.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szKey = (String)me.getKey();
            String szValue = (String)me.getValue();
            settings.setProperty(szKey, szValue);
        }
    }
    
    /**
     * Utility method that returns a Map object containing customize view information from the table metadata.
     * 
     * @param dExec The DeckExecutor used by the plugin
     * @param formTable The FormTable object containing customize view information.
     * @return Map containing customize view information and list of table columns. 
     */
    public Map getCustomizeViewAttributes(DeckExecutor dExec, FormTable formTable)
    {
        // Returns an empty map when the deck has no customize view, so a later
        // getCustomizeViewName on that map gives null.
        Map mapCustomAttributes = new HashMap();
        String szCustomizeView = getCustomizeView(dExec);
        if (szCustomizeView != null)
        {
            // customizeView, customizeViewName and listTableColumns are the keys the other methods
            // read from this map.
            mapCustomAttributes.put("customizeView", szCustomizeView);
            String szViewName = getUniqueCustomizeViewName(szCustomizeView, dExec);
            mapCustomAttributes.put("customizeViewName", szViewName);
            List listTableColumns = new ArrayList();
            // The columns come from the passed formTable, while the view name comes from the first
            // customize-view table in the deck metadata. The two describe the same view only when
            // the passed table is that first table.
            Iterator iter = formTable.getColumns().getChildren().iterator();
            while (iter.hasNext())
            {
                FormColumn formColumn = (FormColumn)iter.next();
                Map mapAttributes = new HashMap();
                mapAttributes.put("name", formColumn.getProperty());
                mapAttributes.put("label",formColumn.getLabel());
                mapAttributes.put("fixed", formColumn.isFixed() ? Boolean.TRUE : Boolean.FALSE);
                mapAttributes.put("default", formColumn.isDefault() ? Boolean.TRUE : Boolean.FALSE);
                mapAttributes.put("available", Boolean.TRUE);
                TableColumnInfo tableColumnInfo = new TableColumnInfo(mapAttributes);
                listTableColumns.add(tableColumnInfo);
            }
            mapCustomAttributes.put("listTableColumns", listTableColumns);
        }       
        return mapCustomAttributes;
    }
    
    public String getCustomizeViewName(Map mapCustomAttributes) 
    {
        // Null when the map came from a deck without a customize view.
        return (String)mapCustomAttributes.get("customizeViewName");
    }
    
    /**
     * Builds a comma-terminated label list from the customizable columns. It then looks in the
     * domain's default.views for a property whose key is that exact label string and, if one is
     * found, returns that property's value instead.
     */
    public String getDisplayColumnLabels (List listTableColumns)
    {
        // The result starts as an empty string when the list is null or empty; the domain lookup
        // still runs, using the empty string as its key.
        String szColumns = "";
        if (listTableColumns != null && listTableColumns.size() > 0)
        {
            Iterator iter = listTableColumns.iterator();
            while (iter.hasNext())
            {
                TableColumnInfo tableColumnInfo = (TableColumnInfo)iter.next();
                if (tableColumnInfo.isCustomizable())
                {    
                    String szLabel = tableColumnInfo.getLabel();
                    szColumns += szLabel + ",";    
                }
            }
        }
        try
        {
            Settings settingsDefault = Settings.findByOwnerAndTargetAndName(User.getThreadUser().getActiveDomain(), User.getThreadUser().getActiveDomain(), "default.views");
            if (settingsDefault != null)
            {
                String szValue = settingsDefault.getProperty(szColumns);
                if (szValue != null)
                {
                    szColumns = szValue;
                }
            }
        }
        catch (SQLException sqle)
        {
            // On a SQL failure the built label list is returned unchanged.
            Trace.logError(TRACE_CONTEXT, "Unable to get view settings", sqle);
        }
       
        return szColumns;
    }
    
    /**
     * Comma-terminated names of the customizable columns in list order; for example, host and
     * status give host,status,. Null or empty input gives an empty string.
     */
    public String getDisplayColumnNames (List listTableColumns)
    {    
        String szColumnNames = "";
        if (listTableColumns != null && listTableColumns.size() > 0)
        {
            Iterator iter = listTableColumns.iterator();
            while (iter.hasNext())
            {
                TableColumnInfo tableColumnInfo = (TableColumnInfo)iter.next();
                if (tableColumnInfo.isCustomizable())
                {    
                    String szName = tableColumnInfo.getName();
                    szColumnNames += szName + ",";    
                }
            }
            return szColumnNames;
        }
        return szColumnNames;
    }
    
    /**
     * Labels of the columns flagged available, in list order, each followed by a comma. Empty when
     * the map holds no column list.
     */
    public String getAvailableColumnLabels(Map mapCustomAttributes)
    {
        String szAvailableColumns = "";
        List listTableColumns = (List)mapCustomAttributes.get("listTableColumns");
        if (listTableColumns != null && listTableColumns.size() > 0)
        {
            Iterator iter = listTableColumns.iterator();
            while (iter.hasNext())
            {
                TableColumnInfo tableColumnInfo = (TableColumnInfo)iter.next();
                if (tableColumnInfo.isAvailable())
                {
                    String szLabel = tableColumnInfo.getLabel();
                    szAvailableColumns += szLabel + ",";
                }
            }
        }
        return szAvailableColumns;       
    }
    
    /**
     * Same as the labels variant but with names. Saved under AvailableColumnNames, this value also
     * serves as the marker that isAvailableColumnsForUserExist checks.
     */
    public String getAvailableColumnNames(Map mapCustomAttributes)
    {
        String szAvailableColumns = "";
        List listTableColumns = (List)mapCustomAttributes.get("listTableColumns");
        if (listTableColumns != null && listTableColumns.size() > 0)
        {
            Iterator iter = listTableColumns.iterator();
            while (iter.hasNext())
            {
                TableColumnInfo tableColumnInfo = (TableColumnInfo)iter.next();
                if (tableColumnInfo.isAvailable())
                {
                    String szName = tableColumnInfo.getName();
                    szAvailableColumns += szName + ",";
                }
            }
        }
        return szAvailableColumns;
    }
}
