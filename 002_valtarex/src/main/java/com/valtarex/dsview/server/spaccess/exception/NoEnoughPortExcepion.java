/*
 * Checked exception with no message or fields, so getMessage returns null.
 */
package com.valtarex.dsview.server.spaccess.exception;

public class NoEnoughPortExcepion extends Exception {
  private static final long serialVersionUID = -3612675426750761626L;
}
