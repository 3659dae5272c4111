package com.valtarex.dsview.server.util.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A nested property ("item.name") read from beans of one class whose item is of a different
 * class from bean to bean, as the list pages' columns read them.
 */
public class CachingBeanWrapperTest
{
    public static class Row
    {
        private final Object m_item;

        public Row(Object item)
        {
            m_item = item;
        }

        public Object getItem()
        {
            return m_item;
        }
    }

    public static class Unit
    {
        public String getName()
        {
            return "rack 1";
        }
    }

    public static class Group
    {
        public String getName()
        {
            return "lab";
        }
    }

    private static Object itemName(Object item)
    {
        return new CachingBeanWrapper(new Row(item), null).get("item.name");
    }

    @Test
    public void nestedPropertyIsReadFromEachItemsOwnClass()
    {
        // an item without a name reads as null, but does not hide the names of later rows
        assertNull(itemName(Integer.valueOf(7)));
        assertEquals("rack 1", itemName(new Unit()));
        assertEquals("lab", itemName(new Group()));
    }
}
