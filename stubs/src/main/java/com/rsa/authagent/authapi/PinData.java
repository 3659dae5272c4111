/*
 * Stand-in for the RSA Authentication Agent API's com.rsa.authagent.authapi.PinData (no registry
 * serves it; the SecurID sign-in client is not rebuilt in this build).
 */
package com.rsa.authagent.authapi;

/** The rules for a new PIN, handed out when the server requires one. */
public interface PinData
{
    int CANNOT_CHOOSE_PIN = 0;
    int USER_SELECTABLE = 1;
    int MUST_CHOOSE_PIN = 2;

    /** @return CANNOT_CHOOSE_PIN, USER_SELECTABLE or MUST_CHOOSE_PIN */
    int getUserSelectable();

    int getMinPinLength();

    int getMaxPinLength();

    boolean isAlphanumeric();

    /** @return the PIN the system generated, when the user cannot choose one */
    String getSystemPin();
}
