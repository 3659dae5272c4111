/*
 * Checked exception type with no members, recognised only by its class.
 */
package com.valtarex.dsview.server.servlet;

public class BlankNtlmMessageException extends Exception {

}
