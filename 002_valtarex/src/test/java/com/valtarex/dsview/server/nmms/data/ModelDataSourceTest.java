/*
 * Configures ModelDataSource with one field, unitDescription, mapped to the unit property
 * description. It writes that field on a Unit whose save is overridden to record the transaction
 * it receives. The static ModelDataSource.transaction is swapped for a proxy during the call and
 * restored in finally, so other tests see the previous value. The test expects the description to
 * be set and exactly one save with the proxy transaction.
 */
package com.valtarex.dsview.server.nmms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A field of the unit model written through the Data feature's model source.
 */
public class ModelDataSourceTest
{
    @Test
    public void aWrittenFieldIsSavedWithTheUnitInTheSameTransaction() throws Exception
    {
        Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
                new StringReader("<source><field name=\"unitDescription\" property=\"description\"/></source>")))
                .getDocumentElement();
        ModelDataSource source = new ModelDataSource();
        source.init(config);
        TransactionManager tzm = (TransactionManager)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{TransactionManager.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        final List saved = new ArrayList();
        Unit unit = new Unit()
        {
            // Records the transaction instead of saving, so no database is needed and the call
            // count can be checked.
            public void save(TransactionManager t)
            {
                saved.add(t);
            }
        };
        TransactionManager previous = ModelDataSource.transaction;
        ModelDataSource.transaction = tzm;
        try
        {
            source.set(unit, Collections.singletonMap(new FieldName("unitDescription"), "rack 4"));
        }
        finally
        {
            ModelDataSource.transaction = previous;
        }
        assertEquals("rack 4", unit.getDescription());
        assertEquals(1, saved.size());
        assertSame(tzm, saved.get(0));
    }
}
