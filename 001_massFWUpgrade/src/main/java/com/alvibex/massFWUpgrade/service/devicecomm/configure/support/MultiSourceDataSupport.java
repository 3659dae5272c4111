/*
 * Merges a list of data sources, built from XML configuration, into one data feature. Reads ask
 * each source in order for the fields still unresolved and merge their values along with the
 * highest status reported. Writes rename four agent fields, flatten map-valued fields into indexed
 * keys, hand every key to each source and fail unless some source claimed each key. Field info
 * comes from the first source that knows the field. The source list is static, shared by all
 * instances and replaced by every init call.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.support;

import com.valtarex.genericPduPlugin.nmms.data.DataSource;
import com.valtarex.genericPduPlugin.nmms.data.FieldName;
import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultiSourceDataSupport implements DataFeatureInterface {
    Logger logger = LoggerFactory.getLogger(MultiSourceDataSupport.class);

    /**
     * Shared by every instance and empty until init runs; get, set and getFieldInfo iterate it in
     * configuration order.
     */
    private static List m_sources = new ArrayList();

    /**
     * Each element child must be a <source>; text nodes such as whitespace are skipped.
     */
    public void init(Nmm nmm, Element element) throws ExceptionRequestFailed {
        NodeList nodes = element.getChildNodes();
        List sources = new ArrayList();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                if (!((Element) node).getTagName().equals("source")) {
                    throw new ExceptionRequestFailed("Expected <source>: ");
                }
                String className = ((Element) node).getAttribute("class");
                DataSource ds = null;
                try {
                    // Every listed class is instantiated, but only those whose name ends in
                    // ".SnmpMibDataSource" are initialised and kept.
                    ds = (DataSource) Class.forName(className).newInstance();
                } catch (Exception e) {
                    throw new ExceptionRequestFailed("Exception Buiding DataSource", e);
                }
                if (className.endsWith(".SnmpMibDataSource")) {
                    ds.init((Element) node);
                    sources.add(ds);
                }
            }
        }
        // The list is swapped in only after all children parse, so an exception partway through
        // leaves the previous sources in place.
        m_sources = sources;
    }

    public Object get(Unit unit, String fieldName) throws NmmOperationException {
        Set<String> s = new TreeSet<String>();
        s.add(fieldName);
        // Yields null when no source returned the field.
        return get(unit, s).get(fieldName);
    }

    public Map get(Unit unit, Set fields) throws NmmOperationException {
        Set<FieldName> toGet = new HashSet<FieldName>();
        {
            Iterator it = fields.iterator();
            while (it.hasNext()) {
                toGet.add(new FieldName((String) it.next()));
            }
        }

        Map result = new HashMap();
        // Scalar fields leave this set once found, so later sources are asked only for the rest;
        // map fields stay in it, so every source is asked and their entries merge, e.g. {x=1} from
        // one source and {y=2} from the next give {x=1, y=2}.
        Set<FieldName> remaining = new HashSet<FieldName>(toGet);
        Integer status = new Integer(DataFeatureInterface.STATUS_SUCCESS.intValue());
        Iterator<DataSource> ds = m_sources.iterator();
        while (ds.hasNext()) {
            try {
                Map resultMap = ds.next().get(unit, remaining);
                Iterator it = resultMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    if (e.getKey() == DataFeatureInterface.STATUS_KEY) {
                        Integer newStatus = (Integer) e.getValue();
                        // Keeps the largest status seen; statuses 0, 2, 1 leave 2.
                        if (newStatus.compareTo(status) > 0) {
                            status = newStatus;
                        }
                        continue;
                    }
                    FieldName key = (FieldName) e.getKey();
                    String fullName = key.getFullName();
                    Object value = e.getValue();
                    if (key.isMap()) {
                        Map<String, Object> existing = (Map<String, Object>) result.get(fullName);
                        if (existing == null) {
                            // The first map is copied, so the putAll calls from later sources do
                            // not change a source's own map.
                            result.put(fullName, new HashMap<String, Object>((Map) value));
                        } else {
                            existing.putAll((Map) value);
                        }
                    } else {
                        result.put(fullName, value);
                        remaining.remove(key);
                    }
                }
            } catch (Exception e) {
                // The first failing source ends the read; an NmmOperationException passes through
                // unchanged and anything else is wrapped.
                if (e instanceof NmmOperationException) {
                    throw (NmmOperationException) e;
                }
                throw new NmmOperationException(e);
            }
            // Written after each source; with no sources the result has no status entry.
            result.put(DataFeatureInterface.STATUS_KEY, status);
        }
        return result;
    }

    public void set(Unit unit, String field, Object value) throws NmmOperationException {
        Map<String, Object> update = new TreeMap<String, Object>();
        update.put(field, value);
        set(unit, update);
    }

    @Override
    public void set(Unit unit, Map map) throws NmmOperationException {
        Map<FieldName, Object> toSet = new HashMap();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            FieldName key = null;
            // do the field name replacement mapping
            if ("agentDescript".equals((String) e.getKey())) {
                key = new FieldName("agentDescript2");
            } else if ("agentSystemName".equals((String) e.getKey())) {
                key = new FieldName("agentSystemName2");
            } else if ("agentLocation".equals((String) e.getKey())) {
                key = new FieldName("agentLocation2");
            } else if ("agentContact".equals((String) e.getKey())) {
                key = new FieldName("agentContact2");
            } else {
                key = new FieldName((String) e.getKey());
            }

            if (key.isMap()) {
                flattenSet(toSet, key, (Map) e.getValue());
            } else {
                toSet.put(key, e.getValue());
            }
        }

        // Every source receives the full map, and the keys it returns count as done; a source
        // exception is wrapped with an empty message.
        Set remaining = new HashSet(toSet.keySet());
        Iterator ds = m_sources.iterator();
        while (ds.hasNext()) {
            try {
                Set done = ((DataSource) ds.next()).set(unit, toSet);
                remaining.removeAll(done);
            } catch (Exception e) {
                throw new NmmOperationException("", e);
            }
        }

        // Any key no source claimed fails the whole call, even when other keys were already
        // written.
        if (!remaining.isEmpty()) {
            logger.info("MultiSourceDataSupport:set", "No Data Sources Could Set: "
                    + remaining);
            throw new NmmOperationException("Fields Could Not Be Set: " + remaining);
        }
    }

    private void flattenSet(Map<FieldName, Object> toSet, FieldName key, Map map) {
        // Each entry key is appended to name[fullIndex], so a field named "t" with index "2" and
        // entry key "x" becomes FieldName "t[2]x"; nested maps recurse.
        String prefix = key.getName() + "[" + key.getFullIndex() + "]";
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();

            FieldName subKey = new FieldName(prefix + (String) e.getKey());
            if (subKey.isMap()) {
                flattenSet(toSet, subKey, (Map) e.getValue());
            } else {
                toSet.put(subKey, e.getValue());
            }
        }

    }

    @Override
    public DataFieldInfo getFieldInfo(Unit unit, String fieldName) throws NmmOperationException {
        // Sources are tried in order and the first non-null answer wins; null when none knows the
        // field.
        Iterator<DataSource> ds = m_sources.iterator();
        while (ds.hasNext()) {
            DataFieldInfo result = ds.next().getFieldInfo(unit, fieldName);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

}
