/*
 * Integer codes for a port's security mode: unused, normal or SSL.
 */
package com.valtarex.dsview.server.spaccess.constants;

public interface Security {
    public static final int NOTUSED = 0;
    public static final int NORMAL = 1;
    public static final int SSL = 2;
}
