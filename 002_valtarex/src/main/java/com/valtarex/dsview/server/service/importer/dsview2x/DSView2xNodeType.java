/*
 * Describes one node type from a row of text fields: its flags, its default-name pattern and its
 * numeric appliance type. DSView2xNode reads these public fields to match default names, pick a
 * 3.x unit type and trim default names, and calls isGroupNode to build group paths. The type-text
 * checks here all ignore case.
 */
package com.valtarex.dsview.server.service.importer.dsview2x;

public class DSView2xNodeType {
    // Node types we may care about...
    public static final String GENERIC_WEB_APPLIANCE = "GenericWebAppliance";
    public static final String GENERIC_TELNET_APPLIANCE = "GenericTelnetAppliance";
    public static final String GENERIC_COMMAND_APPLIANCE = "GenericCommandAppliance";

    public String m_szTypeId;
    public String m_szTypeText;
    public String m_szDefaultNameRegExpr;
    public boolean m_bAppliance;
    public boolean m_bApplianceRelated;
    public boolean m_bDSView3xSupportedAppliance;
    public boolean m_bAddAsGeneric;
    public boolean m_bSetMigrationProperties;
    public int m_nApplianceType;

    // ///////////////////////////////////////////////////////////////////////////
    // Name: DSView2xNodeType
    //
    // Description:
    // Constructor.
    // ///////////////////////////////////////////////////////////////////////////
    public DSView2xNodeType(String[] aszData) {
        // Entries 0 to 7 must exist, since a shorter array throws ArrayIndexOutOfBoundsException
        // out of the constructor.
        m_szTypeId = aszData[0];
        m_szTypeText = aszData[1];
        // Boolean(String) gives true only for "true" in any case, so null, "yes" or "1" all give
        // false.
        m_bAppliance = (new Boolean(aszData[2])).booleanValue();
        m_bApplianceRelated = (new Boolean(aszData[3])).booleanValue();
        // Must not be null, because isDefaultName calls length on it; an empty string means the
        // type has no default-name pattern.
        m_szDefaultNameRegExpr = aszData[4];
        m_bDSView3xSupportedAppliance = (new Boolean(aszData[5])).booleanValue();
        m_bAddAsGeneric = (new Boolean(aszData[6])).booleanValue();
        m_bSetMigrationProperties = (new Boolean(aszData[7])).booleanValue();

        // may not contain appliance type value
        try {
            // A missing ninth entry or text such as "" or "abc" lands in the catch and leaves 0,
            // which getUnitType returns as is for a type flagged as supported.
            m_nApplianceType = Integer.parseInt(aszData[8]);
        } catch (Exception e) {
            m_nApplianceType = 0;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: isGroupNode
    //
    // Description:
    // Map of group types
    // ///////////////////////////////////////////////////////////////////////////
    public boolean isGroupNode() {
        // Both group and topology types pass, so createGroupName adds a parent's name to the group
        // path only when that parent's type passes this test.
        if (m_szTypeText.equalsIgnoreCase("Group")) {
            return true;
        } else if (m_szTypeText.equalsIgnoreCase("Topology")) {
            return true;
        }

        return false;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: isGenericWebAppliance
    //
    // Description:
    // Is this the generic web appliance type
    // ///////////////////////////////////////////////////////////////////////////
    public boolean isGenericWebAppliance() {
        return m_szTypeText.equalsIgnoreCase(GENERIC_WEB_APPLIANCE);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: isGenericTelnetAppliance
    //
    // Description:
    // Is this the generic telnet appliance type
    // ///////////////////////////////////////////////////////////////////////////
    public boolean isGenericTelnetAppliance() {
        return m_szTypeText.equalsIgnoreCase(GENERIC_TELNET_APPLIANCE);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: isGenericCommandAppliance
    //
    // Description:
    // Is this the generic command appliance type
    // ///////////////////////////////////////////////////////////////////////////
    public boolean isGenericCommandAppliance() {
        return m_szTypeText.equalsIgnoreCase(GENERIC_COMMAND_APPLIANCE);
    }

    // Appliance type 26 is always added as generic
    public boolean addAsGeneric() {
        // The flag from entry 6 is enough on its own, so types other than 26 can also be added as
        // generic.
        return m_nApplianceType == 26 || m_bAddAsGeneric;
    }
}
