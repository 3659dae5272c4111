/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.jca.security.PublicKey (no registry serves MindTerm):
 * only the members the SSH clients call. Keys are those of the JDK's java.security.
 */
package com.mindbright.jca.security;

/** A public key. */
public interface PublicKey extends java.security.PublicKey
{
}
