/*
 * Declares the four remote macro operations a caller can invoke: add, modify, delete and query.
 * Each takes one request object and returns one response object, and transport failures surface as
 * RemoteException.
 */
package com.valtarex.dsview.server.webservices.macros;

public interface MacrosPortTypes extends java.rmi.Remote {
    public com.valtarex.dsview.server.webservices.macros.schema.AddMacrosResponseType addMacros(com.valtarex.dsview.server.webservices.macros.schema.AddMacros parameters) throws java.rmi.RemoteException;
    public com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosResponseType modifyMacros(com.valtarex.dsview.server.webservices.macros.schema.ModifyMacros parameters) throws java.rmi.RemoteException;
    /**
     * Deletion reports its outcome with the same response type as modification.
     */
    public com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosResponseType deleteMacro(com.valtarex.dsview.server.webservices.macros.schema.DeleteMacro parameters) throws java.rmi.RemoteException;
    public com.valtarex.dsview.server.webservices.macros.schema.QueryMacroResponseType queryMacro(com.valtarex.dsview.server.webservices.macros.schema.QueryMacro parameters) throws java.rmi.RemoteException;
}
