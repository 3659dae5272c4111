/*
 * Enrolls and de-enrolls units through the configuration management interface of an NMM that
 * offers an AddOn feature. createFeature is the only way to build an instance, and it returns null
 * unless both prerequisites exist. enroll gathers the unit's data, adds the key size and address,
 * and passes it with the caller's configuration map to that interface. After ending the
 * transaction it stores the returned certificate, private key and extended properties through
 * handleNmmMap and updateCertDb. deenroll sends the unit's data to the interface's deenroll. The
 * static nmmMap keeps the most recent enroll result and is shared by all instances.
 */
package com.valtarex.dsview.server.nmms.enrollment;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class AddOnEnrollmentSupport implements EnrollmentFeatureInterface, DSViewConstantsInterface
{
    private static final String TRACE_CONTEXT = "AddOnEnrollmentSupport";
  
    /**
     * The NMM whose feature interfaces and unit metadata every method consults; it is set only by
     * the constructor that createFeature calls.
     */
    private Nmm m_nmm;
        
    /**
     * Overwritten by each enroll that reaches the configuration interface, including with null if
     * that interface returns null.
     */
    public static Map nmmMap = null;
    
    private AddOnEnrollmentSupport()
    {
        
    }
    
    private AddOnEnrollmentSupport(Nmm nmm)
    {
        m_nmm = nmm;
    }
    /**
     * A null return means the feature is unavailable. The first check needs an "AddOn" feature
     * interface and the second needs ConfigManagementInterface support; the first failure is
     * logged as info, the second as an error.
     */
    public static EnrollmentFeatureInterface createFeature(Nmm nmm)
    {
        AddOnFeatureInterface aofi = (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");
        if (aofi == null)
        {
           String szMsg = "Unable to create the Enrollment Feature Interface";
            DebugHelper.showInfoMsg(nmm,TRACE_CONTEXT,szMsg);
            return null;
        
        }
        if(!NmmInterfaceHelper.isInterfaceSupported(nmm, ConfigManagementInterface.class.getName()))
        {
         
            String szMsg = "Unable to find Configuration Management Feature Interface";
            DebugHelper.showErrorMsg(nmm,TRACE_CONTEXT,szMsg);
            return null;
        
        }
                   
        return new AddOnEnrollmentSupport(nmm);
        
    }

    public void init(Nmm nmm, Element interfaceElement)
    throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT,"init()");         
        
    }

    /**
     * Returns true only when the NMM has an "NmmIdentity" feature and its element data for this
     * unit type holds szConfiguration with the value "true", ignoring case. A null value also
     * reads as false. Example: "TRUE" gives true, "yes" gives false.
     */
    public boolean isConfigurationAvailable(String szConfiguration, int nUnitType)
    throws NmmOperationException
    {             
        NmmIdentityFeatureInterface nifi = 
            (NmmIdentityFeatureInterface)m_nmm.getFeatureInterface("NmmIdentity");
        if (nifi == null)
            return false;
        
        ElementData unitElem=NmmElementHelper.getUnitData(m_nmm, nUnitType);
        if(unitElem!=null){
            String secuMode= unitElem.getPropertyValue(szConfiguration);                           
          
            boolean isSupport=new Boolean(secuMode).booleanValue();
                
            return isSupport;
            
       }else{
           
           return false;
       }
    }
    

    public void enroll(TransactionManager tzm, Unit unit, Map configMap) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT,"enroll()");
        
        // The transaction begun here is ended before handleNmmMap runs, and handleNmmMap receives
        // the same manager.
        tzm.begin();
        
	   // The caller's map must be classified avctUnitProperties; any other classification is
	   // rejected before the unit data is read.
	   boolean bExpectedClass = MapHelper.isExpectedClassification(configMap, "avctUnitProperties");
	    if (!bExpectedClass)
	    {
	        String szMsg = "The expected classification type must be of type: avctUnitProperties";
	        DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
	        throw new NmmOperationException(szMsg);
	    }
	    
	    Map entityMap = new NmmUnitInfo(m_nmm, unit).getData(tzm);
	    //by default
	    String sslEncryptSize = "1024";
	    // Key size example: AvctCertificateKeySize 2048 in configMap puts Integer 2048 into
	    // entityMap; without it, 1024 is used. The value's toString must parse as an int, or new
	    // Integer throws NumberFormatException.
	    if( configMap.get("AvctCertificateKeySize") != null ){
	    	sslEncryptSize = configMap.get("AvctCertificateKeySize").toString();
	    }
	    Trace.logInfo("########sslEncryptSize=", sslEncryptSize);
	    Map enrolledMap = null;
	    entityMap.put("AvctCertificateKeySize", new Integer(sslEncryptSize));
        entityMap.put("AvctAddress", unit.getIpAddress());	
                
        try
        {             
            ConfigManagementInterface addOnConfigManagement = NmmInterfaceHelper.getConfigManagementInterface(m_nmm);
        
            if(addOnConfigManagement!=null){
                // If no configuration interface is returned, this enroll has no result to store.
                enrolledMap = addOnConfigManagement.enroll(entityMap, configMap);
                nmmMap = enrolledMap;
                
            }
            
                      
        }
        catch (Throwable te)
        {
        	// Any Throwable from the interface ends the transaction first. DSViewException is
        	// converted with its details by NmmExceptionHelper, and any other failure becomes a
        	// plain NmmOperationException that carries only the message.
        	tzm.end();
            String szMsg = "Unable to enroll unit OID=" + unit.getOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, te);
            if (te instanceof DSViewException)
            	throw NmmExceptionHelper.nmmException(szMsg, (DSViewException)te);
            else
            	throw new NmmOperationException(szMsg);
        }
        tzm.end();
        // Runs after the transaction has ended; a null result is only logged, and the method
        // returns.
        handleNmmMap(tzm, unit, enrolledMap);
        
    }


    /**
     * nmmMap here is the parameter, not the static field of the same name.
     */
    private void handleNmmMap(TransactionManager tzm, Unit unit, Map nmmMap)
    throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT,"handleNmmMap()");
        if (nmmMap == null)
        {
            String szMsg = "Unable to get map that contains the returned data after enrolling unit OID=" + unit.getOid();
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return;
        }
        // A returned map not classified avctUnit throws, so nothing from it is stored.
        boolean bExpectedClass = MapHelper.isExpectedClassification(nmmMap, "avctUnit");
        if (!bExpectedClass)
        {
            String szMsg = "The expected classification type must be of type: avctUnit";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
        // Only two keys cause any action, and every other entry is ignored. The certificate entry
        // also needs AvctUnitCertificatePrivateKey in the same map, or this method throws.
        Iterator iter = nmmMap.keySet().iterator();
        while(iter.hasNext()) 
        {
            String szKey = (String)iter.next();
            if(szKey.equals("AvctUnitCertificate"))
            {
                X509Certificate cert = (X509Certificate)nmmMap.get(szKey);
                PrivateKey privateKey = (PrivateKey)nmmMap.get("AvctUnitCertificatePrivateKey");
                if(privateKey == null)
                {
                    String szMsg = "The private key is not available";
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    throw new NmmOperationException(szMsg);
                }

                updateCertDb(tzm, unit,cert,privateKey);
            }
  
            if(szKey.equals("AvctExtendedProperties"))
            {
                Map mapExtendedProp = (Map)nmmMap.get(szKey);
                // Extended properties are rekeyed with this NMM's id before being written as the
                // unit's extended settings.
                Map mapExtendedPropWithNmmId = NmmSettingsHelper.getPropertiesWithNmmId(m_nmm,mapExtendedProp);
                NmmSettingsHelper.updateUnitExtendedSettingsInDB(tzm,unit,mapExtendedPropWithNmmId);

            }
   
        }
    }
    
    private void updateCertDb(TransactionManager tzm, Unit unit, X509Certificate x509Certificate, 
    		                  PrivateKey privateKey)
    throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT,"updateCertDb()");
    	
        Certificate unitCert = null;
        try
        {
            // Reuses the unit's existing certificate row if there is one. Otherwise a new
            // Certificate is obtained from the injection service and bound to the unit. In both
            // cases it then gets the new certificate and key and is saved within tzm.
            unitCert = unit.getCertificate(tzm);
            if (unitCert == null)
            {
                String szMsg = "Unable to get certificate for unit OID=" + unit.getOid();
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);     
                unitCert=GlobalInjectService.getService(Certificate.class);
                unitCert.setUnit(unit);                
                                      
            }
            unitCert.setX509Certificate(x509Certificate);
            unitCert.setPrivateKey(privateKey);            
            unitCert.save(tzm);   
            unit = unit.refresh(tzm);
        }
        catch(SQLException sqle)
        {
            // Only SQLException is translated here, and the message names the unit by its OID.
            String szMsg = "Unable to access DSView database to update certificate for unit OID=" + unit.getOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        }
    }
    public void deenroll(TransactionManager tzm, Unit unit) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT,"deenroll()");       
      
        // The unit data is read before the interface lookup. If the NMM returns no configuration
        // interface, nothing is sent and the call returns normally; only DSViewException is
        // caught.
        Map entryMap = new NmmUnitInfo(m_nmm, unit).getData(tzm);        
        
        try 
        {
            ConfigManagementInterface addOnConfigManagement = NmmInterfaceHelper.getConfigManagementInterface(m_nmm);
            
            if(addOnConfigManagement!=null){
                addOnConfigManagement.deenroll(entryMap);
                
            }
           
            
        }
        catch (DSViewException de)
        {
            String szMsg = "Unable to deenroll unit OID=" + unit.getOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
            throw NmmExceptionHelper.nmmException(szMsg, de);
        }
    }
}
