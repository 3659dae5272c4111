/*
 * Builds a deck with one default card in memory and hands it to a DeckExecutorImpl, together with
 * a stub add-on and a controller whose executeOnMain always throws. The test checks that execute()
 * lets that IllegalStateException reach the caller, and that the controller's populateCard has not
 * run afterwards.
 */
package com.valtarex.dsview.server.nmms.presentation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.valtarex.dsview.external.nmmapi.controller.DeckController;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.metadata.DeckMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.FormsMetaData;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A deck card executed through its controller's named handler.
 */
public class DeckExecutorImplTest
{
    /**
     * Controller stub: executeOnMain fails every time, and m_bPopulated records whether
     * populateCard ran, for the check at the end of the test.
     */
    public static class FailingController extends DeckController
    {
        boolean m_bPopulated = false;

        public void executeOnMain()
        {
            throw new IllegalStateException("handler failed");
        }

        public void populateCard()
        {
            m_bPopulated = true;
        }
    }

    /**
     * The ten-second timeout turns a hang inside execute into a test failure.
     */
    @Test(timeout = 10000)
    public void namedHandlerFailureReachesCaller() throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element deck = doc.createElement("deck");
        deck.setAttribute("deckId", "deck");
        Element card = doc.createElement("card");
        card.setAttribute("cardId", "main");
        card.setAttribute("formId", "form");
        card.setAttribute("default", "yes");
        deck.appendChild(card);
        final FormsMetaData forms = new FormsMetaData(doc.createElement("forms"), "nmm");
        // The stub add-on returns the same empty forms metadata whatever type is asked for, and
        // the test's own class loader.
        NmmAddOn nmm = new NmmAddOn()
        {
            public Object getXmlDataObject(String szType)
            {
                return forms;
            }

            public ClassLoader getClassLoader()
            {
                return DeckExecutorImplTest.class.getClassLoader();
            }
        };
        FailingController controller = new FailingController();
        DeckExecutorImpl executor = new DeckExecutorImpl(null, null, null, nmm,
                new DeckMetaData(deck, "nmm"), controller, null, null, null, false);
        try
        {
            executor.execute();
            // This line is reached only if execute returns normally. fail raises an
            // AssertionError, which the IllegalStateException catch below does not take.
            fail("the handler's failure was swallowed");
        }
        catch (IllegalStateException expected)
        {
        }
        // The flag must still be false, so populateCard was not called after the handler threw.
        assertFalse(controller.m_bPopulated);
    }
}
