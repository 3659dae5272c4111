package com.valtarex.dsview.server.auth;

/**
 * AuthorizerFactory returns the shared Authorizer instance.
 *
 */
public class AuthorizerFactory
{

    /**
     * Created eagerly when the class loads, and shared by all callers.
     */
    private static AuthorizerInternal m_authorizer = new AuthorizerInternal();
    
    /**
     * Returns the instance of Authorizer.
     * @param lDomainId  administration domain id
     */
    public static AuthorizerInterface getAuthorizer(long lDomainId)
    {
        // the domain id is not used; every domain shares one authorizer
        return m_authorizer;
    }
}
