package com.valtarex.dsview.server.taglib.control;

import static org.junit.Assert.assertFalse;

import java.io.StringReader;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class NavNodeTreeTest
{
    /** A node with a flex test still needs the target it requires; the flex setting alone opens no page. */
    @Test
    public void flexNodeWithoutItsTargetIsNotAccessible() throws Exception
    {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
            "<node name=\"n\" url=\"/dsview/protected/n.do\" targetRequired=\"true\" test=\"flexEnabled\"/>"))).getDocumentElement();
        assertFalse(new NavNodeTree(e).isAccessible(null, Collections.EMPTY_LIST));
    }
}
