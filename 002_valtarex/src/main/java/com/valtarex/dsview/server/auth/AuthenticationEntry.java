package com.valtarex.dsview.server.auth;

import java.text.Collator;

/**
 * this class contains the name and description for one authentication entry from authentication
 * server.
 */
public class AuthenticationEntry
{
    /**
     * constructor
     *
     * @param szName specifies the name to be set
     * @param szFullName specifies the full name to be set
     */
    AuthenticationEntry(String szName, String szFullName)
    {
        m_szName = szName;
        m_szFullName = szFullName;
    }

    /**
     * constructor
     *
     * @param szName specifies the name to be set
     */
    AuthenticationEntry(String szName)
    {
        this(szName, null);
    }

    /**
     * get the name
     *
     * @return name
     */
    public String getName()
    {
        return m_szName;
    }

    /**
     * get the full name
     *
     * @return full name
     */
    public String getFullName()
    {
        return m_szFullName;
    }

    /**
     * get the display name
     *
     * @return display name
     */
    public String getDisplayName()
    {
        // if no description, just return name
        if (m_szFullName == null)
            return m_szName;

        // return name and description with the format "name (description)"
        return m_szName + " (" + m_szFullName + ")";
    }

    /**
     * for debug and applet gui purpose
     *
     * @return display name
     */
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * check if two entries are same. entries are same if they have same name
     *
     * @param oCompare specifies the entry to be compared
     * @return true if they are same
     */
    public boolean equals(Object oCompare)
    {
        return m_szName.equals(((AuthenticationEntry)oCompare).m_szName);
    }

    /**
     * get hash code since we override equals method
     *
     * @return hash code
     */
    public int hashCode()
    {
        return m_szName.hashCode();
    }

    /**
     * this class compares the names of two authentication entries
     */
    public static class Comparator
        implements java.util.Comparator
    {
        /**
         * constructor
         *
         * @param collator specifies the Collator to be used
         */
        public Comparator(Collator collator)
        {
            m_collator = collator;
        }

        /**
         * compare two authentication entries
         *
         * @param oEntry1 specifies the 1st entry
         * @param oEntry2 specifies the 2nd entry
         * @return negative if name of entry1 is less than entry2, 0 for equal and positive for greater
         */
        public int compare(Object oEntry1, Object oEntry2)
        {
            AuthenticationEntry ae1 = (AuthenticationEntry)oEntry1;
            AuthenticationEntry ae2 = (AuthenticationEntry)oEntry2;
            return m_collator.compare(ae1.m_szName, ae2.m_szName);
        }

        private Collator m_collator;
    }

    private String m_szName; // name of the authentication entry
    private String m_szFullName; // description of the entry
}
