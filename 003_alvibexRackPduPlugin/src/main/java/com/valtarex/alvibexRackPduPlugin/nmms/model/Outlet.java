/*
 * Extends the generic outlet with a receptacle id, a system id, capability text, a bank number and
 * a locked state. The constructor splits the dotted index into PDU, bank and outlet numbers. Later
 * calls derive switching, metering and connection status from the stored text fields.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.model;

import java.util.StringTokenizer;

/**
 * Outlet of a Alvibex rack PDU.
 */
public class Outlet extends com.valtarex.genericPduPlugin.nmms.model.Outlet {


    protected String m_capabilities;
    protected String m_outletID;
    protected String m_outletSysID;
    protected int m_nBank;
    protected String m_lockedState;


    public Outlet(String index, String id, String idSys, String name, String status, String capabilities, String lockedstate) {
        super(index, 0, 0, 0, name, status);
        m_szName = name;
        m_outletID = id;
        m_outletSysID = idSys;
        m_capabilities = capabilities;
        m_lockedState = lockedstate;

        // index has the form pdu.bank.outlet
        StringTokenizer st = new StringTokenizer(m_index, ".");

        // The index must have at least three dot-separated integers; fewer parts or non-numeric
        // parts make the constructor throw. For example, "1.2.5" gives PDU 1, bank 2, outlet 5.
        m_pduNo = Integer.parseInt(st.nextToken());
        m_nBank = Integer.parseInt(st.nextToken());
        m_nOutletNumber = Integer.parseInt(st.nextToken());
    }


    public int getPduNo() {
        return m_pduNo;
    }


    public String getBank() {
        return "" + m_nBank;
    }


    public String getOutletID() {
        return m_outletID;
    }


    public String getOutletSysID() {
        return m_outletSysID;
    }


    /**
     * The id must be a decimal integer, otherwise parseInt throws NumberFormatException.
     */
    public int getNormalOutlet() {
        // The receptacle id numbers the outlets across all banks of the PDU, while the outlet
        // number of the index counts only within its bank.
        return Integer.parseInt(m_outletID);
    }


    public boolean isSwitched() {
        // Both checks are case-insensitive substring tests, so "Control, Measurement" makes the
        // outlet both switched and metered.
        return m_capabilities.toLowerCase().contains("control");
    }


    public boolean isMetered() {
        return m_capabilities.toLowerCase().contains("measurement");
    }


    public int getUnitStatus() {
        return 2;
    }


    public int getConnectionStatus() {
        if (m_status != null) {
            // The exact locked states are tested first and ignore case. The later contains checks
            // are case-sensitive. Null or unmatched text gives 1.
            if (m_status.equalsIgnoreCase("lockedoff")) {
                return 5;
            } else if (m_status.equalsIgnoreCase("lockedon")) {
                return 4;
            } else if (m_status.contains("off")) {
                return 3;
            } else if (m_status.contains("on")) {
                return 2;
            }
        }
        return 1;
    }


    public boolean isDefaultName() {
        // Only names like "Receptacle 12" count as default; the form produced by getStandardName,
        // such as "Receptacle 1-2-5", does not match.
        return m_szName.matches("Receptacle ([0-9]+)");

    }


    public String getStandardName() {
        return "Receptacle " + m_pduNo + "-" + m_nBank + "-" + m_nOutletNumber;
    }


}
