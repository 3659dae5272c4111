/*
 * Discovery-log persistence contract whose single extra query returns one log entry, with
 * DiscoverLogDaoImpl as Guice default.
 */
package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.DiscoverLog;
import com.alvibex.massFWUpgrade.persist.impl.DiscoverLogDaoImpl;

@ImplementedBy(DiscoverLogDaoImpl.class)
public interface DiscoverLogDao extends BaseDao<DiscoverLog> {

	public DiscoverLog findDiscoverLog();
}
