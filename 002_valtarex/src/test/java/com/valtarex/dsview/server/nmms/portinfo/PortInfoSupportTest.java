/*
 * Parses a port info interface with two serial port elements and one power element, then calls
 * init with a null first argument. It checks that init joins the texts of ports with the same
 * supports value with commas, giving "1,2,3" for serial and "4" for power.
 */
package com.valtarex.dsview.server.nmms.portinfo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The target side ports that init reads from the NMM file's port info interface.
 */
public class PortInfoSupportTest
{
    @Test
    public void theTargetSidePortsAreTheTextOfEachPortElement() throws Exception
    {
        String szXml = "<interface><targetside><ports><port supports=\"serial\">1,2</port>"
            + "<port supports=\"serial\">3</port><port supports=\"power\">4</port></ports></targetside></interface>";
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(szXml.getBytes("UTF-8"))).getDocumentElement();
        PortInfoSupport pis = new PortInfoSupport();
        pis.init(null, element);
        assertEquals("1,2,3", pis.getTargetSidePorts().get("serial"));
        assertEquals("4", pis.getTargetSidePorts().get("power"));
    }
}
