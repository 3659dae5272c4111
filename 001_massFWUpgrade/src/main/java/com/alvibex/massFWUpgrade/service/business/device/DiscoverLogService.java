package com.alvibex.massFWUpgrade.service.business.device;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.DiscoverLog;
import com.alvibex.massFWUpgrade.service.business.impl.DiscoverLogServiceImpl;

/**
 * Keeps the settings of the last discovery run, so the discovery window can offer them again.
 */
@ImplementedBy(DiscoverLogServiceImpl.class)
public interface DiscoverLogService {

    /**
     * The stored settings, or null when none were saved yet.
     */
    public DiscoverLog findDiscoverLog();

    public void saveDiscoverLog(String readCommunity, String writeCommunity, String ipv4from, String ipv4to,
            String ipv6, String ipv4, String ipProtocol, String snmpv3UserName, String snmpv3AuthPassword,
            String snmpv3PrivPassword, String snmpv3AuthProtocol, String snmpv3PrivProtocol,
            String snmpv3SecurityLevel, String snmpProtocol);

    public void updateDiscoverLog(String readCommunity, String writeCommunity, String ipv4from, String ipv4to,
            String ipv6, String ipv4, String ipProtocol, String snmpv3UserName, String snmpv3AuthPassword,
            String snmpv3PrivPassword, String snmpv3AuthProtocol, String snmpv3PrivProtocol,
            String snmpv3SecurityLevel, String snmpProtocol);
}
