package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * This class is used to retrieve MIB data and information over the
 * ASMP protocol.
 *
 */
public class AsmpMibDataSource extends AbstractMibDataSource
{
    /**
     * ASMP session and its pool key borrowed by the current thread.
     */
    private ThreadLocal m_session = new ThreadLocal();
    /**
     * Both values are kept per thread so each thread returns exactly the session it borrowed,
     * together with the key it borrowed it under.
     */
    private ThreadLocal m_key = new ThreadLocal();

    /**
     *  if not null, it means an user is given through xml
     *  if null, the user used is the one associated to the unit
     */
    private String  m_szUsername;
    private String  m_szPassword;

    /**
     * Init MIB data source
     *
     * @param config
     *            configuration element
     * @throws ExceptionRequestFailed
     */
    @Override
    public void init(Element config) throws ExceptionRequestFailed
    {
        super.init(config);

        String szUsername = config.getAttribute("username");
        // getAttribute() gives an empty string for a missing attribute, so only a non-empty value
        // replaces the unit's own credentials.
        if (szUsername.length() > 0) m_szUsername = szUsername;

        String szPassword = config.getAttribute("password");
        if (szPassword.length() > 0) m_szPassword = szPassword;
    }

    /**
     * This method is responsible for getting an <code>AbstractMibAccess</code>
     * object for the specified unit. If this method is overridden then
     * <code>releaseMibAccess()</code> should also be overridden.
     *
     * @param unit Unit to access
     * @return A <code>AbstractMibAccess</code> object
     */
    @Override
    protected AbstractMibAccess getMibAccess(Unit unit)
        throws NmmOperationException
    {
        // Any session this thread still holds is returned to the pool first, so a second call
        // without a release does not leak a pooled session.
        releaseMibAccess();

        ThreadAsmpSession session = null;
        Object key = null;

        try
        {
            // A configured username overrides the unit's credentials; the password may still be
            // null if only the username was given.
            if (m_szUsername != null)
                key = new AsmpKey(unit.getIpAddress(),
                                  m_szUsername, m_szPassword);
            else
                key = AsmpConnPoolKeyFactory.createKey(unit);
            session = (ThreadAsmpSession)
                AsmpConnectionPool.getInstance().borrowObject(key);

            // The key and session are stored only after a successful borrow, so the release step
            // never returns an object under a key it was not borrowed with.
            m_key.set(key);
            m_session.set(session);

            User user = User.getThreadUser();
            if (user != null)
            {
                session.setUsername(user.getName());
            }

            return new AsmpMibAccess(session);
        }
        catch (Exception ex)
        {
            // find the root cause to tell communication failures apart
            Throwable throwable = ex;
            // The walk stops at a cause that refers to itself, to avoid looping forever. An
            // IOException anywhere at the root marks the failure as a communication error rather
            // than an operation error.
            while (throwable.getCause() != null
                   && throwable.getCause() != throwable)
            {
                throwable = throwable.getCause();
            }
            if (throwable instanceof IOException)
            {
                throw new NmmCommunicationException(ex);
            }
            else
            {
                throw new NmmOperationException(ex);
            }
        }
    }

    /**
     * This method is called to release a <code>AbstractMibAccess</code> object
     * that was obtained through a call to <code>getMibAccess()</code>.
     */
    @Override
    protected void releaseMibAccess()
        throws NmmOperationException
    {
        ThreadAsmpSession session = (ThreadAsmpSession) m_session.get();

        Object key = m_key.get();

        try
        {
            // The thread slots are cleared before the pool return, so a failing return still
            // leaves this thread holding no session.
            m_session.set(null);
            m_key.set(null);
            if (session != null)
            {
                AsmpConnectionPool.getInstance().returnObject
                    (key, session);
            }
        }
        catch (Exception ex)
        {
            throw new NmmOperationException(ex);
        }
    }

    /**
     * This method is responsible for getting the MIB version along with the
     * private flag. The version is cached in the session map.
     *
     * @param ama MIB access used to get the MIB version
     * @return <code>MIBVersion</code> object
     */
    @Override
    protected AbstractMibDataSource.MIBVersion getVersion(AbstractMibAccess ama)
        throws SnmpOperationException
    {
        ThreadAsmpSession tes = ((AsmpMibAccess)ama).getSession();

        if (tes != null)
        {
            HashMap hm = (HashMap)tes.getSessionMap();
            Object o = hm.get("MIBVersion");
            // A cached version equal to an empty, non-private MIBVersion counts as unset, so the
            // real version is fetched again and cached over it.
            if (o instanceof AbstractMibDataSource.MIBVersion
                && !((AbstractMibDataSource.MIBVersion)o).
                        equals(new AbstractMibDataSource.MIBVersion("",false)))
            {
                return (AbstractMibDataSource.MIBVersion)o;
            }
            else
            {
                MIBVersion mb = super.getVersion(ama);
                hm.put("MIBVersion", mb);
                return mb;
            }
        }

        // Without a session, the empty version is returned and nothing is cached.
        return new AbstractMibDataSource.MIBVersion("",false);
    }
}
