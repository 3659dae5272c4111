package com.valtarex.dsview.server.service.importer.dsview2x;

import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * A node of the imported tree, holding its raw fields as string properties plus links to parent,
 * children and linked nodes. A node is turned into a DiscoveredUnit, with one connection per
 * child, by createDiscoveredUnit.
 */
public class DSView2xNode {
    private static final String TRACE_CONTEXT = "DSView2xNode";

    // Property Names
    public static final String DSVIEW3X_UNIT_ID_PROPERTY = "DSView3xUnitId";
    public static final String UNIT_NAME_PROPERTY = "UnitName";
    public static final String UNIT_TYPE_PROPERTY = "UnitType";
    public static final String UNIT_INDEX_PROPERTY = "UnitIndex";
    public static final String UNIT_ADDRESS_PROPERTY = "UnitAddress";
    public static final String UNIT_DESC_PROPERTY = "UnitDesc";
    public static final String UNIT_ACCTINFO_PROPERTY = "UnitAcctInfo";
    public static final String UNIT_CONTACT_NAME1_PROPERTY = "UnitContactName1";
    public static final String UNIT_CONTACT_PHONE1_PROPERTY = "UnitContactPhone1";
    public static final String UNIT_CONTACT_NAME2_PROPERTY = "UnitContactName2";
    public static final String UNIT_CONTACT_PHONE2_PROPERTY = "UnitContactPhone2";
    public static final String UNIT_INACTIVITY_PROPERTY = "UnitInactivity";
    public static final String RECORD_NAME_PROPERTY = "RecordName";
    public static final String FULLNAME_PROPERTY = "FullName";
    public static final String TYPE_PROPERTY = "Type";
    public static final String LEVEL_PROPERTY = "Level";

    public static final String TOP_LEVEL_NODE = "Topology";

    // Member
    private Properties m_properties;
    /**
     * Drawn from a static counter, so ids are unique across all nodes made while this class stays
     * loaded, not per tree.
     */
    private long m_lInternalId; // Unique within this run
    private DSView2xNode m_parent;
    private List m_children;
    private List m_links;
    private String m_szCommand;
    private DSView2xNodeType m_nodeType;
    private boolean m_bRemoved = false;

    // Statics
    private static long m_lNextInternalId = 1; // Start with 1

    // ///////////////////////////////////////////////////////////////////////////
    // Name: DSView2xNode
    //
    // Description:
    // Constructor.
    // ///////////////////////////////////////////////////////////////////////////
    private DSView2xNode() {
        m_lInternalId = nextInternalId();
        m_properties = new Properties();
        m_children = new ArrayList();
        m_links = new ArrayList();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: nextInternalId
    //
    // Description:
    // Helpers for maintaining the internal id
    // ///////////////////////////////////////////////////////////////////////////
    private static synchronized long nextInternalId()
    {
        long lNext = m_lNextInternalId;
        m_lNextInternalId++;

        return lNext;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: DSView2xNode
    //
    // Description:
    // Constructor.
    // ///////////////////////////////////////////////////////////////////////////
    public DSView2xNode(String szNodeName, String szNodeType, String szTreeLevel) {
        this();

        // Record the properties
        setProperty(RECORD_NAME_PROPERTY, szNodeName);
        setProperty(TYPE_PROPERTY, szNodeType);
        setProperty(LEVEL_PROPERTY, szTreeLevel);

        // Must follow the RecordName set, and may leave UnitName, UnitType and UnitIndex unset
        // when the record name does not parse.
        parseRecordName(szNodeName);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: setParent
    //
    // Description:
    // Set the parent of this node
    // ///////////////////////////////////////////////////////////////////////////
    public void setParent(DSView2xNode parent) {
        m_parent = parent;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getParent
    //
    // Description:
    // Get the parent of this node, or null if this is the master
    // ///////////////////////////////////////////////////////////////////////////
    public DSView2xNode getParent() {
        return m_parent;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: isTopLevelNode
    //
    // Description:
    // Is this the top level node in the tree
    // ///////////////////////////////////////////////////////////////////////////
    public boolean isTopLevelNode() {
        // Compares case-insensitively, while parseRecordName fills the topology defaults only on
        // an exact match.
        return TOP_LEVEL_NODE.equalsIgnoreCase(getProperty(RECORD_NAME_PROPERTY, ""));
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: setNodeType
    //
    // Description:
    // Assigns the node type
    // ///////////////////////////////////////////////////////////////////////////
    public void setNodeType(DSView2xNodeType nodeType) {
        m_nodeType = nodeType;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getInternalId
    //
    // Description:
    // Returns the internal id for this object
    // ///////////////////////////////////////////////////////////////////////////
    public long getInternalId()
    {
        return m_lInternalId;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getNodeType
    //
    // Description:
    // Returns the node type
    // ///////////////////////////////////////////////////////////////////////////
    public DSView2xNodeType getNodeType() {
        return m_nodeType;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: isRemoved
    //
    // Description:
    // Is this node removed (or invisible)
    // ///////////////////////////////////////////////////////////////////////////
    public boolean isRemoved()
    {
        return m_bRemoved;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: setRemoved
    //
    // Description:
    // Mark this node as removed (or invisible)
    // ///////////////////////////////////////////////////////////////////////////
    protected void setRemoved(boolean bRemoved)
    {
        m_bRemoved = bRemoved;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: removeFromTree
    //
    // Description:
    // Mark this node and all of its children as removed from the tree
    // during discovery (or invisible)
    // ///////////////////////////////////////////////////////////////////////////
    public void removeFromTree()
    {
        Trace.logInfo(TRACE_CONTEXT, "removeFromTree(" + createFullName() + ")");
        setRemoved(true);

        // The node itself is only flagged; it stays in its parent's child list and still yields a
        // DiscoveredUnit, just without connections.
        removeChildren();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: removeChildren
    //
    // Description:
    // Mark all children as removed, recursively
    // ///////////////////////////////////////////////////////////////////////////
    protected void removeChildren()
    {
        Trace.logInfo(TRACE_CONTEXT, "removeChildren(" + createFullName() + ")");
        // Remove all children recursively
        Iterator childIter = m_children.iterator();
        while (childIter.hasNext()) {
            DSView2xNode child = (DSView2xNode) childIter.next();

            // Remove all children
            child.setRemoved(true);
            // Recursion depth equals tree depth; children stay attached and are only flagged.
            child.removeChildren();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: traceTree
    //
    // Description:
    // Log this tree
    // ///////////////////////////////////////////////////////////////////////////
    public void traceTree()
    {
        // A missing address prints nothing, otherwise the address and one space come before the
        // full name.
        String szAddress = getProperty(UNIT_ADDRESS_PROPERTY, null);

        if (szAddress == null) {
            szAddress = "";
        } else {
            szAddress += " ";
        }

        Trace.logInfo("TraceTree", szAddress + getProperty(FULLNAME_PROPERTY, ""));

        Iterator childIter = m_children.iterator();
        while (childIter.hasNext()) {
            DSView2xNode child = (DSView2xNode) childIter.next();
            child.traceTree();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: setProperty
    //
    // Description:
    // Set the property by name, be careful with these.
    // ///////////////////////////////////////////////////////////////////////////
    public void setProperty(String szKey, String szValue) {
        // Properties rejects null, so a null key or value throws here; this includes a null name,
        // type or level in the constructor.
        m_properties.setProperty(szKey, szValue);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getProperty
    //
    // Description:
    // Retrieve property by key (if present)
    // ///////////////////////////////////////////////////////////////////////////
    public String getProperty(String szKey) {
        return getProperty(szKey, null);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getName
    //
    // Description:
    // Retrieve unit name
    // ///////////////////////////////////////////////////////////////////////////
    public String getName() {
        return getProperty(UNIT_NAME_PROPERTY);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getProperty
    //
    // Description:
    // Retrieve property by key (if present), trimmed and cut to the given
    // maximum length. Returns null if the property is empty.
    // ///////////////////////////////////////////////////////////////////////////
    public String getProperty(String szKey, int nMaxLength) {
        // A missing property reads as empty, so both absent and whitespace-only values give null.
        // A negative nMaxLength makes substring throw.
        String szProperty = getProperty(szKey, "").trim();

        if (szProperty.length() <= 0) {
            return null;
        }

        if (szProperty.length() > nMaxLength) {
            szProperty = szProperty.substring(0, nMaxLength);
        }

        return szProperty;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getProperty
    //
    // Description:
    // Retrieve property by key (if present)
    // ///////////////////////////////////////////////////////////////////////////
    public String getProperty(String szKey, String szDefault) {
        return m_properties.getProperty(szKey, szDefault);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: addChild
    //
    // Description:
    // Adds a new child to this node.
    // ///////////////////////////////////////////////////////////////////////////
    public void addChild(DSView2xNode child) {
        m_children.add(child);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: removeChild
    //
    // Description:
    // Removes a child from this node.
    // ///////////////////////////////////////////////////////////////////////////
    public void removeChild(DSView2xNode child)
    {
        m_children.remove(child);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getLastChild
    //
    // Description:
    // Returns the last child added to this node. The node must have at least
    // one child.
    // ///////////////////////////////////////////////////////////////////////////
    public DSView2xNode getLastChild() {
        // Throws IndexOutOfBoundsException when there are no children.
        return (DSView2xNode) m_children.get(m_children.size() - 1);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: addLink
    //
    // Description:
    // Add a link to another node. Used to redirect SPC connections.
    // ///////////////////////////////////////////////////////////////////////////
    public void addLink(DSView2xNode link) {
        m_links.add(link);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getLinks
    //
    // Description:
    // Retrieves all the current links
    // ///////////////////////////////////////////////////////////////////////////
    public List getLinks() {
        // Returns the live list, so callers can change this node's links through it.
        return m_links;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: setCommand
    //
    // Description:
    // Only applies to command nodes that need to be passed back to receiver
    // ///////////////////////////////////////////////////////////////////////////
    public void setCommand(String szCommand) {
        m_szCommand = szCommand;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getCommand
    //
    // Description:
    // Used by the container to retrieve the command assigned to this node
    // ///////////////////////////////////////////////////////////////////////////
    public String getCommand() {
        return m_szCommand;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: parseRecordName
    //
    // Description:
    // Given a node record name, parse and set all or none of the properties
    // UnitName, UnitType, UnitIndex
    //
    // Example:
    // 2.CPS16x.!2CPS16xTestA: UnitName = CPS16x, UnitIndex = 2, UnitType
    // = 2CPS16xTestA
    // ///////////////////////////////////////////////////////////////////////////
    private void parseRecordName(String szRecordName)
    {
        // Exact, case-sensitive match. A null record name throws here.
        if (szRecordName.equals(TOP_LEVEL_NODE)) {
            setProperty(UNIT_NAME_PROPERTY, TOP_LEVEL_NODE);
            setProperty(UNIT_TYPE_PROPERTY, TOP_LEVEL_NODE);
            setProperty(UNIT_INDEX_PROPERTY, "000");

            return;
        }

        int nFirstSep = szRecordName.indexOf('.'); // Between index and rest
        int nSecondSep = szRecordName.lastIndexOf(".!"); // Between name and type

        // A name without ".!" gives -1 and fails the check. For "2.CPS16x.!2CPS16xTestA",
        // nFirstSep is 1 and nSecondSep is 8, giving index "2", name "CPS16x" and type
        // "2CPS16xTestA". If ".!" directly follows the first dot, the name is empty.
        if ((nFirstSep > 0) && (nSecondSep > 0) && (nSecondSep >= nFirstSep)
                && (nSecondSep <= (szRecordName.length() - 1))) {
            String szIndex = szRecordName.substring(0, nFirstSep);
            String szName = szRecordName.substring(nFirstSep + 1, nSecondSep);
            // A record name ending in ".!" passes the check and leaves an empty type.
            String szType = szRecordName.substring(nSecondSep + 2); // Skip the
                                                                    // ".!"
                                                                    // separator

            setProperty(UNIT_NAME_PROPERTY, szName);
            setProperty(UNIT_TYPE_PROPERTY, szType);
            setProperty(UNIT_INDEX_PROPERTY, szIndex);

            return;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: createFullName
    //
    // Description:
    // Creates a full name based on the current tree hierarchy
    //
    // Examples:
    // Node UnitName=node1 Parent=DS32T2
    // Parent Name=DS32T2 Parent=Topology
    // Node UnitName=node2 Parent=Topology
    //
    // FullName = Topology/node2
    // FullName = Topology/DS32T2/node1
    // ///////////////////////////////////////////////////////////////////////////
    public String createFullName() {
        String szName = getProperty(UNIT_NAME_PROPERTY, "");

        if (getParent() != null) {
            // Recursion climbs to the root, so a cycle in parent links would overflow the stack.
            szName = getParent().createFullName() + "/" + szName;
        }

        return szName;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: createGroupName
    //
    // Description:
    // Creates a group name based on the current tree hierarchy
    //
    // Examples:
    // Node UnitName=node1 Parent=DS32T2
    // Parent Name=DS32T2 Parent=Group1
    // Node UnitName=node2 Parent=Topology
    // Node UnitName=Group1 Parent=Topology
    //
    // GroupName = Group1 (node1)
    // GroupName = Group1 (DS32T2)
    // GroupName = null (node2, Group1)
    // ///////////////////////////////////////////////////////////////////////////
    public String createGroupName() {
        String szName = null;

        if (getParent() != null) {
            // Evaluated even when the result is discarded, so every ancestor is visited.
            String szParentGroup = getParent().createGroupName();
            String szParentName = getParent().getProperty(UNIT_NAME_PROPERTY, "");
            DSView2xNodeType parentNodeType = getParent().getNodeType();

            // A node with no type set counts as not a group, so it passes its own group name
            // straight through.
            if ((parentNodeType == null) || (parentNodeType.isGroupNode() == false)) {
                // Parent is not a group, pass on the parent's group name
                return szParentGroup;
            }

            // Only reached when the parent is a group node.
            if (TOP_LEVEL_NODE.equalsIgnoreCase(szParentName)) {
                // No group for nodes directly under topology
                return null;
            }

            // Node or group, update the group string
            if ((szParentGroup != null) && (szParentName != null)) {
                szName = szParentGroup + "/" + szParentName;
            } else if (szParentName != null) {
                szName = szParentName;
            }
        }

        return szName;
    }

    // Does the unit name match the default name pattern of its node type
    public boolean isDefaultName() {
        DSView2xNodeType nodeType = getNodeType();
        if (nodeType != null && nodeType.m_szDefaultNameRegExpr.length() > 0) {
            // The whole lowercased name must match, so the pattern needs lowercase letters. A node
            // with a type but no UnitName throws NullPointerException here.
            return Pattern.matches(nodeType.m_szDefaultNameRegExpr,
                    getProperty(UNIT_NAME_PROPERTY).toLowerCase());
        }
        return false;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: getUnitType
    //
    // Description:
    // Maps this node to a 3.x unit type. Switches are sized by their number of
    // children. Returns -1 if no type applies.
    // ///////////////////////////////////////////////////////////////////////////
    public int getUnitType() {
        int nType = -1; // Unknown/errored/no translation
        // Throws NumberFormatException when UnitIndex is missing or not numeric, even for a
        // supported appliance.
        int nIndex = Integer.parseInt(getProperty(UNIT_INDEX_PROPERTY));

        // Supported appliances take their configured type as it is; the child-count sizing below
        // applies only to the rest.
        if (m_nodeType != null && m_nodeType.m_bDSView3xSupportedAppliance) {
            nType = m_nodeType.m_nApplianceType;
        } else if ((m_children.size() > 0) || (nIndex > 100)) {
            // Nodes with children or an index above 100 are switches
            if (m_parent == null) {
                Trace.logInfo("DSView2xNode", "No parent for switch/group");
                return nType;
            }

            // Recurses up toward the root, so the whole ancestry is typed first.
            int nParentType = m_parent.getUnitType();

            if (isCps(nParentType)) {
                // Sized by child count: up to 4 children gives 23, up to 8 gives 24, more gives
                // 25. For example, 6 children gives 24.
                if (m_children.size() <= 4) {
                    nType = 23;
                } else if (m_children.size() <= 8) {
                    nType = 24;
                } else {
                    nType = 25;
                }
            } else if (isDs(nParentType) || isDsr(nParentType)) {
                // Index 101 under a DS or DSR parent is sized like a CPS child. Zero children
                // fails the first test and falls to 24.
                if (nIndex == 101) {
                    if ((m_children.size() > 0) && (m_children.size() <= 4)) {
                        nType = 23;
                    } else if (m_children.size() <= 8) {
                        nType = 24;
                    } else {
                        nType = 25;
                    }
                } else {
                    // Other switches get 46 to 49 by child count. For example, 12 children gives
                    // 48 and 20 children gives 49.
                    if (m_children.size() <= 4) {
                        nType = 46;
                    } else if (m_children.size() <= 8) {
                        nType = 47;
                    } else if (m_children.size() <= 16) {
                        nType = 48;
                    } else {
                        nType = 49;
                    }
                }
            }
        }
        return nType;
    }

    /**
     * The same three values that getUnitType assigns under a CPS parent.
     */
    public static boolean isSpc(int nType)
    {
        switch (nType) {
        case 23: // SPC 4
        case 24: // SPC 8
        case 25: // SPC 16
        {
            return true;
        }
        default: {
            return false;
        }
        }
    }

    /**
     * Includes 46 to 49, the values getUnitType assigns to other switches under DS or DSR parents.
     */
    public static boolean isKvmSwitch(int nType)
    {
        switch (nType) {
        case 28: // 4 port KVM Switch
        case 29: // 4 port KVM UOC Switch
        case 30: // 4 port KVM UNC Switch
        case 31: // 4 port IP KVM Switch CAT5
        case 32: // 4 port IP KVM Switch CAT6
        case 33: // 8 port KVM Switch
        case 34: // 8 port IP KVM Switch
        case 35: // 8 port KVM UOC Switch
        case 36: // 8 port KVM UNC Switch
        case 37: // 8 port IP KVM Switch CAT5
        case 38: // 8 port IP KVM Switch CAT6
        case 39: // 16 port KVM Switch
        case 40: // 16 port IP KVM Switch
        case 41: // 16 port KVM UOC Switch
        case 42: // 16 port KVM UNC Switch
        case 43: // 16 port IP KVM Switch CAT5
        case 44: // 16 port IP KVM Switch CAT6
        case 45: // 32 port KVM Switch
        case 46: // 4 port (New Rack) KVM Switch
        case 47: // 8 port (New Rack) KVM Switch
        case 48: // 16 port (New Rack) KVM Switch
        case 49: // 32 port (New Rack) KVM Switch
        case 50: // 32 port IP KVM Switch OSCAR CAT5
        case 51: // 32 port KVM UOC Switch
        case 52: // 32 port KVM UNC Switch
        case 53: // 32 port IP KVM Switch OSCAR CAT6
        {
            return true;
        }
        default: {
            return false;
        }
        }
    }

    /**
     * Delegates to isSerial, so the two always agree.
     */
    public static boolean isCps(int nType)
    {
        return isSerial(nType);
    }

    public static boolean isSerial(int nType)
    {
        if (nType == 2 || nType == 21 || nType == 22 || nType == 1 || nType == 20) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDs(int nType)
    {
        if (nType == 11) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDsr(int nType)
    {
        if (nType == 3 || nType == 4 || nType == 5 || nType == 6 || nType == 7 || nType == 8 || nType == 9
                || nType == 10 || nType == 12 || nType == 14 || nType == 15 || nType == 16 || nType == 17
                || nType == 18 || nType == 19) {
            return true;
        }

        return false;
    }

    // Default names are prefixed with the parent's adjusted name, limited to
    // 64 characters in total
    private String getAdjustedName()
    {
        String szActualName = getName();

        if (szActualName == null) {
            return null;
        } else if (getParent() == null) {
            return szActualName;
        } else if (!isDefaultName()) {
            return szActualName;
        } else {
            if (getNodeType() != null && getNodeType().m_bAppliance) {
                return szActualName;
            } else {
                // Recursive, so a parent that also has a default name is itself prefixed by its
                // own parent.
                String szParentName = getParent().getAdjustedName();
                if (szParentName == null) {
                    return szActualName;
                }

                // The one accounts for the separating space. For example, a 10-character name
                // allows 53 characters of parent name.
                int nMaxParentName = 64 - (szActualName.length() + 1);
                if (nMaxParentName <= 0) {
                    return szActualName;
                } else if (nMaxParentName > szParentName.length()) {
                    nMaxParentName = szParentName.length();
                }

                return szParentName.substring(0, nMaxParentName) + " " + szActualName;
            }
        }
    }

    /**
     * Returns null if this node or any descendant has no name, has an index that does not parse,
     * or is a non-switch with children. One such failure discards the whole subtree.
     */
    public DiscoveredUnit createDiscoveredUnit(Properties properties)
    {
        boolean bUnitIsSpc = false;
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        // Get the new DiscoveredUnit
        String szName = getAdjustedName();
        if (szName == null) {
            Trace.logError(TRACE_CONTEXT, "No name associated with node");
            return null;
        }

        // Category
        int nType;
        try {
            nType = getUnitType();
        } catch (NumberFormatException nfException) {
            Trace.logError(TRACE_CONTEXT, "Unable to parse index", nfException);
            return null;
        }
        // No unit type means a target; SPC or KVM types are cascades, and any other type is a
        // switch.
        int nCategory = 2; // default is target
        if (nType != -1) {
            if (isSpc(nType) || isKvmSwitch(nType)) {
                nCategory = 3; // cascade
            } else {
                nCategory = 1; // switch
            }
        }

        DiscoveredUnit du = new DiscoveredUnit(szName, nCategory);

        // Assign values
        du.setProperty("DSView2xInternalId", String.valueOf(getInternalId()));

        // Type
        if (nType != -1) {
            du.setProperty("type", String.valueOf(nType));
        }
        du.setIsDefaultName(isDefaultName());

        // Cascade dev sub cat
        if (isSpc(nType)) {
            bUnitIsSpc = true;
            du.setProperty("cascadeDeviceSubCategory", "2");
        } else if (isKvmSwitch(nType)) {
            du.setProperty("cascadeDeviceSubCategory", "1");
        }

        // Address
        String szAddress = getProperty(UNIT_ADDRESS_PROPERTY);
        if (szAddress != null) {
            du.setProperty("ipAddress1", szAddress);
        }

        // Removed units are still returned so their parent can record the port, but they carry no
        // connections of their own.
        if (isRemoved()) {
            // No connections
            return du;
        }

        // Process children
        Iterator childIter = m_children.iterator();
        while (childIter.hasNext()) {
            DSView2xNode child = (DSView2xNode) childIter.next();

            // Create the child
            DiscoveredUnit duChild = child.createDiscoveredUnit(properties);
            if (duChild == null) {
                Trace.logError(TRACE_CONTEXT, "Unable to create discovered unit " + "for child");
                return null;
            }

            int nChildType = -1;
            if (duChild.getType() != null) {
                nChildType = Integer.parseInt(duChild.getType());
            }

            // References
            int nUserSidePort = 0;
            try {
                nUserSidePort = Integer.parseInt(child.getProperty(UNIT_INDEX_PROPERTY));

                // Indexes below 100 are zero-based ports, so 0 becomes port 1. Index 101 and above
                // become 1 and upward; index 100 gives port 0.
                if (nUserSidePort < 100) {
                    // Indexes start at 0, ports start at 1
                    nUserSidePort++;
                } else {
                    // This is probably a group... start with index 1
                    nUserSidePort -= 100;
                }
            } catch (NumberFormatException nfException) {
                Trace.logError(TRACE_CONTEXT, "Unable to parse index", nfException);
                return null;
            }

            String szUserSideLabel = "";
            int nTargetSidePort = -1;
            String szTargetSideLabel = "";
            int nConnectionType = 1;
            String szConnectionId = "";
            if (nCategory == 1) {
                if (isSpc(nChildType)) {
                    // Use the label from the resource bundle if there is one
                    try {
                        // The key includes this unit's type, so labels can differ by model, for
                        // example "units.spc.userlabel.<type>.3".
                        String szResourceKey = "units.spc.userlabel." + du.getType() + "."
                                + nUserSidePort;
                        szUserSideLabel = rb.getString(szResourceKey);
                    } catch (MissingResourceException mre) {
                        szUserSideLabel = Integer.toString(nUserSidePort);
                    }

                    nConnectionType = 4;
                    // For example, port 3 on a DSR gives connection id "3.3".
                    if (isDsr(nType)) {
                        // DSR connection ids are prefixed with "3."
                        szConnectionId = "3." + Integer.toString(nUserSidePort);
                    } else {
                        szConnectionId = Integer.toString(nUserSidePort);
                    }
                } else if (isKvmSwitch(nChildType)) {
                    szUserSideLabel = Integer.toString(nUserSidePort);
                    nConnectionType = 1;
                    szConnectionId = null; // Connection ID is ignored so we can
                                           // easily re-use the port
                } else if (isCps(nType)) {
                    // Serial
                    szUserSideLabel = Integer.toString(nUserSidePort);
                    nConnectionType = 2;
                    szConnectionId = Integer.toString(nUserSidePort);
                } else if (isDs(nType)) {
                    // Device
                    szUserSideLabel = Integer.toString(nUserSidePort);
                    nConnectionType = 1;
                    szConnectionId = Integer.toString(nUserSidePort);
                } else {
                    szUserSideLabel = Integer.toString(nUserSidePort);
                    nConnectionType = 1;
                    szConnectionId = null; // Connection ID is ignored so we can
                                           // easily re-use the port
                }
            } else if (nCategory == 3) {
                if (isSpc(nType)) {
                    // SPC socket labels come from the resource bundle if present
                    try {
                        szUserSideLabel = rb.getString("units.spc.socket.label." + nUserSidePort);
                    } catch (MissingResourceException mre) {
                        szUserSideLabel = Integer.toString(nUserSidePort);
                    }

                    nConnectionType = 3;
                    szConnectionId = Integer.toString(nUserSidePort);
                } else if (isKvmSwitch(nType)) {
                    szUserSideLabel = Integer.toString(nUserSidePort);
                    nConnectionType = 1;
                    szConnectionId = Integer.toString(nUserSidePort);
                } else {
                    Trace.logError(TRACE_CONTEXT, "Unexpected and " + "unsupported cascade type");
                    return null;
                }
            } else {
                // Category 2 means a target, which is not expected to have children.
                Trace.logError(TRACE_CONTEXT, "Target " + "with children, " + "unexpected "
                        + "and unsupported");
                return null;
            }

            // Create the connection
            if (child.isRemoved()) {
                // The connection is still added below, but with no target unit, so the port stays
                // recorded.
                duChild = null;
            }

            // Create a redirect connection to the "other end" of the SPC
            // connection
            if (bUnitIsSpc) {
                // A single link replaces even a removed child's unit. With no links, the child's
                // own unit, or null, is kept.
                if (child.getLinks().size() == 1) {
                    // Redirect to the single linked node
                    duChild = ((DSView2xNode) child.getLinks().get(0)).createDiscoveredUnit(properties);
                } else if (child.getLinks().size() > 1) {
                    // Multiple links are not supported, set unit to null
                    duChild = null;
                }
            }

            // Create the connection between the two
            DiscoveredConnection dc = new DiscoveredConnection(du, nUserSidePort, szUserSideLabel,
                    duChild, nTargetSidePort, szTargetSideLabel, szConnectionId, nConnectionType,
                    null);

            // Add the connection
            du.addConnection(dc);
        }

        return du;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Name: toString
    //
    // Description:
    // Output this structure as a string for debug
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public String toString()
    {
        String szValue = "DSView2xNode RecordName[" + getProperty(RECORD_NAME_PROPERTY, "") + "] "
                + "FullName[" + getProperty(FULLNAME_PROPERTY, "") + "] " + "Internal UnitId["
                + m_lInternalId + "] " + "3.x UnitId["
                + getProperty(DSView2xNode.DSVIEW3X_UNIT_ID_PROPERTY, "") + "] " + "UnitName["
                + getProperty(UNIT_NAME_PROPERTY, "") + "] " + "UnitType["
                + getProperty(UNIT_TYPE_PROPERTY, "") + "] " + "UnitIndex["
                + getProperty(UNIT_INDEX_PROPERTY, "") + "] " + "UnitAddress["
                + getProperty(UNIT_ADDRESS_PROPERTY, "") + "] " + "UnitDesc["
                + getProperty(UNIT_DESC_PROPERTY, "") + "] " + "UnitAcctInfo["
                + getProperty(UNIT_ACCTINFO_PROPERTY, "") + "] " + "UnitContact1["
                + getProperty(UNIT_CONTACT_NAME1_PROPERTY, "") + "] " + "UnitPhone1["
                + getProperty(UNIT_CONTACT_PHONE1_PROPERTY, "") + "] " + "UnitContact2["
                + getProperty(UNIT_CONTACT_NAME2_PROPERTY, "") + "] " + "UnitPhone2["
                + getProperty(UNIT_CONTACT_PHONE2_PROPERTY, "") + "] " + "UnitInactivity["
                + getProperty(UNIT_INACTIVITY_PROPERTY, "") + "] " + "Type["
                + getProperty(TYPE_PROPERTY, "") + "] " + "Level["
                + getProperty(LEVEL_PROPERTY, "") + "] " + "Command[" + m_szCommand + "] "
                + "isRemoved[" + isRemoved() + "] " + "CreatedName[" + createFullName() + "] "
                + "GroupName[" + createGroupName() + "] " + "isDefaultName[" + isDefaultName()
                + "]";

        return szValue;
    }
}
