/*
 * Loads a unit's authentication-server settings and writes them back. init finds the unit from the
 * form's oid, checks the unit rights, stores the unit as the request attribute "unit" and binds
 * the form's amp to the "authenticationServers" definition. completeAction reads that attribute
 * back, so it relies on init having run earlier in the same request. It turns unset addresses into
 * blanks, saves when allowed, and reloads the amp so the page shows what the device now holds.
 * fixEmptyValues undoes the blanking for a second save attempt.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.authservers;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AuthServersAction extends AbstractDSViewAction
    {
        /**
         * Unit-level rules checked in init and completeAction. Read is needed to open the page at
         * all; write is needed to save.
         */
        private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
        private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

        public AuthServersAction(){}

        /**
         * Both page-level rules return the same domain view right, apart from the unit checks
         * below.
         */
        public RightsRule getReadRightsRule()
            {
                return new RightsRule("DOMAIN_UNIT_VIEW");
            }

        public RightsRule getWriteRightsRule()
            {
                return new RightsRule("DOMAIN_UNIT_VIEW");
            }

        //Loads the Amp definitions for the authentication servers page
        //The amp will be loaded on the page.  WARNING: no values for the amp will be loaded
        //if they need to be here, then we need to create a unit command that will load a new Amp
        public void init(ActionMapping mapping,ActionForm form, ActionErrors errors,HttpServletRequest request, boolean bInitializeForm)
            {
                Trace.logInfo("AuthServersAction:init","entering");

                try
                    {
                        //get the unit id
                        Unit unit = Unit.find(((Long)((DynaActionForm)form).get("oid")).longValue());
                        // Unit.find gives null for an unknown oid, which is reported as a missing
                        // unit and stops init.
                        if(unit == null)
                            {
                                Trace.logError("AuthServersAction:init","unit is null");
                                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                                this.markInError(request);
                                return;
                            } 
                        // Lacking read stops init before anything is stored on the request.
                        if (!TARGET_READ_RIGHT.test(unit))
                            {
                                Trace.logError("AuthServersAction:init","unauthorized user");
                                this.markUnauthorized(request);
                                return;
                            }
                        // Lacking write only flags the page read-only; init still goes on to load
                        // the definition.
                        if (!TARGET_WRITE_RIGHT.test(unit))
                            {
                                Trace.logError("AuthServersAction:init","no write rights, setting to read only");
                                request.setAttribute("readonly", Boolean.TRUE);
                            }
                        // completeAction takes the unit from this attribute, not from the form.
                        request.setAttribute("unit", unit);

                        //get the amp for this page
                        Amp amp = (Amp)((DynaActionForm)form).get("amp");

                        //set the definition for the page
                        amp.setDefinition(unit, "authenticationServers");
                     }
                catch (SQLException sqle)
                    {
                        // SQLException is the only checked failure handled here, and it ends init
                        // with a database error.
                        Trace.logError("AuthServersAction:init","got sqlexception = " + sqle);
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                        this.markInError(request);
                        return;
                    }
            } 

        //method called to start the action; shows the input page
        public ActionForward startAction(ActionMapping mapping,ActionForm form, ActionErrors errors,HttpServletRequest request)
            {
                return mapping.getInputForward();
            }

        //method called to complete the action
        public void completeAction(ActionMapping mapping,ActionForm form, ActionErrors errors,HttpServletRequest request)
            {
                Trace.logInfo("AuthServersAction:completeAction","entering");

                //Get the unit
                Unit unit = (Unit) request.getAttribute("unit");
                Trace.logInfo("AuthServersAction:completeAction","getting auth servers for unit = " + unit.getName());

                //get the amp for the page
                Amp amp = (Amp)((DynaActionForm)form).get("amp");
                // The amp map and its "authServers" bean map are built from the definition bound
                // in init.
                AmpMap ampMap = amp.getAmpMap();

                //get the data for the amp
                Map map = ampMap.getBeanMap("authServers");

                //fix the blanks and 0.0.0.0's
                for(int i=0;i<(map.size());i++)
                    {
                        // Entries are keyed by 1-based position as strings, so the loop expects
                        // keys "1" to size. With three servers it reads "1", "2" and "3".
                        AmpMap addrMap = (AmpMap)map.get(new Integer(i+1).toString());
                        AmpValue av = addrMap.getAmpValue("ipAddress");
                        String address = av.getValue().toString();
                        if(address.equals("0.0.0.0") || address.equals(""))
                            {
                                av.setValue("");
                            }
                    }

                //save the amp, if we don't got any errors and we got write on the unit;
                //if the save fails, fill empty values and retry
                try{
                    if (errors.size()==0 && TARGET_WRITE_RIGHT.test(unit) && !amp.save())
                        {
                            //save the block
                            fixEmptyValues(amp.values());
                            if (!amp.save())
                                {
                                    Trace.logError("AuthServersAction:completeAction","amp not saved");
                                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                                }
                        }
                    // The reload runs in every case, including read-only users and failed saves,
                    // so the page reflects the values now held.
                    if(!amp.load(false))
                        {
                            Trace.logError("AuthServersAction:completeAction","amp not loaded");
                            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
                        }
                }catch (IOException ioe){
                    // An IOException from either save or load reports the same general amp error.
                    Trace.logError("AuthServersAction:completeAction","got IOException" + ioe);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
                }
            }

        //replaces empty authentication server values with 0.0.0.0, recursing into nested maps
        private void fixEmptyValues(Collection setOfValues)
            {
                // Walks a tree of amp values in which nested maps hold more values, so every level
                // is visited.
                for(Iterator iter = setOfValues.iterator(); iter.hasNext();)
                    {
                        Object obj = iter.next();
                        if(obj instanceof AmpValue)
                            {
                                AmpValue av = (AmpValue)obj;
                                // Values that are unassigned or read-only are left as they are.
                                if(av.isAssigned() && av.getInfo().isWriteable())
                                    {
                                        String dName = av.getDataName();
                                        // Only values whose data name contains
                                        // "AuthenticationServers" are touched, and a null name is
                                        // skipped.
                                        if (null != dName && dName.indexOf("AuthenticationServers") > -1)
                                            {
                                               String avVal = (String)av.getValue();
                                                avVal=("".equals(avVal))?"0.0.0.0":avVal;
                                                av.setValue(avVal);
                                            }
                                    }
                            }
                        else if(obj instanceof Map)
                            {
                                fixEmptyValues(((Map)obj).values());
                            }
                        else
                            {
                                // Anything other than a value or a map is logged and skipped; it
                                // does not stop the walk.
                                Trace.logError("AuthServerAction:fixEmptyValues","Invalid Object in Map? " + obj);
                            }
                    }
            }
    }
