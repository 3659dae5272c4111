/*
 * Notification filter that matches SysLogEvent objects on two optional constraints, unit type and
 * event id, filled through addUnitType and addEvent. An empty list imposes no constraint, so a new
 * filter matches every SysLogEvent. A filter with both lists set needs both to match.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.notification.Filter;
import com.valtarex.dsview.server.service.notification.NotificationListener;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SysLogEventFilter extends Filter {

	private NotificationListener m_listener;
	private List m_unitTypes = new ArrayList();
	private List m_events = new ArrayList();

	public SysLogEventFilter(NotificationListener listener) {
		m_listener = listener;
	}

	public NotificationListener getListener() {
		return m_listener;
	}

	public boolean match(Object data) {
		if(!(data instanceof SysLogEvent)) {
			return false;
		}
		SysLogEvent syslogEvent = (SysLogEvent)data;
		try {
			if(m_unitTypes.size() > 0) {
				// The database lookup runs only when unit types are set. A missing unit, or an
				// SQLException caught below, counts as no match.
				Unit unit = Unit.find(syslogEvent.getUnitOid());
				if(unit == null) {
					return false;
				}
				// List.contains compares the unit's type with each added string using equals.
				if(!m_unitTypes.contains(unit.getType())) {
					return false;
				}
			}
			if(m_events.size() > 0) {
				// A single equal id is enough. Example: events {5, 7} and an event with id 7
				// returns true on the second entry, while id 9 falls through to false.
				for(Iterator iter = m_events.iterator(); iter.hasNext();) {
					Integer nEventId = (Integer)iter.next();
					if(nEventId.equals(syslogEvent.getEventId())) {
						return true;
					}
				}
				return false;
			}
			return true;
		} catch(SQLException sqle) {
			Trace.logError("SysLogEventFilter:match", "Failed to obtain unit!", sqle);
			return false;
		}
	}

	public String getDataId() {
		return SysLogEvent.class.getName();
	}

	public void addUnitType(String szType) {
		m_unitTypes.add(szType);
	}

	public void addEvent(int nEventId) {
		m_events.add(new Integer(nEventId));
	}

}
