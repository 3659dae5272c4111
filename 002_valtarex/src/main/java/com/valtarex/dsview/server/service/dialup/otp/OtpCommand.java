/*
 * Answers a one-time-password request. It checks the csname, type and challenge parameters, parses
 * the challenge into digest type, sequence number and seed, and finds the device's dialup worker.
 * It then chooses the current or previous OTP credentials and prints the computed OTP. Each failed
 * check goes to logErr and returns without writing output, and the writer is flushed on every exit
 * through the finally block. The stored passphrase may be clear text or AES text; it is normalised
 * through AES before the OTP is calculated.
 */
package com.valtarex.dsview.server.service.dialup.otp;

import com.valtarex.dsview.server.service.dialup.DialupEntry;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.service.dialup.DialupWorker;
import com.valtarex.lib.debug.Trace;

import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class OtpCommand implements Command
{
    private Logger log = Logger.getLogger(getClass());
    private String className = this.getClass().getName();
    
    /**
     * Logs at info level and shows "none" for any parameter that is null.
     */
    private void logErr(String csname,String type,String challenge,String reason) {        
    	Trace.logInfo("OtpCommand:logErr",		
    					"[ Warning: OTP request failed.\n" +
    					"Reason: "+reason+"\n"+
    					"csname="+(csname==null? "none" : csname)+",type="+(type==null? "none" : type) +
    					",challenge="+(challenge==null? "none" : challenge));
    }
        
    // [/otp,{[csname,port1],[type,otp],[challenge,otp-md5 123465 FSDFDHJ]}]
    @Override
    public void execute(String path,StringMap parameters, PrintWriter out) {
    	
    	Trace.logInfo("OtpCommand:execute","path: " + path +"." +"parameters: "+ parameters);            	
    	String csname=parameters.getString("csname");
        String type=parameters.getString("type");
        String challenge = parameters.getString("challenge");
        
        String otpUser = null;
        String otpPwd = null;              
        
        try {        	
	        if(csname==null || csname.trim().equals("") || type==null) {	        	
	        	logErr(csname,type,challenge,"csname unknown");
	            return;	            
	        }
	
	        if(!type.equals("otp")) {
	        	logErr(csname,type,challenge,"unknown request type");
	            return;	            
	        }
	        
	        if(challenge==null || challenge.trim().equals("")) {
	        	logErr(csname,type,challenge,"");                        
	        	return;
	        } 
	                
	        // Splits the challenge on whitespace; only the first three tokens are used and any
	        // extra ones are ignored.
	        StringTokenizer tok=new StringTokenizer(challenge);
	        
	        if(tok.countTokens() < 3) {
                logErr(csname,type,challenge,"challenge to short");                        
                return;
            }
	        
	        String mdtype=tok.nextToken();
	        String seq_no=tok.nextToken();
	        String seed=tok.nextToken();
	        
	        if(mdtype.indexOf("otp-md")<0) {
                logErr(csname,type,challenge,"wrong MD digest");                        
                return;
            }
	        
	        // "otp-md5" selects 5; any other type containing "otp-md", such as "otp-md4", selects
	        // 4.
	        int hash=mdtype.equals("otp-md5")? 5 : 4;        
	        
	        int seqNoInt;
	        try {
	            seqNoInt=Integer.parseInt(seq_no);	            
	        } catch (NumberFormatException e) {
	            logErr(csname,type,challenge,"invalid sequence no."+"Error: "+e.getMessage());                        
	            return;
	        }
	        
	        // Sequence numbers below 1 are rejected even when they parse.
	        if(seqNoInt < 1) { 
	            logErr(csname,type,challenge,"invalid sequence no: " + seqNoInt);                        
	            return;
	        }
	                
	        DialupEntry de = DialupService.getDialupConnectionEntry(csname);
	        if (de == null) {
	            logErr(csname,type,challenge,"no such device entry found : "+ csname);
	            return;
	        }
	        DialupWorker cs=de.getDialupWorkerObject();        
	            	
	        if(cs==null){
	               	logErr(csname,type,challenge,"no such dialup worker for device:"+csname);                                
	               	return;
	        }
	        
	        // If OTP is now disabled but was enabled before, the previous credentials still answer
	        // the challenge.
	        if(cs.getOtpEnabled() == false) {	        	
	        	if(cs.getPrevOtpEnabled() == true) {	        		
	        							     
	        		otpUser = cs.getPrevOtpUser();
	        		otpPwd = cs.getPrevOtpPwd();	        		
	        	}	        	
	        	else {
	        		logErr(csname,type,challenge,"OTP disabled for device");
	        		return;
	        	}	        		
	        }
	        else { 
	        	// While enabled, the previous credentials win only when both are non-empty and the
	        	// user or passphrase differs from the current one; otherwise the current pair is
	        	// used.
	        	if (cs.getPrevOtpEnabled() == true && cs.getPrevOtpUser() != null && !cs.getPrevOtpUser().equals("")
	        			&& cs.getPrevOtpPwd() != null && !cs.getPrevOtpPwd().equals("")
	        			&& (!cs.getOtpUser().equals(cs.getPrevOtpUser()) ||
	        					!cs.getOtpPwd().equals(cs.getPrevOtpPwd()))) {	            	        
	        		otpUser = cs.getPrevOtpUser();
	        		otpPwd = cs.getPrevOtpPwd();
	        	}
	        	else {
	        		otpUser = cs.getOtpUser();
	        		otpPwd = cs.getOtpPwd();
	        		
	        	}
	        }
	        	    
	        if(otpUser==null || otpUser.equals("")) { 
	            logErr(csname,type,challenge,"OTP user name empty");                        
	            return;
	        }
	        if(otpPwd==null || otpPwd.equals("")) {
	            logErr(csname,type,challenge,"OTP passphrase empty");
	            return;
	        }
	        
	        // A clear-text passphrase is first encrypted and then decrypted, and an encrypted one
	        // is only decrypted, so OTP gets the clear passphrase either way. The seed is
	        // lowercased.
	        OTP otp = new OTP(seqNoInt,  seed.toLowerCase(), 
	        			 new String(AES.getPassword(AES.encryptPasswordIfClearText(otpPwd))), hash);	        
	        otp.calc();
	
	        // This is the only place that writes to the reply; every failure path leaves it empty.
	        out.print(otp.toString());        
	        log.info("["+ className +"] OTP request answered. csname="+csname+",mdtype="+mdtype+"seq.no="+seq_no
	                    +",seed="+seed);
        }
    	catch(Exception ex) {    		
    		// Any exception, including a runtime failure from AES, is logged with its text and
    		// ends the request without output.
    		logErr(csname,type,challenge,ex.toString());        	
        	return;    		
    	}
        finally {          
        	// Runs after every return above as well, so whatever was written is always flushed.
        	out.flush();
    		Trace.logInfo("otpCommand:execute","exiting method.");    		        	
        }    
    }
}
