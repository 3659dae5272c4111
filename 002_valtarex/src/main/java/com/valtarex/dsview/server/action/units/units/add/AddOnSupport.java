/*
 * Provides two deck-extension wizard pages for adding units, one at discovery and one at
 * enrollment, plus static helpers that read back the options those pages collect. Each page keeps
 * its deck data map in the wizard form under a fixed key ("addUnitDiscoverExtension" or
 * "addUnitEnrollExtension") and creates the map on first request. The helpers later look up that
 * map by Nmm and flatten each entry into a plain option map. The enroll page picks its Nmms, and
 * the discovered units it passes on, in one of two ways. If "selectedProc" is 1, it uses the
 * single chosen device; otherwise it uses the discovered units whose address appears in the
 * comma-separated "discoverSelectedIds".
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.generic.AbstractDeckExtensibleWizardPage;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deck extension pages and option helpers for the add unit wizards.
 */
public class AddOnSupport {
    /**
     * Blocks instances of the outer class only; the nested page classes are static and can be
     * created on their own.
     */
    private AddOnSupport() {
        // dont allow instantiation
    }
    
    /**
     * Offers the "avctAddUnitDiscoverExtension" deck for the one Nmm of the chosen device type,
     * with the unit type's external value as extra data.
     */
    public static class UnitDiscoverExtension extends AbstractDeckExtensibleWizardPage {

        @Override
        public String getWizardTitle(WizardActionForm waf) {
            // the resource key is units.addwizard.<wizardMode>.title
            
            // the back button is disabled in the specific wizard modes
            String mode = (String)waf.get("wizardMode");
            // The getter also has a side effect on the inherited disableBackButton field; when the
            // mode is null the flag keeps its last value, and the title key becomes
            // "units.addwizard.null.title" through string concatenation.
            if (mode != null)
            {
                if(mode.equals("specific") || mode.equals("specificUnit"))
                {
                    disableBackButton = Boolean.valueOf("true");
                }else
                {
                    disableBackButton = Boolean.valueOf("false");
                }
            }
            // ResourceBundle.getString throws MissingResourceException when no entry exists for
            // the built key, so each wizard mode needs a title resource.
            return DSViewI18n.getResourceBundle().getString("units.addwizard." + waf.get("wizardMode") + ".title");
        }

        @Override
        public List getNmms(WizardActionForm waf) {
            List list = new ArrayList();
            // A missing form entry throws NullPointerException at toString; the factory result
            // goes into the list without a null check, so the list always has exactly one element.
            Integer nType = (Integer) waf.get("newDeviceTypeId");
            list.add(NmmFactory.getNmm("dsview", nType.toString()));
            return list;
        }

        @Override
        public DeckReference getDeckReference(WizardActionForm waf) {
            // Only the deck id is set; connection path, controller, target and resources are left
            // null.
            DeckReference deckRef = new DeckReference();
            deckRef.setConnectionPath(null);
            deckRef.setController(null);
            deckRef.setTarget(null);
            deckRef.setResources(null);
    
            deckRef.setDeckId("avctAddUnitDiscoverExtension");
            return deckRef;
        }
        
        @Override
        public Map getDeckDataMap(WizardActionForm waf) {
            Map map  = (Map) waf.get("addUnitDiscoverExtension");
            // The new map is stored back in the form, so later calls and getDiscoveryOptions see
            // the same instance that the deck fills.
            if (map == null) {
                map = new HashMap();
                waf.set("addUnitDiscoverExtension",map);
            }
            return map;
        }

        @Override
        public Map getAuxData(NmmAddOn nmm, WizardActionForm waf) {
            Map map = new HashMap();
            Integer nType = (Integer) waf.get("newDeviceTypeId");
            TypeMapping tm = null;
            try {
                tm = TypeMapping.findTypebyInternalValue(TypeMapping.UNIT_TYPE,
                        nType.intValue());
            } catch (SQLException ex) {
                // On SQLException the error is logged and tm stays null, so the page still gets a
                // map, just without "AvctUnitType".
                Trace.logError("AddOnSupport$DiscoverExtension",
                        "Error Determineing Type Mapping", ex);
            }
            if (tm != null) {
                map.put("AvctUnitType", tm.getExternalValue()); 
            }
            return map;
        }
    }

    /**
     * Offers the "avctAddUnitEnrollExtension" deck to every NmmAddOn among the chosen devices,
     * each with the original discovered-entity maps of its own units.
     */
    public static class UnitEnrollExtension extends AbstractDeckExtensibleWizardPage {

        @Override
        public String getWizardTitle(WizardActionForm waf) {
            // the resource key is units.addwizard.<wizardMode>.title
            return DSViewI18n.getResourceBundle().getString("units.addwizard." + waf.get("wizardMode") + ".title");
        }

        @Override
        public List getNmms(WizardActionForm waf) {
            List nmms = new ArrayList();
            // Calls equals on the stored value, so a form without "selectedProc" throws
            // NullPointerException here.
            if (waf.get("selectedProc").equals(new Integer(1))) {
                Nmm nmm = (Nmm) waf.get("newDeviceNmm");
                if (nmm instanceof NmmAddOn) nmms.add(nmm);
            } else {
                Set selectedSet = new HashSet(Arrays.asList(((String)waf.get("discoverSelectedIds")).split(",")));
                Iterator iter = ((List)waf.get("discoverDuList")).iterator();
                while (iter.hasNext()) {
                    DiscoveredUnit du = (DiscoveredUnit) iter.next();
                    if (!selectedSet.contains(du.getAddress())) continue;
                    String szType = du.getType();
                    if (szType != null) {
                        Nmm nmm = NmmFactory.getNmm("dsview", szType);
                        // The contains check uses equals, so three selected units of one type
                        // still add their Nmm only once.
                        if ((nmm != null) && (nmm instanceof NmmAddOn) && !nmms.contains(nmm)) nmms.add(nmm);
                    }
                }
            }
            return nmms;
        }

        @Override
        public DeckReference getDeckReference(WizardActionForm waf) {
            DeckReference deckRef = new DeckReference();
            deckRef.setConnectionPath(null);
            deckRef.setController(null);
            deckRef.setTarget(null);
            deckRef.setResources(null);

            deckRef.setDeckId("avctAddUnitEnrollExtension");
            return deckRef;
        }
        
        @Override
        public Map getDeckDataMap(WizardActionForm waf) {
            Map map  = (Map) waf.get("addUnitEnrollExtension");
            if (map == null) {
                map = new HashMap();
                waf.set("addUnitEnrollExtension",map);
            }
            return map;
        }

        @Override
        public Map getAuxData(NmmAddOn nmm, WizardActionForm waf) {
            Map map = new HashMap();
            List list = new ArrayList();
            if (waf.get("selectedProc").equals(new Integer(1))) {
                // On the single-unit path the passed nmm is not checked; the one discovered unit's
                // map is returned for whichever Nmm asks.
                list.add(((DiscoveredUnit)waf.get("newDeviceDiscoveredUnit")).getOriginalDiscoveredEntityMap());  
            } else {
                Set selectedSet = new HashSet(Arrays.asList(((String)waf.get("discoverSelectedIds")).split(",")));
                Iterator iter = ((List)waf.get("discoverDuList")).iterator();
                while (iter.hasNext()) {
                    DiscoveredUnit du = (DiscoveredUnit) iter.next();
                    if (!selectedSet.contains(du.getAddress())) continue;
                    String szType = du.getType();
                    if (szType != null) {
                        Nmm nmm2 = NmmFactory.getNmm("dsview", szType);
                        // The comparison uses ==, so a unit is included only when the factory
                        // hands back the very object passed in as nmm.
                        if ((nmm2 != null) && (nmm2 == nmm))
                            list.add(du.getOriginalDiscoveredEntityMap());
                    }
                }
            }
            // The key is always present; its list is empty when no selected unit maps to this nmm.
            map.put("AvctDiscoveredUnits", list);
            return map;
        }

    }
    
    /**
     * If the form has no deck map, this returns the immutable Collections.EMPTY_MAP, and put on it
     * throws UnsupportedOperationException. If the map exists but has no entry for nmm, the result
     * is an empty, mutable HashMap instead.
     */
    static Map getDiscoveryOptions(WizardActionForm waf, Nmm nmm) {
        Map map = (Map) waf.get("addUnitDiscoverExtension");
        if (map != null) {
            return convertDeckMapToWizardMap((Map) map.get(nmm));
        } else {
            return Collections.EMPTY_MAP;
        }
    }
    
    /**
     * Same lookup as getDiscoveryOptions, but it resolves the Nmm from a type string first; a null
     * type, an unknown type or a missing deck map all give EMPTY_MAP.
     */
    static Map getEnrollmentOptions(WizardActionForm waf, String szType) {
        if (szType != null) {
            Nmm nmm = NmmFactory.getNmm("dsview", szType);
            if (nmm != null) {
                Map map = (Map) waf.get("addUnitEnrollExtension");
                if (map != null) {
                    return convertDeckMapToWizardMap((Map) map.get(nmm));
                }
            }
        }
        return Collections.EMPTY_MAP;        
    }

    /**
     * Same body as getEnrollmentOptions, but public, so callers outside this package can use it.
     */
    public static Map getEnrollmentOption(WizardActionForm waf, String szType) {
        if (szType != null) {
            Nmm nmm = NmmFactory.getNmm("dsview", szType);
            if (nmm != null) {
                Map map = (Map) waf.get("addUnitEnrollExtension");
                if (map != null) {
                    return convertDeckMapToWizardMap((Map) map.get(nmm));
                }
            }
        }
        return Collections.EMPTY_MAP;
    }

   /**
    * Strings are copied as they are. For an Object[] entry only element 1 is kept, and an array
    * shorter than two throws ArrayIndexOutOfBoundsException. Lists become unmodifiable views, and
    * null elements or other value types are dropped. For example, {"name"->"x", "opts"->[a, list]}
    * becomes {"name"->"x", "opts"->view of list}.
    */
   private static Map convertDeckMapToWizardMap(Map map) {
       HashMap result  = new HashMap();
       if (map != null) {
            Set entries = map.entrySet();            
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                Map.Entry me = (Map.Entry) iter.next();
                Object val = me.getValue();
                if (val instanceof String) {
                    result.put(me.getKey(), val);
                } else if (val instanceof Object[]) {
                    Object value = ((Object[]) val)[1];
                    if (value instanceof List) {
                        result.put(me.getKey(), Collections.unmodifiableList((List) value));
                    } else if (value != null) {
                        result.put(me.getKey(), value);
                    }
                }
            }
        }
       return result;
   }
}
