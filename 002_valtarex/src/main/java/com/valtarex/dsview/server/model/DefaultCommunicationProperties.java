package com.valtarex.dsview.server.model;

public class DefaultCommunicationProperties implements CommunicationPropertiesInterface {
    
    public final static int DEFAULT_TIMEOUT = Integer.parseInt(System.getProperty("UNIT_DEFAULT_TIMEOUT", "5000"));
    public final static int DEFAULT_RETRY_COUNT = Integer.parseInt(System.getProperty("UNIT_DEFAULT_RETRY_COUNT", "2"));
    public final static boolean DEFAULT_BACKGROUND_COMMUNICATION = Boolean.valueOf(System.getProperty("UNIT_DEFAULT_BACKGROUND_COMMUNICATION", Boolean.TRUE.toString())).booleanValue();
    public final static boolean DEFAULT_TRAP_PROCESSING = Boolean.valueOf(System.getProperty("UNIT_DEFAULT_TRAP_PROCESSING", Boolean.TRUE.toString())).booleanValue();
    
    private static DefaultCommunicationProperties m_defaultInstance = new DefaultCommunicationProperties();
    
    private Unit m_unit;
    
    public DefaultCommunicationProperties() {
        m_unit = null;
    }
    
    public DefaultCommunicationProperties(Unit unit) {
        m_unit = unit;
    }
    
    public static CommunicationPropertiesInterface getDefaultInstance() {
        return m_defaultInstance;
    }
    
    // Return whether background communication is enabled
    @Override
    public boolean isBackgroundEnabled() {
        // If default communication is disabled then communication is disabled
        if (!DEFAULT_BACKGROUND_COMMUNICATION)
            return false;
        
        if (m_unit != null) {
            // Communication is disabled during migration
            if (m_unit.getMigrationStatus() == 1)
                return false;
            else
                return true;
        }
        
        return DEFAULT_BACKGROUND_COMMUNICATION;
    }
    
    // Return the timeout for unit communication in milliseconds
    @Override
    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }
    
    // Return the retry count for unit communication
    @Override
    public int getRetryCount() {
        return DEFAULT_RETRY_COUNT;
    }
    
    // Return whether trap processing is enabled
    @Override
    public boolean isTrapProcessingEnabled() {
        // If default trap processing is disabled then trap processing is disabled
        if (!DEFAULT_TRAP_PROCESSING)
            return false;
        
        if (m_unit != null) {
            // Trap processing is disabled during migration
            if (m_unit.getMigrationStatus() == 1)
                return false;
            else
                return true;
        }
        
        return DEFAULT_TRAP_PROCESSING;
    }
}
