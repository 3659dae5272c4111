/*
 * Holds a job that applies either the current or the last known good configuration template to
 * units, and sends the chosen type to its delegate as a single property. The type also drives
 * resourceOverride, which swaps four generic task status resource ids for template-specific ones.
 * The type must be non-null before getNonUnitProperties runs, or before resourceOverride is asked
 * for one of those four ids.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.lib.debug.Trace;

import java.util.Properties;

public class ApplyConfigurationTemplateTask extends UnitProcessingTask {
    public static final String TASK_NAME = "$task.apply.configuration.template$";

    private static final String TASK_DELEGATE = "com.valtarex.dsview.server.task.ApplyConfigurationTemplateTaskDelegate";

    /**
     * Read once at class load from the system property named in the string, with a default limit
     * of 1.
     */
    private static final int APPLY_CONFIGURATION_TEMPLATE_MAX_WORKERS = Integer.parseInt(System.getProperty(
            "APPLY_CONFIGURATION_TEMPALTE_MAX_WORKERS", Integer.toString(1)));

    static final long serialVersionUID = 6854206971177599984L;

    public static final String LAST_KNOWN_GOOD = "LKG";
    public static final String CURRENT = "CURRENT";

    /**
     * Only the exact value LAST_KNOWN_GOOD selects the lkg messages; any other text is treated as
     * current.
     */
    private String m_szTemplateType = CURRENT;

    public static final String TEMPLATE_TYPE_INDICATOR = "ApplyConfigurationTemplateIndicator";

    public ApplyConfigurationTemplateTask() {
        setMaxWorkerLimit(APPLY_CONFIGURATION_TEMPLATE_MAX_WORKERS);
    }

    public String getTemplateType() {
        return m_szTemplateType;
    }

    public void setTemplateType(String szTemplateType) {
        Trace.logInfo("ApplyConfigurationTemplateTask:setTemplateType()", "Template Type = " + szTemplateType);
        m_szTemplateType = szTemplateType;
    }

    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTask#getDelegateName()
     */
    protected String getDelegateName() {
        return TASK_DELEGATE;
    }

    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTask#getNonUnitProperties()
     */
    protected Properties getNonUnitProperties() {
        Properties properties = new Properties();

        // Properties rejects a null value, so setTemplateType(null) makes this throw.
        properties.setProperty(TEMPLATE_TYPE_INDICATOR, m_szTemplateType);

        Trace.logInfo("ApplyConfigurationTemplateTask:getNonUnitProperties()", "setting property to = "
                + m_szTemplateType);

        return properties;
    }

    public String resourceOverride(String szResourceId) {
        // For type "LKG" and the id "$units.task.results.status.failed$", this returns
        // "$task.apply.lkg.failed$"; for any other type it returns "$task.apply.current.failed$".
        if (szResourceId.equals("$units.task.results.status.processingUnits$")) {
            if (m_szTemplateType.compareTo(LAST_KNOWN_GOOD) == 0) {
                return "$task.apply.lkg.started$";
            }
            else {
                return "$task.apply.current.started$";
            }
        }
        else if (szResourceId.equals("$units.task.results.status.success$")) {
            if (m_szTemplateType.compareTo(LAST_KNOWN_GOOD) == 0) {
                return "$task.apply.lkg.successful$";
            }
            else {
                return "$task.apply.current.successful$";
            }
        }
        else if (szResourceId.equals("$units.task.results.status.failed$")) {
            if (m_szTemplateType.compareTo(LAST_KNOWN_GOOD) == 0) {
                return "$task.apply.lkg.failed$";
            }
            else {
                return "$task.apply.current.failed$";
            }
        }
        else if (szResourceId.equals("$units.task.results.status.terminated$")) {
            if (m_szTemplateType.compareTo(LAST_KNOWN_GOOD) == 0) {
                return "$task.apply.lkg.terminated$";
            }
            else {
                return "$task.apply.current.terminated$";
            }
        }
        else {
            // Ids other than the four status ids come back unchanged, so callers can pass any id
            // through this method.
            return szResourceId;
        }
    }
}
