package com.valtarex.dsview.server.util.nmm.logging;

import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.lib.debug.Trace;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that send NMM messages to two places: the DSView trace and the
 * "dsview.sdk.nmmapi" java.util.logging logger.
 */
public class DebugHelper
{
    private static final Logger M_LOGGER_NMM_API = Logger.getLogger("dsview.sdk.nmmapi");

    /**
     * Logs an error message through the DSView trace.
     *
     * @param nmm the NMM that is generating the error, NULL is OK
     * @param szContext the context of the error, NULL is not OK
     * @param szMsg
     * @param szExceptionOrThrowable
     */
    public static void showDSViewErrorMsg(Nmm nmm, String szContext, String szMsg, Object szExceptionOrThrowable)
    {
      String szSource;
      // With no NMM the source is just the context; otherwise it reads, for example, "myNmm
      // (Parse)", using the NMM's toString.
      if (nmm == null)
      {
        // The NMM was not specified
        szSource = szContext;
      }
      else
      {
        // Show the NMM name as well as the context
        szSource = nmm + " (" + szContext + ")";
      }

      // A non-null object that is not a Throwable matches neither branch below, so nothing at all
      // is logged to the trace.
      if (szExceptionOrThrowable != null)
      {
        // Exception is tested before Throwable so that the Exception overload of Trace.logError is
        // chosen whenever it applies.
        if (szExceptionOrThrowable instanceof Exception)
        {
          Trace.logError(szSource, szMsg, (Exception)szExceptionOrThrowable);
        }
        else
            if (szExceptionOrThrowable instanceof Throwable)
            {
              Trace.logError(szSource, szMsg, (Throwable)szExceptionOrThrowable);
            }
      }
      else
      {
        Trace.logError(szSource, szMsg);
      }
    }

    /**
     * Logs an error message to the NMM API logger.
     *
     * @param nmm the NMM that is generating the error, NULL is OK
     * @param szContext the context of the error, NULL is not OK
     * @param szMsg
     */
    public static void showNmmErrorMsg(Nmm nmm, String szContext, String szMsg)
    {
        // Send the error msg to the NMM API logger
        M_LOGGER_NMM_API.log(Level.SEVERE, "Error ==> " + nmm + " (" + szContext + "): " + szMsg);
    }

    /**
     * Logs an informational message through the DSView trace.
     *
     * @param nmm the NMM that is generating the info, NULL is OK
     * @param szContext the context of the information, NULL is not OK
     * @param szMsg
     */
    public static void showDSViewInfoMsg(Nmm nmm, String szContext, String szMsg)
    {
      String szSource;
      if (nmm == null)
      {
        // The NMM was not specified
        szSource = szContext;
      }
      else
      {
        // Show the NMM name as well as the context
        szSource = nmm + " (" + szContext + ")";
      }
      Trace.logInfo(szSource, szMsg);
    }

    /**
     * Logs an informational message to the NMM API logger.
     *
     * @param nmm the NMM that is generating the info, NULL is OK
     * @param szContext the context of the info, NULL is not OK
     * @param szMsg
     */
    public static void showNmmInfoMsg(Nmm nmm, String szContext, String szMsg)
    {
      // Send the info msg to the NMM API logger
      M_LOGGER_NMM_API.log(Level.INFO, nmm + " (" + szContext + "): " + szMsg);
    }

    /**
     * Logs an error message through the DSView trace and to the NMM API
     * logger.
     *
     * @param szContext the context of the error, NULL is not OK
     * @param szMsg
     */
    public static void showErrorMsg(String szContext, String szMsg)
    {
      // The trace call comes first and the logger call second, so one message is written to both
      // places; every showErrorMsg and showInfoMsg overload keeps this order.
      showDSViewErrorMsg(null, szContext, szMsg, null);
      showNmmErrorMsg(null, szContext, szMsg);
    }

    /**
     * Logs an error message through the DSView trace and to the NMM API
     * logger.
     *
     * @param nmm the NMM that is generating the error, NULL is OK
     * @param szContext the context of the error, NULL is not OK
     * @param szMsg
     */
    public static void showErrorMsg(Nmm nmm, String szContext, String szMsg)
    {
        showDSViewErrorMsg(nmm, szContext, szMsg, null);
        showNmmErrorMsg(nmm, szContext, szMsg);
    }

    /**
     * Logs an error message through the DSView trace and to the NMM API
     * logger.
     *
     * @param szContext the context of the error, NULL is not OK
     * @param szMsg
     * @param szExceptionOrThrowable
     */
    public static void showErrorMsg(String szContext, String szMsg, Object szExceptionOrThrowable)
    {
        showDSViewErrorMsg(null, szContext, szMsg, szExceptionOrThrowable);
        showNmmErrorMsg(null, szContext, szMsg);
    }

    /**
     * Logs an error message through the DSView trace and to the NMM API
     * logger.
     *
     * @param nmm the NMM that is generating the error, NULL is OK
     * @param szContext the context of the error, NULL is not OK
     * @param szMsg
     * @param szExceptionOrThrowable
     */
    public static void showErrorMsg(Nmm nmm, String szContext, String szMsg, Object szExceptionOrThrowable)
    {
      showDSViewErrorMsg(nmm, szContext, szMsg, szExceptionOrThrowable);
      showNmmErrorMsg(nmm, szContext, szMsg);
    }

    /**
     * Logs an informational message through the DSView trace and to the NMM
     * API logger.
     *
     * @param szContext the context of the information, NULL is not OK
     * @param szMsg
     */
    public static void showInfoMsg(String szContext, String szMsg)
    {
      showDSViewInfoMsg(null, szContext, szMsg);
      showNmmInfoMsg(null, szContext, szMsg);
    }

    /**
     * Logs an informational message through the DSView trace and to the NMM
     * API logger.
     *
     * @param nmm the NMM that is generating the information, NULL is OK
     * @param szContext the context of the information, NULL is not OK
     * @param szMsg
     */
    public static void showInfoMsg(Nmm nmm, String szContext, String szMsg)
    {
        showDSViewInfoMsg(nmm, szContext, szMsg);
        showNmmInfoMsg(nmm, szContext, szMsg);
    }
}
