/*
 * Declares how a certificate is installed on or cleared from a controller unit. Each operation
 * comes in two overloads, one without and one with a caller-supplied java.sql.Connection. Failures
 * surface as NmmOperationException.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.sql.Connection;

public interface CertificateFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "Certificate";

    public void setCertificate(Unit controller)
            throws NmmOperationException;
            
    public void setCertificate(Connection conn, Unit controller)
            throws NmmOperationException;


    public void clearCertificate(Unit controller)
            throws NmmOperationException;
            
    public void clearCertificate(Connection conn, Unit controller)
            throws NmmOperationException;
            
}
