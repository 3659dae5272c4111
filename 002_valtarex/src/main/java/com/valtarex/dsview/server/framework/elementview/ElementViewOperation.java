package com.valtarex.dsview.server.framework.elementview;

/**
 * An operation that can be applied to selected elements of a view.
 */
public interface ElementViewOperation
{
    boolean isAvailable();    // Is the operation available based upon system state?

    boolean isApplicable( Object target );    // Is the operation applicable to this element?

    /**
     * Selection count limits and exclusivity, passed to the client-side registerOperation call.
     */
    int getMinAllowed();
    int getMaxAllowed();
    boolean isExclusive();

	Object apply(ElementViewNode evn, String[] items, ElementViewOperationCallback opCallback );
	
	// Add data to the operation
	public void addData(String datakey, Object data);
}
