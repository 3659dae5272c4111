package com.valtarex.dsview.server.service.unitstatus.unitsync;

/**
 * This is the factory class for creating TargetDeviceNameAdjuster objects.
 */
public class TargetDeviceNameAdjusterFactory {

    /**
     * @return the sole instance of the factory
     */
    public static TargetDeviceNameAdjusterFactory getInstance() {
        // Created eagerly in a static initializer, so every call returns the same instance.
        return m_instance;
    }

    /**
     * Creates and returns the simple version of the TargetDeviceNameAdjuster
     *
     * @see com.valtarex.dsview.server.service.unitstatus.unitsync.TargetDeviceNameAdjusterInterface
     * @see com.valtarex.dsview.server.service.unitstatus.unitsync.SimpleTargetDeviceNameAdjuster
     */
    public TargetDeviceNameAdjusterInterface createSimpleTargetDeviceNameAdjuster() {
        // Returns a new adjuster on each call; adjusters hold per-request state in their info map
        // and are not shared.
        return new SimpleTargetDeviceNameAdjuster();
    }

    /// instance of the singleton
    private static TargetDeviceNameAdjusterFactory m_instance =
        new TargetDeviceNameAdjusterFactory();

    /**
     * private default constructor
     */
    private TargetDeviceNameAdjusterFactory() {
    }
}
