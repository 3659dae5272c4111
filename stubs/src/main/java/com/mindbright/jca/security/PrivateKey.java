/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.jca.security.PrivateKey (no registry serves MindTerm):
 * only the members the SSH clients call. Keys are those of the JDK's java.security.
 */
package com.mindbright.jca.security;

/** A private key. */
public interface PrivateKey extends java.security.PrivateKey
{
}
