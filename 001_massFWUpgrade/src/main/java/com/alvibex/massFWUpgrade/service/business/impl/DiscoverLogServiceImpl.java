/*
 * Stores the discovery window's settings as a DiscoverLog row through DiscoverLogDao.
 * saveDiscoverLog always inserts a new row, while updateDiscoverLog reuses the row findDiscoverLog
 * returns and inserts only when it returns null. Both use fill, which copies all fourteen
 * settings, so a null argument blanks the stored value. Each write flushes before returning.
 */
package com.alvibex.massFWUpgrade.service.business.impl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alvibex.massFWUpgrade.model.DiscoverLog;
import com.alvibex.massFWUpgrade.persist.DiscoverLogDao;
import com.alvibex.massFWUpgrade.service.business.device.DiscoverLogService;

public class DiscoverLogServiceImpl implements DiscoverLogService {

	@Inject
	DiscoverLogDao discoverLogDao;

	@Override
	public DiscoverLog findDiscoverLog() {
		return discoverLogDao.findDiscoverLog();
	}

	@Override
	@Named("tranctional")
	public void saveDiscoverLog(String readCommunity, String writeCommunity, String ipv4from, String ipv4to,
			String ipv6, String ipv4, String ipProtocol, String snmpv3UserName, String snmpv3AuthPassword,
			String snmpv3PrivPassword, String snmpv3AuthProtocol, String snmpv3PrivProtocol,
			String snmpv3SecurityLevel, String snmpProtocol) {
		// A new object on every call, so each call inserts a row even when one is already stored.
		DiscoverLog discoverLog = new DiscoverLog();
		fill(discoverLog, readCommunity, writeCommunity, ipv4from, ipv4to, ipv6, ipv4, ipProtocol, snmpv3UserName,
				snmpv3AuthPassword, snmpv3PrivPassword, snmpv3AuthProtocol, snmpv3PrivProtocol, snmpv3SecurityLevel,
				snmpProtocol);
		discoverLogDao.save(discoverLog);
		discoverLogDao.flush();
	}

	/**
	 * Overwrites the one stored record; saves a new one when there is none.
	 */
	@Override
	@Named("tranctional")
	public void updateDiscoverLog(String readCommunity, String writeCommunity, String ipv4from, String ipv4to,
			String ipv6, String ipv4, String ipProtocol, String snmpv3UserName, String snmpv3AuthPassword,
			String snmpv3PrivPassword, String snmpv3AuthProtocol, String snmpv3PrivProtocol,
			String snmpv3SecurityLevel, String snmpProtocol) {
		DiscoverLog discoverLog = discoverLogDao.findDiscoverLog();
		if (discoverLog == null) {
			discoverLog = new DiscoverLog();
		}
		fill(discoverLog, readCommunity, writeCommunity, ipv4from, ipv4to, ipv6, ipv4, ipProtocol, snmpv3UserName,
				snmpv3AuthPassword, snmpv3PrivPassword, snmpv3AuthProtocol, snmpv3PrivProtocol, snmpv3SecurityLevel,
				snmpProtocol);
		// saveOrUpdate inserts the new object or updates the loaded one in place.
		discoverLogDao.saveOrUpdate(discoverLog);
		discoverLogDao.flush();
	}

	/**
	 * Copies every argument unchanged, nulls included, and sets no id or timestamps.
	 */
	private void fill(DiscoverLog discoverLog, String readCommunity, String writeCommunity, String ipv4from,
			String ipv4to, String ipv6, String ipv4, String ipProtocol, String snmpv3UserName,
			String snmpv3AuthPassword, String snmpv3PrivPassword, String snmpv3AuthProtocol,
			String snmpv3PrivProtocol, String snmpv3SecurityLevel, String snmpProtocol) {
		discoverLog.setReadCommunity(readCommunity);
		discoverLog.setWriteCommunity(writeCommunity);
		discoverLog.setIpv4from(ipv4from);
		discoverLog.setIpv4to(ipv4to);
		discoverLog.setIpv6(ipv6);
		discoverLog.setIpv4(ipv4);
		discoverLog.setIpProtocol(ipProtocol);
		discoverLog.setSnmpv3UserName(snmpv3UserName);
		discoverLog.setSnmpv3AuthPassword(snmpv3AuthPassword);
		discoverLog.setSnmpv3PrivPassword(snmpv3PrivPassword);
		discoverLog.setSnmpv3AuthProtocol(snmpv3AuthProtocol);
		discoverLog.setSnmpv3PrivProtocol(snmpv3PrivProtocol);
		discoverLog.setSnmpv3SecurityLevel(snmpv3SecurityLevel);
		discoverLog.setSnmpProtocol(snmpProtocol);
	}
}
