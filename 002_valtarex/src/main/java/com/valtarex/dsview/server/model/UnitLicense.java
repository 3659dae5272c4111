/*
 * Static lookups over unit license records. They check whether a unit id has a license of type 4,
 * fetch such a license for a unit connection, and count licenses of a given type that fall within
 * a domain. Counting runs a findAll query through a DomainFilter that tallies each row whose
 * resolved unit lies in the domain. The shorter overloads take the domain from the thread's user
 * and the transaction manager from the shared tranz field, which the filter's constructor also
 * writes.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("UnitLicense")
public class UnitLicense extends AbstractUnitLicense
{
    public UnitLicense()
    {
        super();
    }

    /**
     * Returns true as soon as any id has a type-4 license. An empty array gives false, and a
     * SQLException on any lookup ends the scan with false without trying the ids that remain.
     */
    public static boolean hasDls(long[] oids)
    {

        if (oids.length == 0)
        {
            return false;
        }

        for (int i = 0; i < oids.length; i++)
        {
            try
            {
                UnitLicense ul = findByUnitId(oids[i]);
                if (ul != null)
                {
                    if (ul.getLicenseType() == 4)
                    {
                        return true;
                    }
                }
            }
            catch (SQLException ex)
            {
                return false;
            }
        }
        return false;
    }

    public static boolean hasDls(long oid)
    {
        // -1 stands for no unit and answers false without running a query.
        if (oid == -1)
        {
            return false;
        }
        UnitLicense ul = null;
        try
        {
            ul = findByUnitId(oid);
            if (ul == null)
                return false;

            if (ul.getLicenseType() != 4)
                return false;
            else
                return true;
        }
        catch (SQLException ex)
        {
            return false;
        }

    }

    public static UnitLicense getDls(TransactionManager transactionManager, UnitConnection oUnitConnection) throws SQLException
    {
        // A null connection searches for unit id -1; otherwise the connection's oid is matched
        // against m_lUnitId together with license type 4.
        Object params[] = new Object[] { new Long(oUnitConnection == null ? -1 : oUnitConnection.getOid()), new Integer(4) };
        return AbstractUnitLicense.find(transactionManager, "m_lUnitId = ? AND m_nLicenseType = ?", params);
    }

    public static int countByLicenseType(TransactionManager transactionManager, int nLicenseType, long lDomainId) throws SQLException
    {
        DomainFilter domainFilter = new DomainFilter(lDomainId, transactionManager);
        // The list findAll returns is not used; the count comes from the filter, which tallies
        // matching rows as they pass through it.
        AbstractUnitLicense.findAll(transactionManager, "m_nLicenseType = ?", new Object[] { new Integer(nLicenseType) }, domainFilter);
        return domainFilter.getCount();
    }

    public static int countByLicenseType(TransactionManager transactionManager, int nLicenseType) throws SQLException
    {
        long lDomainId = User.getThreadUser().getActiveDomainId();
        return countByLicenseType(transactionManager, nLicenseType, lDomainId);
    }

    public static int countByLicenseType(int nLicenseType) throws SQLException
    {
        int count = 0;
        try
        {
            // The logged value comes from its own call, so the count query runs twice here.
            Trace.logInfo(UnitLicense.class.getName(), "*********************************  retrieved:" + countByLicenseType(tranz, nLicenseType));

            count = countByLicenseType(tranz, nLicenseType);
        }
        catch (Throwable e)
        {
            throw e;
        }

        return count;
    }

    private static class DomainFilter implements Filter
    {
        private long m_lDomainId;
        private int m_nCnt;

        private DomainFilter(long domainId, TransactionManager transactionManager)
        {
            m_lDomainId = domainId;
            // Writes the shared tranz field that filter() and the one-argument count overload both
            // read.
            tranz = transactionManager;
        }

        @Override
        public int filter(UnitLicense bean) throws SQLException
        {
            // Takes the license's unit directly and falls back to the user side unit of its
            // connection; a license with neither is not counted.
            Unit unit = null;
            unit = bean.getUnit(tranz);
            if (unit == null)
            {
                UnitConnection unitConn = bean.getUnitConnection(tranz);
                if (unitConn != null)
                {
                    unit = unitConn.getUserSideUnit(tranz);
                }
            }
            if (unit != null && unit.getDomainId() == m_lDomainId)
            {
                m_nCnt++;
                return 0;
            }
            else
            {
                return 2;
            }
        }

        public int getCount()
        {
            return m_nCnt;
        }
    }
}
