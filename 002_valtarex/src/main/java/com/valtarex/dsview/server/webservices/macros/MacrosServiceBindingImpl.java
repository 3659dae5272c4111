/*
 * Each of the four operations follows the same shape: one static helper call per request, with the
 * reply handed back unchanged. The instance keeps no state, so the operations can be called
 * independently and in any order.
 */
package com.valtarex.dsview.server.webservices.macros;

import com.valtarex.dsview.server.webservices.RemoteMacrosServiceHelper;
import com.valtarex.dsview.server.webservices.macros.schema.AddMacros;
import com.valtarex.dsview.server.webservices.macros.schema.AddMacrosResponseType;
import com.valtarex.dsview.server.webservices.macros.schema.DeleteMacro;
import com.valtarex.dsview.server.webservices.macros.schema.ModifyMacros;
import com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosResponseType;
import com.valtarex.dsview.server.webservices.macros.schema.QueryMacro;
import com.valtarex.dsview.server.webservices.macros.schema.QueryMacroResponseType;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Implementation of the MacrosServiceApi web service
 * that handles macros. 
 * 
 * The work is delegated to RemoteMacrosServiceHelper; on an
 * I/O or parse error the failure is logged and null is returned.
 * 
 * @see RemoteMacrosServiceHelper
 */
public class MacrosServiceBindingImpl implements MacrosPortTypes{

    @Override
    public ModifyMacrosResponseType modifyMacros(ModifyMacros parameters) throws RemoteException {
        // Starts as null so that a caught failure leaves null as the reply. A RemoteException from
        // the helper is itself an IOException and is caught too, so callers can detect failure
        // only by that null.
        ModifyMacrosResponseType modifyMacrosResponseType = null;
        try {
            modifyMacrosResponseType = RemoteMacrosServiceHelper.modifyMacrosconnect(parameters);
        } catch (IOException ex) {
            // Logging with a null message records only the exception and its stack trace at SEVERE
            // level.
            Logger.getLogger(MacrosServiceBindingImpl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(MacrosServiceBindingImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return modifyMacrosResponseType;
         
    }

    @Override
    public ModifyMacrosResponseType deleteMacro(DeleteMacro parameters) throws RemoteException {
        ModifyMacrosResponseType modifyMacrosResponseType = null;
        try {
            // Deletion shares the modify response type, so the helper's reply is returned in that
            // form.
            modifyMacrosResponseType = RemoteMacrosServiceHelper.deleteMacro(parameters);
        } catch (IOException ex) {
            Logger.getLogger(MacrosServiceBindingImpl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(MacrosServiceBindingImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return modifyMacrosResponseType;
         
    }

    @Override
    public QueryMacroResponseType queryMacro(QueryMacro parameters) throws RemoteException {
        QueryMacroResponseType queryMacroResponse = null;
        try {
            // Unchecked exceptions from the helper are not caught and propagate to the caller.
            queryMacroResponse = RemoteMacrosServiceHelper.queryMacro(parameters);
        } catch (IOException ex) {
            Logger.getLogger(MacrosServiceBindingImpl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(MacrosServiceBindingImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return queryMacroResponse;
         
    }

    @Override
    public AddMacrosResponseType addMacros(AddMacros parameters) throws RemoteException {
        AddMacrosResponseType addMacrosResponse = null;
        try {
            // The helper's method names differ from the operation names here, so renaming either
            // side means updating this call.
            addMacrosResponse = RemoteMacrosServiceHelper.addMacrosconnect(parameters);
        } catch (IOException ex) {
            Logger.getLogger(MacrosServiceBindingImpl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(MacrosServiceBindingImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return addMacrosResponse;
    }  
}
