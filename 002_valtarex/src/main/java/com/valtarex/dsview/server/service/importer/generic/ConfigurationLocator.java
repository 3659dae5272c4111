package com.valtarex.dsview.server.service.importer.generic;

import java.io.File;

/**
 * Factory that hides which ImportConfigService implementation is built.
 */
public class ConfigurationLocator {

    /**
     * Don't allow a new instance of being constructed. Utility class with static members
     * should not have visible constructor.
     */
    private ConfigurationLocator() {
    }

    /**
     * szDir must hold the rules and schema files that DigesterConfiguration reads.
     */
    public static final ImportConfigService newDigesterConfiguration(File file, String szDir) {
        return new DigesterConfiguration(file, szDir);
    }
}
