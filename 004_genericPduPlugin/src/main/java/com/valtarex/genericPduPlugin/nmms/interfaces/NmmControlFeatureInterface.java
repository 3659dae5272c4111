package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmOperationalStatus;

import java.util.Map;

/*
 * 
 * This interface handles any mTalkService starting /shutdown/maintenance issues
 * 
 */

public interface NmmControlFeatureInterface extends FeatureInterface
{
    /**
     * Returns NmmOperationalStatus rather than throwing on ordinary non-success outcomes.
     */
    String FEATURE_NAME = "NmmControl";

    public NmmOperationalStatus start() throws NmmOperationException;

    public NmmOperationalStatus stop() throws NmmOperationException;

    /*
     * This will enable any given mTalkService to perform a software upgrade.
     * The Map contains the following keys: "MODE": targetInfo.AVCT_UPGRADE_MODE_MTE |
     * AVCT_UPGRADE_MODE_AGENT "INPUTSTREAM": An InputStream containing the file
     * to be uploaded
     * 
     * Once called, the mTalkService should make any necessary arrangements to upgrade,
     * but actual upgrade of any mTE unit will occur after the next Login from
     * the mTE after the upgrade is set.
     * 
     * An agent only type upgrade, can be setup immediately.
     * 
     * The utility should be aware that changing from a mte type to agent, or
     * vice versa is not supported.
     */
    public NmmOperationalStatus upgrade(Map UpgradeData)
            throws NmmOperationException;

    /**
     * Carries its settings in a map, like upgrade.
     */
    public NmmOperationalStatus consolidate(Map consolidateData)
            throws NmmOperationException;
}
