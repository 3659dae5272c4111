package com.valtarex.genericPduPlugin.nmms.power;

import com.valtarex.genericPduPlugin.nmms.interfaces.PowerPduControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmSnmpConnection;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.MibMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Power PDU control interface class, most extenders of this class
 * will not need to override any of the methods, in most cases
 * here will not need to implement this interface at all.
 */
public abstract class AbsPowerPduControl implements PowerPduControlFeatureInterface
{

     public static final String TRACE_CONTEXT = "genericPduPlugin:AbsPowerPduControl";
    /**
     * Returns the SNMP varaible name that is used to issue a control to the
     * power source (e.g. PPC-MIB::powerpcCommandPduControl)
     *
     * @return SNMP variable to issue the power control to.
     */
    public abstract String getControlVariable();

    /**
     * Returns the string that is used to set the state of the SNMP variable
     * returned from the getControlVariable() function.
     *
     * @param nCommand this is the control command enumerator value to identify which state string to return.
     * @return The string used to set the state of the SNMP control variable.
     */
    public abstract String getControlString(int nCommand);

    /**
     * Returns the SNMP varaible name that is used to read the status of the
     * power source being controlled.
     *
     * @return SNMP variable which can be used to read status.
     */
    public abstract String getStatusVariable();

    /**
     * Returns the SNMP varaible name that is used to read the locked status of the
     * power source being controlled.
     *
     * @return SNMP variable which can be used to read locked status.
     */
    public abstract String getLockedStateVariable();

    /**
     * Returns a flag indicating if the power source is locked.
     *
     * @param pduIndex index for the given pdu.
     * @param status status of the pdu.
     * @param lockedState locked state for this pdu.
     * @return locked status of the PDU.
     */
    public abstract boolean isLocked(String pduIndex, String status, String lockedState);

    /**
     * This method is used to return whether or not the port is in the correct state
     * based offf the desired state passed in as well as the value of the status variable
     * passed in.  If the power source is in the correct state, regardless of the current
     * state, the port is considered to be correct, otherwise it is in an incorrect state.
     *
     * @param pduIndex current PDU index.
     * @param nCommand the desired state of the power port
     * @param szStatus the status of the port
     * @param lockedState locked state for this pdu.
     * @return indicator if the PDU is correct
     */
    public abstract boolean inCorrectState(String pduIndex, int nCommand, String szStatus, String lockedState);

     /**
      * Init method
      *
      * @param nmm Nmm we are in
      * @param interfaceElement element of the interface to initialize
      * @throws com.valtarex.lib.exceptions.ExceptionRequestFailed
      */
     public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed 
     {
        NodeList      lstNodes=interfaceElement.getChildNodes();
        Node          node=null;
        Element       element=null;
        String        szTag=null;
  
        //--- Walk the child nodes now.
        for(int ii=0; ii<lstNodes.getLength(); ii++) {
           if(lstNodes.item(ii) instanceof Element) {
              node=lstNodes.item(ii);
              element=(Element)node;
              szTag=element.getTagName();
           }
        }
     }
    
     /**
      * Power on the outlet associated with this feature
      */
     public void powerOn(Unit cu, Unit target) throws NmmOperationException
     {
         // Command codes passed to getControlString: 0x01 is on, 0x02 is off, 0x03 is cycle.
         sendPowerCmds(cu, target, 0x01);
     }

     /**
      * Power off the outlet associated with this feature
      */
     public void powerOff(Unit cu, Unit target) throws NmmOperationException
     {       
         sendPowerCmds(cu, target, 0x02);
     }
    
     /**
      * Power cycle the outlet associated with this feature
      */
     public void powerCycle(Unit cu, Unit target) throws NmmOperationException
     {
         // add in support for devices without cycles.
         if(getControlString(0x03) == null) {
             // no cycle command, so send a power off followed by a power on
             sendPowerCmds(cu, target, 0x02);
             // The off must come first so the outlet ends up powered on.
             sendPowerCmds(cu, target, 0x01);
         }
         else{
              sendPowerCmds(cu, target, 0x03);
         }
     }
    
     /**
      * Wrapper that facilitates executing a power command on any of the different
      * supported protocols.
      *
      * @param cUnit Unit that is the controller for this device.
      * @param tUnit Unit that is the target of the control operation.
      * @param nState desired state.
      * @return map of each index to its final status, "pending" or "failed"
      */
     protected Map sendPowerCmds(Unit cUnit, Unit tUnit, int nState)  
     throws NmmOperationException {
         Trace.logInfo(TRACE_CONTEXT, "sendPowerCmds entered "+tUnit.getName());
         HashMap resultsMap = new HashMap();
         String pduIdx = tUnit.getPduIndex();

         Trace.logInfo(TRACE_CONTEXT, "Getting the port and protocol objects...");

         NmmSnmpConnection conn = new NmmSnmpConnection();

         try {
             conn.openConnection(cUnit);
             // low impact way of doing this without worrying about the large get return capability
             // at the cost of more communication to the PDU.

             // Initialize the filter
             HashSet hs = new HashSet();

             //--- Get the status
             hs.add(getStatusVariable()+"["+pduIdx+"][][]");

             //--- Now get it.
             MibMap statusMap = conn.get(hs);

             // Keeps only the index keys whose first dotted part equals pduIdx.
             Set<String> indexSet = filterIndeces(statusMap.keySet(), getStatusVariable(), pduIdx);
             MibMap lockedStateMap = null;
             if(getLockedStateVariable() != null) {
                 //--- Get the status
                 hs.clear();
                 hs.add(getLockedStateVariable()+"["+pduIdx+"][][]");

                 //--- Now get it.
                 lockedStateMap = conn.get(hs);
             }

             String status = null;
             String lockedState = null;

             Set<String> statusMonSet = new HashSet<String>();
             // now check the status to see if it needs to be set.
             Map<String, String> currentResultsMap = new TreeMap<String, String>();

             for(Iterator<String> iter = indexSet.iterator(); iter.hasNext();) {
                 String idx = iter.next();

                 status = (String)statusMap.get(getStatusVariable()+"["+idx+"]");
                 lockedState = null;
                 if(lockedStateMap != null) {
                     // When a locked-state variable exists, every index must have an entry in it;
                     // a missing one throws NullPointerException.
                     lockedState = lockedStateMap.get(getLockedStateVariable()+"["+idx+"]").toString();
                 }
                 
                 //--- Is the port locked
                 if(isLocked(idx, status, lockedState) == false) {

                     //--- port not locked, send the command and monitor this port.
                     statusMonSet.add(idx);

                     try {
                         // don't check the state until later.
                         conn.getMibAccess().set(getControlVariable()+"["+idx+"]", getControlString(nState));
                         resultsMap.put(idx, "pending");
                     } catch (Exception ex) {
                         Trace.logInfo(TRACE_CONTEXT, "sendPowerCmds, failed on "+idx+" error: "+ex.getMessage());
                         resultsMap.put(idx, "failed");
                     }
                     try {
                         // A 500 ms pause after each outlet spaces out commands to the PDU.
                         Thread.sleep(500);
                     }
                     catch (Exception ex) {
                         Trace.logInfo(TRACE_CONTEXT, "sleep on send failed, leaving loop");
                     }
                 }
                 else {
                     // now put the status away.
                     resultsMap.put(idx, status);
                 }
             } // done with sending the commands

             int sleep = 2000;
             boolean done = false;
             // wait a few seconds then check the status
             int count = 0;
             while(!done) {
                 // sleep so the PDU has a chance to create the new configuration.
                 try {
                     // The first poll happens only after a 2 s sleep, giving the PDU time to apply
                     // the changes.
                     Thread.sleep(sleep);
                 } catch (Exception ex) {
                     Trace.logInfo(TRACE_CONTEXT, "sleep on status failed, leaving loop");
                     // An interrupted sleep ends the loop after this one final status poll.
                     done = true;
                 }

                 hs.clear();
                 //--- load the status list
                 for(Iterator<String> iter = statusMonSet.iterator(); iter.hasNext();) {
                     String idx = iter.next();
                     hs.add(getStatusVariable()+"["+idx+"]");
                 }

                 //--- Now get it.
                 statusMap = conn.get(hs);

                 boolean currStatus = true;
                 String statusVar = getStatusVariable();

                 // check all of the status
                 for(Iterator<String> sIter = resultsMap.keySet().iterator(); sIter.hasNext();) {
                     String idx = sIter.next();
                     // Every result entry is walked, but only entries still "pending" are checked.
                     status = (String)statusMap.get(statusVar+"["+idx+"]");

                     String result = (String)resultsMap.get(idx);
                     // only check ports that were pending.
                     if(result != null && result.equalsIgnoreCase("pending")) {
                         // check to see if it is in the correct state
                         if(inCorrectState(idx, nState, status, null)) {
                             currStatus = (currStatus & true);

                             // now put the status away.
                             resultsMap.put(idx, status);
                         }
                         else
                             currStatus = (currStatus & false);
                     }
                 }
                 count++;
                 // The loop stops once all pending outlets have been confirmed, or after more than
                 // 300000 ms of sleeps (151 polls at 2 s); entries that time out keep "pending".
                 if(((count*sleep) > 300000) || (currStatus == true)) {
                     done = true;
                 }
             } // end while(!done)

             return resultsMap;
         }
         catch (Exception ex) {
             // Any failure, including a failed status get, discards partial results and becomes an
             // NmmOperationException.
             throw new NmmOperationException(ex.getMessage(), ex);
         }
         finally {
             try {
                 // The connection is always closed; a failure while closing is only logged.
                 conn.closeConnection();
             }
             catch (Exception ex) {
                 Trace.logError(TRACE_CONTEXT, "sendPowerCmds close connection", ex);
             }
         }
     }

     /**
      * Filters all the indeces and only adds them if they belong to a power pdu.
      *
      * @param ids set of indeces
      * @param varName variable name to filter the results with.
      * @param pduIndex pdu index
      * @return indeces that belong to this pdu
      */
     private Set<String> filterIndeces(Set<String> ids, String varName, String pduIndex) {
         Set<String> set = new HashSet<String>();

         // get a distinct set of ids
         for(Iterator<String> iter = ids.iterator(); iter.hasNext();) {
             String idx = iter.next();
             //--- I only want the table index
             idx = idx.replace(varName, "");
             idx = idx.replace("[", "");
             idx = idx.replace("]", "");
             int perIdx = idx.indexOf(".");
             // Keys without a dot, or with a dot at position 0, are dropped.
             if(perIdx > 0) {
                 String pdu = idx.substring(0,perIdx);
                 // The whole index, for example "1.4" and not just "4", is returned, so later
                 // lookups use it as var[1.4].
                 if(pduIndex.equals(pdu))
                     set.add(idx);
             }
         }
         return set;
     }
}
