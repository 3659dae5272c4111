/*
 * Replacement for the maker's com.valtarex.protocols.asmp.AsmpErrorStatus (not served by any
 * registry): the status codes of ASMP replies and their messages.
 */
package com.valtarex.protocols.asmp;

public final class AsmpErrorStatus
{
    public static final int SUCCESS = 0;
    public static final int NOT_LOGGED_IN = 1;
    public static final int ACCESS_DENIED = 2;
    public static final int FILE_NOT_FOUND = 3;
    public static final int INVALID_FILE = 4;
    public static final int INVALID_BLOCK = 5;
    public static final int NO_TRANSFER_OPEN = 6;
    public static final int DEVICE_BUSY = 7;
    public static final int DEVICE_ERROR = 8;
    public static final int BAD_REQUEST = 9;
    /** The request could not be sent or its reply was not received. */
    public static final int COMMUNICATION_FAILED = 4096;

    private static final String[] MESSAGES = {"Success", "Not logged in", "Access denied", "File not found",
        "Invalid file", "Invalid block number", "No file transfer open", "Device busy", "Device error", "Bad request"};

    private AsmpErrorStatus()
    {
    }

    public static String getErrorStatusMessage(int nErrorStatus)
    {
        if (nErrorStatus >= 0 && nErrorStatus < MESSAGES.length) return MESSAGES[nErrorStatus];
        if (nErrorStatus == COMMUNICATION_FAILED) return "Communication with the appliance failed";
        return "Unknown error (" + nErrorStatus + ")";
    }
}
