/*
 * Declares the trap contract. It maps a trap id to an audit category and an audit id, with a flag
 * choosing enterprise over MIB-II traps. It also lists both trap sets and fetches a TrapInfo by
 * two ints.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.nmms.trap.TrapInfo;

import java.util.Set;

public interface TrapFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "Trap";

    public int getAuditCategoryForTrap(boolean isValtarexEnterpriseTrap, int trapId) throws NmmOperationException;
    public int getAuditIdForTrap(boolean isValtarexEnterpriseTrap, int trapId) throws NmmOperationException;

    public Set getEnterpriseTraps() throws NmmOperationException;
    public Set getMibIITraps() throws NmmOperationException;
    public TrapInfo getTrapInfo(int i, int j) throws NmmOperationException;
}
