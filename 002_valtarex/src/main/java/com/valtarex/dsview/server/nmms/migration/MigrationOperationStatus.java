/*
 * Holds one firmware migration step's outcome as three values: an operation stage, a numeric
 * result code and an image name. These values are turned into a localized user message and a
 * three-level summary. getMessage first picks a result-specific text from a resource key built
 * from the result number. It then wraps that text in a stage-specific template.
 * getResultSummarization groups the result codes into success, minor failure and major failure,
 * and toString includes that grouping. The setters let one instance be updated as the migration
 * moves through its stages.
 */
package com.valtarex.dsview.server.nmms.migration;

import com.valtarex.dsview.server.util.Utils;

import java.util.MissingResourceException;

/**
 *   Migration operation status class. It contains the result of the current operation
 *   and also the operation associated. 
 */
public class MigrationOperationStatus
{

   /**
    * Status result
    */
	
   public static final int RES_SUCCESS = 0;
   /**
    * Result codes run from 0 to 42 with no gaps. getMessage appends the number itself to a
    * resource key, so each code needs a matching text entry; a code with no entry falls back to
    * the generic no-reason message.
    */
   public static final int RES_UNKNOWN_ERROR = 1;
   public static final int RES_OPERATION_TIMED_OUT = 2;
   public static final int RES_COMMUNICATION_ERROR = 3;
   public static final int RES_AASP_LIBRARY_NOT_LOADED = 4;
   public static final int RES_AASP_TOKEN_CREATION_FAILED = 5;
   public static final int RES_FLASH_UPGRADE_CMD_FAILED = 6;
   public static final int RES_DATABASE_ERROR = 7;
   public static final int RES_KEYBOARD_MOUSE_SUBSYSTEM_FAILURE = 8;
   public static final int RES_VIDEO_SUBSYSTEM_FAILURE = 9;
   public static final int RES_UNKNOWN_APPLIANCE_STATUS = 10;
   public static final int RES_TFTP_NO_SOCKET = 11;
   public static final int RES_TFTP_CONNECT_FAILURE = 12;
   public static final int RES_TFTP_REQUEST_DENIED = 13;
   public static final int RES_TFTP_BAD_PACKET = 14;
   public static final int RES_TFTP_OOS = 15;
   public static final int RES_TFTP_TOO_BIG = 16;
   public static final int RES_TFTP_TIMEOUT = 17;
   public static final int RES_TFTP_ALREADY_IN_PROGRESS = 18;
   public static final int RES_TFTP_CANNOT_START = 19;
   public static final int RES_TFTP_MEMORY_ERROR = 20;
   public static final int RES_TFTP_PROTOCOL_ERROR = 21;
   public static final int RES_TFTP_BAD_TYPE = 22;
   public static final int RES_TFTP_INVLD_APP_DOWNGRADE = 23;
   public static final int RES_TFTP_CHECKSUM_ERROR = 24;
   public static final int RES_TFTP_FLASH_ERROR = 25;
   public static final int RES_TFTP_FILE_NOT_FOUND = 26;
   public static final int RES_TFTP_BAD_HEADER = 27;
   public static final int RES_TFTP_INTERNAL_ERROR = 28;
   public static final int RES_TFTP_INCOMPATIBLE_HEADER = 29;
   public static final int RES_TFTP_NO_UPGRADE_INFO = 30;
   public static final int RES_TFTP_INVALID_IP_ADDRESS = 31;
   public static final int RES_TFTP_NETWORK_UNREACHABLE = 32;
   public static final int RES_TFTP_FILE_XFER_ERROR = 33;
   public static final int RES_TFTP_INVALID_FILE_SIGNATURE = 34;
   public static final int RES_TFTP_FILE_CHECKSUM_MISMATCH = 35;
   public static final int RES_TFTP_FLASH_CHECKSUM_MISMATCH = 36;
   public static final int RES_TFTP_PORT_UPGRADING = 37;
   public static final int RES_TFTP_INVALID_COMMAND = 38;
   public static final int RES_TFTP_NO_RESPONSE = 39;
   public static final int RES_TFTP_ACCESS_DENIED = 40;
   public static final int RES_TFTP_UPGRADE_OUT_OF_SEQUENCE = 41;
   public static final int RES_TFTP_DSRIQ_BEING_FLASHED = 42;
   
   
   /**
    * Status summarization
    */
   
   public static final int SUM_SUCCESS = 1;
   /**
    * Summary levels rank how bad a result is; only getResultSummarization produces them.
    */
   public static final int SUM_MINORFAILURE = 2;
   public static final int SUM_MAJORFAILURE = 3;
   
   /**
    * Polling operation:
    */
   
   public static final int OPER_PREPARATION = 1;
   /**
    * Stage values from 1 to 8 overlap numerically with the result codes, so the two are kept in
    * separate fields and must not be mixed up.
    */
   public static final int OPER_GET_ASMP_CONN = 2;
   public static final int OPER_SEND_FLASH_CMD = 3;
   public static final int OPER_WAIT_FOR_UPGRADE_TO_COMPLETE = 4;
   public static final int OPER_WAIT_FOR_TFTP_PULL_TO_COMPLETE = 5;
   public static final int OPER_SEND_REBOOT_CMD = 6;
   public static final int OPER_WAIT_FOR_REBOOT_TO_COMPLETE = 7;
   public static final int OPER_DONE = 8;
   
   /**
    * Operation associated with this status
    */
   private int m_nOperation;
   
   /**
    * Result associated with this status
    */
   private int m_nResult;
   
   /**
    * Image name associated with this status
    */
   private String m_szImageName;
   
   /**
    * Class constructor:
    * 
    * @param nOperation  Current operation for this status: to prepare, polling,
    *                    send cmd etc.
    * @param nResult     Current operation result.
    * @param szImageName Current image being pulled
    */
   public MigrationOperationStatus (int nOperation, int nResult, String szImageName)
   {
      // No range checks are done here or in the setters, so any int is accepted as an operation or
      // result.
      m_nOperation = nOperation;
      m_nResult = nResult;
      m_szImageName = szImageName;
   }
   
   public int getResult()
   {
      return m_nResult;
   }
    
   public int getOperation()
   {
      return m_nOperation;
   }
   
   public String getImageName()
   {
      return m_szImageName;
   }
   
   /**
    * Changing the result also changes what getMessage, getResultSummarization and
    * isCommunicationError return, because all three read the current value on each call.
    */
   public void setResult(int nResult)
   {
      m_nResult = nResult;
   }
   
   public void setOperation(int nOperation)
   {
      m_nOperation = nOperation;
   }
   
   public void setImageName(String szImageName)
   {
      m_szImageName = szImageName;
   }
   
   /**
    * Get TFTP message error
    * 
    * @return Formatted TFTP message for errors
    */
   public String getMessage()
   {
      // The values are read once into locals so the whole message is built from one snapshot of
      // the fields.
      int nResult = getResult();
      int nOperation = getOperation();
      String szImageName = getImageName();
      
      /* for success case */
      if (nOperation == OPER_DONE && nResult == RES_SUCCESS)
      {
         // Success text is used only when the stage is OPER_DONE and the result is RES_SUCCESS; a
         // success result at any earlier stage still goes through the key lookup below as
         // "...result.0".
         String szResult = Utils.formatMessage("task.migrate.status.flash.result.success", new String[]{szImageName});
         return szResult;
      }
      
      String szOperationSpecificMsg;
      /* get base message from result (resource id) */
      try
      {
         // The key is built from the number, so RES_TFTP_TIMEOUT (17) looks up
         // "task.migrate.status.flash.result.17"; the null argument means this text takes no
         // parameters.
         szOperationSpecificMsg = Utils.formatMessage("task.migrate.status.flash.result." + nResult, null);
      }
      catch (MissingResourceException mre)
      {
         /* general failure message */
         szOperationSpecificMsg = Utils.formatMessage("task.migrate.status.flash.failed.noreason", new String[]{szImageName});
         // With no text for the code, the stage is ignored and only the image name is reported.
         return szOperationSpecificMsg;
      }
      
      // The result text is kept aside because the variable is reused for the wrapped message.
      String szResult = szOperationSpecificMsg;
      
      /* for each operation we have a different base message */
      if ((nOperation == OPER_SEND_FLASH_CMD) || (nOperation == OPER_WAIT_FOR_TFTP_PULL_TO_COMPLETE))
         szOperationSpecificMsg = Utils.formatMessage(
               "task.migrate.status.flash.failed.pull", 
               new String [] {szImageName, szResult});
      else if (nOperation == OPER_WAIT_FOR_UPGRADE_TO_COMPLETE)
         szOperationSpecificMsg = Utils.formatMessage(
               "task.migrate.status.flash.failed.reason", 
               new String [] {szImageName, szResult});
      else if ((nOperation == OPER_SEND_REBOOT_CMD) || (nOperation == OPER_WAIT_FOR_REBOOT_TO_COMPLETE))
         szOperationSpecificMsg = Utils.formatMessage(
               "task.migrate.status.flash.failed.reboot", 
               new String [] {szImageName, szResult});
      
      // Stages 3 and 5 use the pull template, 4 the reason template, and 6 and 7 the reboot
      // template. Stages 1, 2 and 8 fall through and return the bare result text, so OPER_DONE
      // with result 17 gives just the timeout text.
      return szOperationSpecificMsg;
   }
  
   /**
    * Return if the result was success or failed. This function will 
    * be used to generate the firmware upgrading summary: Success, failed etc.
    * 
    * @return Success(1) of failure(2 or 3)
    */
   public int getResultSummarization()
   {
      // Any code not listed below counts as a major failure, including numbers outside 0–42.
      int nResultSummarization = SUM_MAJORFAILURE;
      
      switch (getResult())
      {
      case RES_SUCCESS:
         nResultSummarization = SUM_SUCCESS;
         break;
     
      // These seven codes map to SUM_MINORFAILURE (2). For example RES_TFTP_TIMEOUT (17) gives 2,
      // while RES_TFTP_CHECKSUM_ERROR (24) reaches the default and gives 3.
      case RES_UNKNOWN_ERROR:
      case RES_COMMUNICATION_ERROR:
      case RES_FLASH_UPGRADE_CMD_FAILED:
      case RES_TFTP_TIMEOUT:
      case RES_TFTP_INVALID_FILE_SIGNATURE:
      case RES_TFTP_NO_RESPONSE:
      case RES_TFTP_UPGRADE_OUT_OF_SEQUENCE:
         nResultSummarization = SUM_MINORFAILURE;
         break;
      
      default:
         nResultSummarization = SUM_MAJORFAILURE;
      }
      
      return nResultSummarization;
   }

   public boolean isCommunicationError()
   {
      // Only RES_COMMUNICATION_ERROR (3) and RES_FLASH_UPGRADE_CMD_FAILED (6) count here; both
      // also summarize as minor failures.
      if ((getResult() != RES_COMMUNICATION_ERROR) && (getResult() != RES_FLASH_UPGRADE_CMD_FAILED))
         return false;
      
      return true;
   }
   
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      
      sb.append("Image[").append(getImageName()).append("] ");
      sb.append("Result[").append(getResult()).append("] ");
      sb.append("Operation[").append(getOperation()).append("] ");
      // The summary is recomputed from the current result, so the text follows any earlier
      // setResult call.
      sb.append("ResultSummary[").append(getResultSummarization()).append("]");
      
      return sb.toString();
   }
}
