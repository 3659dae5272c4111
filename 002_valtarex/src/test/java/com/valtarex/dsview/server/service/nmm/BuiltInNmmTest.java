/*
 * Runs three checks on the NMM code. The first loads every MIB under WEB-INF/mibs into the MibNode
 * tree, builds an Nmm from each built-in unit-type file, checks its dsview id and unique id, and
 * collects every oid-style attribute value whose node the tree lacks. The second checks that
 * BuiltInNmmParser refuses a feature whose class does not fit the feature's name. The third checks
 * that an add-on declaring a management interface, but holding only a proxy AddOn feature, fails
 * both status and start with MISSING_INTERFACE.
 */
package com.valtarex.dsview.server.service.nmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.server.nmms.nmmcontrol.AddOnNmmControlSupport;
import com.valtarex.dsview.server.nmms.nmmstatus.AddOnNmmStatusSupport;
import com.valtarex.dsview.server.util.BulkMibLoader;
import com.valtarex.dsview.server.util.nmm.metadata.SupportedInterface;
import com.valtarex.protocols.snmp.MibNode;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The built-in unit types of WEB-INF/etc/units/nmms become NMMs through NmmFactory, as
 * NmmService.startBuiltInNmms makes them, with every feature initialized; the MIB objects they name
 * are those BulkMibLoader loads from WEB-INF/mibs.
 */
public class BuiltInNmmTest
{
    /**
     * A relative path, so the test needs the module's root as its working folder.
     */
    private static final File WEB_INF = new File("src/main/webapp/WEB-INF");

    @Test
    public void everyBuiltInUnitTypeLoadsWithTheMibObjectsItNames() throws Exception
    {
        // run() is called directly on this thread, so the MIB tree is filled before the lookups
        // below.
        new BulkMibLoader(new File(WEB_INF, "mibs").getPath()).run();
        File[] aFiles = new File(WEB_INF, "etc/units/nmms").listFiles();
        // listFiles returns null for a missing folder, so a wrong working folder fails here with a
        // NullPointerException rather than passing with no files.
        assertTrue(aFiles.length > 0);
        List<String> listUnknown = new ArrayList<String>();
        for (File file : aFiles)
        {
            Nmm nmm = NmmFactory.createNmm(file);
            String szType = nmm.getId("dsview");
            assertNotNull(file.getName(), szType);
            // The unique id must equal the one NmmHelper derives from the dsview id and the
            // built-in domain name; the file name labels a failure.
            assertEquals(file.getName(), NmmHelper.getUniqueNmmId(szType, BuiltInNmmParser.BUILTIN_NMM_DOMAIN_NAME),
                    nmm.getId("uniqueId"));
            // The file is parsed again as plain XML, and "*" yields every element in document
            // order, so no oid attribute at any depth is skipped.
            NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("*");
            for (int nIdx = 0; nIdx < nl.getLength(); nIdx++)
            {
                NamedNodeMap attrs = nl.item(nIdx).getAttributes();
                for (int nAttr = 0; nAttr < attrs.getLength(); nAttr++)
                {
                    String szName = attrs.item(nAttr).getNodeName();
                    if (!szName.equals("oid") && !szName.endsWith("Oid")) continue;
                    // The pattern cuts the value from its first "[" to the end, so "x[3]" is
                    // looked up as "x".
                    String szMib = attrs.item(nAttr).getNodeValue().replaceAll("\\[.*$", "");
                    // Unknown names are collected rather than asserted at once, so one run reports
                    // every file and name that is missing.
                    if (MibNode.getRoot().findDescendent(szMib) == null) listUnknown.add(file.getName() + ": " + szMib);
                }
            }
        }
        // Comparing with an empty list prints each unknown entry in the failure message.
        assertEquals(new ArrayList<String>(), listUnknown);
        Nmm cps = NmmFactory.createNmm(new File(WEB_INF, "etc/units/nmms/cps.xml"));
        assertTrue(cps.getIds("dsview").contains("2"));
        assertTrue(cps.getFeatureInterface("Data") instanceof DataFeatureInterface);
        assertTrue(cps.isFeatureSupported("Enrollment") && cps.isFeatureSupported("SessionLaunch"));
    }

    @Test
    public void aFeatureOfAnUnknownKindFailsItsUnitType() throws Exception
    {
        Element nmm = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("nmm");
        Element features = (Element)nmm.appendChild(nmm.getOwnerDocument().createElement("features"));
        Element feature = (Element)features.appendChild(nmm.getOwnerDocument().createElement("feature"));
        feature.setAttribute("name", "Status");
        feature.setAttribute("class", "com.valtarex.dsview.server.nmms.status.unitsync.BasicUnitSyncSupport");
        try
        {
            // Construction must throw ExceptionConstructorFailed. The AssertionError thrown when
            // it does not is of another type, so it is not caught below.
            new BuiltInNmmParser(nmm);
            throw new AssertionError("a UnitSync class taken as the Status feature");
        }
        catch (com.valtarex.lib.exceptions.ExceptionConstructorFailed ecf)
        {
            // refused: the class does not implement StatusFeatureInterface
        }
    }

    @Test
    public void anAddOnWithoutAManagementInterfaceFailsItsStatusRequestAsDeclared() throws Exception
    {
        NmmAddOn nmm = new NmmAddOn();
        // The supported interfaces are parsed from a literal that declares only
        // NmmManagementInterface.
        nmm.addXmlDataObject(NmmAddOn.XML_DATA_TYPE_SUPPORTED_INTERFACES, new SupportedInterface(DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new InputSource(new StringReader("<supportedInterfaces><interface name=\"NmmManagementInterface\"/>"
                        + "</supportedInterfaces>"))).getDocumentElement()));
        // The proxy stands in for AddOnFeatureInterface, and every call on it returns null.
        nmm.addFeatureInterface("AddOn", (FeatureInterface)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {AddOnFeatureInterface.class}, (proxy, method, args) -> null));
        try
        {
            AddOnNmmStatusSupport.createFeature(nmm).getOperationalStatus();
            throw new AssertionError("a status without a management interface");
        }
        catch (NmmOperationException noe)
        {
            assertEquals(NmmErrorCode.MISSING_INTERFACE, noe.getErrorCode());
        }
        try
        {
            // Control support is built from the same add-on and must fail with the same code as
            // the status request.
            AddOnNmmControlSupport.createFeature(nmm).start();
            throw new AssertionError("a start without a management interface");
        }
        catch (NmmOperationException noe)
        {
            assertEquals(NmmErrorCode.MISSING_INTERFACE, noe.getErrorCode());
        }
    }
}
