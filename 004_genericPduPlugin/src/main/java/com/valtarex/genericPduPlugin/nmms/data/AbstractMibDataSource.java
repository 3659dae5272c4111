/*
 * Binds configured data fields to SNMP MIB nodes, so that named fields can be read from and
 * written to a unit, gated by the unit's MIB version. Each configured field gets a descriptor
 * built from its MIB node's type and constraints, plus a version window. set and get both match
 * requested names against the configured fields and open MIB access lazily on the first match.
 * They read the unit's version once, then skip fields whose window excludes it. set sends a single
 * write, while get retries its read after dropping items the agent reports missing, then folds the
 * values back under the requested names. Subclasses supply getMibAccess and releaseMibAccess, and
 * releaseMibAccess runs in a finally block at the end of every set and get.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.ByteArrayLengthMibConstraint;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.IntMibConstraint;
import com.valtarex.protocols.snmp.IntRangeMibConstraint;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibNode;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.StringLengthMibConstraint;
import com.valtarex.protocols.snmp.VarBind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Subclasses decide how a unit's MIB access is opened and released; init fills the version OID
 * list that getVersion reads, and with no list every unit is treated as the lowest version.
 */
public abstract class AbstractMibDataSource extends AbstractDataSource
{
    // set of OIDs that are used for MIB version
    private Set m_sMibVersion = new LinkedHashSet();

    /**
     * Reads the comma-separated mibVersion attribute into m_sMibVersion after the base
     * initialization; a DOM getAttribute on a missing attribute returns an empty string, which
     * takes the early return and leaves the version list empty.
     */
    public void init(Element config) throws ExceptionRequestFailed
    {
        // Runs before the early return below, so base initialization happens even when no version
        // OIDs are configured.
        super.init(config);

        // get the MIB versions
        String szMibVersion = config.getAttribute("mibVersion");
        if (szMibVersion == null || szMibVersion.length()==0)
        {
            return;
        }

        // Tokens are stored untrimmed, and the LinkedHashSet keeps first-seen order, which becomes
        // the component order of the version built in getVersion; a repeated OID is kept only
        // once.
        StringTokenizer st = new StringTokenizer(szMibVersion, ",");
        while (st.hasMoreTokens())
        {
            m_sMibVersion.add(st.nextToken());
        }
    }

    /**
     * Called at most once per set or get, and only when a requested name matches a configured
     * field; set and get hold the returned access until their finally block.
     */
    protected abstract AbstractMibAccess getMibAccess(Unit unit) throws NmmOperationException;
    /**
     * Reached from the finally block of every set and get, including calls where getMibAccess was
     * never invoked because nothing matched.
     */
    protected abstract void releaseMibAccess() throws NmmOperationException;

    /**
     * Specializes {@link AbstractDataSource#createFieldData(org.w3c.dom.Element)}.
     *
     * @param config the field configuration element
     *
     * @return an instance of {@link MibFieldData}
     *
     * @throws ExceptionRequestFailed any problems initializing field
     */
    protected AbstractFieldData createFieldData(Element config) throws ExceptionRequestFailed
    {
        // set and get cast every entry of getFieldDataList to MibFieldData, which holds as long as
        // the entries come from this factory.
        return new MibFieldData(config);
    }

    /**
     * Matches each requested name against every configured field by isSame or isParent, collects
     * MIB names and values into fieldValuesMap, and sends them in one ama.set; returns the
     * requested names that were accepted. Fields outside their version window are left out
     * silently, and an empty request returns an empty set without opening access.
     */
    public Set set(Unit unit, Map mapOfFieldNames) throws NmmOperationException
    {
        Set setFields = new HashSet();
        List fieldDataList = getFieldDataList();
        Map fieldValuesMap = new HashMap();
        AbstractMibAccess ama = null;

        try
        {
            // get field list to be set
            MIBVersion mvAppliance = null;
            Iterator iter = mapOfFieldNames.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry me = ((Map.Entry) iter.next());
                FieldName fn = (FieldName) me.getKey();
                Object value = me.getValue();

                Iterator innerIter = fieldDataList.iterator();
                while (innerIter.hasNext())
                {
                    MibFieldData mfd = (MibFieldData) innerIter.next();
                    if (mfd.isSame(fn))
                    {
                        // Access and the unit's version are fetched only on the first match, and
                        // mvAppliance stays null until then, which is why it is only used inside a
                        // match branch.
                        if (ama == null)
                        {
                            ama = getMibAccess(unit);
                            mvAppliance = getVersion(ama);
                        }

                        // Accepted when validOnOrAfter <= unit version < validBefore; for example,
                        // a field valid from 2.1 and before 3.0 is written on a 2.4 unit but
                        // skipped on a 3.0 unit, because compareTo returns 0 there. A missing
                        // validBefore parses to Integer.MAX_VALUE, so the upper check never
                        // excludes.
                        if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) >= 0 && 
                            mvAppliance.compareTo(mfd.getValidBeforeVersion()) < 0)
                        {
                            // The exception leaves the loop before ama.set is reached, so a single
                            // non-writable field in range stops the whole request and nothing is
                            // written.
                            if (!mfd.getFieldInfo().isWriteable())
                            {
                                throw new NmmOperationException("error.nmm.data.not.writeable",
                                                                new String[] { mfd.getFullName() });
                            }
                            setFields.add(fn);
                            // A field that is the same as the request is written under its own
                            // full MIB name, including any preset index.
                            fieldValuesMap.put(mfd.getMibName().getFullName(), value);
                        }
                    }
                    else if (mfd.isParent(fn))
                    {
                        if (ama == null)
                        {
                            ama = getMibAccess(unit);
                            mvAppliance = getVersion(ama);
                        }

                        if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) >= 0 && 
                            mvAppliance.compareTo(mfd.getValidBeforeVersion()) < 0)
                        {
                            if (!mfd.getFieldInfo().isWriteable())
                            {
                                throw new NmmOperationException("error.nmm.data.not.writeable",
                                                                new String[] { mfd.getFullName() });
                            }

                            setFields.add(fn);
                            // The requested name is more specific than the configured field, so
                            // the leftover index is appended to the MIB name; for example, a
                            // preset index "2" and a remnant "5" give "node[2.5]", and no preset
                            // index gives "node[5]".
                            String szIndex = mfd.getRemenantChildIndex(fn);
                            FieldName mibName = mfd.getMibName();
                            String szName = mibName.getName();
                            String szMibIndex = mibName.getFullIndex();
                            if (szMibIndex.length() > 0)
                            {
                                // has a preset index
                                szName = szName + "[" + szMibIndex + "." + szIndex + "]";
                            }
                            else
                            {
                                szName = szName + "[" + szIndex + "]";
                            }
                            // put the value in
                            fieldValuesMap.put(szName, value);
                        }
                    }
                }
            }

            // Entries are only added after getMibAccess has run, so ama is non-null whenever this
            // map is non-empty.
            if (fieldValuesMap.size() > 0)
            {
                ama.set(fieldValuesMap);
            }

            return setFields;
        }
        catch (SnmpOperationException soe)
        {
            // Any other status, or an exception with no response, becomes an
            // NmmOperationException.
            SnmpResponse sr = soe.getSnmpResponse();
            // these statuses are reported as communication failures
            if (sr != null &&
                (sr.getErrorStatus() == 100 ||
                sr.getErrorStatus() == 4096))
            {
                throw new NmmCommunicationException(soe);
            }
            throw new NmmOperationException(soe);
        }
        finally
        {
            // Runs on success and on every exception path, including the not-writeable exception
            // thrown above.
            releaseMibAccess();
        }
    }

    /**
     * Returns a map from each requested FieldName to its value, plus STATUS_KEY, which starts as
     * STATUS_SUCCESS and becomes STATUS_VERSION_MISMATCH when any matching field needs a newer MIB
     * than the unit has. Fields past their validBefore version are dropped without changing the
     * status. Requested names whose item the agent reports missing get no entry.
     */
    public Map get(Unit unit, Set setOfFieldNames) throws NmmOperationException
    {
        // get across all fields and their nodes
        List fieldDataList = getFieldDataList();
        // fieldSet maps each MIB item string to the set of {requested name, field data} pairs that
        // asked for it; oids maps a full OID string back to its item, so an agent error naming an
        // OID can be traced to the item to drop.
        Map fieldSet = new HashMap();
        Map oids = new HashMap();
        HashMap results = new HashMap();
        AbstractMibAccess ama = null;

        results.put(DataFeatureInterface.STATUS_KEY, DataFeatureInterface.STATUS_SUCCESS);
        try
        {
            // get field list to be retrieved
            MIBVersion mvAppliance = null;
            Iterator iter = setOfFieldNames.iterator();
            while (iter.hasNext())
            {
                FieldName fn = (FieldName) iter.next();

                Iterator innerIter = fieldDataList.iterator();
                while (innerIter.hasNext())
                {
                    MibFieldData mfd = (MibFieldData) innerIter.next();
                    
                    // cache this one for the results
                    String szItem = null;
                    // The readability check comes before matching, so unreadable fields never open
                    // access or change the status.
                    if (!mfd.getFieldInfo().isReadable())
                    {
                        continue;
                    }
                    else if (mfd.isSame(fn))
                    {
                        if (ama == null)
                        {
                            ama = getMibAccess(unit);
                            mvAppliance = getVersion(ama);
                        }

                        // Too new for the unit marks the whole result as a version mismatch, while
                        // too old, below, only skips the field; both skip before szItem is set, so
                        // nothing is requested for it.
                        if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) < 0)
                        {
                            results.put(DataFeatureInterface.STATUS_KEY,
                                        DataFeatureInterface.STATUS_VERSION_MISMATCH);
                            continue;
                        }

                        if (mvAppliance.compareTo(mfd.getValidBeforeVersion()) >= 0)
                        {
                            continue;
                        }

                        // Both the same-name and the child case request the configured field's
                        // full MIB name; the pairs recorded below let the result loop tell them
                        // apart.
                        szItem = mfd.getMibName().getFullName();
                    }
                    else if (mfd.isChild(fn))
                    {
                        if (ama == null)
                        {
                            ama = getMibAccess(unit);
                            mvAppliance = getVersion(ama);
                        }

                        if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) < 0)
                        {
                            results.put(DataFeatureInterface.STATUS_KEY,
                                        DataFeatureInterface.STATUS_VERSION_MISMATCH);
                            continue;
                        }

                        if (mvAppliance.compareTo(mfd.getValidBeforeVersion()) >= 0)
                        {
                            continue;
                        }

                        szItem = mfd.getMibName().getFullName();
                    }
                    else if (mfd.isParent(fn))
                    {
                        if (ama == null)
                        {
                            ama = getMibAccess(unit);
                            mvAppliance = getVersion(ama);
                        }

                        if (mvAppliance.compareTo(mfd.getValidOnOrAfterVersion()) < 0)
                        {
                            results.put(DataFeatureInterface.STATUS_KEY,
                                        DataFeatureInterface.STATUS_VERSION_MISMATCH);
                            continue;
                        }

                        if (mvAppliance.compareTo(mfd.getValidBeforeVersion()) >= 0)
                        {
                            continue;
                        }

                        // Builds the indexed item exactly as set does, for example "node[2.5]"
                        // from preset index "2" and remnant "5".
                        String szIndex = mfd.getRemenantChildIndex(fn);
                        FieldName mibName = mfd.getMibName();
                        String szName = mibName.getName();
                        String szMibIndex = mibName.getFullIndex();

                        if (szMibIndex.length() > 0)
                        {
                            // has a preset index
                            szName = szName + "[" + szMibIndex + "." + szIndex + "]";
                        }
                        else
                        {
                            szName = szName + "[" + szIndex + "]";
                        }
                        // A map-style request gets a trailing "[]", which also keeps it out of the
                        // OID lookup table below.
                        if (fn.isMap())
                        {
                            szName += "[]";
                        }
                        szItem = szName;
                    }
                    
                    // this node was requested
                    if (szItem != null)
                    {
                        // Several requested names can resolve to the same item; the item is
                        // requested once, and each requester is recorded in its set.
                        Set set = (Set) fieldSet.get(szItem);
                        if (set == null)
                        {
                            set = new HashSet();
                            fieldSet.put(szItem, set);
                            // Items ending in "[]" get no OID entry, so a doesn't-exist error
                            // naming one of them cannot be traced and is rethrown by the retry
                            // loop.
                            if (!szItem.endsWith("[]"))
                            {
                                // this also is a simple node
                                // get the oid for this if it hasn't been done already
                                String szOid = ".0";
                                String szMibName = szItem;
                                int nIdx = szItem.indexOf('[');
                                if (nIdx != -1)
                                {
                                    // this has an index specified
                                    szMibName = szItem.substring(0, nIdx);
                                    szOid = szItem.substring(nIdx).replaceAll("[\\[\\]\\.]+", ".");
                                    if (szOid.endsWith("."))
                                    {
                                        // strip off the last period
                                        szOid = szOid.substring(0, szOid.length()-1);
                                    }
                                }

                                // looks up the node and its oid
                                MibNode mnItem = MibNode.getRoot().findDescendent(szMibName);
                                // An item whose node is not found in the MIB tree gets no OID
                                // entry and therefore cannot be dropped on a doesn't-exist error.
                                if (mnItem != null)
                                {
                                    szOid = mnItem.getOid().getStringValue() + szOid;
                                    // map the oid to the item so lookups are quicker later
                                    oids.put(szOid, szItem);
                                }
                            }
                        }
                        // Arrays use identity equality, so every pair is kept even when two have
                        // the same contents.
                        set.add(new FieldName[] { fn, mfd });
                    }
                }
            }
            
            // we have all the fields and their schemas, and it's been checked for version,
            // we can do the retrieval now
            if (fieldSet.size() > 0)
            {
                MibMap retrievedValues = null;

                // Each pass requests all remaining items, and success breaks out. A doesn't-exist
                // error drops the one item it names and retries, so at most one pass per item is
                // made. If every item is dropped, the loop ends with retrievedValues null, and the
                // mapping loop below has nothing to iterate, so only the status is returned.
                while (fieldSet.size() > 0)
                {
                    try
                    {
                        retrievedValues = ama.get(fieldSet.keySet());
                        break;
                    }
                    catch (SnmpOperationException soe)
                    {
                        Trace.logInfo("AbstractMibDataSource:get",
                                      "Problem when getting field in data source from SNMP " +
                                      "connection.");
                        SnmpResponse resp = soe.getSnmpResponse();
                        if (resp != null && resp.getErrorStatus() == 2)
                        {
                            // a doesn't exist problem - remove it
                            // get the oid then rebuild the node name to find the field in order
                            // to remove it from list of retrieveds
                            try
                            {
                                // SNMP error indexes count varbinds from 1, hence the -1 to reach
                                // the zero-based list entry that caused the error.
                                VarBind vb = resp.getVarBindList().varbindAt(resp.getErrorIndex() - 1);
                                Object missingItem = oids.get(vb.getOidName().getStringValue());
                                if (missingItem == null)
                                {
                                    // the node cannot be traced back to a request, so throw the
                                    // error back up
                                    throw soe;
                                }
                                // The dropped item's requesters get no entry in results, and the
                                // next pass asks for the remaining items.
                                fieldSet.remove(missingItem);
                            }
                            catch (ExceptionNoValue env)
                            {
                                // Failing to read the offending varbind leaves nothing to drop, so
                                // the original SNMP exception is rethrown to the outer handler.
                                Trace.logInfo("AbstractMibDataSource:get",
                                              "No Value in MIB data field.");
                                throw soe;
                            }
                            catch (ExceptionInvalidIndex eii)
                            {
                                Trace.logInfo("AbstractMibDataSource:get",
                                              "Invalid index in MIB data field.");
                                // error was on the oid - we don't know what it was so, throw the
                                // error back up
                                throw soe;
                            }
                            continue;
                        }
                        else
                        {
                            // Statuses other than doesn't-exist go to the outer catch, which sorts
                            // them into communication or operation failures.
                            throw soe;
                        }
                    }
                }

                /*
                 If we get here, we should have values in MibMap (including folding of 
                 of children up into parents for a Map type)
                 */ 
                // map the values to the results
                Iterator iter1 = fieldSet.entrySet().iterator();
                // retrievedValues is keyed by the same item strings that were sent to ama.get, so
                // each item's value is fetched once and handed to every requester recorded for it.
                while (iter1.hasNext())
                {
                    Map.Entry me = (Map.Entry) iter1.next();
                    Object obj = retrievedValues.get(me.getKey());
                    
                    // if is parent, just set, otherwise if is a child, we need to add to
                    // the map if not same
                    Iterator innerIter = ((Set) me.getValue()).iterator();
                    while (innerIter.hasNext())
                    {
                        FieldName[] fns = (FieldName[]) innerIter.next();
                        FieldName reqName = fns[0];
                        FieldName intName = fns[1];
                        ((MibFieldData) fns[1]).getMibName();
    
                        // When the field and the request name the same node, or the request is
                        // more specific, the item's value is stored directly under the requested
                        // name.
                        if (intName.isSame(reqName))
                        {
                            results.put(reqName, obj);
                        }
                        else if (intName.isParent(reqName))
                        {
                            results.put(reqName, obj);
                        }
                        else if (intName.isChild(reqName))
                        {
                            // create a map of the values so we can combine all the maps of this one
                            String szIndex = reqName.getRemenantChildIndex(intName);
                            MibMap mm = new MibMap();
                            mm.put("[" + szIndex + "]" + (intName.isMap() ? "[]" : ""), obj);
                            Map map = (Map) results.get(fns[0]);
                            if (map == null)
                            {
                                map = new HashMap();
                                results.put(fns[0], map);
                            }
                            map.putAll(mm);
                        }
                    }
                }
            }
            return results;
        }
        catch (SnmpOperationException soe)
        {
            // Same status mapping as in set, with the exception logged before it is wrapped.
            SnmpResponse sr = soe.getSnmpResponse();
            // these statuses are reported as communication failures
            if (sr != null &&
                (sr.getErrorStatus() == 100 ||
                sr.getErrorStatus() == 4096))
            {
                Trace.logError("AbstractMibDataSource:get",
                               "Error when getting field in data source.", soe);
                throw new NmmCommunicationException(soe);
            }
            Trace.logError("AbstractMibDataSource:get",
                           "Error when getting field in data source.", soe);
            throw new NmmOperationException(soe);
        }
        finally
        {
            // Released after results are built or after an exception, whichever comes first.
            releaseMibAccess();
        }
    }

    /**
     * Return the MIB version of the PDU.  This is intended to be used as a guard for
     * validating whether a MIB data field can be accepted in a version of a PDU.  The
     * MIB field would be ignored (not be included in the results) if it is higher than
     * the live data MIB version of the running PDU.
     *
     * @param ama the MIB access
     *
     * @return a constructed MIBVersion using the m_sMibVersion
     *
     * @throws SnmpOperationException exception from AbstractMibAccess.get
     */
    protected MIBVersion getVersion(AbstractMibAccess ama) throws SnmpOperationException
    {
        // With no version OIDs the unit counts as version [0], which is below any field whose
        // validOnOrAfter has a non-zero component, so those fields report a version mismatch in
        // get and are skipped in set.
        if (m_sMibVersion.isEmpty())
        {
            // there is no MIB version - this is older version that doesn't support the feature
            return new MIBVersion("", false);
        }
        MibMap mibRetrievedValues = null;
        ArrayList results = new ArrayList();

        try
        {
            // All version OIDs are fetched in one request; iterating the same ordered set below
            // makes the i-th configured OID the i-th version component.
            mibRetrievedValues = ama.get(m_sMibVersion);
            
            // map the values to the results
            Iterator iter = m_sMibVersion.iterator();
            while (iter.hasNext())
            {
                // A value that is null or not an Integer makes the ArrayList constructor catch the
                // failure and fall back to the lowest version [0].
                Object obj = mibRetrievedValues.get(iter.next());
                results.add(obj);
            }
            return new MIBVersion(results, false);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logInfo("AbstractMibDataSource:getVersion",
                          "Problem when getting MIB version from SNMP connection.");
            SnmpResponse resp = soe.getSnmpResponse();
            // Any other status propagates to the catch block of set or get, which wraps it.
            if (resp != null && resp.getErrorStatus() == 2)
            {
                // a doesn't exist problem - treat as the lowest version
                return new MIBVersion("", false);
            }
            else
            {
                throw soe;
            }
        }
    }

    /**
     * Representation of the field and the node in the MIB.
     *
     */
    private class MibFieldData extends AbstractFieldData
    {
        /**
         * m_fieldInfo describes the field's type, bounds and access; m_mibName comes from the oid
         * attribute and may carry a preset index; the two versions bound the window checked by set
         * and get.
         */
        private DataFieldInfo m_fieldInfo;
        private FieldName m_mibName;
        private MIBVersion m_ValidOnOrAfterVersion;
        private MIBVersion m_ValidBeforeVersion;

        /**
         * Builds the field descriptor from the MIB node found by name. Enumerated nodes take
         * priority over the node's type, and unknown nodes or unlisted types fall back to an
         * Object descriptor. The upper version bound defaults to the maximum and the lower to zero
         * when their attributes are empty.
         */
        public MibFieldData(Element config)
        {
            super(config);

            // get the mib name
            String szProperty = config.getAttribute("oid");
            m_mibName = new FieldName(szProperty);

            // get the valid version upper and lower range
            String szValidOnOrAfterVersion = config.getAttribute("validOnOrAfterVersion");
            m_ValidOnOrAfterVersion = new MIBVersion(szValidOnOrAfterVersion, false);

            String szValidBeforeVersion = config.getAttribute("validBeforeVersion");
            m_ValidBeforeVersion = new MIBVersion(szValidBeforeVersion, true);

            // question on this cast when dealing with the children - since children could be
            // different nodes under the parent, irregular this case will be a problem
            MibNode mn = MibNode.getRoot().findDescendent(m_mibName.getName());
            // With no MIB node there is nothing to read flags from, so true is passed in place of
            // the node's readable and writable flags.
            if (mn == null)
            {
                m_fieldInfo = new ObjectDataFieldInfo(getName(),
                                                      Object.class,
                                                      isReadable(true),
                                                      isWriteable(true));
            }
            else
            {
                // A node with symbols becomes an enumeration and returns early, skipping the type
                // switch; ignoreSymbols names are trimmed and removed, and a missing attribute
                // yields an empty string, so nothing is removed.
                Map symbolMap = mn.getSymbols();
                if (symbolMap.size() > 0)
                {
                    Set symbolSet = new HashSet(symbolMap.keySet());
                    String szSymbols = config.getAttribute("ignoreSymbols");
                    StringTokenizer st = new StringTokenizer(szSymbols, ",");
                    while (st.hasMoreTokens())
                    {
                        symbolSet.remove(st.nextToken().trim());
                    }
                    m_fieldInfo = new EnumDataFieldInfo(getName(),
                                                        symbolSet,
                                                        isReadable(mn.isReadable()),
                                                        isWriteable(mn.isWriteable()));
                    return;
                }

                // The integer, binary and both string cases take min and max from getRange. The
                // two string cases differ only in their final argument, and the IP, MAC and
                // floating point cases have no bounds.
                switch (mn.getType())
                {
                    // integer node
                    case 1:
                    {
                        int[] anRange = getRange(mn.getConstraints());
                        m_fieldInfo = new IntDataFieldInfo(getName(),
                                                           anRange[0],
                                                           anRange[1],
                                                           isReadable(mn.isReadable()),
                                                           isWriteable(mn.isWriteable()));
                        break;
                    }
                    // binary node
                    case 3:
                    {
                        int[] anRange = getRange(mn.getConstraints());
                        m_fieldInfo = new BinaryDataFieldInfo(getName(),
                                                              anRange[0],
                                                              anRange[1],
                                                              isReadable(mn.isReadable()),
                                                              isWriteable(mn.isWriteable()));
                        break;
                    }
                    // floating point node
                    case 2:
                    {
                        m_fieldInfo = new ObjectDataFieldInfo(getName(),
                                                              Float.class,
                                                              isReadable(mn.isReadable()),
                                                              isWriteable(mn.isWriteable()));
                        break;
                    }
                    // plain string node
                    case 6:
                    {
                        int[] anRange = getRange(mn.getConstraints());
                        m_fieldInfo = new StringDataFieldInfo(getName(),
                                                              anRange[0],
                                                              anRange[1],
                                                              isReadable(mn.isReadable()),
                                                              isWriteable(mn.isWriteable()),
                                                              7);
                        break;
                    }
                    // IP address node
                    case 8:
                    {
                        m_fieldInfo = new IpAddrDataFieldInfo(getName(),
                                                              isReadable(mn.isReadable()),
                                                              isWriteable(mn.isWriteable()));
                        break;
                    }
                    // hex string node
                    case 7:
                    {
                        int[] anRange = getRange(mn.getConstraints());
                        m_fieldInfo = new StringDataFieldInfo(getName(),
                                                              anRange[0],
                                                              anRange[1],
                                                              isReadable(mn.isReadable()),
                                                              isWriteable(mn.isWriteable()),
                                                              16);
                        break;
                    }
                    // MAC address node
                    case 9:
                    {
                        m_fieldInfo = new MacAddrDataFieldInfo(getName(),
                                                               isReadable(mn.isReadable()),
                                                               isWriteable(mn.isWriteable()));
                        break;
                    }
                    default :
                    {
                        m_fieldInfo = new ObjectDataFieldInfo(getName(),
                                                              Object.class,
                                                              isReadable(mn.isReadable()),
                                                              isWriteable(mn.isWriteable()));
                        break;
                    }
                }
            }
        }

        /**
         * Go thru the constraint set to gather min and maxes to allow for a range.  The
         * {@link DataFieldInfo} need min, max integer values specified explicitly.  This gives
         * the resolution of taking these values out of the mibRoot so they can be specified as
         * min and max integer values.
         *
         * @param constraintSet a set of constraints
         *
         * @return the a 0-index d with the min range value and 1-index with the max range value
         */
        private int[] getRange(Set constraintSet)
        {
            // bSet makes the first matching constraint replace the defaults outright, and later
            // ones only widen the range; for example, {range 1..10, value 20} gives [1, 20].
            // Iteration order does not matter, since only the minimum and maximum are kept. An
            // empty set, or one with none of the four kinds, returns [Integer.MIN_VALUE,
            // Integer.MAX_VALUE].
            boolean bSet = false;
            int[] anResult = new int[] {Integer.MIN_VALUE, Integer.MAX_VALUE};

            Iterator iter = constraintSet.iterator();
            while (iter.hasNext())
            {
                Object obj = iter.next();
                if (obj instanceof StringLengthMibConstraint)
                {
                    int nMin = ((StringLengthMibConstraint) obj).getMinLength();
                    int nMax = ((StringLengthMibConstraint) obj).getMaxLength();

                    if (!bSet || nMin < anResult[0])
                    {
                        anResult[0] = nMin;
                    }

                    if (!bSet || nMax > anResult[1])
                    {
                        anResult[1] = nMax;
                    }
                    bSet = true;
                }
                else if (obj instanceof ByteArrayLengthMibConstraint)
                {
                    int nMin = ((ByteArrayLengthMibConstraint) obj).getMinLength();
                    int nMax = ((ByteArrayLengthMibConstraint) obj).getMaxLength();

                    if (!bSet || nMin < anResult[0])
                    {
                        anResult[0] = nMin;
                    }

                    if (!bSet || nMax > anResult[1])
                    {
                        anResult[1] = nMax;
                    }
                    bSet = true;
                }
                else if (obj instanceof IntRangeMibConstraint)
                {
                    int nMin = ((IntRangeMibConstraint) obj).getLow();
                    int nMax = ((IntRangeMibConstraint) obj).getHigh();

                    if (!bSet || nMin < anResult[0])
                    {
                        anResult[0] = nMin;
                    }

                    if (!bSet || nMax > anResult[1])
                    {
                        anResult[1] = nMax;
                    }
                    bSet = true;
                }
                else if (obj instanceof IntMibConstraint)
                {
                    // A single allowed value counts as both a low and a high bound.
                    int nVal = ((IntMibConstraint) obj).getValue();

                    if (!bSet || nVal < anResult[0])
                    {
                        anResult[0] = nVal;
                    }

                    if (!bSet || nVal > anResult[1])
                    {
                        anResult[1] = nVal;
                    }
                    bSet = true;
                }
            }

            return anResult;
        }

        private FieldName getMibName()
        {
            return m_mibName;
        }
        
        protected DataFieldInfo getFieldInfo()
        {
            return m_fieldInfo;
        }

        protected MIBVersion getValidOnOrAfterVersion()
        {
            return m_ValidOnOrAfterVersion;
        }

        protected MIBVersion getValidBeforeVersion()
        {
            return m_ValidBeforeVersion;
        }
    }

    /**
     * Holds a version as a list of non-negative integer components compared left to right; invalid
     * input collapses to one sentinel component, 0 or Integer.MAX_VALUE, chosen by bSetToMax.
     */
    protected class MIBVersion implements Comparable
    {
        private ArrayList m_alVersion = new ArrayList();
    
        /**
         * @param szVersion version value(s) in the form of xx.yy.zz (each value separated by '.'
         * @param bSetToMax If this version is invalid, then it should be set to the lowest or
         * highest
         */
        public MIBVersion(String szVersion, boolean bSetToMax)
        {
            // Empty or null input gives the sentinel, which is how a missing validBefore attribute
            // becomes an unbounded upper limit.
            if (szVersion == null || szVersion.length()==0)
            {
                initialize(bSetToMax);
                return;
            }

            // StringTokenizer skips empty parts, so "1..2" parses as [1, 2], and "." yields an
            // empty list, which compareTo treats as all zeros.
            StringTokenizer st = new StringTokenizer(szVersion, ".");
            while (st.hasMoreTokens())
            {
                int n_value = 0;
                try
                {
                    n_value = Integer.parseInt(st.nextToken());
                    if(n_value < 0)
                    {
                        // initialize clears earlier components, so "2.-1" becomes [0] or
                        // [MAX_VALUE] rather than [2].
                        initialize(bSetToMax);
                        return;
                    }
                }

                catch(Exception e)
                {
                    // A non-numeric token such as "2.x" also discards all parsed components and
                    // falls back to the sentinel.
                    Trace.logError("AbstractMibDataSource:MibVersion", "Error when setting values " +
                                   "with String parameter.", e);
                    initialize(bSetToMax);
                    return;
                }
                
                m_alVersion.add(new Integer(n_value));
            }
        }
        
        /**
         * @param alVersion version value(s) set as array of values in sequence of xx, yy, zz
         * @param bSetToMax If this version is invalid, then it should be set to the lowest or
         * highest
         */
        public MIBVersion(ArrayList alVersion, boolean bSetToMax)
        {
            // Follows the same rules as the string constructor, with each element expected to be
            // an Integer; getVersion relies on this to turn a failed or missing read into the
            // lowest version.
            if (alVersion == null || alVersion.isEmpty())
            {
                initialize(bSetToMax);
                return;
            }

            Iterator iter = alVersion.iterator();
            
            while (iter.hasNext())
            {
                int n_value = 0;
                try
                {
                    // A null or non-Integer element throws here and is caught below, giving the
                    // sentinel.
                    n_value = ((Integer) iter.next()).intValue();
                    if(n_value < 0)
                    {
                        initialize(bSetToMax);
                        return;
                    }
                }

                catch(Exception e)
                {
                    Trace.logError("AbstractMibDataSource:MibVersion", "Error when setting values " +
                                   "with ArrayList parameter.", e);
                    initialize(bSetToMax);
                    return;
                }

                m_alVersion.add(new Integer(n_value));
            }   
        }

        private void initialize(boolean bSetToMax)
        {
            // Clearing first discards components added before an invalid one.
            m_alVersion.clear();
            if (bSetToMax)
            {
                m_alVersion.add(new Integer(Integer.MAX_VALUE));
            }
            else
            {
                m_alVersion.add(new Integer(0));
            }
        }

        protected ArrayList getValues()
        {
            return m_alVersion;
        }

        /**
         * Missing components on the shorter side count as 0, so 1.2 equals 1.2.0, and 1.2 compares
         * below 1.10 because 2 < 10. The loop ends only when both lists are exhausted with every
         * component equal. A [MAX_VALUE] sentinel ranks above any version whose first component is
         * smaller.
         */
        public int compareTo(Object o)
        {
            Iterator iter = m_alVersion.iterator();
            Iterator otherIter = ((MIBVersion) o).getValues().iterator();
            while (true)
            {
                boolean bMoreValues = false;
                // These zero defaults supply the padding for whichever list runs out first.
                Integer n_version = new Integer(0);
                Integer n_otherVersion = new Integer(0);

                if (iter.hasNext())
                {
                    n_version = (Integer) iter.next();
                    bMoreValues = true;
                }

                if (otherIter.hasNext())
                {
                    n_otherVersion = (Integer) otherIter.next();
                    bMoreValues = true;
                }

                // Only the first differing component decides, so the sign comes from
                // Integer.compareTo on that pair.
                if(n_version.equals(n_otherVersion) == false)
                {
                    return n_version.compareTo(n_otherVersion);
                }

                if (!bMoreValues)
                {
                    break;
                }
            }
            return 0;
        }
    
        /**
         * Equality follows compareTo, so versions that differ only by trailing zero components are
         * equal.
         */
        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }

            if (compareTo(o)==0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Joins the components with dots, for example [1, 2, 3] giving "1.2.3", and an empty list
         * gives an empty string.
         */
        public String toString()
        {
            String szVersion = "";
            Iterator iter = m_alVersion.iterator();

            while (iter.hasNext())
            {
                Integer n_Version = ((Integer) iter.next());
                szVersion += n_Version.intValue() + ".";
            }

            if (szVersion.length() != 0)
            {
                // trim off the last period
                szVersion = szVersion.substring(0, szVersion.length()-1);
            }
            return szVersion;
        }
    }
}
