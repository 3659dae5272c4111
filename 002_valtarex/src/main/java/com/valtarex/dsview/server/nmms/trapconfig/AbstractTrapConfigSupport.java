package com.valtarex.dsview.server.nmms.trapconfig;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.trap.TrapInfo;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapConfigFeatureInterface;
import com.valtarex.dsview.server.service.nmm.TrapFeatureInterface;
import com.valtarex.dsview.server.service.trap.SnmpTrapService;
import com.valtarex.dsview.server.service.trap.TrapConfig;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * This class is a base implementation of the trap-configuration support.
 * It reads the trap control OID and the "on"/"off" values from the interface element
 * and builds the list of configurable traps from the Trap feature of the NMM.
 */
public abstract class AbstractTrapConfigSupport implements TrapConfigFeatureInterface
{
    private static final String TRACE_CONTEXT = "AbstractTrapConfigSupport";

    protected String m_szTrapControlOid = null;
    protected String m_szEnableTrapValue;
    protected String m_szDisableTrapValue;

	/**
	 * Constructor for AbstractTrapConfigSupport.
	 */
	public AbstractTrapConfigSupport()
	{
		super();
	}

    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
        // get the attributes of the Interface element
        m_szTrapControlOid = interfaceElement.getAttribute( "controlOid" );
        m_szEnableTrapValue = interfaceElement.getAttribute("controlEnableValue");
        m_szDisableTrapValue = interfaceElement.getAttribute("controlDisableValue");

        if( m_szTrapControlOid == null || m_szEnableTrapValue == null || m_szDisableTrapValue == null )
        {
        	Trace.logError(TRACE_CONTEXT, "Invalid attributes...");
        	throw new ExceptionRequestFailed();
        }

    }

    public List getConfigurableTraps(Unit unit) throws NmmOperationException
    {
        Nmm nmm = unit.getNmm();
        // The trap definitions come from the NMM's "Trap" feature; without it an empty list is
        // returned rather than an error.
        TrapFeatureInterface trapFeature = (TrapFeatureInterface)nmm.getFeatureInterface("Trap");
        if( trapFeature == null )
        {
            Trace.logError("BasicTrapConfigSupport:getConfigurableTraps", "Unable to Locate Trap definitions needed by BasicConfig support");
            return new ArrayList();
        }

        List trapConfigList = new ArrayList();

        // generate the list of configurable MIB-II traps
        Set s = trapFeature.getMibIITraps();
        // for each id in the set ...
        Iterator it = s.iterator();
        while( it.hasNext() )
        {
            // The MIB-II key set holds generic trap ids, so the id is passed as the generic id
            // with a dummy specific id of 0.
            int nTrapId = ((Integer)it.next()).intValue();
            // locate the trap config info for the trap
            TrapInfo trapInfo = trapFeature.getTrapInfo(nTrapId, 0);
            // see if the trap is configurable
            if( trapInfo == null || trapInfo.isConfigurable() == false )
            	continue;

            // add a trap configuration for the trap
            TrapConfig tc = new TrapConfig();
            tc.setChange(0);
            // A null enterprise id marks a MIB-II trap; enterprise traps below get the NMM's
            // "snmp" id instead.
            tc.setEnterpriseId(null);
            tc.setTrapId(nTrapId);
            // isConfigurable only guarantees a non-empty string; a non-numeric config id throws
            // NumberFormatException here and ends the whole listing.
            tc.setConfigId( Integer.parseInt(trapInfo.getConfigurationId()));
            trapConfigList.add( tc);
        }

        // generate the list of configurable enterprise traps
        s = trapFeature.getEnterpriseTraps();
        // for each id in the set ...
        it = s.iterator();
        while( it.hasNext() )
        {
            int nTrapId = ((Integer)it.next()).intValue();
            // locate the trap config info for the trap
            TrapInfo trapInfo = trapFeature.getTrapInfo(SnmpTrapService.ENTERPRISE_SPECIFIC_TRAP_ID, nTrapId);
            // see if the trap is configurable
            if( trapInfo == null || trapInfo.isConfigurable() == false )
            	continue;

            // add a trap configuration for the trap
            TrapConfig tc = new TrapConfig();
            tc.setChange(0);
            tc.setEnterpriseId(nmm.getId("snmp"));
            tc.setTrapId(nTrapId);
            tc.setConfigId( Integer.parseInt(trapInfo.getConfigurationId()));
            trapConfigList.add( tc);
        }

        return trapConfigList;
    }

}
