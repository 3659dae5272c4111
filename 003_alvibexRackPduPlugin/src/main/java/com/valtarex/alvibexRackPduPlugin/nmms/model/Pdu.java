/*
 * Holds one PDU's identity, status, branch count, serial number, model and wiring type, plus the
 * outlets that belong to it. mergeOutlets fills the outlet list from a unit-wide list, keeping
 * only outlets whose index carries this PDU's number. isSwitched is derived from those outlets and
 * cached once computed, so mergeOutlets must run first for the answer to mean anything. Status and
 * connection values are fixed constants here.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * PDU of a Alvibex rack PDU unit and its outlets.
 */
public class Pdu {


    private int m_pduID;
    private String m_name;
    private int m_rbCount;
    private String m_ProductSN;
    private String m_model;
    private byte[] m_capabilities;
    private String m_wiringType;
    private int m_status;

    private ArrayList<Outlet> m_outlets = new ArrayList<>();
    private Boolean m_isSwitched = null;


    /**
     * The boxed status and count are unboxed, so a null value for either throws
     * NullPointerException.
     */
    public Pdu(int pduID, String name, Long status, String serialNo, Long rbCount) {
        m_pduID = pduID;
        m_name = name;
        m_status = status.intValue();
        m_ProductSN = serialNo;
        m_rbCount = rbCount.intValue();
    }


    /**
     * This form leaves the branch count at 0 and the serial number null.
     */
    public Pdu(int pduID, String name, int status) {
        m_pduID = pduID;
        m_name = name;
        m_status = status;
    }


    public int getPduID() {
        return m_pduID;
    }


    public void setModel(String model) {
        m_model = model;
    }


    public void setWiringType(String type) {
        m_wiringType = type;
    }


    public String getIndex() {
        return "" + m_pduID;
    }


    public String getName() {
        return m_name;
    }


    public int getBranchCount() {
        return m_rbCount;
    }


    public String getProductSN() {
        return m_ProductSN;
    }


    public String getModel() {
        return m_model;
    }


    public byte[] getCapabilities() {
        return m_capabilities;
    }


    /**
     * The result is true if any outlet reports switching. It is cached only when outlets exist,
     * and a later mergeOutlets does not clear the cache; an empty list gives false without
     * caching.
     */
    public boolean isSwitched() {
        if (m_isSwitched != null) {
            return m_isSwitched;
        } else {
            if (!m_outlets.isEmpty()) {
                for (Outlet outlet : m_outlets) {
                    if (outlet.isSwitched()) {
                        m_isSwitched = new Boolean(true);
                        return m_isSwitched;
                    }
                }
                m_isSwitched = new Boolean(false);
                return m_isSwitched;
            } else {
                return false;
            }
        }
    }


    public boolean isMetered() {
        return true;
    }


    public boolean isThreePhase() {
        // A case-insensitive match, so a wiring type such as "Three Phase Wye" counts as
        // three-phase; null counts as not.
        return (m_wiringType != null && m_wiringType.toLowerCase().contains("three"));
    }


    public void mergeOutlets(List<Outlet> outlets) {
        // Any earlier contents are discarded, so each call replaces the outlets rather than adding
        // to them.
        m_outlets.clear();
        for (Outlet outlet : outlets) {
            if (outlet.getPduNo() == m_pduID) {
                m_outlets.add(outlet);
            }
        }
    }


    /**
     * The live list is returned, so changes made by the caller alter this PDU's outlets and its
     * outlet count.
     */
    public ArrayList<Outlet> getOutlets() {
        return m_outlets;
    }


    public int getNumberOutlets() {
        return m_outlets.size();
    }


    public int getUnitStatus() {
        return 2;
    }


    public int getConnectionStatus() {
        return 2;
    }


}
