/*
 * Builds XML reports that count appliance versions per model from the results of a version-reading
 * scheduled task. request_old does the whole job in one call. It checks the user's rights,
 * collects the appliances of the active domain and schedules a ShowVersionTask for them. It then
 * polls the database once a second, for up to 90 tries, until the task records an execution time,
 * tabulates the per-unit results, deletes the task and returns. request instead takes the id of an
 * existing task from the request, tabulates whatever results that task holds and leaves the task
 * in place. Both count each result's version, or its status when no version was read, under its
 * unit's model display type, and each model becomes one items element of name and value pairs.
 */
package com.valtarex.dsview.server.xmlhttp.reports.asset;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.service.sched.TaskObjectStatus;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.dsview.server.task.ShowVersionTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ApplianceVersions {
    /**
     * Processes the request from FLEX to return a list of Appliance Versions by model type.
     *
     * @param eParams
     *            The XML request from FLEX.
     *
     * @return The XML response back to FLEX.
     */
    public static Element request_old(Element eParams) throws CredentialException, IOException {
        Trace.logInfo("ApplianceVersions:request", "Entry.");

        try {
            Trace.logInfo("ApplianceVersions:request", "Checking User");

            User user = User.getThreadUser();

            // As in ApplianceModelTypes, the thread user must exist and hold domain right 11, or a
            // CredentialException is thrown.
            if ((user == null) || !user.getDomainRights().hasRight(11)) {
                throw new CredentialException();
            }

            Trace.logInfo("PortTypes:request", "User is authorized");

            ResourceBundle rb = DSViewI18n.getResourceBundle();

            Trace.logInfo("ApplianceVersions:request", "Create blank XML document");
            
            Document doc = XmlHelper.createDocument("root");

            // Loads the units of the active domain whose unit type is not 27. Only the ones that
            // are appliances are then queued for the task.
            List units = Unit.findAll("m_lDomainId = ? AND NOT(m_nUnitType = ?)", new Object[] {
                        new Long(User.getThreadUser().getActiveDomainId()), new Integer(27) });
            List<Long> listUnitOids = new LinkedList<Long>();

            for (Iterator iter = units.iterator(); iter.hasNext(); ) {
                Unit unit = (Unit) iter.next();

                if (unit.isAppliance()) {
                    // The product family is read only to be printed; it has no effect on which
                    // units are queued.
                    String szProductFamily = unit.getNmm().getId("productFamily");
                    System.out.println("UNIT NAME " + unit.getName() + " FAMILY IS " + szProductFamily);
                    listUnitOids.add(unit.getOid());
                }
            }

            // Create a task to read versions
            ShowVersionTask taskShowVersion = new ShowVersionTask();

            // The task is set up through its UnitProcessingTask view, with the list of appliance
            // oids to process and a unit group of 0.
            UnitProcessingTask task = taskShowVersion;
            String szTaskName = rb.getString("reports.asset.main.applianceversions.task.name");
            ScheduleInfo scheduleInfo = new ScheduleInfo();
            scheduleInfo.setType(0);
            task.setUnitIdList(listUnitOids);
            task.setUnitGroup(0L);

            Trace.logInfo("FlexServlet:getApplianceVersions", "Creating task to read versions " + szTaskName);

            // A fresh ScheduledTask comes from the injection service and is bound to this server
            // and the user's active domain. It is marked not visible and not configurable, but
            // controllable and removable.
            ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);
            st.setServerId(DSViewServer.getThisServer().getOid());
            st.setSchedule(scheduleInfo.createSchedule());
            st.setDomain(User.getThreadUser().getActiveDomain());
            st.setTask(task);
            st.setVisible(false);
            st.setConfigurable(false);
            st.setControllable(true);
            st.setRemovable(true);
            st.setName(szTaskName);

            st.setMultiunitoperation(true);
            User u = User.getThreadUser();
            // The creator falls back to -1 when there is no thread user.
            st.setCreatorId((u != null) ? u.getOid() : -1);
            // The audit entry is written before save, so it is already logged if save then fails
            // with SQLException.
            AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED, User.getThreadUser().getName(),
                new String[] { szTaskName });

            st.save();

            // The polling loop looks the task up by the oid that save assigned.
            long lOid = st.getOid();

            Trace.logInfo("FlexServlet:getApplianceVersions", "Wait for task to complete");

            // Polls up to 90 times. A one-second sleep follows only a poll that finds the task not
            // yet run, so the wait is about 90 seconds at most. If the task never records an
            // execution, the response is the bare root element with no items.
            for (int n = 0; n < 90; n++) {
                ScheduledTask stNow = ScheduledTask.find("m_lOid = ?",
                    new Object[] { new Long(lOid) });

                if (stNow != null) {
                    Date dateLastExecuted = stNow.getLastExecutionTime();

                    // A non-null last execution time is taken as completion of the task.
                    if (dateLastExecuted != null) {
                        Trace.logInfo("FlexServlet:getApplianceVersions", "Show versions task completed");

                        // Grab the results and delete task
                        TaskResults tr = stNow.getResults();
                        // The results are read first, and only then is the task deleted.
                        stNow.delete();

                        // Walk the results
                        HashMap mapResults = new HashMap();

                        Trace.logInfo("FlexServlet:getApplianceVersions", "Walk results");

                        // Each TaskObjectStatus carries one unit's oid, its status text and the
                        // properties read from it, including the Appliance version.
                        for (Iterator iter1 = tr.getObjectResults().iterator(); iter1.hasNext();) {
                            TaskObjectStatus tos = (TaskObjectStatus) iter1.next();
                            Trace.logInfo("FlexServlet:getApplianceVersions",
                                "Result for OID " + tos.getOid() + " is " + tos.getStatus());

                            String szStatus = tos.getStatus();
                            Properties prop = tos.getData();
                            String szAppVersion = prop.getProperty("Appliance");

                            // When no version was read, because the property is missing or holds
                            // "---" in any case, the task status takes its place. For example,
                            // Appliance "---" with status "Failed" adds one to "Failed".
                            if ((szAppVersion == null) || szAppVersion.equalsIgnoreCase("---")) {
                                Trace.logInfo("FlexServlet:getApplianceVersions", "App Version null or empty");
                                szAppVersion = szStatus;
                            }

                            // Get the model based on the oid
                            Unit unit = Unit.find(tos.getOid());

                            // Results whose unit can no longer be found, or whose unit has no
                            // display type, are logged and left out of the counts.
                            if (unit == null) {
                                Trace.logInfo("FlexServlet:getApplianceVersions",
                                    "Cannot find unit for OID " + tos.getOid());

                                continue;
                            }

                            String szModel = unit.getDisplayType();

                            if (szModel == null) {
                                Trace.logInfo("FlexServlet:getApplianceVersions",
                                    "Cannot find model for OID " + tos.getOid());

                                continue;
                            }

                            Trace.logInfo("FlexServlet:getApplianceVersions",
                                "VERSION: " + szAppVersion + "  MODEL: " + szModel + "  OID:" + tos.getOid());

                            // mapResults maps each model display type to a map from version to
                            // count. The inner map is put back on every pass, so a newly created
                            // one gets stored.
                            Map mapModel = (Map) mapResults.get(szModel);

                            if (mapModel == null) {
                                mapModel = new HashMap();
                            }

                            Long longCount = (Long) mapModel.get(szAppVersion);

                            if (longCount == null) {
                                longCount = new Long(1);
                            } else {
                                // Unboxes, adds one and boxes the result into a new Long, which is
                                // why the count is put back into mapModel.
                                longCount++;
                            }

                            mapModel.put(szAppVersion, longCount);
                            mapResults.put(szModel, mapModel);
                        }

                        Trace.logInfo("FlexServlet:getApplianceVersions", "Results tabulation done, create XML");

                        // Create the XML response
                        for (Iterator iter1 = mapResults.keySet().iterator(); iter1.hasNext();) {
                            String szModel = (String) iter1.next();
                            Map mapModel = (Map) mapResults.get(szModel);

                            Element elementItems = XmlHelper.createChildElement(doc.getDocumentElement(), "items");
                            XmlHelper.createChildValue(elementItems, "namelabel", rb.getString("reports.asset.main.applianceversions.page.namelabel"));
                            XmlHelper.createChildValue(elementItems, "valuelabel", rb.getString("reports.asset.main.applianceversions.page.valuelabel"));
                            XmlHelper.createChildValue(elementItems, "title", szModel);

                            for (Iterator iter2 = mapModel.keySet().iterator(); iter2.hasNext();) {
                                String szVersion = (String) iter2.next();
                                Long longCount = (Long) mapModel.get(szVersion);

                                Trace.logInfo("PortTypes:request",
                                    "Found " + longCount + "of Version " + szVersion);

                                Element elementItem = XmlHelper.createChildElement(elementItems, "item");
                                XmlHelper.createChildValue(elementItem, "name", "" + szVersion);
                                XmlHelper.createChildValue(elementItem, "value", "" + longCount);
                            }
                        }

                        // Leaves the polling loop once one finished result set has been turned
                        // into XML.
                        break;
                    } else {
                        Trace.logInfo("FlexServlet:getApplianceVersions", "Task not done yet, wait another second...");

                        // Guess it isn't done yet, wait a second and come back
                        try {
                            // An interrupt only ends this sleep early, and polling carries on.
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                        }
                    }
                }
            }

            Trace.logInfo("ApplianceVersions:request", "Returning XML Document with appliance versions");

            return doc.getDocumentElement();
        } catch (SQLException sqle) {
            Trace.logError("ApplianceVersions:request", "SQL ERROR " + sqle.getMessage());
            throw new IOException(sqle.getMessage());
        }
    }

    /**
     * Builds the appliance versions report from the results of the task whose id is given in the request.
     *
     * @param eParams
     *            The XML request from FLEX.
     *
     * @return The XML response back to FLEX.
     */
    public static Element request(Element eParams) throws CredentialException, IOException {
        Trace.logInfo("ApplianceVersions:request", "Entry.");
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Trace.logInfo("ApplianceVersions:request", "Create blank XML document");
        Document doc = XmlHelper.createDocument("root");

        try {
        	// The task id stays 0 when there are no params or when requestType is anything other
        	// than exactly "TaskID". A non-numeric id makes Long.parseLong throw
        	// NumberFormatException.
        	long lOid  = 0;
        	if(eParams != null){
        		String szReqType = XmlHelper.getChildValue(eParams, "requestType");
        		if(szReqType.equals("TaskID")){
        			lOid = Long.parseLong(XmlHelper.getChildValue(eParams, "id"));
        		}
        	}
            Trace.logInfo("FlexServlet:getApplianceVersions", "Wait for task to complete");

                // A single lookup with no waiting. The results are used whatever the task's
                // execution state, and the task is not deleted, so it remains for later requests.
                ScheduledTask stNow = ScheduledTask.find(
                				"m_lOid = ?", new Object[] { Long.valueOf(lOid) });

                // When no task has this id, the response is the bare root element with no items.
                if (stNow != null) {
                        Trace.logInfo("FlexServlet:getApplianceVersions", "Show versions task completed");

                        // Grab the results
                        TaskResults tr = stNow.getResults();

                        // Walk the results
                        HashMap mapResults = new HashMap();

                        Trace.logInfo("FlexServlet:getApplianceVersions", "Walk results");

                        for (Iterator iter1 = tr.getObjectResults().iterator(); iter1.hasNext();) {
                            TaskObjectStatus tos = (TaskObjectStatus) iter1.next();
                            Trace.logInfo("FlexServlet:getApplianceVersions",
                                "Result for OID " + tos.getOid() + " is " + tos.getStatus());

                            String szStatus = tos.getStatus();
                            Properties prop = tos.getData();
                            String szAppVersion = prop.getProperty("Appliance");

                            // Same fallback as request_old: a missing or "---" version is replaced
                            // by the task status text.
                            if ((szAppVersion == null) || szAppVersion.equalsIgnoreCase("---")) {
                                Trace.logInfo("FlexServlet:getApplianceVersions", "App Version null or empty");
                                szAppVersion = szStatus;
                            }
                                // Get the model based on the oid
                                Unit unit = Unit.find(tos.getOid());

                                if (unit == null) {
                                    Trace.logInfo("FlexServlet:getApplianceVersions",
                                        "Cannot find unit for OID " + tos.getOid());

                                    continue;
                                }

                                String szModel = unit.getDisplayType();

                                if (szModel == null) {
                                    Trace.logInfo("FlexServlet:getApplianceVersions",
                                        "Cannot find model for OID " + tos.getOid());

                                    continue;
                                }

                                Trace.logInfo("FlexServlet:getApplianceVersions",
                                    "VERSION: " + szAppVersion + "  MODEL: " + szModel + "  OID:" + tos.getOid());

                                // The tabulation matches request_old, with counts per version
                                // nested under the model display type.
                                Map mapModel = (Map) mapResults.get(szModel);

                                if (mapModel == null) {
                                    mapModel = new HashMap();
                                }

                                Long longCount = (Long) mapModel.get(szAppVersion);

                                if (longCount == null) {
                                    longCount = new Long(1);
                                } else {
                                    longCount++;
                                }

                                mapModel.put(szAppVersion, longCount);
                                mapResults.put(szModel, mapModel);
                        }

                        Trace.logInfo("FlexServlet:getApplianceVersions", "Results tabulation done, create XML");

                        // Create the XML response
                        for (Iterator iter1 = mapResults.keySet().iterator(); iter1.hasNext();) {
                            String szModel = (String) iter1.next();
                            Map mapModel = (Map) mapResults.get(szModel);
                            Element elementItems = XmlHelper.createChildElement(doc.getDocumentElement(), "items");
                            XmlHelper.createChildValue(elementItems, "namelabel", rb.getString("reports.asset.main.applianceversions.page.namelabel"));
                            XmlHelper.createChildValue(elementItems, "valuelabel", rb.getString("reports.asset.main.applianceversions.page.valuelabel"));
                            XmlHelper.createChildValue(elementItems, "title", szModel);

                            for (Iterator iter2 = mapModel.keySet().iterator(); iter2.hasNext();) {
                                String szVersion = (String) iter2.next();
                                Long longCount = (Long) mapModel.get(szVersion);

                                Trace.logInfo("PortTypes:request",
                                    "Found " + longCount + "of Version " + szVersion);

                                Element elementItem = XmlHelper.createChildElement(elementItems, "item");
                                XmlHelper.createChildValue(elementItem, "name", "" + szVersion);
                                XmlHelper.createChildValue(elementItem, "value", "" + longCount);
                            }
                        }
                }

            Trace.logInfo("ApplianceVersions:request", "Returning XML Document with appliance versions");

            return doc.getDocumentElement();
        } catch (SQLException sqle) {
            // SQL failures from the task or unit lookups surface as an IOException that carries
            // only the message.
            Trace.logError("ApplianceVersions:request", "SQL ERROR " + sqle.getMessage());
            throw new IOException(sqle.getMessage());
        }
    }

}
