/*
 * Declares two operations in an interface element and initializes a BasicUnitSyncSupport subclass
 * with it. It then calls performOperation by name for each operation. The subclass's
 * oldMibOperation and unreachableOperation both throw, and the test checks that each exception
 * reaches the caller: the first with its UNSUPPORTED_MIB_VERSION code, the second still typed as
 * NmmCommunicationException.
 */
package com.valtarex.dsview.server.nmms.status.unitsync;

import static org.junit.Assert.assertEquals;

import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * performOperation runs the operation an RDF names and hands on what it throws.
 */
public class BasicUnitSyncSupportTest
{
    /** An appliance whose operations fail as a too old MIB or a lost connection makes them fail. */
    public static class FailingUnitSyncSupport extends BasicUnitSyncSupport
    {
        public Object oldMibOperation(Object oData) throws NmmOperationException
        {
            NmmOperationException noe = new NmmOperationException();
            noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION);
            throw noe;
        }

        public Object unreachableOperation(Object oData) throws NmmOperationException
        {
            throw new NmmCommunicationException();
        }
    }

    @Test
    public void anOperationsOwnFailureReachesTheCallerWithItsCodeAndType() throws Exception
    {
        Element elem = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("interface");
        for (String szName : new String[] {"OldMib", "Unreachable"})
        {
            ((Element)elem.appendChild(elem.getOwnerDocument().createElement("operation"))).setAttribute("name", szName);
        }
        BasicUnitSyncSupport usfi = new FailingUnitSyncSupport();
        // init reads the element built above, so it must run before either performOperation call.
        usfi.init(null, elem);
        try
        {
            usfi.performOperation("OldMib", null);
            // AssertionError is not an NmmOperationException, so the catch below does not swallow
            // it when the call returns normally.
            throw new AssertionError("OldMib passed");
        }
        catch (NmmOperationException noe)
        {
            // The code set in oldMibOperation must arrive unchanged, so a rewrapped or recoded
            // exception fails here.
            assertEquals(NmmErrorCode.UNSUPPORTED_MIB_VERSION, noe.getErrorCode());
        }
        try
        {
            usfi.performOperation("Unreachable", null);
            throw new AssertionError("Unreachable passed");
        }
        catch (NmmCommunicationException nce)
        {
            // the communication error keeps its type
        }
    }
}
