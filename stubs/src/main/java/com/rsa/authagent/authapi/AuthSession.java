/*
 * Stand-in for the RSA Authentication Agent API's com.rsa.authagent.authapi.AuthSession (no registry
 * serves it; the SecurID sign-in client is not rebuilt in this build).
 */
package com.rsa.authagent.authapi;

/**
 * One user's authentication conversation with the SecurID server. Each step returns a status:
 * 0 ACCESS_OK, 1 ACCESS_DENIED, 2 NEXT_CODE_REQUIRED, 4 NEXT_CODE_BAD, 5 NEW_PIN_REQUIRED,
 * 6 PIN_ACCEPTED, 7 PIN_REJECTED.
 */
public interface AuthSession
{
    int lock(String userId) throws AuthAgentException;

    int check(String userId, String passcode) throws AuthAgentException;

    int next(String nextTokencode) throws AuthAgentException;

    int pin(String newPin) throws AuthAgentException;

    PinData getPinData() throws AuthAgentException;

    long getAceTime() throws AuthAgentException;

    void close() throws AuthAgentException;
}
