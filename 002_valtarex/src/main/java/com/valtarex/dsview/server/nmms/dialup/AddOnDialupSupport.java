package com.valtarex.dsview.server.nmms.dialup;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.DialupFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AddOnDialupSupport implements DialupFeatureInterface, DSViewConstantsInterface
{

   private static final String TRACE_CONTEXT = "AddOnDialupSupport";
   private Nmm m_nmm;

   private AddOnDialupSupport()
   {
   }

   private AddOnDialupSupport(Nmm nmm)
   {
      m_nmm = nmm;
   }

   /**
    * Returns null, not an exception, when the nmm has no AddOn feature or does not declare the
    * dialup management interface; callers must check for null.
    */
   public static DialupFeatureInterface createFeature(Nmm nmm)
   {
      AddOnFeatureInterface aofi = (AddOnFeatureInterface) nmm.getFeatureInterface("AddOn");
      if (aofi == null)
      {
         String szMsg = "Unable to create the Dialup Feature Interface";
         DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
         return null;
      }

      if (!NmmInterfaceHelper.isInterfaceSupported(nmm, DialupManagementInterface.class.getName()))
      {
         String szMsg = "The Dialup Interface is not supported";
         DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
         return null;
      }

      return new AddOnDialupSupport(nmm);
   }

   /**
    * Initializes the feature. Only logs the call.
    * 
    * @param nmm
    *           the nmm this feature belongs to.
    * @param interfaceElement
    *           the interface DOM element.
    * @throws ExceptionRequestFailed
    */
   public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
   {
      Trace.logInfo(TRACE_CONTEXT, "init()");
   }

   /**
    * Asks the management module to disconnect a modem session.
    * 
    * @param unit
    *           the controlling unit
    * @param target
    *           the target unit
    * @param sessionMap
    *           contains the properties needed to disconnect modem session
    * @throws NmmOperationException
    *           if the nmm is disabled or the call fails
    */
   public void disconnectModemSession(Unit unit, Unit target, Map sessionMap) throws NmmOperationException
   {
      // Each operation first rejects a disabled nmm, then builds the controller and target maps,
      // and only then calls the module.
      Trace.logInfo(TRACE_CONTEXT, "entering disconnectModemSession()");
      checkNmmDisabled();
      // These maps are built outside the try block, so a failure here is not wrapped into the
      // NmmOperationException thrown below.
      Map unitMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, target);
      Map targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, unit, target);
      try
      {
         DialupManagementInterface addOnDialupManagement = NmmInterfaceHelper.getDialupManagementInterface(m_nmm);
         // When the module returns no dialup interface the request is silently skipped and the
         // method returns normally.
         if (addOnDialupManagement != null)
         {
            Trace.logInfo(TRACE_CONTEXT, "calling disconnectModemSession(): sessionMap = " + sessionMap + "unit = "
                  + unit.getName());
            addOnDialupManagement.disconnectModemSession(unitMap, targetMap, sessionMap);
         }
      }
      catch (Throwable te)
      {
         Trace.logError(TRACE_CONTEXT, "got exception:" + te);
         String szMsg = "Unable to disconnect modem session unit =" + unit.getName();
         throw new NmmOperationException(szMsg);
      }
   }

   /**
    * DSView notifies the management module that an up to this point outstanding request for a call back from a device has been resolved.
    * 
    * @param unit
    *           the controlling unit
    * @param target
    *           the target unit
    * @param sessionMap
    *           properties used for dialing.
    * @throws NmmOperationException
    *           if the nmm is disabled or the call fails
    */
   public void dialRequestComplete(Unit unit, Unit target, Map sessionMap) throws NmmOperationException
   {
      Trace.logInfo(TRACE_CONTEXT, "entering dialRequestComplete()");
      checkNmmDisabled();
      Map unitMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, target);
      Map targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, unit, target);
      try
      {
         DialupManagementInterface addOnDialupManagement = NmmInterfaceHelper.getDialupManagementInterface(m_nmm);
         if (addOnDialupManagement != null)
         {
            Trace.logInfo(TRACE_CONTEXT, "calling dialRequestComplete(): sessionMap = " + sessionMap + "unit = "
                  + unit.getName());
            addOnDialupManagement.dialRequestComplete(unitMap, targetMap, sessionMap);
         }
      }
      catch (Throwable te)
      {
         Trace.logError(TRACE_CONTEXT, "got exception:" + te);
         String szMsg = "dialRequestComplete failed =" + unit.getName();
         throw new NmmOperationException(szMsg);
      }
   }

   /**
    * Method to notify the management module that the dialback number property for the management module's APU(s) has changed
    * 
    * @param dialbackMap
    *           Contains the property necessary to dial back unit(s)
    * @param unitList
    *           the units affected
    * @throws NmmOperationException
    *           if the nmm is disabled or the call fails
    */
   public void dialbackNumberChanged(Map dialbackMap, List unitList) throws NmmOperationException
   {
      Trace.logInfo(TRACE_CONTEXT, "entering dialbackNumberChanged()");
      checkNmmDisabled();
      try
      {
         DialupManagementInterface addOnDialupManagement = NmmInterfaceHelper.getDialupManagementInterface(m_nmm);
         if (addOnDialupManagement != null)
         {
            // One controller map per unit, in list order, with each unit serving as both
            // controller and target. An empty list still sends an empty list to the module.
            List unitsMap = new ArrayList();
            for (int i = 0; i < unitList.size(); i++)
            {
               Unit unit = (Unit) unitList.get(i);
               Map unitMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, unit);
               unitsMap.add(unitMap);
            }
            Trace.logInfo(TRACE_CONTEXT, "calling dialbackNumberChanged(): dialbackMap = " + dialbackMap
                  + " unit list = " + unitsMap);
            addOnDialupManagement.dialbackNumberChanged(dialbackMap, unitsMap);
         }
      }
      catch (Throwable te)
      {
         Trace.logError(TRACE_CONTEXT, "got exception:" + te);
         String szMsg = "dialbackNumberChanged failed";
         throw new NmmOperationException(szMsg);
      }
   }

   /**
    * Accessor method to determine whether the network is up or not.
    */
   public boolean isNetworkUp(Unit unit) throws NmmOperationException
   {
      // Stays false when the module exposes no dialup interface, so "not available" and "network
      // down" look the same to the caller.
      boolean isNetworkUp = false;
      Trace.logInfo(TRACE_CONTEXT, "entering isNetworkUp()");
      checkNmmDisabled();
      try
      {
         DialupManagementInterface addOnDialupManagement = NmmInterfaceHelper.getDialupManagementInterface(m_nmm);
         if (addOnDialupManagement != null)
         {
            Map unitMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, unit);
            Trace.logInfo(TRACE_CONTEXT, "calling isNetworkUp(): unit = " + unitMap);
            isNetworkUp = addOnDialupManagement.isNetworkUp(unitMap);
         }
      }
      catch (Throwable te)
      {
         Trace.logError(TRACE_CONTEXT, "got exception:" + te);
         String szMsg = "isNetworkUp failed";
         throw new NmmOperationException(szMsg);
      }
      return isNetworkUp;
   }

   /**
    * private method to check whether nmm is disabled
    */
   private void checkNmmDisabled() throws NmmOperationException
   {
      if (m_nmm.isNmmDisabled())
      {
         String szMsg = "The nmm in AddOnDialupSupport is disabled";
         Trace.logError(TRACE_CONTEXT, szMsg);
         // The numeric code, not the message, is what reaches the caller.
         throw new NmmOperationException(NmmErrorCode.NMM_NOT_ACTIVE);
      }
   }
}
