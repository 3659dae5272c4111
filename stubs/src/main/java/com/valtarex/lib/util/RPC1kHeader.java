/*
 * The maker's com.valtarex.lib.util.RPC1kHeader, which the server and the desktop tool both import.
 * It stood in the desktop tool's firmware package; it moved here so that both use one copy.
 */
package com.valtarex.lib.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the header payload of a firmware file and checks its appliance type.
 */

public class RPC1kHeader {
    Logger logger = LoggerFactory.getLogger(RPC1kHeader.class);
    public static final String RPC1K_FAMILY_CODE = "55";
     
    private String version = "unknown";
    private String country = "us";
    private String language = "eng";
    private Date createDateTime = new Date();
    private int productFamilyCode = Integer.parseInt(RPC1K_FAMILY_CODE);
    private int productOEMCode = 0;
    private int flashFileType = 3;
    private String fileName = "";
   
    private static final String APPLIANCE_TYPE = "MPX/MPH Communication Module";
    private String applianceTypeInFirmware = "";
    private boolean isFileOk = false;
    private String signatureMsg = "";
    char[] buffer = new char[256];
    
    public RPC1kHeader(InputStream flashInputStream){
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(flashInputStream));
            String str;
            while ((str = in.readLine()) != null) {
              if(str.startsWith("payload:")){
                  int charsRead = in.read(buffer , 0 , 256);
                  if(charsRead == 256){
                      processPayLoad(new String(buffer));
                  }
                  break;
              }
            }
        } catch (FileNotFoundException e) {
            logger.info("RPC1kHeader(InputStream flashInputStream)" , e.getMessage());
        } catch (IOException e) {
            logger.info("RPC1kHeader(InputStream flashInputStream)" , e.getMessage());
        } finally {
            if(null != in){
                try {
                    in.close();
                } catch (IOException e) {
                    logger.info("RPC1kHeader(InputStream flashInputStream)" , e.getMessage());
                }
            }
        }
    }
    
    private void processPayLoad(String payloadStr){        
        this.version = payloadStr.substring(54, 61);
        
        this.fileName = payloadStr.substring(44, 68);

        // We also need to parse out the appliance type and compare it to the
        // expected string.  This will tell us if we have a bad firmware file.
        this.applianceTypeInFirmware = payloadStr.substring(76, 104);
        this.isFileOk = APPLIANCE_TYPE.equals(this.applianceTypeInFirmware);
        if(isFileOk == false){
            signatureMsg = "The file's header does not signify whether it's for an MPX/MPH Communication Module.";
        }
    }
    
    private String readDelimitedWord(String payloadStr , int offset) {
        int delimitedWordOffset = 0;
        int occurrence=0;
        boolean nulFound = false;
        String nullValue="";
        try {
            for (int i = offset; i < payloadStr.length() ; i++) {
                
                byte b = (byte) payloadStr.charAt(i);
                delimitedWordOffset++;
                if(b == 0x0){
                    nulFound = true;
                    occurrence ++;
                }else{
                    if(nulFound == true){
                        break;
                    }                    
                }
            }
            nullValue=payloadStr.substring(offset,offset+delimitedWordOffset-occurrence-1);
        } catch (Exception e) {
            logger.info("RPC1kHeader readDelimitedWord:", "Firmware file cannot be opened.");
            logger.info("RPC1kHeader readDelimitedWord:",e.getMessage());
        }
        
        return  nullValue;
    }
    public String getVersion() {
        return version;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public Date getCreateDateTime() {
        return createDateTime;
    }

    public int getProductFamilyCode() {
        return productFamilyCode;
    }

    public int getProductOEMCode() {
        return productOEMCode;
    }

    public int getFlashFileType() {
        return flashFileType;
    }
    
    public boolean isSignatureOK(){
        return this.isFileOk;
    }
    
    public String getSignatureMsg(){
        return this.signatureMsg;
    }
}
