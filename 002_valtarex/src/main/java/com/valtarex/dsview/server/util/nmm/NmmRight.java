/*
 * Builds, once at class load, a map from "avct"-prefixed camel-case names to NmmRight objects, one
 * for each static final int field declared in Rights, and resolves right ids through that map. A
 * field name starting with "DOMAIN_" marks a domain right, and every other right counts as a
 * target right.
 */
package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.lib.debug.Trace;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * This maps the core DSView rights to NMM right ids. Core rights are
 * prefixed with "avct".
 */
public class NmmRight
{
    // Map of absolute NMM rights ids to instance of class
    private final static Map CORE_RIGHTS = new HashMap();
    /**
     * The map is filled reflectively, so adding a static final int constant to Rights adds a core
     * right without any change here.
     */
    static
    {
        Field[] f = Rights.class.getDeclaredFields();
        for (int x = 0; x < f.length; x++)
        {
            Field field = f[x];
            if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()))
            {
                if (field.getType() == int.class)
                {
                    // For a field "VIEW_UNIT" the segments "view" and "unit" become
                    // "avctViewUnit", and the stored id is that field's int value.
                    String[] szNameSegments = field.getName().toLowerCase().split("_");
                    String szName = "avct";
                    for (int nIdx = 0; nIdx < szNameSegments.length; nIdx++)
                    {
                        szName += szNameSegments[nIdx].substring(0, 1).toUpperCase() + szNameSegments[nIdx].substring(1);
                    }
                    try
                    {
                        // Core rights are built with a null add-on, and a field whose value cannot
                        // be read is skipped silently.
                        CORE_RIGHTS.put(szName, new NmmRight(null, szName, field.getInt(null), field.getName().startsWith("DOMAIN_")));
                    }
                    catch (IllegalArgumentException ex)
                    {

                    }
                    catch (IllegalAccessException ex)
                    {

                    }
                }
            }
        }
        Trace.logInfo("NmmRight:<clinit>", "Initialized Core Rights: " + CORE_RIGHTS);
    }

    /**
     * Only ids starting with "avct" are looked up; any other id, or an unknown "avct" name, yields
     * null, and a null id throws NullPointerException.
     */
    public static NmmRight getInstance(NmmAddOn nmm, String szNmmRightId)
    {
        if (szNmmRightId.startsWith("avct"))
        {
            return (NmmRight)CORE_RIGHTS.get(szNmmRightId);
        }
        return null;
    }

    private final NmmAddOn m_nmm;
    private final String m_szNmmRightId;
    private final int m_nDSViewRightId;
    private final boolean m_bDomainRight;

    private NmmRight(NmmAddOn nmm, String szNmmRightId, int nDSViewRightId, boolean bDomainRight)
    {
        m_nmm = nmm;
        m_szNmmRightId = szNmmRightId;
        m_nDSViewRightId = nDSViewRightId;
        m_bDomainRight = bDomainRight;
    }

    public NmmAddOn getNmmAddOn()
    {
        return m_nmm;
    }

    public String getNmmRightId()
    {
        return m_szNmmRightId;
    }

    public int getDSViewRightId()
    {
        return m_nDSViewRightId;
    }

    public boolean isDomainRight()
    {
        return m_bDomainRight;
    }

    /**
     * Always the opposite of isDomainRight.
     */
    public boolean isTargetRight()
    {
        return !m_bDomainRight;
    }
}
