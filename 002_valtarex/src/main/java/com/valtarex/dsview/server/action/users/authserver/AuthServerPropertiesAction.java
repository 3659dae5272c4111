/*
 * Loads an authentication server's settings into a Struts dynamic form and writes edited settings
 * back. init finds the server by the form's "oid" and rejects servers outside the user's active
 * domain. It stores the server as the request attribute "item", which displayTacacsGroupType and
 * startAction both read back, so init must run first. When asked to initialize, init copies bean
 * fields into the form and derives the combined "sslMode" and "groupSearch" choices from raw
 * properties. startAction reverses that mapping, merges the form's properties over the stored
 * ones, can run a directory browse test, and then either saves and audits inside one transaction
 * or marks it for rollback.
 */
package com.valtarex.dsview.server.action.users.authserver;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AuthServerPropertiesAction extends AbstractDSViewAction
{
   
    /**
     * Injected statically, so every instance of this action shares one transaction manager;
     * startAction begins it and ends it around each update.
     */
    @Inject
    protected static TransactionManager transaction;
    
    /**
     * These flags may be missing from the submitted form when switched off. startAction writes
     * "false" for any of them that is stored on the server but absent from the submitted
     * properties, so an omitted flag is cleared instead of keeping its old value.
     */
    private String [] m_aszBooleanProperties =
        new String[]
        {
            "lockoutEnabled",
            "lockoutTimeoutEnabled",
            "pwAlphaNumeric",
            "pwExpire",
            "pwUpperLower"
        };

    /**
     * Viewing the page needs the domain view right, and saving needs the edit right below.
     */
    @Override
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_AUTH_SERVERS_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_AUTH_SERVERS_EDIT");
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        Trace.logInfo("AuthServerProperties:init", "Entered");
        DynaActionForm daf = (DynaActionForm)form;

        try
        {            
            AuthServer authServer = AuthServer.find((Long)daf.get("oid"));
            if(authServer == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.authserver.notfound"));
                markInError(request);
                return;
            }

            // A server from a domain other than the active domain of the user bound to this thread
            // is reported as unauthorized and is never put on the request.
            if(authServer.getDomainId() != User.getThreadUser().getActiveDomainId())
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                markInError(request);
                return;
            }

            Trace.logInfo("AuthServerProperties:init", "Found AuthServer " + authServer);
            // Later steps, including displayTacacsGroupType and startAction, read the server back
            // from this attribute.
            request.setAttribute("item", authServer);

            if(bInitializeForm)
            {
                Trace.logInfo("AuthServerProperties:init", "Initializing");
                try
                {
                    // Fills each form field whose name matches a server bean property. A
                    // reflection failure is reported as a database error, but the derived fields
                    // below are still filled.
                    BeanUtils.copyProperties(daf, authServer);
                }
                catch(InvocationTargetException ite)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    markInError(request);
                }
                catch(IllegalAccessException iae)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    markInError(request);
                }

                if(daf.getMap().containsKey("sslMode"))
                {
                    Trace.logInfo("AuthServerProperties:init", "Initializing SSL Mode");

                    int nMode = 0;

                    String szSSL = authServer.getProperty("ssl", "");
                    String szIp = authServer.getProperty("ip.0", "");

                    daf.set("sslMode", new Integer(AuthServerUtil.getSSLMode(szSSL, szIp)));
                }
                
                if(daf.getMap().containsKey("groupSearch"))
                {
                    Trace.logInfo("AuthServerProperties:init", "Initializing Group Search");

                    // 0 means neither flag is set. useUnivGroupCache is checked last, so when both
                    // flags are "true" the result is 2, not 1.
                    Integer groupSearch = new Integer(0);
                    
                    if((authServer.getProperty("useGC") != null) &&
                       (authServer.getProperty("useGC").equals("true")))
                    {
                        groupSearch = new Integer(1);
                    }
                    
                    if((authServer.getProperty("useUnivGroupCache") != null) &&
                            (authServer.getProperty("useUnivGroupCache").equals("true")))
                     {
                         groupSearch = new Integer(2);
                     }        

                    daf.set("groupSearch", groupSearch);
                }
                
                if(daf.getMap().containsKey("secretConfirm"))
                {
                    // Pre-fills the confirmation field with the stored secret, or with "" when
                    // none is stored.
                    String szSecret = authServer.getProperty ("secret", "");
                    daf.set("secretConfirm", szSecret);
                }
                // Runs whether or not the form is initialized, so the group type label is on the
                // request for every display.
                displayTacacsGroupType(daf, request);
            }
            else
            {
                displayTacacsGroupType(daf, request);
            }
        }
        catch(SQLException sqle)
        {
            Trace.logError("AuthServerProperties:init", "DB Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    /**
     * Acts only on servers that carry a tacacsAuthType property. A missing tacacsGroupAuthType is
     * treated as method 0; otherwise its value is appended to the label resource key, so stored
     * value 1 looks up "...method.1". The value goes into the form's properties map and the label
     * into the request attribute "groupTypeName". Requires init to have put the server on the
     * request as "item".
     */
    private void displayTacacsGroupType(DynaActionForm daf, HttpServletRequest request)
    {
        AuthServer authServer = (AuthServer)request.getAttribute("item");
        Properties props = authServer.getProperties();
        if(props.getProperty("tacacsAuthType") != null)
        {
            if(props.getProperty("tacacsGroupAuthType") == null)
            {
                String szTacacsGroupTypeName = DSViewI18n.getResourceBundle().getString("authservers.authserver.groupauth.label.method.0");
                request.setAttribute("groupTypeName", szTacacsGroupTypeName);
                Properties formProps = (Properties)daf.get("properties");
                formProps.setProperty("tacacsGroupAuthType", "0");
                daf.set("properties", formProps);
            }
            else
            {
                String szTacacsGroupTypeName = DSViewI18n.getResourceBundle().getString("authservers.authserver.groupauth.label.method." +
                        props.getProperty("tacacsGroupAuthType"));
                request.setAttribute("groupTypeName", szTacacsGroupTypeName);
                Properties formProps = (Properties)daf.get("properties");
                formProps.setProperty("tacacsGroupAuthType", props.getProperty("tacacsGroupAuthType"));
                daf.set("properties", formProps);
            }
        }
    }

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request)
    {
        Trace.logInfo("AuthServerProperties:startAction",
                      "Entered");
        DynaActionForm daf = (DynaActionForm)form;
         
        try
        {
            // Everything up to transaction.end in the finally block runs in this transaction,
            // including certificate deletion and the save.
            transaction.begin();

            // This is the server instance that init put on the request, so init must have run for
            // this request.
            AuthServer authServer = (AuthServer)request.getAttribute("item");

            Trace.logInfo("AuthServerProperties:startAction", "Updating Properties");
            Properties props = authServer.getProperties();
            
            for(int n = 0; n < m_aszBooleanProperties.length; n++)
            {
                if(!daf.contains("properties", m_aszBooleanProperties[n]) && props.containsKey(m_aszBooleanProperties[n]))
                {
                    daf.set("properties", m_aszBooleanProperties[n], "false");
                }
            }
            // With lockout disabled, the submitted timeout flag is replaced by the stored one
            // (default "false"), so turning lockout off leaves the timeout setting unchanged.
            if ("false".equals(daf.get("properties", "lockoutEnabled"))) {
                daf.set("properties", "lockoutTimeoutEnabled", props.getProperty("lockoutTimeoutEnabled", "false"));
            }

            // Copies the form fields onto the bean, then merges the form's properties over the
            // stored set, so stored keys the form lacks survive. The final copy back refreshes the
            // form from the merged bean.
            BeanUtils.copyProperties( authServer, daf );

            props.putAll( (Map)daf.get("properties") );
            authServer.setProperties( props );

            BeanUtils.copyProperties( daf, authServer );

            Trace.logInfo("AuthServerProperties:startAction",
                          "Checking SSL Properties");

            if(daf.getMap().containsKey("sslMode"))
            {
                String szSSL = authServer.getProperty("ssl", "");
                String szIp = authServer.getProperty("ip.0", "");

                int nOldMode = AuthServerUtil.getSSLMode(szSSL, szIp);
                Integer nMode = (Integer)daf.get("sslMode");

                if(nMode != null && nMode.intValue() != nOldMode)
                {
                    Trace.logInfo("AuthServerProperties:startAction", "Removing Old SSL Info");
                    // Certificates owned by the server are removed in the same transaction, before
                    // the new mode is written.
                    Certificate.deleteAllByOwner(transaction, authServer);

                    // refresh properties
                    props = authServer.getProperties();

                    for(int x = 0; x < 16; x++)
                    {
                        props.remove("ip." + x );
                    }

                    Trace.logInfo("AuthServerProperties:startAction", "Setting New SSL Info");
                    props.setProperty("ssl", "" + nMode);
                    if(nMode.intValue() == AuthServerUtil.SSL_MODE_TRUST_ALL)
                        props.setProperty("ip.0", "0.0.0.0");
                    authServer.setProperties( props );
                }
            }
            
            if(daf.getMap().containsKey("groupSearch"))
            {
                Trace.logInfo("AuthServerProperties:startAction", "Removing Old Group search Info");
                        
                props = authServer.getProperties();

                // Choice 0 sets both flags to "false", 1 sets only useGC and 2 sets only
                // useUnivGroupCache. This is the inverse of the mapping in init.
                Integer groupSearch = (Integer)daf.get("groupSearch");
                if(groupSearch.intValue() == AuthServerUtil.GROUP_SEARCH_GC)
                    props.setProperty("useGC", "true");
                else
                    props.setProperty("useGC", "false");
                if(groupSearch.intValue() == AuthServerUtil.GROUP_SEARCH_UG_CACHING)
                    props.setProperty("useUnivGroupCache", "true");
                else
                    props.setProperty("useUnivGroupCache", "false");
                authServer.setProperties( props );
                
            }

            boolean save = true;

            // The browse test runs only for forms that carry a userBrowse field, and it uses the
            // current properties and certificate. An unknown server type yields no authenticator,
            // so the save goes ahead untested.
            if(daf.getMap().containsKey("userBrowse"))
            {
                Properties testProps = new Properties();
                testProps.putAll( (Map)daf.get("properties") );
    
                AuthenticatorInterface auth = AuthServerUtil.buildAuthenticator(authServer.getType(),
                                                                                props,
                                                                                authServer.getCertificate());
    
                if(auth != null)
                    save = AuthServerUtil.testBrowse(auth, errors);
            }

            // A failed browse test leaves the errors added by testBrowse and marks the transaction
            // for rollback instead of saving.
            if(save)
            {
                Trace.logInfo("AuthServerProperties:startAction", "Saving");
                authServer.save(transaction);                           
                String szAdmin = User.getThreadUser().getName();
                // The audit entry records the acting user's name and the server name under the
                // server's domain.
                AuditLogService.log(authServer.getDomain(),AuditEvent.EVENT_AUTHSERVER_MODIFIED,
                        szAdmin, new String[] { authServer.getName() });
            }
            else
            {
                transaction.setRollbackOnly();
            }
            // Whether or not the save ran, the request attribute is replaced with the result of
            // refresh() for the redisplayed page.
            request.setAttribute("item", authServer.refresh());
        }
        catch(SQLException sqle)
        {
            // A database error marks the transaction for rollback. Every failure path shows the
            // generic "errors.db" message.
            transaction.setRollbackOnly();
            Trace.logError("AuthServerProperties:startAction", "DB Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch(InvocationTargetException ite)
        {
            Trace.logError("AuthServerProperties:startAction", "Invocation Target Ex", ite);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch(IllegalAccessException iae)
        {
            Trace.logError("AuthServerProperties:startAction", "Illegal Access Exception", iae );
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally
        {
            // Runs on every path, so the transaction begun above is always ended.
            transaction.end();
        }

        // Returns to the input page, so both success and errors redisplay the form.
        return mapping.getInputForward();
    }
}
