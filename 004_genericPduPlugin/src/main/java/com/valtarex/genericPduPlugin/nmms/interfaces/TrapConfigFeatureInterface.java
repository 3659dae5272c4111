package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Properties;

/**
 * Provides an interface for configuring traps for a management controller.
 *
 */
public interface TrapConfigFeatureInterface extends FeatureInterface
{
    /**
     * Traps that can be configured are listed first, and configureTraps then applies
     * Properties-based choices.
     */
    public static final String FEATURE_NAME = "TrapConfig";

    /**
     * Gets a List of ConfigurableTrapInfo elements that specifies the traps for
     * the management controller that can be enabled or disabled.
     *
     * @param service The management controller
     * @return List A List<ConfigurableTrapInfo> containing the configurable
     *         traps.
     */
    public List getConfigurableTraps(Nmm service)
            throws NmmOperationException;

    /**
     * Configures a custom set of traps for a management controller.
     *
     * @param service The management controller
     * @param config The configuration information.
     */
    public void configureTraps(Nmm service, Properties config)
            throws NmmOperationException;
}
