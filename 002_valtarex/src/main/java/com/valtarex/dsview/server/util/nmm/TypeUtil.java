/*
 * Translates DS-View type values between three forms: numeric internal values, the external
 * strings declared by NMM plug-ins, and localized display strings. It also answers capability
 * questions about tools, operations, properties, file types and power for units and connections.
 * Most paths first ask TypeMapping whether an internal value is external. External values are
 * resolved through an owner NMM picked by getAOwnerNmm and that NMM's element, tool or operation
 * metadata; other values are read from the shared resource bundle under a fixed key prefix.
 * Overloads without a TransactionManager argument use the static injected tranz, so it must be
 * populated before they run.
 */
package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheUtil;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.service.nmm.NmmViewFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.metadata.ElementCapability;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.ElementFile;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.dsview.server.util.nmm.metadata.OperationMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Operations;
import com.valtarex.dsview.server.util.nmm.metadata.ToolData;
import com.valtarex.dsview.server.util.nmm.metadata.Tools;
import com.valtarex.dsview.server.util.nmm.metadata.ViewData;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import net.sf.ehcache.CacheManager;

/**
 * Utility class to support converting legacy internal types to externalValue. It also support basic
 * capability check based on external valuue. It also support operation related.
 */
public class TypeUtil {
    /**
     * Transaction manager used by every overload that takes none. It is a static field marked for
     * injection, and each of those overloads passes it straight to TypeMapping, so a call before
     * it is set reaches TypeMapping with null.
     */
    @Inject
    protected static TransactionManager tranz;
    /**
     * Prefix for every Trace context written here; most methods append a colon and the method name
     * so log lines can be traced back to one lookup.
     */
    private static final String TRACE_CONTEXT = "TypeUtil";

    /**
     * Resource key prefixes are concatenated with a numeric type to form a bundle key; for
     * example, unit type 12 reads unit.displayType.12. Appending the word unknown gives the
     * fallback key used when isFailReturnOrg is false.
     */
    public static final String AVCT_UNIT_TYPE_PREFIX = "unit.displayType.";
    public static final String AVCT_VIEW_TYPE_PREFIX = "unit.displayType.";
    public static final String AVCT_CONNECTION_TYPE_PREFIX = "units.connection.type.";
    public static final String AVCT_RELATION_CONNECTION_TYPE_PREFIX = "units.relationship.type.";
    public static final String AVCT_EVENT_CATEGORY_PREFIX = "audit.category.";
    /**
     * Event keys are audit. followed by category.id, with optional .variant and .postfix segments
     * built in getEventDisplayString. Trap keys are trap. followed by enterprise.specificId.long
     * in getTrapDisplayString.
     */
    public static final String AVCT_EVENT_PREFIX = "audit.";
    public static final String AVCT_EVENT_TRAP_PREFIX = "trap.";
    /**
     * getSessionTypeKey picks this prefix when tdSession is false and the td.session.type. prefix
     * when it is true.
     */
    public static final String AVCT_SESSION_PREFIX = "units.units.sessions.type.";
    public static final String AVCT_TARGET_DEVICE_SESSION_PREFIX = "td.session.type.";
    public static final String AVCT_FILE_CATEGORY_PREFIX = "avctFileCategory";
    /**
     * Non-external file types are looked up as this prefix plus the number; file type 5 reads
     * firmwarefiles.type.5.
     */
    public static final String AVCT_FILE_TYPE_PREFIX = "firmwarefiles.type.";

    /**
     * Postfixes are appended as the last segment of an event key. getTrapDisplayString always
     * builds its key with the long one and falls back to the long event string.
     */
    public static final String AVCT_EVENT_SHORT_POSTFIX = "short";
    public static final String AVCT_EVENT_LONG_POSTFIX = "long";
    public static final String AVCT_EVENT_NAME_POSTFIX = "name";

    /**
     * Separator between key segments: category 5 and event 12 give 5.12, and adding variant 0 and
     * postfix short gives 5.12.0.short.
     */
    public static final String TYPE_SEPERATOR = ".";

    /**
     * Filled on the first call to getUtilResource and then reused for every later lookup in this
     * class.
     */
    private static ResourceBundle m_resourceBundle = null;

    // Singleton pattern implementation for this class
    private static TypeUtil instance;

    /**
     * Cache settings are read from system properties once, when the class is loaded, and the
     * second argument is the default. A property that is not a number makes the Integer
     * constructor throw NumberFormatException during class initialization.
     */
    private static final Integer TYPE_EXTERNAL_TOOL_CACHE_SIZE = new Integer(System.getProperty(
            "typeutil.tool.cache.size", "300"));
    private static final Integer TYPE_EXTERNAL_TOOL_CACHE_TIME_TO_LIVE = new Integer(System
            .getProperty("typeutil.tool.cache.ttls", "12000"));
    private static final Integer TYPE_EXTERNAL_TOOL_CACHE_TIME_TO_IDLE = new Integer(System
            .getProperty("typeutil.tool.cache.ttis", "15000"));
    private static final Integer TYPE_EXTERNAL_TOOL_CACHE_MONITOR_EVENTS = new Integer(System
            .getProperty("typeutil.tool.cache.event.monitor", "10000"));

    /**
     * Holds, for each internal tool value, whether TypeMapping reports it as external, so
     * getToolDisplayString skips the database check on later calls. It is registered as
     * Public.TypeUtil on the shared ehcache CacheManager singleton.
     */
    private static DSViewLinkedCacheUtil<Integer, Boolean> m_lhmExternalToolCache =
            new DSViewLinkedCacheUtil<Integer, Boolean>("Public.TypeUtil", CacheManager
                    .getInstance());

    // Making default constructor private.
    private TypeUtil() {
    }

    /**
     * Returns the DS-View bundle from DSViewI18n only while the field is still null. Later calls
     * return the stored bundle, so every display lookup here reads the same ResourceBundle object.
     */
    private static ResourceBundle getUtilResource() {
        if (m_resourceBundle == null) {
            m_resourceBundle = DSViewI18n.getResourceBundle();
        }
        return m_resourceBundle;
    }

    /**
     * Get the Display string for this unit type from resource
     * 
     * @param typeValue - internal value for unit type
     * @return the unit type display string from resource else return the external Unit Type
     */
    public static String getUnitDisplayType(String typeValue, boolean isFailReturnOrg) {
        // Default is external type value.
        String szDisplayType = typeValue;
        // The type must be numeric. A value such as abc throws NumberFormatException, which the
        // generic catch below handles: the method returns abc itself when isFailReturnOrg is true,
        // or otherwise the unit.displayType.unknown string.
        try {
            int internalType = Integer.parseInt(typeValue);
            // Passing -1 as the last argument makes the check without a parent; the file and event
            // lookups pass the oid of a parent category mapping in that position instead.
            boolean isExternalValue =
                    TypeMapping.isExternalType(tranz, TypeMapping.UNIT_TYPE, internalType, -1);
            if (isExternalValue) {
                // Classifier 0 makes getExtElementData read the owner NMM's avctUnit element. When
                // no owner or no element exists it returns null, and the bundle key is tried, so
                // an external type can still get a bundled label.
                ElementData eData = getInstance().getExtElementData(tranz, 0,
                        internalType);
                if (eData != null) {
                    szDisplayType = eData.getLabel();
                }
                else {
                    szDisplayType =
                            getUtilResource().getString(AVCT_UNIT_TYPE_PREFIX + typeValue);
                }
            }
            else {
                // get unit type display string from resource
                szDisplayType = getUtilResource().getString(AVCT_UNIT_TYPE_PREFIX + typeValue);
            }
        }
        catch (MissingResourceException mreException) {
            // A missing key keeps the raw typeValue when isFailReturnOrg is true. Otherwise the
            // unknown key is read; if that key is missing too, the new exception leaves this catch
            // block and reaches the caller, because sibling catch clauses do not catch it.
            Trace.logInfo(TRACE_CONTEXT + ":getUnitDisplayType",
                    "Unable to get resource for " + typeValue);
            // if resource is not found, use unknow
            if (!isFailReturnOrg) {
                szDisplayType =
                        getUtilResource().getString(AVCT_UNIT_TYPE_PREFIX + "unknown");
            }
        }
        catch (Exception e) {
            // This catch handles NumberFormatException from parsing, NmmOperationException from
            // the owner lookup, and runtime failures. It applies the same fallback rule as the
            // missing-resource case above.
            Trace.logInfo(TRACE_CONTEXT + ":getUnitDisplayType",
                    "Unable to get resource for " + typeValue);
            if (!isFailReturnOrg) {
                szDisplayType =
                        getUtilResource().getString(AVCT_UNIT_TYPE_PREFIX + "unknown");
            }
        }
        Trace.logInfo(TRACE_CONTEXT + ":getUnitDisplayType", "Finally:szDisplayType = "
                + szDisplayType);
        return szDisplayType;
    }

    /**
     * Finds the NMM definition by nmmid and builds its unique id from the NMM id and domain. It
     * then fetches the live Nmm through NmmFactory and asks its NmmView feature for the view. It
     * returns null when the definition or the Nmm is absent, and SQL failures are rethrown wrapped
     * in NmmOperationException.
     */
    private ViewData getViewData(TransactionManager tzm, long nmmid, String szViewType)
            throws NmmOperationException {
        ViewData vData = null;
        try {
            NmmDefinition nmmdef = NmmDefinition.find(tzm, nmmid);
            if (nmmdef != null) {
                String szNmmUniqueId =
                        NmmHelper.getUniqueNmmId(nmmdef.getNmmId(), nmmdef.getDomainName());
                Nmm aNmm = NmmFactory.getNmm("uniqueId", szNmmUniqueId);
                if (aNmm != null) {
                    NmmViewFeatureInterface nvfi =
                            (NmmViewFeatureInterface) aNmm
                                    .getFeatureInterface("NmmView");
                    vData = nvfi.getView(szViewType);
                }
            }
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        return vData;
    }

    /**
     * Get the Display string for this view type from the owning nmm
     * 
     * @param szViewType - external value for view type
     * @return the view display string else return the external view type string
     */
    public static String getViewDisplayType(long nmmid, String szViewType, boolean isFailReturnOrg) {
        // Default is external type value
        String szDisplayType = szViewType;
        try {
            // Any exception from getViewData, checked or unchecked, is caught below, so a lookup
            // failure only changes the result. A null ViewData keeps the external view type string
            // unchanged.
            ViewData vdata = getInstance().getViewData(tranz, nmmid, szViewType);
            if (vdata != null) {
                szDisplayType = vdata.getLabel();
            }
        }
        catch (MissingResourceException mreException) {
            // With isFailReturnOrg false, either failure replaces the view type with the
            // unit.displayType.unknown string. A missing unknown key then propagates to the
            // caller.
            Trace.logInfo(TRACE_CONTEXT + ":getViewDisplayType", "Unable to get resource for "
                    + szViewType);
            // if key is not found, use unknown
            if (!isFailReturnOrg) {
                szDisplayType =
                        getUtilResource().getString(AVCT_UNIT_TYPE_PREFIX + "unknown");
            }
        }
        catch (Exception e) {
            Trace.logInfo(TRACE_CONTEXT + ":getViewDisplayType", "Unable to get resource for "
                    + szViewType);
            if (!isFailReturnOrg) {
                szDisplayType =
                        getUtilResource().getString(AVCT_UNIT_TYPE_PREFIX + "unknown");
            }
        }
        finally {

        }
        return szDisplayType;
    }

    /**
     * Get the Display string for this connection type from resource
     * 
     * @return the connection display string from resource else return the internal connection type
     *         string
     */
    public static String getConnectionDisplayType(int internalType, int relationType,
            boolean isFailReturnOrg) {
        // The fallback is the decimal internal type: 7 becomes the string 7. It is returned
        // whenever no label or resource is found.
        String szDisplayType = Integer.toString(internalType);
        try {
            // RelationShip type special handling
            // Need to pass reltype to get relationship string
            boolean isExternalValue =
                    TypeMapping.isExternalType(tranz, TypeMapping.CONNECTION_TYPE, internalType, -1);
            if (isExternalValue) {
                // Classifier 1 maps to the owner NMM's avctConnection element. A null element
                // keeps the numeric fallback and does not try the bundle, unlike the unit lookup.
                ElementData eData = getInstance().getExtElementData(tranz,
                        1, internalType);
                if (eData != null) {
                    szDisplayType = eData.getLabel();
                }
            }
            else {
                // Internal type 21 reads the relationship key set, indexed by relationType, and -1
                // selects entry 1. So relationType -1 gives units.relationship.type.1, and
                // relationType 4 gives units.relationship.type.4; every other non-external type
                // reads units.connection.type. plus the number.
                if (internalType == 21) {
                    szDisplayType =
                            getUtilResource().getString(
                                    AVCT_RELATION_CONNECTION_TYPE_PREFIX
                                            + (relationType != -1 ? relationType
                                                    : 1));
                }
                else {
                    // For All others use type list instead
                    szDisplayType =
                            getUtilResource().getString(
                                    AVCT_CONNECTION_TYPE_PREFIX + internalType);
                }
            }
        }
        catch (MissingResourceException mreException) {
            // Failures are only logged, and the value returned is whatever was assigned last,
            // normally the numeric fallback.
            Trace.logInfo(TRACE_CONTEXT + ":getConnectionDisplayType", "Unable to get resource for "
                    + internalType);
        }
        catch (Exception e) {
            Trace.logInfo(TRACE_CONTEXT + ":getConnectionDisplayType", "Unable to get resource for "
                    + internalType);
        }
        finally {
        }
        return szDisplayType;

    }

    /**
     * Get the analog session prefix or target device session prefix based on the second paramenter.
     */
    public static String getSessionTypeKey(String szExValue, boolean tdSession) {
        // Pure string concatenation with no lookup: value 2 gives td.session.type.2 when tdSession
        // is true and units.units.sessions.type.2 when it is false.
        String szDisplayType = null;
        if (tdSession) {
            szDisplayType = TypeUtil.AVCT_TARGET_DEVICE_SESSION_PREFIX + szExValue;
        }
        else {
            szDisplayType = TypeUtil.AVCT_SESSION_PREFIX + szExValue;
        }
        return szDisplayType;
    }

    public static String getSessionTypeDisplayString(String typeValue, boolean tdSession) {
        String szDisplayString = null;
        try {
            // A missing key produces an empty string, not null and not the raw value; no other
            // exception type is caught.
            String displayKey = getSessionTypeKey(typeValue, tdSession);
            szDisplayString = getUtilResource().getString(displayKey);
        }
        catch (MissingResourceException mreException) {
            Trace.logInfo("TypeUtil: getSessionTypeDisplayString", "Unable to get resource for "
                    + typeValue);
            // If resource is not found, return "".
            szDisplayString = "";
        }
        return szDisplayString;
    }

    /**
     * Get the event category display string from resource
     * 
     * @return the event category display string from resource else return the event category type
     *         string
     */
    public static String getEventCategoryDisplayString(int internalType, boolean isFailReturnOrg) {
        String szDisplayType = Integer.toString(internalType);
        try {
            // The category's external status is checked without a parent, and classifier 2 selects
            // the owner NMM's avctEventCategory element. An external category without an owner or
            // element keeps the numeric string.
            boolean isExternalValue =
                    TypeMapping
                            .isExternalType(tranz, TypeMapping.EVENT_CATEGORY, internalType, -1);
            if (isExternalValue) {
                ElementData eData = getInstance().getExtElementData(tranz,
                        2, internalType);
                if (eData != null) {
                    szDisplayType = eData.getLabel();
                }
            }
            else {
                // get category display string from resource
                szDisplayType =
                        getUtilResource().getString(AVCT_EVENT_CATEGORY_PREFIX + internalType);
            }
        }
        catch (MissingResourceException mreException) {
            // A missing key is replaced by audit.category.unknown unless isFailReturnOrg is true.
            // If the unknown key is missing as well, that exception propagates.
            Trace.logInfo(TRACE_CONTEXT + ":getEventCategoryDisplayString",
                    "Unable to get resource for " + internalType);
            if (!isFailReturnOrg) {
                szDisplayType =
                        getUtilResource().getString(AVCT_EVENT_CATEGORY_PREFIX + "unknown");
            }
        }
        catch (Exception e) {
            Trace.logInfo(TRACE_CONTEXT + ":getEventCategoryDisplayString",
                    "Unable to get resource for " + internalType);
            if (!isFailReturnOrg) {
                szDisplayType =
                        getUtilResource().getString(AVCT_EVENT_CATEGORY_PREFIX + "unknown");
            }
        }
        finally {

        }
        return szDisplayType;
    }

    /**
     * Get the file type display string from resource
     * 
     * @return the file type display string from resource else return the file Type string
     */
    public static String getFileTypeDisplayString(int internalType, String category,
            boolean isFailReturnOrg) {
        // Starts as the decimal file type, which is returned unchanged when no label can be found.
        String szDisplayType = Integer.toString(internalType);
        try {
            // The category string is resolved first because a file type is external only relative
            // to the oid of its category mapping. An unknown category leaves isExternalValue
            // false, so the value is looked up under the firmwarefiles.type. key.
            TypeMapping catObj =
                    TypeMapping.findTypebyFileCategory(tranz, 0, category);
            boolean isExternalValue = false;
            if (catObj != null) {
                isExternalValue =
                        TypeMapping.isExternalType(tranz, TypeMapping.FILE_TYPE,
                                internalType, catObj.getOid());
            }
            if (isExternalValue) {
                // Classifier 6 reads the avctFile element of the type's owner NMM; a null element
                // keeps the number.
                ElementData eData = getInstance().getExtElementData(tranz,
                        6, internalType);
                if (eData != null) {
                    szDisplayType = eData.getLabel();
                }
            }
            else {
                String displayKey = AVCT_FILE_TYPE_PREFIX + internalType;
                szDisplayType = getUtilResource().getString(displayKey);
            }
        }
        catch (MissingResourceException mreException) {
            // Only these three checked exception types are caught, so a runtime exception from
            // this lookup reaches the caller, unlike the display lookups above that also catch
            // Exception.
            Trace.logInfo(TRACE_CONTEXT + ":getFileTypeDisplayString", "Unable to get resource for "
                    + internalType);
        }
        catch (SQLException sql) {
            Trace.logInfo(TRACE_CONTEXT + ":getFileTypeDisplayString", "Unable to get resource for "
                    + internalType);
        }
        catch (NmmOperationException nmm) {
            Trace.logInfo(TRACE_CONTEXT + ":getFileTypeDisplayString", "Unable to get resource for "
                    + internalType);
        }
        finally {

        }
        return szDisplayType;

    }

    /**
     * Get the event display string from resource
     * 
     * @return the event display string from resource else return the event string
     */
    public static String getEventDisplayString(int eventCategory, int eventId, int variant,
            String postFix, boolean isFailReturnOrg) {
        // Delegates with the injected tranz. Exceptions that escape the full overload end here: a
        // missing event.unknown key raised inside its catch blocks, or any unchecked exception.
        try {
            return getEventDisplayString(tranz, eventCategory, eventId, variant, postFix,
                    isFailReturnOrg);
        }
        catch (Exception e) {
            // event.unknown key is not found. return eventCategory.eventId.variant
            StringBuffer sb = new StringBuffer();
            sb.append(eventCategory + TypeUtil.TYPE_SEPERATOR + eventId);
            if (variant != -1) {
                sb.append(TYPE_SEPERATOR + variant);
            }
            if (postFix != null && postFix.length() > 0) {
                sb.append(TYPE_SEPERATOR + postFix);
            }

            String szDisplayType = sb.toString();
            Trace.logInfo(TRACE_CONTEXT + ":getEventDisplayString", "Unable to get resource for "
                    + szDisplayType);
            // With isFailReturnOrg false, event.unknown is tried once more; if it is still
            // missing, the exception goes to the caller this time.
            if (!isFailReturnOrg) {
                szDisplayType = getUtilResource().getString("event.unknown");
            }
            return szDisplayType;
        }
        finally {
        }
    }

    /**
     * @param postFix - short, long or name
     * @param eventCategory
     * @param eventId
     * @param variant
     * @return the event display string from resource
     */
    public static String getEventDisplayString(TransactionManager tzm, int eventCategory,
            int eventId, int variant, String postFix, boolean isFailReturnOrg) {
        // Builds category.id[.variant][.postfix]. For category 5, id 12, variant 0 and postfix
        // long this is 5.12.0.long, read below as audit.5.12.0.long on the non-external path.
        String szDisplayType = null;
        StringBuffer sb = new StringBuffer();
        sb.append(eventCategory + TypeUtil.TYPE_SEPERATOR + eventId);
        if (variant != -1) {
            sb.append(TYPE_SEPERATOR + variant);
        }
        if (postFix != null && postFix.length() > 0) {
            sb.append(TYPE_SEPERATOR + postFix);
        }

        szDisplayType = sb.toString();

        // First check externalvalue first
        try {
            // An event id is external only relative to its category, so the category mapping's oid
            // is passed as the parent. An unknown category treats the id as non-external and uses
            // the audit. bundle key.
            TypeMapping catObj =
                    TypeMapping.findTypebyInternalValue(tzm, TypeMapping.EVENT_CATEGORY,
                            eventCategory);
            boolean extEventId = false;
            if (catObj != null) {
                extEventId =
                        TypeMapping.isExternalType(tzm, TypeMapping.EVENT_ID, eventId,
                                catObj.getOid());
            }
            if (extEventId) {
                // First check it has an owner. It is possible nmm is removed but legacy event
                // lookup table has entries to it.
                ElementData eData =
                        getInstance().getExtElementData(tzm, 3, eventId);
                if (eData != null) {
                    // External events use the element's label key plus the postfix: label key ev.x
                    // with postfix short reads ev.x.short, and the variant plays no part. If that
                    // read fails, szDisplayType already holds the label key, which is what
                    // isFailReturnOrg true then returns.
                    szDisplayType = eData.getLabelKey();
                    szDisplayType = getUtilResource().getString(szDisplayType + "." + postFix);
                }
            }
            else {
                szDisplayType = getUtilResource().getString(AVCT_EVENT_PREFIX + szDisplayType);
            }
        }
        catch (NumberFormatException nfException) {
            Trace.logInfo(TRACE_CONTEXT + ":getEventDisplayString", "Unable to get resource for "
                    + szDisplayType);
            if (!isFailReturnOrg) {
                szDisplayType = getUtilResource().getString("event.unknown");
            }
        }
        catch (MissingResourceException mreException) {
            // No resource found with variant 0: the event may have been stored with 0 instead of
            // -1, so search again without the variant.
            if (variant == 0) {
                // Retrying with variant -1 drops the variant segment: after 5.12.0.long fails,
                // 5.12.long is tried. The retry happens at most once, because the nested call's
                // variant is -1, not 0.
                Trace.logInfo(TRACE_CONTEXT + ":getEventDisplayString",
                        "No Resource for variant 0. Possibly Migrated Event");
                return getEventDisplayString(tzm, eventCategory, eventId, -1, postFix,
                        isFailReturnOrg);
            }
            else {
                Trace.logInfo(TRACE_CONTEXT + ":getEventDisplayString", "Unable to get resource for "
                        + szDisplayType);
                // Other variants fall back to event.unknown unless isFailReturnOrg is true. In
                // that case the composed key without the audit. prefix is returned, or the label
                // key on the external path.
                if (!isFailReturnOrg) {
                    szDisplayType = getUtilResource().getString("event.unknown");
                }
            }
        }
        catch (SQLException sql) {
            Trace.logInfo(TRACE_CONTEXT + ":getEventDisplayString", "Unable to get resource for "
                    + szDisplayType);
            if (!isFailReturnOrg) {
                szDisplayType = getUtilResource().getString("event.unknown");
            }
        }
        catch (NmmOperationException nmm) {
            Trace.logInfo(TRACE_CONTEXT + ":getEventDisplayString", "Unable to get resource for "
                    + eventId);
            if (!isFailReturnOrg) {
                szDisplayType = getUtilResource().getString("event.unknown");
            }
        }
        finally {

        }
        return szDisplayType;
    }

    /**
     * Creates the single instance on first use; it backs the instance helpers getExtElementData,
     * getViewData and getNmmId. The class declares no instance fields, so the object only gives
     * access to those methods.
     */
    private static TypeUtil getInstance() {
        if (instance == null) {
            instance = new TypeUtil();
        }
        return instance;
    }

    /**
     * A code owner NMM is the one needs to handle the type when callbacks being called. For units
     * the primary nmm is preferred, otherwise the first owner nmm found is used.
     * 
     * @param tzm
     * @param classification
     * @param typeValue
     * @throws SQLException
     */
    public static Nmm getAOwnerNmm(TransactionManager tzm, int classification, int typeValue)
            throws SQLException {
        // The owner list is queried even when classification is 0 and a primary NMM is later
        // found.
        Nmm ownerNmm = null;
        List nmmList = getOwnerNmms(tzm, classification, typeValue);
        // For classification 0, the primary NMM registered for the type in domain dsview wins.
        // Otherwise, or when it is absent, the first owner in the order TypeMapping.getNmmDefs
        // returns is used, and null means no owner is loaded.
        if (classification == 0) {
            ownerNmm = NmmFactory.getPrimaryNmm("dsview", Integer.toString(typeValue));
        }
        if (ownerNmm == null && nmmList.size() > 0) {
            ownerNmm = (Nmm) nmmList.get(0);
        }
        return ownerNmm;
    }

    /**
     * @return list of nmm which owns the external type.
     * @throws SQLException
     */
    public static List getOwnerNmms(TransactionManager tzm, int classification, int typeValue)
            throws SQLException {
        // Each NmmDefinition is turned into its live Nmm through the unique id built from NMM id
        // and domain. Null definitions, and definitions whose NMM NmmFactory does not return, are
        // skipped, so the result can be shorter than the definition list or empty.
        List nmmList = new ArrayList();
        Collection list = TypeMapping.getNmmDefs(tzm, classification, typeValue);
        if ((list != null) && (list.size() > 0)) {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                NmmDefinition aNmmDef = (NmmDefinition) iter.next();
                if (aNmmDef != null) {
                    String szNmmUniqueId =
                            NmmHelper.getUniqueNmmId(aNmmDef.getNmmId(), aNmmDef.getDomainName());
                    Nmm aNmm = NmmFactory.getNmm("uniqueId", szNmmUniqueId);
                    if (aNmm != null) {
                        nmmList.add(aNmm);
                    }
                }
            }
        }
        return nmmList;
    }

    /**
     * Despite the throws clause, SQL failures become the immutable Collections.EMPTY_LIST. Callers
     * therefore cannot tell a database error from a type with no owners, and must not add to the
     * returned list.
     */
    public static List getOwnerNmms(int classification, int typeValue) throws SQLException {
        try {
            return getOwnerNmms(tranz, classification, typeValue);
        }
        catch (SQLException sql) {
            return Collections.EMPTY_LIST;
        }
        finally {
        }
    }

    /**
     * Finds the owner NMM and the type's external value, then asks NmmElementHelper for the
     * element under the DS-View classification name that matches the classifier. It returns null
     * when no owner is loaded, and SQL failures are wrapped in NmmOperationException.
     */
    private ElementData getExtElementData(TransactionManager tzm, int classifier, int internalValue)
            throws NmmOperationException {
        ElementData eData = null;
        try {
            Nmm ownerNmm = getAOwnerNmm(tzm, classifier, internalValue);

            if (ownerNmm == null) {
                Trace.logInfo(TRACE_CONTEXT + ":getExtElementData",
                        "Unable to find owner of the type.");
                return null;
            }
            String extValue = TypeMapping.getTypeExtValue(tzm, classifier, internalValue);
            String dsviewClassification = null;
            // Only classifiers 0, 1, 2, 3 and 6 have a classification name here; any other value
            // leaves dsviewClassification null when getElementData is called.
            switch (classifier) {
                case 0:
                    dsviewClassification = "avctUnit";
                    break;

                case 1:
                    dsviewClassification = "avctConnection";
                    break;

                case 2:
                    dsviewClassification = "avctEventCategory";
                    break;

                case 3:
                    dsviewClassification = "avctEventId";
                    break;

                case 6:
                    dsviewClassification = "avctFile";
                    break;

                default:
                    break;
            }

            eData = NmmElementHelper.getElementData(ownerNmm, dsviewClassification, extValue);
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        return eData;
    }

    /**
     * It gives best match internal value for a exteral file type. There could be multiple OEM's
     * support the same so an OEM specific external type takes priority, else a system defined type
     * of the same OEM.
     * 
     * @param familyCode - product family of unit for which we are seeking internal value
     * @param oem - OEM for which whose file type definition takes priority.
     * @return DSView internal fileType value for external firmware filetype
     * @throws NmmOperationException
     */
    public static int getFileTypeInternalValueforFirmware(String familyCode, String oem)
            throws NmmOperationException {
        // Stays -1 when no candidate type matches the OEM, which is also the result for an empty
        // or null type list.
        int internalValue = -1;
        TypeMapping typeObject = null;
        try {
            List typeList =
                    TypeMapping.findTypesbyFamilyCode(tranz, "avctFirmware",
                            familyCode);
            List<TypeMapping> iTypes = new ArrayList<TypeMapping>();

            if ((typeList != null) && !typeList.isEmpty()) {
                Iterator<TypeMapping> iter = typeList.iterator();
                while (iter.hasNext()) {
                    TypeMapping aType = iter.next();
                    // Two passes. Internal values of 1000 and above are tested in list order, and
                    // the first that matches the OEM wins at once; lower values are only set aside
                    // and tested afterwards. Example: for [500, 1200], where 1200 belongs to
                    // another OEM and 500 has no owner NMM, 1200 fails, then 500 matches because
                    // ownerless types count as same-OEM, so 500 is returned.
                    if (aType.getInternalValue() < 1000) {
                        iTypes.add(aType);
                    }
                    else {
                        if (isSameOemType(tranz, aType, oem)) {
                            typeObject = aType;
                            break;
                        }
                    }
                }

                // Fall back to the system defined types of the same OEM.
                if ((typeObject == null) && !iTypes.isEmpty()) {
                    Iterator<TypeMapping> iter1 = iTypes.iterator();
                    while (iter1.hasNext()) {
                        TypeMapping aType = iter1.next();
                        if (isSameOemType(tranz, aType, oem)) {
                            typeObject = aType;
                            break;
                        }
                    }
                }
            }
            if (typeObject != null) {
                internalValue = typeObject.getInternalValue();
            }
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        finally {
        }
        return internalValue;
    }

    /*
     * Determines whether type is defined by OEM.
     */
    private static boolean isSameOemType(TransactionManager tzm, TypeMapping type, String szOem)
            throws SQLException, NmmOperationException {
        // Owners are found through the type's classification and internal value. A type with no
        // loaded owner is accepted for any OEM.
        List nmmList =
                TypeUtil.getOwnerNmms(tzm, type.getClassification(), type.getInternalValue());
        if (nmmList.isEmpty()) { return true; }
        Iterator<Nmm> iter = nmmList.iterator();
        while (iter.hasNext()) {
            Nmm aNmm = iter.next();
            NmmIdentityFeatureInterface nifi =
                    (NmmIdentityFeatureInterface) aNmm.getFeatureInterface("NmmIdentity");
            // Each owner's avctFile element for the type's external value is checked. The first
            // owner whose element OEM equals szOem gives true; owners without such an element are
            // skipped, and false means none matched.
            ElementData data =
                    NmmElementHelper.getElementData(aNmm, "avctFile",
                            type.getExternalValue());
            if (data != null) {
                if (data.getOem().equals(szOem)) { return true; }
            }
        }
        return false;
    }

    /*
     * Gives file type internal value by iterating the file type list from element data.
     */
    public static int getFileTypeInternalValue(String category,
            String exFileType, Unit unit) throws NmmOperationException {
        
        // A unit without an Nmm gives -1 after a log entry, before any identity or file type
        // lookup.
        int internalValue = -1;
        Nmm nmm = unit.getNmm();
        if (nmm == null) {
            Trace.logInfo(TRACE_CONTEXT, "The unit " + unit.getName()
                    + " should be registered with the DSViewSystem.");
            return internalValue;
        }
        
        // An NMM with the NmmIdentity feature is in NMM mode: its supported file types for the
        // category are searched for the exact external value, the first match wins, and -1 means
        // no match. In legacy mode, the NMM's productFamily id is parsed and returned whatever
        // exFileType is, and a non-numeric id throws NumberFormatException.
        NmmIdentityFeatureInterface nmmId = getInstance().getNmmId(nmm);
        if (nmmId != null) {
            List supportedFileTypes = null;
            try {
                supportedFileTypes = getSupportedFileTypes(tranz, category, unit);
            }
            catch (Exception e) {
                // Every failure from getSupportedFileTypes, checked or unchecked, is rewrapped, so
                // callers see only NmmOperationException from that step.
                throw new NmmOperationException(e);
            }
            Iterator filesIter = supportedFileTypes.iterator();
            while (filesIter.hasNext()) {
                TypeMapping aType = (TypeMapping) filesIter.next();
                if (exFileType.equals(aType.getExternalValue())) {
                    internalValue = aType.getInternalValue();
                    break;
                }
            }

        }
        else {
            // support in legacy mode.
            internalValue = Integer.parseInt((nmm.getId("productFamily")));
        }
        return internalValue;
    }

    public static String getFileCategoryExternalValue(int internalCat)
            throws NmmOperationException {
        String szExtValue = null;
        try {
            // Uses the TypeMapping overload without a transaction manager; the result is null when
            // the category has no external value.
            szExtValue = TypeMapping.getTypeExtValue(TypeMapping.FILE_CATEGORY, internalCat);
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        return szExtValue;
    }

    /**
     * Common handler to get daisy chained legacy and Nmm mode support. The idea is to hide Nmm
     * mode/Legacy mode from callers.
     * 
     * @param category
     * @param unit
     * @throws NmmOperationException
     */
    public static List getFileTypeInternalValues(String category, Unit unit)
            throws NmmOperationException {
        // Returns Integer internal values. The list stays empty for a unit without an Nmm.
        List supportFileTypeInternalValues = new ArrayList();
        Nmm nmm = unit.getNmm();
        if (nmm == null) {
            Trace.logInfo(TRACE_CONTEXT, "The unit " + unit.getName()
                    + " should be registered with the DSViewSystem.");
            return supportFileTypeInternalValues;
        }
        NmmIdentityFeatureInterface nmmId = getInstance().getNmmId(nmm);
        // Legacy mode yields one element, the unit NMM's productFamily id as an Integer. NMM mode
        // yields one element per supported file type of the category, in the order
        // getSupportedFileTypes returns them.
        if (nmmId == null) {
            //support in legacy mode.
            supportFileTypeInternalValues.add(new Integer(nmm.getId("productFamily")));
        }
        else {
            List supportedFileTypes = null;
            try {
                supportedFileTypes = getSupportedFileTypes(tranz, category, unit);
            }
            catch (Exception e) {
                throw new NmmOperationException(e);
            }
            Iterator typesIter = supportedFileTypes.iterator();
            while (typesIter.hasNext()) {
                TypeMapping aType = (TypeMapping) typesIter.next();
                supportFileTypeInternalValues.add(new Integer(aType.getInternalValue()));
            }
        }
        return supportFileTypeInternalValues;
    }
    
    /**
     * Returns the NMM's NmmIdentity feature, or null for a null NMM or one without it. Whether
     * this returns null is what the rest of the class uses to choose between legacy mode and NMM
     * mode.
     */
    private NmmIdentityFeatureInterface getNmmId(Nmm nmm){
        
        if (nmm == null) return null;
        NmmIdentityFeatureInterface nifi = 
            (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
        if (nifi == null) return null;
        return nifi;
    }

    /**
     * To get all supported file types of a unit for the category.
     * 
     * @param category
     * @param unit
     * @throws NmmOperationException
     */
    private static List getSupportedFileTypes(TransactionManager tzm, String category, Unit unit)
            throws NmmOperationException {
        // Legacy NMMs and unknown categories get this mutable empty list back, while the success
        // path wraps it as unmodifiable, so callers should treat the result as read-only.
        List supportFileTypeList = new ArrayList();
        Nmm nmm = unit.getNmm();        
        NmmIdentityFeatureInterface identity = getInstance().getNmmId(nmm);
        
        if (identity == null) {
            //Preserve legacy mode support. Nmm mode must have support for identity.
            Trace.logInfo(TRACE_CONTEXT, ":nmm " + " Must support identity Feature. ");
            return supportFileTypeList;
        }
        // The unit type defaults to -1 when it is missing or not numeric, and getUnitData is then
        // asked for type -1.
        int nUnitType = -1;
        try {
            String szUnitType = unit.getType();
            if (szUnitType != null) {
                nUnitType = Integer.parseInt(szUnitType);
            }
        }
        catch (NumberFormatException nfe) {
        }
        // The unit element lists the files the unit supports. With no element the list stays empty
        // and the result is empty.
        ElementData unitData = NmmElementHelper.getUnitData(nmm, nUnitType);
        List unitFileList = new ArrayList();
        if (unitData != null) {
            unitFileList = unitData.getSupportedFileTypes();
        }
        
        String nmmId = identity.getId();        
        String nmmDomain = identity.getDomainName();
        
        try {
            
            // The category must exist as a file category mapping, because its oid scopes each file
            // type lookup below.
            TypeMapping catType =
                    TypeMapping.findTypebyFileCategory(tzm, 0, category);
            if (catType == null) {
                //The category must be known to the system, otherwise nothing can be found.
                Trace.logInfo(TRACE_CONTEXT, ":Category " + category
                        + " Must be supported by System.");
                return supportFileTypeList;
            }
            
            Iterator iter = unitFileList.iterator();
            while (iter.hasNext()) {
                ElementFile aFile = (ElementFile) iter.next();
                // Each file is looked up as classification 6 for this NMM id and domain, within
                // the category oid and the file's own scope. Files with no mapping are dropped.
                TypeMapping aFileType =
                        TypeMapping.findTypebyExternalValue(tzm, nmmId, nmmDomain,
                                6, aFile.getType(), catType.getOid(), aFile
                                        .getScope());
                if (aFileType != null) {
                    String szAFileCategory = aFile.getCategory();
                    // A file declared with an empty category applies to every category; otherwise
                    // its category must equal the requested one exactly. Asking for avctFirmware
                    // keeps files declared with avctFirmware or with no category and drops files
                    // declared with any other category.
                    if (szAFileCategory.length() == 0) {
                        // There is no category specified.
                        supportFileTypeList.add(aFileType);
                    }
                    else if (szAFileCategory.equals(category)) {
                        supportFileTypeList.add(aFileType);
                    }
                }
            }
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        return Collections.unmodifiableList(supportFileTypeList);
    }

    /**
     * get the file type external value from the input category and file Type internal values
     * 
     * @return the external value for the file type
     */
    public static String getFileTypeExternalValue(int category, int fileType)
            throws NmmOperationException {
        String fileTypeValue = null;
        try {
            // Two-step lookup: first the file category mapping, then the file type scoped to that
            // category's oid. The result is null if either mapping is missing.
            TypeMapping catObj =
                    TypeMapping.findTypebyInternalValue(tranz, TypeMapping.FILE_CATEGORY,
                            category);
            if (catObj != null) {
                TypeMapping fileObj =
                        TypeMapping.findTypebyInternalValue(tranz, TypeMapping.FILE_TYPE,
                                fileType, catObj.getOid());
                if (fileObj != null) {
                    fileTypeValue = fileObj.getExternalValue();
                }
            }
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        finally {
        }
        return fileTypeValue;
    }

    /**
     * Customizable finder for connection TypeMapping based on the external connection type value
     * and Unit
     * 
     * returns null if the object couldn't be found.
     */
    public static TypeMapping findConnectionTypebyExternalValue(String exConnType, Unit unit)
            throws NmmOperationException {
        TypeMapping connTypeObj = null;
        try {
            Nmm nmm = unit.getNmm();
            // Returns null when the unit's NMM lacks the identity feature.
            NmmIdentityFeatureInterface nmmIdFeature = getInstance().getNmmId(unit.getNmm());
            if (nmmIdFeature == null) {
                Trace.logInfo(TRACE_CONTEXT, " The Unit " + unit.getName()
                        + " is doesn't support Identity feature.");
                return connTypeObj;
            }

            String nmmId = nmmIdFeature.getId();
            String nmmDomain = nmmIdFeature.getDomainName();
            ElementData eleData =
                    NmmElementHelper.getElementData(nmm,
                            "avctConnection", exConnType);
            // The NMM must declare the value as an avctConnection element. The element's scope is
            // passed on so the mapping found is the one for the scope the NMM declared; with no
            // element the result stays null.
            if (eleData != null) {
                connTypeObj =
                        TypeMapping.findTypebyExternalValue(tranz, nmmId, nmmDomain,
                                1, exConnType, eleData.getScope());
            }
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        finally {

        }
        return connTypeObj;
    }

    /**
     * @param tzm the TransactionManager
     * @param nmm the nmm to be checked
     * @param nConnectionInternalValue the internal value for the connection type (e.g. console,
     *            rack, etc.)
     * @param szExternalToolType the external value for the tool type (e.g. activeX, java, http,
     *            etc.)
     * @return true if the connectionType and the tool type are both valid ones
     */
    public static boolean isValidConnectionTool(TransactionManager tzm, Nmm nmm,
            int nConnectionInternalValue, String szExternalToolType) {
        Trace.logInfo(TRACE_CONTEXT, "entering isValidConnectionTool");
        boolean hasCapability = false;
        try {
            // The connection type must have a mapping and the NMM must describe its external value
            // as a connection element; otherwise the result is false.
            TypeMapping connTypeObj =
                    TypeMapping.findTypebyInternalValue(tzm, TypeMapping.CONNECTION_TYPE,
                            nConnectionInternalValue);
            if (connTypeObj == null) {
                Trace.logInfo(TRACE_CONTEXT, "Cannot find connection type object");
                return hasCapability;
            }

            ElementData ed =
                    NmmElementHelper.getElementData(nmm,
                            "avctConnection", connTypeObj
                                    .getExternalValue());
            if (ed == null) {
                Trace.logInfo(TRACE_CONTEXT, "element data is null");
                return hasCapability;
            }
            List capList = ed.getCapabilities();

            Iterator iter = capList.iterator();
            while (iter.hasNext()) {
                ElementCapability aCap = (ElementCapability) iter.next();
                // Only capabilities with classification 0 are compared, by exact string equality
                // with the tool type; the first hit ends the loop.
                if (aCap.getClassification() == 0) {
                    if (szExternalToolType.equals(aCap.getType())) {
                        hasCapability = true;
                        break;
                    }
                }
            }

        }
        catch (Exception e) {
            // Any exception, checked or unchecked, is logged and yields false, so callers cannot
            // tell a failure from a missing capability.
            Trace.logInfo(TRACE_CONTEXT, "Got exception: " + e);
        }
        finally {
        }

        return hasCapability;
    }

    /**
     * If at least one NMM supports the same tool returns true. Returns false upon failure.
     * 
     * @param szExValue - external value for the tool type
     * @return whether a tool is supported or not
     */
    public static boolean isValidTool(TransactionManager tzm, String szExValue, Unit unit) {
        // Each NMM of the unit is tried in order. The first that passes every check returns true,
        // and a failed step moves on to the next NMM; false means none passed or the unit has no
        // NMMs.
        Nmm[] nmms = unit.getNmms();
        if (nmms != null) {
            for (int nIndex = 0; nIndex < nmms.length; nIndex++) {
                Nmm nmm = nmms[nIndex];
                NmmIdentityFeatureInterface nifi = getInstance().getNmmId(nmm);
                if (nifi == null) {
                    Trace.logInfo(TRACE_CONTEXT, "Not a valid Nmm. The unit " + unit.getName());
                    continue;
                }
                String szNmmId = null;
                String szNmmDomain = null;
                int unitType;
                try {
                    szNmmId = nifi.getId();
                    szNmmDomain = nifi.getDomainName();
                    unitType = -1;
                }
                catch (NmmOperationException noe) {
                    Trace.logInfo(TRACE_CONTEXT, "Got NmmOperationException: " + noe);
                    continue;
                }
                try {
                    // A non-numeric unit type leaves -1, and the unit element is then looked up
                    // for type -1.
                    unitType = Integer.parseInt(unit.getType());
                }
                catch (NumberFormatException nfe) {
                }
                ElementData unitData = NmmElementHelper.getUnitData(nmm, unitType);
                List toolList = null;
                if (unitData != null) {
                    toolList = unitData.getToolList();
                }
                ElementCapability toolElem = null;
                // Checking to see if the capability is Specified in this tool type list
                if (toolList != null) {
                    Iterator iter = toolList.iterator();
                    while (iter.hasNext()) {
                        ElementCapability aCap = (ElementCapability) iter.next();
                        if (aCap.getType().equals(szExValue)) {
                            toolElem = aCap;
                            break;
                        }
                    }
                }
                if (toolElem == null) {
                    Trace.logInfo(TRACE_CONTEXT, "The Unit " + unit.getName()
                            + " doesn't support tool type " + szExValue);
                    continue;
                }
                // The NMM is cast to NmmAddOn to reach its parsed XML metadata. A null tools
                // object leaves this NMM without a match.
                Tools tools = (Tools) ((NmmAddOn) nmm).getXmlDataObject("tools");
                ToolData toolData = null;
                if (tools != null) {
                    toolData = tools.getData(szExValue);
                    if (toolData != null) {
                        TypeMapping toolTypeObj = null;
                        try {
                            toolTypeObj =
                                    TypeMapping.findTypebyExternalValue(tzm, szNmmId, szNmmDomain,
                                            9, szExValue, toolData
                                                    .getScope());
                        }
                        catch (SQLException sqle) {
                            Trace.logInfo(TRACE_CONTEXT, "Got SQLException: " + sqle);
                            continue;
                        }
                        if (toolTypeObj != null) { return true; }
                    }
                }

            }
        }
        return false;
    }

    /*
     * Internal value for connection type.
     */
    public static int getConnectionTypeInternalValue(String exConnType, Unit unit)
            throws NmmOperationException {
        int connType = -1;
        // Gives -1 when findConnectionTypebyExternalValue returns null, including when the unit's
        // NMM lacks identity.
        TypeMapping connTypeObj = findConnectionTypebyExternalValue(exConnType, unit);
        if (connTypeObj != null) {
            connType = connTypeObj.getInternalValue();
        }
        return connType;
    }

    public static String getConnectionTypeExternalValue(int connType)
                throws NmmOperationException {

        try {
            // Uses the TypeMapping overload without a transaction manager. The result is null when
            // the value has no mapping, and SQL failures are wrapped.
            TypeMapping connTypeObj =
                    TypeMapping.findTypebyInternalValue(TypeMapping.CONNECTION_TYPE, connType);
            if (connTypeObj == null) {
                return null;
            }
            else{
                return connTypeObj.getExternalValue();
            }
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql); 
        }
    }

    /**
     * Customizable finder for session TypeMapping based on the external session type value and the
     * unit
     * 
     * returns null if the object couldn't be found.
     */
    public static TypeMapping findSessionTypebyExternalValue(String szExValue, Unit unit)
            throws NmmOperationException {
        TypeMapping viewerTypeObj = null;
        Nmm nmm = unit.getNmm();
        NmmIdentityFeatureInterface nifi = getInstance().getNmmId(nmm);
        if (nifi == null) {
            Trace.logInfo(TRACE_CONTEXT, "Not a valid Nmm. The unit " + unit.getName()
                    + "doesn't support Indentity Feature");
            return viewerTypeObj;
        }
        String szNmmId = nifi.getId();
        String szNmmDomain = nifi.getDomainName();
        return viewerTypeObj;
    }

    public static int getSessionTypeInternalValue(String szExValue, Unit unit)
            throws NmmOperationException {
        int sessionType = -1;
        // Gives -1 whenever the finder returns null.
        TypeMapping sessTypeObj = findSessionTypebyExternalValue(szExValue, unit);
        if (sessTypeObj != null) {
            sessionType = sessTypeObj.getInternalValue();
        }
        return sessionType;
    }

    /**
     * @param unit
     * @return the product family codes of the unit
     */
    public static Set getProductFamilyCodeSet(Unit unit) {
        try {
            // Any failure, checked or unchecked, yields the immutable empty set.
            return getProductFamilyCodeSet(tranz, unit);
        }
        catch (Exception e) {
            return Collections.emptySet();
        }
        finally {
        }
    }

    /**
     * @param unit
     * @return the product family codes of the unit
     */
    public static Set getProductFamilyCodeSet(TransactionManager tzm, Unit unit) {
        Set productFamilySet = new HashSet();
        Nmm nmm = unit.getNmm();

        // Legacy NMMs supply family codes directly from their productFamily ids. NMM-mode units
        // derive them from the internal values of their supported avctFirmware file types, so
        // firmware type 305 adds the string 305.
        NmmIdentityFeatureInterface identity = getInstance().getNmmId(nmm);

        if (identity == null) {            
            Set productSet = nmm.getIds("productFamily");
            if (productSet != null) {
                Iterator iter = productSet.iterator();
                while (iter.hasNext()) {
                    productFamilySet.add(iter.next());
                }
            }
        }
        else{
            //Nmm mode.
            try {
                List firmwareFileList = getSupportedFileTypes(tzm, "avctFirmware", unit);
                Iterator iter = firmwareFileList.iterator();
                while (iter.hasNext()) {
                    TypeMapping aFileType = (TypeMapping) iter.next();
                    productFamilySet.add(Integer.toString(aFileType.getInternalValue()));
                }
            }
            catch (NmmOperationException noe){
                // A failed file type lookup is logged and leaves the set empty. The returned set
                // is unmodifiable in both modes.
                Trace.logInfo(TRACE_CONTEXT+ ":getProductFamilyCodeSet", "Unable to get a list of product family code for a unit "
                        + unit.getName());
            }
        }
        return Collections.unmodifiableSet(productFamilySet);
    }

    /**
     * Get the operation type display string from resource
     * 
     * @return the operation type display string from resource else return the operation Type string
     */
    public static String getOperationDisplayString(int nOperType) {
        // The fallback is the decimal operation type. It is returned as is for non-external types,
        // because no resource key is tried for them.
        String szDisplayType = Integer.toString(nOperType);
        try {
            boolean isExternalValue =
                    TypeMapping.isExternalType(tranz, TypeMapping.OPERATION_TYPE, nOperType, -1);
            if (isExternalValue) {
                TypeMapping opeObj =
                        TypeMapping.findTypebyInternalValue(tranz, TypeMapping.OPERATION_TYPE,
                                nOperType);
                // Classification 8 is passed to find the owning NMM, the same classification
                // getAllOperationTypes enumerates.
                Nmm nmm = getAOwnerNmm(tranz, 8, nOperType);
                if (nmm == null || opeObj == null) {
                    return szDisplayType;
                }
                Operations operations =
                        (Operations) ((NmmAddOn) nmm).getXmlDataObject("operations");
                // The owner's operations metadata is searched by the type's external value. A
                // missing entry keeps the number, but a missing operations object returns null
                // instead.
                if (operations != null) {
                    OperationMetaData operation =
                            operations.getOperationDatabyType(opeObj.getExternalValue());
                    if (operation != null) {
                        szDisplayType = operation.getLabel();
                    }
                }
                else {
                    return null;
                }
            }
        }
        catch (SQLException sql) {
            Trace.logInfo(TRACE_CONTEXT + ":getOperationDisplayString", "Unable to get resource for "
                    + szDisplayType);
        }
        finally {
        }
        return szDisplayType;
    }

    /**
     * Get the target device tool types display string from resource
     * 
     * @return the tool type display string from resource
     */
    public static String getToolDisplayString(int internalValue, String cusKey) {
        String szDisplayType = null;
        try {
            Boolean isExternalValue = null;
            // A cache hit avoids the database. A miss runs isExternalType once and stores the
            // result: value 40 queries and caches false on the first call, and later calls read
            // false directly.
            isExternalValue = m_lhmExternalToolCache.get(internalValue);
            if (isExternalValue == null) {
                isExternalValue =
                        new Boolean(TypeMapping.isExternalType(tranz, TypeMapping.TOOL_TYPE,
                                internalValue, -1));
                m_lhmExternalToolCache.put(new Integer(internalValue), isExternalValue);
            }
            if (!isExternalValue.booleanValue()) {
                // For non-external tools, a caller-supplied key replaces td.session.type.<value>;
                // cusKey is ignored for external tools.
                if (cusKey == null) {
                    szDisplayType =
                            getUtilResource().getString(
                                    TypeUtil.AVCT_TARGET_DEVICE_SESSION_PREFIX + internalValue);
                }
                else {
                    // For serial/network unit type connection type has conflict with Units type. So
                    // overriding the display key.
                    szDisplayType = getUtilResource().getString(cusKey);
                }
            }
            else {
                // The owner is found with classification 9. The label is read from the bundle
                // under a key that NmmHelper.getUniqueDataId builds from the owner's unique id and
                // the tool data's label.
                TypeMapping toolTypeObj =
                        TypeMapping.findTypebyInternalValue(tranz, TypeMapping.TOOL_TYPE,
                                internalValue, -1);
                Nmm nmm = getAOwnerNmm(tranz, 9, internalValue);
                if (nmm == null || toolTypeObj == null) {
                    return szDisplayType;
                }
                NmmIdentityFeatureInterface nmmId = getInstance().getNmmId(nmm);
                String szNmmId = nmmId.getId();
                String szNmmDomain = nmmId.getDomainName();
                String nmmUniqueId = NmmHelper.getUniqueNmmId(szNmmId, szNmmDomain);
                Tools tools =
                        (Tools) ((NmmAddOn) nmm).getXmlDataObject("tools");
                if (tools != null) {
                    ToolData toolData = tools.getData(toolTypeObj.getExternalValue());
                    if (toolData != null) {
                        szDisplayType =
                                getUtilResource().getString(
                                        NmmHelper.getUniqueDataId(nmmUniqueId, toolData.getLabel()));
                    }
                }
                else {
                    // Returns null here, and also through the initial null when the owner, mapping
                    // or tool data is missing or a caught exception occurs.
                    return null;
                }
            }
        }
        catch (SQLException sql) {
            Trace.logInfo(TRACE_CONTEXT + ":getToolDisplayString", "Unable to get resource for "
                    + szDisplayType);
        }
        catch (NmmOperationException noe) {
            Trace.logInfo(TRACE_CONTEXT + ":getToolDisplayString", "Unable to get Nmm Id");
        }
        finally {
        }
        return szDisplayType;
    }

    public static String getToolSubClassification(int internalValue) {
        String toolSubClassification = null;
        try {
            // Returns param1 of the tool mapping, or null when there is no mapping or the query
            // fails.
            TypeMapping toolObj =
                    TypeMapping.findTypebyInternalValue(tranz, TypeMapping.TOOL_TYPE,
                            internalValue);
            if (toolObj != null) {
                toolSubClassification = toolObj.getParam1();
            }
        }
        catch (SQLException sql) {
            Trace.logInfo(TRACE_CONTEXT + ":getToolSubClassification", sql.getMessage());
        }
        finally {
        }
        return toolSubClassification;
    }

    /**
     * get the tool type internal value from the tool Type external value and the unit
     * 
     * @return the internal value for the tool type
     */
    public static int getToolInternalValue(String szExValue, Unit unit)
            throws NmmOperationException {
        int toolType = -1;
        try {
            Nmm nmms[] = unit.getNmms();
            // Tries each unit NMM in order, skipping those without identity, and stops at the
            // first that produces a classification 9 mapping; -1 means no NMM matched.
            for (int i = 0; nmms != null && i < nmms.length; i++) {
                Nmm nmm = nmms[i];
                NmmIdentityFeatureInterface nifi = getInstance().getNmmId(nmm);
                if (nifi == null) {
                    Trace.logInfo(TRACE_CONTEXT, "Not a valid Nmm. The unit " + unit.getName()
                            + " doesn't support Indentity Feature");
                    continue;
                }
                String szNmmId = nifi.getId();
                String szNmmDomain = nifi.getDomainName();
                try {
                    Tools tools =
                            (Tools) ((NmmAddOn) nmm)
                                    .getXmlDataObject("tools");
                    ToolData toolData = null;
                    if (tools != null) {
                        toolData = tools.getData(szExValue);
                        if (toolData != null) {
                            TypeMapping toolTypeObj =
                                    TypeMapping.findTypebyExternalValue(tranz, szNmmId, szNmmDomain,
                                            9, szExValue, toolData
                                                    .getScope());
                            if (toolTypeObj != null) {
                                toolType = toolTypeObj.getInternalValue();
                                break;
                            }
                        }
                    }
                }
                catch (SQLException sql) {
                    // A SQL error for one NMM is only logged, and the loop moves on to the next
                    // NMM.
                    Trace.logInfo(TRACE_CONTEXT, "SQL exception, message: " + sql.getMessage());
                }
                finally {

                }
            }
        }
        finally {
        }
        return toolType;
    }

    public static String getToolTypeExternalValue(int toolType) {
        try {
            TypeMapping tm =
                    TypeMapping.findTypebyInternalValue(TypeMapping.TOOL_TYPE, toolType);
            if (tm == null) { return null; }
            return tm.getExternalValue();
        }
        catch (SQLException sql) {
            return null;
        }
    }

    public static List getAllOperationTypes() throws NmmOperationException {
        List operList = new Vector();
        try {
            // Returns the internal value of every mapping with classification 8, as Integers in a
            // Vector; SQL failures are wrapped in NmmOperationException.
            List typeObjList = TypeMapping.findAllByClassification(8);
            if (typeObjList != null) {
                Iterator iter = typeObjList.iterator();
                while (iter.hasNext()) {
                    TypeMapping aType = (TypeMapping) iter.next();
                    operList.add(new Integer(aType.getInternalValue()));
                }
            }
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        return operList;
    }

    /**
     * @param unit
     * @return the internal operation types supported by the unit
     */
    public static List getOperationTypes(Unit unit) throws NmmOperationException {
        try {
            // Every failure from the full overload, not only SQL ones, is rewrapped in
            // NmmOperationException.
            return getOperationTypes(tranz, unit);
        }
        catch (Exception e) {
            throw new NmmOperationException(e);
        }
        finally {
        }
    }

    public static List getOperationTypes(TransactionManager tzm, Unit unit)
            throws NmmOperationException {
        List listAllOperations = new ArrayList();
        // A null transaction manager gives the immutable empty list, before any NMM is consulted.
        if (tzm == null) { return Collections.emptyList(); }
        try {
            // Results from all NMMs that have identity are appended in NMM order without removing
            // duplicates, so two NMMs mapping the same operation both contribute it.
            Nmm nmms[] = unit.getNmms();
            if (nmms != null) {
                for (int nIndex = 0; nIndex < nmms.length; nIndex++) {
                    Nmm nmm = nmms[nIndex];
                    NmmIdentityFeatureInterface nifi = getInstance().getNmmId(nmm);
                    if (nifi != null) {
                        String nmmId = nifi.getId();
                        String nmmDomain = nifi.getDomainName();
                        int unitType = -1;
                        try {
                            unitType = Integer.parseInt(unit.getType());
                        }
                        catch (NumberFormatException nfe) {
                        }
                        List listUnitOperations = new ArrayList();
                        // Only the unit element's operation list is used. Each capability is
                        // turned into an internal value through a classification 8 mapping for
                        // this NMM, and unmapped capabilities are dropped.
                        ElementData unitData = NmmElementHelper.getUnitData(nmm, unitType);
                        if (unitData != null) {
                            listUnitOperations = unitData.getOperationList();
                            Iterator iter = listUnitOperations.iterator();
                            while (iter.hasNext()) {
                                ElementCapability elemCap = (ElementCapability) iter.next();
                                TypeMapping tm =
                                        TypeMapping.findTypebyExternalValue(tzm, nmmId, nmmDomain,
                                                8, elemCap.getType(),
                                                elemCap.getScope());
                                if (tm != null) {
                                    listAllOperations.add(new Integer(tm.getInternalValue()));
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        finally {
        }
        return listAllOperations;
    }

    /**
     * @param nmm
     * @param uc
     * @return the internal operation types supported by the connection
     */
    public static List getOperationTypes(Nmm nmm, UnitConnection uc) throws NmmOperationException {
        try {
            return getOperationTypes(tranz, nmm, uc);
        }
        catch (Exception e) {
            throw new NmmOperationException(e);
        }
        finally {
        }
    }

    public static List getOperationTypes(TransactionManager tzm, Nmm nmm, UnitConnection uc)
            throws NmmOperationException {
        List listOperations = new ArrayList();
        // The connection's internal type is compared with each connection element's mapped
        // internal value; only matching elements contribute operations.
        int nConnType = uc.getType();
        try {
            NmmIdentityFeatureInterface nifi = getInstance().getNmmId(nmm);
            if (nifi != null) {
                String szNmmId = nifi.getId();
                String szNmmDomain = nifi.getDomainName();

                List listElemData = NmmElementHelper.getElemDataConnectionList(nmm);
                Iterator iterElem = listElemData.iterator();
                while (iterElem.hasNext()) {
                    ElementData elemData = (ElementData) iterElem.next();
                    String szElemConnType = elemData.getType();
                    // This connection lookup uses the overload without tzm, while the operation
                    // lookup below passes tzm.
                    TypeMapping tmConnType =
                            TypeMapping.findTypebyExternalValue(szNmmId, szNmmDomain,
                                    1, szElemConnType, elemData.getScope());
                    if (tmConnType != null) {
                        int nElemConnType = tmConnType.getInternalValue();
                        if (nElemConnType == nConnType) {
                            List listElemCapabilities = elemData.getOperationList();
                            Iterator iterElemCap = listElemCapabilities.iterator();
                            while (iterElemCap.hasNext()) {
                                ElementCapability elemCap = (ElementCapability) iterElemCap.next();
                                TypeMapping tmOperationType =
                                        TypeMapping.findTypebyExternalValue(tzm, szNmmId,
                                                szNmmDomain, 8, elemCap
                                                        .getType(), elemCap.getScope());
                                if (tmOperationType != null) {
                                    listOperations.add(new Integer(tmOperationType
                                            .getInternalValue()));
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (SQLException sqle) {
            throw new NmmOperationException(sqle);
        }
        finally {
        }
        return listOperations;
    }

    /**
     * @return the internal operation types defined by the nmm
     */
    public static List getOperationTypesbyNmm(Nmm nmm) throws NmmOperationException {
        try {
            return getOperationTypesbyNmm(tranz, nmm);
        }
        catch (Exception e) {
            throw new NmmOperationException(e);
        }
        finally {
        }
    }

    public static List getOperationTypesbyNmm(TransactionManager tzm, Nmm nmm)
            throws NmmOperationException {
        List operList = new Vector();
        // A null transaction manager yields an empty Vector, which is mutable, unlike the empty
        // list from the unit overload.
        if (tzm == null) { return operList; }
        try {
            NmmIdentityFeatureInterface nifi = getInstance().getNmmId(nmm);
            if (nifi != null) {
                String nmmId = nifi.getId();
                String nmmDomain = nifi.getDomainName();
                // Operations come from the NMM's own operations metadata, not from a unit element.
                // The result therefore lists every operation the NMM defines that has a
                // classification 8 mapping.
                Operations opers =
                        (Operations) ((NmmAddOn) nmm)
                                .getXmlDataObject("operations");
                Collection opersList = null;
                if (opers != null) {
                    opersList = opers.getChildren();
                }
                if (opersList != null) {
                    Iterator iter = opersList.iterator();
                    while (iter.hasNext()) {
                        OperationMetaData aOper = (OperationMetaData) iter.next();
                        TypeMapping aTypeObj =
                                TypeMapping.findTypebyExternalValue(tzm, nmmId, nmmDomain,
                                        8, aOper.getType(), aOper.getScope());
                        if (aTypeObj != null) {
                            operList.add(new Integer(aTypeObj.getInternalValue()));
                        }
                    }
                }
            }
        }
        catch (SQLException sql) {
            throw new NmmOperationException(sql);
        }
        finally {
        }
        return operList;
    }

    public static String getOperationConfirmMessage(int nOperType) {
        String szConfirmMessage = null;
        try {
            // Non-external operations have no confirm message and give null. External ones need
            // both an owner NMM and the mapping, and the message comes from the operation entry
            // matched by external value.
            boolean isExternalValue =
                    TypeMapping.isExternalType(tranz, TypeMapping.OPERATION_TYPE, nOperType, -1);
            if (isExternalValue) {
                TypeUtil typeUtil = TypeUtil.getInstance();
                Nmm nmm = getAOwnerNmm(tranz, 8, nOperType);
                TypeMapping opeObj =
                        TypeMapping.findTypebyInternalValue(tranz, TypeMapping.OPERATION_TYPE,
                                nOperType);
                if (nmm == null || opeObj == null) {
                    Trace.logInfo(TRACE_CONTEXT + ":getOperationConfirmMessage",
                            "Unable to find owner nmm or Type object for " + nOperType);
                    return null;
                }
                Operations operations =
                        (Operations) ((NmmAddOn) nmm).getXmlDataObject("operations");
                if (operations != null) {
                    OperationMetaData operation =
                            operations.getOperationDatabyType(opeObj.getExternalValue());
                    if (operation != null) {
                        szConfirmMessage = operation.getConfirmMsg();
                    }
                }
                else {
                    return null;
                }
            }
        }
        catch (MissingResourceException mreException) {
            // Failures are logged, and the method returns whatever was assigned before, normally
            // null.
            Trace.logInfo(TRACE_CONTEXT + ":getOperationConfirmMessage",
                    "Unable to get resource for " + nOperType);
        }
        catch (SQLException sql) {
            Trace.logInfo(TRACE_CONTEXT + ":getOperationConfirmMessage",
                    "Unable to get resource for " + nOperType);
        }
        finally {

        }

        return szConfirmMessage;
    }

    public static String getOperationId(int nOperType) throws NmmOperationException {
        try {
            return getOperationId(tranz, nOperType);
        }
        catch (Exception e) {
            throw new NmmOperationException(e);
        }
        finally {
        }
    }

    public static String getOperationId(TransactionManager tzm, int nOperType)
            throws NmmOperationException {
        String szOperationId = null;
        // Non-external operations skip the lookup and return null; only the SQL failures inside
        // the try are wrapped here.
        boolean isExternalValue = TypeMapping.isExternalType(tzm, TypeMapping.OPERATION_TYPE, nOperType, -1);
        if (isExternalValue) {
            try {
                TypeMapping opeObj = TypeMapping.findTypebyInternalValue(tzm, TypeMapping.OPERATION_TYPE, nOperType);
                Nmm nmm = getAOwnerNmm(tzm, 8, nOperType);
                if (nmm == null || opeObj == null) return szOperationId;
                Operations operations = (Operations)((NmmAddOn)nmm).getXmlDataObject("operations");
                if (operations != null) {
                    OperationMetaData operation = operations.getOperationDatabyType(opeObj.getExternalValue());
                    if (operation != null)
                        szOperationId = operation.getId();
                }
                else {
                    // Missing operations metadata is logged as an error rather than as info, and
                    // gives null.
                    Trace.logError(TRACE_CONTEXT, " The operation " + nOperType + " doesn't have operations defined.");
                    return szOperationId;
                }
            }
            catch (SQLException sql) {
                throw new NmmOperationException(sql);
            }
        }
        return szOperationId;
    }

    public static String getOperationRightsRule(int nOperType) throws NmmOperationException {
        String szRightsRule = null;
        try {
            // Resolves the operation the same way as getOperationConfirmMessage, but SQL failures
            // are logged and then rethrown wrapped instead of being swallowed.
            boolean isExternalValue =
                    TypeMapping.isExternalType(tranz, TypeMapping.OPERATION_TYPE, nOperType, -1);
            if (isExternalValue) {
                TypeUtil typeUtil = TypeUtil.getInstance();
                Nmm nmm = getAOwnerNmm(tranz, 8, nOperType);
                TypeMapping opeObj =
                        TypeMapping.findTypebyInternalValue(tranz, TypeMapping.OPERATION_TYPE,
                                nOperType);
                if (nmm == null || opeObj == null) {
                    Trace.logInfo(TRACE_CONTEXT + ":getOperationRightsRule",
                            "Unable to find owner nmm or Type object for " + nOperType);
                    return null;
                }
                Operations operations =
                        (Operations) ((NmmAddOn) nmm).getXmlDataObject("operations");
                if (operations != null) {
                    OperationMetaData operation =
                            operations.getOperationDatabyType(opeObj.getExternalValue());
                    if (operation != null) {
                        szRightsRule = operation.getRightsRule();
                    }
                }
                else {
                    return null;
                }
            }
        }
        catch (SQLException sql) {
            Trace.logInfo(TRACE_CONTEXT + ":getOperationRightsRule", "Unable to get resource for "
                    + nOperType);
            throw new NmmOperationException(sql);
        }
        finally {
        }
        return szRightsRule;
    }

    public static String getOperationDeckId(int nOperType) throws NmmOperationException {
        String szDeckId = null;
        try {
            boolean isExternalValue =
                    TypeMapping.isExternalType(tranz, TypeMapping.OPERATION_TYPE, nOperType, -1);
            if (isExternalValue) {
                TypeUtil typeUtil = TypeUtil.getInstance();
                // The owner and the mapping are checked separately so each missing piece gets its
                // own log line; either absence returns null.
                Nmm nmm = getAOwnerNmm(tranz, 8, nOperType);
                if (nmm == null) {
                    Trace.logInfo(TRACE_CONTEXT + ":getOperationDeckId",
                            "Unable to find owner nmm for operation type: " + nOperType);
                    return null;
                }
                TypeMapping tm =
                        TypeMapping.findTypebyInternalValue(tranz, TypeMapping.OPERATION_TYPE,
                                nOperType);
                if (tm == null) {
                    Trace.logInfo(TRACE_CONTEXT + ":getOperationDeckId",
                            "Unable to get type mapping for operation type: " + nOperType);
                    return null;
                }
                Operations operations =
                        (Operations) ((NmmAddOn) nmm).getXmlDataObject("operations");
                if (operations != null) {
                    OperationMetaData operation =
                            operations.getOperationDatabyType(tm.getExternalValue());
                    if (operation != null) {
                        szDeckId = operation.getDeckId();
                    }
                }
                else {
                    return null;
                }
            }
        }
        catch (SQLException sql) {
            Trace.logError(TRACE_CONTEXT + ":getOperationDeckId",
                    "Unable to get resource for " + nOperType);
            throw new NmmOperationException(sql);
        }
        finally {

        }
        return szDeckId;
    }

    /**
     * Get owner NMM for an operation's internal value
     * 
     * @param tzm
     * @param nOperType - operation's internal value
     * @return NMM
     * @throws NmmOperationException
     */
    public static Nmm getOperationNmm(TransactionManager tzm, int nOperType)
            throws NmmOperationException {
        // check to make sure the operation type is an external one
        boolean bIsExternalType =
                TypeMapping.isExternalType(tzm, TypeMapping.OPERATION_TYPE, nOperType, -1);
        // Non-external types and types without a mapping give null. Otherwise the result is the
        // owner chosen by getAOwnerNmm, which can itself be null.
        if (bIsExternalType) {
            try {
                TypeMapping tm =
                        TypeMapping.findTypebyInternalValue(tzm, TypeMapping.OPERATION_TYPE,
                                nOperType);
                if (tm == null) return null;
                Nmm nmm = TypeUtil.getAOwnerNmm(tzm, 8, nOperType);
                return nmm;
            }
            catch (SQLException sqle) {
                throw new NmmOperationException(sqle);
            }
        }
        return null;
    }

    /**
     * API to get values of supported properties.
     * 
     * @param unit - the current unit object.
     * @param szProperty - property name.
     * @param nmm - Reference NMM.
     * @return - value of the supported property. Throws exception if the property is not supported.
     */
    public static String getPropertyValue(Unit unit, String szProperty, Nmm nmm)
            throws NmmOperationException {
        // Reads the property from the NMM's element for the unit type, using -1 when the type is
        // not numeric. The result is null when the NMM is null or has no element for that type.
        int unitType = -1;
        try {
            unitType = Integer.parseInt(unit.getType());
        }
        catch (NumberFormatException nfe) {
        }
        if (nmm != null) {
            ElementData unitElem = NmmElementHelper.getUnitData(nmm, unitType);
            if (unitElem != null) {
                String szPropertyValue = unitElem.getPropertyValue(szProperty);
                return szPropertyValue;
            }
        }
        return null;
    }

    /**
     * API to get values of supported properties for a discovered unit.
     * 
     * @param du - the discovered unit object.
     * @param szProperty - property name.
     * @param nmm - Reference NMM.
     * @return - value of the supported property. Throws exception if the property is not supported.
     */
    public static String getPropertyValue(DiscoveredUnit du, String szProperty, Nmm nmm)
            throws NmmOperationException {
        // Same rule as the Unit overload, keyed on the discovered unit's type string.
        int unitType = -1;
        try {
            unitType = Integer.parseInt(du.getType());
        }
        catch (NumberFormatException nfe) {
        }
        if (nmm != null) {
            ElementData unitElem = NmmElementHelper.getUnitData(nmm, unitType);
            if (unitElem != null) {
                String szPropertyValue = unitElem.getPropertyValue(szProperty);
                return szPropertyValue;
            }
        }
        return null;
    }

    /**
     * API to get values of supported properties with out knowing much about nmms.
     * 
     * @param unit - the current unit object.
     * @param szProperty - property name.
     * @return - value of the supported property. Returns as soon as a value is found, so in case of
     *         property is supported by multiple nmms, then the most appropriate nmm needs to be
     *         used. Throws exception if the property is not supported.
     */
    public static String getPropertyValue(Unit unit, String szProperty)
            throws NmmOperationException {
        int unitType = -1;
        try {
            unitType = Integer.parseInt(unit.getType());
        }
        catch (NumberFormatException nfe) {
        }
        // The first NMM with an element for the unit type decides the result, even when its value
        // for szProperty is null; later NMMs are not consulted.
        Nmm[] nmms = unit.getNmms();
        if ((nmms != null) && (nmms.length > 0)) {
            for (int nIndex = 0; nIndex < nmms.length; nIndex++) {
                Nmm nmm = nmms[nIndex];
                ElementData unitElem = NmmElementHelper.getUnitData(nmm, unitType);
                if (unitElem != null) {
                    String szPropertyValue = unitElem.getPropertyValue(szProperty);
                    return szPropertyValue;
                }
            }
        }
        return null;
    }

    /**
     * Get the localized trap string for the given trap.
     * 
     * @param nCategory - event category
     * @param nEventID - event id
     * @param szEnterprise - trap enterprise used to construct the string key
     * @param nSpecificId - trap specific id used to construct the string key
     * @return the trapstring
     * @throws MissingResourceException -
     */
    public static String getTrapDisplayString(int nCategory, int nEventID, String szEnterprise,
            int nSpecificId) throws MissingResourceException {
        String szTrapString = null;
        try {
            // Key example: enterprise ent and specific id 4 give trap.ent.4.long.
            String szTrapStringKey =
                    AVCT_EVENT_TRAP_PREFIX + szEnterprise + TYPE_SEPERATOR + nSpecificId
                            + TYPE_SEPERATOR + AVCT_EVENT_LONG_POSTFIX;

            TypeMapping catObj =
                    TypeMapping.findTypebyInternalValue(tranz, TypeMapping.EVENT_CATEGORY,
                            nCategory);
            // An unknown category returns null before any resource lookup.
            if (catObj == null) return null;

            boolean isExternalEvent =
                    TypeMapping
                            .isExternalType(tranz, TypeMapping.EVENT_ID, nEventID, catObj.getOid());
            // For events external to their category, the key is prefixed with the owning NMM's
            // unique id through NmmHelper.getUniqueDataId, using classification 3. An event
            // without an owner returns null.
            if (isExternalEvent) {
                TypeUtil typeUtil = TypeUtil.getInstance();
                Nmm nmm = getAOwnerNmm(tranz, 3, nEventID);
                if (nmm == null) return null;
                szTrapStringKey =
                        NmmHelper.getUniqueDataId(nmm.getId("uniqueId"), szTrapStringKey);
            }
            // A SQL error leaves null. A missing key falls back to the long event string with no
            // variant, with isFailReturnOrg false, so that fallback can itself return
            // event.unknown.
            szTrapString = DSViewI18n.getResourceBundle().getString(szTrapStringKey);
        }
        catch (SQLException sqle) {
        }
        catch (MissingResourceException mre) {
            // Fall back to the event display string
            szTrapString =
                    getEventDisplayString(tranz, nCategory, nEventID, -1, AVCT_EVENT_LONG_POSTFIX,
                            false);
        }
        finally {
        }
        return szTrapString;
    }

    /**
     * To know whether a particular DS-View property is supported by any of the NMM plug-in or not.
     * 
     * @param szProperty - property name.
     * @return - whether the supplied property is supported by any one of the enabled NMM plug-ins.
     */
    public static boolean isPropertySupportedByOnePlugIn(String szProperty) {
        NmmService nmmService = NmmService.getInstance();

        // Only NMMs with identity that are not disabled count. Each unit element's
        // avctSupportedProps value is split on commas and compared exactly, without trimming, so
        // the list a,b matches b but a, b does not.
        if (nmmService != null) {
            Nmm aNmms[] = nmmService.getNmms();
            for (int nNmms = 0; nNmms < aNmms.length; nNmms++) {
                Nmm nmm = aNmms[nNmms];
                NmmIdentityFeatureInterface nifi =
                        (NmmIdentityFeatureInterface) nmm
                                .getFeatureInterface("NmmIdentity");
                if (nifi != null) {
                    // Check to ensure NMM is not disabled else this plugin cannot indicate the
                    // property support.
                    if (nmm.isNmmDisabled()) {
                        continue;
                    }
                    // Every unit element of the NMM is checked, and the first token equal to
                    // szProperty returns true at once.
                    List listElem = NmmElementHelper.getUnitDataList(nmm);
                    Iterator iter = listElem.iterator();
                    while (iter.hasNext()) {
                        ElementData elemData = (ElementData) iter.next();
                        String szSupportedProps =
                                elemData
                                        .getPropertyValue("avctSupportedProps");

                        if ((szSupportedProps != null) && (szSupportedProps.length() > 0)) {
                            StringTokenizer st = new StringTokenizer(szSupportedProps, ",");
                            while (st.hasMoreTokens()) {
                                String szSupportedProp = st.nextToken();
                                if (szSupportedProp.equals(szProperty)) { return true; }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static List getUnsupportedConnTypesForDefaultNames() {

        // Collects, as strings, the internal connection types whose scope-1 connection element
        // sets avctDefaultNames to exactly false; a missing property or any other value excludes
        // the type.
        List listConnTypes = new ArrayList();
        try {
            NmmService nmmService = NmmService.getInstance();

            if (nmmService != null) {
                Nmm aNmms[] = nmmService.getNmms();
                for (int nNmms = 0; nNmms < aNmms.length; nNmms++) {
                    Nmm nmm = aNmms[nNmms];
                    NmmIdentityFeatureInterface nifi = getInstance().getNmmId(nmm);
                    if (nifi != null) {
                        String szNmmId = nifi.getId();
                        String szNmmDomain = nifi.getDomainName();
                        List listElemData = NmmElementHelper.getElemDataConnectionList(nmm);
                        Iterator iterElem = listElemData.iterator();
                        while (iterElem.hasNext()) {
                            ElementData elemData = (ElementData) iterElem.next();
                            // Only connection elements with scope 1 are considered
                            int nElemScope = elemData.getScope();
                            // Elements with any other scope are skipped before the mapping lookup,
                            // and the lookup below uses scope 1 too.
                            if (nElemScope != 1) continue;
                            String szElemConnType = elemData.getType();
                            TypeMapping tmConnType =
                                    TypeMapping.findTypebyExternalValue(szNmmId, szNmmDomain,
                                            1, szElemConnType, nElemScope);
                            if (tmConnType != null) {
                                int nElemConnType = tmConnType.getInternalValue();
                                String szPropertyValue =
                                        elemData
                                                .getPropertyValue("avctDefaultNames");
                                // A missing property means the type supports default names and is
                                // left out.
                                if (szPropertyValue == null)
                                {
                                    continue;
                                }
                                else if (szPropertyValue.equals("false")) listConnTypes
                                        .add("" + nElemConnType);
                            }
                        }
                    }
                }
            }
        }
        catch (SQLException sqle) {
            // On failure the partly filled list is discarded and a new empty list is returned.
            Trace.logError(TRACE_CONTEXT,
                    "Unable to get unsupported connection types: ", sqle);
            return new ArrayList();
        }
        catch (NmmOperationException sqle) {
            Trace.logError(TRACE_CONTEXT,
                    "Unable to get unsupported connection types: ", sqle);
            return new ArrayList();
        }

        return listConnTypes;
    }

    /**
     * Determines whether the requested connection type is defined by the system.
     * 
     * @param szConnType - The connection type to be checked
     * @return True if the connection is defined by the system
     */
    public static boolean isConnTypeDefinedBySystem(String szConnType) {
        try {
            // True only when a mapping exists for the external connection type in scope 0. SQL
            // failures are logged and give false.
            TypeMapping tm =
                    TypeMapping
                            .findTypebyExternalValue(TypeMapping.CONNECTION_TYPE, szConnType, 0);
            if (tm == null)
                return false;
            else
                return true;
        }
        catch (SQLException sqle) {
            String szMsg = "Unable to determine whether connection type is system defined: "
                    + szConnType;
            Trace.logError(TRACE_CONTEXT, szMsg, sqle);
        }
        return false;
    }

    /**
     * Determines whether the unit type is valid (either external or internal).
     * 
     * @param szUnitType The unit type to be checked
     * @return True if the unit type is valid
     */
    public static boolean isValidUnitType(String szUnitType) {

        // get the internal unit type
        // If internal unit type is not null, this mean it is a valid unit
        // type.
        String szInternalUnitType = getInternalUnitType(szUnitType);
        // Any non-null internal value counts as valid. A SQL failure inside getInternalUnitType
        // also yields null, so it reads as invalid.
        if (szInternalUnitType != null) { return true; }

        return false;
    }

    /**
     * Determines whether the unit category is valid (either external or internal).
     * 
     * @param szUnitCategory The unit category to be checked
     * @return True if the unit category is valid
     */
    public static boolean isValidUnitCategory(String szUnitCategory) {
        // Valid only when exactly one internal category results; zero or several give false.
        List listInternalUnitCategories = Utils.getInternalValuesForCategories(szUnitCategory);
        if (listInternalUnitCategories.size() == 1) { return true; }

        return false;
    }

    /**
     * Determines whether the connection type is defined by the plug-in.
     * 
     * @param szConnType - The connection type to be checked
     * @return True if the connection is defined by the plug-in
     */
    public static boolean isConnTypeDefinedByPlugin(String szConnType, NmmAddOn nmmAddOn) {
        // Compares szConnType with the type of every avctConnection element in the plug-in's
        // parsed elements metadata. Missing metadata or a missing map gives false.
        Elements elements = (Elements) nmmAddOn.getXmlDataObject("elements");
        if (elements != null) {
            Map mapConnElements =
                    elements.getElementTypes("avctConnection");
            if (mapConnElements != null) {
                Iterator iter = mapConnElements.values().iterator();
                while (iter.hasNext()) {
                    ElementData elemData = (ElementData) iter.next();
                    String szElemConnType = elemData.getType();
                    if (szElemConnType.equals(szConnType))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines the internal unit type value from an external unit type.
     * 
     * @param szExternalUnitType - The external value for the unit type
     * @return the internal value for the unit type
     */
    public static String getInternalUnitType(String szExternalUnitType) {
        String szInternalUnitType = null;

        try {
            // Queries by classification 0 and external value. It returns the internal value as a
            // decimal string, or null when there is no row or the query fails.
            TypeMapping tm =
                    TypeMapping.find("m_nClassification = ? AND m_szExternalValue = ?",
                            new Object[] {new Integer(0), szExternalUnitType});
            if (tm != null) {
                szInternalUnitType = "" + tm.getInternalValue();
            }

        }
        catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT,
                    "Unable to get internal unit type from external connection type", sqle);
        }

        return szInternalUnitType;
    }

    /**
     * Determines the internal connection type value from an external connection type.
     * 
     * @param szExternalConnType - The external value for the connection type
     * @return the internal value for the connection type
     */
    public static String getInternalConnType(String szExternalConnType) {

        String szInternalConnType = null;
        try {

            // Same query with classification 1, returning the internal connection type as a
            // decimal string or null.
            TypeMapping tm =
                    TypeMapping.find("m_nClassification = ? AND m_szExternalValue = ?",
                            new Object[] {new Integer(1),
                                    szExternalConnType});
            if (tm != null) {
                szInternalConnType = "" + tm.getInternalValue();
            }

        }
        catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT,
                    "Unable to get internal connection type from external connection type", sqle);
        }
        return szInternalConnType;
    }

    /**
     * @param ucList - List of unitCategoryMappings internal values. This needs be translated to
     *            external values for the NMMs to understand this.
     * @return - List of Corresponding external values. The list is returned as empty if there
     *         should be a DB failure.
     */
    public static List getUnitCatetoryExternalValue(List ucList) {

        List ucExtList = new ArrayList();
        try {
            // Maps each entry's category id. Null results, including SQL failures absorbed by the
            // helper, are skipped; any other exception stops the loop and the entries added so far
            // are returned.
            Iterator<UnitCategoryMappings> iter = ucList.iterator();
            while (iter.hasNext()) {
                int anUC = iter.next().getCategoryId();
                String szAUC = getUnitCategoryExternalValue(tranz, anUC);
                if (szAUC != null) {
                    ucExtList.add(szAUC);
                }
            }
        }
        catch (Exception e) {
            Trace.logInfo(TRACE_CONTEXT + ":getUnitCatetoryExternalValue",
                    "Can't get unit category external value. Database failure " + e.getMessage());
        }
        finally {
        }

        return ucExtList;
    }

    /*
     * Internal Helper routine to get a Category external value. Returns "null" if there is no
     * external category definition.
     */
    public static String getUnitCategoryExternalValue(TransactionManager tzm, int nUnitCategory) {

        String szUnitCat = null;
        try {
            // Returns null when the category has no external definition or the query fails; the
            // failure is only logged.
            szUnitCat = TypeMapping.getTypeExtValue(tzm, TypeMapping.UNIT_CATEGORY, nUnitCategory);
        }
        catch (SQLException sqle) {
            Trace.logInfo(TRACE_CONTEXT + ":getUnitCategoryExternalValue",
                    "Can't get unit category external value. Database failure " + sqle.getMessage());
        }
        finally {
        }
        return szUnitCat;
    }
    
    /*
     * Determines whether a power operation is available for the unit
     */
    public static boolean isPowerOperationAvaliable(Unit unit) throws SQLException {

        // For a rack, power is available if any element reached through a type 22 connection, with
        // the rack on the user side, qualifies. The first qualifying element returns true, and
        // false means none did.
        if (unit.isRack()) {
            // check the units connected to the rack
            List rackConnectionList =
                    UnitConnection
                            .findAll(
                                    "m_lUserSideUnitId = ? AND m_nType = ?",
                                    new Object[] {Long.valueOf(unit.getOid()),
                                            new Integer(22)});
            Iterator iter = rackConnectionList.iterator();
            while (iter.hasNext()) {
                UnitConnection uc = (UnitConnection) iter.next();
                Unit rackElement = uc.getTargetSideUnit();

                // For these elements, the connections with the element on the user side are
                // checked. None means the element is skipped; all of type 3 means power is
                // available; any other type sets hasNBBranch and the element is skipped.
                if (rackElement.isAlvibexMPX()) {
                    // Check if the circuit breaker is connected to NB Branch
                    // If not, return true
                    boolean hasNBBranch = false;
                    List listReceptacle = UnitConnection.findAllByUserSideUnit(rackElement);
                    if (listReceptacle.isEmpty())continue;
                    
                    Iterator iterReceptacle = listReceptacle.iterator();
                    while(iterReceptacle.hasNext()){
                        UnitConnection ucon = (UnitConnection) iterReceptacle.next();
                        if(ucon.getType() != 3){
                            hasNBBranch = true;
                            break;
                        }
                    }

                    if (!hasNBBranch) return true;
                    continue;
                }

                // A target device is only considered when it has a connection of type 3
                if (rackElement.isTargetDevice()) {
                    // The count uses the element as target side; zero such connections skips the
                    // device before the power support check.
                    int count =
                            UnitConnection
                                    .count(
                                            "m_lTargetSideUnitId = ? AND m_nType = ?",
                                            new Object[] {
                                                    Long.valueOf(rackElement.getOid()),
                                                    new Integer(
                                                            3)});
                    if (count == 0) continue;
                }

                // Remaining elements, including target devices that passed the count, defer to
                // UnitHelper.isPowerSupportedByUnit.
                if (UnitHelper.isPowerSupportedByUnit(rackElement)) return true;
            }

            return false;
        }
        else if (unit.isAlvibexMPX()) {
            // Check if the circuit breaker is connected to NB Branch
            // If not, return true
            boolean hasNBBranch = false;
            // For a standalone unit, no user-side connections gives false, whereas the rack case
            // skips such an element. All connections of type 3 give true, and any other type gives
            // false: types [3, 3] give true and [3, 7] give false.
            List listReceptacle = UnitConnection.findAllByUserSideUnit(unit);
            if (listReceptacle.isEmpty()) return false;
            Iterator iterReceptacle = listReceptacle.iterator();
            while(iterReceptacle.hasNext()){
                UnitConnection ucon = (UnitConnection) iterReceptacle.next();
                if(ucon.getType() != 3){
                    hasNBBranch = true;
                    break;
                }
            }
            if (!hasNBBranch) return true;

            return false;
        }
        else if(UnitHelper.isPowerSupportedByUnit(unit)) {
            return true;
        }
        
        return false;
    }    
}
