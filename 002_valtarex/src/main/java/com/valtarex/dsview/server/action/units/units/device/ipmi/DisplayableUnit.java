/*
 * Builds a unit label, in a short and a long form, from IPMI unit ids placed in a numerator or a
 * denominator. Each id is resolved through IpmiActionHelper resources, and a resource beginning
 * with '=' expands into further hex ids. The two forms are looked up separately, so each keeps its
 * own lists. getShort and getLong build their labels lazily and cache them until the next add.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class DisplayableUnit
{
    private List m_numeratorsShort = new ArrayList();
    private List m_denominatorsShort = new ArrayList();
    private List m_numeratorsLong = new ArrayList();
    private List m_denominatorsLong = new ArrayList();

    private String m_szShort = null;
    private String m_szLong = null;

    public DisplayableUnit()
    {
    }

    /**
     * Adds the id to both forms, then clears both cached labels so the next get rebuilds them.
     */
    public void addNumerator(Number nIpmiUnitId)
    {
        addUnits("short", nIpmiUnitId, m_numeratorsShort, m_denominatorsShort);
        addUnits("long", nIpmiUnitId, m_numeratorsLong, m_denominatorsLong);

        m_szShort = m_szLong = null;
    }

    /**
     * Passes the lists in swapped order, so any '/' inside a composite unit sends its later parts
     * into the numerator.
     */
    public void addDenominator(Number nIpmiUnitId)
    {
        addUnits("short", nIpmiUnitId, m_denominatorsShort, m_numeratorsShort);
        addUnits("long", nIpmiUnitId, m_denominatorsLong, m_numeratorsLong);

        m_szShort = m_szLong = null;
    }

    /**
     * A null cache means a unit was added since the last build.
     */
    public String getShort()
    {
        if(m_szShort == null)
           m_szShort = buildUnits("short", "short", m_numeratorsShort, m_denominatorsShort);

        return m_szShort;
    }

    public String getLong()
    {
        if(m_szLong == null)
           m_szLong = buildUnits("long", "longs", m_numeratorsLong, m_denominatorsLong);

        return m_szLong;
    }

    /**
     * Joins the numerator ids, and then the denominator ids, with the join pattern. If any
     * denominator exists, a side with more than one unit is wrapped in the grouping pattern and
     * the two sides are combined with the rate pattern.
     */
    private String buildUnits(String szLen, String szLens, List num, List denom)
    {
        String szJoinPattern = DSViewI18n.getResourceBundle().getString("ipmi.unit." + szLen + ".join");
        String szNum = "";
        Iterator iter;
        Object obj;
        String szUnit;

        for(iter = num.iterator(); iter.hasNext(); )
        {
            obj = iter.next();
            // Only the last numerator uses the second key, which for the long form is
            // ipmi.unit.longs.type; the short form passes the same key for both.
            szUnit = IpmiActionHelper.getIpmiResource("ipmi.unit." + (iter.hasNext() ? szLen : szLens) + ".type", obj);

            if(szNum.length() == 0)
                szNum = szUnit;
            else
                szNum = MessageFormat.format(szJoinPattern, new Object[] {szNum, szUnit});
        }

        String szDenom = "";

        for(iter = denom.iterator(); iter.hasNext(); )
        {
            szUnit = IpmiActionHelper.getIpmiResource("ipmi.unit." + szLen + ".type", iter.next());

            if(szDenom.length() == 0)
                szDenom = szUnit;
            else
                szDenom = MessageFormat.format(szJoinPattern, new Object[] {szDenom, szUnit});
        }

        if(szDenom.length() > 0)
        {
            String szGroupingPattern = DSViewI18n.getResourceBundle().getString("ipmi.unit." + szLen + ".grouping");;
            String szRatePattern = DSViewI18n.getResourceBundle().getString("ipmi.unit." + szLen + ".rate");;

            if(num.size() > 1)
                szNum = MessageFormat.format(szGroupingPattern, new Object[] {szNum});

            if(denom.size() > 1)
                szDenom = MessageFormat.format(szGroupingPattern, new Object[] {szDenom});


            szNum = MessageFormat.format(szRatePattern, new Object[] {szNum, szDenom});
        }

        return szNum;
    }

    /**
     * Resolves the id first, then stores it as an Integer, so every list holds Integers whatever
     * Number type was passed in.
     */
    private void addUnits(String szLen, Number id, List num, List denom)
    {
        String szUnit = IpmiActionHelper.getIpmiResource("ipmi.unit." + szLen + ".type", id);

        id = new Integer(id.intValue());

        // A composite such as "=A*B" adds the units with hex ids A and B to the current side; each
        // part is added recursively, so parts can be composites too.
        if(szUnit.startsWith("="))
        {
            for(StringTokenizer st = new StringTokenizer(szUnit.substring(1), "*/", true); st.hasMoreTokens(); )
            {
                String szToken = st.nextToken();

                if(szToken.equals("*"))
                    continue;

                // Swaps only the local references: the tokens after a '/' go to the other side,
                // and a second '/' swaps them back.
                if(szToken.equals("/"))
                {
                    List tmp = num;

                    num = denom;
                    denom = tmp;

                    continue;
                }

                addUnits(szLen, new Integer(Integer.parseInt(szToken, 16)), num, denom);
            }
        }
        else
            num.add(id);
    }
}
