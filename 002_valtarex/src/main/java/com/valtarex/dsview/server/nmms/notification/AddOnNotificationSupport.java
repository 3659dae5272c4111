/*
 * Connects the server's notification subsystem to external listeners. register looks at a
 * registration map's classification and builds the matching Filter for trap, syslog, server
 * properties, email config, power management, unit, or unit connection events. It registers that
 * filter with the object from NotificationFactory.getNotification() and stores a three-element
 * list (registration map, listener, filter) under the filter id in a per-type map. When
 * notification(data, filter) is called, the filter id finds the stored listener, and
 * distributeData turns the payload into a Map for it. unregister drops one id, or every
 * registration when given null; all per-type maps share the lock on m_registeredNotifications.
 */
package com.valtarex.dsview.server.nmms.notification;

import com.valtarex.dsview.external.nmmapi.DSViewListener;
import com.valtarex.dsview.server.service.logger.SysLogEvent;
import com.valtarex.dsview.server.service.logger.SysLogEventFilter;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NotificationFeatureInterface;
import com.valtarex.dsview.server.service.notification.Evaluator;
import com.valtarex.dsview.server.service.notification.Filter;
import com.valtarex.dsview.server.service.notification.Notification;
import com.valtarex.dsview.server.service.notification.NotificationException;
import com.valtarex.dsview.server.service.notification.NotificationFactory;
import com.valtarex.dsview.server.service.notification.NotificationListener;
import com.valtarex.dsview.server.service.notification.NotificationProperties;
import com.valtarex.dsview.server.service.notification.emailconfig.EmailConfigEvaluator;
import com.valtarex.dsview.server.service.notification.emailconfig.EmailConfigFilter;
import com.valtarex.dsview.server.service.notification.emailconfig.EmailConfigProperties;
import com.valtarex.dsview.server.service.notification.powermanagement.PowerManagementEvaluator;
import com.valtarex.dsview.server.service.notification.powermanagement.PowerManagementFilter;
import com.valtarex.dsview.server.service.notification.properties.ServerProperties;
import com.valtarex.dsview.server.service.notification.properties.ServerPropertiesFilter;
import com.valtarex.dsview.server.service.notification.unitConnectionNotification.UnitConnectionPropertiesEvaluator;
import com.valtarex.dsview.server.service.notification.unitConnectionNotification.UnitConnectionPropertiesFilter;
import com.valtarex.dsview.server.service.notification.unitNotification.UnitPropertiesEvaluator;
import com.valtarex.dsview.server.service.notification.unitNotification.UnitPropertiesFilter;
import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.trap.TrapEventFilter;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmSysLogEventHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmTrapEventInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Each filter built in register is constructed with this instance, and incoming data arrives
 * through notification(Object, Filter). Instances are made only through createFeature, because
 * both constructors are private.
 */
public class AddOnNotificationSupport
		implements NotificationFeatureInterface, NotificationListener
{
	/**
	 * Context tag passed to Trace and DebugHelper for every message logged by this class.
	 */
	private static final String TRACE_CONTEXT = "AddOnNotificationSupport";

	// Notification types, each keyed to its own registration map
	private static final String TRAP_NOTIFICATIONS = "TrapNotifications";
	private static final String SYSLOG_NOTIFICATIONS = "SyslogNotifications";
	private static final String SERVER_PROPERTIES_NOTIFICATIONS = "ServerPropertiesNotifications";

	private static final String EMAIL_CONFIG_NOTIFICATIONS = "EmailConfigNotifications";

	/**
	 * These strings are used only as keys of m_registeredNotifications, so they need only be
	 * distinct from one another; their text is never parsed.
	 */
	private static final String POWER_MANAGEMENT_PROPERTIES_NOTIFICATIONS = "PMPNotifications";
	
	private static final String UNIT_NOTIFICATIONS = "UnitNotifications";

	// Unit connection status monitoring
	private static final String UNIT_CONNECTION_NOTIFICATIONS = "UnitConnectionNotifications";

	// Positions within a registration's notification list
	private static final int REGMAP_LIST_INDEX = 0;
	/**
	 * Matches the order in register: the registration map is added first, the listener second.
	 */
	private static final int LISTENER_LIST_INDEX = 1;
	/**
	 * The filter is appended third by registeredNotification, and only after registerFilter has
	 * succeeded; unregister and unregisterAll read it back from this position.
	 */
	private static final int FILTER_LIST_INDEX = 2;

	// NMM Handle
	private Nmm m_nmm;
	/**
	 * Maps each type name to an inner HashMap from registration id to notification list. Inner
	 * maps are created up front, so a get for any name in ADDON_NOTIFICATION_LIST never returns
	 * null. Access is synchronized on this map itself.
	 */
	private Map m_registeredNotifications = new HashMap();

	/**
	 * Gives the search order for unregister and notification; both stop at the first inner map
	 * holding the id.
	 */
	private static final String[] ADDON_NOTIFICATION_LIST = { TRAP_NOTIFICATIONS,
			SYSLOG_NOTIFICATIONS, SERVER_PROPERTIES_NOTIFICATIONS,EMAIL_CONFIG_NOTIFICATIONS,POWER_MANAGEMENT_PROPERTIES_NOTIFICATIONS,
			UNIT_NOTIFICATIONS ,UNIT_CONNECTION_NOTIFICATIONS};

	/**
	 * Creates one empty inner map per type so later lookups can cast and use them without null
	 * checks.
	 */
	private AddOnNotificationSupport()
	{
		for (int i = 0; i < ADDON_NOTIFICATION_LIST.length; ++i)
			m_registeredNotifications.put(ADDON_NOTIFICATION_LIST[i], new HashMap());
	}

	private AddOnNotificationSupport(Nmm nmm)
	{
		// Runs the no-argument constructor first so the inner maps exist before the handle is
		// stored.
		this();
		m_nmm = nmm;
	}

	@Override
	public void init(Nmm nmm, Element interfaceElement)
		throws ExceptionRequestFailed
	{
		// Only logs; the handle used later comes from createFeature, and the element is not read.
		Trace.logInfo(TRACE_CONTEXT, "init()");
	}

	public static NotificationFeatureInterface createFeature(Nmm nmm)
	{
		return new AddOnNotificationSupport(nmm);
	}

	/**
	 * Classification checks run in order and the first match wins. Returns the filter id, which is
	 * the key later used by unregister and notification. The unit connection case can return null
	 * with nothing registered. An unrecognised map throws.
	 */
	@Override
	public String register(Map registrationMap, DSViewListener listener)
		throws NmmOperationException
	{

		// Setup local list for this registration: registration map, listener,
		// and (once registered) the filter.

		List notificationList = new ArrayList();
		notificationList.add(registrationMap);
		notificationList.add(listener);

		// Stays null only if registerUnitConnectionPropertiesNotification returns null; every
		// other branch either assigns an id or throws.
		String szRegistrationId = null;

		if (MapHelper.isSnmpTrapFilterClassification(registrationMap))
		{
			TrapEventFilter filter = new TrapEventFilter(this);

			// Add target device types
			Set setIdTypes = m_nmm.getIds("dsview");
			// Every id type that m_nmm reports for "dsview" is added as a unit type, so the filter
			// covers all of them.
			Iterator iter = setIdTypes.iterator();
			while (iter.hasNext())
				filter.addUnitType((String) iter.next());

			// Extract filter properties
			List snmpTrapFilters = (List) registrationMap.get("AvctSnmpTrapProperties");
			// With no AvctSnmpTrapProperties list the filter gets no trap entries, but it is still
			// registered and recorded.
			if (snmpTrapFilters != null)
			{
				Iterator iter1 = snmpTrapFilters.iterator();
				while (iter1.hasNext())
				{
					Map trapFilterMap = (Map) iter1.next();
					String szEnterprise = (String) trapFilterMap.get("AvctFilterEnterprise");
					Integer iSpecific = (Integer) trapFilterMap.get("AvctFilterSpecific");
					Integer iGeneric = (Integer) trapFilterMap.get("AvctFilterGeneric");

					// A missing value is passed as -1. For example, an entry holding only an
					// enterprise string reaches addTrap as (enterprise, -1, -1).
					int nSpecific = -1;
					if (iSpecific != null)
						nSpecific = iSpecific.intValue();

					int nGeneric = -1;
					if (iGeneric != null)
						nGeneric = iGeneric.intValue();

					// Add the trap to the filter
					filter.addTrap(szEnterprise, nGeneric, nSpecific);
				}
			}

			// Register the filter with the notification subsystem
			Notification notification = NotificationFactory.getNotification();
			try
			{
				// On failure the exception is thrown before registeredNotification runs, so
				// nothing is recorded for the attempt.
				notification.registerFilter(filter);
			}
			catch (NotificationException ne)
			{
				String szMsg = "Unable to register trap";
				DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg,ne);
				throw new NmmOperationException(szMsg, ne);
			}
			// The id is read after registerFilter returns and becomes both the returned
			// registration id and the inner map key.
			szRegistrationId = filter.getId();
			registeredNotification(szRegistrationId, filter, notificationList,
					TRAP_NOTIFICATIONS);
		}
		else if (MapHelper.isSyslogFilterClassification(registrationMap))
		{
			SysLogEventFilter filter = new SysLogEventFilter(this);

			// Add target device types
			Set setIdTypes = m_nmm.getIds("dsview");
			Iterator iter = setIdTypes.iterator();
			while (iter.hasNext())
				filter.addUnitType((String) iter.next());

			// Extract filter properties
			List syslogFilters = (List) registrationMap.get("AvctSyslogProperties");
			if (syslogFilters != null)
			{
				Iterator iter1 = syslogFilters.iterator();

				while (iter1.hasNext())
				{
					Map syslogPropertiesMap = (Map) iter1.next();
					// The Integer is handed to addEvent as read, so a map without
					// AvctFilterEventId passes null.
					Integer iEventId = (Integer)
						syslogPropertiesMap.get("AvctFilterEventId");
					filter.addEvent(iEventId);
				}
			}

			// Register the filter with the notification subsystem
			Notification notification = NotificationFactory.getNotification();
			try
			{
				notification.registerFilter(filter);
			}
			catch (NotificationException ne)
			{
				String szMsg = "Unable to register syslog event";
				DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg,ne);
				throw new NmmOperationException(szMsg, ne);
			}
			szRegistrationId = filter.getId();
			registeredNotification(szRegistrationId, filter, notificationList,
					SYSLOG_NOTIFICATIONS);
		}
		else if (MapHelper.isServerPropertiesFilterClassification(registrationMap))
		{
			// The filter address comes from the AvctAddress entry of this nested map.
			Map serverFilterMap = (Map)
					registrationMap.get("AvctServerProperties");

			// Register the filter with the notification subsystem
			Notification notification = NotificationFactory.getNotification();

			ServerPropertiesFilter filter = new ServerPropertiesFilter(this);
			filter.setAddress((String) serverFilterMap.get("AvctAddress"));
			try
			{
				notification.registerFilter(filter);
			}
			catch (NotificationException ne)
			{
				String szMsg = "Unable to register server properties filter";
				DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg,ne);
				throw new NmmOperationException(szMsg, ne);
			}
			szRegistrationId = filter.getId();
			registeredNotification(szRegistrationId, filter, notificationList,
					SERVER_PROPERTIES_NOTIFICATIONS);
		}
		else if (MapHelper.isEmailConfigFilterClassification(registrationMap))
		{
			szRegistrationId=registerEmailConfigNotification(registrationMap,
					notificationList);
		}
		else if (MapHelper.isPowerManagementFilterClassification(registrationMap))
		{
			szRegistrationId=registerPMPPropertiesNotification(registrationMap,
					notificationList);
		}    
		else if (MapHelper.isUnitNotificationFilterClassification(registrationMap))
		{
			szRegistrationId=registerUnitPropertiesNotification(registrationMap,
				notificationList);
		}
	    // Unit connection status monitoring
		else if (MapHelper.isUnitConnectionNotificationFilterClassification(registrationMap))
		{
			szRegistrationId=registerUnitConnectionPropertiesNotification(registrationMap,
					notificationList);
		}
		else
		{
			// Reached when no classification helper matches; the error is logged and thrown, and
			// nothing is stored.
			String szMsg = "Unable to identify filter for registration";
			DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg);
			throw new NmmOperationException(szMsg);
		}

		return szRegistrationId;
	}

	/**
	 * Completes the list with the filter at FILTER_LIST_INDEX and files it under the given type.
	 * It is called only after registerFilter succeeds. It takes the lock because unregister and
	 * notification read the same maps from other threads.
	 */
	private void registeredNotification(String szRegistrationId,
		Filter filter, List notificationList, String szNotificationType)
	{

		// Update notification list to include the filter
		notificationList.add(filter);

		// Put the registration in the local registered notifications list
		synchronized (m_registeredNotifications)
		{
			((Map)m_registeredNotifications.get(szNotificationType)).
					put(szRegistrationId, notificationList);
		}
	}

	/**
	 * The registration map is stored with the registration but not used to configure the filter.
	 * The filter is registered before the evaluator, so an evaluator failure still throws, even
	 * though the filter is already registered with the subsystem.
	 */
	private String registerPMPPropertiesNotification(Map registrationMap, List notificationList)throws NmmOperationException 
	{
		Notification notification = NotificationFactory.getNotification();

		// create new Filter
		Filter filter = new PowerManagementFilter(this);
		// register the filter with the notification subsystem
		try
		{
			notification.registerFilter(filter);
			// re-register the power management evaluator so it is registered only once
			Evaluator powerEvaluator = new PowerManagementEvaluator();
			notification.unregisterEvaluator(powerEvaluator);
			notification.registerEvaluator(powerEvaluator);
		}
		catch (NotificationException ne)
		{
			String szMsg = "Unable to register emailConfig properties filter";
			DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg,ne);
			throw new NmmOperationException(szMsg, ne);
		}
		String szRegistrationId = filter.getId();
		registeredNotification(szRegistrationId, filter, notificationList,
				POWER_MANAGEMENT_PROPERTIES_NOTIFICATIONS);
		return szRegistrationId	;	
	}

	/**
	 * Reads the nested avctNotificationFilters map; a null registration map or a missing key gives
	 * the filter Collections.EMPTY_MAP instead.
	 */
	private String registerUnitPropertiesNotification(Map registrationMap, List notificationList)throws NmmOperationException 
	{
		Notification notification = NotificationFactory.getNotification();

		// create new Filter
		Map filterMap = null;
		if( registrationMap != null) 
		{
			filterMap = (Map) registrationMap.get("avctNotificationFilters");
		}
		Filter filter = new UnitPropertiesFilter(this, filterMap== null?Collections.EMPTY_MAP:filterMap);

		// register the filter with the notification subsystem
		try
		{
			notification.registerFilter(filter);
			// re-register the unit properties evaluator so it is registered only once
			Evaluator unitEvaluator = new UnitPropertiesEvaluator();
			notification.unregisterEvaluator(unitEvaluator);
			notification.registerEvaluator(unitEvaluator);
		}
		catch (NotificationException ne)
		{
			String szMsg = "Unable to register emailConfig properties filter";
			DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg,ne);
			throw new NmmOperationException(szMsg, ne);
		}

		String szRegistrationId = filter.getId();
		registeredNotification(szRegistrationId, filter, notificationList,
				UNIT_NOTIFICATIONS);
		return szRegistrationId	;
	}

	// Unit connection status monitoring
	private String registerUnitConnectionPropertiesNotification(Map registrationMap, List notificationList)throws NmmOperationException{
		Notification notification = NotificationFactory.getNotification();
		// create new Filter
		List filterList = null;
		if( registrationMap != null) {
			filterList = (List) registrationMap.get("avctNotificationFilters");
		}
		// Without a filter list nothing is registered or stored, and register returns null to its
		// caller without an exception.
		if(filterList==null) return null;
		Filter filter = new UnitConnectionPropertiesFilter(this, filterList);

		// register the filter with the notification subsystem
		try
		{
			notification.registerFilter(filter);
			// re-register the unit connection evaluator so it is registered only once
			Evaluator unitConnectionEvaluator = new UnitConnectionPropertiesEvaluator();
			notification.unregisterEvaluator(unitConnectionEvaluator);
			notification.registerEvaluator(unitConnectionEvaluator);
		}
		catch (NotificationException ne)
		{
			String szMsg = "Unable to register emailConfig properties filter";
			DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg,ne);
			throw new NmmOperationException(szMsg, ne);
		}

		String szRegistrationId = filter.getId();
		registeredNotification(szRegistrationId, filter, notificationList,
				UNIT_CONNECTION_NOTIFICATIONS);
		return szRegistrationId	;
	}
	
	/**
	 * The address list is passed as read, null included. Unlike the other evaluator paths, the
	 * evaluator is not unregistered first; registerEmailConfigEvaluator handles its own failure.
	 */
	private String registerEmailConfigNotification(Map registrationMap,
		List notificationList) throws NmmOperationException
	{
		Notification notification = NotificationFactory.getNotification();

		// create new Filter
		EmailConfigFilter filter = new EmailConfigFilter(this);
		List addressList = (List)registrationMap.get("AvctEmailConfigServerAddresses");
		filter.setAddressList(addressList);
		// register the filter with the notification subsystem
		try
		{
			// Only a failure here reaches the catch below, because registerEmailConfigEvaluator
			// catches its own NotificationException.
			notification.registerFilter(filter);
			// register the email config evaluator
			registerEmailConfigEvaluator(notification);
		}
		catch (NotificationException ne)
		{
			String szMsg = "Unable to register emailConfig properties filter";
			DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg,ne);
			throw new NmmOperationException(szMsg, ne);
		}

		String szRegistrationId = filter.getId();
		registeredNotification(szRegistrationId, filter, notificationList,
				EMAIL_CONFIG_NOTIFICATIONS);
		return szRegistrationId;

	}

	/**
	 * A failed evaluator registration is only logged, so an email config registration that follows
	 * an earlier one still completes and returns its filter id.
	 */
	private void registerEmailConfigEvaluator(Notification notification)
	{
		try
		{
			// register the evaluator with the notification subsystem
			EmailConfigEvaluator emailEvaluator = new EmailConfigEvaluator();
			notification.registerEvaluator(emailEvaluator);
		}
		catch (NotificationException ne)
		{
			String szMsg = "Evaluator register failed, should only register once ";
			DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg,ne);
		}
	}

	/**
	 * A non-null id is removed from the first type map that holds it, and its filter is then
	 * unregistered; an unknown id is ignored. Removal and filter unregistration happen under one
	 * lock, so notification cannot find the entry halfway through.
	 */
	@Override
	public void unregister(String szRegistrationId)
		throws NmmOperationException
	{
		if (szRegistrationId != null)
		{
			synchronized (m_registeredNotifications)
			{
				List list = null;
				for (int i = 0; i < ADDON_NOTIFICATION_LIST.length; ++i) {
					list = (List)((Map)m_registeredNotifications.get(ADDON_NOTIFICATION_LIST[i])).
							remove(szRegistrationId);
					if (list != null)
						break;
				}
				if (list != null)
				{
					Notification notification = NotificationFactory.getNotification();
					// The filter sits at FILTER_LIST_INDEX because registeredNotification appended
					// it when the registration was stored.
					notification.unregisterFilter((Filter)list.get(FILTER_LIST_INDEX));
				}
				return;
			}
		}
		else
		{
			// A null id unregisters everything
			synchronized (m_registeredNotifications)
			{
				for (int i = 0; i < ADDON_NOTIFICATION_LIST.length; ++i) {
					// Filters are unregistered while the entries are still present, and the map is
					// cleared only afterwards, because unregisterAll reads each filter from the
					// stored lists.
					unregisterAll((Map)m_registeredNotifications.get(ADDON_NOTIFICATION_LIST[i]));
					((Map)m_registeredNotifications.get(ADDON_NOTIFICATION_LIST[i])).clear();
				}
			}
		}
	}

	/**
	 * Reads each stored list and unregisters its filter without changing the map; the caller
	 * clears the map afterwards.
	 */
	private void unregisterAll(Map notifications)
	{
		Notification notification = NotificationFactory.getNotification();
		Iterator iter = notifications.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			String szRegistrationId = (String)(entry.getKey());
			List list = (List)entry.getValue();
			notification.unregisterFilter((Filter)list.get(FILTER_LIST_INDEX));
		}
	}

	/**
	 * Finds the listener by the filter's id. The lock is held only for the lookup, so other
	 * threads can register or unregister while a listener is running.
	 */
	@Override
	public void notification(Object data, Filter filter) {

		List list = null;
		synchronized (m_registeredNotifications)
		{
			for (int i = 0; i < ADDON_NOTIFICATION_LIST.length; ++i) {
				list = (List)((Map)m_registeredNotifications.get(ADDON_NOTIFICATION_LIST[i])).
						get(filter.getId());
				if (list != null)
					break;
			}
			// Data for a filter that is not recorded, for example one unregistered just before
			// delivery, is dropped without logging.
			if (list == null)
				return;
		}
		DSViewListener listener = (DSViewListener)list.get(LISTENER_LIST_INDEX);

		try
		{
			// Route data to the proper object
			distributeData(data, listener);
		}
		catch (NmmOperationException noe)
		{
			// A conversion failure is logged here and not passed back to the notification
			// subsystem.
			String szMsg = "Unable to distribute data to NMM";
			DebugHelper.showErrorMsg(m_nmm,TRACE_CONTEXT,szMsg,noe);
		}
	}

	/**
	 * The payload type alone picks the conversion, checked in order with the first instanceof
	 * match winning. A payload matching none of these types is ignored, and the listener is not
	 * called.
	 */
	@Override
	public void distributeData(Object oData, DSViewListener listener)
		throws NmmOperationException
	{
		if (oData instanceof TrapEvent)
			distributeTrap((TrapEvent) oData, listener);
		else if (oData instanceof ServerProperties)
			distributeServerProperties((ServerProperties) oData, listener);
		else if (oData instanceof SysLogEvent)
			distributeSysLogEvent((SysLogEvent) oData, listener);
		else if (oData instanceof EmailConfigProperties)
			distributeEmailConfigProperties( (EmailConfigProperties)oData, listener);
		else if (oData instanceof NotificationProperties)
			distributeNotificationData((NotificationProperties) oData, listener);
	}

	/**
	 * The classification is put first and putAll runs after it, so an AvctClassification key in
	 * the notification data replaces it. For example, data {AvctClassification: x} yields x, not
	 * properties.getClassification().
	 */
	private void distributeNotificationData(NotificationProperties properties, DSViewListener listener)
	{
		Map map = new HashMap();
		map.put("AvctClassification", properties.getClassification());
		map.putAll(properties.getNotificationData(m_nmm));  
		listener.notification(map);
	}
	
	private void distributeTrap(TrapEvent trapEvent, DSViewListener listener)
	{
		// NmmTrapEventInfo builds the listener's map from the event and the handle.
		NmmTrapEventInfo ntei = new NmmTrapEventInfo(m_nmm, trapEvent);

		Map mapTrapEventData = ntei.getData();

		listener.notification(mapTrapEventData);
	}

	/**
	 * Only a fixed classification entry is sent; nothing from the ServerProperties object goes
	 * into the map.
	 */
	private void distributeServerProperties(ServerProperties serverProperties,
		DSViewListener listener)
	{
		Map map = new HashMap();
		map.put("AvctClassification", "avctServerProperties");
		listener.notification(map);
	}

	private void distributeSysLogEvent(SysLogEvent syslogEvent,
		DSViewListener listener) throws NmmOperationException
	{
		// This conversion can throw NmmOperationException, which notification catches and logs.
		Map mapSyslogEvent = NmmSysLogEventHelper.convertSysLogEvent(
				syslogEvent, m_nmm);
		listener.notification(mapSyslogEvent);
	}

	private void distributeEmailConfigProperties(EmailConfigProperties emailProperties,
			DSViewListener listener)
	{
		Map map = new HashMap();
		map.put("AvctClassification","avctEmailConfig");
		// The map carries only the classification and the server's primary address.
		map.put("AvctAddress",emailProperties.getServer().getPrimaryAddress());
		listener.notification(map);
	}
}
