/*
 * Reads the running product version from DsAppInfo and compares dotted version strings against it,
 * part by part as integers.
 */
package com.valtarex.dsview.server.util;

/**
 * VersionHelper provides access to the current product version.
 */
public class VersionHelper
{
    /**
     * Returns the current product version string.
     * 
     * @return the version string
     */
    public static String getVersionHash()
    {
    	return getVersion();
    }
    

    public static String getVersion()
    {
    	DsAppInfo dsAppInfo = new DsAppInfo();
		return dsAppInfo.getVersion();
    }    

    public static int compareToDSView(String vers) throws NumberFormatException
    {
    	String dsver = getVersion();
    	
    	// An exact match returns 0 before any parsing, so identical strings never throw even if a
    	// part is not numeric.
    	if(dsver.equals(vers)) return 0;    //optimization
    	
    	String[] verParts = vers.split("\\.");
    	String[] dsviewParts = dsver.split("\\.");
    	
    	int nMinCnt = (verParts.length < dsviewParts.length) ? verParts.length : dsviewParts.length;
    	
    	for (int i = 0; i < nMinCnt; i++)
    	{
        	   // Parts compare as numbers, not text: "4.10" against "4.9" gives 1.
        	   int nVer = Integer.parseInt (verParts[i]);
        	   int nDsv = Integer.parseInt (dsviewParts[i]);
    		
    		if (nVer > nDsv)  return 1;
        	  else if (nVer < nDsv) return -1;
    	}
    	   
    	// With all shared parts equal, the longer string wins: "4.2.1" against "4.2" gives 1.
    	if (verParts.length > dsviewParts.length)
    		return 1;
    	else if (verParts.length < dsviewParts.length)
    		return -1;
    	
    	return 0;
    	    }
    }
