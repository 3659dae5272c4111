/*
 * Writes a results file of two request lines, points TestPowerService's static results file name
 * at it, and asks for the status of request 12. The static name is shared by everything that uses
 * the class. Its value is therefore copied when the test instance is built and put back after each
 * test.
 */
package com.valtarex.dsview.server.xmlhttp.units.units.operations;

import static org.junit.Assert.assertEquals;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The status request answers from the tester's results file, one line per power request.
 */
public class TestPowerServiceTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This initializer runs before the test body, so it captures the name in force before the test
     * changes it.
     */
    private final String m_szResultsFileName = TestPowerService.m_resultsFileName;

    @After
    public void restoreResultsFile()
    {
        TestPowerService.m_resultsFileName = m_szResultsFileName;
    }

    @Test
    public void statusRequestReturnsOnlyTheRequestsAskedFor() throws Exception
    {
        File results = folder.newFile("results.txt");
        // Fields are separated by "::". The third field carries the ids 1 and 12, which the status
        // request selects from.
        Files.write(results.toPath(), Arrays.asList(
                "1000::2::1::avctPowerOn::avctPowerOn::7::PerformOperationThread #0::REQUEST",
                "1001::2::12::avctPowerOn::avctPowerOn::8::PerformOperationThread #0::REQUEST"),
                StandardCharsets.UTF_8);
        TestPowerService.m_resultsFileName = results.getPath();

        Element params = XmlHelper.createDocument("params").getDocumentElement();
        XmlHelper.createChildValue(params, TestPowerService.KEY_REQUEST_TYPE, TestPowerService.GET_REQUEST_STATUS_TYPE);
        XmlHelper.createChildValue(params, TestPowerService.RQT_STATUS_IDS, "12");

        Element reply = TestPowerService.request(params);

        List found = XmlHelper.getChildElements(
                XmlHelper.getChildElement(reply, TestPowerService.RESULTS), TestPowerService.RESULT);
        // Only one result is expected, so a match that took "1" as part of "12" would fail here.
        assertEquals(1, found.size());
        assertEquals("12", XmlHelper.getChildValue((Element) found.get(0), TestPowerService.RQT_ID));
    }
}
