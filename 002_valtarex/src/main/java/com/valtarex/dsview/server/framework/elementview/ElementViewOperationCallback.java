/*
 * Callback receiving an operation's progress and errors, and resolving elements by name.
 */
package com.valtarex.dsview.server.framework.elementview;

public interface ElementViewOperationCallback
{
    void setProgress( int nPercentComplete, String szMessage );
    void addError( Object oInfo );
    Object getElement(String szElement);
}
