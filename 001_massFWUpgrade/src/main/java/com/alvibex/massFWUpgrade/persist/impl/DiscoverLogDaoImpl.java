/*
 * Reads every DiscoverLog row and returns the first, or null when the table is empty; with no
 * ORDER BY, the database decides which row comes first.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.DiscoverLog;
import com.alvibex.massFWUpgrade.persist.DiscoverLogDao;

import java.util.List;

public class DiscoverLogDaoImpl extends BaseDaoImpl<DiscoverLog> implements DiscoverLogDao {

	public DiscoverLog findDiscoverLog() {
		List<DiscoverLog> discoverLogs = this.getSession().createQuery("select d from DiscoverLog d").list();
		if (discoverLogs == null || discoverLogs.size() <= 0) {
			return null;
		}
		return discoverLogs.get(0);
	}

}
