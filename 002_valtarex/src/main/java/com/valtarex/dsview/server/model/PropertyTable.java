package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.util.TypeConversionHelper;
import com.valtarex.dsview.server.util.security.DSViewX509TrustManager;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Property table bean class
 */
@Entity
@DiscriminatorValue("PropertyTable")
public class PropertyTable extends AbstractPropertyTable
{

    public static String AND_CLAUSE = " AND ";

    private static final String TRACE_CONTEXT = "PropertyTable";

    public PropertyTable()
    {
        super();
    }

    /**
     * @param lOwnerId
     * @param szName
     */
    public PropertyTable(final long lOwnerId, final String szName)
    {
        super();
        setOwnerId(lOwnerId);
        setName(szName);
    }

    public PropertyTable(final long lOwnerId, final long lTargetId, final String szName)
    {
        super();
        setOwnerId(lOwnerId);
        setTargetId(lTargetId);
        setName(szName);
    }

    /**
     * Same as the TransactionManager version, run on the shared tranz; note the different order of
     * the lOwnerId and szSearchString parameters.
     */
    public static List searchValue(long lOwnerId, String szSearchString, long lTargetId,
            String szName, String szGroup, String szReturnType) throws SQLException
    {
        try
        {
            // A Throwable caught here can be rethrown from a method declaring only SQLException,
            // because Java 7's precise rethrow treats it as the try block's checked exceptions
            // plus unchecked ones.
            return searchValue(tranz, szSearchString, lOwnerId, lTargetId, szName, szGroup,
                    szReturnType);
        }
        catch (Throwable e)
        {
            throw (e);
        }
    }

    /**
     * This method will search the Property Table by the searchString and by the combinations of parameters
     * to find back database records.
     * @param tzm
     * @param szSearchString
     * @param szName
     * @param lOwnerId
     * @param lTargetId
     * @return
     * @throws SQLException
     */
    public static List searchValue(TransactionManager tzm, String szSearchString, long lOwnerId,
            long lTargetId, String szName, String szGroup, String szReturnType)
            throws SQLException
    {
        String szWhere = null;
        Map paramMap = getParamMap(lOwnerId, lTargetId, szName, szGroup);
        StringBuffer sb = new StringBuffer();
        // Each value's place in aObj follows the clause order from the same iteration, so the ?
        // placeholders and the values stay paired even though HashMap order is not fixed.
        Object[] aObj = new Object[paramMap.size()];

        int count = 0;
        // make the sql string based on the parameter
        for (Iterator iter = paramMap.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry me = (Map.Entry) iter.next();

            if (sb.length() > 0)
            {
                sb.append(AND_CLAUSE);
            }
            sb.append(me.getKey());
            aObj[count++] = me.getValue();
        }

        // If no criterion is set, szWhere is empty and every row is searched.
        szWhere = sb.toString();
        SearchFilter myFilter = null;
        // With a non-empty search string, szReturnType must not be null, because SearchFilter
        // calls equals on it.
        if (szSearchString != null && szSearchString.length() > 0)
        {
            myFilter = new SearchFilter(szSearchString, szReturnType);
        }
        return findAll(tzm, szWhere, aObj, myFilter);
    }

    /**
     * -1 ids and null or empty strings are left out; each key is a where fragment whose value
     * binds to its ?.
     */
    public static Map getParamMap(long lOwnerId, long lTargetId, String szName, String szGroup)
    {
        Map paramMap = new HashMap();

        if (lOwnerId != -1)
        {
            paramMap.put("m_lOwnerId = ?", new Long(lOwnerId));
        }
        if (lTargetId != -1)
        {
            paramMap.put("m_lTargetId = ?", new Long(lTargetId));
        }
        if (szName != null && szName.length() > 0)
        {
            paramMap.put("m_szName = ?", szName);
        }

        if (szGroup != null && szGroup.length() > 0)
        {
            paramMap.put("m_szGroups = ?", szGroup);
        }

        return paramMap;
    }

    public void save(TransactionManager tzm) throws SQLException
    {
        try
        {
            // A target id of -1 means no separate target, so the row is stored with the owner id
            // as its target.
            if (getTargetId() == -1)
            {
                setTargetId(getOwnerId());
            }
            super.save(tzm);
        }
        catch (SQLException sqle)
        {
            throw sqle;
        }
    }

    public boolean isExist(TransactionManager tzm) throws SQLException
    {
        String szWhere = null;
        Object[] obj = null;
        
        // With target -1 the check matches on owner and name only, so any target with that owner
        // and name counts as existing.
        if (getTargetId() == -1)
        {
            szWhere = "m_lOwnerId = ? AND m_szName = ?";
            obj = new Object[] { new Long(getOwnerId()), getName() };
        }
        else 
        {
            szWhere = "m_lOwnerId = ? AND m_szName = ? AND m_lTargetId = ?";
            obj = new Object[] { new Long(getOwnerId()), getName(), new Long(getTargetId()) };
        }
        // search whether the table contains the element with the ownerID or not
        int count = count(tzm, szWhere, obj);
        if (count > 0)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Fails if owner and name (and target, when set) already exist; the check and the save share
     * one transaction, and any SQLException marks it rollback-only.
     */
    public void add() throws SQLException
    {
        try
        {
            transaction.begin();
            // check whether the data exist in the table
            if (isExist(transaction))
            {
                // No space comes before "exist", so the text reads "...Name fooexist already.".
                throw new SQLException("The record ownerID = " + getOwnerId() + " with Name "
                        + getName() + "exist already.");
            }
            // add the new entry into the table
            save(transaction);

        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, ".add() sql exception caught: " + sqle.getMessage());
            transaction.setRollbackOnly();
            // rethrow the exception
            throw sqle;
        }
        finally
        {
            transaction.end();
        }
    }

    /**
     * This method will modify the value of the data based on the ownerID and data name.
     * @throws SQLException
     */
    public void modifyValue() throws SQLException
    {
        // Needs the record to exist already; save then overwrites it within the same transaction.
        try
        {
            transaction.begin();
            //check whether the data has existed in the table
            if (!isExist(transaction))
            {
                throw new SQLException("The Record with name " + getName()
                        + "doesn't exist in the table.");

            }

            //modify the value based on the name, ownerID and value
            save(transaction);

        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, ".modifyValue() sql exception caught: " + sqle.getMessage());
            transaction.setRollbackOnly();
            // rethrow the exception
            throw sqle;
        }
        finally
        {
            transaction.end();
        }
    }
    
    /**
     * Returns an empty array, never null, when no row matches owner and name; the target id is not
     * used.
     */
    public byte[] getValue(TransactionManager tzm, long lOwnerId, String szName) throws SQLException
    {
        String whereClause = "m_lOwnerId = ? AND m_szName = ?";
        Object[] aObj = new Object[] { new Long(lOwnerId), szName };
        PropertyTable aProperty = find(tzm, whereClause, aObj);
        if (aProperty != null)
            return aProperty.getValue();

        return new byte[0];
    }
    
    /**
     * With a null chain the filter is null, so presumably every "certificate" group row comes back
     * unfiltered.
     */
    public static List searchX509CertificateChain(X509Certificate[] certChain) throws SQLException
    {
        SearchX509CertificateChainFilter myFilter = null;
        if (certChain != null)
        {
            myFilter = new SearchX509CertificateChainFilter(certChain);
        }
        String szWhere = "m_szGroups = ?";
        Object[] obj = new Object[] { "certificate" };
        return findAll(szWhere, obj, myFilter);
    }

    /**
     * Keeps a row (returns 0) when its decoded value contains the search string; otherwise returns
     * 2. Other return types never match.
     */
    private static class SearchFilter implements Filter
    {
        private String m_szSearchString = null;
        private String m_szReturnType = null;

        public SearchFilter(String szSearch, String returnType)
        {
            m_szSearchString = szSearch;
            m_szReturnType = returnType;
        }

        public int filter(PropertyTable bean) throws SQLException
        {
            byte[] byteArray = bean.getValue();
            if (m_szReturnType.equals("avctJavaString"))
            {
                String bs = TypeConversionHelper.asString(byteArray);
                if (bs != null)
                {
                    // Checks the exact case first; isASubString then retries with both sides
                    // lower-cased.
                    int index = bs.indexOf(m_szSearchString);
                    if (index > -1)
                    {
                        return 0;
                    }
                    // The searchString is just a substring of one String in the 
                    // Property Table
                    if (isASubString(bs, m_szSearchString))
                    {
                        return 0;
                    }
                }
            }
            else if (m_szReturnType.equals("avctJavaProperties"))
            {
                // Keys and values are cast to String later, so non-String entries would throw
                // ClassCastException.
                Properties prop = (Properties) TypeConversionHelper.asObject(byteArray,
                        Properties.class);
                if (isPropertiesContainSearchString(prop, m_szSearchString))
                {
                    return 0;
                }
            }
            // 0 means that we want to add this data into 
            // the returned Set, 2 means that we will not
            // add this data into the returned Set.
            return 2;
        }

        /**
         * This method will compare the key string and the value string of the 
         * Property Table with the searchString, it can deal with all the 
         * substring problem. It's case insensitive.
         * It can handle the case like 
         * 
         * key              value
         * orchard          bluehawk
         * meadow           river
         * 
         * If the searchString is "Ha", because "Ha" is a substring of blueHawk,
         * the data can be found in the PropertyTable, if "i" or "I", we can also find
         * the data by both "i" and "I".
         * @param prop
         * @param szSearch
         * @return
         */
        private boolean isPropertiesContainSearchString(Properties prop, String szSearch)
        {
            if (szSearch == null || szSearch.length() == 0)
            {
                return false;
            }

            if (prop == null)
            {
                return false;
            }

            // A key or value shorter than the search cannot contain it, so the case-sensitive
            // indexOf is skipped for those.
            int strSize = szSearch.length();

            // firstly we can find the key and value directly
            if (prop.containsKey(szSearch) || prop.containsValue(szSearch))
            {
                return true;
            }
            else
            // we have to deal with the problem that the key string and 
            // the value string can match the searchString by substring 
            // method.
            {
                for (Iterator propIter = prop.entrySet().iterator(); propIter.hasNext();)
                {
                    Map.Entry me = (Map.Entry) propIter.next();
                    String szKey = (String) me.getKey();
                    String szValue = (String) me.getValue();

                    // if szKey includes substring szSearch
                    if (szKey.length() >= strSize)
                    {
                        int searchIndex = szKey.indexOf(szSearch);
                        if (searchIndex > -1)
                        {
                            return true;
                        }
                    }
                    if (szValue.length() >= strSize)
                    {
                        int searchIndex = szValue.indexOf(szSearch);
                        if (searchIndex > -1)
                        {
                            return true;
                        }
                    }
                    // deal with the case: the szSearch is just a subString of the szKey or 
                    // the szValue and it can handle with the case: user type in small char, 
                    // but in the PropertyTable it's in capital letter and vice versa. 
                    if (isASubString(szKey, szSearch) || isASubString(szValue, szSearch))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Get the lower case characters of the string
         * @param szTransferString
         * @return
         */
        char[] getStringLowerCaseChars(String szTransferString)
        {
            int x;
            char[] ac;
            if (szTransferString != null)
            {
                ac = szTransferString.toString().toCharArray();
                for (x = 0; x < ac.length; x++)
                {
                    // Lowers one char at a time with no locale, so it is not the same as
                    // String.toLowerCase for every script.
                    ac[x] = Character.toLowerCase(ac[x]);
                }
            }
            else
                return new char[0];
            return ac;
        }

        /*
         * This method is to check whether the searchString is just a substring of the main string.
         * It can handle with the searchString "a" or the upper case, it will be checked in the 
         * key of the PropertyTable because "a" is a substring of "Orchard". It can handle with the 
         * case insensitive.
         */
        boolean isASubString(String szMainString, String szSearchString)
        {
            char[] mainStringChar = getStringLowerCaseChars(szMainString);
            String mainStringLowerCase = new String(mainStringChar);

            char[] searchStringChar = getStringLowerCaseChars(szSearchString);
            String subStringLowerCase = new String(searchStringChar);

            if (mainStringLowerCase.indexOf(subStringLowerCase) > -1)
            {
                return true;
            }

            return false;
        }
    }
    
    /**
     * Keeps a row only when its stored certificate equals one in the given chain; an unreadable
     * certificate, or a null or empty chain, excludes the row.
     */
    private static class SearchX509CertificateChainFilter implements Filter
    {
        private X509Certificate[] m_searchCertChain;

        public SearchX509CertificateChainFilter(X509Certificate[] x509CertChain)
        {
            m_searchCertChain = x509CertChain;
        }

        public int filter(PropertyTable bean) throws SQLException
        {
            byte[] byteCert = bean.getValue();
            X509Certificate cert = getAX509Certificate(byteCert);
            if (cert == null || m_searchCertChain == null || m_searchCertChain.length == 0)
            {
                return 2;
            }
            for (int i = 0; i < m_searchCertChain.length; i++)
            {
                X509Certificate aCert = m_searchCertChain[i];
                if (aCert.equals(cert))
                {
                    // if we find same one in the certChain with this one,
                    // we add this data
                    return DSViewX509TrustManager.isChainSignedUpTo(m_searchCertChain, i) ? 0 : 2;
                }
            }
            return 2;
        }

        /**
         * Parses the bytes as an X.509 certificate; returns null for null input or for bytes that
         * cannot be parsed.
         */
        public X509Certificate getAX509Certificate(byte[] abyCerts)
        {
            try
            {
                if (abyCerts == null)
                    return null;
                X509Certificate certificate = null;
                //Generate X509 Cert from DER
                ByteArrayInputStream bais = new ByteArrayInputStream(abyCerts);
                // Create X.509 Certificate Factory
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // build a new certificate from an inputStream;
                certificate = (X509Certificate) cf.generateCertificate(bais);
                return certificate;

            }
            catch (CertificateException ce)
            {
                System.out.println("Certificate Database had an Invalid X.509 Certificate" + ce);
                return null;
            }

        }

    }
}
