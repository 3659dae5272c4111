package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/** Retrieves the Company Name for a given Enterprise Number */

public class EnterpriseNumberHelper {
  
  /**
   * Cache of enterprise numbers already found. Misses are not cached, so an unknown ID rescans the
   * file every time. HashMap is not synchronized across threads.
   */
  private static HashMap m_hmCompanyNames = new HashMap();

  public static String getCompanyName(int nEnterpriseID) {
    String szName = (String) m_hmCompanyNames.get(new Integer(nEnterpriseID));
    if (szName != null) {
      Trace.logInfo("EnterpriseNumberHelper:getCompanyName", "Returning Cached Name " + szName);
      return szName;
    }
    
    InputStream is = null; 
    BufferedReader br = null;
    try {
    	
      is = new EnterpriseNumberHelper().getClass().getResourceAsStream("enterprise-oids.properties");
      if (is == null) {
        Trace.logError("EnterpriseNumberHelper:getCompanyName", "Failed to load enterprise-oids.properties");
        // If we were not able to find the local cache file, we're not going to be able to
        // find the matching company name.
        return null;
      }
      br = new BufferedReader(new InputStreamReader(is));
      String szLine;
      while((szLine = br.readLine()) != null) {
        // Lines with no equals sign, such as blank lines, are skipped; everything after the first
        // equals sign is the name.
        int nEqualIdx = szLine.indexOf('=');
        if (nEqualIdx == -1) continue;
        String szNum;
        szNum = szLine.substring(0, nEqualIdx);
        try {
          int nID;
          // A non-numeric key is logged and the scan continues with the next line.
          nID = Integer.parseInt(szNum.trim());
          // The first matching line wins, and the file is read again from the top on each uncached
          // call.
          if (nID == nEnterpriseID) {
            szName = szLine.substring(nEqualIdx + 1);
            szName = szName.trim();
            m_hmCompanyNames.put(new Integer(nEnterpriseID), szName);
            Trace.logInfo("EnterpriseNumberHelper:getCompanyName", "Returning Name " + szName);
            return szName;
          }
        } catch (NumberFormatException nfe) {
          Trace.logError("EnterpriseNumberHelper:getCompanyName", "Invalid File Entry " + szLine);
        }
      }
      // If we've reached this point, then our enterprise number could not be found in the map.
      Trace.logError("EnterpriseNumberHelper:getCompanyName", "Requested ID " + nEnterpriseID + " was not found");
      return null;
    } catch (IOException ioe) {
      Trace.logError("EnterpriseNumberHelper:getCompanyName", "IO Error reading enterprise-oids.properties", ioe);
      return null;
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (Exception e) {
          // nothing can be done - just close quietly
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
          // nothing can be done - just close quietly
        }
      }
    }
  }

  public static void main(String[] aszArgs) {
    InputStreamReader in = null;
    BufferedReader br = null;
    final int NUMBER_NOT_FOUND = -1;
    try {
      // Builds the contents of the local lookup file from the IANA registry. Output goes to
      // standard output as id=name lines.
      URL urlIANA = new URL("http://www.iana.org/assignments/enterprise-numbers");
      URLConnection conn = urlIANA.openConnection();
      conn.connect();
      
      String szLine;
      // Registry numbers are never negative, so -1 means no number is waiting for its name.
      int nEnterpriseID = NUMBER_NOT_FOUND; // We should never receive an Enterprise ID this low
      // so we will use this value as a flag.
      in = new InputStreamReader(conn.getInputStream());
      br = new BufferedReader(in);
      while ((szLine = br.readLine()) != null) {
        // A bare number line is followed by the organisation name, so the line after a number is
        // printed as its name and the flag is reset.
        if (nEnterpriseID != NUMBER_NOT_FOUND) {
          System.out.println("" + nEnterpriseID + "=" + szLine.trim());
          nEnterpriseID = NUMBER_NOT_FOUND;
          continue;
        }
        try {
          nEnterpriseID = Integer.parseInt(szLine.trim());
        } catch (NumberFormatException nfe) { }
      }
    } catch (IOException e) {
      System.err.println("There was an error reading the IANA web site");
      System.err.println("IO Error:" + e.getMessage());
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch(Exception e) { }
      }
      if (in != null) {
        try {
          in.close();
        } catch(Exception e) { }
      }
    }
  }
}
