/*
 * Lists and ends user sessions on an appliance by reading and writing its session table through
 * ASMP MIB access. Both public methods borrow a ThreadAsmpSession from the shared
 * AsmpConnectionPool under a key built from the appliance, and hand it back in a finally block
 * whatever the outcome. disconnectSession writes "terminate" to the session-control cell of one
 * row. getSessionInformation fetches every configured table column in a single get, builds a
 * Session per index row, and keeps the rows that isSessionForThisTarget can link to the target.
 * The small typed getters read single cells from the returned MibMap and fall back to a caller
 * default.
 */
package com.valtarex.dsview.server.nmms.session;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.Connector;
import com.valtarex.dsview.server.service.unitstatus.Session;
import com.valtarex.dsview.server.service.unitstatus.UnitSessionStatus;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibNode;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BasicSessionSupport extends AbstractSessionSupport
{
    private static final String TRACE_CONTEXT = "BasicSessionSupport";

    /**
     * @see com.valtarex.dsview.server.nmms.session.SessionSupport#disconnectSession(com.valtarex.dsview.server.model.Unit,
     *      com.valtarex.dsview.server.model.Unit, java.util.Map)
     */
    @Override
    public void disconnectSession(Unit applianceUnit, Unit targetUnit, Map sessionMap) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT + ":disconnectSession", "Performing disconnect session on "
                + applianceUnit.getName());

        String szIndex;
        Map params;

        // A null map goes straight to the else branch and throws NmmOperationException, so no
        // pooled connection is borrowed.
        if (sessionMap != null)
        {
            params = sessionMap;
            // The row to end is named by the "AvctId" entry. This cast runs outside the try, so a
            // non-String value ends the call with a ClassCastException rather than a wrapped
            // NmmOperationException.
            szIndex = (String) params.get("AvctId");
            if (szIndex == null)
            {
                Trace.logError("BasicControlSupport:disconnectSessionOperation", "Missing Session Index");
                throw new NmmOperationException("Missing Index for disconnecting a session");
            }

            ThreadAsmpSession session = null;
            AsmpMibAccess ama;
            // key and session start as null so the finally block can still run when createKey or
            // borrowObject throws.
            Object key = null;
            try
            {
                key = AsmpConnPoolKeyFactory.createKey(applianceUnit);
                session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
                Trace.logInfo("BasicControlSupport:disconnectSessionOperation", "disconnecting session");
                ama = new AsmpMibAccess(session);
                // The target cell is the control OID plus the row index in brackets, so "AvctId" =
                // "3" writes "terminate" to the control OID followed by "[3]".
                ama.set(m_szSessionControlOid + "[" + szIndex + "]", "terminate");
            }
            catch (SnmpOperationException soException)
            {
                Trace.logError("BasicControlSupport:disconnectSessionOperation", "got SnmpOperationException:"
                        + soException);
                // An SNMP failure whose response error status is 2 is only logged, and the method
                // then returns normally. Any other status is rethrown as
                // NmmCommunicationException.
                if (soException.getSnmpResponse().getErrorStatus() != 2)
                    throw new NmmCommunicationException(soException);
            }
            catch (IOException ioException)
            {
                Trace.logError("BasicControlSupport:disconnectSessionOperation", "got IOException:" + ioException);
                throw new NmmCommunicationException(ioException);
            }
            catch (Exception e)
            {
                // Every other failure, including a failed borrow, is wrapped as
                // NmmOperationException.
                Trace.logError("BasicControlSupport:disconnectSessionOperation", "got Exception:" + e);
                throw new NmmOperationException(e);
            }
            finally
            {
                try
                {
                    // The connection goes back to the pool on success and on failure. Errors while
                    // returning it are only logged, so they never replace the exception already on
                    // its way out.
                    AsmpConnectionPool.getInstance().returnObject(key, session);
                }
                catch (Exception e)
                {
                    Trace.logError("BasicControlSupport:disconnectSessionOperation", "Failed To Return ASMP Connection",
                            e);
                }
            }
        }
        else
        {
            Trace.logError(TRACE_CONTEXT + ":disconnectSession", "Missing parameters");
            throw new NmmOperationException("Missing required parameters for disconnecting a session");
        }
    }

    /**
     * @see com.valtarex.dsview.server.nmms.session.SessionSupport#getSessionInformation(com.valtarex.dsview.server.model.Unit,
     *      com.valtarex.dsview.server.model.Unit)
     */
    @Override
    public UnitSessionStatus getSessionInformation(Unit applianceUnit, Unit targetUnit) throws NmmOperationException
    {
        //get session information
        UnitSessionStatus sessionStatus = null;
        ThreadAsmpSession asmpSession = null;
        Object key = null;
        try
        {
            key = AsmpConnPoolKeyFactory.createKey(applianceUnit);
            asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            // Columns are requested whole, as OID plus "[]". addColumn drops any column whose OID
            // is null or empty, so only configured columns are fetched.
            Set sessionTableSet = new HashSet();

            addColumn(sessionTableSet, m_szIndexOid);
            addColumn(sessionTableSet, m_szInterfaceOid);
            addColumn(sessionTableSet, m_szRipIdOid);
            addColumn(sessionTableSet, m_szSwitchChannelOid);
            addColumn(sessionTableSet, m_szUserNameOid);
            addColumn(sessionTableSet, m_szDurationOid);
            addColumn(sessionTableSet, m_szRemoteIpAddressOid);
            addColumn(sessionTableSet, m_szServerNameOid);
            addColumn(sessionTableSet, m_szPreemptionLevelOid);
            addColumn(sessionTableSet, m_szModeOid);
            addColumn(sessionTableSet, m_szOwnerOid);

            // The type column is added only when isSessionTypeSupported accepts the appliance's
            // MIB version. When m_szTypeOid is empty, getStringValue below returns "" straight
            // away and the interface map decides the type.
            if (isSessionTypeSupported(ama))
            {
                addColumn(sessionTableSet, m_szTypeOid);
            }

            // The set can be empty only when every column OID is null or empty; the call then
            // fails before anything is sent.
            if (sessionTableSet.size() <= 0)
            {
                Trace.logInfo("BasicSessionSupport", "No SessionTable columns specified.");
                throw new NmmOperationException();
            }

            // The reply is keyed by column OID plus "[]". The index column's value is a nested
            // MibMap whose keys are row suffixes in the form "[n]", and these suffixes are
            // appended to other column OIDs to read the same row.
            MibMap mm = ama.get(sessionTableSet);
            // The clock is read after the get returns, and each start time is derived from it. For
            // example, a duration of 90 at time T gives a start of T minus 90000 ms.
            long lRequestTime = System.currentTimeMillis();
            MibMap mmIndexes = (MibMap) mm.get(m_szIndexOid + "[]");

            // One status object covers the appliance. The loop then adds only the sessions that
            // apply to targetUnit.
            sessionStatus = new UnitSessionStatus(applianceUnit.getOid(),true,2);

            Iterator iter = mmIndexes.entrySet().iterator();

            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();

                Session session = new Session();
                boolean bIsVirtualMediaSession = false;

                session.setControlUnitOid(applianceUnit.getOid());

                // The session id is the index cell as a decimal string, or "0" when the cell is
                // missing or is not an Integer.
                session.setId(new Integer(
                        getIntValue(mm, m_szIndexOid, szKey, 0)).toString());

                String szInterface = null;
                // -1 marks an interface cell that did not come back as an Integer. It is then read
                // as a symbol and turned into its number through the symbol table of the matching
                // MIB node. An unknown symbol or node throws, and the catch-all turns that into
                // NmmOperationException.
                int nInterface = getIntValue(mm, m_szInterfaceOid, szKey, -1);
                if (nInterface == -1)
                {
                    szInterface = getStringValue(mm, m_szInterfaceOid, szKey, "");
                    MibNode mibNode = MibNode.getRoot().findDescendent(m_szInterfaceOid);                        
                    nInterface = Integer.parseInt((String)mibNode.getSymbols().get(szInterface));
                }
                else
                {
                    // szInterface keeps the form used to look up m_Intf2TypeMap: the symbol when
                    // the cell was symbolic, otherwise the decimal digits, such as "3" for 3.
                    szInterface = String.valueOf(nInterface);
                }
                
                // The port is the interface number, mapped from its symbol where it was symbolic.
                session.setPort(new Integer(nInterface));

                // A non-empty type cell is normalised. Exactly "virtualMedia" also flags a
                // virtual-media session, "sol" in any case becomes "sol", and anything else
                // becomes m_szDefaultType. An empty or absent type is looked up by interface, with
                // the default as fallback.
                String szType = getStringValue(mm, m_szTypeOid, szKey, "");
                if (szType.length() > 0)
                {
                    if (szType.equals("virtualMedia"))
                    {
                        bIsVirtualMediaSession = true;
                        szType = "virtualMedia";
                    }
                    else if (szType.equalsIgnoreCase("sol"))
                    {
                        szType = "sol";
                    }
                    else
                    {
                        szType = m_szDefaultType;
                    }
                }
                else
                {
                    szType = (String) m_Intf2TypeMap.get(szInterface);
                    if (szType == null)
                        szType = m_szDefaultType;
                }
                session.setSessionType(szType);

                Connector interfaceConnector =
                    new Connector(szType, String.valueOf(nInterface));

                session.addConnector(interfaceConnector);

                // The null default tells an absent RIP id apart from an empty one, so the extra
                // connector is added only when the cell exists.
                String szRip = getStringValue(mm, m_szRipIdOid, szKey, null);
                if (szRip != null)
                {
                    session.addConnector(new Connector(2,
                            szRip));
                }

                int nChannel =
                    getIntValue(mm, m_szSwitchChannelOid, szKey, 0);
                    
                session.setSwitchChannel(new Integer(nChannel));
                    
                // A channel of 0, which is also the default for a missing cell, adds no channel
                // connector. A positive channel adds connector code 5 for virtual-media sessions
                // and code 1 for all others.
                if (nChannel > 0)
                {
                    if (bIsVirtualMediaSession)
                    {
                        session.addConnector(new Connector(
                            5,
                            String.valueOf(nChannel)));
                    }
                    else
                    {
                        session.addConnector(new Connector(
                            1,
                            String.valueOf(nChannel)));
                    }
                }

                session.setUserName(
                    getStringValue(mm, m_szUserNameOid, szKey, ""));

                session.setStartTime(lRequestTime -
                    (getLongValue(mm, m_szDurationOid, szKey, 0 ) * 1000L));

                session.setIpAddress(getIpAddressValue(mm, 
                    m_szRemoteIpAddressOid, szKey, null));

                session.setTargetName(
                    getStringValue(mm, m_szServerNameOid, szKey, ""));
                
                session.setPreemptionLevel(
                     getIntValue(mm, m_szPreemptionLevelOid, szKey, 0 ));
                
                session.setMode(
                        getStringValue(mm, m_szModeOid, szKey, ""));
                
                // The owner cell holds a row index into the same table, and the owner's name is
                // that row's user-name cell. For example, owner 2 reads the user-name OID followed
                // by "[2]". An owner of 0, or a missing owner, gives "".
                int nOwnerIndex = getIntValue(mm, m_szOwnerOid, szKey, 0 );
                
                if (nOwnerIndex > 0)
                {
                    session.setOwner(
                            getStringValue(mm, m_szUserNameOid, "[" + nOwnerIndex + "]", ""));
                }
                else
                {
                    session.setOwner("");
                }

                long lApplianceOid = applianceUnit.getOid();
                long lTargetOid = targetUnit.getOid();

                // When the target is the appliance itself, every row is kept with no connection
                // path. Otherwise a row is kept only if a path to the target is found, and that
                // path is stored on the session.
                if (lApplianceOid == lTargetOid)
                {
                    sessionStatus.addSession(session);
                }
                else
                {
                    ConnectionPath cp =
                        isSessionForThisTarget(targetUnit, session);

                    if (cp != null)
                    {
                        session.setConnectionPath(cp);
                        sessionStatus.addSession(session);
                    }
                }

                Trace.logInfo("BasicSessionSupport",
                    "Session=[" + session.toString() + "]");
            }
        }
        catch (NmmOperationException noException)
        {
            // NmmOperationException is rethrown as it is, so the catch-all below does not wrap it
            // a second time.
            Trace.logInfo("BasicSessionSupport", "Unable to retreive session information.");
            throw noException;
        }
        catch (SnmpOperationException soException)
        {
            Trace.logInfo("BasicSessionSupport", "Unable to retreive session information.");
            throw new NmmCommunicationException(soException);
        }
        catch (IOException ioException)
        {
            Trace.logInfo("BasicSessionSupport", "Unable to retreive session information.");
            throw new NmmCommunicationException(ioException);
        }
        catch (Exception exception)
        {
            Trace.logInfo("BasicSessionSupport", "Unable to retreive session information.");
            throw new NmmOperationException(exception);
        }
        finally
        {
            try
            {
                AsmpConnectionPool.getInstance().returnObject(key, asmpSession);
            }
            catch (Exception exception)
            {
                Trace.logError("BasicSessionSupport", "Failed To Return ASMP Connection", exception);
            }
        }

        // On a normal return sessionStatus is never null, because every failure before it is
        // created throws.
        return sessionStatus;
    }

    /**
     * Finds how the target is wired to the session's appliance port by walking the target's
     * user-side mappings. With no switch channel, a mapping matches when its user port equals the
     * session port. With a channel, a mapping whose user port equals the channel leads to a switch
     * unit, and that switch's own mappings must include the session port. For example, session
     * port 3 on channel 5 matches target mapping user port 5, followed by switch mapping user port
     * 3. The path is always built from the target's outer mapping, and the first match wins.
     */
    private ConnectionPath isSessionForThisTarget(Unit targetDevice, Session session) throws SQLException
    {
        Trace.logInfo("BasicSessionSupport:isSessionForThisTarget", "targetDevice = " +
                    targetDevice.getName() + " session = " + session.toString());

        Integer sessionPort = session.getPort();

        if (sessionPort == null)
        {
            return null;
        }

        int nSessionPort = sessionPort.intValue();
        int nSwitchPort = 0;

        // A missing switch channel is treated as 0, which means a direct connection.
        Integer ssc = session.getSwitchChannel();

        if (ssc != null)
        {
            nSwitchPort = ssc.intValue();
        }

        Trace.logInfo("ActiveTDSessionsListAction:isSessionForThisTarget",
                    "switch port = " + nSwitchPort + " session port = " +
                    nSessionPort);

        List userSideList =
            targetDevice.getUserSideUnitMappings();

        Iterator uIter = userSideList.iterator();

        while (uIter.hasNext())
        {
            UnitConnection uc = (UnitConnection) uIter.next();

            int nUserPort = uc.getUserPort();

            if ((nSwitchPort == 0) && (nUserPort == nSessionPort))
            {
                Trace.logInfo("ActiveTDSessionsListAction:isSessionForThisTarget",
                    "no switch, user port = " + nUserPort);

                return new ConnectionPath(uc);
            }
            else if (nSwitchPort == nUserPort)
            {
                Unit u = uc.getUserSideUnit();

                List switchUserSideList = u.getUserSideUnitMappings();
                Iterator iter = switchUserSideList.iterator();

                while (iter.hasNext())
                {
                    UnitConnection swConn = (UnitConnection) iter.next();
                    int nSwitchUserPort = swConn.getUserPort();

                    Trace.logInfo(
                        "ActiveTDSessionsListAction:isSessionForThisTarget",
                        "switch, user port = " + nSwitchUserPort);

                    if (nSwitchUserPort == nSessionPort)
                    {
                        return new ConnectionPath(uc);
                    }
                }
            }
        }

        Trace.logInfo("ActiveTDSessionsListAction:isSessionForThisTarget",
                "no match returning null");
        return null;
    }

    /**
     * Adds the whole-column request form, OID plus "[]", so that the get returns every row of that
     * column.
     */
    private void addColumn(Set tableSet, String szOid)
    {
        if ( (szOid != null) && (szOid.length() > 0))
            tableSet.add( (szOid + "[]"));
        else
            return;
    }

    /**
     * Looks up OID plus row suffix. A missing OID or key gives the default. A present value that
     * is not a String throws ClassCastException instead of falling back.
     */
    private String getStringValue(MibMap mm, String szOid, String szKey, String szDefault)
    {
        if ( (szOid == null) || (szOid.length() <= 0) || (szKey == null))
            return szDefault;

        Object value = mm.get(szOid + szKey);

        if (value == null)
            return szDefault;

        return (String) value;
    }

    /**
     * Accepts Long cells and widens Integer cells. Any other type, or a missing cell, gives the
     * default.
     */
    private long getLongValue(MibMap mm, String szOid, String szKey, long lDefault)
    {
        if ( (szOid == null) || (szOid.length() <= 0) || (szKey == null))
            return lDefault;

        Object value = mm.get(szOid + szKey);
        if (value == null)
        {
            return lDefault;
        }
        else if (value instanceof Long)
        {
            return ( (Long) value).longValue();
        }
        else if (value instanceof Integer)
        {
            return ( (Integer) value).longValue();
        }
        else
        {
            return lDefault;
        }
    }

    /**
     * Only Integer cells count. A Long or a String in the cell returns the default, which is how
     * getSessionInformation detects a symbolic interface value.
     */
    private int getIntValue(MibMap mm, String szOid, String szKey, int nDefault)
    {
        if ( (szOid == null) || (szOid.length() <= 0) || (szKey == null))
            return nDefault;

        Object value = mm.get(szOid + szKey);
        if ( (value != null) && (value instanceof Integer))
            return ( (Integer) value).intValue();
        else
            return nDefault;
    }

    /**
     * Returns the cell only when it already is an IpAddress. Anything else gives the default,
     * which is null in getSessionInformation.
     */
    private IpAddress getIpAddressValue(MibMap mm, String szOid, String szKey, IpAddress ipAddrDefault)
    {
        if ( (szOid == null) || (szOid.length() <= 0) || (szKey == null))
            return ipAddrDefault;

        Object value = mm.get(szOid + szKey);
        if ( (value != null) && (value instanceof IpAddress))
            return (IpAddress) value;
        else
            return ipAddrDefault;
    }

    // check the version of MIB in the appliance, and check if this type of MIB is supported.
    private boolean isSessionTypeSupported(AsmpMibAccess ama) throws SnmpOperationException
    {
        // The checks run in order. With no type OID the column is never requested. With no
        // required version configured it is requested without asking the appliance. With no
        // version OID to read, it is not requested.
        if ( (m_szTypeOid == null) || (m_szTypeOid.length() <= 0))
        {
            return false;
        }

        if ( ( (m_szTypeSupportMibMajorVer == null) || (m_szTypeSupportMibMajorVer.length() <= 0)))
        {
            return true;
        }

        if ( (m_szMibMajorVerOid == null) || (m_szMibMajorVerOid.length() <= 0))
        {
            return false;
        }

        // Reads the appliance's major version in its own get and compares it with the configured
        // minimum. For example, appliance version 3 against "2" allows the column. A non-numeric
        // minimum or a non-Integer reply throws, which ends getSessionInformation with
        // NmmOperationException.
        int nApplianceMajorVer = ( (Integer) ama.get(m_szMibMajorVerOid)).intValue();
        return (nApplianceMajorVer >= Integer.parseInt(m_szTypeSupportMibMajorVer));
    }
}
